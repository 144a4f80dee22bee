/*
 * Edits a recorder's e-mail notification settings, reading them from and writing them back to the
 * device through DahuaSdk. Each onResume starts LoginTask. When the login succeeds and emailConfig
 * has not been filled yet, it starts QueryDataTask, whose result fills emailConfig and also
 * becomes savedConfig, the baseline for detecting unsaved edits. Saving goes from the title bar
 * through a confirmation dialog to SaveDataTask, which refreshes savedConfig once the device
 * accepts the data. The bulLogin busy indicator stays on from login start until the first query
 * ends, and isLoginBusy uses it to block saving during that time.
 */
package de.quadato.dahua.fragments.recorder.emailconfiguration;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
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
import de.quadato.dahua.databinding.RecorderEmailConfigurationScreenBinding;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaSdk;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * The listeners and tasks below are static nested classes that get the fragment passed in and
 * receive it back as a nullable argument, so each must handle a missing fragment.
 */
public class RecorderEmailConfigurationFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener, FragmentInteraction.OnFocusListener {
	private static final String TAG = RecorderEmailConfigurationFragment.class.getSimpleName();

	private RecorderEmailConfigurationScreenBinding binding;
	/**
	 * Allows only one QueryDataTask at a time. startQueryData sets it, and the task clears it when
	 * it finishes or is cancelled. Code that cancels the task also clears it.
	 */
	private final AtomicBoolean queryRunning = new AtomicBoolean(false);
	/**
	 * The live settings bound to the layout. It is created in onCreateView with the active
	 * profile's device type, or DeviceType.Unknown when no profile is active, and that type
	 * decides the health-report unit and interval range.
	 */
	private EmailConfig emailConfig;

	private TitleBarClickListener titleBarClickListener;
	private SaveDialogListener saveDialogListener;
	private EditEmailClickListener editEmailClickListener;
	private ConfirmEmailClickListener confirmEmailClickListener;
	private HealthReportFocusChangeListener healthReportFocusChangeListener;
	private EmailTestClickListener emailTestClickListener;

	/**
	 * Held so that onPause and the "Login" intercept can cancel a running query; cleared together
	 * with queryRunning.
	 */
	private QueryDataTask queryDataTask;
	/**
	 * Cleared by the task itself in runOnMainThread, or by whichever code cancels it.
	 */
	private LoginTask loginTask;
	/**
	 * Set when leaving is delayed by the save dialog, so that confirming or declining the dialog
	 * can finish the pending back navigation.
	 */
	private boolean goBackPending = false;
	/**
	 * Baseline compared with emailConfig by hasUnsavedChanges. It stays null until the first
	 * successful query, so before that, back navigation never asks to save.
	 */
	private EmailConfig savedConfig = null;

