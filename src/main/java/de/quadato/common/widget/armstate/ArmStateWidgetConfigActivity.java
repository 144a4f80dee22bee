/*
 * Lets the user pick an area and an arm state for a single-action arm-state widget. For each of
 * areas 1 and 2 it lists one clickable row per ArmState constant. The click listener lives from
 * onResume to onStop and is handed to every row. A click finds the row view through the tag of the
 * enclosing row layout. It then stores a WidgetConfig with the ARMMODECHANGE functionality plus
 * that row's area and arm state via showStoreAndUpdateAppWidget.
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
import de.quadato.common.types.ArmState;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.widget.WidgetConfig;
import de.quadato.common.widget.WidgetConfigActivity;

@SuppressWarnings("java:S110")
public class ArmStateWidgetConfigActivity extends WidgetConfigActivity
{

	/**
	 * Captured by each row when it is constructed, so it must be set before rows are built; it is
	 * null after onStop.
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
		// Rows are grouped by area, then follow ArmState declaration order within each area,
		// giving 2 × ArmState.values().length rows in all.
		for (int area = 1; area <= 2; area++)
		{
			for (ArmState armState : ArmState.values())
			{
				this.addRow(a_functionContainer, area, armState);
			}
		}
	}

	public final void addRow(LinearLayout a_functionContainer, int a_currenArea, ArmState a_currentState)
	{
		Context context = a_functionContainer.getContext();
		// Adds 2 dp above and below each row, so adjacent rows end up 4 dp apart.
		int margin = ViewUtil.DpToPx(context, 2);

		// Uses the application context rather than this activity, so the row's views are inflated
		// against the application theme, not the activity's.
		WidgetConfig_ArmStateRowView rowView = new WidgetConfig_ArmStateRowView(this.getApplicationContext(), a_currenArea, a_currentState, functionClickListener);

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

	public static class FunctionClickListener extends WeakOnClickListener<ArmStateWidgetConfigActivity>
	{

		public FunctionClickListener(ArmStateWidgetConfigActivity a_referenceObject)
		{
			super(a_referenceObject);
		}

		@Override
		public void onClick(@NonNull View a_view, @Nullable ArmStateWidgetConfigActivity a_referenceObject)
		{
			// A null reference object means no activity is available, so the click does nothing.
			if ((a_referenceObject != null))
			{
				LinearLayout rowView = ViewUtil.GetParentViewOfType(LinearLayout.class, a_view);
				if (rowView != null)
				{
					// Only a row layout whose tag is the row view passes; other layouts are
					// ignored.
					if (rowView.getTag() instanceof WidgetConfig_ArmStateRowView)
					{
						WidgetConfig_ArmStateRowView tagRow = (WidgetConfig_ArmStateRowView) rowView.getTag();
						WidgetConfig config = new WidgetConfig(a_referenceObject.chosenProfile, WidgetConfig.Functionality.ARMMODECHANGE.getValue());
						config.setArea(tagRow.getArea());
						// Unlike the 3-in-1 config, the state is stored as well, so the saved
						// config names one area and one state.
						config.setArmState(tagRow.getArmState());
						a_referenceObject.showStoreAndUpdateAppWidget(config);
					}
				}
			}
		}

	}
}
