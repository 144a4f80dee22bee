package de.quadato.common.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import de.quadato.common.LupusFragment;
import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.dialogs.OkCancelDialogFragment;
import de.quadato.common.events.ShowDialogEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.Psk;
import de.quadato.common.types.Wep;
import de.quadato.common.types.Wifi;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.SignalView;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.textbox.PasswordBox;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * A fragment representing the camera wifi setup screen.
 */
public abstract class CameraWifiSetupFragment extends LupusFragment implements View.OnClickListener {

    /**
     * The Constant logTag.
     */
    public static final String logTag = CameraWifiSetupFragment.class.getSimpleName();

    /**
     * The search button.
     */
    public ImageView searchButton;

    /**
     * The wifi list layout.
     */
    public ViewGroup wifiListLayout;

    /**
     * The password layout.
     */
    public ViewGroup passwordLayout;

    /**
     * The wlan list layout.
     */
    public ViewGroup wlanListLayout;

    /**
     * Whether wlans have been found
     */
    public boolean hasWlans = false;

    /**
     * The currently running task.
     */
    public SimpleWifiSetupTask currentTask = null;

    /**
     * Whether wifi is enabled
     */
    public boolean wifiEnabled;

    /**
     * The search task.
     */
    public SimpleWifiSetupTask searchTask = null;

    /**
     * Edit field for wep/wpa key
     */
    public PasswordBox passwordBox;

    /**
     * The busy layout
     */
    public BusyLayout busyLayout;

    /**
     * The selected network
     */
    public Wifi selectedNetwork;

    /**
     * The wifi on/off switch
     */
    public SwitchButton wifiSwitch;

    /**
     * The set wifi button
     */
    public Button setWifiButton;

    /**
     * The refresh button
     */
    public LinearButtonLayout refreshButton;

    /**
     * The status text field
     */
    public TextView statusText;

    /**
     * The IP address text field
     */
    public TextView ipAddressText;

    /**
     * The SSID text field
     */
    public TextView ssidText;

    /**
     * The encryption text field
     */
    public TextView encryptionText;

    /**
     * The status layout
     */
    public ViewGroup wifiStatusLayout;

    /**
     * The on/off switch layout
     */
    public ViewGroup swbLayout;

    /**
     * Initialisiert einen Header für ein Layout.
     *
     * @param headerLayout the header layout
     * @param headerText   the header text
     * @param hintText     the hint text
     */
    private void initHeader(final ViewGroup headerLayout,
                            final @StringRes int headerText,
                            final @StringRes int hintText) {
        // The header is inflated without a parent and added by hand below. removeAllViews first
        // makes repeated calls replace the header instead of stacking it.
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater
                .from(getContext())
                .inflate(R.layout.wizard_page_header,
                        null,
                        false);

        // A missing header container leaves the page without a header and raises no error.
        if ((headerLayout == null) ||
                (viewGroup == null)) {
            return;
        }

        headerLayout.removeAllViews();
        headerLayout.addView(viewGroup);

        TextView txtView = (TextView) viewGroup.findViewById(R.id.txtHeader);
        if (txtView != null) {
            txtView.setText(headerText);
        }

        txtView = (TextView) viewGroup.findViewById(R.id.txtHinweis);
        if (txtView != null) {
            txtView.setText(hintText);
        }
    }

    /**
     * Creates the UI view of a WLAN scan result entry
     *
     * @param inflater the layout inflater
     * @param wlanRow  the WLAN scan result entry
     * @return an UI representation
     */
    public final View createWifiRow(final LayoutInflater inflater,
                                    final String wlanRow) {
        final View vwWifiEntry = inflater.inflate(R.layout.wizard_list_row_wifi,
                null);

        // Text Felder befüllen
        final TextView txtSSID = (TextView) vwWifiEntry.findViewById(R.id.textmain);
        final TextView txtMAC = (TextView) vwWifiEntry.findViewById(R.id.textannotation);
        final SignalView sbSignal = (SignalView) vwWifiEntry.findViewById(R.id.signal);
        final ViewGroup vwRowContainer = (ViewGroup) vwWifiEntry.findViewById(R.id.rowView);
        // Commas are not the separator here: '+' and ';' both split fields, and field 2 is the
        // signal. A row with fewer than three fields throws ArrayIndexOutOfBoundsException before
        // any view is filled.
        final String[] splitted = wlanRow.replace('+', ';').split(";");
        // The parsed value is divided by 100 for the signal bar, so a field "75" shows as 0.75.
        final float signal = ((float) StringUtil.TryParse(splitted[2].trim(), 19)) / 100;
        // The full, unmodified row is handed to the subclass for parsing.
        final Wifi wifiInfo = createFromString(wlanRow);
        txtSSID.setText(wifiInfo.getSSID());
        txtMAC.setText(wifiInfo.getMAC());
        sbSignal.setValue(signal);
        // The row carries its Wifi as the tag, which onClick uses to tell rows from buttons.
        vwRowContainer.setTag(wifiInfo);
        vwRowContainer.setOnClickListener(this);

        return vwWifiEntry;
    }

