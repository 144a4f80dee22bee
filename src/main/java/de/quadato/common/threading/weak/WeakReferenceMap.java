package de.quadato.common.threading.weak;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * An {@link HashMap HashMap} with {@link WeakReference WeakReference} values, which allow
 * them to be collected if their references become weakly-reachable.
 * <p>
 * Periodically on insertion, the Map will identify entries whose values have been collected and remove them from the internal
 * Map.  To clear these references after all inserts have been complete, clients should also invoke the {@link WeakReferenceMap#cleanUp()} method.
 *
 * @param <K> The type of the Map keys
 * @param <V> The type of the values contained in this Map
 */
public class WeakReferenceMap<K, V> extends HashMap<K, WeakReference<V>> {
    private static final long serialVersionUID = 967202909514576297L;
    private final int cleanInterval;
    private int insertionCounter = 0;

    /**
     * Cleans out any WeakReferences that have been collected
     */
    public final void cleanUp() {
        // Entries whose WeakReference is itself null are kept; only references whose referent is
        // gone are removed.
        Iterator<Map.Entry<K, WeakReference<V>>> iterator = entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<K, WeakReference<V>> entry = iterator.next();
            if (entry == null) {
                continue;
            }

            WeakReference<V> value = entry.getValue();
            if (value == null) {
                continue;
            }

            if (value.get() == null) {
                iterator.remove();
            }
        }
    }

    /**
     * Creates a {@link WeakReferenceMap WeakReferenceMap} with a default clean interval of 50.
     */
    public WeakReferenceMap() {
        this(50);
    }

    /**
     * Creates a {@link WeakReferenceMap WeakReferenceMap} with the given clean interval. The interval controls
     * how often collected entries will be removed: the Map cleans itself once the number of insert
     * operations since the last clean exceeds the interval. Note that an insert operation is anytime an item is added to the Map, whether it's a
     * new entry or not.  In other words, a replacement of an entry will still increment the internal
     * counter.
     * <p>
     *
     * @param cleanInterval The insert interval that controls how frequently the Map automatically will remove collected references
     */
    public WeakReferenceMap(int cleanInterval) {
        this.cleanInterval = cleanInterval;
    }

    @Override
    public WeakReference<V> put(K key, WeakReference<V> value) {
        WeakReference<V> prev = super.put(key, value);

        // The post-increment compares the old count. With cleanInterval 50, the check first passes
        // on the 52nd put, when the old count is 51. cleanUp then runs after that insert, so the
        // new entry is checked too, and the count restarts at 0. Replacing an existing key counts
        // as an insert.
        if (insertionCounter++ > cleanInterval) {
            insertionCounter = 0;
            this.cleanUp();
        }

        return prev;
    }
}
