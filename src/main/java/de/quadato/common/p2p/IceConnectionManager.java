/*
 * Keeps a process-wide static registry mapping each ChannelKey to its IceConnector and a mutable
 * State, plus an IceAdapter holding connection listeners. register() stores a connector in the
 * Connecting state and disposes a different connector it replaces. setState() changes the stored
 * State in place. remove() drops the entry and detaches the key's listeners, closing ICE on a
 * background task when the connector requires it. SetEnabled(false) closes every registered key,
 * and the query helpers derive state, activity and camera readiness from the registry.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.TripleArrayMap;
import de.quadato.common.collections.TripleMap;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.ParametrizedCallable;
import de.quadato.common.threading.Predicate;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.Taggable;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;

import java.util.List;
import java.util.Map;

public class IceConnectionManager {

    public static final String logTag = "IceConnectionManager";
    /**
     * Each entry pairs a connector with its State tag; GetState and setState read and mutate that
     * tag.
     */
    public static final TripleArrayMap<ChannelKey, IceConnector, State> connections = new TripleArrayMap<>();
    /**
     * States that exclude a connection from HasCameraChannel().
     */
    public static final List<State.Value> endStates = CollectionsUtil.GetList(
            State.Value.Disposing,
            State.Value.Disposed
    );
    public static final IceAdapter adapter = new IceAdapter();
    /**
     * Counts an entry as active unless its State is null or contains Canceled, Disposing or
     * Disposed.
     */
    public static final Predicate<Map.Entry<IceConnection, State>> activePredicate =
            IceConnectionManager::isActiveEntry;
    /**
     * Maps a registry entry to its connector's connection, giving null for a null entry or
     * connector.
     */
    public static final ParametrizedCallable<IceConnection, Map.Entry<ChannelKey, IceConnector>> connectionExtractor
            = new ParametrizedCallable<IceConnection, Map.Entry<ChannelKey, IceConnector>>() {
        @Override
        public IceConnection call(final Map.Entry<ChannelKey, IceConnector> connectorEntry) {
            if (connectorEntry != null) {
                IceConnector connector = connectorEntry.getValue();
                if (connector != null) {
                    return connector.getConnection();
                }
            }
            return null;
        }
    };

    /**
     * Starts false; SetEnabled(false) only triggers closeAll() when it changes the value from
     * true.
     */
    public static boolean enabled;

    /**
     * A null key and an unregistered key both give State.EMPTY, so callers can compare by identity
     * as setState does.
     */
    @NonNull
    public static State GetState(final ChannelKey key) {
        return key != null
                    ? MiscUtil.GetValueOrDefault(
                        IceConnectionManager.connections.getTag(key), State.EMPTY)
                    : State.EMPTY;
    }

    /**
     * Repeating the current value does nothing. Disabling closes every registered key on a
     * separate task.
     */
    public static void SetEnabled(final boolean enabled) {
        if (enabled != IceConnectionManager.enabled) {
            IceConnectionManager.enabled = enabled;
            if (!enabled) {
                Async.Start(IceConnectionManager::closeAll);
            }
        }
    }

    /**
     * A second registration under the same key replaces the entry and starts it again in
     * Connecting; the displaced connector is disposed only if it is Disposable and not equal to
     * the new one.
     */
    public static ChannelKey register(final IceConnector connector) {
        if (connector == null) {
            throw new IllegalArgumentException("value is null");
        }
        final IceConnector overwrittenEntry = IceConnectionManager.connections.put(connector.getKey(),
                connector, new State(State.Value.Connecting));
        if ((overwrittenEntry instanceof Disposable) &&
                !connector.equals(overwrittenEntry)) {
            ((Disposable)overwrittenEntry).dispose();
        }
        if (ApplicationContextProvider.IsDebugable()) {
            logEntries();
        }
        return connector.getKey();
    }

    /**
     * Calls ICE4J.Close for each key registered when the loop starts; the registry itself is not
     * changed here.
     */
    public static void closeAll() {
        for (final ChannelKey key : IceConnectionManager.connections.getKeys()) {
            ICE4J.Close(key);
        }
    }

    @Nullable
    public static IceConnection getConnection(final ChannelKey key){
        final IceConnector connection = getConnector(key);
        return connection != null
                ? connection.getConnection()
                : null;
    }

    /**
     * Walks every entry and builds key, State and, for Taggable connections, the tag in
     * parentheses.
     */
    public static void logEntries() {
        new StringBuilder().append(IceConnectionManager.logTag).append("-Entries:");
        for (final TripleMap.Entry<ChannelKey, IceConnector, State> entry :
                IceConnectionManager.connections.tripleEntrySet()) {
            IceConnection connection = IceConnectionManager.getConnection(entry.getKey());
            String tag = "";
            if (connection instanceof Taggable) {
                tag = " (" + ((Taggable)connection).getTag() + ")";
            }
            new StringBuilder().append(entry.getKey().toString())
                    .append(": ").append(entry.getTag()).append(tag);
        }
    }

    /**
     * A null key does nothing. Listeners are detached in both branches: directly here, or inside
     * closeConnector() after the ICE session is closed on a separate task.
     */
    public static void remove(final ChannelKey key) {
        new StringBuilder()
                .append(IceConnectionManager.logTag).append(".Remove() invoked");
        if (key != null) {
            final IceConnector connector = IceConnectionManager.connections.remove(key);
            if ((connector != null) && connector.requiresAsyncClose()) {
                Async.Start(() -> IceConnectionManager.closeConnector(connector, key));
            } else {
                IceConnectionManager.adapter.removeConnectionListeners(key);
                if (ApplicationContextProvider.IsDebugable()) {
                    IceConnectionManager.logEntries();
                }
            }
        }
    }

    /**
     * Returns State.EMPTY for a null owner or an unregistered key. Otherwise the stored State
     * object is changed through transition(), so every holder of that object sees the new value.
     */
    @NonNull
    public static State setState(final ChannelKeyOwner owner, final State.Value value) {
        if (owner == null) {
            return State.EMPTY;
        }
        final State current = IceConnectionManager.GetState(owner.getKey());
        // An unregistered key has no stored State to change and gets State.EMPTY.
        if (current == State.EMPTY) {
            return State.EMPTY;
        }
        current.transition(value);
        if (ApplicationContextProvider.IsDebugable()) {
            IceConnectionManager.logEntries();
        }
        return current;
    }

    /**
     * Closes the ICE session before removing listeners for the key.
     */
    public static void closeConnector(final IceConnector connector, final ChannelKey key) {
        connector.getIce().close();
        IceConnectionManager.adapter.removeConnectionListeners(key);
        if (ApplicationContextProvider.IsDebugable()) {
            IceConnectionManager.logEntries();
        }
    }

    public static boolean isActiveEntry(final Map.Entry entry) {
        if (entry != null) {
            final State state = (State)entry.getValue();
            if (state != null) {
                return !state.containsAnyOf(State.Value.Canceled,
                    State.Value.Disposing, State.Value.Disposed);
            }
        }
        return false;
    }

    public static boolean GetEnabled() {
        return IceConnectionManager.enabled;
    }

    /**
     * True when at least one registered connection is connected, belongs to a camera session and
     * has ICE state outside Disposing and Disposed.
     */
    public static boolean HasCameraChannel(){
        return CollectionsUtil.Count(CollectionsUtil.Select(
                        IceConnectionManager.connections.values(),
                                IceConnectionManager::toConnection),
                IceConnectionManager::isCameraReady) > 0;
    }

    public static void Log(){
        IceConnectionManager.logEntries();
    }

    public static ChannelKey[] getKeys(){
        return IceConnectionManager.connections.keySet().toArray(new ChannelKey[0]);
    }

    @Nullable
    public static IceConnector getConnector(final ChannelKey key) {
        return key != null ? IceConnectionManager.connections.get(key) : null;
    }

    /**
     * Asks the adapter whether the channel number is connected; selectAudioPair uses this to skip
     * the confirmation wait.
     */
    public static boolean isChannelActive(final int channel) {
        return IceConnectionManager.adapter.isChannelConnected(channel);
    }

    /**
     * A null listener is ignored, so only real listeners reach the adapter.
     */
    public static void addListener(final ChannelKey key, @Nullable final OnConnectionChanged listener) {
        if (listener != null) {
            IceConnectionManager.adapter.addConnectionListener(key, listener);
        }
    }

    public static IceConnection toConnection(final IceConnector connector){
        return connector == null ? null : connector.getConnection();
    }

    public static boolean isCameraReady(final IceConnection connection){
        return (connection != null) && connection.isConnected() &&
                connection.getIce().isCamera() &&
                !connection.getIce().getState().containsAny(IceConnectionManager.endStates);
    }

    public interface OnConnectionChanged {

        void onConnectionChanged(boolean isConnected);

    }

}
