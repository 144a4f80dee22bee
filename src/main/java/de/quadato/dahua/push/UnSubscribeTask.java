/*
 * Removes push subscriptions for one profile on a background thread. When subscriptions are given,
 * doInBackground deletes each one by its registration id. For the subscription that matches this
 * device, it also clears the notification, marks the profile unregistered and drops the stored
 * events. When none are given, it deletes this device's own registration. onPostExecute chooses
 * which change event to send based on the outcome.
 */
package de.quadato.dahua.push;

import android.content.Context;
import android.os.AsyncTask;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.CollectionsUtil;

class UnSubscribeTask extends AsyncTask<DahuaPushNotification, Void, SubEnum> {

   public DahuaPushNotification notification;
   public final UserProfile userProfile;
   public final PushSubscription[] subscriptions;

   public UnSubscribeTask(Profile profile, PushSubscription... subscriptions) {
      this.userProfile = ProfilesManager.GetByUId(profile.getUId());
      this.subscriptions = subscriptions;
   }

   @Override
   public SubEnum doInBackground(DahuaPushNotification... notifications) {
      if (notifications.length != 1) {
         return SubEnum.ERROR;
      }
      if (notifications[0] == null) {
         return SubEnum.ERROR;
      }

      boolean result = false;

      notification = notifications[0];
      final Long sessionId = notification.ensureLoggedIn();
      final Context context = ApplicationContextProvider.GetContext();

      if (sessionId != null && context != null) {
         // Varargs give an empty array, not null, when no subscriptions are passed. The length
         // therefore decides between an explicit list and this device alone.
         if (subscriptions.length != 0) {
            try {
               boolean allDeleted = true;
               // Deletions run in order and stop at the first failure. Subscriptions deleted
               // before that stay removed, and an exception also leaves result false.
               for (PushSubscription subscription : subscriptions) {
                  final String registrationId = subscription.getRegistrationId();
                  // stop if any false result
                  if (!DahuaPushNotification.deleteMobileSubscription(sessionId, registrationId)) {
                     allDeleted = false;
                     break;
                  }
                  notification.removeSubscription(subscription);
                  // Current device unregistration
                  if (subscription.isCurrent()) {
                     notification.clear();
                     GCMHelper.SetProfileRegistered(context, userProfile, false);
                     notification.clearStoredEvents(context, notification.getSerialNumber(), notification.getProfile());
                  }
               }
               result = allDeleted;
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else {

            // The current activity may be null; PushHelper then falls back to the application
            // context.
            final String registrationId = PushHelper.getInstance().getRegistrationId(ApplicationContextProvider.GetCurrentActivity());
            result = DahuaPushNotification.deleteMobileSubscription(sessionId, registrationId);
            if (result) {
               GCMHelper.SetProfileRegistered(context, userProfile, false);
               notification.clearStoredEvents(context, notification.getSerialNumber(), notification.getProfile());
            }
         }
      }

      return result ? SubEnum.UNSUB_SUCCESS : SubEnum.UNSUB_FAILED;
   }

   @Override
   public void onPostExecute(SubEnum result) {
      final Context context = ApplicationContextProvider.GetContext();
      if (notification != null && context != null) {
         if (result == SubEnum.UNSUB_SUCCESS) {
            if (notification.supportsRegistrationsManagement()) {
               if (subscriptions.length != 0) {
                  // A registration change is sent when this device's own subscription was among
                  // those removed. Otherwise only the subscription list changed.
                  if (CollectionsUtil.Any(subscriptions, PushSubscription::isCurrent)) {
                     notification.notifyRegistrationChanged();
                  } else {
                     notification.notifySubscriptionsChanged();
                  }
               } else {
                  notification.notifyRegistrationChanged();
               }
            } else {
               // Devices without registration management have their notification cleared here, on
               // the main thread, after a successful unsubscribe.
               notification.clear();
               notification.notifyRegistrationChanged();
            }
         } else {
            notification.notifyRegistrationChanged();
         }
      }
   }
}
