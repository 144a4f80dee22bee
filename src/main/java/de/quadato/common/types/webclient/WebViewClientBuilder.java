/*
 * Factory that turns initialization data of type T into a non-null CustomWebViewClient.
 */
package de.quadato.common.types.webclient;

import androidx.annotation.NonNull;

public interface WebViewClientBuilder<T> {

    @NonNull
    CustomWebViewClient<T> build(T initData);
}
