package de.quadato.common.types;

import androidx.annotation.NonNull;

import de.quadato.common.Strings;
import de.quadato.common.collections.TripleArrayMap;
import de.quadato.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The NamedResIdMap is a TripleArrayMap whose tags are string resource IDs.
 * The name of an entry is the localized string of its tag.
 * 
 * @param <K> key type
 * @param <V> value type
 * 
 */
public class NamedResIdMap<K, V> extends TripleArrayMap<K, V, Integer> {


	/**
	 * Names are returned in index order as a read-only collection; an empty map gives an empty
	 * collection.
	 */
	public Collection<String> getNames() {
    	int count = size();
    	ArrayList<String> result = new ArrayList<>();
    	for (int i = 0; i < count; i++) {
    		String name = toStringAt(i);
    		result.add(name);
		}
    	return Collections.unmodifiableCollection(result);
    }

		public String toString(K key) {
        // The tag is a string resource ID that gets resolved to its localized text.
        int tag = getTag(key);
        return Strings.Get(tag);
    }

	@NonNull
	@Override
    public String toString() {
        List<String> strings = new ArrayList<>();
        // Keys and values are paired by index, which relies on both views iterating in the same
        // order.
        Object[] keys = getKeys().toArray();
        Object[] values = getValues().toArray();
        for (int idx = 0; idx < keys.length; idx++) {
            Object key = keys[idx];
            Object value = values[idx];
            strings.add("[Key=" + key + ", Value=" + value + "]");
        }
        // Entries are separated by CRLF.
        return StringUtil.Join("\r\n", strings.toArray(new String[0]));
    }

    public String toStringAt(int index) {
        int tag = getTagAt(index);
        return Strings.Get(tag);
    }
}
