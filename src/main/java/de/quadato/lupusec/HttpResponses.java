/*
 * Classifies HTTP responses by status code: codes 100 through 399 count as success, and
 * isSuccessful also rejects a response that carries an exception.
 */
package de.quadato.lupusec;

import de.quadato.common.types.web.HttpResponse;

public final class HttpResponses {
    public static boolean isSuccessful(HttpResponse httpResponse) {
        boolean z = false;
        if (httpResponse == null) {
            return false;
        }
        if (httpResponse.getException() != null) {
            return false;
        }
        int code = httpResponse.getStatusCode().getCode();
        // For example, 302 passes and 404 fails; a null response was already rejected above.
        if (code >= 100 && code < 400) {
            z = true;
        }
        return z;
    }

    public static boolean isSuccessOrRedirect(HttpResponse httpResponse) {
        boolean z = false;
        if (httpResponse == null) {
            return false;
        }
        int code = httpResponse.getStatusCode().getCode();
        // No exception check here, so a response holding an exception but a 200 code still passes.
        if (code >= 100 && code < 400) {
            z = true;
        }
        return z;
    }
}
