/*
 * Returns the Lifecycle of a LifecycleRegistryOwner by calling its getLifecycle; a null owner
 * throws NullPointerException.
 */
package de.quadato.lupusec;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistryOwner;

public final class LifecycleOwners
{
    public static @NonNull Lifecycle getLifecycle(LifecycleRegistryOwner registryOwner)
    {
        return registryOwner.getLifecycle();
    }
}
