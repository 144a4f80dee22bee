/*
 * Exposes the non-null ICE4J instance an implementing object works with.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;

interface IceChild {
    @NonNull ICE4J getIce();
}
