/*
 * Holds the menu entries for one device type together with a user-defined display order that can
 * be swapped, encoded as an int array and reapplied. entries keeps the load order; indices maps
 * each slot to a position in entries, and effectiveIndices maps each visible position to a slot
 * key, so get resolves visible position to slot to entry. swap and applyIndices only rewrite
 * indices, while effectiveIndices and effectiveSize are fixed when the instance is built. Reads
 * and writes lock each map's synchronizing object separately.
 */
package de.quadato.common.types.profile.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ModuleLoader;
import de.quadato.common.R;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.PredicateCallable;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.util.CollectionsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Class representing the menu properties for a certain device type.
 */
public final class MenuConfig implements Iterable<MenuEntry>, Cloneable, Serializable {
    private static final long serialVersionUID = -654258067602489249L;
    /**
     * Shared filter used by both constructors to decide which entries count toward effectiveSize.
     */
    public static final ValidItemsPredicate validItems = new ValidItemsPredicate();
    /**
     * Entries in load order; the values of indices are positions in this list. Transient, so it is
     * not part of the serialized form.
     */
    public final transient List<MenuEntry> entries;
    /**
     * Slot to position in entries; starts as the identity mapping and is permuted by swap and
     * applyIndices. Its values, in map order, form the body of toIndexArray.
     */
    private final ConcurrentDoubleLinkedHashMap<Integer, Integer> indices;
    /**
     * Visible position to slot key of indices, covering only entries accepted by validItems.
     */
    private final ConcurrentDoubleLinkedHashMap<Integer, Integer> effectiveIndices;
    /**
     * Number of visible entries, fixed at construction; size, get, asList and swap bound their
     * indexes by it.
     */
    private final int effectiveSize;
    private final UUID id;
    /**
     * False only for the fallback menu; clone uses it to decide which constructor rebuilds the
     * copy.
     */
    private boolean expandable = true;

    public transient DeviceType deviceType;

    public MenuConfig(final UUID profileId, final DeviceType deviceType) {
        this.id = profileId;
        this.deviceType = deviceType;
        this.entries = new ArrayList<>();
        this.indices = new ConcurrentDoubleLinkedHashMap<>();
        this.effectiveIndices = new ConcurrentDoubleLinkedHashMap<>();

        // Only the listed device types load entries from ModuleLoader; any other type, such as
        // Unknown, leaves the menu empty with effectiveSize 0.
        switch (deviceType) {
            case NETHD:
            case XT1:
            case XT1Plus:
            case XT2:
            case XT2Plus:
            case XT3:
            case XT4:
            case Recorder:
            case LE200:
            case LE201:
            case LE202:
            case LE203:
            case LE204:
            case LE221:
            case LE224:
            case LE228:
            case LE232:
            case LE281:
                entries.addAll(ModuleLoader.GetMenuItems(deviceType));
                break;
        }

        // Start with the identity order: slot i shows entry i.
        for (int i = 0; i < entries.size(); i++) {
            indices.put(i, i);
        }

        // Because MenuEntry.isValid is final and returns true, every non-null entry passes this
        // filter.
        final List<MenuEntry> validItems = new ArrayList<>(CollectionsUtil.Where(this.entries, MenuConfig.validItems));
        this.effectiveSize = validItems.size();

        for (int i = 0; i < effectiveSize; i++) {
            // indices is still the identity here, so j is the entry's own position; with three
            // valid entries effectiveIndices becomes {0:0, 1:1, 2:2}.
            int j = indices.getByValue(entries.indexOf(validItems.get(i)));
            effectiveIndices.put(i, j);
        }
    }

    /**
     * Fallback menu with only the default entries, no profile id and the Unknown device type. It
     * cannot be expanded.
     */
    public MenuConfig() {
        this.id = null;
        this.deviceType = DeviceType.Unknown;
        this.entries = new ArrayList<>();
        this.indices = new ConcurrentDoubleLinkedHashMap<>();
        this.effectiveIndices = new ConcurrentDoubleLinkedHashMap<>();
        this.expandable = false;

        // Fills entries with three fixed items, so the fallback menu has effectiveSize 3.
        this.addDefaultEntries();

        for (int i = 0; i < entries.size(); i++) {
            indices.put(i, i);
        }

        final List<MenuEntry> validItems = new ArrayList<>(CollectionsUtil.Where(this.entries, MenuConfig.validItems));
        this.effectiveSize = validItems.size();

        for (int i = 0; i < effectiveSize; i++) {
            effectiveIndices.put(i, indices.getByValue(indexOfEntry(validItems.get(i))));
        }
    }

