package de.quadato.common.types.web;

import androidx.annotation.Nullable;

import de.quadato.common.threading.ICancelable;

import java.util.concurrent.ExecutorService;

/**
 * Basic class for implementing web-based request hierarchies.
 *
 * @param <T>
 *            {@link WebResponse}
 * @param <C>
 *            {@link de.quadato.common.types.web.WebRequest.ResponseCallback}
 */
public interface WebRequest<T extends WebResponse, C extends WebRequest.ResponseCallback<T>> extends Cloneable {

    /*==========Nested==========*/

	/**
	 *
	 * Represent a Callback for retrieving response data.
	 *
	 * @param <T>
	 *            {@link WebResponse}
	 */
	public interface ResponseCallback<T extends WebResponse> {
		/*==========Public Methods==========*/
		/**
		 * Called when response-data is ready for processing.
		 *
		 * @param response
		 */
		void onResponse(@Nullable T response, @Nullable Exception error);

	}

	/*==========Public Methods==========*/

	/**
	 *
	 * @return The host
	 */
	String getHost();

	/**
	 *
	 * @return The port
	 */
	int getPort();

	/**
	 * Requests the response to the current request.
	 *
	 * @return The associated response
	 * @throws Exception
	 *             Error while performing the request
	 */
	T getResponse() throws Exception;

	/**
	 * Retrieves the response of an asynchronous web-request.
	 *
	 * @param callback
	 *            Callback to process the resulting response.
	 */
	ICancelable getResponseAsync(@Nullable C callback);

	/**
	 *
	 * Retrieves the response of an asynchronous web-request.
	 * @param exec executor
	 * @param callback
	 * @return {@link ICancelable}
	 */
	ICancelable getResponseAsync(@Nullable ExecutorService exec, @Nullable C callback);

	void setHost(String value);

	void setPort(int value);

}
