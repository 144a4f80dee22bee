/*
 * Renders one shutter row with up, down and stop buttons and a 0–100 position slider, and animates
 * an estimated position while the shutter moves. Button clicks post command events plus
 * StartAnimationEvent or StopAnimationEvent on the EventBus, and every attached row with the same
 * sensor id reacts to them. On a start, StartAnimation stops any earlier CustomAnimator, waits 200
 * ms, then animates trackingValue toward 0 or 100 over a time scaled from the sensor's shutter
 * time. trackingValue and moving are shared observables bound into both layouts, and -1 in
 * trackingValue means no override, so readPosition falls back to the sensor level. After an
 * animation ends or a stop arrives, trackingValue is cleared to -1 after a 7250 ms hold.
 */
package de.quadato.lupusec.fragments.xt.pss;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import de.quadato.common.threading.Async;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.EnableScrollView;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapterevents.SensorPssShutterEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssShutterPercentageEvent;
import de.quadato.lupusec.databinding.ListRowPssShutterBinding;
import de.quadato.lupusec.databinding.ListRowPssShutterDetailBinding;
import de.quadato.lupusec.fragments.xt.sensorstatus.StartAnimationEvent;
import de.quadato.lupusec.fragments.xt.sensorstatus.StopAnimationEvent;
import de.quadato.lupusec.views.SliderView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor")
final class ShutterRowView extends PssRow implements View.OnClickListener, SliderView.OnValueChangedListener {

	/**
	 * Runnable posted for each up or down request; the view is held weakly through its base class,
	 * and the same object serves as the animator's evaluator and listeners, so its final fields
	 * fix the start, target and delta for the whole run.
	 */
	public static class StartAnimation extends SelfDisposingWeakRunnable<ShutterRowView> implements ValueAnimator.AnimatorUpdateListener, TypeEvaluator<Integer>, Animator.AnimatorListener {
		public static final String TAG = StartAnimation.class.getSimpleName();
		public static final TimeInterpolator interpolator = new LinearInterpolator();
		public final int startValue;
		public final ObservableInt trackingValue;
		public final ObservableBoolean moving;
		public final int targetValue;
		public final float delta;
		public final TimeSpan shutterTime;
		/**
		 * Set on cancel or by stopAnimation; it keeps a stopped or replaced animation from
		 * clearing state that a newer one now owns.
		 */
		public final AtomicBoolean cancelled = new AtomicBoolean(false);

		/**
		 * Runs at once when the event arrives, before the 200 ms delay: it halts any animation
		 * already on the view without touching moving or trackingValue, then shows the start
		 * position with moving set, or jumps straight to the target when position or shutter time
		 * is unknown.
		 */
		public StartAnimation(final ShutterRowView view, final boolean up) {
			super(view);
			stopAnimation(view.animator, null, null, null);
			view.animator = null;

			this.startValue = readPosition(view);
			this.trackingValue = view.trackingValue;
			this.moving = view.moving;
			this.targetValue = up ? 100 : 0;
			// Signed distance in percent, e.g. start 40 going up gives 60, and going down gives
			// -40.
			this.delta = this.targetValue - this.startValue;

			final ISensorData sensorData = view.getSensorData();
			shutterTime = sensorData != null ? up ? sensorData.getShutterTimeUp() : sensorData.getShutterTimeDown() : null;

			if (this.startValue != -1 && this.shutterTime != null) {
				this.trackingValue.set(this.startValue);
				this.moving.set(true);

			} else {
				this.trackingValue.set(this.targetValue);
			}
		}

		@Override
		public void run(@NonNull final ShutterRowView view) {
			// Read again because the slider or the sensor level may have changed during the post
			// delay.
			final int startValue = readPosition(view);
			if (this.startValue == -1 || startValue == -1 || shutterTime == null) {
				trackingValue.set(-1);
				this.dispose();
				return;

			}
			// A stop during the post delay has already cleared moving, so nothing is animated.
			if (!this.moving.get()) {
				this.dispose();
				return;
			}

			// Full-travel time times the fraction of travel, plus 1% slack; e.g. 20000 ms shutter
			// time and delta 60 gives 20000*0.01*60*1.01 = 12120, and adding 0.5 before rounding
			// gives 12121 ms.
			final float duration = (float) shutterTime.getTotalMilliseconds() * 0.01F * Math.abs(delta) * 1.01F;
			view.animator = CustomAnimator.ofValues(startValue, targetValue);
			view.animator.setDuration(Math.round(duration + 0.5));
			view.animator.setInterpolator(interpolator);
			// With this object as evaluator, animated values come from evaluate and not from the
			// animator's own int values.
			view.animator.setEvaluator(this);
			view.animator.setTarget(null);
			view.animator.addUpdateListener(this);
			view.animator.addListener(this);
			this.trackingValue.set(startValue);
			view.animator.start();
		}