	/**
	 * Creates the fragment with an empty arguments bundle; nothing reads arguments here.
	 */
	@SuppressWarnings("unused")
	public static RecorderEmailConfigurationFragment newInstance() {
		RecorderEmailConfigurationFragment fragment = new RecorderEmailConfigurationFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public RecorderEmailConfigurationFragment() {
	}

	@Override
	public boolean intercept(@NonNull String action, @Nullable String data) {
		boolean intercepted = false;

		// Only the "Login" action is handled, and the result is always false.
		switch (action) {
			case "Login": {
				// Stops any running query and login first, so that neither finishes against a
				// connection that is about to be logged out.
				if (this.queryDataTask != null) {
					this.queryDataTask.cancel(false);
					this.queryDataTask = null;
					this.queryRunning.set(false);
				}

				if (this.loginTask != null) {
					this.loginTask.cancel(false);
					this.loginTask = null;
				}

				// A login that is still in progress is cancelled before the logged-in check, and a
				// completed one is logged out.
				DahuaRecorderLogin recorderLogin = (DahuaRecorderLogin)DahuaSdk.GetLogin(false);
				if (recorderLogin != null) {
					if (recorderLogin.isLoggingIn()) {
						recorderLogin.cancelLogin();
					}

					if (recorderLogin.isLoggedIn()) {
						recorderLogin.logOut();
					}
				}
			}
		}

		return intercepted;
	}

	@Override
	public void clearFocus(@Nullable View selected) {
		super.clearFocus(selected);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// emailConfig is created again with each new view, so isFilled is false after a view is
		// recreated and the next login reloads the data.
		Profile activeProfile = ProfilesManager.GetActiveUser();

		if(activeProfile != null) {
			this.emailConfig = new EmailConfig(activeProfile.getDeviceType());
		} else {
			this.emailConfig = new EmailConfig(DeviceType.Unknown);
		}

		// emailConfig is bound before the view is returned, so the layout shows its values from
		// the start.
		this.binding = DataBindingUtil.inflate(inflater, R.layout.recorder_email_configuration_screen, container, false);
		this.emailConfig.bind(this.binding);

		return this.binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		// Disposes every listener created in onViewCreated and nulls its field; onViewCreated
		// creates new ones for the next view.
		if(this.titleBarClickListener != null) {
			this.titleBarClickListener.dispose();
			this.titleBarClickListener = null;
		}

		if(this.editEmailClickListener != null) {
			this.editEmailClickListener.dispose();
			this.editEmailClickListener = null;
		}

		if(this.confirmEmailClickListener != null) {
			this.confirmEmailClickListener.dispose();
			this.confirmEmailClickListener = null;
		}

		if(this.healthReportFocusChangeListener != null) {
			this.healthReportFocusChangeListener.dispose();
			this.healthReportFocusChangeListener = null;
		}

		if(this.emailTestClickListener != null) {
			this.emailTestClickListener.dispose();
			this.emailTestClickListener = null;
		}

		if(this.saveDialogListener != null) {
			this.saveDialogListener.dispose();
			this.saveDialogListener = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Pausing stops background work and hides an open save dialog; onResume starts a new
		// login.
		if(this.queryDataTask != null) {
			this.queryDataTask.cancel(false);
			this.queryDataTask = null;
			this.queryRunning.set(false);
		}

		if(this.loginTask != null) {
			this.loginTask.cancel(false);
			this.loginTask = null;
		}

		if(this.binding != null && this.binding.cdvDialog.isSaveDialogShown()) {
			this.binding.cdvDialog.hideSaveDialog();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on each resume. When emailConfig is already filled, the login only clears the busy
		// indicator and no query follows.
		LoginTask loginTask = new LoginTask(this);
		this.loginTask = loginTask;
		loginTask.executeOnExecutor(de.quadato.common.threading.executors.Executors.ASYNC_EXECUTOR);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if(this.binding != null) {
			// Text inputs are limited to 64 characters each.
			this.binding.edtSmtpServer.setMaxLength(64);
			this.binding.edtUser.setMaxLength(64);
			this.binding.pwbPass.setMaxLength(64);
			this.binding.edtSendAddress.setMaxLength(64);
			this.binding.edtSubject.setMaxLength(64);

			// EnumSet.allOf iterates in declaration order, so the picker lists the encryption
			// options in the order the enum declares them.
			this.binding.cusEncryption.setItems(new ArrayList<EmailConfig.Encryption>(EnumSet.allOf(EmailConfig.Encryption.class)));

			// Shows the unit, minutes or seconds depending on the device type, followed by the
			// allowed range; with a minimum of 30 and a maximum of 3600 the suffix is "
			// (30~3600)".
			this.binding.txtHealthReportInfo.setText(
					Strings.Get((this.emailConfig.getDeviceType().supportsEmailCheckMinutes() ? R.string.email_min : R.string.email_sec))
					+ " (" + this.emailConfig.getMinInterval() + "~" + this.emailConfig.getMaxInterval() + ")"
			);

			// The text filter caps typing at the maximum with 0 as its lower bound; the minimum is
			// enforced later by the focus listener and by validateInput.
			this.binding.edtHealthReport.setOnTextChangedListener(new TextBox.MinMaxFilterTextChangedListener(0, this.emailConfig.getMaxInterval()));
			this.healthReportFocusChangeListener = new HealthReportFocusChangeListener(this);
			this.binding.edtHealthReport.setOnFocusChangeListener(this.healthReportFocusChangeListener);


			this.binding.edtAddRecipients.setMaxLength(64);

			// Tapping the add button opens the extra-recipient input, and the confirm button
			// commits its contents.
			this.editEmailClickListener = new EditEmailClickListener(this);
			this.binding.btlAddRecipients.setOnClickListener(this.editEmailClickListener);

			this.confirmEmailClickListener = new ConfirmEmailClickListener(this);
			this.binding.btnConfirmRecipients.setOnClickListener(this.confirmEmailClickListener);

			this.emailTestClickListener = new EmailTestClickListener(this);
			this.binding.btnEmailTest.setOnClickListener(this.emailTestClickListener);

			this.titleBarClickListener = new TitleBarClickListener(this);
			this.binding.titleBar.setTitlebarCallback(this.titleBarClickListener);

			// The dialog's confirm, decline and cancel callbacks decide whether to save, reload or
			// navigate back.
			this.saveDialogListener = new SaveDialogListener(this);
			this.binding.cdvDialog.setSaveListener(this.saveDialogListener);
		}

		ViewUtil.AutoGenerateViewIds(view);
	}



	/*
		CallBacks
	*/
	@SuppressWarnings("unused")
	private static class TitleBarClickListener extends WeakOnTitlebarClickListener<RecorderEmailConfigurationFragment>
	{

		/**
		 * With unsaved changes, back opens the save dialog and remembers the pending navigation;
		 * otherwise it leaves at once.
		 */
		@Override
		public void onBackClick(@NonNull View target, @Nullable RecorderEmailConfigurationFragment instance) {
			if (instance != null) {
				if (instance.hasUnsavedChanges()) {
					instance.goBackPending = true;
					instance.showSaveDialog(CommonDialogView.SavePurpose.GoBack);
				} else {
					instance.invokeAction("GoBackwards");
				}
			}
		}

		@Override
		public void onSaveClick(@NonNull View target, @Nullable RecorderEmailConfigurationFragment instance) {
			// Save is silently ignored while the login is busy (publish is false, so no toast) or
			// when validation fails. goBackPending is cleared so that confirming only saves.
			if (instance != null && !instance.isLoginBusy(false) && instance.validateInput()) {
				instance.goBackPending = false;
				instance.showSaveDialog(CommonDialogView.SavePurpose.SaveClick);
			}
		}

		private TitleBarClickListener(RecorderEmailConfigurationFragment instance ) {
			super(instance);
		}
	}

	private static class EditEmailClickListener extends WeakOnClickListener<RecorderEmailConfigurationFragment>
	{
		@Override
		public void onClick(@NonNull View target, @Nullable RecorderEmailConfigurationFragment instance) {
			// Swaps the add button for the input field and the confirm button, focuses the field
			// and asks for the soft keyboard.
			if(instance != null) {
				Context context = instance.getContext();

				if (instance.binding != null && context != null) {
					instance.binding.btnConfirmRecipients.setVisibility(View.VISIBLE);
					instance.binding.edtAddRecipients.setVisibility(View.VISIBLE);
					instance.binding.edtAddRecipients.requestFocus();

					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(instance.binding.edtAddRecipients, InputMethodManager.SHOW_IMPLICIT);

					// The add button is made unclickable and hidden until
					// ConfirmEmailClickListener accepts an address.
					instance.binding.btlAddRecipients.setClickable(false);
					instance.binding.btlAddRecipients.setVisibility(View.GONE);
				}
			}
		}

		private EditEmailClickListener(RecorderEmailConfigurationFragment instance) {
			super(instance);
		}
	}

	private static class ConfirmEmailClickListener extends WeakOnClickListener<RecorderEmailConfigurationFragment>
	{
		@Override
		public void onClick(@NonNull View target, @Nullable RecorderEmailConfigurationFragment instance) {
			if(instance != null && instance.binding != null) {
				// The input is trimmed before the format check, so surrounding spaces do not make
				// an address invalid.
				String additionalAddress = instance.binding.edtAddRecipients.getText().toString().trim();

				// Only a complete address is added, after which the input closes and the add
				// button returns; otherwise an error toast appears and the input stays open for
				// correction.
				if(StringUtil.IsCompleteEmailString(additionalAddress)) {
					MiscUtil.UpdateVisibility(instance.binding.edtAddRecipients, false);

					instance.emailConfig.addRecipient(additionalAddress);

					MiscUtil.UpdateVisibility(instance.binding.btnConfirmRecipients, false);

					instance.binding.btlAddRecipients.setClickable(true);
					instance.binding.btlAddRecipients.setVisibility(View.VISIBLE);
				} else {
					EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.email_format_error)));
				}
			}
		}

		private ConfirmEmailClickListener(RecorderEmailConfigurationFragment instance) {
			super(instance);
		}
	}

