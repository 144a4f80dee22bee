/*
 * Holds per-profile application settings as a string-keyed map of objects. The constructor seeds
 * it with the keep-screen-on flag set to false. Values are read with unchecked generic casts and
 * written through setValue, and typed properties wrap these with fixed keys. toItemList flattens
 * the map into serializable name/value items for persisting. loadItems merges such items back, and
 * both hold the map's own lock so keys cannot change mid-iteration. GetForId and save hand loading
 * and storing to SettingsManager.
 */
package de.quadato.common.types.profile.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.events.WakeLockChangedEvent;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class AppConfig {

    public AppConfig(final UUID profileId) {
        this.profileId = profileId;

        // Seeding the default means getKeepScreenOn finds a Boolean on a fresh config; loadItems
        // later overwrites it when the loaded items carry the same key.
        setValue(KEEP_SCREEN_ON, false);
    }

    private static final String KEEP_SCREEN_ON = "KeepScreenOn";

    public final UUID profileId;
    public final ConcurrentLinkedHashMap<String, Object> values = new ConcurrentLinkedHashMap<>();

    @Nullable
    public static ConcurrentArrayList<SerializableItem> GetForId(final UUID id) {
        return SettingsManager.loadAppConfigItems(id);
    }

    public final UUID getId() {
        return profileId;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(@NonNull final String key) {
        try {
            // Because of type erasure the cast to T is not checked here; an incompatible value
            // throws where the caller assigns the result instead.
            return (T) values.get(key);
        } catch (ClassCastException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(@NonNull final String key, final T defaultValue) {
        T value;

        try {
            // containsKey is used rather than a null check, so a key stored with an explicit null
            // value yields null, not defaultValue.
            if (values.containsKey(key)) {
                value = (T) values.get(key);
            } else {
                value = defaultValue;
            }
        } catch (Throwable t) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Synchronized on this instance, so two save calls on the same config run one after the other.
     */
    public final synchronized void save() {
        SettingsManager.saveAppConfig(this);
    }

    public void setValue(final String key, final Object value) {
        // A null key is ignored and nothing is stored.
        if (key != null) {
            if (ApplicationContextProvider.IsDebugable()) {
                // the debug message is built but not written anywhere
                new StringBuilder().append(key).append(" set to: ").append(String.valueOf(value));
            }

            this.values.put(key, value);
        }
    }

    // region PROPERTIES
    public boolean getKeepScreenOn() {
        return getValue(KEEP_SCREEN_ON);
    }

    public void setKeepScreenOn(final boolean value) {
        // Comparing first means the WakeLockChangedEvent is posted only on a real change; calling
        // setKeepScreenOn(true) twice posts one event.
        if (getKeepScreenOn() != value) {
            setValue(KEEP_SCREEN_ON, value);

            EventBus.getDefault().post(new WakeLockChangedEvent(value));
        }
    }


    // endregion PROPERTIES

    public ConcurrentArrayList<SerializableItem> toItemList() {

        // Holding the map's lock keeps the keySet walk and each get consistent with each other
        // against concurrent writers.
        synchronized (values.getSynchronizingObject()) {
            final ConcurrentArrayList<SerializableItem> itemList = new ConcurrentArrayList<>();

            for (final String key : values.keySet()) {
                final SerializableItem item = new SerializableItem();

                item.name = key;
                item.value = values.get(key);

                itemList.add(item);
            }

            return itemList;
        }
    }

    public void loadItems(final List<SerializableItem> items) {
        if (items != null) {
            synchronized (values.getSynchronizingObject()) {
                for (final SerializableItem item : items) {
                    // Null items and items without a name are skipped. Keys absent from the list
                    // keep their current values, so this merges rather than replaces.
                    if (item != null && item.name != null) {
                        values.put(item.name, item.value);
                    }
                }
            }
        }
    }

    /**
     * Name/value pair used as the persisted form of one setting; value must itself be serializable
     * for Java serialization of the item to succeed.
     */
    public static final class SerializableItem implements Serializable {
        private static final long serialVersionUID = 33611091125681L;

        public String name;
        public Object value;
    }
}
