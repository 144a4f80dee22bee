/*
 * Shows a device information screen for the active user's camera in three sections (system,
 * network, storage) and offers a factory reset. onResume starts LoginTask, which waits for or
 * opens a session for the profile cloned at construction. Only when that login succeeds are the
 * reset button enabled and the three query tasks started in parallel on the shared async executor.
 * Each query task reads device data off the main thread into a list of StringSet rows, and on the
 * main thread addRows renders them through createRow into that section's BusyLayout. onPause
 * cancels every task and disables reset, so each resume repeats the login and all queries; reset
 * goes through a confirmation dialog, a device restore call on the executor, and then
 * UnregisterPushTask.
 */
package de.quadato.dahua.fragments.ipc.caps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_RESTORE_DEFAULT;
import com.company.NetSDK.NET_CTRL_RESTORE_EXCEPT;
import com.company.NetSDK.SDKDEV_NET_CFG_EX;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDK_ETHERNET_EX;
import com.company.NetSDK.SDK_HARDDISK_STATE;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.ModuleLoader;
import de.quadato.common.Strings;
import de.quadato.common.dialogs.InformationDialogFragment;
import de.quadato.common.dialogs.OkCancelDialogFragment;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.ShowDialogEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCLogin;
import de.quadato.dahua.sdk.DahuaSdk;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as an interception listener for fragment actions, so that a "Login" action ends this
 * screen's device session. The task and view fields below are rebuilt across the pause/resume and
 * view lifecycles rather than kept for the fragment's lifetime.
 */
public class IpcCapsFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener {
    /**
     * Indexed directly by each adapter's bMode in QueryNetworkTask, so positions must match the
     * device's mode numbering. Strings.Get runs once, when the class is initialized, and the
     * resolved texts are not refreshed afterwards.
     */
    private static final String ETHERNET_MODE_NAMES[] = {Strings.Get(R.string.netspeed_ten_hundred),
            Strings.Get(R.string.netspeed_ten), Strings.Get(R.string.netspeed_ten_duplex), Strings.Get(R.string.netspeed_hundred),
            Strings.Get(R.string.netspeed_hundred_duplex), Strings.Get(R.string.netspeed_ten_hundred)};
    /**
     * Indexed by the low three bits of a disk's status word; QueryStorageTask only indexes it for
     * values 0 to 2 and shows an unknown text for 3 to 7.
     */
    private static final String DISK_STATUS_NAMES[] = {Strings.Get(R.string.hibernation), Strings.Get(R.string.active), Strings.Get(R.string.malfunction)};
    /**
     * A clone taken in the constructor; every task and listener passes this same object to
     * DahuaSdk.GetLogin, so switching the active user later does not change which device an open
     * screen talks to.
     */
    private final Profile profile;
    /**
     * Non-null only while the task is pending or running; onPause cancels and clears it, and
     * LoginTask clears it itself once it reaches the main thread.
     */
    private LoginTask loginTask;
    /**
     * The three query fields are set together in startQueries and kept only so that onPause can
     * cancel them.
     */
    private QuerySystemTask querySystemTask;
    private QueryNetworkTask queryNetworkTask;
    private QueryStorageTask queryStorageTask;

    /**
     * Kept so onDestroyView can dispose it; the listener holds only a weak link to this fragment.
     */
    private TitleBarClickListener titleBarClickListener;
    /**
     * Each BusyLayout is both the busy indicator of its section and the parent into which addRows
     * puts that section's rows.
     */
    private BusyLayout systemBusyLayout;
    private BusyLayout networkBusyLayout;
    private BusyLayout storageBusyLayout;
    private SnapScrollView capsScrollView;
    /**
     * Enabled only between a successful login and the next pause; it starts disabled in
     * onViewCreated.
     */
    private Button resetButton;

    /**
     * Kept so onDestroyView can dispose it; it also serves as the confirm dialog's OK/Cancel
     * listener.
     */
    private OnResetClickListener resetClickListener;

    /**
     * Reads the active user at construction time, so a fragment recreated by the framework takes
     * whatever user is active at that moment.
     */
    public IpcCapsFragment() {
        profile = UserProfile.Clone(ProfilesManager.GetActiveUser());
    }

