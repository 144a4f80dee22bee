/*
 * Shows an edit form for one camera from the camera list, picked by the index given to
 * newInstance. onCreateView reads that index and hooks up the camera adapter. onViewCreated binds
 * the views and attaches listeners. It then loads the cameras right away if SensorDataProvider has
 * them, or fetches them through the adapter, in which case onDataChange loads them. loadCameras
 * takes a snapshot of the chosen camera and fills the form. applyFormToCamera copies the form back
 * into the camera, and hasChanges compares a new snapshot with the stored one. Saving writes the
 * camera back into the list and sends every entry through the adapter. Deleting blanks the entry
 * first and then saves it the same way.
 */
package de.quadato.lupusec.fragments.xt.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.Strings;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakAdapterViewOnItemSelectedListener;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.BackStackList;
import de.quadato.common.types.camera.CamType;
import de.quadato.common.types.camera.CameraEntry;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogDeleteListener;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.common.views.textbox.weak.WeakOnTextChangedListener;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.camera.ICameraAdapter;
import de.quadato.lupusec.types.PolicyManager;
import de.quadato.lupusec.types.XTPolicy;
import de.quadato.lupusec.types.profile.settings.dashboard.cameraconfig.CameraConfig;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own navigation interceptor and as the adapter's get, post and error listener, so
 * adapter callbacks arrive directly on this fragment.
 */
public class CameraEditFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener, IAdapter.OnGetListener, IAdapter.OnPostListener, IAdapter.OnErrorListener {

    // region inner classes
    public static class FragmentData {
        /**
         * Concatenation of every edited field joined by '+', or "NULL" when there was no camera;
         * change detection compares only this string.
         */
        public String snapshot;


        /**
         * For example, a camera named "Door" with type 1, host "cam", port 80, channel 1, user
         * "u", pass "p", found true and no proxy gives "Door+1+cam+80+1+u+p+true+false".
         */
        public FragmentData(ICameraEntry camera) {
            if (camera != null) {
                snapshot = camera.getName()
                        + '+' + camera.getType()
                        + '+' + camera.getHost()
                        + '+' + camera.getPort()
                        + '+' + camera.getChannel()
                        + '+' + camera.getUser()
                        + '+' + camera.getPass()
                        + '+' + camera.isFound()
                        + '+' + camera.useProxy();
            } else {
                snapshot = "NULL";
            }
        }

        /**
         * Two snapshots are equal exactly when their strings match, whatever camera objects
         * produced them.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof FragmentData) {
                FragmentData that = (FragmentData) o;
                return StringUtil.Equals(snapshot, that.snapshot);
            } else return false;
        }

        @Override
        public int hashCode() {
            // Derived from the snapshot alone so it agrees with equals; a null snapshot hashes to
            // 0.
            return (snapshot != null ? snapshot.hashCode() : 0) * 31;
        }
    }

    /**
     * Opens the camera wizard for this camera's index, but only when the admin policy check
     * passes; otherwise the tap does nothing.
     */
    public static class CameraDiscoveryClickListener extends WeakOnClickListener<CameraEditFragment> {
        public CameraDiscoveryClickListener(CameraEditFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable CameraEditFragment cameraEditFragment) {
            if (cameraEditFragment != null) {

                if (PolicyManager.CheckPolicy(XTPolicy.Admin)) {
                    // intercept trims the back stack for this action but leaves it unhandled.
                    cameraEditFragment.invokeAction("GotoCameraWizard", String.valueOf(cameraEditFragment.cameraIndex));
                }

            }
        }
    }

    /**
     * Revalidates only while an error message is showing, so the message disappears as soon as the
     * typed address becomes valid (validate runs the clear runnable).
     */
    public static class UriTextChangedListener extends WeakOnTextChangedListener<CameraEditFragment> {
        public UriTextChangedListener(CameraEditFragment reference) {
            super(reference);
        }

        @Nullable
        @Override
        public String onTextChanged(@NonNull TextBox textBox, @NonNull String text, @Nullable CameraEditFragment cameraEditFragment) {
            if (cameraEditFragment != null) {

                if (cameraEditFragment.errorText != null && cameraEditFragment.errorText.getText().toString().trim().length() > 0) {
                    cameraEditFragment.validate();
                }
            }

            return null;
        }
    }

