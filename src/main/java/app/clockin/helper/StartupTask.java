/*
 * Runs the startup job chosen by taskId. The static run(Context) is a shortcut that runs job 0 at
 * once on the calling thread. Any other taskId does nothing.
 */
package app.clockin.helper;

import android.content.Context;
import android.content.Intent;

import com.zentalin.dingdinghelper.ui.MainActivity;

/**
 * Runs one startup job chosen by taskId: 0 brings the app's main screen back.
 */
public final class StartupTask implements Runnable {
    public final int taskId;
    public final Context context;

    public StartupTask(Context context, int taskId) {
        this.taskId = taskId;
        this.context = context;
    }

    public static void run(Context context) {
        new StartupTask(context, 0).run();
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                Intent intent = new Intent(context, MainActivity.class);
                // NEW_TASK allows starting from a non-Activity context. CLEAR_TOP with SINGLE_TOP
                // brings an existing MainActivity forward instead of creating another.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                // startActivity only queues the launch, so this broadcast can arrive before
                // MainActivity is on screen.
                context.sendBroadcast(new Intent("com.zentalin.dingdinghelper.ACTION_SHOW_MASK_VIEW"));
                return;
        }
    }
}
