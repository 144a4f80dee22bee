/*
 * Produces a non-null RequestSender configured from a JSON settings object.
 */
package de.quadato.common.core.adapter;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface RequestSenderFactory {
    @NonNull
    RequestSender getRequestSender(JSONObject settings);
}
