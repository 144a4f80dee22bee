package de.quadato.common.types.profile;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.GuardedBy;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.core.view.DisplayCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ModuleLoader;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.adapter.ConnectionMode;
import de.quadato.common.core.adapter.ConnectionModeChangedEvent;
import de.quadato.common.core.ssl.CertificatePinningProvider;
import de.quadato.common.core.xmpp.XmppSettings;
import de.quadato.common.events.ProfileLoginEvent;
import de.quadato.common.events.ProfileLogoutEvent;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.serialization.SafeSerializer;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.EqualityComparator;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.imageloader.ImageLoader;
import de.quadato.common.types.web.HttpMethod;
import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.WebRequest;
import de.quadato.common.types.web.HttpRequestFactory;
import de.quadato.common.types.webclient.WebViewCache;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.HttpResponses;
import de.quadato.lupusec.ProfileEquality;
import de.quadato.lupusec.AwaiterUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Manages the persistence of all available profiles and some runtime-data.
 */
@SuppressWarnings("PublicInnerClass")
@Keep
public class ProfilesManager extends ConcurrentArrayList<UserProfile> {
    private static final String TAG = ProfilesManager.class.getSimpleName();
    private static final long serialVersionUID = -2991263146293956232L;
    private static final Object instanceLock = new Object();
    @GuardedBy("instanceLock")
    private static final ProfilesManager instance = new ProfilesManager();

    private static final SafeSerializer<UserProfile> serializer = new SafeSerializer<>();

    private static final String PROFILE_UID = "PROFILE_UID";

    private static final String PROFILE = "PROFILE";
    private static final String DEFAULT_FILENAME = "default_profile";
    private static final String FILENAME = "profiles_data";
    private static UserProfile defaultProfile;
    private static ActiveUserProfile active;
    private static ActiveSubProfile[] activeSubs;
    private static String tempUser = "";
    private static String tempPass = "";
    private static int activeProfile = -1;
    private static String gcmRegid = "";
    private static boolean gcmAvailable = false;
    private static boolean loaded = false;
    private static boolean loggedin = false;
    private static int policy;
    private static String webusername;
    private static ImageLoader currentImageLoader;
    private static WebViewCache currentCache;
    private static String gmtOffset = "GMT+0200";

    /**
     * Clones target.
     *
     * @param target the target to clone.
     *
     * @return the cloned object.
     */
    @Nullable
    public static Profile Clone(final Profile target) {
        return target == null ? null : target.clone();
    }

    /**
     * Generate a full uri to a subpath of the active userProfile.
     *
     * @param subpath the subpath to generate full uri for.
     *
     * @return the generated uri.
     */
    @Nullable
    public static String BuildUri(final String subpath) {
        // A null or blank subpath becomes empty. The result is null while no profile is active.
        String sub = StringUtil.IsNullOrWhitespace(subpath) ? "" : subpath.trim();
        UserProfile user = GetActiveUser();
        return user == null ? null : user.buildUri(sub);
    }

    /**
     * @return whether the given profile can be transformed.
     */
    public static boolean CanTransform(Profile u) {
        // Requires an ActiveUserProfile, AllowDowngrade and a transformer.
        return u instanceof ActiveUserProfile && ReleaseConfig.AllowDowngrade &&
                ActiveUserProfile.canTransform((ActiveUserProfile)u);
    }