		/**
		 * Interpolates from the constructor's start value and truncates toward zero; e.g. start
		 * 40, delta 60, fraction 0.5 gives 70, and fraction 1 gives exactly 100.
		 */
		@Override
		public Integer evaluate(final float fraction, final Integer startValue, final Integer endValue) {
			return this.startValue + (int) (fraction * this.delta);
		}

		@Override
		public void onAnimationUpdate(@NonNull final ValueAnimator animation) {
			final int position = (int) animation.getAnimatedValue();
			// Equal values are skipped so bound layouts are notified only when the whole
			// percentage changes, not on every frame.
			if (this.trackingValue.get() != position) {
				this.trackingValue.set(position);
			}
		}

		@Override
		public void onAnimationStart(@NonNull final Animator animator) {
			this.moving.set(true);
		}

		@Override
		public void onAnimationEnd(@NonNull final Animator animator) {
			// Android also calls onAnimationEnd after onAnimationCancel, so the flag keeps a
			// cancelled run from scheduling the clear; a finished run holds the end position for
			// 7250 ms before moving and trackingValue drop to false and -1.
			if (!cancelled.get())
				Async.StartDelayed(() -> finishAnimation(animator), 7250);
		}

		@Override
		public void onAnimationRepeat(@NonNull final Animator animator) {

		}

		private void finishAnimation(@NonNull final Animator animator) {
			// Checked again because stopAnimation may have marked this listener cancelled during
			// the 7250 ms wait.
			if (!this.cancelled.get())
				stopAnimation(animator, this.moving, this.trackingValue, null);
		}

		@Override
		public void onAnimationCancel(@NonNull final Animator animator) {
			this.cancelled.set(true);
		}
	}

	/**
	 * Sets trackingValue to -1 and moving to false; a null field is left alone.
	 */
	public static class ClearTrackingRunnable implements Runnable {

		@Nullable
		public final ObservableInt trackingValue;
		@Nullable
		public final ObservableBoolean moving;

		public ClearTrackingRunnable(@Nullable final ObservableInt trackingValue) {
			this.trackingValue = trackingValue;
			this.moving = null;
		}

		public ClearTrackingRunnable(@Nullable final ObservableInt trackingValue, @Nullable final ObservableBoolean moving) {
			this.trackingValue = trackingValue;
			this.moving = moving;
		}

		@Override
		public void run() {
			if (trackingValue != null)
				trackingValue.set(-1);

			if (this.moving != null)
				this.moving.set(false);
		}
	}

	/**
	 * ValueAnimator that remembers its duration and the play time of the last update, so a stop
	 * can tell how much of the planned travel was left.
	 */
	public static class CustomAnimator extends ValueAnimator {

		public long duration;
		public long playTime = -1;

		public static CustomAnimator ofValues(int... values) {
			CustomAnimator anim = new CustomAnimator();
			anim.setIntValues(values);
			return anim;
		}

		@Override
		public CustomAnimator setDuration(long duration) {
			this.duration = duration;
			return (CustomAnimator) super.setDuration(duration);
		}

		/**
		 * Because of the wrapping, the original listener cannot be removed on its own;
		 * stopAnimation relies on removeAllUpdateListeners.
		 */
		@Override
		public void addUpdateListener(@NonNull final AnimatorUpdateListener listener) {
			// Records the current play time before forwarding each update
			super.addUpdateListener(animation -> notifyUpdate(listener, animation));
		}

		private void notifyUpdate(@NonNull final AnimatorUpdateListener listener, @NonNull final ValueAnimator animation) {
			playTime = animation.getCurrentPlayTime();
			listener.onAnimationUpdate(animation);
		}

		/**
		 * Before the first update the whole duration counts as remaining; e.g. duration 12121 and
		 * a last play time of 5000 give 7121.
		 */
		public long getRemainingTime() {
			return playTime == -1 ? this.duration : (this.duration - playTime);
		}
	}

	@Nullable
	public final ISensorData getSensorData() {
		// The sensor comes from the view tag; any tag that is not an ISensorData yields null.
		final Object tag = this.getTag();
		if (tag instanceof ISensorData) {
			return (ISensorData) tag;
		}
		return null;
	}

	public ShutterRowView(@NonNull final Context context, @NonNull final ISensorData sensorData) {
		super(context, sensorData);
		this.trackingValue = new ObservableInt(-1);
		this.moving = new ObservableBoolean();
	}

