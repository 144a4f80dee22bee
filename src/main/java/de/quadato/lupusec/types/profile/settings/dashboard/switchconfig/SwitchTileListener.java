/*
 * Turns a switch tile's input into EventBus events and keeps the tile's SwitchConfig in step with
 * sensor updates. It is registered on the default EventBus only while its container is attached. A
 * user action posts a switch, timed switch or trigger event, sets the config's override and
 * ignoreOnce flag, and opens a 10 second window. Later SensorDataChangedEvents are skipped until
 * that window has passed; the first successful update after it clears the overrides, so the tile
 * shows the sensor's reported state again.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.switchconfig;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSwitchEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSwitchForEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssTriggerEvent;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tile listener of a switch tile.
 * Posts switch, trigger and click actions as events and refreshes the {@code config}
 * from sensor data updates.
 */
class SwitchTileListener extends TileContainer.TileListener implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {
    public static final String TAG = SwitchTileListener.class.getSimpleName();

    public final @NonNull
    SwitchConfig config;
    public final String sensorId;

    /**
     * Time until which sensor updates do not clear the overrides; 0 means no interaction is
     * pending.
     */
    public long lastInteractionTime = 0;

    public SwitchTileListener(@NonNull SwitchConfig config) {
        super();
        this.config = config;
        this.sensorId = config.getSensorId();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSensorDataChangedEvent(@NonNull SensorDataChangedEvent event) {
        // Until the config is initialized, each event may supply the sensor; as in createView,
        // initialization waits for a successful update.
        if (!config.getInitialized()) {
            @Nullable ISensorData sensorData = event.getSensorData(sensorId);
            if (sensorData != null) {
                this.config.setSensorData(sensorData);
                if (sensorData.updatedSuccessfully()) {
                    this.config.setGardena(SensorType.GardenaProperty.isOwnedBy(sensorData));
                    this.config.setInitialized();
                }
                this.config.updateTexts();
            }
        } else if (!this.config.getDashboardUnlocked()) {
            // While the dashboard is locked, the first update after an interaction is skipped.
            // Example: a toggle at time t sets lastInteractionTime to t + 10000. Updates before
            // then do nothing, and the first successful one after it clears the overrides and
            // resets the time to 0. With no interaction pending, only an event in which this
            // sensor changed clears them.
            if (this.config.isIgnoreOnce()) {
                this.config.setIgnoreOnce(false);
            } else if (System.currentTimeMillis() > lastInteractionTime) {
                if (event.hasChanged(sensorId) || lastInteractionTime != 0) {
                    @Nullable ISensorData sensorData = event.getSensorData(sensorId);
                    if (sensorData != null && sensorData.updatedSuccessfully()) {
                        lastInteractionTime = 0;
                        this.config.clear();
                    }
                }
            }
        }
    }

    @Override
    public void onAttachedChanged(@NonNull TileContainer container, boolean attached) {
        // Overrides are dropped both on attach and on detach; the isRegistered checks avoid
        // registering twice, which EventBus rejects.
        this.config.clear();

        if (attached) {
            super.onAttachedChanged(container, true);
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            super.onAttachedChanged(container, false);
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
        // Input is ignored while the dashboard is unlocked.
        if (!this.config.getDashboardUnlocked()) {
            // A 2-row tile has no sequence bar and posts a plain switch; its Gardena toast states
            // 60 minutes.
            if (this.config.getRowSpan() == 2) {
                EventBus.getDefault().post(new SensorPssSwitchEvent(sensorId, isChecked));
                if (this.config.getIsGardena() && isChecked) {
                    String fmt = Strings.Get(R.string.switch_on_for_fmt, "60 " + Strings.Get(R.string.unit_minutes));
                    ToastCompat.makeText(button.getContext(), fmt, Toast.LENGTH_SHORT).show();
                }
            } else {
                // On a 3-row tile a Gardena switch-on is posted with the config's span. Otherwise
                // a non-zero span posts a timed switch-on, and a zero span posts a plain switch.
                TimeSpan ts = this.config.getTimeSpan();
                if (this.config.getIsGardena()) {
                    if (isChecked) {
                        EventBus.getDefault().post(new SensorPssSwitchForEvent(sensorId, true, ts));
                        showSwitchDuration(button.getContext(), ts);
                    } else {
                        EventBus.getDefault().post(new SensorPssSwitchEvent(sensorId, false));
                    }
                } else if (ts.getTotalSeconds() > 0) {
                    EventBus.getDefault().post(new SensorPssSwitchForEvent(sensorId, true, ts));
                    showSwitchDuration(button.getContext(), ts);

                } else {
                    EventBus.getDefault().post(new SensorPssSwitchEvent(sensorId, isChecked));
                }
            }
            // The new state shows at once as an override; ignoreOnce and the 10 second window keep
            // incoming updates from clearing it too early.
            this.config.setChecked(isChecked);
            this.config.setIgnoreOnce(true);
            lastInteractionTime = System.currentTimeMillis() + 10000;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.triSwich) {
            if (!this.config.getDashboardUnlocked()) {
                EventBus.getDefault().post(new SensorPssTriggerEvent(sensorId));
                this.config.setIgnoreOnce(true);
                lastInteractionTime = System.currentTimeMillis() + 10000;
            }
        } else {
            if (!this.config.getDashboardUnlocked()) {
                EventBus.getDefault().post(new FragmentInteractionEvent("GotoSensorStatus", sensorId));
            }
        }
    }

    /**
     * Formats like SwitchConfigView.showSequenceSpan but from the span's total seconds, so 1800
     * seconds shows 30 minutes; without a context nothing is shown.
     */
    public static void showSwitchDuration(Context ctx, TimeSpan ts) {
        if (ctx != null) {
            int seconds = (int) ts.getTotalSeconds();
            String fmt = Strings.Get(R.string.unit_seconds);
            if (ts.getHours() > 3) {
                fmt = Strings.Get(R.string.unit_hours);
                seconds = (int) ts.getTotalHours();
            } else if (seconds > 100) {
                fmt = Strings.Get(R.string.unit_minutes);
                seconds = (int) ts.getTotalMinutes();
            }

            ToastCompat.makeText(ctx, Strings.Get(R.string.switch_on_for_fmt, seconds + " " + fmt), Toast.LENGTH_SHORT).show();
        }
    }
}