    /**
     * Makes the given profile the default profile, or clears the default profile if it already is.
     */
    public static void ChangeDefaultProfile(final UserProfile newProfile) {
        if (!loaded || newProfile == null) {
            return;
        }
        // The old default loses auto-login first, so choosing the current default again just
        // clears it.
        if (defaultProfile != null) {
            defaultProfile.setAutoLogin(false);
        }
        if (newProfile.equals(defaultProfile)) {
            defaultProfile = null;
        } else {
            newProfile.setAutoLogin(true);
            defaultProfile = newProfile;
        }
        // The in-memory change is kept even if persisting fails, because exceptions are printed
        // and ignored.
        ApplicationContextProvider.EnsureUiThread(() -> {
            try {
                SaveDefaultProfile(ApplicationContextProvider.GetContext());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        });
    }

    /**
     * Sets the new password for the specified userProfile to newPassword.
     *
     * @param profile the userProfile to change the password of.
     * @param newPassword the new password to use.
     *
     * @return true, if successful.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean ChangePassword(final UserProfile profile, final String newPassword) {
        if (profile == null) {
            throw new IllegalArgumentException("userProfile");
        }
        if (newPassword == null) {
            throw new IllegalArgumentException("newPassword");
        }
        UserProfile found = GetByUId(profile.getUId());
        if (found == null) {
            return false;
        }
        // The stored and caller copies change only when the profile keeps a password. The runtime
        // password of the active profile is updated regardless, and true is returned in both
        // cases.
        if (profile.hasPassword()) {
            found.setPass(newPassword);
            profile.setPass(newPassword);
            Save(ApplicationContextProvider.GetCurrentActivity());
        }
        if (active != null && active.getUId().equals(profile.getUId())) {
            SetTempPass(newPassword);
        }
        return true;
    }

    /**
     * Sets the new password for the current active profile.
     *
     * @param newPassword the new password to set.
     *
     * @return true, if successful.
     */
    public static boolean ChangePassword(final String newPassword) {
        return ChangePassword(GetActiveUser(), newPassword);
    }

    /**
     * Sets the new username for the specified userProfile to newUsername.
     *
     * @param profile the userProfile.
     * @param newUsername the new username for the specified userProfile.
     *
     * @return true, if successful.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean ChangeUsername(final UserProfile profile, final String newUsername) {
        if (profile == null) {
            throw new IllegalArgumentException("userProfile");
        }
        if (StringUtil.IsNullOrWhitespace(newUsername)) {
            throw new IllegalArgumentException("newUsername");
        }
        // The caller's object is updated before the lookup, so it carries the new name even when
        // false is returned.
        profile.setUser(newUsername);
        UserProfile found = GetByUId(profile.getUId());
        if (found == null) {
            return false;
        }
        found.setUser(newUsername);
        profile.setUser(newUsername);
        Save(ApplicationContextProvider.GetCurrentActivity());
        if (active != null && active.getUId().equals(profile.getUId())) {
            SetTempUser(newUsername);
        }
        return true;
    }

    /**
     * Checks, if a given profile is in the singleton list.
     *
     * @param profile the profile to check.
     *
     * @return true, if in list.
     */
    public static boolean Contains(@Nullable final UserProfile profile) {
        for (UserProfile p : GetInstance()) {
            if (p.equals(profile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks, if a given profile is in the list.
     *
     * @param profile the profile to check.
     *
     * @return true, if in list.
     */
    @Override
    public boolean contains(@Nullable final Object profile) {
        // Only UserProfile arguments can match, and the comparison uses equals.
        if (profile instanceof UserProfile) {
            for (UserProfile p : this) {
                if (p.equals(profile)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets the active profile.
     *
     * @return the active profile or null, if none is set.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    @Nullable
    public static synchronized UserProfile GetActiveProfile() {
        return loaded && activeProfile >= 0 && activeProfile < instance.size()
                ? instance.get(activeProfile)
                : null;
    }

    /**
     * Gets the index of the active profile.
     *
     * @return the index of the active profile or -1, if none is set.
     */
    public static int GetActiveProfileIndex() {
        return activeProfile;
    }

    /**
     * Gets an active subprofile.
     *
     * @param index the index of the active subprofile.
     *
     * @return the active subprofile or null, if none is set.
     */
    @Nullable
    public static synchronized Profile GetActiveSubProfile(final int index) {
        // Called for its side effect of building active and activeSubs if needed.
        GetActiveUser();
        UserProfile activeUser = active;
        if (activeUser != null && activeSubs != null && activeUser.getDeviceType() == DeviceType.Aggregation) {
            // index is not range-checked here. Callers must keep it below
            // GetActiveSubProfilesCount().
            return activeSubs[index];
        }
        return null;
    }

    /**
     * Gets the number of active subprofiles.
     *
     * @return the number of active subprofiles.
     */
    public static int GetActiveSubProfilesCount() {
        UserProfile activeUser = GetActiveUser();
        return activeUser == null || activeUser.getDeviceType() != DeviceType.Aggregation || activeSubs == null
                ? 0
                : activeSubs.length;
    }

    /**
     * Gets the currently active profile including the runtime-modifications.
     *
     * @return the activeUser or null.
     */
    @Nullable
    public static synchronized UserProfile GetActiveUser() {
        if (active == null) {
            if (!loaded) {
                return null;
            }
            if (activeProfile < 0) {
                return null;
            }
            if (activeProfile >= instance.size()) {
                return null;
            }
            // The wrapper is built lazily and reused until SetActiveUser or SetActiveProfile(-1)
            // clears active. Building it resets the shared runtime state of ActiveUserProfile and
            // registers it for certificate pinning.
            active = new ActiveUserProfile(instance.get(activeProfile), ModuleLoader.GetTransformer(instance.get(activeProfile)));

            activeSubs = null;

            // For an aggregation, the sub-profiles come from the aggregate string and the runtime
            // credentials are not applied. A string that yields no definition leaves activeSubs
            // null and the sub-profile count at 0.
            if (active.getDeviceType() == DeviceType.Aggregation) {
                AggregateDefinition profiles = AggregateDefinition.FromString(active.getAggregateString());
                if (profiles != null) {
                    activeSubs = CollectionsUtil
                            .Select(profiles, ActiveSubProfile::new)
                            .toArray(new ActiveSubProfile[0]);
                }
            } else {
                // Empty runtime credentials leave the stored ones in place.
                if (!StringUtil.IsNullOrEmpty(tempUser)) {
                    active.setUser(tempUser);
                }
                if (!StringUtil.IsNullOrEmpty(tempPass)) {
                    active.setPass(tempPass);
                }
            }
        }
        return active;
    }

    /**
     * Gets the profile with the given index in this list.
     *
     * @param index the index of the profile to get.
     *
     * @return the profile at the given index or null if out of range.
     */
    @Nullable
    public static UserProfile GetByProfileIndex(final int index) {
        try {
            return index >= 0 && index < GetInstance().size()
                    ? GetInstance().get(index)
                    : null;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    /**
     * Search in the list for a profile.
     *
     * @param uid the uid of the profile.
     *
     * @return the profile or null, if none was found.
     */
    @Nullable
    public static synchronized UserProfile GetByUId(final String uid) {
        if (uid != null) {
            for (UserProfile profile : GetInstance()) {
                // Compares against the string form of each profile's UUID.
                if (StringUtil.Equals(profile.getUId().toString(), uid)) {
                    return profile;
                }
            }
        }
        return null;
    }

    /**
     * Search in the list for a profile.
     *
     * @param uid the uid of the profile.
     *
     * @return the profile or null, if none was found.
     */
    @Nullable
    public static synchronized UserProfile GetByUId(@Nullable final UUID uid) {
        if (uid != null) {
            for (UserProfile profile : GetInstance()) {
                if (profile.getUId().equals(uid)) {
                    return profile;
                }
            }
        }
        return null;
    }

    /**
     * Gets the WebViewCache for the active profile.
     *
     * @return the cache or null, if none is defined.
     */
    @Nullable
    public static WebViewCache GetCache() {
        UserProfile activeProfile = GetActiveUser();
        if (activeProfile == null || ReleaseConfig.DEBUG_XT_P2P_WEB_FILES) {
            return null;
        }
        // Created once and reused, and only SetActiveProfile(-1) disposes and clears it. With
        // DEBUG_XT_P2P_WEB_FILES set, no cache is used at all.
        if (currentCache == null) {
            currentCache = new WebViewCache(
                    ApplicationContextProvider.GetContext(),
                    activeProfile.getFirmwareVersion(),
                    false,
                    activeProfile.useLatestFirmwarePath()
            );
        }
        return currentCache;
    }

    /**
     * Gets the number of profiles in the list.
     *
     * @return the number of profiles in the list.
     */
    public static int GetCount() {
        // Reports 0 until the list is loaded.
        return !loaded ? 0 : instance.size();
    }

    /**
     * Gets the combined basic authentication credentials for the active user.
     *
     * @return the combined credentials or an empty string.
     */
    @NonNull
    public static String GetCredentials() {
        if (GetActiveProfile() == null) {
            return "";
        }
        String username = GetUser();
        String password = GetPass();

        // Basic credentials are built only when both username and password are non-empty.
        if (StringUtil.IsNullOrEmpty(username) || StringUtil.IsNullOrEmpty(password)) {
            return "";
        }
        return StringUtil.GetBasicAuthentification(username, password);
    }

    /**
     * Gets the default userProfile.
     *
     * @return the default userProfile or null.
     */
    @Nullable
    public static synchronized UserProfile GetDefaultProfile() {
        return loaded && defaultProfile != null ? defaultProfile : null;
    }

    /**
     * @return the type of the device the current profile belongs to.
     *
     * @throws RuntimeException thrown if the active profile index is invalid.
     */
    @NonNull
    public static DeviceType GetDeviceType() throws RuntimeException {
        // No active profile gives Unknown. Any other index that does not point into a loaded list
        // throws instead.
        if (activeProfile == -1) {
            return DeviceType.Unknown;
        }
        ThrowNoActiveUser();
        UserProfile activeUser = Objects.requireNonNull(GetActiveUser());
        return activeUser.getDeviceType();
    }

    /**
     * Gets the firmware version.
     *
     * @return the firmware version or null.
     */
    @Keep
    @Nullable
    public static FirmwareVersion GetFirmwareVersion() {
        GetActiveUser();
        return active == null ? null : active.getFirmwareVersion();
    }

    /**
     * Gets the imageloader.
     *
     * @return the imageloader.
     */
    @Nullable
    public static ImageLoader GetImageLoader() {
        UserProfile activeUser = GetActiveUser();
        if (activeUser == null) {
            return null;
        }
        // Created once for the active user and reused until SetActiveProfile(-1) disposes it.
        if (currentImageLoader == null) {
            currentImageLoader = new ImageLoader(ApplicationContextProvider.GetContext(),
                    activeUser, GetMaxThumbnailSize(ApplicationContextProvider.GetContext()));
        }
        return currentImageLoader;
    }

    /**
     * Gets the singleton instance of the profiles manager.
     *
     * @return the singleton instance.
     */
    @NonNull
    public static ProfilesManager GetInstance() {
        // Loads lazily on first access. A NullPointerException from Load is printed and swallowed,
        // so the returned list may be empty while IsLoaded() is still false.
        if (!IsLoaded()) {
            try {
                Load(ApplicationContextProvider.GetContext());
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        return instance;
    }

    private static int GetMaxThumbnailSize(@SuppressWarnings("TypeMayBeWeakened") final Context context) {
        Objects.requireNonNull(context, "context");

        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayCompat.ModeCompat[] modes = DisplayCompat.getSupportedModes(context, display);

        // Takes the mode with the widest physical width, keeping the first one on a tie, and uses
        // an eighth of its shorter side. Example: 1920 x 1080 gives 1080 / 8 = 135. With no modes
        // the result is 0.
        int highestSize = 0, highestSizeSmallerSite = 0;
        for (DisplayCompat.ModeCompat mode : modes) {
            if (mode.getPhysicalWidth() > highestSize) {
                highestSize = mode.getPhysicalWidth();
                highestSizeSmallerSite = mode.getPhysicalHeight();
            }
        }
        return Math.min(highestSize, highestSizeSmallerSite) / 8;
    }

    @NonNull
    private static String GetNewCamName(@NonNull final Profile profile) {
        String newName = "";
        if (!StringUtil.IsNullOrEmpty(profile.getName())) {
            switch (profile.getDeviceType()) {
                case LE201:
                case LE202:
                case LE203:
                case LE204:
                case LE221:
                case LE224:
                case LE228:
                case LE232:
                case LE281: {
                    String format = "http://%s/cgi-bin/configManager.cgi?action=setConfig&General.MachineName=%s&user=%s&password=%s";
                    newName = String.format(format, profile.getHost(), Uri.encode(profile.getName()), Uri.encode(profile.getUser()), Uri.encode(profile.getPass()));
                    break;
                }
                case NETHD: {
                    String format = "http://%s:%s@%s/SetName.cgi?Name=%s";
                    newName = String.format(format, Uri.encode(profile.getUser()), Uri.encode(profile.getPass()), profile.getHost(), Uri.encode(profile.getName()));
                    break;
                }
                default:
                    break;
            }
        }
        return newName;
    }

    /**
     * Gets the password of the active profile.
     *
     * @return the password of the active profile or an empty string, if no profile is active or
     * no password is saved.
     */
    @NonNull
    public static String GetPass() {
        UserProfile profile = GetActiveProfile();
        if (profile == null) {
            return "";
        }

        String pass = profile.getPass();

        // The stored password wins. A blank stored one falls back to the runtime password, and
        // null becomes an empty string.
        return MiscUtil.GetValueOrDefault(StringUtil.IsNullOrWhitespace(pass) ? tempPass : pass,
                "");
    }

    /**
     * Gets the policy of the currently logged in user.
     *
     * @return the Policy value.
     */
    public static int GetPolicy() {
        return policy;
    }

    /**
     * Gets the push registration id.
     *
     * @return the push registration id.
     */
    public static String GetPushRegistrationId() {
        return gcmRegid;
    }

    /**
     * Gets the {@link UserProfile} with the specified index in the {@link ProfilesManager} or
     * null if the index is out of range.
     *
     * @param profile the index of the profile to get.
     *
     * @return the profile at {@code profile} or null if the index is out of range.
     */
    @Nullable
    public static UserProfile GetProfile(final int profile) {
        if (loaded &&
                profile >= 0 &&
                profile < instance.size()) {
            return instance.get(profile);
        }
        return null;
    }

    /**
     * Gets the cached username of the currently logged in user.
     *
     * @return the cached username.
     */
    public static String GetWebUsername() {
        return webusername;
    }

    /**
     * Gets the username for the active user.
     *
     * @return the username for the active user.
     */
    @NonNull
    public static String GetUser() {
        UserProfile profile = GetActiveProfile();
        if (profile == null) {
            return "";
        }

        String pass = profile.getUser();

        // The stored username wins. A blank stored one falls back to the runtime username, and
        // null becomes an empty string.
        return MiscUtil.GetValueOrDefault(StringUtil.IsNullOrWhitespace(pass) ? tempUser : pass,
                "");
    }

    /**
     * Gets, if the active userProfile has a password.
     *
     * @return true, iff the active userProfile has a password.
     */
    public static boolean HasPassword() {
        UserProfile profile = GetActiveProfile();
        return profile != null && profile.hasPassword();
    }

    /**
     * Gets whether the gcm-service is available and installed on the device.
     *
     * @return true, if the gcm-service is available and installed.
     */
    public static boolean IsGcmAvailable() {
        return gcmAvailable;
    }

    /**
     * Gets, if the stored version of the active userProfile uses p2p.
     *
     * @return true, iff the stored version of the active userProfile uses p2p.
     */
    public static boolean IsOriginallyP2P() {
        return IsOriginallyP2P(GetActiveUser());
    }

    /**
     * Gets, if the stored version of the given profile uses p2p.
     *
     * @param profile the profile to check.
     *
     * @return true, iff the profile is an XT system whose stored version uses p2p.
     */
    public static boolean IsOriginallyP2P(final Profile profile) {
        if (profile != null) {
            switch (profile.getDeviceType()) {
                case XT2Plus:
                case XT1Plus:
                case XT3:
                case XT4: {
                    // The stored entry is used because the active copy can report a different p2p
                    // state after a transform.
                    UserProfile stored = GetByUId(profile.getUId());
                    if (stored != null) {
                        return stored.isP2P();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * @return true, if the profile manager is loaded.
     */
    public static boolean IsLoaded() {
        return loaded;
    }

    /**
     * @return true, if the user is logged in.
     */
    public static boolean IsLoggedIn() {
        return loggedin;
    }

    /**
     * @return true, if policy is admin.
     */
    public static boolean IsPolicyAdmin() {
        // Policy values are 1 for user, 2 for expert and 3 for admin. The 0 set on logout matches
        // none of them.
        return policy == 3;
    }

    /**
     * @return true, if policy is expert.
     */
    public static boolean IsPolicyExpert() {
        return policy == 2;
    }

    /**
     * @return true, if policy is user.
     */
    public static boolean IsPolicyUser() {
        return policy == 1;
    }

    /**
     * Gets if the active userProfile uses p2p.
     *
     * @return true, if the active userProfile uses p2p.
     */
    public static boolean IsP2P() {
        UserProfile profile = GetActiveUser();
        return profile != null && profile.isP2P();
    }

    /**
     * Loads the singleton list.
     *
     * @return the loaded singleton list.
     */
    public static ProfilesManager Load() {
        return Load(ApplicationContextProvider.GetContext());
    }

    /**
     * Loads the singleton list, importing data from older versions if present.
     *
     * @param context the context to access files from.
     *
     * @return the loaded singleton list or null, if loading failed.
     */
    public static ProfilesManager Load(@NonNull final Context context) {
        if (TryImport(context)) {
            // On the import path the converted list is written in the current format at once.
            // Neither the default-profile file nor GCMHelper.Clean is read or run on this path.
            loaded = true;
            Save(context);
            return instance;
        }
        // load() clears the list before reading, so profiles appended by a failed TryImport are
        // dropped here. loaded is set before LoadDefaultProfile because GetByUId goes through
        // GetInstance, which would call Load again while loaded is still false.
        if (instance.load(context)) {
            loaded = true;
            if (LoadDefaultProfile(context)) {
                // A profile named in the file is switched to auto-login if it was not already.
                if (defaultProfile != null && !defaultProfile.isAutoLogin()) {
                    defaultProfile.setAutoLogin(true);
                }
            }
            GCMHelper.Clean(context, instance);
            return instance;
        }
        return null;
    }

    private static boolean LoadDefaultProfile(@SuppressWarnings("TypeMayBeWeakened") @NonNull final Context context) {
        Objects.requireNonNull(context, "context");

        // A missing file or an InvalidClassException counts as success. A NullPointerException is
        // rethrown, and other errors report false. A uid that does not parse, or that has no
        // matching profile, leaves the current default unchanged.
        try (FileInputStream fis = context.openFileInput(DEFAULT_FILENAME);
             JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"))) {

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                String content = reader.nextString();
                if (name.equals(PROFILE_UID) && !StringUtil.IsNullOrEmpty(content)) {
                    UUID uid = null;
                    try {
                        uid = UUID.fromString(content);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    UserProfile profile = GetByUId(uid);
                    if (profile != null) {
                        defaultProfile = profile;
                    }
                }
            }
            reader.endObject();

            reader.close();
            fis.close();
            return true;
        } catch (FileNotFoundException ignored) {
            return true;
        } catch (InvalidClassException ex) {
            ex.printStackTrace();
            return true;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Gets whether the active userProfile needs xmppauthentification.
     *
     * @return true, if the user is a p2p user and needs xmppauthentification.
     */
    public static boolean NeedsXmppPassword() {
        UserProfile profile = GetActiveUser();
        return profile != null && profile.needsXmppPassword();
    }

    /**
     * Reevaluates whether the active profile can be transformed and if yes, transforms it.
     */
    @WorkerThread
    @SuppressWarnings("WeakerAccess")
    public static void ReevaluateTransform() {
        ReevaluateTransform(null);
    }

    /**
     * Reevaluates whether the active profile can be transformed and if yes, transforms it.
     *
     * @param u the profile to transform.
     */
    @WorkerThread
    public static void ReevaluateTransform(@Nullable final Profile u) {
        // The overrides written by applyTransform are static fields of ActiveUserProfile.
        // Transforming a passed-in profile therefore also changes what the active profile reports.
        UserProfile profile = u == null ? GetActiveUser() : UserProfile.Clone(u);
        if (!(profile instanceof ActiveUserProfile) || !ReleaseConfig.AllowDowngrade) {
            return;
        }
        long time = System.currentTimeMillis();
        if (ActiveUserProfile.canTransform((ActiveUserProfile) profile)) {
            boolean wasP2P = profile.isP2P();
            ActiveUserProfile.applyTransform((ActiveUserProfile) profile);
            new StringBuilder().append("ReevaluateTransform took ")
                    .append(System.currentTimeMillis() - time).append(" ms.");
            if (profile.isP2P() != wasP2P) {
                // The event carries the new mode: p2p before the transform means IP now, and the
                // reverse.
                ConnectionMode mode = wasP2P ? ConnectionMode.IP : ConnectionMode.P2P;
                new StringBuilder().append("ConnectionMode changed to: ").append(mode);
                EventBus.getDefault().post(new ConnectionModeChangedEvent(mode));
            }
        }
    }

    /**
     * Removes the profile at a given index.
     *
     * @param profile index of the profile to remove.
     */
    public static void RemoveAt(final int profile) throws IndexOutOfBoundsException {
        // Fails when not loaded or when the index is out of range. The removal is not persisted
        // until Save is called.
        if (loaded && profile >= 0 && profile < instance.size()) {
            instance.remove(profile);
        } else {
            throw new IndexOutOfBoundsException("index");
        }
    }

    /**
     * Saves the singleton list using the current activity, if there is one.
     */
    public static void Save() {
        Activity activity = ApplicationContextProvider.GetCurrentActivity();
        if (activity != null) {
            Save(activity);
        }
    }

    /**
     * Sets the runtime active profile index.
     *
     * @param index index in the List of {@link UserProfile} to set the active profile to.
     *              If {@code index} is -1, no profile will be active.
     *
     * @throws RuntimeException if {@code index} is not -1 and not in the bounds of the list.
     */
    public static void SetActiveProfile(final int index) throws RuntimeException {
        // The valid range is -1 to GetCount() - 1. GetCount() is 0 while not loaded, so only -1 is
        // accepted then.
        if (index < -1 || index >= GetCount()) {
            throw new RuntimeException("Invalid index");
        }
        // XMPP and certificate pinning are torn down only if a profile was active. The cache and
        // image loader are disposed either way, and the logout event is posted last, after all
        // state is cleared.
        if (index == -1) {
            if (activeProfile != -1) {
                XMPPAdapter.Disconnect();
                CertificatePinningProvider.SetProfile(null);
            }
            if (currentCache != null) {
                currentCache.dispose();
                currentCache = null;
            }
            if (currentImageLoader != null) {
                currentImageLoader.dispose();
                currentImageLoader = null;
            }
            activeProfile = -1;
            active = null;
            activeSubs = null;
            tempUser = "";
            tempPass = "";
            policy = 0;
            loggedin = false;
            EventBus.getDefault().post(new ProfileLogoutEvent());
            return;
        }
        // Reselecting the active profile keeps the runtime credentials. Switching to another
        // profile drops them.
        if (activeProfile == index) {
            SetActiveUser(index, tempUser, tempPass);
        } else {
            SetActiveUser(index, null, null);
        }
    }

    /**
     * Sets the runtime active profile index and the runtime credentials.
     *
     * @param index index in the List of users to set the active user to.
     * @param user the runtime username.
     * @param pass the runtime password.
     */
    private static void SetActiveUser(final int index, final String user, final String pass) {
        ProfilesManager.tempUser = MiscUtil.GetValueOrDefault(user, "");
        ProfilesManager.tempPass = MiscUtil.GetValueOrDefault(pass, "");
        // Clearing active makes the next GetActiveUser() build a new wrapper for the new index.
        active = null;
        activeSubs = null;
        activeProfile = index;
    }

    /**
     * Overrides the type of the device of the specified userProfile. See {@link DeviceType}.
     *
     * @param userProfile the userProfile to change the type of.
     * @param type the new type.
     *
     * @return true, if successful.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean SetDeviceType(final UserProfile userProfile,
                                        final DeviceType type) {
        if (userProfile == null) {
            throw new IllegalArgumentException("userProfile");
        }
        // Unknown and Lupusec are rejected as targets of an override.
        if (type == null || type == DeviceType.Unknown || type == DeviceType.Lupusec) {
            throw new IllegalArgumentException("type");
        }
        UserProfile found = GetByUId(userProfile.getUId());
        if (found == null) {
            return false;
        }
        userProfile.setDeviceType(type);
        found.setDeviceType(type);
        Save(ApplicationContextProvider.GetCurrentActivity());

        if (active != null && active.getUId().equals(userProfile.getUId())) {
            active.setDeviceType(type);
        }

        return true;
    }

    /**
     * Sets the firmware version.
     *
     * @param version the new firmware version.
     */
    @Keep
    public static void SetFirmwareVersion(final FirmwareVersion version) {
        GetActiveUser();
        if (active != null) {
            ActiveUserProfile.setFirmwareVersionOf(active, version);
        }
    }

    /**
     * Sets whether the gcm-service is available and installed on the device.
     *
     * @param gcmAvailable true, if the gcm-service is available and installed.
     */
    public static void SetGcmAvailable(boolean gcmAvailable) {
        ProfilesManager.gcmAvailable = gcmAvailable;
    }

    /**
     * Sets the gmt offset.
     */
    public static void SetGmtOffset(final String gmtOffset) {
        // The prefix is added here, so pass only the offset: "+0100" is stored as "GMT+0100".
        ProfilesManager.gmtOffset = "GMT" + gmtOffset;
    }

    /**
     * Gets the gmt offset.
     *
     * @return the gmt offset.
     */
    public static String GetGmtOffset() {
        return gmtOffset;
    }

    /**
     * Sets whether the user is logged in. Logging out also deactivates the active profile.
     *
     * @param loggedin the new login state.
     */
    public static void SetLoggedIn(final boolean loggedin) {
        // SetActiveProfile(-1) already clears loggedin, so the flag ends up false without being
        // assigned here.
        if (ProfilesManager.loggedin && !loggedin) {
            SetActiveProfile(-1);
            XMPPAdapter.Disconnect();
        }
        // Only a change from false to true posts the login event. The event carries null if no
        // profile is active.
        if (!ProfilesManager.loggedin && loggedin) {
            ProfilesManager.loggedin = loggedin;
            EventBus.getDefault().post(new ProfileLoginEvent(GetActiveUser()));
        }
    }

    /**
     * Changes the policy.
     *
     * @param p a value representing the policy of the now logged in user.
     */
    public static void SetPolicy(final int p) {
        policy = p;
    }

    /**
     * Sets the new port for the specified userProfile to port.
     *
     * @param profile the userProfile to change the port of.
     * @param port the new port to set.
     *
     * @return true, if successful.
     */
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "LawOfDemeter"})
    public static boolean SetPort(final UserProfile profile, final int port) {
        if (profile == null) {
            throw new IllegalArgumentException("userProfile");
        }
        // Ports 0 through 65535 inclusive are accepted.
        if (port < 0 || port > 65535) {
            throw new IllegalArgumentException("newPort");
        }
        UserProfile found = GetByUId(profile.getUId());
        if (found == null) {
            return false;
        }
        found.setPort(port);
        profile.setPort(port);
        Save(ApplicationContextProvider.GetCurrentActivity());

        if (active != null && active.getUId().equals(profile.getUId())) {
            active.setPort(port);
        }

        return true;
    }

    /**
     * Sets the push registration id.
     *
     * @param setting the new push registration id.
     */
    public static void SetPushRegistrationId(final String setting) {
        // A token equal to the current one is ignored.
        if (!StringUtil.Equals(setting, gcmRegid)) {
            new StringBuilder().append("FCM-Token: ").append(setting);
            gcmRegid = setting;
        }
    }

    /**
     * Sets the runtime password of the active user. This password will be discarded on SetActiveProfile().
     *
     * @param enteredPass the password for the active user.
     */
    public static void SetTempPass(@Nullable final String enteredPass) {
        // null becomes empty. The value is also pushed to the live wrapper, if one exists.
        tempPass = MiscUtil.GetValueOrDefault(enteredPass, "");
        if (active != null) {
            active.setPass(tempPass);
        }
    }

    /**
     * Sets the runtime username of the active userProfile. This username will be discarded on SetActiveProfile().
     *
     * @param enteredUser the username for the active user.
     */
    public static void SetTempUser(@Nullable final String enteredUser) {
        // null becomes empty. The value is also pushed to the live wrapper, if one exists.
        tempUser = MiscUtil.GetValueOrDefault(enteredUser, "");
        if (active != null) {
            active.setUser(tempUser);
        }
    }

    /**
     * Sets the cached username of the currently logged in user.
     *
     * @param username the username of the currently logged in user.
     */
    public static void SetWebUsername(final String username) {
        webusername = username;
    }

    private static void ThrowNoActiveUser() throws RuntimeException {
        if (!loaded || activeProfile < 0 || activeProfile >= instance.size()) {
            throw new RuntimeException("No active-userindex!");
        }
    }

    /**
     * Tries to import data from older versions.
     *
     * @param context the context.
     *
     * @return true, if import succeeded.
     */
    private static boolean TryImport(@SuppressWarnings("TypeMayBeWeakened") @NonNull final Context context) {
        boolean result = false;
        if (ProfileImporter.hasUserData(context)) {
            boolean importSuccess = true;
            try {
                List<ProfileImporter.OldUserProfile> oldProfiles = ProfileImporter.readUserProfiles(context);
                if (oldProfiles != null) {
                    List<UserProfile> newProfiles = new ArrayList<>();
                    try {
                        for (ProfileImporter.OldUserProfile oldProfile : oldProfiles) {
                            UserProfile newProfile = null;
                            // The first unsupported legacy type ends the loop and marks the import
                            // as failed. Profiles collected before it are still appended below,
                            // but Load then goes on to load(), which clears the list.
                            switch (oldProfile.getDeviceSeries()) {
                                case AGGREGATION:
                                    newProfile = new UserProfile(oldProfile.getName(),
                                            oldProfile.getAggregateString());
                                    break;
                                case NETHD:
                                    newProfile = new UserProfile(oldProfile.getName(),
                                            oldProfile.getHost(), oldProfile.getPort(),
                                            oldProfile.getUser(), oldProfile.getPass(),
                                            DeviceType.NETHD, false, false);
                                    break;
                                case RECORDER:
                                    newProfile = new UserProfile(oldProfile.getName(),
                                            oldProfile.getHost(), oldProfile.getPort(),
                                            oldProfile.getUser(), oldProfile.getPass(),
                                            DeviceType.Recorder, false, false);
                                    break;
                                case LE200:
                                    newProfile = new UserProfile(oldProfile.getName(),
                                            oldProfile.getHost(), oldProfile.getPort(),
                                            oldProfile.getUser(), oldProfile.getPass(),
                                            DeviceType.LE200, false, false);
                                    break;
                                case LE201:
                                    newProfile = new UserProfile(oldProfile.getName(),
                                            oldProfile.getHost(), oldProfile.getPort(),
                                            oldProfile.getUser(), oldProfile.getPass(),
                                            DeviceType.LE201, false, false);
                                    break;
                                case LE202:
                                    newProfile = new UserProfile(oldProfile.getName(),
                                            oldProfile.getHost(), oldProfile.getPort(),
                                            oldProfile.getUser(), oldProfile.getPass(),
                                            DeviceType.LE202, false, false);
                                    break;
                                case LE203:
                                    newProfile = new UserProfile(oldProfile.getName(),
                                            oldProfile.getHost(), oldProfile.getPort(),
                                            oldProfile.getUser(), oldProfile.getPass(),
                                            DeviceType.LE203, false, false);
                                    break;
                                case LE204:
                                    newProfile = new UserProfile(oldProfile.getName(),
                                            oldProfile.getHost(), oldProfile.getPort(),
                                            oldProfile.getUser(), oldProfile.getPass(),
                                            DeviceType.LE204, false, false);
                                    break;
                                // Legacy XT profiles keep their SSL flag and map to
                                // DeviceType.Lupusec. Every other type is imported without SSL.
                                case XT:
                                    newProfile = new UserProfile(oldProfile.getName(),
                                            oldProfile.getHost(), oldProfile.getPort(),
                                            oldProfile.getUser(), oldProfile.getPass(),
                                            DeviceType.Lupusec, oldProfile.isSsl(), false);
                                    break;
                                default:
                                    importSuccess = false;
                                    break;
                            }
                            if (newProfile != null) {
                                newProfiles.add(newProfile);
                            } else {
                                break;
                            }
                        }
                        for (UserProfile newProfile : newProfiles) {
                            instance.addSuper(newProfile);
                        }
                    } catch (Exception ignored) {
                        importSuccess = false;
                    }

                    // deleteUserData runs only when every legacy profile converted.
                    if (importSuccess) {
                        ProfileImporter.deleteUserData(context);
                    }
                    result = importSuccess;
                } else {
                    // A null legacy list counts as success without calling deleteUserData.
                    result = true;
                }
            } catch (Throwable ignored) {
            }
        }
        return result;
    }

    /**
     * Saves the uid of the default profile to the persisted storage.
     *
     * @param context the context to request access from.
     */
    @WorkerThread
    private static void SaveDefaultProfile(final Context context) {
        Async.Join(Async.Start(() -> {
            if (context != null) {
                try {
                    FileOutputStream fos = context.openFileOutput(DEFAULT_FILENAME, Context.MODE_PRIVATE);
                    JsonWriter writer = new JsonWriter(new OutputStreamWriter(fos, "UTF-8"));
                    // With no default profile an empty uid is written, which LoadDefaultProfile
                    // ignores when reading.
                    String uid = defaultProfile == null ? "" : defaultProfile.getUId()
                            .toString();

                    writer.beginObject();
                    writer.name(PROFILE_UID).value(uid);
                    writer.endObject();

                    writer.close();
                    fos.close();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    throw ex;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }));
    }

    private boolean load(final Context context) throws NullPointerException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        clear();
        return loadProfiles(context);
    }

    private boolean loadProfiles(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // Held for the whole read. SaveRunnable writes under the same lock, so reading and writing
        // the profiles file never overlap.
        synchronized (instanceLock) {
            try (FileInputStream fis = context.openFileInput(FILENAME);
                 JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"))) {

                reader.beginArray();
                while (reader.hasNext()) {
                    reader.beginObject();

                    UserProfile currentProfile = null;
                    while (reader.hasNext()) {
                        String name = null, content;

                        try {
                            name = reader.nextName();
                            content = reader.nextString();
                            if (name.equals(PROFILE)) {
                                try {
                                    currentProfile = serializer.deserializeFromString(content);
                                } catch (Exception ignored) {
                                    ignored.printStackTrace();
                                    currentProfile = null;
                                }
                                // Any stored profile marked auto-login becomes the default. A
                                // later one in the array replaces an earlier one, and
                                // LoadDefaultProfile can override the choice afterwards.
                                if (currentProfile != null && currentProfile.isAutoLogin()) {
                                    defaultProfile = currentProfile;
                                }
                            }
                        } catch (Exception ignored) {
                            // A failure on any key of this object discards the profile read so
                            // far. Only a later PROFILE key in the same object can set it again.
                            ignored.printStackTrace();
                            currentProfile = null;
                        }
                    }
                    reader.endObject();

                    // addSuper skips the uid check in add(), so a stored uid is kept as it is. An
                    // entry equal to one already read is dropped.
                    if (currentProfile != null && !contains(currentProfile)) {
                        addSuper(currentProfile);
                    }
                }
                reader.endArray();

                reader.close();
                fis.close();
                return true;
            } catch (FileNotFoundException ignored) {
                return true;
            } catch (InvalidClassException ex) {
                ex.printStackTrace();
                return true;
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                throw ex;
            } catch (IOException ex) {
                ex.printStackTrace();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Adds the given item to the list. An item whose uid is already taken gets a new uid.
     *
     * @param item the item to store.
     */
    @Override
    public boolean add(final UserProfile item) {
        // A uid already in the list is replaced by a new one before adding, so uids stay unique.
        // The GetByUId lookup may trigger a Load if nothing is loaded yet.
        if (GetByUId(item.getUId()) == null) {
            return super.add(item);
        }
        item.regenerateId();
        addSuper(item);
        return true;
    }

    /**
     * Gets index of the profile.
     * @return the index of the profile or -1, if not found.
     */
    @SuppressWarnings("LawOfDemeter")
    @Override
    public int indexOf(@Nullable final Object profile) {
        if (profile instanceof Profile) {
            Profile other = (Profile)profile;
            // Matches by uid only, scanning an array snapshot of the list.
            UserProfile[] array = toArray(new UserProfile[0]);
            for (int i = 0; i < array.length; i++) {
                if (other.getUId().equals(array[i].getUId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void addSuper(final UserProfile profile) {
        super.add(profile);
    }

    public static class SaveRunnable extends SelfDisposingWeakRunnable<Context> {

        public final UserProfile[] profileSnapshot;
        public final Object lock;

        public SaveRunnable(final Context context, final ProfilesManager target) {
            super(context);
            if (target == null) {
                profileSnapshot = null;
                lock = null;
                return;
            }

            lock = ProfilesManager.getInstanceLock();
            // The snapshot is taken under the list's own lock, so its length and entries come from
            // one consistent state of the list.
            synchronized (target.getSynchronizingObject()) {
                profileSnapshot = new UserProfile[target.size()];
                for (int i = 0; i < profileSnapshot.length; i++) {
                    profileSnapshot[i] = UserProfile.Clone(target.get(i));
                }
            }
        }

        @Override
        @SuppressWarnings({"LawOfDemeter", "UseOfConcreteClass"})
        public void run(@NonNull final Context context) {
            // A SaveRunnable built with a null target has no snapshot and writes nothing.
            if (profileSnapshot == null || lock == null) {
                return;
            }

            synchronized (lock) {
                try {
                    // Credentials are encrypted on the snapshot entries just before serializing.
                    // ActiveUserProfile reports needsEncryption false, so encryptCredentials is
                    // never called on it here.
                    for (UserProfile userProfile : profileSnapshot) {
                        if (userProfile.needsEncryption()) {
                            userProfile.encryptCredentials();
                        }
                    }
                    try (FileOutputStream fos = context.openFileOutput(ProfilesManager.FILENAME, Context.MODE_PRIVATE);
                         JsonWriter writer = new JsonWriter(new OutputStreamWriter(fos, "UTF-8"))) {

                        writer.beginArray();
                        for (@SuppressWarnings("ForLoopReplaceableByForEach")
                             int i = 0; i < profileSnapshot.length; ++i) {
                            writer.beginObject();
                            String contet = ProfilesManager.getSerializer().serializeToString(profileSnapshot[i]);
                            writer.name(ProfilesManager.PROFILE).value(contet);
                            writer.endObject();
                        }
                        writer.endArray();
                    }
                    // The default-profile file is rewritten only after the list file was closed,
                    // and only if nothing before this point threw.
                    ProfilesManager.saveDefaultProfileNow(context);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    throw ex;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves the singleton list in a background-task to the persisted storage.
     *
     * @param context the context to access files from.
     */
    public static void Save(@SuppressWarnings("TypeMayBeWeakened") @NonNull final Context context) throws NullPointerException {
        // The snapshot is taken here, when the SaveRunnable is constructed. Changes made
        // afterwards need another Save.
        Async.Start(new SaveRunnable(context, instance));
    }

    private ProfilesManager() {
    }

    public static class ActiveSubProfile implements Profile, EqualityComparator<Profile>, Cloneable {
        private final UUID id;
        private final DeviceType type;
        private final String name;
        private final String host;
        private final String user;
        private final String pass;
        private final int port;
        private final boolean isSsl;
        private boolean resolving;
        private String resolvedHost;

        /**
         * All values are read once here. The string fields are never null afterwards because null
         * becomes an empty string.
         */
        public ActiveSubProfile(final Profile profile) {
            id = profile.getUId();
            type = profile.getDeviceType();
            name = MiscUtil.GetValueOrDefault(profile.getName(), "");
            host = MiscUtil.GetValueOrDefault(profile.getHost(), "");
            user = MiscUtil.GetValueOrDefault(profile.getUser(), "");
            pass = MiscUtil.GetValueOrDefault(profile.getPass(), "");
            port = profile.getPort();
            isSsl = profile.isSsl();
        }

        @Override
        @NonNull
        public DeviceType getDeviceType() {
            return type;
        }

        @Override
        @NonNull
        public String getName() {
            return name;
        }

        @Override
        @NonNull
        public String getHost() {
            // Only LE200 hosts are resolved. The first successful lookup is kept for the lifetime
            // of this object, and a failed one is retried on the next call.
            if (type == DeviceType.LE200) {
                if (resolvedHost != null) {
                    return resolvedHost;
                }
                if (resolving) {
                    // Re-entrant call while resolving: return the unresolved host.
                    return host;
                }
                resolving = true;
                try {
                    if (!isP2P() && !StringUtil.IsIpString(host)) {
                        if (resolvedHost == null) {
                            String result = NetworkUtil.ResolveIp(host);
                            if (!StringUtil.IsNullOrWhitespace(result)) {
                                resolvedHost = result;
                            }
                        }
                        return MiscUtil.GetValueOrDefault(resolvedHost, host);
                    }
                } finally {
                    resolving = false;
                }
            }
            return host;
        }

        @Override
        public boolean isPushOn() {
            return false;
        }

        @Override
        public String getAggregateString() {
            return null;
        }

        @NonNull
        @Override
        public UUID getUId() {
            return id;
        }

        @Override
        public int getPort() {
            return port;
        }

        @Override
        public boolean isAutoLogin() {
            return false;
        }

        @Override
        public boolean isSsl() {
            return isSsl;
        }

        @NonNull
        @Override
        public String getUser() {
            return user;
        }

        @NonNull
        @Override
        public String getPass() {
            return pass;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof Profile) {
                return equals(this, (Profile)obj);
            }
            return false;
        }

        @SuppressWarnings("LawOfDemeter")
        @Override
        public int hashCode() {
            // Only the uid feeds the hash, so profiles that equals treats as equal must share a
            // uid.
            return Objects.hash(id);
        }

        @Override
        public boolean isP2P() {
            // The switch is on ordinal values, so the result depends on the declaration order of
            // DeviceType. Reordering its constants changes which types count as p2p.
            switch (type.ordinal()) {
                case 8:
                    // A long host without dots is a p2p id.
                    return host != null && host.length() > 16 && !host.contains(".");

                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                    // A host of 15 characters without dots is a p2p id.
                    return host != null && host.length() == 15 && !host.contains(".");

                default:
                    return false;
            }
        }

        @SuppressWarnings("CloneDoesntDeclareCloneNotSupportedException")
        @NonNull
        @Override
        public ActiveSubProfile clone() {
            return new ActiveSubProfile(this);
        }

        @Override
        public boolean deepEquals(@SuppressWarnings("TypeMayBeWeakened") final Object profile,
                                  final Object profile1) {
            return DeepEqualityHelper.alwaysEqual(this, profile, profile1);
        }

        @Override
        public boolean equals(@Nullable final Profile profile, @Nullable final Profile profile1) {
            return ProfileEquality.equalsWithComparator(this, profile, profile1);
        }
    }

    /**
     * Datatype for the current active userProfile.
     */
    public static class ActiveUserProfile extends UserProfile implements ActiveProfile,
            EqualityComparator<Profile> {

        private final UUID id;
        private final UserProfile original;
        /**
         * These fields are static, so every ActiveUserProfile, clones included, shares one
         * transformer, firmware version, resolved host, set of overrides and firmware-path cache.
         * Only the constructor with clone false resets them.
         */
        public static transient ActiveProfileTransformer transformer;
        public static transient FirmwareVersion firmwareVersion;
        public static transient String resolvedHost;
        public static transient Integer portOverride;
        public static transient Boolean sslOverride;
        public static transient Boolean latestFirmwarePathCache;
        public static transient boolean resolving;

        public ActiveUserProfile(final UserProfile details,
                                 @Nullable final ActiveProfileTransformer generator) {
            this(details, generator, false);
            // Only this constructor registers the profile for certificate pinning. Clones do not.
            CertificatePinningProvider.SetProfile(this);
        }

        /**
         * Creates the active profile; when {@code clone} is set, the shared runtime state is kept.
         */
        public ActiveUserProfile(final UserProfile details,
                                 @Nullable final ActiveProfileTransformer generator,
                                 final boolean clone) {
            // Wrapping an active profile is rejected, so original always refers to a stored
            // profile. The getters below fall back to that profile.
            if (details instanceof ActiveUserProfile) {
                throw new RuntimeException(
                        "Passing an ActiveUserProfile to this constructor isn't valid!");
            }
            original = details;
            id = details.getUId();

            // A fresh activation resets all shared runtime state. A clone keeps it.
            if (!clone) {
                transformer = generator;
                firmwareVersion = null;
                resolvedHost = null;
                portOverride = null;
                sslOverride = null;
                resolving = false;
                latestFirmwarePathCache = null;
            }

            setName(details.getName());
            setHost(details.getHost());
            setPort(details.getPort());
            setUser(details.getUser());
            setPass(details.getPass());
            setXmppPass(details.getXmppPass());
            setDeviceType(details.getDeviceType());
            setSsl(details.isSsl());
            setAggregateString(details.getAggregateString());
        }

        /**
         * Credentials of the active wrapper are never encrypted, and needsEncryption returns false
         * to match.
         */
        @Override
        public void encryptCredentials() {
        }

        @SuppressWarnings("CloneDoesntCallSuperClone")
        @Override
        public @NonNull UserProfile clone() {
            // clone is true, so the shared overrides and firmware version survive and no
            // certificate pinning registration happens. The constructor copies credentials from
            // the stored profile, so the runtime ones are set afterwards.
            ActiveUserProfile result = new ActiveUserProfile(original, null, true);
            result.setUser(getUser());
            result.setPass(getPass());
            result.setXmppPass(getXmppPass());
            return result;
        }

        /**
         * @return the firmwareVersion.
         *
         * @see #setFirmwareVersionOf(ActiveUserProfile, FirmwareVersion)
         */
        @Nullable
        @Override
        public FirmwareVersion getFirmwareVersion() {
            return firmwareVersion;
        }

        /**
         * @return the lastRunVersion of the stored profile.
         *
         * @see #setLastRunVersion(String)
         */
        @Override
        public final String getLastRunVersion() {
            return original.getLastRunVersion();
        }

        @Override
        public boolean needsEncryption() {
            return false;
        }

        /**
         * @return the host, resolved to an ip where needed.
         *
         * @see #setHost(String)
         */
        @Override
        @NonNull
        public String getHost() {
            // Resolution happens only for LE200 or when IPv4 is preferred. resolvedHost is also
            // written by applyTransformInstance, so a host set by a transform is returned here as
            // well.
            if (getDeviceType() == DeviceType.LE200 || PersistentSettings.GetPreferIpv4()) {
                String cachedHost = original.getHost();
                if (resolving) {
                    // Re-entrant call while resolving: return the unresolved host.
                    return cachedHost;
                }
                if (resolvedHost != null) {
                    return resolvedHost;
                }
                // Set for the lookup so that a nested call returns the unresolved host. It is
                // reset in finally, even if the lookup throws. A failed lookup leaves resolvedHost
                // null, so the next call tries again.
                resolving = true;
                try {
                    // P2P hosts and literal IP addresses skip the lookup and fall through to the
                    // final return.
                    if (!isP2P() && !StringUtil.IsIpString(cachedHost)) {
                        if (resolvedHost == null) {
                            String result = NetworkUtil.ResolveIp(cachedHost);
                            if (!StringUtil.IsNullOrWhitespace(result)) {
                                resolvedHost = result;
                            }
                        }
                        return MiscUtil.GetValueOrDefault(resolvedHost, cachedHost);
                    }
                } finally {
                    resolving = false;
                }
            }
            return MiscUtil.GetValueOrDefault(resolvedHost, original.getHost());
        }

        @Override
        @NonNull
        public UUID getUId() {
            return id;
        }

        /**
         * @return the port.
         *
         * @see #setPort(int)
         */
        @Override
        public int getPort() {
            switch (getDeviceType()) {
                case XT2Plus:
                case XT1Plus:
                case XT3:
                case XT4:
                    // Only XT2Plus, XT1Plus, XT3 and XT4 honour the port override. Other types
                    // return the port copied at construction or set later.
                    return MiscUtil.GetValueOrDefault(portOverride, original.getPort());

                default:
                    return super.getPort();
            }
        }

        /**
         * Auto-login, push and last-run state are read from and written to the stored profile, so
         * the wrapper holds no copy of its own.
         */
        @Override
        public final boolean isAutoLogin() {
            return original.isAutoLogin();
        }

        /**
         * @return the isPushOn of the stored profile.
         *
         * @see #setPushOn(boolean)
         */
        @Override
        public final boolean isPushOn() {
            return original.isPushOn();
        }

        /**
         * @return the ssl status.
         *
         * @see #setSsl(boolean)
         */
        @Override
        public boolean isSsl() {
            // A null sslOverride falls back to the stored profile's setting.
            return MiscUtil.GetValueOrDefault(sslOverride, original.isSsl());
        }

        public final boolean hasTransformer() {
            return transformer != null;
        }

        /**
         * Applies the new transformation result.
         */
        @WorkerThread
        public final void applyTransformInstance() {
            ActiveProfileTransformer current = transformer;
            if (current != null) {
                // If the transformer returns null, the overrides from an earlier transform stay in
                // place.
                Profile profile = current.transform(original);
                if (profile != null) {
                    // An override is kept only where the transformed value differs from the stored
                    // one, and null means the stored value is used. Example: stored port 80 and
                    // transformed port 443 give portOverride 443. A transformed port of 80 sets it
                    // back to null.
                    resolvedHost = StringUtil.Equals(profile.getHost(), original.getHost())
                            ? null
                            : profile.getHost();
                    portOverride = original.getPort() == profile.getPort() ? null : profile.getPort();
                    sslOverride = original.isSsl() == profile.isSsl() ? null : profile.isSsl();
                }
            }
        }

        /**
         * @param newValue the new autologin state, stored in the original profile.
         */
        @Override
        public final void setAutoLogin(final boolean newValue) {
            original.setAutoLogin(newValue);
        }

        public final void setFirmwareVersionInternal(final FirmwareVersion newValue) {
            firmwareVersion = newValue == null ? null : FirmwareVersion.Parse(newValue.toString());
        }

        /**
         * @param newValue the new last run version, stored in the original profile.
         *
         * @see #getLastRunVersion()
         */
        @Override
        public final void setLastRunVersion(final String newValue) {
            original.setLastRunVersion(newValue);
        }

        /**
         * @param newValue the new push state, stored in the original profile.
         *
         * @see #isPushOn()
         */
        @Override
        public final void setPushOn(final boolean newValue) {
            original.setPushOn(newValue);
        }

        @Override
        public synchronized boolean useLatestFirmwarePath() {
            // Computed once and cached in a static field until the next non-clone
            // ActiveUserProfile resets it. Without a firmware version, the latest path is used.
            if (latestFirmwarePathCache == null) {
                if (getFirmwareVersion() == null) {
                    latestFirmwarePathCache = true;
                    return latestFirmwarePathCache;
                }
                long startTime = System.currentTimeMillis();
                boolean[] result = new boolean[]{false};
                final ActiveUserProfile profile = this;
                Async.EnsureAsync(() -> evaluateLanguageFile(result, profile));
                // Reads result[0] as left by evaluateLanguageFile. It stays false, which selects
                // the latest path, unless the check reported the file as present.
                latestFirmwarePathCache = !result[0];

                ProfilesManager.getTag();
                new StringBuilder().append("UserProfile.FileExist() took ")
                        .append(TimeSpan.FromMilliseconds(System.currentTimeMillis() - startTime))
                        .append(" for result: ").append(result[0]);
            }
            return latestFirmwarePathCache;
        }

        public static boolean isLanguageFileAvailable(@NonNull final ActiveUserProfile profile) {
            // Only profiles whose stored version is p2p are probed with a HEAD request. All others
            // report the file as available, which makes useLatestFirmwarePath return false. Any
            // exception during the probe reports false.
            if (ProfilesManager.IsOriginallyP2P(profile)) {
                de.quadato.common.types.web.Uri target;
                target = de.quadato.common.types.web.Uri.TryParse(profile.buildUri4P2P("/language/de.js",
                        profile.getFirmwareVersion(), false));
                if (target != null) {
                    target.getAuthorization().setAuthMethod(
                            XmppSettings.PanelFilesAuthMethod);
                    target.getAuthorization().setUsername("dev");
                    target.getAuthorization().setPassword("<panel-files-password>");
                }

                WebRequest request = HttpRequestFactory.createRequest(HttpMethod.Head, target);
                boolean[] result = new boolean[]{false};
                try (ManualResetEvent event = new ManualResetEvent()) {
                    request.getResponseAsync(
                            new ManualResetResponseCallback(result, event)
                    );
                    AwaiterUtils.awaitForever(event);
                    return result[0];
                } catch (Exception ignored) {
                    return false;
                }
            }
            return true;
        }

        public static void setFileCheckResult(final boolean[] result,
                                              final ManualResetEvent event,
                                              final HttpResponse response,
                                              final Exception error) {
            // True only when a response arrived and it passes both success checks. The error
            // argument is not consulted.
            result[0] = response != null
                    && response.wasSuccessful()
                    && HttpResponses.isSuccessOrRedirect(response);
            event.dispose();
        }

        public static void onFileCheckResponse(final boolean[] result,
                                               final ManualResetEvent event,
                                               final HttpResponse response,
                                               final Exception error) {
            setFileCheckResult(result, event, response, error);
        }

        public static void evaluateLanguageFile(final boolean[] result,
                                                final ActiveUserProfile profile) {
            result[0] = isLanguageFileAvailable(profile);
        }

        /**
         * Sets the firmware version of the given active profile.
         *
         * @param profile the active profile.
         * @param version the version to set on the ActiveUserProfile.
         *
         * @see #getFirmwareVersion()
         */
        public static void setFirmwareVersionOf(final ActiveUserProfile profile,
                                                final FirmwareVersion version) {
            profile.setFirmwareVersionInternal(version);
        }

        public static boolean canTransform(@NonNull final ActiveUserProfile profile) {
            return profile.hasTransformer();
        }

        public static void applyTransform(@NonNull final ActiveUserProfile profile) {
            profile.applyTransformInstance();
        }
    }

    public static String getTag() {
        return TAG;
    }

    public static Object getInstanceLock() {
        return instanceLock;
    }

    public static SafeSerializer getSerializer() {
        return serializer;
    }

    public static void saveDefaultProfileNow(Context context) {
        SaveDefaultProfile(context);
    }
}
