/*
 * Android fragment that loads an IP camera's email settings through DahuaSdk, shows them on a
 * data-bound screen, lets the user edit them and writes them back to the device. onResume starts
 * LoginTask, which waits for or starts a login. If the login succeeds and emailConfig is not yet
 * filled, it calls startQueryData. QueryDataTask then fetches the settings, and applyEmailInfo
 * fills emailConfig and keeps savedConfig as the reference for unsaved-change checks. Saving goes
 * through the save dialog, where SaveDialogListener validates the inputs and runs SaveDataTask.
 * All listeners and tasks are static nested classes that get the fragment as a callback argument
 * and check it and its binding before use; onPause cancels the tasks and onDestroyView disposes
 * the listeners.
 */
package de.quadato.dahua.fragments.ipc.emailconfiguration;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.company.NetSDK.CFG_EMAIL_INFO;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnFocusChangedListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.dahua.R;
import de.quadato.dahua.databinding.IpcEmailConfigurationScreenBinding;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCLogin;
import de.quadato.dahua.sdk.DahuaSdk;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Display a IPC email configuration screen fragment.
 */
public class IpcEmailConfigurationFragment extends LupusFragment
        implements FragmentInteraction.OnFragmentInteractionInterceptionListener,
        FragmentInteraction.OnFocusListener {

    public static final String TAG = IpcEmailConfigurationFragment.class.getSimpleName();

    /**
     * Guards against overlapping queries. startQueryData sets it with compareAndSet, and
     * QueryDataTask clears it when it finishes or is cancelled. onPause also clears it directly,
     * so a query can start again after the next resume.
     */
    private final AtomicBoolean queryRunning = new AtomicBoolean(false);
    /**
     * The running login task. onResume creates it, its own runOnMainThread clears it, and onPause
     * or a "Login" interception cancels it.
     */
    private LoginTask loginTask;
    private HealthReportFocusChangeListener healthReportFocusListener;
    private EditEmailClickListener editEmailListener;
    private ConfirmEmailClickListener confirmEmailListener;
    private EmailTestClickListener emailTestListener;
    private IpcEmailConfigurationScreenBinding binding;
    private TitleBarClickListener titleBarListener;
    private SaveDialogListener saveDialogListener;
    /**
     * Working configuration shown by the binding and written to the device by SaveDataTask. It is
     * created in onCreateView with the active user's device type, which sets the allowed
     * health-report interval range.
     */
    private EmailConfig emailConfig;
    /**
     * Snapshot of the last loaded or successfully saved settings. While it is null, before the
     * first successful query, hasUnsavedChanges reports false.
     */
    private EmailConfig savedConfig = null;
    private QueryDataTask queryDataTask;
    /**
     * True when the save dialog was opened by a back action, so confirming or declining leaves the
     * screen afterwards. It is cleared when the dialog is cancelled, closed with the back key, or
     * opened from the title bar's save button.
     */
    private boolean exitRequested = false;


    /**
     * Use this Fragment newInstance factory method an create a new instance of this fragment.
     * An empty Bundle is stored as argument of this Fragment and finally this fragment is returned.
     *
     * @return A new instance of this fragment.
     */
    public static IpcEmailConfigurationFragment newInstance() {

        IpcEmailConfigurationFragment fragment = new IpcEmailConfigurationFragment();
        Bundle args = new Bundle();
        // Set Arguments.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Intercept the Fragment interaction. On a login interaction the running tasks are cancelled
     * and the current session is logged out.
     *
     * @param name      The name of the interaction.
     * @param extraData Some optional extra data.
     * @return Always false.
     */
    @Override
    public boolean intercept(@NonNull String name, @Nullable String extraData) {

        // Only "Login" is handled. Both tasks are cancelled first, and their fields are nulled so
        // onPause does not cancel them again. After that the SDK login is stopped if it is in
        // progress, or logged out if it is complete.
        switch (name) {
            case "Login":
                if (queryDataTask != null) {
                    queryDataTask.cancel(false);
                    queryDataTask = null;
                }

                if (loginTask != null) {
                    loginTask.cancel(false);
                    loginTask = null;
                }
                // GetLogin may return null. A login can be pending or finished, so the two states
                // are checked separately.
                final DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(false);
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

        return false;
    }

    /**
     * Normalizes the health-report interval rather than rejecting it: an empty, non-numeric or
     * too-small value is replaced by the minimum. For example, with a minimum of 5, an entry of
     * "2" becomes "5". Only the recipients field can make this return false, and it also returns
     * false when there is no binding.
     */
    private boolean validateInputs() {
        if (binding != null) {
            final String sHealthReportInterval = MiscUtil.GetText(binding.edtHealthReport);
            if (StringUtil.IsNullOrEmpty(sHealthReportInterval)) {
                MiscUtil.UpdateText(binding.edtHealthReport, Integer.toString(emailConfig.getMinInterval()));
            } else {
                try {
                    final int iReportInterval = Integer.parseInt(sHealthReportInterval);
                    if (iReportInterval < emailConfig.getMinInterval()) {
                        MiscUtil.UpdateText(binding.edtHealthReport, Integer.toString(emailConfig.getMinInterval()));
                    }
                } catch (final NumberFormatException ex) {
                    MiscUtil.UpdateText(binding.edtHealthReport, Integer.toString(emailConfig.getMinInterval()));
                }
            }

            final String sRecipients = MiscUtil.GetText(binding.edtSendAddress);
            // An empty recipients field or the literal "none" is accepted as is. Any other text
            // must pass IsCompleteEmailString; otherwise an error toast is posted and the save is
            // blocked.
            if (!sRecipients.isEmpty() && !sRecipients.equals("none")) {
                if (!StringUtil.IsCompleteEmailString(sRecipients)) {
                    EventBus.getDefault().post(ToastEvent.CreateError(
                            Strings.Get(R.string.email_format_error2)));
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Consumes the key in every path. If the save dialog is open, back closes it and cancels any
     * pending exit. Otherwise back either asks to save unsaved changes, marking the exit request,
     * or navigates back at once.
     */
    @Override
    public boolean onBackKeyPressed() {

        if (binding != null && binding.cdvDialog.isSaveDialogShown()) {
            binding.cdvDialog.hideSaveDialog();
            exitRequested = false;
            return true;
        }

        if (hasUnsavedChanges()) {
            exitRequested = true;
            showSaveDialog();
        } else {
            invokeAction("GoBackwards");
        }
        return true;
    }

    /**
     * The config is built before the layout is inflated so that bind can attach it to the new
     * binding. When there is no active user, DeviceType.Unknown decides the interval range.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final Profile user = ProfilesManager.GetActiveUser();
        if (user != null) {
            emailConfig = new EmailConfig(user.getDeviceType());
        } else {
            emailConfig = new EmailConfig(DeviceType.Unknown);
        }
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.ipc_email_configuration_screen,
                container, false);
        // Bind our custom data to the generated binding here...
        emailConfig.bind(binding);

        return binding.getRoot();
    }

    /**
     * Disposes each listener created in onViewCreated and drops its reference before the view is
     * torn down. The null checks cover a view that was never bound.
     */
    @Override
    public void onDestroyView() {
        if (titleBarListener != null) {
            titleBarListener.dispose();
            titleBarListener = null;
        }

        if (editEmailListener != null) {
            editEmailListener.dispose();
            editEmailListener = null;
        }

        if (confirmEmailListener != null) {
            confirmEmailListener.dispose();
            confirmEmailListener = null;
        }

        if (healthReportFocusListener != null) {
            healthReportFocusListener.dispose();
            healthReportFocusListener = null;
        }

        if (emailTestListener != null) {
            emailTestListener.dispose();
            emailTestListener = null;
        }

        if (saveDialogListener != null) {
            saveDialogListener.dispose();
            saveDialogListener = null;
        }

        super.onDestroyView();
    }

    /**
     * Stops both background tasks so their callbacks do not run against a paused screen. The save
     * dialog is hidden so that it does not stay open after the pause.
     */
    @Override
    public void onPause() {
        if (queryDataTask != null) {
            queryDataTask.cancel(false);
            queryDataTask = null;
            queryRunning.set(false);
        }

        if (loginTask != null) {
            loginTask.cancel(false);
            loginTask = null;
        }

        if (binding != null && binding.cdvDialog.isSaveDialogShown()) {
            binding.cdvDialog.hideSaveDialog();
        }

        super.onPause();
    }

    /**
     * A new LoginTask runs on every resume. It only triggers a query while emailConfig is
     * unfilled, so returning to the screen does not reload the settings over the user's edits.
     */
    @Override
    public void onResume() {
        super.onResume();

        loginTask = new LoginTask(this);
        loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (binding != null) {
            binding.edtSmtpServer.setMaxLength(64);
            binding.edtUser.setMaxLength(64);
            binding.pwbPass.setMaxLength(64);
            binding.edtSendAddress.setMaxLength(64);
            binding.edtSubject.setMaxLength(64);

            // The encryption selector lists every constant of EmailConfig.Encryption.
            binding.cusEncryption.setItems(new ArrayList<>(EnumSet.allOf(EmailConfig.Encryption.class)));

            // The label shows the unit, minutes or seconds depending on the device type, followed
            // by the range. For example, with a minimum of 1 and a maximum of 60 it reads the unit
            // text plus " (1~60)".
            MiscUtil.UpdateText(binding.txtHealthReportInfo,
                    Strings.Get(emailConfig.getDeviceType().supportsEmailCheckMinutes() ?
                            R.string.email_min :
                            R.string.email_sec) +
                            " (" + emailConfig.getMinInterval() + "~" + emailConfig.getMaxInterval() + ")");
            // While typing, the filter only bounds the value to 0..max, so values below the
            // minimum can be entered. The minimum is enforced when the field loses focus and again
            // by validateInputs.
            binding.edtHealthReport.setOnTextChangedListener(
                    new TextBox.MinMaxFilterTextChangedListener(0, emailConfig.getMaxInterval()));
            healthReportFocusListener = new HealthReportFocusChangeListener(this);
            binding.edtHealthReport.setOnFocusChangeListener(healthReportFocusListener);

            binding.edtAddRecipients.setMaxLength(64);
            editEmailListener = new EditEmailClickListener(this);
            binding.btlAddRecipients.setOnClickListener(editEmailListener);
            confirmEmailListener = new ConfirmEmailClickListener(this);
            binding.btnConfirmRecipients.setOnClickListener(confirmEmailListener);
            emailTestListener = new EmailTestClickListener(this);
            binding.btnEmailTest.setOnClickListener(emailTestListener);

            titleBarListener = new TitleBarClickListener(this);
            binding.titleBar.setTitlebarCallback(titleBarListener);
            saveDialogListener = new SaveDialogListener(this);
            binding.cdvDialog.setSaveListener(saveDialogListener);
        }
        ViewUtil.AutoGenerateViewIds(view);
    }

    /**
     * Relies on EmailConfig.equals to compare the working copy with the last loaded or saved
     * snapshot.
     */
    private boolean hasUnsavedChanges() {
        return emailConfig != null && savedConfig != null && !emailConfig.equals(savedConfig);
    }

    /**
     * Reads the busy state of bulLogin, which LoginTask sets and QueryDataTask clears, so this
     * covers both the login and the following query. The save dialog passes true to explain the
     * refusal; the title bar passes false.
     */
    private boolean isLoginBusy(final boolean showToast) {
        if (binding != null && binding.bulLogin.isBusy()) {
            if (showToast) {
                EventBus.getDefault().post(ToastEvent.CreateError(
                        Strings.Get(R.string.dahualogin_still_loggingin)));
            }
            return true;
        }
        return false;
    }

    private void showSaveDialog() {

        if (binding != null) {
            binding.cdvDialog.showSaveDialog();
        }
    }

    /**
     * compareAndSet lets only one query run at a time; a call made while a query is running does
     * nothing. It is called after a successful login and when the user declines to save, which
     * reloads the device settings and discards edits.
     */
    private void startQueryData() {
        if (queryRunning.compareAndSet(false, true)) {
            queryDataTask = new QueryDataTask(this, queryRunning);
            queryDataTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * emailConfig is filled and bound views are notified first. The snapshot is then built from
     * the same device info as a separate object, so later edits to emailConfig do not change it.
     */
    private void applyEmailInfo(final CFG_EMAIL_INFO info) {
        emailConfig.fill(info);
        // Notify the DataBinding about changes and afterwards keep a copy of the loaded config.
        emailConfig.notifyChange();
        savedConfig = new EmailConfig(info, emailConfig.getDeviceType());

        // Toggle the visibility to force a re-layout of the dialog view.
        if (binding != null) {
            binding.cdvDialog.setVisibility(View.GONE);
            binding.cdvDialog.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearFocus(@Nullable final View target) {
        super.clearFocus(target);
    }

    /**
     * Adds the typed address as a recipient only if it is a complete email address. It then hides
     * the input and confirm button and restores the add button, reversing EditEmailClickListener.
     * On invalid input the field stays open and an error toast is shown.
     */
    private static class ConfirmEmailClickListener
            extends WeakOnClickListener<IpcEmailConfigurationFragment> {

        ConfirmEmailClickListener(final IpcEmailConfigurationFragment t) {
            super(t);
        }

        @Override
        public void onClick(@NonNull final View v, final IpcEmailConfigurationFragment weakRef) {

            if (weakRef != null && weakRef.binding != null) {
                final String sMail = MiscUtil.GetText(weakRef.binding.edtAddRecipients);
                if (StringUtil.IsCompleteEmailString(sMail)) {
                    MiscUtil.UpdateVisibility(weakRef.binding.edtAddRecipients, false);
                    weakRef.emailConfig.addRecipient(sMail);

                    MiscUtil.UpdateVisibility(weakRef.binding.btnConfirmRecipients, false);
                    weakRef.binding.btlAddRecipients.setClickable(true);
                    weakRef.binding.btlAddRecipients.setVisibility(View.VISIBLE);
                } else {
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string
                            .email_format_error)));
                }
            }
        }
    }

    /**
     * Opens the inline recipient editor: it shows the input and confirm button, focuses the input
     * and requests the soft keyboard. The add button is hidden only when a context is available.
     */
    private static class EditEmailClickListener
            extends WeakOnClickListener<IpcEmailConfigurationFragment> {

        EditEmailClickListener(final IpcEmailConfigurationFragment t) {
            super(t);
        }

        @Override
        public void onClick(@NonNull final View v, final IpcEmailConfigurationFragment weakRef) {

            if (weakRef != null && weakRef.binding != null) {
                weakRef.binding.btnConfirmRecipients.setVisibility(View.VISIBLE);

                weakRef.binding.edtAddRecipients.setVisibility(View.VISIBLE);
                weakRef.binding.edtAddRecipients.requestFocus();

                final Context context = weakRef.getContext();
                if (context != null) {
                    final InputMethodManager keyboard =
                            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(weakRef.binding.edtAddRecipients, InputMethodManager.SHOW_IMPLICIT);
                    weakRef.binding.btlAddRecipients.setClickable(false);
                    weakRef.binding.btlAddRecipients.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Starts an EmailTestTask on each click. The test call passes nothing from emailConfig.
     */
    private static class EmailTestClickListener
            extends WeakOnClickListener<IpcEmailConfigurationFragment> {

        EmailTestClickListener(final IpcEmailConfigurationFragment t) {
            super(t);
        }

        @Override
        public void onClick(@NonNull final View v, @Nullable final IpcEmailConfigurationFragment weakRef) {

            if (weakRef != null) {
                new EmailTestTask(weakRef).executeOnExecutor(Executors.ASYNC_EXECUTOR);
            }
        }
    }

    /**
     * When the interval field loses focus, it is reset to the minimum if it is empty, not a
     * number, or below the minimum, the same rule validateInputs applies.
     */
    private static class HealthReportFocusChangeListener
            extends WeakOnFocusChangedListener<IpcEmailConfigurationFragment> {

        HealthReportFocusChangeListener(final IpcEmailConfigurationFragment t) {
            super(t);
        }

        @Override
        public void onFocusChange(@NonNull final View v, @NonNull final IpcEmailConfigurationFragment weakRef, final boolean hasFocus) {
            if (!hasFocus && weakRef.binding != null) {

                boolean bCheckValue = false;
                final String sHealthReportInterval = MiscUtil.GetText(weakRef.binding.edtHealthReport);
                if (!StringUtil.IsNullOrEmpty(sHealthReportInterval)) {
                    try {
                        final int iReportInterval = Integer.parseInt(sHealthReportInterval);
                        if (iReportInterval >= weakRef.emailConfig.getMinInterval()) {
                            bCheckValue = true;
                        }
                    } catch (final NumberFormatException ignore) {
                    }
                }

                if (!bCheckValue) {
                    MiscUtil.UpdateText(weakRef.binding.edtHealthReport,
                            Integer.toString(weakRef.emailConfig.getMinInterval()));
                }
            }
        }
    }

    /**
     * Ensures an SDK login before the settings are queried and drives the bulLogin busy indicator.
     * initialize sets the indicator and returns false if the fragment is already gone. The login
     * is kept in a field so that onCancelled can abort a login that is still in progress.
     */
    private static class LoginTask extends SimpleAsyncTask<IpcEmailConfigurationFragment, Void> {

        private DahuaIPCLogin login;

        LoginTask(final IpcEmailConfigurationFragment t) {
            super(t);
        }

        @Override
        public boolean initialize(@Nullable final IpcEmailConfigurationFragment weakRef) {
            if (weakRef != null) {
                if (weakRef.binding != null) {
                    weakRef.binding.bulLogin.setBusy(true);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean runInBackground(@Nullable final IpcEmailConfigurationFragment weakRef, @NonNull final Void... params) {

            boolean logedIn = false;
            if (weakRef != null) {
                // Get the dahua login instance
                login = (DahuaIPCLogin) DahuaSdk.GetLogin(false);

                if (login != null) {
                    if (!login.isLoggedIn() && !isCancelled()) {
                        // If another login is already in progress, this polls every 100 ms until
                        // it ends or the task is cancelled, and only then starts its own login if
                        // still needed.
                        while (login.isLoggingIn() && !isCancelled()) {
                            // Wait a moment for the login to succeed, if already logging in.
                            SystemClock.sleep(100L);
                        }

                        if (!login.isLoggedIn() && !isCancelled()) {
                            login.logIn();
                        }
                    }

                    // Reports success only when logged in and not cancelled, so a cancelled task
                    // never triggers a query.
                    if (login.isLoggedIn() && !isCancelled()) {
                        logedIn = true;
                    }
                }
            }
            return logedIn;
        }

        @Override
        public void runOnMainThread(final boolean result, @Nullable final IpcEmailConfigurationFragment weakRef) {

            if (weakRef != null) {
                // When a query starts, the busy indicator stays on and QueryDataTask turns it off.
                // Failure, cancellation or an already-filled config turns it off here.
                if (result && !isCancelled() && !weakRef.emailConfig.isFilled()){
                    weakRef.startQueryData();
                } else {
                    if (weakRef.binding != null) {
                        weakRef.binding.bulLogin.setBusy(false);
                    }
                }
                // Clearing the field keeps onPause from cancelling a task that has already
                // finished.
                weakRef.loginTask = null;
            }
        }

        @Override
        public void onCancelled() {
            if (login != null && login.isLoggingIn()) {
                login.cancelLogin();
            }
            super.onCancelled();
        }
    }

    /**
     * Fetches the email settings in the background; a null result from GetEmailInfo counts as
     * failure. busyFlag is the fragment's queryRunning flag, so both the finish path and
     * onCancelled release it and let startQueryData run again.
     */
    private static class QueryDataTask extends SimpleAsyncTask<IpcEmailConfigurationFragment, Integer> {

        private final AtomicBoolean busyFlag;

        private CFG_EMAIL_INFO emailInfo = null;

        QueryDataTask(final IpcEmailConfigurationFragment t, final AtomicBoolean busy) {
            super(t);
            busyFlag = busy;
        }

        @Override
        public boolean initialize(@Nullable final IpcEmailConfigurationFragment weakRef) {
            return weakRef != null;
        }

        @Override
        public boolean runInBackground(@Nullable final IpcEmailConfigurationFragment weakRef,
                                       @NonNull final Integer... channels) {

            if (weakRef != null && !isCancelled()) {
                emailInfo = DahuaSdk.GetEmailInfo();
                return emailInfo != null;
            }
            return false;
        }

        @Override
        public void runOnMainThread(final boolean result, @Nullable final IpcEmailConfigurationFragment weakRef) {

            // Clears the busy indicator, then either applies the fetched settings, unless the task
            // was cancelled, or shows a query error toast.
            if (weakRef != null) {
                if (weakRef.binding != null) {
                    weakRef.binding.bulLogin.setBusy(false);
                }

                if (result) {
                    if (!isCancelled()) {
                        weakRef.applyEmailInfo(emailInfo);
                    }
                } else {
                    // Querying the email configuration failed.
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.querying_error)));
                }
            }
            busyFlag.set(false);
        }

        @Override
        public void onCancelled() {
            busyFlag.set(false);
            super.onCancelled();
        }
    }

    /**
     * Handles the three outcomes of the save dialog and uses exitRequested to decide whether to
     * leave the screen afterwards.
     */
    private static class SaveDialogListener extends WeakCommonDialogSaveListener<IpcEmailConfigurationFragment> {

        SaveDialogListener(final IpcEmailConfigurationFragment t) {
            super(t);
        }

        @Override
        public void confirmSave(@NonNull final CommonDialogView dialog, @Nullable final IpcEmailConfigurationFragment weakRef, @NonNull final CommonDialogView.SavePurpose purpose) {
            if (weakRef != null) {
                // A busy login, with a toast, or failed validation returns before hideSaveDialog,
                // so the dialog stays open for the user to correct or wait.
                if (weakRef.isLoginBusy(true) || !weakRef.validateInputs()) {
                    return;
                }

                // confirm the save and save the settings
                if (weakRef.emailConfig != null) {
                    // The save runs in the background. When an exit was requested, navigation
                    // happens right away without waiting for the save result.
                    new SaveDataTask(weakRef).executeOnExecutor(Executors.ASYNC_EXECUTOR);
                }

                if (weakRef.exitRequested) {
                    weakRef.exitRequested = false;
                    weakRef.invokeAction("GoBackwards");
                }
            }
            dialog.hideSaveDialog();
        }

        @Override
        public void declineSave(@NonNull final CommonDialogView dialog, @Nullable final IpcEmailConfigurationFragment weakRef, @NonNull final CommonDialogView.SavePurpose purpose) {
            // Declining on exit leaves without saving. Otherwise the settings are queried again so
            // the screen shows the device's values and the edits are discarded.
            if (weakRef != null) {
                if (weakRef.exitRequested) {
                    weakRef.invokeAction("GoBackwards");
                } else {
                    weakRef.startQueryData();
                }
            }
            dialog.hideSaveDialog();
        }

        @Override
        public void cancelSave(@NonNull final CommonDialogView dialog, @Nullable final IpcEmailConfigurationFragment weakRef, @NonNull final CommonDialogView.SavePurpose purpose) {
            if (weakRef != null) {
                // disable the exit request
                weakRef.exitRequested = false;
            }
            super.cancelSave(dialog, weakRef, purpose);
        }
    }

    /**
     * Writes emailConfig to the device through SetEmailInfo. It returns false if the fragment or
     * the config is gone.
     */
    private static class SaveDataTask extends SimpleAsyncTask<IpcEmailConfigurationFragment, Void> {

        SaveDataTask(final IpcEmailConfigurationFragment t) {
            super(t);
        }

        @Override
        public boolean runInBackground(@Nullable final IpcEmailConfigurationFragment weakRef, @NonNull final Void... params) {

            boolean result = false;
            if (weakRef != null) {
                if (weakRef.emailConfig != null) {
                    // persist the data to the device
                    result = DahuaSdk.SetEmailInfo(weakRef.emailConfig.getCFGEmailInfo());
                }
            }
            return result;
        }

        @Override
        public void runOnMainThread(final boolean result, @Nullable final IpcEmailConfigurationFragment weakRef) {

            // On failure a toast is shown and savedConfig is unchanged, so the edits still count
            // as unsaved. On success the snapshot is rebuilt from the written data, and
            // hasUnsavedChanges becomes false.
            if (!result) {
                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.send_failed)));
            } else if (weakRef != null) {
                // Create a copy of the data source, to indicate that the changes were saved successfully.
                weakRef.savedConfig = new EmailConfig(weakRef.emailConfig.getCFGEmailInfo(),
                        weakRef.emailConfig.getDeviceType());
            }
        }
    }

    private static class TitleBarClickListener
            extends WeakOnTitlebarClickListener<IpcEmailConfigurationFragment> {

        TitleBarClickListener(final IpcEmailConfigurationFragment ref) {
            super(ref);
        }

        /**
         * Returns without opening the dialog while the login is busy or the inputs fail
         * validation. A recipient format error still shows its toast from validateInputs. Clearing
         * exitRequested keeps the screen open after this save.
         */
        @Override
        public void onSaveClick(@NonNull final View v, @Nullable final IpcEmailConfigurationFragment weakRef) {
            if (weakRef == null || weakRef.isLoginBusy(false) || !weakRef.validateInputs()){
                return;
            }

            weakRef.exitRequested = false;
            weakRef.showSaveDialog();
        }

        /**
         * Same decision as onBackKeyPressed, except that an open save dialog is not handled here.
         */
        @Override
        public void onBackClick(@NonNull final View v, @Nullable final IpcEmailConfigurationFragment weakRef) {
            if (weakRef != null) {
                if (weakRef.hasUnsavedChanges()) {
                    weakRef.exitRequested = true;
                    weakRef.showSaveDialog();
                } else {
                    weakRef.invokeAction("GoBackwards");
                }
            }
        }
    }

    /**
     * Marks bulEmailTest busy while the device email test runs, then clears it and posts a success
     * or error toast. The toast is posted even if the fragment is gone.
     */
    private static class EmailTestTask extends SimpleAsyncTask<IpcEmailConfigurationFragment, Void> {

        EmailTestTask(final IpcEmailConfigurationFragment t) {
            super(t);
        }

        @Override
        public boolean initialize(@Nullable final IpcEmailConfigurationFragment weaKRef) {
            if (weaKRef != null) {
                if (weaKRef.binding != null) {
                    weaKRef.binding.bulEmailTest.setBusy(true);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean runInBackground(@Nullable final IpcEmailConfigurationFragment weaKRef, @NonNull final Void... voids) {

            return DahuaSdk.TestEmail();
        }

        @Override
        public void runOnMainThread(final boolean result, @Nullable final IpcEmailConfigurationFragment weakRef) {
            if (weakRef != null && weakRef.binding != null) {
                weakRef.binding.bulEmailTest.setBusy(false);
            }

            if (result) {
                EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.email_test_success)));
            } else {
                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.email_test_error)));
            }
        }
    }

}
