/*
 * Checks a device's installed firmware against an online catalog and, on request, downloads the
 * newer image and installs it on the device. On resume, LoginTask makes sure the device session is
 * up. AcquireDataTask then reads the installed version and looks up the catalog entry for the
 * device variant, and displayVersions shows both and enables the update button. Pressing update
 * runs a chain of background tasks: DownloadTask stores the image locally, FlashTask uploads it
 * through the SDK upgrade calls, and WaitTask runs a timed wait of up to WAIT_TIME before a Login
 * interaction event is posted. The downloading and acquiring flags plus waitStartTime make up the
 * busy state that blocks buttons, the back key and a second run, and the URL and both versions
 * survive recreation through the saved instance bundle.
 */
package de.quadato.dahua.fragments.ipc.firmwareupdate;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.company.NetSDK.CB_fUpgradeCallBack;
import com.company.NetSDK.INetSDK;
import com.ramijemli.percentagechartview.PercentageChartView;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.ModuleLoader;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.Strings;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.serialization.SafeSerializer;
import de.quadato.common.serialization.SerializerResult;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.ReportingSimpleAsyncTask;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.HttpMethod;
import de.quadato.common.types.web.Uri;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.NetSDK;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpcFirmwareUpdateFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener
{
    private static final String logTag = IpcFirmwareUpdateFragment.class.getSimpleName();

    /**
     * Creates the fragment with an empty arguments bundle; nothing is passed in, because all state
     * is looked up on resume.
     */
    public static IpcFirmwareUpdateFragment newInstance() {
        IpcFirmwareUpdateFragment fragment = new IpcFirmwareUpdateFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }
    /**
     * The framework recreates fragments through this public no-argument constructor, so
     * setAllowStateLoss(false) is also applied after a restore.
     */
    public IpcFirmwareUpdateFragment() {
        super();
        this.setAllowStateLoss(false);
    }

    /**
     * Profile the background tasks use to look up the device login; it is taken from the active
     * user once, when the fragment object is built, whereas userId is read again on every resume.
     */
    private final Profile profile = UserProfile.Clone(ProfilesManager.GetActiveUser());
    private BusyLayout busyLayout;
    private TextView currentVersionView;
    private TextView cloudVersionView;
    private TextView summaryView;
    private ColorProgressBar progressBar;
    private TextView progressTextView;
    private RelativeLayout updateLayout;
    private PercentageChartView progressChart;
    private Button updateButton;
    private Button cancelButton;
    private TitleBarClickListener titleBarClickListener;
    private ButtonClickListener buttonClickListener;

    /**
     * url, cloudVersion and localVersion are set together by displayVersions and saved in
     * onSaveInstanceState; LoginTask skips a fresh lookup only when all three are non-null.
     */
    private String url;
    private String cloudVersion;
    private String localVersion;

    private String userId;
    /**
     * Extra device config, filled only on the debug path of AcquireDataTask; it is not written to
     * the instance bundle, so it is null after recreation.
     */
    private LE232ExtraData extraData;

    /**
     * Wall-clock milliseconds at which the post-flash wait began, or 0 before any wait; WaitTask
     * holds this same AtomicLong, and any non-zero value counts as busy in isBusy.
     */
    private final AtomicLong waitStartTime = new AtomicLong(0);
    /**
     * True from the start of a download until the download or the flash fails; the success path
     * leaves it set, so the screen stays busy into the wait.
     */
    private boolean downloading = false;
    /**
     * Set by acquireData and cleared only in AcquireDataTask.runOnMainThread, so a second lookup
     * cannot start while one is running.
     */
    private boolean acquiring = false;

    /**
     * Set when the storage permission is granted after a request; the next displayVersions call
     * consumes it and replays the update button click.
     */
    private boolean pendingUpdateClick = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ipc_fw_update_screen, container, false);
    }

    /**
     * The listeners are kept in fields so onDestroyView can dispose them, and each button lookup
     * is null-checked before a listener is attached.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleBarView titleBarView = this.findViewById(R.id.titleBar);
        if (titleBarView != null) {
            titleBarView.setTitlebarCallback(this.titleBarClickListener = new TitleBarClickListener(this));
        }

        this.busyLayout = this.findViewById(R.id.bulDefault);

        this.currentVersionView = this.findViewById(R.id.txtCurrent);
        // Both version labels start as their prefix followed by the unknown text, until
        // displayVersions replaces them.
        MiscUtil.UpdateText(this.currentVersionView,
                Strings.Concat(R.string.installed_version_pp_, R.string.unknown));
        MiscUtil.UpdateText(this.cloudVersionView = this.findViewById(R.id.txtCloud),
                Strings.Concat(R.string.cloudversion_version_pp_, R.string.unknown));
        this.summaryView = this.findViewById(R.id.txtSummary);

        this.progressTextView = this.findViewById(R.id.txtProgress);
        this.progressBar = this.findViewById(R.id.cpbProgress);

        this.updateLayout = this.findViewById(R.id.updateLayout);
        this.progressChart = this.findViewById(R.id.pcvChart);

        // A single listener serves both buttons and dispatches on the view id.
        this.buttonClickListener = new ButtonClickListener(this);
        this.updateButton = this.findViewById(R.id.btnUpdate);
        if (this.updateButton != null) {
            this.updateButton.setOnClickListener(this.buttonClickListener);
        }
        this.cancelButton = this.findViewById(R.id.btnCancel);
        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(this.buttonClickListener);
        }
    }

    /**
     * Refreshes userId, which WaitTask later sends with the Login event. When idle it starts
     * LoginTask, which leads either to a fresh lookup or to a redisplay of restored values. When
     * busy it only forces the base-class login step once more than WAIT_TIME has passed since
     * waitStartTime, for example 100,000 ms after the wait began.
     */
    @Override
    public void onResume() {
        super.onResume();
        Profile profile = ProfilesManager.GetActiveUser();
        if (profile != null) {
            this.userId = profile.getUId().toString();
        }
        if (!this.isBusy()) {
            (this.loginTask = new LoginTask(this)).executeOnExecutor(Executors.ASYNC_EXECUTOR);
        } else {
            if (System.currentTimeMillis() - WAIT_TIME > this.waitStartTime.get()) {
                this.invokeLogin(ProfilesManager.GetActiveUser());
            }
        }
    }

    /**
     * Held so onPause can cancel it; LoginTask clears it itself when it finishes on the main
     * thread.
     */
    private LoginTask loginTask;
    /**
     * cancel(false) does not interrupt the thread; LoginTask checks isCancelled between its steps,
     * and its onCancelled stops a login that is in progress.
     */
    @Override
    public void onPause() {
        if (this.loginTask != null) {
            this.loginTask.cancel(false);
            this.loginTask = null;
        }
        super.onPause();
    }

    /**
     * Bundle keys for the three values LoginTask needs in order to skip a new lookup.
     */
    private final static String URL_KEY = "URL";
    private final static String CLOUD_KEY = "CLOUD";
    private final static String LOCAL_KEY = "LOCAL";

    /**
     * Only non-null values are written, so a missing key on restore means the value was never
     * known.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (this.url != null)
            outState.putString(URL_KEY, this.url);
        if (this.cloudVersion != null)
            outState.putString(CLOUD_KEY, this.cloudVersion);
        if (this.localVersion != null)
            outState.putString(LOCAL_KEY, this.localVersion);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores saved values before the view exists. Empty strings are ignored just like missing
     * ones, so the field stays null and LoginTask will call acquireData.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String url = savedInstanceState.getString(URL_KEY, null);
            String cloudVersion = savedInstanceState.getString(CLOUD_KEY, null);
            String localVersion = savedInstanceState.getString(LOCAL_KEY, null);
            if (!StringUtil.IsNullOrEmpty(url))
                this.url = url;
            if (!StringUtil.IsNullOrEmpty(cloudVersion))
                this.cloudVersion = cloudVersion;
            if (!StringUtil.IsNullOrEmpty(localVersion))
                this.localVersion = localVersion;
        }
    }

    /**
     * Disposes both listeners created in onViewCreated and nulls the fields, so a new view gets
     * fresh listeners.
     */
    @Override
    public void onDestroyView() {
        if (this.titleBarClickListener != null) {
            this.titleBarClickListener.dispose();
            this.titleBarClickListener = null;
        }
        if (this.buttonClickListener != null) {
            this.buttonClickListener.dispose();
            this.buttonClickListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Covers the whole pipeline: acquiring during the lookup, downloading from the start of the
     * download through flashing, and a non-zero waitStartTime once the wait has begun. Clicks, the
     * back key and new tasks all check this.
     */
    private boolean isBusy() {
        return this.waitStartTime.get() != 0 || this.downloading || this.acquiring;
    }

    /**
     * onClick does nothing when given a null fragment or while the fragment is busy, so Cancel
     * cannot leave the screen in the middle of an update.
     */
    private static class ButtonClickListener extends WeakOnClickListener<IpcFirmwareUpdateFragment> {
        ButtonClickListener(IpcFirmwareUpdateFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable IpcFirmwareUpdateFragment fragment) {
            if (fragment != null && !fragment.isBusy()) {
                int id = view.getId();
                // Update starts the download chain; Cancel navigates back through the GoBackwards
                // action.
                if (id == R.id.btnUpdate) {
                    fragment.startDownload();
                } else if (id == R.id.btnCancel) {
                    fragment.invokeAction("GoBackwards");
                }
            }
        }
    }

    /**
     * Unlike the buttons, the title-bar back action is not gated by isBusy.
     */
    private static class TitleBarClickListener extends WeakOnTitlebarClickListener<IpcFirmwareUpdateFragment> {
        TitleBarClickListener(IpcFirmwareUpdateFragment fragment) {
            super(fragment);
        }

        @Override
        public void onBackClick(@NonNull View v, @Nullable IpcFirmwareUpdateFragment fragment) {
            if (fragment != null) {
                fragment.invokeAction("GoBackwards");
            }
        }
    }

    /**
     * Makes sure the device login is established before any lookup. It waits in 100 ms steps while
     * another login attempt is in progress, then logs in itself only if that attempt did not leave
     * the session logged in.
     */
    private static class LoginTask extends SimpleAsyncTask<IpcFirmwareUpdateFragment, Void> {
        private DahuaIPCLogin login;
        private LoginTask(IpcFirmwareUpdateFragment fragment) {
            super(fragment);
        }

        @Override
        public boolean runInBackground(@Nullable IpcFirmwareUpdateFragment fragment, @NonNull Void... data) {
            if (fragment != null) {
                this.login = DahuaSdk.GetLogin(fragment.profile, false);
                if (this.login != null) {
                    if (!this.login.isLoggedIn() && !this.isCancelled()) {
                        // SystemClock.sleep ignores interrupts, so cancellation is only noticed
                        // between the 100 ms steps.
                        while (this.login.isLoggingIn() && !this.isCancelled()) {
                            SystemClock.sleep(100);
                        }

                        if (!this.login.isLoggedIn() && !isCancelled()) {
                            this.login.logIn();
                        }
                    }

                    // Success needs an active session and no cancellation, so a cancelled task
                    // does not lead to a lookup even if the login completed.
                    return this.login.isLoggedIn() && !this.isCancelled();
                }
            }
            return false;
        }

        @Override
        protected void onCancelled() {
            if (this.login != null && this.login.isLoggingIn()) {
                this.login.cancelLogin();
            }
            super.onCancelled();
        }

        /**
         * If any of url, cloudVersion or localVersion is null it calls acquireData; otherwise it
         * redisplays the saved values without contacting the catalog. loginTask is cleared whether
         * or not the login succeeded.
         */
        @Override
        public void runOnMainThread(boolean success, @Nullable IpcFirmwareUpdateFragment fragment) {
            if (fragment != null) {
                if (success && !this.isCancelled()) {
                    if (fragment.url == null || fragment.cloudVersion == null || fragment.localVersion == null) {
                        fragment.acquireData();
                    } else {
                        fragment.displayVersions(fragment.localVersion, fragment.cloudVersion, fragment.url, fragment.extraData);
                    }
                }
                fragment.loginTask = null;
            }
        }
    }

    /**
     * Reads the installed firmware string from the login, downloads the update catalog JSON and
     * picks the entry for this device variant. Fields filled in the background are read in
     * runOnMainThread, and any that stay null are shown as unknown.
     */
    private static class AcquireDataTask extends SimpleAsyncTask<IpcFirmwareUpdateFragment, Void> {
        private String firmwareVersion;
        private String firmwarePath;
        private String latestVersion;

        private LE232ExtraData extraData;

        private AcquireDataTask(IpcFirmwareUpdateFragment fragment) {
            super(fragment);
        }

        /**
         * Reads a named JSON config from the device and saves it as LE232ExtraData in a
         * per-profile file. A zero handle, a missing config or a parse failure returns false; a
         * response without a table object is one such parse failure.
         */
        private boolean loadExtraData(UUID uuid, long loginHandle) {
            if (loginHandle != 0) {
                JSONObject extraConfig = NetSDK.GetJsonConfig(loginHandle, "LupusMotionLink", -1, 10240, 5000);
                if (extraConfig != null) {
                    try {
                        this.extraData = new LE232ExtraData(extraConfig);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }

                    return this.extraData.saveUpdate(uuid);
                }
            }
            return false;
        }

        @Override
        public boolean runInBackground(@Nullable IpcFirmwareUpdateFragment fragment, @NonNull Void... data) {
            if (fragment != null) {
                // Uses only a session that is logged in, is not logging out and reports a
                // non-empty firmware string; in any other case the task falls through to the
                // one-second sleep and returns false.
                DahuaIPCLogin login = DahuaSdk.GetLogin(fragment.profile, true);
                if (login != null && login.isLoggedIn() && !login.isLoggingOut() && !StringUtil.IsNullOrEmpty(login.getFirmwareString())) {
                    this.firmwareVersion = login.getFirmwareString();
                    // Adds a leading v so both versions have the same form for displayVersions,
                    // for example 1.2.3 becomes v1.2.3.
                    if (!firmwareVersion.startsWith("v")) {
                        firmwareVersion = String.format("v%s", firmwareVersion);
                    }

                    // A null update URL or a failed download leaves latestVersion and firmwarePath
                    // null.
                    String url = ModuleLoader.getUpdateUrl(UserProfile.Clone(fragment.profile));
                    if (url != null) {
                        String json = NetworkUtil.TryDownloadString(url);
                        if (json != null) {
                            JSONObject entry;
                            try {
                                JSONObject root = new JSONObject(json);
                                // The catalog root is keyed by device variant, and each entry
                                // holds version and bin. An entry
                                // {"version":"2.1","bin":"/fw/a.bin"} gives latestVersion v2.1 and
                                // firmwarePath /fw/a.bin. A missing variant key leaves both null,
                                // and an entry without those keys gives empty strings, which get
                                // no v prefix.
                                entry = root.optJSONObject(login.getVariant());
                                if (entry != null) {
                                    this.latestVersion = entry.optString("version", "");
                                    if (!StringUtil.IsNullOrEmpty(this.latestVersion) &&
                                            !this.latestVersion.startsWith("v")) {
                                        this.latestVersion = String.format("v%s", this.latestVersion);
                                    }

                                    this.firmwarePath = entry.optString("bin", "");
                                }


                            } catch (JSONException e) {
                                // Malformed JSON is only logged; the task still returns true
                                // below, so the screen shows whatever was parsed.
                                e.printStackTrace();
                            }
                            // The extra config is loaded only in debug builds, for the LE232
                            // device type and for two specific firmware strings; on that path its
                            // result decides success.
                            if (ReleaseConfig.DEBUG && fragment.profile.getDeviceType() == DeviceType.LE232 && (StringUtil.Equals(this.firmwareVersion, "v2.800.1005005.3.R") ||
                                    StringUtil.Equals(this.firmwareVersion, "v2.800.1005005.2.R"))) {
                                boolean result = this.loadExtraData(fragment.profile.getUId(),
                                        MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L));
                                // Every return path of this method sleeps one second before
                                // returning.
                                SystemClock.sleep(1000);
                                return result;
                            } else {
                                SystemClock.sleep(1000);
                                return true;
                            }
                        }
                    }
                }
            }
            SystemClock.sleep(1000);
            return false;
        }

        /**
         * Shows the busy overlay before the background work starts.
         */
        @Override
        public boolean initialize(@Nullable IpcFirmwareUpdateFragment fragment) {
            if (fragment != null) {
                if (fragment.busyLayout != null) {
                    fragment.busyLayout.setBusy(true);
                }
                return true;
            }
            return false;
        }

        /**
         * The success flag is not consulted: versions are displayed in every case, with null
         * values shown as unknown, and acquiring is cleared last.
         */
        @Override
        public void runOnMainThread(boolean success, @Nullable IpcFirmwareUpdateFragment fragment) {
            if (fragment != null) {
                if (fragment.busyLayout != null) {
                    fragment.busyLayout.setBusy(false);
                }

                // The download URL is the server from the firmware.download.server system
                // property, or a built-in default, with firmwarePath appended; if Uri.TryParse
                // rejects the result, null is passed and the update button is disabled.
                String url = System.getProperty("firmware.download.server", "https://www.vendor.example") + this.firmwarePath;
                Uri parsedUrl = Uri.TryParse(url);
                if (parsedUrl != null) {
                    fragment.displayVersions(this.firmwareVersion, this.latestVersion, parsedUrl.toString(), this.extraData);
                } else {
                    fragment.displayVersions(this.firmwareVersion, this.latestVersion, null, this.extraData);
                }
                fragment.acquiring = false;
            }
        }
    }

    /**
     * Guarded by isBusy, so repeated resumes cannot start parallel lookups. url is cleared first,
     * so a restored link is not reused if the new lookup finds none.
     */
    private void acquireData() {
        if (!this.isBusy()) {
            this.acquiring = true;
            MiscUtil.UpdateText(this.progressTextView, "");
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.INVISIBLE);
            }

            this.url = null;
            (new AcquireDataTask(this)).executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
    }

    /**
     * Fetches the firmware image named by the last path segment of the link and reuses a local
     * copy of matching size. Download progress is sent as whole percentages through report, and on
     * success the file name is handed to startFlash.
     */
    private static class DownloadTask extends ReportingSimpleAsyncTask<IpcFirmwareUpdateFragment, String, Integer> implements DownloadProgressListener {
        private String downloadedFile;

        private DownloadTask(IpcFirmwareUpdateFragment fragment) {
            super(fragment);
            this.downloadedFile = null;
        }

        /**
         * Sends a HEAD request and returns its length only for HTTP 200; any other status gives
         * -1, which makes runInBackground fail.
         */
        private static int getRemoteLength(@NonNull String url) throws MalformedURLException {
            int length = -1;
            NetworkUtil.WebRequestDescriptor descriptor = NetworkUtil.Download(url, HttpMethod.Head);
            if (descriptor.getResponseCode() == HttpURLConnection.HTTP_OK) {
                length = descriptor.getLength();
            }
            return length;
        }

        /**
         * Returns the size of fileName under the Combine(3, ...) location, the same path FlashTask
         * uploads from, or -1 when the file is absent, is not a regular file, or any error occurs.
         */
        private static int getLocalFileSize(@NonNull String fileName) {
            int dstLength = -1;
            try {
                String dstUri = FileSystemUtil.Combine(3, fileName);
                File dstFile = new File(dstUri);
                if (dstFile.exists() && dstFile.isFile()) {
                    dstLength = (int) dstFile.length();
                }
            } catch (Throwable ignore) {

            }
            return dstLength;
        }

        /**
         * Returns true only if an existing regular file was deleted; errors are swallowed and give
         * false.
         */
        private boolean deleteLocalFile(@NonNull String fileName) {
            try {
                String dstUri = FileSystemUtil.Combine(3, fileName);
                File dstFile = new File(dstUri);
                if (dstFile.exists() && dstFile.isFile()) {
                    return dstFile.delete();
                }
            } catch (Throwable ignore) {

            }
            return false;
        }

        /**
         * Downloads synchronously into the temp directory, with this task as the progress
         * listener. The download counts only if the request succeeds and the size read back
         * through getLocalFileSize equals totalLength, for example 4,194,304 bytes on both sides;
         * a mismatch returns false and leaves downloadedFile null.
         */
        private boolean downloadFile(String url, String fileName, int totalLength) {
            ANRequest request = AndroidNetworking.download(url, FileSystemUtil.GetTempDir(), fileName)
                    .build();

            request.setDownloadProgressListener(this);
            boolean success = request.executeForDownload().isSuccess();
            if (success && totalLength == getLocalFileSize(fileName)) {
                this.downloadedFile = fileName;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Resets both progress values, shows the bar and sets the downloading text before the
         * background work starts.
         */
        @Override
        public boolean initialize(@Nullable IpcFirmwareUpdateFragment fragment) {
            if (fragment != null) {
                if (fragment.progressBar != null) {
                    fragment.progressBar.setProgress(0);
                    fragment.progressBar.setSecondaryProgress(0);
                    fragment.progressBar.setVisibility(View.VISIBLE);
                }
                MiscUtil.UpdateText(fragment.progressTextView,
                        Strings.Get(R.string.downloading_firmware_ppp));
                return true;
            }
            return false;
        }

        /**
         * Last percentage shown, so repeated identical reports do not redraw the bar.
         */
        private int lastProgress = 0;
        @Override
        public void progressChanged(@Nullable IpcFirmwareUpdateFragment fragment, @Nullable Integer progress) {
            if (progress != null) {

                if (this.lastProgress != progress) {
                    this.lastProgress = progress;
                    if (fragment != null && fragment.progressBar != null) {
                        fragment.progressBar.setProgress(this.lastProgress);
                    }
                }
            }
        }

        @Override
        public boolean runInBackground(@Nullable IpcFirmwareUpdateFragment fragment, @NonNull String... link) {
            // Exactly one non-blank link is required, otherwise the task fails.
            if (fragment != null && link.length == 1 && !StringUtil.IsNullOrWhitespace(link[0])) {
                try {
                    Uri parsed = Uri.Parse(link[0]);
                    // The file name is the last path segment, for example cam.bin from the path
                    // /fw/cam.bin.
                    String[] pathParts = StringUtil.Split(parsed.getPath(), "/", true);
                    String fileName = pathParts[pathParts.length - 1];
                    String url = parsed.toString();

                    // Debuggable builds delete any cached copy first, which forces a fresh
                    // download every time.
                    if (ApplicationContextProvider.IsDebugable()) {
                        deleteLocalFile(fileName);
                    }
                    int remoteLength = getRemoteLength(url);

                    // A remote length of 0 or -1 fails the task without downloading.
                    if (remoteLength > 0) {
                        int localLength = getLocalFileSize(fileName);
                        // A cached file whose size equals the remote size is reused without
                        // downloading; size is the only check made.
                        if (localLength > 0 && remoteLength == localLength) {
                            this.downloadedFile = fileName;
                            return true;
                        }

                        return downloadFile(url, fileName, remoteLength);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * On success the flash starts at once and downloading stays true, so the screen stays
         * busy. On failure the flag is cleared and both buttons are enabled again, so the user can
         * retry.
         */
        @Override
        public void runOnMainThread(boolean success, @Nullable IpcFirmwareUpdateFragment fragment) {
            if (fragment != null) {
                if (fragment.progressBar != null) {
                    fragment.progressBar.setVisibility(View.INVISIBLE);
                }

                if (success) {
                    fragment.startFlash(this.downloadedFile);
                    MiscUtil.UpdateText(fragment.progressTextView, "");
                } else {
                    fragment.downloading = false;
                    if (fragment.updateButton != null) {
                        fragment.updateButton.setEnabled(true);
                    }
                    if (fragment.cancelButton != null) {
                        fragment.cancelButton.setEnabled(true);
                    }
                    MiscUtil.UpdateText(fragment.progressTextView,
                            Strings.Get(R.string.downloading_failed));
                }
            }
        }

        /**
         * Converts bytes to a percentage in float arithmetic, for example 512 of 2048 bytes gives
         * 25; report passes the value on to progressChanged.
         */
        @Override
        public void onProgress(long downloadedBytes, long totalBytes) {
            int progress = (int)((float)100 / (float)totalBytes * (float)downloadedBytes);
            report(progress);
        }
    }

    /**
     * When RequestPermissionsWithDialog returns false, the method stops without setting any flag,
     * and onRequestPermissionsResult arranges a replay of the click if the permission is granted.
     * Otherwise it marks the screen busy, disables both buttons and passes the current url to
     * DownloadTask.
     */
    private void startDownload() {
        if (!this.isBusy()) {
            if (!AppPermissions.RequestPermissionsWithDialog(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_write_storage,
                    PEERMISSION_WRITE_STORAGE)) {
                return;
            }

            this.downloading = true;
            if (this.updateButton != null) {
                this.updateButton.setEnabled(false);
            }
            if (this.cancelButton != null) {
                this.cancelButton.setEnabled(false);
            }

            (new DownloadTask(this)).executeOnExecutor(Executors.ASYNC_EXECUTOR, this.url);
        }
    }

    /**
     * Uploads the downloaded image to the device through the SDK upgrade calls and blocks until
     * the callback signals the end of the upload. Progress arrives in invoke and is forwarded with
     * report: positive values are upload percentages, and a negative value marks the flashing
     * phase.
     */
    private static class FlashTask extends ReportingSimpleAsyncTask<IpcFirmwareUpdateFragment, String, Integer> implements CB_fUpgradeCallBack {
        private FlashTask(IpcFirmwareUpdateFragment fragment) {
            super(fragment);
        }

        @Override
        public boolean initialize(@Nullable IpcFirmwareUpdateFragment fragment) {
            if (fragment != null) {
                if (fragment.progressBar != null) {
                    fragment.progressBar.setProgress(0);
                    fragment.progressBar.setSecondaryProgress(0);
                    fragment.progressBar.setVisibility(View.VISIBLE);
                }
                MiscUtil.UpdateText(fragment.progressTextView,
                        Strings.Get(R.string.uploading_firmware_ppp));
                return true;
            }
            return false;
        }


        /**
         * Signalled by invoke when the upload ends, and runInBackground waits on it; a disposed
         * event marks an upgrade that could not be started.
         */
        private ManualResetEvent completionEvent = null;
        /**
         * Last percentage, used by both invoke and progressChanged to skip duplicate values.
         */
        private int progress = 0;
        /**
         * Which phase the label currently shows, so the text changes only when the phase switches.
         */
        private boolean uploading = false;
        @Override
        public void progressChanged(@Nullable IpcFirmwareUpdateFragment fragment, @Nullable Integer progress) {
            if (progress != null) {
                boolean upload = true;
                // Negative values encode the flashing phase: invoke reports -10100, which maps to
                // (-10100 + 100) / -100 = 100, so the primary bar fills to 100 and the label
                // switches to flashing.
                if (progress < 0) {
                    upload = false;
                    progress = (progress + 100) / -100;
                }

                if (progress != this.progress) {
                    if (fragment != null) {
                        if (this.uploading != upload) {
                            this.uploading = upload;
                            MiscUtil.UpdateText(fragment.progressTextView,
                                    (upload ? Strings.Get(R.string.uploading_firmware_ppp) : Strings.Get(R.string.flashing_ppp)));
                        }

                        this.progress = progress;
                        if (fragment.progressBar != null) {
                            // Upload progress goes to the secondary bar and flashing progress to
                            // the primary one, so both phases appear on the same bar.
                            if (upload) {
                                fragment.progressBar.setSecondaryProgress(this.progress);
                            } else {
                                fragment.progressBar.setProgress(this.progress);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean runInBackground(@Nullable IpcFirmwareUpdateFragment fragment, @NonNull String... fileName) {
            if (fragment != null) {
                if (fileName.length == 1 && !StringUtil.IsNullOrWhitespace(fileName[0])) {
                    // Needs one non-blank file name and a logged-in session with a non-zero
                    // handle; in any other case it returns false without touching the device.
                    DahuaLogin login = DahuaSdk.GetLogin(fragment.profile, true);
                    if (login != null && login.isLoggedIn() && !login.isLoggingOut()) {
                        long loginHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                        if (loginHandle != 0) {
                            // Created before StartUpgradeEx, so the callback passed in there can
                            // signal it.
                            this.completionEvent = new ManualResetEvent(false);
                            boolean ret = true;
                            long dwUpgradHandle;
                            try {
                                // The image path is built with Combine(3, ...), the same location
                                // DownloadTask checks sizes in; a zero handle means the upgrade
                                // could not be started.
                                dwUpgradHandle = INetSDK.StartUpgradeEx(loginHandle, 7,
                                        FileSystemUtil.Combine(3, fileName[0]), this);
                                if (dwUpgradHandle == 0) {
                                    ret = false;
                                    this.completionEvent.dispose();
                                } else {
                                    // If sending fails, the started upgrade is stopped before the
                                    // event is disposed.
                                    if (!INetSDK.SendUpgrade(dwUpgradHandle)) {
                                        INetSDK.StopUpgrade(dwUpgradHandle);
                                        this.completionEvent.dispose();
                                        ret = false;
                                    }
                                }
                            } catch (Throwable e) {
                                // Any exception while starting disposes the event and fails the
                                // task.
                                e.printStackTrace();
                                if (this.completionEvent != null) {
                                    this.completionEvent.dispose();
                                }
                                return false;
                            }

                            try {
                                // a disposed event means the upgrade could not be started
                                if (this.completionEvent.isDisposed()) {
                                    // ret is already false on this path, so the error toast and a
                                    // failed result go together.
                                    EventBus.getDefault().post(
                                            ToastEvent.CreateError(R.string.update_failed));
                                } else {
                                    // waitOne is called without a timeout, so this thread stays
                                    // blocked until invoke signals the end of the upload; the
                                    // upgrade handle is then stopped and the session logged out.
                                    this.completionEvent.waitOne();
                                    INetSDK.StopUpgrade(dwUpgradHandle);
                                    login.logOut();
                                }

                                return ret;
                            } catch (Throwable e) {
                                e.printStackTrace();
                                return ret;
                            } finally {
                                // The event is disposed on every exit from this block.
                                if (this.completionEvent != null) {
                                    this.completionEvent.dispose();
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }

        /**
         * On success startWait begins the timed wait while downloading stays true. On failure the
         * upload-failed text is shown, downloading is cleared and both buttons are enabled again.
         * The event is disposed here as well.
         */
        @Override
        public void runOnMainThread(boolean success, @Nullable IpcFirmwareUpdateFragment fragment) {
            if (fragment != null) {
                if (fragment.progressBar != null) {
                    fragment.progressBar.setVisibility(View.INVISIBLE);
                }

                if (success) {
                    fragment.startWait();
                    MiscUtil.UpdateText(fragment.progressTextView, "");
                } else {
                    MiscUtil.UpdateText(fragment.progressTextView,
                            Strings.Get(R.string.upload_failed));
                    fragment.downloading = false;
                    if (fragment.updateButton != null) {
                        fragment.updateButton.setEnabled(true);
                    }
                    if (fragment.cancelButton != null) {
                        fragment.cancelButton.setEnabled(true);
                    }
                }
            }
            if (this.completionEvent != null) {
                this.completionEvent.dispose();
            }
        }

        /**
         * Outside the end marker, size out of flag gives the reported percentage, for example 300
         * of 1200 gives 25; a zero flag reports nothing and so avoids dividing by zero.
         */
        @Override
        public void invoke(long line, long param, int flag, int size) {
            if (size == -1) {
                // upload complete, the device now flashes the firmware
                this.report(-10100);
                if (this.completionEvent != null) {
                    this.completionEvent.set();
                }
            } else {
                if (flag != 0) {
                    int progress = (size * 100) / flag;
                    if (progress != this.progress) {
                        this.report(progress);
                    }
                }
            }
        }
    }

    private void startFlash(String filename) {
        (new FlashTask(this)).executeOnExecutor(Executors.ASYNC_EXECUTOR, filename);
    }

    /**
     * Length of the post-flash wait in milliseconds, 100 seconds; onResume also uses it to decide
     * when a wait has run out.
     */
    private static final long WAIT_TIME = 100000;
    /**
     * Counts down the post-flash wait while the chart shows elapsed seconds, then closes any login
     * and posts a Login interaction event with the stored userId.
     */
    private static class WaitTask extends SimpleAsyncTask<IpcFirmwareUpdateFragment, Long> {
        private final LE232ExtraData extraData;
        /**
         * The same AtomicLong as the fragment's waitStartTime, read here from the background
         * thread.
         */
        private final AtomicLong startTime;

        private WaitTask(IpcFirmwareUpdateFragment fragment) {
            super(fragment);
            this.startTime = fragment.waitStartTime;
            this.extraData = fragment.extraData;
        }

        /**
         * Makes the layout holding the wait chart visible before the countdown starts.
         */
        @Override
        public boolean initialize(@Nullable IpcFirmwareUpdateFragment fragment) {
            if (fragment != null) {
                if (fragment.updateLayout != null) {
                    fragment.updateLayout.setVisibility(View.VISIBLE);
                }
                return true;
            }
            return false;
        }

        /**
         * Shows the seconds elapsed since waitStartTime as the chart value, clamped to 0..100.
         * Because WAIT_TIME is 100 seconds, seconds equal percent: 42,500 ms elapsed gives 42.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            IpcFirmwareUpdateFragment fragment = this.getReference();
            if (fragment != null && fragment.progressChart != null) {
                long delta = System.currentTimeMillis() - fragment.waitStartTime.get();
                int wait = (int) TimeSpan.FromMilliseconds(delta).getTotalSeconds();
                wait = Math.min(100, wait);
                wait = wait > 100 ? 100 : wait;
                wait = wait < 0 ? 0 : wait;

                fragment.progressChart.setProgress(wait, true);
            }
        }

        @Override
        public boolean runInBackground(@Nullable IpcFirmwareUpdateFragment fragment, @NonNull Long... delay) {
            if (fragment != null) {
                long realDelay = WAIT_TIME;
                if (delay.length == 1) {
                    realDelay = delay[0];
                }

                // With the 100,000 ms that startWait passes, this gives 100 one-second steps.
                int seconds = (int)realDelay / 1000;

                // A zero start time skips the countdown and goes straight to the logout.
                if (this.startTime.get() != 0) {
                    while (seconds-- > 0) {
                        Thread.yield();
                        SystemClock.sleep(1000);

                        // Stops early once WAIT_TIME has passed on the wall clock since startTime,
                        // even if fewer steps have run.
                        if (System.currentTimeMillis() - WAIT_TIME > this.startTime.get()) {
                            break;
                        }
                        this.publishProgress();
                    }
                }

                // Cancels a pending login and logs out, so no earlier session is left open when
                // the Login event is handled.
                final DahuaIPCLogin login = DahuaSdk.GetLogin(fragment.profile, false);
                if (login != null) {
                    if (login.isLoggingIn()) {
                        login.cancelLogin();
                    }
                    if (login.isLoggedIn()) {
                        login.logOut();
                    }
                }
            }
            // Returns true in every case.
            return true;
        }

        @Override
        public void runOnMainThread(boolean success, @Nullable IpcFirmwareUpdateFragment fragment) {
            if (fragment != null) {
                // The event carries the userId captured in the last onResume.
                EventBus.getDefault().post(new FragmentInteractionEvent(
                        "Login", fragment.userId));
            }
        }
    }
    /**
     * waitStartTime is set before the task starts, which makes isBusy true at once and gives the
     * chart its zero point.
     */
    private void startWait() {
        this.waitStartTime.set(System.currentTimeMillis());
        (new WaitTask(this)).executeOnExecutor(Executors.ASYNC_EXECUTOR, WAIT_TIME);
    }

    /**
     * Consumes the back key while busy, so it cannot leave the screen in the middle of an update.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (this.isBusy()) {
            return true;
        } else {
            return super.onBackKeyPressed();
        }
    }

    /**
     * Stores the three values that onSaveInstanceState persists and sets the button states. The
     * update is offered only when url, cloudVersion and localVersion are all non-null. The summary
     * then reads up to date if cloudVersion contains localVersion, for example v2.1 within v2.1,
     * and offers the new firmware otherwise. With any value missing, the update button is disabled
     * and the summary is set to null.
     */
    private void displayVersions(String version, @Nullable String cloudVersion,
                                 @Nullable String url, LE232ExtraData extraData) {
        this.url = url;
        this.cloudVersion = cloudVersion;
        this.localVersion = version;
        boolean newFirmware = this.url != null && this.cloudVersion != null &&
                this.localVersion != null;

        String summary = null;
        if (newFirmware) {
            boolean uptoDate = this.cloudVersion.contains(this.localVersion);
            summary = Strings.Get(uptoDate ? R.string.firmware_up_to_date : R.string.newfirmware_message);
            if (this.updateButton != null) {
                this.updateButton.setEnabled(true);
            }
            if (this.cancelButton != null) {
                this.cancelButton.setEnabled(true);
            }
        } else {
            if (this.updateButton != null) {
                this.updateButton.setEnabled(false);
            }
        }

        String unknown = Strings.Get(R.string.unknown);

        MiscUtil.UpdateText(this.currentVersionView,
                Strings.Get(R.string.installed_version_pp_) + MiscUtil.GetValueOrDefault(this.localVersion, unknown));
        MiscUtil.UpdateText(this.cloudVersionView,
                Strings.Get(R.string.cloudversion_version_pp_) + MiscUtil.GetValueOrDefault(this.cloudVersion, unknown));
        MiscUtil.UpdateText(this.summaryView, summary);

        // Replays a click deferred by the permission request; performClick goes through
        // ButtonClickListener, so the click is still ignored while busy.
        if (this.pendingUpdateClick) {
            this.pendingUpdateClick = false;
            if (this.updateButton != null) {
                this.updateButton.performClick();
            }
        }
    }

    /**
     * On the Login action it cancels any pending login and logs out; it returns false for every
     * action.
     */
    @Override
    public boolean intercept(@NonNull String action, @Nullable String data) {
        switch (action) {
            case "Login": {
                DahuaIPCLogin login = DahuaSdk.GetLogin(this.profile, false);
                if (login != null) {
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
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PEERMISSION_WRITE_STORAGE = 1151;
    /**
     * Only records the pending click. The download itself starts in displayVersions, for example
     * after the LoginTask started by the next onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PEERMISSION_WRITE_STORAGE) {
            if (AppPermissions.HasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (this.updateButton != null) {
                    this.pendingUpdateClick = true;
                }
            }
        }
    }

    /**
     * Light and audio settings parsed from the device's JSON config, serialized to a private
     * per-profile file by saveUpdate.
     */
    private static class LE232ExtraData implements Serializable {
        private static final long serialVersionUID = -1020304050002000232L;

        private int whitleLightDelay;
        private int whiteLightDuration;
        private int whiteLightMode;
        private boolean whiteLightEnabled;
        private boolean hasWhiteLight;

        private boolean hasAudio;

        private boolean hasSiren;

        private String audio1FileName;
        private String audio2FileName;
        private String audioSirenFileName;

        private int audio1Delay;
        private int audio2Delay;
        private int audioSirenDelay;

        private int audio1Cycles;
        private int audio2Cycles;
        private int audioSirenCycles;

        public boolean audio1Enabled;
        public boolean audio2Enabled;
        public boolean audioSirenEnabled;

        private LE232ExtraData(JSONObject source) throws Exception {
            this.parseConfig(source);
        }

        /**
         * Throws the serializer's own exception when serialization fails.
         */
        private static byte[] serialize(LE232ExtraData dataSource) throws Exception {
            SafeSerializer<LE232ExtraData> serializer = new SafeSerializer<>();
            SerializerResult result = serializer.serialize(dataSource);
            if (result.success) {
                return result.result;
            }
            throw result.exception;
        }

        /**
         * Writes the bytes to a private app file named from the profile id plus UPDATE, replacing
         * any earlier content. Returns the IOException from writing or from closing the buffered
         * stream, or null on success; a failure closing the file stream is only logged. Null
         * arguments write nothing and also return null.
         */
        private static Exception saveToFile(UUID profileUID, byte[] config) {
            IOException exception = null;
            if (profileUID != null && config != null) {
                FileOutputStream fileStream = null;
                BufferedOutputStream stream = null;
                try {
                    fileStream = ApplicationContextProvider.GetContext().openFileOutput(profileUID + "UPDATE", Context.MODE_PRIVATE);
                    stream = new BufferedOutputStream(fileStream);
                    stream.write(config);
                    stream.flush();
                } catch (IOException e) {
                    exception = e;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            exception = e;
                        }
                    }

                    if (fileStream != null) {
                        try {
                            fileStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return exception;
        }

        /**
         * Needs a table object and throws without it. Light settings come either as arrays, of
         * which only the first element is used, or as plain values, and the array form is chosen
         * only when LightDelay is an array. For example LightDelay [5], LightDuration [30] and
         * Mode [1] give 5, 30 and 1.
         */
        private void parseConfig(JSONObject source) throws Exception {
            JSONObject table = source.getJSONObject("table");
            if (table.optJSONArray("LightDelay") != null) {
                JSONArray delays = table.optJSONArray("LightDelay");
                this.whitleLightDelay = delays != null ? delays.optInt(0, -1) : -1;

                JSONArray durations = table.optJSONArray("LightDuration");
                this.whiteLightDuration = durations != null ? durations.optInt(0, -1) : -1;

                JSONArray enabled = table.optJSONArray("LightEnable");
                this.whiteLightEnabled = enabled != null && enabled.optBoolean(0, false);

                JSONArray modes = table.optJSONArray("Mode");
                this.whiteLightMode = modes != null ? modes.optInt(0, -1) : -1;
            } else {
                // A missing plain value falls back to -1 for numbers and false for the enable
                // flag.
                this.whitleLightDelay = table.optInt("LightDelay", -1);
                this.whiteLightDuration = table.optInt("LightDuration", -1);
                this.whiteLightEnabled = table.optBoolean("LightEnable", false);
                this.whiteLightMode = table.optInt("Mode", -1);
            }
            // White light counts as present only when delay, duration and mode were all found, -1
            // marking a missing value; LightEnable does not take part.
            this.hasWhiteLight = this.whitleLightDelay != -1 && this.whiteLightDuration != -1 &&
                    this.whiteLightMode != -1;

            JSONArray motionAudioLink = table.optJSONArray("MotionAudioLink");
            // Audio needs at least two MotionAudioLink entries, and a siren needs a third; with
            // exactly two, hasSiren is false.
            this.hasAudio = motionAudioLink != null && motionAudioLink.length() >= 2;
            if (this.hasAudio) {
                this.hasSiren = motionAudioLink.length() > 2;

                // An entry that is not an object resets its slot to a null name, zero cycles and
                // delay, and disabled.
                JSONObject audio1 = motionAudioLink.optJSONObject(0);
                if (audio1 != null) {
                    this.audio1FileName = audio1.optString("AudioPath", "");
                    this.audio1Cycles = audio1.optInt("CycleTimes", 0);
                    this.audio1Delay = audio1.optInt("Delay", 0);
                    this.audio1Enabled = audio1.optBoolean("Enable", false);
                } else {
                    this.audio1FileName = null;
                    this.audio1Cycles = 0;
                    this.audio1Delay = 0;
                    this.audio1Enabled = false;
                }

                JSONObject audio2 = motionAudioLink.optJSONObject(1);
                if (audio2 != null) {
                    this.audio2FileName = audio2.optString("AudioPath", "");
                    this.audio2Cycles = audio2.optInt("CycleTimes", 0);
                    this.audio2Delay = audio2.optInt("Delay", 0);
                    this.audio2Enabled = audio2.optBoolean("Enable", false);
                } else {
                    this.audio2FileName = null;
                    this.audio2Cycles = 0;
                    this.audio2Delay = 0;
                    this.audio2Enabled = false;
                }

                if (this.hasSiren) {
                    JSONObject audioSiren = motionAudioLink.optJSONObject(2);
                    if (audioSiren != null) {
                        this.audioSirenFileName = audioSiren.optString("AudioPath", "");
                        this.audioSirenCycles = audioSiren.optInt("CycleTimes", 0);
                        this.audioSirenDelay = audioSiren.optInt("Delay", 0);
                        this.audioSirenEnabled = audioSiren.optBoolean("Enable", false);
                    } else {
                        this.audioSirenFileName = null;
                        this.audioSirenCycles = 0;
                        this.audioSirenDelay = 0;
                        this.audioSirenEnabled = false;
                    }
                } else {
                    this.audioSirenFileName = null;
                    this.audioSirenCycles = 0;
                    this.audioSirenDelay = 0;
                    this.audioSirenEnabled = false;
                }
            } else {
                // Without audio, all three slots are reset to the same empty values.
                this.audio1FileName = null;
                this.audio1Cycles = 0;
                this.audio1Delay = 0;
                this.audio1Enabled = false;

                this.audio2FileName = null;
                this.audio2Cycles = 0;
                this.audio2Delay = 0;
                this.audio2Enabled = false;

                this.hasSiren = false;

                this.audioSirenFileName = null;
                this.audioSirenCycles = 0;
                this.audioSirenDelay = 0;
                this.audioSirenEnabled = false;
            }
        }

        /**
         * Returns true when serialization and the file write both succeed; an exception from
         * serialization is logged and gives false.
         */
        public boolean saveUpdate(UUID profileUID) {
            try {
                return saveToFile(profileUID, serialize(this)) == null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
