/*
 * Reacts to taps on a lawn mower tile by posting switch and schedule commands on the EventBus, and
 * shows the expected result at once through overrides on the LawnMowerConfig. While attached, it
 * listens for SensorDataChangedEvent. It supplies sensor data to a config that is not yet
 * initialized. After a command, it waits out a ten-second window before clearing the overrides so
 * the sensor's reported state shows again. Tap and hold on the tile both post the same
 * GotoSensorStatus interaction.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.lawnmowerconfig;

import android.view.View;

import androidx.annotation.NonNull;

import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssLawnMowerControlScheduleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSwitchEvent;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class LawnMowerTileListener extends TileContainer.TileListener implements View.OnClickListener
{
    public static final String TAG = LawnMowerConfig.class.getSimpleName() + "." + LawnMowerTileListener.class.getSimpleName();

    public final LawnMowerConfig config;
    public final String sensorId;

    /**
     * Epoch millis until which sensor updates may not clear the overrides. 0 means no command
     * window is pending.
     */
    public long ignoreUntilMillis = 0;

    public LawnMowerTileListener(@NonNull LawnMowerConfig config)
    {
        this.config = config;
        this.sensorId = config.getSensorId();
    }

    @Override
    public void onAttachedChanged(@NonNull TileContainer container, boolean attached)
    {
        // Overrides are dropped on both attach and detach, so a reattached tile starts from the
        // sensor state.
        config.clear();

        if (attached)
        {
            super.onAttachedChanged(container, attached);
            // The tile is registered only while attached, so a detached tile gets no sensor
            // events. The isRegistered checks guard against registering or unregistering twice.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        }
        else
        {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
            super.onAttachedChanged(container, attached);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSensorDataChangedEvent(@NonNull SensorDataChangedEvent event)
    {
        // Until the config is initialized, each event is a chance to adopt this sensor's data. A
        // successful update marks it initialized.
        if (!config.getInitialized())
        {
            ISensorData sensorData = event.getSensorData(sensorId);

            if (sensorData != null)
            {
                config.setSensorData(sensorData);

                if (sensorData.updatedSuccessfully())
                    config.setInitialized();

                config.updateMainText();
            }
        }
        else if (!config.getDashboardUnlocked())
        {
            if (config.isIgnoreOnce())
            {
                // The first data event after a click is consumed without effect, wherever it falls
                // relative to the window.
                config.setIgnoreOnce(false);
            }
            else if (System.currentTimeMillis() > ignoreUntilMillis)
            {
                // This runs only after the window has passed. A nonzero ignoreUntilMillis means a
                // command was sent, so the overrides clear on the next successful update even if
                // the sensor is unchanged. For example, a click at t sets t+10000, and the first
                // successful event after that resets it to 0 and calls clear.
                if (event.hasChanged(sensorId) || ignoreUntilMillis != 0)
                {
                    ISensorData sensorData = event.getSensorData(sensorId);

                    if (sensorData != null)
                    {
                        if (sensorData.updatedSuccessfully())
                        {
                            ignoreUntilMillis = 0;
                            config.clear();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDashboardLocked(@NonNull TileContainer container)
    {
        super.onDashboardLocked(container);
    }

    @Override
    public void onDashboardUnlocked(@NonNull TileContainer container)
    {
        super.onDashboardUnlocked(container);
    }

    @Override
    public void onTap(@NonNull TileContainer container, String child)
    {
        EventBus.getDefault().post(new FragmentInteractionEvent("GotoSensorStatus", child));
    }

    @Override
    public void onHold(@NonNull TileContainer container, String child)
    {
        EventBus.getDefault().post(new FragmentInteractionEvent("GotoSensorStatus", child));
    }

    @Override
    public void onClick(View view)
    {
        // Commands are sent only while the dashboard is locked, the clicked view is enabled and
        // sensor data is present.
        if (!config.getDashboardUnlocked() && view.isEnabled() && config.getSensorData() != null)
        {
            int id = view.getId();
            if (id == R.id.imbLawnMowerHome) {
                EventBus.getDefault().post(new SensorPssSwitchEvent(sensorId, false));
                config.setCheckedOverride(false);
                config.setIgnoreOnce(true);
                // Each command sets an override for instant feedback, skips the next data event
                // and opens a 10000 ms window before sensor updates may clear the override.
                ignoreUntilMillis = System.currentTimeMillis() + 10000;
            } else if (id == R.id.imbLawnMowerMowing) {
                EventBus.getDefault().post(new SensorPssSwitchEvent(sensorId, true));
                config.setCheckedOverride(true);
                config.setIgnoreOnce(true);
                ignoreUntilMillis = System.currentTimeMillis() + 10000;
            } else if (id == R.id.imbLawnMowerSchedule) {
                // Turning the schedule off also stops mowing if the effective state is mowing.
                // Turning it on leaves mowing unchanged.
                if(config.getScheduleActive()){
                    EventBus.getDefault().post(new SensorPssLawnMowerControlScheduleEvent(sensorId, false));
                    config.setScheduleActiveOverride(false);
                    if(config.getChecked()){
                        EventBus.getDefault().post(new SensorPssSwitchEvent(sensorId, false));
                        config.setCheckedOverride(false);
                    }
                } else {
                    EventBus.getDefault().post(new SensorPssLawnMowerControlScheduleEvent(sensorId, true));
                    config.setScheduleActiveOverride(true);
                }
                config.setIgnoreOnce(true);
                ignoreUntilMillis = System.currentTimeMillis() + 10000;
            } else {
                // Any other view, such as the layout root, is handled as a tap on the tile.
                dispatchOnTap();
            }
        }
    }
}
