/*
 * Implements the camera's WLAN setup screen by giving the shared setup base class four background
 * tasks: read the current WLAN config, scan for networks, switch WLAN on or off, and write a
 * chosen network with its credentials. It also cancels or ends the session when the login form is
 * requested. Each task takes the shared login from the SDK wrapper, logs in if needed, and passes
 * its login handle to the SDK config calls; a zero handle ends the task with false. Writing a
 * network runs three callables in a fixed order, each only if the previous one set the shared
 * result flag: reset the wired interface address, write the JSON "WLan" table, then poll until the
 * device reports the new SSID and a real address.
 */
package de.quadato.dahua.fragments.ipc.wifi;

import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.CFG_NETAPP_WLAN;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_NET_CFG_EX;
import com.company.NetSDK.SDKDEV_WLAN_DEVICE_EX;
import com.company.NetSDK.SDKDEV_WLAN_DEVICE_LIST_EX;
import com.company.NetSDK.SDK_ETHERNET_EX;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.FragmentInteraction;
import de.quadato.common.camera.CameraWifiSetupFragment;
import de.quadato.common.threading.ParametrizedCallable;
import de.quadato.common.types.Psk;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.Wep;
import de.quadato.common.types.Wifi;
import de.quadato.common.types.Wpa;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DahuaWifiNetwork;
import de.quadato.dahua.sdk.NetSDK;
import de.quadato.dahua.sdk.WLanConfig;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen fragment that plugs device-specific tasks into the shared setup flow and listens for
 * fragment actions before they are handled.
 */
