/*
 * Lets the user choose which of areas 1 and 2 a combined arm-state widget controls, with one
 * clickable row per area. The click listener is created on resume and disposed on stop, and each
 * row built by addRow receives it. A click walks up from the clicked view to the row layout, whose
 * tag is the row view. It then builds a WidgetConfig with the ARMMODECHANGE3IN1 functionality and
 * that row's area and passes it to showStoreAndUpdateAppWidget. No arm state is stored, because
 * each row covers Arm, Home1 and Disarm together.
 */
package de.quadato.common.widget.armstate;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.widget.WidgetConfig;
import de.quadato.common.widget.WidgetConfigActivity;

@SuppressWarnings("java:S110")
public class ArmState3in1WidgetConfigActivity extends WidgetConfigActivity
{

	/**
	 * Each row captures the value this field holds when addRow runs, so it must be set before rows
	 * are built. It is null between onStop and the next onResume.
	 */
	public FunctionClickListener functionClickListener;

	@Override public void onResume()
	{
		functionClickListener = new FunctionClickListener(this);
		super.onResume();
	}

	@Override public void onStop()
	{
		super.onStop();
		if (functionClickListener != null)
		{
			functionClickListener.dispose();
			functionClickListener = null;
		}
	}

	@Override
	public void addFunctionToContainer(LinearLayout a_functionContainer)
	{
		// Areas are 1-based, so the container ends up with exactly two rows, area 1 first.
		for (int area = 1; area <= 2; area++)
		{
			addRow(a_functionContainer, area);
		}
	}

	public final void addRow(LinearLayout a_functionContainer, int a_area)
	{
		final Context context = a_functionContainer.getContext();
		// Adds 2 dp above and below each row; LinearLayout margins add up, so neighbouring rows
		// sit 4 dp apart.
		int margin = ViewUtil.DpToPx(context, 2);

		WidgetConfig_ArmState3in1RowView rowView = new WidgetConfig_ArmState3in1RowView(this, a_area, functionClickListener);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, margin, 0, margin);
		a_functionContainer.addView(rowView, params);
	}

	@Override
	public boolean supportsWidget(UserProfile a_profile)
	{
		return a_profile.getDeviceType().supportsAlarmSystemWidget();
	}

	@Override
	public void updateWidget(Context a_context, AppWidgetManager a_appWidgetManager, int a_appWidgetId)
	{
		ArmStateWidgetProviderBase.UpdateAppWidget(a_context, a_appWidgetManager, a_appWidgetId, ArmStateWidgetProviderBase.UpdateMode.FASTANDDELAYED);
	}

	@Override
	public boolean needsPassword()
	{
		return true;
	}

	public static class FunctionClickListener extends WeakOnClickListener<ArmState3in1WidgetConfigActivity>
	{

		public FunctionClickListener(ArmState3in1WidgetConfigActivity a_referenceObject)
		{
			super(a_referenceObject);
		}

		@Override
		public void onClick(@NonNull View a_view, @Nullable ArmState3in1WidgetConfigActivity a_referenceObject)
		{
			// The listener passes null here when no activity is available, and the click is then
			// dropped.
			if ((a_referenceObject != null))
			{
				LinearLayout rowView = ViewUtil.GetParentViewOfType(LinearLayout.class, a_view);
				if (rowView != null)
				{
					// Only the inflated layout inside a row is tagged with its row view, in
					// buildRow; any other layout fails this check and the click is ignored.
					if (rowView.getTag() instanceof WidgetConfig_ArmState3in1RowView)
					{
						WidgetConfig_ArmState3in1RowView tagRow = (WidgetConfig_ArmState3in1RowView) rowView.getTag();
						WidgetConfig config = new WidgetConfig(a_referenceObject.chosenProfile, WidgetConfig.Functionality.ARMMODECHANGE3IN1.getValue());
						config.setArea(tagRow.getArea());
						a_referenceObject.showStoreAndUpdateAppWidget(config);
					}
				}
			}
		}

	}
}
