/*
 * Abstract base for adapters that fetch and send JSON data. Subclasses implement update, sendData
 * and processData, then report results through the dispatch methods, which forward to an
 * AdapterDispatcher created around this instance. Listeners, paths and the handles of the current
 * get and post requests are kept as plain fields. Static synchronized helpers keep a connection
 * error count shared by all adapters. Once the count passes ERROR_LIMIT, they publish a sticky
 * ConnectionErrorEvent on the default EventBus. HasError and hasConnectionError read that event,
 * and ResetConnectionErrorCount removes it.
 */
package de.quadato.common.core.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.p2p.ICE4J;
import de.quadato.common.threading.ICancelable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public abstract class XTAdapter implements IAdapter {
    /**
     * Number of connection errors tolerated. The error event fires only when the count exceeds
     * this value.
     */
    public static final int ERROR_LIMIT = 2;
    /**
     * Static, so errors from every adapter instance add up in one counter. It is guarded by the
     * class lock of the synchronized static methods.
     */
    private static int connectionErrorCount = 0;
    public final AdapterDispatcher dispatcher;
    public String getParam;
    public String getPath;
    public OnErrorListener onErrorCallback;
    public OnGetListener onGetCallback;
    public Notifying.OnPartialDataChanged onPartialDataChangedCallback;
    public OnPostListener onPostCallback;
    public String postPath;
    private ICancelable getRequest;
    private ICancelable postRequest;

    public XTAdapter() {
        this.dispatcher = new AdapterDispatcher(this);
    }

    public static synchronized boolean HasError() {
        ConnectionErrorEvent error = EventBus.getDefault()
                .getStickyEvent(ConnectionErrorEvent.class);

        return error != null;
    }

    /**
     * With ERROR_LIMIT 2, the first two calls only count. The third call raises the count to 3,
     * posts the sticky event and calls ICE4J.DisconnectAll. Later calls find the sticky event
     * already present, so neither step repeats until ResetConnectionErrorCount removes it.
     */
    public static synchronized void IncreaseConnectionErrorCount() {
        connectionErrorCount++;
        if (connectionErrorCount > ERROR_LIMIT) {
            ConnectionErrorEvent error = EventBus.getDefault()
                    .getStickyEvent(ConnectionErrorEvent.class);
            if (error == null) {
                error = new ConnectionErrorEvent();
                EventBus.getDefault().postSticky(error);

                ICE4J.DisconnectAll();
            }
        }
    }

    /**
     * Only a null argument throws. An adapter that does not implement Notifying simply yields
     * false.
     */
    public static boolean IsNotifying(IAdapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("adapter is null");
        }

        if (adapter instanceof Notifying) {
            return ((Notifying) adapter).getNotifying();
        }

        return false;
    }

    /**
     * Same pattern as IsNotifying. A non-Polling adapter counts as not started.
     */
    public static boolean IsPolling(IAdapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("adapter is null");
        }

        if (adapter instanceof Polling) {
            return ((Polling) adapter).isStarted();
        }

        return false;
    }

    /**
     * The counter is always zeroed. ConnectionErrorEndedEvent is posted, non-sticky, only if a
     * sticky error existed and its removal succeeded, so an "ended" event follows only an actual
     * error period.
     */
    public static synchronized void ResetConnectionErrorCount() {
        ConnectionErrorEvent error = EventBus.getDefault()
                .getStickyEvent(ConnectionErrorEvent.class);

        connectionErrorCount = 0;
        if (error != null) {
            if (EventBus.getDefault().removeStickyEvent(error)) {
                EventBus.getDefault().post(new ConnectionErrorEndedEvent());
            }
        }
    }

    public abstract boolean processData(JSONObject json);

    /**
     * The default null sends notify data down the failure path in onPostProcessNotifyData unless a
     * subclass overrides this.
     */
    @Nullable
    public Object processNotifyData(JSONObject json) {
        return null;
    }

    public abstract void onPostProcessData(boolean flush);

    /**
     * A null result from processNotifyData is reported as a processing failure carrying an
     * IllegalStateException. Any other object is dispatched as a partial data change, with this
     * adapter as the source.
     */
    public void onPostProcessNotifyData(@Nullable Object data) {
        if (data == null) {
            IllegalStateException exception = new IllegalStateException();
            dispatchProcessingFailed(exception);
            return;
        }

        dispatchPartialDataChanged(this, data);
    }

    public void dispatchBeforeGet() {
        dispatcher.dispatchBeforeGet();
    }

    public void dispatchBeforePost() {
        dispatcher.dispatchBeforePost();
    }

    public void dispatchDataUnchanged() {
        dispatcher.dispatchDataUnchanged();
    }

    public void dispatchGetFailed(
            int requestId, @NonNull String statusCode, @Nullable String statusText, @Nullable String error) {
        dispatcher.dispatchGetFailed(requestId, statusCode, statusText, error);
    }

    public void dispatchOnDataChanged() {
        dispatcher.dispatchDataChange();
    }

    public void dispatchPartialDataChanged(IAdapter adapter, Object arg) {
        dispatcher.dispatchPartialDataChanged(adapter, arg);
    }

    public void dispatchPostFailed(
            int requestId, @NonNull String statusCode, @Nullable String statusText, @Nullable String error) {
        dispatcher.dispatchPostFailed(requestId, statusCode, statusText, error);
    }

    public void dispatchPostFinished(int requestId, String statusCode) {
        dispatcher.dispatchPostFinished(requestId, statusCode);
    }

    public void dispatchProcessingFailed(Exception exception) {
        dispatcher.dispatchProcessingFailed(exception);
    }

    @Nullable
    public ICancelable getGetRequest() {
        return getRequest;
    }

    @Nullable
    public ICancelable getPostRequest() {
        return postRequest;
    }

    /**
     * Performs the same sticky-event check as HasError, but without taking the class lock.
     */
    public boolean hasConnectionError() {
        return EventBus.getDefault().getStickyEvent(ConnectionErrorEvent.class) != null;
    }

    public void setGetParam(String param) {
        this.getParam = param;
    }

    public void setGetPath(String path) {
        this.getPath = path;
    }

    /**
     * Holds the cancelable handle of the running get request. Callers store null once it ends.
     */
    public void setGetRequest(@Nullable ICancelable request) {
        this.getRequest = request;
    }

    @Override
    public void setOnErrorListener(@Nullable OnErrorListener listener) {
        this.onErrorCallback = listener;
    }

    @Override
    public void setOnGetListener(@Nullable OnGetListener listener) {
        this.onGetCallback = listener;
    }

    public void setOnPartialDataChangedListener(@Nullable Notifying.OnPartialDataChanged listener) {
        this.onPartialDataChangedCallback = listener;
    }

    @Override
    public void setOnPostListener(@Nullable OnPostListener listener) {
        this.onPostCallback = listener;
    }

    public void setPostPath(String path) {
        this.postPath = path;
    }

    public void setPostRequest(@Nullable ICancelable request) {
        this.postRequest = request;
    }

    public abstract void sendData(@NonNull String postData);

    public abstract void sendData(@NonNull String param, @NonNull String postData);

    @Override
    public abstract void update();

    public abstract void update(String arg);
}
