package de.quadato.common.types;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose scrolling can be switched off, so a list inside a scroll view
 * leaves the scrolling to its parent.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
	private boolean scrollingEnabled = true;

	public CustomLinearLayoutManager(Context context) {
		super(context);
	}

	public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setScrollingEnabled(boolean enabled) {
		this.scrollingEnabled = enabled;
	}

	@Override
	public boolean canScrollVertically() {
		return scrollingEnabled && super.canScrollVertically();
	}

	@Override
	public boolean canScrollHorizontally() {
		return scrollingEnabled && super.canScrollHorizontally();
	}
}
