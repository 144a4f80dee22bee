/*
 * Runs when the registration retry alarm fires and passes the received intent to
 * RegistrationIntentService as new work.
 */
package de.quadato.lupusec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import de.quadato.common.core.log.Log;

public class RetryReceiver extends BroadcastReceiver {
    public static final String tag = RetryReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i(tag, "RetryReceiver triggered.");
            // Points the alarm intent at the service component before enqueueing. Any Throwable is
            // printed and swallowed, so the result code is always set.
            intent.setComponent(new ComponentName(context.getPackageName(), RegistrationIntentService.class.getName()));
            RegistrationIntentService.enqueueWork(context, intent);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        this.setResultCode(Activity.RESULT_OK);
    }

}
