/*
 * Observable view model for the sensor list screen. It exposes the provider's sensor collection as
 * a read-only list, plus an item binding that gives each row its sensor and this object. It tracks
 * the selected sensor name and passes row and edit clicks to listeners the host registers.
 * visibleItems is an empty list until setReady points it at the provider data and notifies the
 * items property so bound lists reload.
 */
package de.quadato.lupusec.fragments.xt.sensors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;
import androidx.databinding.ObservableArrayList;

import de.quadato.common.collections.databinding.DiffObservableList;
import de.quadato.common.collections.databinding.ItemBinding;
import de.quadato.common.collections.databinding.ReadOnlyObservableCollection;
import de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;

import java.util.Objects;

public class SensorsFragmentData extends BaseObservable implements DiffObservableList.Callback<ISensorData> {

    /**
     * Taken from SensorDataProvider when the object is built, and not shown until setReady is
     * called.
     */
    final public ReadOnlyObservableCollection<ISensorData> sensorData;
    public ReadOnlyObservableList<ISensorData> visibleItems;
    final public ItemBinding<ISensorData> itemBinding;
    /**
     * Change this through setSelected so that bindings are notified.
     */
    public String selected;
    public OnClick clickListener;
    public OnEditClick editClickListener;

    public boolean showHeader = true;
    public boolean showEmpty = true;

    public interface OnClick {
        void onStatusClick(@NonNull String name);
    }

    public interface OnEditClick {
        void onEditClick(@NonNull String name);
    }

    /**
     * Ignored when no edit listener is registered or the name is null, so clicks before
     * setOnEditClickListener are dropped.
     */
    public void edit(String name) {
        if (editClickListener == null || name == null)
            return;

        editClickListener.onEditClick(name);
    }

    /**
     * Same guard as edit: a missing listener or null name is a no-op.
     */
    public void select(String name) {
        if (clickListener == null || name == null)
            return;

        clickListener.onStatusClick(name);
    }

    @Bindable
    @NonNull
    public ReadOnlyObservableList<ISensorData> getItems()
    {
        return visibleItems;
    }

    @Bindable
    @NonNull
    public ItemBinding<ISensorData> getItemBinding()
    {
        return itemBinding;
    }

    @Bindable
    @Nullable
    public String getSelected()
    {
        return selected;
    }

    public void setReady()
    {
        // Replaces the placeholder with a read-only view of the provider data. The BR.items
        // notification makes bindings call getItems again.
        visibleItems = CollectionsUtil.GetReadOnlyObservableList(sensorData);
        notifyPropertyChanged(BR.items);
    }

    public void setSelected(@Nullable String selected) {
        // Notifies only when the name actually differs, so setting the same value twice triggers
        // one update.
        if (!StringUtil.Equals(selected, this.selected)) {
            this.selected = selected;
            notifyPropertyChanged(BR.selected);
        }
    }

    /**
     * Both checks use Objects.equals, so identity and content follow the same rule; two nulls
     * count as the same.
     */
    @Override
    public boolean areItemsTheSame(ISensorData item1, ISensorData item2) {
        return Objects.equals(item1, item2);
    }

    @Override
    public boolean areContentsTheSame(ISensorData item1, ISensorData item2) {
        return Objects.equals(item1, item2);
    }

    public SensorsFragmentData() {

        sensorData = SensorDataProvider.GetData();
        // An empty placeholder, so getItems, marked NonNull, has a list to return before setReady.
        visibleItems = CollectionsUtil.GetReadOnlyObservableList(new ObservableArrayList<>());

        // Each row layout receives its sensor as item and this object as data.
        itemBinding = ItemBinding.<ISensorData>of(BR.item, R.layout.sensors_screen_item)
                .bindExtra(BR.data, this);
    }

    @BindingAdapter("checked")
    public static void SetChecked(CustomImageView view, boolean isChecked) {
        // A null view is skipped; otherwise the checked or unchecked drawable is chosen from the
        // flag.
        if (view != null)
            view.setImageDrawable(ContextCompat.getDrawable(view.getContext(),
                    isChecked ? R.drawable.menu_check : R.drawable.menu_uncheck));
    }

    public void setOnClickListener(OnClick listener) {
        clickListener = listener;
    }

    public void setOnEditClickListener(OnEditClick listener) {
        editClickListener = listener;
    }
}
