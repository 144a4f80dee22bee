/*
 * Read-only contract for a dashboard cell: its sensor id, grid anchor, spans and span limits, plus
 * unlock and initialized flags that data binding can observe.
 */
package de.quadato.common.types.profile.settings;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;

import java.io.Serializable;

public interface ICellConfig extends Observable, Serializable {
    @Bindable
    @Nullable
    String getSensorId();

    int getColumnSpan();

    @Bindable
    boolean getDashboardUnlocked();

    @Bindable
    boolean getInitialized();

    int getMaxColumnSpan();

    int getMaxRowSpan();

    int getMinColumnSpan();

    int getMinRowSpan();

    int getRowSpan();

    int getColumn();

    int getRow();
}
