/*
 * Holds at most one shared XMPPAdapterConnectionDistributor and stands in for it while none
 * exists. Listener and adapter registrations made with no connection are buffered.
 * getOrCreateConnection replays them into the new distributor and empties the buffers. Static
 * adapter registrations are kept across releaseConnection and replayed into every new connection.
 * connectionBlock is reset while a connection is built or released and set again in a finally
 * block. Most public methods wait on it first, so they never see a half-built or half-released
 * state. Token, state and send calls delegate to the current distributor and fall back to null,
 * false or an AdapterConnectionEmptyException when there is none.
 */
package de.quadato.common.p2p.xmpp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.collections.concurrency.CopyOnWriteArrayList;
import de.quadato.common.core.log.LogLevel;
import de.quadato.common.core.log.LogLevelOwner;
import de.quadato.common.core.xmpp.AbstractConnection;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.weak.WeakReferenceCollection;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.lupusec.AwaiterUtils;
import de.quadato.lupusec.ConnectionEquality;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.LogGroupUtil;

import org.json.JSONObject;

/**
 * xmpp adapter connection container.
 */
class XMPPAdapterConnectionContainer implements ConnectionDistributor, AbstractConnection, TokenProvider, LogLevelOwner
{
    /**
     * Passed to each distributor created in getOrCreateConnection.
     */
    private final ConcurrentArrayList<XMPPAdapterConnectionDistributor> directConnections;
    /**
     * Connection listeners added while no connection exists; moved into the next created
     * connection and then cleared.
     */
    private final WeakReferenceCollection<XMPPAdapterConnection.ConnectionListener> connectionCallbacks = new WeakReferenceCollection<>();
    /**
     * Notify-group adapters buffered with no connection. Each group is removed from here when it
     * is handed to a new connection.
     */
    private final ConcurrentLinkedHashMap<String, CopyOnWriteArrayList<XMPPAdapter>> adapterRegistrations = new ConcurrentLinkedHashMap<>();
    /**
     * Static adapters by group. Unlike the buffers, these survive releaseConnection and are
     * registered with every new connection.
     */
    private final ConcurrentLinkedHashMap<String, CopyOnWriteArrayList<XMPPAdapter>> staticRegistrations = new ConcurrentLinkedHashMap<>();
    private final ConcurrentLinkedHashMap<String, AdapterRequestState> messageCallbacks = new ConcurrentLinkedHashMap<>();
    private final ConcurrentLinkedHashMap<String, RequestState> directMessageCallbacks = new ConcurrentLinkedHashMap<>();
    private final CopyOnWriteArrayList<XMPPEmptyMessageListener> emptyMessageCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Created in the set state, so waits pass until a create or release resets it.
     */
    private final ManualResetEvent connectionBlock = new ManualResetEvent(true);
    /**
     * Volatile so the unsynchronized readers see the instance swapped in or cleared by the
     * synchronized create and release methods.
     */
    private volatile XMPPAdapterConnectionDistributor connection;
    /**
     * Remembered so a connection created later gets the same setting in getOrCreateConnection.
     */
    private boolean keepAlive = false;
    @Nullable
    private UserProfile currentProfile;

    /**
     * Joins the "XMPP" log group, which getLogLevel and setLogLevel then read and change.
     */
    public XMPPAdapterConnectionContainer(ConcurrentArrayList<XMPPAdapterConnectionDistributor> directConnections)
    {
        register("XMPP");
        this.directConnections = directConnections;
    }

    /**
     * Returns false when the group has no list yet, not only when the adapter is absent from it.
     */
    public static boolean containsAdapter(@NonNull ConcurrentLinkedHashMap<String, CopyOnWriteArrayList<XMPPAdapter>> target, @NonNull String customGroup, @NonNull XMPPAdapter adapter)
    {
        boolean result = false;
        CopyOnWriteArrayList<XMPPAdapter> adapters = target.get(customGroup);
        if (adapters != null)
        {
            result = adapters.contains(adapter);
        }
        return result;
    }

    /**
     * A null callback is ignored. Otherwise the method waits out any create or release in
     * progress, then either forwards the callback or buffers it. addIfNotInList keeps a repeated
     * callback from being stored twice.
     */
    public void addConnectionCallback(XMPPAdapterConnection.ConnectionListener callback)
    {
        if (callback != null)
        {
            AwaiterUtils.awaitForever(connectionBlock);
            if (connection != null)
            {
                connection.addConnectionCallback(callback);
            } else
            {
                connectionCallbacks.addIfNotInList(callback);
            }
        }
    }

