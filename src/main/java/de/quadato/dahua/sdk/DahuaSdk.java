package de.quadato.dahua.sdk;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.AV_CFG_RecordMode;
import com.company.NetSDK.CFG_CAP_RECORD_INFO;
import com.company.NetSDK.CFG_EMAIL_INFO;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_NETAPP_WLAN;
import com.company.NetSDK.CFG_NTP_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_VIDEOLOST_INFO;
import com.company.NetSDK.DISKCTRL_PARAM;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_START_PLAYAUDIO;
import com.company.NetSDK.NET_DEV_DISKSTATE;
import com.company.NetSDK.NET_IN_CONTROL_COAXIAL_CONTROL_IO;
import com.company.NetSDK.NET_IN_GET_COAXIAL_CONTROL_IO_STATUS;
import com.company.NetSDK.NET_IN_TEST_MAIL;
import com.company.NetSDK.NET_OUT_CONTROL_COAXIAL_CONTROL_IO;
import com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_STATUS;
import com.company.NetSDK.NET_OUT_TEST_MAIL;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.company.NetSDK.SDKDEV_NET_CFG_EX;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.company.NetSDK.SDK_PTZ_LOCATION_INFO;
import com.company.PlaySDK.IPlaySDK;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.DaemonThread;
import de.quadato.common.threading.ParametrizedRunnable;
import de.quadato.common.threading.Runnable;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.Capabilities;
import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.tour.TourList;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.devicelogin.LoginList;
import de.quadato.dahua.devicelogin.UserRightsManager;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCIPLogin;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCP2PLogin;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderIPLogin;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderP2PLogin;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides convenient methods to interact with a dahua device via the sdk.
 */
public final class DahuaSdk {

    /**
     * 1048576 bytes is 1 MiB; VIDEO_BUFFER_SIZE is twice that, 2097152.
     */
    public static final int AUDIO_BUFFER_SIZE = 1048576;
    public static final int AUDIO_SOURCE_BUFFER = 2;
    public static final int CONTROL_DEVICE = 10000;
    public static final int EVENT_TYPE_ALERT = 10;
    public static final int GENERAL_TIMEOUT = 20000;
    public static final int GET_CAMERA_STREAM = 12000;
    /**
     * Passed as the wait argument of GetDevConfig. Constants that share a value stay separate so
     * each kind of call can be tuned alone.
     */
    public static final int GET_DEV_CONFIG = 20000;
    public static final int GET_NEW_DEVCONFIG = 20000;
    public static final int LOGIN_TIME = 15000;
    public static final int MATRIX_GET_CAMERAS = 20000;
    public static final int MAX_PASSWORD_LENGTH = 16;
    public static final int MAX_USERNAME_LENGTH = 16;
    public static final int OPERATE_USER_INFO_EX = 20000;
    public static final int PLAY_MAINSTREAM = 2;
    public static final int PLAY_SUBSTREAM = 3;
    public static final int QUERY_DEVICE_LOG = 12500;
    /**
     * The wait argument for every QueryDevState call in this class.
     */
    public static final int QUERY_DEVSTATE = 10000;
    public static final int QUERY_NEW_SYSTEMINFO = 20000;
    /**
     * The wait argument for QueryRecordFile in RetrieveRecordings.
     */
    public static final int QUERY_RECORD_FILE = 20000;
    public static final int QUERY_RECORD_STATUS = 30000;
    public static final int QUERY_SYSTEMINFO = 20000;
    public static final int QUERY_TIME = 4000;
    public static final int QUERY_USER_INFO_EX = 20000;
    public static final int RECONNECT_TIMEOUT = 60000;
    public static final int SEARCH_TIMEOUT = 40000;
    public static final int SET_DEV_CONFIG = 20000;
    public static final int SET_NEW_DEVCONFIG = 30000;
    public static final int VIDEO_BUFFER_SIZE = 2097152;
    public static final int VIDEO_SOURCE_BUFFER = 1;

    /**
     * This should be set to false if one does not want requests to automatically initialize a connection
     */
    public static void SetAutoConnect(boolean autoConnect) {
        // Every method that passes autoConnect.get() to GetLogin or GetDeviceLogin uses this to
        // decide whether to log in. It is an AtomicBoolean so a change made on one thread is seen
        // by the others.
        DahuaSdk.autoConnect.set(autoConnect);
    }

    /**
     * Returns true if auto connect is enabled. See {@link #SetAutoConnect(boolean)}.
     */
    public static boolean GetAutoConnect() {
        return autoConnect.get();
    }

    /**
     * Determines whether requests to the device automatically reconnect, default value is true.
     */
    public static final AtomicBoolean autoConnect = new AtomicBoolean(true);

    /**
     * Runs the given action with an existing connection to the active device.
     *
     * @param runnable The action to execute with the connection
     * @param <T>      The type of the device login
     *
     * @return False if no such device exists or if the login list is disabled.
     */
    public static <T extends DeviceLogin> boolean Execute(Runnable<T> runnable) {
        return Execute(ProfilesManager.GetActiveUser(), runnable);
    }

    /**
     * Runs the given action with an existing connection to the device given by ident.
     *
     * @param ident    Identifier for device which should be used
     * @param runnable The action to execute with the connection
     * @param <T>      The type of the device login
     *
     * @return False if no such device exists or if the login list is disabled.
     */
    public static <T extends DeviceLogin> boolean Execute(Profile ident, Runnable<T> runnable) {
        if (!LoginList.IsEnabled()) return false;

        DeviceLogin login = GetLogin(ident);
        if (login == null) return false;

        // This is read before logIn, so the finally block can tell a session this call opened from
        // one that already existed.
        boolean wasLoggedIn = login.isLoggedIn();
        if (!wasLoggedIn) {
            login.logIn();
            if (!login.isLoggedIn()) return false;
        }

        final AtomicBoolean result = new AtomicBoolean(false);

        // A non-null result from RunToEnd counts as failure and overrides the flag set inside the
        // action. The action receives the login passed as the second argument.
        if (DaemonThread.RunToEnd(login2 -> {
            if (login2 == null) return; // should not trigger but better be safe

            try {
                runnable.run((T) login2);
                result.set(true);
            } catch (Throwable t) {
                t.printStackTrace();
                result.set(false);
            } finally {
                // Only a session opened by this call is closed; a session that was open before
                // stays open. The logout runs after runnable whether or not it threw.
                if (!wasLoggedIn) login.logOut();
            }
        }, login) != null) return false;

        return result.get();
    }

    /**
     * Determines whether we are able to run the given action with a connection (given by DeviceLogin.GetLoginHandle())
     * of a device. This may log a user in and out again.
     *
     * @return False if no such device exists or if the login list is disabled.
     */
    public static boolean ExecuteWithHandle(Runnable<Long> runnable) {
        return ExecuteWithHandle(ProfilesManager.GetActiveUser(), runnable);
    }

    /**
     * Determines whether we are able to run the given action with a connection (given by DeviceLogin.GetLoginHandle())
     * of the active device.
     *
     * @param runOnlyIfLoggedIn if true, the device gets logged in if needed; if false, the runnable only runs when the
     *                          device is already logged in
     *
     * @return False if no such device exists or if the login list is disabled.
     */
    public static boolean ExecuteWithHandle(Runnable<Long> runnable, boolean runOnlyIfLoggedIn) {
        return ExecuteWithHandle(ProfilesManager.GetActiveUser(), runnable, runOnlyIfLoggedIn);
    }

    /**
     * Determines whether we are able to run the given action with a connection (given by DeviceLogin.GetLoginHandle())
     * of a device. This may log a user in and out again.
     *
     * @return False if no such device exists or if the login list is disabled.
     */
    public static boolean ExecuteWithHandle(Profile ident, Runnable<Long> runnable) {
        return ExecuteWithHandle(ident, runnable, true);
    }

    /**
     * Determines whether we are able to run the given action with a connection (given by DeviceLogin.GetLoginHandle())
     * of a device.
     * Only use parameter runOnlyIfLoggedIn with false if you are sure that the device is already logged in with the
     * given ident, or that it isn't and won't be logged in.
     *
     * @param runOnlyIfLoggedIn if true, the device gets logged in if needed; if false, the runnable only runs when the
     *                          device is already logged in
     *
     * @return False if no such device exists or if the login list is disabled.
     */
    public static boolean ExecuteWithHandle(Profile ident, Runnable<Long> runnable, boolean runOnlyIfLoggedIn) {
        if (!LoginList.IsEnabled()) return false;

        // Unlike Execute, a null ident is not replaced by the active user here; it makes this
        // method return false.
        DeviceLogin login = GetDeviceLogin(ident, false);
        if (login == null) return false;

        boolean wasLoggedIn;
        if (runOnlyIfLoggedIn) {
            wasLoggedIn = login.isLoggedIn();
            if (!wasLoggedIn) {
                login.logIn();
                if (!login.isLoggedIn()) return false;
            }
        } else {
            // With runOnlyIfLoggedIn false, wasLoggedIn is forced to true, so this call never logs
            // the device in or out.
            wasLoggedIn = true;
            if (!login.isLoggedIn()) return false;
        }

        // if an error occurred we want to notify our return statement
        final AtomicBoolean result = new AtomicBoolean(false);
        // An array, because the lambda may only capture effectively final locals. A Throwable
        // stored here makes the method return false even if result was set.
        final Throwable[] onlyWriteOnce = new Throwable[]{null};
        // The login tag must be a Long or null; any other type makes the cast throw
        // ClassCastException before the action runs. A null tag reaches the action, which returns
        // without calling runnable, so result stays false.
        Async.EnsureAsync(ParametrizedRunnable.GetRunnable(handle -> {
            if (handle == null) return;

            try {
                runnable.run(handle);
                result.set(true);
            } catch (Throwable t) {
                onlyWriteOnce[0] = t;
                result.set(false);
            } finally {
                if (!wasLoggedIn) login.logOut();
            }
        }, (Long) login.getTag()));

        return onlyWriteOnce[0] == null && result.get();
    }

