/*
 * Hosts the edit screen for one sensor, chosen by an id passed in the fragment arguments. Once the
 * view exists it looks up the sensor's data and stacks part views into a scrolling layout: camera
 * and image parts only for sensors that own the PIR camera property, and a groups part for every
 * sensor found. Unsaved changes are tracked by a SaveableManager that the groups part registers
 * with. Back presses, child navigation and the title bar's save button all go through one save
 * dialog, whose purpose decides what runs once a save succeeds. The fields pendingAction,
 * pendingActionArgument and goBackPending carry that follow-up across the asynchronous save until
 * onSave consumes them. Deletion runs as a background task that sends a delete request over XMPP
 * or HTTP, then swaps the content for a removed-state view.
 */
package de.quadato.lupusec.fragments.xt.sensoredit;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.events.OrientationLockEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.threading.weak.view.WeakOnTouchListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.ISaveable;
import de.quadato.common.types.SaveableManager;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogDeleteListener;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.xt.pir.BitmapScreenshotListener;
import de.quadato.lupusec.fragments.xt.pir.PirImagesPartView;
import de.quadato.lupusec.types.PolicyManager;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.XTPolicy;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements ChildFragment so a parent can ask it to save, delete or hold up back presses, and
 * CombinedSaveCallback so the SaveableManager reports the combined save result through onSave.
 */
