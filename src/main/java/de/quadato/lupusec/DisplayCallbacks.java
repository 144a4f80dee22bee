/*
 * Accepts a display callback and drops it without registering anything.
 */
package de.quadato.lupusec;

import de.quadato.dahua.sdk.PlaySdk;

public final class DisplayCallbacks {

    public static void setDisplayCallback(final PlaySdk.DisplayCallback callback) {
    }
}
