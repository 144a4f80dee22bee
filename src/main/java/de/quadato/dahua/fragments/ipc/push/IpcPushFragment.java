/*
 * Lets the user switch push notifications on or off for the active user, pick which device events
 * trigger them, and remove device registrations. It also warns about system restrictions that
 * could block delivery. On resume, LoginTask logs in through DahuaSdk in the background; on
 * success a DahuaPushNotification is created, and its registration callbacks take a FragmentData
 * snapshot and refresh the switches. Event switches edit the notification's channels directly and
 * the master switch drives all of them. Leaving with differences from the snapshot opens a save
 * dialog, and confirming it registers or unregisters. Static nested listeners reach the fragment's
 * fields only through the static helpers, and onDestroyView disposes them all.
 */
package de.quadato.dahua.fragments.ipc.push;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.AndroidSettings;
import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.core.push.PushEvent;
import de.quadato.common.core.push.PushType;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCLogin;
import de.quadato.dahua.push.DahuaPushNotification;
import de.quadato.dahua.push.PushSubscription;
import de.quadato.dahua.sdk.DahuaSdk;

import java.util.Arrays;

/**
 * Implements the interception listener so a "Login" action first stops the pending login task and
 * any SDK login that is running.
 */
public class IpcPushFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener {

    public View restrictedLayout;
    public Button gotoSettingsButton;
    public TextView restrictionsTitle;
    public TextView restrictionsText;
    /**
     * Holds the pushDetaillayout view. It is shown only while push is enabled or registered, and
     * updateSwitches replaces its content with an error when GCM is unavailable.
     */
    public ViewGroup detailLayout;
    public LinearLayout registrationsContainer;
    public RelativeLayout registeredLayout;
    public BusyLayout busyLayout;
    public SwitchButton pushEnabledSwitch;
    public Switch motionDetectionSwitch;
    public Switch virtualFenceSwitch;
    public Switch alarmRegionSwitch;
    public Switch humanDetectionSwitch;
    public Switch vehicleDetectionSwitch;
    public Switch audioDetectionSwitch;
    public Switch tamperSwitch;
    public Switch storageFailureSwitch;
    public CommonDialogView saveDialog;

    /**
     * True while a back navigation waits on the save dialog. A registration change or a declined
     * save then navigates back; cancelling the dialog or onPause clears it.
     */
    public boolean savePending = false;
    /**
     * Snapshot replaced on every registration change. It is null until the first one, and
     * hasUnsavedChanges treats null as changed.
     */
    public FragmentData fragmentData;

    /**
     * The listeners are kept as fields so onDestroyView can dispose each one.
     */
    public TitlebarClickListener titlebarListener;
    public SaveClickListener saveListener;
    public DeleteRegistrationClickListener deleteRegistrationListener;
    public SwitchPushEnabledListener pushEnabledListener;
    public SwitchEventListener switchEventListener;
    public RestrictionsButtonClickListener restrictionsButtonListener;
    public RegistrationChangedListener registrationListener;
    /**
     * Set by onResume. It is cleared by LoginTask when it finishes, by onPause, and by a "Login"
     * interception.
     */
    public LoginTask loginTask;
    /**
     * Created lazily by refreshPushNotification and kept in this field afterwards;
     * SwitchEventListener ignores switch changes while it is null.
     */
    public DahuaPushNotification pushNotification;
    /**
     * startRestrictionsUpdate cancels the previous task before replacing it.
     */
    public UpdateRestrictionsTask updateRestrictionsTask;

    public static IpcPushFragment newInstance() {
        
        // Creates the fragment with an empty argument bundle; nothing in this class reads
        // arguments back.
        IpcPushFragment fragment = new IpcPushFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    
    }

    //region Private Functions
    public final boolean hasUnsavedChanges() {
        // A missing snapshot counts as changed, so a back press before the first registration
        // callback still opens the save dialog when one exists.
        FragmentData data = fragmentData;
        if (null == data)
            return true;
        else return data.hasChanged(this);
    }

    public final void showError(@NonNull ViewGroup container, String errorText) {
        // Replaces every child of the container with the inflated error_layout, then puts the text
        // into its txtErrorText view if that view exists.
        container.removeAllViews();
        View inflated = getLayoutInflater().inflate(R.layout.error_layout, container, true);
        TextView errorTextView = inflated.findViewById(R.id.txtErrorText);
        if (null != errorTextView)
            errorTextView.setText(errorText);
    }

    public final void toggleRegistration() {
        // Applies the master switch: checked registers, unchecked unregisters. It does nothing
        // without both the notification and the switch. Busy stays on until
        // RegistrationChangedListener clears it after the notification reports back.
        if (null != pushNotification && null != pushEnabledSwitch) {
            MiscUtil.UpdateBusy(busyLayout, true);
            if (pushEnabledSwitch.isChecked()) {
                pushNotification.register();
            } else {
                pushNotification.unregister();
            }
        }
    }

    public final void reloadPushNotification() {
        // Passes false, so an existing notification is reused as is; only the first call creates
        // and updates one.
        refreshPushNotification(false);
    }

    public final void refreshPushNotification(boolean forceUpdate) {
        // Busy is turned on first. In the two update branches it stays on until
        // onRegistrationChanged clears it; the reuse branch clears it right away.
        MiscUtil.UpdateBusy(busyLayout, true);
        if (null == pushNotification) {
            // The listener is attached before update so that the first registration result reaches
            // this fragment.
            pushNotification = new DahuaPushNotification(ProfilesManager.GetActiveUser());
            pushNotification.setOnRegistrationChanged(registrationListener);
            pushNotification.update(getContext());
        } else if (forceUpdate) {
            pushNotification.update(getContext());
        } else {
            MiscUtil.UpdateBusy(busyLayout, false);
        }
    }

