/*
 * Handles user actions on a lock tile. Checking or unchecking the lock posts an Unlock or Lock
 * event on the EventBus, a completed long check posts Open, and a tap opens the sensor status
 * unless a command is in flight. Commands are sent only while getDashboardUnlocked is false and
 * sensor data is present, and each marks the config as locking. The listener is subscribed to the
 * bus only while the tile is attached, and it uses sensor data events to finish initializing the
 * config.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.doorlockconfig;

import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.views.doorlockview.DoorlockView;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssDoorlockEvent;
import de.quadato.lupusec.types.DoorlockAction;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class DoorlockTileListener extends TileContainer.TileListener implements DoorlockView.OnLongCheckedListener, CompoundButton.OnCheckedChangeListener {
    public final DoorlockConfig config;

    public DoorlockTileListener(@NonNull DoorlockConfig config) {
        this.config = config;
    }

    @Override
    public void onAttachedChanged(@NonNull TileContainer tileContainer, boolean isAttached) {
        if (isAttached) {
            // Registers after the base handling on attach and unregisters before it on detach; the
            // isRegistered checks stop repeated calls from registering twice.
            super.onAttachedChanged( tileContainer, isAttached );
            if(!EventBus.getDefault().isRegistered( this )) {
                EventBus.getDefault().register( this );
            }
        } else {
            if (EventBus.getDefault().isRegistered( this )) {
                EventBus.getDefault().unregister( this );
            }
            super.onAttachedChanged( tileContainer, isAttached );
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!this.config.getDashboardUnlocked() && config.getSensorData() != null)
        {
            ViewGroup tileContainer = getTileContainer();
            if (tileContainer != null) {
                // ClearLockingRunnable, posted on the tile, clears locking again 7250 ms later;
                // without a tile container the flag is left untouched, but the command is still
                // sent.
                this.config.setLocking( true );
                tileContainer.postDelayed( new ClearLockingRunnable(this.config), 7250L);
            }
            EventBus.getDefault().post( new SensorPssDoorlockEvent( this.config.getSensorData().getSensorId(),
                    isChecked
                            ? DoorlockAction.Unlock
                            : DoorlockAction.Lock ) );
        }
    }

    @Override
    public void onLongCheck(@NonNull DoorlockView v) {
        if (!this.config.getDashboardUnlocked() && config.getSensorData() != null)
        {
            // This path posts no timed clear, so locking stays set until another setLocking call
            // or setSensorData resets it.
            this.config.setLocking( true );
            EventBus.getDefault().post( new SensorPssDoorlockEvent( this.config.getSensorData().getSensorId(),
                    DoorlockAction.Open ) );
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void handleSensorDataChangedEvent(@NonNull SensorDataChangedEvent event) {
        // Runs on a background thread and acts only until the config is initialized. A sensor that
        // is found is attached, and the config is marked initialized once that sensor has updated
        // successfully, after which later events are ignored.
        if (!config.getInitialized()) {
            ISensorData sensor = event.getSensorData( getSensorId() );
            if (sensor != null) {
                config.setSensorData( sensor );
                if (sensor.updatedSuccessfully()) {
                    config.setInitialized();
                }
            }
        }
    }

    @Override
    public void onTap(@NonNull TileContainer tileContainer, String sensorId) {
        // Tapping while a command is in flight does not navigate away from the dashboard.
        if(!config.getIsLocking()) {
            EventBus.getDefault().post( new FragmentInteractionEvent( "GotoSensorStatus", sensorId ) );
        }
    }

    public static class ClearLockingRunnable implements Runnable {

        public final DoorlockConfig config;

        public ClearLockingRunnable(DoorlockConfig config) {
            this.config = config;
        }

        @Override
        public void run()
        {
            this.config.setLocking( false );
        }
    }
}
