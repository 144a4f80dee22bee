/*
 * Routes file-check HTTP responses to the currently active user profile, along with the results
 * array and reset event given at construction. Web responses go to
 * HttpResponseCallbacks.invokeResponse, with this callback as the target.
 */
package de.quadato.common.types.profile;

import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.HttpResponseCallback;
import de.quadato.common.types.web.WebResponse;
import de.quadato.lupusec.HttpResponseCallbacks;

public final class ManualResetResponseCallback implements HttpResponseCallback {

    public final boolean[] results;
    public final ManualResetEvent resetEvent;

    public ManualResetResponseCallback(boolean[] results, ManualResetEvent resetEvent) {
        this.results = results;
        this.resetEvent = resetEvent;
    }

    @Override
    public final void onResponse(HttpResponse response, Exception innerException) {
        // ActiveUserProfile is read when each response arrives, not at construction.
        ProfilesManager.ActiveUserProfile.onFileCheckResponse(results, resetEvent, response, innerException);
    }

    @Override
    public void onResponse(WebResponse response, Exception innerException) {
        HttpResponseCallbacks.invokeResponse(this, response, innerException);
    }
}
