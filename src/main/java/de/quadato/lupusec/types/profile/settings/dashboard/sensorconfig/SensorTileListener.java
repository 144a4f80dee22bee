/*
 * Handles events for one sensor tile: taps, long presses, dashboard unlock, and layout and attach
 * changes from its TileContainer, plus sensor-data events from the default EventBus. While the
 * tile is attached, it is subscribed to the bus and feeds new data into the SensorConfig until the
 * config is initialized. A layout change sets the config's column override to the tile's column
 * span. A tap advances the config's index to cycle the shown readings, and a long press posts a
 * request for the sensor status screen.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.types.AutoTouchDelegate;
import de.quadato.common.views.dashboard.DashboardView;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class SensorTileListener extends TileContainer.TileListener implements View.OnClickListener, View.OnLongClickListener
{
    public static final String className = SensorTileListener.class.getSimpleName();
    public final SensorConfig sensorConfig;
    public final String sensorId;

    /**
     * Exists only while the tile is attached and is disposed on detach.
     */
    public AutoTouchDelegate touchDelegate;

    public SensorTileListener(@NonNull final SensorConfig config)
    {
        this.sensorConfig = config;
        this.sensorId = this.sensorConfig.getSensorId();
    }

    /**
     * Runs on the main thread; events are used only until the config is initialized, and later
     * ones are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleSensorDataChangedEvent(@NonNull final SensorDataChangedEvent event)
    {
        if (!this.sensorConfig.getInitialized())
        {
            final ISensorData data = event.getSensorData(this.sensorId);

            if (data != null)
            {
                this.sensorConfig.setSensorData(data);

                // Initialization waits for a successful update, so after a failed one a later
                // event can still supply data.
                if (data.updatedSuccessfully())
                {
                    this.sensorConfig.setInitialized();
                }
            }
        }
    }

    @Override
    public void onAttachedChanged(@NonNull final TileContainer tc, final boolean attached)
    {
        if (attached)
        {
            super.onAttachedChanged(tc, attached);
            this.touchDelegate = new AutoTouchDelegate(tc);
            tc.getChildAt(0).setTouchDelegate(this.touchDelegate);

            // The check keeps a repeated attach from registering twice, which EventBus rejects.
            if (!EventBus.getDefault().isRegistered(this))
            {
                EventBus.getDefault().register(this);
            }
            // The override goes to null, then to -1. The first step restores the span; the second
            // forces a changed column count, so bindings and the shown list refresh, leaving no
            // items until onLayoutChange sets the real span. The item width is reset to 0 in
            // between.
            this.sensorConfig.setColumnOverride(null);
            this.sensorConfig.setItemWidth(0);
            this.sensorConfig.setColumnOverride(-1);
            this.sensorConfig.notifyChange();

            // Data is re-read on reattach only once the config is initialized; before that, the
            // event handler supplies it.
            if (this.sensorConfig.getInitialized() && SensorDataProvider.IsReady())
            {
                this.sensorConfig.setSensorData(SensorDataProvider.GetSensorById(this.sensorConfig.getSensorId()));
            }
        }
        else
        {
            // Detach undoes attach: it unsubscribes, disposes the delegate and removes it from the
            // child before the base handler runs.
            if (EventBus.getDefault().isRegistered(this))
            {
                EventBus.getDefault().unregister(this);
            }
            if (this.touchDelegate != null)
            {
                this.touchDelegate.dispose();
                this.touchDelegate = null;
            }

            tc.getChildAt(0).setTouchDelegate(null);
            super.onAttachedChanged(tc, attached);
        }
    }

    @Override
    public void onClick(final View v)
    {
        this.dispatchOnTap();
    }

    @Override
    public void onDashboardLocked(@NonNull final TileContainer tc)
    {
        super.onDashboardLocked(tc);
    }

    @Override
    public void onDashboardUnlocked(@NonNull final TileContainer tc)
    {
        // Clears the override so the column count follows the configured span again, then
        // refreshes all bindings after the base handler.
        this.sensorConfig.setColumnOverride(null);
        super.onDashboardUnlocked(tc);
        this.sensorConfig.notifyChange();
    }

    @Override
    public void onHold(@NonNull final TileContainer tc, final String caller)
    {
        // The caller tag passed in is forwarded with the navigation request.
        EventBus.getDefault().post(new FragmentInteractionEvent("GotoSensorStatus", caller));
    }

    @Override
    public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom)
    {
        final ViewGroup child = this.getTileContainer();
        if (child != null)
        {
            // The span is read from the parent's layout params when the container sits in a
            // RelativeLayout, otherwise from its own; those params must be
            // DashboardView.LayoutParams.
            final ViewGroup owner = (child.getParent() instanceof RelativeLayout) ? (ViewGroup) child.getParent() : child;
            final DashboardView.LayoutParams layoutParams = (DashboardView.LayoutParams) owner.getLayoutParams();
            this.sensorConfig.setColumnOverride(layoutParams.getColSpan());
        }
    }

    @Override
    public boolean onLongClick(final View v)
    {
        this.dispatchOnHold();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public void onTap(@NonNull final TileContainer tc, final String caller)
    {
        // Cycles through the available readings; e.g. with 3 available, index 2 becomes 0. With
        // one reading or none, the index is left alone.
        final int size = this.sensorConfig.size();
        if (size > 1)
        {
            final int index = (this.sensorConfig.getIndex() + 1) % size;
            this.sensorConfig.setIndex(index);
        }
    }
}
