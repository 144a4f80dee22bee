/*
 * Subscribes this device to push events for one profile on a background thread and reports the
 * result as a SubEnum. doInBackground collects the channel lists for each event the device
 * supports and obtains the registration id through PushHelper, which may block while registering.
 * It then marks the profile registered, logs in and calls subscribeMobilePush. onPostExecute
 * records a PushSubscription when the device manages registrations and tells the notification that
 * its registration changed. The task expects exactly one DahuaPushNotification argument.
 */
package de.quadato.dahua.push;

import android.content.Context;
import android.os.AsyncTask;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.core.push.PushEvent;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;

import java.util.HashMap;
import java.util.LinkedList;

class SubscribeTask extends AsyncTask<DahuaPushNotification, Integer, SubEnum> {

   public DahuaPushNotification notification;
   public final UserProfile userProfile;
   public final boolean recorder;
   public final HashMap<PushEvent, LinkedList<Integer>> channelsByEvent;
   public String registrationId;

   /**
    * Looks the profile up again by UId. A missing profile leaves recorder false and makes
    * doInBackground return ERROR.
    */
   public SubscribeTask(Profile profile) {
      this.userProfile = ProfilesManager.GetByUId(profile.getUId());
      this.recorder = userProfile == null ? false : profile.getDeviceType().isRecorder();
      this.channelsByEvent = new HashMap<>();
   }

   @Override
   public SubEnum doInBackground(DahuaPushNotification... notifications) {
      if (notifications.length != 1) {
         return SubEnum.ERROR;
      }
      if (notifications[0] == null) {
         return SubEnum.ERROR;
      }
      // Kept in a field so that onPostExecute can reach it. It stays null after the earlier error
      // returns, and onPostExecute then does nothing.
      notification = notifications[0];
      if (userProfile == null) {
         return SubEnum.ERROR;
      }

      if (notification.contains(PushEvent.VideoMotion)) {
         channelsByEvent.put(PushEvent.VideoMotion, new LinkedList<>(notification.getChannels(PushEvent.VideoMotion)));
      }

      if (notification.contains(PushEvent.VideoBlind)) {
         channelsByEvent.put(PushEvent.VideoBlind, new LinkedList<>(notification.getChannels(PushEvent.VideoBlind)));
      }

      // Local alarms are subscribed only for recorders and IPC alarms only for other devices, so
      // at most one of these two events enters the map.
      if (notification.contains(PushEvent.AlarmLocal) && recorder) {
         channelsByEvent.put(PushEvent.AlarmLocal, new LinkedList<>(notification.getChannels(PushEvent.AlarmLocal)));
      }

      if (notification.contains(PushEvent.AlarmIpc) && !recorder) {
         channelsByEvent.put(PushEvent.AlarmIpc, new LinkedList<>(notification.getChannels(PushEvent.AlarmIpc)));
      }

      if (notification.contains(PushEvent.NoStorage)) {
         channelsByEvent.put(PushEvent.NoStorage, new LinkedList<>(notification.getChannels(PushEvent.NoStorage)));
      }

      if (notification.contains(PushEvent.LowStorageSpace)) {
         channelsByEvent.put(PushEvent.LowStorageSpace, new LinkedList<>(notification.getChannels(PushEvent.LowStorageSpace)));
      }

      if (notification.contains(PushEvent.StorageFailure)) {
         channelsByEvent.put(PushEvent.StorageFailure, new LinkedList<>(notification.getChannels(PushEvent.StorageFailure)));
      }

      // Detection events are added only when the device reports the matching capability, even if
      // the notification contains them.
      if (notification.contains(PushEvent.AudioDetection)) {
         if (notification.supportsAudioIntensityDetection() || notification.supportsAudioAnomalyDetection()) {
            channelsByEvent.put(PushEvent.AudioDetection, new LinkedList<>(notification.getChannels(PushEvent.AudioDetection)));
         }
      }

      if (notification.contains(PushEvent.HumanDetection)) {
         if (notification.supportsHumanDetection()) {
            channelsByEvent.put(PushEvent.HumanDetection, new LinkedList<>(notification.getChannels(PushEvent.HumanDetection)));
         }
      }

      if (notification.contains(PushEvent.VehicleDetection)) {
         if (notification.supportsVehicleDetection()) {
            channelsByEvent.put(PushEvent.VehicleDetection, new LinkedList<>(notification.getChannels(PushEvent.VehicleDetection)));
         }
      }

      if (notification.contains(PushEvent.VirtualFence)) {
         if (notification.supportsIvsEvents()) {
            channelsByEvent.put(PushEvent.VirtualFence, new LinkedList<>(notification.getChannels(PushEvent.VirtualFence)));
         }
      }

      if (notification.contains(PushEvent.AlarmRegion)) {
         if (notification.supportsIvsEvents()) {
            channelsByEvent.put(PushEvent.AlarmRegion, new LinkedList<>(notification.getChannels(PushEvent.AlarmRegion)));
         }
      }

      final Context context = ApplicationContextProvider.GetContext();
      if (context == null) {
         return SubEnum.ERROR;
      }
      registrationId = PushHelper.getInstance().getRegistrationId(context);
      // Remembers whether push was on before this call, so that a failed subscribe undoes the
      // registered flag only when this task turned it on.
      final boolean _isEnableCurr = userProfile.isPushOn();
      // The return value is passed on to subscribeMobilePush, and -1 ends the task with ERROR.
      int profileReg = GCMHelper.SetProfileRegistered(context, userProfile, true);
      if (profileReg == -1) {
         return SubEnum.ERROR;
      }

      boolean result = false;

      // A null session skips the request and leaves result false.
      final Long sessionId = notification.ensureLoggedIn();
      if (sessionId != null) {
         result = DahuaPushNotification.subscribeMobilePush(
             sessionId,
             registrationId,
             500646880L,
             channelsByEvent,
             notification.getSerialNumber(),
             notification.getProfile().getName(),
             profileReg,
             recorder
         );
         if (result) {
            // save events only if not supported
            if (!notification.supportsRegistrationsManagement()) {
               // UpdateRegistrationStatusTask later reads this saved copy back through
               // loadStoredEvents.
               notification.saveEvents(context, notification.getSerialNumber(), notification.getProfile(), notification.getChannelsMap());
            }
         }
      }

      // If push was already on before this task, the registered flag stays set even after a failed
      // subscribe.
      if (!result && !_isEnableCurr) {
         GCMHelper.SetProfileRegistered(context, userProfile, false);
      }

      return result ? SubEnum.SUB_SUCCESS : SubEnum.SUB_FAILED;
   }

   @Override
   public void onPostExecute(SubEnum result) {
      final Context context = ApplicationContextProvider.GetContext();
      if (notification == null) {
         return;
      }
      // The null check matters because the PushSubscription constructor throws on a null id.
      if (result == SubEnum.SUB_SUCCESS
          && notification.supportsRegistrationsManagement()
          && registrationId != null) {
         notification.addSubscription(new PushSubscription(notification, registrationId));
      }
      // Sent for every outcome that reached this point, including ERROR and SUB_FAILED.
      notification.notifyRegistrationChanged();
   }
}
