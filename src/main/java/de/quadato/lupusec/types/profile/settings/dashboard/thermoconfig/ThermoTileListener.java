/*
 * Runs one thermostat dashboard tile. It builds the tile view that fits the tile's grid span and
 * turns taps, slider moves and switch flips into updates of the shared ThermoConfig and into
 * setpoint, switch or schedule events on the default EventBus. It also writes incoming sensor data
 * back into that config. onLayoutChange stores the span in lastColSpan and lastRowSpan and queues
 * an UpdateLayoutRunnable, which rebuilds the content and wires this listener into the new view.
 * The listener is registered on the bus only while the tile is attached. After a user edit,
 * ignoreOnce and ignoreUntil hold back incoming data for about ten seconds, so an older report
 * does not overwrite the edit.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.dashboard.DashboardView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoScheduleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoSetpointEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoSwitchEvent;
import de.quadato.lupusec.views.tilecontainer.TileContainer;
import de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class ThermoTileListener extends TileContainer.TileListener implements View.OnClickListener, View.OnLongClickListener,
        VerticalShutterBar.OnValueChangedListener, SwitchButton.OnCheckedChangeListener {
    /**
     * State shared by every view that UpdateLayoutRunnable builds. The handlers below write the
     * setpoint, switch states, status index and override flag into it.
     */
    public final ThermoConfig thermoConfig;
    public final String sensorId;
    /**
     * Last span seen by onLayoutChange. It is -1 until the first layout, so the first real span
     * always counts as a change and triggers a build. onClick and onLongClick branch on
     * lastRowSpan.
     */
    public int lastColSpan = -1;
    public int lastRowSpan = -1;

    public ThermoTileListener(@NonNull ThermoConfig thermoConfig) {
        this.thermoConfig = thermoConfig;
        this.sensorId = thermoConfig.getSensorId();
    }

    /**
     * Wall-clock time in ms before which sensor updates are not applied after a user edit. 0 means
     * no edit is pending. A non-zero value that has expired also lets the next event through even
     * when this sensor is not marked as changed.
     */
    public long ignoreUntil = 0;

    /**
     * Delivered on the main thread. Until the config is initialized, any event that carries data
     * for this sensor is stored and the layout is rebuilt with the last span. Initialization is
     * marked only when the data reports a successful update, so a failed first read is tried again
     * on the next event. After that, updates are skipped while the slider is being dragged
     * (override) or the dashboard is unlocked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSensorDataChangedEvent(@NonNull SensorDataChangedEvent event) {
        if (!this.thermoConfig.getInitialized()) {
            // Initialize
            ISensorData sensorData = event.getSensorData(this.sensorId);
            if (sensorData != null) {
                this.thermoConfig.setSensorData(sensorData);
                if (sensorData.updatedSuccessfully()) {
                    this.thermoConfig.setInitialized();
                }
                this.thermoConfig.refreshDisplayText();
                new UpdateLayoutRunnable(this, lastColSpan, lastRowSpan).run();
            }
        } else if (!this.thermoConfig.isOverrideEnabled() && !this.thermoConfig.getDashboardUnlocked()) {
            // The first event after a user edit is dropped, and the flag is reset so that only one
            // is dropped.
            if (this.thermoConfig.isIgnoreOnce()) {
                this.thermoConfig.setIgnoreOnce(false);
            } else if (System.currentTimeMillis() > this.ignoreUntil && (event.hasChanged(this.sensorId) || this.ignoreUntil != 0)) {
                // Update
                ISensorData sensorData = event.getSensorData(this.sensorId);
                // Only successful data is applied. Example: an edit at t=1000 sets ignoreUntil to
                // 11000. An event at t=12000 is applied even without hasChanged because
                // ignoreUntil is still non-zero, and resetting it to 0 here ends that grace.
                if (sensorData != null && sensorData.updatedSuccessfully()) {
                    ignoreUntil = 0;
                    this.thermoConfig.clear();
                }
            }
        }
    }

    /**
     * Rebuilds the tile content for the column and row span captured when it was created. A
     * one-column tile taller than one row gets the column view. Otherwise rowSpan 1, 2 or 3
     * selects the one-, two- or three-row view, which is also given colSpan. Example: colSpan 2
     * with rowSpan 1 gives ThermoConfig1RowView. Any other rowSpan, such as the initial -1, leaves
     * the container empty.
     */
    public static class UpdateLayoutRunnable implements Runnable {
        public final ThermoTileListener listener;
        public final int colSpan;
        public final int rowSpan;

        public UpdateLayoutRunnable(ThermoTileListener listener, int colSpan, int rowSpan) {
            this.listener = listener;
            this.colSpan = colSpan;
            this.rowSpan = rowSpan;
        }

        @Override
        public void run() {
            if (listener != null) {
                final ViewGroup container = containerOf(listener);
                if (container != null) {
                    // Old children are removed first, so the container holds only the newly built
                    // view.
                    container.removeAllViewsInLayout();
                    if (this.colSpan == 1 && this.rowSpan > 1) {
                        ThermoConfig1ColumnView v = new ThermoConfig1ColumnView(container.getContext(), configOf(listener));
                        // The column view gets click and slider listeners. Only the one-row view
                        // gets a long-click listener, and only the two- and three-row views get
                        // the switch listener.
                        v.setOnClickListener(listener);
                        v.setValueChangedListener(listener);
                        container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    } else {
                        switch (this.rowSpan) {
                            case 1:
                                ThermoConfig1RowView out = new ThermoConfig1RowView(container.getContext(), configOf(listener), this.colSpan);
                                out.setOnClickListener(listener);
                                out.setOnLongClickListener(listener);
                                container.addView(out, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                break;
                            case 2:
                                ThermoConfig2RowView out2 = new ThermoConfig2RowView(container.getContext(), configOf(listener), this.colSpan);
                                out2.setValueChangedListener(listener);
                                out2.setCheckedChangeListener(listener);
                                out2.setOnClickListener(listener);

                                container.addView(out2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                break;
                            case 3:
                                ThermoConfig3RowView out3 = new ThermoConfig3RowView(container.getContext(), configOf(listener), this.colSpan);
                                out3.setValueChangedListener(listener);
                                out3.setCheckedChangeListener(listener);
                                out3.setOnClickListener(listener);
                                container.addView(out3, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                break;
                        }
                    }
                    // Relayout and redraw are needed because the children were swapped outside a
                    // layout pass.
                    container.requestLayout();
                    container.postInvalidate();
                }
            }
        }
    }

    public static TileContainer containerOf(ThermoTileListener listener) {
        return listener.getTileContainer();
    }

    public static ThermoConfig configOf(ThermoTileListener listener) {
        return listener.thermoConfig;
    }

    @Override
    public void onHold(@NonNull TileContainer container, String title) {
        EventBus.getDefault().post(new FragmentInteractionEvent("GotoSensorStatus", title));
    }

    @Override
    public void onTap(@NonNull TileContainer container, String viewId) {
        LinearLayout statusContainer = container.findViewById(R.id.statusContainer);
        if (statusContainer != null) {
            int count = statusContainer.getChildCount();
            int index = this.thermoConfig.getIndex() + 1;
            if (index == count) {
                index = 0;
            }
            this.thermoConfig.setIndex(index);

            // Update Layout
            ApplicationContextProvider.RunOnUiThread(new UpdateLayoutRunnable(this, lastColSpan, lastRowSpan), true);
        }
    }

    @Override
    public void onClick(View v) {
        if (lastRowSpan == 1) {
            dispatchOnTap();
        } else {
            dispatchOnHold();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (lastRowSpan == 1) {
            if (!this.thermoConfig.getDashboardUnlocked()) {
                dispatchOnHold();
            }
        }
        return true;
    }

    @Override
    public void onAttachedChanged(@NonNull TileContainer container, boolean attached) {
        this.thermoConfig.setOverrideEnabled(false);
        this.thermoConfig.clear();
        if (attached) {
            super.onAttachedChanged(container, attached);
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            super.onAttachedChanged(container, attached);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        TileContainer container = getTileContainer();
        if (container != null) {
            ViewParent parent = container.getParent();
            ViewGroup grid = parent instanceof RelativeLayout ? (RelativeLayout) parent : container;
            DashboardView.LayoutParams layout = (DashboardView.LayoutParams) grid.getLayoutParams();
            int colSpan = layout.getColSpan(), rowSpan = layout.getRowSpan();
            if (colSpan != this.lastColSpan || rowSpan != this.lastRowSpan) {
                this.lastColSpan = colSpan;
                this.lastRowSpan = rowSpan;

                // Children are removed at once, and the rebuild is queued on the UI thread.
                container.removeAllViews();
                // Update Layout
                ApplicationContextProvider.RunOnUiThread(new UpdateLayoutRunnable(this, lastColSpan, lastRowSpan), true);
            }
        }
    }

    @Override
    public void onDashboardLocked(@NonNull TileContainer container) {
        super.onDashboardLocked(container);
        container.forceLayout();
    }

    @Override
    public boolean onValueChanged(VerticalShutterBar seekBar, int val, boolean fromUser) {
        if (fromUser) {
            // Sets both guards: ignoreOnce drops the next event, and ignoreUntil holds back
            // updates for 10 s.
            this.thermoConfig.setIgnoreOnce(true);
            // Take 10s
            this.ignoreUntil = System.currentTimeMillis() + 10000;

            if (val == -1) {
                float setPoint = (this.thermoConfig.getSensorData() != null)
                        ? MiscUtil.GetValueOrDefault(this.thermoConfig.getSensorData().getSetpoint(), -1f)
                        : -1f;
                this.thermoConfig.setSetpoint(setPoint);
                this.thermoConfig.setSetpointEnabled(false);

                EventBus.getDefault().post(new SensorPssThermoSwitchEvent(this.sensorId, false));
            } else {
                this.thermoConfig.setSetpointEnabled(true);
                float setPoint = 5f + ((float) val) / 2f;
                this.thermoConfig.setSetpoint(setPoint);

                EventBus.getDefault().post(new SensorPssThermoSetpointEvent(this.sensorId, (int) (setPoint * 100f)));

            }
            seekBar.requestLayout();
        }
        this.thermoConfig.notifyChange();
        return val != -1;
    }

    @Override
    public void onTracking(VerticalShutterBar seekBar, int val) {
        float setPoint = val == -1 ? -1f : 5f + ((float) val) / 2f;
        this.thermoConfig.setSetpoint(setPoint);
    }

    @Override
    public void onStartTracking(VerticalShutterBar seekBar) {
        this.thermoConfig.setOverrideEnabled(true);

        // Scrolling ueber die View deaktivieren
        SnapScrollView ssv = ViewUtil.GetParentViewOfType(SnapScrollView.class, seekBar);
        if (ssv != null) {
            ssv.setScrollingEnabled(false);
        }
    }

    @Override
    public void onStopTracking(VerticalShutterBar seekBar) {
        this.thermoConfig.setSetpoint(null);
        this.thermoConfig.setOverrideEnabled(false);

        SnapScrollView ssv = ViewUtil.GetParentViewOfType(SnapScrollView.class, seekBar);
        if (ssv != null) {
            ssv.setScrollingEnabled(true);
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        if (!thermoConfig.getDashboardUnlocked()) {
            int id = buttonView.getId();
            if (id == R.id.swbSetpoint) {
                this.thermoConfig.setIgnoreOnce(true);
                // Take 10s
                this.ignoreUntil = System.currentTimeMillis() + 10000;

                this.thermoConfig.setSetpointEnabled(isChecked);

                EventBus.getDefault().post(new SensorPssThermoSwitchEvent(this.sensorId, isChecked));
            } else if (id == R.id.swbSchedule) {
                this.thermoConfig.setIgnoreOnce(true);
                // Take 10s
                this.ignoreUntil = System.currentTimeMillis() + 10000;

                this.thermoConfig.setScheduleEnabled(isChecked);

                EventBus.getDefault().post(new SensorPssThermoScheduleEvent(this.sensorId, isChecked));
            }
        }
    }
}
