/*
 * Drives a dashboard tile that shows one sensor's newest history entry and, for door contacts or
 * motion sensors, an open/closed or motion/ok status. createView builds the tile, a LogConfigView
 * bound to this object and a LogTileListener, then binds the sensor from SensorDataProvider when
 * it is present. setSensorData hooks the nested EventLogAdapterOnGetListener onto the sensor, the
 * provider and the history adapter. Sensor changes update the status and call refresh, which posts
 * a history update. The adapter's result either publishes the newest entry or schedules another
 * poll while refreshCounter allows it.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.logconfig;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;

import de.quadato.common.Strings;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.sensorhistory.ISensorEventEntry;
import de.quadato.lupusec.core.adapter.sensorhistory.ISensorHistoryAdapter;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class LogConfig extends CellConfig {
    private final static long serialVersionUID = 594000009416751L;

    /**
     * Transient state is rebuilt from sensor data rather than serialized; a null boxed value means
     * "not known yet", and the getters turn it into a default.
     */
    public transient ISensorEventEntry logEntry;
    public transient Boolean hasMotion;
    public transient Boolean isOpen;
    public transient String status;
    public transient Integer numColumns;
    public transient Boolean isPir;
    public transient Boolean isDoorContact;
    /**
     * The only field here that is serialized with the config.
     */
    private String name;

    public transient ISensorData sensorData;
    public transient SensorDataProvider sensorDataProvider;
    public transient ISensorHistoryAdapter historyAdapter;
    public transient EventLogAdapterOnGetListener onGetListener;

    public transient Handler handler;
    /**
     * Remaining re-polls after the history reports no change; refresh sets it to 3, and createView
     * and onDataChange reset it to 0.
     */
    public transient AtomicInteger refreshCounter;
    private transient Runnable historyUpdate;

    public LogConfig(@NonNull String sensorId) {
        super(sensorId);
        // Default tile is 2x2 and square; it may shrink to 1x1 but never grow past 2x2.
        setSize(2, 2);
        setMinSpan(1, 1);
        setMaxSpan(2, 2);
        setAspect(1.0f);
    }

    @AnyThread
    public void refresh() {
        // Does nothing before createView has made the handler, and for tiles one column wide;
        // refreshCounter is created together with the handler, so it is never null here.
        if (handler != null && sensorData != null && historyAdapter != null && getColumnSpan() > 1) {
            // Allow a few more polls while the history has not changed yet
            refreshCounter.set(3);
            // Removing first collapses repeated refresh calls into one pending update and also
            // cancels a delayed retry from onDataUnchanged.
            handler.removeCallbacks(getHistoryUpdate());
            handler.post(getHistoryUpdate());
        }
    }

    /**
     * The Runnable is created once and reused, because removeCallbacks only finds posts of the
     * same instance.
     */
    private Runnable getHistoryUpdate() {
        if (historyUpdate == null)
            historyUpdate = () -> historyAdapter.update();
        return historyUpdate;
    }

    @Override
    public View createView(@NonNull Context context) {
        if (context == null)
            throw new IllegalArgumentException("context is null");

        TileContainer container;

        // Cleared so a new view's column count falls back to the current column span until a
        // layout change sets it.
        numColumns = null;

        container = (TileContainer) LayoutInflater
                .from(context)
                .inflate(R.layout.cellview_empty, null, false);

        if (container != null) {
            container.setSensorId(getSensorId());
            container.setTag(this);

            TileContainer.TileListener listener = new LogTileListener(this);

            View view = new LogConfigView(context, this);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            container.setTileListener(listener);

            // The no-argument Handler uses the looper of the thread that calls createView.
            if (handler == null)
                handler = new Handler();

            // Reset to 0 so retries left over from an earlier view do not keep polling.
            if (refreshCounter == null)
                refreshCounter = new AtomicInteger(0);
            else
                refreshCounter.set(0);

            ISensorData sensordata = SensorDataProvider.GetSensorById(getSensorId());

            if (sensordata != null) {
                setSensorData(sensordata);

                // Only a successfully updated sensor marks the tile initialized; otherwise
                // LogTileListener keeps trying to bind it from later SensorDataChangedEvents.
                if (sensordata.updatedSuccessfully())
                    setInitialized();
            }
        }

        return container;
    }

    /**
     * Comparing a boolean with a null field counts as a change, so the first call always notifies
     * and sets the status text.
     */
    public final void setHasMotion(boolean hasMotion) {
        if (!Objects.equals(hasMotion, this.hasMotion)) {
            this.hasMotion = hasMotion;
            notifyPropertyChanged(BR.hasMotion);
            setStatus(Strings.Get(this.hasMotion ? R.string.motion : R.string.ok));
        }
    }

    public final void setIsOpen(boolean isOpen) {
        if (!Objects.equals(isOpen, this.isOpen)) {
            this.isOpen = isOpen;
            notifyPropertyChanged(BR.isOpen);
            setStatus(Strings.Get(this.isOpen ? R.string.open : R.string.closed));
        }
    }

    public final void setLogEntry(ISensorEventEntry entry) {
        if (!Objects.equals(entry, logEntry)) {
            logEntry = entry;
            notifyPropertyChanged(BR.logEntry);
        }
    }

    public final void setName(String name) {
        if (!StringUtil.Equals(name, this.name)) {
            this.name = name;
            notifyPropertyChanged(BR.name);
        }
    }

    public final void setStatus(String status) {
        if (!StringUtil.Equals(status, this.status)) {
            this.status = status;
            notifyPropertyChanged(BR.status);
        }
    }

    public void setNumColumns(Integer numColumns) {
        // The effective value is captured first, so a notification fires only when the shown count
        // changes: with numColumns null and column span 2, calling setNumColumns(2) stores 2 but
        // notifies nothing.
        int prev = getNumColumns();

        if (!Objects.equals(this.numColumns, numColumns)) {
            this.numColumns = numColumns;

            if (getNumColumns() != prev)
                notifyPropertyChanged(BR.numColumns);
        }
    }

    /**
     * The listener is detached from the previous sensor before the derived flags, entry and status
     * are cleared, so a sensor of another kind keeps no stale state.
     */
    public void setSensorData(ISensorData sensorData) {
        if (this.sensorData != null)
            if (onGetListener != null)
                this.sensorData.removeOnPropertyChangedCallback(onGetListener);

        isPir = null;
        isDoorContact = null;
        logEntry = null;
        status = null;

        this.sensorData = sensorData;

        if (this.sensorData != null) {
            if (onGetListener == null)
                onGetListener = new EventLogAdapterOnGetListener(this);

            // The history adapter is looked up only while none is held, and it receives the same
            // listener that watches the sensor.
            if (historyAdapter == null)
            {
                historyAdapter = (ISensorHistoryAdapter) SensorDataProvider.GetAdapter(this.sensorData.getSensorId());

                if (historyAdapter != null)
                    historyAdapter.setOnGetListener(onGetListener);
            }

            setName(this.sensorData.getDisplayedName());
            isPir = SensorType.PIRProperty.isOwnedBy(this.sensorData);
            isDoorContact = SensorType.DoorContactProperty.isOwnedBy(this.sensorData);

            if (historyAdapter != null)
                logEntry = historyAdapter.getLast();

            // Fields are assigned directly rather than through the setters; the single BR._all at
            // the end notifies every binding at once.
            if (getIsDoorContact())
            {
                isOpen = this.sensorData.getIsOpen();
                status = Strings.Get(isOpen ? R.string.open : R.string.closed);
            }
            else if (getIsPir())
            {
                hasMotion = this.sensorData.getMotion();
                status = Strings.Get(hasMotion ? R.string.motion : R.string.ok);
            }

            this.sensorData.addOnPropertyChangedCallback(onGetListener);

            // Registered only once per config, because sensorDataProvider stays set after the
            // first bound sensor.
            if (sensorDataProvider == null) {
                sensorDataProvider = SensorDataProvider.GetInstance();
                sensorDataProvider.addOnPropertyChangedCallback(onGetListener);
            }

            // History is polled only once the provider reports its sensors ready.
            if (SensorDataProvider.IsSensorsReady())
                refresh();
        }

        notifyPropertyChanged(BR._all);
    }

    @Bindable
    public boolean getHasMotion() {
        // Boolean getters map null to false, so the bindings never see null.
        return MiscUtil.GetValueOrDefault(hasMotion, false);
    }

    @Bindable
    public boolean getIsDoorContact() {
        return MiscUtil.GetValueOrDefault(isDoorContact, false);
    }

    @Bindable
    public boolean getIsOpen() {
        return MiscUtil.GetValueOrDefault(isOpen, false);
    }

    @Bindable
    public boolean getIsPir() {
        return MiscUtil.GetValueOrDefault(isPir, false);
    }

    @Bindable
    @Nullable
    public ISensorEventEntry getLogEntry() {
        return logEntry;
    }

    @NonNull
    @Bindable
    public String getName() {
        return MiscUtil.GetValueOrDefault(name, "");
    }

    @Bindable
    public int getNumColumns() {
        // Falls back to the tile's column span when no explicit count is set.
        return MiscUtil.GetValueOrDefault(numColumns, getColumnSpan());
    }

    @Bindable
    public int getSensorType() {
        // 0 when no sensor is bound.
        return sensorData == null ? 0 : sensorData.getType();
    }

    @NonNull
    @Bindable
    public String getStatus() {
        return MiscUtil.GetValueOrDefault(status, "");
    }

    /**
     * One object serves as both the data-binding callback for the sensor and provider and the
     * history adapter's listener, and works on the config it was created for.
     */
    public static class EventLogAdapterOnGetListener extends Observable.OnPropertyChangedCallback implements IAdapter.OnGetListener {

        public final LogConfig config;

        public EventLogAdapterOnGetListener(LogConfig config) {
            this.config = config;
        }

        @Override
        public void onDataChange() {
            // New history data ends any remaining retries.
            config.refreshCounter.set(0);

            if (config.historyAdapter != null)
                config.setLogEntry(config.historyAdapter.getLast());
        }

        @Override
        public void onDataUnchanged() {
            // Poll the history again while retries remain
            if (config.refreshCounter.getAndDecrement() > 0) {
                if (config.handler != null)
                    config.handler.postDelayed(config.getHistoryUpdate(), 400);
                else
                    config.refreshCounter.set(0);
            }
        }

        @Override
        public void onBeforeGet() {

        }

        @Override
        public void onPropertyChanged(Observable observable, int i) {

            // The two sources are told apart by equality: the bound sensor, or the provider's
            // single instance.
            if (Objects.equals(observable, config.sensorData)) {
                // Only the property that matches the sensor's kind is handled; any other property
                // id is ignored.
                if (config.getIsDoorContact() && i == BR.isOpen) {
                    config.setIsOpen(((ISensorData) observable).getIsOpen());
                    config.refresh();
                } else if (config.getIsPir() && i == BR.motion) {
                    config.setHasMotion(((ISensorData) observable).getMotion());
                    config.refresh();
                }
            } else if (Objects.equals(observable, SensorDataProvider.GetInstance())) {
                // BR._all from the provider means everything changed. Door contacts and motion
                // sensors are re-read by their kind.
                if (i == BR._all && config.sensorData != null) {
                    if (config.getIsDoorContact())
                        config.setIsOpen(config.sensorData.getIsOpen());
                    else if (config.getIsPir())
                        config.setHasMotion(config.sensorData.getMotion());

                    config.refresh();
                }
            }
        }
    }
}
