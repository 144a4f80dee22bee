/*
 * Collects the device credentials for one wizard step and either checks them against the device
 * or, in first-time setup, changes the device password. onViewCreated binds the views and calls
 * setupFields, which sets up one of two modes depending on firstTimeSetup: a login mode with one
 * password field, or a change mode with a confirm field, a strength meter and live error text. A
 * click on the next button runs validateInput and then does one of three things: it stores the
 * credentials and advances, it starts ChangeCredentialsTask, or it starts TestCredentialsTask.
 * Each task runs on Executors.ASYNC_EXECUTOR, and its callback toggles the busy UI and, on
 * success, copies the resulting profile into the page's profile, profileUsername and
 * profilePassword before navigating. currentTask and credentialsVerified carry state between the
 * click handler, the callbacks and back-key handling.
 */
package de.quadato.lupusec.fragments.wizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ModuleLoader;
import de.quadato.common.Strings;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.ParametrizedRunnable;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.view.WeakOnFocusChangedListener;
import de.quadato.common.types.CredentialFormat;
import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.PasswordStrengthView;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.common.wizard.ChangePasswordAction;
import de.quadato.common.wizard.ConnectivityChecker;
import de.quadato.common.wizard.TestCallable;
import de.quadato.common.wizard.WeakWizardTaskCallback;
import de.quadato.common.wizard.WizardPage;
import de.quadato.common.wizard.WizardTask;
import de.quadato.common.wizard.persistence.ContextVariable;
import de.quadato.lupusec.R;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class WizardPage5Password extends WizardPage {
	
	/**
	 * Changes the password for the profile given at construction. The single String argument is
	 * the new password. The result is true only when the device-specific ChangePasswordAction
	 * reports success.
	 */
	public static class ChangeCredentialsTask extends WizardTask<String> {
		@SuppressWarnings("unused")
		private static final String TAG = TestCredentialsTask.class.getSimpleName();

		/**
		 * Addresses the device through its host and device type. It is never modified; on success
		 * a clone gets the new password.
		 */
		private final UserProfile profile;
		/**
		 * Stays null unless the change succeeded.
		 */
		private UserProfile resultProfile;
		private boolean lockedOut = false;
		/**
		 * Set once a ChangePasswordAction was found and attempted, whether it succeeded or threw.
		 * The callback uses it to tell "no connection" apart from "invalid credentials".
		 */
		private boolean actionExecuted = false;
		private final ParametrizedRunnable<UserProfile> successAction;
		
		public boolean isActionExecuted() {
			return actionExecuted;
		}
		
		public UserProfile getProfile() {
			return resultProfile;
		}
		
		public boolean isLockedOut() {
			return lockedOut;
		}

		@Override
		public Boolean doInBackground(String... args) {
			try {
				// Needs exactly one non-null argument; calling execute with no arguments or with a
				// null one returns false without contacting the device.
				if (args.length != 1 || args[0] == null) {
					return false;
				}
				String newPass = args[0];
				
				if (profile.getDeviceType() == null || profile.getDeviceType() == DeviceType.Unknown || StringUtil.IsNullOrWhitespace(profile.getHost())) {
					return false;
				}

				// For these four device types a token from MiscUtil.RetrieveToken is set on
				// JSONAdapter before the action runs. Every other type goes straight to the
				// action.
				switch(profile.getDeviceType()) {
				case XT1Plus:
				case XT2:
				case XT2Plus:
				case XT3:
					JSONAdapter.SetToken(MiscUtil.RetrieveToken(profile));
					break;
				default:
				}
				
				boolean changeResult = false;
				// A null action leaves actionExecuted false and the result false, which
				// ChangeCredentialsCallback reports as noConnection.
				ChangePasswordAction action = ConnectivityChecker.GetChangePasswordAction(profile, newPass);
				if (action != null) {
					try {
						// A throw from the action is swallowed, so changeResult stays false while
						// the attempt still counts as executed, which leads to
						// invalid_credentials.
						changeResult = action.changePassword();
					} catch (Throwable ignored) {
						if (ApplicationContextProvider.IsDebugable()) {
							ignored.printStackTrace();
						}
					}
					actionExecuted = true;
					lockedOut = false;
				}
				
				if (changeResult) {
					// Cloning keeps the page's original profile unchanged. successAction then runs
					// here on the worker thread with the updated clone, before the callback sees
					// the result.
					resultProfile = UserProfile.Clone(profile);
					resultProfile.setPass(newPass);
					
					if (successAction != null) {
						successAction.run(resultProfile);
					}
				}
				
				return changeResult;
			} catch (Throwable ignored) {
				if (ApplicationContextProvider.IsDebugable()) {
					ignored.printStackTrace();
				}
			} finally {
				// Being in finally, waitMinimum runs on every exit path, including the early false
				// returns and the exception path.
				waitMinimum();
			}
			
			// Reached only after a Throwable was caught above.
			return false;
		}
		
		public ChangeCredentialsTask(UserProfile profile, WizardTaskResultCallback callback, ParametrizedRunnable<UserProfile> successAction) {
			super(callback);
			this.profile = profile;
			this.successAction = successAction;
		}

	}
	
	/**
	 * Each hook receives the page as owner and reads or writes its private fields directly.
	 */
	public static class ChangeCredentialsCallback extends WeakWizardTaskCallback<WizardPage5Password, ChangeCredentialsTask> {
		
		public ChangeCredentialsCallback(WizardPage5Password owner) {
			super(owner);
		}
		
		@Override
		public void onBusy(@NonNull WizardPage5Password owner, boolean isBusy) {
			// While busy, busyLayout is shown and all three inputs are disabled; they are
			// re-enabled when busy ends. Each view is null-checked because it may not be bound
			// yet.
			if (owner.busyLayout != null) {
				if (isBusy) {
					owner.busyLayout.setVisibility(View.VISIBLE);
				} else {
					owner.busyLayout.setVisibility(View.GONE);
				}
			}
			if (owner.usernameBox != null) {
				owner.usernameBox.setEnabled(!isBusy);
			}
			if (owner.passwordBox != null) {
				owner.passwordBox.setEnabled(!isBusy);
			}
			if (owner.confirmPasswordBox != null) {
				owner.confirmPasswordBox.setEnabled(!isBusy);
			}
			
			super.onBusy(owner, isBusy);
		}

		@Override
		public void onError(@NonNull WizardPage5Password owner, String errorMsg, boolean canceled) {
			// Errors become a toast only while the page is active and the task was not canceled.
			if (owner.isActive && !canceled) {
				Activity activity = owner.getActivity();
				if (activity != null) {
					EventBus.getDefault().post(ToastEvent.CreateError(errorMsg));
				}
			}
		}

		@Override
		public void onResult(@NonNull WizardPage5Password owner, @NonNull ChangeCredentialsTask task, Boolean result, boolean canceled) {
			if (canceled) {
				EventBus.getDefault().post(ToastEvent.CreateError(R.string.canceled));
			} else {
				if (task.isActionExecuted()) {
					if (task.isLockedOut()) {
						EventBus.getDefault().post(ToastEvent.CreateError(R.string.ip_blocked));
					} else if (MiscUtil.GetValueOrDefault(result, false)) {
						// The page's shared profile fields are updated before goNext, so the next
						// step sees the changed credentials.
						owner.profile = task.getProfile();
						owner.profilePassword = task.getProfile().getPass();
						owner.profileUsername = task.getProfile().getUser();
						
						owner.credentialsVerified = true;
						owner.navigation.goNext();
					} else {
						EventBus.getDefault().post(ToastEvent.CreateError(R.string.invalid_credentials));
					}
				} else {
					EventBus.getDefault().post(ToastEvent.CreateError(R.string.noConnection));
				}
			}
		}
		
	}
	
	/**
	 * Checks a profile's credentials against the device on a worker thread. The single argument is
	 * the profile to test, and it is kept only when the check succeeds.
	 */
	public static class TestCredentialsTask extends WizardTask<UserProfile> {
		@SuppressWarnings("unused")
		private static final String TAG = TestCredentialsTask.class.getSimpleName();

		private UserProfile profile;
		/**
		 * Comes from the TestCallable. It stays false when no callable exists, which the callback
		 * reports as connectionFailed.
		 */
		private boolean devicePresent;
		private boolean lockedOut = false;
		private final ParametrizedRunnable<UserProfile> successAction;
		
		public boolean isDevicePresent() {
			return devicePresent;
		}
		
		public UserProfile getProfile() {
			return profile;
		}
		
		public boolean isLockedOut() {
			return lockedOut;
		}

		@Override
		public Boolean doInBackground(UserProfile... profiles) {
			try {
				if (profiles.length != 1 || profiles[0] == null) {
					return false;
				}
	
				UserProfile profile = profiles[0];
				if (profile.getDeviceType() == DeviceType.Unknown || StringUtil.IsNullOrWhitespace(profile.getHost())) {
					return false;
				}
				
				boolean connectionSuccess = false;
				
				// With no TestCallable for the profile, all flags stay false and the task returns
				// false.
				TestCallable callable = ConnectivityChecker.GetTestClass(profile);
				if (callable != null) {
					try {
						connectionSuccess = callable.getResult();
					} catch (Throwable e) {
						if (ApplicationContextProvider.IsDebugable()) {
							e.printStackTrace();
						}
					}
					
					// Both flags are read after getResult even if it threw, so a failed call can
					// still report a present device or a lockout.
					lockedOut = callable.isLockedOut();
					devicePresent = callable.isDevicePresent();
					// On failure a lockout takes priority over an absent device for the error
					// text. When the device is present and not locked out, no error is set, and
					// the callback falls through to invalid_credentials.
					if (!MiscUtil.GetValueOrDefault(connectionSuccess, false)) {
						if (lockedOut) {
							setError(Strings.Get(R.string.xt_locked_out));
						} else if (!devicePresent) {
							setError(Strings.Get(R.string.wiz_LE20x_testappliance_noConnectionResult));
						}
					}
				}
				
				if (connectionSuccess) {
					// Stored only on success, so getProfile returns null after any failure.
					this.profile = profile;
					
					if (successAction != null) {
						successAction.run(profile);
					}
				}
				
				return connectionSuccess;
			} catch (Throwable ignored) {
				if (ApplicationContextProvider.IsDebugable()) {
					ignored.printStackTrace();
				}
			} finally {
				waitMinimum();
			}
			
			return false;
		}

		public TestCredentialsTask(WizardTaskResultCallback callback, ParametrizedRunnable<UserProfile> successAction) {
			super(callback);
			this.successAction = successAction;
		}

	}
	
	/**
	 * Handles TestCredentialsTask outcomes. Success skips straight to the end of the wizard
	 * instead of moving to the next page.
	 */
	public static class TestCredentialsCallback extends WeakWizardTaskCallback<WizardPage5Password, TestCredentialsTask> {
		
		public TestCredentialsCallback(WizardPage5Password owner) {
			super(owner);
		}
		
		@Override
		public void onBusy(@NonNull WizardPage5Password owner, boolean isBusy) {
			// Same busy handling as ChangeCredentialsCallback, done through the MiscUtil update
			// helpers.
			MiscUtil.UpdateVisibility(owner.busyLayout, isBusy);
			MiscUtil.UpdateEnabled(owner.usernameBox, !isBusy);
			MiscUtil.UpdateEnabled(owner.passwordBox, !isBusy);
			MiscUtil.UpdateEnabled(owner.confirmPasswordBox, !isBusy);
			
			super.onBusy(owner, isBusy);
		}
		
		@Override
		public void onError(@NonNull WizardPage5Password owner, String errorMsg, boolean canceled) {
			if (owner.isActive && !canceled) {
				EventBus.getDefault().post(ToastEvent.CreateError(errorMsg));
			}
		}
		
		@Override
		public void onResult(@NonNull WizardPage5Password owner, @NonNull TestCredentialsTask task, Boolean result, boolean canceled) {
			if (canceled) {
				EventBus.getDefault().post(ToastEvent.CreateError(R.string.canceled));
			} else {
				if (task.isDevicePresent()) {
					if (task.isLockedOut()) {
						EventBus.getDefault().post(ToastEvent.CreateError(R.string.ip_blocked));
					} else if (MiscUtil.GetValueOrDefault(result, false)) {
						owner.profile = task.getProfile();
						owner.profilePassword = task.getProfile().getPass();
						owner.profileUsername = task.getProfile().getUser();
						
						owner.credentialsVerified = true;
						// The verified flag is set first because skipToEndIfVerified navigates
						// only when it is true.
						owner.skipToEndIfVerified();
					} else {
						EventBus.getDefault().post(ToastEvent.CreateError(R.string.invalid_credentials));
					}
				} else {
					EventBus.getDefault().post(ToastEvent.CreateError(R.string.connectionFailed));
				}
			}
		}
		
	}

	/**
	 * Base for the password-box listeners. On each text change it applies the format's maximum
	 * length, feeds the text to the strength meter and then calls onPasswordChanged. Owner and
	 * meter are held through WeakReferences, so the listener does not keep them reachable.
	 */
	public static abstract class PasswordTextChangedListener<T> extends DisposableClass implements TextBox.OnTextChangedListener {
		private WeakReference<T> ownerRef;
		private WeakReference<PasswordStrengthView> strengthViewRef;
		protected final CredentialFormat format;
		
		public PasswordTextChangedListener(T owner, PasswordStrengthView strengthView, CredentialFormat format) {
			this.ownerRef = new WeakReference<>(owner);
			this.strengthViewRef = new WeakReference<>(strengthView);
			this.format = format;
		}
		
		@Override
		public void dispose() {
			if (ownerRef != null) {
				ownerRef.clear();
				ownerRef = null;
			}
			if (strengthViewRef != null) {
				strengthViewRef.clear();
				strengthViewRef = null;
			}
			super.dispose();
		}
		
		@Override
		public void finalize() throws Throwable {
			dispose();
			super.finalize();
		}

		@Override
		public final @Nullable String onTextChanged(@NonNull TextBox box, @NonNull String text) {
			if (box.getMaxLength() != format.getMaxPasswordLength()) {
				box.setMaxLength(format.getMaxPasswordLength());
			}
			
			if (strengthViewRef != null && strengthViewRef.get() != null) {
				strengthViewRef.get().setPassword(text);
			}
			
			if (ownerRef != null && ownerRef.get() != null) {
				onPasswordChanged(ownerRef.get(), text, format);
			}
			
			return null;
		}
		
		/**
		 * Called only while the owner reference is still set and reachable.
		 */
		public abstract void onPasswordChanged(@NonNull T owner, @NonNull String newPassword, @NonNull CredentialFormat format);
	}
	
	private ViewGroup busyLayout;
	private TextBox usernameBox;
	private PasswordBox passwordBox;
	private PasswordBox confirmPasswordBox;
	private WeakOnFocusChangedListener<WizardPage5Password> passwordFocusListener;
	private PasswordTextChangedListener<WizardPage5Password> passwordChangedListener;
	private WeakOnFocusChangedListener<WizardPage5Password> confirmFocusListener;
	private PasswordTextChangedListener<WizardPage5Password> confirmChangedListener;
	private PasswordStrengthView strengthView;
	private TextView errorText;
	@ContextVariable
	@SuppressWarnings("unused")
	@Keep
	private boolean firstTimeSetup = false;
	@ContextVariable
	@SuppressWarnings("unused")
	@Keep
	private boolean profileWizard = true;
	@ContextVariable
	@SuppressWarnings("unused")
	@Keep
	private DiscoveryNode selectedNode;
	/**
	 * Set true only by a callback after success, and reset to false before each credential test.
	 */
	private boolean credentialsVerified = false;
	/**
	 * Holds the most recently started task so the back key can cancel it.
	 */
	private WizardTask<?> currentTask;
	
	public static WizardPage5Password newInstance() {
		return new WizardPage5Password();
	}
	
	@Override
	public void onActivated() {
		// Re-applies the mode setup each time the page becomes active, using the current
		// firstTimeSetup value.
		super.onActivated();
		
		setupFields(getView());
	}
	
	@Override
	public boolean onBackKeyPressed() {
		// Only a task that is still running is canceled; the default back handling runs in every
		// case.
		if (currentTask != null && currentTask.isRunning()) {
			currentTask.cancel(false);
		}
		return super.onBackKeyPressed();
	}
	
    @Override
	public void onClick(View v) {
		ViewUtil.ClearFocus();
		
		// Only clicks on views tagged with the wizard_next string do anything; untagged views
		// return at once.
		if (v.getTag() == null) {
			return;
		}
		if (getString(R.string.wizard_next).equals(v.getTag().toString())) {
			if (firstTimeSetup) {
				// Any live error text left by the field listeners blocks advancing before full
				// validation runs.
				if (errorText != null && !StringUtil.IsNullOrEmpty(MiscUtil.GetText(errorText))) {
					return;
				}
				
				if (!validateInput()) {
					return;
				}
				
				if (profileWizard) {
					profileUsername = MiscUtil.GetText(usernameBox);
					profilePassword = MiscUtil.GetText(passwordBox);
					// The profile is rebuilt from the selected discovery node together with the
					// existing profile, and base navigation then handles the click.
					profile = UserProfile.FromDiscoveryNode(selectedNode, profile);
					super.onClick(v);
				} else {
					changeCredentials();
				}
			} else {
				if (!validateInput()) {
					return;
				}
				// A successful login-mode click forces profileWizard to false before the
				// credential test starts.
				profileWizard = false;
				
				testEnteredCredentials();
			}
		} 
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		// The profile comes from the "UserProfile" argument. setupFields, validateInput and
		// changeCredentials all read its device type, so it has to be set before they run.
		Bundle args = getArguments();
		if (args != null) {
			profile = (UserProfile)args.get("UserProfile");
		}
		
		// The layout is inflated without a parent, which is why the InflateParams lint warning is
		// suppressed.
		return inflater.inflate(R.layout.wizard_page_5_password, null, false);
	}
	
	@Override
	public void onDestroyView() {
		// All four listeners are disposed and nulled here; setupFields creates new ones the next
		// time it runs in first-time mode.
		if (passwordFocusListener != null) {
			passwordFocusListener.dispose();
			passwordFocusListener = null;
		}
		if (confirmFocusListener != null) {
			confirmFocusListener.dispose();
			confirmFocusListener = null;
		}
		if (passwordChangedListener != null) {
			passwordChangedListener.dispose();
			passwordChangedListener = null;
		}
		if (confirmChangedListener != null) {
			confirmChangedListener.dispose();
			confirmChangedListener = null;
		}
		
		super.onDestroyView();
	}

	@SuppressLint("ClickableViewAccessibility")
    @Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// Views are bound before setupFields because that method uses usernameBox, passwordBox and
		// confirmPasswordBox without null checks.
		initHeader((ViewGroup)findViewById(R.id.headerLayout), R.string.login_data, R.string.please_enter_credentials);
		initNavigation((ViewGroup)findViewById(R.id.naviLayout));
		
		busyLayout = (ViewGroup) findViewById(R.id.busyLayout);
		usernameBox = (TextBox) findViewById(R.id.edtUser);
		passwordBox = (PasswordBox) findViewById(R.id.edtPass);
		confirmPasswordBox = (PasswordBox) findViewById(R.id.edtPass2);
		strengthView = (PasswordStrengthView) findViewById(R.id.passView);
		errorText = (TextView) findViewById(R.id.errorText);
		
		setupFields(view);
		
		// Before Lollipop, the spinner is tinted with colorAccent. mutate keeps the tint from
		// reaching other users of the same drawable's shared state.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ColorProgressBar colorProgressBar = (ColorProgressBar)findViewById(R.id.loadingSpinner);
			
			Drawable progressDrawable = colorProgressBar.getIndeterminateDrawable();
			if (progressDrawable != null) {
				progressDrawable = progressDrawable.mutate();
				DrawableCompat.setTint (progressDrawable, this.getResources().getColor(R.color.colorAccent));
				colorProgressBar.setIndeterminateDrawable(progressDrawable);
			}
		}
	}
	
	private void changeCredentials() {
		// The cloned profile gets the device type's default username and password. The password
		// box text is passed as the task argument, and the task stores it on its result profile
		// once the change succeeds.
		DeviceType deviceType = profile.getDeviceType();
		
		String newUser, currentPass, newPass;
		if (usernameBox != null && passwordBox != null) {
			newUser = ConnectivityChecker.GetDefaultUsername(deviceType);
			newPass = ConnectivityChecker.GetDefaultPassword(deviceType);
			currentPass = MiscUtil.GetText(passwordBox);
		} else {
			newUser = null;
			newPass = null;
			currentPass = null;
		}
		
		UserProfile newProfile = UserProfile.Clone(profile);
		if (newProfile != null) {
			if (newUser != null) {
				newProfile.setUser(newUser);
				newProfile.setPass(newPass);
			}
			
			// The subclass hook's return value becomes the task's successAction; null means no
			// action.
			currentTask = startChangeCredentialsTask(newProfile, currentPass, onChangeCredentials(firstTimeSetup, newProfile, selectedNode));
		}
	}

	/**
	 * Returns true when the credentials pass the current mode's rules. Otherwise it shows the
	 * first failing message and returns false. First-time mode checks, in order: matching
	 * confirmation, username rules, password rules, at least medium strength, then not the default
	 * password. For example, "abc" confirmed as "abd" stops at passwords_differ.
	 */
	private boolean validateInput() {
		if (usernameBox==null || passwordBox==null || confirmPasswordBox==null) {
			return false;
		}

		DeviceType deviceType = profile.getDeviceType();
		String message = null;
		String password = MiscUtil.GetText(passwordBox);
		String username = MiscUtil.GetText(usernameBox);
		String confirmPassword;
		
		CredentialFormat credentialFormat = ConnectivityChecker.GetCredentialFormat(deviceType);
		
		if (firstTimeSetup) {
			confirmPassword = MiscUtil.GetText(confirmPasswordBox);
			if (!password.equals(confirmPassword)) {
				message = Strings.Get(R.string.changePassDialog_passwords_differ);
			} else if (!ConnectivityChecker.IsValidCredential(deviceType, username, password)) {
				if (!ConnectivityChecker.IsValidUsername(deviceType, username)) {
					if (username.length() < credentialFormat.getMinUsernameLength()) {
						message = Strings.Get(R.string.username_too_short);
					} else if (username.length() > credentialFormat.getMaxUsernameLength()) {
						message = Strings.Get(R.string.username_too_long);
					} else if (!StringUtil.ContainsOnly(username, credentialFormat.getValidUsernameChars())) {
						message = Strings.Get(R.string.username_invalid_chars);
					} else {
						message = Strings.Get(R.string.invalid_username);
					}
				} else if (!ConnectivityChecker.IsValidPassword(deviceType, password)) {
					if (password.length() < credentialFormat.getMinPasswordLength()) {
						message = Strings.Get(R.string.changePassDialog_passwor_too_short);
					} else if (password.length() > credentialFormat.getMaxPasswordLength()) {
						message = Strings.Get(R.string.password_too_long);
					} else if (!StringUtil.ContainsOnly(password, credentialFormat.getValidPasswordChars())) {
						message = Strings.Get(R.string.password_invalid_chars);
					} else {
						message = Strings.Get(R.string.invalidPassword);
					}
				}
			}
			if (message == null) {
				if (firstTimeSetup && StringUtil.EvaluatePasswordStrength(password).getValue() < StringUtil.PasswordStrength.Medium.getValue()) {
					message = Strings.Get(R.string.changePass_requires_medium_strength);
				} else if (firstTimeSetup && password.equals(ConnectivityChecker.GetDefaultPassword(deviceType))) {
					message = Strings.Get(R.string.default_password_not_allowed);
				}
			}
		} else {
			// In login mode only length failures produce a message. A username or password
			// rejected for any other reason leaves message null, and the check passes.
			if (!ConnectivityChecker.IsValidUsername(deviceType, username)) {
				if (username.length() < credentialFormat.getMinUsernameLength()) {
					message = Strings.Get(R.string.username_too_short);
				} else if (username.length() > credentialFormat.getMaxUsernameLength()) {
					message = Strings.Get(R.string.username_too_long);
				}
			}
			
			if (message == null && !ConnectivityChecker.IsValidPassword(deviceType, password)) {
				if (password.length() < credentialFormat.getMinPasswordLength()) {
					message = Strings.Get(R.string.changePassDialog_passwor_too_short);
				} else if (password.length() > credentialFormat.getMaxPasswordLength()) {
					message = Strings.Get(R.string.password_too_long);
				}
			}
		}
		
		if (message == null) {
			return true;
		}
		// In first-time mode the message goes into errorText, and that text also blocks the next
		// click until a listener clears it. In login mode it is posted as a toast.
		if (firstTimeSetup) {
			MiscUtil.UpdateText(errorText, message);
		} else {
			EventBus.getDefault().post(ToastEvent.Create(message));
		}
		
		return false;
	}
	
	@SuppressLint("ClickableViewAccessibility")
    private void setupFields(View thisView) {
		// Returns early when there is no view or the page is inactive. Both onViewCreated and
		// onActivated call it, so it can run more than once per view.
		if (thisView == null || !isActive) {
			return;
		}
		ViewGroup viewHeaderLayout = (ViewGroup)thisView.findViewById(R.id.headerLayout);
		View passStrengthContainer = thisView.findViewById(R.id.passStrengthContainer);
		View pass2Container = thisView.findViewById(R.id.pass2Container);
		TextView txtHeaderPass = (TextView)thisView.findViewById(R.id.txtHeaderPass);
		
		// Maximum lengths come from ModuleLoader for the profile's device type, so profile must
		// not be null here.
		usernameBox.setMaxLength(ModuleLoader.GetMaxUsernameLength(profile.getDeviceType()));
		passwordBox.setMaxLength(ModuleLoader.GetMaxPasswordLength(profile.getDeviceType()));
		
		if (firstTimeSetup) {
			initHeader(viewHeaderLayout, R.string.change_password_dialog_title, R.string.wiz_xt_txt4_2);
		
			MiscUtil.UpdateVisibility(passStrengthContainer, true);
			MiscUtil.UpdateText(errorText, "");
			MiscUtil.UpdateVisibility(pass2Container, true);
			MiscUtil.UpdateText(txtHeaderPass, Strings.Get(R.string.newPass));
			
			// Live password check, in this order: empty clears the error; then too short, too long
			// and invalid characters. For example, with a minimum of 8, typing "abc" shows the
			// too-short text.
			passwordChangedListener = new PasswordTextChangedListener<WizardPage5Password>(this, strengthView, ConnectivityChecker.GetCredentialFormat(profile.getDeviceType())) {
				@Override
				public void onPasswordChanged(@NonNull WizardPage5Password owner, @NonNull String newPassword, @NonNull CredentialFormat format) {
					if (newPassword.length() == 0) {
						MiscUtil.UpdateText(owner.errorText, "");
					} else if (newPassword.length() < format.getMinPasswordLength()) {
						MiscUtil.UpdateText(owner.errorText, Strings.Get(R.string.changePassDialog_passwor_too_short));
					} else if (newPassword.length() > format.getMaxPasswordLength()) {
						MiscUtil.UpdateText(owner.errorText, Strings.Get(R.string.password_too_long));
					} else if (!StringUtil.ContainsOnly(newPassword, format.getValidPasswordChars())) {
						MiscUtil.UpdateText(owner.errorText, Strings.Get(R.string.changePassDialog_invalidChars));
					} else {
						MiscUtil.UpdateText(owner.errorText, "");
					}
				}
			};
			
			// When the password box loses focus, or there is no activity, a mismatch with a
			// non-empty confirmation shows passwords_differ. When it gains focus, the soft
			// keyboard is requested.
			passwordFocusListener = new WeakOnFocusChangedListener<WizardPage5Password>(this){
				private void showSoftKeyboard(View view) {
					Activity activity = WizardPage5Password.this.getActivity();
					if (activity != null) {
						InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.showSoftInput(view, 0);
						}
					}
				}
				@Override
				public void onFocusChange(@NonNull View view, @NonNull WizardPage5Password owner, boolean hasFocus){
					if (!hasFocus || getActivity() == null) {
						if(owner.firstTimeSetup && owner.passwordBox != null && owner.confirmPasswordBox != null && owner.errorText != null){
							String password = MiscUtil.GetText(owner.passwordBox);
							String confirmPassword = MiscUtil.GetText(owner.confirmPasswordBox);
							if (!StringUtil.IsNullOrEmpty(password) && !StringUtil.IsNullOrEmpty(confirmPassword) && !StringUtil.Equals(password, confirmPassword)) {
								MiscUtil.UpdateText(owner.errorText, Strings.Get(R.string.changePassDialog_passwords_differ));
							}
						}
					} else {
						showSoftKeyboard(view);
					}
				}
			};
			
			// This listener gets the same strengthView as the password listener, so the meter
			// shows whichever box changed last. An empty confirmation clears the error; otherwise
			// the error shows whether it matches the password.
			confirmChangedListener = new PasswordTextChangedListener<WizardPage5Password>(this, strengthView, ConnectivityChecker.GetCredentialFormat(profile.getDeviceType())) {
				@Override
				public void onPasswordChanged(@NonNull WizardPage5Password owner, @NonNull String newPassword, @NonNull CredentialFormat format) {
					if (newPassword.length() > 0) {
						String oldPass = MiscUtil.GetText(owner.passwordBox);
						if (owner.passwordBox != null) {
							if (!StringUtil.Equals(oldPass, newPassword)) {
								MiscUtil.UpdateText(owner.errorText, Strings.Get(R.string.changePassDialog_passwords_differ));
							} else {
								MiscUtil.UpdateText(owner.errorText, "");
							}
						}
					} else {
						MiscUtil.UpdateText(owner.errorText, "");
					}
				}
			};
			
			// Same focus rule as passwordFocusListener, attached to the confirmation box.
			confirmFocusListener = new WeakOnFocusChangedListener<WizardPage5Password>(this){
				private void showSoftKeyboard(View view) {
					Activity activity = WizardPage5Password.this.getActivity();
					if (activity != null) {
						InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.showSoftInput(view, 0);
						}
					}
				}
				@Override
				public void onFocusChange(@NonNull View view, @NonNull WizardPage5Password owner, boolean hasFocus){
					if (!hasFocus || getActivity() == null) {
						if(owner.firstTimeSetup){
							String password = MiscUtil.GetText(owner.passwordBox);
							String confirmPassword = MiscUtil.GetText(owner.confirmPasswordBox);
							if (!StringUtil.IsNullOrEmpty(password) && !StringUtil.IsNullOrEmpty(confirmPassword) && !StringUtil.Equals(password, confirmPassword)) {
								MiscUtil.UpdateText(owner.errorText, Strings.Get(R.string.changePassDialog_passwords_differ));
							}
						}
					} else {
						showSoftKeyboard(view);
					}
				}
			};
			
			// In first-time mode the username is fixed to the device type's default and the box is
			// disabled.
			profileUsername = ConnectivityChecker.GetDefaultUsername(profile.getDeviceType());
			
			MiscUtil.UpdateEnabled(usernameBox, false);
			
			MiscUtil.UpdateText(usernameBox, MiscUtil.GetValueOrDefault(profileUsername, ""));
			
			// Listeners are attached only in first-time mode; the login branch attaches none.
			passwordBox.setOnTextChangedListener(passwordChangedListener);
			passwordBox.setOnFocusChangeListener(passwordFocusListener);
			
			confirmPasswordBox.setMaxLength(ModuleLoader.GetMaxPasswordLength(profile.getDeviceType()));
			confirmPasswordBox.setOnTextChangedListener(confirmChangedListener);
			confirmPasswordBox.setOnFocusChangeListener(confirmFocusListener);
		} else {
			initHeader(viewHeaderLayout, R.string.login_data, R.string.please_enter_credentials);
			
			MiscUtil.UpdateVisibility(passStrengthContainer, false);
			MiscUtil.UpdateVisibility(pass2Container, false);
			MiscUtil.UpdateText(errorText, "");
			MiscUtil.UpdateText(txtHeaderPass, Strings.Get(R.string.password));
		}
	}
	
	/**
	 * Clones the profile and overwrites username and password with the box contents when both
	 * boxes exist, then starts the test with the subclass success hook.
	 */
	private void testEnteredCredentials() {
		String username, password;
		if (usernameBox != null && passwordBox != null) {
			username = MiscUtil.GetText(usernameBox);
			password = MiscUtil.GetText(passwordBox);
		} else {
			username = null;
			password = null;
		}
		
		UserProfile newProfile = UserProfile.Clone(profile);
		if (newProfile != null) {
			if (username != null) {
				newProfile.setUser(username);
				newProfile.setPass(password);
			}
			
			credentialsVerified = false;
			currentTask = startTestCredentialsTask(newProfile, onTestCredentials(firstTimeSetup, newProfile, selectedNode));
		}
	}

	private void skipToEndIfVerified() {
		// Jumps to the page named "WizardPageEnd" only when credentials are verified and
		// navigation exists.
		if (credentialsVerified && navigation != null) {
			navigation.skipTo("WizardPageEnd");
		}
	}
	
	private WizardTask<?> startTestCredentialsTask(UserProfile profileToTest, ParametrizedRunnable<UserProfile> successAction) {
		// Each task gets its own callback bound to this page. The profile to test is the task's
		// single argument.
		TestCredentialsTask task = new TestCredentialsTask(new TestCredentialsCallback(this), successAction);
		task.executeOnExecutor(Executors.ASYNC_EXECUTOR, profileToTest);

		return task;
	}

	private WizardTask<?> startChangeCredentialsTask(UserProfile profileToTest, String password, ParametrizedRunnable<UserProfile> successAction) {
		// The profile goes to the constructor and the password box text is the single task
		// argument.
		ChangeCredentialsTask task = new ChangeCredentialsTask(profileToTest, new ChangeCredentialsCallback(this), successAction);
		task.executeOnExecutor(Executors.ASYNC_EXECUTOR, password);

		return task;
	}
	
	@NonNull
	@Override
	public String getTitle() {
		return Strings.Get(R.string.wizardPage_6_pageTitle);
	}
	
	/**
	 * Both hooks return null here, so the tasks run no success action. A subclass can return a
	 * runnable, which the task calls from doInBackground with the resulting profile.
	 */
	@Nullable
	public ParametrizedRunnable<UserProfile> onChangeCredentials(boolean isFirstTimeSetup, @NonNull UserProfile profile, @Nullable DiscoveryNode selectedNode) {
		return null;
	}

	public ParametrizedRunnable<UserProfile> onTestCredentials(boolean isFirstTimeSetup, @NonNull UserProfile profile, @Nullable DiscoveryNode selectedNode) {
		return null;
	}
}
