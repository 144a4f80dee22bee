/*
 * Shows and edits an IP camera's clock, time zone, daylight-saving rules and NTP settings. On
 * resume a repeating timer starts and a LoginTask logs in; its success runs loginAndQuery, whose
 * QueryTimeSettingsTask reads the NTP config, the Locales config and the device time into
 * originalData, and commitEditedData then copies them into editedData, which the layout is bound
 * to. A save goes from the confirm dialog through loginThenSave to SaveTimeSettingsTask, which
 * compares a snapshot of editedData with originalData and writes only the groups that differ. The
 * querying and saving flags allow only one query and one save at a time, and the nested helpers
 * reach the fragment through an owner argument that they check for null.
 */
package de.quadato.dahua.fragments.ipc.time;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.company.NetSDK.NET_TIME;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakTimerTask;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.datetimepicker.DateTimePicker;
import de.quadato.dahua.R;
import de.quadato.dahua.databinding.IpcTimeScreenBinding;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DahuaTimezone;
import de.quadato.dahua.sdk.DateUtil;
import de.quadato.dahua.sdk.NetSDK;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Also intercepts the "Login" action, keeps a focused DateTimePicker from losing focus piece by
 * piece, and handles the Done key of the NTP port field.
 */
public class IpcTimeFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener, FragmentInteraction.OnFocusListener, TextView.OnEditorActionListener {
    public static final String logTag = IpcTimeFragment.class.getSimpleName();
	private IpcTimeScreenBinding binding;
    /**
     * Set in loginAndQuery and reset by QueryTimeSettingsTask when it finishes or is cancelled, so
     * a second resume during a query starts no second one.
     */
    private final AtomicBoolean querying = new AtomicBoolean(false);
	/**
	 * Set in saveSettings and reset by SaveTimeSettingsTask; while it is true onBackKeyPressed
	 * swallows the back key.
	 */
	private final AtomicBoolean saving = new AtomicBoolean(false);
	private QueryTimeSettingsTask queryTask;
	private EnabledChangedListener enabledListener;
	private LoginTask loginTask;
	private Timer timer;
	private UpdateTimerTask updateTask;
	/**
	 * A clone of the active user taken when the fragment is built; every task looks up the device
	 * login with it.
	 */
	private final Profile profile = UserProfile.Clone(ProfilesManager.GetActiveUser());
	/**
	 * Values last read from or written to the device; editedData holds the user's edits, and
	 * hasChanges compares the two with TimeData's equals.
	 */
	private final TimeData originalData = new TimeData();
	private final TimeData editedData = new TimeData();
	private TitlebarClickListener titlebarListener;
	private SaveClickListener saveListener;

