/*
 * Reacts to a refreshed Firebase instance-ID token by passing it to
 * ModuleLoader.RefreshPushRegistration for the active profile, but only when profiles are loaded,
 * a user is logged in and active, push is on for that profile, GCMHelper reports a changed id and
 * the token is not null.
 */
package de.quadato.lupusec;

import androidx.annotation.Keep;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ModuleLoader;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;

@Keep
public class GCMFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = GCMFirebaseInstanceIdService.class.getSimpleName();


    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if(ApplicationContextProvider.IsDebugable())
        new StringBuilder().append("Refreshed token: ").append(refreshedToken);

        if (!ProfilesManager.IsLoaded() || !ProfilesManager.IsLoggedIn())
            return;
        Profile activeUser = ProfilesManager.GetActiveUser();
        if (activeUser == null)
            return;

        // A null token still reaches the change check, but the null test below keeps it from being
        // registered.
        if(activeUser.isPushOn() && GCMHelper.HasRegistrationIdChanged(this, ProfilesManager.GetActiveUser(), refreshedToken)) {
            // Register the new token for push notifications.
            if(refreshedToken != null)
                ModuleLoader.RefreshPushRegistration(activeUser, refreshedToken);
        }
    }
}
