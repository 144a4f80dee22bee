/*
 * Runs the supplied work in the background, then updates the notification according to whether
 * this device has a registration id. After that it signals a registration change on the main
 * thread.
 */
package de.quadato.dahua.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.util.StringUtil;

class UpdateRegistrationStatusTask extends SimpleAsyncTask<Context, Runnable> {

   public final DahuaPushNotification notification;

   public UpdateRegistrationStatusTask(Context context, DahuaPushNotification notification) {
      super(context);
      this.notification = notification;
   }

   @Override
   public boolean runInBackground(@Nullable Context context, @NonNull Runnable... runnables) {
      if (context != null) {
         for (final Runnable runnable : runnables) {
            try {
               // Each runnable's exception is printed and swallowed so that the remaining
               // runnables still run.
               runnable.run();
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }

         final String regId = PushHelper.getInstance().getRegistrationId(context);
         // A blank id clears the notification; otherwise the stored events are loaded again using
         // its channels map.
         if (StringUtil.IsNullOrWhitespace(regId)) {
            notification.clear();
         } else {
            notification.loadStoredEvents(context, notification.getSerialNumber(), notification.getProfile(), notification.getChannelsMap());
         }

         return true;
      }
      return false;
   }

   @Override
   public void runOnMainThread(boolean success, @Nullable Context context) {
      // Sent even when the background step returned false.
      notification.notifyRegistrationChanged();
   }

}
