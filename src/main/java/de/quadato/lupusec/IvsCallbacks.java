/*
 * Takes a PlaySdk IVS callback; the method body performs no action.
 */
package de.quadato.lupusec;

import de.quadato.dahua.sdk.PlaySdk;

public final class IvsCallbacks {
    public static void registerCallback(PlaySdk.IVSCallback ivsCallback) {}
}
