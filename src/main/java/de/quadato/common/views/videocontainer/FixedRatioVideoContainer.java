package de.quadato.common.views.videocontainer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import de.quadato.common.R;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.snapscrollview.SnapScrollView;

/**
 * A layout which sets its height from its width by a fixed aspect ratio, 4:3 by default.
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public class FixedRatioVideoContainer extends DefaultVideoContainer {
	// Height derived from the measured width and aspectRatio in the last onMeasure.
	public        int   ratioHeight;
	public        float aspectRatio        = 4f/3f;
	public        int   maxWidth           = Integer.MAX_VALUE;

	// ------------------------------------------------- Private methods ------------------------------------------------
	/**
	 * Reads all <i>control specific</i> attributes from {@link Context}
	 * 
	 * @param attrs {@link AttributeSet} for this object
	 * @param defStyleAttr the default value for style
	 * @param context the <i>context object</i> which allows access to <i>application's global information</i>
	 */
	public final void readAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		// NaN marks a missing attribute, which keeps the 4:3 default.
		Float ratio = Float.NaN;
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioVideoContainer);
		try {
			ratio = a.getFloat(R.styleable.FixedRatioVideoContainer_aspectRatio, Float.NaN);
		}
		catch (final Throwable t) {
			t.printStackTrace();
		}
		finally {
			a.recycle();
		}
		if (!Float.isNaN(ratio)) {
			// Values from XML go through setAspectRatio, so the sign is dropped there as well.
			setAspectRatio(ratio);
		}
	}
	// --------------------------------------------------- Overrides ----------------------------------------------------
	/**
	 * Class constructor
	 * 
	 * @param context the <i>context object</i> which allows access to <i>application's global information</i>
	 */
	public FixedRatioVideoContainer(final Context context) {
		this(context, null);
	}

	/**
	 * Class constructor
	 * 
	 * @param context the <i>context object</i> which allows access to <i>application's global information</i>
	 * @param attrs the {@link AttributeSet}
	 */
	public FixedRatioVideoContainer(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Class constructor
	 * 
	 * @param context the <i>context object</i> which allows access to <i>application's global information</i>
	 * @param attrs the {@link AttributeSet}
	 * @param defStyleAttr the default value for style
	 */
	public FixedRatioVideoContainer(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs, defStyleAttr);
	}

	/**
	 * Class constructor
	 * 
	 * @param context the <i>context object</i> which allows access to <i>application's global information</i>
	 * @param attrs the {@link AttributeSet}
	 * @param defStyleAttr the default value for style
	 * @param defStyleRes the default value for resources
	 */
	public FixedRatioVideoContainer(final Context context,
			final AttributeSet attrs,
			final int defStyleAttr,
			final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(context, attrs, defStyleAttr);
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(@NonNull final MotionEvent ev) {
		// While a finger is down, a surrounding SnapScrollView stops scrolling so the gesture
		// stays here. Up, cancel and outside re-enable it. Pointer events change nothing.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			final SnapScrollView pv1 = ViewUtil.GetParentViewOfType(SnapScrollView.class, this);
			if (pv1 != null) {
				pv1.setScrollingEnabled(false);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			final SnapScrollView pv2 = ViewUtil.GetParentViewOfType(SnapScrollView.class, this);
			if (pv2 != null) {
				pv2.setScrollingEnabled(true);
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width;
		int height;

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Measure Width
		if (widthMode == MeasureSpec.EXACTLY) {
			// Must be this size
			width = widthSize;
		}
		else if (widthMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			width = Math.min(maxWidth, widthSize);
		}
		else {
			// Be whatever you want
			width = maxWidth;
		}

		// Worked example: width 640 at 4/3 gives height 480. With an open width spec and maxWidth
		// left at Integer.MAX_VALUE, the width is that maximum.
		ratioHeight = Math.round(width / aspectRatio);

		// Measure Height
		if (heightMode == MeasureSpec.EXACTLY) {
			// Must be this size
			height = heightSize;
		}
		else if (heightMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			height = Math.min(ratioHeight, heightSize);
		}
		else {
			// Be whatever you want
			height = ratioHeight;
		}

		//MUST CALL THIS
		setMeasuredDimension(width, height);
		// The minimum height follows the last measured height.
		setMinimumHeight(height);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		//adapt the size of camView if any
		final CamView view = getCamView();
		// The CamView is resized to fill the container. This relies on the child already having
		// layout params.
		if (view instanceof View) {
			final ViewGroup.LayoutParams p = ((View)view).getLayoutParams();
			p.width = w;
			p.height = h;
			((View)view).setLayoutParams(p);
		}
	}

	/**
	 * Sets <i>or overrides</i> the ratio (widthToHeight) which is a {@link Float} value of "width divided by height"<br>
	 * A value of <b>{@code 1.333}</b> equals to a <i>ratio</i> of <b>{@code 4:3}</b>.
	 * 
	 * @param ratio - the ratio to be set
	 */
	public void setAspectRatio(final float ratio) {
		// The sign is dropped, so -1.5 is stored as 1.5. A ratio of 0 makes width / aspectRatio
		// infinite, and Math.round turns that into Integer.MAX_VALUE.
		aspectRatio = Math.abs(ratio);
		// A layout pass is requested, so the new ratio applies at once.
		requestLayout();
	}

	public float getAspectRatio() {
		return aspectRatio;
	}
}