    /**
     * Gets the login of our active user.
     *
     * @param <T> The type of the device login
     */
    public static <T extends DeviceLogin> T GetLogin() {
        UserProfile ident = ProfilesManager.GetActiveUser();
        if (ident == null) return null;

        return GetLogin(ident);
    }

    /**
     * Gets the login of our active user.
     *
     * @param logIn determines whether the device should get logged in if needed
     * @param <T>   The type of the device login
     */
    public static <T extends DeviceLogin> T GetLogin(boolean logIn) {
        DeviceLogin login = GetDeviceLogin();
        if (login == null) return null;

        // With logIn false, the login is returned whether or not it has a session.
        if (logIn) {
            if (!login.isLoggedIn()) login.logIn();
            if (!login.isLoggedIn()) return null;
        }

        return (T) login;
    }

    /**
     * Gets the login of a device.
     *
     * @param ident The device to get the login for; if null, the active user is used
     * @param <T>   The type of the device login
     */
    public static <T extends DeviceLogin> T GetLogin(Profile ident) {
        return (T) GetDeviceLogin(ident);
    }

    /**
     * Gets the login of a device.
     *
     * @param ident The device to get the login for; if null, the active user is used
     * @param logIn determines whether the device should get logged in if needed
     * @param <T>   The type of the device login
     */
    public static <T extends DeviceLogin> T GetLogin(Profile ident, boolean logIn) {
        DeviceLogin login = GetDeviceLogin(ident);
        if (login == null) return null;

        if (logIn && !login.isLoggedIn()) {
            login.logIn();
            if (!login.isLoggedIn()) return null;
        }

        return (T) login;
    }

    /**
     * Gets the login of a device with the given credentials.
     *
     * @param <T> The type of the device login
     */
    public static <T extends DeviceLogin> T GetLogin(Profile ident, String user, String pass) {
        return (T) GetDeviceLogin(ident, user, pass);
    }

    /**
     * Gets a newly allocated login which is NOT put into LoginList.
     *
     * @param logIn determines whether the device should get logged in first (object must then be logged out again!)
     * @param <T>   The type of the device login
     */
    public static <T extends DeviceLogin> T GetIndependentLogin(UserProfile ident, boolean logIn) {
        if (ident == null) return null;

        // The caller owns this login and must log it out. With logIn false it is returned without
        // a session.
        DeviceLogin login = GetDeviceLoginIndependent(ident);
        if (login == null) return null;

        if (logIn) {
            if (!login.isLoggedIn()) login.logIn();
            // If logIn fails, the new object is dropped and null is returned.
            if (!login.isLoggedIn()) return null;
        }

        return (T) login;
    }

    /**
     * Gets the login of our active user.
     *
     * @param logInIfNeeded determines whether the device should get logged in
     */
    public static DeviceLogin GetDeviceLogin(boolean logInIfNeeded) {
        DeviceLogin login = GetDeviceLogin();

        if (login != null && logInIfNeeded && !login.isLoggedIn()) {
            login.logIn();
            if (!login.isLoggedIn()) return null;
        }

        return login;
    }

    /**
     * Gets the login of a device.
     *
     * @param ident         The device to get the login for
     * @param logInIfNeeded determines whether the device should get logged in
     */
    public static DeviceLogin GetDeviceLogin(Profile ident, boolean logInIfNeeded) {
        if (ident == null) return null;

        DeviceLogin login = GetDeviceLogin(ident);
        if (login != null && logInIfNeeded && !login.isLoggedIn()) {
            login.logIn();
            if (!login.isLoggedIn()) return null;
        }

        return login;
    }

    /**
     * Gets the login of our active user.
     */
    public static DeviceLogin GetDeviceLogin() {
        UserProfile ident = ProfilesManager.GetActiveUser();
        if (ident == null) return null;

        return GetDeviceLogin(ident);
    }

    /**
     * Gets the login of a device; if ident is null, the login of the active user is used.
     */
    public static DeviceLogin GetDeviceLogin(Profile ident) {
        // A null ident falls back to the active user; with no active user the result is null.
        if (ident == null) return GetDeviceLogin();

        return LoginList.GetLogin(UserProfile.Clone(ident));
    }

    /**
     * Gets the login of a device with the given credentials; if user or pass are null, the values of the profile are
     * used.
     */
    public static DeviceLogin GetDeviceLogin(Profile ident, String user, String pass) {
        if (ident == null) return null;

        // A null user or pass is taken from the profile, so passing only a new password keeps the
        // stored user.
        if (user == null) user = ident.getUser();
        if (pass == null) pass = ident.getPass();

        return LoginList.GetLogin(UserProfile.Clone(ident), user, pass);
    }

    /**
     * Gets a newly allocated login for the device. It must not be put into LoginList.
     */
    public static DeviceLogin GetDeviceLoginIndependent(Profile ident) {
        UserProfile p = UserProfile.Clone(ident);
        if (p == null) return null;

        DeviceLogin login;

        switch (p.getDeviceType()) {
            // These IPC types get an IPC login and Recorder gets a recorder login; any other type
            // gives null. isP2P selects between the P2P and IP variants.
            case LE201:
            case LE202:
            case LE203:
            case LE204:
            case LE221:
            case LE224:
            case LE228:
            case LE281:
            case LE232:
            case LE821:
                login = p.isP2P() ? new DahuaIPCP2PLogin(p) : new DahuaIPCIPLogin(p);
                break;
            case Recorder:
                return p.isP2P() ? new DahuaRecorderP2PLogin(p) : new DahuaRecorderIPLogin(p);
            default:
                return null;
        }

        return login;
    }

    /**
     * Gets the device capabilities for the active device
     */
    public static Capabilities GetCaps() {
        // Logs the active device in first only while autoConnect is set; otherwise capabilities
        // come from the login as it is.
        DeviceLogin login = GetDeviceLogin(autoConnect.get());
        if (login == null) return null;

        return login.getCapabilities();
    }

    /**
     * Gets the user rights manager of the active device
     */
    public static UserRightsManager GetUserRights() {
        // The active login must be a DahuaLogin, or the cast throws ClassCastException.
        DahuaLogin login = (DahuaLogin) GetLogin(autoConnect.get());
        if (login == null) return null;

        return login.getUserRightsManager();
    }

    /**
     * Gets the login handle for the active device
     */
    public static long GetLoginHandle() {
        // The active device is logged in first only while autoConnect is set.
        DeviceLogin login = GetDeviceLogin(autoConnect.get());

        new StringBuilder().append("login---->").append(login == null ? "<null>" : login.getClass().toString())
                .append(", autoconnect: ").append(autoConnect.get()).append(", LoginList is ")
                .append(LoginList.IsEnabled() ? "enabled" : "disabled");

        if (login == null) return 0;

        // A tag that is not a Long, null included, gives 0. Every caller treats 0 as no
        // connection.
        if (!(login.getTag() instanceof Long)) return 0;

        Long handle = (Long) login.getTag();
        if (handle == null) return 0;

        return handle;
    }

    /**
     * Gets the audio files from the active device.
     *
     * @return the list of audio files or null if it could not be retrieved
     */
    @Nullable
    public static ReadOnlyCollection<DahuaAudioFile> GetAudioFiles() {
        return GetAudioFiles((DahuaLogin) GetLogin(false));
    }

    /**
     * Gets the audio files from a device.
     *
     * @param login the login to get the audio files with
     *
     * @return the list of audio files or null if it could not be retrieved
     */
    @Nullable
    public static ReadOnlyCollection<DahuaAudioFile> GetAudioFiles(DahuaLogin login) {
        if (login == null) return null;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return null;

        // -1 stands in the channel position, as in GetPresetPointList for devices that take no
        // channel. The expected shape is {"table": {"AudioFiles": [...]}}.
        JSONObject json = NetSDK.GetJsonConfig(handle, "LupusAudioFiles", -1, 10240, 10000);
        if (json != null) {
            json = json.optJSONObject("table");
            if (json != null) {
                JSONArray files = json.optJSONArray("AudioFiles");
                // A missing level gives null, while an empty AudioFiles array gives an empty
                // collection.
                if (files != null) {
                    List<DahuaAudioFile> list = new ArrayList<>();

                    for (int i = 0; i < files.length(); i++) {
                        String file = files.optString(i);
                        if (file != null) {
                            list.add(new DahuaAudioFile(file));
                        }
                    }

                    return ReadOnlyCollection.fromIterable(list);
                }
            }
        }

        return null;
    }

    /**
     * Plays an audio file on the active device.
     *
     * @param file the file to be played
     *
     * @return true if successful
     */
    public static boolean PlayAudioFile(DahuaAudioFile file) {
        DahuaLogin login = (DahuaLogin) GetLogin(false);

        return PlayAudioFile(login, file);
    }