    /**
     * Appends the GotoAppSettings, GotoImpressum and GotoDatenschutz entries in that order, which
     * differs from the order of the local variables; the fallback constructor calls it before
     * building the index maps.
     */
    public final void addDefaultEntries() {
        final MenuEntry appSettings = new MenuEntry("GotoAppSettings", R.string.menu_appsettings, R.drawable.menu_settings, R.layout.default_menu_item);
        final MenuEntry datenschutz = new MenuEntry("GotoDatenschutz", R.string.menu_datenschutz, R.drawable.menu_datenschutz, R.layout.default_menu_item);
        final MenuEntry impressum = new MenuEntry("GotoImpressum", R.string.menu_impressum, R.drawable.menu_impressum, R.layout.default_menu_item);
        entries.add(appSettings);
        entries.add(impressum);
        entries.add(datenschutz);
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public UUID getId() {
        return id;
    }

    /**
     * Resolves each visible position through get under the effectiveIndices lock and returns a
     * read-only snapshot; later swaps do not change a list already returned.
     */
    public List<MenuEntry> asList() {
        final List<MenuEntry> items = new ArrayList<>();

        synchronized (effectiveIndices.getSynchronizingObject()) {
            for (int i = 0; i < effectiveSize; i++) {
                items.add(get(i));
            }
        }

        return CollectionsUtil.GetReadOnlyList(items);
    }

    /**
     * Encodes the order as [device type value, indices values...]; for the fallback menu in
     * identity order that is [Unknown's value, 0, 1, 2]. applyIndices reads exactly this layout.
     */
    public int[] toIndexArray() {
        synchronized (indices.getSynchronizingObject()) {
            final List<Integer> items = new ArrayList<>();
            items.add(getDeviceType().getValue());
            items.addAll(indices.values());
            return CollectionsUtil.ToArray(items);
        }
    }

    /**
     * Returns the slot that currently shows item, or -1 when item is not in entries; indexOf uses
     * equals, so the first equal entry wins.
     */
    public final int indexOfEntry(final MenuEntry item) {
        int originalIndex = this.entries.indexOf(item);

        if (originalIndex >= 0)
            synchronized (indices.getSynchronizingObject()) {
                return indices.getByValue(originalIndex);
            }

        return originalIndex;
    }

    @Override
    public Object clone() {
        try {
            // The shallow copy from Object.clone is discarded; the result is the fresh instance
            // built below.
            super.clone();
        } catch (CloneNotSupportedException e) {
            //ignored
        }

        // Reloads the entries for the same device type (the fallback menu its default entries),
        // then copies this order through the index array.
        MenuConfig c = this.isExpandable() ? new MenuConfig(this.getId(), this.getDeviceType()) : new MenuConfig();
        c.applyIndices(this.toIndexArray());
        return c;
    }

    /**
     * Element 0 is the device type, the rest are slot values in slot order. The device type is set
     * even when the array is rejected.
     */
    public void applyIndices(final int[] indices) {
        synchronized (this.indices.getSynchronizingObject()) {
            this.deviceType = DeviceType.FromInteger(indices[0]);

            // Accepts arrays no longer than one plus the slot count; longer ones throw only in
            // debuggable builds and otherwise change nothing but the device type.
            if (this.indices.size() + 1 >= indices.length) {
                // Example: three entries and [dt, 2, 0, 1] give maxOriginalIndex 3 and indices
                // {0:2, 1:0, 2:1}; a shorter [dt, 2] sets slot 0 to 2 and the next loop resets
                // slots 1 and 2 to themselves.
                int maxOriginalIndex = Math.min(indices.length - 1, this.entries.size());

                for (int i = 0; i < maxOriginalIndex; i++) {
                    this.indices.put(i, indices[i + 1]);
                }

                for (int i = maxOriginalIndex; i < this.indices.size(); i++) {
                    this.indices.put(i, i);
                }
            } else if (ApplicationContextProvider.IsDebugable()) {
                throw new RuntimeException("Invalid count of menuConfig-indices.");
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof MenuConfig) {
            MenuConfig menuConfig = (MenuConfig) obj;
            // Configs are equal when id, device type, entry count, visible count and both slot
            // sequences match; the entries themselves are not compared.
            return this.entries.size() == menuConfig.entries.size()
                    && Objects.equals(this.id, menuConfig.id)
                    && Objects.equals(this.deviceType, menuConfig.deviceType)
                    && this.effectiveSize == menuConfig.effectiveSize
                    && CollectionsUtil.SequenceEquals(this.indices.values().toArray(new Integer[this.entries.size()]), menuConfig.indices.values().toArray(new Integer[0]))
                    && CollectionsUtil.SequenceEquals(this.effectiveIndices.values().toArray(new Integer[this.effectiveSize]), menuConfig.effectiveIndices.values().toArray(new Integer[0]));
        }

        return false;
    }

    @Nullable
    public MenuEntry get(final int index) {
        int originalIndex = -1;

        synchronized (effectiveIndices.getSynchronizingObject()) {
            if (index >= 0 && index < effectiveSize) {
                originalIndex = effectiveIndices.get(index);
            }
        }

        if (originalIndex != -1)
            synchronized (indices.getSynchronizingObject()) {
                if (originalIndex >= 0 && originalIndex < indices.size()) {
                    return entries.get(indices.get(originalIndex));
                }
            }

        return null;
    }

    public void setOrderOf(final MenuConfig value) {
        if (null == value) {
            throw new IllegalArgumentException("value");
        }

        // Copies value's order and device type through the same int array that clone uses.
        applyIndices(value.toIndexArray());
    }

    /**
     * Swaps the entries shown at two visible positions by exchanging their slot values in indices.
     * Example: identity order of three, swap(0, 2) makes indices {0:2, 1:1, 2:0}, so get(0)
     * returns the last entry.
     */
    public void swap(final int index1, final int index2) {
        if (index1 < 0 || index1 >= effectiveSize) {
            throw new IndexOutOfBoundsException("index1");
        } else

        if (index2 < 0 || index2 >= effectiveSize) {
            throw new IndexOutOfBoundsException("index2");
        }

        int realIndex1 = -1;
        int realIndex2 = -1;

        synchronized (effectiveIndices.getSynchronizingObject()) {
            realIndex1 = effectiveIndices.get(index1);
            realIndex2 = effectiveIndices.get(index2);
        }

        synchronized (indices.getSynchronizingObject()) {
            int pos1 = indices.get(realIndex1);
            int pos2 = indices.get(realIndex2);
            indices.put(realIndex1, pos2);
            indices.put(realIndex2, pos1);
        }
    }

    /**
     * Unlike asList, the array is not wrapped read-only; its length comes from
     * effectiveIndices.size(), which equals effectiveSize after construction.
     */
    public MenuEntry[] toArray() {
        MenuEntry[] items;

        synchronized (effectiveIndices.getSynchronizingObject()) {
            items = new MenuEntry[effectiveIndices.size()];

            for (int i = 0; i < effectiveSize; i++) {
                items[i] = get(i);
            }
        }

        return items;
    }

    @Nullable
    public MenuEntry getByAction(final String action) {
        if (action != null) {
            // Searches in display order via iterator, so with duplicate actions the one shown
            // first is returned; a null action returns null without searching.
            return CollectionsUtil.First(this, new Predicate<MenuEntry>() {
                @Override
                public boolean evaluate(@Nullable MenuEntry item) {
                    return null != item && action.equals(item.getAction());
                }
            });
        }


        return null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields that equals compares.
        return Objects.hash(id, deviceType, entries.size(), indices.values(), effectiveSize, effectiveIndices.values());
    }

    public boolean isExpandable() {
        return expandable;
    }

    public int size() {
        return effectiveSize;
    }

    @Override
    @NonNull
    public Iterator<MenuEntry> iterator() {
        return asList().iterator();
    }

    /**
     * Persists this config through SettingsManager.
     */
    public final void save() {
        SettingsManager.saveMenuConfig(this);
    }

    public static class ValidItemsPredicate extends PredicateCallable<MenuEntry> {
        @Override
        public boolean evaluate(@Nullable MenuEntry item) {
            // Null entries are rejected; any other entry passes since isValid returns true.
            return null != item && item.isValid();
        }
    }

}