public class SensorEditFragment extends LupusFragment
        implements FragmentInteraction.ChildFragment,
        ISaveable.CombinedSaveCallback {

    // region Static helper methods

    public static SensorEditFragment newInstance(String sensorId) {
        // The sensor id travels in the arguments bundle under the "SENSORID" key, which onCreate
        // reads back; arguments survive fragment recreation, unlike constructor parameters.
        SensorEditFragment fragment = new SensorEditFragment();
        Bundle bundle = new Bundle();

        bundle.putString("SENSORID", sensorId);

        fragment.setArguments(bundle);

        return fragment;
    }

    // endregion

    // region ChildFragment

    private String pendingAction;
    /**
     * Together with pendingAction, holds a navigation request from the parent that must wait until
     * the save dialog is answered; onSave or declineSave replays it through invokeAction and
     * clears both.
     */
    private String pendingActionArgument;

    /**
     * A non-null action means the parent wants to switch to another child, so the action is stored
     * and the dialog opens with the ChangeChild purpose; a null action behaves like a plain save
     * click and drops any stored action.
     */
    @Override
    public void dispatchSave(String action, @Nullable String actionArguement) {
        if (action != null) {
            pendingAction = action;
            pendingActionArgument = actionArguement;
            showSaveDialog(CommonDialogView.SavePurpose.ChangeChild);
        } else {
            pendingAction = null;
            pendingActionArgument = null;
            showSaveDialog(CommonDialogView.SavePurpose.SaveClick);
        }
    }

    /**
     * Set when a back press is held up by the save dialog; while it is still set, onSave repeats
     * the back press after a successful save, and a failed save or a cancelled GoBack dialog
     * clears it.
     */
    private boolean goBackPending;

    /**
     * Same as dispatchSave(null, null): any stored child action is dropped, so the save leads to
     * no follow-up navigation.
     */
    @Override
    public void dispatchSave() {
        pendingAction = null;
        pendingActionArgument = null;
        showSaveDialog(CommonDialogView.SavePurpose.SaveClick);
    }

    /**
     * Returns true to consume the back press while there are unsaved changes and the save dialog
     * is not already up, as decided by needsSave; otherwise the base class handles it. After a
     * successful save the manager is reset, so the repeated call from onSave falls through to the
     * base class.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (getParentFragment() == null) {
            if (needsSave()) {
                goBackPending = true;
                showSaveDialog(CommonDialogView.SavePurpose.GoBack);
                return true;
            }
        } else {
            if (needsSave()) {
                goBackPending = true;
                showSaveDialog(CommonDialogView.SavePurpose.GoBack);
                return true;
            }
        }

        return super.onBackKeyPressed();
    }

    @Override
    public boolean canDelete() {
        return true;
    }

    /**
     * This path opens the delete dialog without the Admin policy check the title bar button makes;
     * the background task still checks the policy before sending anything.
     */
    @Override
    public void dispatchDelete() {
        showDeleteDialog();
    }

    @Override
    public boolean canSave() {
        return true;
    }

    /**
     * Tells a parent that this child would hold up a back press, which holds only when there are
     * unsaved changes, the fragment is nested and no save dialog is already shown.
     */
    @Override
    public boolean canInterceptBackPress() {
        return saveableManager != null &&
                saveableManager.needsSaving() &&
                getParentFragment() != null &&
                !dialogView.isSaveDialogShown();
    }

    // endregion

    // region Variables

    private String sensorId;

    /**
     * Container that receives the part views; it is null until onViewCreated, and loadSensorParts
     * builds no parts while it is null.
     */
    private LinearLayout contentLayout;

    private SaveClickListener saveClickListener;
    private DeleteClickListener deleteClickListener;
    private BackListener backListener;
    private CommonDialogView dialogView;
    private DeleteSensorTask deleteTask;
    /**
     * Every EditText found under contentLayout after the parts are added, used to hide the soft
     * keyboard before dialogs and on touches; cleared in onDestroyView.
     */
    private ReadOnlyCollection<EditText> editTexts;
    private FocusCatcherListener focusCatcher;
    private BitmapScreenshotListener screenshotListener;
    private PirImageDialogListener pirDialogListener;
    /**
     * Orientation captured when the PIR image dialog opens, compared on dismiss or resume to
     * detect a rotation while the dialog was up.
     */
    private boolean wasLandscape;
    /**
     * Null means no check is due; it is set in onPause only when the user leaves while the image
     * dialog is shown, holds the orientation from when the dialog opened, and onResume consumes
     * it.
     */
    private Boolean pendingOrientationCheck;
    private PirImagesPartView pirImagesView;

    private SaveableManager saveableManager;
    /**
     * Shows a busy state during saves and deletion; each save or delete outcome turns it off
     * again.
     */
    private BusyLayout busyLayout;

    // endregion

    // region LupusFragment overrides

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sensor_edit_screen, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            sensorId = arguments.getString("SENSORID");
        }

        // Created here and replaced in onDestroyView, so parts of a destroyed view are no longer
        // tracked. It is finally disposed in onDestroy.
        saveableManager = new SaveableManager();
    }

    @Override
    public void onDestroy() {
        // Final disposal of the manager that onDestroyView last replaced; setting it to null makes
        // the null checks elsewhere skip save work after destruction.
        if (saveableManager != null) {
            saveableManager.dispose();
            saveableManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Disposes each listener held in a field, so none acts on views that are gone; the next
        // onViewCreated creates fresh ones.
        if (focusCatcher != null) {
            focusCatcher.dispose();
            focusCatcher = null;
        }

        if (saveClickListener != null) {
            saveClickListener.dispose();
            saveClickListener = null;
        }

        if (deleteClickListener != null) {
            deleteClickListener.dispose();
            deleteClickListener = null;
        }

        if (backListener != null) {
            backListener.dispose();
            backListener = null;
        }

        if (screenshotListener != null) {
            screenshotListener.dispose();
            screenshotListener = null;
        }

        if (pirDialogListener != null) {
            pirDialogListener.dispose();
            pirDialogListener = null;
        }

        // The manager is swapped for a new one rather than set to null, because a new view can
        // follow and loadSensorParts needs a manager to register its new groups part with.
        if (saveableManager != null) {
            saveableManager.dispose();
            saveableManager = new SaveableManager();
        }

        editTexts = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Only a user-initiated leave with the image dialog open schedules an orientation check;
        // the dialog is dismissed on every pause regardless.
        if (isUserLeaving() && pirImagesView != null && pirImagesView.isDialogShown()) {
            pendingOrientationCheck = wasLandscape;
        }

        if (pirImagesView != null) {
            pirImagesView.dismissDialog();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // XOR is true when the stored orientation differs from the current one: a dialog opened in
        // landscape (true) and resumed in portrait (false) gives true. On non-mobile devices the
        // screen is then rebuilt by navigating again to this sensor's edit screen.
        if (pendingOrientationCheck != null) {
            if (!isMobile() && pendingOrientationCheck ^ isLandscape()) {
                invokeAction("GotoSensorEdit", sensorId);
            }
            pendingOrientationCheck = null;
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One dialog view serves both save and delete; its listeners hold the fragment, so the
        // user's answers come back to it.
        dialogView = (CommonDialogView) findViewById(R.id.cdvDialog);
        if (dialogView != null) {
            saveClickListener = new SaveClickListener(this);
            dialogView.setSaveListener(saveClickListener);
            deleteClickListener = new DeleteClickListener(this);
            dialogView.setDeleteListener(deleteClickListener);
        }

        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        if (titleBarView != null) {
            titleBarView.setTitlebarCallback(new TitleBarClickListener(this));
        }

        contentLayout = (LinearLayout) findViewById(R.id.scrollContent);

        LinearButtonLayout backLayout = (LinearButtonLayout) findViewById(R.id.btlBack);
        if (backLayout != null) {
            backListener = new BackListener(this);
            backLayout.setOnClickListener(backListener);
        }

        busyLayout = (BusyLayout) findViewById(R.id.bulMain);

        // Parts are built only after all views are looked up, since loadSensorParts uses
        // contentLayout and busyLayout.
        loadSensorParts();
    }

    // endregion

    // region helper methods

    @SuppressLint("ClickableViewAccessibility")
    private void showRemovedState() {
        // Called after a successful delete: it replaces all parts with a notice view and a new
        // groups part, which is registered with the current manager.
        contentLayout.removeAllViews();

        SensorRemovedPartView sensorRemovedPartView = new SensorRemovedPartView(getContext());
        contentLayout.addView(sensorRemovedPartView, createPartLayoutParams());

        GroupsPartView groupsPartView = new GroupsPartView(getContext(), sensorId);
        contentLayout.addView(groupsPartView, createPartLayoutParams());
        if (saveableManager != null) {
            saveableManager.add(groupsPartView);
            saveableManager.setListener(this);
        }

        // Collected again because the EditTexts of the removed parts are gone and the new parts
        // may bring their own.
        editTexts = ViewUtil.GetViewsInheritingRecursively(EditText.class, contentLayout);
        // The old touch listener is disposed before a new one is installed, so only one of them
        // holds the fragment.
        if (focusCatcher != null) {
            focusCatcher.dispose();
            focusCatcher = null;
        }
        focusCatcher = new FocusCatcherListener(this);
        contentLayout.setOnTouchListener(focusCatcher);


        if (busyLayout != null) {
            busyLayout.setBusy(false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void loadSensorParts() {
        // Without the provider, the sensor data or the content layout nothing is added, but the
        // busy state is still cleared at the end.
        SensorDataProvider sdp = SensorDataProvider.GetInstance();
        SensorData sensorData = sdp == null ? null : sdp.getById(sensorId);

        if (sensorData != null && contentLayout != null) {
            // Camera and image parts come first and only for sensors owning the PIR camera
            // property; both reach the same screenshotListener, the image part through
            // PirImageDialogListener.
            if (SensorType.PIRCameraProperty.isOwnedBy(sensorData)) {
                // create the screenshot listener to pass to all views that need it
                screenshotListener = new BitmapScreenshotListener(this);

                PIRCameraPartView pirCameraPartView = new PIRCameraPartView(getContext(), sensorId);
                pirCameraPartView.setBitmapScreenshotListener(screenshotListener);
                contentLayout.addView(pirCameraPartView, createPartLayoutParams());

                // create the pir images part
                pirDialogListener = new PirImageDialogListener(this);
                pirImagesView = new PirImagesPartView(getContext(), sensorData);
                pirImagesView.setPirImageDialogListener(pirDialogListener);
                contentLayout.addView(pirImagesView, createPartLayoutParams());
            }

            // Every sensor found gets a groups part, the only part here registered with the save
            // manager, so it alone decides whether saving is needed.
            GroupsPartView groupsPartView = new GroupsPartView(getContext(), sensorId);
            if (saveableManager != null) {
                saveableManager.add(groupsPartView);
                saveableManager.setListener(this);
            }
            contentLayout.addView(groupsPartView, createPartLayoutParams());
            // Collected after every part is added, so keyboards opened in any of them can be
            // hidden.
            editTexts = ViewUtil.GetViewsInheritingRecursively(EditText.class, contentLayout);
            if (focusCatcher != null) {
                focusCatcher.dispose();
                focusCatcher = null;
            }
            focusCatcher = new FocusCatcherListener(this);
            contentLayout.setOnTouchListener(focusCatcher);
        }

        if (busyLayout != null) {
            busyLayout.setBusy(false);
        }
    }

    /**
     * Called from the task's main-thread step, so a later delete can start again.
     */
    private void clearDeleteTask() {
        deleteTask = null;
    }

    /**
     * The null check lets only one delete task run at a time; a second confirm while one is
     * running does nothing.
     */
    private void startDeleteTask() {
        if (deleteTask == null) {
            deleteTask = new DeleteSensorTask(this);
            deleteTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, sensorId);
        }
    }

    private void showDeleteDialog() {
        hideKeyboards();
        if (dialogView != null) {
            dialogView.showDeleteDialog();
        }
    }

    private void hideKeyboards() {
        if (editTexts != null) {
            for (EditText editText : editTexts) {
                if (editText != null) {
                    hideKeyboard(editText);
                }
            }
        }
    }

    /**
     * Turns the busy state on before saving; onSave, which the manager calls back, turns it off.
     */
    private void saveAll() {
        hideKeyboards();
        if (busyLayout != null) {
            busyLayout.setBusy(true);
        }
        if (saveableManager != null) {
            saveableManager.save();
        }
    }

    private void showSaveDialog(@Nullable CommonDialogView.SavePurpose savePurpose) {
        hideKeyboards();
        if (dialogView != null) {
            dialogView.showSaveDialog(savePurpose);
        }
    }

    /**
     * When called from declineSave the save dialog is still shown, since it is hidden afterwards,
     * so needsSave returns false and the back press goes to the base class without saving.
     */
    private void saveOrGoBack(boolean save) {
        if (save) {
            saveAll();
        } else {
            onBackKeyPressed();
        }
    }

    /**
     * Full width and natural height, with the default margin on both sides, 3 dp above and none
     * below, so stacked parts are spaced 3 dp apart.
     */
    private LinearLayout.LayoutParams createPartLayoutParams() {
        int defaultMargin = getResources().getDimensionPixelOffset(R.dimen.default_margin);
        int smallMarginPx = ViewUtil.DpToPx(getContext(), 3.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(defaultMargin, smallMarginPx, defaultMargin, 0);
        return layoutParams;
    }

    /**
     * The shown-dialog check keeps a back press from reopening a dialog that is already open, and
     * it is what lets the decline path leave.
     */
    @Override
    public boolean needsSave() {
        return saveableManager != null &&
                saveableManager.needsSaving() &&
                dialogView != null &&
                !dialogView.isSaveDialogShown();
    }

    // endregion

    // region OnSaveCallback overrides

    @Override
    public void onSave(boolean success, @Nullable final String message) {
        // On success the manager is reset first, so a repeated back press sees nothing to save; a
        // pending back press wins over a pending child action, and the action is cleared before
        // invokeAction so it cannot run twice.
        if (success) {
            if (saveableManager != null) {
                saveableManager.reset();
            }

            if (goBackPending) {
                onBackKeyPressed();
            } else if (pendingAction != null) {
                String action = pendingAction;
                String argument = pendingActionArgument;

                pendingAction = null;
                pendingActionArgument = null;

                invokeAction(action, argument);
            }
        } else {
            // Failure drops a pending back press but keeps a stored child action, so the user
            // stays on this screen; a server message that is not blank is appended after a line
            // break to the generic failure text.
            goBackPending = false;
            if (StringUtil.IsNullOrWhitespace(message)) {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.save_failed));
            } else {
                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.save_failed) + "\r\n" + message));
            }
        }

        // Cleared for both outcomes, ending the busy state set by saveAll.
        if (busyLayout != null) {
            busyLayout.setBusy(false);
        }
    }

    // endregion

    // region click listeners

    public static class TitleBarClickListener extends WeakOnTitlebarClickListener<SensorEditFragment> {

        /**
         * Forwards title bar buttons to the fragment; the reference is null-checked because it is
         * nullable here.
         */
        public TitleBarClickListener(SensorEditFragment reference) {
            super(reference);
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable SensorEditFragment reference) {
            if (reference != null) {
                reference.onBackKeyPressed();
            }
        }

        @Override
        public void onSaveClick(@NonNull View view, @Nullable SensorEditFragment reference) {
            if (reference != null) {
                reference.showSaveDialog(CommonDialogView.SavePurpose.SaveClick);
            }
        }

        /**
         * Delete from the title bar opens the dialog only for users passing the Admin policy check
         * and, unlike dispatchDelete, does not hide keyboards first.
         */
        @Override
        public void onDeleteClick(@NonNull View view, @Nullable SensorEditFragment reference) {
            if (reference != null &&
                    reference.dialogView != null &&
                    PolicyManager.CheckPolicy(XTPolicy.Admin)) {
                reference.dialogView.showDeleteDialog();
            }
        }
    }

    public static class BackListener extends WeakOnClickListener<SensorEditFragment> {

        public BackListener(SensorEditFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable SensorEditFragment reference) {
            if (reference != null) {
                reference.onBackKeyPressed();
            }
        }
    }

    public static class DeleteClickListener extends WeakCommonDialogDeleteListener<SensorEditFragment> {

        public DeleteClickListener(SensorEditFragment reference) {
            super(reference);
        }

        @Override
        public void confirmDelete(@NonNull CommonDialogView cdvSender, @Nullable SensorEditFragment reference) {
            if (reference != null) {
                reference.startDeleteTask();
                reference.saveableManager.reset();
                cdvSender.hideDeleteDialog();
            }
        }

        @Override
        public void cancelDelete(@NonNull CommonDialogView cdvSender) {
            cdvSender.hideDeleteDialog();
        }

        /**
         * Declining and cancelling both just close the dialog.
         */
        @Override
        public void declineDelete(@NonNull CommonDialogView cdvSender, @Nullable SensorEditFragment reference) {
            cdvSender.hideDeleteDialog();
        }
    }

    public static class SaveClickListener extends WeakCommonDialogSaveListener<SensorEditFragment> {

        public SaveClickListener(SensorEditFragment reference) {
            super(reference);
        }

        /**
         * GoBack keeps goBackPending set, so onSave leaves after saving; SaveClick clears all
         * follow-ups, so the save only saves; ChangeChild keeps the stored action for onSave to
         * replay.
         */
        @Override
        public void confirmSave(@NonNull CommonDialogView cdvSender, @Nullable SensorEditFragment reference, @NonNull CommonDialogView.SavePurpose savePurpose) {
            if (reference != null) {
                switch (savePurpose) {
                    case GoBack:
                        reference.saveOrGoBack(true);
                        break;
                    case SaveClick:
                        reference.goBackPending = false;
                        reference.pendingAction = null;
                        reference.pendingActionArgument = null;
                        reference.saveAll();
                        break;
                    case ChangeChild:
                        reference.saveAll();
                        break;
                }
            }

            cdvSender.hideSaveDialog();
        }

        @Override
        public void cancelSave(@NonNull CommonDialogView cdvSender, @Nullable SensorEditFragment reference, @NonNull CommonDialogView.SavePurpose savePurpose) {
            if (reference != null) {
                switch (savePurpose) {
                    case GoBack:
                        reference.goBackPending = false;
                        break;
                    case ChangeChild:
                        reference.pendingAction = null;
                        reference.pendingActionArgument = null;
                        break;
                }
            }
            cdvSender.hideSaveDialog();
        }

        @Override
        public void declineSave(@NonNull CommonDialogView cdvSender, @Nullable SensorEditFragment reference, @NonNull CommonDialogView.SavePurpose savePurpose) {
            if (reference != null) {
                switch (savePurpose) {
                    case ChangeChild:
                        if (reference.saveableManager != null) {
                            reference.saveableManager.reset();
                        }

                        String action = reference.pendingAction;
                        String actionArgument = reference.pendingActionArgument;

                        reference.pendingAction = null;
                        reference.pendingActionArgument = null;

                        reference.invokeAction(action, actionArgument);
                        break;
                    case GoBack:
                        reference.saveOrGoBack(false);
                        break;
                }
            }

            cdvSender.hideSaveDialog();
        }
    }

    /**
     * Bridges the PIR image dialog: it tracks orientation around the dialog and forwards
     * screenshots to the shared screenshot listener.
     */
    public static class PirImageDialogListener extends DisposableCallback<SensorEditFragment> implements PirImagesPartView.OnPirImagesListener {

        public PirImageDialogListener(SensorEditFragment reference) {
            super(reference);
        }

        /**
         * Records the orientation and posts OrientationLockEvent(false) when the dialog opens;
         * onDismiss posts it with true.
         */
        @Override
        public void onShow(DialogInterface dialog) {
            SensorEditFragment ref = getReference();
            if (ref != null) {
                ref.wasLandscape = ref.isLandscape();
            }
            EventBus.getDefault().post(new OrientationLockEvent(false));
        }

        @Override
        public void onBitmapScreenshot(Bitmap bitmap) {
            SensorEditFragment ref = getReference();
            if (ref != null && ref.screenshotListener != null) {
                ref.screenshotListener.onBitmapScreenshot(bitmap);
            }
        }

        @Override
        public void onDownloadBitmapSeries(Bitmap[] bitmaps) {
            SensorEditFragment ref = getReference();
            if (ref != null && ref.screenshotListener != null) {
                ref.screenshotListener.onDownloadBitmapSeries(bitmaps);
            }
        }

        /**
         * If the orientation changed while the dialog was up, shown by the XOR of the two flags,
         * the edit screen is reopened for the same sensor; the dialog is then dismissed.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            EventBus.getDefault().post(new OrientationLockEvent(true));
            SensorEditFragment ref = getReference();
            if (ref != null && ref.wasLandscape ^ ref.isLandscape()) {
                ref.invokeAction("GotoSensorEdit", ref.sensorId);
            }
            dialog.dismiss();
        }
    }

    /**
     * Runs deletion off the main thread: initialize shows the busy state and returns false when
     * the fragment is gone, runInBackground sends the requests and runOnMainThread applies the
     * result.
     */
    public static class DeleteSensorTask extends SimpleAsyncTask<SensorEditFragment, String> {

        public DeleteSensorTask(SensorEditFragment reference) {
            super(reference);
        }

        @Override
        public boolean initialize(@Nullable SensorEditFragment reference) {
            if (reference != null) {
                reference.busyLayout.setBusy(true);
                return true;
            }
            return false;
        }

        /**
         * For P2P profiles the request goes over XMPP and succeeds only if the response contains
         * "result":1; otherwise it is an HTTP request with basic auth and an X-Token header, where
         * any non-null response counts as success. No active profile yields false.
         */
        private static boolean sendDeleteRequest(String id) {
            boolean result = false;

            UserProfile activeProfile = ProfilesManager.GetActiveUser();

            if (activeProfile != null) {
                if (activeProfile.isP2P()) {
                    String response = XMPPAdapter.TrySend(activeProfile, "action/deviceDelPost", "id=" + id, true, 0);

                    result = response != null && StringUtil.Contains(response, "\"result\":1");
                } else {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Token", JSONAdapter.GetToken());

                    String response = NetworkUtil.TryDownloadString(activeProfile.buildUri("/action/deviceDelPost?id=" + id), AuthMethod.Basic, activeProfile.getUser(), activeProfile.getPass(), headers);

                    result = response != null;
                }
            }

            return result;
        }

        @Override
        public boolean runInBackground(@Nullable SensorEditFragment reference, @NonNull String... params) {
            // Users failing the Admin check get false; with several ids, the first failed request
            // stops the loop and the remaining ids are not sent.
            if (PolicyManager.CheckPolicy(XTPolicy.Admin)) {
                for (String p : params) {
                    if (!sendDeleteRequest(p)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Success swaps in the removed-state view, which also clears the busy state; failure
         * clears it here and shows a generic error toast. The task reference is cleared in both
         * cases.
         */
        @Override
        public void runOnMainThread(boolean result, @Nullable SensorEditFragment reference) {
            if (reference != null) {
                if (result) {
                    reference.showRemovedState();
                } else {
                    if (reference.busyLayout != null) {
                        reference.busyLayout.setBusy(false);
                    }

                    EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                }

                reference.clearDeleteTask();
            }
        }
    }

    /**
     * Hides keyboards on any touch in the content layout and returns false, so the touch is not
     * consumed and still reaches other handlers.
     */
    public static class FocusCatcherListener extends WeakOnTouchListener<SensorEditFragment> {

        public FocusCatcherListener(SensorEditFragment reference) {
            super(reference);
        }

        @Override
        public boolean onTouch(@NonNull View v, @NonNull MotionEvent event, @Nullable SensorEditFragment reference) {
            if (reference != null) {
                reference.hideKeyboards();
            }
            return false;
        }
    }

    // endregion
}