	private static class HealthReportFocusChangeListener extends WeakOnFocusChangedListener<RecorderEmailConfigurationFragment>
	{

		@Override
		public void onFocusChange(@NonNull View target, @NonNull RecorderEmailConfigurationFragment instance, boolean hasFocus) {
			// Acts only when focus leaves the field. An empty, non-numeric or too-small value is
			// replaced with the minimum interval; with a minimum of 30, an entry of "10" or "abc"
			// becomes "30".
			boolean validValue = false;

			if(!hasFocus) {
				if (instance.binding != null) {
					String text = instance.binding.edtHealthReport.getText().toString().trim();

					if (!StringUtil.IsNullOrEmpty(text)) {
						try {
							int value = Integer.parseInt(text);

							// Only the lower bound is checked here, because the text filter
							// already caps the upper bound.
							if (value >= instance.emailConfig.getMinInterval()) {
								validValue = true;
							}
						} catch (NumberFormatException ex) {
							// INFO: error is just ignored and treated like not filled in
						}
					}

					if (!validValue) {
						instance.binding.edtHealthReport.setText(Integer.toString(instance.emailConfig.getMinInterval()));
					}
				}
			}
		}

		private HealthReportFocusChangeListener(RecorderEmailConfigurationFragment instance) {
			super(instance);
		}
	}