public class IpcWifiSetupFragment extends CameraWifiSetupFragment
        implements FragmentInteraction.OnFragmentInteractionInterceptionListener {
    public static final String TAG = IpcWifiSetupFragment.class.getSimpleName();

    public static String getLogTag() {
        return TAG;
    }

    public static IpcWifiSetupFragment newInstance() {
        return new IpcWifiSetupFragment();
    }

    /**
     * Turns a stored network string back into a Wifi object; the parsing itself lives in the
     * network class.
     */
    @Override
    public Wifi createFromString(String wifiData) {
        return DahuaWifiNetwork.CreateFromString(wifiData);
    }

    /**
     * Returns false for every action, including unknown ones; only "Login" has a side effect.
     */
    @Override
    public boolean intercept(@NonNull String action, @Nullable String data) {
        switch (action) {
            case "Login": {
                // disconnect when the login form is requested
                final DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(false);
                if (login != null) {
                    // A pending login is cancelled before the logged-in check, so an attempt that
                    // is still running cannot finish and leave a live session behind.
                    if (login.isLoggingIn()) {
                        login.cancelLogin();
                    }
                    if (login.isLoggedIn()) {
                        login.logOut();
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Each of the four factories builds a fresh task bound to the passed fragment, so no task
     * instance is reused between runs.
     */
    @Override
    public SetWifiPasswordTask getSetWifiPasswordTask(CameraWifiSetupFragment fragment) {
        return new SetDahuaWifiPasswordTask(fragment);
    }

    @Override
    public GetWifiConfigTask getWifiConfigTask(CameraWifiSetupFragment fragment) {
        return new GetDahuaWifiConfigTask(fragment);
    }

    @Override
    public SearchWifiTask getSearchTask(CameraWifiSetupFragment fragment) {
        return new SearchDahuaWifiTask(fragment);
    }

    @Override
    public SetWifiEnabledTask getSetWifiOnOffTask(CameraWifiSetupFragment fragment) {
        return new SetDahuaWifiEnabledTask(fragment);
    }

    @Override
    public void showWifiStatus() {
        super.showWifiStatus();

        // swbLayout is a base-class view field; the null check covers the case where the view was
        // never bound.
        if (swbLayout != null) {
            swbLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the selected network to the device in three chained steps that share the base-class
     * result flag, then reads the device config back so the screen shows what the device actually
     * holds.
     */
    public static class SetDahuaWifiPasswordTask extends SetWifiPasswordTask {

        public SetDahuaWifiPasswordTask(CameraWifiSetupFragment fragment) {
            super(fragment);
        }

        /**
         * Returns false when there is no login, when login fails, when any step throws, or when a
         * step sets result to false. Once all steps succeed with a non-zero handle it returns
         * true, even if the read-back fails. The network field is replaced only when both the
         * config read and the interface query succeed.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean runInBackground(
                @Nullable CameraWifiSetupFragment fragment,
                @NonNull Void... params) {
            getLogTag();
            new StringBuilder()
                    .append("Starting WIFI CONFIG at ")
                    .append(DateUtil.ToShortTimeString(new Date(System.currentTimeMillis())));
            final long start = System.currentTimeMillis();

            // A null login skips every step and ends at the final false.
            final DahuaLogin login = (DahuaLogin) DahuaSdk.GetLogin(false);
            if (login != null) {
                // If the task is already cancelled, no login is attempted; the DHCP step below
                // then sets result to false, so nothing is written.
                if (!isCancelled()) {
                    if (!login.isLoggedIn()) {
                        login.logIn();
                    }
                    if (!login.isLoggedIn()) {
                        return false;
                    }
                }

                //DHCP FIX
                try {
                    // result is the shared flag that gates the later steps; it is set here rather
                    // than tested because this is the first step.
                    if (!isCancelled()) {
                        result.set(new DhcpFix().call(login));
                    } else {
                        result.set(false);
                    }
                } catch (Throwable e) {
                    return false;
                }

                //SET WIFI
                if (result.get() && !isCancelled()) {
                    try {
                        result.set(new WifiSet(network).call(login));
                    } catch (Throwable e) {
                        return false;
                    }
                }

                //TEST WIFI
                if (result.get() && !isCancelled()) {
                    try {
                        // The task itself is passed in so the test loop can poll isCancelled while
                        // it waits.
                        result.set(new WifiTest(this, network).call(login));
                    } catch (Throwable e) {
                        return false;
                    }
                }
                final long endTime = System.currentTimeMillis();
                getLogTag();
                new StringBuilder()
                        .append("Ended WIFI CONFIG after ")
                        .append(
                                TimeSpan.FromDates(
                                        new Date(start),
                                        new Date(endTime)
                                ).getTotalSeconds()
                        )
                        .append("s with result: ")
                        .append(!isCancelled() && result.get());

                // The read-back happens only when every step succeeded and the task was not
                // cancelled in the meantime.
                if (!isCancelled() && result.get()) {
                    // read back the resulting WLAN config and connection status
                    final long handle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                    if (handle != 0L) {
                        final CFG_NETAPP_WLAN wlanConfig = new CFG_NETAPP_WLAN();
                        //noinspection deprecation
                        if (DahuaLogin.GetDeviceConfig(
                                "WLan",
                                wlanConfig,
                                handle,
                                -1,
                                8192)) {
                            // status stays empty if the interface query fails or its JSON cannot
                            // be parsed.
                            String status = "";
                            // This local result is the query's out parameter and hides the task's
                            // result field inside this block.
                            Integer result = new Integer(0);
                            final char[] buffer = new char[8 * 1024];
                            // Asks the device for its network interfaces as JSON text, which is
                            // written into the 8K char buffer.
                            if (INetSDK.QueryNewSystemInfo(
                                    login.getLoginHandle(),
                                    "netApp.getNetInterfaces",
                                    0,
                                    buffer,
                                    result,
                                    20000)) {
                                // The buffer is converted and trimmed, so unused trailing space
                                // does not reach the JSON parser.
                                final String response = StringUtil.CharArrayToString(buffer).trim();

                                if (ApplicationContextProvider.IsDebugable()) {
                                    getLogTag();
                                    new StringBuilder().append("Got packaged data:\r\n\r\n").append(response);
                                }
                                try {
                                    final JSONObject data = new JSONObject(response);

                                    if (data.has("params")) {
                                        JSONObject paramsObject = data.getJSONObject("params");
                                        if (paramsObject.has("netInterface")) {
                                            final JSONArray netInterface = paramsObject.getJSONArray("netInterface");
                                            // Every entry of Type "Wireless" overwrites status, so
                                            // if two wireless entries are listed, the ConnStatus
                                            // of the second one wins.
                                            for (int i = 0 ; i < netInterface.length() ; i++) {
                                                JSONObject wlan = netInterface.getJSONObject(i);
                                                if (wlan.has("Type") && wlan.getString("Type").equals("Wireless")) {
                                                    status = wlan.getString("ConnStatus");
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    if (ApplicationContextProvider.IsDebugable()) {
                                        e.printStackTrace();
                                    }
                                }
                                // Only the first WLAN info entry is used to rebuild the network,
                                // together with the connection status string.
                                network = DahuaWifiNetwork.CreateFromCfgWlanInfo(wlanConfig.stuWlanInfo[0], status);
                            }
                        }
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * On success the selected network becomes the read-back one. A missing network or empty
         * SSID sends the user to the search view; otherwise the status view is shown.
         */
        @Override
        public void runOnMainThread(boolean result, @Nullable CameraWifiSetupFragment fragment) {
            super.runOnMainThread(result, fragment);

            if (result && fragment != null) {
                fragment.setSelectedNetwork(network);
                if (fragment.getSelectedNetwork() == null ||
                        StringUtil.IsNullOrEmpty(fragment.getSelectedNetwork().getSSID())) {
                    fragment.showWifiSearch();
                } else {
                    fragment.showWifiStatus();
                }
            }
        }

        /**
         * Reads the device network config, clears the address of the first transmitting wired
         * interface and writes the config back, so that the device must obtain an address again.
         */
        public static class DhcpFix
                extends ParametrizedCallable<Boolean, DahuaLogin> {
            @Override
            public Boolean call(DahuaLogin login) {
                // A null or zero handle means no session, so nothing is read or written.
                final long loginHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                if (loginHandle == 0L) {
                    return false;
                }

                SDKDEV_NET_CFG_EX config = WifiTest.ConfigProvider.getNetConfig(loginHandle);
                if (config == null) {
                    return false;
                }
                // Only the first interface with a non-zero bTranMedia is changed, because of the
                // break below. If no such interface exists, the config is written back unchanged.
                for (int i = 0; i < config.nEtherNetNum; i++) {
                    final SDK_ETHERNET_EX ethernet = config.stEtherNet[i];
                    if (ethernet.bTranMedia == 0) {
                        continue;
                    }

                    // getBytes uses the platform default charset; the arrays are zeroed first, so
                    // the seven copied bytes are followed by zeros.
                    final byte[] invalidator = "0.0.0.0".getBytes();
                    Arrays.fill(ethernet.sGatewayIP, (byte) 0);
                    Arrays.fill(ethernet.sDevIPAddr, (byte) 0);
                    System.arraycopy(invalidator, 0, ethernet.sGatewayIP, 0, invalidator.length);
                    System.arraycopy(invalidator, 0, ethernet.sDevIPAddr, 0, invalidator.length);
                    // This replaces all flag bits. Bit 0x04 is the one isIpAddressUsable reads as
                    // DHCP enabled, and bit 0x01, which it reads as a valid address, ends up
                    // cleared.
                    ethernet.bValid = (byte) (0x02 | 0x04);
                    break;
                }
                // The step succeeds exactly when the SDK write succeeds.
                return WifiTest.ConfigProvider.setNetConfig(loginHandle, config);
            }
        }

        /**
         * Writes the target network into the "eth2" entry of the device's JSON "WLan" table,
         * retrying the whole read-modify-write up to ten times.
         */
        public static class WifiSet
                extends ParametrizedCallable<Boolean, DahuaLogin> {
            public final DahuaWifiNetwork wifiNetwork;

            /**
             * A network that is not of the device's own type leaves wifiNetwork null, and call
             * then returns false without touching the device.
             */
            public WifiSet(Wifi wifi) {
                if (wifi instanceof DahuaWifiNetwork) {
                    this.wifiNetwork = (DahuaWifiNetwork) wifi;
                } else {
                    this.wifiNetwork = null;
                }
            }

            @Override
            public Boolean call(DahuaLogin login) {
                try {
                    if (wifiNetwork == null) {
                        return false;
                    }
                    if (wifiNetwork.getWifiSettings() == null) {
                        return false;
                    }
                    final long loginHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                    if (loginHandle == 0L) {
                        return false;
                    }
                    // Each round reads the config afresh. A null read, a JSON error or a failed
                    // write moves straight to the next round without any pause, so ten failures
                    // return false quickly.
                    for (int j = 0; j < 10; j++) {
                        JSONObject currentJsonConfig = NetSDK.GetJsonConfig(
                                loginHandle,
                                "WLan",
                                -1,
                                1024 * 8,
                                20000);
                        if (currentJsonConfig != null) {
                            try {
                                // A missing "table" object throws JSONException, which counts as a
                                // failed round.
                                final JSONObject wanJson = currentJsonConfig.getJSONObject("table");
                                // The "eth2" entry is created empty when absent, so a first-time
                                // setup still gets a complete entry.
                                JSONObject eth0Config = wanJson.optJSONObject("eth2");
                                if (eth0Config == null) {
                                    eth0Config = wanJson.put("eth2", new JSONObject()).getJSONObject("eth2");
                                }
                                // BSSID is removed so that the entry carries only the SSID of the
                                // chosen network.
                                if (eth0Config.has("BSSID")) {
                                    eth0Config.remove("BSSID");
                                }
                                eth0Config.put("ConnectEnable", true);
                                eth0Config.put("LinkEnable", true);
                                eth0Config.put("Enable", true);
                                eth0Config.put("KeyType", "Hex");
                                eth0Config.put("SSID", wifiNetwork.getSSID());
                                eth0Config.put("LinkMode", "Auto");
                                JSONArray keysArray = eth0Config.optJSONArray("Keys");
                                // A missing Keys array is created with four empty strings, so
                                // indexes 0 to 3 exist for the key writes below.
                                if (keysArray == null) {
                                    keysArray = eth0Config.put("Keys", new JSONArray(Arrays.asList("", "", "", "")))
                                            .getJSONArray("Keys");
                                }

                                // DHCP is switched on only if the entry already has a Network
                                // object; none is created.
                                final JSONObject ipJson = eth0Config.optJSONObject("Network");
                                if (ipJson != null) {
                                    ipJson.put("DhcpEnable", true);
                                }

                                // Encryption is chosen by type. A Wpa network with version 1 gets
                                // "WPA-PSK-TKIP". Any other version gets "WPA/WPA2-PSK-TKIP+AES"
                                // when the authentification value is 7 and "WPA2-PSK-AES"
                                // otherwise. A Psk that is not Wpa keeps "On". An encrypted
                                // network that is neither Psk nor Wep keeps "On" and writes no
                                // keys.
                                if (wifiNetwork.isEncrypted()) {
                                    eth0Config.put("Encryption", "On");
                                    if (wifiNetwork instanceof Psk) {
                                        eth0Config.put("KeyFlag", true);
                                        if (wifiNetwork instanceof Wpa) {
                                            if (((Wpa) wifiNetwork).getWpaVersion() == 1) {
                                                eth0Config.put("Encryption", "WPA-PSK-TKIP");
                                            } else {
                                                if (7 == wifiNetwork.getAuthentification()) {
                                                    eth0Config.put("Encryption", "WPA/WPA2-PSK-TKIP+AES");
                                                } else {
                                                    eth0Config.put("Encryption", "WPA2-PSK-AES");
                                                }
                                            }
                                        }

                                        // keyID
                                        eth0Config.put("KeyID", 0);

                                        // The passphrase goes into key slot 0; slots 1 to 3 keep
                                        // whatever they held.
                                        keysArray.put(0, ((Psk) wifiNetwork).getPsk());
                                    } else if (wifiNetwork instanceof Wep) {
                                        eth0Config.put("KeyFlag", true);
                                        // Exactly 64 bits maps to "WEP64Bits"; any other bit count
                                        // is written as "WEP128Bits".
                                        eth0Config.put("Encryption", ((Wep) wifiNetwork).getBits() == 64 ? "WEP64Bits" : "WEP128Bits");

                                        // keyID
                                        eth0Config.put("KeyID", ((Wep) wifiNetwork).getDefaultKey());

                                        keysArray.put(0, ((Wep) wifiNetwork).getWepKey1());
                                        keysArray.put(1, ((Wep) wifiNetwork).getWepKey2());
                                        keysArray.put(2, ((Wep) wifiNetwork).getWepKey3());
                                        keysArray.put(3, ((Wep) wifiNetwork).getWepKey4());
                                    }
                                } else {
                                    eth0Config.put("Encryption", "Off");
                                    eth0Config.put("KeyFlag", false);
                                }

                                // Only the table object is written back, not the whole response
                                // that was read.
                                final boolean bRet = NetSDK.SetJsonConfig(
                                        loginHandle,
                                        "WLan",
                                        wanJson,
                                        0,
                                        30000);

                                if (bRet) {
                                    // After a successful write the step waits five seconds before
                                    // reporting success, giving the device time to switch networks
                                    // before the test step starts polling.
                                    SystemClock.sleep(5 * 1000);
                                    return true;
                                } else {
                                    getLogTag();
                                    // On a failed write the last error is read and the loop starts
                                    // another round.
                                    login.getLastError();
                                }
                            } catch (JSONException e) {
                                // try again
                            }
                        }
                    }
                } catch (Exception e) {
                    // treated as failure
                }
                return false;
            }
        }

        /**
         * Polls the device until its "WLan" entry shows the target SSID as connect-enabled and the
         * wired interface no longer holds the cleared address.
         */
        public static class WifiTest
                extends ParametrizedCallable<Boolean, DahuaLogin> {
            public final SetWifiPasswordTask task;
            public final DahuaWifiNetwork wifiNetwork;

            public WifiTest(SetWifiPasswordTask task, Wifi wifi) {
                this.task = task;
                if (wifi instanceof DahuaWifiNetwork) {
                    this.wifiNetwork = (DahuaWifiNetwork) wifi;
                } else {
                    this.wifiNetwork = null;
                }
            }

            @Override
            public Boolean call(DahuaLogin login) {
                if (wifiNetwork == null) {
                    return false;
                }

                // Without the owning task the loop could not check for cancellation, so a null
                // task fails at once.
                if (wifiNetwork.getWifiSettings() == null || task == null) {
                    return false;
                }

                final long loginHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                if (loginHandle == 0L) {
                    return false;
                }

                // Each of the up to 20 rounds waits one second in 100 ms slices, checks the
                // config, then sleeps three more seconds. That gives at most about 20 × 4 = 80
                // seconds plus SDK call time before giving up.
                for (int j = 0; j < 20; j++) {
                    // wait a second, stop on cancellation
                    for (int i = 0; i < 10; i++) {
                        SystemClock.sleep(100);
                        if (task == null || task.isCancelled()) {
                            return false;
                        }
                    }
                    JSONObject currentJsonConfig = NetSDK.GetJsonConfig(
                            loginHandle,
                            "WLan",
                            -1,
                            1024 * 8,
                            20000);
                    // A failed read throws CancellationException, which reaches the caller's catch
                    // and makes the whole task return false.
                    if (currentJsonConfig == null) {
                        throw new CancellationException();
                    }
                    try {
                        final String ssid = wifiNetwork.getSSID();
                        final JSONObject wanJson = currentJsonConfig.getJSONObject("table");
                        // getJSONObject throws if "eth2" is missing, which ends the test through
                        // the same exception.
                        JSONObject eth0Config = wanJson.getJSONObject("eth2");
                        // Both conditions are needed: the entry must be connect-enabled and its
                        // SSID must equal the target SSID exactly.
                        if (eth0Config.optBoolean("ConnectEnable", false) &&
                                ssid.equals(eth0Config.optString("SSID"))) {
                            Boolean isIpUsable = ConfigProvider.isIpAddressUsable(
                                    loginHandle,
                                    "0.0.0.0");

                            // A null answer, meaning the check could not run, is treated as true,
                            // so the loop keeps waiting. Only an explicit false counts as success.
                            if (!MiscUtil.GetValueOrDefault(isIpUsable, true)) {
                                // every thing ok
                                return true;
                            }
                        }
                    } catch (JSONException e) {
                        throw new CancellationException();
                    }
                    // This three-second sleep does not check cancellation, so a cancel takes
                    // effect at the next one-second wait.
                    SystemClock.sleep(3000);
                }
                // all 20 tests failed
                getLogTag();
                return false;
            }

            /**
             * Reads and writes the device network config through one numeric config type, always
             * as a single-element array.
             */
            public static class ConfigProvider {

                /**
                 * The SDK fills the first element of the passed array; null is returned when the
                 * read fails.
                 */
                public static SDKDEV_NET_CFG_EX getNetConfig(long loginHandle) {
                    final int nResult = 20000;
                    final SDKDEV_NET_CFG_EX[] cfgs = new SDKDEV_NET_CFG_EX[]{new SDKDEV_NET_CFG_EX()};

                    if (INetSDK.GetDevConfig(
                            loginHandle,
                            91,
                            -1,
                            cfgs,
                            null, nResult)) {
                        return cfgs[0];
                    }
                    return null;
                }

                /**
                 * null = Check not working
                 */
                public static Boolean isIpAddressUsable(long loginHandle, @NonNull String ip) {
                    SDKDEV_NET_CFG_EX config = getNetConfig(loginHandle);

                    if (config != null) {
                        // check if we are still using the unwanted IP on the first ethernet interface
                        for (int i = 0; i < config.nEtherNetNum; i++) {
                            SDK_ETHERNET_EX etherNet = config.stEtherNet[i];
                            if (etherNet.bTranMedia == 0) {
                                continue;
                            }

                            String strIP = StringUtil.GetUTFString(etherNet.sDevIPAddr).trim();
                            boolean validIP = (etherNet.bValid & 0x01) == 0x01;
                            boolean dhcpEnabled = (etherNet.bValid & 0x04) == 0x04;
                            boolean ipDiffers = !StringUtil.Equals(strIP, ip, true);

                            return !validIP ||
                                    !dhcpEnabled ||
                                    !ipDiffers;
                        }
                    }
                    return null;
                }

                /**
                 * A null config is rejected without any SDK call.
                 */
                public static boolean setNetConfig(long loginHandle, SDKDEV_NET_CFG_EX config) {
                    final int nResult = 20000;

                    if (config != null) {
                        return INetSDK.SetDevConfig(
                                loginHandle,
                                91,
                                0,
                                new SDKDEV_NET_CFG_EX[]{config},
                                nResult);
                    }
                    return false;
                }
            }
        }
    }

    /**
     * Reads the device's current WLAN config and connection status into the task's network and
     * isWifiEnabled fields for the screen.
     */
    public static class GetDahuaWifiConfigTask extends GetWifiConfigTask {

        public GetDahuaWifiConfigTask(CameraWifiSetupFragment fragment) {
            super(fragment);
        }

        @Override
        public boolean runInBackground(
                @Nullable CameraWifiSetupFragment fragment,
                @NonNull final Void... params) {
            getLogTag();
            new StringBuilder()
                    .append("Starting GET WIFI CONFIG at ")
                    .append(DateUtil.ToShortTimeString(new Date(System.currentTimeMillis())));
            final long start = System.currentTimeMillis();

            final DahuaLogin login = (DahuaLogin) DahuaSdk.GetLogin(false);
            if (login != null) {
                // The login attempt is not checked here; a failed login leaves a zero handle,
                // which the next check rejects.
                if (!login.isLoggedIn()) {
                    login.logIn();
                }

                final long handle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                if (handle == 0L) {
                    return false;
                }
                try {
                    final CFG_NETAPP_WLAN wlanConfig = new CFG_NETAPP_WLAN();
                    //noinspection deprecation
                    if (!DahuaLogin.GetDeviceConfig(
                            "WLan",
                            wlanConfig,
                            handle,
                            -1,
                            8192)) {
                        if (ApplicationContextProvider.IsDebugable()) {
                            getLogTag();
                        }
                    } else {
                        if (ApplicationContextProvider.IsDebugable()) {
                            getLogTag();
                            wlanConfig.stuWlanInfo[0].toString();
                        }
                        String status = "";
                        Integer result = new Integer(0);
                        final char[] buffer = new char[8 * 1024];
                        // Unlike the write task, the network is rebuilt below even when this query
                        // fails, with an empty status.
                        if (INetSDK.QueryNewSystemInfo(
                                handle,
                                "netApp.getNetInterfaces",
                                0,
                                buffer,
                                result,
                                20000)) {
                            final String response = StringUtil.CharArrayToString(buffer).trim();

                            if (ApplicationContextProvider.IsDebugable()) {
                                getLogTag();
                                new StringBuilder().append("Got packaged data:\r\n\r\n").append(response);
                            }
                            try {
                                final JSONObject data = new JSONObject(response);

                                if (data.has("params")) {
                                    JSONObject paramsObject = data.getJSONObject("params");
                                    if (paramsObject.has("netInterface")) {
                                        final JSONArray netInterface = paramsObject.getJSONArray("netInterface");
                                        for (int i = 0 ; i < netInterface.length() ; i++) {
                                            JSONObject wlan = netInterface.getJSONObject(i);
                                            if (wlan.has("Type") && wlan.getString("Type").equals("Wireless")) {
                                                status = wlan.getString("ConnStatus");
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                if (ApplicationContextProvider.IsDebugable()) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        this.network = DahuaWifiNetwork.CreateFromCfgWlanInfo(wlanConfig.stuWlanInfo[0], status);
                        // The enabled state comes from the first WLAN info entry, the same one the
                        // network is built from.
                        this.isWifiEnabled = wlanConfig.stuWlanInfo[0].bEnable;
                        this.result.set(true);
                    }
                } catch (Throwable e) {
                    return false;
                }
                final long endTime = System.currentTimeMillis();
                getLogTag();
                new StringBuilder()
                        .append("Ended GET WIFI CONFIG after ")
                        .append(
                                TimeSpan.FromDates(
                                        new Date(start),
                                        new Date(endTime)
                                ).getTotalSeconds()
                        )
                        .append("s with result: ")
                        .append(!isCancelled() && result.get());
            }
            // Cancellation overrides success. When the login is null, this reports the result flag
            // as it stands.
            return !isCancelled() && result.get();
        }
    }

    /**
     * Switches the device's WLAN entry on or off to match the fragment's switch, retrying the JSON
     * write up to ten times.
     */
    public static class SetDahuaWifiEnabledTask extends SetWifiEnabledTask {

        public SetDahuaWifiEnabledTask(CameraWifiSetupFragment fragment) {
            super(fragment);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean runInBackground(
                @Nullable CameraWifiSetupFragment fragment,
                @NonNull Void... params) {
            // A null login skips both blocks and leaves applied true, so the task then reports
            // success unless cancelled; the same holds when fragment is null.
            final DahuaLogin login = (DahuaLogin) DahuaSdk.GetLogin(false);
            if (login != null && !isCancelled()) {
                if (!login.isLoggedIn()) {
                    login.logIn();
                }
                if (!login.isLoggedIn()) {
                    return false;
                }
            }
            boolean applied = true;
            if (fragment != null && login != null && !isCancelled()) {
                final long loginHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                if (loginHandle == 0L) {
                    return false;
                }

                applied = false;
                try {
                    // The loop stops early on cancellation. A null read retries at once, while a
                    // failed write waits five seconds before the next round.
                    for (int i = 0 ; i < 10 && !isCancelled() ; i++) {
                        JSONObject currentJsonConfig = NetSDK.GetJsonConfig(
                                loginHandle,
                                "WLan",
                                -1,
                                1024 * 8,
                                20000);
                        if (currentJsonConfig != null) {
                            try {
                                final JSONObject wanJson = currentJsonConfig.getJSONObject("table");
                                JSONObject eth0Config = wanJson.optJSONObject("eth2");
                                // A missing "eth2" entry is not created; the table is written back
                                // unchanged and still counts as applied if the write succeeds.
                                if (eth0Config != null) {
                                    eth0Config.put("Enable", fragment.isWifiEnabled());
                                }

                                final boolean setConfigResult = NetSDK.SetJsonConfig(
                                        loginHandle,
                                        "WLan",
                                        wanJson,
                                        0,
                                        30000);
                                if (setConfigResult) {
                                    applied = true;
                                    break;
                                }
                                getLogTag();
                                login.getLastError();
                                // wifi result != true so wait a while and try it again
                                SystemClock.sleep(5 * 1000);
                            } catch (JSONException e) {
                                // try again
                            }
                        }
                    }
                } catch (Throwable e) {
                    return false;
                }
            }
            return !isCancelled() && applied;
        }

        /**
         * Runs before the background work. It copies the switch state into the selected network's
         * settings and returns false if there is no fragment, network or settings object.
         */
        @Override
        public boolean initialize(@Nullable CameraWifiSetupFragment fragment) {
            if (fragment == null) {
                return false;
            }
            // get selected network
            this.network = fragment.getSelectedNetwork();
            if (this.network == null) {
                return false;
            }
            // set enabled state for network config
            final WLanConfig wifiSettings = (WLanConfig) this.network.getWifiSettings();
            if (wifiSettings == null) {
                getLogTag();
                return false;
            }
            wifiSettings.setEnabled(fragment.isWifiEnabled());
            return true;
        }
    }

    /**
     * Scans for nearby networks through the device and stores each one as a "+"-joined string in
     * the results list.
     */
    public static class SearchDahuaWifiTask extends SearchWifiTask {

        public SearchDahuaWifiTask(CameraWifiSetupFragment fragment) {
            super(fragment);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean runInBackground(
                @Nullable CameraWifiSetupFragment fragment,
                @NonNull Void... params) {
            final DahuaLogin login = (DahuaLogin) DahuaSdk.GetLogin(false);
            if (login != null) {
                if (!login.isLoggedIn() && !isCancelled()) {
                    // if trying to login wait until login finished
                    while (login.isLoggingIn() && !isCancelled()) {
                        SystemClock.sleep(100);
                    }
                    if (!login.isLoggedIn() && !isCancelled()) {
                        login.logIn();
                    }
                }

                final long handle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                // A zero handle, a failed login or cancellation ends the search with false before
                // any config call.
                if (handle == 0L || !login.isLoggedIn() || isCancelled()) {
                    return false;
                }
                try {
                    // disable the WLAN interface config before searching
                    final WLanConfig wifiSettings[] = {new WLanConfig()};
                    // If this read fails, the array still holds a freshly built WLanConfig, and
                    // its nEnable decides whether a write follows.
                    if (!INetSDK.GetDevConfig(
                            handle,
                            21,
                            -1,
                            wifiSettings,
                            new Integer(0),
                            20000)) {
                        if (ApplicationContextProvider.IsDebugable()) {
                            getLogTag();
                        }
                    } else if (ApplicationContextProvider.IsDebugable()){
                        getLogTag();
                        wifiSettings[0].toString();
                    }
                    // The config is written only when the interface is on; a failed write aborts
                    // the search with false.
                    if (wifiSettings[0].nEnable == 1) {
                        wifiSettings[0].nEnable = 0;
                        if (!INetSDK.SetDevConfig(
                                handle,
                                21,
                                0,
                                wifiSettings,
                                20000)) {
                            return false;
                        }
                    }

                    // wait one second
                    SystemClock.sleep(1000);

                    Integer result = new Integer(0);
                    final SDKDEV_WLAN_DEVICE_LIST_EX[] wlanResult = {new SDKDEV_WLAN_DEVICE_LIST_EX()};
                    // Reads the scan result list with a shorter timeout than the other config
                    // calls.
                    if (INetSDK.GetDevConfig(
                            handle,
                            88,
                            -1,
                            wlanResult,
                            result,
                            10000)) {
                        byte count = wlanResult[0].bWlanDevCount;
                        if (ApplicationContextProvider.IsDebugable()) {
                            getLogTag();
                            String.format("Found %d entries:", count);
                        }
                        // bWlanDevCount is read as a byte, and null list items are skipped.
                        for (int i = 0; i < count; i++) {
                            SDKDEV_WLAN_DEVICE_EX item = wlanResult[0].lstWlanDev[i];
                            if (item != null) {
                                // Missing strings become empty and are trimmed, so every entry has
                                // all five fields.
                                String ssid = MiscUtil.GetValueOrDefault(StringUtil.GetUTFString(item.szSSID), "").trim();
                                String mac = MiscUtil.GetValueOrDefault(StringUtil.GetUTFString(item.szMacAddr), "").trim();
                                int quality = item.byLinkQuality;
                                byte auth = item.byAuthMode;
                                byte crypt = item.byEncrAlgr;
                                // Locale.ROOT keeps the numbers in ASCII digits. For example, an
                                // SSID "Home" with quality 70, auth 4 and crypt 2 gives "Home+",
                                // then the MAC, then "+70+4+2".
                                String entry = String.format(Locale.ROOT,
                                        "%s+%s+%d+%d+%d",
                                        ssid, mac, quality, auth, crypt);
                                if (ApplicationContextProvider.IsDebugable()) {
                                    getLogTag();
                                    String.format("Entry %d: %s", i, entry);
                                }
                                this.results.add(entry);
                            }
                        }
                    }
                    // Reaching this line returns true even if the scan read failed, in which case
                    // no entries were added.
                    return true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    // A throwable clears any partial results, so the list never holds half a scan.
                    this.results.clear();
                }
                return false;
            }
            // A null login returns true with nothing added to results.
            return true;
        }
    }
}