    public final void populateRegistrations() {
        if (null != registrationsContainer) {
            // Rebuilds the list from scratch on every call, so repeated subscription callbacks
            // never duplicate rows.
            registrationsContainer.removeAllViews();

            for (PushSubscription subscription : pushNotification.getSubscriptions()) {
                View row = LayoutInflater.from(getContext()).inflate(R.layout.list_row_ipc_registration, null, false);

                TextView registrationType = row.findViewById(R.id.txtRegistrationType);
                // The label is the android string for Android subscriptions and the apple string
                // for any other type. The this_device string is appended when the subscription
                // belongs to the current device.
                MiscUtil.UpdateText(registrationType, Strings.Get(subscription.getType() == PushType.Android ? R.string.android : R.string.apple) + (subscription.isCurrent() ? Strings.Get(R.string.this_device) : ""));
                Button delButton = row.findViewById(R.id.btnDelRegistration);
                if (null != delButton) {
                    // The subscription is stored as the button tag so
                    // DeleteRegistrationClickListener can unregister just that entry; the row
                    // buttons and the list-wide delete button share one listener.
                    delButton.setTag(subscription);
                    delButton.setOnClickListener(deleteRegistrationListener);
                }
                registrationsContainer.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Adding or removing rows changes the content height, so the snap stops are reset and
            // a new layout is forced.
            SnapScrollView ssv = findViewById(R.id.ssvPush);
            if (null != ssv) {
                ssv.setStopViews(restrictedLayout, detailLayout, registeredLayout);
                ssv.forceLayout();
            }
        }
    }

    public final void startRestrictionsUpdate() {
        // Cancelling first stops an older, slower task from showing its result after a newer one,
        // because UpdateRestrictionsTask checks isCancelled before applying.
        if (null != updateRestrictionsTask)
            updateRestrictionsTask.cancel();

        updateRestrictionsTask = new UpdateRestrictionsTask(this);
        updateRestrictionsTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
    }

    public final void updateRestrictionsView(int restrictionsFlags) {
        // Only one restriction is explained at a time, the one AndroidSettings.FirstFlag picks.
        // For example, flags 5 combine 1 and 4, and whichever of them FirstFlag returns decides
        // between the notifications-disabled and the battery-optimization texts.
        if (0 != restrictionsFlags) {
            // we have restrictions
            int restriction = AndroidSettings.FirstFlag(restrictionsFlags);
            // We have restrictions, show appropriate text and settings
            switch (restriction) {
                // Flags 1 and 8 share the notifications-disabled texts. The button label is the
                // power manager title for flags 2 and 4 and the settings title for the rest.
                case 1:
                case 8:
                    MiscUtil.UpdateText(restrictionsTitle, Strings.Get(R.string.notifications_disabled));
                    MiscUtil.UpdateText(restrictionsText, Strings.Get(R.string.notifications_disabled_explanation));
                    MiscUtil.UpdateText(gotoSettingsButton, Strings.Get(R.string.settings_title));
                    break;

                case 2:
                    MiscUtil.UpdateText(restrictionsTitle, Strings.Get(R.string.backgroundtasks_not_permitted));
                    MiscUtil.UpdateText(restrictionsText, Strings.Get(R.string.background_restriction_explanation));
                    MiscUtil.UpdateText(gotoSettingsButton, Strings.Get(R.string.powermanager));
                    break;

                case 4:
                    MiscUtil.UpdateText(restrictionsTitle, Strings.Get(R.string.battery_optimization_enabled));
                    MiscUtil.UpdateText(restrictionsText, Strings.Get(R.string.battery_optimization_enabled_explanation));
                    MiscUtil.UpdateText(gotoSettingsButton, Strings.Get(R.string.powermanager));
                    break;

                case 16:
                    MiscUtil.UpdateText(restrictionsTitle, Strings.Get(R.string.no_notification_access));
                    MiscUtil.UpdateText(restrictionsText, Strings.Get(R.string.no_notification_access_explanation));
                    MiscUtil.UpdateText(gotoSettingsButton, Strings.Get(R.string.settings_title));
                    break;

                case 32:
                    MiscUtil.UpdateText(restrictionsTitle, Strings.Get(R.string.no_overlay_access));
                    MiscUtil.UpdateText(restrictionsText, Strings.Get(R.string.no_overlay_access_explanation));
                    MiscUtil.UpdateText(gotoSettingsButton, Strings.Get(R.string.settings_title));
                    break;

                case 64:
                    MiscUtil.UpdateText(restrictionsTitle, Strings.Get(R.string.unused_apps_active));
                    MiscUtil.UpdateText(restrictionsText, Strings.Get(R.string.unused_apps_active_explanation));
                    MiscUtil.UpdateText(gotoSettingsButton, Strings.Get(R.string.settings_title));
                    break;
            }

            // The chosen flag goes into the button tag so RestrictionsButtonClickListener targets
            // the restriction shown on screen. A flag that matches no case leaves the previous
            // texts in place but still updates the tag.
            gotoSettingsButton.setTag(restriction);
        }
        // Runs even for flags 0, so a cleared restriction hides the panel. The warning is visible
        // only when some restriction exists and the master switch is on.
        MiscUtil.UpdateVisibility(restrictedLayout, (0 != restrictionsFlags && pushEnabledSwitch != null && pushEnabledSwitch.isChecked()));
    }

    public final void updateSwitches() {
        // Without GCM the master switch is disabled and the detail area is replaced by an error
        // message; the event switches keep their state.
        MiscUtil.UpdateEnabled(pushEnabledSwitch, ProfilesManager.IsGcmAvailable());

        if (ProfilesManager.IsGcmAvailable()) {
            // The switches mirror the notification's current state: the master switch from
            // isRegistered, and each event switch from whether contains() reports its event.
            if (null != pushEnabledSwitch)
                pushEnabledSwitch.setCheckedSilently(pushNotification.isRegistered());
            // The virtual fence and alarm region rows both depend on supportsIvsEvents. The
            // motion, tamper and storage rows are always shown, and the audio row shows when
            // either audio capability is reported.
            if (null != virtualFenceSwitch) {
                View layout = findViewById(R.id.virtualFenceEventLayout);
                MiscUtil.UpdateVisibility(layout, pushNotification.supportsIvsEvents());
                virtualFenceSwitch.setCheckedSilently(pushNotification.contains(PushEvent.VirtualFence));
            }
            if (null != alarmRegionSwitch){
                final View layout = findViewById(R.id.alarmRegionEventLayout);
                MiscUtil.UpdateVisibility(layout, pushNotification.supportsIvsEvents());
                alarmRegionSwitch.setCheckedSilently(pushNotification.contains(PushEvent.AlarmRegion));
            }
            if (null != motionDetectionSwitch) {
                final View layout = findViewById(R.id.motionDetectionLayout);
                MiscUtil.UpdateVisibility(layout, true);
                motionDetectionSwitch.setCheckedSilently(pushNotification.contains(PushEvent.VideoMotion));
            }
            if (null != humanDetectionSwitch) {
                final View layout = findViewById(R.id.humanDetectionLayout);
                MiscUtil.UpdateVisibility(layout, pushNotification.supportsHumanDetection());
                humanDetectionSwitch.setCheckedSilently(pushNotification.contains(PushEvent.HumanDetection));
            }
            if (null != vehicleDetectionSwitch) {
                final View layout = findViewById(R.id.vehicleDetectionLayout);
                MiscUtil.UpdateVisibility(layout, pushNotification.supportsVehicleDetection());
                vehicleDetectionSwitch.setCheckedSilently(pushNotification.contains(PushEvent.VehicleDetection));
            }
            if (null != audioDetectionSwitch){
                final View layout = findViewById(R.id.audioDetectionLayout);
                MiscUtil.UpdateVisibility(layout, pushNotification.supportsAudioAnomalyDetection() || pushNotification.supportsAudioIntensityDetection());
                audioDetectionSwitch.setCheckedSilently(pushNotification.contains(PushEvent.AudioDetection));
            }
            if (null != tamperSwitch) {
                final View layout = findViewById(R.id.tamperDetectionLayout);
                MiscUtil.UpdateVisibility(layout, true);
                tamperSwitch.setCheckedSilently(pushNotification.contains(PushEvent.VideoBlind));
            }
            if (null != storageFailureSwitch) {
                final View layout = findViewById(R.id.storageFailureLayout);
                MiscUtil.UpdateVisibility(layout, true);
                storageFailureSwitch.setCheckedSilently(pushNotification.contains(PushEvent.StorageFailure));
            }

            View detailView = findViewById(R.id.pushDetaillayout);
            // The event list shows only while registered, which matches what
            // SwitchPushEnabledListener does when the user flips the master switch.
            MiscUtil.UpdateVisibility(detailView, pushNotification.isRegistered());

            // The registrations list is filled and shown only when the notification supports
            // managing registrations; otherwise its layout stays hidden.
            if (pushNotification.supportsRegistrationsManagement())
                populateRegistrations();

            View registrationView = findViewById(R.id.ipc_push_registeredLayout);
            MiscUtil.UpdateVisibility(registrationView, pushNotification.supportsRegistrationsManagement());
        } else showError(detailLayout, Strings.Get(R.string.google_play_not_available));
        // Showing or hiding sections moves their positions, so the snap stops are set again after
        // the visibility changes.
        SnapScrollView ssv = findViewById(R.id.ssvPush);
        if (null != ssv) {
            ssv.setStopViews(restrictedLayout, detailLayout, registeredLayout);
            ssv.forceLayout();
        }
    }

    //endregion

    //region LAYOUT
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching; the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ipc_push_screen, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only looks up views and attaches listeners; loading the data starts in onResume.
        super.onViewCreated(view, savedInstanceState);

        TitleBarView titleBar = findViewById(R.id.titleBar);
        if (null != titleBar) {
            titlebarListener = new TitlebarClickListener(this);
            titleBar.setTitlebarCallback(titlebarListener);
        }
        busyLayout = findViewById(R.id.bulPush);
        restrictedLayout = findViewById(R.id.push_restrictedLayout);
        // This local variable points at pushLayout and serves only as the first snap stop below.
        // The field of the same name is filled from pushDetaillayout.
        View detailLayout = findViewById(R.id.pushLayout);
        registeredLayout = findViewById(R.id.ipc_push_registeredLayout);
        registrationsContainer = findViewById(R.id.ipc_registrationsContainer);
        pushEnabledSwitch = findViewById(R.id.swiPushEnabled);
        this.detailLayout = findViewById(R.id.pushDetaillayout);

        if (null != pushEnabledSwitch) {
            pushEnabledListener = new SwitchPushEnabledListener(this);
            pushEnabledSwitch.setOnCheckedChangeListener(pushEnabledListener);
        }

        // One SwitchEventListener serves all eight event switches and tells them apart by view id.
        switchEventListener = new SwitchEventListener(this);

        motionDetectionSwitch = findViewById(R.id.swiMotionDetection);
        if (null !=motionDetectionSwitch)
            motionDetectionSwitch.setOnCheckedChangeListener(switchEventListener);
        
        virtualFenceSwitch = findViewById(R.id.swiVirtualFence);
        if (null != virtualFenceSwitch)
            virtualFenceSwitch.setOnCheckedChangeListener(switchEventListener);

        alarmRegionSwitch = findViewById(R.id.swiAlarmRegion);
        if (null != alarmRegionSwitch)
            alarmRegionSwitch.setOnCheckedChangeListener(switchEventListener);

        humanDetectionSwitch = findViewById(R.id.swiHumanDetection);
        if (null != humanDetectionSwitch)
            humanDetectionSwitch.setOnCheckedChangeListener(switchEventListener);
        
        vehicleDetectionSwitch = findViewById(R.id.swiVehicleDetection);
        if (null != vehicleDetectionSwitch)
            vehicleDetectionSwitch.setOnCheckedChangeListener(switchEventListener);
        
        audioDetectionSwitch = findViewById(R.id.swiAudioDetection);
        if (null != audioDetectionSwitch)
            audioDetectionSwitch.setOnCheckedChangeListener(switchEventListener);
        
        tamperSwitch = findViewById(R.id.swiTamper);
        if (null != tamperSwitch)
            tamperSwitch.setOnCheckedChangeListener(switchEventListener);

        storageFailureSwitch = findViewById(R.id.swiStorageFailure);
        if (null != storageFailureSwitch)
            storageFailureSwitch.setOnCheckedChangeListener(switchEventListener);

        registrationListener = new RegistrationChangedListener(this);
        // Attached again here because a notification kept from an earlier view would otherwise
        // still hold the listener that onDestroyView disposed.
        if (null != pushNotification)
            pushNotification.setOnRegistrationChanged(registrationListener);

        gotoSettingsButton = findViewById(R.id.btnGotoSettings);
        if (null != gotoSettingsButton) {
            restrictionsButtonListener = new RestrictionsButtonClickListener(this);
            gotoSettingsButton.setOnClickListener(restrictionsButtonListener);
        }

        restrictionsTitle = findViewById(R.id.txtRestrictionsTitle);
        restrictionsText = findViewById(R.id.txtRestrictionsText);

        // Until push data arrives, pushLayout is the only snap stop; updateSwitches and
        // populateRegistrations replace the stops later.
        SnapScrollView ssv = findViewById(R.id.ssvPush);
        if (null != ssv) {
            ssv.setStopViews(detailLayout);
            ssv.forceLayout();
        }

        saveDialog = findViewById(R.id.cdvDialog);
        if (null != saveDialog) {
            saveListener = new SaveClickListener(this);
            saveDialog.setSaveListener(saveListener);
        }

        // The same listener handles the list-wide delete button and the per-row buttons that
        // populateRegistrations adds.
        deleteRegistrationListener = new DeleteRegistrationClickListener(this);
        Button delList = findViewById(R.id.btnIpcDeleteList);
        if (null != delList)
            delList.setOnClickListener(deleteRegistrationListener);

    }

