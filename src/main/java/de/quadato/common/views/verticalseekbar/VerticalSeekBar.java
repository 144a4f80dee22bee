/*
 * A seek bar shown vertically by swapping its dimensions for the horizontal base class: measuring
 * and size changes pass width and height swapped, drawing rotates the canvas, and touches map the
 * Y position to progress with the top as maximum. The wrapped listener is kept in a field so
 * onTouchEvent can call its callbacks directly.
 */
package de.quadato.common.views.verticalseekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatSeekBar;

@Keep
@SuppressWarnings("WeakerAccess")
public class VerticalSeekBar extends AppCompatSeekBar {
	private VerticalSeekBarChangeListener listener;

	public VerticalSeekBar(final Context context) {
		super(context);
	}

	public VerticalSeekBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDraw(final Canvas c) {
		// Rotating by -90 degrees and then shifting by the view's height moves the horizontal
		// drawing into the visible, upright area.
		c.rotate(-90);
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	@Override
	public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		// The base class gets height as width, so it lays the track out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Measures with swapped specs, then swaps the result back so the parent sees the vertical
		// size.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		// DOWN falls through to MOVE. Only UP ends with onStopTrackingTouch. Other
		// actions return without any callback.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			// falls through to update the progress

		case MotionEvent.ACTION_MOVE:
			// The listener is taken off while setting progress so the base class does not report
			// the change itself; it is reported below with fromUser true. Example: max 100, height
			// 200, Y 50 gives 100 - 25 = 75.
			super.setOnSeekBarChangeListener(null);
			setProgress(getMax() - (int)(getMax() * event.getY() / getHeight()));
			super.setOnSeekBarChangeListener(listener);
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			if (listener != null) {
				listener.onProgressChanged(this, getProgress(), true);
			}
			return true;

		case MotionEvent.ACTION_UP:
			break;

		default:
			return true;
		}

		if (listener != null) {
			listener.onStopTrackingTouch(this);
		}

		return true;
	}

	@Override
	public void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
		// The wrapper checks its delegate for null, so passing null is allowed.
		listener = new VerticalSeekBarChangeListener(onSeekBarChangeListener);
		super.setOnSeekBarChangeListener(listener);
	}

	public static final class VerticalSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		public final SeekBar.OnSeekBarChangeListener delegate;

		public VerticalSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
			if (delegate != null) {
				delegate.onProgressChanged(seekBar, progress, fromUser);
			}
		}

		@Override
		public void onStartTrackingTouch(final SeekBar seekBar) {
			if (delegate != null) {
				delegate.onStartTrackingTouch(seekBar);
			}
		}

		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			if (delegate != null) {
				delegate.onStopTrackingTouch(seekBar);
			}
		}
	}
}
