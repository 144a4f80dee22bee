/*
 * Models one reading a sensor tile can show. Each instance gets a unique id from a shared counter,
 * an icon, a unit suffix, a selector that turns sensor data into text, and a predicate that says
 * whether the data has this reading. When no selector or predicate is passed, the instance itself
 * is used, so subclasses override select and evaluate. Each instance listens on its data and
 * re-notifies its value binding when the data raises the property id stored as sortOrder.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;

import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.Selector;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.core.ISensorData;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class SensorProperty extends BaseObservable implements Selector<ISensorData, String>, Predicate<ISensorData>
{
    /**
     * Shared by all instances; getAndIncrement gives each property a distinct id, even across
     * threads.
     */
    public static final AtomicInteger idCounter = new AtomicInteger();
    public final int drawableResId;
    public final String unitSuffix;
    public final int id;
    /**
     * Holds the data-binding id of the reading this property shows; the data callback compares
     * change ids against it.
     */
    public final int sortOrder;
    public final Predicate<ISensorData> predicate;
    public final Selector<ISensorData, String> selector;
    public final ISensorData data;
    public final Observable.OnPropertyChangedCallback dataCallback;

    public SensorProperty(final ISensorData data, final int sortOrder, final @DrawableRes int drawableResId, final @Nullable Selector<ISensorData, String> selector, final
    @Nullable Predicate<ISensorData> predicate)
    {
        this(data, sortOrder, drawableResId, null, selector, predicate);
    }

    public SensorProperty(@Nullable final ISensorData data, final int sortOrder, final @DrawableRes int drawableResId, final @Nullable String unitSuffix, final
    Selector<ISensorData, String> selector, final Predicate<ISensorData> predicate)
    {
        this.id = SensorProperty.idCounter.getAndIncrement();
        this.unitSuffix = MiscUtil.GetValueOrDefault(unitSuffix, "");
        this.data = data;
        this.drawableResId = drawableResId;
        // Defaulting to this makes subclass overrides of select and evaluate take effect.
        this.selector = MiscUtil.GetValueOrDefault(selector, this);
        this.predicate = MiscUtil.GetValueOrDefault(predicate, this);
        this.sortOrder = sortOrder;
        this.dataCallback = new SensorProperty.PropertyChangedCallback(this);

        if (data != null)
        {
            data.addOnPropertyChangedCallback(this.dataCallback);
        }
    }

    /**
     * Identity is the generated id, so two properties for the same reading on the same data still
     * differ; hashCode uses the same id.
     */
    @Override
    public boolean equals(final Object obj)
    {
        boolean result = true;

        if (this != obj)
        {
            if (obj instanceof SensorProperty)
            {
                final SensorProperty prop = ((SensorProperty) obj);
                result = this.id == prop.id;
            }
            else
            {
                result = false;
            }
        }

        return result;
    }

    /**
     * Detaches the callback from the data when this object is finalized.
     */
    @Override
    public void finalize() throws Throwable
    {
        if (this.data != null)
        {
            this.data.removeOnPropertyChangedCallback(this.dataCallback);
        }
        super.finalize();
    }

    /**
     * The base version reports no reading; subclasses override it.
     */
    @Override
    public boolean evaluate(final ISensorData data)
    {
        return false;
    }

    @DrawableRes
    @Bindable
    public int getDrawableResId()
    {
        return this.drawableResId;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.id);
    }

    @Bindable
    public String getValue()
    {
        // Empty or null text shows as a dash without the suffix; otherwise the suffix is appended,
        // e.g. 21.5 becomes 21.5°C for temperature.
        final String value = this.selector != null ? this.selector.select(this.data) : null;
        return StringUtil.IsNullOrEmpty(value) ? "-" : value + this.unitSuffix;
    }

    @Override
    public String select(final ISensorData data)
    {
        return "";
    }

    @Bindable
    public boolean getVisible()
    {
        // Also stores the result in the visible field.
        return this.visible = this.predicate != null ? this.predicate.evaluate(this.data) : false;
    }

    public static int getSortOrder(final SensorProperty subject)
    {
        return subject.sortOrder;
    }

    public boolean visible;

    public static class PropertyChangedCallback extends androidx.databinding.Observable.OnPropertyChangedCallback
    {
        /**
         * Weak, so the data, which holds this callback, does not keep the property reachable.
         */
        public final WeakReference<SensorProperty> property;

        public PropertyChangedCallback(final SensorProperty p)
        {
            this.property = new WeakReference<>(p);
        }

        @Override
        public void onPropertyChanged(final androidx.databinding.Observable observable, final int propertyId)
        {
            final SensorProperty property = this.property.get();
            // Only a change to this property's own reading refreshes its value text.
            if (property != null && getSortOrder(property) == propertyId)
            {
                property.notifyPropertyChanged(BR.value);
            }
        }
    }
}
