/*
 * Runs the firmware update screen: it checks for newer firmware, asks the device to start the
 * update, waits a fixed period with a progress chart, then checks again to judge the result.
 * onResume starts the first check, and the adapter's callbacks steer the next step. onDataChange
 * and onDataUnchanged start the update while idle. onPostFinished records the start time and
 * launches FirmwareUpdateWaitTask. That task's final check sends the outcome back into the same
 * callbacks. startTime is the shared state: zero means idle, and it is saved and restored so a
 * recreated fragment can resume waiting. finishUpdate ends the flow with a "Login" or
 * "GoBackwards" event.
 */
package de.quadato.lupusec.fragments;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ramijemli.percentagechartview.PercentageChartView;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.firmwareCheck.IFirmwareCheckAdapter;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;

import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;

public class FirmwareUpdateFragment extends LupusFragment implements IAdapter.OnErrorListener, IAdapter.OnGetListener,
		IAdapter.OnPostListener
{
	public static final String TAG = FirmwareUpdateFragment.class.getSimpleName();
	/**
	 * Bundle key under which onSaveInstanceState stores startTime and onCreate reads it back.
	 */
	private static final String STARTTIME = "STARTTIME";
	/**
	 * Length of the update window in milliseconds (100 s). The wait task divides it into 100
	 * one-second steps, and the progress chart caps at 100, so each elapsed second adds one
	 * percent.
	 */
	private static final long UPDATE_TIME = 100000L;
	private static final int SECONDS_FACTOR = 1000;
	/**
	 * Wall-clock milliseconds at which the device accepted the update, or 0 when no update runs.
	 * The wait task reads this same AtomicLong through getStartTime.
	 */
	public final AtomicLong startTime = new AtomicLong(0L);
	public IFirmwareCheckAdapter firmwareCheckAdapter;
	public RelativeLayout progressLayout;
	public TextView statusText;
	public PercentageChartView progressChart;

	public FirmwareUpdateFragment()
	{
		// Cleared here and set to true again in finishUpdate.
		setAllowStateLoss(false);
	}

	public static Fragment newInstance()
	{
		Fragment fragment = new FirmwareUpdateFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	/**
	 * Static entry point used by the delayed runnables in showFailure and showUpdateDone, which
	 * receive the fragment as a parameter.
	 */
	public static void notifyFinished(FirmwareUpdateFragment fragment, boolean logSuccess)
	{
		fragment.finishUpdate(logSuccess);
	}

	/**
	 * Resets startTime first, so isUpdateRunning turns false before any event is posted. The
	 * failure path restarts the SensorDataProvider that onPostFinished stopped.
	 */
	public final void finishUpdate(boolean logSuccess)
	{
		startTime.set(0L);
		setAllowStateLoss(true);
		if (logSuccess)
		{
			EventBus.getDefault().post(new FragmentInteractionEvent("Login", ProfilesManager.GetActiveUser().getUId().toString()));
		}
		else
		{
			SensorDataProvider.Restart();
			EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
		}
	}

	public final boolean isUpdateRunning()
	{
		return startTime.get() != 0L;
	}

	public final void initFirmwareCheckAdapter()
	{
		attachFirmwareCheckAdapter();
		if (firmwareCheckAdapter != null)
		{
			// The check's result arrives through the listener callbacks attachFirmwareCheckAdapter registered.
			firmwareCheckAdapter.update();
		}
	}

	/**
	 * Registers this fragment for all three listener roles, so GET results, POST results and
	 * errors all come back to the callbacks below.
	 */
	private void attachFirmwareCheckAdapter()
	{
		firmwareCheckAdapter = AdapterManager.GetFirmwareCheckAdapter();
		if (firmwareCheckAdapter != null)
		{
			firmwareCheckAdapter.setOnGetListener(this);
			firmwareCheckAdapter.setOnPostListener(this);
			firmwareCheckAdapter.setOnErrorListener(this);
		}
	}

	@Override public void onBeforeGet()
	{
		MiscUtil.UpdateText(statusText, Strings.Get(R.string.checking_firmware));
	}

	@Override public void onBeforePost()
	{
		MiscUtil.UpdateText(statusText, Strings.Get(R.string.init_update));
	}

	/**
	 * Consumes back presses while an update runs, so the user cannot leave mid-update.
	 */
	@Override public boolean onBackKeyPressed()
	{
		if (isUpdateRunning()) //locked
		{
			return true;
		}
		return super.onBackKeyPressed();
	}

	@Override @Nullable public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fw_update_screen, container, false);
	}

	/**
	 * Restores the start time so onResume can tell that an update was already running before
	 * recreation.
	 */
	@Override public void onCreate(@Nullable Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			startTime.set(savedInstanceState.getLong(STARTTIME, 0L));
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * New firmware while idle starts the update. New firmware still present after an update ran
	 * means it failed. No new firmware after an update ran means it succeeded. No new firmware
	 * while idle does nothing here.
	 */
	@Override public void onDataChange()
	{
		if (firmwareCheckAdapter != null && !isUserLeaving() && isAdded())
		{
			if (firmwareCheckAdapter.isNewFirmwareAvailable())
			{
				if (isUpdateRunning())
				{
					showFailure(null);
				}
				else
				{
					firmwareCheckAdapter.startUpdate();
				}
			}
			else
			{
				if (isUpdateRunning())
				{
					showUpdateDone();
				}
			}
		}
	}

	/**
	 * Applies the same decision as onDataChange, so the outcome does not depend on whether the
	 * data changed.
	 */
	@Override public void onDataUnchanged()
	{
		if (firmwareCheckAdapter != null && !isUserLeaving() && isAdded())
		{
			if (firmwareCheckAdapter.isNewFirmwareAvailable())
			{
				if (isUpdateRunning())
				{
					showFailure(null);
				}
				else
				{
					firmwareCheckAdapter.startUpdate();
				}
			}
			else
			{
				if (isUpdateRunning())
				{
					showUpdateDone();
				}
			}
		}
	}

	@Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		progressChart = findViewById(R.id.pcvChart);
		statusText = findViewById(R.id.txtloadingState);
	}

	/**
	 * Ignored while an update runs. Code 1 counts as acceptance: it stamps startTime and stops
	 * sensor polling, which finishUpdate(false) restarts. It then waits UPDATE_TIME before
	 * rechecking. Any other code shows the device's message, or the default failure text when the
	 * message is empty.
	 */
	@Override public void onPostFinished(int code, String message)
	{
		if (!isUpdateRunning())
		{
			if (code == 1)
			{
				MiscUtil.UpdateText(statusText, Strings.Get(R.string.update_firmware));
				startTime.set(System.currentTimeMillis());
				if (SensorDataProvider.GetInstance() != null)
				{
					SensorDataProvider.GetInstance().stop();
				}
				new FirmwareUpdateWaitTask(this).executeOnExecutor(Executors.ASYNC_EXECUTOR, UPDATE_TIME);
			}
			else if (!StringUtil.IsNullOrEmpty(message))
			{
				showFailure("Die Anlage meldet: " + LanguageAdapter.Parse(message));
			}
			else
			{
				showFailure(null);
			}
		}
	}

	@Override public void onPostFailed(int code, @NonNull String message, @Nullable String cookies, @Nullable String requestData)
	{
		startTime.get();
		// Only failures whose message contains the firmware update action end the screen; other
		// POST failures are ignored.
		if (message.contains("action/firmwareUpdate"))
		{
			finishUpdate(false);
		}
	}

	/**
	 * A failed check counts as success once the window has passed. For example, an update started
	 * at t=0 that fails a check at t=120000 ms finishes with login. A failure inside the window
	 * does nothing, and a failure while idle ends with failure.
	 */
	@Override public void onGetFailed(int code, @NonNull String message, @Nullable String cookies, @Nullable String requestData)
	{
		long t = startTime.get();
		if (isUpdateRunning() && System.currentTimeMillis() > t + UPDATE_TIME)
		{
			finishUpdate(true);
		}
		if (t == 0L)
		{
			finishUpdate(false);
		}
	}

	@Override public void onProcessingFailed(Exception e)
	{
		// Errors are shown as a toast only in debuggable builds.
		if (ApplicationContextProvider.IsDebugable())
		{
			EventBus.getDefault().post(ToastEvent.CreateError(e.toString()));
		}
	}

	public final void showFailure(@Nullable String description)
	{
		// A null description falls back to the generic failure text. The screen leaves after 1500
		// ms so the text can be read.
		description = MiscUtil.GetValueOrDefault(description, Strings.Get(R.string.fw_update_failed));
		MiscUtil.UpdateText(statusText, description);
		postSafeDelayed(new WeakRunnable<FirmwareUpdateFragment>(this)
		{
			@Override public void run(@NonNull FirmwareUpdateFragment sp)
			{
				notifyFinished(sp, false);
			}
		}, 1500);
	}

	public final void showUpdateDone()
	{
		MiscUtil.UpdateText(statusText, Strings.Get(R.string.update_done));
		postSafeDelayed(new WeakRunnable<FirmwareUpdateFragment>(this)
		{
			@Override public void run(@NonNull FirmwareUpdateFragment sp)
			{
				notifyFinished(sp, true);
			}
		}, 1500);
	}

	/**
	 * While idle, the check starts on first resume; a later resume without new firmware goes back.
	 * While running, a window that has already passed counts as done. A recreated fragment starts
	 * a new wait task; for example, 30 s into the update that task's loop breaks after about 70
	 * more seconds.
	 */
	@Override public void onResume()
	{
		super.onResume();
		if (!isUpdateRunning())
		{
			if (firmwareCheckAdapter == null)
			{
				initFirmwareCheckAdapter();
			}
			else
			{
				if (!firmwareCheckAdapter.isNewFirmwareAvailable())
				{
					EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
				}
			}
		}
		else
		{
			if (System.currentTimeMillis() - UPDATE_TIME > startTime.get())
			{
				showUpdateDone();
			}
			else if (firmwareCheckAdapter == null)
			{
				// Recreated during a running update: reattach to the adapter and resume waiting.
				attachFirmwareCheckAdapter();
				new FirmwareUpdateWaitTask(this).executeOnExecutor(Executors.ASYNC_EXECUTOR, UPDATE_TIME);
			}
		}
	}

	@Override public void onSaveInstanceState(@NonNull Bundle outState)
	{
		// Only a running update is saved; a missing key restores as 0, meaning idle.
		if (isUpdateRunning())
		{
			outState.putLong(STARTTIME, startTime.get());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Background waiter: it sleeps through the update window and publishes progress each second,
	 * then triggers the confirming firmware check on the main thread.
	 */
	public static class FirmwareUpdateWaitTask extends SimpleAsyncTask<FirmwareUpdateFragment, Long>
	{
		public final AtomicLong startTime;

		public FirmwareUpdateWaitTask(FirmwareUpdateFragment p)
		{
			super(p);
			// Captures the fragment's own AtomicLong, so the background loop sees resets made by
			// finishUpdate.
			startTime = getStartTime(p);
		}

		/**
		 * Progress is the whole seconds elapsed since startTime, clamped to 0..100; for example,
		 * 42.7 s elapsed shows 42. The fragment must still be added and resumed, and any exception
		 * from the chart is swallowed.
		 */
		@Override public void onProgressUpdate(Void... values)
		{
			super.onProgressUpdate(values);
			FirmwareUpdateFragment p = getReference();
			if (p != null && getProgressChart(p) != null && getStartTime(p) != null && p.isAdded() && p.isResumed())
			{
				int i = (int) TimeSpan.FromMilliseconds(System.currentTimeMillis() - getStartTime(p).get()).getTotalSeconds();
				i = Math.min(100, i);
				i = i > 100 ? 100 : (i < 0 ? 0 : i);
				p = getReference();
				if (p != null && getProgressChart(p) != null)
				{
					try
					{
						getProgressChart(p).setProgress(i, true);
					}
					catch (Exception ignore)
					{
					}
				}
			}
		}

		@Override public boolean initialize(@Nullable FirmwareUpdateFragment p)
		{
			// Returns false only when the fragment reference is gone.
			if (p != null)
			{
				if (getProgressLayout(p) != null)
				{
					getProgressLayout(p).setVisibility(View.VISIBLE);
				}
				return true;
			}
			return false;
		}

		@SuppressWarnings({"ConstantConditions", "BusyWait"}) @Override public boolean runInBackground(@Nullable FirmwareUpdateFragment p, @NonNull Long... args)
		{
			// Converts the wait from milliseconds to one-second iterations; 100000 ms gives 100
			// iterations. With startTime at 0 the loop is skipped entirely.
			int wait = (int) (args.length == 1 ? args[0].longValue() : UPDATE_TIME);
			wait /= SECONDS_FACTOR;
			if (startTime.get() != 0L)
			{
				for (int i = 0; i < wait; i++)
				{
					Thread.yield();
					SystemClock.sleep(SECONDS_FACTOR);
					publishProgress();
					// Stops early once UPDATE_TIME has passed since the start, which shortens the
					// wait for a task started after recreation.
					if (System.currentTimeMillis() - UPDATE_TIME > startTime.get())
					{
						break;
					}
				}
			}
			return true;
		}

		@Override public void runOnMainThread(boolean success, @Nullable FirmwareUpdateFragment p)
		{
			// Re-runs the check; its result arrives through onDataChange, onDataUnchanged or
			// onGetFailed, which decide success or failure.
			if (p != null && getFirmwareCheckAdapter(p) != null)
			{
				getFirmwareCheckAdapter(p).update();
			}
		}
	}

	/**
	 * The static accessors below give the nested task access to the fragment's fields.
	 */
	public static RelativeLayout getProgressLayout(FirmwareUpdateFragment p)
	{
		return p.progressLayout;
	}

	public static PercentageChartView getProgressChart(FirmwareUpdateFragment p)
	{
		return p.progressChart;
	}

	public static IFirmwareCheckAdapter getFirmwareCheckAdapter(FirmwareUpdateFragment p)
	{
		return p.firmwareCheckAdapter;
	}

	public static AtomicLong getStartTime(FirmwareUpdateFragment p)
	{
		return p.startTime;
	}
}
