package de.quadato.common.types.webclient;

import androidx.annotation.Nullable;

/**
 * Lets a client be handed a delegate, or have it cleared with null.
 */
interface WebClientInternals<T> {
    void setDelegate(@Nullable WebViewClientDelegate<T> delegate);

}
