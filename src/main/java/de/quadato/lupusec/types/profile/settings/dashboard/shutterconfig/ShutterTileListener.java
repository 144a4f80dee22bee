/*
 * Drives the shutter tile. An up or down click posts a SensorPssShutterEvent, then 500 ms later
 * starts an animation that moves the config's cached level linearly toward 100 or 0. The animation
 * lasts a time scaled from the sensor's shutter run time, so the tile shows an estimated position
 * until real level reports end the move. Pause posts a stop event, cancels the animation and
 * schedules the cached level to be cleared. While its tile is attached, the listener is registered
 * on the EventBus, and it uses sensor data events to initialize a config whose sensor was missing
 * at creation.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.shutterconfig;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorData;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapterevents.SensorPssShutterEvent;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class ShutterTileListener extends TileContainer.TileListener implements View.OnClickListener {
	/**
	 * Records the play time at each update so the remaining duration can be read when the
	 * animation is stopped early.
	 */
	public static class CustomAnimator extends ValueAnimator {
		public long durationMillis;
		public long lastPlayTime = -1;

		@Override
		public CustomAnimator setDuration (long durationMillis) {
			this.durationMillis = durationMillis;
			return (CustomAnimator) super.setDuration (durationMillis);
		}

		@Override
		public void addUpdateListener (AnimatorUpdateListener listener) {
			// Wraps every listener so that lastPlayTime is updated before the listener runs.
			super.addUpdateListener (animation -> dispatchUpdate (listener, animation));
		}

		private void dispatchUpdate (AnimatorUpdateListener listener, @NonNull ValueAnimator animation) {
			lastPlayTime = animation.getCurrentPlayTime ();
			listener.onAnimationUpdate (animation);
		}

		public long getRemainingDuration () {
			// For example, a duration of 10000 ms with a last play time of 4000 leaves 6000.
			// Before the first update, the full duration is returned.
			return lastPlayTime == -1 ? durationMillis : durationMillis - lastPlayTime;
		}

		public static CustomAnimator ofValues (int... values) {
			CustomAnimator animator = new CustomAnimator ();
			animator.setIntValues (values);
			return animator;
		}
	}

	/**
	 * The constructor stops any running animator and fixes the start level at click time. run
	 * builds the new animator and acts as its evaluator, update listener and lifecycle listener.
	 */
	public static class StartAnimationRunnable extends SelfDisposingWeakRunnable <ShutterTileListener> implements ValueAnimator.AnimatorUpdateListener, TypeEvaluator <Integer>, Animator.AnimatorListener {
		public static final TimeInterpolator interpolator = new LinearInterpolator ();

		public final ShutterConfig config;
		public final float levelDelta;
		public final int targetLevel;
		public final int startLevel;
		public final TimeSpan duration;
		public final AtomicBoolean cancelled = new AtomicBoolean ();

		public StartAnimationRunnable (ShutterTileListener listener, boolean up) {
			super (listener);

			// Stops the old animator without touching the config, so the state set below is not
			// overwritten.
			stopAnimationSafely (ShutterTileListener.getAnimator (listener), null, null);
			ShutterTileListener.setAnimator (listener, null);

			config = ShutterTileListener.getConfig (listener);
			startLevel = ShutterTileListener.getConfig (listener).getLevel ();

			ISensorData data = config.getSensorData ().get ();

			// Without a known level or sensor data, the target is -1, and run only clears the
			// cache.
			if (startLevel != -1 && null != data) {
				duration = up ? data.getShutterTimeUp () : data.getShutterTimeDown ();
				targetLevel = up ? 100 : 0;
				levelDelta = (float) (targetLevel - startLevel);

				// Caching the start level pins getLevel, and setMoving stamps the start time. Both
				// happen at click time, before the 500 ms delay.
				config.setCachedLevel (startLevel);
				ShutterTileListener.getConfig (listener).setMoving (true);
			} else {
				targetLevel = -1;
				levelDelta = 0;
				duration = null;
			}
		}

		@Override
		public Integer evaluate (float fraction, Integer startValue, Integer endValue) {
			// Ignores the passed values and interpolates linearly, truncating the result. For
			// example, start 20, target 100 and fraction 0.5 give 20 + 40 = 60.
			int level = startLevel + (int)(levelDelta * fraction);

			new StringBuilder ().append ("").append (level);

			return level;
		}

		@Override
		public void run (@NonNull ShutterTileListener listener) {
			// Here targetLevel is -1, so the cached level is cleared.
			if (startLevel == -1 || null == duration) {
				config.setCachedLevel (targetLevel);
				return;
			}

			// Scales the full-travel time by the percentage to move plus 1 %. For example, 20000
			// ms and a delta of 80 give about 16160 ms; 0.5 is added before rounding. Math.abs
			// makes downward moves work the same way.
			float exactMillis = (float) duration.getTotalMilliseconds () * 0.01f * Math.abs (levelDelta) * 1.01f;
			long durationMillis = Math.round ((double) exactMillis + .5);

			ShutterTileListener.setAnimator (listener, CustomAnimator.ofValues (startLevel, targetLevel));

			ShutterTileListener.getAnimator (listener).setDuration (durationMillis);
			ShutterTileListener.getAnimator (listener).setInterpolator (interpolator);
			ShutterTileListener.getAnimator (listener).setEvaluator (this);
			ShutterTileListener.getAnimator (listener).setTarget (null);
			ShutterTileListener.getAnimator (listener).addUpdateListener (this);
			ShutterTileListener.getAnimator (listener).addListener (this);
			ShutterTileListener.getAnimator (listener).start ();
		}

		@Override
		public void onAnimationUpdate (@NonNull ValueAnimator animation) {
			int level = (Integer) animation.getAnimatedValue ();

			// Pushes only real changes into the config, which avoids redundant notifications.
			if (config.getLevel () != level) {
				config.setCachedLevel (level);
			}
		}

		@Override
		public void onAnimationStart (Animator animation) {
		}

		@Override
		public void onAnimationEnd (Animator animation) {
			if (!cancelled.get ()) {
				// After a natural end, waits 7250 ms and then stops with the config, which sets
				// moving to false and clears the cache. A cancelled animation skips this step.
				Async.StartDelayed (() -> stopAnimationDelayed (animation), 7250);
			}
		}

		@Override
		public void onAnimationCancel (Animator animation) {
			cancelled.set (true);
		}

		@Override
		public void onAnimationRepeat (Animator animation) {
		}

		private void stopAnimationDelayed (Animator animation) {
			ShutterTileListener.stopAnimationSafely (animation, config, null);
		}
	}

	/**
	 * Clears the cached level so getLevel falls back to the sensor's reported level.
	 */
	public static class ClearTrackingRunnable implements Runnable {
		public final ShutterConfig config;

		public ClearTrackingRunnable (ShutterConfig config) {
			this.config = config;
		}

		@Override
		public void run () {
			config.setCachedLevel (-1);
		}
	}

	/**
	 * Returns the remaining milliseconds for a CustomAnimator, or -1 otherwise or when no
	 * animation is passed. Remaining time is read before the cancel. The cancel marks a
	 * StartAnimationRunnable as cancelled, so its delayed stop is not scheduled. Removing update
	 * listeners stops further cache writes. A null config skips all config changes, and a null
	 * level clears the cache.
	 */
	public static long stopAnimation (@Nullable Animator animation, @Nullable ShutterConfig config, @Nullable Integer level) {
		long remaining = -1;

		if (null != config) {
			config.setMoving (false);
		}

		if (null != animation) {
			if (animation instanceof CustomAnimator) {
				CustomAnimator animator = (CustomAnimator) animation;
				remaining = animator.getRemainingDuration ();
			}

			if (animation.isRunning ()) {
				animation.cancel ();
			}

			if (animation instanceof ValueAnimator) {
				((ValueAnimator) animation).removeAllUpdateListeners ();
			}
		}

		if (null != config) {
			config.setCachedLevel (MiscUtil.GetValueOrDefault (level, -1));
		}

		return remaining;
	}

	/**
	 * Delegates to stopAnimation unchanged.
	 */
	public static long stopAnimationSafely (Animator animation, ShutterConfig config, @SuppressWarnings ("SameParameterValue") Integer level) {
		return stopAnimation (animation, config, level);
	}

	public static CustomAnimator getAnimator (ShutterTileListener listener) {
		return listener.animator;
	}

	public static void setAnimator (ShutterTileListener listener, CustomAnimator animator) {
		listener.animator = animator;
	}

	public static ShutterConfig getConfig (ShutterTileListener listener) {
		return listener.config;
	}

	@SuppressWarnings ("WeakerAccess")
	public CustomAnimator animator;
	/**
	 * Kept so that pause can remove a start that is still waiting in the 500 ms delay.
	 */
	private Runnable pendingStart;
	public final ShutterConfig config;
	public final String sensorId;

	public ShutterTileListener (@NonNull ShutterConfig config) {
		this.config = config;
		sensorId = config.getSensorId ();
	}

	@Override
	public void dispose () {
		if (null != animator) {
			stopAnimationSafely (animator, null, null);
			animator = null;
		}

		super.dispose ();
	}

	@Subscribe (threadMode = ThreadMode.MAIN)
	public void handleSensorDataChangedEvent (@NonNull SensorDataChangedEvent event) {
		// Only acts until the config is initialized; after that, sensor updates reach it through
		// ShutterConfig's callback.
		if (!config.getInitialized ()) {
			ISensorData sensor = event.getSensorData (sensorId);

			if (null != sensor) {
				config.setSensorData (sensor);

				if (sensor.updatedSuccessfully ()) {
					config.setInitialized ();
				}
			}
		}
	}

	@Override
	public void onAttachedChanged (@NonNull TileContainer container, boolean attached) {
		// On attach, super runs before registering; on detach, the animation is stopped and the
		// listener unregistered before super runs.
		if (attached) {
			super.onAttachedChanged (container, attached);

			if (!EventBus.getDefault ().isRegistered (this)) {
				EventBus.getDefault ().register (this);
			}
		} else {
			if (null != animator) {
				stopAnimationSafely (animator, null, null);
				animator = null;
			}

			if (EventBus.getDefault ().isRegistered (this)) {
				EventBus.getDefault ().unregister (this);
			}

			super.onAttachedChanged (container, attached);
		}
	}

	@Override
	public void onClick (View v) {
		ViewGroup container = getTileContainer ();
		SensorData sensor = SensorDataProvider.GetSensorById (sensorId);

		if (null == container) {
			return;
		}

		// While the dashboard is unlocked, every click is ignored.
		if (config.getDashboardUnlocked ()) {
			return;
		}

		if (null != sensor) {
			int viewId = v.getId ();

			// Up or down while a move is tracked matches no branch below and does nothing.
			if (viewId == R.id.imbShutterUp && !config.isMoving ()) {
				EventBus.getDefault ().post (new SensorPssShutterEvent (sensorId, SensorPssShutterEvent.Action.Up));
				pendingStart = new StartAnimationRunnable (this, true);
				container.postDelayed (pendingStart, 500L);
			} else if (viewId == R.id.imbShutterDown && !config.isMoving ()) {
				EventBus.getDefault ().post (new SensorPssShutterEvent (sensorId, SensorPssShutterEvent.Action.Down));
				pendingStart = new StartAnimationRunnable (this, false);
				container.postDelayed (pendingStart, 500L);
			} else if (viewId == R.id.imbShutterPause) {
				EventBus.getDefault ().post (new SensorPssShutterEvent (sensorId, SensorPssShutterEvent.Action.Stop));

				// The local animation is stopped only if a move is tracked. For example, 3000 ms
				// remaining means the cache is cleared after 10250 ms; otherwise it is cleared
				// after 7250 ms.
				if (config.isMoving ()) {
					container.removeCallbacks (pendingStart);
					pendingStart = null;
					long remaining = stopAnimation (animator, null, null);
					animator = null;
					config.setMoving (false);
					container.postDelayed (new ClearTrackingRunnable (config), remaining > 0 ? remaining + 7250L : 7250L);
				}
			} else if (viewId != R.id.imbShutterUp && viewId != R.id.imbShutterDown) {
				dispatchOnTap ();
			}
		}
	}

	@Override
	public void onDashboardLocked (@NonNull TileContainer container) {
		super.onDashboardLocked (container);
	}

	@Override
	public void onDashboardUnlocked (@NonNull TileContainer container) {
		super.onDashboardUnlocked (container);
	}

	@Override
	public void onTap (@NonNull TileContainer container, String id) {
		// Opens the sensor status only while the dashboard is locked.
		if (!config.getDashboardUnlocked ()) {
			EventBus.getDefault ().post (new FragmentInteractionEvent ("GotoSensorStatus", id));
		}
	}
}
