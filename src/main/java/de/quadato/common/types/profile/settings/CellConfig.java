/*
 * Base for one dashboard cell: it holds a sensor id, a grid position, spans and span limits, and
 * exposes them as data-binding properties. GenerateLayoutParams turns these fields into
 * DashboardView layout params. setSize and setInitialized call notifyChange only when a value
 * actually changes, so bound views refresh without redundant updates. Equality and hashing use
 * only the sensor id. Subclasses supply the cell's view through createView.
 */
package de.quadato.common.types.profile.settings;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.events.UnlockDashboardEvent;
import de.quadato.common.types.OrientationProvider;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.dashboard.DashboardView;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public abstract class CellConfig extends BaseObservable implements ICellConfig {
    private static final long serialVersionUID = 1337133789755468249L;

    /**
     * Transient, so default Java serialization skips these flags and they come back false after
     * deserialization.
     */
    public transient boolean initialized;
    public transient boolean ignoreOnce;

    /**
     * -1 marks an unplaced cell; GenerateLayoutParams sets a position only when both column and
     * row differ from -1.
     */
    private int column = -1;
    private int row = -1;
    private int colSpan = 1;
    private int rowSpan = 1;
    private int minColSpan = 1;
    private int minRowSpan = 1;
    private int maxColSpan = 8;
    private int maxRowSpan = 8;
    /**
     * 0 means no aspect ratio; only a nonzero value is passed to the layout params.
     */
    private float aspect = 0.0f;

    @Nullable
    private final String sensorId;

    public CellConfig(@Nullable final String sensorId) {
        this.sensorId = sensorId;
    }

    public static ViewGroup.LayoutParams GenerateLayoutParams(final CellConfig config) {
        final DashboardView.LayoutParams params = new DashboardView.LayoutParams();

        if (config.aspect != 0.0f) {
            params.setAspect(config.aspect);
        }

        params.setMinColSpan(config.minColSpan);
        params.setMinRowSpan(config.minRowSpan);

        params.setMaxColSpan(config.maxColSpan);
        params.setMaxRowSpan(config.maxRowSpan);

        params.setSize(config.colSpan, config.rowSpan);

        if (config.column != -1 && config.row != -1) {
            params.setPosition(config.column, config.row);
        }

        return params;
    }

    @NonNull
    public static String[] SplitStatusText(@NonNull final String text) {
        // The result always has two entries, and an entry stays empty when there is nothing for
        // it. With "12.5 km h" split at spaces, the first word "12.5" goes to index 0 and the
        // rest, rejoined with single spaces as "km h", goes to index 1.
        final String[] parts = new String[]{"", ""};

        final String[] subParts = StringUtil.Split(text, " ");

        if (subParts.length > 0) {
            parts[0] = subParts[0];
        }

        if (subParts.length > 1) {
            final String[] subString = new String[subParts.length - 1];
            System.arraycopy(subParts, 1, subString, 0, subParts.length - 1);

            parts[1] = StringUtil.Join(" ", subString);
        }

        return parts;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;

        if (o instanceof CellConfig) {
            final CellConfig that = (CellConfig) o;

            // Only sensor ids are compared, so two cells for the same sensor are equal whatever
            // their position or span, and two cells with null ids are equal too.
            return Objects.equals(getSensorId(), that.getSensorId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sensorId);
    }

    public abstract View createView(final Context context);

    @Bindable
    @Nullable
    public String getSensorId() {
        return sensorId;
    }

    @Bindable
    public int getColumnSpan() {
        return colSpan;
    }

    @Bindable
    public final boolean getDashboardUnlocked() {
        // The unlocked state is not stored here; it is true while an UnlockDashboardEvent is held
        // as a sticky event on the default bus.
        return (null != EventBus.getDefault().getStickyEvent(UnlockDashboardEvent.class));
    }

    @Bindable
    public final boolean getInitialized() {
        return initialized;
    }

    public int getMaxColumnSpan() {
        return maxColSpan;
    }

    public int getMaxRowSpan() {
        return maxRowSpan;
    }

    public int getMinColumnSpan() {
        return minColSpan;
    }

    public int getMinRowSpan() {
        return minRowSpan;
    }

    @Bindable
    public int getRowSpan() {
        return rowSpan;
    }

    public boolean isIgnoreOnce() {
        return ignoreOnce;
    }

    public void setAspect(final float aspect) {
        this.aspect = aspect;
    }

    public void setColumn(final int column) {
        this.column = column;
    }

    public void setIgnoreOnce(final boolean once) {
        ignoreOnce = once;
    }

    public void setInitialized() {
        // Only the first call flips the flag and notifies; later calls do nothing.
        if (!initialized) {
            initialized = true;

            notifyChange();
        }
    }

    /**
     * @param maxColSpan how many columns can this cell span
     * @param maxRowSpan how many rows can this cell span
     */
    public void setMaxSpan(@Nullable final Integer maxColSpan, final Integer maxRowSpan) {
        // Each maximum is raised to at least the current minimum: with minColSpan 2, setMaxSpan(1,
        // null) stores 2. Call setMinSpan first if the new minimum should apply here; a null
        // argument leaves that limit unchanged.
        if (maxColSpan != null) {
            this.maxColSpan = Math.max(maxColSpan, minColSpan);
        }

        if (maxRowSpan != null) {
            this.maxRowSpan = Math.max(maxRowSpan, minRowSpan);
        }
    }

    /**
     * @param minColSpan how many column must this cell span
     * @param minRowSpan how many rows must this cell span
     */
    public void setMinSpan(@Nullable final Integer minColSpan, final Integer minRowSpan) {
        // Each minimum is raised to at least 1, so setMinSpan(0, 3) stores 1 and 3. A null
        // argument leaves that limit unchanged.
        if (minColSpan != null) {
            this.minColSpan = Math.max(minColSpan, 1);
        }

        if (minRowSpan != null) {
            this.minRowSpan = Math.max(minRowSpan, 1);
        }
    }

    /**
     * Unlike setSize, this does not call notifyChange, so bound views are not told about a move.
     */
    public void setPosition(final int col, final int row) {
        this.column = col;
        this.row = row;
    }

    public void setRow(final int row) {
        this.row = row;
    }

    public void setSize(final int colSpan, final int rowSpan) {
        // One notifyChange covers both spans, and it is skipped when neither span changed.
        boolean notify = false;

        if (this.colSpan != colSpan) {
            this.colSpan = colSpan;
            notify = true;
        }

        if (this.rowSpan != rowSpan) {
            this.rowSpan = rowSpan;
            notify = true;
        }

        if (notify) {
            notifyChange();
        }
    }

    @Override
    public int getColumn() {
        return column;
    }

    @Override
    public int getRow() {
        return row;
    }

    public final boolean isMobile() {
        final Activity currentActivity = ApplicationContextProvider.GetCurrentActivity();

        // Returns false when there is no current activity (instanceof is false for null) or when
        // the activity does not implement OrientationProvider.
        return (currentActivity instanceof OrientationProvider)
                && ((OrientationProvider) currentActivity).isMobile();
    }
}
