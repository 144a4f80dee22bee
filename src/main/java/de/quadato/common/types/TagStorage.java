/*
 * Process-wide store that attaches values to arbitrary objects through a WeakHashMap, so an entry
 * can vanish once its key is no longer strongly reachable elsewhere. getInstance creates the
 * shared instance on first use, and the other methods pass straight through to the map.
 */
package de.quadato.common.types;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

class TagStorage {
    public static TagStorage instance;
    @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
    public final WeakHashMap<Object, Object> map = new WeakHashMap<>();

    public TagStorage() {
    }

    public static TagStorage getInstance() {
        // Created on the first call; the field is public and not final, so it can also be replaced
        // directly.
        if (instance == null) {
            instance = new TagStorage();
        }
        return instance;
    }

    @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
    public Set<? extends Map.Entry<Object, Object>> entries() {
        // Returns the map's live entry view, whose entries can disappear as keys are
        // garbage-collected.
        return map.entrySet();
    }

    @Nullable
    @SuppressWarnings("WeakerAccess")
    public Object get(final Object key) {
        return map.get(key);
    }

    @Nullable
    @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
    public Object getOrDefault(final Object key, final Object defaultValue) {
        // A missing key and a key stored with a null value both produce defaultValue.
        final Object result = map.get(key);

        return result != null ? result : defaultValue;
    }

    @Nullable
    @SuppressWarnings("WeakerAccess")
    public Object remove(final Object key) {
        return map.remove(key);
    }

    @Nullable
    @SuppressWarnings("WeakerAccess")
    public Object put(final Object key, final Object value) {
        return map.put(key, value);
    }
}