    /**
     * Empties the error text; showInvalidUrlError posts it 2500 ms after an error, and validate
     * runs it directly on success.
     */
    public static class ClearRunnable extends WeakRunnable<CustomTextView> {
        public ClearRunnable(CustomTextView view) {
            super(view);
        }

        @Override
        public void run(@NonNull CustomTextView view) {
            view.setText("");
        }
    }

    /**
     * Handles both outcomes of the save dialog, which opens either from the title bar save button
     * or from the back key.
     */
    public static class SaveListener extends WeakCommonDialogSaveListener<CameraEditFragment> {
        public SaveListener(CameraEditFragment reference) {
            super(reference);
        }

        @Override
        public void confirmSave(@NonNull CommonDialogView dialogView, @Nullable CameraEditFragment cameraEditFragment, @NonNull CommonDialogView.SavePurpose purpose) {
            if (cameraEditFragment != null) {
                // The form is copied into the camera first, so both branches save what the user
                // currently sees.
                cameraEditFragment.applyFormToCamera();

                // Set by onBackKeyPressed: exit(true) saves and leaves. Otherwise the save comes
                // from the title bar, so the fragment stays and re-snapshots, and hasChanges
                // reports false until the next edit.
                if (cameraEditFragment.exitAfterSave) {
                    cameraEditFragment.exitAfterSave = false;
                    cameraEditFragment.exit(true);
                } else {
                    cameraEditFragment.save();
                    cameraEditFragment.originalData = new FragmentData(cameraEditFragment.camera);
                }
            }

            // Runs even when the fragment reference is already gone, so the dialog never stays
            // open.
            dialogView.hideSaveDialog();
        }

        @Override
        public void declineSave(@NonNull CommonDialogView dialogView, @Nullable CameraEditFragment cameraEditFragment, @NonNull CommonDialogView.SavePurpose purpose) {
            // Declining after the back key discards the edits and leaves; declining after the save
            // button only closes the dialog.
            if (cameraEditFragment != null && cameraEditFragment.exitAfterSave) {
                cameraEditFragment.exitAfterSave = false;
                cameraEditFragment.exit(false);
            }

            dialogView.hideSaveDialog();
        }
    }

    public static class DeleteListener extends WeakCommonDialogDeleteListener<CameraEditFragment> {
        public DeleteListener(CameraEditFragment reference) {
            super(reference);
        }

        @Override
        public void confirmDelete(@NonNull CommonDialogView dialogView, @Nullable CameraEditFragment cameraEditFragment) {
            // The dialog is hidden before the delete, so it closes even when the fragment is gone.
            dialogView.hideDeleteDialog();

            if (cameraEditFragment != null) {
                // deleteCamera replaces the camera with a blank entry, and exit(true) then runs
                // save, which writes that blank entry into the list and sends it.
                cameraEditFragment.deleteCamera();
                cameraEditFragment.exit(true);
            }
        }

        @Override
        public void declineDelete(@NonNull CommonDialogView dialogView, @Nullable CameraEditFragment cameraEditFragment) {
            dialogView.hideDeleteDialog();
        }
    }

    /**
     * Routes the title bar buttons; back follows the same path as the hardware back key.
     */
    public static class TitleBarClickListener extends WeakOnTitlebarClickListener<CameraEditFragment> {
        public TitleBarClickListener(CameraEditFragment reference) {
            super(reference);
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable CameraEditFragment cameraEditFragment) {
            if (cameraEditFragment != null) {
                cameraEditFragment.onBackKeyPressed();
            }
        }

        @Override
        public void onSaveClick(@NonNull View view, @Nullable CameraEditFragment cameraEditFragment) {
            if (cameraEditFragment != null) {

                cameraEditFragment.hideKeyboards();

                // An invalid address shows the error and skips the dialog; exitAfterSave stays
                // false here, so confirming saves without leaving.
                if (!cameraEditFragment.validate()) {
                    cameraEditFragment.showInvalidUrlError();
                } else if (cameraEditFragment.dialogView != null) {
                    cameraEditFragment.dialogView.showSaveDialog();
                }
            }
        }

        @Override
        public void onDeleteClick(@NonNull View view, @Nullable CameraEditFragment cameraEditFragment) {
            if (cameraEditFragment != null) {

                cameraEditFragment.hideKeyboards();

                if (cameraEditFragment.dialogView != null) {
                    cameraEditFragment.dialogView.showDeleteDialog();
                }
            }
        }
    }
    // endregion