    //endregion

    //region Event-Listeners
    @Override
    public boolean intercept(@NonNull String action, @Nullable String identifier) {
        // Returns false in every case. For "Login" it first cancels and forgets the running
        // LoginTask, then cancels an ongoing SDK login or logs out an established one.
        return switch (action) {
            case "Login" -> {
                AsyncTask loginTask = this.loginTask;
                if (null != loginTask) {
                    loginTask.cancel(false);
                    this.loginTask = null;
                }
                DahuaIPCLogin ipcLogin = (DahuaIPCLogin) DahuaSdk.GetLogin(false);
                if (null != ipcLogin) {
                    if (ipcLogin.isLoggingIn())
                        ipcLogin.cancelLogin();

                    if (ipcLogin.isLoggedIn())
                        ipcLogin.logOut();
                }

                yield false;
            }
            default -> false;
        };
    }

    /**
     * Logs in through DahuaSdk on the async executor and, on success, loads the push notification
     * on the main thread. SimpleAsyncTask passes the fragment into each step, and each step treats
     * null as nothing to do.
     */
    public static class LoginTask extends SimpleAsyncTask<IpcPushFragment, Void> {
        public DahuaIPCLogin login;

        @Override
        public boolean initialize(@Nullable IpcPushFragment fragment) {
            // Busy is turned on at the start. A failed login clears it in runOnMainThread; a
            // successful one hands it to reloadPush and the registration callback.
            if (null != fragment){
                if (getBusyLayout(fragment) != null)
                    getBusyLayout(fragment).setBusy(true);
                return true;
            }else return false;
        }

