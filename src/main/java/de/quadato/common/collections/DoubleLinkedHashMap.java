package de.quadato.common.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps a value-to-key map alongside the normal map so getByValue works. Values are meant to be
 * unique; a repeated value maps back to the key that was put last.
 */
public class DoubleLinkedHashMap<T1, T2> extends LinkedHashMap<T1, T2> {

	private final LinkedHashMap<T2, T1> reverseMap = new LinkedHashMap<>();
	
	/* (non-Javadoc)
	 * @see java.util.LinkedHashMap#clear()
	 */
	@Override
	public void clear() {
		this.reverseMap.clear();
		super.clear();
	}

	/* (non-Javadoc)
	 * @see java.util.LinkedHashMap#put(java.lang.Object, java.lang.Object)
	 */
	@Override
	public T2 put(T1 key, T2 value) {
		T2 old = super.put(key, value);
		this.reverseMap.remove(old, key);
		this.reverseMap.put(value, key);
		return old;
	}

	/* (non-Javadoc)
	 * @see java.util.LinkedHashMap#putAll(java.util.Map)
	 */
	@Override
	public void putAll(Map<? extends T1, ? extends T2> m) {
		// Goes through put so that every entry also reaches reverseMap.
		for (T1 key : m.keySet()) {
			this.put(key, m.get(key));
		}
	}

	/* (non-Javadoc)
	 * @see java.util.LinkedHashMap#remove(java.lang.Object)
	 */
	@Override
	public T2 remove(Object key) {
		T2 val = get(key);
		// The value entry is dropped only while it still points to this key.
		this.reverseMap.remove(val, key);
		return super.remove(key);
	}

	public T1 getByValue(T2 value) {
		return this.reverseMap.get(value);
	}

}