    // region constants
    public static final String TAG = CameraEditFragment.class.getSimpleName();
    // endregion

    // region factories
    public static CameraEditFragment newInstance(int index) {
        // The index travels in the "CameraIndex" argument so that onCreateView can read it back.
        CameraEditFragment fragment = new CameraEditFragment();
        Bundle args = new Bundle();
        args.putInt("CameraIndex", index);
        fragment.setArguments(args);
        return fragment;
    }
    // endregion

    // region fields
    public BusyLayout busyLayout;

    /**
     * Listeners are kept in fields so that onDestroyView can dispose them.
     */
    public TitleBarClickListener titleBarListener;
    public CommonDialogView dialogView;
    public SaveListener saveListener;
    public DeleteListener deleteListener;
    public CameraDiscoveryClickListener discoveryListener;

    public TextBox nameBox;
    public CustomTextView typeText;
    public TextBox userBox;
    public TextBox passBox;
    public CustomTextView errorText;
    public ClearRunnable clearErrorRunnable;
    public TextBox uriBox;
    public UriTextChangedListener uriListener;
    /**
     * Both flags are set by populateForm from the camera's CamType and decide which fields
     * applyFormToCamera reads.
     */
    public boolean otherType;
    public boolean huntType;
    public ViewGroup channelLayout;
    public ArrayAdapter<String> channelAdapter;
    public Spinner channelSpinner;
    public Spinner foundSpinner;
    public ViewGroup userDataLayout;
    public Switch proxySwitch;
    /**
     * Every EditText under the scroll content, collected so hideKeyboards can reach all of them.
     */
    public List<EditText> editTexts;
    /**
     * True only between a back press with pending changes and the answer to the save dialog.
     */
    public boolean exitAfterSave;
    /**
     * Snapshot taken when the cameras load or after an in-place save; hasChanges compares against
     * it.
     */
    public FragmentData originalData;
    /**
     * Stays -1 until the arguments are read, and is used as the list position in loadCameras and
     * save.
     */
    public int cameraIndex = -1;
    /**
     * The fragment's own copy of the list, which save sends back entry by entry.
     */
    public ConcurrentArrayList<ICameraEntry> cameras;
    public ICameraEntry camera;
    public ICameraAdapter cameraAdapter;
    /**
     * Tells onProcessingFailed whether the failing request was a post or a get.
     */
    public boolean isPosting = false;
    // endregion

    // region code
    public final void hideKeyboards() {
        // Hides the soft keyboard for each field before a dialog or navigation.
        if (editTexts != null) {
            for (EditText editText : editTexts) {
                if (editText != null) {
                    hideKeyboard(editText);
                }
            }
        }
    }

    /**
     * Puts the edited camera back at its index, then hands each non-null entry to the adapter
     * under its position and sends the lot. Without a loaded list nothing is sent, and without an
     * adapter only the local list changes.
     */
    public void save() {
        if (cameras != null) {
            cameras.set(cameraIndex, camera);
        }

        if (cameraAdapter != null && cameras != null) {
            for (int i = 0; i < cameras.size(); i++) {
                ICameraEntry sensor = cameras.get(i);
                if (sensor != null) {
                    cameraAdapter.setCam(i, sensor);
                }
            }

            cameraAdapter.send();
        }
    }

    public final void deleteCamera() {
        // The blank entry keeps the old entry's index, so the slot stays in the list; it reaches
        // the list only when save runs afterwards.
        camera = new CameraEntry(camera.getIndex());

        try {
            CameraConfig cameraConfig = SettingsManager.GetActiveDashboardConfig().getFirstConfigOfType(CameraConfig.class);

            if (cameraConfig != null) {
                // After the index is removed, an emptied camera config is dropped from the active
                // dashboard, and a non-empty one is added back if the dashboard no longer holds
                // one.
                cameraConfig.removeCamera(cameraIndex);

                if (cameraConfig.isEmpty()) {
                    if (SettingsManager.GetActiveDashboardConfig().getFirstConfigOfType(CameraConfig.class) != null) {
                        SettingsManager.GetActiveDashboardConfig().removeCellConfig(cameraConfig);
                    }
                } else {
                    if (SettingsManager.GetActiveDashboardConfig().getFirstConfigOfType(CameraConfig.class) == null) {
                        SettingsManager.GetActiveDashboardConfig().addCellConfig(cameraConfig);
                    }
                }
            }

            // The dashboard is saved even when no camera config exists. Any throwable shows a
            // save-failed toast, prints its stack trace in debuggable builds, and leaves the blank
            // camera in place.
            SettingsManager.GetActiveDashboardConfig().save();
        } catch (Throwable t) {
            if (ApplicationContextProvider.IsDebugable()) {
                t.printStackTrace();
            }

            EventBus.getDefault().post(ToastEvent.CreateError(R.string.save_failed));
        }
    }

