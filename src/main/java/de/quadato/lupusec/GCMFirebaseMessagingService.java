/*
 * Receives Firebase Cloud Messaging messages and token changes for the app. onMessageReceived
 * turns a message into an Intent and hands it to GCMIntentService.enqueueWork. A message with a
 * notification payload becomes a new Intent holding its body, image URL, title and data entries as
 * extras, while a data-only message is passed on as remoteMessage.toIntent(); a message with
 * neither is dropped. onNewToken re-registers push for the active profile through
 * ModuleLoader.RefreshPushRegistration, behind the same checks on profiles, login, push setting,
 * changed id and null token as GCMFirebaseInstanceIdService.
 */
package de.quadato.lupusec;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.quadato.common.ModuleLoader;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;

@Keep
public class GCMFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = GCMFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onCreate() {
        new StringBuilder().append(TAG).append(" started.");
        super.onCreate();
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        new StringBuilder().append("From: ").append(remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            new StringBuilder().append("remoteMessage contains notification text: ").append(remoteMessage.getNotification().getBody());

            // The Intent names no component and serves only to carry extras to GCMIntentService.
            Intent service = new Intent();

            service.putExtra(TEXT, remoteMessage.getNotification().getBody());
            Uri uri=remoteMessage.getNotification().getImageUrl();
            String imgUrl;
            // getImageUrl is null when the notification has no image, and then no IMG extra is
            // set.
            if (uri != null) {
                imgUrl = uri.toString();
                service.putExtra(IMG, imgUrl);
            }
            String title = remoteMessage.getNotification().getTitle();
            // Blank or null titles are left out rather than sent as an empty TITLE extra.
            if(!StringUtil.IsNullOrWhitespace(title))
                service.putExtra(TITLE, title);

            // Entries for the keys returned by CollectionsUtil.Except are copied after the fixed
            // extras, so a data key equal to IMG or TITLE replaces the value put above, since
            // putExtra overwrites an existing key.
            for (String key : CollectionsUtil.Except(remoteMessage.getData().keySet(), TEXT)) {
                new StringBuilder().append(key).append(": ").append(remoteMessage.getData().get(key));
                service.putExtra(key, remoteMessage.getData().get(key));
            }

            GCMIntentService.enqueueWork(this, service);

            new StringBuilder().append("Message notification body: ").append(remoteMessage.getNotification().getBody());
        }
        // Check if message contains a data payload.
        else if (remoteMessage.getData().size() > 0) {
            new StringBuilder().append("Message data payload: ").append(remoteMessage.getData());
            if (remoteMessage.getNotification() != null || remoteMessage.getData() != null) {
                new StringBuilder().append("Message notification body: ").append(remoteMessage.getData());
                // Data-only messages skip the Intent built in the branch above; toIntent carries
                // the whole message in the form Firebase gives it.
                GCMIntentService.enqueueWork(this, remoteMessage.toIntent());
            }
        }
    }

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onNewToken(@NonNull String s) {
        String refreshedToken = s;
        new StringBuilder().append("Refreshed token: ").append(refreshedToken);

        if (!ProfilesManager.IsLoaded() || !ProfilesManager.IsLoggedIn())
            return;
        Profile activeUser = ProfilesManager.GetActiveUser();
        if (activeUser == null)
            return;

        if(activeUser.isPushOn() && GCMHelper.HasRegistrationIdChanged(this, ProfilesManager.GetActiveUser(), refreshedToken)) {
            // Register the new token for push notifications.
            SendRegistrationToServer(activeUser, refreshedToken);
        }
    }

    private static void SendRegistrationToServer(Profile profile, String token) {

        // A null profile or token ends the call without registering anything.
        if (profile == null || token == null)
            return;
        ModuleLoader.RefreshPushRegistration(profile, token);
    }

    /**
     * Extra keys under which the notification body, image URL and title travel in the Intent given
     * to GCMIntentService.
     */
    private static final String TEXT = "text";
    private static final String IMG = "img";
    private static final String TITLE = "title";
}
