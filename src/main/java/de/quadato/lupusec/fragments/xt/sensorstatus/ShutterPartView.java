/*
 * A shutter control row that lets the user drive a shutter up, down or to a set percentage and
 * adjust its tilt, and that shows an estimated position while the shutter moves. Button clicks
 * post shutter commands on the default EventBus, plus start or stop animation events that every
 * attached view with the same sensor id receives. A start runs a linear ValueAnimator whose
 * duration comes from the sensor's full travel time. A stop freezes the shown value and clears it
 * after a delay. The observable fields are shared with the inflated layout through data binding,
 * and -1 in them means "show the sensor's own value".
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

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
import android.widget.LinearLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import de.quadato.common.threading.Async;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapterevents.SensorPssShutterAngleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssShutterEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssShutterPercentageEvent;
import de.quadato.lupusec.databinding.SensorStatusShutterViewBinding;
import de.quadato.lupusec.types.PolicyManager;
import de.quadato.lupusec.types.XTPolicy;
import de.quadato.lupusec.util.SliderViewHandler;
import de.quadato.lupusec.views.SliderView;
import de.quadato.lupusec.views.shutterbar.CurvedShutterBar;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor") //we dont use the default constructors...
class ShutterPartView extends LinearLayout implements View.OnClickListener,
        SliderView.OnValueChangedListener, CurvedShutterBar.OnValueChangedListener {
    private final ISensorData sensorData;
    /**
     * Percentage shown in place of the sensor level while the user drags the slider or an estimate
     * animation runs; -1 means no override.
     */
    private final ObservableInt trackingValue;
    /**
     * Tilt shown while the tilt bar is dragged, taken from the bar's progress cast to int; -1
     * means no override.
     */
    private final ObservableInt trackingTilt;
    /**
     * True while an estimated movement is shown; up and down clicks are ignored while it is set.
     */
    private final ObservableBoolean moving;
    final String sensorId;
    private final SensorStatusShutterViewBinding binding;
    /**
     * The running estimate animation, if any; every start, drag or stop cancels it and sets this
     * to null before anything else uses it.
     */
    private CustomAnimator animator;
    /**
     * Delayed reset scheduled by a stop; a new StartAnimation removes it so it cannot wipe the
     * value of the newer movement.
     */
    private Runnable pendingClear;
    /**
     * Generation counter: each StartAnimation takes the next id, and a delayed finish only acts if
     * its id is still the latest.
     */
    private final AtomicInteger startCount = new AtomicInteger();

    /**
     * Create a new shutter part view
     *
     * @param context Context
     * @param sensorData Sensor data
     */
    public ShutterPartView(final Context context, final ISensorData sensorData) {
        super(context);
        this.sensorData = sensorData;
        this.trackingValue = new ObservableInt(-1);
        this.trackingTilt = new ObservableInt(-1);
        this.moving = new ObservableBoolean(false);
        this.sensorId = sensorData.getSensorId();
        // Inflated last because the binding takes the three observables created above.
        binding = inflateBinding(context, sensorData);
    }

    private SensorStatusShutterViewBinding inflateBinding(@NonNull final Context context, @NonNull final ISensorData sensorData) {
        final SensorStatusShutterViewBinding binding =
                DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.sensor_status_shutter_view, this, true);
        binding.setSensorData(sensorData);
        binding.setProvider(SensorDataProvider.GetInstance());
        binding.setMoving(this.moving);
        binding.setTrackingValue(this.trackingValue);
        binding.setTrackingTilt(this.trackingTilt);
        // Without the expert policy, a visible overlay catches touches, and its clicks reach
        // onClick, which only shows the policy error.
        if (!PolicyManager.CheckPolicy(XTPolicy.Expert)) {
            final RelativeButtonLayout readOnlyOverlay = this.findViewById(R.id.readOnlyOverlay);
            if (readOnlyOverlay != null) {
                readOnlyOverlay.setVisibility(View.VISIBLE);
                readOnlyOverlay.setOnClickListener(this);
            }
        }
        binding.csbTiltDegree.setOnValueChangedListener(this);
        binding.btnShutterUp.setOnClickListener(this);
        binding.btnShutterDown.setOnClickListener(this);
        binding.btnShutterStop.setOnClickListener(this);
        binding.dibPercentageUpDown.setOnValueChangedListener(this);
        return binding;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guarded because registering the same subscriber twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * After a handled click, the clicked view is disabled for 250 ms so repeated taps do not
     * resend commands; overlay clicks and up or down clicks ignored while moving do not disable
     * it.
     */
    @Override
    public void onClick(View v) {
        boolean enable = true;
        final int id = v.getId();
        if (id == R.id.readOnlyOverlay) {
            PolicyManager.ShowError();
            enable = false;
        } else if (id == R.id.btnShutterUp && !moving.get()) {
            EventBus.getDefault().post(new SensorPssShutterEvent(this.sensorId, SensorPssShutterEvent.Action.Up));
            EventBus.getDefault().post(new StartAnimationEvent(this.sensorId, true));
        } else if (id == R.id.btnShutterDown && !moving.get()) {
            EventBus.getDefault().post(new SensorPssShutterEvent(this.sensorId, SensorPssShutterEvent.Action.Down));
            EventBus.getDefault().post(new StartAnimationEvent(this.sensorId, false));
        } else if (id == R.id.btnShutterStop) {
            EventBus.getDefault().post(new SensorPssShutterEvent(this.sensorId, SensorPssShutterEvent.Action.Stop));
            // The slider's current value becomes the frozen display value in every matching view.
            final int value = binding.dibPercentageUpDown.getValue();
            EventBus.getDefault().post(new StopAnimationEvent(this.sensorId, value));
        } else {
            enable = false;
        }
        if (enable) {
            v.setEnabled(false);
            postDelayed(() -> v.setEnabled(true), 250L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onStartTracking(final SliderView sliderView) {
        // Dragging takes over from any estimate: the animation is cancelled, moving is cleared and
        // the display starts at the slider's value.
        cancelAnimation(this.animator, moving, trackingValue, sliderView.getValue());
        this.animator = null;
        trackingValue.set(sliderView.getValue());
        SliderViewHandler.onStartTracking(sliderView);
    }

    @Override
    public void onStopTracking(final SliderView sliderView) {
        // The override is dropped 100 ms after the drag ends, so the display falls back to the
        // sensor level.
        postDelayed(new ClearTrackingRunnable(trackingValue), 100L);
        SliderViewHandler.onStopTracking(sliderView);
    }

    @Override
    public void onTracking(final SliderView sliderView, final int value) {
        trackingValue.set(value);
    }

    @Override
    public boolean onValueChanged(final SliderView sliderView, final int value, final boolean isTrackingValue) {
        // Only values set by the user's drag become a percentage command; other value changes post
        // nothing.
        if (isTrackingValue) {
            EventBus.getDefault().post(new SensorPssShutterPercentageEvent(this.sensorId, value));
            return true;
        }
        return false;
    }

    @Override
    public void onTracking(final CurvedShutterBar shutterBar, @IntRange(from = 0) final int value, final float progress) {
        trackingTilt.set((int) progress);
    }

    @Override
    public boolean onValueChanged(final CurvedShutterBar shutterBar, @IntRange(from = 0) final int value, final float progress, final boolean isTrackingValue) {
        // Only values set by the user's drag become an angle command, sent as the bar's progress
        // cast to int.
        if (isTrackingValue) {
            SensorDataProvider.GetSensorById(this.sensorId);
            EventBus.getDefault().post(new SensorPssShutterAngleEvent(this.sensorId, (int) progress));
            return false;
        }
        return true;
    }

    @Override
    public void onStopTracking(final CurvedShutterBar shutterBar) {
        SliderViewHandler.onStopTracking(shutterBar);
        postDelayed(new ClearTrackingRunnable(trackingTilt), 100L);
    }

    /**
     * Runs on the posting thread, so the StartAnimation constructor, with its reset of the
     * counter, the pending clear and the animator, runs at once; its run body follows 200 ms later
     * on this view's handler. A detached view has no handler and ignores the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEvent(@NonNull final StartAnimationEvent event) {
        if (StringUtil.Equals(event.id, this.sensorId)) {
            final Handler handler = this.getHandler();
            if (handler != null) {
                handler.postDelayed(new StartAnimation(this, event.up), 200L);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(@NonNull final StopAnimationEvent event) {
        if (StringUtil.Equals(event.id, this.sensorId)) {
            // A stop only matters while an estimate is running; the value freezes at the sender's
            // slider value.
            if (moving.get()) {
                trackingValue.set(event.value);
                final Animator a = this.animator;
                final long remain = cancelAnimation(a, null, null, null);
                this.animator = null;
                moving.set(false);
                // The reset waits 7250 ms plus the estimate's remaining time; for example, 3000 ms
                // remaining clears the value after 10250 ms.
                this.pendingClear = new ClearTrackingRunnable(trackingValue, null);
                this.postDelayed(
                        this.pendingClear,
                        remain > 0 ? 7250 + remain : 7250
                );
            }
        }
    }

    /**
     * Cancels an animation and optionally clears moving and sets the value to newValue, or to -1
     * when newValue is null. Returns the remaining time for a CustomAnimator, else -1. Removing
     * the update listeners stops a cancelled animator from writing the tracking value again.
     */
    private static long cancelAnimation(@Nullable final Animator a, @Nullable final ObservableBoolean moving, @Nullable final ObservableInt value, @Nullable final Integer newValue) {
        if (moving != null) {
            moving.set(false);
        }
        long remain = -1;
        if (a != null) {
            if (a instanceof ShutterPartView.CustomAnimator) {
                remain = ((ShutterPartView.CustomAnimator) a).getRemainingTime();
            }
            // Cancelling calls onAnimationCancel before onAnimationEnd, which is how
            // StartAnimation knows to skip its delayed finish.
            if (a.isRunning()) {
                a.cancel();
            }
            if (a instanceof ValueAnimator) {
                ((ValueAnimator) a).removeAllUpdateListeners();
            }
        }
        if (value != null) {
            value.set(MiscUtil.GetValueOrDefault(newValue, -1));
        }
        return remain;
    }

    @Override
    public void onStartTracking(final CurvedShutterBar shutterBar) {
        // Dragging the tilt also ends any shutter estimate and clears the percentage override to
        // -1.
        cancelAnimation(this.animator, moving, trackingValue, null);
        this.animator = null;
        this.trackingTilt.set((int) shutterBar.getValue());
        SliderViewHandler.onStartTracking(shutterBar);
    }

    /**
     * Picks the start value in this order: the slider's thumb value if the thumb is shown, then a
     * non-negative tracking value, then the sensor's level. It returns -1 if all are unknown or
     * the view is null.
     */
    private static int getCurrentShutterValue(@Nullable final ShutterPartView view) {
        if (view != null) {
            if (view.binding.dibPercentageUpDown.isThumbShown()) {
                return view.binding.dibPercentageUpDown.getValue();
            } else {
                return view.trackingValue.get() == -1
                        ? MiscUtil.GetValueOrDefault(view.sensorData.getLevel(), -1)
                        : view.trackingValue.get();
            }
        }
        return -1;
    }

    /**
     * Delayed reset that sets a tracking value back to -1 and, if given, clears the moving flag.
     */
    private static class ClearTrackingRunnable implements Runnable { //NOSONAR
        private final ObservableInt trackingValue;
        private final ObservableBoolean moving;

        public ClearTrackingRunnable(@NonNull final ObservableInt trackingValue) {
            this.trackingValue = trackingValue;
            this.moving = null;
        }

        public ClearTrackingRunnable(@NonNull final ObservableInt trackingValue, @Nullable final ObservableBoolean moving) {
            this.trackingValue = trackingValue;
            this.moving = moving;
        }

        @Override
        public void run() {
            if (this.trackingValue != null) {
                this.trackingValue.set(-1);
            }
            if (this.moving != null) {
                this.moving.set(false);
            }
        }
    }

    /**
     * One estimate run for one up or down command. The constructor prepares the state, and run
     * builds and starts the animator. The same object then serves as the animator's evaluator, its
     * update listener and its lifecycle listener.
     */
    private static class StartAnimation extends SelfDisposingWeakRunnable<ShutterPartView> implements ValueAnimator.AnimatorUpdateListener, TypeEvaluator<Integer>, Animator.AnimatorListener {
        private static final String TAG = StartAnimation.class.getSimpleName();
        private static final TimeInterpolator INTERPOLATOR = new LinearInterpolator();
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        private final ObservableInt animatedValue;
        private final ObservableBoolean moving;
        private final int startValue;
        private final int targetValue;
        private final float valueDelta;
        private final TimeSpan shutterTime;
        private final AtomicInteger startCount;
        private final int startId;

        public StartAnimation(@NonNull final ShutterPartView view, boolean up) {
            super(view);
            // A stop's delayed clear would otherwise reset the value in the middle of this new
            // movement.
            view.removeCallbacks(view.pendingClear);
            this.startCount = view.startCount;
            // Taking a new id makes the delayed finish of any earlier run do nothing.
            this.startId = view.startCount.incrementAndGet();
            cancelAnimation(view.animator, null, null, null);
            view.animator = null;
            final int st = getCurrentShutterValue(view);
            this.animatedValue = view.trackingValue;
            this.moving = view.moving;
            this.targetValue = up ? 100 : 0;
            this.startValue = st;
            this.valueDelta = this.targetValue - this.startValue;
            this.shutterTime = up ? view.sensorData.getShutterTimeUp() : view.sensorData.getShutterTimeDown();
            // With a known start and a travel time, the start value is shown and the view is
            // marked moving. Otherwise the display jumps straight to the target.
            if (startValue != -1 && this.shutterTime != null) {
                this.animatedValue.set(this.startValue);
                this.moving.set(true);
            } else {
                this.animatedValue.set(this.targetValue);
            }
        }

        @Override
        public void run(@NonNull final ShutterPartView view) {
            final int st = getCurrentShutterValue(view);
            // Without a sensor, a known position or a travel time, nothing is animated; the
            // override is cleared and the runnable disposed.
            if (view.sensorData != null && st != -1 && shutterTime != null) {
                // The full travel time is scaled by the distance in percent, plus 1%; for example,
                // 20000 ms travel time from 30 to 100 gives 20000 × 0.01 × 70 × 1.01 = 14140 ms,
                // and a duration of 14141 ms.
                final float animTime = (((float) this.shutterTime.getTotalMilliseconds() * 0.01f) * Math.abs(this.valueDelta)) * 1.01f;
                view.animator = CustomAnimator.ofIntValues(st, targetValue);
                view.animator.setDuration(Math.round(animTime + 0.5f));
                view.animator.setInterpolator(INTERPOLATOR);
                view.animator.setEvaluator(this);
                view.animator.setTarget(null);
                view.animator.addUpdateListener(this);
                view.animator.addListener(this);
                this.animatedValue.set(st);
                this.moving.set(true);
                view.animator.start();
            } else {
                this.animatedValue.set(-1);
                this.dispose();
            }
        }

        @Override
        public void onAnimationUpdate(@NonNull final ValueAnimator animation) {
            final int val = (Integer) animation.getAnimatedValue();
            if (this.animatedValue.get() != val) {
                this.animatedValue.set(val);
            }
        }

        @Override
        public Integer evaluate(float fraction, final Integer start, final Integer end) {
            //Return value based on, if we go up or down
            return this.startValue + (int) (this.valueDelta * fraction); //NOSONAR we want truncation...
        }

        @Override
        public void onAnimationStart(@NonNull final Animator animation) {
            this.moving.set(true);
        }

        @Override
        public void onAnimationEnd(@NonNull final Animator animation) {
            //Reset the moving state and tracking value after a delay, unless cancelled
            if (!this.cancelled.get()) {
                // The estimated final value stays on screen for 7250 ms before it is cleared.
                Async.StartDelayed(()-> finishAnimation(animation), 7250);
            }
        }

        private void finishAnimation(@NonNull final Animator a) {
            // Clears moving and the value only if no newer start has happened since this one.
            if (this.startCount.get() == this.startId) {
                cancelAnimation(a, this.moving, this.animatedValue, null);
            }
        }

        @Override
        public void onAnimationCancel(@NonNull final Animator animation) {
            this.cancelled.set(true);
        }

        @Override
        public void onAnimationRepeat(@NonNull final Animator animation) {
        }
    }

    /**
     * Records the duration and the play time of the latest frame, so a stop can find out how long
     * the estimate had left to run.
     */
    public static class CustomAnimator extends ValueAnimator {
        long duration;
        long lastPlayTime = -1;

        public static CustomAnimator ofIntValues(int... values) {
            CustomAnimator anim = new CustomAnimator();
            anim.setIntValues(values);
            return anim;
        }

        @Override
        public CustomAnimator setDuration(final long duration) {
            this.duration = duration;
            super.setDuration(duration);
            return this;
        }

        @Override
        public void addUpdateListener(final AnimatorUpdateListener listener) {
            //Wrap the listener so the current play time is recorded
            //before the listener is notified.
            final CustomAnimator me = this;
            // Each listener is wrapped so the play time is stored before it is notified;
            // removeAllUpdateListeners removes the wrappers.
            super.addUpdateListener(animation -> me.notifyUpdate(listener, animation));
        }

        private void notifyUpdate(@NonNull final ValueAnimator.AnimatorUpdateListener listener, @NonNull final ValueAnimator animation) {
            this.lastPlayTime = animation.getCurrentPlayTime();
            listener.onAnimationUpdate(animation);
        }

        public long getRemainingTime() {
            // Gives the full duration before any frame has run. Otherwise it is duration minus
            // last play time; for example, 14141 − 5000 = 9141 ms.
            return this.lastPlayTime == -1 ? this.duration : this.duration - this.lastPlayTime;
        }
    }
}
