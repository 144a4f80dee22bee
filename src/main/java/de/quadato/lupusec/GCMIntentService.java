/*
 * Handles incoming push messages as queued background work and turns them into user notifications.
 * The two test methods build a bundle shaped like a real push, with title, message, event code and
 * profile index, and enqueue it on the same path, so processGCMIntent treats them as ordinary
 * pushes. processGCMIntent dispatches on which keys the bundle holds: a generic text push, a 'msg'
 * push, or a 'message' push that also refreshes the arm-state widgets.
 */
package de.quadato.lupusec;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.MiscUtil;

@Keep
public class GCMIntentService extends GCMIntentServiceBase {
    private static final String TAG = GCMIntentService.class.getSimpleName();

    /**
     * The bundle has no 'text' or 'msg' key, so processGCMIntent routes it to the 'message'
     * branch. Every value, including event 203 and the profile index, is stored as a String
     * because that branch reads them with getString.
     */
    public static void TestXTAlarmNotification(Context context, Profile profile) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("title", "Alarmbenachrichtigungstest");
        bundle.putString("message", "TestAlarm");
        bundle.putString("event", String.valueOf(203));
        bundle.putString("profile", String.valueOf(GCMHelper.GetIndexOfProfile(context, profile)));

        intent.putExtras(bundle);

        enqueueWork(context, intent);
    }

    /**
     * Mirrors the alarm test with event 602 and different texts, and follows the same 'message'
     * path.
     */
    public static void TestXTNotification(Context context, Profile profile) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("title", "Benachrichtigungstest");
        bundle.putString("message", "TestNachricht");
        bundle.putString("event", String.valueOf(602));
        bundle.putString("profile", String.valueOf(GCMHelper.GetIndexOfProfile(context, profile)));

        intent.putExtras(bundle);

        enqueueWork(context, intent);
    }

    @Override
    public void processGCMIntent(@NonNull Intent intent) {
        Bundle bundle = intent.getExtras();
        // A push without extras has nothing to dispatch, so it is dropped silently.
        if (bundle == null || bundle.isEmpty()) {
            return;
        }

        DebugUtil.LogBundle(bundle, TAG);

        if (bundle.containsKey("text") && PersistentSettings.GetReceiveImportantPushs()) {
            sendGenericPushNotification(
                    bundle.getString("title"),
                    bundle.getString("text"),
                    bundle.getString("img"),
                    bundle.getString("url"));
        } else if (bundle.containsKey("msg")) {
            // A null 'msg' value is replaced with an empty string before it is handed on.
            sendDahuaNotification(MiscUtil.GetValueOrDefault(bundle.getString("msg"), ""));
        } else if (bundle.containsKey("message")) {
            sendXTNotification(
                    bundle.getString("title"),
                    bundle.getString("message"),
                    bundle.getString("event"),
                    bundle.getString("profile"));

            // Runs after the notification and gets the same event, message and profile strings,
            // any of which is null when its key is absent.
            notifyArmStateWidgets(
                    bundle.getString("event"),
                    bundle.getString("message"),
                    bundle.getString("profile"));
        }
    }

    /**
     * Queues the work for this service through JobIntentService, using the JOB_ID inherited from
     * the base class.
     */
    public static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, GCMIntentService.class, JOB_ID, work);
    }
}