        @Override
        public boolean runInBackground(@Nullable IpcPushFragment fragment, @NonNull Void... values) {
            if (null != fragment) {
                login = (DahuaIPCLogin) DahuaSdk.GetLogin(false);
                if (login != null) {
                    // When another login is already running, the task polls every 100 ms until
                    // that attempt ends. It then logs in only if that attempt did not succeed, and
                    // cancellation stops both the wait and the login.
                    if (!login.isLoggedIn() && !isCancelled()) {
                        while (login.isLoggingIn() && !isCancelled())
                            SystemClock.sleep(100);

                        if (!login.isLoggedIn() && !isCancelled()) login.logIn();
                    }
                    // Success needs a live session and no cancellation, so a task cancelled after
                    // logging in still reports false.
                    return login.isLoggedIn() && !isCancelled();
                } else return false;
            } else return false;
        }

        @Override
        public void runOnMainThread(boolean backgroundResult, @Nullable IpcPushFragment fragment) {
            if (null != fragment){
                // A cancelled task never reloads; it only clears busy. In both cases the
                // fragment's reference to this task is cleared afterwards.
                if (backgroundResult && !isCancelled())
                    reloadPush(fragment);
                else MiscUtil.UpdateBusy(getBusyLayout(fragment), false);

                setLoginTask(fragment, null);
            }
        }

