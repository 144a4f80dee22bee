/*
 * Tracks connectivity changes and passes them to listeners held by weak references. Loading the
 * outer class creates the two listener lists and a ConnectionStateInvoker over them, then
 * registers that invoker with the CheckNetworkConnectionHelper singleton. On its first accepted
 * registration the helper installs a NetworkBroadcastReceiver for connectivity broadcasts. Each
 * broadcast re-checks the active network and becomes a CONNECTED or DISCONNECTED state in the
 * helper, which passes it to the observers whose getContext equals its current context. The
 * invoker then calls each live available or lost listener and prunes dead references. The helper's
 * observers, state, context and receiver are shared mutable state reached through static members.
 */
package de.quadato.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.concurrency.CopyOnWriteArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class NetworkObserver {
    /**
     * Bridges helper callbacks to the weak listener lists below and shares the same list
     * instances, so listeners added through the setters are seen on the next event.
     */
    public final static ConnectionStateInvoker connectionStateInvoker;
    /**
     * Weak references let a listener be collected without unregistering it; the invoker removes
     * dead entries the next time the matching event fires.
     */
    public static final CopyOnWriteArrayList<WeakReference<NetworkUtil.OnConnectionAvailableListener>> availableListeners;
    public static final CopyOnWriteArrayList<WeakReference<NetworkUtil.OnConnectionLostListener>> lostListeners;

    static {
        availableListeners = new CopyOnWriteArrayList<>();
        lostListeners = new CopyOnWriteArrayList<>();
        connectionStateInvoker = new ConnectionStateInvoker(availableListeners, lostListeners);
        // Registration succeeds only if the object returned by the invoker's getContext is an
        // ApplicationContextProvider; otherwise nothing is registered and no events arrive.
        CheckNetworkConnectionHelper.getInstance().register(connectionStateInvoker);
    }

    /**
     * Null is ignored, and a listener already referenced by identity is not added again, so
     * repeated calls with the same object register it once.
     */
    public static void SetOnConnectionAvailableListener(NetworkUtil.OnConnectionAvailableListener listener) {
        if (listener != null) {
            for (WeakReference<NetworkUtil.OnConnectionAvailableListener> list : availableListeners) {
                if (list.get() == listener)
                    return;
            }

            availableListeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Same rules as the available setter: null is ignored and duplicates by identity are skipped.
     */
    public static void SetOnConnectionLostListener(NetworkUtil.OnConnectionLostListener listener) {
        if (listener != null) {
            for (WeakReference<NetworkUtil.OnConnectionLostListener> list : lostListeners) {
                if (list.get() == listener)
                    return;
            }

            lostListeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Connected means an active network exists, reports isConnected and is in state CONNECTED; no
     * active network gives false. The context must be non-null because getSystemService is called
     * on it.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
            return true;
        } else return false;
    }

    /**
     * Checks against the context from ApplicationContextProvider instead of one supplied by the
     * caller.
     */
    public static boolean IsNetworkAvailable() {
        return isNetworkConnected(ApplicationContextProvider.GetContext());
    }

    /**
     * Clears every helper observer, unregisters the receiver and drops the singleton. The static
     * block that registered the invoker runs only once per class load, so after this the invoker
     * gets no events unless it is registered again.
     */
    public static void RemoveAllLListeners() {
        CheckNetworkConnectionHelper.getInstance().removeAllListeners();
    }

    public static class ConnectionStateInvoker extends StopReceiveDisconnectedListener {

        public final CopyOnWriteArrayList<WeakReference<NetworkUtil.OnConnectionAvailableListener>> availableListeners;
        public final CopyOnWriteArrayList<WeakReference<NetworkUtil.OnConnectionLostListener>> lostListeners;

        public ConnectionStateInvoker(CopyOnWriteArrayList<WeakReference<NetworkUtil.OnConnectionAvailableListener>> availableListeners, CopyOnWriteArrayList<WeakReference<NetworkUtil.OnConnectionLostListener>> lostListeners) {
            this.availableListeners = availableListeners;
            this.lostListeners = lostListeners;
        }

        @Override
        public void onDisconnected() {
            // offset counts the removals made so far, because each removal shifts later entries of
            // the live list one place left while the snapshot keeps its indexes. E.g. snapshot [A,
            // dead, B, dead]: i=1 removes index 1 and offset becomes 1, then i=3 removes index
            // 3-1=2, leaving [A, B].
            int offset = 0;
            // Iterating a snapshot lets the loop remove entries from the live list without
            // disturbing its own indexes.
            WeakReference<NetworkUtil.OnConnectionLostListener>[] copysBefore = lostListeners.toArray(new WeakReference[0]);
            for (int i = 0; i < copysBefore.length; i++) {
                WeakReference<NetworkUtil.OnConnectionLostListener> weakCopy = copysBefore[i];
                if (weakCopy == null) {
                    lostListeners.remove(i - offset++);
                    continue;
                }

                NetworkUtil.OnConnectionLostListener copy = weakCopy.get();
                if (copy != null)
                    copy.onConnectionLost();
                else {
                    weakCopy.clear();
                    lostListeners.remove(i - offset++);
                }
            }
        }

        @Override
        public void onNetworkConnected() {
            // Mirrors onDisconnected for the available listeners, with the same
            // snapshot-and-offset removal.
            int offset = 0;
            WeakReference<NetworkUtil.OnConnectionAvailableListener>[] copysBefore = availableListeners.toArray(new WeakReference[0]);
            for (int i = 0; i < copysBefore.length; i++) {
                WeakReference<NetworkUtil.OnConnectionAvailableListener> weakCopy = copysBefore[i];
                if (weakCopy == null) {
                    availableListeners.remove(i - offset++);
                    continue;
                }

                NetworkUtil.OnConnectionAvailableListener copy = weakCopy.get();
                if (copy != null)
                    copy.onConnectionAvailable();
                else {
                    weakCopy.clear();
                    availableListeners.remove(i - offset++);
                }
            }
        }

        @Override
        public Context getContext() {
            // The helper compares this context with its current context, so the invoker receives
            // events only while that current context is the application.
            return ApplicationContextProvider.GetApplication();
        }
    }

    /**
     * Turns connectivity broadcasts into CONNECTED or DISCONNECTED states for a single listener;
     * it never reports NOTHING.
     */
    public static class NetworkBroadcastReceiver extends BroadcastReceiver {

        public final IntentFilter intentFilter;
        public final NetworkListener listener;

        public NetworkBroadcastReceiver(NetworkListener listener) {
            this.listener = listener;
            intentFilter = new IntentFilter();
            // CONNECTIVITY_ACTION is the only action in the filter, and onReceive checks for it
            // again before acting.
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }

        @Override
            public void onReceive(Context context, Intent intent) {
            if (listener == null)
                return;

            if (intent.getAction() != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Re-queries the connectivity service instead of reading the intent extras, so the
                // state reflects the active network when the broadcast is delivered.
                if (isNetworkConnected(context)) {
                    listener.onNetworkState(NetworkState.CONNECTED);
                } else {
                    listener.onNetworkState(NetworkState.DISCONNECTED);
                }
            }
        }

        public IntentFilter getIntentFilter() {
            return intentFilter;
        }

        public interface NetworkListener {
            void onNetworkState(NetworkState state);
        }

        public enum NetworkState {
            CONNECTED,
            DISCONNECTED,
            /**
             * NOTHING is the helper's start value and notifyListener ignores it, so observers
             * registered before any broadcast get no initial callback.
             */
            NOTHING
        }
    }

    /**
     * Singleton that owns the broadcast receiver, the observer list inherited from its base, the
     * last known state, and the current context used to pick which observers receive events.
     */
    public static class CheckNetworkConnectionHelper extends SubscribeNetworkObserverChange implements ApplicationContextProvider.OnDestroyedObserver {
        public static CheckNetworkConnectionHelper helper;

        public ApplicationContextProvider applicationContextProvider;
        public NetworkBroadcastReceiver receiver;
        public Context context;
        public NetworkBroadcastReceiver.NetworkState state = NetworkBroadcastReceiver.NetworkState.NOTHING;

        /**
         * Lazily creates the instance. After clearInstance, the next call creates a fresh helper
         * with state NOTHING and no receiver.
         */
        public static CheckNetworkConnectionHelper getInstance() {
            if (helper == null)
                helper = new CheckNetworkConnectionHelper();
            return helper;
        }

        private void updateState(NetworkBroadcastReceiver.NetworkState state) {
            // Stores the state before notifying so notifyListener reads the new value; only
            // observers matching the current context are told.
            this.state = state;
            notifyListeners(getListenersForContext());
        }

        public final void notifyListener(OnNetworkConnectionChangeListener listener) {
            if (listener != null) {
                if (state == NetworkBroadcastReceiver.NetworkState.CONNECTED)
                    listener.onConnected();
                else if (state == NetworkBroadcastReceiver.NetworkState.DISCONNECTED) {
                    listener.onDisconnected();
                }
            }
        }

        public final void notifyListeners(List<OnNetworkConnectionChangeListener> resultList) {
            for (OnNetworkConnectionChangeListener itm : resultList) {
                notifyListener(itm);
            }
        }

        /**
         * Matches by equals on getContext; observers returning null are never selected.
         */
        public final List<OnNetworkConnectionChangeListener> getListenersForContext() {
            List<OnNetworkConnectionChangeListener> resultList = new ArrayList<>();
            for (OnNetworkConnectionChangeListener item : getNetworkObserverList()) {
                new StringBuilder().append("My Context: ").append(item.getContext()).append(" == ").append(context);
                if (item.getContext() != null && item.getContext().equals(context)) {
                    resultList.add(item);
                }
            }
            return resultList;
        }

        public void register(OnNetworkConnectionChangeListener itm) {
            if (itm != null) {
                // The context field is overwritten before the type check, so even a listener that
                // is then rejected changes which observers later events reach.
                context = itm.getContext();
                if (context instanceof ApplicationContextProvider) {
                    applicationContextProvider = (ApplicationContextProvider) context;
                    ApplicationContextProvider.AddOnDestroyedObserver(this);
                    // Sends the last known state at once so a late registrant catches up; while
                    // the state is NOTHING this does nothing.
                    notifyListener(itm);
                    registerObserver(itm);
                    // Only one receiver is registered, on the context of the first accepted
                    // listener; later registrations reuse it.
                    if (receiver == null) {
                        // updateState fits NetworkListener's single method, so each broadcast
                        // flows into the stored state and out to the current context's observers.
                        receiver = new NetworkBroadcastReceiver(this::updateState);
                        context.registerReceiver(receiver, receiver.getIntentFilter());
                    }
                }
            }
        }

        /**
         * Runs when the provider reports destruction. It drops the observers tied to the current
         * context; when none remain it unregisters the receiver and resets the singleton.
         * Otherwise the context of the last observer in the list becomes current, and that
         * context's observers are told the last known state again.
         */
        public final void removeContextListeners() {
            if (applicationContextProvider != null && !getNetworkObserverList().isEmpty()) {
                List<OnNetworkConnectionChangeListener> listenerList = getListenersForContext();
                new StringBuilder().append("remove: ").append(listenerList.size());
                for (OnNetworkConnectionChangeListener listener : listenerList) {
                    unregisterObserver(listener);
                }

                if (getNetworkObserverList().isEmpty() && receiver != null) {
                    context.unregisterReceiver(receiver);
                    context = null;
                    receiver = null;

                    clearInstance();
                } else {
                    int position = getNetworkObserverList().size() - 1;
                    context = getNetworkObserverList().get(position).getContext();
                    notifyListeners(getListenersForContext());
                }
            }
        }

        /**
         * Unregisters the receiver only when a context and a registered receiver are present, so
         * it is safe to call more than once.
         */
        public void removeAllListeners() {
            getNetworkObserverList().clear();
            if (context != null && receiver != null)
                context.unregisterReceiver(receiver);
            context = null;
            receiver = null;

            clearInstance();
        }

        public static void clearInstance() {
            helper = null;
        }

        @Override
        public void onDestroyed() {
            removeContextListeners();
        }
    }

    /**
     * Holds the observer list, created on first use by whichever of getNetworkObserverList or
     * registerObserver runs first.
     */
    public static abstract class SubscribeNetworkObserverChange {
        public List<OnNetworkConnectionChangeListener> observers;

        public List<OnNetworkConnectionChangeListener> getNetworkObserverList() {
            if (observers == null)
                observers = new ArrayList<>();
            return observers;
        }

        /**
         * Unlike the helper's notifyListeners, this tells every observer regardless of context;
         * NOTHING produces no calls.
         */
        public void notifyNetworkObserverChange(NetworkBroadcastReceiver.NetworkState state) {
            if (observers != null && !observers.isEmpty()) {
                for (OnNetworkConnectionChangeListener listener : observers) {
                    if (state == NetworkBroadcastReceiver.NetworkState.CONNECTED)
                        listener.onConnected();
                    else if (state == NetworkBroadcastReceiver.NetworkState.DISCONNECTED)
                        listener.onDisconnected();
                }
            }
        }

        public void registerObserver(OnNetworkConnectionChangeListener observer) {
            if (observers == null)
                observers = new ArrayList<>();

            // Duplicates are detected with equals, so the same observer added twice is kept once.
            if (!observers.contains(observer))
                observers.add(observer);
        }

        public void unregisterObserver(OnNetworkConnectionChangeListener observer) {
            // Expects the list to exist already; removes the first equal entry.
            observers.remove(observer);
        }
    }

    public interface OnNetworkConnectionChangeListener {
        void onConnected();

        void onDisconnected();

        /**
         * The helper compares this with its current context to decide whether the observer
         * receives events.
         */
        Context getContext();
    }

    /**
     * Adapter that routes onConnected to the overridable onNetworkConnected hook, which does
     * nothing by default; subclasses must supply onDisconnected and getContext.
     */
    public static abstract class StopReceiveDisconnectedListener implements OnNetworkConnectionChangeListener {

        @Override
        public void onConnected() {
            onNetworkConnected();
        }

        public void onNetworkConnected() {

        }

        @Override
        abstract public void onDisconnected();

        @Override
        abstract public Context getContext();

        @Deprecated
        @SuppressWarnings({"unused"})
        public boolean stopReceiveDisconnectedListener() {
            return true;
        }
    }
}