	/**
	 * The animation currently driving this row; set in StartAnimation.run and set to null by the
	 * start constructor and the stop handler.
	 */
	@Nullable
	public CustomAnimator animator;
	/**
	 * -1 means no override; any other value is an estimated or dragged percentage shown by both
	 * layouts.
	 */
	public final ObservableInt trackingValue;
	public final ObservableBoolean moving;
	public ListRowPssShutterBinding binding;
	public ListRowPssShutterDetailBinding detailBinding;

	@Override
	public void expand() {
		super.expand();
		if (this.detailBinding.hasPendingBindings())
			this.detailBinding.executePendingBindings();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Guarded because EventBus rejects registering the same subscriber twice, and a view can
		// be attached more than once.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		// Each binding value is replaced only when it differs, and invalidateAll then makes both
		// layouts re-evaluate after reattachment.
		if (this.binding.getProvider() != SensorDataProvider.GetInstance()) {
			this.binding.setProvider(SensorDataProvider.GetInstance());
		}
		if (this.detailBinding.getProvider() != SensorDataProvider.GetInstance()) {
			this.detailBinding.setProvider(SensorDataProvider.GetInstance());
		}
		if (this.binding.getSensorData() != this.getSensorData()) {
			this.binding.setSensorData(this.getSensorData());
		}
		if (this.detailBinding.getSensorData() != this.getSensorData()) {
			this.detailBinding.setSensorData(this.getSensorData());
		}

		if (this.binding.getTrackingValue() != this.trackingValue) {
			this.binding.setTrackingValue(this.trackingValue);
		}
		if (this.detailBinding.getTrackingValue() != this.trackingValue) {
			this.detailBinding.setTrackingValue(this.trackingValue);
		}
		if (this.binding.getMoving() != this.moving) {
			this.binding.setMoving(this.moving);
		}
		if (this.detailBinding.getMoving() != this.moving) {
			this.detailBinding.setMoving(this.moving);
		}

		this.binding.invalidateAll();
		this.detailBinding.invalidateAll();
	}

	@Override
	public void onDetachedFromWindow() {
		// Unregistered before detaching, so a detached row stops receiving animation events.
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);