        @Override
        public void onCancelled() {
            // Cancelling the task also aborts a login that is still in progress.
            if (null != login && login.isLoggingIn())
                login.cancelLogin();
            super.onCancelled();
        }

        public LoginTask(IpcPushFragment fragment) {
            super(fragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A login is attempted only when GCM is available, as in updateSwitches. Restrictions are
        // checked on every resume, so changes made in system settings show up on return.
        if (ProfilesManager.IsGcmAvailable()) {
            loginTask = new LoginTask(this);
            loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
        startRestrictionsUpdate();
    }

    @Override
    public void onPause() {
        // Cancels the background work and closes an open save dialog. savePending is reset so a
        // later registration callback does not navigate back from a paused screen.
        AsyncTask loginTask = this.loginTask;
        if (null != loginTask) {
            loginTask.cancel(false);
            this.loginTask = null;
        }
        CommonDialogView saveDialog = this.saveDialog;
        if (null != saveDialog && saveDialog.isSaveDialogShown()) {
            saveDialog.hideSaveDialog();
            savePending = false;
        }

        SimpleAsyncTask updateRestrictionsTask = this.updateRestrictionsTask;
        if (null != updateRestrictionsTask){
            updateRestrictionsTask.cancel();
            this.updateRestrictionsTask = null;
        }
        super.onPause();
    }

    @Override
    public boolean onBackKeyPressed() {
        // Always consumes the key. An open dialog is closed; otherwise the titlebar back logic
        // decides between the save dialog and going back.
        if (saveDialog != null && saveDialog.isSaveDialogShown()) {
            saveDialog.hideSaveDialog();
            return true;
        } else if (getView() != null)
            titlebarListener.onBackClick(getView(), this);
        return true;
    }

    @Override
    public void onDestroyView() {
        // Disposes and nulls every listener created in onViewCreated; the next onViewCreated
        // builds fresh ones.
        if (null != titlebarListener) {
            titlebarListener.dispose();
            titlebarListener = null;
        }
        if (null != saveListener) {
            saveListener.dispose();
            saveListener = null;
        }
        if (null != deleteRegistrationListener) {
            deleteRegistrationListener.dispose();
            deleteRegistrationListener = null;
        }
        if (null != pushEnabledListener) {
            pushEnabledListener.dispose();
            pushEnabledListener = null;
        }
        if (null != switchEventListener) {
            switchEventListener.dispose();
            switchEventListener = null;
        }
        if (null != restrictionsButtonListener) {
            restrictionsButtonListener.dispose();
            restrictionsButtonListener = null;
        }
        if (null != registrationListener){
            registrationListener.dispose();
            registrationListener = null;
        }
        super.onDestroyView();
    }

    /**
     * A back press with unsaved changes sets savePending and opens the save dialog. Otherwise, or
     * when there is no dialog, it invokes "GoBackwards" directly.
     */
    public static class TitlebarClickListener extends WeakOnTitlebarClickListener<IpcPushFragment> {

        @Override
        public void onBackClick(@NonNull View view, @Nullable IpcPushFragment fragment) {
            if (null != fragment) {
                if (checkUnsavedChanges(fragment) && getSaveDialog(fragment) != null) {
                    setSavePending(fragment, true);
                    CommonDialogView saveDlg = getSaveDialog(fragment);
                    saveDlg.showSaveDialog();
                } else fragment.invokeAction("GoBackwards");
            }
        }

        @Override
        public void onSaveClick(@NonNull View view, @Nullable IpcPushFragment fragment) {
            // Opens the dialog without setting savePending. Confirming then applies the setting
            // but stays on this screen, because onRegistrationChanged navigates only when
            // savePending is set.
            if (null != fragment && getSaveDialog(fragment) != null) {
                CommonDialogView saveDlg = getSaveDialog(fragment);
                saveDlg.showSaveDialog();
            }
        }

        public TitlebarClickListener(IpcPushFragment reference) {
            super(reference);
        }
    }

    /**
     * Save clicked listeners
     */
    public static class SaveClickListener extends WeakCommonDialogSaveListener<IpcPushFragment> {

        /**
         * Cancelling drops any pending back navigation before the base class handles the dialog.
         */
        @Override
        public void cancelSave(@NonNull CommonDialogView view, @Nullable IpcPushFragment fragment, @NonNull CommonDialogView.SavePurpose purpose) {
            if (null != fragment) {
                setSavePending(fragment, false);
            }
            super.cancelSave(view, fragment, purpose);
        }

        /**
         * Applies the master switch state. When savePending is set, the back navigation happens
         * later in onRegistrationChanged, once the registration result arrives.
         */
        @Override
        public void confirmSave(@NonNull CommonDialogView view, @Nullable IpcPushFragment fragment, @NonNull CommonDialogView.SavePurpose purpose) {
            if (null != fragment) {
                applyPushSetting(fragment);
            }
            view.hideSaveDialog();
        }

        /**
         * Goes back only when a back action opened the dialog; the master switch state is not
         * applied.
         */
        @Override
        public void declineSave(@NonNull CommonDialogView view, @Nullable IpcPushFragment fragment, @NonNull CommonDialogView.SavePurpose purpose) {
            if (null != fragment) {
                if (isSavePending(fragment)) {
                    setSavePending(fragment, false);
                    fragment.invokeAction("GoBackwards");
                }
            }
            view.hideSaveDialog();
        }

        public SaveClickListener(IpcPushFragment fragment) {
            super(fragment);
        }
    }

    public static class DeleteRegistrationClickListener extends WeakOnClickListener<IpcPushFragment> {

        @Override
        public void onClick(@NonNull View view, @Nullable IpcPushFragment fragment) {
            // The list-wide button unregisters all subscriptions through the notification. Any
            // other sender needs a PushSubscription tag from populateRegistrations, and other tags
            // are ignored. Busy stays on until a RegistrationChangedListener callback clears it.
            if (null != fragment) {
                if (view.getId() == R.id.btnIpcDeleteList) {
                    if (null != getPushNotification(fragment)) {
                        MiscUtil.UpdateBusy(getBusyLayout(fragment), true);
                        getPushNotification(fragment).unregisterAll();
                    }
                } else {
                    Object tag = view.getTag();
                    if (tag instanceof PushSubscription) {
                        MiscUtil.UpdateBusy(getBusyLayout(fragment), true);
                        ((PushSubscription) tag).unregister();
                    }
                }
            }
        }

        public DeleteRegistrationClickListener(IpcPushFragment fragment) {
            super(fragment);
        }
    }

    public static class SwitchPushEnabledListener extends DisposableCallback<IpcPushFragment> implements SwitchButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(SwitchButton button, boolean newValue) {
            // Flipping the master switch sets every event switch to the same value with
            // setChecked, so each change can reach SwitchEventListener and edit that event's
            // channels. Nothing is registered until the save dialog is confirmed.
            IpcPushFragment fragment = getReference();
            if (null != fragment) {
                if (getMotionDetectionSwitch(fragment) != null)
                    getMotionDetectionSwitch(fragment).setChecked(newValue);
                if (getVirtualFenceSwitch(fragment) != null)
                    getVirtualFenceSwitch(fragment).setChecked(newValue);
                if (getAlarmRegionSwitch(fragment) != null)
                    getAlarmRegionSwitch(fragment).setChecked(newValue);
                if (getHumanDetectionSwitch(fragment) != null)
                    getHumanDetectionSwitch(fragment).setChecked(newValue);
                if (getVehicleDetectionSwitch(fragment) != null)
                    getVehicleDetectionSwitch(fragment).setChecked(newValue);
                if (getAudioDetectionSwitch(fragment) != null)
                    getAudioDetectionSwitch(fragment).setChecked(newValue);
                if (getTamperSwitch(fragment) != null)
                    getTamperSwitch(fragment).setChecked(newValue);
                if (getStorageFailureSwitch(fragment) != null)
                    getStorageFailureSwitch(fragment).setChecked(newValue);

                // Detail visibility follows the switch at once, before any registration happens.
                MiscUtil.UpdateVisibility(findViewFor(fragment, R.id.pushDetaillayout), newValue);
                
                // Restrictions are read again because the warning panel depends on the master
                // switch.
                triggerRestrictionsUpdate(fragment);
            }
        }

        public SwitchPushEnabledListener(IpcPushFragment fragment) {
            super(fragment);
        }
    }

    public static class SwitchEventListener extends DisposableCallback<IpcPushFragment> implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean newValue) {
            // Maps the switch id to its PushEvent: switching on sets channel 0 for that event,
            // switching off calls clearChannels. These edits only touch the notification object
            // and count as unsaved until FragmentData.hasChanged sees them.
            final IpcPushFragment fragment = getReference();
            if (null != fragment && null != getPushNotification(fragment)) {
                int id = buttonView.getId();
                if (id == R.id.swiMotionDetection) {
                    if (newValue)
                        getPushNotification(fragment).setChannels(PushEvent.VideoMotion, 0);
                    else getPushNotification(fragment).clearChannels(PushEvent.VideoMotion);
                } else if (id == R.id.swiVirtualFence) {
                    if (newValue)
                        getPushNotification(fragment).setChannels(PushEvent.VirtualFence, 0);
                    else getPushNotification(fragment).clearChannels(PushEvent.VirtualFence);
                } else if (id == R.id.swiAlarmRegion) {
                    if (newValue)
                        getPushNotification(fragment).setChannels(PushEvent.AlarmRegion, 0);
                    else getPushNotification(fragment).clearChannels(PushEvent.AlarmRegion);
                } else if (id == R.id.swiHumanDetection) {
                    if (newValue)
                        getPushNotification(fragment).setChannels(PushEvent.HumanDetection, 0);
                    else getPushNotification(fragment).clearChannels(PushEvent.HumanDetection);
                } else if (id == R.id.swiVehicleDetection) {
                    if (newValue)
                        getPushNotification(fragment).setChannels(PushEvent.VehicleDetection, 0);
                    else getPushNotification(fragment).clearChannels(PushEvent.VehicleDetection);
                } else if (id == R.id.swiAudioDetection) {
                    if (newValue)
                        getPushNotification(fragment).setChannels(PushEvent.AudioDetection, 0);
                    else getPushNotification(fragment).clearChannels(PushEvent.AudioDetection);
                } else if (id == R.id.swiTamper) {
                    if (newValue)
                        getPushNotification(fragment).setChannels(PushEvent.VideoBlind, 0);
                    else getPushNotification(fragment).clearChannels(PushEvent.VideoBlind);
                } else if (id == R.id.swiStorageFailure) {
                    if (newValue)
                        getPushNotification(fragment).setChannels(PushEvent.StorageFailure, 0);
                    else getPushNotification(fragment).clearChannels(PushEvent.StorageFailure);
                }

                // When the toggled value disagrees with the master switch, the master switch is
                // recomputed as the OR of all event switches. Example: the master is on and motion
                // is turned off while tamper is still on, giving true, so the master stays on.
                // Turning off the last active event gives false and hides the detail list, and
                // turning one event on while the master is off gives true.
                if (getPushEnabledSwitch(fragment) != null && newValue != getPushEnabledSwitch(fragment).isChecked()) {
                    boolean hasAnyEventActive = false;
                    // Plain assignment on the first switch starts the OR and the rest combine with
                    // |=; a missing switch counts as off.
                    if (getMotionDetectionSwitch(fragment) != null)
                        hasAnyEventActive = getMotionDetectionSwitch(fragment).isChecked();
                    if (getVirtualFenceSwitch(fragment) != null)
                        hasAnyEventActive |= getVirtualFenceSwitch(fragment).isChecked();
                    if (getAlarmRegionSwitch(fragment) != null)
                        hasAnyEventActive |= getAlarmRegionSwitch(fragment).isChecked();
                    if (getHumanDetectionSwitch(fragment) != null)
                        hasAnyEventActive |= getHumanDetectionSwitch(fragment).isChecked();
                    if (getVehicleDetectionSwitch(fragment) != null)
                        hasAnyEventActive |= getVehicleDetectionSwitch(fragment).isChecked();
                    if (getAudioDetectionSwitch(fragment) != null)
                        hasAnyEventActive |= getAudioDetectionSwitch(fragment).isChecked();
                    if (getTamperSwitch(fragment) != null)
                        hasAnyEventActive |= getTamperSwitch(fragment).isChecked();
                    if (getStorageFailureSwitch(fragment) != null)
                        hasAnyEventActive |= getStorageFailureSwitch(fragment).isChecked();

                    getPushEnabledSwitch(fragment).setCheckedSilently(hasAnyEventActive);
                    MiscUtil.UpdateVisibility(findViewIn(fragment, R.id.pushDetaillayout), hasAnyEventActive);
                }

                // Restrictions are read again because the master switch may have changed above.
                triggerRestrictionsUpdate(fragment);
            }
        }

