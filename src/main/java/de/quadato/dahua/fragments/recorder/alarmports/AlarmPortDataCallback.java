/*
 * Supplies the diff rules for the alarm port list: a port is the same item only when it is the
 * very same object, and its contents never count as changed.
 */
package de.quadato.dahua.fragments.recorder.alarmports;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.databinding.DiffObservableList;

import java.util.Objects;

class AlarmPortDataCallback implements DiffObservableList.Callback<AlarmPortInfo> {

    public final static DiffObservableList.Callback<AlarmPortInfo> callback = new AlarmPortDataCallback();

    @Override
    public boolean areItemsTheSame(@Nullable AlarmPortInfo oldItem, @Nullable AlarmPortInfo newItem) {
        // AlarmPortInfo does not override equals, so this is a reference check and newly built
        // ports never match old ones.
        return Objects.equals(oldItem, newItem);
    }

    @Override
    public boolean areContentsTheSame(@NonNull AlarmPortInfo oldItem, @NonNull AlarmPortInfo newItem) {
        // Contents are always treated as unchanged.
        return true;
    }
}