    /**
     * Sets an empty argument bundle; nothing in this class reads arguments back.
     */
    public static IpcCapsFragment newInstance() {
        final IpcCapsFragment fragment = new IpcCapsFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ipc_caps_screen, container, false);
    }

    /**
     * Runs for every intercepted action; only "Login" has an effect here.
     */
    @Override
    public boolean intercept(@NonNull final String action, @Nullable final String data) {
        switch (action) {
            case "Login": {
                // Both branches are tried in turn, so the session is ended whether it is still
                // connecting or already established.
                final DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(this.profile, false);
                if (login != null) {
                    if (login.isLoggingIn()) {
                        login.cancelLogin();
                    }
                    if (login.isLoggedIn()) {
                        login.logOut();
                    }
                }
            }
            break;
        }

        //do not consume event!
        return false;
    }

    /**
     * Disposing the weak listeners before super drops their link to this fragment, so a late title
     * bar or button callback finds no owner.
     */
    @Override
    public void onDestroyView() {
        if (this.titleBarClickListener != null) {
            this.titleBarClickListener.dispose();
            this.titleBarClickListener = null;
        }

        if (this.resetClickListener != null) {
            this.resetClickListener.dispose();
            this.resetClickListener = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view lookup is null-checked, so a layout without a given view simply skips that
        // feature.
        final TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
        if (titleBar != null) {
            this.titleBarClickListener = new TitleBarClickListener(this);
            titleBar.setTitlebarCallback(this.titleBarClickListener);
        }

        // These three layouts must be looked up before onResume starts the tasks, since each
        // task's initialize and main-thread step use them.
        this.systemBusyLayout = (BusyLayout) findViewById(R.id.bulSystem);
        this.networkBusyLayout = (BusyLayout) findViewById(R.id.bulNetwork);
        this.storageBusyLayout = (BusyLayout) findViewById(R.id.bulStorage);

        // The scroll view snaps to the start of each section in the order system, network,
        // storage, reset.
        this.capsScrollView = (SnapScrollView) findViewById(R.id.ssvCaps);
        if (this.capsScrollView != null) {
            final View systemLayout = findViewById(R.id.systemLayout);
            final View networkLayout = findViewById(R.id.networkLayout);
            final View storageLayout = findViewById(R.id.storageLayout);
            final View resetLayout = findViewById(R.id.resetLayout);
            this.capsScrollView.setStopViews(systemLayout, networkLayout, storageLayout, resetLayout);
            // Requested again by each query task after it fills a section, because the section
            // heights change once rows arrive.
            this.capsScrollView.forceLayout();
        }

        this.resetButton = (Button) findViewById(R.id.btnReset);
        if (this.resetButton != null) {
            this.resetClickListener = new OnResetClickListener(this);
            // Kept disabled until LoginTask succeeds, so a reset cannot be confirmed without a
            // session.
            this.resetButton.setEnabled(false);
            this.resetButton.setOnClickListener(this.resetClickListener);
        }
    }

    /**
     * Starts a fresh LoginTask on every resume; the queries only begin from its main-thread step.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.loginTask = new LoginTask(this);
        this.loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
    }

    /**
     * The query tasks check isCancelled before touching the device and again on the main thread,
     * so a cancel here makes any late result skip the row update.
     */
    @Override
    public void onPause() {
        if (this.loginTask != null) {
            this.loginTask.cancel(false);
            this.loginTask = null;
        }

        if (this.querySystemTask != null) {
            this.querySystemTask.cancel(false);
            this.querySystemTask = null;
        }

        if (this.queryNetworkTask != null) {
            this.queryNetworkTask.cancel(false);
            this.queryNetworkTask = null;
        }

        if (this.queryStorageTask != null) {
            this.queryStorageTask.cancel(false);
            this.queryStorageTask = null;
        }

        // Reset is disabled again until the next LoginTask succeeds.
        if (resetButton != null) {
            this.resetButton.setEnabled(false);
        }

        super.onPause();
    }

    /**
     * The three tasks do not depend on one another and finish in any order; each fills only its
     * own section. Called only from LoginTask once the session is up.
     */
    private void startQueries() {
        this.querySystemTask = new QuerySystemTask(this);
        this.queryNetworkTask = new QueryNetworkTask(this);
        this.queryStorageTask = new QueryStorageTask(this);

        this.querySystemTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        this.queryNetworkTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        this.queryStorageTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
    }

    /**
     * Wraps the rows in a new vertical layout that takes the place of the one an earlier query
     * added to parent. A firmware update button is added under the rows when any message row
     * carries the update notice.
     */
    private void addRows(@NonNull final ViewGroup parent, final Iterable<StringSet> rows) {
        // Set when any row is the firmware notice that QuerySystemTask adds; the match is on the
        // message text, so both places must use the same string resource.
        boolean hasFwUpdate = false;

        final LinearLayout layout = new LinearLayout(this.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        final ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(rootLayoutParams);
        // The tag lets the next call for the same parent find and replace this layout instead of
        // stacking a second set of rows.
        layout.setTag("capsRows");

        for (final StringSet row : rows) {
            if (row.isMessage() && StringUtil.Equals(row.getValue(), Strings.Get(R.string.newfirmware_message))) {
                hasFwUpdate = true;
            }

            // Rows are added in list order, so the task that builds the list decides section order
            // and spacing.
            final View rowView = this.createRow(row);
            layout.addView(rowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (hasFwUpdate) {
            // Inflated without a parent, so its size, centring and margins come only from the
            // params passed to addView below.
            final Button button = (Button) LayoutInflater.from(parent.getContext()).inflate(R.layout.single_orange_button, null, false);
            button.setText(Strings.Get(R.string.fwUpdateCaption));
            button.setOnClickListener(IpcCapsFragment::onFirmwareUpdateClick);

            final LinearLayout.LayoutParams update = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 10 dp margin on left, top and right; on a 2.0 density screen that is 20 px.
            final int p = ViewUtil.DpToPx(parent.getContext(), 10.0f);
            update.gravity = Gravity.CENTER_HORIZONTAL;
            update.setMargins(p, p, p, 0);
            layout.addView(button, update);
        }

        // The old rows are removed only after the new layout is fully built, then the new one is
        // appended at the end of the parent.
        final View oldRows = parent.findViewWithTag("capsRows");
        if (oldRows != null) {
            parent.removeView(oldRows);
        }
        parent.addView(layout);
    }

    /**
     * Chooses between two halves of one inflated row layout: a single-line title area for title,
     * link and message rows, and a header/value pair for all other rows.
     */
    @SuppressLint({"ClickableViewAccessibility", "RtlHardcoded"})
    private View createRow(final StringSet row) {
        final View rowView = LayoutInflater.from(this.getContext()).inflate(R.layout.list_row_rec_capsline, null);

        // Title, link and message rows show only getValue in the title line and hide the
        // name/value part entirely.
        if (row.isTitle() || row.isLink() || row.isMessage()) {
            final TextView txtTitle = rowView.findViewById(R.id.txtTitle);
            final View nameValue = rowView.findViewById(R.id.nameValueLayout);
            final View title = rowView.findViewById(R.id.titleLayout);

            if (txtTitle != null) {
                txtTitle.setText(row.getValue());
            }

            if (title != null) {
                title.setVisibility(View.VISIBLE);
            }

            if (nameValue != null) {
                nameValue.setVisibility(View.GONE);
            }

            // The separator is made invisible rather than gone, so these rows keep the same height
            // as ordinary title rows.
            if (row.isMessage() || row.isLink()) {
                final View separator = rowView.findViewById(R.id.separator);
                if (separator != null) {
                    separator.setVisibility(View.INVISIBLE);
                }

                if (txtTitle != null) {
                    // Gravity is applied only when the row carries one; the firmware notice, for
                    // example, is centred horizontally.
                    if (row.hasGravity()) {
                        txtTitle.setGravity(row.getGravity());
                    }
                    txtTitle.setTextColor(row.getColor());

                    // Link rows use the same listener for touch and click: touch handles
                    // underlining and raises the click, and the click posts the link.
                    if (row.isLink()) {
                        final LinkClickListener linkClickListener = new LinkClickListener(row.getLink());
                        txtTitle.setClickable(true);
                        txtTitle.setOnClickListener(linkClickListener);
                        txtTitle.setOnTouchListener(linkClickListener);
                    }
                }
            }
        } else {
            // Ordinary rows show getHeader on the left and getValue as the value.
            final TextView txtHeader = rowView.findViewById(R.id.txtHeader);
            final TextView txtValue = rowView.findViewById(R.id.txtValue);

            if (txtHeader != null) {
                txtHeader.setText(row.getHeader());

                // Only button rows may recolour their header, and only when they carry a colour.
                if (row.isButton() && row.hasColor()) {
                    txtHeader.setTextColor(row.getColor());
                }
            }

            if (txtValue != null) {
                txtValue.setText(row.getValue());

                // Button rows turn the value text into a right-aligned, all-caps button with a
                // background and button text colour.
                if (row.isButton()) {
                    LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) txtValue.getLayoutParams();
                    layout.gravity = Gravity.RIGHT;
                    txtValue.setLayoutParams(layout);
                    txtValue.setGravity(Gravity.CENTER);

                    // Padding of 3.5 dp on left, right and bottom, none on top; at density 2.0
                    // that is 7 px.
                    int p = ViewUtil.DpToPx(this.getContext(), 3.5f);
                    txtValue.setPadding(p, 0, p, p);
                    txtValue.setBackgroundResource(R.drawable.speichern);
                    txtValue.setAllCaps(true);

                    // Only a click listener is attached here, without the touch listener, so
                    // button rows get no underline feedback.
                    final LinkClickListener linkClickListener = new LinkClickListener(row.getLink());
                    txtValue.setClickable(true);
                    txtValue.setOnClickListener(linkClickListener);
                    txtValue.setTextColor(txtValue.getResources().getColor(R.color.orangebutton_text));
                }
            }
        }

        return rowView;
    }

    private void showEmpty(final ViewGroup parent) {
    }

    /**
     * Runs after a successful device reset: marks the reset profile as not registered for push
     * messages, then reports the outcome.
     */
    private static class UnregisterPushTask extends SimpleAsyncTask<IpcCapsFragment, Profile> {
        public UnregisterPushTask(@Nullable final IpcCapsFragment context) {
            super(context);
        }

        /**
         * Expects exactly one non-null profile; any other argument count, a gone fragment or a
         * detached fragment gives false.
         */
        @Override
        public boolean runInBackground(@Nullable IpcCapsFragment context, @NonNull final Profile... args) {
            boolean result = false;

            if (context != null && args.length == 1 && args[0] != null) {
                final Context ctx = context.getContext();
                if (ctx != null) {
                    // A clone of the profile is passed, so the helper works on its own copy rather
                    // than on the fragment's field.
                    GCMHelper.SetProfileRegistered(ctx, UserProfile.Clone(args[0]), false);
                    result = true;
                }
            }

            return result;
        }

        /**
         * Shows the success dialog or an error toast; neither path needs the fragment, so the
         * outcome is reported even if the fragment is gone.
         */
        @Override
        public void runOnMainThread(boolean result, @Nullable IpcCapsFragment context) {
            if (result) {
                InformationDialogFragment.ShowDialog(Strings.Get(R.string.reset), Strings.Get(R.string.reset_success));
            } else {
                final ToastEvent event = ToastEvent.CreateError(R.string.operation_failed);
                final EventBus bus = EventBus.getDefault();
                bus.post(event);
            }
        }
    }

    /**
     * Makes sure a session exists before any query runs: waits for a login already in progress,
     * starts one if needed, and on success starts the queries.
     */
    private static class LoginTask extends SimpleAsyncTask<IpcCapsFragment, Void> {
        /**
         * Kept so onCancelled can abort a login this task is waiting on or has started.
         */
        private DahuaIPCLogin login;

        public LoginTask(@Nullable final IpcCapsFragment context) {
            super(context);
        }

        /**
         * Returns true only if a session exists at the end and the task was not cancelled along
         * the way.
         */
        @Override
        public boolean runInBackground(@Nullable IpcCapsFragment context, @NonNull final Void... args) {
            boolean result = false;

            if (context != null) {
                this.login = (DahuaIPCLogin) DahuaSdk.GetLogin(context.profile, false);

                if (this.login != null) {
                    if (!this.login.isLoggedIn() && !this.isCancelled()) {
                        // Polls every 100 ms rather than starting a second login while one is
                        // running; cancellation ends the wait at the next poll.
                        while (this.login.isLoggingIn() && !this.isCancelled()) {
                            SystemClock.sleep(100);
                        }

                        // Checked again after the wait, because the login that was in progress may
                        // have succeeded, in which case no new login is started.
                        if (!this.login.isLoggedIn()) {
                            if (!this.isCancelled()) {
                                this.login.logIn();
                            }
                        }
                    }

                    // The final state decides the result, so a login that finished but then was
                    // cancelled still yields false.
                    if (this.login.isLoggedIn() && !this.isCancelled()) {
                        result = true;
                    }
                }
            }

            return result;
        }

        /**
         * The result is ignored once cancelled, so a task cancelled in onPause never re-enables
         * reset or starts queries.
         */
        @Override
        public void runOnMainThread(boolean result, @Nullable IpcCapsFragment context) {
            if (context != null) {
                //not cancelled?
                if (result && !this.isCancelled()) {
                    if (context.resetButton != null) {
                        context.resetButton.setEnabled(true);
                    }
                    context.startQueries();
                }

                // Cleared whether or not login worked, so the next onResume creates a fresh task.
                context.loginTask = null;
            }
        }

        /**
         * Aborts a login still running; an established session is left in place for the next
         * resume.
         */
        @Override
        public void onCancelled() {
            if (login != null && login.isLoggingIn()) {
                login.cancelLogin();
            }

            super.onCancelled();
        }
    }

    /**
     * Builds the system section from the device's system attributes and compares its firmware with
     * the newest version published for it.
     */
    private static class QuerySystemTask extends SimpleAsyncTask<IpcCapsFragment, Void> {
        private List<StringSet> systemRows;
        /**
         * Fetched in initialize, while the fragment and its resources are at hand, for use in the
         * background step.
         */
        private int warningColor;

        public QuerySystemTask(@Nullable final IpcCapsFragment context) {
            super(context);
        }

        /**
         * Returning false when the fragment is gone is the signal this task passes back to its
         * base class before any background work.
         */
        @Override
        public boolean initialize(@Nullable IpcCapsFragment context) {
            if (context != null) {
                if (context.systemBusyLayout != null) {
                    context.systemBusyLayout.setBusy(true);
                }

                this.warningColor = context.getResources().getColor(R.color.status_red);

                return true;
            }

            return false;
        }

        /**
         * Gives true once the system config call was attempted on a live session, even if that
         * call returned nothing; the row list then stays null and the main-thread step treats it
         * as empty.
         */
        @Override
        public boolean runInBackground(@Nullable IpcCapsFragment context, @NonNull final Void... args) {
            boolean result = false;

            if (context != null) {
                String fwVersion = null;
                String variant = null;
                String firmwareVersion = null;

                // The firmware lookup below runs even without a session; its result is only used
                // when the device call further down is also possible.
                DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(context.profile, false);
                // Get firmware information from device properties.
                if (login != null && login.isLoggedIn() && !login.isLoggingOut()) {
                    if (!StringUtil.IsNullOrEmpty(login.getFirmwareString())) {
                        fwVersion = login.getFirmwareString();
                        // Adds a leading "v" so both versions share one form, for example
                        // "2.800.1" becomes "v2.800.1", and an existing "v2.800.1" stays as is.
                        if (fwVersion != null && !fwVersion.startsWith("v")) {
                            fwVersion = "v" + fwVersion;
                        }
                    }
                    // The variant decides how the server page is read below; without a session it
                    // stays null.
                    variant = login.getVariant();
                }

                // Peek at server to find out newest firmware available.
                final String basePageUrl = ModuleLoader.getUpdateUrl(UserProfile.Clone(context.profile));
                String page = null;
                if (basePageUrl != null) {
                    page = NetworkUtil.TryDownloadString(basePageUrl);
                }
                if (null != page) {
                    try {
                        // With a known variant the page must be a JSON object keyed by variant;
                        // for a page {"A":{"version":"1.2"}} and variant "A" the result is "1.2".
                        // An unknown variant leaves it null, and a variant without a version gives
                        // "". Without a variant the raw text is searched instead.
                        if (null != variant) {
                            // Find the device variant in JSON and read its version.
                            JSONObject jVariants = new JSONObject(page);
                            JSONObject jVariant = jVariants.optJSONObject(variant);
                            if (jVariant != null) {
                                firmwareVersion = jVariant.optString("version", "");
                            }
                        } else {
                            // Fall back to extracting the version from the raw text.
                            firmwareVersion = StringUtil.Intermediate(page, "version\" : \"", "\"");
                        }
                        // An empty or null server version is left alone; a value like "1.2"
                        // becomes "v1.2", matching the device string form.
                        if (!StringUtil.IsNullOrEmpty(firmwareVersion) && !firmwareVersion.startsWith("v")) {
                            firmwareVersion = "v" + firmwareVersion;
                        }
                    } catch (JSONException e) {
                        // A page that fails to parse leaves firmwareVersion null, which suppresses
                        // the update notice.
                        e.printStackTrace();
                    }
                }

                // A missing handle is read as 0, and 0 means no usable session; the session state
                // is read again here because it may have changed during the download.
                final long handle = (login != null && login.isLoggedIn() && !login.isLoggingOut()) ? MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L) : 0L;
                final boolean canCall = !this.isCancelled() && login != null && login.isLoggedIn() && !login.isLoggingOut() && (handle != 0L);

                if (canCall) {
                    final SDKDEV_SYSTEM_ATTR_CFG systemAttrCfg = DahuaSdk.GetSystemConfig(handle);
                    if (systemAttrCfg != null) {
                        if (!this.isCancelled()) {
                            // Fixed-size byte buffers become strings with the default charset;
                            // trim removes trailing padding such as zero bytes, since it drops
                            // every character up to and including the space character.
                            final String modelName = new String(systemAttrCfg.szDevType).trim();
                            final String sNr = new String(systemAttrCfg.szDevSerialNo).trim();
                            final String numChannels = systemAttrCfg.byVideoCaptureNum + "";
                            final String numAudioChannels = systemAttrCfg.byAudioCaptureNum + "";
                            final String numAlarmIn = systemAttrCfg.byAlarmInNum + "";
                            final String numAlarmOut = systemAttrCfg.byAlarmOutNum + "";
                            final String networkIos = systemAttrCfg.byNetIONum + "";
                            final String usbIos = systemAttrCfg.byUsbIONum + "";
                            final String ideIos = systemAttrCfg.byIdeIONum + "";
                            final String comIos = systemAttrCfg.byComIONum + "";
                            final String lptIos = systemAttrCfg.byLPTIONum + "";
                            final String talkIn = systemAttrCfg.byTalkInChanNum + "";
                            final String talkOut = systemAttrCfg.byTalkOutChanNum + "";
                            final String decoderChannels = systemAttrCfg.byDecodeChanNum + "";
                            final String ideController = systemAttrCfg.byIdeControlNum + "";
                            // The device's video standard field is shown as PAL when it is 0 and
                            // as NTSC for any other value.
                            final String videoStandard = (systemAttrCfg.byVideoStandard == 0) ? "PAL" : "NTSC";

                            // Model, serial, standard and the video, audio and alarm counts are
                            // always listed; the counts further down appear only when above zero.
                            this.systemRows = new ArrayList<>();
                            this.systemRows.add(new StringSet(Strings.Get(R.string.model_information)));
                            this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDescCaption), modelName));
                            if (null != fwVersion) {
                                this.systemRows.add(new StringSet("Firmware", fwVersion));
                            }
                            this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDeviceSNr), sNr));
                            this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDeviceVideoStandard), videoStandard));
                            this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumVideoInput), numChannels));
                            this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumAudioInput), numAudioChannels));
                            this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumAlarmInput), numAlarmIn));
                            this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumAlarmOutput), numAlarmOut));

                            if (systemAttrCfg.byIdeControlNum > 0) {
                                this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDeviceIdeController), ideController));
                            }
                            if (systemAttrCfg.byNetIONum > 0) {
                                this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumNetIO), networkIos));
                            }
                            if (systemAttrCfg.byUsbIONum > 0) {
                                this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumUsbIO), usbIos));
                            }
                            if (systemAttrCfg.byIdeIONum > 0) {
                                this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumIdeIO), ideIos));
                            }
                            if (systemAttrCfg.byComIONum > 0) {
                                this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumComIO), comIos));
                            }
                            if (systemAttrCfg.byLPTIONum > 0) {
                                this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumLptIO), lptIos));
                            }
                            if (systemAttrCfg.byTalkInChanNum > 0) {
                                this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDeviceSpeechIn), talkIn));
                            }
                            if (systemAttrCfg.byTalkOutChanNum > 0) {
                                this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDeviceSpeechOut), talkOut));
                            }
                            if (systemAttrCfg.byDecodeChanNum > 0) {
                                this.systemRows.add(new StringSet(Strings.Get(R.string.infoFragDeviceDecoderChannels), decoderChannels));
                            }
                            // Needs both versions. The notice appears when the device version does
                            // not start with the server version: device "v2.800.1" and server
                            // "v2.800.2" show it, while device "v2.800.2.R" and server "v2.800.2"
                            // do not. Debuggable builds always show it when both are known. The
                            // blank row before it adds space above the notice.
                            if ((fwVersion != null) && !StringUtil.IsNullOrEmpty(firmwareVersion)
                                    && (!fwVersion.startsWith(firmwareVersion) || ApplicationContextProvider.IsDebugable())) {
                                this.systemRows.add(new StringSet());
                                this.systemRows.add(new StringSet(Strings.Get(R.string.newfirmware_message), this.warningColor, Gravity.CENTER_HORIZONTAL));
                            }
                        }
                    }
                    // Set even when the config came back null or the task was cancelled meanwhile;
                    // both cases leave systemRows null.
                    result = true;
                }
            }

            return result;
        }

        /**
         * Skips the row update once cancelled, but always clears the busy state so the spinner
         * never stays on.
         */
        @Override
        public void runOnMainThread(boolean result, @Nullable IpcCapsFragment context) {
            if (context != null && context.systemBusyLayout != null) {
                if (!this.isCancelled()) {
                    // A true result with no rows falls through to showEmpty, as a false result
                    // does.
                    if (result && this.systemRows != null) {
                        context.addRows(context.systemBusyLayout, this.systemRows);

                    } else {
                        context.showEmpty(context.systemBusyLayout);
                    }

                    // Forced so the snap positions follow the new section height.
                    if (context.capsScrollView != null) {
                        context.capsScrollView.forceLayout();
                    }
                }

                context.systemBusyLayout.setBusy(false);
            }
        }
    }

    /**
     * Builds the network section from the device's extended network config: global ports and
     * servers, then one block per named Ethernet adapter.
     */
    private static class QueryNetworkTask extends SimpleAsyncTask<IpcCapsFragment, Void> {
        private List<StringSet> networkRows;

        public QueryNetworkTask(@Nullable final IpcCapsFragment context) {
            super(context);
        }

        @Override
        public boolean initialize(@Nullable IpcCapsFragment context) {
            if (context != null) {
                if (context.networkBusyLayout != null) {
                    context.networkBusyLayout.setBusy(true);
                }

                return true;
            }

            return false;
        }

        /**
         * Returns true only when the config call succeeded and the task was not cancelled
         * meanwhile.
         */
        @Override
        public boolean runInBackground(@Nullable IpcCapsFragment context, @NonNull final Void... args) {
            boolean result = false;

            if (context != null && !this.isCancelled()) {
                DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(context.profile, false);
                final long handle = (login != null && login.isLoggedIn() && !login.isLoggingOut()) ? MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L) : 0L;
                final boolean canCall = !this.isCancelled() && login != null && login.isLoggedIn() && !login.isLoggingOut() && (handle != 0L);

                if (canCall) {
                    // The SDK call fills a one-element array, so the result is read from index 0.
                    final SDKDEV_NET_CFG_EX[] netCfgEx = new SDKDEV_NET_CFG_EX[]{new SDKDEV_NET_CFG_EX()};

                    if (INetSDK.GetDevConfig(handle, 91, 0, netCfgEx, null, 20000)) {
                        if (!this.isCancelled()) {
                            final SDKDEV_NET_CFG_EX netCfg = netCfgEx[0];

                            final String header = Strings.Get(R.string.infoFragEthernetOverviewCaption);
                            final String dnsName = new String(netCfg.sDdnsHostName).trim();
                            final String pppoeIp = new String(netCfg.sPppoeIP).trim();
                            final String tcpMaxConnections = netCfg.wTcpMaxConnectNum + "";
                            // The mask keeps the low 16 bits as a non-negative int, so a port
                            // stored as a signed 16-bit value of -1 shows as 65535 rather than -1.
                            final String tcpPort = (netCfg.wTcpPort & 0xffff) + "";
                            final String udpPort = (netCfg.wUdpPort & 0xffff) + "";
                            final String httpPort = (netCfg.wHttpPort & 0xffff) + "";
                            final String httpsPort = (netCfg.wHttpsPort & 0xffff) + "";
                            final String sslPort = (netCfg.wSslPort & 0xffff) + "";

                            final String alarmServer = (netCfg.struAlarmHost.byEnable == 0) ? Strings
                                    .Get(R.string.infoFragNetEthernetInactive) : new String(netCfg.struAlarmHost.sHostIPAddr).trim() + ":" + (netCfg.struAlarmHost.wHostPort & 0xffff);
                            final String logServer = (netCfg.struLogHost.byEnable == 0) ? Strings.Get(R.string.infoFragNetEthernetInactive) : new String(netCfg.struLogHost.sHostIPAddr).trim()
                                    + ":" + (netCfg.struLogHost.wHostPort & 0xffff);
                            final String smtpServer = (netCfg.struSmtpHost.byEnable == 0) ? Strings.Get(R.string.infoFragNetEthernetInactive) : new String(netCfg.struSmtpHost.sHostIPAddr).trim()
                                    + ":" + (netCfg.struSmtpHost.wHostPort & 0xffff);
                            final String multicastServer = (netCfg.struMultiCast.byEnable == 0) ? Strings.Get(R.string.infoFragNetEthernetInactive) : new String(netCfg.struMultiCast.sHostIPAddr).trim()
                                    + ":" + (netCfg.struMultiCast.wHostPort & 0xffff);
                            final String nfsServer = (netCfg.struNfs.byEnable == 0) ? Strings.Get(R.string.infoFragNetEthernetInactive) : new String(netCfg.struNfs.sHostIPAddr).trim() + ":"
                                    + (netCfg.struNfs.wHostPort & 0xffff);
                            final String ppoeServer = (netCfg.struPppoe.byEnable == 0) ? Strings.Get(R.string.infoFragNetEthernetInactive) : new String(netCfg.struPppoe.sHostIPAddr).trim() + ":"
                                    + (netCfg.struPppoe.wHostPort & 0xffff);
                            final String ddnsServer = (netCfg.struDdns.byEnable == 0) ? Strings.Get(R.string.infoFragNetEthernetInactive) : new String(netCfg.struDdns.sHostIPAddr).trim() + ":"
                                    + (netCfg.struDdns.wHostPort & 0xffff);
                            final String dnsServer = (netCfg.struDns.byEnable == 0) ? Strings.Get(R.string.infoFragNetEthernetInactive) : new String(netCfg.struDns.sHostIPAddr).trim() + ":"
                                    + (netCfg.struDns.wHostPort & 0xffff);

                            // The one-argument row heads the section; optional rows follow only
                            // when they carry data.
                            this.networkRows = new ArrayList<>();
                            this.networkRows.add(new StringSet(header));

                            // Empty names and addresses are omitted; after trim, an all-padding
                            // buffer yields an empty string.
                            if (!dnsName.isEmpty()) {
                                this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetDnsName), dnsName));
                            }

                            if (!pppoeIp.isEmpty()) {
                                this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetPPOEIp), pppoeIp));
                            }

                            // Ports are compared as text, so only a port of exactly 0 is hidden.
                            if (!tcpPort.equals("0")) {
                                this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetTcpPort), tcpPort));
                            }

                            if (!udpPort.equals("0")) {
                                this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetUdpPort), udpPort));
                            }

                            if (!httpPort.equals("0")) {
                                this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetHttpPort), httpPort));
                            }

                            if (!httpsPort.equals("0")) {
                                this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetHttpsPort), httpsPort));
                            }

                            if (!sslPort.equals("0")) {
                                this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetSslPort), sslPort));
                            }

                            // The connection limit and all eight server rows are always listed,
                            // even when inactive.
                            this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetMaxConnections), tcpMaxConnections));
                            this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetAlarmServer), alarmServer));
                            this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetProtocolServer), logServer));
                            this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetSmtpServer), smtpServer));
                            this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetMulticastServer), multicastServer));
                            this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetNfsServer), nfsServer));
                            this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetPpoeServer), ppoeServer));
                            this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetDdnsServer), ddnsServer));
                            this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetDnsServer), dnsServer));

                            // Adapters are read up to the count the device reports; numbering uses
                            // the array index, so if adapter 1 has a blank name and adapter 2 does
                            // not, the shown block is numbered 2 and number 1 is missing.
                            for (int i = 0; i < netCfg.nEtherNetNum; i++) {
                                final SDK_ETHERNET_EX ethernet = netCfg.stEtherNet[i];

                                String ethName = new String(ethernet.szEthernetName).trim();
                                if (!StringUtil.IsNullOrWhitespace(ethName)) {
                                    final String ethHeader = Strings.Get(R.string.infoFragEthernetCaption) + " " + (i + 1);
                                    // bMode is used as a direct index into ETHERNET_MODE_NAMES.
                                    final String ethModeDuplex = ETHERNET_MODE_NAMES[ethernet.bMode];
                                    final String ethIp = new String(ethernet.sDevIPAddr).trim();
                                    // The MAC buffer is read as text like the other fields and
                                    // shown only when not empty.
                                    final String ethMac = new String(ethernet.byMACAddr).trim();
                                    final String ethMask = new String(ethernet.sDevIPMask).trim();
                                    final String ethGateway = new String(ethernet.sGatewayIP).trim();

                                    // A blank row before each adapter block spaces it from the
                                    // block above.
                                    this.networkRows.add(new StringSet());
                                    this.networkRows.add(new StringSet(ethHeader));
                                    this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetDescription), ethName));
                                    this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetModeDuplex), ethModeDuplex));

                                    if (!StringUtil.IsNullOrEmpty(ethMac)) {
                                        this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetMac), ethMac));
                                    }

                                    this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetIp), ethIp));
                                    this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetMask), ethMask));
                                    this.networkRows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetGateway), ethGateway));
                                }
                            }
                            result = true;
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Same flow as the other sections: rows or showEmpty only when not cancelled, with the
         * busy state cleared in every case.
         */
        @Override
        public void runOnMainThread(boolean result, @Nullable IpcCapsFragment context) {
            if (context != null && context.networkBusyLayout != null) {
                if (!this.isCancelled()) {
                    if (result && this.networkRows != null) {
                        context.addRows(context.networkBusyLayout, this.networkRows);

                    } else {
                        context.showEmpty(context.networkBusyLayout);
                    }

                    if (context.capsScrollView != null) {
                        context.capsScrollView.forceLayout();
                    }
                }

                context.networkBusyLayout.setBusy(false);
            }
        }
    }

    /**
     * Builds the storage section from the device's disk state: a no-media row when there are no
     * disks, else one block per disk.
     */
    private static class QueryStorageTask extends SimpleAsyncTask<IpcCapsFragment, Void> {
        private List<StringSet> storageRows;
        private int textColor;

        public QueryStorageTask(@Nullable final IpcCapsFragment context) {
            super(context);
        }

        /**
         * The text colour stays 0 when the fragment has no context; busy state is set only if the
         * layout exists.
         */
        @Override
        public boolean initialize(@Nullable IpcCapsFragment context) {
            if (context != null) {
                final Context c = context.getContext();
                if (c != null) {
                    this.textColor = c.getResources().getColor(R.color.default_textColor);
                }

                if (context.storageBusyLayout != null) {
                    context.storageBusyLayout.setBusy(true);
                }

                return true;
            }

            return false;
        }

        /**
         * The session handle is read only after the session checks pass; a handle of 0 skips the
         * query and gives false.
         */
        @Override
        public boolean runInBackground(@Nullable IpcCapsFragment context, @NonNull final Void... args) {
            boolean result = false;

            if (context != null) {
                DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(context.profile, false);
                final boolean canCall = !this.isCancelled() && login != null && login.isLoggedIn() && !login.isLoggingOut();

                if (canCall) {
                    final long handle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                    if (handle != 0L) {
                        final SDK_HARDDISK_STATE harddiskState = new SDK_HARDDISK_STATE();

                        // Returns true only when the state query succeeded and the task was not
                        // cancelled meanwhile.
                        if (INetSDK.QueryDevState(handle, 4, harddiskState, 10000)) {
                            if (!this.isCancelled()) {
                                this.storageRows = new ArrayList<>();

                                // A disk count of 0 gives a list with a single no-media row and
                                // still counts as success.
                                if (harddiskState.dwDiskNum == 0) {
                                    this.storageRows.add(new StringSet(Strings.Get(R.string.no_media_installed, this.textColor, 1)));
                                } else {
                                    for (int i = 0; i < harddiskState.dwDiskNum; i++) {
                                        final String header = Strings.Get(R.string.infoFragHDDCaption) + " " + (i + 1);
                                        // Each disk is described by the media label followed by
                                        // the disk's own number, which can differ from the block
                                        // number i + 1.
                                        final String desc = Strings.Get(R.string.media_) + harddiskState.stDisks[i].bDiskNum;
                                        final String status;
                                        // The status word is masked to 0 to 7; for example a
                                        // status of 9 masks to 1 and picks the second name, while
                                        // 5 shows the unknown text.
                                        final int statusIndex = harddiskState.stDisks[i].dwStatus & 7;

                                        if (statusIndex <= 2) {
                                            status = DISK_STATUS_NAMES[statusIndex];
                                        } else {
                                            status = Strings.Get(R.string.unknown);
                                        }

                                        // Sizes are shown as the raw numbers with an "M" suffix,
                                        // for example 1024 becomes "1024M".
                                        final String free = harddiskState.stDisks[i].dwFreeSpace + "M";
                                        final String size = harddiskState.stDisks[i].dwVolume + "M";

                                        // A blank row separates disk blocks; the first block gets
                                        // none.
                                        if (i > 0) {
                                            this.storageRows.add(new StringSet());
                                        }

                                        this.storageRows.add(new StringSet(header));
                                        this.storageRows.add(new StringSet(Strings.Get(R.string.infoFragDescCaption), desc));
                                        this.storageRows.add(new StringSet(Strings.Get(R.string.infoFragHDDTotalSize), size));
                                        this.storageRows.add(new StringSet(Strings.Get(R.string.infoFragHDDFree), free));
                                        this.storageRows.add(new StringSet(Strings.Get(R.string.infoFragHDDStatus), status));
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Same flow as the other sections: rows or showEmpty only when not cancelled, with the
         * busy state cleared in every case.
         */
        @Override
        public void runOnMainThread(boolean result, @Nullable IpcCapsFragment context) {
            if (context != null && context.storageBusyLayout != null) {
                if (!this.isCancelled()) {
                    if (result && this.storageRows != null) {
                        context.addRows(context.storageBusyLayout, this.storageRows);

                    } else {
                        context.showEmpty(context.storageBusyLayout);
                    }

                    if (context.capsScrollView != null) {
                        context.capsScrollView.forceLayout();
                    }
                }

                context.storageBusyLayout.setBusy(false);
            }
        }
    }

    /**
     * Holds the fragment weakly; the back arrow is the only title bar action handled.
     */
    private static class TitleBarClickListener extends WeakOnTitlebarClickListener<IpcCapsFragment> {
        public TitleBarClickListener(final IpcCapsFragment owner) {
            super(owner);
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable IpcCapsFragment owner) {
            if (owner != null) {
                owner.invokeAction("GoBackwards");
            }
        }
    }

    /**
     * Serves link and button rows: touch gives underline feedback and raises the click, and the
     * click posts the row's link as a fragment interaction.
     */
    protected static class LinkClickListener implements View.OnTouchListener, View.OnClickListener {
        /**
         * May be null or empty, in which case a click posts nothing.
         */
        private final String URL;

        public LinkClickListener(final String url) {
            this.URL = url;
        }

        /**
         * Always returns true, so the view's own touch handling never runs; clicks come only from
         * performClick below.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            // Release, cancel and outside events all remove the underline; only the two release
            // kinds also click.
            switch (action) {
                case -1:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    // only a released touch counts as a click
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                        v.performClick();
                    }
                    if (v instanceof TextView) {
                        final TextView textView = (TextView) v;
                        textView.setPaintFlags(textView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                    }
                }
                break;

                // The underline is shown only while a single pointer is down; a second finger
                // changes nothing.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    if (event.getPointerCount() == 1) {
                        if (v instanceof TextView) {
                            final TextView textView = (TextView) v;
                            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        }
                    }
                }
                break;
            }

            return true;
        }

        /**
         * Posts the link on the default event bus for whichever component handles fragment
         * interactions.
         */
        @Override
        public void onClick(@NonNull View view) {
            if (!StringUtil.IsNullOrEmpty(this.URL)) {
                final EventBus bus = EventBus.getDefault();
                bus.post(new FragmentInteractionEvent(this.URL));
            }
        }
    }

    /**
     * One instance handles both the reset button click and the confirm dialog's answer; the
     * fragment is reached only through its weak reference.
     */
    private static class OnResetClickListener extends WeakOnClickListener<IpcCapsFragment> implements OkCancelDialogFragment.OnOkCancelClickListener {

        public OnResetClickListener(final IpcCapsFragment owner) {
            super(owner);
        }

        /**
         * Only builds and posts the confirm dialog; nothing is sent to the device until onOk.
         */
        @Override
        public void onClick(@NonNull View view, @Nullable final IpcCapsFragment owner) {
            final OkCancelDialogFragment dialog = new OkCancelDialogFragment();
            dialog.setText(Strings.Get(R.string.reset_dlg_text));
            dialog.setTitle(Strings.Get(R.string.reset));
            dialog.setOkText(Strings.Get(R.string.buttonYes));
            dialog.setCancelText(Strings.Get(R.string.buttonNo));
            dialog.setOkCancelListener(this);

            final EventBus bus = EventBus.getDefault();
            bus.post(new ShowDialogEvent(dialog));
        }

        /**
         * Does nothing when the fragment is gone or no session is logged in; no toast is shown in
         * that case.
         */
        @Override
        public void onOk() {
            final IpcCapsFragment owner = this.getReference();
            if (owner != null) {
                final DahuaLogin login = (DahuaLogin) DahuaSdk.GetLogin(owner.profile, false);
                if (login != null && login.isLoggedIn()) {
                    NET_CTRL_RESTORE_EXCEPT except = new NET_CTRL_RESTORE_EXCEPT();

                    // These configuration names are joined into the restore request below, so each
                    // listed configuration is restored to its default.
                    final String names[] = new String[]{"AccessFilter", "ActionBeforePtzAutoMovement", "ActionBeforePtzLink",
                            "Alarm", "AlarmOut", "AlarmServer", "AudioDetect", "AudioInDenoise", "AudioInput", "AudioInputVolume", "AudioOutputVolume", "AutoMaintain", "AutoPan", "AutoPattern",
                            "AutoScan", "BackupCompact", "BatteryLowPowerAlarm", "BlindDetect", "ChannelTitle", "Comm", "Country", "CrowdDistriMapCalibrate", "DVRIP", "Debug", "DecodeBufferPolicy",
                            "DenoiseParam", "DeviceDiscovery", "DenoiseParam", "DeviceInfo", "EPtzPreset", "EPtzTour",
                            "Encode", "EncodeAuth", "EncodeEncrypt", "ExAlarm", "ExAlarmOut", "ExRemoteCtrl", "FishEye", "FacePicUpload", "FaceSnapshot", "FlashLight",
                            "FlashPartitions", "FovCalibration", "GENETEC", "GPS", "General", "HasInit", "Holiday", "IPConflict", "IdleMotion", "IntelliTrackScene", "Language", "LightGlobal",
                            "Lighting", "LightingSchedule", "LightingZoomPrio", "Locales", "LoginAuthCtrl", "LoginFailureAlarm", "LossDetect", "MacConflict", "MediaEncrypt", "MediaGlobal",
                            "MobilePushNotification", "MotionDetect", "MovedDetect", "NTP", "NetAbort", "NetAlarm", "OSDSysAbnormal",
                            "OnvifAnalytics", "OnvifDevice", "OnvifMedia", "OnvifPTZ", "OnvifRecording", "OnvifRecordingJob",
                            "PatternPlayDetail", "PowerUp", "PrivacyMasking", "ProductionTest", "PSIA",
                            "Ptz", "PtzAutoMovement", "PtzDefaultPosition", "PtzDevice", "PtzDirection", "PtzHeatMap", "PtzIntelliTrack", "PtzLastPosition", "PtzLimit", "PtzMovement", "PtzMovingVideoFrozen",
                            "PtzNumberStat", "PtzPreset", "PtzSpeed", "PtzSpeedLevel", "PtzTour",
                            "RainBrush", "Record", "RecordFile", "RecordMode", "RecordStoragePoint", "RemoteDebugCtrl", "ReplaceWideDynamicRangeMode",
                            "SSHD", "SafetyAbnormalAlarm", "SceneSnapShotWithRule", "SmartEncode", "Snap", "SnapMode", "Sound", "StorageFailure", "StorageGlobal", "StorageGroup", "StorageHealthAlarm", "StorageLowSpace", "StorageNotExist", "Talkback", "TrafficRecord", "TrafficSnapMosaic", "TwoRefEncode",
                            "UnFocusDetect",
                            "VSP_CGI", "VSP_GAYS", "VSP_GAYS_SERVER", "VideoAnalyseGlobal", "VideoAnalyseRule", "VideoColor", "VideoEncodeROI", "VideoImageControl", "VideoInBacklight", "VideoInColor", "VideoInDayNight", "VideoInDefog",
                            "VideoInDenoise", "VideoInExposure", "VideoInFocus", "VideoInIRExposure", "VideoInMetering", "VideoInMode", "VideoInOptions", "VideoInPreviewOptions",
                            "VideoInRotate", "VideoInSensor", "VideoInSharpness", "VideoInSceneMode", "VideoInSensor", "VideoInSharpness", "VideoInWhiteBalance", "VideoInZoom", "VideoInputBufferPolicy", "VideoStandard", "VideoSubColor", "VideoWaterMark", "VideoWidget",
                            "ViewRangeMode", "WorkGroupMode",
                            "_DHCloudUpgradeRecord_", "_DHCloudUpgrade_", "_PositionPlayBack_"};

                    // The names are joined with "&&" into one string, for example
                    // "Alarm&&AlarmOut" for two names.
                    final NET_CTRL_RESTORE_DEFAULT restore = new NET_CTRL_RESTORE_DEFAULT();
                    // Restore defaults for all listed configuration names
                    restore.szCfgNames = StringUtil.Join("&&", names);

                    // Read on the main thread before the background job starts; a missing handle
                    // becomes 0.
                    final long handle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                    // The reset waits up to 20 s for the device, so it runs off the main thread.
                    // A zero handle short-circuits, so ControlDevice is never called without a
                    // session; both a missing session and a failed call show the same error toast.
                    Executors.ASYNC_EXECUTOR.execute(() -> {
                    if (handle == 0L || !INetSDK.ControlDevice(handle, 0x197, restore, 20000)) {
                        final ToastEvent event = ToastEvent.CreateError(R.string.operation_failed);
                        final EventBus bus = EventBus.getDefault();
                        bus.post(event);

                    } else {
                        new UnregisterPushTask(owner).executeOnExecutor(Executors.ASYNC_EXECUTOR, owner.profile);
                    }
                    });
                }
            }
        }

        @Override
        public void onCancel() {
            //nothing to do here
        }
    }

    /**
     * Used as the click handler of the firmware update button that addRows adds; it posts a fixed
     * action name on the default event bus.
     */
    private static void onFirmwareUpdateClick(final View v) {
        final EventBus bus = EventBus.getDefault();
        bus.post(new FragmentInteractionEvent("GotoIpcFirmwareUpdate"));
    }
}
