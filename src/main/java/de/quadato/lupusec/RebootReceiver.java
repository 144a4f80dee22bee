/*
 * On receiving its broadcast, schedules the registration retry alarm instead of starting
 * registration right away, so the work does not clash with a boot that may still be locked.
 */
package de.quadato.lupusec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.quadato.common.core.log.Log;

public class RebootReceiver extends BroadcastReceiver {
    public static final String tag = RebootReceiver.class.getSimpleName();

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure, even an Error, is printed and swallowed, so the result code below is still
        // set.
        try {
            Log.i(tag, "Delay RegistrationIntentService a little so that it does not clash while boot might be locked.");
            RegistrationIntentService.ScheduleRetry(context);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        this.setResultCode(Activity.RESULT_OK);
    }


}
