/*
 * Wizard step that reads the device's current and newest firmware and can start a firmware update.
 * checkFirmware runs CheckFirmwareTask, whose CheckFirmwareCallback stores the versions in the
 * page's context fields and calls updateViews to show them and set the skip and update buttons.
 * The update button calls startUpdate, which runs UpdateDeviceFirmwareTask. UpdateCallback then
 * either skips to "WizardPage6XT" or checks the firmware again. While updating is true the page
 * refuses cancel, back and other clicks, and a nonzero startTime stops a second update from being
 * launched.
 */
package de.quadato.lupusec.fragments.wizard;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.Strings;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.wizard.AbstractWizardPage;
import de.quadato.common.wizard.ConnectivityChecker;
import de.quadato.common.wizard.WeakWizardTaskCallback;
import de.quadato.common.wizard.WizardPage;
import de.quadato.common.wizard.WizardTask;
import de.quadato.common.wizard.persistence.ContextVariable;
import de.quadato.lupusec.R;

import java.util.Hashtable;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WizardPage6XTUpdate extends WizardPage {

    public static final String TAG = WizardPage6XTUpdate.class.getSimpleName();

    @ContextVariable
    @Keep
    private FirmwareVersion firmware = null;
    @ContextVariable
    @Keep
    public DiscoveryNode selectedNode;
    @ContextVariable
    @Keep
    private FirmwareVersion currentFirmware;
    /**
     * Copied from CheckFirmwareTask.isNewerAvailable, so it is true only when the server version
     * was newer than the device version at the last successful check. A successful update sets it
     * back to false.
     */
    @ContextVariable
    @Keep
    private boolean isNewFwAvailable;
    @ContextVariable
    @Keep
    private FirmwareVersion newestFirmware;
    @ContextVariable
    @Keep
    public boolean firstTimeSetup = false;
    /**
     * Zero means no update is in flight. startUpdate sets it to the wall-clock time and will not
     * start again until a callback puts it back to zero.
     */
    @ContextVariable
    @Keep
    private long startTime = 0;

    /**
     * Set by startUpdate and cleared only by UpdateCallback, so it spans the whole update task,
     * including its wait after the device accepts the update.
     */
    public boolean updating = false;
    public RelativeLayout loadingLayout;
    public TextView loadingStateText;
    public Button skipButton;
    public Button updateButton;
    /**
     * Kept so checkFirmware can see a running update and avoid starting a check alongside it.
     */
    public UpdateDeviceFirmwareTask updateTask;

    public static WizardPage6XTUpdate newInstance() {
        return new WizardPage6XTUpdate();
    }

    /**
     * Stores the profile under the "UserProfile" key, the same key onCreateView reads back into
     * profile.
     */
    public static WizardPage6XTUpdate newInstance(UserProfile profile) {
        final WizardPage6XTUpdate pageXTUpdate = new WizardPage6XTUpdate();

        final Bundle args = new Bundle();
        args.putSerializable("UserProfile", profile);
        pageXTUpdate.setArguments(args);

        return pageXTUpdate;
    }

    public static WizardPage6XTUpdate newInstance(UserProfile profile, BackStackEntry entry) {
        final WizardPage6XTUpdate pageXTUpdate = new WizardPage6XTUpdate();

        final Bundle args = new Bundle();
        args.putSerializable("UserProfile", profile);
        pageXTUpdate.setArguments(args);

        return pageXTUpdate;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores profile from the fragment arguments each time the view is created. Without
        // arguments, profile keeps whatever value it already had.
        Bundle args = this.getArguments();
        if (args != null) {
            profile = (UserProfile) args.get("UserProfile");
        }

        return inflater.inflate(R.layout.wizard_page_5_xt_update, container, false);
    }

    /**
     * Both buttons route to this page's onClick. updateViews runs at once, so any stored versions
     * show as soon as the view exists.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initHeader((ViewGroup) findViewById(R.id.headerLayout), R.string.wiz_update_title, R.string.wiz_update_subtitle);

        loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);

        skipButton = (Button) findViewById(R.id.btnSkip);
        if (skipButton != null) {
            skipButton.setOnClickListener(this);
        }

        updateButton = (Button) findViewById(R.id.btnUpdate);
        if (updateButton != null) {
            updateButton.setOnClickListener(this);
        }

        loadingStateText = (TextView) findViewById(R.id.txtloadingState);
        updateViews();
    }

    public final void updateViews() {
        // Without a current version, both buttons are hidden. They return after a successful check
        // stores one.
        if (this.currentFirmware != null) {
            final String fwInfos = Strings.Get(R.string.xt_wiz_current_fw_fmt,
                    new Object[] { this.currentFirmware.getMajor(), this.currentFirmware.getMinor(), this.currentFirmware.getRevision(), this.currentFirmware.getBuild(), this.currentFirmware.getAppendix() });

            // fwOk decides whether skipping is allowed. For example, if new firmware is available
            // and the current version is below the minimum, fwOk is false, the skip button is
            // disabled and the user must update. When the newest version is unknown, fwOk is
            // forced true, so an unknown server version never blocks skipping.
            boolean fwOk = this.currentFirmware.isMinimumVersion();
            final String fwNewest;
            if (this.newestFirmware != null) {
                fwNewest = Strings.Get(R.string.xt_wiz_newest_fw_fmt, this.newestFirmware.toString());
            } else {
                fwNewest = Strings.Get(R.string.xt_wiz_newest_fw_unknown);
                fwOk = true;
            }

            if (this.getView() != null) {
                final TextView txtFwVersion = (TextView) this.getView().findViewById(R.id.wiz_current_version);
                if (txtFwVersion != null) {
                    txtFwVersion.setText(fwInfos);
                }

                final TextView txtFwNew = (TextView) this.getView().findViewById(R.id.wiz_newest_version);
                if (txtFwNew != null) {
                    txtFwNew.setText(fwNewest);
                }
            }

            // The loading overlay is hidden here because the versions are now on screen.
            if ((loadingLayout != null) && (loadingLayout.getVisibility() == View.VISIBLE)) {
                loadingLayout.setVisibility(View.GONE);
            }

            if (updateButton != null) {
                skipButton.setEnabled(!this.isNewFwAvailable || fwOk);
                skipButton.setVisibility(View.VISIBLE);
            }

            if (updateButton != null) {
                // Update is offered only when a newer version was reported and both versions are
                // known.
                updateButton.setEnabled(this.isNewFwAvailable && (this.newestFirmware != null) && (this.currentFirmware != null));
                updateButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (skipButton != null) {
                skipButton.setVisibility(View.GONE);
            }

            if (updateButton != null) {
                updateButton.setVisibility(View.GONE);
            }
        }
    }

    public final void startUpdate() {
        // startTime guards against double taps. The first call sets it after launching the task,
        // and later calls do nothing until a callback resets it to zero. After a successful update
        // UpdateCallback leaves it set.
        if (startTime == 0) {
            this.updating = true;

            if (this.loadingStateText != null) {
                this.loadingStateText.setText(R.string.updating_ddd);
            }

            // The task receives the page's profile and reports through UpdateCallback, whose
            // onBusy shows and hides the loading overlay.
            this.updateTask = new UpdateDeviceFirmwareTask(profile, new UpdateCallback(this));
            this.updateTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);

            startTime = System.currentTimeMillis();
        }
    }

    public final void checkFirmware() {
        // While an update is running no check is started; the views are only redrawn from the
        // stored values.
        if ((this.updateTask != null) && this.updateTask.isRunning()) {
            this.updateViews();
        } else {
            if (this.loadingStateText != null) {
                this.loadingStateText.setText(R.string.please_wait_ddd);
            }

            // A fresh task is made on each call, and its result lands in
            // CheckFirmwareCallback.onResult.
            final CheckFirmwareTask checkTask = new CheckFirmwareTask(profile, new CheckFirmwareCallback(this));
            checkTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
    }

    public final void skipToXTPage() {
        if (this.navigation != null) {
            // "WizardPage6XT" is the target reached once an update has succeeded.
            navigation.skip("WizardPage6XT");
        }
    }

    @Override
    public boolean canCancel() {
        // Both cancel and back are refused for the whole time updating is true.
        return !this.updating;
    }

    @Override
    public boolean canGoBack() {
        return !this.updating;
    }

    @Override
    public boolean onBackKeyPressed() {
        // Returning true reports the back key as handled, which keeps the page open during an
        // update.
        if (this.updating) {
            return true;
        }

        return super.onBackKeyPressed();
    }

    @Override
    public void onActivated() {
        super.onActivated();

        // Runs on the UI thread through a weak reference, so a pending runnable does not keep the
        // page alive. A fresh check is requested when no current version is stored, or in
        // first-time setup when stored versions already show newer firmware. Otherwise the views
        // are rebuilt from the stored values.
        ApplicationContextProvider.EnsureUiThread(new WeakRunnable<WizardPage6XTUpdate>(this) {
            @Override
            public void run(@NonNull WizardPage6XTUpdate page) {
                if (getCurrentFirmware(page) == null) {
                    requestFirmwareCheck(page);
                    return;
                }
                if ((getNewestFirmware(page) != null) && getNewestFirmware(page).isNewer(getCurrentFirmware(page))) {
                    if (page.firstTimeSetup) {
                        requestFirmwareCheck(WizardPage6XTUpdate.this);
                        return;
                    }
                }

                refreshViews(page);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The update button starts an update. Any other click, including the skip button, reaches
        // the default WizardPage handling only while no update is running.
        if (view.getId() == this.updateButton.getId()) {
            this.startUpdate();
        } else if (!this.updating) {
            super.onClick(view);
        }
    }

    @Override
    @NonNull
    public String getTitle() {
        return Strings.Get(R.string.update);
    }


    /**
     * These static helpers let the nested static callback classes read and change the page's
     * private fields through the page instance passed to each callback method.
     */
    public static RelativeLayout getLoadingLayout(WizardPage6XTUpdate page6XTUpdate) {
        return page6XTUpdate.loadingLayout;
    }

    public static FirmwareVersion getCurrentFirmware(final WizardPage6XTUpdate page6XTUpdate) {
        return page6XTUpdate.currentFirmware;
    }

    public static void setCurrentFirmware(final WizardPage6XTUpdate page6XTUpdate, final FirmwareVersion currentFirmware) {
        page6XTUpdate.currentFirmware = currentFirmware;
    }

    public static void setNewFwAvailable(final WizardPage6XTUpdate page6XTUpdate, final boolean isNewFwAvailable) {
        page6XTUpdate.isNewFwAvailable = isNewFwAvailable;
    }

    public static void setUpdating(final WizardPage6XTUpdate page6XTUpdate, final boolean updating) {
        page6XTUpdate.updating = updating;
    }

    public static FirmwareVersion getNewestFirmware(final WizardPage6XTUpdate page6XTUpdate) {
        return page6XTUpdate.newestFirmware;
    }

    public static void setNewestFirmware(final WizardPage6XTUpdate page6XTUpdate, final FirmwareVersion newestFirmware) {
        page6XTUpdate.newestFirmware = newestFirmware;
    }

    public static void setStartTime(final WizardPage6XTUpdate page6XTUpdate, final long startTime) {
        page6XTUpdate.startTime = startTime;
    }

    public static void refreshViews(final WizardPage6XTUpdate page6XTUpdate) {
        page6XTUpdate.updateViews();
    }

    public static void requestFirmwareCheck(final WizardPage6XTUpdate page6XTUpdate) {
        page6XTUpdate.checkFirmware();
    }

    public static void skipUpdatePage(final WizardPage6XTUpdate page6XTUpdate) {
        page6XTUpdate.skipToXTPage();
    }

    public static boolean isPageActive(final WizardPage6XTUpdate page6XTUpdate) {
        return page6XTUpdate.isActive;
    }

    public static AbstractWizardPage.WizardPageAdapterListener getPageNavigation(final WizardPage6XTUpdate page6XTUpdate) {
        return page6XTUpdate.navigation;
    }

    public static boolean hasActivePage(final WizardPage6XTUpdate page6XTUpdate) {
        return page6XTUpdate.isActive;
    }



    /**
     * Receives the outcome of CheckFirmwareTask for the page handed to each of its methods.
     */
    public static class CheckFirmwareCallback extends WeakWizardTaskCallback<WizardPage6XTUpdate, CheckFirmwareTask> {
        public CheckFirmwareCallback(WizardPage6XTUpdate page6XTUpdate) {
            super(page6XTUpdate);
        }

        @Override
        public void onBusy(@NonNull WizardPage6XTUpdate page6XTUpdate, boolean busy) {
            // Shows the loading overlay while the check is busy and hides it afterwards.
            if (WizardPage6XTUpdate.getLoadingLayout(page6XTUpdate) != null) {
                if (busy) {
                    WizardPage6XTUpdate.getLoadingLayout(page6XTUpdate).setVisibility(View.VISIBLE);
                } else {
                    WizardPage6XTUpdate.getLoadingLayout(page6XTUpdate).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onError(@NonNull WizardPage6XTUpdate page6XTUpdate, final String errorMsg, boolean aborted) {
            // An aborted check stays silent. Otherwise an error toast is posted on the event bus,
            // but only while the page is active. The start time is reset either way, so a later
            // update can start.
            if (!aborted) {
                if (WizardPage6XTUpdate.isPageActive(page6XTUpdate)) {
                    EventBus.getDefault().post(ToastEvent.CreateError(errorMsg));
                }
            }

            WizardPage6XTUpdate.setStartTime(page6XTUpdate, 0);
        }

        @Override
        public void onResult(@NonNull WizardPage6XTUpdate page6XTUpdate, @NonNull CheckFirmwareTask task, Boolean result, boolean aborted) {
            // Only a successful, non-aborted check replaces the stored versions. A false result
            // leaves the previous versions and the current screen as they were.
            if (result && !aborted) {
                WizardPage6XTUpdate.setNewFwAvailable(page6XTUpdate, task.isNewerAvailable());
                WizardPage6XTUpdate.setCurrentFirmware(page6XTUpdate, task.getCurrentVersion());
                WizardPage6XTUpdate.setNewestFirmware(page6XTUpdate, task.getServerVersion());
                setStartTime(page6XTUpdate, 0);
                WizardPage6XTUpdate.refreshViews(page6XTUpdate);
            }
        }
    }

    /**
     * Receives the outcome of UpdateDeviceFirmwareTask and always ends by clearing the updating
     * flag.
     */
    public static class UpdateCallback extends WeakWizardTaskCallback<WizardPage6XTUpdate, UpdateDeviceFirmwareTask> {
        public UpdateCallback(WizardPage6XTUpdate page6XTUpdate) {
            super(page6XTUpdate);
        }

        @Override
        public void onBusy(@NonNull WizardPage6XTUpdate page6XTUpdate, boolean busy) {
            if (getLoadingLayout(page6XTUpdate) != null) {
                if (busy) {
                    getLoadingLayout(page6XTUpdate).setVisibility(View.VISIBLE);
                } else {
                    getLoadingLayout(page6XTUpdate).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onError(@NonNull WizardPage6XTUpdate page6XTUpdate, final String errorMsg, boolean aborted) {
            // An error toast needs three things: the task was not aborted, the page is active, and
            // the page is still attached to an activity.
            if (!aborted) {
                if (WizardPage6XTUpdate.hasActivePage(page6XTUpdate)) {
                    if (page6XTUpdate.getActivity() != null) {
                        EventBus.getDefault().post(ToastEvent.CreateError(errorMsg));
                    }
                }
            }

            // The start time is reset and the updating flag is cleared regardless.
            WizardPage6XTUpdate.setStartTime(page6XTUpdate, 0);
            WizardPage6XTUpdate.setUpdating(page6XTUpdate, false);
        }

        @Override
        public void onResult(@NonNull WizardPage6XTUpdate page6XTUpdate, @NonNull UpdateDeviceFirmwareTask task, Boolean result, boolean aborted) {
            // Success marks the device as being on the newest version, so a return to this page
            // finds nothing newer, and then moves on. A failed update resets startTime and checks
            // again, so the screen shows the device's real version. An abort only resets
            // startTime.
            if (!aborted) {
                if (result) {
                    WizardPage6XTUpdate.setNewFwAvailable(page6XTUpdate, false);
                    WizardPage6XTUpdate.setCurrentFirmware(page6XTUpdate, WizardPage6XTUpdate.getNewestFirmware(page6XTUpdate));
                    if (getPageNavigation(page6XTUpdate) != null) {
                        WizardPage6XTUpdate.skipUpdatePage(page6XTUpdate);
                    }
                } else {
                    WizardPage6XTUpdate.setStartTime(page6XTUpdate, 0);
                    WizardPage6XTUpdate.requestFirmwareCheck(page6XTUpdate);
                }
            } else {
                WizardPage6XTUpdate.setStartTime(page6XTUpdate, 0);
            }

            WizardPage6XTUpdate.setUpdating(page6XTUpdate, false);
        }
    }

    /**
     * Runs off the UI thread. Its results are kept in public fields and read through the getters
     * by CheckFirmwareCallback once doInBackground returns true.
     */
    public static class CheckFirmwareTask extends WizardTask<Void> {
        public final UserProfile profile;
        public FirmwareVersion currentVersion;
        public FirmwareVersion serverVersion;
        public boolean newer;

        public CheckFirmwareTask(UserProfile profile, WizardTask.WizardTaskResultCallback callback) {
            super(callback);
            // Works on UserProfile.Clone of the profile and puts the ConnectivityChecker
            // credentials for the device type into it. The request therefore uses those
            // credentials rather than the ones stored in the profile.
            this.profile = UserProfile.Clone(profile);
            this.profile.setUser(ConnectivityChecker.GetDefaultUsername(this.profile.getDeviceType()));
            this.profile.setPass(ConnectivityChecker.GetDefaultPassword(this.profile.getDeviceType()));
        }

        @Override
        public Boolean doInBackground(Void... params) {
            String result;
            FirmwareVersion curVer = null;
            FirmwareVersion srvVer = null;

            // The response is fetched with Basic auth. It is scanned for the curr_ver and
            // server_ver keys by plain text matching, which expects a space, colon and space
            // between each key and its quoted value, not by a JSON parser.
            String uri = profile.buildUri("/action/firmwareCheck");
            result = NetworkUtil.TryDownloadString(uri, AuthMethod.Basic, this.profile.getUser(), this.profile.getPass());

            if (!StringUtil.IsNullOrEmpty(result)) {
                String curr_version_str = StringUtil.Intermediate(result, "curr_ver\" : \"", "\"");
                String server_version_str = StringUtil.Intermediate(result, "server_ver\" : \"", "\"");

                curVer = FirmwareVersion.Parse(curr_version_str);
                srvVer = FirmwareVersion.Parse(server_version_str);

                // Both versions must parse. If either fails, all three result fields are cleared
                // and false is returned. An empty or missing response also returns false but
                // leaves the fields untouched.
                if ((curVer != null) && (srvVer != null)) {
                    newer = srvVer.isNewer(curVer);

                    serverVersion = srvVer;
                    currentVersion = curVer;

                    return true;
                }

                this.newer = false;
                this.serverVersion = null;
                this.currentVersion = null;
            }

            return false;
        }

        public FirmwareVersion getCurrentVersion() {
            return currentVersion;
        }

        public FirmwareVersion getServerVersion() {
            return serverVersion;
        }

        public boolean isNewerAvailable() {
            return newer;
        }
    }

    public static class UpdateDeviceFirmwareTask extends WizardTask<Void> {
        public static final String TAG = UpdateDeviceFirmwareTask.class.getSimpleName();
        public final UserProfile profile;

        public UpdateDeviceFirmwareTask(UserProfile profile, WizardTask.WizardTaskResultCallback callback) {
            super(callback);
            this.profile = UserProfile.Clone(profile);
            // Uses the same cloned profile and ConnectivityChecker credentials as
            // CheckFirmwareTask.
            this.profile.setUser(ConnectivityChecker.GetDefaultUsername(this.profile.getDeviceType()));
            this.profile.setPass(ConnectivityChecker.GetDefaultPassword(this.profile.getDeviceType()));
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // Without a known device type and a non-blank host there is nothing to contact, so
                // the task fails at once.
                if ((this.profile.getDeviceType() == null) || (this.profile.getDeviceType() == DeviceType.Unknown) || StringUtil.IsNullOrWhitespace(this.profile.getHost())) {
                    return false;
                }

                // The token from MiscUtil.RetrieveToken is sent as the X-Token header only when
                // one was obtained.
                final String token = MiscUtil.RetrieveToken(this.profile);
                final Map<String, String> headers = new Hashtable<>();
                if (token != null) {
                    headers.put("X-Token", token);
                }

                final String uri = this.profile.buildUri("/action/firmwareUpdate");
                // This is the wait, in seconds, after the device accepts the update: 90 loop turns
                // of one-second sleeps, about 90 s. In DEBUG builds no request is sent, the
                // accepted marker is assumed and the wait is 12 s.
                int timeout = 90;
                String result;
                if (ReleaseConfig.DEBUG) {
                    result = "{REBOOT_LINKTEXT}";
                    timeout = 12;
                } else {
                    result = NetworkUtil.TryDownloadString(uri, AuthMethod.Basic, this.profile.getUser(), this.profile.getPass(), headers);
                }

                // Success is detected only by the marker text in the response body. Any other
                // reply, including null, counts as failure.
                if ((result != null) && result.contains("{REBOOT_LINKTEXT}")) {
                    // Update was started; wait 'timeout' seconds before reporting success
                    while (timeout > 0) {
                        timeout--;
                        Thread.yield();
                        SystemClock.sleep(1000);
                    }

                    return true;
                }

                // A failed attempt still takes five seconds before it returns false.
                SystemClock.sleep(5000);
                return false;
            } catch (final Throwable ex) {
                // Any exception ends in false. The stack trace is printed only when the app is
                // debuggable.
                if (ApplicationContextProvider.IsDebugable()) {
                    ex.printStackTrace();
                }
            } finally {
                // Runs on every exit path, including the early return and exceptions.
                this.waitMinimum();
            }

            return false;
        }
    }
}
