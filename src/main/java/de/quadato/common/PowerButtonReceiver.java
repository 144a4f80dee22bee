/*
 * A broadcast receiver that runs a caller-supplied action with the receiving Context whenever the
 * screen-off broadcast arrives. It also has static helpers that bring an activity back to the
 * front or open the home screen.
 */
package de.quadato.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.quadato.common.threading.ParametrizedRunnable;
import de.quadato.common.types.Disposable;

import java.lang.ref.WeakReference;

/**
 * An implementation which triggers when the power (actually the screen off) button is pressed
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class PowerButtonReceiver extends BroadcastReceiver implements Disposable {
    public static final String TAG = PowerButtonReceiver.class.getSimpleName();

    // Held weakly, so once nothing else references the runnable it can be collected and broadcasts
    // are ignored. It is also null when the constructor got null, and after dispose.
    public WeakReference<ParametrizedRunnable<Context>> runnableRef;

    public PowerButtonReceiver(final ParametrizedRunnable<Context> runnable) {
        if (runnable != null)
            runnableRef = new WeakReference<>(runnable);
    }

    public static void ReopenActivity(final Context context, final Class<?> activityClass) {
        if (context == null || activityClass == null)
            return;

        final Intent toStart = new Intent(context, activityClass);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context, such as the one handed to onReceive,
        // start the activity.
        toStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toStart.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        toStart.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        toStart.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(toStart);
    }

    public static void SimulateHomePress(final Context context) {
        if (context == null)
            return;

        // ACTION_MAIN with CATEGORY_HOME resolves to the launcher, which has the same effect as
        // pressing Home.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addCategory(Intent.CATEGORY_HOME);

        context.startActivity(intent);
    }

    @Override
    public void dispose() {
        if (runnableRef != null) {
            runnableRef.clear();
            runnableRef = null;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if (runnableRef != null) {
                final ParametrizedRunnable<Context> runnable = runnableRef.get();

                if (runnable != null)
                    runnable.run(context);
            }
        }
    }
}
