/*
 * Holds exactly one PssRow, created lazily from a factory that the binding adapter builds from a
 * sensor and its category. The row is created when a factory arrives while the view is attached
 * and empty, or later on attach. The stored expand and goto listeners are passed to every row it
 * creates and to an existing row when they change.
 */
package de.quadato.lupusec.fragments.xt.pss;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.BindingAdapter;

import de.quadato.common.threading.ParametrizedCallable;
import de.quadato.lupusec.core.ISensorData;

import java.util.concurrent.Callable;

public class PssDynamicRowView extends RelativeLayout {

	public PssRow.OnExpandListener expandListener;
	public PssRow.OnGotoSensorListener gotoListener;

	public PssDynamicRowView(Context context) {
		super(context);
	}

	public PssDynamicRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PssDynamicRowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public Callable<PssRow> viewFactory;

	private void setViewFactory(Callable<PssRow> factory)
	{
		viewFactory = factory;

		// If a row already exists, the new factory is only stored and the row stays.
		if (viewFactory != null && isAttachedToWindow() && getChildCount() == 0)
		{
			try {
				PssRow row = viewFactory.call();
				row.setExpandListener(expandListener);
				row.setGotoSensorListener(gotoListener);

				addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Asks for a layout only when none is pending and no layout is running.
				if (!isLayoutRequested() && !isInLayout())
					requestLayout();
			} catch (Exception e) {
				// row could not be created; the view stays empty
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (getChildCount() == 0 && viewFactory != null) {
			try {
				PssRow row = viewFactory.call();
				row.setExpandListener(expandListener);
				row.setGotoSensorListener(gotoListener);

				addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				if (!isLayoutRequested() && !isInLayout())
					requestLayout();
			} catch (Exception e) {
				// row could not be created; the view stays empty
			}
		}
	}

	/**
	 * Kept for rows created later and also applied to the current row.
	 */
	public void setOnExpandListener(@Nullable PssRow.OnExpandListener listener) {
		this.expandListener = listener;

		if (getChildCount() > 0 && getChildAt(0) instanceof PssRow)
			((PssRow) getChildAt(0)).setExpandListener(this.expandListener);
	}

	public void setOnGotoListener(@Nullable PssRow.OnGotoSensorListener listener) {
		this.gotoListener = listener;

		if (getChildCount() > 0 && getChildAt(0) instanceof PssRow)
			((PssRow) getChildAt(0)).setGotoSensorListener(this.gotoListener);
	}

	@BindingAdapter({ "sensorData", "category" })
	public static void SetSensorData(final PssDynamicRowView view, final ISensorData data, PssCategory category)
	{
		// A null view, sensor or category leaves the current factory unchanged.
		if (view != null && data != null && category != null) {
			// Binds the sensor to the category's call, which delegates to createRow, so the row is
			// built only when the view needs it.
			Callable<PssRow> callable = ParametrizedCallable.From(category).getCallable(data);

			view.setViewFactory(callable);
		}
	}
}