    /**
     * Returns the existing connection unchanged and uses the profile only when a new one is built;
     * a null profile is rejected in both cases. Building happens with the block reset, so other
     * callers wait. The new distributor gets keepAlive first, then the buffered listeners, static
     * adapters, pending adapters, and message, direct and empty callbacks, in that order.
     * Exceptions during the build are printed and not rethrown, and the finally block always sets
     * the block again.
     */
    @NonNull
    public synchronized XMPPAdapterConnectionDistributor getOrCreateConnection(Profile profile)
    {
        if (profile == null) throw new IllegalArgumentException("profile is null");
        if (connection == null)
        {
            connectionBlock.reset();
            try
            {
                connection = new XMPPAdapterConnectionDistributor(true, directConnections);
                currentProfile = UserProfile.Clone(profile);
                connection.applyKeepAlive(keepAlive);
                // Each buffer is copied to an array and cleared before its entries are forwarded,
                // so the buffer ends empty even though the loop runs afterwards.
                XMPPAdapterConnection.ConnectionListener[] connectionListeners = connectionCallbacks.toArray(new XMPPAdapterConnection.ConnectionListener[0]);
                connectionCallbacks.clear();
                for (XMPPAdapterConnection.ConnectionListener callback : connectionListeners)
                {
                    connection.addConnectionCallback(callback);
                }
                // Static lists are read without removal, so the same adapters are registered again
                // after a later release and create.
                for (String group : staticRegistrations.keySet())
                {
                    CopyOnWriteArrayList<XMPPAdapter> adapters = staticRegistrations.get(group);
                    if (adapters != null && !adapters.isEmpty())
                    {
                        for (XMPPAdapter adapter : adapters)
                        {
                            connection.registerAdapter(group, adapter);
                        }
                    }
                }
                // Iterates a snapshot of the keys because each group is removed from the map
                // inside the loop.
                for (String group : adapterRegistrations.keySet().toArray(new String[0]))
                {
                    CopyOnWriteArrayList<XMPPAdapter> adapters = adapterRegistrations.remove(group);
                    if (adapters != null && !adapters.isEmpty())
                    {
                        for (XMPPAdapter adapter : adapters)
                        {
                            connection.registerAdapter(group, adapter);
                        }
                    }
                }
                AdapterRequestState[] messageStates = messageCallbacks.values().toArray(new AdapterRequestState[0]);
                messageCallbacks.clear();
                for (AdapterRequestState callback : messageStates)
                {
                    connection.addMessageCallback(callback);
                }
                RequestState[] directStates = directMessageCallbacks.values().toArray(new RequestState[0]);
                directMessageCallbacks.clear();
                for (RequestState callback : directStates)
                {
                    connection.addDirectMessageCallback(callback);
                }
                XMPPEmptyMessageListener[] emptyListeners = emptyMessageCallbacks.toArray(new XMPPEmptyMessageListener[0]);
                emptyMessageCallbacks.clear();
                for (XMPPEmptyMessageListener callback : emptyListeners)
                {
                    connection.addMessageCallback(callback);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                connectionBlock.set();
            }
        }
        return connection;
    }

    /**
     * Unlike getOrCreateConnection, never creates a connection and throws when none exists.
     */
    @NonNull
    public XMPPAdapterConnectionDistributor getExistingConnection() throws AdapterConnectionEmptyException
    {
        if (connection == null)
        {
            throw new AdapterConnectionEmptyException();
        }
        return connection;
    }

    @Override
    public boolean hasValidToken()
    {
        return connection != null && connection.hasValidToken();
    }

    @Override
    public boolean verifyToken()
    {
        if (connection != null)
        {
            return connection.verifyToken();
        } else
        {
            return false;
        }
    }

    /**
     * True both before the first create and after releaseConnection.
     */
    public boolean isEmpty()
    {
        return connection == null;
    }

    /**
     * Checks for a connection before and after waiting. A release that runs during the wait can
     * null the field, and the local copy makes the second check and the call use the same
     * instance.
     */
    @Override
    public void connect()
    {
        if (connection == null)
        {
            throw new RuntimeException(new AdapterConnectionEmptyException());
        }
        AwaiterUtils.awaitForever(connectionBlock);
        XMPPAdapterConnectionDistributor current = connection;
        if (current == null)
        {
            throw new RuntimeException(new AdapterConnectionEmptyException());
        }
        current.connect();
    }

    /**
     * Silently does nothing when there is no connection.
     */
    public void sendKcpKeepAlive()
    {
        if (connection != null)
        {
            connection.sendKcpKeepAlive();
        }
    }

    /**
     * With a connection, forwards the registration. Without one, buffers it under its group,
     * creating the list on first use, and skips an adapter already present so it is not registered
     * twice on replay.
     */
    public synchronized void registerAdapter(String notifyGroup, XMPPAdapter adapter)
    {
        if (notifyGroup == null)
        {
            throw new IllegalArgumentException("notifyGroup is null");
        }
        if (adapter == null)
        {
            throw new IllegalArgumentException("adapter is null");
        }
        AwaiterUtils.awaitForever(connectionBlock);
        if (connection != null)
        {
            connection.registerAdapter(notifyGroup, adapter);
        } else
        {
            CopyOnWriteArrayList<XMPPAdapter> adapters = adapterRegistrations.get(notifyGroup);
            if (adapters == null)
            {
                adapters = new CopyOnWriteArrayList<>();
                adapterRegistrations.put(notifyGroup, adapters);
            }
            if (!containsAdapter(adapterRegistrations, notifyGroup, adapter))
            {
                adapters.add(adapter);
            }
        }
    }

    /**
     * Not synchronized. It always records the adapter in the static map, even when a connection
     * exists, and also registers it live when a connection is present.
     */
    public void registerStaticAdapter(String staticGroup, XMPPAdapter adapter)
    {
        if (staticGroup == null)
        {
            throw new IllegalArgumentException("staticGroup is null");
        }
        if (adapter == null)
        {
            throw new IllegalArgumentException("adapter is null");
        }
        AwaiterUtils.awaitForever(connectionBlock);
        CopyOnWriteArrayList<XMPPAdapter> adapters = staticRegistrations.get(staticGroup);
        if (adapters == null)
        {
            adapters = new CopyOnWriteArrayList<>();
            staticRegistrations.put(staticGroup, adapters);
        }
        if (!containsAdapter(staticRegistrations, staticGroup, adapter))
        {
            adapters.add(adapter);
        }
        if (connection != null)
        {
            connection.registerAdapter(staticGroup, adapter);
        }
    }

    /**
     * Applies only an actual change. The stored value is also used for connections created later,
     * so setting it with no connection is not lost.
     */
    public void setKeepAlive(boolean value)
    {
        AwaiterUtils.awaitForever(connectionBlock);
        if (value != keepAlive)
        {
            keepAlive = value;
            if (connection != null)
            {
                connection.applyKeepAlive(keepAlive);
            }
        }
    }

    /**
     * Switches the distributor to direct before dropping the reference. It clears every buffer
     * except staticRegistrations and leaves keepAlive unchanged, so both carry over to the next
     * created connection. Does nothing when no connection exists.
     */
    public synchronized void releaseConnection()
    {
        if (connection != null)
        {
            connectionBlock.reset();
            try
            {
                currentProfile = null;
                connection.switchToDirect();
                connection = null;
                connectionCallbacks.clear();
                adapterRegistrations.clear();
                messageCallbacks.clear();
                directMessageCallbacks.clear();
                emptyMessageCallbacks.clear();
            } finally
            {
                connectionBlock.set();
            }
        }
    }

    /**
     * Returns the cloned profile stored at creation, and null whenever there is no connection.
     */
    @Nullable
    public XmppProfile getProfile()
    {
        XmppProfile profile = null;
        if (connection != null)
        {
            if (currentProfile != null)
            {
                profile = currentProfile;
            }
        }
        return profile;
    }

    /**
     * Unlike the registration methods, login is not buffered and fails with a wrapped
     * AdapterConnectionEmptyException when no connection exists.
     */
    public void login(XmppProfile profile)
    {
        if (profile == null)
        {
            throw new IllegalArgumentException("profile is null");
        }
        AwaiterUtils.awaitForever(connectionBlock);
        if (connection != null)
        {
            connection.login(profile);
        } else
        {
            throw new RuntimeException(new AdapterConnectionEmptyException());
        }
    }

    /**
     * Without a connection, removes the adapter from the buffer and drops the group once its list
     * becomes empty. A missing group or adapter is ignored.
     */
    public void removeAdapter(String notifyGroup, XMPPAdapter adapter)
    {
        if (notifyGroup == null)
        {
            throw new IllegalArgumentException("notifyGroup is null");
        }
        if (adapter == null)
        {
            throw new IllegalArgumentException("adapter is null");
        }
        AwaiterUtils.awaitForever(connectionBlock);
        if (connection != null)
        {
            connection.unregisterAdapter(notifyGroup, adapter);
        } else
        {
            CopyOnWriteArrayList<XMPPAdapter> adapters = adapterRegistrations.get(notifyGroup);
            if (adapters != null)
            {
                if (adapters.remove(adapter) && adapters.isEmpty())
                {
                    adapterRegistrations.remove(notifyGroup);
                }
            }
        }
    }

    /**
     * Removes the adapter from the static map in every case and also unregisters it live when a
     * connection exists.
     */
    public void removeStaticAdapter(String staticGroup, XMPPAdapter adapter)
    {
        if (staticGroup == null)
        {
            throw new IllegalArgumentException("staticGroup is null");
        }
        if (adapter == null)
        {
            throw new IllegalArgumentException("adapter is null");
        }
        AwaiterUtils.awaitForever(connectionBlock);
        CopyOnWriteArrayList<XMPPAdapter> adapters = staticRegistrations.get(staticGroup);
        if (adapters != null)
        {
            if (adapters.remove(adapter) && adapters.isEmpty())
            {
                staticRegistrations.remove(staticGroup);
            }
        }
        if (connection != null)
        {
            connection.unregisterAdapter(staticGroup, adapter);
        }
    }

    /**
     * Yields null when there is no connection. setToken below likewise drops the value when there
     * is no connection.
     */
    @Nullable
    @Override
    public String getToken()
    {
        String token = null;
        if (connection != null)
        {
            token = connection.getToken();
        }
        return token;
    }

    @Override
    public void setToken(@Nullable String token)
    {
        if (connection != null)
        {
            connection.setToken(token);
        }
    }

    @Override
    public void dispose()
    {

    }

    /**
     * Mirrors addConnectionCallback by removing from the live connection or from the buffer.
     */
    public void removeConnectionCallback(XMPPAdapterConnection.ConnectionListener callback)
    {
        if (callback != null)
        {
            AwaiterUtils.awaitForever(connectionBlock);
            if (connection != null)
            {
                connection.removeConnectionCallback(callback);
            } else
            {
                connectionCallbacks.remove(callback);
            }
        }
    }

    /**
     * Both sendDirect overloads wait on the block and throw a wrapped
     * AdapterConnectionEmptyException when there is no connection.
     */
    @Override
    public void sendDirect(XmppProfile adapterId, RequestState callback)
    {
        AwaiterUtils.awaitForever(connectionBlock);
        if (connection != null)
        {
            connection.sendDirect(adapterId, callback);
        } else
        {
            throw new RuntimeException(new AdapterConnectionEmptyException());
        }
    }

    @Override
    public void sendDirect(XmppProfile adapterId, JSONObject request, RequestState callback) throws RuntimeException
    {
        AwaiterUtils.awaitForever(connectionBlock);
        if (connection != null)
        {
            connection.sendDirect(adapterId, request, callback);
        } else
        {
            throw new RuntimeException(new AdapterConnectionEmptyException());
        }
    }

    /**
     * Reports the distributor's KCP connection state, and false with no connection.
     */
    public boolean isReady()
    {
        return connection != null && connection.isKcpConnected();
    }

    public boolean isConnected()
    {
        return connection != null && connection.isConnected();
    }

    public boolean isConnectionLost()
    {
        return connection != null && connection.isConnectionLost();
    }

    public boolean isAuthenticated()
    {
        return connection != null && connection.isAuthenticated();
    }

    /**
     * Equality decisions are delegated to ConnectionEquality and DeepEqualityHelper, passing this
     * container along.
     */
    @Override
    public boolean equals(AbstractConnection connection, AbstractConnection otherConnection)
    {
        return ConnectionEquality.equalByInstanceId(this, connection, otherConnection);
    }

    @Override
    public boolean equals(Object object, Object otherObject)
    {
        return ConnectionEquality.equalsAsConnections(this, object, otherObject);
    }

    @Override
    public boolean deepEquals(Object adapter, Object otherObject)
    {
        return DeepEqualityHelper.alwaysEqual(this, adapter, otherObject);
    }

    /**
     * -1 stands for "no connection"; otherwise the distributor's own id is returned.
     */
    @Override
    public long getInstanceId()
    {
        return connection != null ? connection.getInstanceId() : -1;
    }

    @Override
    public void register(String group)
    {
        LogGroupUtil.joinGroup(this, group);
    }

    @Override
    public void unregister()
    {
        LogGroupUtil.leaveOwner(this);
    }

    @Override
    public LogLevel getLogLevel()
    {
        return LogGroupUtil.getLogLevel(this);
    }

    @Override
    public void setLogLevel(LogLevel logLevel)
    {
        LogGroupUtil.setLogLevel(this, logLevel);
    }
}
