package de.quadato.common.types;

import androidx.annotation.Nullable;

/**
 * Stores data under string keys, e.g. web resources under their url.
 */
public interface ICache extends Iterable<ICache.ICacheEntry>, Disposable {
	@Nullable
	byte[] get(String key);

	void put(String key, byte[] data);

	void clear(String key);

	/**
	 * One stored item.
	 */
	interface ICacheEntry {
		String getKey();

		byte[] getData();
	}
}