	private static class EmailTestClickListener extends WeakOnClickListener<RecorderEmailConfigurationFragment>
	{
		@Override
		public void onClick(@NonNull View target, @Nullable RecorderEmailConfigurationFragment instance) {
			// Each click runs one SDK e-mail test in the background; EmailTestTask shows the
			// result as a toast.
			if(instance != null) {
				EmailTestTask testTask = new EmailTestTask(instance);
				testTask.executeOnExecutor(de.quadato.common.threading.executors.Executors.ASYNC_EXECUTOR);
			}
		}

		private EmailTestClickListener(RecorderEmailConfigurationFragment instance) {
			super(instance);
		}
	}

	private static class SaveDialogListener extends WeakCommonDialogSaveListener<RecorderEmailConfigurationFragment>
	{
		@Override
		public void confirmSave(@NonNull CommonDialogView target, @Nullable RecorderEmailConfigurationFragment instance, @NonNull CommonDialogView.SavePurpose purpose) {
			if(instance != null) {
				if (!instance.isLoginBusy(true)) {
					if (instance.validateInput()) {
						if(instance.emailConfig != null)
						{
							SaveDataTask saveDataTask = new SaveDataTask(instance);
							saveDataTask.executeOnExecutor(de.quadato.common.threading.executors.Executors.ASYNC_EXECUTOR);
						}

						// Back navigation starts right after the save task is launched and does
						// not wait for its result; a failed save still posts its error toast.
						if (instance.goBackPending) {
							instance.goBackPending = false;
							instance.invokeAction("GoBackwards");
						}
					} else {
						return;
					}
				} else {
					return;
				}
			}

			target.hideSaveDialog();
		}

		@Override
		public void declineSave(@NonNull CommonDialogView target, @Nullable RecorderEmailConfigurationFragment instance, @NonNull CommonDialogView.SavePurpose purpose) {
			// Declining either completes the pending back navigation or, after a title-bar save,
			// discards the edits by querying the device again. startQueryData does nothing if a
			// query is already running.
			if(instance != null) {
				if(instance.goBackPending) {
					instance.invokeAction("GoBackwards");
				} else {
					instance.startQueryData();
				}
			}
			target.hideSaveDialog();
		}

		@Override
		public void cancelSave(@NonNull CommonDialogView target, @Nullable RecorderEmailConfigurationFragment instance, @NonNull CommonDialogView.SavePurpose purpose) {
			if(instance != null) {
				// Cancelling keeps the user on the screen, so the pending navigation is dropped
				// before the base handler runs.
				instance.goBackPending = false;
			}

			super.cancelSave(target, instance, purpose);
		}

		private SaveDialogListener(RecorderEmailConfigurationFragment instance) {
			super(instance);
		}
	}



	/*
		MISC
	*/
	private boolean validateInput() {
		// The health-report value is corrected in place rather than failing validation: an empty,
		// non-numeric or below-minimum value becomes the minimum interval.
		if(this.binding != null) {
			Editable healthReport = this.binding.edtHealthReport.getText();
			String text = null;

			if (healthReport != null) {
				text = healthReport.toString().trim();
			}

			if(StringUtil.IsNullOrEmpty(text)) {
				this.binding.edtHealthReport.setText(Integer.toString(this.emailConfig.getMinInterval()));
			} else {
				try {
					int value = Integer.parseInt(text);

					if (value < this.emailConfig.getMinInterval()) {
						this.binding.edtHealthReport.setText(Integer.toString(this.emailConfig.getMinInterval()));
					}
				} catch (NumberFormatException ex) {
					this.binding.edtHealthReport.setText(Integer.toString(this.emailConfig.getMinInterval()));
				}
			}

			// The sender address decides the result. It passes when empty, when it equals "none",
			// or when it is a complete address; any other value posts an error toast and returns
			// false.
			Editable sendAddress = this.binding.edtSendAddress.getText();

			if (sendAddress != null) {
				text = sendAddress.toString().trim();

				if (!text.isEmpty() && !text.equals("none") && !StringUtil.IsCompleteEmailString(text)) {
					EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.email_format_error2)));
					return false;
				}

