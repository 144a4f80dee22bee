/*
 * Configures a camera's Wi-Fi from the wizard: the page returns a SetDahuaWifiPasswordTask, whose
 * background run logs into the device and then runs three steps in order on that one login.
 * DhcpFix writes placeholder addresses with DHCP on into the first network entry whose bTranMedia
 * is non-zero. WifiSet writes the chosen network's SSID, encryption and keys into the WLan JSON
 * config. WifiTest polls that config until the SSID matches and DHCP reports an address other than
 * the placeholder. Steps signal failure by throwing, which the task turns into a false result;
 * only WifiTest sets the inherited result flag to true, and a finally block logs the session out.
 */
package de.quadato.dahua.fragments.ipc.wizard;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_NET_CFG_EX;
import com.company.NetSDK.SDK_ETHERNET_EX;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.Runnable;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.Psk;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.Wep;
import de.quadato.common.types.Wifi;
import de.quadato.common.types.Wpa;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.wizard.WeakWizardTaskCallback;
import de.quadato.common.wizard.WizardPageWifiPassword;
import de.quadato.common.wizard.WizardTask;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DahuaWifiNetwork;
import de.quadato.dahua.sdk.NetSDK;
import de.quadato.dahua.sdk.WLanConfig;
import de.quadato.dahua.sdk.WifiSettings;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WizardPage7Dahua extends WizardPageWifiPassword {
    public static WizardPage7Dahua newInstance() {
        return new WizardPage7Dahua();
    }
    public static WizardPage7Dahua newInstance(UserProfile profile)
    {
        WizardPage7Dahua pg = new WizardPage7Dahua();

        Bundle b = new Bundle();
        b.putSerializable("UserProfile", profile);
        pg.setArguments(b);

        return pg;
    }

    public static WizardPage7Dahua newInstance(UserProfile profile, BackStackEntry back)
    {
        WizardPage7Dahua pg = new WizardPage7Dahua();

        Bundle b = new Bundle();
        b.putSerializable("UserProfile", profile);
        pg.setArguments(b);

        return pg;
    }

    @Override
    public SetWifiPasswordTask getSetWifiPasswordTask(String key, WeakWizardTaskCallback callback) {
        // Passes on the inherited profile and selectedNetwork; unless the network is a
        // DahuaWifiNetwork, WifiSet and WifiTest return at once, so the result flag is never set
        // and the task reports false.
        return new SetDahuaWifiPasswordTask(profile, selectedNetwork, key, callback);
    }

    public static class SetDahuaWifiPasswordTask extends SetWifiPasswordTask
    {
        /**
         * Wall-clock start in milliseconds, set when doInBackground begins and used only for the
         * elapsed-seconds log line at the end.
         */
        public long wifiConfigStartTime = 0;

        public SetDahuaWifiPasswordTask(UserProfile profile, Wifi network, String key, WizardTask.WizardTaskResultCallback callback) {
            super(profile, network, key, callback);
            // Stores the user's key in a Psk network so WifiSet later reads it back through getPsk
            // into key slot 0; Wep networks keep their own four keys.
            if (this.network instanceof Psk)
                ((Psk)this.network).setPsk(key);
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            profile.getDeviceType();

            Log.i(TAG, "Starting WIFI CONFIG at " + DateUtil.ToShortTimeString(new Date(System.currentTimeMillis())));
            wifiConfigStartTime = System.currentTimeMillis();

            // Declared outside the try so the finally block can log out whatever login was
            // obtained, even when a step fails or returns early.
            DahuaLogin login = null;
            try
            {
                login = (DahuaLogin) DahuaSdk.GetLogin(profile);
                // Logs in only when needed; if the session is still missing after logIn the task
                // returns false, and the finally block still runs.
                if (!login.isLoggedIn())
                {
                    login.logIn();
                    if (!login.isLoggedIn())
                        return false;
                }

                // Each step is skipped once the task is cancelled; any Throwable from a step,
                // CancellationException included, ends the task with false at once, so later steps
                // never run.
                if (!isCancelled())
                {
                    DhcpFix r = new DhcpFix();
                    try{
                        r.run(login);
                    }
                    catch(Throwable tr)
                    {
                        return false;
                    }
                }

                if (!isCancelled())
                {
                    WifiSet r = new WifiSet(this, network);
                    try{
                        r.run(login);
                    }
                    catch(Throwable tr)
                    {
                        return false;
                    }
                }

                if (!isCancelled())
                {
                    WifiTest r = new WifiTest(this, network);
                    try{
                        r.run(login);
                    }
                    catch(Throwable tr)
                    {
                        return false;
                    }
                }
            }
            finally {

                if (login != null && login.isLoggedIn())
                    login.logOut();

                // waitMinimum runs only when the task is not cancelled, and also after a false
                // return from inside the try.
                if (! isCancelled())
                    waitMinimum();
            }

            Log.i(TAG,"Ended WIFI CONFIG after "+ TimeSpan.FromDates(new Date(wifiConfigStartTime),new Date(System.currentTimeMillis())).getTotalSeconds() + "s with result: " + (!isCancelled() && result.get()));
            // Cancellation overrides a confirmed connection: true needs both no cancel and
            // WifiTest having set result.
            return !isCancelled() && result.get();
        }

        // gives the nested runnables access to the inherited result flag
        public static AtomicBoolean resultOf(SetDahuaWifiPasswordTask task) {
            return task.result;
        }

        public static class ConfigProvider
        {
            /**
             * The SDK fills a one-element array as its output; a failed call returns null, which
             * DhcpFix treats as failure and checkIpAddress as unknown.
             */
            public static SDKDEV_NET_CFG_EX getDeviceNetConfig(long login)
            {
                SDKDEV_NET_CFG_EX[] tmp = new SDKDEV_NET_CFG_EX[1];
                tmp[0] = new SDKDEV_NET_CFG_EX();
                // 91: extended device network config
                if (INetSDK.GetDevConfig(login, 91, -1, tmp, null, 20000))
                {
                    return tmp[0];
                }
                return null;
            }

            /**
             * Changes and returns the same settings object, so later changes to the result also
             * change the network's own WifiSettings.
             */
            public static WLanConfig prepareWLanConfig(WifiSettings settings)
            {
                settings.setEnabled(true);
                settings.setConnected(true);
                settings.nLinkMode = 0; // Auto

                return settings;
            }

            public static Boolean checkIpAddress(long login, @NonNull String desiredAddr)
            {
                SDKDEV_NET_CFG_EX config = getDeviceNetConfig(login);
                if (config != null)
                {
                    for (int i = 0; i < config.nEtherNetNum; i++)
                    {
                        SDK_ETHERNET_EX ethernet = config.stEtherNet[i];
                        if (ethernet.bTranMedia != 0)
                        {
                            String addr = StringUtil.GetUTFString(ethernet.sDevIPAddr).trim();
                            boolean ipEnabled = (ethernet.bValid & 0x01) == 0x01;
                            boolean ipCfgEnabled = (ethernet.bValid & 0x02) == 0x02;
                            boolean dhcpEnabled = (ethernet.bValid & 0x04) == 0x04;

                            boolean ipDiffers = !StringUtil.Equals(addr, desiredAddr, true);
                            return !ipEnabled || !ipCfgEnabled || !dhcpEnabled || !ipDiffers;
                        }
                    }
                }
                return null;
            }

            /**
             * A null config counts as failure without calling the SDK.
             */
            public static boolean setDeviceNetConfig(long login, SDKDEV_NET_CFG_EX cfg)
            {
                if (cfg != null)
                    return INetSDK.SetDevConfig(login, 91, 0, new SDKDEV_NET_CFG_EX[]{cfg}, 20000);
                return false;
            }
        }

        /**
         * Throws CancellationException when the login handle is 0, the config can't be read, or
         * writing it back fails; if no entry has a non-zero bTranMedia, the unchanged config is
         * still written back.
         */
        public static class DhcpFix implements Runnable<DahuaLogin>
        {
            @Override
            public void run(DahuaLogin login) {

                SDKDEV_NET_CFG_EX config;
                long loginHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                if (loginHandle != 0)
                {
                    // get network config
                    config = ConfigProvider.getDeviceNetConfig(loginHandle);
                    if (config != null)
                    {
                        //modify network config
                        for (int i = 0; i < config.nEtherNetNum; i++)
                        {
                            SDK_ETHERNET_EX ethernet = config.stEtherNet[i];
                            if (ethernet.bTranMedia == 0)
                                continue;

                            // placeholder ip and gateway address, dhcp is enabled below
                            byte[] bArrayIp = "100.100.100.100".getBytes();
                            System.arraycopy(bArrayIp, 0, ethernet.sGatewayIP, 0, bArrayIp.length);
                            System.arraycopy(bArrayIp, 0, ethernet.sDevIPAddr, 0, bArrayIp.length);

                            ethernet.bValid = 6; // ip config and dhcp enabled
                            // Only the first entry with a non-zero bTranMedia is changed.
                            break;
                        }

                        if (!ConfigProvider.setDeviceNetConfig(loginHandle, config))
                            throw new CancellationException();
                    }
                    else
                        throw new CancellationException();
                }
                else
                    throw new CancellationException();
            }
        }

        public static class WifiSet implements Runnable<DahuaLogin>
        {
            public SetWifiPasswordTask task;
            public DahuaWifiNetwork wifiNetwork;
            /**
             * A network that is not a DahuaWifiNetwork leaves wifiNetwork null, which makes run
             * return without doing anything.
             */
            public WifiSet(SetWifiPasswordTask task, Wifi wifiNetwork)
            {
                this.task = task;
                this.wifiNetwork = (wifiNetwork instanceof DahuaWifiNetwork) ? (DahuaWifiNetwork)wifiNetwork : null;
            }

            @Override
            public void run(DahuaLogin login) {
                try{
                    if (wifiNetwork == null) return;
                    WifiSettings settings = wifiNetwork.getWifiSettings();
                    if (settings != null && task != null) {
                        long loginHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                        if (loginHandle != 0)
                        {
                            WLanConfig[] wlanCfg = new WLanConfig[1];

                            wlanCfg[0] = ConfigProvider.prepareWLanConfig(settings);
                            // prepareWLanConfig marks the settings enabled and connected, but
                            // enabled is cleared for this binary store; the JSON step below then
                            // switches Enable, LinkEnable and ConnectEnable on.
                            wlanCfg[0].setEnabled(false);

                            if (ApplicationContextProvider.IsDebugable())
                                Log.i(TAG, "Trying to store:" + wlanCfg[0].toString());

                            // 21: wlan config
                            if (!INetSDK.SetDevConfig(loginHandle, 21, 0, wlanCfg, 20000))
                                Log.w(TAG, "INetSDK.SetDevConfig failed");

                            SystemClock.sleep(2 * 1000);

                            // Only a JSONException leads to another attempt; after ten attempts,
                            // each followed by a one-second wait, the loop ends without throwing
                            // and doInBackground goes on to WifiTest.
                            final int MaxRetryCount2 = 10;
                            // try to set the json config
                            for (int attempt = 0; attempt < MaxRetryCount2; attempt++) {
                                // read configuration
                                String tableJson = "table";
                                String wifiInterfaceName = "eth2";
                                String table = "WLan";
                                JSONObject jsonObject = NetSDK.GetJsonConfig(loginHandle, table, -1, 8 * 1024, 20000);
                                if (jsonObject == null) // failed
                                    throw new CancellationException();

                                // update the wifi interface and store the configuration
                                try {
                                    // getJSONObject throws JSONException when the reply has no
                                    // "table" object, which leads to the one-second wait and
                                    // another attempt.
                                    JSONObject jsonTable = jsonObject.getJSONObject(tableJson);

                                    JSONObject jsonWifiInterface = jsonTable.optJSONObject(wifiInterfaceName);
                                    if (jsonWifiInterface == null) {
                                        // put returns the same table object, so the chained
                                        // getJSONObject fetches the newly added empty eth2 object.
                                        jsonWifiInterface = jsonTable.put(wifiInterfaceName, new JSONObject()).getJSONObject(wifiInterfaceName);
                                    }

                                    if (jsonWifiInterface.has("BSSID"))
                                        jsonWifiInterface.remove("BSSID");

                                    jsonWifiInterface.put("ConnectEnable", true);
                                    jsonWifiInterface.put("LinkEnable", true);
                                    jsonWifiInterface.put("Enable", true);
                                    jsonWifiInterface.put("KeyType", "Hex");

                                    jsonWifiInterface.put("SSID", wifiNetwork.getSSID());
                                    jsonWifiInterface.put("LinkMode", "Auto");

                                    JSONArray jsonKeys = jsonWifiInterface.optJSONArray("Keys");
                                    if (jsonKeys == null)
                                        jsonKeys = jsonWifiInterface.put("Keys", new JSONArray(Arrays.asList("", "", "", ""))).getJSONArray("Keys");

                                    if (wifiNetwork.isEncrypted()) {

                                        // Encryption starts as On and is replaced for Wpa: version
                                        // 1 gives WPA-PSK-TKIP and any other version WPA2-PSK-AES.
                                        // A Psk that is not Wpa keeps On, and an encrypted network
                                        // that is neither Psk nor Wep gets only Encryption On.
                                        jsonWifiInterface.put("Encryption", "On");
                                        if (wifiNetwork instanceof Psk) {

                                            jsonWifiInterface.put("KeyFlag", true);
                                            if (wifiNetwork instanceof Wpa) {
                                                if (((Wpa) wifiNetwork).getWpaVersion() == 1)
                                                    jsonWifiInterface.put("Encryption", "WPA-PSK-TKIP");
                                                else
                                                    jsonWifiInterface.put("Encryption", "WPA2-PSK-AES");
                                            }
                                            jsonWifiInterface.put("KeyID", 0);
                                            jsonKeys.put(0, ((Psk) wifiNetwork).getPsk());

                                        } else if (wifiNetwork instanceof Wep) {
                                            jsonWifiInterface.put("KeyFlag", true);
                                            // Exactly 64 bits selects WEP64Bits; any other bit
                                            // count is written as WEP128Bits.
                                            jsonWifiInterface.put("Encryption", ((Wep) wifiNetwork).getBits() == 64 ? "WEP64Bits" : "WEP128Bits");
                                            jsonWifiInterface.put("KeyID", ((Wep) wifiNetwork).getDefaultKey());
                                            jsonKeys.put(0, ((Wep) wifiNetwork).getWepKey1());
                                            jsonKeys.put(1, ((Wep) wifiNetwork).getWepKey2());
                                            jsonKeys.put(2, ((Wep) wifiNetwork).getWepKey3());
                                            jsonKeys.put(3, ((Wep) wifiNetwork).getWepKey4());
                                        }
                                    } else {
                                        jsonWifiInterface.put("Encryption", "Off");
                                        jsonWifiInterface.put("KeyFlag", false);
                                    }

                                    // Only the inner table object is sent back, not the whole
                                    // reply that wrapped it.
                                    if (!NetSDK.SetJsonConfig(loginHandle, table, jsonTable, 0, 30000))
                                        throw new CancellationException();

                                    // After a successful write the step waits five seconds and
                                    // stops retrying; a JSONException skips this and falls through
                                    // to the wait below.
                                    SystemClock.sleep(5 * 1000);
                                    break;
                                } catch (JSONException e) {
                                    // retry after a short wait
                                }

                                // wait for 1 second
                                for (int i = 0; i < 10; i++)
                                {
                                    // Ten sleeps of 100 ms make one second, with cancellation
                                    // checked after each; on cancel, run returns quietly and
                                    // throws nothing for doInBackground to catch.
                                    SystemClock.sleep(100);
                                    if (task == null || task.isCancelled())
                                        return;
                                }
                            }

                        } else
                            throw new CancellationException();
                    }
                } finally {
                    task = null;
                }
            }
        }

        public static class WifiTest implements Runnable<DahuaLogin>
        {
            public SetWifiPasswordTask task;
            public AtomicBoolean resultFlag;
            public DahuaWifiNetwork wifiNetwork;
            public WifiTest(SetWifiPasswordTask task, Wifi wifiNetwork)
            {
                this.task = task;
                // resultFlag is taken only from a SetDahuaWifiPasswordTask; it is the same
                // AtomicBoolean the task reads at the end of doInBackground, so setting it here
                // makes the task succeed.
                if (task instanceof SetDahuaWifiPasswordTask)
                    this.resultFlag = SetDahuaWifiPasswordTask.resultOf((SetDahuaWifiPasswordTask)task);

                this.wifiNetwork = (wifiNetwork instanceof DahuaWifiNetwork) ? (DahuaWifiNetwork)wifiNetwork : null;
            }

            @Override
            public void run(DahuaLogin login) {
                if (wifiNetwork == null) return;
                WifiSettings settings = wifiNetwork.getWifiSettings();
                if (settings != null && task != null) {
                    long loginHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                    if (loginHandle != 0) {

                        // check if the values have been set after a few seconds

                        final int MaxRetryCount = 20;
                        for (int attempt = 0; attempt < MaxRetryCount; attempt++) {
                            // wait for 1 second
                            for (int i=0;i<10;i++)
                            {
                                SystemClock.sleep(100);
                                if (task == null || task.isCancelled())
                                    return;
                            }

                            // read configuration
                            String tableJson = "table";
                            String wifiInterfaceName = "eth2";
                            String table = "WLan";
                            JSONObject jsonObject = NetSDK.GetJsonConfig(loginHandle, table, -1, 8 * 1024, 20000);
                            if (jsonObject == null) // failed
                                throw new CancellationException();

                            // verify the stored configuration
                            try {
                                JSONObject jsonTable = jsonObject.getJSONObject(tableJson);

                                // Unlike WifiSet, a missing table or eth2 entry here throws
                                // JSONException, which becomes a CancellationException and a false
                                // task result instead of another attempt.
                                JSONObject jsonWifiInterface = jsonTable.getJSONObject(wifiInterfaceName);
                                // ConnectEnable being false moves on to the next attempt, as do an
                                // SSID mismatch and any checkIpAddress answer other than false.
                                if (jsonWifiInterface.optBoolean("ConnectEnable", false)) {
                                    String ssid = wifiNetwork.getSSID();
                                    if (!ssid.equals(jsonWifiInterface.optString("SSID")))
                                        continue;

                                    // Only a definite false counts: all three bValid bits are set
                                    // and the address is no longer the placeholder written by
                                    // DhcpFix; a null from a failed read also leads to another
                                    // attempt.
                                    if (!Boolean.FALSE.equals(ConfigProvider.checkIpAddress(loginHandle, "100.100.100.100")))
                                        continue;

                                    resultFlag.set(true);
                                    if (ApplicationContextProvider.IsDebugable())
                                        Log.i(TAG, "Connected Wifi");
                                    break;
                                }
                            } catch (JSONException e) {
                                throw new CancellationException();
                            }
                        }

                        // Runs after the loop whether or not the connection was confirmed.
                        SystemClock.sleep(3000);
                    }
                    else
                        throw new CancellationException();
                }
            }
        }
    }
}
