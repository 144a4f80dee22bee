package de.quadato.common.views.snaplistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that, once scrolling stops, scrolls on so that a row starts at its top edge: to the
 * first visible row when at least half of it shows, else to the row below it. At the end of the
 * list it stays where it stopped.
 */
public class SnapListView extends ListView implements AbsListView.OnScrollListener {

    public static final int SNAP_DURATION = 150;

    public SnapListView(Context context) {
        this(context, null);
    }

    public SnapListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SnapListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            snap();
        }
    }

    /**
     * Scrolls the nearest row start to the top edge.
     */
    public void snap() {
        final View first = getChildAt(0);
        if (first == null || !canScrollVertically(1)) {
            return;
        }
        final int hidden = getPaddingTop() - first.getTop();
        if (hidden <= 0) {
            return;
        }
        smoothScrollBy(hidden > first.getHeight() / 2 ? first.getBottom() - getPaddingTop() : -hidden, SNAP_DURATION);
    }
}