    /**
     * Navigation always happens, with or without saving.
     */
    public final void exit(boolean withSave) {
        if (withSave) {
            save();
        }

        // intercept turns this into a "GotoCameras" action carrying the index.
        invokeAction("GoBackwards", String.valueOf(cameraIndex));
    }

    /**
     * A null list is ignored. Because both onViewCreated and onDataChange call this, every fetch
     * resets the snapshot and overwrites whatever is in the form.
     */
    public final void loadCameras(Iterable<ICameraEntry> cameraList) {
        if (cameraList != null) {
            cameras = new ConcurrentArrayList<>(CollectionsUtil.GetList(cameraList));
            camera = cameras.get(cameraIndex);

            originalData = new FragmentData(camera);

            populateForm();
        }
    }

    /**
     * This check also writes the form into the camera. Renaming "Door" to "Gate", for example,
     * changes the snapshot and returns true.
     */
    public final boolean hasChanges() {
        applyFormToCamera();
        FragmentData actualData = new FragmentData(camera);

        return !actualData.equals(originalData);
    }

    /**
     * Cameras of the Other type take the name and the address text. The rest take the name, user,
     * password and, for Hunt cameras only, the selected channel.
     */
    public final void applyFormToCamera() {
        if (camera != null) {
            String configName = MiscUtil.GetText(nameBox);

            if (otherType) {
                String configUri = MiscUtil.GetText(uriBox);
                camera.update(configName, configUri);
            } else {
                String configUserName = MiscUtil.GetText(userBox);
                String configPass = MiscUtil.GetText(passBox);
                String cfg_channel = null;

                if (huntType) {
                    if (channelSpinner != null) {
                        // The spinner holds "1" or "2", so the channel is passed as that string.
                        cfg_channel = channelSpinner.getSelectedItem().toString();
                    }
                }

                // When any of the three is empty, none of them is written, so clearing the user
                // field leaves the old values and counts as no change.
                if (!StringUtil.IsNullOrEmpty(configName) && !StringUtil.IsNullOrEmpty(configUserName) && !StringUtil.IsNullOrEmpty(configPass)) {
                    camera.update(configName, configUserName, configPass, cfg_channel);
                }
            }

            if (proxySwitch != null) {
                camera.useProxy(proxySwitch.isChecked());
            }

            // The spinner exists only in debug and beta builds. Position 0 means Other and not
            // found, 1 means Hunt and 2 means Dahua, the same mapping its selection listener uses.
            if (foundSpinner != null) {
                int selectedImage = foundSpinner.getSelectedItemPosition();

                switch (selectedImage) {
                    case 0:
                        camera.setFound(false);
                        camera.setCamType(CamType.Other);
                        break;
                    case 1:
                        camera.setFound(true);
                        camera.setCamType(CamType.Hunt);
                        break;
                    case 2:
                        camera.setFound(true);
                        camera.setCamType(CamType.Dahua);
                        break;
                }
            }
        }
    }

    /**
     * Only Other cameras are checked. An empty or whitespace address counts as valid; anything
     * else must be a valid URI with an http or https scheme.
     */
    public final boolean validate() {
        boolean valid = true;

        if (otherType && uriBox != null) {
            String uriString = MiscUtil.GetText(uriBox);
            valid = StringUtil.IsNullOrWhitespace(uriString) || NetworkUtil.IsValidUri(uriString, "http", "https");
        }

        if (valid) {
            // On success any visible error is cleared at once rather than waiting for the delayed
            // clear.
            clearErrorRunnable.run();
        }

        return valid;
    }

