/*
 * Counts an integer shown in a CustomTextView from a start value to an end value over a duration.
 * Each frame writes prefix, number and suffix, and stores the number as the view's tag. The view
 * comes from getReference, and updates are skipped when it is null. start builds a ValueAnimator
 * with this object as its update listener. When the rounded value reaches the end, or on stop or
 * dispose, the optional ended callback fires with the value reached and is then cleared.
 */
package de.quadato.common.animation;

import android.animation.ValueAnimator;
import android.widget.TextView;

import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.customtextview.CustomTextView;

public class TextAnimator extends DisposableCallback<CustomTextView> implements ValueAnimator.AnimatorUpdateListener {

	public static interface AnimationEndedCallback {
		
		void onAnimationEnded(TextAnimator sender, int endValue);
		
	}
	
	@Nullable
	public AnimationEndedCallback endedCallback;
	public long duration;
	public int startValue;
	public int endValue;
	public float delta;
	public final String prefix;
	public int currentValue;
	public long playTime;
	public long remaining;
	@Nullable
	public ValueAnimator animator;
	public final String suffix;
	
	public TextAnimator(CustomTextView textView) {
		this(textView, null, null);
	}

	public TextAnimator(CustomTextView textView, @Nullable String prefix, @Nullable String suffix) {
		super(textView);
		// -1 marks duration, play time and remaining as unknown. stop checks for this marker.
		duration = -1;
		playTime = duration;
		remaining = duration;
		animator = null;
		endedCallback = null;
		
		this.prefix = StringUtil.GetNonEmpty(prefix, "");
		this.suffix = StringUtil.GetNonEmpty(suffix, "");
	}
	
	public TextAnimator(CustomTextView textView, @Nullable String prefix) {
		// The single string is used as the suffix, and the prefix stays empty.
		this(textView, null, prefix);
	}
	
	@Override
	public void dispose() {	
		// stop runs while the animator is still set, so it can read the reached fraction and fire
		// the ended callback.
		stop();
		
		this.animator = null;
		super.dispose();
	}
	
	public long getRemaining() {
		return remaining;
	}
	
	public int getValue() {
		return currentValue;
	}
	
	public boolean isRunning() {
		// Stays true from start until dispose, whatever state the animator itself is in.
		return animator != null;
	}
	
	public final void notifyAnimationEnded(int endValue) {
		if(this.endedCallback != null) {
			this.endedCallback.onAnimationEnded(this, endValue);
			// Clearing the callback makes it fire at most once per registration.
			this.endedCallback = null;
		}
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		this.playTime = animation.getCurrentPlayTime();
		float animValue = animation.getAnimatedFraction();
		// With start 10, end 20 and fraction 0.44, this gives 14.4, which rounds to 14.
		int newValue = Math.round(this.startValue + animValue * this.delta);
		this.currentValue = newValue;
			
		final TextView txtView = getReference();
		if(txtView != null) {
			final String newText = String.format("%s%s%s", prefix, String.valueOf(newValue), suffix);
			if(MiscUtil.UpdateText(txtView, newText)) {
				txtView.setTag(newValue);
			}
		}

		// Reaching the end value disposes this object, which stops the animator, reports the end
		// value and releases the reference.
		if(newValue == endValue) {
			dispose();
		}
	}
	
	public void setEndedCallback(@Nullable AnimationEndedCallback endedCallback) {
		this.endedCallback = endedCallback;
	}

	public void start(int startValue, int endValue, int duration) {
		final CustomTextView textView = getReference();
		if(textView == null) {
			return;
		}
		
		if(duration <= 0) {
			return;
		}
		
		this.duration = duration;
		this.startValue = startValue;
		this.endValue = endValue;
		// delta is negative when counting down, for example 20 to 5 gives -15.
		this.delta = this.endValue - this.startValue;
		// The tag holds the start value before the first frame arrives.
		textView.setTag(startValue);
		this.animator = ValueAnimator.ofInt(this.startValue, this.endValue);
		animator.addUpdateListener(this);
		animator.setDuration(Math.abs(duration));
		animator.setRepeatCount(0);
		textView.postInvalidateOnAnimation();
		this.animator.start();
	}
	
	public final void stop() {
		// remaining is computed only once, on the first stop after a frame was recorded: duration
		// 2000 and play time 500 leave 1500.
		if(this.duration != -1 && this.playTime != -1 && this.remaining == -1) {
			this.remaining = this.duration - playTime; 
		}
		
		if(this.animator != null) {
			if(this.animator.isRunning()) {
				this.animator.cancel();
			}
			
			// After cancel the fraction stays where the run stopped, so the callback gets the
			// value actually reached.
			float animValue = this.animator.getAnimatedFraction();
			final int newValue = Math.round(this.startValue + animValue * this.delta);
			notifyAnimationEnded(newValue);
		}
	}
}
