/*
 * Holds the data-binding state for a screen that lists sensors grouped into categories. The
 * constructor builds eight fixed categories, each handed this object. It keeps only those that
 * have items at that moment, in a fixed order, and exposes them as a read-only observable list
 * bound to a category layout. Each category layout also receives this object as an extra variable,
 * from which the static binding adapters read the expand and goto listeners and decide whether a
 * view is shown for the first category. The first category, the loading flag and the item list are
 * bindable, and first is recomputed whenever the empty-state callback fires.
 */
package de.quadato.lupusec.fragments.xt.pss;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.collections.databinding.ItemBinding;
import de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.ObservableSensorList;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.SensorType;

public class PssFragmentData  extends BaseObservable implements EmptyChangedCallback {

    @NonNull
    public final ObservableSensorList<ISensorData> sensorList = SensorDataProvider.GetSensorList(SensorType.PSSProperty);

    public final ItemBinding<PssCategory> itemBinding;

    @NonNull
    public final ObservableList<PssCategory> categories = new ObservableArrayList<>();

    @NonNull
    public final ReadOnlyObservableList<PssCategory> items;
    /**
     * The category currently at the head of items. Bound layouts compare against it with equals,
     * while setFirst compares by reference.
     */
    public PssCategory first;
    /**
     * Read by the binding adapters below when a row view is bound. The setters do not notify, so
     * changing a listener does not by itself re-run the adapters for rows already bound.
     */
    public PssRow.OnExpandListener expandListener;
    public PssRow.OnGotoSensorListener gotoListener;

    /**
     * Starts true and stays so until setIsLoading(false) is called.
     */
    public boolean isLoading = true;

    @BindingAdapter(value = {"showSpace", "first"})
    public static void SetVisibleOnFirstItem(View view, PssCategory category, PssCategory first) {
        // Does nothing while any of view, first or category is null. The view is visible only for
        // categories other than the first. A layout pass is requested only when UpdateVisibility
        // reports a change and no layout is already running or pending, which avoids a redundant
        // request.
        if (view != null && first != null && category != null) {
            final boolean updated = MiscUtil.UpdateVisibility(view, !first.equals(category));
            if (updated && !view.isInLayout() && !view.isLayoutRequested()) {
                view.requestLayout();
            }
        }
    }

    public PssFragmentData() {

        // All eight categories are built up front; those whose item list turns out empty are
        // simply dropped below.
        PssCategory gardena = new GardenaCategory(this);
        PssCategory nuki = new NukiCategory(this);

        PssCategory sonos = new SonosCategory(this);
        PssCategory dimmer = new DimmerCategory(this);
        PssCategory hues = new HueCategory(this);

        PssCategory switches = new SwitchesCategory(this);
        PssCategory shutter = new ShutterCategory(this);
        PssCategory thermostats = new ThermostatCategory(this);

        // A category is added only if it has items at construction time, and the order of these
        // checks fixes the order of items. Nothing in this class adds a category later, so a
        // category that is empty now stays out of the list.
        if (!gardena.getItems().isEmpty()) {
            categories.add(gardena);
        }
        if (!nuki.getItems().isEmpty()) {
            categories.add(nuki);
        }

        if (!sonos.getItems().isEmpty()) {
            categories.add(sonos);
        }
        if (!dimmer.getItems().isEmpty()) {
            categories.add(dimmer);
        }
        if (!hues.getItems().isEmpty()) {
            categories.add(hues);
        }

        if (!switches.getItems().isEmpty()) {
            categories.add(switches);
        }
        if (!shutter.getItems().isEmpty()) {
            categories.add(shutter);
        }
        if (!thermostats.getItems().isEmpty()) {
            categories.add(thermostats);
        }

        // first is set from the first entry of the finished read-only list.
        items = CollectionsUtil.GetReadOnlyObservableList(categories);
        setFirst(CollectionsUtil.First(items));

        // Binds each category to the layout's category variable and passes this object as its data
        // variable. This is how the static adapters below reach the listeners and first.
        itemBinding = ItemBinding.<PssCategory>of(BR.category, R.layout.pss_screen_category).bindExtra(BR.data, this);
    }

    @Bindable
    @Nullable
    public PssCategory getFirst() {
        return first;
    }

    /**
     * Compares by reference and notifies only on change, so assigning the same category again
     * triggers no rebind.
     */
    public void setFirst(PssCategory first) {
        if (first != this.first) {
            this.first = first;
            notifyPropertyChanged(BR.first);
        }
    }

    @Bindable
    public boolean getIsLoading() {
        return isLoading;
    }

    public void setIsLoading(boolean isLoading) {
        if (this.isLoading != isLoading) {
            this.isLoading = isLoading;
            notifyPropertyChanged(BR.isLoading);
        }
    }

    @Bindable
    @NonNull
    public ItemBinding<PssCategory> getItemBinding() {
        return itemBinding;
    }