    /**
     * Removes the focus from the password input
     */
    public final void clearPasswordFocus() {
        if (passwordBox != null) {
            passwordBox.clearFocus();
        }

    }

    /**
     * Fetches available WLANs from the camera
     */
    public final void startWifiSearch() {
        // Only one scan runs at a time. A request made while one is running is ignored.
        if (searchTask == null) {
            searchTask = getSearchTask(this);
            searchTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
    }

    /**
     * Shows the password input
     */
    public final void showPasswordInput() {
        // The password page replaces both the scan list and the status view.
        wifiListLayout.setVisibility(View.GONE);
        wifiStatusLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
        // Any key typed for a previously selected network is cleared.
        passwordBox.setText("");
        passwordBox.requestFocus();
    }

    /**
     * We have a click.
     *
     * @param v the clicked view
     */
    @Override
    public void onClick(final View v) {
        // The order of checks matters. Any view with a non-null tag is handled in the tag branch,
        // so the set and refresh buttons are reached only while their tag is null. Tags that are
        // not Wifi are ignored.
        if (v.getId() == searchButton.getId()) {
            showWifiSearch();
        } else if (v.getTag() != null) {
            if (v.getTag() instanceof Wifi) {
                selectedNetwork = (Wifi) v.getTag();
                // Open networks skip the password page and save at once.
                if(selectedNetwork.isEncrypted()){
                    showPasswordInput();
                } else {
                    saveWifi();
                }
            }
        } else if (v.getId() == setWifiButton.getId()) {
            clearPasswordFocus();
            saveWifi();
        } else if (v.getId() == refreshButton.getId()) {
            // The list is emptied at once, so it stays empty until a running or new scan delivers
            // results.
            wlanListLayout.removeAllViews();
            startWifiSearch();
        }
    }

    /**
     * Save the wifi configuration
     */
    public void saveWifi() {
        // Without the password box nothing happens at all, not even for open networks.
        if (passwordBox != null) {
            final String pswKey = passwordBox.getText().toString().trim();
            passwordBox.clearFocus();
            // Only encrypted networks need a key. An open network passes with an empty pswKey and
            // goes straight to the confirmation dialog.
            if (selectedNetwork.isEncrypted() && StringUtil.IsNullOrEmpty(pswKey)) {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.wifi_pw_required));
            } else {
                // A new listener is bound to this fragment for each save attempt.
                wifiChangeListener = new WifiChangeClickListener(this);
                final OkCancelDialogFragment setWifiDialog = new OkCancelDialogFragment();
                setWifiDialog.setTitle(Strings.Get(R.string.wifiOffWarningTitle))
                        .setText(Strings.Get(R.string.wifiOffWarning))
                        .setOkCancelListener(wifiChangeListener);
                EventBus.getDefault().post(new ShowDialogEvent(setWifiDialog));
            }
            // Set the key
            if (selectedNetwork instanceof Psk) {
                ((Psk) selectedNetwork).setPsk(pswKey);
            } else if (selectedNetwork instanceof Wep) {
                ((Wep) selectedNetwork).setWepKey1(pswKey);
                ((Wep) selectedNetwork).setDefaultKey(0);
            }
        }
    }

    /**
     * The Class WifiChangeClickListener.
     */
    public static class WifiChangeClickListener extends DisposableCallback<CameraWifiSetupFragment> implements OkCancelDialogFragment.OnOkCancelClickListener {

        public WifiChangeClickListener(@Nullable CameraWifiSetupFragment fragment) {
            super(fragment);
        }

        @Override
        public void onCancel() {
            final CameraWifiSetupFragment fragment = getReference();
            if (fragment != null) {
                // Cancelling the change dialog leaves the setup page through the "GoBackwards"
                // action.
                fragment.invokeAction("GoBackwards");
            }
        }

        @Override
        public void onOk() {
            final CameraWifiSetupFragment fragment = getReference();

            // A confirmation that arrives while another task runs is dropped without feedback. The
            // switch state is copied into wifiEnabled before the task starts.
            if ((fragment != null) &&
                    (fragment.currentTask == null)) {
                fragment.wifiEnabled = fragment.wifiSwitch.isChecked();
                fragment.currentTask = fragment.getSetWifiPasswordTask(fragment);
                fragment.currentTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
            }
        }
    }

    /**
     * The wifi change dialog listener
     */
    public WifiChangeClickListener wifiChangeListener;

    /**
     * The Class WifiOffClickListener.
     */
    public static class WifiOffClickListener extends DisposableCallback<CameraWifiSetupFragment> implements OkCancelDialogFragment.OnOkCancelClickListener {

        public WifiOffClickListener(@Nullable CameraWifiSetupFragment fragment) {
            super(fragment);
        }

        @Override
        public void onCancel() {
            final CameraWifiSetupFragment fragment = getReference();
            if (fragment != null) {
                // The switch was already toggled when this dialog opened, so cancelling flips it
                // back. If this change reached onWifiSwitchChanged, another dialog would open.
                fragment.wifiSwitch.setCheckedSilently(!fragment.wifiSwitch.isChecked());
            }
        }

        @Override
        public void onOk() {
            final CameraWifiSetupFragment fragment = getReference();

            if ((fragment != null) &&
                    (fragment.currentTask == null)) {
                fragment.wifiEnabled = fragment.wifiSwitch.isChecked();
                fragment.currentTask = fragment.getSetWifiOnOffTask(fragment);
                fragment.currentTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
            }
        }
    }

    /**
     * The wifi off dialog listener
     */
    public WifiOffClickListener wifiOffListener;

    /**
     * Is called whenever the wifi on/off switch is changed
     *
     * @param checkbox   the wifi on/off switch
     * @param isOnOffBtn the new checked state
     */
    private void onWifiSwitchChanged(final SwitchButton checkbox,
                                     final boolean isOnOffBtn) {
        // Every change of the switch, in either direction, asks for confirmation first. The
        // arguments are not used.
        saveWifiEnabled();
    }

    /**
     * Save wifi state
     */
    public void saveWifiEnabled() {
        // This listener is created once and reused for every on/off dialog. The wifi change
        // listener, by contrast, is replaced on each save.
        if (wifiOffListener == null) {
            wifiOffListener = new WifiOffClickListener(this);
        }
        final OkCancelDialogFragment dlg = new OkCancelDialogFragment();
        dlg.setText(Strings.Get(R.string.wifiOffWarning))
                .setTitle(Strings.Get(R.string.wifiOffWarningTitle))
                .setOkCancelListener(wifiOffListener);
        EventBus.getDefault().post(new ShowDialogEvent(dlg));
    }

    /**
     * Shows the wifi search UI
     */
    public void showWifiSearch() {
        // Default Einstellung
        passwordLayout.setVisibility(View.GONE);
        // Only the scan list is visible after this; the password and status views are hidden.
        wifiListLayout.setVisibility(View.VISIBLE);
        wifiStatusLayout.setVisibility(View.GONE);

        // Falls noch nicht geschehen, WLANs auslesen
        if (!hasWlans) {
            startWifiSearch();
        }
    }

    /**
     * Shows the wifi status UI
     */
    public void showWifiStatus() {
        // Default Einstellung
        wifiListLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        wifiStatusLayout.setVisibility(View.VISIBLE);

        // Fill items
        ssidText.setText(selectedNetwork.getSSID());
        ipAddressText.setText(selectedNetwork.getIP());
        statusText.setText(selectedNetwork.getConnectionState());
        encryptionText.setText(selectedNetwork.getEncryptionString());
        // The switch is set without going through the change listener path, so showing the status
        // does not open the on/off dialog.
        wifiSwitch.setCheckedSilently(wifiEnabled);
    }

    /**
     * Defines a WLAN scanning task.
     */
    public static abstract class SearchWifiTask extends SimpleWifiSetupTask {
        /**
         * WLAN Liste
         */
        public final ConcurrentArrayList<String> results = new ConcurrentArrayList<>();

        /**
         * Erstellt eine neue WLAN scannen Task.
         */
        public SearchWifiTask(@Nullable CameraWifiSetupFragment fragment) {
            super(fragment);
        }

        @Override
        public void runOnMainThread(final boolean result,
                                    final @Nullable CameraWifiSetupFragment fragment) {
            super.runOnMainThread(result, fragment);
            if (fragment != null) {
                if (result) {
                    // Zeige die WLANs an
                    fragment.showWlans(results);
                } else {
                    // Raise a toast message
                    EventBus.getDefault().post(ToastEvent.CreateError(R.string.wifi_list_not_found));
                }
                // Clearing the field lets startWifiSearch begin a new scan. It is cleared on
                // failure as well.
                fragment.searchTask = null;
            }
            // The task disposes itself once its result has been handled on the main thread.
            this.dispose();
        }
    }

    /**
     * Defines a task to get the current camera Wifi connectivity state.
     */
    public static abstract class GetWifiConfigTask extends SimpleWifiSetupTask {

        /**
         * The wifi status
         */
        public Wifi network;

        /**
         * The wifi on/off status
         */
        public boolean isWifiEnabled;

        /**
         * The boolean outParam to test for task success/failure
         */
        public final AtomicBoolean result = new AtomicBoolean(false);

        /**
         * Creates a Wifi state task
         *
         * @param fragment the parent fragment
         */
        public GetWifiConfigTask(@Nullable CameraWifiSetupFragment fragment) {
            super(fragment);
            // The fragment is dereferenced here, so despite the annotation it must be non-null
            // when this task is created. The task keeps the network reference it sees at that
            // moment.
            network = fragment.selectedNetwork;
        }

        @Override
        public void runOnMainThread(final boolean outParam_result,
                                    final @Nullable CameraWifiSetupFragment fragment) {
            super.runOnMainThread(outParam_result, fragment);

            // The same success flag is passed in and stored in result.
            if (this.result.get() ^ outParam_result) {
                getLogTag();
            }
            if (fragment != null) {
                if (outParam_result) {
                    // Save wifi settings
                    fragment.wifiEnabled = isWifiEnabled;
                    fragment.selectedNetwork = network;
                    // A network without an SSID counts as not configured, so the scan list is
                    // shown instead.
                    if (fragment.selectedNetwork != null &&
                            !StringUtil.IsNullOrEmpty(fragment.selectedNetwork.getSSID())) {
                        fragment.showWifiStatus();
                    } else {
                        fragment.showWifiSearch();
                    }
                } else {
                    // Raise a toast message
                    EventBus.getDefault().post(ToastEvent.CreateError(R.string.wifi_state_not_found));
                }

                // Clearing currentTask lets onStart and the dialog listeners start the next task.
                fragment.currentTask = null;
            }
            this.dispose();
        }
    }

    /**
     * Gets the wifi configuration task.
     *
     * @param fragment the parent fragment
     * @return the task instance
     */
    public abstract GetWifiConfigTask getWifiConfigTask(@Nullable CameraWifiSetupFragment fragment);

    /**
     * Defines a task to set the camera wifi password.
     */
    public static abstract class SetWifiPasswordTask extends SimpleWifiSetupTask {

        /**
         * The network to configure
         */
        public Wifi network;

        /**
         * The boolean outParam to test for task success/failure
         */
        public final AtomicBoolean result = new AtomicBoolean(false);

        /**
         * Creates a Wifi set password task
         *
         * @param fragment the parent fragment
         */
        public SetWifiPasswordTask(@Nullable CameraWifiSetupFragment fragment) {
            super(fragment);
            // The fragment must be non-null here too. The network to configure is fixed at
            // construction, so its key must already be set by saveWifi.
            network = fragment.selectedNetwork;
        }

        @Override
        public void runOnMainThread(final boolean res,
                                    final @Nullable CameraWifiSetupFragment fragment) {
            super.runOnMainThread(res, fragment);
            if (fragment != null) {
                if (!res) {
                    // Raise a toast message
                    EventBus.getDefault().post(ToastEvent.CreateError(R.string.wifi_config_failed));
                }
                // A failed write only raises a toast. The UI page is left unchanged either way.
                fragment.currentTask = null;
            }
            this.dispose();
        }
    }

    /**
     * Gets the set wifi password task.
     *
     * @param fragment the parent fragment
     * @return the task instance
     */
    public abstract SetWifiPasswordTask getSetWifiPasswordTask(@Nullable CameraWifiSetupFragment fragment);

    /**
     * Defines a task to switch the camera wifi on or off.
     */
    public static abstract class SetWifiEnabledTask extends SimpleWifiSetupTask {

        /**
         * The network taken over by the fragment when the task finishes
         */
        public Wifi network;

        /**
         * Creates a Wifi on/off task
         *
         * @param fragment the parent fragment
         */
        public SetWifiEnabledTask(@Nullable CameraWifiSetupFragment fragment) {
            super(fragment);
        }

        @Override
        public void runOnMainThread(final boolean res,
                                    final @Nullable CameraWifiSetupFragment fragment) {
            super.runOnMainThread(res, fragment);
            if (fragment != null) {
                if (!res) {
                    getLogTag();
                    fragment.wifiEnabled = !fragment.wifiEnabled;
                    fragment.wifiSwitch
                            .setCheckedSilently(fragment.wifiEnabled);
                }
                // The task's network is taken over whether or not the task succeeded.
                fragment.selectedNetwork = network;
                fragment.currentTask = null;
            }
            this.dispose();
        }
    }

    /**
     * Gets the set wifi on/off task.
     *
     * @param fragment the parent fragment
     * @return the task instance
     */
    public abstract SetWifiEnabledTask getSetWifiOnOffTask(@Nullable CameraWifiSetupFragment fragment);

    /**
     * Creates a new wifi instance from String
     *
     * @param params the string representation
     * @return a new wifi instance
     */
    public abstract Wifi createFromString(final String params);

    /**
     * Defines a simple wrapper for a wifi setup task.
     */
    public static abstract class SimpleWifiSetupTask extends SimpleAsyncTask<CameraWifiSetupFragment, Void> {

        /**
         * Creates a wifi setup task
         *
         * @param fragment the parent fragment
         */
        public SimpleWifiSetupTask(@Nullable CameraWifiSetupFragment fragment) {
            super(fragment);
        }

        /**
         * The busy overlay is shown before every setup task. Start-up never fails here.
         */
        @Override
        public boolean initialize(final @Nullable CameraWifiSetupFragment fragment) {
            if ((fragment != null) &&
                    (getBusyLayout(fragment) != null)) {
                getBusyLayout(fragment).setBusy(true);
            }
            return true;
        }

        /**
         * Subclasses must call this so the busy overlay set in initialize is cleared again.
         */
        @Override
        @CallSuper
        public void runOnMainThread(final boolean result,
                                    final @Nullable CameraWifiSetupFragment fragment) {
            if ((fragment != null) &&
                    (getBusyLayout(fragment) != null)) {
                getBusyLayout(fragment).setBusy(false);
            }
        }
    }

    /**
     * Creates the wifi search task.
     *
     * @param fragment the parent fragment
     * @return the task instance
     */
    public abstract SearchWifiTask getSearchTask(@Nullable CameraWifiSetupFragment fragment);


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the view itself.
        return inflater.inflate(R.layout.camera_wifi_setup_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Zuweisen aller UI Elements
        wifiListLayout = (ViewGroup) findViewById(R.id.wifiList);
        wifiStatusLayout = (ViewGroup) findViewById(R.id.wifiStatusLayout);
        swbLayout = (ViewGroup) findViewById(R.id.swbLayout);
        passwordLayout = (ViewGroup) findViewById(R.id.passLayout);
        passwordBox = (PasswordBox) findViewById(R.id.edtWifiKey);
        statusText = (TextView) findViewById(R.id.txtStatus);
        ipAddressText = (TextView) findViewById(R.id.txtIPAdr);
        ssidText = (TextView) findViewById(R.id.txtSSID);
        encryptionText = (TextView) findViewById(R.id.txtEnc);

        // Header initialisieren
        initHeader((ViewGroup) findViewById(R.id.headerWifiLayout), R.string.setup_wireless,
                R.string.choose_wlan);
        initHeader((ViewGroup) findViewById(R.id.headerPwLayout), R.string.password_required,
                R.string.please_enter_wifikey);

        busyLayout = (BusyLayout) findViewById(R.id.bulMain);

        // Wlan on/off listener bem Onkeln
        wifiSwitch = (SwitchButton) findViewById(R.id.swbEnabled);
        if (wifiSwitch != null) {
            wifiSwitch.setOnCheckedChangeListener((checkbox, isOnOffBtn) -> onWifiSwitchChanged(checkbox, isOnOffBtn));
        }

        // Wlan Daten setzen Button bem Onkeln
        setWifiButton = (Button) findViewById(R.id.btnSetWifi);
        if (setWifiButton != null) {
            setWifiButton.setOnClickListener(this);
        }

        // WLAN Liste neu scannen Button bem Onkeln
        refreshButton = (LinearButtonLayout) findViewById(R.id.btnRefresh);
        if (refreshButton != null) {
            refreshButton.setOnClickListener(this);
        }

        searchButton = (ImageView) findViewById(R.id.btnSearch);
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }

        wlanListLayout = (ViewGroup) findViewById(R.id.lstWlans_dh);
    }

    /**
     * Is called on start
     */
    @Override
    public void onStart() {
        super.onStart();
        // The configuration is fetched on every start, because onPause drops any task that was
        // left running.
        if (currentTask == null) {
            currentTask = getWifiConfigTask(this);
            currentTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
    }

    /**
     * Is called on pause
     */
    @Override
    public void onPause() {
        // Tasks are cancelled without interrupting them, then disposed and dropped. This lets
        // onStart and startWifiSearch start fresh ones later.
        if (currentTask != null) {
            currentTask.cancel(false);
            currentTask.dispose();
            currentTask = null;
        }

        if (searchTask != null) {
            searchTask.cancel(false);
            searchTask.dispose();
            searchTask = null;
        }
        super.onPause();
    }

    /**
     * Is called on destroyed view
     */
    @Override
    public void onDestroyView() {
        // The same cleanup as in onPause; after a pause the fields are already null and this is
        // skipped.
        if (currentTask != null) {
            currentTask.cancel(false);
            currentTask.dispose();
            currentTask = null;
        }

        if (searchTask != null) {
            searchTask.cancel(false);
            searchTask.dispose();
            searchTask = null;
        }

        // Listeners of dialogs that are still open are disposed together with the view.
        if (wifiChangeListener != null) {
            wifiChangeListener.dispose();
        }

        if (wifiOffListener != null) {
            wifiOffListener.dispose();
            wifiOffListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Shows the WiFi list
     *
     * @param newWlanList the WiFi list
     */
    public void showWlans(final List<String> newWlanList) {
        if (wlanListLayout != null) {
            final LayoutInflater inflater = LayoutInflater.from(wlanListLayout
                    .getContext());

            if (inflater == null) {
                return;
            }

            // hasWlans is reset before rebuilding. It becomes true only for a non-empty list, so
            // after an empty or failed scan showWifiSearch scans again.
            wlanListLayout.removeAllViews();
            hasWlans = false;
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if ((newWlanList != null) &&
                    (newWlanList.size() > 0)) {
                // Rows are added in the order the camera delivered them.
                for (final String row : newWlanList) {
                    final View vwWlanEntry = createWifiRow(inflater, row);

                    if (vwWlanEntry != null) {
                        wlanListLayout.addView(vwWlanEntry, layoutParams);
                    }
                }
                hasWlans = true;
            } else {
                // Raise a toast message
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.wifi_none_found));
            }
        }

    }

    /**
     * Gets the layout for busy mode
     *
     * @param fragment the parent fragment
     * @return the layout
     */
    public static BusyLayout getBusyLayout(CameraWifiSetupFragment fragment) {
        return fragment.busyLayout;
    }

    /**
     * Gets the wifi switch.
     *
     * @param fragment the parent fragment
     * @return the wifiSwitch
     */
    public static SwitchButton getWifiSwitch(CameraWifiSetupFragment fragment) {
        return fragment.wifiSwitch;
    }

    /**
     * Gets the log tag.
     *
     * @return the logTag
     */
    static String getLogTag() {
        return logTag;
    }

    /**
     * Gets the selected network.
     *
     * @return the selectedNetwork
     */
    public Wifi getSelectedNetwork() {
        return selectedNetwork;
    }

    /**
     * Sets the selected network.
     *
     * @param selectedNetwork the selectedNetwork to set
     */
    public void setSelectedNetwork(Wifi selectedNetwork) {
        this.selectedNetwork = selectedNetwork;
    }

    /**
     * Checks if is wifi enabled.
     *
     * @return the wifiEnabled
     */
    public boolean isWifiEnabled() {
        return wifiEnabled;
    }


}
