/*
 * Generic one-method function from an input T to a result R that may throw any checked Exception.
 */
package de.quadato.common.threading;

public interface Callable<R, T> {
    R call(T input) throws Exception;
}
