/*
 * Obtains a Firebase instance-id token, caches it in a private preferences file next to the app's
 * version code, and tracks which user profiles are registered for push through the 100-slot
 * Mapping kept in that same file. RegisterAsync starts an asynchronous token request. Its listener
 * passes the token to ProfilesManager, stores it and reports it to an optional backend listener.
 * The lookup methods translate between a slot number, a profile UUID and the profile's position in
 * ProfilesManager, loading profiles on demand. Each method that touches slots builds a fresh
 * Mapping from preferences, so no slot state is held between calls.
 */
package de.quadato.common.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;

import java.util.ArrayList;
import java.util.UUID;

@SuppressWarnings({"UnusedReturnValue"})
public class GCMHelper {
    // Preferences file name, also opened by Mapping, so the cached token, its version code and
    // both slot strings share one file.
    public static final String Key = "GCMPREFERENCES";
    public static final String TAG = "GCMHelper";

    public static String getTag() {
        return TAG;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(Key, Context.MODE_PRIVATE);
    }

    // The version code is what a stored token is tagged with; failing to find the app's own
    // package is rethrown unchecked, so callers need no checked-exception handling.
    public static int getAppVersion(@NonNull Context context) {
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    // Availability is judged only by whether initializing Firebase and fetching the instance-id
    // singleton throw; any exception is printed and yields false, and the result is pushed into
    // ProfilesManager as well as returned.
    public static boolean CheckPlayServices(Context context) {
        if (context == null)
            throw new IllegalArgumentException("context is null");

        boolean valid = false;
        try {
            FirebaseApp.initializeApp(context);
            FirebaseInstanceId.getInstance();
            valid = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ProfilesManager.SetGcmAvailable(valid);
        return valid;
    }

    public static String GetStoredRegistrationId(Context context) {
        if (context == null)
            throw new IllegalArgumentException("context is null");

        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        // Example: token stored under version code 41 while the app now reports 42, so "" is
        // written back tagged with 42 and "" is returned, and the next call finds no token at all.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            StoreRegistrationId(context, "");
            return "";
        }
        return registrationId;
    }

    // The current version code is always written beside the token, which is what
    // GetStoredRegistrationId and AppVersionChanged compare against; apply() writes
    // asynchronously.
    public static void StoreRegistrationId(Context context, String registrationId) {
        if (context == null)
            throw new IllegalArgumentException("context is null");

        final SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", registrationId);
        editor.putInt("appVersion", appVersion);
        editor.apply();
    }

    // Returns the profile's position in the ProfilesManager list, not a slot number, or -1 when
    // profiles cannot be loaded or no profile has this UUID; a null context falls back to
    // ApplicationContextProvider.
    public static int GetProfileIndex(Context context, UUID profileId) {
        Context c = context == null ? ApplicationContextProvider.GetContext() : context.getApplicationContext();
        if (c == null)
            throw new IllegalArgumentException("context is null");

        Mapping mapping = new Mapping(c);
        // Loading is tried once, and IsLoaded is checked again below because the load may not
        // succeed.
        if (ProfilesManager.IsLoaded() == false)
            ProfilesManager.Load(c);
        if (ProfilesManager.IsLoaded()) {
            UserProfile profile = ProfilesManager.GetByUId(profileId);
            if (profile != null)
                return ProfilesManager.GetInstance().indexOf(profile);
        }
        return -1;
    }

    // Slot number goes to UUID through Mapping, then to list position; e.g. slot 7 holding the
    // UUID of the third loaded profile gives 2, while an empty, out-of-range or unparsable slot
    // gives -1.
    public static int GetProfileIndex(Context context, int mappedProfileId) {
        Context c = context == null ? ApplicationContextProvider.GetContext() : context.getApplicationContext();
        if (c == null)
            throw new IllegalArgumentException("context is null");

        Mapping mapping = new Mapping(c);
        UUID profileUid = mapping.getProfileUid(mappedProfileId);
        if (profileUid != null) {
            if (ProfilesManager.IsLoaded() == false) {
                ProfilesManager.Load(c);
            }
            if (ProfilesManager.IsLoaded()) {
                UserProfile profile = ProfilesManager.GetByUId(profileUid);
                if (profile != null)
                    return ProfilesManager.GetInstance().indexOf(profile);
            }
        }
        return -1;
    }

    // Same slot-to-UUID-to-profile chain as above, returning the profile itself, or null when the
    // slot is empty or no loaded profile matches.
    @Nullable
    public static Profile GetProfile(Context context, int profileId) {
        Context c = context == null ? ApplicationContextProvider.GetContext() : context.getApplicationContext();
        if (c == null)
            throw new IllegalArgumentException("context is null");

        Mapping mapping = new Mapping(c);
        UUID uuid = mapping.getProfileUid(profileId);
        if (uuid != null) {
            if (ProfilesManager.IsLoaded() == false) {
                ProfilesManager.Load(c);
            }
            if (ProfilesManager.IsLoaded()) {
                return ProfilesManager.GetByUId(uuid);
            }
        }
        return null;
    }

    // Reads the mapping only and never loads profiles, so it can return a UUID that
    // ProfilesManager does not currently hold.
    @Nullable
    public static UUID GetProfileUid(Context context, int profileId) {
        Context c = context == null ? ApplicationContextProvider.GetContext() : context.getApplicationContext();
        if (c == null)
            throw new IllegalArgumentException("context is null");

        Mapping mapping = new Mapping(c);
        return mapping.getProfileUid(profileId);
    }

    // Returns the slot number holding the profile's UUID, or -1; unlike the lookups above there is
    // no fallback context.
    public static int GetIndexOfProfile(Context context, Profile profile) {
        if (context == null)
            throw new IllegalArgumentException("context is null");
        if (profile == null)
            throw new IllegalArgumentException("profile is null");

        Mapping mapping = new Mapping(context);
        return mapping.indexOfProfile(profile.getUId());
    }

    // True once any slot holds a non-empty entry.
    public static boolean AreProfilesRegistered(Context context) {
        Mapping mapping = new Mapping(context);
        return !mapping.isEmpty();
    }

    /**
     * Used to set the push registration status on the profile and to save the profiles.
     *
     * @param profile             The profile to process.
     * @param registrationMessage Whether the profile has been registered.
     * @return The profile index in the mapping or -1.
     */
    public static int SetProfileRegistered(Context context, UserProfile profile, boolean registrationMessage) {
        if (context == null)
            throw new IllegalArgumentException("context is null");
        if (profile == null)
            throw new IllegalArgumentException("profile is null");

        // On true, the profile gets a slot (or keeps its existing one), and push is switched on
        // and saved only when a slot was found; on false its slot is cleared and the profile is
        // saved with push off, returning -1.
        int profileIndex = -1;
        if (registrationMessage) {
            // Despite its name, this call adds the profile to the mapping and returns the slot, or
            // -1 when every slot is taken by other profiles.
            profileIndex = removeProfileIndex(context, profile);
            if (profileIndex != -1) {
                // save the profile if it has been accepted
                profile.setPushOn(true);
                ProfilesManager.Save(context);
            }
        } else {
            clearProfileMapping(context, profile);
            profile.setPushOn(false);
            // save the corrected profile
            ProfilesManager.Save(context);
        }
        return profileIndex;
    }

    // Returns at once; the token arrives later through the result listener's callbacks.
    public static void RegisterAsync(Context context, @Nullable GCMRegistrationListener listener) {
        if (context == null)
            throw new IllegalArgumentException("context is null");

        RegisterBackgroundTaskResultListener rl = new RegisterBackgroundTaskResultListener(context, listener);
        rl.requestInstanceId();
    }

    public static boolean AppVersionChanged(Context context) {
        if (context == null)
            throw new IllegalArgumentException("context is null");

        SharedPreferences prefs = getPreferences(context);
        // Also true when no token was ever stored, because the missing key reads as
        // Integer.MIN_VALUE, which no real version code matches.
        return prefs.getInt("appVersion", Integer.MIN_VALUE) != getAppVersion(context);
    }

    // True only when the profile has a slot and the stored registration id differs from
    // registrationId. Either argument being null gives false.
    public static boolean HasRegistrationIdChanged(Context context, @Nullable Profile profile, @Nullable String registrationId) {
        if (context == null)
            throw new IllegalArgumentException("context is null");
        if (registrationId != null && profile != null) {
            Mapping mapping = new Mapping(context);
            // Example: profile in slot 5 stored with token "" and registrationId "abc" gives true;
            // a profile with no slot gives false.
            return mapping.indexOfProfile(profile.getUId()) >= 0 && !mapping.hasRegistrationId(profile.getUId(), registrationId);
        }
        return false;
    }

    // Drops slots whose UUID is not among the given profiles, and slots whose text is not a UUID
    // at all.
    public static void Clean(Context context, LockableList<UserProfile> profiles) {
        if (context == null)
            throw new IllegalArgumentException("context is null");

        if (profiles == null)
            return; // no profiles = nothing to clean, be nice
        try {
            ArrayList<UUID> uuids = new ArrayList<>();
            // UUIDs are copied under the list's own lock, so the later mapping work runs without
            // holding it.
            synchronized (profiles.getSynchronizingObject()) {
                for (UserProfile profile : profiles) {
                    uuids.add(profile.getUId());
                }
            }
            Mapping mapping = new Mapping(context);
            mapping.logSlots();

            // cleaned is true only for well-formed UUIDs missing from the list, so slots cleared
            // for unparsable text are written back only when such a removal also happens.
            boolean cleaned = mapping.removeUnknownProfiles(uuids);

            if (cleaned) {
                mapping.save();
                mapping.logSlots();
            }
        } catch (Throwable t) {
            // Any failure is printed and swallowed; if it happens before save(), the stored
            // mapping stays unchanged.
            t.printStackTrace();
        }
    }

    // addProfile reuses an existing slot, refreshing its token to ProfilesManager's current one,
    // or picks a free slot; saving is skipped only when it returns -1.
    public static int removeProfileIndex(@NonNull Context context, @NonNull Profile profile) {
        int profileIndex = -1;
        Mapping mapping = new Mapping(context);
        profileIndex = mapping.addProfile(profile.getUId());
        if (profileIndex != -1)
            mapping.save();

        return profileIndex;
    }

    // Writes preferences only when some slot actually held this UUID.
    public static void clearProfileMapping(@NonNull Context context, @NonNull Profile profile) {
        Mapping mapping = new Mapping(context);
        if (mapping.removeProfile(profile.getUId())) {
            mapping.save();
        }
    }

    // Receives ProfilesManager's current push id once a token request finishes, on success and on
    // failure alike.
    public interface GCMRegistrationListener {

        void sendRegistrationIdToBackend(@NonNull String result);
    }

    // Bridges the Firebase Task callbacks to GCMRegistrationListener, holding the application
    // context as its DisposableCallback reference.
    public static class RegisterBackgroundTaskResultListener extends DisposableCallback<Context>
            implements OnCompleteListener<InstanceIdResult>, OnFailureListener {

        public GCMRegistrationListener listener;

        public RegisterBackgroundTaskResultListener(Context context, GCMRegistrationListener listener) {
            // The application context is kept rather than the caller's, so the callback does not
            // hold on to a shorter-lived context.
            super(context.getApplicationContext());
            this.listener = listener;
        }

        @Override
        public void dispose() {
            // Clearing the listener first stops any later callback from reaching the backend after
            // disposal.
            listener = null;
            super.dispose();
        }

        @Override
        public void onComplete(@NonNull Task<InstanceIdResult> onResult) {
            // On success the token is published to ProfilesManager, stored with the version code
            // when the context reference is still available, and sent on; a missing result leaves
            // it as "".
            boolean valid = onResult.isSuccessful();
            if (valid) {
                String registrationId = "";
                InstanceIdResult idResult = onResult.getResult();
                if (idResult != null) {
                    registrationId = MiscUtil.GetValueOrDefault(onResult.getResult().getToken(), "");
                }
                ProfilesManager.SetPushRegistrationId(registrationId);
                Context c = getReference();
                if (c != null)
                    GCMHelper.StoreRegistrationId(c, registrationId);
                if (listener != null) {
                    // The listener gets ProfilesManager's value read back, not the local variable.
                    listener.sendRegistrationIdToBackend(ProfilesManager.GetPushRegistrationId());
                }
            } else {
                // a failed task is handled by onFailure
                return;
            }
            // Reached only on success; the failure path disposes in onFailure.
            dispose();
        }

        @Override
        public void onFailure(@NonNull Exception e) {
            if (listener != null) {
                // The backend is still told, using whatever push id ProfilesManager already held
                // before this request.
                listener.sendRegistrationIdToBackend(ProfilesManager.GetPushRegistrationId());
            }
            dispose();
        }

        /**
         * This object is registered for both completion and failure; a failed Task triggers both,
         * and onComplete returns early so only onFailure reports and disposes.
         */
        public void requestInstanceId() {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(this).addOnFailureListener(this);
        }

    }
}
