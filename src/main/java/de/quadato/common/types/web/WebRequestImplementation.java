/*
 * Base for requests whose subclasses supply a blocking getResponse. getResponseAsync wraps the
 * request in an AsyncRetrieveResponse and runs it on the given executor, or through Async.Start
 * when none is given. It returns that same object as the cancel handle. The task and cancel()
 * share a delivered flag, so the callback is invoked at most once: with the result, or with a
 * CancellationException if cancel came first.
 */
package de.quadato.common.types.web;

import de.quadato.common.threading.Async;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.threading.ICancelableToken;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Basic class for implementing web-based request hierarchies.
 *
 * @param <T>
 *            {@link WebResponse}
 * @param <C>
 *            {@link de.quadato.common.types.web.WebRequest.ResponseCallback}
 */
abstract class WebRequestImplementation<T extends WebResponse, C extends WebRequest.ResponseCallback<T>>
		implements WebRequest<T, C> {

    /*==========Nested==========*/

	/**
	 * Performs the request asynchronously and notifies the given {@link ResponseCallback} on success/error
	 *
	 */
	public static class AsyncRetrieveResponse<T extends WebResponse, C extends ResponseCallback<T>, P extends WebRequestImplementation<T, C>>
			implements Callable<Exception>, ICancelableToken, Runnable {

		/*==========Fields==========*/
		public final P request;
		public final ResponseCallback<T> callback;
		public final AtomicBoolean canceled;
		/**
		 * Whichever side wins compareAndSet on this flag, completion or cancel, is the only one to
		 * call the callback.
		 */
		private final AtomicBoolean delivered = new AtomicBoolean(false);

		/*==========Constructors==========*/
		public AsyncRetrieveResponse(P request, ResponseCallback<T> callback) {
			super();
			this.request = request;
			this.callback = callback;
			this.canceled = new AtomicBoolean(false);
		}

		/*==========Public Methods==========*/

		@Override
		public Exception call() {
			Exception e = null;
			T r = null;
			// If cancelled before starting, getResponse is never called and null is returned.
			if (!isCanceled()) {
				try {
					r = request.getResponse();
				} catch (final Exception error) {
					e = error;
				}
				// A cancel that arrives while getResponse is running has already delivered
				// CancellationException, so this result is dropped.
				if (callback != null && !isCanceled() && delivered.compareAndSet(false, true)) {
					try {
						callback.onResponse(r, e);
					} catch (final Throwable ex) {
						ex.printStackTrace();
						return new RuntimeException(ex);
					}
				}
			}
			return e;
		}

		@Override
		public void cancel() {
			canceled.set(true);
			// The callback runs on the thread that calls cancel.
			if (callback != null && delivered.compareAndSet(false, true)) {
				callback.onResponse(null,new CancellationException());
			}
		}

		@Override
		public boolean isCanceled() {
			return canceled.get();
		}

		@Override
		public void run() {
			// Entry point for executors: the returned error is only printed, never thrown.
			final Exception e = call();
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	public WebRequestImplementation() {
	}

    /*==========Public Methods==========*/

	@Override
	public abstract T getResponse() throws Exception;

	@Override
	public ICancelable getResponseAsync(C callback) {
		return getResponseAsync(null,callback);
	}

	@Override
	public ICancelable getResponseAsync(ExecutorService exec, C callback) {
		final AsyncRetrieveResponse<T, C, ?> request = new AsyncRetrieveResponse<T, C, WebRequestImplementation<T, C>>(this, callback);
		if(exec==null)
			Async.Start(request);
		else
			exec.execute(request);
		return request;
	}
}
