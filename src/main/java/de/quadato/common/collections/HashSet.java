package de.quadato.common.collections;

import java.util.Collection;

/**
 * A hash set; the collections of this package use it for their entry and key sets.
 */
public class HashSet<T> extends java.util.HashSet<T> {
	private static final long serialVersionUID = -2179316785426633387L;

	public HashSet() {
		super();
	}

	public HashSet(Collection<? extends T> collection) {
		super(collection);
	}
}
