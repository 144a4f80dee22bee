package de.quadato.lupusec;

import androidx.annotation.NonNull;

import de.quadato.common.types.web.HttpRequest;
import de.quadato.common.types.web.WebResponse;

public final class HttpRequestResponses {
    @NonNull
    public static WebResponse getResponse(HttpRequest httpRequest) throws Exception {
        // Exceptions from send propagate to the caller unchanged.
        return httpRequest.send();
    }
}
