/*
 * Callback that receives either an HTTP response or an exception, declaring an HTTP-typed overload
 * next to the inherited general onResponse.
 */
package de.quadato.common.types.web;

import androidx.annotation.Nullable;

public interface HttpResponseCallback extends WebRequest.ResponseCallback {
    void onResponse(@Nullable HttpResponse response, @Nullable Exception e);

    @Override
    void onResponse(@Nullable WebResponse response, @Nullable Exception e);
}