        public SwitchEventListener(IpcPushFragment fragment) {
            super(fragment);
        }
    }

    public static class RestrictionsButtonClickListener extends WeakOnClickListener<IpcPushFragment> {

        @Override
        public void onClick(@NonNull View button, @Nullable IpcPushFragment fragment) {
            if (null != fragment) {
                // Uses the flag stored by updateRestrictionsView. Without an Integer tag it
                // queries AndroidSettings again and takes the first flag; 0 means no restriction,
                // so nothing is opened.
                int restriction = (button.getTag() instanceof Integer ? (Integer) button.getTag() : AndroidSettings.FirstFlag(AndroidSettings.GetRestrictions(button.getContext())));

                if (0 != restriction) {
                    AndroidSettings.GotoSettingsForPermission(fragment, restriction);
                }
            }
        }

        public RestrictionsButtonClickListener(IpcPushFragment fragment) {
            super(fragment);
        }
    }

    public static class RegistrationChangedListener extends DisposableCallback<IpcPushFragment> implements DahuaPushNotification.OnRegistrationChangedListener {

        @Override
        public void onRegistrationChanged(boolean newState) {
            // Clears busy and replaces the FragmentData snapshot so the new state counts as saved.
            // A back navigation waiting on the save dialog then runs, and the switch refresh is
            // posted through postSafe rather than done inline.
            IpcPushFragment fragment = getReference();
            if (null != fragment) {
                MiscUtil.UpdateBusy(getBusyLayout(fragment), false);
                setFragmentData(fragment, new FragmentData(fragment));

                if (isSavePending(fragment)) {
                    setSavePending(fragment, false);
                    fragment.invokeAction("GoBackwards");
                }

                fragment.postSafe(new WeakRunnable<>(fragment) {
                    @Override
                    public void run(@NonNull final IpcPushFragment fragment) {
                        refreshSwitches(fragment);
                        triggerRestrictionsUpdate(fragment);
                    }
                });
            }
        }

