/*
 * Carries an instance index and timestamp, fixed at construction, together with a unified
 * callback, so that an HTTP reply can be matched to the request that produced it. An HttpResponse
 * reply goes with those values to MjpgFeaturesFactoryBase.onHttpResponse. A WebResponse reply is
 * handed to HttpResponseCallbacks.invokeResponse with this object as the target.
 */
package de.quadato.common.types.camera.features;

import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.HttpResponseCallback;
import de.quadato.common.types.web.WebResponse;
import de.quadato.lupusec.HttpResponseCallbacks;

public final class FeaturesResponseCallback implements HttpResponseCallback {

    public final int index;
    public final long timestamp;
    public final AsyncUnifiedResponseCallback callback;

    public FeaturesResponseCallback(int instanceIndex, long instanceTimestamp, AsyncUnifiedResponseCallback callback) {
        index = instanceIndex;
        timestamp = instanceTimestamp;
        this.callback = callback;
    }

    @Override
    public final void onResponse(HttpResponse response, Exception ex) {
        MjpgFeaturesFactoryBase.onHttpResponse(index, timestamp, callback, response, ex);
    }

    @Override
    public void onResponse(WebResponse response, Exception ex) {
        HttpResponseCallbacks.invokeResponse(this, response, ex);
    }
}
