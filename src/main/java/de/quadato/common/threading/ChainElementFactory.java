/*
 * Builds BusDispatcher.ChainElementImplementation instances around a java.lang.Runnable; the plain
 * variant passes false as the second constructor argument, and the flagged variant passes the
 * caller's value.
 */
package de.quadato.common.threading;

import androidx.annotation.NonNull;

public final class ChainElementFactory
{
    public static BusDispatcher.ChainElement createChainElement(@NonNull java.lang.Runnable runnable) {
        return new BusDispatcher.ChainElementImplementation(runnable, false);
    }

    public static BusDispatcher.ChainElement createChainElementFlagged(@NonNull java.lang.Runnable runnable, boolean flag) {
        return new BusDispatcher.ChainElementImplementation(runnable, flag);
    }
}