    @Bindable
    @NonNull
    public ReadOnlyObservableList<PssCategory> getItems() {
        return items;
    }

    @Override
    public void onEmptyChanged() {
        // Re-derives first from items whenever the empty-state callback fires, so the first-item
        // visibility adapter follows the current head of the list.
        setFirst(CollectionsUtil.First(getItems()));
    }

    @BindingAdapter("expandListener")
    public static void SetExpandListener(PssDynamicRowView view, PssFragmentData data) {
        if (view != null) {
            view.setOnExpandListener(data.expandListener);
        }
    }

    @BindingAdapter("gotoListener")
    public static void SetGotoListener(PssDynamicRowView view, PssFragmentData data) {
        if (view != null) {
            view.setOnGotoListener(data.gotoListener);
        }
    }

    public void setExpandListener(@Nullable PssRow.OnExpandListener listener) {
        this.expandListener = listener;
    }

    public void setGotoListener(@Nullable PssRow.OnGotoSensorListener gotoListener) {
        this.gotoListener = gotoListener;
    }

    /**
     * Each nested category pairs a title, an ownership predicate from SensorType and a row
     * factory. Rows are created with the context from ApplicationContextProvider, not with a
     * view's context.
     */
    public static class GardenaCategory extends PssCategory {
        public GardenaCategory(@NonNull final PssFragmentData fragment) {
            super(fragment, 0, "Gardena", SensorType.GardenaProperty::isOwnedBy);
        }

        @Override
        public PssRow createRow(@NonNull ISensorData sensor) {
            return new PssRowView(ApplicationContextProvider.GetContext(), sensor);
        }
    }

    public static class NukiCategory extends PssCategory {
        public NukiCategory(@NonNull final PssFragmentData fragment) {
            super(fragment, 1, Strings.Get(R.string.pss_category_doorlocks), SensorType.DoorlockProperty::isOwnedBy);
        }

        @Override
        public PssRow createRow(@NonNull ISensorData sensor) {
            return new PssRowView(ApplicationContextProvider.GetContext(), sensor);
        }
    }

    /**
     * Sonos, shutter and thermostat categories build specialised row views; the others use
     * PssRowView.
     */
    public static class SonosCategory extends PssCategory {
        public SonosCategory(@NonNull final PssFragmentData fragment) {
            super(fragment, 2, Strings.Get(R.string.pss_category_sonos_speakers), SensorType.SmartSpeakerProperty::isOwnedBy);
        }

        @Override
        public PssRow createRow(@NonNull ISensorData sensor) {
            return new SonosRowView(ApplicationContextProvider.GetContext(), sensor);
        }
    }

    public static class DimmerCategory extends PssCategory {
        public DimmerCategory(@NonNull final PssFragmentData fragment) {
            super(fragment, 3, Strings.Get(R.string.pss_category_dimmers), SensorType.DimmerProperty::isOwnedBy);
        }

        @Override
        public PssRow createRow(@NonNull ISensorData sensor) {
            return new PssRowView(ApplicationContextProvider.GetContext(), sensor);
        }
    }

    public static class HueCategory extends PssCategory {
        public HueCategory(@NonNull final PssFragmentData fragment) {
            super(fragment, 4, Strings.Get(R.string.pss_category_hues), SensorType.SmartLightProperty::isOwnedBy);
        }

        @Override
        public PssRow createRow(@NonNull ISensorData sensor) {return new PssRowView(ApplicationContextProvider.GetContext(), sensor);
        }
    }

    public static class SwitchesCategory extends PssCategory {
        public SwitchesCategory(@NonNull final PssFragmentData fragment) {
            super(fragment, 5, Strings.Get(R.string.pss_category_switches), SensorType.SwitchProperty::isOwnedBy);
        }

        @Override
        public PssRow createRow(@NonNull ISensorData sensor) {
            return new PssRowView(ApplicationContextProvider.GetContext(), sensor);
        }
    }

    public static class ShutterCategory extends PssCategory {
        public ShutterCategory(@NonNull final PssFragmentData fragment) {
            super(fragment, 6, Strings.Get(R.string.pss_category_shutters), SensorType.ShutterProperty::isOwnedBy);
        }

        @Override
        public PssRow createRow(@NonNull ISensorData sensor) {
            return new ShutterRowView(ApplicationContextProvider.GetContext(), sensor);
        }
    }

    public static class ThermostatCategory extends PssCategory {
        public ThermostatCategory(@NonNull final PssFragmentData fragment) {
            super(fragment, 7, Strings.Get(R.string.pss_category_thermostats), SensorType.ThermostatProperty::isOwnedBy);
        }

        @Override
        public PssRow createRow(@NonNull ISensorData sensor) {
            return new ThermoRowView(ApplicationContextProvider.GetContext(), sensor);
        }
    }
}