	/**
	 * Creates a new instance of this fragment.
	 *
	 * @return A new instance of fragment IpcTimeFragment.
	 */
	public static IpcTimeFragment newInstance() {
		final IpcTimeFragment fragment = new IpcTimeFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void clearFocus(@Nullable View focusedView) {
        // A view inside a picker is resolved to the picker so the whole picker clears its focus;
        // any other view gets the default handling.
        DateTimePicker picker = null;
        if (focusedView instanceof DateTimePicker) {
            picker = (DateTimePicker) focusedView;
        } else {
            picker = ViewUtil.GetParentViewOfType(DateTimePicker.class, focusedView);
        }

        if (picker != null) {
            picker.clearFocus();
        } else {
            super.clearFocus(focusedView);
        }
    }

    @Override
    public boolean intercept(@NonNull String action, @Nullable String data) {
        switch (action) {
            case "Login":
                if (queryTask != null) {
                    queryTask.cancel(false);
                    queryTask = null;
                }
                if (loginTask != null) {
                    loginTask.cancel(false);
                    loginTask = null;
                }
                final DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(profile, false);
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

    private boolean hasChanges() {
		return !Objects.equals(editedData, originalData);
	}

	@Override
	public boolean onBackKeyPressed() {
        if (saving.get()) {
            // ignore the back button while saving
            return true;
        }
        // Unsaved edits open the save dialog with purpose GoBack, and SaveClickListener then
        // decides between saving and leaving.
        if (hasChanges()) {
            binding.cdvDialog.showSaveDialog(CommonDialogView.SavePurpose.GoBack);
			return true;
		}

		return super.onBackKeyPressed();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.ipc_time_screen, container, false);
        binding.setLifecycleOwner(this);
        // Views write into editedData directly, so originalData stays the baseline for hasChanges
        // and for the save comparison.
        binding.setData(editedData);
        binding.spnTimezone.setItems(DahuaTimezone.Timezones.toArray(new DahuaTimezone[0]));

        View root = binding.getRoot();

        ViewUtil.AutoGenerateViewIds(root);

		return root;
	}

	@Override
	public void onDestroyView() {
		// The three listeners built in onViewCreated are disposed here and built again with the
		// next view.
		if (titlebarListener != null) {
			titlebarListener.dispose();
			titlebarListener = null;
		}
		if (enabledListener != null) {
			enabledListener.dispose();
			enabledListener = null;
		}
		if (saveListener != null) {
			saveListener.dispose();
			saveListener = null;
		}
		super.onDestroyView();
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// Only the Done action of the NTP port field clears focus; returning false leaves the
		// default editor handling in place.
		if (binding != null && binding.txbNtpPort == textView && actionId == EditorInfo.IME_ACTION_DONE) {
			clearFocus(textView);
		}
		return false;
	}

    @Override
    public boolean onFocusChanged(@Nullable View currentView, @Nullable View newView) {
        DateTimePicker picker = null;

        if (currentView instanceof DateTimePicker) {
            picker = (DateTimePicker) currentView;
        } else {
            picker = ViewUtil.GetParentViewOfType(DateTimePicker.class, currentView);
        }

        // Reports the change as handled when focus leaves a DateTimePicker for a view outside it;
        // moves inside the picker fall through to super.
        return (picker != null && !ViewUtil.IsChildOf(newView, picker)) || super.onFocusChanged(currentView, newView);
    }

	@Override
	public void onPause() {
		// Both tasks are cancelled and forgotten, and their runOnMainThread checks isCancelled, so
		// results that arrive after a pause are not applied.
		if (queryTask != null) {
			queryTask.cancel(false);
			queryTask = null;
		}
        if (loginTask != null) {
            loginTask.cancel(false);
            loginTask = null;
        }
		stopTimer();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The timer starts at once, while the query runs only after LoginTask has logged in and
		// calls loginAndQuery on the main thread.
		startTimer();
        (loginTask = new LoginTask(this)).executeOnExecutor(
                Executors.ASYNC_EXECUTOR,
                () -> loginAndQuery());
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (binding != null) {
			titlebarListener = new TitlebarClickListener(this);
			binding.titleBar.setTitlebarCallback(titlebarListener);
			enabledListener = new EnabledChangedListener(this);
			editedData.setEnabledListener(enabledListener);
			saveListener = new SaveClickListener(this);
            binding.cdvDialog.setSaveListener(saveListener);
			binding.txbNtpPort.setOnEditorActionListener(this);
		}
	}

	private void loginAndQuery() {
	    // A query already in flight makes this a no-op; the task clears the flag when it ends.
	    if (querying.compareAndSet(false, true)) {
            (queryTask = new QueryTimeSettingsTask(this, querying, originalData))
                    .executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
    }

	private void commitEditedData() {
		// Copies the device values over editedData, dropping unsaved edits, and restarts the
		// timer; it does nothing once the fragment is detached or has no view.
		if (isAdded() && binding != null) {
			originalData.copyTo(editedData);
			startTimer();
		}
	}

	private void doSave(boolean goBack) {
        saveSettings(goBack);
	}

    /**
     * goBack is true when the dialog was opened for leaving the screen, so a successful save then
     * navigates back.
     */
    private void loginThenSave(boolean goBack) {
        (loginTask = new LoginTask(this)).executeOnExecutor(
                Executors.ASYNC_EXECUTOR,
                () -> doSave(goBack));
    }

	private void saveSettings(boolean goBack) {
		// A save already in flight makes a second confirm a no-op.
		if (saving.compareAndSet(false, true)) {
			new SaveTimeSettingsTask(this, saving, editedData, goBack).executeOnExecutor(Executors.ASYNC_EXECUTOR);
		}
	}

	private void startTimer() {
		// The old Timer is cancelled before being replaced, so only one update timer runs; the
		// first tick comes 2000 ms after scheduling and then one every 2000 ms.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		updateTask = new UpdateTimerTask(this);
		timer.schedule(updateTask, 2000, 2000);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Disposes the task as well as cancelling the timer, so a tick that was already queued
		// finds no owner.
		if (updateTask != null) {
			updateTask.dispose();
			updateTask = null;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void applyStopViews() {
		if (binding != null) {
			// Passes the time, DST and NTP sections to the scroll view; it is called again
			// whenever the enabled state or DST mode changes.
			binding.scvTimeSettings.setStopViews(binding.timeLayout, binding.dstLayout, binding.ntpLayout);
		}
	}

	/**
	 * Waits for or performs the device login in the background, then runs one Runnable on the main
	 * thread; it sets the busy indicator while it runs and clears it itself only when the action
	 * is not run.
	 */
	private static class LoginTask extends SimpleAsyncTask<IpcTimeFragment, Runnable> {
        /**
         * The action is held weakly, so runOnMainThread must check get() for null before running
         * it.
         */
        private WeakReference<Runnable> pendingAction;
        private DahuaIPCLogin login;

        public LoginTask(final IpcTimeFragment owner) {
            super(owner);
        }

        @Override
        public boolean initialize(@Nullable IpcTimeFragment owner) {
            if (owner != null && owner.binding != null) {
                owner.binding.bulQueryTimeData.setBusy(true);
                return true;
            }
            return false;
        }

        @Override
        public boolean runInBackground(@Nullable IpcTimeFragment owner, @NonNull Runnable... params) {
            // Needs exactly one non-null Runnable; anything else ends as a failed login.
            if (owner != null && owner.profile != null && params.length == 1 && params[0] != null) {
                pendingAction = new WeakReference<>(params[0]);
                login = (DahuaIPCLogin) DahuaSdk.GetLogin(owner.profile, false);
                if (login != null) {
                    if (!login.isLoggedIn() && !isCancelled()) {
                        // Another login on the same profile is polled every 100 ms until it ends;
                        // a new logIn follows only if that one did not succeed, so two tasks never
                        // log in twice.
                        while (login.isLoggingIn() && !isCancelled()) {
                            SystemClock.sleep(100);
                        }
                        if (!login.isLoggedIn() && !isCancelled()) {
                            login.logIn();
                        }
                    }
                    // Success requires a live session and no cancellation, even after logIn
                    // returns.
                    if (login.isLoggedIn() && !isCancelled()) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable IpcTimeFragment owner) {
            if (owner != null) {
                Runnable pending = pendingAction != null ? pendingAction.get() : null;
                // The action runs only on success, without cancellation, and while it is still
                // reachable; otherwise the busy indicator is cleared here.
                if (result && !isCancelled() && pending != null) {
                    pending.run();
                } else if (owner.binding != null) {
                    owner.binding.bulQueryTimeData.setBusy(false);
                }
                owner.loginTask = null;
            }
            if (pendingAction != null) {
                pendingAction.clear();
                pendingAction = null;
            }
        }

        @Override
        public void onCancelled() {
            // An in-progress login on this profile is cancelled along with the task.
            if (login != null && login.isLoggingIn()) {
                login.cancelLogin();
            }
            super.onCancelled();
        }
    }

	/**
	 * Reads the three setting groups into its own fields in the background and copies them into
	 * timeData, which is originalData, on the main thread.
	 */
	private static class QueryTimeSettingsTask extends SimpleAsyncTask<IpcTimeFragment, Void> {
		/**
		 * The fragment's querying flag, released on every finish and on cancel.
		 */
		private final AtomicBoolean busy;
		private final TimeData timeData;
		private long deviceTimeMillis;
		private boolean ntpEnable;
		private String ntpHost;
		private int ntpPort;
		private int ntpUpdatePeriod;
		private int timeZone;
		private boolean dstEnabled;
		private String timeFormat;
		private int dstStartDay;
		private int dstStartHour;
		private int dstStartMinute;
		private int dstStartMonth;
		private int dstEndDay;
		private int dstEndHour;
		private int dstEndMinute;
		private int dstEndMonth;
		private int dstStartWeek;
		private int dstEndWeek;

		public QueryTimeSettingsTask(final IpcTimeFragment owner, final AtomicBoolean busy, final TimeData timeData) {
			super(owner);
			this.timeData = timeData;
			this.busy = busy;
		}

		@Override
		public boolean initialize(@Nullable IpcTimeFragment owner) {
			if (owner != null && owner.editedData != null) {
				owner.editedData.setBusy(true);
				return true;
			}
			return false;
		}

		@Override
		public boolean runInBackground(@Nullable IpcTimeFragment owner, @NonNull Void... voids) {
			if (owner != null) {
				final DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(owner.profile, false);
				if (login != null && login.isLoggedIn()) {
					Long longValue = login.getLoginHandle();
					// A missing login handle becomes 0, which is treated as no session.
					final long lLoginID = MiscUtil.GetValueOrDefault(longValue, 0L).longValue();
					if (lLoginID != 0) {
						try {
							// Runs in this order; an exception from any step fails the whole
							// query. A missing Locales config throws nothing and leaves the DST
							// fields at Java defaults.
							queryNtpSettings(lLoginID);
							queryDstSettings(lLoginID);
							queryDeviceTime(lLoginID);
							return true;
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
					}
				}
			}
			return false;
		}

		private void queryDstSettings(final long lLoginID) {
			// All values come from the "table" member; a missing DSTStart or DSTEnd object leaves
			// its fields at 0, not at the optInt defaults below.
			final JSONObject joLocales = NetSDK.GetJsonConfig(lLoginID, "Locales", -1, 2 * 1024, 20000);
			if (joLocales != null) {
				final JSONObject joTable = joLocales.optJSONObject("table");
				if (joTable != null) {
					timeFormat = joTable.optString("TimeFormat", "dd-MM-yyyy HH:mm:ss");
					dstEnabled = joTable.optBoolean("DSTEnable", false);
					final JSONObject joDstStart = joTable.optJSONObject("DSTStart");
					if (joDstStart != null) {
						dstStartDay = joDstStart.optInt("Day", 1);
						dstStartHour = joDstStart.optInt("Hour", 0);
						dstStartMinute = joDstStart.optInt("Minute", 0);
						dstStartMonth = joDstStart.optInt("Month", 1);
						dstStartWeek = joDstStart.optInt("Week", 0);
					}
					final JSONObject joDstEnd = joTable.optJSONObject("DSTEnd");
					if (joDstEnd != null) {
						// Defaults apply per missing key; a DSTEnd without "Day" yields day 2,
						// while a missing DSTStart "Day" yields 1.
						dstEndDay = joDstEnd.optInt("Day", 2);
						dstEndHour = joDstEnd.optInt("Hour", 0);
						dstEndMinute = joDstEnd.optInt("Minute", 0);
						dstEndMonth = joDstEnd.optInt("Month", 1);
						dstEndWeek = joDstEnd.optInt("Week", 0);
					}
				}
			}
		}

		private void queryNtpSettings(final long lLoginID) throws Exception {
			// Any failure is rethrown as "NtpQuery failed." with the cause attached.
			try {
				final JSONObject joNtp = NetSDK.GetJsonConfig(lLoginID, "NTP", -1, 1024, 20000);
				if (joNtp != null) {
					final JSONObject joTable = joNtp.optJSONObject("table");
					if (joTable != null) {
						ntpEnable = joTable.optBoolean("Enable", false);
						ntpHost = joTable.optString("Address", "clock.isc.org");
						ntpPort = joTable.optInt("Port", 123);
						ntpUpdatePeriod = joTable.optInt("UpdatePeriod", 10);
						// A missing TimeZone key falls back to the value of DahuaTimezone's
						// default.
						timeZone = joTable.optInt("TimeZone", DahuaTimezone.GetDefault().getValue());
					}
				}
			} catch (Exception e) {
				throw new Exception("NtpQuery failed.", e);
			}
		}

		private void queryDeviceTime(long loginHandle) throws Exception {
			// A null result throws, so the query fails even when NTP and DST were already read.
			final NET_TIME gregorianStructDeviceTime = NetSDK.QueryDeviceTime(loginHandle);
			if (gregorianStructDeviceTime != null) {
				deviceTimeMillis = DateUtil.NET_TIME2Date(gregorianStructDeviceTime).getTime();
			} else {
				throw new Exception("getRemoteTime failed.");
			}
		}

		@Override
		public void runOnMainThread(boolean result, @Nullable IpcTimeFragment owner) {
			if (owner != null && owner.binding != null && !isCancelled()) {
				if (result) {
					if (timeData != null) {
						timeData.setCurrentTime(new Date(deviceTimeMillis));
						timeData.setTimeZone(timeZone);
						timeData.setTimeFormat(timeFormat);
						// Mode 0 when DST is off; when on, 2 if either week is non-zero, else 1.
						// For example, enabled with start week 0 and end week 3 gives 2, and
						// enabled with both weeks 0 gives 1.
						timeData.setDstMode(dstEnabled ? dstStartWeek != 0 || dstEndWeek != 0 ? 2 : 1 : 0);
						timeData.setDstStartParts(dstStartMonth, dstStartDay, dstStartHour, dstStartMinute);
						timeData.setDstEndParts(dstEndMonth, dstEndDay, dstEndHour, dstEndMinute);
						// The weeks are set on the fields directly, without the setters used
						// above.
						timeData.dstStartWeek = dstStartWeek;
						timeData.dstEndWeek = dstEndWeek;
						timeData.setNtpEnable(ntpEnable);
						timeData.setNtpHost(ntpHost);
						timeData.setNtpPort(ntpPort);
						timeData.setNtpUpdatePeriod(ntpUpdatePeriod);
						timeData.setBusy(false);
					}
					// Copies originalData into editedData, so edits made while the query ran are
					// replaced.
					owner.commitEditedData();
				} else {
					EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.querying_error)));
				}
			}
			if (timeData != null) {
				// Busy is cleared on every path, including a result that arrives after the owner
				// is gone or the task is cancelled.
				timeData.setBusy(false);
			}
			if (owner != null) {
				owner.editedData.setBusy(false);
			}
			// Released last, so the next loginAndQuery can start a query.
			busy.set(false);
		}

		@Override
		public void onCancelled() {
			// Clears busy and releases the flag so a later resume can query again.
			final IpcTimeFragment owner = getReference();
			if (owner != null) {
				owner.editedData.setBusy(false);
			}
			busy.set(false);
			super.onCancelled();
		}
	}

	/**
	 * Writes only the groups whose values in a snapshot of editedData differ from
	 * owner.originalData, then either navigates back or makes the saved values the new baseline.
	 */
	private static class SaveTimeSettingsTask extends SimpleAsyncTask<IpcTimeFragment, Void> {
		private final AtomicBoolean running;
		private final TimeData editedData;
		private final TimeData snapshot = new TimeData();
		private final boolean goBack;

		public SaveTimeSettingsTask(final IpcTimeFragment owner, final AtomicBoolean running, final TimeData editedData, final boolean goBack) {
			super(owner);
			this.editedData = editedData;
			// Taken on the calling thread when the task is built, so later edits do not change
			// which groups the comparisons pick.
			this.editedData.copyTo(snapshot);
			this.running = running;
			this.goBack = goBack;
		}

		@Override
		public boolean runInBackground(@Nullable IpcTimeFragment owner, @NonNull Void... params) {
			if (owner != null) {
				final DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(owner.profile, false);
				if (login != null && login.isLoggedIn()) {
					final long lLoginID = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
					if (lLoginID != 0) {
						try {
                            // The NTP group carries the time zone, so changing only the zone
                            // rewrites the whole NTP config.
                            if (ntpChanged(snapshot, owner.originalData)) {
                                setNtpConfig(lLoginID);
                            }
                            if (dstChanged(snapshot, owner.originalData)) {
                                setLocalesConfig(lLoginID);
                            }
                            // The device clock is written only when the edited time differs from
                            // the queried device time, as set in the picker or by sync.
                            if (snapshot.getCurrentTime().getTime() != owner.originalData.getCurrentTime().getTime()) {
                                setRemoteTime(lLoginID);
                            }
                            // True only when every needed write succeeded; a failed write throws,
                            // which is caught here and turns into false.
                            return true;
                        } catch (Exception e) {
						    e.printStackTrace();
                        }
					}
				}
			}
			return false;
		}

		@Override
		public void runOnMainThread(boolean result, @Nullable IpcTimeFragment owner) {
			// Cleared before the owner checks, so busy ends even when the fragment is gone.
			editedData.setBusy(false);
			if (owner != null && owner.binding != null && !isCancelled()) {
				if (result) {
					// When leaving, originalData is not updated; otherwise editedData becomes the
					// new originalData and commitEditedData copies it back, so hasChanges turns
					// false.
					if (goBack) {
						owner.invokeAction("GoBackwards");
					} else {
						editedData.copyTo(owner.originalData);
						owner.commitEditedData();
					}
				} else {
                    // A failed save shows the same error string as a failed query.
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.querying_error)));
				}
			}
			running.set(false);
		}

		@Override
		public void onCancelled() {
			editedData.setBusy(false);
            running.set(false);
			super.onCancelled();
		}

        @Override
        public boolean initialize(@Nullable IpcTimeFragment owner) {
            if (owner != null) {
                editedData.setBusy(true);
                return true;
            }
            return false;
        }

        /**
         * NTP settings count as changed when enable, host, port, update period or time zone
         * differ; the host is compared with StringUtil.Equals.
         */
        private boolean ntpChanged(final TimeData newData, final TimeData oldData) {
            return newData.getNtpEnable() != oldData.getNtpEnable() ||
                    !StringUtil.Equals(newData.getNtpHost(), oldData.getNtpHost()) ||
                    newData.getNtpPort() != oldData.getNtpPort() ||
                    newData.getNtpUpdatePeriod() != oldData.getNtpUpdatePeriod() ||
                    newData.getTimeZone() != oldData.getTimeZone();
        }

        /**
         * Compares the mode plus the five start and five end parts; the weeks are compared even
         * when the mode is not 2.
         */
        private boolean dstChanged(final TimeData newData, final TimeData oldData) {
            return newData.getDstMode() != oldData.getDstMode() ||
                    newData.getDstStartDay() != oldData.getDstStartDay() ||
                    newData.getDstStartMonth() != oldData.getDstStartMonth() ||
                    newData.getDstStartHour() != oldData.getDstStartHour() ||
                    newData.getDstStartMinute() != oldData.getDstStartMinute() ||
                    newData.getDstStartWeek() != oldData.getDstStartWeek() ||
                    newData.getDstEndDay() != oldData.getDstEndDay() ||
                    newData.getDstEndMonth() != oldData.getDstEndMonth() ||
                    newData.getDstEndHour() != oldData.getDstEndHour() ||
                    newData.getDstEndMinute() != oldData.getDstEndMinute() ||
                    newData.getDstEndWeek() != oldData.getDstEndWeek();
        }

        private void setRemoteTime(final long loginHandle) {
            // Converts the edited time to NET_TIME; a failed write throws a RuntimeException,
            // which runInBackground catches as a failed save.
            if (!NetSDK.SetDeviceTime(loginHandle, DateUtil.Date2NET_TIME(editedData.getCurrentTime()))) {
                throw new RuntimeException("setRemoteTime failed.");
            }
        }

        private void setNtpConfig(final long loginHandle) throws Exception {
            final JSONObject joNtp = new JSONObject();
            joNtp.put("Address", snapshot.getNtpHost());
            joNtp.put("Enable", snapshot.getNtpEnable());
            joNtp.put("Port", snapshot.getNtpPort());
            // The time zone is sent as its integer value, matching the integer read back by the
            // query.
            joNtp.put("TimeZone", snapshot.getTimeZone().getValue());
            joNtp.put("UpdatePeriod", snapshot.getNtpUpdatePeriod());
            if (!NetSDK.SetJsonConfig(loginHandle, "NTP", joNtp, -1, 20000)) {
                throw new Exception("setNtp failed.");
            }
        }

        private void setLocalesConfig(final long loginHandle) throws Exception {
            final JSONObject joLocales = new JSONObject();
            // Modes 1 and 2 both enable DST on the device.
            joLocales.put("DSTEnable", snapshot.getDstMode() != 0);
            final JSONObject joDstStart = new JSONObject();
            joDstStart.put("Day", snapshot.getDstStartDay());
            joDstStart.put("Hour", snapshot.getDstStartHour());
            joDstStart.put("Minute", snapshot.getDstStartMinute());
            joDstStart.put("Month", snapshot.getDstStartMonth());
            // Weeks are sent only in mode 2 and as 0 otherwise, so a saved mode 1 reads back as
            // mode 1 under the rule the query uses to derive the mode.
            joDstStart.put("Week", snapshot.getDstMode() == 2 ? snapshot.getDstStartWeek() : 0);
            joLocales.put("DSTStart", joDstStart);
            final JSONObject joDstEnd = new JSONObject();
            joDstEnd.put("Day", snapshot.getDstEndDay());
            joDstEnd.put("Hour", snapshot.getDstEndHour());
            joDstEnd.put("Minute", snapshot.getDstEndMinute());
            joDstEnd.put("Month", snapshot.getDstEndMonth());
            joDstEnd.put("Week", snapshot.getDstMode() == 2 ? snapshot.getDstEndWeek() : 0);
            joLocales.put("DSTEnd", joDstEnd);
            if (!NetSDK.SetJsonConfig(loginHandle, "Locales", joLocales, 0, 20000)) {
                throw new Exception("setLocales failed.");
            }
        }
    }

	/**
	 * Runs on the Timer's thread and calls notifyTime on the bound data every tick.
	 */
	private static class UpdateTimerTask extends WeakTimerTask<IpcTimeFragment> {

		public UpdateTimerTask(final IpcTimeFragment owner) {
			super(owner);
		}

		@Override
		public void run(@NonNull IpcTimeFragment owner) {
			final TimeData data = owner.binding.getData();
			if (data != null) {
				data.notifyTime();
			}
		}
	}

	/**
	 * Re-applies the stop views when the enabled state or the DST mode changes; it is registered
	 * on editedData in onViewCreated.
	 */
	private static class EnabledChangedListener extends DisposableCallback<IpcTimeFragment> implements TimeData.OnEnabledChangedListener, TimeData.OnDstModeChangedListener {

		public EnabledChangedListener(final IpcTimeFragment owner) {
			super(owner);
		}

		@Override
		public void onEnabledChanged() {
			final IpcTimeFragment owner = getReference();
			if (owner != null) {
				owner.applyStopViews();
			}
		}

		@Override
		public void onDstModeChanged(int dstMode) {
			final IpcTimeFragment owner = getReference();
			if (owner != null) {
				owner.applyStopViews();
			}
		}
	}

	/**
	 * Back with unsaved edits opens the save dialog, and back without edits leaves at once; the
	 * save button always opens the dialog with purpose SaveClick, even with no edits.
	 */
	private static class TitlebarClickListener extends WeakOnTitlebarClickListener<IpcTimeFragment> {

		public TitlebarClickListener(final IpcTimeFragment owner) {
			super(owner);
		}

		@Override
		public void onBackClick(@NonNull View titlebar, @Nullable IpcTimeFragment owner) {
			if (owner != null) {
				if (owner.hasChanges()) {
                    owner.binding.cdvDialog.showSaveDialog(CommonDialogView.SavePurpose.GoBack);
					return;
				}
				owner.invokeAction("GoBackwards");
			}
		}

		@Override
		public void onSaveClick(@NonNull View titlebar, @Nullable IpcTimeFragment owner) {
			if (owner != null) {
                owner.binding.cdvDialog.showSaveDialog(CommonDialogView.SavePurpose.SaveClick);
			}
		}
	}

	/**
	 * Confirm saves after a login and goes back afterwards only for purpose GoBack; decline leaves
	 * without saving only for GoBack; both hide the dialog.
	 */
	private static class SaveClickListener extends WeakCommonDialogSaveListener<IpcTimeFragment> {
        public SaveClickListener(final IpcTimeFragment owner) {
            super(owner);
        }

        @Override
        public void confirmSave(@NonNull CommonDialogView view, @Nullable IpcTimeFragment owner, @NonNull CommonDialogView.SavePurpose purpose) {
            if (owner != null) {
                owner.loginThenSave(purpose == CommonDialogView.SavePurpose.GoBack);
            }
            view.hideSaveDialog();
        }

        @Override
        public void declineSave(@NonNull CommonDialogView view, @Nullable IpcTimeFragment owner, @NonNull CommonDialogView.SavePurpose purpose) {
            if (owner != null && purpose == CommonDialogView.SavePurpose.GoBack) {
                owner.invokeAction("GoBackwards");
            }
            view.hideSaveDialog();
        }
    }
}
