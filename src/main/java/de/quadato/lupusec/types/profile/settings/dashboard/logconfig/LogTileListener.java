/*
 * Handles tile events for one LogConfig. Layout changes pass the dashboard column span to the
 * config, and locking the dashboard clears it again. Taps while the dashboard is locked post a
 * navigation event. Attaching the tile registers this listener on the default EventBus and
 * detaching unregisters it. Until the config is initialized, sensor events are used to bind its
 * data; afterwards they only trigger refresh.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.logconfig;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.views.dashboard.DashboardView;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class LogTileListener extends TileContainer.TileListener {
    public static final String className = LogTileListener.class.getSimpleName();

    public final LogConfig config;
    public final String sensorId;

    public LogTileListener(@NonNull LogConfig config) {
        this.config = config;

        // The id is captured once, so later events are matched against the sensor the tile was
        // created for.
        this.sensorId = this.config.getSensorId();
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ViewGroup parent = getTileContainer();

        if (parent != null) {
            // When the container sits inside a RelativeLayout, the dashboard layout params are
            // read from that wrapper; the cast expects DashboardView.LayoutParams there.
            if (parent.getParent() instanceof RelativeLayout)
                parent = (RelativeLayout) parent.getParent();

            DashboardView.LayoutParams params = (DashboardView.LayoutParams) parent.getLayoutParams();
            config.setNumColumns(params.getColSpan());
        }
    }

    @Override
    public void onTap(@NonNull TileContainer container, String sensorId) {
        // Taps are ignored while the dashboard is unlocked.
        if (!config.getDashboardUnlocked()) {
            EventBus.getDefault().post(new FragmentInteractionEvent("GotoSensorStatus", sensorId));
        }
    }

    @Override
    public void onAttachedChanged(@NonNull TileContainer container, boolean isAttached) {
        if (isAttached) {
            super.onAttachedChanged(container, true);

            // The check prevents registering twice, which EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            // Unregistering before the base class handles the detach stops events from reaching a
            // tile that is leaving the window.
            super.onAttachedChanged(container, false);
        }
    }

    @Override
    public void onDashboardUnlocked(@NonNull TileContainer container) {
        super.onDashboardUnlocked(container);
    }

    @Override
    public void onDashboardLocked(@NonNull TileContainer container) {
        super.onDashboardLocked(container);

        // Clearing the override makes getNumColumns follow the column span again.
        config.setNumColumns(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSensorDataChangedEvent(@NonNull SensorDataChangedEvent event) {
        // Once initialized, only events that changed this sensor refresh the tile; before that,
        // every event is a chance to bind the sensor's data.
        if (config.getInitialized()) {
            if (event.hasChanged(sensorId)) {
                ApplicationContextProvider.RunOnUiThread(config::refresh, true);
            }
        } else {
            ISensorData sensor = event.getSensorData(sensorId);

            if (sensor != null) {
                config.setSensorData(sensor);

                if (sensor.updatedSuccessfully()) {
                    // As in createView, the tile becomes initialized only after a successful
                    // sensor update, and it refreshes only if the provider's sensors are ready.
                    config.setInitialized();

                    if (SensorDataProvider.IsSensorsReady())
                        ApplicationContextProvider.RunOnUiThread(config::refresh, true);
                }
            }
        }
    }
}
