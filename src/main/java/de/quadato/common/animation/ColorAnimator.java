/*
 * Runs a 0-to-1 float ValueAnimator with ease-in-out easing, by default forever in reverse mode,
 * and passes each frame to the registered listeners. Callers register listeners, then call start
 * and stop. dispose cancels any active run and removes every listener. After that, register, start
 * and stop throw AlreadyDisposedException, while unregister does nothing.
 */
package de.quadato.common.animation;

import android.animation.ValueAnimator;

import de.quadato.common.types.exceptions.AlreadyDisposedException;

public class ColorAnimator {
	
	public interface AnimatorUpdateListener extends ValueAnimator.AnimatorUpdateListener {
		
	}

    public boolean disposed;
    public final ValueAnimator animator;

    /**
     * Defaults to a 1000 ms cycle that reverses and repeats forever.
     */
    public ColorAnimator() {
        this(1000, ValueAnimator.REVERSE);
    }

    public ColorAnimator(int duration) {
    	this(duration, ValueAnimator.REVERSE);
    }
    
    public ColorAnimator(int duration, int repeatMode) {
    	this(duration, repeatMode, ValueAnimator.INFINITE);
    }
    
	public ColorAnimator(int duration, int repeatMode, int repeatCount) {
        // Durations below 1000 ms are raised to 1000, so 400 becomes 1000 and 2500 stays 2500.
        int minDuration = Math.max(1000, duration);
        animator = ValueAnimator.ofFloat(0.0f, 1.f);
        animator.setInterpolator(new EaseInOutInterpolator());
        animator.setDuration(minDuration);
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(repeatMode);
    }

    public void dispose() {
        // The flag makes repeated dispose calls harmless.
        if(!disposed) {
            disposed = true;

            if(animator.isRunning() || animator.isStarted()) {
                animator.cancel();
            }
            
            animator.removeAllUpdateListeners();
        }
    }

    public void register(AnimatorUpdateListener updateListener) {
    	if(disposed) {
    		throw new AlreadyDisposedException();
    	}
    	
        animator.addUpdateListener(updateListener);
    }

    public void start() {
        if(disposed) {
            throw new AlreadyDisposedException();
        }

        // Skipping active animators keeps a second start call from restarting the cycle.
        if(!animator.isRunning() && !animator.isStarted()) {
            animator.start();
        }
    }

	public void stop() {
		if(disposed) {
            throw new AlreadyDisposedException();
        }
		
		if(animator.isRunning() || animator.isStarted()) {
            // end, unlike cancel, jumps the animator to its final value and notifies end
            // listeners.
            animator.end();
        }
	}

    public void unregister(AnimatorUpdateListener updateListener) {
        if(!disposed) {
            animator.removeUpdateListener(updateListener);
        }
    }
}
