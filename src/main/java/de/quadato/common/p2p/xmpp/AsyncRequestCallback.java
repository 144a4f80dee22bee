/*
 * Delivers an asynchronous request's result text or its failure.
 */
package de.quadato.common.p2p.xmpp;

import androidx.annotation.Nullable;

public interface AsyncRequestCallback {
    void onAsyncRequestResult(@Nullable String result, @Nullable Exception exception);
}