        @Override
        public void onSubscriptionsChanged() {
            // Only the registrations list is rebuilt; the switches and the snapshot are left
            // alone.
            IpcPushFragment fragment = getReference();
            if (null != fragment) {
                fragment.postSafe(new WeakRunnable<>(fragment) {
                    @Override
                    public void run(@NonNull final IpcPushFragment fragment) {
                        MiscUtil.UpdateBusy(getBusyLayout(fragment), false);
                        refreshRegistrationList(fragment);
                    }
                });
            }
        }

        public RegistrationChangedListener(IpcPushFragment fragment) {
            super(fragment);
        }
    }

    //endregion

    //region Reference-Helpers

    public static View findViewFor(IpcPushFragment fragment, int viewId) {
        // Static accessors let the static nested listeners reach fields of the fragment they
        // resolve from their references; findViewFor and findViewIn both just forward to
        // findViewById.
        return fragment.findViewById(viewId);
    }

    public static View findViewIn(IpcPushFragment fragment, int viewId) {
        return fragment.findViewById(viewId);
    }

    public static BusyLayout getBusyLayout(IpcPushFragment fragment) {
        return fragment.busyLayout;
    }

    public static CommonDialogView getSaveDialog(IpcPushFragment fragment) {
        return fragment.saveDialog;
    }

    public static boolean isSavePending(IpcPushFragment fragment) {
        return fragment.savePending;
    }

    public static DahuaPushNotification getPushNotification(IpcPushFragment fragment) {
        return fragment.pushNotification;
    }

    public static Switch getAudioDetectionSwitch(IpcPushFragment fragment) {
        return fragment.audioDetectionSwitch;
    }

    public static Switch getVirtualFenceSwitch(IpcPushFragment fragment){
        return fragment.virtualFenceSwitch;
    }

    public static Switch getHumanDetectionSwitch(IpcPushFragment fragment) {
        return fragment.humanDetectionSwitch;
    }

