/*
 * Shows the Wi-Fi networks a Dahua device can see, so one can be chosen in the wizard.
 * SearchDahuaWifiTask logs in through DahuaSdk, switches the device's WLAN config off if it is
 * enabled, waits one second, and reads the device's network list. It writes each network into the
 * shared results list as one text entry of SSID, MAC, link quality, auth mode and encryption
 * joined by '+'. createFromString turns entries back into DahuaWifiNetwork objects, and
 * isEncrypted reads the flag from that type.
 */
package de.quadato.dahua.fragments.ipc.wizard;

import android.os.Bundle;
import android.os.SystemClock;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_WLAN_DEVICE_EX;
import com.company.NetSDK.SDKDEV_WLAN_DEVICE_LIST_EX;

import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.Wifi;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.wizard.WeakWizardTaskCallback;
import de.quadato.common.wizard.WizardPageWifi;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DahuaWifiNetwork;
import de.quadato.dahua.sdk.WLanConfig;

import java.util.Locale;

public class WizardPage6Dahua extends WizardPageWifi {
  public static final String LOG_TAG = WizardPage6Dahua.class.getSimpleName();

  public WizardPage6Dahua() {
    super();
  }

  public static WizardPageWifi newInstance() {
    return new WizardPage6Dahua();
  }

  public static WizardPageWifi newInstance(UserProfile profile) {
    WizardPage6Dahua fragment = new WizardPage6Dahua();
    Bundle args = new Bundle();
    args.putSerializable("UserProfile", profile);
    fragment.setArguments(args);
    return fragment;
  }

  public static WizardPageWifi newInstance(UserProfile profile, BackStackEntry backStackEntry) {
    WizardPage6Dahua fragment = new WizardPage6Dahua();
    Bundle args = new Bundle();
    args.putSerializable("UserProfile", profile);
    fragment.setArguments(args);
    return fragment;
  }

  public static String getLogTag() {
    return LOG_TAG;
  }

  @Override
  public Wifi createFromString(String entry) {
    return DahuaWifiNetwork.CreateFromString(entry);
  }

  public static class SearchDahuaWifiTask extends SearchWifiTask {
    public SearchDahuaWifiTask(UserProfile profile, WeakWizardTaskCallback callback) {
      super(profile, callback);
    }

    @Override
    public Boolean doInBackground(Void... params) {
      Boolean res = null;
      // The session is opened only when none exists, and wasLoggedIn records this so the finally
      // block closes only a session this task opened.
      DahuaLogin login = (DahuaLogin) DahuaSdk.GetLogin(profile);
      boolean wasLoggedIn = login.isLoggedIn();
      if (!wasLoggedIn) {
        login.logIn();
      }
      // A null handle becomes 0, and the task then returns null without searching or waiting.
      long handle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0l);
      if (handle != 0) {
        try {
          // read the current WLAN config (21); the result is not checked
          WLanConfig[] outBuffer = new WLanConfig[1];
          outBuffer[0] = new WLanConfig();
          INetSDK.GetDevConfig(handle, 21, -1, outBuffer, new Integer(0), 20000);

          // turn the WLAN config off if it is enabled
          if (outBuffer[0].nEnable == 1) {
            outBuffer[0].nEnable = 0;
            // A failed disable returns null; the finally block still runs, logging out and waiting
            // the minimum time.
            if (!INetSDK.SetDevConfig(handle, 21, 0, outBuffer, 20000)) {
              return null;
            }
          }

          SystemClock.sleep(1000);
          Integer error = new Integer(0);
          SDKDEV_WLAN_DEVICE_LIST_EX[] outBufferWlan = new SDKDEV_WLAN_DEVICE_LIST_EX[1];
          outBufferWlan[0] = new SDKDEV_WLAN_DEVICE_LIST_EX();
          // fetch the list of WLAN networks seen by the device (88)
          if (INetSDK.GetDevConfig(handle, 88, -1, outBufferWlan, error, 10000)) {
            // bWlanDevCount is a signed byte, so the loop bound is taken from it as read, and
            // lstWlanDev entries that are null are skipped.
            byte count = outBufferWlan[0].bWlanDevCount;
            for (int i = 0; i < count; ++i) {
              SDKDEV_WLAN_DEVICE_EX entry = outBufferWlan[0].lstWlanDev[i];
              if (entry != null) {
                // Locale.ROOT keeps the numbers in plain ASCII digits whatever the device locale.
                // Null SSID or MAC strings become empty, so an entry can begin with '+'.
                String info = String.format(Locale.ROOT, "%s+%s+%d+%d+%d",
                    MiscUtil.GetValueOrDefault(StringUtil.GetUTFString(entry.szSSID), "").trim(),
                    MiscUtil.GetValueOrDefault(StringUtil.GetUTFString(entry.szMacAddr), "").trim(),
                    (int) entry.byLinkQuality, entry.byAuthMode, entry.byEncrAlgr);
                results.add(info);
              }
            }
          }
          res = true;
        } catch (Throwable t) {
          t.printStackTrace();
          // Entries already added are dropped on error, so a false result always comes with an
          // empty list.
          results.clear();
          res = false;
        } finally {
          // The session is closed when it is open at the end, unless it existed before the
          // search.
          if (!wasLoggedIn && login.isLoggedIn()) {
            login.logOut();
          }
          waitMinimum();
        }
      }
      return res;
    }
  }

  @Override
  public SearchWifiTask getSearchTask(WeakWizardTaskCallback callback) {
    // The task gets the page's profile, so the search uses the login details held by this page.
    return new SearchDahuaWifiTask(profile, callback);
  }

  @Override
  public boolean isEncrypted(Wifi wifi) {
    // The cast holds only for networks created by createFromString; any other Wifi type throws
    // ClassCastException.
    return ((DahuaWifiNetwork) wifi).isEncrypted();
  }
}
