/*
 * Contract for sending one request, either blocking with a non-null result or an exception, or
 * asynchronously with a callback that gets the result or the exception; Factory builds senders
 * from a JSON object of parameters.
 */
package de.quadato.common.core.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface RequestSender
{
	@NonNull
	String send() throws Exception;

	boolean sendAsync(RequestSenderCallback callback);

	interface RequestSenderCallback
	{
		void onResult(@Nullable String result, @Nullable Exception ex);
	}

	abstract class Factory<T extends RequestSender> implements RequestSenderFactory
	{
		@Override
		@NonNull
		public abstract RequestSender getRequestSender(JSONObject paramsObj);
	}
}
