/*
 * Declares one untimed await that returns a boolean and throws no checked exception.
 */
package de.quadato.common.threading;

public interface Awaitable {
    boolean await();
}
