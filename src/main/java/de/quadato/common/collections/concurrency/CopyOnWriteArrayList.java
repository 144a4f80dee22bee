package de.quadato.common.collections.concurrency;

import java.util.Collection;

/**
 * A list that copies its array on every change, so readers iterate without locking.
 */
public class CopyOnWriteArrayList<T> extends java.util.concurrent.CopyOnWriteArrayList<T> {
	private static final long serialVersionUID = 3618286510232476811L;

	public CopyOnWriteArrayList() {
		super();
	}

	public CopyOnWriteArrayList(Collection<? extends T> collection) {
		super(collection);
	}
}
