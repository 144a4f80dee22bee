/*
 * Handles a Sonos tile's interaction by turning button clicks and user volume changes into Sonos
 * events on the default EventBus. During a volume drag it mirrors the bar's value into the
 * config's tracking value. It caches the tile's row and column spans and turns them into config
 * overrides so the view picks the 2-row or 3-row layout. It subscribes to sensor data events only
 * while the tile is attached, and applies them only until the config is initialized.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.dashboard.DashboardView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosNextEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosPauseEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosPlayEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosPreviousEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosVolumeEvent;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class SonosTileListener extends TileContainer.TileListener implements View.OnClickListener,
		DashboardDimmerBar.OnValueChangedListener
{
	public static final String logTag = SonosConfig.class.getSimpleName() + "."
			+ SonosTileListener.class.getSimpleName();

	public final SonosConfig		config;
	public final String			sensorId;
	/**
	 * Last spans seen, seeded from the config and refreshed in onLayoutChange.
	 */
	public int						columnSpan;
	public int						rowSpan;

	public SonosTileListener(@NonNull final SonosConfig config)
	{
		this.config = config;
		sensorId = config.getSensorId();

		columnSpan = config.getColumnSpan();
		rowSpan = config.getRowSpan();
	}

	/**
	 * Always applies the data, but marks initialized and pushes the cached spans as overrides only
	 * after a successful update.
	 */
	private void afterSensorDataUpdated(final ISensorData sensorData)
	{
		config.setSensorData(sensorData);
		if (sensorData != null && sensorData.updatedSuccessfully())
		{
			config.setInitialized();
			final ViewGroup tc = this.getTileContainer();
			if (tc == null)
				return;

			final View sonos2Rows = tc.findViewById(R.id.sonos_layout_2rows_root);
			final View sonos3Rows = tc.findViewById(R.id.sonos_layout_3rows_root);

			if (sonos2Rows == null || sonos3Rows == null)
				return;

			// Hides both layouts while the overrides change, then shows only the one for rowSpan:
			// 2 shows the 2-row layout, any other value the 3-row layout.
			MiscUtil.UpdateVisibility(sonos3Rows, View.INVISIBLE);
			MiscUtil.UpdateVisibility(sonos2Rows, View.INVISIBLE);

			config.setNumRows(rowSpan);
			config.setNumCols(columnSpan);

			sonos2Rows.requestLayout();
			sonos3Rows.requestLayout();

			final boolean visible = rowSpan == 2;
			MiscUtil.UpdateVisibility(sonos3Rows, !visible);
			MiscUtil.UpdateVisibility(sonos2Rows, visible);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSensorDataChangedEvent(@NonNull final SensorDataChangedEvent se)
	{
		// Once initialized, later events are ignored here.
		if (config.getInitialized())
			return;

		final ISensorData sensorData = se.getSensorData(sensorId);
		if (sensorData != null)
		{
			afterSensorDataUpdated(sensorData);
		}
	}

	@Override
	public void onAttachedChanged(@NonNull final TileContainer tc, final boolean attached)
	{
		if (attached)
		{
			// Attaching resets tracking and drops the overrides, so the counts fall back to the
			// config's spans; the isRegistered check is needed because EventBus rejects
			// registering the same subscriber twice.
			super.onAttachedChanged(tc, attached);
			config.setTrackingValue(-1);
			config.setNumCols(null);
			config.setNumRows(null);
			if (!EventBus.getDefault().isRegistered(this))
				EventBus.getDefault().register(this);
		}
		else
		{
			// Detaching unregisters before the superclass handles detach and before dispose.
			if (EventBus.getDefault().isRegistered(this))
				EventBus.getDefault().unregister(this);

			super.onAttachedChanged(tc, attached);
			dispose();
		}
	}

	@Override
	public void onClick(final View v)
	{
		// Clicks act only while the dashboard is locked and the view is enabled, and do nothing
		// without sensor data; each button's 2-row and 3-row variants post the same event, and any
		// other view, such as the root, falls through to dispatchOnTap.
		if (!config.getDashboardUnlocked() && v.isEnabled())
		{
			if (config.getSensorData() == null)
				return;

			switch (v.getId())
			{
				case R.id.imbSonosNext2:
				case R.id.imbSonosNext3:
					EventBus.getDefault().post(new SensorPssSonosNextEvent(sensorId));
					break;
				case R.id.imbSonosPrevious2:
				case R.id.imbSonosPrevious3:
					EventBus.getDefault().post(new SensorPssSonosPreviousEvent(sensorId));
					break;
				case R.id.imbSonosPause2:
				case R.id.imbSonosPause3:
					EventBus.getDefault().post(new SensorPssSonosPauseEvent(sensorId));
					break;
				case R.id.imbSonosPlay2:
				case R.id.imbSonosPlay3:
					EventBus.getDefault().post(new SensorPssSonosPlayEvent(sensorId));
					break;
				default:
					dispatchOnTap();
			}
		}
	}

	@Override
	public void onDashboardLocked(@NonNull final TileContainer tc)
	{
		// Locking drops the overrides, so the counts return to the config's spans.
		config.setNumCols(null);
		config.setNumRows(null);
		super.onDashboardLocked(tc);
	}

	@Override
	public void onDashboardUnlocked(@NonNull final TileContainer tc)
	{
		super.onDashboardUnlocked(tc);
	}

	@Override
	public void onHold(@NonNull final TileContainer tc, final String sensorId)
	{
		// Holding and tapping post the same navigation event.
		EventBus.getDefault().post(new FragmentInteractionEvent("GotoSensorStatus", sensorId));
	}

	@Override
	public void onLayoutChange(final View v, final int left, final int top, final int right,
			final int bottom, final int oldLeft, final int oldTop, final int oldRight,
			final int oldBottom)
	{
		final TileContainer tc = this.getTileContainer();
		if (tc == null)
			return;

		// The dashboard layout params come from a RelativeLayout parent if there is one, otherwise
		// from the tile container.
		ViewGroup parent = tc;
		if (tc.getParent() instanceof RelativeLayout)
			parent = (RelativeLayout) tc.getParent();

		final DashboardView.LayoutParams paramsDashboard = (DashboardView.LayoutParams) parent.getLayoutParams();
		final int newRowSpan = paramsDashboard.getRowSpan();
		final int newColumnSpan = paramsDashboard.getColSpan();
		// New spans are always cached, but overrides and the layout switch happen only while
		// unlocked; for example, resizing from 2 to 3 rows in edit mode shows the 3-row layout.
		if (newRowSpan != rowSpan || newColumnSpan != columnSpan)
		{
			rowSpan = newRowSpan;
			columnSpan = newColumnSpan;

			if (!config.getDashboardUnlocked())
				return;

			final View sonos2Rows = tc.findViewById(R.id.sonos_layout_2rows_root);
			final View sonos3Rows = tc.findViewById(R.id.sonos_layout_3rows_root);

			if (sonos2Rows == null || sonos3Rows == null)
				return;

			MiscUtil.UpdateVisibility(sonos3Rows, View.INVISIBLE);
			MiscUtil.UpdateVisibility(sonos2Rows, View.INVISIBLE);

			config.setNumRows(rowSpan);
			config.setNumCols(columnSpan);

			sonos2Rows.requestLayout();
			sonos3Rows.requestLayout();

			final boolean visible = rowSpan == 2;
			MiscUtil.UpdateVisibility(sonos3Rows, !visible);
			MiscUtil.UpdateVisibility(sonos2Rows, visible);
		}
	}

	@Override
	public void onStartTracking(final DashboardDimmerBar dimmerBar)
	{
		// Dashboard scrolling is turned off for the drag and turned back on in onStopTracking.
		final SnapScrollView scrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class,
				dimmerBar);
		if (scrollView != null)
			scrollView.setScrollingEnabled(false);

		// From here until onStopTracking sets -1, the tracking value follows the bar.
		config.setTrackingValue(dimmerBar.getValue());
	}

	@Override
	public void onStopTracking(final DashboardDimmerBar dimmerBar)
	{
		final SnapScrollView scrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class,
				dimmerBar);
		if (scrollView != null)
			scrollView.setScrollingEnabled(true);

		config.setTrackingValue(-1);
	}

	@Override
	public void onTap(@NonNull final TileContainer tc, final String sensorId)
	{
		EventBus.getDefault().post(new FragmentInteractionEvent("GotoSensorStatus", sensorId));
	}

	@Override
	public void onTracking(final DashboardDimmerBar dimmerBar, final int newValue)
	{
		config.setTrackingValue(newValue);
	}

	@Override
	public boolean onValueChanged(DashboardDimmerBar dimmerBar, int value, boolean fromUser)
	{
		// Only user changes post a volume event; true is returned either way.
		if (fromUser)
			EventBus.getDefault().post(new SensorPssSonosVolumeEvent(sensorId, value));
		return true;
	}

}
