/*
 * Holds four colour presets per sensor, stored as one "|"-joined string in PersistentSettings and
 * observable for data binding. The constructor loads the stored string. set replaces one slot,
 * writes all four back, then fires both the iterable-change registry and the BaseObservable
 * notification.
 */
package de.quadato.lupusec.core;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;

import de.quadato.common.collections.databinding.IterableChangeRegistry;
import de.quadato.common.collections.databinding.ObservableIterable;
import de.quadato.common.types.HueColor;
import de.quadato.common.types.ISensor;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

public class HueColorCollection extends BaseObservable implements ObservableIterable<HueColor> {
    public final PersistentSettings settings;
    public final String settingsKey;

    public final HueColor[] colors;

    public final IterableChangeRegistry changeRegistry = new IterableChangeRegistry();

    public HueColorCollection(PersistentSettings settings, ISensor sensor) {
        this.settings = settings;
        // The key is the class name plus the sensor id, giving each sensor its own stored preset
        // string.
        this.settingsKey = HueColorCollection.class.getSimpleName() + "_" + sensor.getSensorId();

        final String colorStrings = settings.getValue(settingsKey, "");

        this.colors = new HueColor[4];

        if (!StringUtil.IsNullOrWhitespace(colorStrings)) {
            final String[] splits = StringUtil.Split(colorStrings, "|");
            // Only a value with exactly four parts is used; "a|b|c" gives three parts and leaves
            // every slot empty. A part that HueColor.FromString cannot turn into a colour becomes
            // HueColor.Empty().
            if (splits.length == 4) {
                for (int s = 0; s < 4; s++) {
                    this.colors[s] = MiscUtil.GetValueOrDefault(HueColor.FromString(splits[s]), HueColor.Empty());
                }
            }
        }

        // Ensures no slot is null after construction, so get, iterator and the toString calls in
        // set never meet null.
        for (int c = 0; c < this.colors.length; c++) {
            if (this.colors[c] == null) {
                this.colors[c] = HueColor.Empty();
            }
        }
    }

    public HueColor get(int index) {
        return colors[index];
    }

    /**
     * index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException at the array
     * access.
     */
    public void set(final int index, final HueColor value) {
        final HueColor temp;
        // Null is stored as the empty colour; any other value is passed through HueColor.Clone
        // before it is compared and stored.
        if (value == null) {
            temp = HueColor.Empty();
        } else {
            temp = HueColor.Clone(value);
        }

        // An unchanged value skips persistence and both notifications.
        if (!Objects.equals(colors[index], temp)) {
            colors[index] = temp;

            if (settings != null && settingsKey != null) {
                settings.setValue(settingsKey, colors[0].toString() + "|" + colors[1].toString() + "|" + colors[2].toString() + "|" + colors[3].toString());
            }

            // Registry listeners learn which single slot changed; notifyChange then tells binding
            // observers that every property may have changed.
            changeRegistry.notifyChanged(this, index, 1);
            notifyChange();
        }
    }

    @NonNull
    @Override
    public Iterator<HueColor> iterator() {
        // Iterates a fixed-size list view of the array, so the iterator's remove is unsupported.
        return Arrays.asList(colors).iterator();
    }

    @Override
    public <T1 extends OnIterableChangedCallback<ObservableIterable<HueColor>>> void addOnIterableChangedCallback(T1 callback) {
        changeRegistry.add(callback);
    }

    @Override
    public <T1 extends OnIterableChangedCallback<ObservableIterable<HueColor>>> void removeOnIterableChangedCallback(T1 callback) {
        changeRegistry.remove(callback);
    }

    public int size() {
        return colors.length;
    }
}
