/*
 * Registers one device module for nine LE2xx camera types and answers every per-type question the
 * shared app asks about them. The constructor hands each type to ModuleLoader together with its
 * FAQ and manual links. Later calls look up credential rules, camera views, menu entries, firmware
 * update URLs, wizard page order and fragments, the fragments being chosen by the interaction tags
 * that the menu entries and wizard flow carry. Login goes through IpcLoginTask, which reuses or
 * opens an SDK session and accepts it only if the reported model string matches the profile.
 * IpcLoginTestCallable runs the same check as a probe and records whether the device answered or
 * refused further attempts.
 */
package de.quadato.dahua;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;

import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ModuleLoader;
import de.quadato.common.Strings;
import de.quadato.common.exceptions.LoginException;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.types.AutoDiscovery;
import de.quadato.common.types.CredentialFormat;
import de.quadato.common.types.CredentialFormats;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.MenuEntry;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.wizard.TestCallable;
import de.quadato.dahua.camera.ipc.IPCAggregationCamView;
import de.quadato.dahua.camera.ipc.IPCMultiCamView;
import de.quadato.dahua.camera.ipc.IPCSingleCamView;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCLogin;
import de.quadato.dahua.discovery.DahuaAutoDiscovery;
import de.quadato.dahua.fragments.ipc.appconfig.IpcAppConfigFragment;
import de.quadato.dahua.fragments.ipc.camera.IpcCameraFragment;
import de.quadato.dahua.fragments.ipc.caps.IpcCapsFragment;
import de.quadato.dahua.fragments.ipc.emailconfiguration.IpcEmailConfigurationFragment;
import de.quadato.dahua.fragments.ipc.firmwareupdate.IpcFirmwareUpdateFragment;
import de.quadato.dahua.fragments.ipc.logs.IpcLogsFragment;
import de.quadato.dahua.fragments.ipc.main.IpcMainFragment;
import de.quadato.dahua.fragments.ipc.motiondetection.IpcMotionFragment;
import de.quadato.dahua.fragments.ipc.push.IpcPushFragment;
import de.quadato.dahua.fragments.ipc.recordings.IpcRecordingsFragment;
import de.quadato.dahua.fragments.ipc.schedule.IpcScheduleFragment;
import de.quadato.dahua.fragments.ipc.time.IpcTimeFragment;
import de.quadato.dahua.fragments.ipc.wifi.IpcWifiSetupFragment;
import de.quadato.dahua.fragments.ipc.wizard.TestDahuaNodeLogin;
import de.quadato.dahua.fragments.ipc.wizard.WizardPage6Dahua;
import de.quadato.dahua.fragments.ipc.wizard.WizardPage7Dahua;
import de.quadato.dahua.fragments.ipc.wizard.WizardPageDiscoveryNodeDahua;
import de.quadato.dahua.push.DahuaPushNotification;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.types.IpcMenuEntry;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Module entry point for the IPC device types; instances register themselves on construction, and
 * IsLupus and IsKathrein are inherited flags that switch links, menu entries, update URLs and
 * model checks.
 */
@Keep
public final class IpcModuleRegistrar extends DahuaRegistrar {
    private static final String TAG = IpcModuleRegistrar.class.getSimpleName();
    /**
     * Read-only after the static block; looked up by GetProvidedCredentialFormat, which falls back
     * to the default format for types absent here.
     */
    private static final Map<DeviceType, CredentialFormat> CredentialsFormats;
    /**
     * Null unless MiscUtil.IsLupus() is true at class load; the value is handed to ModuleLoader
     * for all eight non-LE281 types.
     */
    private static final String LE20x_FAQ_Link = MiscUtil.IsLupus() ? "https://www.maker.example/de/service/faq/" : null;
    private static final String LE281_FAQ_Link = "https://www.maker.example/de/service/faq/";
    private static final String LE20x_Manual_Link = Strings.Get(R.string.LE2xx_Manual_Uri);
    /**
     * Format pattern with one %s placeholder, filled in by whoever formats it, not here.
     */
    private static final String LE281_Manual_Link = "https://www.maker.example/shop/file/manuals/le281_%s.pdf";

