/*
 * Routes adapter lifecycle events to listeners stored on one XTAdapter: before get or post, data
 * changed or unchanged, partial changes, get, post and processing failures, and post finished.
 * Each public dispatch method wraps a matching private notify method in a lambda and hands it to
 * the inherited dispatchDeferred with false. The notify method reads the listener field only when
 * it runs, so the listener present at execution time receives the event, not the one present at
 * dispatch. A null listener makes the event drop silently.
 */
package de.quadato.common.core.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.threading.BusDispatcher;

public class AdapterDispatcher extends BusDispatcher {

    /**
     * Every notify method reads its listener from this adapter; the field is final, so the
     * dispatcher stays bound to one adapter.
     */
    public final XTAdapter adapter;

    @UiThread
    public AdapterDispatcher(XTAdapter adapter){
        this.adapter = adapter;
    }

    /**
     * Both overrides only call super, so they keep the inherited behaviour while making it final
     * for subclasses.
     */
    @Override
    public final void dispatchAsync(Runnable runnable) {
        super.dispatchAsync(runnable);
    }

    @Override
    public final void dispatch(Runnable runnable) {
        super.dispatch(runnable);
    }

    public void dispatchDataUnchanged() {
        dispatchDeferred(this::notifyDataUnchanged, false);
    }

    public void dispatchPartialDataChanged(IAdapter adapter, Object data) {
        dispatchDeferred(() -> notifyPartialDataChanged(adapter, data), false);
    }

    public void dispatchProcessingFailed(Exception e) {
        dispatchDeferred(() -> notifyProcessingFailed(e), false);
    }

    private void notifyProcessingFailed(Exception e) {
        // Processing failures, get failures and post failures all go to the same onErrorCallback,
        // each to its own method.
        IAdapter.OnErrorListener cb = adapter.onErrorCallback;
        if (cb != null) {
            cb.onProcessingFailed(e);
        }
    }

    private void notifyPartialDataChanged(IAdapter adapter, Object data) {
        // The adapter parameter shadows the field: the listener is looked up on this.adapter,
        // while the parameter is forwarded to the listener as the event's source.
        IAdapter.Notifying.OnPartialDataChanged cb = this.adapter.onPartialDataChangedCallback;
        if (cb != null) {
            cb.onPartialDataChanged(adapter, data);
        }
    }

    private void notifyDataUnchanged() {
        IAdapter.OnGetListener cb = adapter.onGetCallback;
        if (cb != null) {
            cb.onDataUnchanged();
        }
    }

    public final void dispatchBeforeGet() {
        dispatchDeferred(this::notifyBeforeGet, false);
    }

    public final void dispatchBeforePost() {
        dispatchDeferred(this::notifyBeforePost, false);
    }

    /**
     * The arguments are captured by the lambda and passed unchanged to onGetFailed; text and
     * urlGot may be null, while xtCharBlob is declared non-null.
     */
    public final void dispatchGetFailed(int errorCode, @NonNull String xtCharBlob, @Nullable String text, @Nullable String urlGot) {
        dispatchDeferred(() -> notifyGetFailed(errorCode, xtCharBlob, text, urlGot), false);
    }

    public final void dispatchDataChange() {
        dispatchDeferred(this::notifyDataChange, false);
    }

    public final void dispatchPostFailed(int errorCode, @NonNull String xtCharBlob, @Nullable String text, @Nullable String urlGot) {
        dispatchDeferred(() -> notifyPostFailed(errorCode, xtCharBlob, text, urlGot), false);
    }

    /**
     * description has no nullness annotation and is forwarded to onPostFinished as given.
     */
    public final void dispatchPostFinished(int errorCode, String description) {
        dispatchDeferred(() -> notifyPostFinished(errorCode, description), false);
    }

    private void notifyPostFinished(int errorCode, String description) {
        @Nullable IAdapter.OnPostListener cb = adapter.onPostCallback;
        if (cb != null) {
            cb.onPostFinished(errorCode, description);
        }
    }

    private void notifyPostFailed(int errorCode, @NonNull String xtCharBlob, @Nullable String text, @Nullable String urlGot) {
        @Nullable IAdapter.OnErrorListener onErrorCallback = adapter.onErrorCallback;
        if (onErrorCallback != null) {
            onErrorCallback.onPostFailed(errorCode, xtCharBlob, text, urlGot);
        }
    }

    private void notifyDataChange() {
        IAdapter.OnGetListener onGetCallback = adapter.onGetCallback;
        if (onGetCallback != null) {
            onGetCallback.onDataChange();
        }
    }

    private void notifyGetFailed(int errorCode, @NonNull String xtCharBlob, @Nullable String text, @Nullable String urlGot) {
        @Nullable IAdapter.OnErrorListener onErrorCallback = adapter.onErrorCallback;
        if (onErrorCallback != null) {
            onErrorCallback.onGetFailed(errorCode, xtCharBlob, text, urlGot);
        }
    }

    private void notifyBeforePost() {
        @Nullable IAdapter.OnPostListener onPostCallback = adapter.onPostCallback;
        if (onPostCallback != null) {
            onPostCallback.onBeforePost();
        }
    }

    private void notifyBeforeGet() {
        @Nullable IAdapter.OnGetListener onGetCallback = adapter.onGetCallback;
        if (onGetCallback != null) {
            onGetCallback.onBeforeGet();
        }
    }
}
