/*
 * Shares one proxy client per UUID among logins through reference-counted containers. The first
 * caller of TryToGetOrRegisterProxy gets null and must build the client and pass it to SetProxy.
 * SetProxy marks the container ACTIVE and sets its ready event, which other callers wait on before
 * taking a reference. UnregisterProxy drops a reference; at zero it removes the container, deletes
 * its local port and exits the client. Clear tears down every container at once.
 */
package de.quadato.dahua.devicelogin;

import com.mm.android.dhproxy.client.DHProxyClient;

import de.quadato.common.threading.ManualResetEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

public final class ProxyList {
    /**
     * Per-UUID steps lock on the UUID objects, not on this map. Exclusion among these methods
     * therefore holds only for callers passing the same UUID instance.
     */
    public static final Map<UUID, ProxyContainer> proxies = new ConcurrentHashMap<>();

    public static void Clear() {
        // The values are copied and the map cleared before teardown, so lookups made during
        // teardown find nothing. No uuid lock is taken here.
        List<ProxyContainer> dispose = new ArrayList<>(proxies.values());
        proxies.clear();
        // Loop the list of proxyContainers and dispose them.
        if (!dispose.isEmpty()) {
            for (final ProxyContainer c : dispose) {
                if (c != null) {
                    if (c.readyEvent != null) {
                        c.readyEvent.dispose();
                    }
                    DHProxyClient proxyClient = c.proxy;
                    c.proxy = null;
                    c.state = State.REMOVED;
                    if (proxyClient != null) {
                        // Delete an existing proxy port.
                        if (c.localPort != 0) {
                            int portStatus = proxyClient.portStatus(c.localPort);
                            if (1 == portStatus) {
                                int delPort = proxyClient.delPort(c.localPort);
                                // A nonzero delPort result skips exit for this client and moves on
                                // to the next container.
                                if (0 != delPort) {
                                    new StringBuilder().append("Failed to delete proxyport: ").append(c.localPort);
                                    continue;
                                }
                            }
                        }
                        if (-1 != proxyClient.status())
                            proxyClient.exit();
                    }
                }
            }
        }
    }
    /**
     * True while the container is registered, holds at least one reference and is not REMOVED.
     */
    public static boolean IsStillUsedProxy(UUID uuid) {
        synchronized (uuid) {
            final ProxyContainer c = proxies.get(uuid);
            return c != null && c.refCount >= 1 && c.state != State.REMOVED;
        }
    }
    /**
     * Fills in the client and port, marks the container ACTIVE and sets readyEvent so waiting
     * callers stop looping. If the container is already gone, nothing changes.
     */
    public static void SetProxy(UUID uuid, DHProxyClient proxy, int localPort) {
        synchronized (uuid) {
            ProxyContainer cc = proxies.get(uuid);
            if (cc != null) {
                cc.proxy = proxy;
                cc.localPort = localPort;
                cc.state = State.ACTIVE;
                cc.readyEvent.set();
            } else {
                new StringBuilder()
                        .append("Could not set proxy, because it was never added or removed quickly by minimizing the app (for uuid: ")
                        .append(uuid).append(")");
            }
        }
    }
    /**
     * The caller that registers a new container gets null, with its reference already counted.
     * Every other caller gets the existing container with refCount raised by one. While the
     * container is CREATING, callers wait up to five seconds per round on readyEvent and check
     * again. They give up with TimeoutException after 60 seconds overall, or on interrupt after
     * restoring the interrupt flag.
     */
    public static ProxyContainer TryToGetOrRegisterProxy(UUID uuid) throws TimeoutException {
        final long nowReq = System.currentTimeMillis();
        while(System.currentTimeMillis() - nowReq < 1000L * 60) {
            ProxyContainer instance;
            synchronized (uuid) {
                instance = proxies.get(uuid);
                if (instance == null) {
                    instance = new ProxyContainer();
                    proxies.put(uuid, instance);
                    new StringBuilder().append("Register new proxy (for uuid: ").append(uuid).append(")");
                    return null;
                }
            }
            if (instance.state == State.CREATING) {
                try {
                    instance.readyEvent.waitOne(1000L * 5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw new TimeoutException();
                }
                continue;
            }
            synchronized (uuid) {
                instance.refCount ++;
                new StringBuilder().append("Register: Login number of this proxy: ").append(instance.refCount)
                        .append(" (for uuid: ").append(uuid).append(")");
            }
            return instance;
        }
        throw new TimeoutException();
    }
    /**
     * Releases one reference. A container at refCount 1 drops to 0 and is torn down; one at 3
     * drops to 2 and stays.
     */
    public static void UnregisterProxy(UUID uuid) {
        synchronized (uuid) {
            ProxyContainer c = proxies.get(uuid);
            if (c != null && c.state != State.REMOVED) {
                c.refCount--;
                new StringBuilder().append("Deregister: Login number of this proxy: ").append(c.refCount)
                        .append(" (for uuid: ").append(uuid).append(")");
                if (c.refCount <= 0) {
                    proxies.remove(uuid);
                    c.state = State.REMOVED;
                    c.readyEvent.dispose();
                    if (c.proxy != null) {
                        // Delete an existing proxy port.
                        if (c.localPort != 0) {
                            int portStatus = c.proxy.portStatus(c.localPort);
                            if (1 == portStatus) {
                                int delPort = c.proxy.delPort(c.localPort);
                                // A nonzero delPort result returns before the client is exited and
                                // before localPort is reset.
                                if (0 != delPort) {
                                    new StringBuilder().append("Failed to delete proxyPort: ").append(c.localPort);
                                    return;
                                }
                            }
                        }
                        if (-1 != c.proxy.status())
                            c.proxy.exit();
                        c.proxy = null;
                    }
                    c.localPort = 0;
                }
            } else {
                new StringBuilder().append("Could not remove proxy, because it was never added (for uuid: ").append(uuid)
                        .append(")");
            }
        }
    }

    /**
     * The instance initializer runs after the field initializers. Every new container therefore
     * starts at refCount 1, counting its creator, with a new readyEvent and state CREATING.
     */
    public static class ProxyContainer {
        public ProxyContainer() { }
        // Variables
        public DHProxyClient proxy = null;
        public int localPort = 0;
        public ManualResetEvent readyEvent = null;
        public int refCount = 0;
        public State state = State.CREATING;

        {
            refCount = 1;
            readyEvent = new ManualResetEvent(false);
        }
    }
    /**
     * A container is CREATING until SetProxy, ACTIVE afterwards, and REMOVED once it is
     * unregistered to zero or cleared.
     */
    public enum State {
        CREATING,
        ACTIVE,
        REMOVED
    }
}