    static {
        // Filled while still mutable and then wrapped; each type gets its own
        // DahuaCredentialFormat instance, though all nine carry identical rules.
        final Map<DeviceType, CredentialFormat> credentialsFormats = new HashMap<>();

        credentialsFormats.put(DeviceType.LE201, new DahuaCredentialFormat());
        credentialsFormats.put(DeviceType.LE202, new DahuaCredentialFormat());
        credentialsFormats.put(DeviceType.LE203, new DahuaCredentialFormat());
        credentialsFormats.put(DeviceType.LE204, new DahuaCredentialFormat());

        credentialsFormats.put(DeviceType.LE221, new DahuaCredentialFormat());
        credentialsFormats.put(DeviceType.LE224, new DahuaCredentialFormat());
        credentialsFormats.put(DeviceType.LE228, new DahuaCredentialFormat());
        credentialsFormats.put(DeviceType.LE232, new DahuaCredentialFormat());

        credentialsFormats.put(DeviceType.LE281, new DahuaCredentialFormat());

        // The wrapper makes later put calls throw UnsupportedOperationException, so the per-type
        // mapping is fixed once the class is loaded.
        CredentialsFormats = Collections.unmodifiableMap(credentialsFormats);
    }

    public IpcModuleRegistrar() {
        // LE201 to LE232 use the 20x FAQ and manual links. LE281 uses its own links.
        ModuleLoader.Register(this, DeviceType.LE201, LE20x_FAQ_Link, LE20x_Manual_Link);
        ModuleLoader.Register(this, DeviceType.LE202, LE20x_FAQ_Link, LE20x_Manual_Link);
        ModuleLoader.Register(this, DeviceType.LE203, LE20x_FAQ_Link, LE20x_Manual_Link);
        ModuleLoader.Register(this, DeviceType.LE204, LE20x_FAQ_Link, LE20x_Manual_Link);
        ModuleLoader.Register(this, DeviceType.LE221, LE20x_FAQ_Link, LE20x_Manual_Link);
        ModuleLoader.Register(this, DeviceType.LE224, LE20x_FAQ_Link, LE20x_Manual_Link);
        ModuleLoader.Register(this, DeviceType.LE228, LE20x_FAQ_Link, LE20x_Manual_Link);
        ModuleLoader.Register(this, DeviceType.LE232, LE20x_FAQ_Link, LE20x_Manual_Link);
        ModuleLoader.Register(this, DeviceType.LE281, LE281_FAQ_Link, LE281_Manual_Link);
    }

    @androidx.annotation.NonNull
    @Override
    public CredentialFormat GetProvidedCredentialFormat(final DeviceType type) {
        // For example LE281 maps to a DahuaCredentialFormat; a type with no entry, or null (the
        // HashMap holds no null key), returns null here and gets the default format instead.
        final CredentialFormat result = CredentialsFormats.get(type);
        return result == null ? CredentialFormats.getDefaultFormat() : result;
    }

    @Nullable
    @Override
    public CamView getCamAggregationCamView(@androidx.annotation.NonNull Context ctx, DeviceType deviceType) {
        // Stays null for any type not listed below; deviceType itself must not be null, because a
        // switch on a null enum throws NullPointerException.
        CamView camView = null;

        // The three boolean flags are read by IPCAggregationCamView; LE221, LE224 and LE281 share
        // true,false,false, LE203 sets all three and LE201, LE202 and LE204 set none.
        switch (deviceType) {

            case LE221:
                camView = new IPCAggregationCamView(ctx, true, false, false);
                break;

            case LE224:
                camView = new IPCAggregationCamView(ctx, true, false, false);
                break;

            case LE228:
                camView = new IPCAggregationCamView(ctx, false, true, false);
                break;

            case LE232:
                camView = new IPCAggregationCamView(ctx, false, true, true);
                break;

            case LE281:
                camView = new IPCAggregationCamView(ctx, true, false, false);
                break;

            case LE203:
                camView = new IPCAggregationCamView(ctx, true, true, true);
                break;

            case LE201:
            case LE202:
            case LE204:
                camView = new IPCAggregationCamView(ctx, false, false, false);
                break;
        }
        return camView;
    }

