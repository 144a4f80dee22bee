/*
 * Connects a profile to a network video device through the INetSDK and NetSDK library, reads the
 * device's identity and capabilities, and offers reading and writing of configuration on the
 * resulting session. onLogIn starts the SDK with the two callback wrappers and logs in. It then
 * queries firmware, serial number, model, smart motion support, clock offset, channel and disk
 * counts and PTZ ranges into caps, and stores the numeric login handle as the tag. onLogOut stops
 * any pending login, logs out and clears the tag. The tag is the shared state: getLoginHandle, the
 * config methods and both connection callbacks act only while it holds a Long. Disconnect and
 * reconnect events arrive through the wrappers, and the isDisconnected flag turns them into one
 * connection-lost event per disconnect.
 */
package de.quadato.dahua.devicelogin;

import android.content.res.Resources;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_PARAM;
import com.company.NetSDK.NET_TIME;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.R;
import de.quadato.dahua.sdk.DateUtil;
import de.quadato.dahua.sdk.NetSDK;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is intentionally not complete; subclasses provide the user rights manager.
 */
@Keep
public abstract class DahuaLogin extends DeviceLogin {
    private static final String TAG = DahuaLogin.class.getSimpleName();
    /**
     * Created once per instance in the constructor. It is handed to NetSDK.Init on every login,
     * removed from the SDK in onLogOut and disposed in finalize.
     */
    public final DahuaDisconnectCallback disconnectCallback;
    /**
     * Paired with disconnectCallback and handled the same way: passed to NetSDK.Init, removed in
     * onLogOut and disposed in finalize.
     */
    public final DahuaReconnectCallback reconnectCallback;
    /**
     * model, firmwareString and serialnumber are written only by onLogIn, and only when the
     * matching device query succeeds. After a failed query they keep whatever they held before.
     */
    public String model;
    public String firmwareString;
    public String serialnumber;
    /**
     * Shared by onDisconnect and onReconnect. Its atomic getAndSet lets exactly one of several
     * racing disconnect reports raise the connection-lost event, and lets a reconnect event fire
     * only after a recorded disconnect.
     */
    public final AtomicBoolean isDisconnected = new AtomicBoolean(false);
    public UserRightsManager rightsManager;

    /**
     * Disposes both callback wrappers before the superclass finalizer runs. The null checks matter
     * because Java can finalize an object whose constructor threw before these final fields were
     * assigned.
     */
    @Override
    public void finalize() throws Throwable {
        if (disconnectCallback != null)
            disconnectCallback.dispose();
        if (reconnectCallback != null)
            reconnectCallback.dispose();
        super.finalize();
    }

    /**
     * Both constructors build the two callback wrappers around this instance, so SDK events can be
     * routed back to this login once onLogIn registers them.
     */
    public DahuaLogin(@NonNull Profile profile) {
        super(profile);
        if (ApplicationContextProvider.IsDebugable()) {
        }

        disconnectCallback = new DahuaDisconnectCallback(this);
        reconnectCallback = new DahuaReconnectCallback(this);

    }

    public DahuaLogin(@NonNull Profile profile, String modelNumber, String firmwareVersion) {
        super(profile, modelNumber, firmwareVersion);

        disconnectCallback = new DahuaDisconnectCallback(this);
        reconnectCallback = new DahuaReconnectCallback(this);

    }

    @Override
    public boolean canPtz() {
        return super.canPtz();
    }

    public String getFirmwareString() {
        return firmwareString;
    }

    public String getHost() {
        return profile.getHost();
    }

    /**
     * The connection mode decides two things in onLogIn: whether the host name is resolved to an
     * IP first (IP mode only), and which mode LoginEx2 uses.
     */
    public NetSDK.ConnectionMode getMode() {
        return profile.isP2P() ? NetSDK.ConnectionMode.P2P : NetSDK.ConnectionMode.IP;
    }

    public String getModel() {
        return model;
    }

    public String getPassword() {
        return profile.getPass();
    }

