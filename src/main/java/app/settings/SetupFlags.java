package app.settings;

import java.util.concurrent.atomic.AtomicBoolean;

/** Process-wide setup flag. */
public abstract class SetupFlags {
    /**
     * Starts false in every new process; AtomicBoolean gives an atomic check-and-set across
     * threads.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
}