				return true;
			}
		}

		// Reached when there is no binding or the sender field returns no text.
		return false;
	}

	private boolean hasUnsavedChanges() {

		// Relies on EmailConfig.equals to compare the edited values with the last loaded or saved
		// values.
		if(this.savedConfig == null) {
			return false;
		} else {
			return !this.emailConfig.equals(this.savedConfig);
		}
	}
	
	private boolean isLoginBusy(boolean publish) {
		// bulLogin stays busy from LoginTask.initialize until the first query ends, so this also
		// blocks saving while data is still loading. publish selects whether a toast explains the
		// refusal.
		if (this.binding != null && this.binding.bulLogin.isBusy()) {
			if (publish) {
				EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.dahualogin_still_loggingin)));
			}

			return true;
		}

		return false;
	}

	private void showSaveDialog(CommonDialogView.SavePurpose purpose) {

		if(this.binding != null) {
			this.binding.cdvDialog.showSaveDialog(purpose);
		}
	}

	private void startQueryData() {
		// compareAndSet allows a new task only when queryRunning is false, so repeated calls start
		// at most one query at a time.
		if(this.queryRunning.compareAndSet(false, true))
		{
			QueryDataTask queryTask = new QueryDataTask(this, this.queryRunning);
			this.queryDataTask = queryTask;
			queryTask.executeOnExecutor(de.quadato.common.threading.executors.Executors.ASYNC_EXECUTOR);
		}
	}

	private void applyEmailInfo(CFG_EMAIL_INFO emailInfo) {
		// Fills the bound settings and notifies the binding so the views show the queried values.
		this.emailConfig.fill(emailInfo);
		this.emailConfig.notifyChange();

		// A separate EmailConfig is built from the same info as the baseline, so later edits to
		// emailConfig do not change savedConfig.
		this.savedConfig = new EmailConfig(emailInfo, this.emailConfig.getDeviceType());

		// Sets the dialog view to GONE and then back to VISIBLE in the same main-thread call.
		if (binding != null) {
			this.binding.cdvDialog.setVisibility(View.GONE);
			this.binding.cdvDialog.setVisibility(View.VISIBLE);
		}
	}



	/*
		ASYNC-TASK
	*/
	private static class SaveDataTask extends SimpleAsyncTask<RecorderEmailConfigurationFragment, Void> {
		private CFG_EMAIL_INFO sentInfo = null;

		/**
		 * Converts the bound settings to CFG_EMAIL_INFO on the background thread and sends them
		 * with DahuaSdk.SetEmailInfo, whose result becomes success.
		 */
		@Override
		public boolean runInBackground(@Nullable RecorderEmailConfigurationFragment instance, @NonNull Void... voids) {
			if(instance != null && instance.emailConfig != null) {
				// The sent info is kept so the new baseline matches exactly what the device
				// accepted, not edits made while the save ran.
				this.sentInfo = instance.emailConfig.getCFGEmailInfo();
				return DahuaSdk.SetEmailInfo(this.sentInfo);
			}

			return false;
		}

		@Override
		public void runOnMainThread(boolean success, @Nullable RecorderEmailConfigurationFragment instance) {
			if(!success) {
				EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.send_failed)));
			} else if(instance != null) {
				// After a successful save, hasUnsavedChanges returns false until the user edits
				// again.
				instance.savedConfig = new EmailConfig(this.sentInfo, instance.emailConfig.getDeviceType());
			}
		}

		private SaveDataTask(RecorderEmailConfigurationFragment instance) {
			super(instance);
		}
	}

	private static class EmailTestTask extends SimpleAsyncTask<RecorderEmailConfigurationFragment, Void> {

		@Override
		public boolean initialize(@Nullable RecorderEmailConfigurationFragment instance) {

			if(instance != null) {
				if(instance.binding != null) {
					instance.binding.bulEmailTest.setBusy(true);
				}

				return true;
			}

			return false;
		}

		@Override
		public boolean runInBackground(@Nullable RecorderEmailConfigurationFragment instance, @NonNull Void... voids) {
			// Runs the SDK e-mail test; the result does not depend on the fragment.
			return DahuaSdk.TestEmail();
		}

		@Override
		public void runOnMainThread(boolean success, @Nullable RecorderEmailConfigurationFragment instance) {
			if(instance != null) {
				if (instance.binding != null) {
					instance.binding.bulEmailTest.setBusy(false);
				}
			}

			// The toast is posted even when the fragment is gone, but the indicator is reset only
			// while the binding exists.
			if(success) {
				EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.email_test_success)));
			} else {
				EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.email_test_error)));
			}
		}

		private EmailTestTask(RecorderEmailConfigurationFragment instance) {
			super(instance);
		}
	}

	private static class LoginTask extends SimpleAsyncTask<RecorderEmailConfigurationFragment, Void> {
		private DahuaRecorderLogin login;

		private LoginTask(RecorderEmailConfigurationFragment instance) {
			super(instance);
		}

		@Override
		public boolean initialize(@Nullable RecorderEmailConfigurationFragment instance) {
			if(instance != null) {
				if (instance.binding != null) {
					instance.binding.bulLogin.setBusy(true);
				}

				return true;
			}

			return false;
		}

		@Override
		public boolean runInBackground(@Nullable RecorderEmailConfigurationFragment instance, @NonNull Void... voids) {
			boolean success = false;

			if(instance != null) {
				this.login = (DahuaRecorderLogin)DahuaSdk.GetLogin(false);

				if (this.login != null) {
					if (!this.login.isLoggedIn() && !this.isCancelled()) {
						while (this.login.isLoggingIn() && !this.isCancelled()) {
							SystemClock.sleep(100);
						}

						if (!this.login.isLoggedIn() && !this.isCancelled()) {
							this.login.logIn();
						}
					}

					if (this.login.isLoggedIn() && !this.isCancelled()) {
						success = true;
					}
				}
			}

			return success;
		}

		@Override
		public void runOnMainThread(boolean success, @Nullable RecorderEmailConfigurationFragment instance) {
			if(instance != null) {
				// The query starts only when emailConfig is still unfilled. In that case bulLogin
				// stays busy and QueryDataTask clears it; in every other case it is cleared here.
				if (success && !this.isCancelled() && !instance.emailConfig.isFilled()) {
					instance.startQueryData();
				} else if (instance.binding != null) {
					instance.binding.bulLogin.setBusy(false);
				}

				instance.loginTask = null;
			}
		}

		@Override
		public void onCancelled() {
			// Cancelling the task also cancels the recorder login this task was waiting on or had
			// started.
			if(this.login != null && this.login.isLoggingIn())
			{
				this.login.cancelLogin();
			}

			super.onCancelled();
		}
	}

	private static class QueryDataTask extends SimpleAsyncTask<RecorderEmailConfigurationFragment, Integer> {
		private CFG_EMAIL_INFO cfgEmailInfo = null;
		private final AtomicBoolean running;

		private QueryDataTask(RecorderEmailConfigurationFragment instance, AtomicBoolean running) {
			super(instance);
			this.running = running;
		}

		@Override
		public boolean initialize(@Nullable RecorderEmailConfigurationFragment instance) {
			return instance != null;
		}

		@Override
		public boolean runInBackground(@Nullable RecorderEmailConfigurationFragment instance, @NonNull Integer... params) {
			// A cancelled task skips the SDK call; a null result from GetEmailInfo counts as
			// failure.
			if(instance != null && !this.isCancelled()) {
				this.cfgEmailInfo = DahuaSdk.GetEmailInfo();
				return cfgEmailInfo != null;
			}

			return false;
		}

		@Override
		public void runOnMainThread(boolean success, @Nullable RecorderEmailConfigurationFragment instance) {
			if(instance != null) {

				// Ends the busy state that LoginTask started, whether the query succeeded or not.
				if(instance.binding != null) {
					instance.binding.bulLogin.setBusy(false);
				}

				if (success) {
					// A task cancelled after its background work finished does not overwrite the
					// fields.
					if (!this.isCancelled()) {
						instance.applyEmailInfo(this.cfgEmailInfo);
					}
				} else {
					EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.querying_error)));
				}
			}

			// Frees queryRunning on completion so startQueryData can start the next query.
			this.running.set(false);
		}

		@Override
		public void onCancelled() {
			// Cancellation frees queryRunning as well, so a cancelled query never blocks later
			// ones.
			this.running.set(false);
			super.onCancelled();
		}
	}

}
