/*
 * Sizes a StaticViewPager so that, when the parent does not fix its height, it takes the measured
 * height of its first child, and it reports width changes to an optional listener. onMeasure
 * measures every child without limits and keeps the first child's height in cachedChildHeight
 * until something resets it to 0. onSizeChanged writes a new height into the layout params. On a
 * width change it notifies the listener, clears the cache and returns the height to WRAP_CONTENT,
 * so the next measure pass reads a fresh child height. Detaching from the window also clears the
 * cache.
 */
package de.quadato.lupusec.views.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import de.quadato.common.views.staticviewpager.StaticViewPager;

public class PirImageStaticViewPager extends StaticViewPager {

	public interface OnSizeChangedListener {
		void onSizeChanged(int width);
	}

	public OnSizeChangedListener sizeChangedListener;

	/**
	 * Zero means no height is cached yet. If the first child measures 0 high, the cache stays 0
	 * and is read again on every pass.
	 */
	public int cachedChildHeight = 0;

	public PirImageStaticViewPager(Context context) {
		super(context);
	}

	public PirImageStaticViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing the cache here makes the pager re-read the first child's height after it is
		// attached again.
		cachedChildHeight = 0;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childCount = this.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View child = this.getChildAt(i);
				// UNSPECIFIED in both directions lets each child report its natural size, whatever
				// the pager's own limits are.
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			// Only the first child sets the cache, and only while the cache is 0.
			if (cachedChildHeight == 0) {
				this.cachedChildHeight = getChildAt(0).getMeasuredHeight();
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			//Can't be bigger than...
			width = Math.min(Integer.MAX_VALUE, widthSize);
		} else {
			//Be whatever you want
			width = Integer.MAX_VALUE;
		}

		// Example: AT_MOST 500 with a cached 320 gives 320, while EXACTLY 500 gives 500 whatever
		// is cached.
		if (heightMode == MeasureSpec.EXACTLY) {
			//Must be this size
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			//Can't be bigger than...
			height = Math.min(cachedChildHeight, heightSize);
		} else {
			//Be whatever you want
			height = cachedChildHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);

		if (!isInEditMode()) {
			// Storing the new height in the layout params makes later measure passes receive it as
			// a fixed size.
			if (height != 0 && height != oldHeight) {
				ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
				layoutParams.height = height;
				this.setLayoutParams(layoutParams);
			}

			// This branch runs after the height branch, so when both dimensions change,
			// WRAP_CONTENT replaces the height that was just stored.
			if (width != oldWidth) {
				if (sizeChangedListener != null) {
					sizeChangedListener.onSizeChanged(width);
				}
				//set height to wrap content
				cachedChildHeight = 0;
				ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				this.setLayoutParams(layoutParams);
			}
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Passing null removes the listener, and width changes then only reset the height.
	 */
	public void setSizeChangedListener(@Nullable OnSizeChangedListener sizeChangedListener) {
		this.sizeChangedListener = sizeChangedListener;
	}
}
