/*
 * Recorder login on top of DahuaLogin; the login handle lives in the tag as a Long. After the base
 * login succeeds, onLogIn fills capabilities, rights, the camera list and channel names either
 * from the Prefetch cache for the profile or by querying the device. onLogOut stores them back
 * when the login completed fully and was not cancelled. Cancellation is an atomic flag that is
 * checked between the query steps and cleared when onLogIn ends. The camera list is created lazily
 * by getCameras or canGetCameras.
 */
package de.quadato.dahua.devicelogin.recorder;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.CFG_CAP_ALARM_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDK_DEV_ENABLE_INFO;
import com.company.NetSDK.SDK_DEV_FUNC;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.types.profile.Capabilities;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.devicelogin.Prefetch;
import de.quadato.dahua.devicelogin.UserRightsManager;
import de.quadato.dahua.sdk.CameraNamesCollection;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.NetSDK;
import de.quadato.dahua.types.CameraData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public abstract class DahuaRecorderLogin extends DahuaLogin {
    private static final String TAG = DahuaRecorderLogin.class.getSimpleName();
    private CameraList cameraList;
    /**
     * Set by cancelLogin, possibly from another thread, and polled by onLogIn between device
     * queries.
     */
    private final AtomicBoolean cancelLogin = new AtomicBoolean(false);
    private CameraNamesCollection channelNames;
    /**
     * True only when channel names and capabilities came from the prefetch, or all channel names
     * were fetched without cancellation; it gates storing in onLogOut.
     */
    private boolean prefetchReady;

    /**
     * Returns 0 when no user profile is active; otherwise returns the SDK's current handle.
     */
    public static long GetCurrentLoginHandle() {
        if (ProfilesManager.GetActiveUser() == null)
            return 0;
        return DahuaSdk.GetLoginHandle();
    }

    public DahuaRecorderLogin(@NonNull Profile p) throws NullPointerException {
        super(p);
    }

    public DahuaRecorderLogin(@NonNull Profile profile, String cloud_ID, String marketID) throws NullPointerException {
        super(profile, cloud_ID, marketID);
    }

    /**
     * Returns the "params" object of the device's JSON reply, or the whole object if there is
     * none. It returns null when the handle is 0, the SDK call fails or the reply is not valid
     * JSON, and it throws on a blank command.
     */
    public JSONObject GetJsonConfig(String cmdParam, int channelNo, int bufferSize, int timeout) {
        if (StringUtil.IsNullOrWhitespace(cmdParam))
            throw new IllegalArgumentException("command");

        JSONObject result = null;
        char[] data = new char[bufferSize];
        Integer sizeHolder = new Integer(0);

        // A null handle is treated as 0, meaning not connected.
        Long loginHandle = MiscUtil.GetValueOrDefault(this.getLoginHandle(), 0L);
        if (loginHandle != 0L) {
            if (INetSDK.GetNewDevConfig(this.getLoginHandle(), cmdParam, channelNo, data, data.length, sizeHolder, timeout)) {
                // Trimming removes the NUL padding after the JSON text, which would otherwise
                // break parsing.
                String packaged = StringUtil.GetUTFString(data).trim();

                try {
                    JSONObject jsonObj = new JSONObject(packaged);
                    if (jsonObj.has("params"))
                        result = jsonObj.getJSONObject("params");
                    else
                        result = jsonObj;
                } catch (JSONException e) {
                    if (ApplicationContextProvider.IsDebugable())
                        e.printStackTrace();
                }
            }
        }
        return result;
    }

    public boolean canGetCameras() {
        if (!this.isLoggedIn())
            return false;
        // Creating the list queries the device right away, with the channel count as the camera
        // cap.
        if (cameraList == null && getTag() != null)
            cameraList = new CameraList((Long) getTag(), caps.getNumChannels());
        if (cameraList == null)
            return false;
        if (getTag() == null)
            return false;
        // Reflects only whether the first load succeeded, not any later reload.
        return cameraList.loaded;
    }

    @Override
    public boolean canPtz() {
        return true;
    }

    public void cancelLogin() {
        cancelLogin.set(true);
        // Yields so that a login running on another thread gets a chance to see the flag.
        Thread.yield();
    }

    /**
     * Channel numbers follow camera list order; null means not logged in or no camera list
     * available.
     */
    public int[] connectedChannels() {
        if (!this.isLoggedIn())
            return null;

        CameraData[] cameras = this.getCameras();
        if (cameras == null)
            return null;

        int[] channels = new int[cameras.length];
        for (int i = 0; i < cameras.length; i++)
            channels[i] = cameras[i].channel();
        return channels;
    }

    @Override
    public abstract NetSDK.ConnectionMode getMode();

    /**
     * Keys are indexes 0 to size-1 in insertion order; the map is empty until onLogIn has set the
     * names.
     */
    public Map<Integer, String> getCameraNames() {
        Map<Integer, String> result = new LinkedHashMap<>();
        if (channelNames == null)
            return result;
        for (int i = 0; i < channelNames.size(); i++)
            result.put(i, channelNames.get(i));
        return result;
    }

    public CameraData[] getCameras() {
        if (!this.isLoggedIn())
            return null;
        if (cameraList == null && getTag() != null)
            cameraList = new CameraList((Long) getTag(), caps.getNumChannels());
        if (cameraList == null)
            return null;
        if (getTag() == null)
            return null;
        // May reload from the device if the handle or active profile changed since the last load.
        return cameraList.getCameras((Long) getTag());
    }

    @Override
    @Nullable
    public UserRightsManager getUserRightsManager() {
        return getUserRightsManager(false);
    }

    @Override
    public boolean onLogIn() {
        try {

            if (!super.onLogIn()) {
                // Clears the handle so that the getters treat the session as absent.
                setTag(null);
                return false;
            }

            boolean mustFetch = true;
            this.prefetchReady = false;
            // After a successful base login the tag holds the handle.
            long loginHandle = (long) getTag();

            Object[] items = Prefetch.TryGet(profile);
            if (items != null) {
                // Only channel names and capabilities count; rights and camera list are taken over
                // without affecting mustFetch.
                int loaded = 0;
                for (Object item : items) {
                    if (item instanceof UserRightsManager) {
                        this.rightsManager = (UserRightsManager) item;
                    } else if (item instanceof CameraList) {
                        // Rebinds the cached list to the new handle; note that copy itself runs a
                        // device query.
                        cameraList = ((CameraList) item).copy(loginHandle);
                    } else if (item instanceof CameraNamesCollection) {
                        channelNames = ((CameraNamesCollection) item);
                        loaded++;
                    } else if (item instanceof Capabilities) {
                        Capabilities cap = (Capabilities) item;
                        this.caps.setVideoMatrix(cap.getVideoMatrix());
                        this.caps.setSchedule(cap.getSchedule());
                        this.caps.setNumAlarmOutChannels(cap.getNumAlarmOutChannels());
                        this.caps.setExtraStreams(cap.getExtraStreams());
                        this.caps.setHasFlash(cap.getHasFlash());
                        this.caps.setNumAlarmInChannels(cap.getNumAlarmInChannels());
                        this.caps.setPlaybackSpeedControl(cap.getPlaybackSpeedControl());

                        this.caps.setPtz(cap.getPan(), cap.getTilt(), cap.getZoom());
                        // The preset range is derived from offset and count. For example, offset 1
                        // and 8 presets give 1 to 8.
                        this.caps.setPresetPointMinMax(cap.getPresetPointOffset(), cap.getPresetPointOffset() + cap.getNumPresetPoints() - 1);
                        this.caps.setTourMinMax(cap.getTourOffset(), cap.getTourOffset() + cap.getNumTours() - 1);

                        this.caps.setCanTourSpeed(cap.getCanTourSpeed());
                        this.caps.setCanTour(cap.getCanTour());
                        this.caps.setCanPresetPoints(cap.getCanPresetPoints());
                        this.caps.setPanSpeedMinMax(cap.getPanSpeedMin(),cap.getPanSpeedMax());
                        this.caps.setCanSearchRecordings(cap.getCanSearchRecordings());
                        this.caps.setCanSmartMotionDetection(cap.getCanSmartMotionDetection());
                        loaded++;
                    }
                }

                // channel names and capabilities both came from the prefetch
                if (loaded == 2) {
                    mustFetch = false;
                    this.prefetchReady = true;
                }
            }

            // Device queries run only when the prefetch lacked names or capabilities, and each
            // later step is skipped once cancelled.
            if (mustFetch && !this.isCanceled()) {
                SDKDEV_SYSTEM_ATTR_CFG[] deviceSpec = {new SDKDEV_SYSTEM_ATTR_CFG()};
                // Fills deviceSpec[0] with system attributes; on failure recording search and
                // alarm counts keep their previous values.
                if (INetSDK.GetDevConfig(loginHandle, 1, 0, deviceSpec, null, 20_000)) {
                    String dev_type = StringUtil.GetUTFString(deviceSpec[0].szDevType);
                    if (dev_type != null) {
                        // Only the listed model strings turn recording search on; any other type,
                        // including NVR and HCVR, turns it off.
                        switch (dev_type.trim()) {
                            case "LUPUSTEC-LE9264K":
                                this.caps.setCanSearchRecordings(true);
                                break;
                            case "LUPUSTEC-LE808HDV2":
                                this.caps.setCanSearchRecordings(true);
                                break;
                            case "LUPUSTEC-LE8084K":
                                this.caps.setCanSearchRecordings(true);
                                break;
                            case "LUPUSTEC-LE816HD-V2":
                                this.caps.setCanSearchRecordings(true);
                                break;
                            case "LUPUSNET-LE9184K":
                                this.caps.setCanSearchRecordings(true);
                                break;
                            case "XVR":
                                this.caps.setCanSearchRecordings(true);
                                break;
                            case "NVR":
                                this.caps.setCanSearchRecordings(false);
                                break;
                            case "HCVR":
                                this.caps.setCanSearchRecordings(false);
                                break;
                            case "LE820":
                                this.caps.setCanSearchRecordings(true);
                                break;
                            case "LE821":
                                this.caps.setCanSearchRecordings(true);
                                break;
                            default:
                                this.caps.setCanSearchRecordings(false);
                        }
                    }

                    caps.setNumAlarmInChannels(deviceSpec[0].byAlarmInNum);
                    caps.setNumAlarmOutChannels(deviceSpec[0].byAlarmOutNum);
                }

                if (!this.isCanceled()) {
                    SDK_DEV_ENABLE_INFO enableInfo = new SDK_DEV_ENABLE_INFO();

                    // The returned flags are read by index through the SDK_DEV_FUNC constants.
                    if (INetSDK.QuerySystemInfo(loginHandle, 26, enableInfo, 20_000)) {
                        caps.setPlaybackSpeedControl(enableInfo.IsFucEnable[SDK_DEV_FUNC.EN_PLAYBACK_SPEED_CTRL]);
                        caps.setSchedule(enableInfo.IsFucEnable[SDK_DEV_FUNC.EN_SCHEDULE]);
                        caps.setExtraStreams(enableInfo.IsFucEnable[SDK_DEV_FUNC.EN_MULTIASSIOPTION]);
                        caps.setVideoMatrix(enableInfo.IsFucEnable[SDK_DEV_FUNC.EN_VIDEO_MATRIX]);
                    }
                }

                if (!this.isCanceled()) {
                    CFG_CAP_ALARM_INFO cfg = new CFG_CAP_ALARM_INFO();
                    Integer holder = new Integer(0);

                    char[] buffer = new char[4096];

                    // The raw reply must be parsed into cfg before the flash flag can be read; it
                    // is stored as 1 or 0.
                    if (INetSDK.QueryNewSystemInfo(loginHandle, "alarm.getAlarmCaps", 0, buffer, holder, 20000)) {
                        if (INetSDK.ParseData("alarm.getAlarmCaps", buffer, cfg, null)) {
                            caps.setHasFlash(cfg.bFlashLight ? 1 : 0);
                        }
                    }
                }
            }

            // Skipped when the names came from the cache. Breaking out on cancel leaves
            // prefetchReady unset, so partial names are not stored at logout.
            if (this.channelNames == null && !this.isCanceled()) {
                channelNames = new CameraNamesCollection();
                Integer holder = new Integer(0);

                // Each channel's title comes from the ChannelTitle config's table.Name. Otherwise
                // it falls back to the channel_ string plus a 1-based number, so index 2 gets 3.
                for (int i = 0; i < caps.getNumChannels(); i++) {
                    if (this.isCanceled())
                        break;

                    JSONObject config = this.GetJsonConfig("ChannelTitle", i, 2048, 20_000);
                    String val = null;
                    if (config != null) {
                        JSONObject table = config.optJSONObject("table");
                        if (table != null && table.has("Name"))
                            val = table.getString("Name");
                    }

                    if (val != null)
                        channelNames.put(i, val);
                    else
                        channelNames.put(i, Strings.Get(R.string.channel_) + (i + 1));
                }

                this.prefetchReady = !this.isCanceled();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (getTag() != null)
                NetSDK.Logout((Long) getTag());
            setTag(null);
            return false;
        } finally {
            // Runs on every exit, so the next login always starts uncancelled.
            this.resetCancel();
        }

        return true;
    }

    @Override
    public boolean onLogOut() {
        // Capabilities, names and rights are stored as clones, while the camera list is stored as
        // is; onLogIn copies it when it is restored.
        if (this.prefetchReady && channelNames != null) {
            List<Object> prefetch = new ArrayList<>();
            if (cameraList != null)
                prefetch.add(cameraList);
            prefetch.add(this.getCapabilities().clone());
            prefetch.add(channelNames.clone());

            if (this.rightsManager != null)
                prefetch.add(this.rightsManager.clone());

            Prefetch.Store(this.profile, prefetch.toArray());
        }

        return super.onLogOut();
    }

    /**
     * Fetches rights from the device only when forced or not yet cached, for example after a
     * restore from the prefetch.
     */
    public UserRightsManager getUserRightsManager(boolean forceReload) {
        if (!this.isLoggedIn())
            return null;
        if (getTag() == null)
            return null;
        if (forceReload || this.rightsManager == null)
            this.rightsManager = UserRightsManager.getCurrentUserRights((long) getTag());
        return this.rightsManager;
    }

    public boolean isCanceled() {
        return cancelLogin.get();
    }

    public void resetCancel() {
        this.cancelLogin.set(false);
    }
}