    @androidx.annotation.NonNull
    @Override
    public List<MenuEntry> getMenuEntries(DeviceType deviceType) {
        // List order comes from the add calls below, not from the order the entries are built in.
        final List<MenuEntry> menuEntries = new ArrayList<>();
        // The first argument is the interaction tag; instantiate turns the Goto tags into
        // fragments, but "Logout", "StartManualLink", "StartFAQLink" and "GotoGenericWebsite" are
        // not matched there and give null from it.
        final IpcMenuEntry recordings = new IpcMenuEntry("GotoIpcRecordings", R.string.menu_ipc_recordings, R.drawable.menu_aufnahmen);
        final IpcMenuEntry motion = new IpcMenuEntry("GotoIpcMotion", R.string.menu_ipc_motion, R.drawable.menu_motion);
        final IpcMenuEntry schedule = new IpcMenuEntry("GotoIpcSchedule", R.string.menu_ipc_schedule, R.drawable.icon_clock);
        final IpcMenuEntry logout = new IpcMenuEntry("Logout", R.string.menu_logout, R.drawable.menu_abmelden);
        final IpcMenuEntry logs = new IpcMenuEntry("GotoIpcLogs", R.string.menu_ipc_logs, R.drawable.menu_logs);
        final IpcMenuEntry caps = new IpcMenuEntry("GotoIpcInfo", R.string.menu_ipc_info, R.drawable.menu_impressum);
        final IpcMenuEntry push = new IpcMenuEntry("GotoIpcPush", R.string.menu_push, R.drawable.icon_bell);
        final IpcMenuEntry mail = new IpcMenuEntry("GotoIpcEmail", R.string.menu_email, R.drawable.mail_on_active);
        final IpcMenuEntry appconfig = new IpcMenuEntry("GotoIpcAppConfig", R.string.menu_appconfig, R.drawable.menu_app_settings);
        final IpcMenuEntry appTimeconfig = new IpcMenuEntry("GotoIpcTimeConfig", R.string.menu_timeconfig, R.drawable.icon_house_clock);
        // These four stay null unless a branch below sets them, and they are still added, so the
        // returned list can hold null elements in those slots.
        IpcMenuEntry manual = null;
        IpcMenuEntry faq = null;
        IpcMenuEntry website = null;
        IpcMenuEntry wifi = null;

        // With IsLupus the manual, FAQ and website entries appear; the website entry takes an
        // extra string, the address it opens.
        if (IsLupus) {
            manual = new IpcMenuEntry("StartManualLink", R.string.menu_manual, R.drawable.menu_manual);
            faq = new IpcMenuEntry("StartFAQLink", R.string.menu_faq, R.drawable.menu_faq);
            website = new IpcMenuEntry("GotoGenericWebsite", "https://www.maker.example/", R.string.menu_website, R.drawable.menu_website);
        }

        // IsKathrein adds only the manual entry; if both flags are true this replaces the IsLupus
        // manual entry with an equal one.
        if (IsKathrein) {
            manual = new IpcMenuEntry("StartManualLink", R.string.menu_manual, R.drawable.menu_manual);
        }

        // Unlike the camera-view methods, a null deviceType is tolerated here and simply leaves
        // the Wi-Fi entry out.
        if (deviceType != null) {
            switch (deviceType) {
                case LE221:
                case LE224:
                case LE228:
                case LE232:
                case LE281:
                    break;
                default:
                    // Reached for LE201 to LE204 and any type not listed above, so only those get
                    // the Wi-Fi setup entry.
                    wifi = new IpcMenuEntry("GotoIpcWifiSetup", R.string.menu_wifi, R.drawable.menu_reichweitentest);
            }
        }

        menuEntries.add(recordings);
        menuEntries.add(motion);
        menuEntries.add(schedule);
        menuEntries.add(logout);
        // Wi-Fi sits fifth, between logout and logs, when present.
        menuEntries.add(wifi);
        menuEntries.add(logs);
        menuEntries.add(caps);
        menuEntries.add(push);
        menuEntries.add(appconfig);
        menuEntries.add(appTimeconfig);
        menuEntries.add(mail);
        menuEntries.add(manual);
        menuEntries.add(faq);
        menuEntries.add(website);

        return menuEntries;
    }

