/*
 * A volume control widget made of a mute button and a vertical seek bar. The seek bar is treated
 * as collapsed at first: the first button tap expands it, and later taps toggle mute. The button
 * and seek bar listeners are weak wrappers created on attach and disposed on detach, so user input
 * is handled only while the view is in a window. While the user drags, the exact fraction is kept
 * in the seek bar's tag, and getVolume prefers it until tracking stops. Changes reach the
 * registered OnVolumeChangedListener through posts to the main-thread handler.
 */
package de.quadato.common.views.volumeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnSeekBarChangeListener;
import de.quadato.common.views.verticalseekbar.VerticalSeekBar;

@Keep
public class VolumeView extends LinearLayout {
	private static final String TAG = VolumeView.class.getSimpleName();
	
	private WeakOnClickListener<VolumeView> onMuteClickListener;
	private WeakOnSeekBarChangeListener<VolumeView> seekbarListener;
	/**
	 * isCollapsed starts true in the constructor, and collapse and expand change the seek bar's
	 * visibility only when this flag actually flips.
	 */
	private boolean isCollapsed, isMuted;
	
	/**
	 * Main-looper handler; listener notifications are posted through it as weak runnables that
	 * receive this view as their argument.
	 */
	private Handler mainHandler;
	
	private VerticalSeekBar volume;
	private ImageButton button;
	
	private OnVolumeChangedListener onVolumeChangedListener;
	
	public VolumeView(Context context) {
		this(context, null);
	}
	
	@SuppressLint("RtlHardcoded")
	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.isCollapsed = true;
		this.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		this.mainHandler = new Handler(Looper.getMainLooper());
		
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		// The layout is inflated with no parent and then added as a single child, so its root sits
		// inside this LinearLayout.
		View view = mInflater.inflate(R.layout.volumeview, null);
		
		volume = view.findViewById(R.id.volume);
		button = view.findViewById(R.id.button);
		
