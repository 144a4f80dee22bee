/*
 * Obtains a push registration token in the background and stores it in ProfilesManager,
 * rescheduling itself through an alarm when it cannot. onHandleWork checks that Play Services is
 * available, then requests a token asynchronously only if none is stored. The token arrives in
 * sendRegistrationIdToBackend, which stores it or schedules a retry. ScheduleRetry arms an alarm
 * that fires RetryReceiver, and RetryReceiver enqueues this service again, which closes the retry
 * loop.
 */
package de.quadato.lupusec;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.LupusJobIntentService;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.StringUtil;

@Keep
public class RegistrationIntentService extends LupusJobIntentService implements GCMHelper.GCMRegistrationListener {
    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    private static final int JOB_ID = 1001;

    /**
     * Uses request code 0 and an equal intent on every call, so a new alarm replaces any pending
     * one with the same PendingIntent instead of adding another.
     */
    public static void ScheduleRetry(Context context) {
        ApplicationContextProvider.IsDebugable();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without an alarm service nothing is scheduled, so no retry will happen.
        if (alarmManager != null) {
            Intent intent = new Intent(context, RetryReceiver.class);
            // FLAG_IMMUTABLE is used only above API level R, that is 31 and up; earlier versions
            // pass flags 0.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the alarm may fire while the device is idle; the delay is 1000*60*9
                // = 540000 ms, nine minutes.
                alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (1000 * 60 * 9), pendingIntent);
            } else {
                // Older versions use a five-minute delay, 1000*60*5 = 300000 ms.
                alarmManager.set(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (1000 * 60 * 5), pendingIntent);
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        ApplicationContextProvider.IsDebugable();
        // Without Play Services, or with a token already stored, the job falls through to stopSelf
        // at once.
        if (GCMHelper.CheckPlayServices(this)) {
            ProfilesManager.SetGcmAvailable(true);
            if (StringUtil.IsNullOrEmpty(ProfilesManager.GetPushRegistrationId())) {
                // This service is passed as the registration listener, and the early return leaves
                // stopping to sendRegistrationIdToBackend.
                GCMHelper.RegisterAsync(this, this);
                return;
            }
        }
        this.stopSelf(JOB_ID);
    }

    @Override
    public void sendRegistrationIdToBackend(@NonNull String token) {
        // A null or empty token is not stored; a retry is scheduled instead and the availability
        // flag stays unchanged.
        if (StringUtil.IsNullOrEmpty(token)) {
            this.scheduleRetry();
        } else {
            ProfilesManager.SetGcmAvailable(true);
            ProfilesManager.SetPushRegistrationId(token);
        }
        // Stops on both outcomes, which finishes the work left open by the early return in
        // onHandleWork.
        this.stopSelf(JOB_ID);
    }

    /**
     * Called by RetryReceiver. JobIntentService needs the same job ID, 1001, on every enqueue for
     * this class.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, RegistrationIntentService.class, JOB_ID, work);
        } catch (Throwable ex) {
            // Failures to enqueue are logged and a later retry is scheduled.
            Log.e(TAG, "Enqueueing registration work failed", ex);
            RegistrationIntentService.ScheduleRetry(context);
        }
    }

    private void scheduleRetry() {
        // Instance shortcut so the token callback can schedule a retry with this service as the
        // Context.
        RegistrationIntentService.ScheduleRetry(this);
    }
}