    public int getPort() {
        return profile.getPort();
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    @Nullable
    public abstract UserRightsManager getUserRightsManager();

    public String getUsername() {
        return profile.getUser();
    }

    /**
     * Succeeds only while the base class reports a login and the tag holds a Long handle.
     * Otherwise it returns false without touching the SDK, and config is left unchanged.
     */
    public boolean getDeviceConfig(String name, Object config, int channel, int bufferSize) {
        if (isLoggedIn()) {
            Object loginId = getTag();
            if (loginId == null)
                return false;

            if (!(loginId instanceof Long))
                return false;

            return GetDeviceConfig(name, config, (Long) loginId, channel, bufferSize);
        }
        return false;
    }

    /**
     * Fetches the named configuration for one channel into a char buffer of bufferSize. If config
     * is non-null, it then parses that buffer into config with INetSDK.ParseData. A null config
     * returns true as soon as the fetch succeeds, so a caller can use it as a reachability check.
     * Each failure returns false. A buffer too small for the device's reply causes the fetch or
     * the parse to fail.
     */
    public static boolean GetDeviceConfig(String name, Object config, final long loginId, int channel, int bufferSize) {
        Integer err = new Integer(0);
        char[] b = new char[bufferSize];
        long start = System.currentTimeMillis();
        if (INetSDK.GetNewDevConfig(loginId, name, channel, b, bufferSize, err, 20000)) {
            long time = System.currentTimeMillis();
            if (ApplicationContextProvider.IsDebugable()) {
                // The elapsed time is cut down to one decimal place. For example, 2345 ms gives
                // 2345/100 = 23.45, truncated to 23, then 23/10 = 2.3 seconds.
                new StringBuilder().append("Received data after ").append((int) ((time - start) / 100f) / 10f).append("s");
                String data = StringUtil.GetUTFString(b).trim();
                new StringBuilder().append("Packaged Data:\n\n").append(data);
            }

            // The null check comes first, so ParseData is never called with a null target.
            if (config == null || INetSDK.ParseData(name, b, config, null))
                return true;
            else {
                new StringBuilder().append("Parse ").append(name).append(" Config Failed!");
                return false;
            }
        } else {
            new StringBuilder().append("Get").append(name).append(" Config Failed!");
        }
        return false;
    }

    /**
     * Writes jst to the device in two steps. PacketData first serializes the object into a char
     * buffer of bufferSize. SetNewDevConfig then sends that buffer for the given channel. The
     * method returns true only when both steps succeed. If serialization fails, the device is
     * never contacted. The write uses a longer trailing wait value (30000) than the read in
     * GetDeviceConfig (20000).
     */
    public static boolean SetDeviceConfig(String name, Object jst, final long loginId, int channel, int bufferSize) {
        Integer err = new Integer(0);
        char[] b = new char[bufferSize];
        Integer restart = new Integer(0);

        // Clears the whole buffer before packing, so anything past the packed text is zero.
        for (int i = 0; i < bufferSize; i++)
            b[i] = 0;

        if (INetSDK.PacketData(name, jst, b, bufferSize)) {

            if (ApplicationContextProvider.IsDebugable()) {
                String packet = StringUtil.GetUTFString(b).trim();
                new StringBuilder().append("Packaged Data:\n\n").append(packet);
            }

            // The restart value passed here is not read afterwards. A successful write returns
            // true whatever the device reports about restarting.
            if (INetSDK.SetNewDevConfig(loginId, name, channel, b, bufferSize, err, restart, 30000)) {
                return true;
            } else if (ApplicationContextProvider.IsDebugable()) {
                new StringBuilder().append("SetNewDevConfig threw error: ").append(INetSDK.GetLastError());
            }
        } else if (ApplicationContextProvider.IsDebugable()) {
            new StringBuilder().append("Packet ").append(name).append(" Config Failed!");
        }
        return false;
    }

    /**
     * Turns the code from INetSDK.GetLastError into a localized message. GetLastError takes no
     * handle, so the code is not tied to this login's session. A code with no case leaves id at 0,
     * and the method returns null, as the Nullable annotation allows. onLogIn wraps the result in
     * a default of an empty string for that reason.
     */
    @Nullable
    public final String getLastError() {
        int errorCode = INetSDK.GetLastError();
        int id = 0;

        // Several codes share one resource, so different codes can produce the same text. For
        // example, three separate codes all map to NETSDK_Error_NET_DeviceBusy.
        switch (errorCode) {
            case -1879039997:
                id = R.string.NETSDK_Error_Symetric_NAT_required;
                break;
            case -1:
                id = R.string.NETSDK_Error_NET_Unknown;
                break;
            case -2147483647:
                id = R.string.NETSDK_Error_NET_WrongWindows;
                break;
            case -2147483646:
                id = R.string.NETSDK_Error_NET_NetError;
                break;
            case -2147483645:
                id = R.string.NETSDK_Error_NET_WrongProtocol;
                break;
            case -2147483644:
                id = R.string.NETSDK_Error_NET_InvalidHandle;
                break;
            case -2147483643:
                id = R.string.NETSDK_Error_NET_ChannelError;
                break;
            case -2147483642:
                id = R.string.NETSDK_Error_NET_CloseChannelError;
                break;
            case -2147483641:
                id = R.string.NETSDK_Error_NET_IllegalParameter;
                break;
            case -2147483640:
                id = R.string.NETSDK_Error_NET_InitError;
                break;
            case -2147483639:
                id = R.string.NETSDK_Error_NET_CleanUpError;
                break;
            case -2147483638:
                id = R.string.NETSDK_Error_NET_RenderError;
                break;
            case -2147483637:
                id = R.string.NETSDK_Error_NET_DecoderOpenError;
                break;
            case -2147483636:
                id = R.string.NETSDK_Error_NET_DecoderCloseError;
                break;
            case -2147483635:
                id = R.string.NETSDK_Error_NET_MultiPlayNoChannel;
                break;
            case -2147483634:
                id = R.string.NETSDK_Error_NET_AudioInitError;
                break;
            case -2147483633:
                id = R.string.NETSDK_Error_NET_AudioNotInitialized;
                break;
            case -2147483632:
                id = R.string.NETSDK_Error_NET_AudioSendError;
                break;
            case -2147483631:
                id = R.string.NETSDK_Error_NET_RealtimeDataSaving;
                break;
            case -2147483630:
                id = R.string.NETSDK_Error_NET_RealtimeDataSavingError;
                break;
            case -2147483629:
                id = R.string.NETSDK_Error_NET_FileOpenError;
                break;
            case -2147483628:
                id = R.string.NETSDK_Error_NET_PTZOpenFailed;
                break;
            case -2147483627:
                id = R.string.NETSDK_Error_NET_IllegalResponse;
                break;
            case -2147483626:
                id = R.string.NETSDK_Error_NET_InsufficientCache;
                break;
            case -2147483625:
                id = R.string.NETSDK_Error_NET_NotSupported;
                break;
            case -2147483624:
                id = R.string.NETSDK_Error_NET_NoRecordFound;
                break;
            case -2147483623:
                id = R.string.NETSDK_Error_NET_NotAuthorized;
                break;
            case -2147483622:
                id = R.string.NETSDK_Error_NET_TempNotAvailably;
                break;
            case -2147483621:
                id = R.string.NETSDK_Error_NET_NoDuplex;
                break;
            case -2147483620:
                id = R.string.NETSDK_Error_NET_NoAudio;
                break;
            case -2147483619:
                id = R.string.NETSDK_Error_NET_NETNotInitialized;
                break;
            case -2147483618:
                id = R.string.NETSDK_Error_NET_DownloadEnded;
                break;
            case -2147483617:
                id = R.string.NETSDK_Error_NET_ListEmpty;
                break;
            case -2147483616:
                id = R.string.NETSDK_Error_NET_GetSysSettingsError;
                break;
            case -2147483615:
                id = R.string.NETSDK_Error_NET_GetSerialError;
                break;
            case -2147483614:
                id = R.string.NETSDK_Error_NET_GetGeneralSettingsError;
                break;
            case -2147483613:
                id = R.string.NETSDK_Error_NET_GetDSPSettingsError;
                break;
            case -2147483612:
                id = R.string.NETSDK_Error_NET_GetNetSettingsError;
                break;
            case -2147483611:
                id = R.string.NETSDK_Error_NET_GetChnNameError;
                break;
            case -2147483610:
                id = R.string.NETSDK_Error_NET_GetVideoSettingsError;
                break;
            case -2147483609:
                id = R.string.NETSDK_Error_NET_GetRecordSettingsError;
                break;
            case -2147483607:
                id = R.string.NETSDK_Error_NET_GetSerialFunctionError;
                break;
            case -2147483606:
                id = R.string.NETSDK_Error_NET_GetDecErrorFailed;
                break;
            case -2147483605:
                id = R.string.NETSDK_Error_NET_GetSerialSettingsError;
                break;
            case -2147483604:
                id = R.string.NETSDK_Error_NET_GetAlarmSettingsError;
                break;
            case -2147483603:
                id = R.string.NETSDK_Error_NET_GetMotionSettingsError;
                break;
            case -2147483602:
                id = R.string.NETSDK_Error_NET_GetDeviceTimeError;
                break;
            case -2147483601:
                id = R.string.NETSDK_Error_NET_GetPreviewParameterError;
                break;
            case -2147483600:
                id = R.string.NETSDK_Error_NET_GetMaintainanceSettingsError;
                break;
            case -2147483599:
                id = R.string.NETSDK_Error_NET_GetVideoMatrixError;
                break;
            case -2147483598:
                id = R.string.NETSDK_Error_NET_GetMotionAreaError;
                break;
            case -2147483597:
                id = R.string.NETSDK_Error_NET_GetWatermarkSettingsError;
                break;
            case -2147483593:
                id = R.string.NETSDK_Error_NET_SetGeneralError;
                break;
            case -2147483592:
                id = R.string.NETSDK_Error_NET_SetNetworkError;
                break;
            case -2147483591:
                id = R.string.NETSDK_Error_NET_SetChnNameError;
                break;
            case -2147483590:
                id = R.string.NETSDK_Error_NET_SetVideoSettingsError;
                break;
            case -2147483589:
                id = R.string.NETSDK_Error_NET_SetRecordSettingsError;
                break;
            case -2147483588:
                id = R.string.NETSDK_Error_NET_SetDecSettingsError;
                break;
            case -2147483587:
                id = R.string.NETSDK_Error_NET_SetSerialSettingsError;
                break;
            case -2147483586:
                id = R.string.NETSDK_Error_NET_SetAlarmSettingsError;
                break;
            case -2147483585:
                id = R.string.NETSDK_Error_NET_SetMotionsettingsError;
                break;
            case -2147483584:
                id = R.string.NETSDK_Error_NET_SetDeviceTimeError;
                break;
            case -2147483583:
                id = R.string.NETSDK_Error_NET_SetPreviewSettingsError;
                break;
            case -2147483582:
                id = R.string.NETSDK_Error_NET_SetMaintainanceSettingsError;
                break;
            case -2147483581:
                id = R.string.NETSDK_Error_NET_SetVideoMatrixError;
                break;
            case -2147483580:
                id = R.string.NETSDK_Error_NET_SetMotionAreaSettingsError;
                break;
            case -2147483579:
                id = R.string.NETSDK_Error_NET_SetWatermarkSettingsError;
                break;
            case -2147483578:
                id = R.string.NETSDK_Error_NET_SetWLANSettingsError;
                break;
            case -2147483577:
                id = R.string.NETSDK_Error_NET_SetWLANDeviceError;
                break;
            case -2147483576:
                id = R.string.NETSDK_Error_NET_SetRegistrationError;
                break;
            case -2147483575:
                id = R.string.NETSDK_Error_NET_SetCamerSettingsError;
                break;
            case -2147483574:
                id = R.string.NETSDK_Error_NET_SetIRAlarmSettingsError;
                break;
            case -2147483573:
                id = R.string.NETSDK_Error_NET_SetAudioAlarmSettingsError;
                break;
            case -2147483572:
                id = R.string.NETSDK_Error_NET_SetStorageSettingsError;
                break;
            case -2147483571:
                id = R.string.NETSDK_Error_NET_AudioEncodeInitialisationError;
                break;
            case -2147483570:
                id = R.string.NETSDK_Error_NET_DataTooLongError;
                break;
            case -2147483569:
                id = R.string.NETSDK_Error_NET_OperationUnsupported;
                break;
            case -2147483568:
                id = R.string.NETSDK_Error_NET_DeviceBusy;
                break;
            case -2147483567:
                id = R.string.NETSDK_Error_NET_ServerStarted;
                break;
            case -2147483566:
                id = R.string.NETSDK_Error_NET_ServerStopped;
                break;
            case -2147483565:
                id = R.string.NETSDK_Error_NET_InvalidSerial;
                break;
            case -2147483564:
                id = R.string.NETSDK_Error_NET_HDDQueryError;
                break;
            case -2147483563:
                id = R.string.NETSDK_Error_NET_SessionQueryError;
                break;
            case -2147483562:
                id = R.string.NETSDK_Error_NET_PasswordLimit;
                break;
            case -2147483548:
                id = R.string.NETSDK_Error_NET_WrongPassword;
                break;
            case -2147483547:
                id = R.string.NETSDK_Error_NET_WrongUser;
                break;
            case -2147483546:
                id = R.string.NETSDK_Error_NET_TimeoutError;
                break;
            case -2147483545:
                id = R.string.NETSDK_Error_NET_UserLoggedIn;
                break;
            case -2147483544:
                id = R.string.NETSDK_Error_NET_AccountLocked;
                break;
            case -2147483543:
                id = R.string.NETSDK_Error_NET_Blacklisted;
                break;
            case -2147483542:
                id = R.string.NETSDK_Error_NET_DeviceBusy;
                break;
            case -2147483541:
                id = R.string.NETSDK_Error_NET_ConnectionFailed;
                break;
            case -2147483540:
                id = R.string.NETSDK_Error_NET_NetworkError;
                break;
            case -2147483539:
                id = R.string.NETSDK_Error_NET_StreamConnectionError;
                break;
            case -2147483538:
                id = R.string.NETSDK_Error_NET_ConnectionLimit;
                break;
            case -2147483528:
                id = R.string.NETSDK_Error_NET_RenderAudioOpen;
                break;
            case -2147483527:
                id = R.string.NETSDK_Error_NET_RenderAudioClose;
                break;
            case -2147483526:
                id = R.string.NETSDK_Error_NET_RenderVolume;
                break;
            case -2147483525:
                id = R.string.NETSDK_Error_NET_RenderVideoParameter;
                break;
            case -2147483524:
                id = R.string.NETSDK_Error_NET_RenderPause;
                break;
            case -2147483523:
                id = R.string.NETSDK_Error_NET_RenderSnapshot;
                break;
            case -2147483522:
                id = R.string.NETSDK_Error_NET_RenderFastPlay;
                break;
            case -2147483521:
                id = R.string.NETSDK_Error_NET_Framerate;
                break;
            case -2147483508:
                id = R.string.NETSDK_Error_NET_GroupNameExists;
                break;
            case -2147483507:
                id = R.string.NETSDK_Error_NET_GroupNameNotExits;
                break;
            case -2147483506:
                id = R.string.NETSDK_Error_NET_GroupAuthoritsationLimited;
                break;
            case -2147483505:
                id = R.string.NETSDK_Error_NET_GroupHasUsers;
                break;
            case -2147483504:
                id = R.string.NETSDK_Error_NET_RightsInUse;
                break;
            case -2147483503:
                id = R.string.NETSDK_Error_NET_GroupNameExists;
                break;
            case -2147483502:
                id = R.string.NETSDK_Error_NET_UserNameExists;
                break;
            case -2147483501:
                id = R.string.NETSDK_Error_NET_UserNameNotExists;
                break;
            case -2147483500:
                id = R.string.NETSDK_Error_NET_UserAuthorisationLimited;
                break;
            case -2147483499:
                id = R.string.NETSDK_Error_NET_AccountReserved;
                break;
            case -2147483498:
                id = R.string.NETSDK_Error_NET_WrongPassword;
                break;
            case -2147483497:
                id = R.string.NETSDK_Error_NET_DifferentPasswords;
                break;
            case -2147483348:
                id = R.string.NETSDK_Error_NET_GetEthernetSettingsError;
                break;
            case -2147483347:
                id = R.string.NETSDK_Error_NET_GetWLANSettingsError;
                break;
            case -2147483346:
                id = R.string.NETSDK_Error_NET_GetWLANDeviceSettingsError;
                break;
            case -2147483345:
                id = R.string.NETSDK_Error_NET_GetActiveRegistrationError;
                break;
            case -2147483344:
                id = R.string.NETSDK_Error_NET_GetCameraSettingsError;
                break;
            case -2147483343:
                id = R.string.NETSDK_Error_NET_GetInfraredSettingsError;
                break;
            case -2147483342:
                id = R.string.NETSDK_Error_NET_GetSoundAlarmSettingsError;
                break;
            case -2147483341:
                id = R.string.NETSDK_Error_NET_HDDQueryError;
                break;
            case -2147483340:
                id = R.string.NETSDK_Error_NET_GetmailSettingsError;
                break;
            case -2147483339:
                id = R.string.NETSDK_Error_NET_DeviceBusy;
                break;
            case -2147483338:
                id = R.string.NETSDK_Error_NET_WrongData;
                break;
            case -2147483337:
                id = R.string.NETSDK_Error_NET_GetDSTSettingsError;
                break;
            case -2147483336:
                id = R.string.NETSDK_Error_NET_SetDSTSettingsError;
                break;
            case -2147483335:
                id = R.string.NETSDK_Error_NET_GetOSDSettingsError;
                break;
            case -2147483334:
                id = R.string.NETSDK_Error_NET_SetOSDSettingsError;
                break;
            case -2147483333:
                id = R.string.NETSDK_Error_NET_GetGPRSSettingsError;
                break;
            case -2147483332:
                id = R.string.NETSDK_Error_NET_SetGPRSSettingsError;
                break;
            case -2147483331:
                id = R.string.NETSDK_Error_NET_SetIPFilterSettingsError;
                break;
            case -2147483330:
                id = R.string.NETSDK_Error_NET_GetIPFilterSettingsError;
                break;
            case -2147483329:
                id = R.string.NETSDK_Error_NET_GetDuplexEncodeSettingsError;
                break;
            case -2147483328:
                id = R.string.NETSDK_Error_NET_SetDuplexEncodeSettingsError;
                break;
            case -2147483327:
                id = R.string.NETSDK_Error_NET_GetRecordPackageLengthError;
                break;
            case -2147483326:
                id = R.string.NETSDK_Error_NET_SetRecordPackageLengthError;
                break;
            case -2147483325:
                id = R.string.NETSDK_Error_NET_HDDSegmentationNotSupportedError;
                break;
            case -2147483324:
                id = R.string.NETSDK_Error_NET_GetActiveRegistrationsError;
                break;
            case -2147483323:
                id = R.string.NETSDK_Error_NET_RedirectActiveRegistrationError;
                break;
            case -2147483322:
                id = R.string.NETSDK_Error_NET_DisconnectRegistrationServer;
                break;
            case -2147483321:
                id = R.string.NETSDK_Error_NET_GetMMSSettingsError;
                break;
            case -2147483320:
                id = R.string.NETSDK_Error_NET_SetMMSSettingsError;
                break;
            case -2147483319:
                id = R.string.NETSDK_Error_NET_GetSMSSettingsError;
                break;
            case -2147483318:
                id = R.string.NETSDK_Error_NET_SetSMSSettingsError;
                break;
            case -2147483317:
                id = R.string.NETSDK_Error_NET_GetDialSettingsError;
                break;
            case -2147483316:
                id = R.string.NETSDK_Error_NET_SetDialSettingsError;
                break;
            case -2147483315:
                id = R.string.NETSDK_Error_NET_GetVideoOutSettingsError;
                break;
            case -2147483314:
                id = R.string.NETSDK_Error_NET_SetVideoOutSettingsError;
                break;
            case -2147483313:
                id = R.string.NETSDK_Error_NET_GetOSDPositionSettingsError;
                break;
            case -2147483312:
                id = R.string.NETSDK_Error_NET_SetOSDPositionSettingsError;
                break;
            case -2147483311:
                id = R.string.NETSDK_Error_NET_SetEncoderSettingsError;
                break;
            case -2147483310:
                id = R.string.NETSDK_Error_NET_GetTVSettingsError;
                break;
            case -2147483309:
                id = R.string.NETSDK_Error_NET_SetTVSettingsError;
                break;
            case -2147483308:
                id = R.string.NETSDK_Error_NET_RequestConnectError;
                break;
            case -2147483307:
                id = R.string.NETSDK_Error_NET_SetBurnSettingsError;
                break;
            case -2147483306:
                id = R.string.NETSDK_Error_NET_GetSnapshotSettingsError;
                break;
            case -2147483305:
                id = R.string.NETSDK_Error_NET_SetSnapshotSettingsError;
                break;
            case -2147483304:
                id = R.string.NETSDK_Error_NET_GetDownloadSettingsError;
                break;
            case -2147483303:
                id = R.string.NETSDK_Error_NET_SetDownloadSettingsError;
                break;
            case -2147483302:
                id = R.string.NETSDK_Error_NET_SerialSearchError;
                break;
            case -2147483301:
                id = R.string.NETSDK_Error_NET_GetPresetPointSettingsError;
                break;
            case -2147483300:
                id = R.string.NETSDK_Error_NET_SetPresetPointSettingsError;
                break;
            case -2147483299:
                id = R.string.NETSDK_Error_NET_AbnormalLogoutError;
                break;
            // A zero code is the only case that yields a "no error" message rather than null or an
            // error text.
            case 0:
                id = R.string.NETSDK_Error_NET_NOERROR;
                break;
            default:
                break;
        }

        String message = null;

        // The resource lookup runs only for mapped codes, so an unmapped code never reaches
        // Strings.Get.
        if (id != 0) {
            try {
                message = Strings.Get(id);
            } catch (Resources.NotFoundException e) {
                // If the mapped resource is missing, the method still returns text instead of
                // throwing. It first prints the method names of the current stack to standard
                // output, and any failure while printing is ignored.
                try {
                    for (int i = 0; i < Thread.currentThread().getStackTrace().length; i++) {
                        System.out.println(Thread.currentThread().getStackTrace()[i].getMethodName());
                    }
                } catch (Exception er) {
                }
                // The fallback text is the generic connection error followed by the raw code. For
                // a code of -1, the text ends in " ( -1)": there is a space after the opening
                // parenthesis and none before the closing one.
                message = Strings.Get(R.string.connectionError) + " ( " + errorCode + ")";
            }

        }

        return message;
    }

    /**
     * Returns null before login, after logout and after a failed login, because each of those
     * paths leaves the tag null.
     */
    public final Long getLoginHandle() {
        if (getTag() instanceof Long)
            return (Long) getTag();
        return null;
    }

    /**
     * Called through DahuaDisconnectCallback. Events for other login handles are ignored, because
     * the SDK callback is shared and the handle comparison is the only filter. Events that arrive
     * while the tag is null are also dropped, which includes the whole login sequence up to
     * setTag.
     */
    public void onDisconnect(long loginId, String msg, int length) {
        Long handle = getLoginHandle();
        if (handle != null) {
            try {
                if (loginId == handle) {
                    // getAndSet(true) returns the old value, so only the first disconnect report
                    // since the last reconnect raises invokeConnectionLost. A second report finds
                    // true and does nothing. Any Throwable from the listeners is swallowed here so
                    // it never travels back into the callback wrapper.
                    if (!isDisconnected.getAndSet(true)) {
                        invokeConnectionLost();
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Runs the full login sequence and returns true only after every step has finished without an
     * exception. The order matters: the SDK is initialized and tuned, the device is logged in,
     * identity and capability queries run on the raw handle, the handle is stored as the tag, and
     * PTZ and mode settings follow. On failure before a handle exists, the error string is set and
     * false is returned. On an exception after that, the handle is logged out.
     */
    @Override
    public boolean onLogIn() {
        if (ApplicationContextProvider.IsDebugable()) {
        }

        long loginHandle = 0;
        try {
            // Registers this login's two callback wrappers with the SDK. If Init reports failure,
            // LoginEx2 is skipped, loginHandle stays 0, and the method fails through the error
            // branch below.
            boolean success = NetSDK.Init(disconnectCallback, reconnectCallback);

            if (ApplicationContextProvider.IsDebugable()) {
                String version = NetSDK.GetSDKVersion();
                new StringBuilder().append("INetSDK-Version: ").append(version);
            }

            // The connect timeout and retry count are set globally before each login, as are the
            // network parameters below. They therefore affect every session that shares the SDK.
            NetSDK.SetConnectTime(15000, 3);

            NET_PARAM net_param = new NET_PARAM();
            net_param.nWaittime = 20000; // waiting time of every equipment
            net_param.nSearchRecordTime = 40000; // waiting time of searching
            net_param.nConnectTime = 15000; // timeout of connection
            net_param.nConnectBufSize = 0; // buffer size of device record
            net_param.byNetType = 1; // connecting type
            net_param.bKeepLifeInterval = 1; // keep-alive interval
            net_param.nConnectTryNum = 1; // connect try number
            INetSDK.SetNetworkParam(net_param);

            NET_DEVICEINFO_Ex deviceInfo = new NET_DEVICEINFO_Ex();
            Integer errorCode = new Integer(0);

            String host = null;

            // Only IP-mode profiles with a non-numeric host are resolved. In P2P mode, or when the
            // host is already an address, host stays null, and GetValueOrDefault is given the
            // profile host as its default.
            if (getMode() == NetSDK.ConnectionMode.IP && !StringUtil.IsIpString(getHost()))
                host = NetworkUtil.ResolveIp(getHost());

            if (success) {
                if (ApplicationContextProvider.IsDebugable()) {
                    new StringBuilder().append("Host      : ").append(getHost());
                    new StringBuilder().append("Port      : ").append(getPort());
                    new StringBuilder().append("Username  : ").append(getUsername());
                    new StringBuilder().append("Password  : ").append(getPassword());
                    new StringBuilder().append("Mode      : ").append(getMode() == NetSDK.ConnectionMode.IP ? "IP" : "P2P");

                    if (getMode() == NetSDK.ConnectionMode.IP)
                        new StringBuilder().append("IP        : ").append(host);
                }

                // LoginEx2 fills deviceInfo with the channel and disk counts used further down,
                // and is given errorCode to report failure reasons. A return of 0 means no session
                // was opened.
                loginHandle = NetSDK.LoginEx2(MiscUtil.GetValueOrDefault(host, getHost()), getPort(), getUsername(), getPassword(), getMode(), null, deviceInfo, errorCode);
                new StringBuilder().append("Result     : ").append(getErrorString());
            }

            // If LoginEx2 was never called or did not change errorCode, the value is still 0. That
            // case falls to the default branch and uses getLastError, as do codes above 10.
            if (loginHandle == 0) {
                switch (errorCode) {
                    case 1:
                        setErrorString(Strings.Get(R.string.dahualogin_wrong_password));
                        break;
                    case 2:
                        setErrorString(Strings.Get(R.string.dahualogin_user_not_existent));
                        break;
                    case 3:
                        setErrorString(Strings.Get(R.string.dahualogin_timed_out));
                        break;
                    case 4:
                        setErrorString(Strings.Get(R.string.dahualogin_already_signed_in));
                        break;
                    case 5:
                        setErrorString(Strings.Get(R.string.dahualogin_locked_out));
                        break;
                    case 6:
                        setErrorString(Strings.Get(R.string.dahualogin_account_dectivated));
                        break;
                    case 7:
                        setErrorString(Strings.Get(R.string.dahualogin_no_resources));
                        break;
                    case 8:
                        setErrorString(Strings.Get(R.string.dahualogin_sub_connect_failed));
                        break;
                    case 9:
                        setErrorString(Strings.Get(R.string.dahualogin_main_connect_failed));
                        break;
                    case 10:
                        setErrorString(Strings.Get(R.string.dahualogin_userlimit_exceeded));
                        break;
                    default:
                        // getLastError can return null for an unmapped code, so an empty string is
                        // the default here. The error string is therefore never set to null on
                        // this path.
                        setErrorString(MiscUtil.GetValueOrDefault(getLastError(), ""));
                        break;
                }

                // Clearing the tag keeps getLoginHandle and the config methods inert after a
                // failed login. No Logout is needed here, because no handle was obtained.
                setTag(null);
                return false;

            }

            SDKDEV_VERSION_INFO info = new SDKDEV_VERSION_INFO();
            SDKDEV_SYSTEM_ATTR_CFG pDevAttr = new SDKDEV_SYSTEM_ATTR_CFG();

            try {
                // Firmware version and serial number come from one state query on the raw handle.
                // Errors in this query and in the model query below are caught on their own and
                // only printed in debug builds, so a device that rejects them still finishes
                // logging in.
                if (INetSDK.QueryDevState(loginHandle, 15, info, 10000)) {
                    firmwareString = StringUtil.GetUTFString(info.szSoftWareVersion).trim();
                    serialnumber = StringUtil.GetUTFString(info.szDevSerialNo).trim();
                }
            } catch (Throwable th) {
                if (ApplicationContextProvider.IsDebugable()) {
                    th.printStackTrace();
                }
            }

            // GetDevConfig expects an array of system attribute structures; one element is enough
            // to read the device type string into model.
            SDKDEV_SYSTEM_ATTR_CFG[] m_attrs = new SDKDEV_SYSTEM_ATTR_CFG[1];
            m_attrs[0] = new SDKDEV_SYSTEM_ATTR_CFG();

            try {
                if (INetSDK.GetDevConfig(loginHandle, 1, 0, m_attrs, null, 20000)) {
                    // The bytes are decoded as UTF-8 and then trimmed, so fixed-width padding does
                    // not end up in model.
                    model = new String(m_attrs[0].szDevType, "UTF-8");
                    model = StringUtil.Trim(model);
                }
            } catch (Throwable th) {
                if (ApplicationContextProvider.IsDebugable()) {
                    th.printStackTrace();
                }
            }

            long s = System.currentTimeMillis();
            // Smart motion detection is reported only if the device returns a config whose "table"
            // array has at least one entry with Enable set to true. A null response, a missing
            // table or an empty table all store false.
            JSONObject smartComb = NetSDK.GetJsonConfig(loginHandle, "SmartMotionDetect", -1, 4096, 4000);
            if (smartComb != null) {
                JSONArray arr = smartComb.optJSONArray("table");

                if (arr != null && arr.length() > 0) {
                    boolean canSmartMotion = false;

                    // Stops at the first enabled entry. For example, a table of two entries whose
                    // second has Enable true sets the flag at index 1. Entries that are not
                    // objects or lack Enable are skipped.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.optJSONObject(i);
                        if (obj != null && obj.has("Enable") && obj.optBoolean("Enable", false)) {
                            canSmartMotion = true;
                            break;
                        }
                    }

                    caps.setCanSmartMotionDetection(canSmartMotion);

                } else {
                    caps.setCanSmartMotionDetection(false);
                }
            } else {
                caps.setCanSmartMotionDetection(false);
            }

            long e = System.currentTimeMillis();

            new StringBuilder().append("SmartMotionDetection-query took ").append(TimeSpan.FromMilliseconds(e - s).toString());

            // Stores the device clock minus the phone clock in whole hours, rounded toward
            // negative infinity. A device 90 minutes behind gives -5,400,000 ms, which is -1.5 h,
            // stored as -2. A device 30 minutes ahead gives 0.5 h, stored as 0. If the time query
            // fails, the offset is not set.
            NET_TIME time = new NET_TIME();
            if (INetSDK.QueryDeviceTime(loginHandle, time, 4000)) {
                Date deviceTime = DateUtil.NET_TIME2Date(time);
                Date systemTime = new Date(System.currentTimeMillis());
                long device = deviceTime.getTime();
                long sysTime = systemTime.getTime();
                long diff = device - sysTime;
                double dt = diff / (3600d * 1000d);
                int d = (int) Math.floor(dt);
                caps.setTimeOffset(d);
            }

            // The channel count from the login reply is set here. The production definition
            // further down fills it in only when this leaves caps at zero channels.
            setNumChannels(deviceInfo.nChanNum);

            if (ApplicationContextProvider.IsDebugable()) {
                new StringBuilder().append("NumChannels=").append(deviceInfo.nChanNum);
            }

            caps.setInstalledHDDs(deviceInfo.nDiskNum);

            // The handle becomes visible to getLoginHandle, the config methods and the connection
            // callbacks only from this point. The identity queries above therefore use the local
            // handle directly, and disconnect events before this line are ignored.
            setTag(loginHandle);

            // Reads PTZ capabilities as JSON. When the reply is null, all PTZ capabilities keep
            // their previous values.
            JSONObject resp = NetSDK.GetSystemInfo(loginHandle, "ptz.getCurrentProtocolCaps", 0, 8192, 20000);
            if (resp != null) {
                // Some replies nest the capability fields under "caps" and others put them at the
                // top level. The method descends only when that key is present and non-null.
                // getJSONObject can throw JSONException, which falls through to the outer catch
                // and aborts the login with a logout.
                if (resp.has("caps") && !resp.isNull("caps")) {
                    resp = resp.getJSONObject("caps");
                }

                // Keys missing from the reply default to false or 0, so a partial reply turns off
                // the features it leaves out rather than failing.
                boolean pan = resp.optBoolean("Pan", false);
                boolean tile = resp.optBoolean("Tile", false);
                boolean zoom = resp.optBoolean("Zoom", false);
                boolean tourSpeed = resp.optBoolean("TourSpeed", false);
                boolean tour = resp.optBoolean("Tour", false);
                boolean pre = resp.optBoolean("Preset", false);

                int minPreset = resp.optInt("PresetMin", 0);
                int maxPreset = resp.optInt("PresetMax", 0);

                int minPan = resp.optInt("PanSpeedMin", 0);
                int maxPan = resp.optInt("PanSpeedMax", 0);

                int minTile = resp.optInt("TileSpeedMin", 0);
                int maxTile = resp.optInt("TileSpeedMax", 0);

                int minTour = resp.optInt("TourMin", 0);
                int maxTour = resp.optInt("TourMax", 0);

                caps.setTileSpeedMinMax(minTile, maxTile);
                caps.setPanSpeedMinMax(minPan, maxPan);
                caps.setPtz(pan, tile, zoom);
                caps.setPresetPointMinMax(minPreset, maxPreset);
                caps.setTourMinMax(minTour, maxTour);

                caps.setCanTourSpeed(tourSpeed);
                caps.setCanTour(tour);
                caps.setCanPresetPoints(pre);
            }

            // A null result is allowed and only skips the channel-count fallback below.
            SDK_PRODUCTION_DEFNITION prodDesc = NetSDK.QueryProductionDefinition(loginHandle, 20000);

            // This fallback runs only when the channel count is still 0 after setNumChannels
            // above. For example, nVideoInChannel 4 gives 4 channels.
            if (prodDesc != null && caps.getNumChannels() == 0) {

                caps.setNumChannels(prodDesc.nVideoInChannel);
            }

            // Four mode values are applied to the session after the capabilities are collected.
            // Their results are not checked, so a device that rejects one still counts as logged
            // in.
            NetSDK.SetDeviceMode(loginHandle, 6, 0);
            NetSDK.SetDeviceMode(loginHandle, 10, 0);
            NetSDK.SetDeviceMode(loginHandle, 4, 1);
            NetSDK.SetDeviceMode(loginHandle, 3, 1);
        } catch (Exception e) {
            e.printStackTrace();
            if (loginHandle != 0)
                NetSDK.Logout(loginHandle);
            setTag(null);
            return false;
        } finally {
            if (ApplicationContextProvider.IsDebugable()) {
            }
        }
        if (ApplicationContextProvider.IsDebugable()) {
        }
        return true;
    }

    /**
     * Returns the SDK logout result, or false when no tag was set. The finally block removes both
     * callbacks and clears the tag even if StopLogin or Logout throws, so a later onLogIn starts
     * from a clean state.
     */
    @Override
    public boolean onLogOut() {
        if (ApplicationContextProvider.IsDebugable()) {
        }

        boolean ret = false;
        try {
            if (getTag() != null) {
                // Keeps calling StopLogin for as long as the base class still reports a login in
                // progress, and only then calls Logout.
                while (isLoggingIn())
                    NetSDK.StopLogin((Long) getTag());

                ret = NetSDK.Logout((Long) getTag());
            }
        } finally {
            NetSDK.RemoveCallbacks(disconnectCallback, reconnectCallback);
            setTag(null);
        }

        if (ApplicationContextProvider.IsDebugable()) {
        }
        return ret;
    }

    /**
     * Called through DahuaReconnectCallback. getAndSet(false) returns true only if a disconnect
     * was recorded. That reconnect raises invokeReconnectEvent once and re-arms onDisconnect.
     * Reconnect reports for other handles or without a prior disconnect are ignored.
     */
    public void onReconnect(long loginId, String msg, int length) {
        Long handle = getLoginHandle();
        if (handle != null) {
            try {
                if (loginId == handle) {
                    if (isDisconnected.getAndSet(false))
                        invokeReconnectEvent();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Mirrors getDeviceConfig. It writes only while logged in with a Long handle as the tag, and
     * returns false otherwise without calling the SDK.
     */
    public boolean setDeviceConfig(String name, Object jst, int channel, int bufferSize) {
        if (isLoggedIn()) {
            Object loginId = getTag();
            if (loginId == null)
                return false;

            if (!(loginId instanceof Long))
                return false;

            return SetDeviceConfig(name, jst, (Long) loginId, channel, bufferSize);
        }
        return false;
    }

    /**
     * Adapts the SDK's disconnect callback to onDisconnect on the target login. It reaches the
     * target only through getReference, so the wrapper does not need its own field for the login.
     */
    public static class DahuaDisconnectCallback extends DisposableCallback<DahuaLogin> implements NetSDK.DisconnectCallback {

        public DahuaDisconnectCallback(DahuaLogin target) {
            super(target);
        }

        @Override
        public void invoke(long l, String s, int i) {
            // When getReference returns null, the event is dropped, because there is no login to
            // forward it to.
            DahuaLogin t = getReference();
            if (t != null)
                t.onDisconnect(l, s, i);
        }
    }

    /**
     * Adapts the SDK's reconnect callback to onReconnect, with the same reference handling as
     * DahuaDisconnectCallback.
     */
    public static class DahuaReconnectCallback extends DisposableCallback<DahuaLogin> implements NetSDK.ReconnectCallback {
        public DahuaReconnectCallback(DahuaLogin target) {
            super(target);
        }


        @Override
        public void invoke(long l, String s, int i) {
            // A null reference drops the reconnect event; otherwise the handle, message and length
            // are forwarded unchanged.
            DahuaLogin t = getReference();
            if (t != null)
                t.onReconnect(l, s, i);
        }
    }
}
