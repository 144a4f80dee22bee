/*
 * One-argument callback; its simple name hides java.lang.Runnable in this package, so other files
 * write that one fully qualified.
 */
package de.quadato.common.threading;

public interface Runnable<T>
{
    void run(T param);
}