    public static Switch getMotionDetectionSwitch(IpcPushFragment fragment) {
        return fragment.motionDetectionSwitch;
    }

    public static SwitchButton getPushEnabledSwitch(IpcPushFragment fragment) {
        return fragment.pushEnabledSwitch;
    }

    public static Switch getAlarmRegionSwitch(IpcPushFragment fragment){
        return fragment.alarmRegionSwitch;
    }

    public static Switch getStorageFailureSwitch(IpcPushFragment fragment){
        return fragment.storageFailureSwitch;
    }
    
    public static Switch getTamperSwitch(IpcPushFragment fragment) {
        return fragment.tamperSwitch;
    }

    public static Switch getVehicleDetectionSwitch(IpcPushFragment fragment) {
        return fragment.vehicleDetectionSwitch;
    }
    //endregion

    //region Reference-Helpers (Setters)
    public static void setSavePending(IpcPushFragment fragment, boolean newValue) {
        // The nested listeners and tasks use these setters; the task setters receive null when a
        // task finishes.
        fragment.savePending = newValue;
    }

    public static void setFragmentData(IpcPushFragment fragment, FragmentData fragmentData) {
        fragment.fragmentData = fragmentData;
    }

    public static void setLoginTask(IpcPushFragment fragment, LoginTask loginTask) {
        fragment.loginTask = loginTask;
    }
    
    public static void setUpdateRestrictionsTask(IpcPushFragment fragment, UpdateRestrictionsTask updateRestrictionsTask){
        fragment.updateRestrictionsTask = updateRestrictionsTask;
    }

    //endregion

    //region Reference-Helpers (Functions)
    public static boolean checkUnsavedChanges(IpcPushFragment fragment) {
        // Forwards to the instance method so the static nested classes call it in the same way as
        // the field helpers.
        return fragment.hasUnsavedChanges();
    }

    public static void applyPushSetting(IpcPushFragment fragment) {
        // The save dialog's confirm path ends here, in toggleRegistration.
        fragment.toggleRegistration();
    }

    public static void reloadPush(IpcPushFragment fragment) {
        fragment.reloadPushNotification();
    }

    public static void refreshRegistrationList(IpcPushFragment fragment) {
        fragment.populateRegistrations();
    }

    public static void triggerRestrictionsUpdate(IpcPushFragment fragment) {
        fragment.startRestrictionsUpdate();
    }

    public static void showRestrictions(IpcPushFragment fragment, int flags) {
        fragment.updateRestrictionsView(flags);
    }

    public static void refreshSwitches(IpcPushFragment fragment){
        fragment.updateSwitches();
    }
    //endregion

    //region Sub-Classes
    public static class FragmentData {
        /**
         * The registered state at snapshot time. hasChanged compares it with the master switch,
         * not with the notification.
         */
        public boolean registeredAtStart;
        public int[][] channelsByEvent = new int[PushEvent.values().length - 1][]; // one slot fewer: events with a negative value are skipped

        public FragmentData(IpcPushFragment fragment) {
            // Copies the channels of each event with a non-negative value, sorted, into the slot
            // indexed by that value. Without a fragment or notification the snapshot stays empty
            // and registeredAtStart stays false.
            if (null != fragment && null != getPushNotification(fragment)) {
                registeredAtStart = getPushNotification(fragment).isRegistered();
                for (PushEvent event : PushEvent.values()) {
                    int index = event.getValue();
                    if (index >= 0) {
                        int[] channels = CollectionsUtil.ToArray(getPushNotification(fragment).getChannels(event));
                        // Sorting makes the later comparison independent of order: channels read
                        // as [3, 0] now and as [0, 3] later compare equal.
                        Arrays.sort(channels);
                        channelsByEvent[index] = channels;
                    }
                }
            }
        }

        public boolean hasChanged(IpcPushFragment fragment) {
            if (null != fragment && null != getPushNotification(fragment)) {
                // A change exists when the master switch differs from the registered state at
                // snapshot time, or when any event's sorted channels differ from the stored array.
                // For example, registered at start with the master now turned off returns true at
                // once; without a notification it reports no change.
                if (getPushEnabledSwitch(fragment).isChecked() != registeredAtStart)
                    return true;
                else {
                    for (PushEvent event : PushEvent.values()) {
                        int index = event.getValue();
                        if (index >= 0) {
                            int[] channels = CollectionsUtil.ToArray(getPushNotification(fragment).getChannels(event));
                            Arrays.sort(channels);

                            if (!CollectionsUtil.SequenceEquals(channels, channelsByEvent[index]))
                                return true;
                        }
                    }
                    return false;
                }
            } else return false;
        }
    }

    public static class UpdateRestrictionsTask extends SimpleAsyncTask<IpcPushFragment, Void> {

        /**
         * Written on the background thread and read in runOnMainThread; it stays 0 when the
         * fragment or its context is gone.
         */
        public int restrictionsFlags = 0;

        @Override
        public boolean runInBackground(@Nullable IpcPushFragment fragment, @NonNull Void... values) {
            if (null != fragment && fragment.getContext() != null) {
                restrictionsFlags = AndroidSettings.GetRestrictions(fragment.getContext());
                return true;
            }
            else return false;
        }

        @Override
        public void runOnMainThread(boolean backgroundResult, @Nullable IpcPushFragment fragment) {
            if (null != fragment) {
                // A cancelled task never touches the view, but it still clears the fragment's task
                // field.
                if (!isCancelled())
                    showRestrictions(fragment, restrictionsFlags);

                setUpdateRestrictionsTask(fragment, null);
            }
        }

        public UpdateRestrictionsTask(IpcPushFragment fragment){
            super(fragment);
        }
    }
    //endregion

}