    /**
     * Rebuilds the form from the camera. The type flags must be set first, because the other
     * methods read them.
     */
    public final void populateForm() {
        if (camera != null) {
            otherType = CamType.Other.equals(camera.getCamType());
            huntType = CamType.Hunt.equals(camera.getCamType());

            MiscUtil.UpdateText(nameBox, camera.getName());
            MiscUtil.UpdateText(typeText, CamType.FromInteger(camera.getType()).toString());

            if (proxySwitch != null) {
                proxySwitch.setCheckedSilently(camera.useProxy());
            }

            // Other cameras hide the credentials and channel, reset both spinners, and make the
            // address editable with the camera's URL.
            if (otherType) {
                MiscUtil.UpdateVisibility(userDataLayout, false);

                // The emptied credentials have no effect on saving, because applyFormToCamera does
                // not read them for this type.
                MiscUtil.UpdateText(userBox, "");
                MiscUtil.UpdateVisibility(userBox, false);

                MiscUtil.UpdateText(passBox, "");
                MiscUtil.UpdateVisibility(passBox, false);

                MiscUtil.UpdateVisibility(channelLayout, false);
                if (channelSpinner != null) {
                    channelSpinner.setSelection(0);
                }

                if (foundSpinner != null) {
                    foundSpinner.setSelection(0);
                }

                MiscUtil.UpdateEnabled(uriBox, true);
                MiscUtil.UpdateText(uriBox, camera.getUrl());

                if (uriBox != null) {
                    uriListener = new UriTextChangedListener(this);
                    uriBox.setOnTextChangedListener(uriListener);
                }
            } else {
                MiscUtil.UpdateVisibility(userDataLayout, true);

                MiscUtil.UpdateText(userBox, camera.getUser());
                MiscUtil.UpdateVisibility(userBox, true);

                MiscUtil.UpdateText(passBox, camera.getPass());
                MiscUtil.UpdateVisibility(passBox, true);

                // The address is shown read-only as host plus optional port: host "cam" with port
                // 8080 shows "cam:8080", and with port 0 it shows "cam".
                MiscUtil.UpdateText(uriBox, camera.getHost() + (camera.getPort() > 0 ? ":" + camera.getPort() : ""));
                MiscUtil.UpdateEnabled(uriBox, false);

                // Both spinner selections below depend on the channel spinner being present.
                if (channelSpinner != null) {
                    if (huntType) {
                        if (foundSpinner != null) {
                            foundSpinner.setSelection(1);
                        }

                        MiscUtil.UpdateVisibility(channelLayout, true);
                        // getPosition looks the channel up among "1" and "2", so channel 2 selects
                        // position 1.
                        String camChannel = String.valueOf(camera.getChannel());

                        if (!StringUtil.IsNullOrEmpty(camChannel) && channelAdapter != null) {
                            int index = channelAdapter.getPosition(camChannel);
                            channelSpinner.setSelection(index);
                        }
                    } else {
                        if (foundSpinner != null) {
                            foundSpinner.setSelection(2);
                        }

                        MiscUtil.UpdateVisibility(channelLayout, false);
                        channelSpinner.setSelection(0);
                    }
                }
            }
        }
    }
    // endregion

    // region override
    @Override
    public boolean intercept(@NonNull String action, @Nullable String data) {
        // Nothing is handled unless the activity supplies a back stack. "GotoCameraWizard" trims
        // it toward "GotoCameras" but stays unhandled, and "GoBackwards" is swapped for
        // "GotoCameras" with the index and marked handled.
        boolean handled = false;

        BackStackList backStack = null;

        FragmentActivity activity = getActivity();

        if (activity instanceof FragmentInteraction.BackstackProvider) {
            backStack = ((FragmentInteraction.BackstackProvider) activity).getBackStack();
        }

        if (backStack != null) {
            switch (action) {
                case "GotoCameraWizard":
                    backStack.trim("GotoCameras", true);
                    break;
                case "GoBackwards":
                    invokeAction("GotoCameras", String.valueOf(cameraIndex));

                    handled = true;
                    break;
            }
        }

        return handled;
    }

    @Override
    public boolean onBackKeyPressed() {
        // The key is always consumed. Pending valid changes open the save dialog, an invalid
        // address blocks leaving, and an unchanged form exits without saving.
        hideKeyboards();

        boolean handled = true;

        if (hasChanges()) {
            if (validate()) {
                exitAfterSave = true;

                if (dialogView != null) {
                    dialogView.showSaveDialog();
                }
            } else {
                showInvalidUrlError();
            }
        } else {
            exit(false);
        }

        return handled;
    }

