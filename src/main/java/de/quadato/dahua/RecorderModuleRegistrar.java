/*
 * Registers the recorder device type with the module loader and answers everything the host asks
 * of that module: credential rules, settings menu, camera views, wizard page order,
 * auto-discovery, a login task and a wizard login probe. Menu entries carry interaction keys that
 * the fragment factory's switch turns into screens. A login runs through RecorderLoginTask: the
 * host calls login, which blocks while it polls, and then calls onSuccess or onFailure. cancel can
 * arrive from another thread through a volatile flag. The test callable tries one login and
 * records whether the device answered and whether it is locked out.
 */
package de.quadato.dahua;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ModuleLoader;
import de.quadato.common.ModuleRegistrar;
import de.quadato.common.Strings;
import de.quadato.common.exceptions.LoginException;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.types.AutoDiscovery;
import de.quadato.common.types.CredentialFormat;
import de.quadato.common.types.CredentialFormats;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.MenuEntry;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.wizard.TestCallable;
import de.quadato.dahua.camera.recorder.RecorderMultiView;
import de.quadato.dahua.camera.recorder.RecorderSingleCamView;
import de.quadato.dahua.devicelogin.LoginList;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.discovery.DahuaAutoDiscovery;
import de.quadato.dahua.fragments.ipc.wizard.TestDahuaNodeLogin;
import de.quadato.dahua.fragments.ipc.wizard.WizardPageDiscoveryNodeDahua;
import de.quadato.dahua.fragments.recorder.alarmports.RecorderAlarmPortsFragment;
import de.quadato.dahua.fragments.recorder.appconfig.RecorderAppConfigFragment;
import de.quadato.dahua.fragments.recorder.camera.RecorderCameraFragment;
import de.quadato.dahua.fragments.recorder.caps.RecorderCapsFragment;
import de.quadato.dahua.fragments.recorder.emailconfiguration.RecorderEmailConfigurationFragment;
import de.quadato.dahua.fragments.recorder.motiondetection.RecorderMotionFragment;
import de.quadato.dahua.fragments.recorder.multiview.RecorderMultiViewFragment;
import de.quadato.dahua.fragments.recorder.push.RecorderPushFragment;
import de.quadato.dahua.fragments.recorder.recordings.RecorderRecordingsFragment;
import de.quadato.dahua.fragments.recorder.schedule.RecorderScheduleFragment;
import de.quadato.dahua.fragments.recorder.shelterdetection.RecorderShelterFragment;
import de.quadato.dahua.fragments.recorder.system.RecorderInfoFragment;
import de.quadato.dahua.fragments.recorder.videolossdetection.RecorderVideolossFragment;
import de.quadato.dahua.push.DahuaPushNotification;
import de.quadato.dahua.sdk.DahuaSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public final class RecorderModuleRegistrar extends DahuaRegistrar {
    /**
     * Only Recorder has an entry, so every other device type falls through to the default format
     * in GetProvidedCredentialFormat. The map is built once and wrapped unmodifiable, so all
     * instances share it read-only.
     */
    private static final Map<DeviceType, CredentialFormat> CredentialsFormats = Collections.unmodifiableMap(new HashMap<DeviceType, CredentialFormat>() {{
        put(DeviceType.Recorder, new RecorderCredentialFormat());
    }});
    private static final String Recorder_FAQ_Uri = "https://www.lupus-electronics.de/de/service/faq/";

    /**
     * Format string with one %s placeholder, handed to the module loader together with the FAQ
     * address.
     */
    private static final String Recorder_Manual_Uri = "http://lupus-electronics.de/shop/file/manuals/le8xx_%s.pdf";

    private final static String TAG = RecorderModuleRegistrar.class.getSimpleName();

    public RecorderModuleRegistrar() {
        // Constructing an instance registers it as a side effect, so each new instance registers
        // again.
        ModuleLoader.Register(this, DeviceType.Recorder, Recorder_FAQ_Uri, Recorder_Manual_Uri);
    }

    @NonNull
    @Override
    public final CredentialFormat GetProvidedCredentialFormat(final DeviceType deviceType) {
        // Example: DeviceType.Recorder returns the shared RecorderCredentialFormat, and any other
        // type gets a null lookup and so CredentialFormats.getDefaultFormat().
        CredentialFormat result = CredentialsFormats.get(deviceType);
        if (result != null)
            return result;
        return CredentialFormats.getDefaultFormat();
    }

    @Override
    @NonNull
    public List<MenuEntry> getMenuEntries(final DeviceType deviceType) {
        // Menu order is the order of the add calls below, and a new list is built on every call.
        List<MenuEntry> result = new ArrayList<>();

        // The first argument is the interaction key; most keys here match a case in instantiate,
        // which builds the screen for them.
        MenuEntry caps = new MenuEntry("GotoRecorderCapabilities", R.string.menu_recorder_info, R.drawable.menu_impressum, R.layout.default_menu_item);
        MenuEntry recordings = new MenuEntry("GotoRecorderRecordings", R.string.menu_recorder_recordings, R.drawable.menu_aufnahmen, R.layout.default_menu_item);

        MenuEntry logout = new MenuEntry("Logout", R.string.menu_logout, R.drawable.menu_abmelden, R.layout.default_menu_item);

        MenuEntry motionDetection = new MenuEntry("GotoRecorderMotionDetection", R.string.menu_recorder_motion, R.drawable.menu_motion, R.layout.default_menu_item);

        MenuEntry manual = null;
        MenuEntry faq = null;
        MenuEntry website = null;
        MenuEntry alarmconfig = new MenuEntry("GotoRecorderAlarmPorts", R.string.menu_recorder_alarmports, R.drawable.menu_funkschalter, R.layout.default_menu_item);
        MenuEntry sabotage = new MenuEntry("GotoRecorderSabotage", R.string.menu_recorder_shelter, R.drawable.icon_burglar, R.layout.default_menu_item);
        MenuEntry videoloss = new MenuEntry("GotoRecorderSignalLoss", R.string.menu_recorder_signalloss, R.drawable.icon_shield, R.layout.default_menu_item);
        MenuEntry schedule = new MenuEntry("GotoRecorderSchedule", R.string.menu_recorder_schedule, R.drawable.icon_clock, R.layout.default_menu_item);
        MenuEntry recorderLog = new MenuEntry("GotoRecorderInfo", R.string.menu_recorder_logs, R.drawable.menu_logs, R.layout.default_menu_item);
        MenuEntry push = new MenuEntry("GotoRecorderPush", R.string.menu_push, R.drawable.icon_bell, R.layout.default_menu_item);
        MenuEntry appConfig = new MenuEntry("GotoRecorderAppConfig", R.string.menu_appconfig, R.drawable.menu_app_settings, R.layout.default_menu_item);
        MenuEntry mail = new MenuEntry("GotoRecorderEmail", R.string.menu_email, R.drawable.mail_on_active, R.layout.default_menu_item);

        // IsLupus comes from DahuaRegistrar and decides whether the manual, FAQ and website
        // entries are created; the website entry carries its target address as data.
        if (IsLupus) {
            manual = new MenuEntry("StartManualLink", R.string.menu_manual, R.drawable.menu_manual, R.layout.default_menu_item);
            faq = new MenuEntry("StartFAQLink", R.string.menu_faq, R.drawable.menu_faq, R.layout.default_menu_item);
            website = new MenuEntry("GotoGenericWebsite", "https://www.lupus-electronics.de/", R.string.menu_website, R.drawable.menu_website, R.layout.default_menu_item);
        }

        result.add(caps);
        result.add(recordings);
        result.add(logout);
        result.add(motionDetection);
        result.add(alarmconfig);
        result.add(sabotage);
        result.add(videoloss);
        result.add(schedule);
        result.add(recorderLog);

        result.add(push);
        result.add(appConfig);
        result.add(mail);
        result.add(manual);
        result.add(faq);
        result.add(website);


        return result;
    }

    @Override
    @Nullable
    public CamView getMultiCamView(@NonNull final Context context, final DeviceType deviceType) {
        // Only the Recorder type gets a multi-camera view; any other type gets null.
        if (deviceType == DeviceType.Recorder) {
            return new RecorderMultiView(context);
        }
        return null;
    }

    @Override
    public ArrayList<String> getWizardFlow(final DeviceType deviceType) {
        // The page order is the same for every device type, and a fresh list is returned each
        // time, so callers may change it.
        ArrayList<String> pages = new ArrayList<>();
        pages.add("WizardPage1");
        pages.add("WizardPage2");
        pages.add("WizardPage4HostAdrSource");
        pages.add("WizardPage5Password");
        pages.add("WizardPageEnd");
        return pages;
    }

    @Override
    public TestCallable getTestCallable(final UserProfile userProfile) {
        return new RecorderLoginTestCallable(userProfile);
    }

    @Nullable
    @Override
    public String getUpdateUrl(@NonNull final UserProfile userProfile) {
        // This module offers no update URL for any profile.
        return null;
    }

    @Nullable
    @Override
    public Fragment instantiate(@NonNull final String fragmentInteraction, @Nullable final String data) {
        Fragment result;
        // Switching on a String throws NullPointerException if fragmentInteraction is null, which
        // the @NonNull annotation rules out.
        switch (fragmentInteraction) {
            // Both keys share the multi-view screen; "GotoRecorderMultiView" is also the key
            // returned by getMainFragmentInteraction.
            case "GotoRecorderMultiView":
            case "GotoRecorderMain":
                result = RecorderMultiViewFragment.newInstance();
                break;
            case "GotoRecorderCamera":
                // data is parsed into the int passed to the camera fragment, with 0 given as
                // TryParse's default.
                result = RecorderCameraFragment.newInstance(StringUtil.TryParse(data, 0));
                break;
            case "GotoRecorderCapabilities":
                result = RecorderCapsFragment.newInstance();
                break;
            case "GotoRecorderMotionDetection":
                result = RecorderMotionFragment.newInstance();
                break;
            case "GotoRecorderAlarmPorts":
                result = RecorderAlarmPortsFragment.newInstance();
                break;
            case "GotoRecorderSabotage":
                result = RecorderShelterFragment.newInstance();
                break;
            case "GotoRecorderSchedule":
                result = RecorderScheduleFragment.newInstance();
                break;
            case "GotoRecorderSignalLoss":
                result = RecorderVideolossFragment.newInstance();
                break;
            case "GotoRecorderRecordings":
                result = RecorderRecordingsFragment.newInstance();
                break;
            case "GotoRecorderInfo":
                result = RecorderInfoFragment.newInstance();
                break;
            case "GotoRecorderPush":
                result = RecorderPushFragment.newInstance();
                break;
            case "GotoRecorderAppConfig":
                result = RecorderAppConfigFragment.newInstance();
                break;
            case "GotoRecorderEmail":
                result = RecorderEmailConfigurationFragment.newInstance();
                break;
            case "WizardPageTestNodeLogin":
                result = TestDahuaNodeLogin.newInstance();
                break;
            case "WizardPageDiscoveryNode":
                result = WizardPageDiscoveryNodeDahua.newInstance();
                break;
            // Any key not listed yields null.
            default:
                result = null;
        }
        return result;
    }

    @Override
    public AutoDiscovery getAutoDiscovery() {
        // A new discovery object is made on every call.
        return new DahuaAutoDiscovery();
    }

    @Override
    @Nullable
    public CamView getCamAggregationCamView(@NonNull final Context context, final DeviceType deviceType) {
        // The recorder module supplies no aggregation view.
        return null;
    }

    @Override
    @Nullable
    public LoginTask getLoginTask() {
        // Each login gets a fresh task, so cancel flags and login handles never carry over between
        // attempts.
        return new RecorderLoginTask();
    }

    @Override
    @NonNull
    public String getMainFragmentInteraction() {
        // This key must match a case in instantiate.
        return "GotoRecorderMultiView";
    }

    @Override
    @Nullable
    public CamView getSingleCamView(@NonNull final Context context) {
        return new RecorderSingleCamView(context);
    }

    @Override
    @NonNull
    public String toString() {
        // Returns the class's simple name.
        return TAG;
    }

    /**
     * Username and password follow the same rule: 3 to 16 characters, all taken from the ASCII
     * letters and digits. Example: "admin" passes, "ab" is too short and "admin!" fails because
     * '!' is not in the set.
     */
    private static final class RecorderCredentialFormat implements CredentialFormat {
        /**
         * One read-only list serves both the username and password getters.
         */
        private final List<Character> validChars = CollectionsUtil.GetReadOnlyList("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".toCharArray());

        @Override
        public int getMaxPasswordLength() {
            return 16;
        }

        @Override
        public int getMaxUsernameLength() {
            return 16;
        }

        @Override
        public int getMinPasswordLength() {
            return 3;
        }

        @Override
        public int getMinUsernameLength() {
            return 3;
        }

        @NonNull
        @Override
        public List<Character> getValidPasswordChars() {
            return this.validChars;
        }

        @NonNull
        @Override
        public List<Character> getValidUsernameChars() {
            return this.validChars;
        }

        @Override
        public boolean isCredentialValid(final String username, final String password) {
            return this.isValidUsername(username) && this.isValidPassword(password);
        }

        @Override
        public boolean isValidPassword(final String password) {
            // The blank check runs first; length() and the character check are reached only when
            // it passes, and then only while the previous test passed.
            return !StringUtil.IsNullOrWhitespace(password) && password.length() >= this.getMinPasswordLength() && password.length() <= this.getMaxPasswordLength() && StringUtil.ContainsOnly(password, this.validChars);
        }

        @Override
        public boolean isValidUsername(final String username) {
            return !StringUtil.IsNullOrWhitespace(username) && username.length() >= this.getMinUsernameLength() && username.length() <= this.getMaxUsernameLength() && StringUtil.ContainsOnly(username, this.validChars);
        }
    }

    /**
     * Holds per-attempt state: login stores the SDK login and the profile, and cancel, onFailure
     * and onSuccess read them afterwards.
     */
    private static class RecorderLoginTask implements LoginTask {
        private DahuaRecorderLogin recorderLogin = null;
        private UserProfile profile;
        /**
         * volatile so that a cancel() from another thread is seen when login checks the flag after
         * connecting.
         */
        private volatile boolean cancelled = false;

        @Override
        public void cancel() {
            cancelled = true;

            // Forwards the cancel to the SDK login once login() has obtained one; before that only
            // the flag is set.
            if (this.recorderLogin != null) this.recorderLogin.cancelLogin();
        }

        @Override
        @UiThread
        public void initialize() {
            // do nothing
        }

        @Override
        public void login(@NonNull final UserProfile userProfile, @NonNull final ProgressReporter progress) throws LoginException {
            String msg = null;
            profile = userProfile;
            boolean isLoggedIn = false;
            // The cast needs GetLogin to return a DahuaRecorderLogin for this profile, or a
            // ClassCastException is thrown.
            recorderLogin = (DahuaRecorderLogin) DahuaSdk.GetLogin(profile, false);

            if (recorderLogin != null) {
                if (!recorderLogin.isLoggedIn()) {
                    // Waits in 100 ms steps while a login already in progress finishes, then logs
                    // in only if that attempt did not succeed, so two logins never run at once.
                    while (recorderLogin.isLoggingIn())
                        SystemClock.sleep(100);
                    if (!recorderLogin.isLoggedIn())
                        recorderLogin.logIn();
                }
                if (recorderLogin.isLoggedIn()) {

                    int numChannels = recorderLogin.getNumChannels();
                    // Counts as logged in only when the recorder reports more than one channel; 4
                    // channels gives true, 1 gives false and the session is logged out.
                    isLoggedIn = numChannels > 1;
                    if (cancelled) {
                        isLoggedIn = false;
                        msg = Strings.Get(R.string.loginCanceled);
                    }
                    // A rejected or cancelled session is closed here rather than left open.
                    if (!isLoggedIn) {
                        recorderLogin.logOut();
                    }
                } else {
                    // The SDK's error text becomes the exception message.
                    msg = recorderLogin.getErrorString();
                }
            }
            // Checked again after the whole attempt, so a cancel arriving during the blocking
            // steps or when no login object was returned still ends in a cancel message.
            if (cancelled) {
                isLoggedIn = false;
                msg = Strings.Get(R.string.canceled);
            }

            if (!isLoggedIn) {
                // Falls back to a generic connection error when no message was set, for example
                // when GetLogin returned null.
                if (StringUtil.IsNullOrWhitespace(msg)) msg = Strings.Get(R.string.connectionError);
                throw new LoginException(msg);
            }
        }

        @Override
        public void onFailure() {
            // Logs out only a session that is still open.
            if (recorderLogin != null && recorderLogin.isLoggedIn()) {
                this.recorderLogin.logOut();
            }
        }

        @Override
        public void onSuccess() {
            if (profile != null) {
                // GCM availability is refreshed on every successful login, and push registration
                // runs only when it is available and the profile has push turned on.
                ProfilesManager.SetGcmAvailable(GCMHelper.CheckPlayServices(ApplicationContextProvider.GetContext()));
                if (ProfilesManager.IsGcmAvailable() && profile.isPushOn()) {
                    DahuaPushNotification pushNotification = new DahuaPushNotification(profile);
                    pushNotification.update(ApplicationContextProvider.GetCurrentActivity());
                }
            }
        }
    }

    private static final class RecorderLoginTestCallable implements TestCallable {
        /**
         * AtomicBoolean flags let other threads read what call() found once it has run.
         */
        private final AtomicBoolean devicePresent = new AtomicBoolean(false);
        private final AtomicBoolean lockedOut = new AtomicBoolean(false);

        private final UserProfile profile;
        private final DeviceLogin login;

        private RecorderLoginTestCallable(final UserProfile userProfile) {
            this.profile = userProfile;
            // The login is looked up once at construction, so every call() reuses the same
            // DeviceLogin.
            this.login = LoginList.GetLogin(this.profile);
        }

        @Override
        public final Boolean call() throws Exception {
            boolean result = false;
            try {
                // A successful probe logs out straight away and marks the profile as a Recorder;
                // the test never keeps a session.
                login.logIn();
                result = login.isLoggedIn();
                if (result) {
                    this.devicePresent.set(true);
                    login.logOut();
                    this.profile.setDeviceType(DeviceType.Recorder);
                } else if (Strings.Get(R.string.dahualogin_locked_out).equals(login.getErrorString())) {
                    this.devicePresent.set(true);
                    this.lockedOut.set(true);
                } else if (!"".equals(login.getErrorString())) {
                    this.devicePresent.set(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public Boolean getResult() {
            // Stays null only when call() throws something its own catch did not handle, such as
            // an Error.
            Boolean result = null;
            try {
                result = this.call();
            } catch (Throwable t) {
                if (ApplicationContextProvider.IsDebugable()) t.printStackTrace();
            }
            return result;
        }

        @Override
        public boolean isDevicePresent() {
            return this.devicePresent.get();
        }

        @Override
        public boolean isLockedOut() {
            return this.lockedOut.get();
        }
    }
}