    /**
     * Plays an audio file on the device.
     *
     * @param login the login with which the device will be accessed
     * @param file  the file to be played
     *
     * @return true if successful
     */
    public static boolean PlayAudioFile(DahuaLogin login, DahuaAudioFile file) {
        if (login == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        NET_CTRL_START_PLAYAUDIO start = new NET_CTRL_START_PLAYAUDIO();

        // The path must fit in szAudioPath; a longer path makes arraycopy throw
        // IndexOutOfBoundsException. Characters after the path keep the values the new struct was
        // created with. A null file throws NullPointerException.
        char[] path = file.getPath().toCharArray();
        System.arraycopy(path, 0, start.szAudioPath, 0, path.length);

        return INetSDK.ControlDevice(handle, 250, start, 3000);
    }

    /**
     * Stops playing audio on the active device.
     *
     * @return true if successful
     */
    public static boolean StopAudioFile() {
        return StopAudioFile((DahuaLogin) GetLogin(false));
    }

    /**
     * Stops playing audio on the device.
     *
     * @param login the login with which the device will be accessed
     *
     * @return true if successful
     */
    public static boolean StopAudioFile(DahuaLogin login) {
        if (login == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        return INetSDK.ControlDevice(handle, 251, null, 3000);
    }

    /**
     * Retrieves whether the white light is enabled for the active device
     */
    public static Boolean GetLightingEnabled() {
        return GetLightingEnabled(0);
    }

    /**
     * Retrieves whether the white light is enabled for the specified channel of the active device
     *
     * @param nChannel The channel to check whether the light is enabled
     *
     * @return True if enabled, false if disabled, null if it could not get retrieved or the device does not support a
     * light
     */
    public static Boolean GetLightingEnabled(int nChannel) {
        return GetLightingEnabled((DahuaLogin) GetLogin(false), nChannel);
    }

    /**
     * Retrieves whether the white light is enabled for the specified channel of the device
     *
     * @param nChannel The channel to check whether the light is enabled
     *
     * @return True if enabled, false if disabled or without login, null if it could not get retrieved
     */
    public static Boolean GetLightingEnabled(DahuaLogin login, int nChannel) {
        // A null login gives FALSE, but a login without a handle, or with a failed query, gives
        // null.
        if (login == null) return Boolean.FALSE;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle != 0L) {
            NET_IN_GET_COAXIAL_CONTROL_IO_STATUS statusIn = new NET_IN_GET_COAXIAL_CONTROL_IO_STATUS();
            statusIn.nChannel = nChannel;
            NET_OUT_GET_COAXIAL_CONTROL_IO_STATUS statusOut = new NET_OUT_GET_COAXIAL_CONTROL_IO_STATUS();
            // The same status query serves GetAlarmEnabled, which reads emSpeaker instead of
            // emWhiteLight.
            if (INetSDK.GetDevCaps(handle, 33, statusIn, statusOut, 5000)) {
                // 1 maps to true and 2 to false; any other value gives null.
                if (statusOut.emWhiteLight == 1) return Boolean.TRUE;
                if (statusOut.emWhiteLight == 2) return Boolean.FALSE;
            }
        }

        return null;
    }

    /**
     * Enables/disables the white light of the active device
     *
     * @return True if the command completed successfully
     */
    public static boolean SetLightingEnabled(boolean enabled) {
        return SetLightingEnabled(0, enabled);
    }

    /**
     * Enables/disables the white light of the active device
     *
     * @param nChannel Which channel
     *
     * @return True if the command completed successfully
     */
    public static boolean SetLightingEnabled(int nChannel, boolean enable) {
        return SetLightingEnabled((DahuaLogin) GetLogin(false), nChannel, enable);
    }

    /**
     * Enables/disables the white light of the device
     *
     * @param nChannel Which channel
     *
     * @return True if the command completed successfully
     */
    public static boolean SetLightingEnabled(DahuaLogin login, int nChannel, boolean enable) {
        if (login == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        NET_IN_CONTROL_COAXIAL_CONTROL_IO control = new NET_IN_CONTROL_COAXIAL_CONTROL_IO();
        control.nChannel = nChannel;
        // Only stInfo[0] is filled, so the count must stay 1.
        control.nInfoCount = 1;
        // type 1: white light
        control.stInfo[0].emType = 1;
        control.stInfo[0].emMode = 2;
        // 1 switches on and 2 switches off, the same values the status query reports back.
        control.stInfo[0].emSwicth = enable ? 1 : 2;

        return INetSDK.ControlDeviceEx(handle, 65559, control, new NET_OUT_CONTROL_COAXIAL_CONTROL_IO(), 5000);
    }

    /**
     * Retrieves whether the alarm is enabled for the active device.
     */
    public static Boolean GetAlarmEnabled() {
        return GetAlarmEnabled((DahuaLogin) GetLogin(false), 0);
    }

    /**
     * Retrieves whether the alarm is enabled for the active device.
     *
     * @param nChannel Which channel
     *
     * @return True if enabled, false if disabled, null if it could not get retrieved or the device does not support an
     * alarm
     */
    public static Boolean GetAlarmEnabled(int nChannel) {
        return GetAlarmEnabled((DahuaLogin) GetLogin(false), nChannel);
    }

    /**
     * Retrieves whether the alarm is enabled for the device.
     *
     * @param nChannel Which channel
     *
     * @return True if enabled, false if disabled or without login, null if it could not get retrieved
     */
    public static Boolean GetAlarmEnabled(DahuaLogin login, int nChannel) {
        if (login == null) return Boolean.FALSE;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle != 0L) {
            NET_IN_GET_COAXIAL_CONTROL_IO_STATUS statusIn = new NET_IN_GET_COAXIAL_CONTROL_IO_STATUS();
            statusIn.nChannel = nChannel;
            NET_OUT_GET_COAXIAL_CONTROL_IO_STATUS statusOut = new NET_OUT_GET_COAXIAL_CONTROL_IO_STATUS();
            if (INetSDK.GetDevCaps(handle, 33, statusIn, statusOut, 5000)) {
                if (statusOut.emSpeaker == 1) return Boolean.TRUE;
                if (statusOut.emSpeaker == 2) return Boolean.FALSE;
            }
        }

        return null;
    }

    /**
     * Enables/disables the alarm of the active device.
     *
     * @return True if the command completed successfully
     */
    public static boolean SetAlarmEnabled(boolean enabled) {
        return SetAlarmEnabled((DahuaLogin) GetLogin(false), 0, enabled);
    }

    /**
     * Enables/disables the alarm of the active device.
     *
     * @param nChannel Which channel
     *
     * @return True if the command completed successfully
     */
    public static boolean SetAlarmEnabled(int nChannel, boolean enable) {
        return SetAlarmEnabled((DahuaLogin) GetLogin(false), nChannel, enable);
    }

    /**
     * Enables/disables the alarm of the device.
     *
     * @param nChannel Which channel
     *
     * @return True if the command completed successfully
     */
    public static boolean SetAlarmEnabled(DahuaLogin login, int nChannel, boolean enable) {
        if (login == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        NET_IN_CONTROL_COAXIAL_CONTROL_IO control = new NET_IN_CONTROL_COAXIAL_CONTROL_IO();
        control.nChannel = nChannel;
        control.nInfoCount = 1;
        // type 2: alarm speaker
        control.stInfo[0].emType = 2;
        control.stInfo[0].emMode = 2;
        // Uses the same 1 and 2 values that GetAlarmEnabled reads from emSpeaker.
        control.stInfo[0].emSwicth = enable ? 1 : 2;

        return INetSDK.ControlDeviceEx(handle, 65559, control, new NET_OUT_CONTROL_COAXIAL_CONTROL_IO(), 5000);
    }

    /**
     * Gets the presets from the active device
     */
    @Nullable
    public static DahuaPresetPointList GetPresetPointList(int channel) {
        // Does not log in; the device needs a session already for the handle check to pass.
        return GetPresetPointList((DahuaLogin) GetLogin(), channel);
    }

    /**
     * Saves the presets to the active device
     */
    public static boolean SetPresetPointList(int channel, DahuaPresetPointList presets) {
        return SetPresetPointList((DahuaLogin) GetLogin(), channel, presets);
    }

    /**
     * Gets the preset points for the device of the given login.
     *
     * @return the preset list for the device. <br/>null if an error occurred
     */
    @Nullable
    public static DahuaPresetPointList GetPresetPointList(DahuaLogin login, int channel) {
        if (login != null) {
            // LE203 firmware up to setup version 12, recorders, LE820 and LE821 expect the channel as parameter
            int nParam;

            DeviceType devType = login.getProfile().getDeviceType();
            // For an LE203 only the second-to-last dot-separated field of the firmware string
            // decides. For a string ending in ".12.x" that field is 12, so the channel is passed;
            // for ".13.x", -1 is passed. A field that does not parse counts as 0 and so also
            // passes the channel. If any step yields null, -1 is passed.
            if (devType == DeviceType.LE203) {
                String firmware = login.getFirmwareString();
                if (firmware != null) {
                    firmware = StringUtil.BeforeLast(firmware, ".");
                    if (firmware != null) {
                        firmware = StringUtil.AfterLast(firmware, ".");
                        if (firmware != null) {
                            int setupVer = StringUtil.TryParse(firmware, 0);
                            if (setupVer <= 12) {
                                nParam = channel;
                            } else {
                                nParam = -1;
                            }
                        } else {
                            nParam = -1;
                        }
                    } else {
                        nParam = -1;
                    }
                } else {
                    nParam = -1;
                }
            } else {
                // Recorders, LE820 and LE821 always get the channel; every other type gets -1.
                if (devType == DeviceType.Recorder ||
                        devType == DeviceType.LE820 ||
                        devType == DeviceType.LE821) {
                    nParam = channel;
                } else {
                    nParam = -1;
                }
            }

            long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
            if (handle != 0L) {
                JSONObject json = NetSDK.GetJsonConfig(handle, "PtzPreset", nParam, 262144, 20000);
                if (json != null) {
                    if (json.has("table")) {

                        try {
                            JSONArray arrAll = json.getJSONArray("table");

                            // Only the first inner array of "table" is read, so the response is
                            // expected as {"table": [[point, ...], ...]}.
                            JSONArray arr = arrAll.getJSONArray(0);
                            final int num = arr.length();

                            // The list size comes from the capabilities, not from the response.
                            // Device entries past that size are dropped, and slots past the
                            // response length keep what the DahuaPresetPointList constructor put
                            // there.
                            DahuaPresetPointList list = new DahuaPresetPointList(login.getCapabilities().getNumPresetPoints(), login.getCapabilities().getPresetPointOffset());

                            for (int i = 0; i < list.size(); ++i) {
                                if (i >= num) break;

                                JSONObject objInner = arr.getJSONObject(i);
                                if (objInner == null) continue;

                                // The stored index is the array position plus the preset offset.
                                // SetPresetPoint subtracts the same offset to find the array
                                // position again.
                                DahuaPresetPoint localPoint = new DahuaPresetPoint(i + login.getCapabilities().getPresetPointOffset());
                                // A Name, Enable or Position value of the wrong type raises
                                // JSONException, which discards the whole list and returns null.
                                if (objInner.has("Name")) {
                                    localPoint.setName(objInner.getString("Name"));
                                }
                                if (objInner.has("Enable")) {
                                    localPoint.setEnabled(objInner.getBoolean("Enable"));
                                }
                                if (objInner.has("FocusMapValue")) {
                                    // A FocusMapValue that is not an int is ignored and leaves the
                                    // point's default; ZoomMapValue below is handled the same way.
                                    try {
                                        localPoint.setFocusMapValue(objInner.getInt("FocusMapValue"));
                                    } catch (Exception ex) {
                                    }
                                }
                                if (objInner.has("ZoomMapValue")) {
                                    try {
                                        localPoint.setZoomMapValue(objInner.getInt("ZoomMapValue"));
                                    } catch (Exception ex) {
                                    }
                                }
                                if (objInner.has("Position")) {
                                    JSONArray posArr = objInner.optJSONArray("Position");
                                    if (posArr != null) {
                                        ArrayList<Float> position = new ArrayList<>();
                                        for (int j = 0; j < posArr.length(); ++j) {
                                            position.add((float) posArr.getDouble(j));
                                        }
                                        localPoint.setPosition(position);
                                    }
                                }

                                if (objInner.has("PositionNew")) {
                                    JSONArray posArr = objInner.optJSONArray("PositionNew");
                                    if (posArr != null) {
                                        ArrayList<Float> position = new ArrayList<>();
                                        for (int j = 0; j < posArr.length(); ++j) {
                                            position.add((float) posArr.getDouble(j));
                                        }
                                        localPoint.setPositionNew(position);
                                    }
                                }

                                list.set(i, localPoint);
                            }

                            return list;
                        } catch (JSONException e) {
                            if (ApplicationContextProvider.IsDebugable()) e.printStackTrace();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Saves a single preset point for the device.
     *
     * @param login   The login of the device
     * @param channel The channel to save the preset point for
     * @param point   The preset point to save
     *
     * @return True if succeed
     */
    public static boolean SetPresetPoint(DahuaLogin login, int channel, DahuaPresetPoint point) {
        if (login != null) {
            long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
            if (handle != 0L) {
                JSONObject objInner;
                try {
                    objInner = new JSONObject();
                    objInner.put("Enable", point.isEnabled());
                    objInner.put("Name", point.getName());
                    // Focus and zoom values of 0 or less are left out of the request.
                    if (point.getFocusMapValue() > 0) {
                        objInner.put("FocusMapValue", point.getFocusMapValue());
                    }
                    if (point.getZoomMapValue() > 0) {
                        objInner.put("ZoomMapValue", point.getZoomMapValue());
                    }
                    JSONArray posArray = new JSONArray();
                    // A point without a position is sent with three zeros. PositionNew is sent
                    // only when it has entries.
                    if (point.getPosition() != null && point.getPosition().size() > 0) {
                        for (Float f : point.getPosition()) {
                            posArray.put(f);
                        }
                    } else {
                        posArray.put(0);
                        posArray.put(0);
                        posArray.put(0);
                    }
                    objInner.put("Position", posArray);
                    JSONArray posArrayNew = new JSONArray();
                    if (point.getPositionNew() != null && point.getPositionNew().size() > 0) {
                        for (Float f : point.getPositionNew()) {
                            posArrayNew.put(f);
                        }
                        objInner.put("PositionNew", posArrayNew);
                    }
                } catch (JSONException e) {
                    if (ApplicationContextProvider.IsDebugable()) e.printStackTrace();
                    // After a JSONException nothing is sent and false is returned.
                    objInner = null;
                }

                if (objInner != null) {
                    // The path addresses one element of the first inner array. Example: index 5
                    // with offset 1 writes "PtzPreset[0][4]".
                    return NetSDK.SetJsonConfig(handle,
                            "PtzPreset[0][" + (point.getIndex() - login.getCapabilities().getPresetPointOffset()) + "]",
                            objInner, channel, 30000);
                }
            }
        }

        return false;
    }

    /**
     * Saves multiple preset points for the device.
     *
     * @param login   The login of the device
     * @param channel The channel to save the list for
     * @param list    The list of presets to save
     *
     * @return True if succeed
     */
    public static boolean SetPresetPointList(DahuaLogin login, int channel, DahuaPresetPointList list) {
        if (login != null) {
            long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
            if (handle != 0L) {
                JSONArray arr = new JSONArray();

                try {
                    JSONArray subarr = new JSONArray();

                    for (int i = 0; i < list.size(); ++i) {
                        DahuaPresetPoint point = list.get(i);
                        // only the complete, regular point list can be sent
                        if (point == null || point.getIndex() - login.getCapabilities().getPresetPointOffset() != i) {
                            throw new RuntimeException("You'd better not send me.");
                        }

                        JSONObject objInner = new JSONObject();
                        objInner.put("Enable", point.isEnabled());
                        objInner.put("Name", point.getName());
                        if (point.getFocusMapValue() > 0) {
                            objInner.put("FocusMapValue", point.getFocusMapValue());
                        }
                        if (point.getZoomMapValue() > 0) {
                            objInner.put("ZoomMapValue", point.getZoomMapValue());
                        }
                        {
                            JSONArray posArray = new JSONArray();
                            if (point.getPosition() != null && point.getPosition().size() > 0) {
                                for (Float f : point.getPosition()) {
                                    posArray.put(f);
                                }
                            } else {
                                posArray.put(0);
                                posArray.put(0);
                                posArray.put(0);
                            }
                            objInner.put("Position", posArray);
                        }
                        if (point.getPositionNew() != null && point.getPositionNew().size() > 0) {
                            JSONArray posArrayNew = new JSONArray();
                            for (Float f : point.getPositionNew()) {
                                posArrayNew.put(f);
                            }
                            objInner.put("PositionNew", posArrayNew);
                        }

                        subarr.put(objInner);
                    }

                    // The points are placed as the first inner array, the same [[...]] shape that
                    // GetPresetPointList reads.
                    arr.put(0, subarr);
                } catch (JSONException e) {
                    if (ApplicationContextProvider.IsDebugable()) e.printStackTrace();
                }

                return NetSDK.SetJsonConfig(handle, "PtzPreset", arr, channel, 30000);
            }
        }

        return false;
    }

    /**
     * Gets the tour entries for the device.
     *
     * @param login   The login to use to get the tours for the device
     * @param channel The channel to get the data for
     *
     * @return the tour list for the device. <br/>null if the tours could not be retrieved; the tours read so far if
     * parsing failed
     */
    @Nullable
    public static DahuaTourList GetTourEntries(DahuaLogin login, int channel) {
        DahuaTourList list = null;

        if (login != null) {
            long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
            if (handle != 0L) {
                JSONObject json = NetSDK.GetJsonConfig(handle, "PtzTour", channel, 32768, 20000);
                // Returns null when there is no config or no "table". After a parse error, the
                // tours read so far are returned instead.
                if (json == null) return null;

                if (!json.has("table")) return null;
                try {
                    JSONArray arr = json.getJSONArray("table");
                    int length = arr.length();
                    int maxTours = login.getCapabilities().getNumTours();

                    boolean is2Mp = false;
                    // For an LE281 whose model does not end in "-V2", tour 0 is handled apart:
                    // startIndex becomes 1 and its Enable flag is not read. A null model throws
                    // NullPointerException here, which the JSONException handler does not catch.
                    if (login.getProfile().getDeviceType() == DeviceType.LE281) {
                        String mdl = login.getModel();
                        if (!mdl.endsWith("-V2")) {
                            is2Mp = true;
                        }
                    }
                    int startIndex = is2Mp ? 1 : 0;
                    int offset = login.getCapabilities().getPresetPointOffset();
                    boolean canSpeedTour = login.getCapabilities().getCanTourSpeed();

                    list = new DahuaTourList(maxTours,
                            startIndex,
                            canSpeedTour,
                            login.getProfile().getDeviceType());

                    // Tours beyond the capability count are ignored. Example: 10 tours returned
                    // with 8 allowed gives indexes 0 to 7.
                    for (int pointIndex = 0; pointIndex < Math.min(length, maxTours); ++pointIndex) {
                        JSONObject objInner = arr.getJSONObject(pointIndex);
                        if (objInner == null) continue;

                        DahuaTour localTour = new DahuaTour(pointIndex, startIndex, login.getProfile().getDeviceType());
                        if (objInner.has("Name")) {
                            localTour.setName(objInner.getString("Name"));
                        }
                        if (pointIndex >= startIndex) {
                            if (objInner.has("Enable")) {
                                localTour.setEnabled(objInner.optBoolean("Enable", false));
                            }
                        }
                        list.set(localTour);

                        /* and then our points */
                        JSONArray pointArrRaw = objInner.optJSONArray("Presets");
                        if (pointArrRaw != null) {
                            for (int k = 0; k < pointArrRaw.length(); k++) {
                                // A preset entry that is not an array raises JSONException.
                                // Parsing then stops and the partial list is returned.
                                JSONArray pointItem = pointArrRaw.getJSONArray(k);
                                // Each entry is a triple of preset index, seconds and speed;
                                // entries of any other length are skipped. A missing index reads
                                // as -1, and missing duration or speed default to 5.
                                if (pointItem.length() == 3) {
                                    DahuaTourPoint point = new DahuaTourPoint(k);
                                    // add offset here because the device stores the real preset index
                                    int pointIndexRaw = pointItem.optInt(0, -1);
                                    // Example: with offset 1, a stored 0 becomes 1, and an unused
                                    // slot written as -1 by SetTourEntries becomes 0.
                                    point.setPresetPointIndex(pointIndexRaw + offset);
                                    if (point.getIndex() > 0) {
                                        point.setDuration(TimeSpan.FromSeconds(pointItem.optInt(1, 5)));
                                        point.setSpeed(pointItem.optInt(2, 5));
                                        localTour.add(point);
                                    }
                                }
                            }
                        }
                    }

                    return list;
                } catch (JSONException e) {
                    if (ApplicationContextProvider.IsDebugable()) e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * Saves multiple tour entries for the device.
     *
     * @param login           The login of the device
     * @param saveToChannelId The channel of the device which this list should be saved to
     * @param list            The list of tour entries to save
     *
     * @return True if succeed
     */
    public static boolean SetTourEntries(DahuaLogin login, int saveToChannelId, TourList<? extends CamView.Tour> list) {
        boolean res = false;

        if (login != null) {
            long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
            if (handle != 0L) {
                JSONArray arr = new JSONArray();

                try {
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject objInner = new JSONObject();

                        CamView.Tour tour = list.get(i);
                        // Enable is written only for a DahuaTour and Name only for a
                        // CamView.NamedTour; other tours get neither key.
                        if (tour instanceof DahuaTour) {
                            objInner.put("Enable", tour.isEnabled());
                        }
                        if (tour instanceof CamView.NamedTour) {
                            objInner.put("Name", ((CamView.NamedTour) tour).getName());
                        }

                        JSONArray subarr = new JSONArray();
                        int j = 0;
                        int offset = login.getCapabilities().getPresetPointOffset();
                        for (Iterator<CamView.TourPoint> iter = tour.iterator(); iter.hasNext(); ++j) {
                            CamView.TourPoint p = iter.next();

                            JSONArray item = new JSONArray();
                            // subtract offset here because we want to save the real preset index
                            item.put(p.getIndex() - offset);
                            // Every tour point needs a non-null duration and speed, or this throws
                            // NullPointerException.
                            item.put(p.getDuration().getTotalSeconds());
                            item.put(p.getSpeed().getValue());
                            subarr.put(item);
                        }

                        // Pads the tour to getMaxTourPoints with unused slots [-1, 15, 5].
                        // Example: a maximum of 32 with 3 points adds 29 padding entries. A tour
                        // already at the maximum gets none.
                        for (int maxPoints = tour.getMaxTourPoints(); j < maxPoints; ++j) {
                            JSONArray item = new JSONArray();
                            item.put(-1);
                            item.put(15);
                            item.put(5);
                            subarr.put(item);
                        }

                        objInner.put("Presets", subarr);

                        arr.put(objInner);
                    }

                } catch (JSONException e) {
                    if (ApplicationContextProvider.IsDebugable()) e.printStackTrace();
                }

                // Written to saveToChannelId, not to the channel the tours were read from.
                res = NetSDK.SetJsonConfig(handle, "PtzTour", arr, saveToChannelId, 20000);
            }
        }
        return res;
    }

    /**
     * Gets the state of the alarm outputs for the active device.
     */
    public static ALARM_CONTROL[] GetAlarmPortsInfo() throws IllegalArgumentException {
        DahuaLogin login = (DahuaLogin) GetLogin(autoConnect.get());

        if (login == null) return null;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return null;

        try {
            int nChannels = login.getCapabilities().getNumAlarmOutChannels();

            // Every slot is allocated before the query, so none is passed as null. Zero alarm
            // outputs gives an empty array.
            ALARM_CONTROL[] control = new ALARM_CONTROL[nChannels];
            for (int i = 0; i < control.length; ++i) {
                control[i] = new ALARM_CONTROL();
            }

            // Type 2 is the same as in SetAlarmPortsInfo, so an array returned here can be passed
            // back there.
            if (INetSDK.QueryIOControlState(handle, 2, control, nChannels, 3000)) {
                return control;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Sets the info for the alarm outputs for the active device.
     *
     * @param info The config that should get set
     *
     * @return True if the config could get set successfully
     */
    public static boolean SetAlarmPortsInfo(@NonNull ALARM_CONTROL[] info) {
        DahuaLogin login = (DahuaLogin) GetLogin(autoConnect.get());
        if (login == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        try {
            return INetSDK.IOControl(handle, 2, info);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * Gets the email info of the device.
     *
     * @return The Email info of the active device or null if an error occurred
     */
    public static CFG_EMAIL_INFO GetEmailInfo() throws IllegalArgumentException {
        DahuaLogin login = (DahuaLogin) GetLogin(autoConnect.get());
        if (login == null) return null;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return null;

        try {
            CFG_EMAIL_INFO info = new CFG_EMAIL_INFO();

            if (DahuaLogin.GetDeviceConfig("Email", info, handle, -1, 10240)) {
                return info;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Sets the email info of the device
     *
     * @param info The new Email Info
     *
     * @return True if the command completed successfully
     */
    public static boolean SetEmailInfo(@NonNull CFG_EMAIL_INFO info) {
        DahuaLogin login = (DahuaLogin) GetLogin(autoConnect.get());
        if (login == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        try {
            if (DahuaLogin.SetDeviceConfig("Email", info, handle, -1, 10240)) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * Gets the network config of the device.
     *
     * @return The network config of the active device or null if an error occurred
     */
    public static SDKDEV_NET_CFG_EX GetNetworkConfig() {
        // A one-element array receives the config. A zero handle returns null before any query.
        SDKDEV_NET_CFG_EX[] network = new SDKDEV_NET_CFG_EX[]{new SDKDEV_NET_CFG_EX()};

        long handle = GetLoginHandle();
        if (handle == 0L) return null;

        try {
            if (INetSDK.GetDevConfig(handle, 91, 0, network, null, GET_DEV_CONFIG)) {
                return network[0];
            }
        } catch (Throwable t) {
            if (ApplicationContextProvider.IsDebugable()) t.printStackTrace();
        }

        return null;
    }

    /**
     * Gets the system config of the device.
     *
     * @return The system config of the active device or null if an error occurred
     */
    public static SDKDEV_SYSTEM_ATTR_CFG GetSystemConfig() {
        DahuaLogin login = (DahuaLogin) GetLogin();
        // Logs the active device in and leaves it logged in. A failed login gives handle 0 and a
        // null result.
        if (login != null && !login.isLoggedIn()) {
            login.logIn();
        }

        long handle = (long) MiscUtil.GetValueOrDefault(login != null ? login.getLoginHandle() : null, 0L);
        return GetSystemConfig(handle);
    }

    /**
     * Gets the system config of the device with the given handle.
     *
     * @return The system config of the device or null if an error occurred
     */
    public static SDKDEV_SYSTEM_ATTR_CFG GetSystemConfig(long handle) {
        if (handle == 0L) return null;

        // Same one-element form as GetNetworkConfig. A zero handle returns null before the query.
        SDKDEV_SYSTEM_ATTR_CFG[] cfg = new SDKDEV_SYSTEM_ATTR_CFG[]{new SDKDEV_SYSTEM_ATTR_CFG()};

        try {
            if (INetSDK.GetDevConfig(handle, 1, 0, cfg, null, GET_DEV_CONFIG)) {
                return cfg[0];
            }
        } catch (Throwable t) {
            if (ApplicationContextProvider.IsDebugable()) t.printStackTrace();
        }

        return null;
    }

    /**
     * Lets the device send a test email with its configured settings
     *
     * @return True if sending was successful
     */
    public static boolean TestEmail() {
        // Always requests a login, independent of autoConnect, so the test mail needs no earlier
        // session.
        DahuaLogin login = (DahuaLogin) GetLogin(true);
        if (login == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        NET_IN_TEST_MAIL netInTestMail = new NET_IN_TEST_MAIL();
        NET_OUT_TEST_MAIL netOutTestMail = new NET_OUT_TEST_MAIL();

        try {
            if (INetSDK.ControlDeviceEx(handle, 65556, netInTestMail, netOutTestMail, 10000)) {
                return true;
            }
        } catch (Throwable t) {
            if (ApplicationContextProvider.IsDebugable()) t.printStackTrace();
        }

        return false;
    }

    /**
     * Gets information about the currently connected disks of the device.
     *
     * @return Information about the device disk or null if an error occurred
     */
    public static SDK_HARDDISK_STATE GetDiskState() {
        DahuaLogin login = (DahuaLogin) GetLogin(true);
        if (login == null) return null;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return null;

        SDK_HARDDISK_STATE diskState = new SDK_HARDDISK_STATE();

        try {
            // Uses query type 4, the same as the other two GetDiskState overloads, so all three
            // return the same structure.
            if (INetSDK.QueryDevState(handle, 4, diskState, QUERY_DEVSTATE)) {
                return diskState;
            }
        } catch (Throwable t) {
            if (ApplicationContextProvider.IsDebugable()) t.printStackTrace();
        }
        return null;
    }

    public static SDK_HARDDISK_STATE GetDiskState(DahuaLogin login) {
        if (login == null) return null;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return null;

        SDK_HARDDISK_STATE diskState = new SDK_HARDDISK_STATE();

        try {
            if (INetSDK.QueryDevState(handle, 4, diskState, QUERY_DEVSTATE)) {
                return diskState;
            }
        } catch (Throwable t) {
            if (ApplicationContextProvider.IsDebugable()) t.printStackTrace();
        }
        return null;
    }

    /**
     * This overload does not check for a zero handle; the value is passed to the query as given.
     */
    public static SDK_HARDDISK_STATE GetDiskState(long handle) {
        SDK_HARDDISK_STATE diskState = new SDK_HARDDISK_STATE();

        try {
            if (INetSDK.QueryDevState(handle, 4, diskState, QUERY_DEVSTATE)) {
                return diskState;
            }
        } catch (Throwable t) {
            if (ApplicationContextProvider.IsDebugable()) t.printStackTrace();
        }
        return null;
    }

    /**
     * Retrieves the NTP config of the device and logs out on success.
     *
     * @return NTP config or null on errors
     */
    public static CFG_NTP_INFO GetNtpConfig(UserProfile login) {
        // GetLogin(Profile) does not log in. A device without a session gives handle 0 and null.
        DahuaLogin dlog = GetLogin(login);
        if (dlog == null) return null;

        long handle = (long) MiscUtil.GetValueOrDefault(dlog.getLoginHandle(), 0L);
        if (handle == 0L) return null;

        CFG_NTP_INFO info;
        try {
            info = new CFG_NTP_INFO();

            if (DahuaLogin.GetDeviceConfig("NTP", info, handle, -1, 10240)) {
                // Logs out on success even if the session was open before this call. On failure
                // the session is left as it was. SetNtpConfig and SetTime do the same.
                dlog.logOut();
                return info;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Sets the NTP config of the device and logs out on success.
     *
     * @param info base info used for the config
     *
     * @return true on success, false on errors
     */
    public static boolean SetNtpConfig(UserProfile login, @NonNull CFG_NTP_INFO info) {
        DahuaLogin dlog = GetLogin(login);
        if (dlog == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(dlog.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        try {
            if (DahuaLogin.SetDeviceConfig("NTP", info, handle, -1, 10240)) {
                dlog.logOut();
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * Sets the time on the device to the current time.
     */
    public static boolean SetTime(UserProfile login) {
        return SetTime(login, null);
    }

    /**
     * Sets the time on the device to the given time, or the current time if it is null.
     */
    public static boolean SetTime(UserProfile login, @Nullable Date newTime) {
        DahuaLogin dlog = GetLogin(login);
        if (dlog == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(dlog.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        try {
            // A null newTime means the time at the moment of the call.
            if (NetSDK.SetDeviceTime(handle, DateUtil.Date2NET_TIME(newTime != null ? newTime : new Date(System.currentTimeMillis())))) {
                dlog.logOut();
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * Sets the motion detection info of the device
     *
     * @param channel The channel to enable motion detection
     * @param info    The new MotionDetect Info
     *
     * @return True if the command completed successfully
     */
    public static boolean SetMotionDetectInfo(int channel, @NonNull CFG_MOTION_INFO info) {
        DahuaLogin login = (DahuaLogin) GetLogin(autoConnect.get());
        if (login == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        try {
            // Unlike the getter, there is no range check on channel here.
            if (DahuaLogin.SetDeviceConfig("MotionDetect", info, handle, channel, 10240)) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * Sets the motion detection info of the device
     *
     * @param channel The channel to enable motion detection
     * @param info    The new MotionDetect Info
     *
     * @return True if the command completed successfully
     */
    public static boolean SetMotionDetectInfo(DahuaLogin login, int channel, @NonNull CFG_MOTION_INFO info) {
        if (login == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        try {
            if (login.setDeviceConfig("MotionDetect", info, channel, 10240)) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * Gets the motion detection info of the device
     *
     * @param channel The channel to get the info from
     *
     * @return The MotionDetect Info of the active device or null if an error occurred
     */
    public static CFG_MOTION_INFO GetMotionDetectInfo(int channel) throws IllegalArgumentException {
        DahuaLogin login = (DahuaLogin) GetLogin(autoConnect.get());
        if (login == null) return null;

        // An out-of-range channel throws in every build. The login overload below falls back to
        // channel 0 outside debug builds.
        if (channel < 0 || channel >= login.getNumChannels()) {
            throw new IllegalArgumentException("channel");
        }

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return null;

        try {
            CFG_MOTION_INFO info = new CFG_MOTION_INFO();

            if (DahuaLogin.GetDeviceConfig("MotionDetect", info, handle, channel, 20480)) {
                return info;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    public static CFG_MOTION_INFO GetMotionDetectInfo(DahuaLogin login, int channel) throws IllegalArgumentException {
        // This overload never logs in. A login that is not logged in or is logging out gives null.
        if (login == null || !login.isLoggedIn() || login.isLoggingOut()) return null;

        if (channel < 0 || channel >= login.getNumChannels()) {
            // Debug builds throw so a bad channel is noticed; other builds read channel 0 instead.
            if (ApplicationContextProvider.IsDebugable()) throw new IllegalArgumentException("channel");

            channel = 0;
        }

        try {
            CFG_MOTION_INFO info = new CFG_MOTION_INFO();

            if (login.getDeviceConfig("MotionDetect", info, channel, 10240)) {
                return info;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Gets the video blind detection info of the device
     *
     * @param channel The channel to get the info from
     *
     * @return The VideoBlindDetection Info of the active device or null if an error occurred
     */
    public static CFG_SHELTER_INFO GetShelterInfo(int channel) throws IllegalArgumentException {
        DahuaLogin login = (DahuaLogin) GetLogin(autoConnect.get());
        if (login == null) return null;

        if (channel < 0 || channel >= login.getNumChannels()) {
            throw new IllegalArgumentException("channel");
        }

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return null;

        CFG_SHELTER_INFO info = new CFG_SHELTER_INFO();

        try {
            if (DahuaLogin.GetDeviceConfig("BlindDetect", info, handle, channel, 10240)) {
                return info;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Gets the video blind detection info of the device
     *
     * @return The Shelter Info of the device or null if an error occurred
     */
    public static CFG_SHELTER_INFO GetShelterInfo(DahuaLogin login, int channel) throws IllegalArgumentException {
        if (login == null || !login.isLoggedIn() || login.isLoggingOut()) return null;

        int nChannels = login.getNumChannels();
        // An out-of-range channel gives null here rather than an exception or channel 0.
        if (channel < 0 || channel >= nChannels) {
            return null;
        }

        CFG_SHELTER_INFO info = new CFG_SHELTER_INFO();

        try {
            if (login.getDeviceConfig("BlindDetect", info, channel, 10240)) {
                return info;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Sets the video blind detection info of the device
     *
     * @param channel The channel to enable video blind detection
     * @param info    The new VideoBlindDetection Info
     *
     * @return True if the command completed successfully
     */
    public static boolean SetShelterInfo(int channel, @NonNull CFG_SHELTER_INFO info) {
        DahuaLogin login = (DahuaLogin) GetLogin(autoConnect.get());
        if (login == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        try {
            if (login.setDeviceConfig("BlindDetect", info, channel, 10240)) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    public static boolean SetShelterInfo(DahuaLogin login, int channel, @NonNull CFG_SHELTER_INFO info) {
        if (login == null || !login.isLoggedIn() || login.isLoggingOut()) return false;

        if (channel < 0 || channel >= login.getNumChannels()) {
            // Debug builds throw; other builds write to channel 0 instead.
            if (ApplicationContextProvider.IsDebugable()) throw new IllegalArgumentException("channel");

            channel = 0;
        }

        try {
            if (login.setDeviceConfig("BlindDetect", info, channel, 10240)) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * Gets the video loss detection info of the device
     *
     * @param channel The channel to get the info from
     *
     * @return The VideoLostDetection Info of the active device or null if an error occurred
     */
    public static CFG_VIDEOLOST_INFO GetVideoLossInfo(int channel) throws IllegalArgumentException {
        DahuaLogin login = (DahuaLogin) GetLogin(autoConnect.get());
        if (login == null) return null;

        if (channel < 0 || channel >= login.getNumChannels()) {
            throw new IllegalArgumentException("channel");
        }

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return null;
        CFG_VIDEOLOST_INFO info = new CFG_VIDEOLOST_INFO();

        try {
            if (DahuaLogin.GetDeviceConfig("LossDetect", info, handle, channel, 10240)) {
                return info;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    public static CFG_VIDEOLOST_INFO GetVideoLossInfo(DahuaLogin login, int channel) throws IllegalArgumentException {
        // Falling back to channel 0 outside debug builds applies only to a login that is logged in
        // and not logging out. For any other login, the check below still throws on an
        // out-of-range channel. Example: with 4 channels, a logged-out login and channel 5,
        // nothing is replaced and IllegalArgumentException is thrown.
        if (login != null && login.isLoggedIn() && !login.isLoggingOut()
                && (channel < 0 || channel >= login.getNumChannels())) {
            if (ApplicationContextProvider.IsDebugable()) throw new IllegalArgumentException("channel");

            channel = 0;
        }

        if (login == null) return null;

        if (channel < 0 || channel >= login.getNumChannels()) {
            throw new IllegalArgumentException("channel");
        }

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return null;

        CFG_VIDEOLOST_INFO info = new CFG_VIDEOLOST_INFO();

        try {
            if (DahuaLogin.GetDeviceConfig("LossDetect", info, handle, channel, 10240)) {
                return info;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Sets the video loss detection info of the device
     *
     * @param channel The channel to enable video loss detection
     * @param info    The new VideoLostDetection Info
     *
     * @return True if the command completed successfully
     */
    public static boolean SetVideoLossInfo(int channel, @NonNull CFG_VIDEOLOST_INFO info) {
        DahuaLogin login = (DahuaLogin) GetLogin(autoConnect.get());
        if (login == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        try {
            if (DahuaLogin.SetDeviceConfig("LossDetect", info, handle, channel, 10240)) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    public static boolean SetVideoLossInfo(DahuaLogin login, int channel, @NonNull CFG_VIDEOLOST_INFO info) {
        if (login == null || !login.isLoggedIn() || login.isLoggingOut()) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        try {
            if (DahuaLogin.SetDeviceConfig("LossDetect", info, handle, channel, 10240)) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * Retrieves the current recording mode for the specified channel of the active device.
     *
     * @param nChannel The channel
     *
     * @return the current recording mode
     */
    public static AV_CFG_RecordMode GetRecordingMode(int nChannel) {
        // Does not log in; a device without a session gives null.
        DahuaLogin login = (DahuaLogin) GetLogin();
        return GetRecordingMode(login, nChannel);
    }

    /**
     * Retrieves the current recording mode for the specified channel of the device.
     *
     * @param nChannel The channel
     *
     * @return the current recording mode
     */
    public static AV_CFG_RecordMode GetRecordingMode(DahuaLogin login, int nChannel) {
        if (login == null) return null;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return null;

        AV_CFG_RecordMode[] records = new AV_CFG_RecordMode[]{new AV_CFG_RecordMode()};

        // A one-element array around a single struct. Only records[0] is read, both here and in
        // SetRecordingMode.
        if (DahuaLogin.GetDeviceConfig("RecordMode", records[0], handle, nChannel, 512)) {
            return records[0];
        }

        return null;
    }

    /**
     * Activates or deactivates normal and event recording of the active device.
     *
     * @param nChannel      The channel
     * @param isNormal      If normal recording should be activated (if false, than deactivate)
     * @param isMotionDetec If event recording should be activated (if false, than deactivate)
     *
     * @return True if the command completed successfully
     */
    public static boolean SetRecordingMode(int nChannel, boolean isNormal, boolean isMotionDetec) {
        return SetRecordingMode((DahuaLogin) GetLogin(), nChannel, isNormal, isMotionDetec);
    }

    /**
     * Activates or deactivates normal and event recording of the device.
     *
     * @param nChannel      The channel
     * @param isNormal      If normal recording should be activated (if false, than deactivate)
     * @param isMotionDetec If event recording should be activated (if false, than deactivate)
     *
     * @return True if the mode was changed successfully
     */
    public static boolean SetRecordingMode(DahuaLogin login, int nChannel, boolean isNormal, boolean isMotionDetec) {
        if (login == null) {
            return false;
        }

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        boolean setRecMode = false;

        AV_CFG_RecordMode[] records = new AV_CFG_RecordMode[]{new AV_CFG_RecordMode()};

        boolean b = DahuaLogin.GetDeviceConfig("RecordMode", records[0], handle, nChannel, 512);
        if (!b) {
            return false;
        } else {
            // mode 2 is left untouched
            if (records[0].nMode != 2) {
                // Only 0 and 1 are ever written. A current value other than 0, 1 or 2 is replaced
                // only when isNormal is true; with isNormal false it stays as read.
                if (isNormal && records[0].nMode != 1) {
                    records[0].nMode = 1;
                    setRecMode = true;
                } else if (!isNormal && records[0].nMode == 1) { // we must now deactivate it to get event-only recording
                    records[0].nMode = 0;
                    setRecMode = true;
                }
            }
            // The same rule applies to nModeExtra1, driven by isMotionDetec alone and independent
            // of the nMode result.
            if (records[0].nModeExtra1 != 2) {
                if (isMotionDetec && records[0].nModeExtra1 != 1) {
                    records[0].nModeExtra1 = 1;
                    setRecMode = true;
                } else if (!isMotionDetec && records[0].nModeExtra1 == 1) {
                    records[0].nModeExtra1 = 0;
                    setRecMode = true;
                }
            }

            // The config is written only when a field changed. So false means either that the
            // write failed or that the device already matched the request. Example: nMode 1 and
            // nModeExtra1 0, with isNormal true and isMotionDetec false, changes nothing and
            // returns false.
            if (setRecMode) {
                return DahuaLogin.SetDeviceConfig("RecordMode", records[0], handle, nChannel, 512);
            }
        }

        return false;
    }

    /**
     * Retrieves the record config of the active device.
     *
     * @return the current config
     */
    public static CFG_RECORD_INFO GetRecordInfo(int nChannel) {
        DahuaLogin login = (DahuaLogin) GetLogin();
        if (login == null || login.getLoginHandle() == null) return null;

        // The active device's handle must also be non-zero. Looking it up may log the device in
        // while autoConnect is set.
        if (GetLoginHandle() == 0L) return null;

        CFG_RECORD_INFO info = new CFG_RECORD_INFO();
        if (login.getDeviceConfig("Record", info, nChannel, 4096)) {
            return info;
        }

        return null;
    }

    /**
     * Retrieves the record config.
     *
     * @return the current config
     */
    public static CFG_RECORD_INFO GetRecordInfo(DahuaLogin login, int nChannel) {
        if (login == null || !login.isLoggedIn() || login.isLoggingOut()) return null;

        int nChannels = login.getNumChannels();
        if (nChannel < 0 || nChannel >= nChannels) {
            // Debug builds throw; other builds read channel 0 instead.
            if (ApplicationContextProvider.IsDebugable()) throw new IllegalArgumentException("channel");

            nChannel = 0;
        }

        CFG_RECORD_INFO info = new CFG_RECORD_INFO();
        if (login.getDeviceConfig("Record", info, nChannel, 8192)) {
            return info;
        }

        return null;
    }

    /**
     * Gets the recording capabilities of the active device
     */
    public static CFG_CAP_RECORD_INFO GetRecordInfo() {
        long handle = GetLoginHandle();
        if (handle == 0L) return null;

        // The device's JSON text is read into this buffer, and ParseData then fills info from it.
        char[] json = new char[10240];
        CFG_CAP_RECORD_INFO info = new CFG_CAP_RECORD_INFO();
        // Passed as the error argument of QueryNewSystemInfo; its value is not read afterwards.
        Integer nerror = new Integer(0);

        try {
            if (INetSDK.QueryNewSystemInfo(handle, "recordManager.getCaps", 0, json, nerror, QUERY_NEW_SYSTEMINFO)) {
                if (INetSDK.ParseData("recordManager.getCaps", json, info, null)) {
                    return info;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Sets the record config.
     *
     * @return true on success, false on error
     */
    public static boolean SetRecordInfo(int nChannel, CFG_RECORD_INFO info) {
        // Logs in only while autoConnect is set; without a session the handle check returns false.
        DahuaLogin login = (DahuaLogin) GetLogin(autoConnect.get());
        if (login == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        try {
            if (login.setDeviceConfig("Record", info, nChannel, 8192)) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the given JSON config for the active device.
     *
     * @param query   The name of the JSON config
     * @param channel The channel to set the data for
     *
     * @return True if the config could get set
     */
    public static boolean SetJSON(String query, int channel, JSONObject json) {
        // A null query or json returns false without touching the device.
        if (json == null) return false;
        if (query == null) return false;

        DahuaLogin dlog = (DahuaLogin) GetLogin(autoConnect.get());
        if (dlog == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(dlog.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        try {
            if (NetSDK.SetJsonConfig(handle, query, json, channel, 30000)) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    public static SDKDEV_VERSION_INFO RetrieveFirmwareVersion() {
        // Always requests a login, independent of autoConnect.
        DahuaLogin login = (DahuaLogin) GetLogin(true);
        if (login == null) return null;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return null;

        SDKDEV_VERSION_INFO version = new SDKDEV_VERSION_INFO();

        try {
            // Uses the same QUERY_DEVSTATE wait as the disk state queries.
            if (INetSDK.QueryDevState(handle, 15, version, QUERY_DEVSTATE)) {
                return version;
            }
        } catch (Throwable t) {
            if (ApplicationContextProvider.IsDebugable()) t.printStackTrace();
        }
        return null;
    }

    /**
     * Gets the wifi config of the active device.
     *
     * @return The wifi config of the active device or null if an error occurred
     */
    public static WLanConfig QueryWifiConfig() {
        // Does not log in; a device without a session gives null.
        DahuaLogin dlog = (DahuaLogin) GetLogin();
        if (dlog == null) return null;

        long handle = (long) MiscUtil.GetValueOrDefault(dlog.getLoginHandle(), 0L);
        if (handle == 0L) return null;

        Integer error = new Integer(0);
        WLanConfig[] cfg = new WLanConfig[]{new WLanConfig()};

        // Channel -1 for reading; SetWifiConfig writes the same type 21 with channel 0.
        if (INetSDK.GetDevConfig(handle, 21, -1, cfg, error, GET_DEV_CONFIG)) {
            return cfg[0];
        }

        return null;
    }

    public static final int DAHUA_WIFI_SCAN = 10000;
    /**
     * The values are not contiguous: 6 is unused, and 7 and 8 are declared after 11. Compare by
     * value, not by position.
     */
    public static final int WIFI_AUTH_OPEN = 0;
    public static final int WIFI_AUTH_SHARED = 1;
    public static final int WIFI_AUTH_WPA = 2;
    public static final int WIFI_AUTH_WPAPSK = 3;
    public static final int WIFI_AUTH_WPA2 = 4;
    public static final int WIFI_AUTH_WPA2PSK = 5;
    public static final int WIFI_AUTH_WPA_WPAPSK = 9;
    public static final int WIFI_AUTH_WPA2_WPA2PSK = 10;
    public static final int WIFI_AUTH_ANY_WPA = 11;
    public static final int WIFI_AUTH_WPA_WPA2 = 8;
    public static final int WIFI_AUTH_WPA_WPA2_PSK = 7;
    public static final int WIFI_AUTH_UNKNOWN = 12;
    public static final int WIFI_ENC_OFF = 0;
    public static final int WIFI_ENC_ON = 1;
    public static final int WIFI_ENC_WEP64 = 2;
    public static final int WIFI_ENC_WEP128 = 3;
    public static final int WIFI_ENC_WEP = 4;
    public static final int WIFI_ENC_WPA_TKIP = 5;
    public static final int WIFI_ENC_WPA_CCMP = 6;
    public static final int WIFI_ENC_WPA = 7;
    public static final int WIFI_ENC_UNKNOWN = 8;

    /**
     * Connects the active device to a given wifi network.
     *
     * @param deviceWlan the target network
     *
     * @return True if the network could get started
     */
    public static boolean ConnectWifiNetwork(DahuaWifiNetwork deviceWlan) {
        boolean res = false;
        try {
            // set wlan settings
            WifiSettings wifiInfo = deviceWlan.getWifiSettings();
            wifiInfo.setConnected(true);
            wifiInfo.setEnabled(true);

            if (ApplicationContextProvider.IsDebugable()) wifiInfo.toString();
            // Two steps: the config is first written with SetWifiConfig, then entry 0 of the
            // "WLan" config is patched after a 3-second pause. The second step runs only if the
            // first succeeded, and true needs both writes to succeed.
            if (SetWifiConfig(wifiInfo)) {
                SystemClock.sleep(3000);

                // The handle is looked up again after the pause rather than reused. With
                // autoConnect set, this may log the device in.
                long handle = GetLoginHandle();
                if (handle != 0L) {
                    CFG_NETAPP_WLAN wlan = new CFG_NETAPP_WLAN();
                    // Read with channel -1 but written back with channel 0. Only stuWlanInfo[0] is
                    // changed.
                    if (DahuaLogin.GetDeviceConfig("WLan", wlan, handle, -1, 8192)) {
                        wlan.stuWlanInfo[0].bEnable = true;
                        wlan.stuWlanInfo[0].bLinkEnable = true;
                        wlan.stuWlanInfo[0].bConnectEnable = true;
                        wlan.stuWlanInfo[0].nEncryption = deviceWlan.getWifiSettings().getEncryptionValue();
                        wlan.stuWlanInfo[0].bKeyFlag = wifiInfo.getKeyFlag();
                        wlan.stuWlanInfo[0].nKeyType = wifiInfo.nKeyType;
                        wlan.stuWlanInfo[0].nLinkMode = wifiInfo.nLinkMode;
                        wlan.stuWlanInfo[0].nKeyID = wifiInfo.nKeyID;

                        if (DahuaLogin.SetDeviceConfig("WLan", wlan, handle, 0, 8192)) {
                            res = true;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any Throwable, including one from a null deviceWlan, ends with false.
            if (ApplicationContextProvider.IsDebugable()) t.printStackTrace();
        }
        return res;
    }

    /**
     * Sets the wifi config of the active device.
     *
     * @param info The new wifi config
     *
     * @return True if the command completed successfully
     */
    public static boolean SetWifiConfig(WLanConfig info) {
        if (info != null) {
            // Does not log in; without a session the handle check returns false.
            DahuaLogin login = (DahuaLogin) GetLogin();
            if (login != null) {
                long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                if (handle != 0L) {
                    WLanConfig[] infos = new WLanConfig[]{info};
                    // Type 21 matches QueryWifiConfig, so a config read there can be written back
                    // here.
                    return INetSDK.SetDevConfig(handle, 21, 0, infos, SET_DEV_CONFIG);
                }
            }
        }
        return false;
    }

    /**
     * Retrieves information about the recordings on the device.
     *
     * @param nChannelId      Which channel to get the recordings from
     * @param dateFrom        Start time of interesting recordings
     * @param dateTo          End time of interesting recordings
     * @param includeNormal   Whether record files for normal recordings should be received
     * @param includeMotionDt Whether record files regarding motion detection events should be received
     *
     * @return Record infos or null if an error occurred. Maximum of 300 records will be received.
     */
    public static NET_RECORDFILE_INFO[] RetrieveRecordings(int nChannelId, Date dateFrom, Date dateTo, boolean includeNormal, boolean includeMotionDt) throws IllegalArgumentException {
        DeviceLogin login = GetDeviceLogin(autoConnect.get());
        if (login == null) return null;

        // Throws for an out-of-range channel before the handle is checked.
        if (nChannelId < 0 || nChannelId >= login.getNumChannels()) {
            throw new IllegalArgumentException("channel");
        }

        long lhandle = GetLoginHandle();
        if (lhandle == 0L) return null;
        NET_TIME tmStart = DateUtil.Date2NET_TIME(dateFrom);
        NET_TIME tmEnd = DateUtil.Date2NET_TIME(dateTo);

        // An empty filter string is passed in the filter position of the query.
        String noFilter = "";

        int count = 0;
        Integer qRecInfo = new Integer(0);
        // At most 300 recordings are returned. Every slot is allocated before the query.
        NET_RECORDFILE_INFO[] recordInfo = new NET_RECORDFILE_INFO[300];
        for (int i = 0; i < 300; ++i) {
            recordInfo[i] = new NET_RECORDFILE_INFO();
        }

        try {
            if (INetSDK.QueryRecordFile(lhandle, nChannelId, 0, tmStart, tmEnd, noFilter, recordInfo, qRecInfo, QUERY_RECORD_FILE, false)) {
                count = qRecInfo.intValue();
                List<NET_RECORDFILE_INFO> records = new ArrayList<>();
                // Only the first count entries are read.
                for (int i = 0; i < count; ++i) {
                    // bRecType 0 is kept with includeNormal and 1 with includeMotionDt; other
                    // types are dropped. With both flags false the result is an empty array, not
                    // null.
                    if (includeNormal && recordInfo[i].bRecType == 0) {
                        records.add(recordInfo[i]);
                    } else if (includeMotionDt && recordInfo[i].bRecType == 1) {
                        records.add(recordInfo[i]);
                    }
                }
                return records.toArray(new NET_RECORDFILE_INFO[0]);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Clears the recordings from the specified disk
     *
     * @param nDiskIndex which disk
     *
     * @return True if success
     */
    public static boolean ClearSDCard(DahuaLogin login, int nDiskIndex) {
        if (login == null) return false;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return false;

        // The disk state is read fresh, so the control carries the device's current entry for that
        // disk.
        SDK_HARDDISK_STATE state = GetDiskState(login);
        if (state == null) return false;

        // nDiskIndex must be below dwDiskNum. Example: with dwDiskNum 1, only index 0 is accepted.
        if (state.dwDiskNum <= nDiskIndex) return false;

        DISKCTRL_PARAM info = new DISKCTRL_PARAM();
        NET_DEV_DISKSTATE curState = state.stDisks[nDiskIndex];

        info.ctrlType = 0;
        // Uses the disk number reported in the state, not the array position.
        info.nIndex = curState.bDiskNum;
        info.stuDisk = curState;

        return INetSDK.ControlDevice(handle, 103, info, 5000);
    }

    public static SDK_PTZ_LOCATION_INFO GetPTZLocation(DahuaLogin login) {
        if (login == null) return null;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return null;

        SDK_PTZ_LOCATION_INFO sdk_ptz_info = new SDK_PTZ_LOCATION_INFO();

        try {
            if (INetSDK.QueryDevState(handle, 54, sdk_ptz_info, QUERY_DEVSTATE)) {
                return sdk_ptz_info;
            }
        } catch (Throwable t) {
            if (ApplicationContextProvider.IsDebugable()) t.printStackTrace();
        }
        return null;
    }

    public static SDK_PTZ_LOCATION_INFO GetPTZLocation() {
        // Logs the active device in first; a failed login passes null and gives null.
        return GetPTZLocation((DahuaLogin) GetLogin(true));
    }

    /**
     * Retrieves the production definition of the active device.
     *
     * @return production definition or null on errors
     */
    public static SDK_PRODUCTION_DEFNITION GetProductionInfo() throws IllegalArgumentException {
        DahuaLogin login = (DahuaLogin) GetLogin(autoConnect.get());
        if (login == null) return null;

        long handle = (long) MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        if (handle == 0L) return null;

        try {
            SDK_PRODUCTION_DEFNITION data = new SDK_PRODUCTION_DEFNITION();

            // Waits 3000 for the production definition; failures of any kind give null.
            if (INetSDK.QueryProductionDefinition(handle, data, 3000)) {
                return data;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the time shown in the on-screen display of the given play port.
     *
     * @param port The play port
     *
     * @return the OSD time or null if it could not be queried
     */
    public static DahuaTime GetOSDtime(int port) {
        // 24 bytes hold six 4-byte ints. Example: bytes 0C 00 00 00 read as 12. A PLAYQueryInfo
        // result of 0 gives null.
        byte[] data = new byte[24];
        if (IPlaySDK.PLAYQueryInfo(port, 1, data, 24, new Integer(0)) == 0) return null;

        DahuaTime time = new DahuaTime();
        // six little endian ints: year, month, day, hour, minute, second
        IntBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        ((Buffer) buffer).rewind();
        time.dwYear = buffer.get();
        time.dwMonth = buffer.get();
        time.dwDay = buffer.get();
        time.dwHour = buffer.get();
        time.dwMinute = buffer.get();
        time.dwSecond = buffer.get();
        return time;
    }
}
