/*
 * Caches a data array per profile with a timestamp and hands it out only while it is under five
 * minutes old. Store copies the array into the profile's entry, creating the entry if needed.
 * TryGet reads it through getFreshData, which drops the data once expired.
 */
package de.quadato.dahua.devicelogin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.types.Sha1;
import de.quadato.common.types.profile.Profile;

import java.io.Serializable;

public final class Prefetch implements Serializable {
	public static final String className = Prefetch.class.getSimpleName();
	/**
	 * Entries are never removed here. An expired entry stays with null data until Store refills
	 * it.
	 */
	public static final transient ConcurrentDoubleLinkedHashMap<String, Prefetch> cache = new ConcurrentDoubleLinkedHashMap<>();

	private long lastlogin;
	private Object[] data;

	private Prefetch() {
		// The timestamp is set by setData, which Store calls right after construction.
	}

	/**
	 * Null data or a null profile is ignored. If the entry disappears between containsKey and get,
	 * get returns null and a fresh entry is created.
	 */
	public static void Store(final Profile p, final Object[] data) {
		if (data != null && p != null) {
			final String key = getCacheKey(p);
            Prefetch insert;
            if (cache.containsKey(key)) {
                insert = cache.get(key);
                if (insert != null) {
                    insert.setData(data);
                    return;
                }
            }
            insert = new Prefetch();
            insert.setData(data);
            cache.put(key, insert);
        }
	}
	
	@Nullable
	public static Object[] TryGet(final Profile p) {
		if (p != null) {
			final String key = getCacheKey(p);
			Prefetch prefetch = cache.get(key);
			if (prefetch != null) {
				return prefetch.getFreshData();
			}
		}
		return null;
	}

	public final synchronized Object[] getFreshData() {
		// 1000 * 60 * 5 = 300000 ms, i.e. five minutes after the data was last stored. Once expired,
		// the data is dropped.
		if (System.currentTimeMillis() - lastlogin < 1000L * 60 * 5) {
			// Returns the stored array itself, so callers share that one instance.
			return data;
		}
		data = null;
		return null;
	}
	
	public final synchronized void setData(Object[] data) {
		// Copies the array, so later changes to the caller's array do not reach the cache. The
		// elements themselves are shared.
		this.data = new Object[data.length];
		System.arraycopy(data, 0, this.data, 0, data.length);
		lastlogin = System.currentTimeMillis();
	}

	@NonNull
	public static String getCacheKey(@NonNull Profile p) {
		return Sha1.GetHash(
				p.getUId().toString() +
				p.getUser() +
				p.getHost() +
				p.getPort()
		);
	}
}
