/*
 * Accepts a decode callback and discards it without storing it anywhere.
 */
package de.quadato.lupusec;

import de.quadato.dahua.sdk.PlaySdk;

public final class DecodeCallbacks {

    public static void setDecodeCallback(final PlaySdk.DecodeCallback callback) {
    }
}
