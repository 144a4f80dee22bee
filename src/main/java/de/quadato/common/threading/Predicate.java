/*
 * Declares one yes-or-no test applied to an item through evaluate.
 */
package de.quadato.common.threading;

public interface Predicate<T> {

    boolean evaluate(T item);
}
