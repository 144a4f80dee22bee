/*
 * Stand-in for androidx.core.animation.ValueAnimator (androidx.core:core-animation, not served by
 * the registries here). Hands the timing on to the platform's android.animation.ValueAnimator and
 * reports its frames and events to this library's listeners.
 */
package androidx.core.animation;

import android.animation.AnimatorListenerAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class ValueAnimator extends Animator {

    public interface AnimatorUpdateListener {
        void onAnimationUpdate(@NonNull Animator animation);
    }

    private final android.animation.ValueAnimator platform;

    /**
     * The only constructor is private, so instances come only from `ofFloat`. The library's
     * `ValueAnimator` also has a public no-argument constructor.
     */
    private ValueAnimator(android.animation.ValueAnimator platform) {
        this.platform = platform;
        platform.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation, boolean isReverse) {
                for (AnimatorListener l : new ArrayList<>(listeners)) l.onAnimationStart(ValueAnimator.this, isReverse);
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation, boolean isReverse) {
                for (AnimatorListener l : new ArrayList<>(listeners)) l.onAnimationEnd(ValueAnimator.this, isReverse);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                for (AnimatorListener l : new ArrayList<>(listeners)) l.onAnimationCancel(ValueAnimator.this);
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                for (AnimatorListener l : new ArrayList<>(listeners)) l.onAnimationRepeat(ValueAnimator.this);
            }
        });
    }

    @NonNull
    public static ValueAnimator ofFloat(float... values) {
        return new ValueAnimator(android.animation.ValueAnimator.ofFloat(values));
    }

    public void setInterpolator(@Nullable Interpolator interpolator) {
        platform.setInterpolator(interpolator != null ? interpolator::getInterpolation : null);
    }

    @NonNull
    public ValueAnimator setDuration(long duration) {
        platform.setDuration(duration);
        return this;
    }

    public void addUpdateListener(@NonNull AnimatorUpdateListener listener) {
        platform.addUpdateListener(a -> listener.onAnimationUpdate(this));
    }

    public float getAnimatedFraction() {
        return platform.getAnimatedFraction();
    }

    @Override
    public void start() {
        platform.start();
    }

    @Override
    public void cancel() {
        platform.cancel();
    }

    @Override
    public boolean isRunning() {
        return platform.isRunning();
    }

    @Override
    public boolean isStarted() {
        return platform.isStarted();
    }
}
