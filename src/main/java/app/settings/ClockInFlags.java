package app.settings;

import java.util.concurrent.atomic.AtomicBoolean;

/** Process-wide flag that the detection services set when they see a clock-in success. */
public abstract class ClockInFlags {
    /**
     * Starts false in every new process; AtomicBoolean gives an atomic check-and-set across
     * threads.
     */
    public static final AtomicBoolean successDetected = new AtomicBoolean(false);
}
