/*
 * Finds devices on the local network by broadcasting an encrypted UDP search request and parsing
 * encrypted replies into discovery nodes. start stops any earlier run, increments startCount,
 * takes a Wi-Fi multicast lock and hands a Discovery task to Async. That task starts a
 * ReceiveResponse thread and can schedule a StopRunnable. The receiver resends the request through
 * a BroadcastSender, reads replies on the sender's socket, and posts started, discovered and ended
 * events through postForRun. postForRun drops any event whose run number no longer equals
 * startCount. The wrapper installed by setDiscoveryCallback clears results on start and adds each
 * node only once.
 */
package de.quadato.common.discovery.xt;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.Async;
import de.quadato.common.types.AutoDiscovery;
import de.quadato.common.types.DiscoveryCallback;
import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.util.StringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class XTAutoDiscovery implements AutoDiscovery,AutoCloseable {
    public static final String TAG = XTAutoDiscovery.class.getSimpleName();
    public static final byte[] BROADCAST_IP = new byte[]{(byte) 255, (byte) 255, (byte) 255, (byte) 255};
    /**
     * Encrypted once when the class loads, using the platform default charset for the bytes;
     * replies are read back with the same transform.
     */
    public static final byte[] SEARCH_REQUEST = Crypt.encrypt("SEARCH /panel FINDER/1.0\r\n".getBytes());
    public volatile WifiManager.MulticastLock multicastLock;
    public DiscoveryCallback callback;
    public ReceiveResponse receiver;

    /**
     * Guards results for add, addAll, getResults and the callback wrapper. This is a separate
     * monitor from the one the synchronized start and stop use.
     */
    public final Object listLock = new Object();
    @GuardedBy("listLock")
    public final ArrayList<DiscoveryNode> results = new ArrayList<>();
    public static int instanceCounter = Integer.MIN_VALUE;
    /**
     * Incremented by every start, so the first start moves it to Integer.MIN_VALUE + 1. Each
     * ReceiveResponse copies the current value as its runId.
     */
    public int startCount = Integer.MIN_VALUE;
    /**
     * Taken from the static counter at construction, so the first instance gets Integer.MIN_VALUE
     * + 1.
     */
    public final int instanceId = ++instanceCounter;

    /**
     * Thread that owns one discovery run: it sends search broadcasts, receives replies, parses
     * them and posts events tagged with its runId.
     */
    public static class ReceiveResponse extends Thread {
        public static final  String TAG = ReceiveResponse.class.getSimpleName();
        public final XTAutoDiscovery owner;
        public final byte buffer[] = new byte[256];
        public volatile boolean running;
        /**
         * Set once the sender's socket is bound, so setRunning(false) from another thread can
         * close it and unblock receive.
         */
        private volatile DatagramSocket receiveSocket;
        private final int runId;

        public ReceiveResponse(@NonNull final XTAutoDiscovery owner) {
            // Daemon, so a thread blocked in receive does not keep the JVM alive.
            super(XTAutoDiscovery.TAG + "."  + TAG);
            this.setDaemon(true);
            this.owner = owner;
            this.running = true;
            // start increments startCount before creating this thread, so runId identifies the run
            // that created it.
            this.runId = owner.startCount;
        }
        /**
         * Decrypts the buffer and accepts it only when the text starts with the FINDER/1.0 200
         * status. It then reads key/value lines and builds a node only if IP, WebsPort, SWVer and
         * HWVer are all non-empty and the firmware maps to a known device type. In every other
         * case it returns null, including when an exception is thrown.
         */
        public final DiscoveryNode parseResponse(byte[] data) {
            if (data == null) {
                return null;
            }
            data = Crypt.decrypt(data);
            // The bytes are decoded with the platform default charset, and trim strips leading and
            // trailing characters up to and including the space character.
            final String strData = new String(data).trim();

            if (!strData.startsWith("FINDER/1.0 200")) {
                return null;
            }
            final String[] lines = strData.split("\r\n");
            ApplicationContextProvider.IsDebugable();
            String ip = "";
            String port = "";
            String swVer = "";
            String hwVer = "";
            String mac = "";
            for (String line : lines) {
                if (line != null) {
                    String name = StringUtil.BeforeFirst(line, ":");
                    if (!StringUtil.IsNullOrEmpty(name)) {
                        // Keys are compared exactly, so a key with different case leaves its field
                        // empty; unknown keys are ignored, and a repeated key overwrites the
                        // earlier value.
                        switch (name) {
                            case "IP":
                                ip = StringUtil.Trim(StringUtil.AfterFirst(line, ":"));
                                break;
                            case "WebsPort":
                                port = StringUtil.Trim(StringUtil.AfterFirst(line, ":"));
                                break;
                            case "SWVer":
                                swVer = StringUtil.Trim(StringUtil.AfterFirst(line, ":"));
                                break;
                            case "HWVer":
                                hwVer = StringUtil.Trim(StringUtil.AfterFirst(line, ":"));
                                break;
                            case "MAC":
                                mac = StringUtil.Trim(StringUtil.AfterFirst(line, ":"));
                                // Colons are removed, so a value like 00:11:22 becomes 001122. MAC
                                // is not required, so a node can carry an empty mac.
                                mac = mac.replace(":", "");
                                break;
                        }
                    }
                }
            }
            if (StringUtil.IsNullOrEmpty(ip) || StringUtil.IsNullOrEmpty(port) || StringUtil.IsNullOrEmpty(swVer)|| StringUtil.IsNullOrEmpty(hwVer)) {
                return null;
            }
            try {
                // The hardware and software versions are joined with one space; for example, hwVer
                // 2 and swVer 1.5 give "2 1.5" to FirmwareVersion.Parse.
                FirmwareVersion fw = FirmwareVersion.Parse(StringUtil.Format("%s %s", StringUtil.Trim(hwVer), StringUtil.Trim(swVer)));
                if (fw == null) return null;
                DeviceType t = DeviceType.FromFirmwareVersion(fw);
                if (t == DeviceType.Unknown) return null;
                return new XTDiscoveryNode(mac, ip, fw, mac);

            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            return null;
        }
		/**
		 * Setting the same value twice does nothing. On a stop, closing the socket makes a blocked
		 * receive throw, so the loop rechecks running and exits.
		 */
		public void setRunning(boolean value) {
			if (running != value) {
				running = value;
				final DatagramSocket s = receiveSocket;
				if (!value && s != null) {
					s.close();
				}
			}
		}
        @Override
        public void run() {
            // Posted through postForRun, so the started event is dropped if start was called again
            // in the meantime.
            this.owner.postForRun(this.runId, this.owner::notifyDiscoveryStarted);
            super.run();
            BroadcastSender sender = null;
            DatagramSocket socket = null;
            int count = 0;
            try {
                while (running) {
                    // re-send the search broadcast every 64 receive rounds
                    if ((count % 64) == 0) {
                        if (sender == null) {
                            // The constructor can throw when the configured host does not resolve;
                            // that ends the loop through the outer catch and the finally block.
                            sender = new BroadcastSender();
                        }
                        // The send is handed to Async.Start, so the loop below polls for a bound
                        // socket instead of assuming the send has already happened.
                        Async.Start(sender);
                    }
                    try {
                        if (socket == null)
                        {
                            // wait until the sender has a bound socket, then receive on it
                            boolean remSleeped = true;
                            // The socket is created unbound, and its first send binds it to an
                            // ephemeral port; replies arrive on that port. The loop polls in 250
                            // ms rounds of five 50 ms sleeps and checks running before each sleep.
                            while (sender.socket == null || sender.socket.getLocalSocketAddress() == null) {
                                for (int i=0;i<5;i++) {
                                    if (!this.running) {
                                        remSleeped = false;
                                        break;
                                    }
                                    SystemClock.sleep(50);
                                }
                                if (!remSleeped) break;
                            }
                            // A stop during the wait leaves remSleeped false, which exits both the
                            // inner wait and the outer receive loop.
                            if (!remSleeped) break;
                            // The same socket object is shared with the sender, so a close from
                            // either side affects both.
                            socket = sender.socket;
                            receiveSocket = socket;
                            if (!this.running) break;
                        }
                        byte[] data = new byte[1024];
                        final DatagramPacket packet = new DatagramPacket(data, data.length);
                        try {
                            // Replies longer than the 1024-byte buffer are truncated by receive.
                            socket.receive(packet);
                            if (packet.getLength() > 0) {
                                DiscoveryNode node = parseResponse(packet.getData());
                                if (node != null) {
                                    // Posted rather than delivered inline, and filtered by runId
                                    // like the started and ended events.
                                    this.owner.postForRun(this.runId, () -> this.owner.notifyDeviceDiscovered(node));
                                }
                            }
                        } catch (IOException ioEx) {
                            ioEx.printStackTrace();
                            // A closed socket while running is still true means something other
                            // than setRunning closed it. The receiver drops its copy, and the
                            // sender closes its socket, creates a new one on its next run and
                            // resends; the wait loop above then picks up the new socket.
                            if (this.running && socket.isClosed()) {
                                socket = null;
                                sender.closeSocket();
                                Async.Start(sender);
                            }
                            SystemClock.sleep(100);
                            // continue skips count += 1, so after a failure in round 0 the next
                            // pass sends the request again.
                            continue;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        if (socket != null) {
                            if (socket.isConnected()) {
                                try {
                                    socket.disconnect();
                                } catch (Throwable ignored) {
                                }
                            }
                            if (!socket.isClosed()) {
                                try {
                                    socket.close();
                                } catch (Throwable ignored) {
                                }
                            }
                        }
                        socket = null;
                        SystemClock.sleep(100);
                    }
                    count += 1;
                }
            } catch (Throwable e) {
                new StringBuilder().append("Error: ").append(e.toString());
                e.printStackTrace();
            } finally {
                // Runs on every exit path, including stop, exceptions and a failed sender
                // constructor. It releases the shared socket and posts the ended event, which
                // postForRun drops if a newer run has started.
                if (sender != null) {
                    try { sender.closeSocket(); } catch (Throwable ignored) {}
                }
                if (socket != null) {
                    if (socket.isConnected()) {
                        try { socket.disconnect(); } catch (Throwable ignored) {}
                    }
                    if (!socket.isClosed()) {
                        try { socket.close(); } catch (Throwable ignored) {}
                    }
                }
                this.owner.postForRun(this.runId, this.owner::notifyDiscoveryEnded);
            }
        }
        @Override
        public void finalize() throws Throwable {
            super.finalize();
        }
    }


    /**
     * Sends one search packet per run on a lazily created socket with broadcasting enabled. The
     * socket stays open between runs so ReceiveResponse can read replies on it.
     */
    public static class BroadcastSender implements Runnable {
        public DatagramSocket socket;
        public final DatagramPacket packet;

        public BroadcastSender() throws IOException {
            // Limited broadcast to 255.255.255.255. setBroadcast in createSocket is what allows
            // sending there.
            // The settings xt.discovery.host and xt.discovery.port point a run at this machine instead.
            String host = System.getProperty("xt.discovery.host");
            // getByName can throw UnknownHostException, which is an IOException, out of this
            // constructor; the port defaults to 55030 unless xt.discovery.port is set.
            InetAddress broadcastAddr = host == null ? Inet4Address.getByAddress(BROADCAST_IP) : InetAddress.getByName(host);
            this.packet = new DatagramPacket(SEARCH_REQUEST, SEARCH_REQUEST.length, broadcastAddr, Integer.getInteger("xt.discovery.port", 55030));
        }
        /**
         * Ignores any failure while disconnecting or closing and sets the field to null whenever
         * it was set, so the next run creates a new socket.
         */
        public final void closeSocket() {
            if (this.socket != null) {
                try {
                    if (socket.isConnected()) {
                        try {
                            socket.disconnect();
                        } catch (Throwable ignored) {
                        }
                    }
                    if (!socket.isClosed()) {
                        socket.close();
                    }
                } catch (Throwable ignored) {
                }
                socket = null;
            }
        }
        public final DatagramSocket createSocket() {
            DatagramSocket result = null;
            try {
                // Passing null creates an unbound socket, so reuse-address can be set before the
                // first send binds it. If the constructor throws, null is returned; if a setter
                // throws, the partly configured socket is returned.
                result = new DatagramSocket(null);
                result.setReuseAddress(true);
                result.setBroadcast(true);
            } catch (SocketException se) {

            }
            return result;
        }
        @Override
        public void finalize() throws Throwable {
            closeSocket();
            super.finalize();
        }

        /**
         * Creates a socket only when none is held, so repeated runs resend from the same port. A
         * failed send closes the socket so the next run starts over; if createSocket returned
         * null, nothing is sent.
         */
        public void run() {
            if (socket == null) {
                socket = createSocket();
            }
            if (socket != null) {
                try {
                    socket.send(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                    closeSocket();
                }
            }
        }
    }

    /**
     * Starts the receiver that was current when this task was built and, when timeoutMs is
     * positive, schedules a StopRunnable after that many milliseconds. The no-argument start
     * passes -1, so no stop is scheduled.
     */
    public static class Discovery implements Runnable {
        public final String TAG = Discovery.class.getSimpleName();
        public final XTAutoDiscovery owner;
        public final int timeoutMs;
        private final ReceiveResponse receiver;
        private final StopRunnable stopper;

        public Discovery(@NonNull final XTAutoDiscovery owner, int timeoutMs) {
            this.owner = owner;
            this.timeoutMs = timeoutMs;
            this.receiver = owner.receiver;
            // The stopper captures the same receiver, which ties the scheduled stop to this run.
            this.stopper = new StopRunnable(owner);
        }
        @Override
        public void run() {
            if (this.owner != null) {
                // start creates a new ReceiveResponse each time, so each thread object is started
                // only once here.
                this.receiver.start();
                if (this.timeoutMs > 0) {
                    Async.StartDelayed(this.stopper,this.timeoutMs);
                }
            }
        }

        public static class StopRunnable implements Runnable {
            public final XTAutoDiscovery owner;

            private final ReceiveResponse receiver;

            public StopRunnable(@NonNull final XTAutoDiscovery owner) {
                this.owner = owner;
                this.receiver = owner.receiver;
            }

            @Override
            public void run() {
                // Stops only the run that scheduled it, and only while that run is still current.
                if (this.owner != null) {
                    // Uses the same monitor as the synchronized start and stop, so the comparison
                    // and the stop cannot interleave with a restart.
                    synchronized (this.owner) {
                        if (this.owner.receiver != null && this.owner.receiver == this.receiver) {
                            this.owner.stop();
                        }
                    }
                }
            }
        }
    }
    @Override
    public boolean getIPCDiscovery() {
        return false;
    }

    @Override
    public void add(DiscoveryNode node) {
        // add and addAll skip the wrapper's duplicate check, and the next started event clears
        // whatever they added.
        if (node == null) {
            throw new IllegalArgumentException("node is null");
        }
        synchronized (listLock) {
            results.add(node);
        }
    }

    @Override
    public void addAll(Collection<? extends DiscoveryNode> nodes) {
        if (nodes == null) {
            throw new IllegalArgumentException("nodes is null");
        }
        synchronized (listLock) {
            results.addAll(nodes);
        }
    }
    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public final List<DiscoveryNode> getResults() {
        synchronized (listLock) {
            return Collections.unmodifiableList(this.results);
        }
    }

    private void notifyDiscoveryStarted() {
        // Copies the field into a local, so a concurrent setDiscoveryCallback cannot swap it
        // between the null check and the call.
        final DiscoveryCallback callback = this.callback;
        if (callback != null) {
            callback.onDiscoveryStarted(this);
        }
    }
    /**
     * Unlike postForRun, this does not filter by run number.
     */
    public final void postDiscoveryStarted() {
        Async.Start(this::notifyDiscoveryStarted);
    }

    private void notifyDiscoveryEnded() {
        final DiscoveryCallback callback = this.callback;
        if (callback != null) {
            callback.onDiscoveryEnded(this);
        }
    }
    public final void postDiscoveryEnded() {
        Async.Start(this::notifyDiscoveryEnded);
    }

    private void notifyDeviceDiscovered(DiscoveryNode node) {
        final DiscoveryCallback callback = this.callback;
        if (callback != null) {
            callback.onDeviceDiscovered(this, node);
        }
    }

    public final void postDeviceDiscovered(DiscoveryNode node) {
        Async.Start(() -> notifyDeviceDiscovered(node));
    }

    /**
     * Compares run with startCount when the task executes, not when it is posted. Example: a
     * thread with runId n posts its ended event, start moves startCount to n + 1 before the task
     * runs, and the event is skipped.
     */
    private void postForRun(final int run, final Runnable notify) {
        Async.Start(() -> {
            if (run == this.startCount) {
                notify.run();
            }
        });
    }

    @Override
    public final void setDiscoveryCallback(DiscoveryCallback callback) {
        XTAutoDiscovery self = this;
        // Passing null still installs a wrapper, with a null delegate, which keeps clearing and
        // collecting results.
        this.callback = new DiscoveryCallback() {
            public final DiscoveryCallback delegate = callback;
            public final XTAutoDiscovery owner = self;

            @Override
            public void onDiscoveryStarted(AutoDiscovery discovery) {
                if (discovery instanceof XTAutoDiscovery) {
                    XTAutoDiscovery other = ((XTAutoDiscovery)discovery);
                    // When discovery is this same object, the instanceId and startCount
                    // comparisons always match; they only reject events carrying a different
                    // XTAutoDiscovery.
                    if (this.owner != null && this.owner.instanceId == other.instanceId && this.owner.startCount == other.startCount) {
                        synchronized (owner.listLock) {
                            // Clearing on the started event means getResults holds only the nodes
                            // from the current run.
                            self.results.clear();
                        }
                        if (this.delegate != null) {
                            this.delegate.onDiscoveryStarted(discovery);
                        }
                    }
                }
            }
            @Override
            public void onDiscoveryEnded(AutoDiscovery discovery) {
                if (discovery instanceof XTAutoDiscovery) {
                    XTAutoDiscovery other = ((XTAutoDiscovery)discovery);
                    if (this.owner != null && this.owner.instanceId == other.instanceId && this.owner.startCount == other.startCount) {
                        if (this.delegate != null) {
                            this.delegate.onDiscoveryEnded(discovery);
                        }
                    }
                }
            }
            @Override
            public void onDeviceDiscovered(AutoDiscovery discovery, DiscoveryNode node) {
                if (discovery instanceof XTAutoDiscovery) {
                    XTAutoDiscovery other = ((XTAutoDiscovery)discovery);
                    if (this.owner != null && this.owner.instanceId == other.instanceId && this.owner.startCount == other.startCount) {
                        boolean add;
                        synchronized (owner.listLock) {
                            // contains relies on DiscoveryNode.equals. The check and the add share
                            // one lock, so a node reported twice is added once, and the delegate
                            // hears about it only the first time.
                            add = !self.results.contains(node);
                            if (add) self.results.add(node);
                        }
                        if (add && this.delegate != null) {
                            try {
                                this.delegate.onDeviceDiscovered(discovery, node);
                            } catch (Throwable ex) {
                            }
                        }
                    }
                }
            }
        };
    }

    public final void start() {
        // -1 means no timeout: the run continues until stop, another start, or close.
        start(-1);
    }

    /**
     * Clears the running flag and closes the receiver's socket, so a receiver blocked in receive()
     * exits.
     */
    public final synchronized void stop() {
        // Clearing receiver also makes any pending StopRunnable for this run do nothing, because
        // its captured receiver no longer matches.
        if (this.receiver != null) {
            this.receiver.setRunning(false);
            this.receiver = null;
        }
		if (this.multicastLock != null) {
			if (this.multicastLock.isHeld()) {
				this.multicastLock.release();
			}
			// Because the field is set to null here, the check in start always creates a new lock
			// after its own stop call.
			this.multicastLock = null;
		}
    }

    /**
     * Synchronized on the same monitor as stop and StopRunnable. stop comes first, then
     * startCount++, so the new runId differs from every earlier run and events still queued from
     * those runs are dropped.
     */
    public final synchronized void start(int timeoutMs) {
        this.stop();
        startCount++;
        if (this.multicastLock == null) {
            WifiManager wifi = (WifiManager) ApplicationContextProvider.GetContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // If the Wi-Fi service is unavailable, discovery runs without a multicast lock.
                if (wifi != null) {
                    this.multicastLock = wifi.createMulticastLock("xt_multicastLock" + startCount);
                    // Reference counted, with one acquire here matched by one release in stop.
                    this.multicastLock.setReferenceCounted(true);
                    this.multicastLock.acquire();
                }
        }
        // Created before the Discovery task runs, so stop can reach it and both Discovery and
        // StopRunnable capture this exact thread.
        this.receiver = new ReceiveResponse(this);
        Async.Start(new Discovery(this, timeoutMs));
    }

    @Override
    public void close() throws Exception {
        dispose();
    }

    /**
     * stop leaves no terminal state, so a disposed instance can be started again.
     */
    public void dispose() {
        stop();
    }
}
