/*
 * Maps one input value to one result, possibly of another type.
 */
package de.quadato.common.threading;

public interface Selector<T, R>
{
     R select(T param);
}