		addView(view);
	}
	
	/**
	 * This is the button's path: unlike setIsMuted, it also posts onMuteChanged. It does nothing
	 * when the state is unchanged, so repeated calls send no duplicate callbacks.
	 */
	private void setIsMutedInternal(boolean value) {
		if (this.isMuted != value) {
			this.isMuted = value;
			
			button.setImageResource(value ? R.drawable.volume_off : R.drawable.volume_on);
			button.invalidate();
			
			final boolean copy = value;
			this.mainHandler.post(new SelfDisposingWeakRunnable<VolumeView>(this) {
				@Override
				public void run(@NonNull VolumeView reference) {
					if (reference.onVolumeChangedListener != null) {
						reference.onVolumeChangedListener.onMuteChanged(copy);
					}
				}
			});
		}
	}
	
	public void collapse() {
		if (! this.isCollapsed) {
			this.volume.setVisibility(GONE);
			this.isCollapsed = true;
		}
	}
	
	public void expand() {
		if (this.isCollapsed) {
			this.volume.setVisibility(VISIBLE);
			this.isCollapsed = false;
		}
	}
	
	/**
	 * Returns progress divided by max, so progress 37 of max 100 gives 0.37. While a drag is in
	 * progress, the tag set in onProgressChanged wins instead. The tag is cleared on stop tracking
	 * and on detach.
	 */
	public float getVolume() {
		int progress = this.volume.getProgress();
		int max = this.volume.getMax();
		
		float ret = (float)progress / (float)max;
		
		Float temp = (Float)this.volume.getTag();
		if (temp != null)
			ret = temp;
		
		return ret;
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
		this.volume.invalidate();
	}
	
	/**
	 * Fresh listener wrappers are built on each attach because onDetachedFromWindow disposes the
	 * previous ones.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		if (this.button != null) {
			this.onMuteClickListener = new MuteClickListener(this);
			this.button.setOnClickListener(this.onMuteClickListener);
		}
		
		if (this.volume != null) {
			this.seekbarListener = new SeekBarChangedListener(this);
			this.volume.setOnSeekBarChangeListener(this.seekbarListener);
		}
	}
	
	public boolean isCollapsed() {
		return this.isCollapsed;
	}
	
	public boolean isMuted() {
		return this.isMuted;
	}
	
	/**
	 * Disposes both weak listeners and drops any pending drag value, so a later getVolume falls
	 * back to the seek bar progress.
	 */
	@Override
	public void onDetachedFromWindow() {
		if (this.onMuteClickListener != null) {
			this.onMuteClickListener.dispose();
			this.onMuteClickListener = null;
		}
		if (this.seekbarListener != null) {
			this.seekbarListener.dispose();
			this.seekbarListener = null;
		}
		
		this.volume.setTag(null);
		
		super.onDetachedFromWindow();
	}
	
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// The overridden invalidate also redraws the seek bar, so every layout pass repaints it.
		this.invalidate();
	}
	
	public void mute() {
		this.setIsMuted(true);
	}
	
	/**
	 * Enabling keeps the seek bar disabled while muted; disabling turns off both children whatever
	 * the mute state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		
		if (enabled) {
			this.button.setEnabled(true);
			this.volume.setEnabled(!this.isMuted);
		}
		else {
			this.button.setEnabled(false);
			this.volume.setEnabled(false);
			this.volume.invalidate();
		}
		
		super.setEnabled(enabled);
	}
	
	/**
	 * Changes the state and icon only. It posts no onMuteChanged and leaves the seek bar's enabled
	 * state as it was.
	 */
	@UiThread
	public void setIsMuted(boolean isMuted) {
		if (this.isMuted != isMuted) {
			this.isMuted = isMuted;
		}
		
		button.setImageResource(this.isMuted ? R.drawable.volume_off : R.drawable.volume_on);
		this.invalidate();
	}
	
	public void setOnVolumeChangedListener(OnVolumeChangedListener listener) {
		this.onVolumeChangedListener = listener;
	}
	
	/**
	 * @param value 0 <= value <= 1
	 */
	public void setVolume(float value) {
		
		new StringBuilder().append("PROGRESS: ").append(this.volume.getProgress());
		
		// Values outside 0..1 throw. Progress becomes max times value, truncated toward zero: max
		// 100 and 0.379 give 37.
		if ((value < 0) || (value > 1))
			throw new IllegalArgumentException("value");
		
		float max = this.volume.getMax();
		int calculatedClick = (int)(max * value);
		
		
		// Writes only when the step differs. Progress set from code reaches the seek bar listener
		// with fromUser false, which it ignores, so no onVolumeChanged follows.
		if (calculatedClick != this.volume.getProgress()) {
			this.volume.setProgress(calculatedClick);
			this.volume.invalidate();
			
			if (ApplicationContextProvider.IsDebugable()) {
				StringBuilder builder = new StringBuilder();
				builder.append("Value: ");
				builder.append(calculatedClick);
				builder.append(", Max: ");
				builder.append(max);
				builder.append(" --> ");
				builder.append(Float.toString(calculatedClick / max));
			}
		}
	}
	
	public void unMute() {
		this.setIsMuted(false);
	}
	
	/**
	 * Acts only on user-initiated changes and keeps the view only weakly.
	 */
	public static final class SeekBarChangedListener extends WeakOnSeekBarChangeListener<VolumeView> {
		public SeekBarChangedListener(VolumeView reference) {
			super(reference);
		}
		
		@Override
		public void onProgressChanged(@NonNull SeekBar seekBar, final int progress, boolean fromUser, @Nullable final VolumeView reference) {
			if ((reference != null) && (fromUser)) {
				float max = seekBar.getMax();
				float value = (float)progress / max;
				
				// Stores the exact fraction, e.g. progress 25 of max 40 gives 0.625, for getVolume
				// to return until tracking stops.
				reference.volume.setTag(value);
				
				// The posted runnable reads getVolume, which gives the tag if it is still set and
				// otherwise progress over max. It redraws the bar if the progress has moved since
				// this event.
				reference.mainHandler.post(new SelfDisposingWeakRunnable<VolumeView>(reference) {
					@Override
					public void run(@NonNull VolumeView reference) {
						float value = reference.getVolume();
						if (reference.onVolumeChangedListener != null) {
							reference.onVolumeChangedListener.onVolumeChanged(value);
						}
						
						if (progress != reference.volume.getProgress()) {
							reference.volume.invalidate();
						}
					}
				});
				
				if (ApplicationContextProvider.IsDebugable()) {
					StringBuilder builder = new StringBuilder();
					builder.append("Value: ");
					builder.append(progress);
					builder.append(", Max: ");
					builder.append(max);
					builder.append(" --> ");
					builder.append(Float.toString(value));
				}
			}
		}
		
		@Override
		public void onStartTrackingTouch(@NonNull SeekBar seekBar, @Nullable VolumeView reference) {
		}
		
		/**
		 * Clearing the tag ends the drag override, so getVolume uses progress over max again.
		 */
		@Override
		public void onStopTrackingTouch(@NonNull SeekBar seekBar, @Nullable VolumeView reference) {
			if (reference != null) {
				reference.volume.setTag(null);
			}
		}
	}
	
	/**
	 * Enables the seek bar first, then either expands it (tap while collapsed, mute untouched) or
	 * toggles mute. Finally it leaves the seek bar enabled only when unmuted.
	 */
	public static final class MuteClickListener extends WeakOnClickListener<VolumeView> {
		public MuteClickListener(VolumeView reference) {
			super(reference);
		}
		
		@Override
		public void onClick(@NonNull View view, @Nullable VolumeView reference) {
			if (reference != null) {
				if (reference.volume != null) {
					reference.volume.setEnabled(true);
				}
				
				if (reference.isCollapsed) {
					reference.expand();
				}
				else {
					reference.setIsMutedInternal(!reference.isMuted);
				}
				
				if (reference.volume != null) {
					reference.volume.setEnabled(!reference.isMuted);
				}
			}
		}
	}
	
	/**
	 * Callbacks are delivered through the view's main-thread handler.
	 */
	public interface OnVolumeChangedListener {
		void onVolumeChanged(float newValue);
		
		void onMuteChanged(boolean muted);
	}
	
}
