/*
 * Base listener for ValueAnimator updates and lifecycle events. It forwards each event with the
 * reference from DisposableCallback to typed overloads, and skips the forward when the reference
 * is null. Start, cancel and end are first recorded in atomic flags, so they are set even after
 * the reference is gone and can be read through hasStarted, isCanceled and hasEnded. Subclasses
 * must implement the update overload; the others do nothing by default, and repeat events are
 * ignored.
 */
package de.quadato.common.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import de.quadato.common.types.DisposableCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class WeakValueAnimatorListener<T> extends DisposableCallback<T> implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    /**
     * The shown code never resets these flags, so they keep their state across later runs.
     */
    public final AtomicBoolean canceled = new AtomicBoolean();
    public final AtomicBoolean started = new AtomicBoolean();
    public final AtomicBoolean ended = new AtomicBoolean();
	
	public WeakValueAnimatorListener(T reference) {
		super(reference);
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
        canceled.set(true);

		final T reference = getReference();
		// Animators that are not ValueAnimators are recorded but not forwarded.
		if(reference != null && animation instanceof ValueAnimator) {
			onAnimationCancel((ValueAnimator)animation, reference);
		}
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
        ended.set(true);

		final T reference = getReference();
		if(reference != null && animation instanceof ValueAnimator) {
			// Android calls onAnimationCancel before onAnimationEnd, so a canceled run arrives
			// here with canceled already true.
			onAnimationEnd((ValueAnimator)animation, reference, canceled.get());
		}
	}
	
	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

    public final boolean hasEnded() {
        return this.ended.get();
    }

    public final boolean hasStarted() {
        return this.started.get();
    }

    public final boolean isCanceled() {
        return this.canceled.get();
    }
	
	@Override
	public void onAnimationStart(Animator animation) {
        started.set(true);
		
		final T reference = getReference();
		if(reference != null && animation instanceof ValueAnimator) {
			onAnimationStart((ValueAnimator)animation, reference);
		}
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		final T reference = getReference();
		if(reference != null) {
			onAnimationUpdate(animation, reference);
		}
	}
	
	public void onAnimationCancel(@NonNull ValueAnimator animation, @NonNull T reference) {
		
	}

	public void onAnimationEnd(@NonNull ValueAnimator animation, @NonNull T reference, boolean canceled) {
		
	}

	public void onAnimationStart(@NonNull ValueAnimator animation, @NonNull T reference) {
		
	}

	public abstract void onAnimationUpdate(@NonNull ValueAnimator animation, @NonNull T reference);
}