    @Nullable
    @Override
    public CamView getMultiCamView(@androidx.annotation.NonNull Context context, DeviceType deviceType) {
        // All nine module types share one multi-camera view class with no flags; any other type
        // gets null, and a null deviceType throws NullPointerException.
        switch (deviceType) {
            case LE221:
            case LE224:
            case LE228:
            case LE232:
            case LE281:
            case LE203:
            case LE204:
            case LE202:
            case LE201:
                return new IPCMultiCamView(context);
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public CamView getSingleCamView(@androidx.annotation.NonNull Context context) {
        CamView camView = null;

        // The type comes from the current profile in ProfilesManager rather than a parameter, so
        // the view follows whichever profile is active.
        DeviceType deviceType = ProfilesManager.GetDeviceType();

        switch (deviceType) {

            case LE221:
                camView = new IPCSingleCamView(context, true, false, false);
                break;

            case LE224:
                camView = new IPCSingleCamView(context, true, false, false);
                break;

            case LE228:
                camView = new IPCSingleCamView(context, false, true, false);
                break;

            case LE232:
                camView = new IPCSingleCamView(context, false, true, true);
                break;

            // LE281 sets all three flags here, whereas its aggregation view above uses
            // true,false,false.
            case LE281:
                camView = new IPCSingleCamView(context, true, true, true);
                break;

            case LE203:
                camView = new IPCSingleCamView(context, true, true, true);
                break;

            case LE201:
            case LE202:
            case LE204:
                camView = new IPCSingleCamView(context, false, false, false);
                break;
        }

        return camView;
    }

    @Nullable
    @Override
    public String getUpdateUrl(@androidx.annotation.NonNull final UserProfile profile) {
        final DeviceType deviceType = profile.getDeviceType();
        // The JVM system property "firmware.server" overrides the default host, so every path
        // below is appended to that base.
        final String server = System.getProperty("firmware.server", "https://www.maker.example");

        // Example: LE202 with IsKathrein true yields server plus the partner 20x path, while LE201
        // with IsKathrein true yields null; with IsKathrein false every listed type gets its own
        // path and unlisted types get null.
        switch (deviceType) {
            case LE201:
            case LE203:
            case LE204:
                return !IsKathrein ? server + "/shop/firmware/20x/version": null;
            case LE202:
                return IsKathrein ? server + "/shop/firmware/partner/20x/version" : server + "/shop/firmware/20x/version";
            case LE221:
            case LE224:
                return !IsKathrein ? server + "/shop/firmware/22x/version": null;
            case LE228:
                return !IsKathrein ? server + "/shop/firmware/228/version": null;
            case LE232:
                return !IsKathrein ? server + "/shop/firmware/23x/version": null;
            case LE281:
                return !IsKathrein ? server + "/shop/firmware/281/version" : null;
            default:
                return null;
        }
    }

    @Override
    public ArrayList<String> getWizardFlow(DeviceType deviceType) {
        // Raw list returned as ArrayList<String>; only string tags are added, so callers reading
        // strings are unaffected.
        ArrayList wizardflow = new ArrayList();
        wizardflow.add("WizardPage1");
        wizardflow.add("WizardPage2");
        wizardflow.add("WizardPage3Manual");
        wizardflow.add("WizardPage4HostAdrSource");
        wizardflow.add("WizardPage5Password");

        // LE221, LE224, LE228, LE232 and LE281 get six pages in total; every other type gets
        // eight, with the two extra pages before WizardPageEnd.
        switch (deviceType) {
            case LE221:
            case LE224:
            case LE228:
            case LE232:
            case LE281:
                break;
            default:
                // Of the flow tags, only these two pages are built by instantiate in this class.
                wizardflow.add("WizardPage6Dahua");
                wizardflow.add("WizardPage7Dahua");
                break;
        }

        // Always last, whatever the device type.
        wizardflow.add("WizardPageEnd");

        return wizardflow;
    }

    @Nullable
    @Override
    public Fragment instantiate(@androidx.annotation.NonNull String fragmentTag, @Nullable String spec) {
        // The spec argument is unused; an unknown tag returns null, and a null fragmentTag throws
        // NullPointerException from the string switch.
        switch (fragmentTag) {
            case "GotoIpcAppConfig":
                return IpcAppConfigFragment.newInstance();
            case "GotoIpcEmail":
                return IpcEmailConfigurationFragment.newInstance();
            case "GotoIpcPush":
                return IpcPushFragment.newInstance();
            case "GotoIpcInfo":
                return IpcCapsFragment.newInstance();
            case "GotoIpcLogs":
                return IpcLogsFragment.newInstance();
            case "GotoIpcMain":
                return IpcMainFragment.newInstance();
            case "GotoIpcCamera":
                return IpcCameraFragment.newInstance();
            case "GotoIpcRecordings":
                return IpcRecordingsFragment.newInstance();
            case "GotoIpcMotion":
                return IpcMotionFragment.newInstance();
            case "GotoIpcTimeConfig":
                return IpcTimeFragment.newInstance();
            case "GotoIpcSchedule":
                return IpcScheduleFragment.newInstance();
            case "GotoIpcWifiSetup":
                return IpcWifiSetupFragment.newInstance();
            case "GotoIpcFirmwareUpdate":
                return IpcFirmwareUpdateFragment.newInstance();

            /* WIZARD */

            case "WizardPageTestNodeLogin":
                return TestDahuaNodeLogin.newInstance();
            case "WizardPageDiscoveryNode":
                return WizardPageDiscoveryNodeDahua.newInstance();
            case "WizardPage6Dahua":
                return WizardPage6Dahua.newInstance();
            case "WizardPage7Dahua":
                return WizardPage7Dahua.newInstance();

            default:
                return null;
        }
    }

    @Override
    public AutoDiscovery getAutoDiscovery() {
        // A new discovery object per call; nothing is cached.
        return new DahuaAutoDiscovery();
    }

    @androidx.annotation.NonNull
    @Override
    public LoginTask getLoginTask() {
        // A fresh task per call, since each task keeps its own cancel flag, session and profile.
        return new IpcLoginTask();
    }

    @androidx.annotation.NonNull
    @Override
    public String getMainFragmentInteraction() {
        // Must match the "GotoIpcMain" case in instantiate so the main screen can be built.
        return "GotoIpcMain";
    }

    @Override
    public TestCallable getTestCallable(UserProfile profile) {
        // One callable per profile; its presence and lock-out flags belong to that probe only.
        return new IpcLoginTestCallable(profile);
    }


    @androidx.annotation.NonNull
    @Override
    public String toString() {
        // TAG is the simple class name, so toString returns "IpcModuleRegistrar".
        return TAG;
    }

    /**
     * Credential rules: username 1 to 30 characters from letters, digits and five basic symbols;
     * password 8 to 30 characters from letters, digits and 27 extended symbols, using at least two
     * of the three classes.
     */
    public static final class DahuaCredentialFormat implements CredentialFormat {

        public final List<Character> alphanumericChars;
        public final List<Character> digitChars;
        public final List<Character> basicSymbolChars;
        public final List<Character> extendedSymbolChars;

        public final List<Character> validUsernameChars;
        public final List<Character> validPasswordChars;

        /**
         * Plain char arrays of the three password classes, for the StringUtil.ContainsAny checks
         * that score a password.
         */
        public final char[] digitArray;
        public final char[] letterArray;
        public final char[] extendedSymbolArray;

        public DahuaCredentialFormat() {
            super();

            // Lowercase, uppercase and digits give 62 characters; the basic symbol set is 5
            // characters and the extended set 27, and $ appears only in the basic set, so it is
            // valid in usernames but not passwords.
            this.alphanumericChars = CollectionsUtil.GetReadOnlyList("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".toCharArray());
            this.digitChars = CollectionsUtil.GetReadOnlyList("1234567890".toCharArray());
            this.basicSymbolChars = CollectionsUtil.GetReadOnlyList("_-@$*".toCharArray());
            this.extendedSymbolChars = CollectionsUtil.GetReadOnlyList("~!@#%^*()?_+|{}:\"<`-;'\\,>./".toCharArray());
            
            this.digitArray = CollectionsUtil.ToArray(CollectionsUtil.CreateArray(this.digitChars.toArray(new Character[0])));
            // Letters are the alphanumerics with the digits removed, 52 characters.
            this.letterArray = CollectionsUtil.ToArray(CollectionsUtil.CreateArray(
                    CollectionsUtil.Except(this.alphanumericChars, this.digitChars).toArray(new Character[0])));
            this.extendedSymbolArray = CollectionsUtil.ToArray(CollectionsUtil.CreateArray(this.extendedSymbolChars.toArray(new Character[0])));
            
            // Username set 62 + 5 = 67 and password set 62 + 27 = 89; the sets share no
            // characters, so Distinct only matters if they are changed to overlap.
            this.validUsernameChars = CollectionsUtil.GetReadOnlyList(CollectionsUtil.Distinct(CollectionsUtil.Concat(this.alphanumericChars, this.basicSymbolChars)));
            this.validPasswordChars = CollectionsUtil.GetReadOnlyList(CollectionsUtil.Distinct(CollectionsUtil.Concat(this.alphanumericChars, this.extendedSymbolChars)));
        }

        @Override
        public int getMinUsernameLength() {
            return 1;
        }

        @Override
        public int getMaxUsernameLength() {
            return 30;
        }

        @Override
        public int getMinPasswordLength() {
            return 8;
        }

        @Override
        public int getMaxPasswordLength() {
            return 30;
        }

        @androidx.annotation.NonNull
        @Override
        public List<Character> getValidUsernameChars() {
            return this.validUsernameChars;
        }

        @androidx.annotation.NonNull
        @Override
        public List<Character> getValidPasswordChars() {
            return this.validPasswordChars;
        }

        @Override
        public boolean isCredentialValid(final String username, final String password) {
            // The password is checked only if the username passes.
            return this.isValidUsername(username) && this.isValidPassword(password);
        }

        @Override
        public boolean isValidUsername(final String username) {
            // Null, empty or whitespace-only names fail before the length check; spaces are in
            // neither valid set anyway.
            if (StringUtil.IsNullOrWhitespace(username)) {
                return false;
            }
            else if (username.length() < this.getMinUsernameLength() || username.length() > this.getMaxUsernameLength()) {
                return false;
            }
            else if (!StringUtil.ContainsOnly(username, this.validUsernameChars)) {
                return false;
            }
            else
                return true;
        }

        @Override
        public boolean isValidPassword(final String password) {
            if (StringUtil.IsNullOrWhitespace(password)) {
                return false;
            }
            else if (password.length() < this.getMinPasswordLength() || password.length() > this.getMaxPasswordLength()) {
                return false;
            }
            else if (!StringUtil.ContainsOnly(password, this.validPasswordChars)) {
                return false;
            }
            else {
                // Score counts which classes occur: "abcdefgh" scores 1 and fails, "abcd1234"
                // scores 2 and passes, "ab!d1234" scores 3.
                int score;

                score = 0;
                if (StringUtil.ContainsAny(password, this.digitArray)) {
                    ++score;
                }
                if (StringUtil.ContainsAny(password, this.letterArray)) {
                    ++score;
                }
                if (StringUtil.ContainsAny(password, this.extendedSymbolArray)) {
                    ++score;
                }

                if (score < 2) {
                    return false;
                }
                else
                    return true;
            }
        }
    }

    /**
     * Driven by the shared login flow: cancel may run on another thread while login blocks, then
     * onSuccess or onFailure follows.
     */
    public static class IpcLoginTask
            implements LoginTask {

        /**
         * Volatile so a cancel on another thread is seen by the blocking login.
         */
        public volatile boolean cancelled;
        public DahuaIPCLogin login;
        public UserProfile profile;

        public IpcLoginTask() {
            super();
            this.cancelled = false;
            this.login = null;
        }

        @Override
        public void cancel() {
            // The flag is set before cancelLogin so login reports a cancel even when the session
            // still completes.
            this.cancelled = true;
            if (this.login != null) {
                this.login.cancelLogin();
            }
        }

        @UiThread
        @Override
        public void initialize() {

        }

        @Override
        public void login(@androidx.annotation.NonNull final UserProfile profile,
                          @androidx.annotation.NonNull final ProgressReporter reporter)
                throws LoginException {
            boolean success;

            // Stays null on paths that set no message, which leads to the generic connection error
            // below.
            String errorDescription = null;
            this.profile = profile;

            success = false;
            // A null login leaves success false with no description, so the generic connection
            // error is thrown.
            this.login = (DahuaIPCLogin) DahuaSdk.GetLogin(profile, false);
            if (this.login != null) {
                // An existing session is reused; if another attempt is running, this waits in 50
                // ms steps for it and logs in itself only if that attempt did not succeed.
                if (!this.login.isLoggedIn()) {
                    while (this.login.isLoggingIn()) {
                        SystemClock.sleep(50);
                    }
                    if (!this.login.isLoggedIn()) {
                        this.login.logIn();
                    }
                }
                if (this.login.isLoggedIn()) {
                    final long loginId;
                    final SDKDEV_SYSTEM_ATTR_CFG conf;

                    // The session tag holds the login id as a Long; a null tag becomes 0.
                    loginId = MiscUtil.GetValueOrDefault((Long) this.login.getTag(), 0L);
                    conf = DahuaSdk.GetSystemConfig(loginId);
                    // With no system config, success stays false and no description is set, so the
                    // session is logged out and the generic connection error is thrown.
                    if (conf != null) {
                        String type = "";
                        try {
                            // The device type bytes are decoded and trimmed before the
                            // case-insensitive model comparison.
                            type = StringUtil.Trim(new String(conf.szDevType, "UTF-8"));
                        } catch (UnsupportedEncodingException ignored) {
                            // does not happen because UTF-8 always available
                        }
                        // Under IsKathrein the model is wrong unless the reported type contains
                        // the profile type name or "LE202"; otherwise an LE201 profile always
                        // passes, and other profiles pass if the type contains their name or
                        // "WIK100". Example: profile LE203, reported "ABC-LE203" passes.
                        if (IsKathrein ? !type.toUpperCase().contains(profile.getDeviceType().toString().toUpperCase()) && !type.toUpperCase().contains("LE202"): profile.getDeviceType() != DeviceType.LE201 && !type.toUpperCase().contains(profile.getDeviceType().toString().toUpperCase()) && !type.toUpperCase().contains("WIK100")) {
                            // the reported model does not match the selected one
                            errorDescription = Strings.Get(R.string.wrongModel);
                        }
                        else {
                            // all is okay
                            success = true;
                        }
                    }
                    // Checked after the model test so a cancel overrides a successful match.
                    if (this.cancelled) {
                        errorDescription = Strings.Get(R.string.loginCanceled);
                        success = false;
                    }

                    // Every failure after a successful login closes the session before the
                    // exception is thrown.
                    if (!success) {
                        this.login.logOut();
                    }
                }
                else {
                    // Login failed; the SDK login's own message becomes the exception text.
                    errorDescription = this.login.getErrorString();
                }
            }

            if (!success) {
                // A blank or null description falls back to the generic connection error.
                if (StringUtil.IsNullOrWhitespace(errorDescription)) {
                    throw new LoginException(Strings.Get(R.string.connectionError));
                }
                else
                    throw new LoginException(errorDescription);
            }
            else {
                return;
            }
        }

        @Override
        public void onFailure() {

            // Logs out only a session that is still open, so it is harmless after login already
            // logged out.
            if (this.login != null && this.login.isLoggedIn()) {
                this.login.logOut();
            }
        }

        @Override
        public void onSuccess() {

            // Needs the profile stored by login and Play Services on the device; the push
            // registration is refreshed only when the profile has push enabled.
            if (this.profile != null && GCMHelper.CheckPlayServices(ApplicationContextProvider.GetContext())) {
                if (this.profile.isPushOn()) {
                    new DahuaPushNotification(this.profile).update(ApplicationContextProvider.GetCurrentActivity());
                }
            }
        }
    }

    /**
     * One login probe: the Boolean says whether the reported model matches, while devicePresent
     * and lockedOut record what was learned from the attempt.
     */
    public static final class IpcLoginTestCallable
            implements TestCallable {

        public final UserProfile profile;
        /**
         * Atomic so the flags can be read from another thread after the probe runs.
         */
        public final AtomicBoolean devicePresent;
        public final AtomicBoolean lockedOut;

        public IpcLoginTestCallable(final UserProfile profile) {
            super();
            this.devicePresent = new AtomicBoolean(false);
            this.lockedOut = new AtomicBoolean(false);

            this.profile = profile;
        }

        @Override
        public boolean isDevicePresent() {
            return this.devicePresent.get();
        }

        @Override
        public boolean isLockedOut() {
            return this.lockedOut.get();
        }

        @Override
        public Boolean getResult() {
            // Any Throwable escaping call becomes null, so null means the probe broke while false
            // means it ran without a match; the stack trace is printed only in debuggable builds.
            try {
                return this.call();
            } catch (Throwable t) {
                if (ApplicationContextProvider.IsDebugable()) {
                    t.printStackTrace();
                }
                return null;
            }
        }

        @Override
        public Boolean call()
                throws Exception {
            boolean success;

            success = false;
            try {
                DahuaIPCLogin login;

                // Unlike IpcLoginTask this opens a new session with logIn without checking for one
                // already running.
                login = (DahuaIPCLogin) DahuaSdk.GetLogin(this.profile);
                if (login != null) {
                    login.logIn();
                    if (login.isLoggedIn()) {
                        final long loginId;
                        final SDKDEV_SYSTEM_ATTR_CFG conf;

                        loginId = MiscUtil.GetValueOrDefault((Long)login.getTag(), 0L);
                        conf = DahuaSdk.GetSystemConfig(loginId);
                        if (conf != null) {
                            final String type;

                            type = StringUtil.Trim(new String(conf.szDevType, "UTF-8"));
                            // The same model rule as in IpcLoginTask, written as the accepting
                            // condition.
                            if (IsKathrein ? type.toUpperCase().contains(this.profile.getDeviceType().toString().toUpperCase()) || type.toUpperCase().contains("LE202"): this.profile.getDeviceType() == DeviceType.LE201 || type.toUpperCase().contains(this.profile.getDeviceType().toString().toUpperCase()) || type.toUpperCase().contains("WIK100")) {
                                success = true;
                            }
                        }
                        // Presence is recorded whether or not the model matched, and the probe
                        // session is always closed.
                        this.devicePresent.set(true);

                        login.logOut();
                    }
                    else {
                        final String errorDescription;

                        errorDescription = login.getErrorString();

                        // The error string is compared with the localized resource texts: a
                        // time-out means absent and not locked, a lock-out means present and
                        // locked, any other non-empty or null string means present, and an empty
                        // string leaves both flags false.
                        if (Strings.Get(R.string.dahualogin_timed_out).equals(errorDescription)) {
                            this.devicePresent.set(false);
                            this.lockedOut.set(false);
                        }
                        else if (Strings.Get(R.string.dahualogin_locked_out).equals(errorDescription)) {
                            this.devicePresent.set(true);
                            this.lockedOut.set(true);
                        }
                        else if (!"".equals(login.getErrorString())) {
                            this.devicePresent.set(true);
                        }
                    }
                }
            } catch (Exception t) {
                // Printed in every build, unlike the debuggable-only trace in getResult.
                t.printStackTrace();
            }

            return success;
        }
    }

}