		super.onDetachedFromWindow();
	}

	@Override
	public void init(@NonNull final Context context, @NonNull final ISensorData sensorData, @NonNull final PssRowDescription description) {
		final LayoutInflater inflater = LayoutInflater.from(context);

		// Both layouts are inflated straight into the description's container and details views
		// and share the same trackingValue and moving observables.
		this.binding = DataBindingUtil.inflate(inflater, R.layout.list_row_pss_shutter, description.getContainer(), true);
		binding.setSensorData(sensorData);
		binding.setProvider(SensorDataProvider.GetInstance());
		binding.setMoving(this.moving);
		binding.setTrackingValue(this.trackingValue);
		binding.btnShutterUp.setOnClickListener(this);
		binding.btnShutterDown.setOnClickListener(this);
		binding.btnShutterStop.setOnClickListener(this);
		if (this.binding.hasPendingBindings())
			this.binding.executePendingBindings();

		this.detailBinding = DataBindingUtil.inflate(inflater, R.layout.list_row_pss_shutter_detail, description.getDetails(), true);
		// The 0–100 range matches the 0 and 100 targets used by StartAnimation.
		this.detailBinding.shbShutter.setMinValue(0);
		this.detailBinding.shbShutter.setMaxValue(100);
		this.detailBinding.shbShutter.setOnValueChangedListener(this);
		this.detailBinding.imbGotoSensorEdit.setOnClickListener(this);
		this.detailBinding.setSensorData(sensorData);
		this.detailBinding.setProvider(SensorDataProvider.GetInstance());
		this.detailBinding.setTrackingValue(this.trackingValue);
		this.detailBinding.setMoving(this.moving);
	}

	@Override
	public void updateView(@NonNull final ISensorData sensorData) {
	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		if (id == R.id.btnShutterUp) {
			EventBus.getDefault().post(new SensorPssShutterEvent(this.getSensorId(), SensorPssShutterEvent.Action.Up));
			// Command and animation are separate events, so every registered row with this sensor
			// id animates, not only the one clicked.
			EventBus.getDefault().post(new StartAnimationEvent(this.getSensorId(), true));
		} else if (id == R.id.btnShutterDown) {
			EventBus.getDefault().post(new SensorPssShutterEvent(this.getSensorId(), SensorPssShutterEvent.Action.Down));
			EventBus.getDefault().post(new StartAnimationEvent(this.getSensorId(), false));
		} else if (id == R.id.btnShutterStop) {
			EventBus.getDefault().post(new SensorPssShutterEvent(this.getSensorId(), SensorPssShutterEvent.Action.Stop));
			// The slider's current value travels with the stop event so the handler can hold that
			// position.
			final int value = this.detailBinding.shbShutter.getValue();
			EventBus.getDefault().post(new StopAnimationEvent(getSensorId(), value));
		} else if (id == R.id.imbGotoSensorEdit) {
			this.gotoSensor();
		}
	}

	/**
	 * Shared stop routine; each null argument skips its step, and the result is the remaining time
	 * of a CustomAnimator or -1 otherwise.
	 */
	public static long stopAnimation(@Nullable final Animator animation, @Nullable final ObservableBoolean moving, @Nullable final ObservableInt trackingValue, @Nullable final Integer targetPosition) {
		if (moving != null)
			moving.set(false);
		long remainingTime = -1;
		if (animation != null) {
			// Read before cancel so it reflects the last update seen.
			if (animation instanceof CustomAnimator)
				remainingTime = ((CustomAnimator) animation).getRemainingTime();
			// Listeners are marked cancelled before cancel runs, so the end callback that cancel
			// triggers schedules no delayed finish.
			if (animation.getListeners() != null)
				for (final Animator.AnimatorListener listener : animation.getListeners())
					if (listener instanceof StartAnimation)
						((StartAnimation) listener).cancelled.set(true);
			if (animation.isRunning())
				animation.cancel();
			if (animation instanceof ValueAnimator)
				((ValueAnimator) animation).removeAllUpdateListeners();
		}
		// A null targetPosition becomes -1, which clears the override.
		if (trackingValue != null)
			trackingValue.set(MiscUtil.GetValueOrDefault(targetPosition, -1));
		return remainingTime;
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void handleEvent(final StartAnimationEvent event) {
		if (StringUtil.Equals(event.id, this.getSensorId())) {
			// getHandler returns null while the view is detached, and then the request is dropped;
			// constructing StartAnimation here already stops the old animation before the 200 ms
			// delay.
			final Handler handler = this.getHandler();
			if (handler != null)
				handler.postDelayed(new StartAnimation(this, event.up), 200);
		}
	}

	//Currently in ui thread
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleEvent(final StopAnimationEvent event) {
		if (StringUtil.Equals(event.id, this.getSensorId())) {
			// Default hold of 7250 ms; a running animation adds its remaining time, e.g. 3000 ms
			// left gives a clear after 10250 ms, while a null animator returns -1 and keeps 7250.
			long remainingTime = 7250;
			// Only a moving row takes the stop value; a stop while idle just schedules the clear.
			if (this.moving.get()) {
				this.trackingValue.set(event.value);
				remainingTime = stopAnimation(this.animator, null, null, null);
				this.animator = null;
				this.moving.set(false);

			}
			this.postDelayed(new ClearTrackingRunnable(this.trackingValue, null), remainingTime > 0 ? 7250 + remainingTime : 7250);
		}
	}

	// Value change
	@Override
	public boolean onValueChanged(@NonNull final SliderView sliderView, final int value, final boolean fromUser) {
		// Changes made by code are ignored, so only a user drag sends a percentage command.
		if (fromUser) {
			EventBus.getDefault().post(new SensorPssShutterPercentageEvent(this.getSensorId(), value));
		}
		return true;
	}

	// Value tracking
	@Override
	public void onTracking(@NonNull final SliderView sliderView, final int currentValue) {
		this.trackingValue.set(currentValue);
	}

	@Override
	public void onStartTracking(@NonNull final SliderView sliderView) {
		this.trackingValue.set(sliderView.getValue());
		// The enclosing EnableScrollView stops scrolling during a drag so vertical movement stays
		// with the slider.
		final EnableScrollView scrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, sliderView);
		if (scrollView != null)
			scrollView.setScrollingEnabled(false);
	}

	@Override
	public void onStopTracking(@NonNull final SliderView sliderView) {
		// Short delay before the dragged value is cleared back to -1.
		this.postDelayed(new ClearTrackingRunnable(this.trackingValue), 100);

		final EnableScrollView scrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, sliderView);
		if (scrollView != null)
			scrollView.setScrollingEnabled(true);
	}

	/**
	 * Gives the value to animate from: the slider value while its thumb is shown, else
	 * trackingValue, else the sensor level, else -1; it is also -1 before init has created
	 * detailBinding.
	 */
	public static int readPosition(@Nullable final ShutterRowView view) {
		if (view != null && view.detailBinding != null) {
			if (view.detailBinding.shbShutter.isThumbShown()) {
				//Show target value if user currently drags slider
				return view.detailBinding.shbShutter.getValue();
			} else {
				//Show current shutter position
				final ISensorData sensorData = view.getSensorData();
				return view.trackingValue.get() == -1 ? (sensorData != null ? MiscUtil.GetValueOrDefault(sensorData.getLevel(), -1) : -1) : view.trackingValue.get();
			}
		} else
			return -1;
	}
}
