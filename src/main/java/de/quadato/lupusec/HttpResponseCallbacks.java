/*
 * Forwards a web response and an exception to an HTTP response callback, casting the response to
 * HttpResponse; null passes through, while a response of another type throws ClassCastException.
 */
package de.quadato.lupusec;

import androidx.annotation.Nullable;

import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.HttpResponseCallback;
import de.quadato.common.types.web.WebResponse;

public final class HttpResponseCallbacks {
    public static void invokeResponse(HttpResponseCallback httpResponseCallback, @Nullable WebResponse webResponse, @Nullable Exception exc) {
        httpResponseCallback.onResponse((HttpResponse) webResponse, exc);
    }
}
