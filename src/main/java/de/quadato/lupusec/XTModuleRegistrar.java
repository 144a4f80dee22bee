/*
 * Registers the XT device family with ModuleLoader and supplies what the shared app needs for
 * those devices: credential rules, a wizard connectivity test, a login task, activity lifecycle
 * handling for P2P connections, fragment creation by interaction tag, menu entries, the wizard
 * flow, password changes and profile transformers. Login picks the P2P or the direct HTTP path for
 * a profile and then fills static ProfilesManager state (firmware, policy, web user name, GMT
 * offset) before marking the session logged in. Tokens end up in the static JSONAdapter and
 * XMPPAdapter, which later requests such as changePassword read. So settings, menus and password
 * changes depend on a finished login.
 */
package de.quadato.lupusec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ModalService;
import de.quadato.common.ModuleLoader;
import de.quadato.common.ModuleRegistrar;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.Strings;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.core.json.WeakOnGetListener;
import de.quadato.common.core.ssl.CertificatePinningProvider;
import de.quadato.common.core.ssl.DynamicPinningCallback;
import de.quadato.common.discovery.xt.XTAutoDiscovery;
import de.quadato.common.discovery.xt.XTDiscoveryNode;
import de.quadato.common.exceptions.LoginException;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.p2p.FileTransferManager;
import de.quadato.common.p2p.IceConnectionManager;
import de.quadato.common.p2p.xmpp.P2PLogin;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.ParametrizedRunnable;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.AutoDiscovery;
import de.quadato.common.types.CredentialFormat;
import de.quadato.common.types.CredentialFormats;
import de.quadato.common.types.DiscoveryCallback;
import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.ImageQualityFactory;
import de.quadato.common.types.LauncherActivity;
import de.quadato.common.types.OrientationProvider;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.ActiveProfileTransformer;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.MenuEntry;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.XTAppConfig;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.HttpMethod;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.NetworkUtil.WebRequestDescriptor;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.mjpgcamview.XTSingleCamView;
import de.quadato.common.views.webview.CustomWebView;
import de.quadato.common.wizard.ConnectivityChecker;
import de.quadato.common.wizard.TestCallable;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapter.password.PasswordAdapter;
import de.quadato.lupusec.core.adapter.push.IPushAdapter;
import de.quadato.lupusec.fragments.FirmwareUpdateFragment;
import de.quadato.lupusec.fragments.ManualFirmwareUpdateFragment;
import de.quadato.lupusec.fragments.appsettings.AppSettingsFragment;
import de.quadato.lupusec.fragments.datenschutz.DatenschutzFragment;
import de.quadato.lupusec.fragments.impressum.ImpressumFragment;
import de.quadato.lupusec.fragments.wizard.TestXTNodeLogin;
import de.quadato.lupusec.fragments.wizard.WizardPage1;
import de.quadato.lupusec.fragments.wizard.WizardPage10XT;
import de.quadato.lupusec.fragments.wizard.WizardPage2;
import de.quadato.lupusec.fragments.wizard.WizardPage3Manual;
import de.quadato.lupusec.fragments.wizard.WizardPage4HostAdrManual;
import de.quadato.lupusec.fragments.wizard.WizardPage4HostAdrSource;
import de.quadato.lupusec.fragments.wizard.WizardPage5PasswordXT;
import de.quadato.lupusec.fragments.wizard.WizardPage6P2P;
import de.quadato.lupusec.fragments.wizard.WizardPage6XTUpdate;
import de.quadato.lupusec.fragments.wizard.WizardPage7XT;
import de.quadato.lupusec.fragments.wizard.WizardPage8XT;
import de.quadato.lupusec.fragments.wizard.WizardPage9XT;
import de.quadato.lupusec.fragments.wizard.WizardPage9XTWeb;
import de.quadato.lupusec.fragments.wizard.WizardPageDiscoveryNodeXT;
import de.quadato.lupusec.fragments.wizard.WizardPageEnd;
import de.quadato.lupusec.fragments.xt.addsensor.AddSensorFragment;
import de.quadato.lupusec.fragments.xt.appconfig.AppConfigFragment;
import de.quadato.lupusec.fragments.xt.automation.AutomationFragment;
import de.quadato.lupusec.fragments.xt.camera.CameraEditFragment;
import de.quadato.lupusec.fragments.xt.camera.CamerasFragment;
import de.quadato.lupusec.fragments.xt.camera.wizard.CamWizardChannel;
import de.quadato.lupusec.fragments.xt.camera.wizard.CamWizardDiscovery;
import de.quadato.lupusec.fragments.xt.camera.wizard.CamWizardFinish;
import de.quadato.lupusec.fragments.xt.camera.wizard.CamWizardFragment;
import de.quadato.lupusec.fragments.xt.camera.wizard.CamWizardName;
import de.quadato.lupusec.fragments.xt.camera.wizard.CamWizardPassword;
import de.quadato.lupusec.fragments.xt.camera.wizard.CamWizardUrl;
import de.quadato.lupusec.fragments.xt.camera.wizard.TestCamLogin;
import de.quadato.lupusec.fragments.xt.home.HomeFragment;
import de.quadato.lupusec.fragments.xt.logs.LogsFragment;
import de.quadato.lupusec.fragments.xt.pss.PSSFragment;
import de.quadato.lupusec.fragments.xt.pssgroup.PssGroupFragment;
import de.quadato.lupusec.fragments.xt.push.PushFragment;
import de.quadato.lupusec.fragments.xt.scenes.ScenesFragment;
import de.quadato.lupusec.fragments.xt.sensoredit.SensorEditFragment;
import de.quadato.lupusec.fragments.xt.sensors.SensorsFragment;
import de.quadato.lupusec.fragments.xt.sensorstatus.SensorStatusFragment;
import de.quadato.lupusec.fragments.xt.settings.SettingsFragment;
import de.quadato.lupusec.fragments.xt.walktest.WalkTestFragment;
import de.quadato.lupusec.fragments.xt.website.GenericWebsiteFragment;
import de.quadato.lupusec.fragments.xt.website.PossibilitiesFragment;
import de.quadato.lupusec.fragments.xt.website.WebShopFragment;
import de.quadato.lupusec.fragments.xt.website.WebsiteFragment;
import de.quadato.lupusec.types.XTPolicy;
import de.quadato.lupusec.types.profile.XTMenuEntry;