    /**
     * Removing the pending clear first restarts the 2500 ms timer, so repeated errors stay visible
     * for the full time.
     */
    private void showInvalidUrlError() {
        if (errorText != null && clearErrorRunnable != null) {
            errorText.setText(Strings.Get(R.string.invalid_url));

            errorText.removeCallbacks(clearErrorRunnable);
            errorText.postDelayed(clearErrorRunnable, 2500);
        }
    }

    @Override
    public void onBeforePost() {
        // Only the flag changes here; the busy overlay is not shown for posts.
        isPosting = true;
    }

    @Override
    public void onBeforeGet() {
        // Clears the flag and shows the busy overlay until the data arrives or the request fails.
        isPosting = false;
        MiscUtil.UpdateBusy(busyLayout, true);
    }

    @Override
    public void onDataChange() {
        // Reached after the fetch started in onViewCreated; the adapter's list replaces the local
        // copy.
        MiscUtil.UpdateBusy(busyLayout, false);

        loadCameras(cameraAdapter.getList());
    }

    @Override
    public void onDataUnchanged() {
        // Handled like changed data, so the busy overlay is cleared and the form loaded either
        // way.
        onDataChange();
    }

    /**
     * Only status code 1 triggers the refresh; other codes leave the provider untouched.
     */
    @Override
    public void onPostFinished(int statusCode, String Msg) {
        // The provider's cameras, which the next edit screen loads, are a poll older than this save.
        if (statusCode == 1)
            SensorDataProvider.Refresh();
    }

    @Override
    public void onGetFailed(int statusCode, @NonNull String method, @Nullable String msg, @Nullable String url) {
        // The toast formats the HTTP status code into the get error message.
        MiscUtil.UpdateBusy(busyLayout, false);
        EventBus.getDefault().post(ToastEvent.CreateError(R.string.general_adapter_get_error_fmt, statusCode));
    }

    @Override
    public void onPostFailed(int statusCode, @NonNull String method, @Nullable String msg, @Nullable String url) {
        // Same as the get failure, but with the post error message.
        MiscUtil.UpdateBusy(busyLayout, false);
        EventBus.getDefault().post(ToastEvent.CreateError(R.string.general_adapter_post_error_fmt, statusCode));
    }

    @Override
    public void onProcessingFailed(Exception ex) {
        // No status code is available here, so 0 is shown in whichever message isPosting selects.
        MiscUtil.UpdateBusy(busyLayout, false);

        if (isPosting) {
            EventBus.getDefault().post(ToastEvent.CreateError(R.string.general_adapter_post_error_fmt, 0));
        } else {
            EventBus.getDefault().post(ToastEvent.CreateError(R.string.general_adapter_get_error_fmt, 0));
        }
    }
    // endregion

    // region Android API
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the index stays -1.
        Bundle arguments = getArguments();
        if (arguments != null) {
            cameraIndex = arguments.getInt("CameraIndex");
        }

        // The post listener is always attached, but the get listener only when onViewCreated needs
        // a fetch.
        cameraAdapter = AdapterManager.GetCameraAdapter();

        if (cameraAdapter != null) {
            cameraAdapter.setOnPostListener(this);
        }

        return inflater.inflate(R.layout.camera_details_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleBarView titleBar = findViewById(R.id.titleBar);
        if (titleBar != null) {
            titleBarListener = new TitleBarClickListener(this);
            titleBar.setTitlebarCallback(titleBarListener);

            titleBar.setDeleteButtonVisible(true);
            titleBar.setSaveButtonVisible(true);

            // The dialog is looked up only when the title bar exists, so without one the save and
            // delete dialogs are never set up.
            dialogView = findViewById(R.id.cdvDialog);
            if (dialogView != null) {
                saveListener = new SaveListener(this);
                dialogView.setSaveListener(saveListener);

                deleteListener = new DeleteListener(this);
                dialogView.setDeleteListener(deleteListener);
            }
        }

        LinearLayout scrollContent = findViewById(R.id.scrollContent);
        if (scrollContent != null) {
            editTexts = CollectionsUtil.GetList(ViewUtil.GetViewsInheritingRecursively(EditText.class, scrollContent));
        }

        busyLayout = findViewById(R.id.bulMain);

        proxySwitch = findViewById(R.id.swiProxy);

        userDataLayout = findViewById(R.id.userDataLayout);
        channelLayout = findViewById(R.id.channelLayout);
        channelSpinner = findViewById(R.id.spnChannel);

        if (channelSpinner != null) {
            // Channel choices are fixed to "1" and "2"; populateForm and applyFormToCamera depend
            // on these strings.
            channelAdapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, CollectionsUtil.GetList("1", "2"));
            channelAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            channelSpinner.setAdapter(channelAdapter);
        }

