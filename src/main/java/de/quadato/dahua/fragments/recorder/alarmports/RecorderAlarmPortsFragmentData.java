/*
 * Exposes the shared alarm port list to data binding as read-only observable views. It also holds
 * the item binding that renders each port with the item layout and passes this object as the extra
 * data variable. It implements the list diff callback too, comparing contents by index and state.
 */
package de.quadato.dahua.fragments.recorder.alarmports;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import de.quadato.common.collections.databinding.DiffObservableList;
import de.quadato.common.collections.databinding.ItemBinding;
import de.quadato.common.collections.databinding.ReadOnlyObservableCollection;
import de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.dahua.BR;
import de.quadato.dahua.R;

import java.util.Objects;

public class RecorderAlarmPortsFragmentData extends BaseObservable implements DiffObservableList.Callback<AlarmPortInfo> {

    private final ReadOnlyObservableCollection<AlarmPortInfo> alarmPortCollection;
    private final ReadOnlyObservableList<AlarmPortInfo> items;
    private final ItemBinding<AlarmPortInfo> itemBinding;

    public RecorderAlarmPortsFragmentData(DiffObservableList<AlarmPortInfo> alarmPorts) {
        // Both views wrap the same DiffObservableList that the fragment updates, so binding sees
        // each update without a copy being made here.
        alarmPortCollection = CollectionsUtil.GetReadOnlyObservableCollection(alarmPorts);
        items = CollectionsUtil.GetReadOnlyObservableList(alarmPortCollection);
        itemBinding = ItemBinding.<AlarmPortInfo>of(BR.alarmport, R.layout.recorder_alarmports_screen_item)
                                 .bindExtra(BR.data, this);
    }

    @Override
    public boolean areItemsTheSame(@Nullable AlarmPortInfo oldItem, @Nullable AlarmPortInfo newItem) {
        return Objects.equals(oldItem, newItem);
    }

    @Override
    public boolean areContentsTheSame(@NonNull AlarmPortInfo oldItem, @NonNull AlarmPortInfo newItem) {
        // Equal when both are the same object, or when both index and state match; for example,
        // two copies of port 3 with state true count as unchanged.
        return oldItem == newItem || (oldItem.index == newItem.index && oldItem.state == newItem.state);
    }

    @Bindable
    public @NonNull ItemBinding<AlarmPortInfo> getItemBinding() {
        return itemBinding;
    }

    @Bindable
    public @NonNull ReadOnlyObservableList<AlarmPortInfo> getItems() {
        return items;
    }

}