import java.net.MalformedURLException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public final class XTModuleRegistrar implements ModuleRegistrar {
    /**
     * Returned by getTag() and prefixed onto the message that canCleanUp builds.
     */
    private static final String TAG = "XTModuleRegistrar";

    /**
     * One wrapper per registrar, and getActivityLifecycle hands out this same instance each time.
     * launcherClassName is remembered inside it and must survive across callbacks, so a fresh
     * wrapper per call would lose it.
     */
    private final ActivityLifecycleWrapper lifecycleWrapper = new ActivityLifecycleWrapper();

    public static String getTag() {
        return TAG;
    }

    /**
     * Registers this instance under four device types with the same FAQ and manual URIs. XT1Plus
     * is not registered here, although it has a credential format and a camera view below. Static
     * fields are initialized during class initialization, before any constructor runs, so
     * declaring the URIs after the constructor is harmless.
     */
    public XTModuleRegistrar() {
        ModuleLoader.Register(this, DeviceType.XT2, XT_FAQ_Uri, XT_Manual_Uri);
        ModuleLoader.Register(this, DeviceType.XT2Plus, XT_FAQ_Uri, XT_Manual_Uri);
        ModuleLoader.Register(this, DeviceType.XT3, XT_FAQ_Uri, XT_Manual_Uri);
        ModuleLoader.Register(this, DeviceType.XT4, XT_FAQ_Uri, XT_Manual_Uri);
    }

    /**
     * Sends a new user name and password through the given PasswordAdapter and reports back
     * through the two holders. The caller polls done and reads result[0]. Both listeners are
     * installed before send() so no callback can be missed. A post failure or processing failure
     * sets done but leaves result[0] untouched, so a caller that sees done with result[0] still
     * null knows the change failed. GET failures do not touch done.
     */
    private static void ChangePasswordXT(final AtomicBoolean done, final String[] result, PasswordAdapter xtPasswordAdapter,
                                         final String newUsername, final String newPassword) {
        xtPasswordAdapter.setOnErrorListener(new IAdapter.OnErrorListener() {
            @Override
            public void onGetFailed(int code, @NonNull String message, @Nullable String adapterDataName, @Nullable String exceptionText) {
                /* ignore */
            }

            @Override
            public void onPostFailed(int code, @NonNull String message, @Nullable String adapterDataName, @Nullable String exceptionText) {
                done.set(true);
            }

            @Override
            public void onProcessingFailed(Exception ex) {
                done.set(true);
            }
        });

        xtPasswordAdapter.setOnPostListener(new IAdapter.OnPostListener() {
            @Override
            public void onBeforePost() {
                /* Ignore */
            }

            @Override
            public void onPostFinished(int code, String adapterDataName) {
                // result[0] is written before done is set. AtomicBoolean.set has volatile write
                // semantics, so a thread that reads done as true also sees the new password.
                result[0] = newPassword;
                done.set(true);
            }
        });
        // The policy sent is the one the adapter reports for the new user name, not for the old
        // one.
        xtPasswordAdapter.send(xtPasswordAdapter.getPolicyOf(newUsername).getValue(), newUsername, newPassword);
    }

    /**
     * Resolved once from string resources when the class is initialized, then passed to every
     * ModuleLoader.Register call.
     */
    private static final String XT_Manual_Uri = Strings.Get(R.string.XT_Manual_Uri);

    /**
     * Both flags are read once at class load. getMenuEntries uses them to decide which optional
     * entries exist.
     */
    private static final boolean IsKathrein = MiscUtil.IsKathrein();
    private static final boolean IsLupus = MiscUtil.IsLupus();

    /**
     * Fixed FAQ URI handed to ModuleLoader for each registered device type.
     */
    private static final String XT_FAQ_Uri =
            "https://www.alarm-vendor.example/de/service/faq/";

    /**
     * Looks the type up in CredentialsFormats. Types without an entry, and a null type (HashMap
     * allows a null key and returns null for it), fall back to
     * CredentialFormats.getDefaultFormat(), so the result is never null.
     */
    @Override
    @NonNull
    public final CredentialFormat GetProvidedCredentialFormat(DeviceType deviceType) {
        CredentialFormat format = CredentialsFormats.get(deviceType);
        return format != null ? format : CredentialFormats.getDefaultFormat();
    }

    /**
     * Credential rules for all XT types. Each field must be 5 to 255 characters long, but
     * isCredentialValid also caps the user name and password together at 23 characters, which is
     * the tighter limit in practice. Example: a 5-character user name leaves at most 18 characters
     * for the password.
     */
    public static final class XT2CredentialsFormat implements CredentialFormat {
        /**
         * 62 allowed user name characters: 26 lower-case letters, 26 upper-case letters and 10
         * digits.
         */
        public final List<Character> usernameChars = CollectionsUtil.GetReadOnlyList("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".toCharArray());
        /**
         * Password characters are the 62 user name characters plus 30 punctuation marks, 92 in
         * total. Space, '#' and '~' are not in the list, so a password containing any of them
         * fails isValidPassword.
         */
        public final List<Character> passwordChars = CollectionsUtil.GetReadOnlyList(
            CollectionsUtil.Concat(usernameChars, CollectionsUtil.GetList(new Character[]{'!', '"',
                        '$', '%', '&', '\'', '(', ')', '*', '+', ',', '-', '.', '/', ':',
                        ';', '<', '=', '>', '?', '@', '[', '\\', ']',
                        '^', '_', '`', '{', '|', '}'})));

        @Override
        public boolean isCredentialValid(@Nullable String username, @Nullable String password) {
            // Both field checks run first, so a null or blank value is rejected before length() is
            // called. Example: "admin" (5) plus "secret123456789012" (18) gives 23 and passes,
            // while one more password character gives 24 and fails.
            if (isValidUsername(username) && isValidPassword(password)) {
                // combined length of user name and password is limited
                return username.length() + password.length() <= 23;
            }
            return false;
        }

        @Override
        public boolean isValidPassword(@Nullable String password) {
            // The null/whitespace guard comes first so length() is never called on null. Every
            // character must also appear in passwordChars.
            return !StringUtil.IsNullOrWhitespace(password) &&
                    password.length() >= getMinPasswordLength() &&
                    password.length() <= getMaxPasswordLength() &&
                    StringUtil.ContainsOnly(password, passwordChars);
        }

        @Override
        public boolean isValidUsername(@Nullable String username) {
            // Same pattern as isValidPassword, but only letters and digits are allowed.
            return !StringUtil.IsNullOrWhitespace(username) &&
                    username.length() >= getMinUsernameLength() &&
                    username.length() <= getMaxUsernameLength() &&
                    StringUtil.ContainsOnly(username, usernameChars);
        }

        /**
         * The 255 limits apply to each field alone; isCredentialValid's combined limit of 23 is
         * stricter.
         */
        @Override
        public int getMaxPasswordLength() {
            return 255;
        }

        @Override
        public int getMaxUsernameLength() {
            return 255;
        }

        @Override
        public int getMinPasswordLength() {
            return 5;
        }

        @Override
        public int getMinUsernameLength() {
            return 5;
        }

        @Override
        @NonNull
        public List<Character> getValidPasswordChars() {
            return passwordChars;
        }

        @Override
        @NonNull
        public List<Character> getValidUsernameChars() {
            return usernameChars;
        }
    }

    /**
     * Per-type credential formats. Each type gets its own XT2CredentialsFormat instance, and the
     * map is read-only once built.
     */
    private static final Map<DeviceType, CredentialFormat> CredentialsFormats;

    static {
        // Built in a static block so the map exists before the constructor, or any call to
        // GetProvidedCredentialFormat, can run.
        Map<DeviceType, CredentialFormat> map = new HashMap<>();
        map.put(DeviceType.XT1Plus, new XT2CredentialsFormat());
        map.put(DeviceType.XT2, new XT2CredentialsFormat());
        map.put(DeviceType.XT2Plus, new XT2CredentialsFormat());
        map.put(DeviceType.XT3, new XT2CredentialsFormat());
        map.put(DeviceType.XT4, new XT2CredentialsFormat());
        CredentialsFormats = Collections.unmodifiableMap(map);
    }

    /**
     * Connectivity test for the setup wizard. call() returns true, false, or null when the outcome
     * is unknown. While it runs it sets devicePresent, lockedOut and emptyLogins, which the wizard
     * reads afterwards through isDevicePresent and isLockedOut. It also serves as the
     * DynamicPinningCallback that answers certificate questions during the test.
     */
    public static final class XTTestCallable implements TestCallable, DynamicPinningCallback {
        public final AtomicBoolean devicePresent = new AtomicBoolean(false);
        public final AtomicBoolean lockedOut = new AtomicBoolean(false);
        public final AtomicBoolean emptyLogins = new AtomicBoolean(false);
        public final UserProfile profile;

        public XTTestCallable(UserProfile profile) {
            this.profile = profile;
            // The profile is handed to CertificatePinningProvider only when pinning is both
            // mandatory and dynamic. This happens in the constructor, before any request the test
            // makes.
            if (CertificatePinningProvider.IsMandatory() && CertificatePinningProvider.IsDynamicPinningEnabled()) {
                CertificatePinningProvider.SetProfile(profile);
            }
        }


        /**
         * Any Throwable from call() turns into null, and the stack trace is printed only in
         * debuggable builds. Callers must therefore treat null as "no answer", which is different
         * from false.
         */
        @Override
        public Boolean getResult() {
            try {
                return call();
            } catch (Throwable e) {
                if (ApplicationContextProvider.IsDebugable()) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Completion target for XMPPAdapter.IsOnline. The result is stored before the event is
         * set, so the thread released by the event reads the stored value.
         */
        public static void onOnlineCheckResult(Boolean[] result, ManualResetEvent doneEvent, Profile profile, boolean onlineResult) {
            result[0] = onlineResult;
            doneEvent.set();
        }

        /**
         * Chooses the probe by the profile's current P2P flag.
         */
        @Override
        public Boolean call() {
            if (profile.isP2P()) {
                return checkViaP2P();
            } else {
                return checkViaHttp();
            }
        }

        /**
         * Two-step HTTP probe. First /action/welcomeGet identifies the device and its firmware;
         * then /action/login checks the credentials. An early false is returned for a lockout, a
         * 302 redirect, a device marker that does not fit the profile, or a parsed firmware type
         * that differs. emptyLogins is recorded first, whatever the outcome.
         */
        public final Boolean checkViaHttp() {
            emptyLogins.set(ConnectivityChecker.CheckForEmptyLogins(profile));

            // SSL profiles are probed over https only. Non-SSL profiles try http first and fall
            // back to https on 401 or 700, switching the profile to SSL when that fallback answers
            // 200.
            if (profile.isSsl()) {
                // SSL only
                WebRequestDescriptor wrd = NetworkUtil.TryDownload(String.format(Locale.ROOT, "https://%s:%d/action/welcomeGet", profile.getHost(), profile.getPort()), AuthMethod.Basic, profile.getUser(), profile.getPass());

                if (wrd != null && wrd.getResponseCode() == Integer.MAX_VALUE) {
                    // device reports a lockout
                    devicePresent.set(true);
                    lockedOut.set(true);
                    return false;
                }
                // A 200 marks the device as present before the body is checked, so a mismatch
                // still reports devicePresent true.
                if (wrd != null && wrd.getResponseCode() == 200) {
                    devicePresent.set(true);
                    String webResult = wrd.getResultString();
                    // A body containing the CTC-1815 marker is always rejected, whatever the
                    // profile's device type.
                    if (webResult.contains("CTC-1815")) {
                        // Device is a CTC-1815
                        return false;
                    }
                    if (webResult.contains("HPGW-G1") && profile.getDeviceType() != DeviceType.XT1Plus) {
                        // Generation 1 device, but the profile is not an XT1Plus
                        return false;
                    }
                    // Pulls the values of "em_ver" and "version" using the exact spaced form "key"
                    // : "value". The firmware string is the first word of version, a space, then
                    // em_ver. Example: version "V1.2 extra" and em_ver "X" give "V1.2 X".
                    if (webResult.contains("HPGW")) {
                        String hpgw = StringUtil.Intermediate(webResult, "\"em_ver\" : \"", "\"");
                        String xver = StringUtil.Intermediate(webResult, "\"version\" : \"", "\"");

                        // If either field is missing, the probe counts as a mismatch and returns
                        // false.
                        if (hpgw == null || xver == null) {
                            return false;
                        }
                        FirmwareVersion ver = FirmwareVersion.Parse(String.format("%s %s", StringUtil.BeforeFirst(xver.trim(), " "), hpgw.trim()));

                        // Only a version that parses and names another device type is rejected; an
                        // unparseable version lets the probe continue to the login check.
                        if (ver != null && ver.getDeviceType() != profile.getDeviceType()) {
                            return false;
                        }
                    }
                } else if (wrd != null && wrd.getResponseCode() == 302) {
                    devicePresent.set(true);
                    return false;
                }

            } else {
                // try unprotected HTTP, then SSL
                WebRequestDescriptor wrd = NetworkUtil.TryDownload(String.format(Locale.ROOT, "http://%s:%d/action/welcomeGet", profile.getHost(), profile.getPort()), AuthMethod.Basic, profile.getUser(), profile.getPass());

                // Same lockout handling as the SSL branch, applied to the plain http answer.
                if (wrd != null && wrd.getResponseCode() == Integer.MAX_VALUE) {
                    // device reports a lockout
                    devicePresent.set(true);
                    lockedOut.set(true);
                    return false;
                }

                // Same body checks as the SSL branch, applied to the plain http answer.
                if (wrd != null && wrd.getResponseCode() == 200) {
                    devicePresent.set(true);
                    String webResult = wrd.getResultString();
                    if (webResult.contains("CTC-1815")) {
                        // Device is a CTC-1815
                        return false;
                    }
                    if (webResult.contains("HPGW-G1") && profile.getDeviceType() != DeviceType.XT1Plus) {
                        // Generation 1 device, but the profile is not an XT1Plus
                        return false;
                    }
                    if (webResult.contains("HPGW")) {
                        String hpgw = StringUtil.Intermediate(webResult, "\"em_ver\" : \"", "\"");
                        String xver = StringUtil.Intermediate(webResult, "\"version\" : \"", "\"");

                        if (hpgw == null || xver == null) {
                            return false;
                        }
                        FirmwareVersion ver = FirmwareVersion.Parse(String.format("%s %s", StringUtil.BeforeFirst(xver.trim(), " "), hpgw.trim()));
                        if (ver != null && ver.getDeviceType() != profile.getDeviceType()) {
                            return false;
                        }
                    }
                } else if (wrd != null && wrd.getResponseCode() == 302) {
                    devicePresent.set(true);
                    return false;
                } else if(wrd != null && (wrd.getResponseCode() == 401 ||
                        wrd.getResponseCode() == 700)){

                    // try SSL + welcome
                    wrd = NetworkUtil.TryDownload(String.format(Locale.ROOT, "https://%s:%d/action/welcomeGet", profile.getHost(), profile.getPort()), AuthMethod.Basic, profile.getUser(), profile.getPass());

                    if (wrd != null && wrd.getResponseCode() == Integer.MAX_VALUE) {
                        // device reports a lockout
                        devicePresent.set(true);
                        lockedOut.set(true);
                        return false;
                    }
                    if (wrd != null && wrd.getResponseCode() == 200) {
                        devicePresent.set(true);
                        // Switching the profile to SSL here changes the scheme used by the login
                        // probe below, and the caller keeps the switched profile.
                        profile.setSsl(true);
                        String webResult = wrd.getResultString();
                        if (webResult.contains("CTC-1815")) {
                            // Device is a CTC-1815
                            return false;
                        }
                        if (webResult.contains("HPGW-G1") && profile.getDeviceType() != DeviceType.XT1Plus) {
                            // Generation 1 device, but the profile is not an XT1Plus
                            return false;
                        }
                        if (webResult.contains("HPGW")) {
                            String hpgw = StringUtil.Intermediate(webResult, "\"em_ver\" : \"", "\"");
                            String xver = StringUtil.Intermediate(webResult, "\"version\" : \"", "\"");

                            if (hpgw == null || xver == null) {
                                return false;
                            }
                            FirmwareVersion ver = FirmwareVersion.Parse(String.format("%s %s", StringUtil.BeforeFirst(xver.trim(), " "), hpgw.trim()));
                            if (ver != null && ver.getDeviceType() != profile.getDeviceType()) {
                                return false;
                            }
                        }
                    } else if (wrd != null && wrd.getResponseCode() == 302) {
                        devicePresent.set(true);
                        return false;
                    }
                }
             }

                // Check login + password validity
                WebRequestDescriptor wrd = NetworkUtil.TryDownload(String.format(Locale.ROOT, "%s://%s:%d/action/login", (profile.isSsl() ? "https" : "http"), profile.getHost(), profile.getPort()), AuthMethod.Basic, profile.getUser(), profile.getPass());
                // The login probe uses https when the profile is, or has just been switched to,
                // SSL. It is also reached when welcomeGet gave another code or nothing at all. A
                // null descriptor returns false and leaves devicePresent as it was.
                if (wrd == null) {
                    return false;
                }
                if (wrd.getResponseCode() == Integer.MAX_VALUE) {
                    // device reports a lockout
                    devicePresent.set(true);
                    lockedOut.set(true);
                    return false;
                }
                if (wrd.getResponseCode() != 200 && wrd.getResponseCode() != 302) {
                    // login+/action/login check failed
                    devicePresent.set(wrd.getResponseCode() > 0);
                    return false;
                }

            // Reached only when /action/login answered 200 or 302.
            devicePresent.set(true);
            return true;
    }

        @Nullable
    public final Boolean checkViaP2P(){
            final Boolean[] result = new Boolean[]{null};
            final ManualResetEvent doneEvent = new ManualResetEvent(false);

            try {
                XMPPAdapter.IsOnline(profile, (profile, onlineResult) -> onOnlineCheckResult(result, doneEvent, profile, onlineResult),
                        XMPPAdapter.DEFAULT_TIMEOUT);
                AwaiterUtils.awaitTimeout(doneEvent, XMPPAdapter.DEFAULT_TIMEOUT);
            } finally {
                // The guard avoids disposing the event a second time.
                if (!doneEvent.isDisposed()) {
                    doneEvent.dispose();
                }
            }

            // Only an explicit TRUE marks the device present; both null and false leave it absent.
            devicePresent.set(Boolean.TRUE.equals(result[0]));
                return result[0];
        }

        @Override
        public boolean isDevicePresent() {
            return devicePresent.get();
        }

        @Override
        public boolean isLockedOut() {
            return lockedOut.get();
        }

        /**
         * Answers every certificate mismatch during the test with false.
         */
        @Override
        public Boolean onCertificateMismatch(@NonNull String oldHostName, @NonNull X509Certificate newServerCert) {
            return false;
        }

        /**
         * Defers to the interface's default handling of a newly pinned certificate.
         */
        @Override
        public void onNewCertificatePinned(X509Certificate newPinnedCertificate) {
            DynamicPinningCallback.super.onNewCertificatePinned(newPinnedCertificate);
        }
    }

    /**
     * Turns the ICE connection on and off with the launcher activity's lifecycle, and does so only
     * while P2P is allowed in PersistentSettings. The launcher is recognized by the canonical
     * class name learned from the first LauncherActivity that is created.
     */
    public static class ActivityLifecycleWrapper implements Application.ActivityLifecycleCallbacks {
        public String launcherClassName = null;

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
            if (PersistentSettings.GetAllowP2P()) {
                // launcherClassName is learned only once. Later activities are matched against it
                // by canonical class name, not by instanceof.
                if (launcherClassName == null & (activity instanceof LauncherActivity)) {
                    launcherClassName = activity.getClass().getCanonicalName();
                }
                // Creating the launcher activity enables ICE right away, before the start and
                // resume callbacks do the same again.
                if (launcherClassName != null && launcherClassName.equals(activity.getClass().getCanonicalName())) {
                    IceConnectionManager.SetEnabled(true);
                }
            }
        }

        /**
         * Predicate used with CollectionsUtil.Count to count live activities of the launcher
         * class.
         */
        private boolean isLauncherActivity(Activity activity) {
            return activity != null && launcherClassName.equals(activity.getClass().getCanonicalName());
        }

        /**
         * Any activity being destroyed triggers a cleanup attempt, and ModuleLoader.CanCleanUp
         * decides whether it actually runs.
         */
        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            if (ModuleLoader.CanCleanUp()) {
                ModuleLoader.CleanUp();
            }
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            if (PersistentSettings.GetAllowP2P()) {

                if (launcherClassName != null && launcherClassName.equals(activity.getClass().getCanonicalName())) {
                    // ICE is shut down only when the paused activity is the only live launcher
                    // instance, no web view is holding the connection open and no file transfer is
                    // queued. Example: with two launcher instances stacked, pausing the top one
                    // counts 2 and the connection stays up.
                    int activityCount = CollectionsUtil.Count(ApplicationContextProvider.GetActivities(), this::isLauncherActivity);
                    if (activityCount == 1) {
                        if (!CustomWebView.PreventConnectionShutdown() && FileTransferManager.Size() == 0) {
                            IceConnectionManager.SetEnabled(false);
                        }
                    }
                }
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // Resuming the launcher re-enables ICE and resumes XMPP, reversing the shutdown done
            // on pause or stop.
            if(PersistentSettings.GetAllowP2P()) {
                if (launcherClassName != null && launcherClassName.equals(activity.getClass().getCanonicalName())) {
                    IceConnectionManager.SetEnabled(true);
                    XMPPAdapter.Resume();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
            /* Ignore */
        }

        /**
         * Same class-name predicate as isLauncherActivity, used for the stop count.
         */
        private boolean isLauncherActivityStopped(Activity activity){
            return activity != null && launcherClassName.equals(activity.getClass().getCanonicalName());
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            if (PersistentSettings.GetAllowP2P()) {
                // Starting the launcher re-enables ICE and resumes XMPP, which onActivityStopped
                // may have paused.
                if (launcherClassName != null && launcherClassName.equals(activity.getClass().getCanonicalName())) {
                    IceConnectionManager.SetEnabled(true);
                    XMPPAdapter.Resume();
                }
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            if (PersistentSettings.GetAllowP2P()) {
                if (launcherClassName != null && launcherClassName.equals(activity.getClass().getCanonicalName())) {
                    // The same single-instance rule as in onActivityPaused applies here.
                    int activityCount = CollectionsUtil.Count(ApplicationContextProvider.GetActivities(), this::isLauncherActivityStopped);
                    if (activityCount == 1) {
                        if (!CustomWebView.PreventConnectionShutdown() && FileTransferManager.Size() == 0) {
                            IceConnectionManager.SetEnabled(false);
                            // Unlike the pause handler, stopping also pauses XMPP. The pause runs
                            // through Async.Start, so it does not block the lifecycle callback.
                            Async.Start(XMPPAdapter::Pause);
                        }
                    }
                }
            }
        }
    }

    /**
     * One login attempt. login() stores the profile that the pass methods read. cancelled is
     * volatile because cancel() can be called from another thread than the one running the passes.
     * getLoginTask creates a fresh task each time, so a cancelled flag never carries over to the
     * next attempt.
     */
    public static class XTLoginTask implements LoginTask {

        public UserProfile profile;

        /**
         * Created lazily by loadLanguageFile and reused if the language pass runs again on this
         * task.
         */
        public LanguageAdapter languageAdapter = null;

        public volatile boolean cancelled = false;

        @Override
        public void initialize() {
        }

        @Override
        public void cancel() {
            // The flag is read before login starts, at the top of each login pass and before each
            // Requestor download.
            cancelled = true;
            XMPPAdapter.Disconnect();
        }

        /**
         * Static accessor that Requestor uses to check the owning task for cancellation.
         */
        public static boolean isCancelled(XTLoginTask task) {
            return task.cancelled;
        }

        @Override
        public void login(@NonNull UserProfile profile, @Nullable ProgressReporter progressReporter) throws LoginException {

            // Single-element holder shared by the pass methods as an out-parameter. Null or empty
            // means no error so far, and any other text becomes the LoginException message.
            final String[] resultText = new String[]{null};
            this.profile = profile;

            if (cancelled) {
                throw new LoginException(Strings.Get(R.string.loginCanceled));
            }

            // The path is chosen by ProfilesManager.IsOriginallyP2P, not by profile.isP2P() as in
            // XTTestCallable.call.
            if (ProfilesManager.IsOriginallyP2P(profile)) {
                loginViaP2P(this.profile, progressReporter, resultText);
            } else {
                loginDirect(this.profile, progressReporter, resultText);
            }
        }

        public final void loginDirect(UserProfile profile, ProgressReporter progressReporter, String[] resultText)
                throws LoginException {
            // performDirectLogin either returns true or throws its own LoginException carrying the
            // server-derived message.
            if (!performDirectLogin(profile, progressReporter, resultText)) {
                throw new LoginException(Strings.Get(R.string.connectionFailed));
            }
            // A failed pass throws with whatever text the failing pass left in resultText.
            if (!runLoginPasses(profile, progressReporter, resultText)) {
                throw new LoginException(resultText[0]);
            }
        }

        public final void loginViaP2P(UserProfile profile, ProgressReporter progressReporter, String[] resultText)
                throws LoginException {
            // The P2P path does not run runLoginPasses. Firmware version and language file are
            // handled by LanguageAdapterUpdater during XMPPAdapter.Login, and policy, user name
            // and offset by performP2PLogin.
            if (!performP2PLogin(profile, progressReporter, resultText)) {
                throw new LoginException(Strings.Get(R.string.connectionFailed));
            }
            // as pass 5 of runLoginPasses: the firmware version is set by LanguageAdapterUpdater during the login
            ProfilesManager.SetLoggedIn(true);
            // The three settings lookups run after SetLoggedIn. Their return values are dropped
            // and any Throwable is swallowed, so a settings failure never fails the login. The
            // order here (dashboard, menu, app) differs from pass 5 of runLoginPasses (menu,
            // dashboard, app).
            try {
                SettingsManager.GetActiveDashboardConfig();
            } catch (Throwable ignored) {
                String tag = getTag();
            }
            try {
                SettingsManager.GetActiveMenuConfig();
            } catch (Throwable ex) {
                String tag = getTag();
            }
            try {
                SettingsManager.GetActiveAppConfig();
            } catch (Throwable ignored) {
                String tag = getTag();
            }
        }

        /**
         * Runs the XMPP login with LanguageAdapterUpdater attached, then accepts it only if the
         * login succeeded and all of these hold: firmware version present and of the profile's
         * device type, language file loaded, and token, user name and policy all present. On
         * success it stores offset, policy and web user name in ProfilesManager and the token in
         * both XMPPAdapter and JSONAdapter. Only the wrong-model case writes message[0]; other
         * failures leave it so the caller falls back to connectionFailed.
         */
        public static boolean performP2PLogin(UserProfile profile, @NonNull ProgressReporter progressReporter, String[] message) {
            LanguageAdapter updater = new LanguageAdapter(profile);
            P2PLogin p2pLogin = XMPPAdapter.Login(profile, 17500, new LanguageAdapterUpdater(updater), progressReporter);
            if (!p2pLogin.await()) {
                String tag = getTag();
                return false;
            }

            if (p2pLogin.succeeded()) {
                FirmwareVersion fwVersion = p2pLogin.getFirmwareVersion();
                if (fwVersion == null) {
                    return false;
                }
                if (fwVersion.getDeviceType() != profile.getDeviceType()) {
                    message[0] = Strings.Get(R.string.wrongModel);
                    return false;
                }

                // FileLoaded was set by LanguageAdapterUpdater.run during XMPPAdapter.Login, so
                // this reads the outcome of that update.
                if (!LanguageAdapter.FileLoaded) {
                    return false;
                }
                String oAuthToken = p2pLogin.getToken();
                String userName = p2pLogin.getName();
                XTPolicy policy = XTPolicy.Parse(p2pLogin.getPolicy());

                // All three values are needed: a null or empty token, a blank user name or an
                // unparseable policy each reject the login.
                if (StringUtil.IsNullOrEmpty(oAuthToken) || StringUtil.IsNullOrWhitespace(userName) || policy == null) {
                    return false;
                }

                ProfilesManager.SetGmtOffset(p2pLogin.getDateTimeOffset());
                ProfilesManager.SetPolicy(policy.getValue());
                ProfilesManager.SetWebUsername(userName);
                // The same token is stored for XMPP and for JSON requests, so later adapter calls
                // authenticate over either transport.
                XMPPAdapter.SetToken(oAuthToken);
                JSONAdapter.SetToken(oAuthToken);
                return true;
            }
            String tag = getTag();
            return false;
        }

        public static boolean performDirectLogin(UserProfile profile, @NonNull ProgressReporter progressReporter,
                                                  String[] message) throws LoginException {
            // The login endpoint is probed only if the welcome page check returned no message. A
            // "MOVED" result reports the panel reset through the progress reporter but is still
            // non-empty, so it then ends in the LoginException below with that text.
            message[0] = checkWelcomeWithRetry(profile);
            if (StringUtil.IsNullOrEmpty(message[0])) {
                message[0] = checkLoginEndpointWithRetry(profile);
                if (StringUtil.Equals("MOVED", message[0])) {
                    progressReporter.onProgressUpdate(Strings.Get(R.string.panel_resetted));
                }
            }
            if (!StringUtil.IsNullOrEmpty(message[0])) {

                if (ApplicationContextProvider.IsDebugable()) {
                    String tag = getTag();
                }

                throw new LoginException(message[0]);
            }
            if (ApplicationContextProvider.IsDebugable()) {
                String tag = getTag();
            }

            // The token is fetched only after both checks pass and is kept in JSONAdapter for
            // later JSON requests.
            String token = MiscUtil.RetrieveToken(profile);
            JSONAdapter.SetToken(token);
            return true;
        }

        @Nullable
        public static String checkWelcomeWithRetry(UserProfile profile) {
            // Null means the welcome page is fine. The "CERTIFICATE" marker from checkWelcomePage
            // is turned into the localized certificate message without a retry. Any other error is
            // retried once and the second result wins.
            String result = checkWelcomePage(profile);
            if (result != null) {
                if ("CERTIFICATE".equals(result)) {
                    return Strings.Get(R.string.certificate_expired_or_unknown);
                }
                result = checkWelcomePage(profile);
            }
            return result;
        }

        @Nullable
        public static String checkLoginEndpointWithRetry(UserProfile profile) {
            // "MOVED" is returned without a retry because a redirect will not change. Other errors
            // get one more attempt.
            String result = checkLoginEndpoint(profile);
            if (result != null && !"MOVED".equals(result)) {
                result = checkLoginEndpoint(profile);
            }
            return result;
        }

        /**
         * Returns null for 200, "MOVED" for 302, and otherwise a localized message from
         * errorMessageFor. Any exception, including one from building the URI, is returned as its
         * message.
         */
        @Nullable
        public static String checkLoginEndpoint(UserProfile profile) {
            try {
                String result = profile.buildUri("/action/login");
                WebRequestDescriptor wrd = NetworkUtil.DownloadString(result, AuthMethod.Basic, profile.getUser(), profile.getPass());
                if (wrd.getResponseCode() == 302) {

                    if (ApplicationContextProvider.IsDebugable()) {
                        String tag = getTag();
                    }
                    return "MOVED";
                } else if (wrd.getResponseCode() != 200) {
                    return errorMessageFor(wrd.getResponseCode(), wrd.getException());
                }
            } catch (Exception ex) {
                return ex.getMessage();
            }
            return null;
        }

        @Nullable
        public static String checkWelcomePage(UserProfile profile) {
            try {
                String url = profile.buildUri("/action/welcomeGet");
                WebRequestDescriptor wrd = NetworkUtil.DownloadString(url, AuthMethod.Basic, profile.getUser(), profile.getPass());

                int resultCode = wrd.getResponseCode();
                Exception ex = wrd.getException();

                // The unverified-peer check runs before the status code is looked at, so a
                // certificate problem is reported as the "CERTIFICATE" marker that
                // checkWelcomeWithRetry recognizes.
                if (ex instanceof SSLPeerUnverifiedException) {
                    return "CERTIFICATE";
                }

                if (resultCode == 401) {
                    // retry once
                    wrd = NetworkUtil.DownloadString(url, AuthMethod.Basic, profile.getUser(), profile.getPass());
                    resultCode = wrd.getResponseCode();
                    ex = wrd.getException();
                }

                if (resultCode == 302) {
                    // device was reset
                    throw new Exception(Strings.Get(R.string.panel_resetted));
                } else if (resultCode == 200) {
                    String jsonData = wrd.getResultString();
                    if (jsonData.startsWith("<!DOCTYPE")) {
                        throw new Exception(Strings.Get(R.string.panel_resetted));
                    } else if (jsonData.startsWith("/*-secure-") && jsonData.endsWith("*/")) {
                        throw new Exception(Strings.Get(R.string.wrongModel));
                    } else {
                        // getJSONObject and getString throw JSONException when "updates" or
                        // "version" is missing; the outer catch returns that text as the error.
                        JSONObject wecomeInfo = new JSONObject(jsonData);
                        JSONObject updatesInfo = wecomeInfo.getJSONObject("updates");
                        String versionString = updatesInfo.getString("version");
                        FirmwareVersion version = FirmwareVersion.Parse(versionString);

                        // A version that fails to parse counts as a wrong model too.
                        if (version == null || !Objects.equals(profile.getDeviceType(), version.getDeviceType())) {
                            throw new Exception(Strings.Get(R.string.wrongModel));
                        }
                    }
                } else {
                    // Every status other than 200 and 302 is turned into a localized message,
                    // using the exception when the status is -1.
                    throw new Exception(errorMessageFor(resultCode, ex));
                }
            } catch (Exception ex) {
                return ex.getMessage();
            }

            return null;
        }

        /**
         * Maps a status to a localized message: 401 gives unauthorized, Integer.MAX_VALUE gives
         * connectionFailed, and -1 with a CertificateException or SSLException gives the
         * certificate message. Every other case also falls back to connectionFailed, so the result
         * is never null.
         */
        @NonNull
        public static String errorMessageFor(int resultCode, @Nullable Exception ex) {
            if (ApplicationContextProvider.IsDebugable()) {
                StringBuilder sb = new StringBuilder();
                sb.append("code: ").append(resultCode);
            }
            String result = null;

            if (resultCode == 401) {
                result = Strings.Get(R.string.unauthorized);
            } else if (resultCode == Integer.MAX_VALUE) {
                result = Strings.Get(R.string.connectionFailed);
            } else if (resultCode == 401) {
                result = Strings.Get(R.string.invalid_credentials);
            } else if (resultCode == -1 && (ex instanceof CertificateException || ex instanceof SSLException)) {
                result = Strings.Get(R.string.certificate_expired_or_unknown);
            }

            if (result == null) {
                result = Strings.Get(R.string.connectionFailed);
            }

            return result;
        }

        /**
         * Runs six passes, 0 to 5, in a fixed order. The firmware check comes first, so a required
         * update stops the login before anything else is loaded. At the top of each iteration a
         * cancellation is turned into the loginCanceled message, and any non-empty resultText ends
         * the loop with false.
         */
        public final boolean runLoginPasses(@NonNull UserProfile profile, @NonNull ProgressReporter progressReporter, @NonNull String[] resultText) {
            int pass = 0;
            while (pass < 6) {
                if (cancelled) {
                    resultText[0] = Strings.Get(R.string.loginCanceled);
                }
                if (!StringUtil.IsNullOrEmpty(resultText[0])) {
                    return false;
                }
                switch (pass) {
                    case 0:
                        progressReporter.onProgressUpdate(Strings.Get(R.string.login_pass1));
                        checkFirmware(false, resultText);
                        break;
                    case 1:
                        progressReporter.onProgressUpdate(Strings.Get(R.string.login_pass2));
                        loadLanguageFile(resultText);
                        break;
                    case 2:
                        progressReporter.onProgressUpdate(Strings.Get(R.string.login_pass4));
                        loadPasswordPolicy(resultText);
                        break;
                    case 3:
                        progressReporter.onProgressUpdate(Strings.Get(R.string.login_pass5));
                        syncTimezone(resultText);
                        break;
                    case 4:
                        progressReporter.onProgressUpdate(Strings.Get(R.string.login_pass6));
                        checkPlayServices(resultText);
                        break;
                    case 5:
                        // The last pass copies the profile's firmware version into ProfilesManager
                        // and marks the session logged in. It needs both that version and an
                        // active user, and writes "Internal error" otherwise.
                        FirmwareVersion fwVersion = profile.getFirmwareVersion();
                        UserProfile active = ProfilesManager.GetActiveUser();
                        if (fwVersion == null || active == null) {

                            String tag = getTag();
                            resultText[0] = "Internal error";
                        } else {
                            ProfilesManager.SetFirmwareVersion(fwVersion);
                            ProfilesManager.SetLoggedIn(true);
                        }

                        // The settings lookups swallow every Throwable, so a broken configuration
                        // does not undo the login that was just marked.
                        try {
                            SettingsManager.GetActiveMenuConfig();
                        } catch (Throwable ignored) {
                            String tag = getTag();
                        }
                        try {
                            SettingsManager.GetActiveDashboardConfig();
                        } catch (Throwable ignored) {
                            String tag = getTag();
                        }
                        try {
                            SettingsManager.GetActiveAppConfig();
                        } catch (Throwable ignored) {
                            String tag = getTag();
                        }
                        break;
                }
                pass++;
            }
            return true;
        }

        /**
         * This pass never writes resultText, so it cannot fail the login. Without a context it
         * does nothing.
         */
        public final void checkPlayServices(@NonNull String[] resultText) {
            if (profile == null) {
                return;
            }
            Context context = ApplicationContextProvider.GetContext();
            if (context != null) {
                GCMHelper.CheckPlayServices(context);
            }
        }

        /**
         * Reads /action/changePasswdGet, where "updates" may be a single object or an array. For
         * an array, the entry with the highest policy wins, starting from 1, and ties go to the
         * later entry because of >=. Example: [{a,1},{b,3},{c,3}] gives user c with policy 3. An
         * array whose policies are all 0 leaves the user name empty, which yields the
         * parsing-failed message. Without a profile, resultText is set to "", which still counts
         * as no error.
         */
        public final void loadPasswordPolicy(@NonNull String[] resultText) {
            if (profile != null) {
                JSONObject root;
                String userName = "";

                // Null here means both download attempts came back empty, or the task was
                // cancelled.
                String passwordResult = Requestor.request(this, profile.buildUri("/action/changePasswdGet"), profile);

                if (passwordResult == null) {
                    resultText[0] = Strings.Get(R.string.login_error_policy_failed);
                    return;
                }

                try {
                    root = new JSONObject(passwordResult);
                    JSONObject updates = root.optJSONObject("updates");
                    int highestPolicy = 1;
                    if (updates != null) {
                        // A single "updates" object is taken as is; a missing "name" or "policy"
                        // throws and is reported through the JSONException branch.
                        userName = updates.getString("name");
                        highestPolicy = updates.getInt("policy");
                    } else {
                        JSONArray updatesArray = root.optJSONArray("updates");
                        if (updatesArray != null) {
                            for (int i = 0; i < updatesArray.length(); i++) {
                                JSONObject currentUpdate = updatesArray.getJSONObject(i);
                                String currentUserName = currentUpdate.getString("name");
                                int currentPolicy = currentUpdate.getInt("policy");
                                if (currentPolicy >= highestPolicy) {
                                    highestPolicy = currentPolicy;
                                    userName = currentUserName;
                                }
                            }
                        }
                    }
                    if (userName == null || userName.isEmpty() || StringUtil.IsNullOrWhitespace(userName)) {
                        resultText[0] = Strings.Get(R.string.login_error_policy_parsing_failed);
                    } else {
                        ProfilesManager.SetPolicy(highestPolicy);
                        ProfilesManager.SetWebUsername(userName);
                    }
                } catch (JSONException e) {
                    // The exception's toString() becomes the login error text.
                    resultText[0] = e.toString();
                    return;
                }
            } else {
                resultText[0] = "";
            }
        }

        @Override
        public void onFailure() {
            // Only the logged-in flag is cleared; tokens already stored are left in place.
            ProfilesManager.SetLoggedIn(false);
        }

        @Override
        public void onSuccess() {
            // A task cancelled after its passes succeeded skips all post-login work.
            if (!cancelled) {
                // The sensor provider is unlocked, cleared of the previous session's data and then
                // started, in that order.
                SensorDataProvider.Unlock();
                SensorDataProvider.Clear();
                SensorDataProvider.Start();
                applyOrientationLock();

                // Push registration runs only when GCM is available and the profile has push
                // enabled.
                if (ProfilesManager.IsGcmAvailable() && profile.isPushOn()) {
                    final IPushAdapter adapter = AdapterManager.GetPushAdapter();

                    if (adapter != null) {
                        adapter.setContext(ApplicationContextProvider.GetCurrentActivity());
                        // The listener disposes the adapter in both outcomes, after registerForGCM
                        // on success and directly on a connection failure. update() is called only
                        // after the listener is set, so its result cannot be missed.
                        adapter.setOnGetListener(new WeakOnGetListener<IPushAdapter>(adapter) {
                            @Override
                            public void onDataChange(@NonNull IPushAdapter adapter) {
                                adapter.registerForGCM();
                                adapter.dispose();
                            }

                            @Override
                            public void onConnectionFailed(@NonNull IPushAdapter adapter, int httpReturnCode,
                                                           @NonNull String requestedUrl, @Nullable String adapterDataName,
                                                           @Nullable String exceptionText) {
                                adapter.dispose();
                            }
                        });
                        adapter.update();
                    }
                }
            }
        }

        /**
         * Reads the active app config as an XTAppConfig. Portrait lock forces portrait. Otherwise
         * the orientation is unlocked only for activities that implement OrientationProvider and
         * report that they are not mobile; mobile activities keep their current setting.
         * Throwables inside the try are printed and ignored.
         */
        public final void applyOrientationLock() {
            XTAppConfig appConfig = (XTAppConfig) SettingsManager.GetActiveAppConfig();
            if (appConfig == null) {
                String tag = getTag();
                return;
            }
            try {
                Activity activity = ApplicationContextProvider.GetCurrentActivity();
                if (activity != null) {
                    if (appConfig.getLockPortrait()) {
                        ViewUtil.ForcePortrait(activity);
                    } else if ((activity instanceof OrientationProvider)) {
                        if (!((OrientationProvider) activity).isMobile()) {
                            ViewUtil.UnlockScreenOrientation(activity);
                        }
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        public final void loadLanguageFile(@NonNull String[] resultText) {
            if (profile != null) {
                if (languageAdapter == null) {
                    languageAdapter = new LanguageAdapter(profile);
                }
                // The assignment stores the update result in the static FileLoaded flag and tests
                // it in one step. performP2PLogin reads that same flag.
                if (!(LanguageAdapter.FileLoaded = languageAdapter.update())) {
                    resultText[0] = Strings.Get(R.string.login_error_languagefile_failed);
                }
            }
        }

        public final void syncTimezone(@NonNull String[] resultText) {
            if (profile != null) {
                String time = null;

                // P2P profiles fetch the time over XMPP, and any exception leaves time null. Other
                // profiles use the retrying HTTP Requestor.
                if (profile.isP2P()) {
                    try {
                        time = XMPPAdapter.TrySend(profile, "/action/datetimeGet");
                    } catch (Exception ex) {
                        /* Ignore */
                    }
                } else {
                    time = Requestor.request(this, profile.buildUri("/action/datetimeGet"), profile);
                }

                if (time == null) {
                    resultText[0] = Strings.Get(R.string.login_error_timezone_failed);
                } else {
                    // Takes the text between offset" : " and the next quote. Example: "offset" :
                    // "+01:00" gives "+01:00". The separator must include the spaces, because this
                    // response is not compacted the way checkFirmware compacts its response.
                    String gmtOffset = StringUtil.Intermediate(time, "offset\" : \"", "\"");
                    ProfilesManager.SetGmtOffset(gmtOffset);
                }
            } else {
                resultText[0] = "";
            }
        }

        /**
         * Runs during XMPPAdapter.Login with the firmware version the panel reported. A null
         * version is ignored. Otherwise it stores the version in ProfilesManager and loads the
         * language file for it, recording success or failure in LanguageAdapter.FileLoaded for
         * performP2PLogin to check.
         */
        public static class LanguageAdapterUpdater extends ParametrizedRunnable<FirmwareVersion> {

            public final LanguageAdapter adapter;

            @Override
            public void run(@Nullable FirmwareVersion version) {
                if (version == null) {
                    return;
                }
                ProfilesManager.SetFirmwareVersion(version);
                try {
                    LanguageAdapter.FileLoaded = adapter.update(version);
                } catch (Exception ex) {
                    LanguageAdapter.FileLoaded = false;
                    ex.printStackTrace();
                }
            }

            public LanguageAdapterUpdater(LanguageAdapter adapter) {
                this.adapter = adapter;
            }
        }

        /**
         * Tries /action/firmwareCheck first, where the version sits under curr_ver, and falls back
         * to /action/firmwareGet, where it sits under xver. The parsed version is stored even when
         * it is null. A version below the minimum yields the update-needed text plus the raw
         * response when the server offers a newer version and new_avail is "1", and the
         * manual-update text otherwise.
         */
        public final void checkFirmware(boolean isRetry, @NonNull String[] resultText) {
            if (profile != null) {
                FirmwareVersion version = null;
                String verToken = null;

                String response = Requestor.request(this, profile.buildUri("/action/firmwareCheck"), profile);
                if (StringUtil.IsNullOrEmpty(response)) {
                    response = Requestor.request(this, profile.buildUri("/action/firmwareGet"), profile);

                    if (response == null || StringUtil.IsNullOrEmpty(response)) {
                        resultText[0] = Strings.Get(R.string.login_error_firmware_failed);
                        return;
                    }
                    verToken = "xver\":\"";
                } else {
                    verToken = "curr_ver\":\"";
                }
                // Removing " : " lets the quoted-key tokens match both spaced and compact JSON.
                // Example: "curr_ver" : "X" becomes "curr_ver":"X", and the token curr_ver":" is
                // then followed by X.
                String compactResponse = response.replace(" : ", ":");

                String verString = StringUtil.Intermediate(compactResponse, verToken, "\"");
                if (!StringUtil.IsNullOrEmpty(verString)) {
                    version = FirmwareVersion.Parse(verString);
                    ProfilesManager.SetFirmwareVersion(version);

                    // A version that meets the minimum, or one that does not parse, leaves
                    // resultText untouched, so the pass succeeds.
                    if (version != null && !version.isMinimumVersion()) {
                        String serverVersionString = StringUtil.Intermediate(compactResponse, "server_ver\":\"", "\"");
                        String newAvailable = StringUtil.Intermediate(compactResponse, "new_avail\":\"", "\"");
                        FirmwareVersion serverVersion = FirmwareVersion.Parse(serverVersionString);

                        if (serverVersion != null && serverVersion.isNewer(version) && "1".equals(newAvailable)) {
                            resultText[0] = Strings.Get(R.string.firmware_update_needed) + response;
                        } else {
                            resultText[0] = Strings.Get(R.string.firmware_update_manual);
                        }
                    }
                } else {
                    resultText[0] = Strings.Get(R.string.login_error_firmware_failed);
                }
            } else {
                resultText[0] = "";
            }
        }

        /**
         * Performs GET requests for the login task, retrying once on an empty response.
         */
        public static class Requestor {
            /**
             * Used only to check whether the owning task has been cancelled.
             */
            public final XTLoginTask loginTask;
            /**
             * Constructor for Requestor class
             *
             * @param loginTask Login task this is created relative to
             */
            public Requestor(XTLoginTask loginTask) {
                this.loginTask = loginTask;
            }

            /**
             * Download the response to a GET request from {@code url} on the device described by {@code profile}
             *
             * @param loginTask Task firing this request
             * @param url       URL to download response from
             * @param profile   Profile of the device to be queried
             * @return Response or null
             */
            @Nullable
            public static String request(XTLoginTask loginTask, String url, Profile profile) {
                Requestor requestor = new Requestor(loginTask);
                return requestor.downloadWithRetry(url, profile);
            }

            /**
             * Download the response to a GET request from {@code url} on the device described by {@code profile}
             *
             * @param url      URL to download response from
             * @param profile  Profile of the device to be queried
             * @return Response or null
             */
            @Nullable
            public String downloadWithRetry(String url,  Profile profile) {
                // Cancellation is checked once, before the first download; the retry itself does
                // not recheck it.
                if (XTLoginTask.isCancelled(loginTask)) {
                    return null;
                }

                String result = NetworkUtil.TryDownloadString(url, AuthMethod.Basic, profile.getUser(), profile.getPass());
                if (StringUtil.IsNullOrEmpty(result)) {
                    // First try failed - try a second time
                    result = NetworkUtil.TryDownloadString(url, AuthMethod.Basic, profile.getUser(), profile.getPass());
                }

                return result;
            }
        }
    }

    @Override
    public boolean canCleanUp() {
        // Counts the running ModalService instances. Cleanup is allowed only when none are
        // running, and the count is read again for the return value.
        int turnRegistrars = ModalService.RunningInstances();
        String tag = getTag();
        StringBuilder sb = new StringBuilder();
        sb.append(tag).append(" detected ").append(turnRegistrars).append(" instances of ").append(ModalService.class.getSimpleName());
        return ModalService.RunningInstances() == 0;
    }

    /**
     * Nothing is held by this registrar that needs releasing.
     */
    @Override
    public void cleanUp() {
    }

    @Nullable
    @Override
    public Fragment instantiate(@NonNull String nextTag, @Nullable String arg) {
        // Maps an interaction tag to a new fragment and returns null for unknown tags. The menu
        // tags UnlockGrid, Logout, StartManualLink and StartFAQLink have no case here, so they
        // yield null. The tags from getWizardFlow all have cases.
        switch (nextTag) {
            case "GotoHome":
                return HomeFragment.newInstance();
            case "GotoCameras":
                return CamerasFragment.newInstance(arg);
            case "GotoCameraEdit":
                // This tag needs a numeric argument: null throws IllegalStateException, and
                // non-numeric text makes Integer.parseInt throw NumberFormatException.
                if (arg == null) {
                    throw new IllegalStateException("GotoCameraEdit: parameter is required.");
                }
                return CameraEditFragment.newInstance(Integer.parseInt(arg));
            case "GotoSettings":
                return SettingsFragment.newInstance(arg);
            case "GotoSensors":
                return SensorsFragment.newInstance(arg);
            case "GotoPss":
                return PSSFragment.newInstance();
            case "WizardPage1":
                return WizardPage1.newInstance();
            case "WizardPage2":
                return WizardPage2.newInstance();
            case "WizardPage3Manual":
                return WizardPage3Manual.newInstance();
            case "WizardPage5Password":
                return WizardPage5PasswordXT.newInstance();
            case "WizardPage6XT":
                return WizardPage6XTUpdate.newInstance();
            case "WizardPageDiscoveryNode":
                return WizardPageDiscoveryNodeXT.newInstance();
            case "WizardPage7XT":
                return WizardPage7XT.newInstance();
            case "WizardPage8XT":
                return WizardPage8XT.newInstance();
            case "WizardPage9XT":
                return WizardPage9XT.newInstance();
            case "WizardPage9XTWeb":
                return WizardPage9XTWeb.newInstance();
            case "WizardPage10XT":
                return WizardPage10XT.newInstance();
            case "WizardPageEnd":
                return WizardPageEnd.newInstance();
            case "GotoLogs":
                return LogsFragment.newInstance();
            case "GotoAppSettings":
                return AppSettingsFragment.newInstance();
            case "GotoImpressum":
                return ImpressumFragment.newInstance();
            case "GotoDatenschutz":
                return DatenschutzFragment.newInstance();
            case "GotoFirmwareUpdate":
                return FirmwareUpdateFragment.newInstance();
            case "GotoManualFirmwareUpdate":
                return ManualFirmwareUpdateFragment.newInstance();
            case "GotoWebInterface":
                return WebsiteFragment.newInstance(arg);
            case "GotoGenericWebsite":
                return GenericWebsiteFragment.newInstance(arg);
            case "GotoScenes":
                return ScenesFragment.newInstance();
            case "GotoPush":
                return PushFragment.newInstance();
            case "GotoAddSensor":
                return AddSensorFragment.newInstance();
            case "GotoSensorEdit":
                return SensorEditFragment.newInstance(arg);
            case "GotoCameraWizard":
                // Same numeric-argument rule as GotoCameraEdit.
                if (arg == null) {
                    throw new IllegalStateException("GotoCameraEdit: parameter is required.");
                }
                return CamWizardFragment.newInstance(Integer.parseInt(arg));
            case "GotoWebShop":
                return WebShopFragment.newInstance();
            // The scenes-settings tag opens the same ScenesFragment as GotoScenes.
            case "GotoScenesSettings":
                return ScenesFragment.newInstance();
            case "GotoPssGroups":
                return PssGroupFragment.newInstance(arg);
            case "GotoSensorStatus":
                return SensorStatusFragment.newInstance(arg);
            case "GotoAutomations":
                return AutomationFragment.newInstance();
            case "GotoWalkTest":
                return WalkTestFragment.newInstance();
            case "GotoAppConfig":
                return AppConfigFragment.newInstance();
            case "CamWizardPassword":
                return CamWizardPassword.newInstance();
            case "CamWizardName":
                return CamWizardName.newInstance();
            case "CamWizardChannel":
                return CamWizardChannel.newInstance();
            case "TestCamLogin":
                return TestCamLogin.newInstance();
            case "WizardPageTestNodeLogin":
                return TestXTNodeLogin.newInstance();
            case "CamWizardDiscovery":
                return CamWizardDiscovery.newInstance();
            case "CamWizardManualUrl":
                return CamWizardUrl.newInstance();
            case "CamWizardFinish":
                return CamWizardFinish.newInstance();
            case "WizardPage4HostAdrManual":
                return WizardPage4HostAdrManual.newInstance();
            case "WizardPage4HostAdrSource":
                return WizardPage4HostAdrSource.newInstance();
            case "WizardPage6P2P":
                return WizardPage6P2P.newInstance();
            case "GotoPossibilities":
                return PossibilitiesFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    @NonNull
    public String getMainFragmentInteraction() {
        // Tag that instantiate resolves to HomeFragment.
        return "GotoHome";
    }

    @Override
    @Nullable
    public ImageQualityFactory<?> getImageQualityFactory() {
        return null;
    }

    /**
     * Resolves the current local address of the profile's device via XT auto discovery,
     * matching the discovered node's uid against the profile's host.
     */
    public static class XTP2PTransformer extends DisposableClass implements Runnable, DiscoveryCallback, ActiveProfileTransformer {

        /**
         * doneEvent is non-null while a lookup is in flight. It is set, disposed and cleared when
         * a match is found, when discovery ends or on dispose, so the next transform call starts a
         * new lookup. hostProfile and resultProfile are separate clones of the input, and only
         * resultProfile is changed.
         */
        public ManualResetEvent doneEvent = null;
        public UserProfile hostProfile = null;
        public UserProfile resultProfile = null;

        @Override
        public void dispose() {
            // Setting the event before disposing it releases any thread blocked in transform.
            if (doneEvent != null) {
                doneEvent.set();
            }
            if (doneEvent != null) {
                doneEvent.dispose();
            }
            doneEvent = null;
            super.dispose();
        }

        @Override
        public void onDeviceDiscovered(AutoDiscovery autoDiscovery, DiscoveryNode node) {
            // Only XT nodes that carry a uid are considered, and the uid is compared with the
            // profile's host through StringUtil.Equals.
            if ((node instanceof XTDiscoveryNode) && (node.hasUid())) {
                XTDiscoveryNode xtNode = (XTDiscoveryNode) node;
                if (StringUtil.Equals(xtNode.getUid(), hostProfile.getHost(), true)) {

                    // Takes the SSL port when the node has SSL, otherwise the plain port. An
                    // unparseable port becomes -1 and the node is ignored.
                    int port = StringUtil.TryParse(node.hasSSl() ? node.getSSlPort() : node.getPort(), -1);
                    if (port != -1) {
                        // resultProfile gets the node's IP, port and SSL flag; then the waiting
                        // transform call is released.
                        resultProfile.setHost(node.getIp());
                        resultProfile.setPort(port);
                        resultProfile.setSsl(node.hasSSl());
                        if (doneEvent != null) {
                            doneEvent.set();
                        }
                        if (doneEvent != null) {
                            doneEvent.dispose();
                        }
                        doneEvent = null;
                    }
                }
            }
        }

        @Override
        public void onDiscoveryStarted(AutoDiscovery autoDiscovery) {
            // Blocks the thread that reports discovery start until a match arrives or 1200
            // elapses, waiting again only when interrupted. If doneEvent is already null, the call
            // throws, is caught and the loop ends. The discovery is disposed afterwards in every
            // case.
            boolean retry;
            do {
                retry = false;
                try {
                    doneEvent.waitOne(1200L);
                } catch (Exception ex) {
                    retry = (ex instanceof InterruptedException);
                }
            } while (retry);

            autoDiscovery.dispose();
        }

        @Override
        public void onDiscoveryEnded(AutoDiscovery autoDiscovery) {
            // The end of discovery releases the waiter even when nothing matched, so transform
            // returns the unchanged clone.
            if (doneEvent != null) {
                doneEvent.set();
            }
            if (doneEvent != null) {
                doneEvent.dispose();
            }
            doneEvent = null;
        }

        /**
         * Runs on the background thread started by transform and waits at most 1200 for a match.
         * Disposing the discovery in finally also covers a throw from start().
         */
        @Override
        public void run() {
            XTAutoDiscovery discovery = new XTAutoDiscovery();
            try {
                discovery.setDiscoveryCallback(this);
                discovery.start();
                AwaiterUtils.awaitTimeout(doneEvent, 1200L);
            } finally {
                discovery.dispose();
            }
        }

        /**
         * synchronized, so only one caller at a time starts a lookup. It keeps a local reference
         * to the event because other threads clear doneEvent. It waits without a limit until that
         * event is set and then returns resultProfile, which is the unchanged clone if nothing
         * matched.
         */
        @Override
        public synchronized Profile transform(Profile profile) {
            ManualResetEvent event = doneEvent;
            if (event == null) {
                event = doneEvent = new ManualResetEvent(false);
                // hostProfile is a clone of the input, and resultProfile is a clone of that clone,
                // so updating the result never touches the original profile.
                resultProfile = UserProfile.Clone(hostProfile = UserProfile.Clone(profile));
                Async.Start(this);
            }
            Thread.yield();
            AwaiterUtils.awaitForever(event);
            return resultProfile;
        }
    }

    /**
     * Like {@link XTP2PTransformer}, but only every second matching discovery result is applied.
     */
    public static class SimulationTransformer extends DisposableClass implements Runnable, DiscoveryCallback, ActiveProfileTransformer {
        /**
         * Static, so the count runs on across all SimulationTransformer instances. Only even
         * counts apply a match. Example: the first matching node (1) is ignored and the second (2)
         * is applied; the next instance then ignores 3 and applies 4.
         */
        public static final AtomicInteger discoveryCount = new AtomicInteger();

        public ManualResetEvent doneEvent = null;
        public UserProfile hostProfile = null;
        public UserProfile resultProfile = null;

        @Override
        public void dispose() {
            // Same release-then-dispose order as XTP2PTransformer.dispose.
            if (doneEvent != null) {
                doneEvent.set();
            }
            if (doneEvent != null) {
                doneEvent.dispose();
            }
            doneEvent = null;
            super.dispose();
        }

        @Override
        public void onDeviceDiscovered(AutoDiscovery autoDiscovery, DiscoveryNode node) {
            if ((node instanceof XTDiscoveryNode) && (node.hasUid())) {
                XTDiscoveryNode xtNode = (XTDiscoveryNode) node;
                if (StringUtil.Equals(xtNode.getUid(), hostProfile.getHost(), true)) {

                    int port = StringUtil.TryParse(node.hasSSl() ? node.getSSlPort() : node.getPort(), -1);
                    if (port != -1) {
                        int count = discoveryCount.incrementAndGet();
                        // An odd count keeps the lookup open until discovery ends or a later
                        // matching node arrives.
                        if ((count % 2) == 0) {
                            resultProfile.setHost(node.getIp());
                            resultProfile.setPort(port);
                            resultProfile.setSsl(node.hasSSl());
                            if (doneEvent != null) {
                                doneEvent.set();
                            }
                            if (doneEvent != null) {
                                doneEvent.dispose();
                            }
                            doneEvent = null;
                        }
                    }
                }
            }
        }

        @Override
        public void onDiscoveryStarted(AutoDiscovery autoDiscovery) {
            // Same bounded wait and interrupt retry as XTP2PTransformer.onDiscoveryStarted.
            boolean retry;
            do {
                retry = false;
                try {
                    doneEvent.waitOne(1200L);
                } catch (Exception ex) {
                    retry = (ex instanceof InterruptedException);
                }
            } while (retry);

            autoDiscovery.dispose();
        }

        @Override
        public void onDiscoveryEnded(AutoDiscovery autoDiscovery) {
            // Releases the waiter when discovery ends, so transform returns the unchanged clone if
            // no even-numbered match was applied.
            if (doneEvent != null) {
                doneEvent.set();
            }
            if (doneEvent != null) {
                doneEvent.dispose();
            }
            doneEvent = null;
        }

        /**
         * Same discovery run as XTP2PTransformer.run, waiting at most 1200.
         */
        @Override
        public void run() {
            XTAutoDiscovery discovery = new XTAutoDiscovery();
            try {
                discovery.setDiscoveryCallback(this);
                discovery.start();
                AwaiterUtils.awaitTimeout(doneEvent, 1200L);
            } finally {
                discovery.dispose();
            }
        }

        /**
         * Same single-lookup, wait-forever logic as XTP2PTransformer.transform.
         */
        @Override
        public synchronized Profile transform(Profile profile) {
            ManualResetEvent event = doneEvent;
            if (event == null) {
                event = doneEvent = new ManualResetEvent(false);
                resultProfile = UserProfile.Clone(hostProfile = UserProfile.Clone(profile));
                Async.Start(this);
            }
            Thread.yield();
            AwaiterUtils.awaitForever(event);
            return resultProfile;
        }
    }

    @Nullable
    @Override
    public ActiveProfileTransformer getTransformer(Profile profile) {
        // A transformer is returned only when a profile is given, profiles are loaded and the
        // downgrade setting is on. The profile must also be originally P2P. Each call returns a
        // new instance.
        if (profile == null || !ProfilesManager.IsLoaded() || !PersistentSettings.GetDowngrade()) {
            return null;
        }
        if (ProfilesManager.IsOriginallyP2P(profile)) {
            // The ReleaseConfig flag picks the simulating transformer instead of the
            // discovery-based one.
            if (ReleaseConfig.SIMULATE_EXTERNAL_CONNECTION) {
                return new SimulationTransformer();
            } else {
                return new XTP2PTransformer();
            }
        }
        return null;
    }

    @Override
    public void refreshPushRegistration(@NonNull Profile activeProfile, @NonNull String instanceId) {
        // Stores the new registration id first and then registers on the UI thread. Without an
        // application context, nothing happens.
        Context ctx = ApplicationContextProvider.GetContext();
        if (ctx != null) {
            GCMHelper.StoreRegistrationId(ctx, instanceId);
            ApplicationContextProvider.RunOnUiThread(new RegisterPushRunnable(ctx), true);
        }
    }

    /**
     * Holds the context through SelfDisposingWeakRunnable, whose run(Context) receives a non-null
     * context. It uses the same register-then-dispose listener pattern as XTLoginTask.onSuccess.
     */
    public static class RegisterPushRunnable extends SelfDisposingWeakRunnable<Context> {

        public RegisterPushRunnable(Context context) {
            super(context);
        }

        @Override
        public void run(@NonNull Context context) {
            IPushAdapter adapter = AdapterManager.GetPushAdapter();
            if (adapter != null) {
                adapter.setContext(context);
                adapter.setOnGetListener(new WeakOnGetListener<IPushAdapter>(adapter) {
                    @Override
                    public void onDataChange(@NonNull IPushAdapter adapter) {
                        adapter.registerForGCM();
                        adapter.dispose();
                    }

                    @Override
                    public void onConnectionFailed(@NonNull IPushAdapter adapter, int httpReturnCode,
                                                   @NonNull String requestedUrl, @Nullable String adapterDataName,
                                                   @Nullable String exceptionText) {
                        adapter.dispose();
                    }
                });
                // update() starts the fetch that ends in onDataChange or onConnectionFailed; the
                // adapter is disposed in both.
                adapter.update();
            }
        }
    }

    @Nullable
    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycle() {
        // Always the same wrapper instance, so launcherClassName stays consistent across
        // registrations.
        return lifecycleWrapper;
    }

    @Nullable
    @Override
    public LoginTask getLoginTask() {
        // A new task per call, so the cancelled flag and the profile belong to a single attempt.
        return new XTLoginTask();
    }

    @Nullable
    @Override
    public CamView getSingleCamView(@NonNull Context ctx) {
        return new XTSingleCamView(ctx);
    }

    @Nullable
    @Override
    public CamView getMultiCamView(@NonNull Context ctx, DeviceType deviceType) {
        return null;
    }

    @Nullable
    @Override
    public CamView getCamAggregationCamView(@NonNull Context ctx, DeviceType deviceType) {
        // Every XT type, XT1Plus included, gets a single-camera view; any other type gets null.
        switch (deviceType) {
            case XT1Plus:
            case XT2:
            case XT2Plus:
            case XT3:
            case XT4:
                return new XTSingleCamView(ctx);
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public String getUpdateUrl(@NonNull UserProfile profile) {
        // No update URL is offered for XT profiles.
        return null;
    }

    @Override
    @NonNull
    public List<MenuEntry> getMenuEntries(DeviceType deviceType) {
        // Builds the same entry list whatever the device type. Entries given a policy value are
        // limited to the Admin or Expert level. The list always has 22 slots in a fixed order, and
        // the slots for IsLupus-only entries hold null when that flag is false.
        List<MenuEntry> entries = new ArrayList<>();
        XTPolicy policyAdmin = XTPolicy.Admin;
        XTPolicy policyExpert = XTPolicy.Expert;

        XTMenuEntry sensors = new XTMenuEntry("GotoSensors", R.string.menu_sensors, R.drawable.menu_sensoren);
        XTMenuEntry pss = new XTMenuEntry("GotoPss", R.string.menu_pss, R.drawable.menu_funkschalter);
        XTMenuEntry camera = new XTMenuEntry("GotoCameras", R.string.menu_cameras, R.drawable.menu_kamera);
        XTMenuEntry push = new XTMenuEntry("GotoPush", R.string.menu_push, R.drawable.menu_push);
        XTMenuEntry automation = new XTMenuEntry("GotoAutomations", R.string.menu_automation, R.drawable.menu_automation, policyExpert.getValue());
        XTMenuEntry scenes = new XTMenuEntry("GotoScenes", R.string.menu_scenes, R.drawable.menu_szenarien);
        XTMenuEntry unlock = new XTMenuEntry("UnlockGrid", R.string.menu_unlock, R.drawable.menu_unlock);
        XTMenuEntry groups = new XTMenuEntry("GotoPssGroups", R.string.menu_groups, R.drawable.menu_gruppen);
        XTMenuEntry logs = new XTMenuEntry("GotoLogs", R.string.menu_logs, R.drawable.menu_logs);
        XTMenuEntry addSensor = new XTMenuEntry("GotoAddSensor", R.string.menu_addSensor, R.drawable.menu_add_sensor, policyAdmin.getValue());
        XTMenuEntry logout = new XTMenuEntry("Logout", R.string.menu_logout, R.drawable.menu_abmelden);
        // The extra string tells apart the four entries that share the GotoSettings tag.
        XTMenuEntry panel = new XTMenuEntry("GotoSettings", "PANEL", R.string.menu_panel, R.drawable.menu_alarmanlage, policyAdmin.getValue());
        XTMenuEntry connection = new XTMenuEntry("GotoSettings", "NETWORK", R.string.menu_network, R.drawable.menu_settings, policyAdmin.getValue());
        XTMenuEntry system = new XTMenuEntry("GotoSettings", "SYSTEM", R.string.menu_system, R.drawable.menu_system, policyExpert.getValue());
        XTMenuEntry walkTest = new XTMenuEntry("GotoWalkTest", R.string.menu_walktest, R.drawable.menu_reichweitentest, policyExpert.getValue());
        XTMenuEntry appConfig = new XTMenuEntry("GotoAppConfig", R.string.menu_appconfig, R.drawable.menu_app_settings);
        XTMenuEntry lupus24 = IsLupus ?
                new XTMenuEntry("GotoSettings", "LUPUS24", R.string.menu_lupus24, R.drawable.menu_service) :
                null;
        XTMenuEntry website = IsLupus ? new XTMenuEntry("GotoWebInterface", R.string.menu_website, R.drawable.menu_website) : null;
        XTMenuEntry manual = IsLupus ? new XTMenuEntry("StartManualLink", R.string.menu_manual, R.drawable.menu_manual) : null;
        XTMenuEntry faq = IsLupus ? new XTMenuEntry("StartFAQLink", R.string.menu_faq, R.drawable.menu_faq) : null;
        XTMenuEntry shop = IsLupus ? new XTMenuEntry("GotoWebShop", R.string.menu_shop, R.drawable.menu_neuigkeiten) : null;
        XTMenuEntry possibilities = IsLupus ? new XTMenuEntry("GotoPossibilities", R.string.menu_possibilities, R.drawable.menu_possibilities) : null;

        // The manual entry exists when IsLupus or IsKathrein is set, and is null otherwise.
        if (IsKathrein) {
            manual = new XTMenuEntry("StartManualLink", R.string.menu_manual, R.drawable.menu_manual);
        }

        entries.add(sensors);
        entries.add(pss);
        entries.add(camera);
        entries.add(push);
        entries.add(automation);
        entries.add(scenes);
        entries.add(unlock);
        entries.add(groups);
        entries.add(logs);
        entries.add(addSensor);
        entries.add(logout);
        entries.add(panel);
        entries.add(connection);
        entries.add(system);
        entries.add(walkTest);
        entries.add(lupus24);
        entries.add(appConfig);
        entries.add(manual);
        entries.add(faq);
        entries.add(website);
        entries.add(shop);
        entries.add(possibilities);
        return entries;
    }

    @Override
    public final boolean changePassword(UserProfile profile, String newPassword) {
        // A null profile or a blank new password returns false without any request being made.
        if (profile != null && !StringUtil.IsNullOrWhitespace(newPassword)) {
            int policy = -1;
            // The user name is not changed: the current user name is sent as new_name.
            String newUsername = profile.getUser();
            WebRequestDescriptor wrd;
            // Reads the current policy list from /action/changePasswdGet with the old credentials.
            final String result = NetworkUtil.TryDownloadString(profile.buildUri("/action/changePasswdGet"), AuthMethod.Basic, profile.getUser(), profile.getPass());
            if (!StringUtil.IsNullOrWhitespace(result)) {
                JSONObject root;
                try {
                    root = new JSONObject(result);
                    // For an array, the first entry whose name equals the current user supplies
                    // the policy, and entries with empty names are skipped. For a single object,
                    // its policy is used whenever its name is non-empty, without comparing that
                    // name. If no policy is found, policy stays -1 and false is returned.
                    JSONArray updates = root.optJSONArray("updates");
                    if (updates != null) {
                        for (int i = 0; i < updates.length(); i++) {
                            JSONObject currentUpdate = updates.getJSONObject(i);
                            if (currentUpdate != null) {
                                String currentUsername = currentUpdate.getString("name");
                                int currentPolicy = currentUpdate.getInt("policy");
                                if (StringUtil.IsNullOrEmpty(currentUsername)) {
                                    continue;
                                }
                                if (profile.getUser().equals(currentUsername)) {
                                    policy = currentPolicy;
                                    break;
                                }
                            }
                        }
                    } else {
                        JSONObject updatesObject = root.optJSONObject("updates");
                        if (updatesObject != null) {
                            String currentUsername = updatesObject.getString("name");
                            int currentPolicy = updatesObject.getInt("policy");
                            if (!StringUtil.IsNullOrEmpty(currentUsername)) {
                                policy = currentPolicy;
                            }
                        }
                    }

                    if (policy >= 0) {
                        // Locale.ROOT keeps %d in ASCII digits. Example: user admin with policy 3
                        // posts policy=3&new_name=admin&new_pwd=...&new_pwd1=...&old_pwd=..., with
                        // each value form-encoded.
                        final String postData = "policy=%d&new_name=%s&new_pwd=%s&new_pwd1=%s&old_pwd=%s";
                        String uri = profile.buildUri("/action/changePasswdPost");
                        String postString = String.format(Locale.ROOT, postData, policy, PasswordAdapter.encodeFormValue(newUsername), PasswordAdapter.encodeFormValue(newPassword), PasswordAdapter.encodeFormValue(newPassword), PasswordAdapter.encodeFormValue(profile.getPass()));

                        //Add Token to header:
                        Map<String, String> headerMap = new HashMap<>();

                        // The X-Token header is added only when JSONAdapter.VerifyToken returns a
                        // non-blank token.
                        String token = JSONAdapter.VerifyToken();

                        if(!StringUtil.IsNullOrWhitespace(token)) {
                            headerMap.put("X-Token", token);
                        }

                        try {
                            wrd = NetworkUtil.Download(uri, HttpMethod.Post, postString, AuthMethod.Basic, profile.getUser(), profile.getPass(), 0, -1, headerMap);
                        } catch (MalformedURLException e) {
                            return false;
                        }

                        // Success requires status 200 and a JSON body whose "result" is 1. A
                        // missing field or malformed body throws JSONException, which ends in
                        // false.
                        if (wrd.getResponseCode() == 200) {
                            JSONObject changeResult = new JSONObject(wrd.getResultString());
                            return (changeResult.getInt("result") == 1);
                        }
                    }
                } catch (JSONException ignored) {
                    /* Ignore */
                }
            }
        }
        return false;
    }

    @Nullable
    @Override
    public TestCallable getTestCallable(UserProfile profile) {
        // A fresh test per call, so the flags from an earlier run do not leak into the next one.
        return new XTTestCallable(profile);
    }

    @Override
    public ArrayList<String> getWizardFlow(DeviceType deviceType) {
        // Ordered wizard tags, each of which instantiate resolves to a page. The list has 10 tags,
        // or 11 when the device type offers a QR scan, in which case WizardPage6P2P comes after
        // the password page.
        ArrayList<String> flow = new ArrayList<>();

        flow.add("WizardPage1");
        flow.add("WizardPage2");
        flow.add("WizardPage3Manual");
        flow.add("WizardPageDiscoveryNode");
        flow.add("WizardPage5Password");
        if (deviceType.hasQRScanOption()) {
            flow.add("WizardPage6P2P");
        }
        flow.add("WizardPage7XT");
        flow.add("WizardPage8XT");
        flow.add("WizardPage9XT");
        flow.add("WizardPage10XT");
        flow.add("WizardPageEnd");

        return flow;
    }

    @Override
    public AutoDiscovery getAutoDiscovery() {
        // A new discovery instance for each call.
        return new XTAutoDiscovery();
    }
}