        nameBox = findViewById(R.id.txbName);
        typeText = findViewById(R.id.txtType);

        userBox = findViewById(R.id.txbUser);
        passBox = findViewById(R.id.txbPassw);

        errorText = findViewById(R.id.txtError);
        uriBox = findViewById(R.id.txbUri);
        // The listener is attached only with an error view, since it acts only while an error is
        // shown.
        if (uriBox != null && errorText != null) {
            uriListener = new UriTextChangedListener(this);
            uriBox.setOnTextChangedListener(uriListener);
        }

        ImageView discoveryButton = findViewById(R.id.btnDiscovery);
        if (discoveryButton != null) {
            discoveryListener = new CameraDiscoveryClickListener(this);
            discoveryButton.setOnClickListener(discoveryListener);
        }

        // Must exist before validate runs, because validate calls it without a null check.
        clearErrorRunnable = new ClearRunnable(errorText);


        // The debug block appears in DEBUG or BETA builds only. In other builds foundSpinner stays
        // null, so the type is never changed from the form.
        MiscUtil.UpdateVisibility(findViewById(R.id.debugLayout), ReleaseConfig.DEBUG | ReleaseConfig.BETA);
        if (ReleaseConfig.DEBUG | ReleaseConfig.BETA) {
            foundSpinner = findViewById(R.id.spnFound);
            if (foundSpinner != null) {
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, CollectionsUtil.GetList("Custom", "LE9xx", "LE2xx"));
                spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                foundSpinner.setAdapter(spinnerAdapter);

                // A selection updates the camera's found flag and type at once, then repopulates
                // the form so the visible fields match the new type.
                foundSpinner.setOnItemSelectedListener(new WeakAdapterViewOnItemSelectedListener<CameraEditFragment>(this) {
                    @Override
                    public void onItemSelected(@NonNull AdapterView<?> adapterView, @NonNull View view, int i, long l, @Nullable CameraEditFragment cameraEditFragment) {
                        if (cameraEditFragment != null && cameraEditFragment.camera != null) {
                            switch (i) {
                                case 0:
                                    cameraEditFragment.camera.setFound(false);
                                    cameraEditFragment.camera.setCamType(CamType.Other);

                                    break;
                                case 1:
                                    cameraEditFragment.camera.setFound(true);
                                    cameraEditFragment.camera.setCamType(CamType.Hunt);

                                    break;
                                case 2:
                                    cameraEditFragment.camera.setFound(true);
                                    cameraEditFragment.camera.setCamType(CamType.Dahua);

                                    break;
                            }

                            cameraEditFragment.populateForm();
                        }
                    }
                });
            }
        }

        // Cached cameras load immediately. Otherwise a fetch starts and the busy overlay stays
        // until onDataChange, onDataUnchanged or a failure callback.
        if (SensorDataProvider.IsCamCollectionReady()) {
            loadCameras(SensorDataProvider.GetCameras());
        } else if (cameraAdapter != null) {
            cameraAdapter.setOnGetListener(this);
            cameraAdapter.update();

            MiscUtil.UpdateBusy(busyLayout, true);
        }
    }

    @Override
    public void onDestroyView() {
        // Each weak listener and the runnable are disposed and unreferenced before the view goes
        // away, and the field list is cleared before super runs.
        if (clearErrorRunnable != null) {
            clearErrorRunnable.dispose();
            clearErrorRunnable = null;
        }

        if (uriListener != null) {
            uriListener.dispose();
            uriListener = null;
        }

        if (saveListener != null) {
            saveListener.dispose();
            saveListener = null;
        }

        if (deleteListener != null) {
            deleteListener.dispose();
            deleteListener = null;
        }

        if (discoveryListener != null) {
            discoveryListener.dispose();
            discoveryListener = null;
        }

        if (titleBarListener != null) {
            titleBarListener.dispose();
            titleBarListener = null;
        }

        if (editTexts != null) {
            editTexts.clear();
            editTexts = null;
        }

        super.onDestroyView();
    }
    // endregion
}
