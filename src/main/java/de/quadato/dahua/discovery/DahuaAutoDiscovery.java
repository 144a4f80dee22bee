/*
 * Runs network device discovery through the Dahua NetSDK on a background SearchThread and reports
 * each device found to a filtering callback. start builds a Discovery runnable that holds this
 * instance through a weak reference, then hands it to startInternal. startInternal starts a new
 * SearchThread only when the static Current field is empty, or after joining the thread it saw
 * there. Each cycle of the Discovery loop starts an SDK broadcast search, and
 * SearchDevicesCallback collects the replies into the devices map. The loop then stops the search
 * and calls reportDevices, which queries the collected IPs directly and passes nodes to
 * invokeNewDevice. Events go out through Async.Start to the wrapper that setDiscoveryCallback
 * installs, which dedupes nodes into results.
 */
package de.quadato.dahua.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import androidx.annotation.Keep;

import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_IP_SEARCH_INFO;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.collections.concurrency.LockableMap;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.StoppableThread;
import de.quadato.common.types.AutoDiscovery;
import de.quadato.common.types.DiscoveryCallback;
import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.sdk.NetSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

@SuppressWarnings("rawtypes")
@Keep
public final class DahuaAutoDiscovery implements AutoDiscovery {
	private static final String TAG = DahuaAutoDiscovery.class.getSimpleName();
	
	/**
	 * The search thread shared by all instances; volatile so reads outside CurrentLock see the
	 * latest thread, while startInternal swaps it in under CurrentLock.
	 */
	private static volatile SearchThread Current = null;
	private static final Object CurrentLock = new Object();

	/**
	 * Counts Discovery.run calls in progress across all instances: incremented on entry to run,
	 * decremented on exit.
	 */
	private static final AtomicInteger References = new AtomicInteger(0);

	private DiscoveryCallback callback;
	
	private Discovery discovery;

	private static boolean isReferenced = false;

	/**
	 * Static counter behind the id field; the first instance gets MIN_VALUE + 1, the next
	 * MIN_VALUE + 2.
	 */
	private static int InstanceId = Integer.MIN_VALUE;

	/**
	 * Read by getIPCDiscovery; when true the callback wrapper accepts only nodes whose isIpcam is
	 * true.
	 */
	private final AtomicBoolean ipcOnly = new AtomicBoolean(false);

	private final boolean useIp4;

	private final boolean useIp6;

	/**
	 * Incremented by each start before its Discovery is created.
	 */
	private int discoveryId = Integer.MIN_VALUE;

	private final int id = ++InstanceId;

	/**
	 * Guarded by listLock; filled by add, addAll and the callback wrapper, and cleared when a run
	 * reports its start.
	 */
	private final ArrayList<DiscoveryNode> results = new ArrayList<>();

	private final Object listLock = new Object();

	public DahuaAutoDiscovery(boolean useIp4, boolean useIp6)
	{
		this.useIp4 = useIp4;
		this.useIp6 = useIp6;
	}
	
	/**
	 * Defaults to IPv4 replies only.
	 */
	public DahuaAutoDiscovery() {
		this(true, false);
	}

	/**
	 * Blocks until the thread ends; an InterruptedException is printed in debug builds only, and
	 * the join is retried, so the interrupt is not passed on.
	 */
	private static void JoinThread(Thread thread) {
		if (thread == null)
			throw new IllegalArgumentException("thread");
		while (thread.isAlive()) {
			try {
				thread.join();
				if (!thread.isAlive())
					return;
			} catch (InterruptedException e) {
				if(ApplicationContextProvider.IsDebugable())
					e.printStackTrace();
			}
		}
	}

	/**
	 * Clears Current in the finally block, even when joining fails.
	 */
	private static void WaitForCurrent() {
		if (Current == null)
			return;
		try {
			JoinThread(Current);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			Current = null;
		}
	}

	/**
	 * The callback field is read when the async task runs, not when it is queued, so a callback
	 * set in between receives the event.
	 */
	private void invokeEnded() {
		Async.Start(() -> {
			DiscoveryCallback d = DahuaAutoDiscovery.this.callback;
			if(d != null)
				d.onDiscoveryEnded(DahuaAutoDiscovery.this);
		});
	}

	/**
	 * Drops the node when no search thread is registered in Current.
	 */
	private void invokeNewDevice(DiscoveryNode node) {
		if (Current == null)
			return;
		Async.Start(() -> {
			DiscoveryCallback d = callback;
			if (d != null) {
				d.onDeviceDiscovered(DahuaAutoDiscovery.this, node);
			}
		});
	}

	private void invokeStarted() {
		Async.Start(() -> {
			DiscoveryCallback d = callback;
			if (d != null) {
				d.onDiscoveryStarted(DahuaAutoDiscovery.this);
			}
		});
	}

	/**
	 * When a thread is already registered, the wait runs on an async task so the caller is not
	 * blocked.
	 */
	private static void startInternal(Discovery discovery) {
		synchronized (CurrentLock) {
			if (Current == null) {
				Current = new SearchThread(discovery);
				Current.start();
			} else {
				Async.Start(() -> {
					// After each join, the new thread starts only if Current is empty or still the
					// thread that was joined. If another start registered a thread meanwhile, the
					// loop joins that one too.
					while (true) {
						SearchThread t = Current;
						if (t != null)
							JoinThread(t);
						synchronized (CurrentLock) {
							if (Current == null || Current == t) {
								Current = new SearchThread(discovery);
								Current.start();
								return;
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void add(DiscoveryNode node) {
		Objects.requireNonNull(node, "node");
		synchronized (listLock) {
			results.add(node);
		}
	}

	@Override
	public void addAll(Collection<? extends DiscoveryNode> nodes) {
		Objects.requireNonNull(nodes, "nodes");
		synchronized (listLock) {
			results.addAll(nodes);
		}
	}

	/**
	 * Does nothing when no run is active; otherwise stop() also asks the registered thread to stop
	 * through stopSearch, and this call then waits for it.
	 */
	@Override
	public void dispose() {
		boolean wasRunning = isRunning();
		if (wasRunning)
			stop();
		SearchThread t = wasRunning ? Current : null;
		if (t != null) {
			JoinThread(t);
			synchronized (CurrentLock) {
				// Current is cleared only if no newer thread replaced the one joined.
				if (Current == t)
					Current = null;
			}
		}
	}

	@Override
	public List<DiscoveryNode> getResults() {
		synchronized (listLock) {
			// This is a read-only copy of the list, so later changes do not affect it.
			return Collections.unmodifiableList(new ArrayList<>(results));
		}
	}

	@Override
	public void start() {
		// -1 means no time limit: run turns it into a deadline of Long.MAX_VALUE.
		start(-1);
	}

	@Override
	public void start(int timeoutMilliseconds) {
		// The previous run is stopped first, so its running flag is already false when the new
		// Discovery is queued.
		stop();
		discoveryId++;
		this.discovery = new Discovery(this, timeoutMilliseconds);
		startInternal(this.discovery);
	}

	@Override
	public void stop() {
		Discovery discovery = this.discovery;
		if (discovery != null) {
			discovery.stopSearch();
			this.discovery = null;
		}
	}

	@Override
	public boolean getIPCDiscovery() {
		return ipcOnly.get();
	}

	@Override
	public boolean isRunning() {
		Discovery discovery = this.discovery;
		// True from construction of the Discovery, since running starts as true, until stopSearch
		// or the end of run clears it.
		return discovery != null && Discovery.isSearching(discovery);
	}

	@Override
	public void setDiscoveryCallback(DiscoveryCallback discoveryCallback) {
		final DahuaAutoDiscovery owner = this;
		// only events of this instance and its current discovery run are passed on
		callback = new DiscoveryCallback() {
			@Override
			public void onDeviceDiscovered(AutoDiscovery discovery, DiscoveryNode node) {
				if (!(discovery instanceof DahuaAutoDiscovery))
					return;
				DahuaAutoDiscovery source = (DahuaAutoDiscovery) discovery;
				// Passes on only events whose source has the same id and discoveryId as this
				// instance.
				if (owner.id != source.id || owner.discoveryId != source.discoveryId)
					return;
				// With ipcOnly false every node is accepted; with it true, only nodes for which
				// isIpcam returns true.
				boolean accepted = !discovery.getIPCDiscovery() || node.isIpcam();
				boolean added = false;
				synchronized (owner.listLock) {
					// A node already in results, as judged by its equals, is neither stored again
					// nor passed on.
					if (!owner.results.contains(node) && accepted) {
						owner.results.add(node);
						added = true;
					}
				}
				if (added && discoveryCallback != null) {
					discoveryCallback.onDeviceDiscovered(discovery, node);
				}
			}

			@Override
			public void onDiscoveryEnded(AutoDiscovery discovery) {
				if (!(discovery instanceof DahuaAutoDiscovery))
					return;
				DahuaAutoDiscovery source = (DahuaAutoDiscovery) discovery;
				if (owner.id != source.id || owner.discoveryId != source.discoveryId)
					return;
				if (discoveryCallback != null) {
					discoveryCallback.onDiscoveryEnded(discovery);
				}
			}

			@Override
			public void onDiscoveryStarted(AutoDiscovery discovery) {
				if (!(discovery instanceof DahuaAutoDiscovery))
					return;
				DahuaAutoDiscovery source = (DahuaAutoDiscovery) discovery;
				if (owner.id != source.id || owner.discoveryId != source.discoveryId)
					return;
				synchronized (owner.listLock) {
					owner.results.clear();
				}
				if (discoveryCallback != null) {
					discoveryCallback.onDiscoveryStarted(discovery);
				}
			}
		};
	}

	/**
	 * One search run; it holds its owner weakly, so stopSearch can drop the link by clearing the
	 * reference. Its disconnect callback also stops the search.
	 */
	public static class Discovery implements Runnable, CB_fDisConnect {

		public static boolean isSearching(Discovery discovery) {
			return discovery.running;
		}

		public static DahuaAutoDiscovery ownerOf(Discovery discovery) {
			return discovery.getOwner();
		}

		/**
		 * Receives replies to SearchDevicesByIPs. pendingIps starts as every IP queried, and each
		 * reply removes its own IP, so what is left are the IPs that did not answer.
		 */
		public static class DetailCallback extends DisposableCallback<Discovery> implements CB_fSearchDevicesCB {

			public final ArrayList<String> pendingIps = new ArrayList<>();

			public DetailCallback(Discovery owner) {
				super(owner);
			}

			@Override
			public void invoke(DEVICE_NET_INFO_EX deviceInfo) {
				DahuaAutoDiscovery owner = getDiscovery();
				if (owner == null)
					return;
				// Uses the same conversion as SearchDevicesCallback, so the IP matches the keys in
				// devices and pendingIps.
				String ip = StringUtil.GetUTFString(deviceInfo.szIP).trim();
				pendingIps.remove(ip);
				if (deviceInfo.iIPVersion == 6) {
					if (isUseIp6(owner) && isRunning())
						reportNode(new DahuaDiscoveryNode(deviceInfo));
				} else if (deviceInfo.iIPVersion == 4) {
					if (isUseIp4(owner) && !ip.equals("0.0.0.0") && isRunning())
						reportNode(new DahuaDiscoveryNode(deviceInfo));
				}
			}

			public final boolean isRunning() {
				// Returns false once the Discovery has been collected or its search stopped.
				Discovery owner = getReference();
				boolean result = false;
				if (owner != null) {
					result = isSearching(owner);
				}
				return result;
			}

			public final DahuaAutoDiscovery getDiscovery() {
				Discovery owner = getReference();
				return owner != null ? ownerOf(owner) : null;
			}

			public final void reportNode(DahuaDiscoveryNode node) {
				if (node == null)
					return;
				Discovery owner = getReference();
				if (owner == null)
					return;
				DahuaAutoDiscovery discovery = ownerOf(owner);
				if (discovery != null)
					discovery.invokeNewDevice(node);
			}

			public final void setPending(List<String> ips) {
				pendingIps.clear();
				pendingIps.addAll(ips);
			}

			public static List getPendingOf(DetailCallback d) {
				return d.getPending();
			}

			@SuppressWarnings("unchecked")
			public static void setPendingOf(DetailCallback d, List ips) {
				d.setPending((List<String>) ips);
			}

			public final List<String> getPending() {
				return pendingIps;
			}
		}

		public final String className = Discovery.class.getSimpleName();

		/**
		 * Cleared by stopSearch, after which getOwner returns null and nothing more is reported.
		 */
		public final WeakReference<DahuaAutoDiscovery> owner;

		public final SearchDevicesCallback searchCallback;

		/**
		 * Set false by stopSearch or when run ends; the search loop and searchByIps check it.
		 */
		public boolean running = true;

		public final int timeout;

		public final Object stateLock = new Object();

		/**
		 * Keyed by trimmed IP string; filled by SearchDevicesCallback and emptied by reportDevices
		 * and at the end of run.
		 */
		public final ConcurrentDoubleLinkedHashMap<String, DEVICE_NET_INFO_EX> devices = new ConcurrentDoubleLinkedHashMap<>();

		public DetailCallback detailCallback;

		/**
		 * 0 means no SDK search is active. stopSearch and the finally block take the handle with
		 * getAndSet(0), so each stops only a handle it removed.
		 */
		public final AtomicLong searchHandle = new AtomicLong(0);

		public final DahuaAutoDiscovery getOwner() {
			return owner == null ? null : owner.get();
		}

		public static boolean isUseIp4(DahuaAutoDiscovery owner) {
			return owner.useIp4;
		}

		public static boolean isUseIp6(DahuaAutoDiscovery owner) {
			return owner.useIp6;
		}

		public Discovery(DahuaAutoDiscovery owner, int timeout) {

			this.owner = new WeakReference<>(owner);
			// The callback copies the owner's IPv4 and IPv6 flags once, here.
			searchCallback = new SearchDevicesCallback(devices, isUseIp4(owner), isUseIp6(owner));
			detailCallback = new DetailCallback(this);
			this.timeout = timeout;
		}

		/**
		 * Copies each IP's default-charset bytes into the fixed slots of the search info. An IP
		 * whose bytes fill its whole slot is skipped. Copying ends when the slots are full or
		 * running turns false.
		 */
		public final boolean searchByIps(List<String> ips) {
			DEVICE_IP_SEARCH_INFO info = new DEVICE_IP_SEARCH_INFO();
			int count = 0;
			for (int i = 0; i < ips.size() && count < info.szIP.length; i++) {
				if (!running)
					break;
				byte[] bytes = ips.get(i).getBytes();
				if (bytes.length >= info.szIP[count].length)
					continue;
				System.arraycopy(bytes, 0, info.szIP[count], 0, bytes.length);
				count++;
			}
			info.nIpNum = count;
			// Allows 500 ms per IP sent; for example, 4 IPs give the SDK 2000 ms.
			int timeoutMs = info.nIpNum * 500;
			return INetSDK.SearchDevicesByIPs(info, detailCallback,
					timeoutMs);
		}

		/**
		 * Queries every collected IP directly, so answering devices are reported with fresh data
		 * through DetailCallback.
		 */
		public final void reportDevices() {
			if (devices.size() > 0) {
				ArrayList<String> pendingIps = new ArrayList<>(devices.keySet());
				DetailCallback.setPendingOf(detailCallback, pendingIps);
				// Only when the SDK accepts the query are the IPs given by Except of the full list
				// against those still pending removed from devices.
				if (searchByIps(pendingIps)) {
					Collection<String> remaining = CollectionsUtil.Except(pendingIps,
							DetailCallback.getPendingOf(detailCallback));
					for (String re : remaining) {
						devices.remove(re);
					}
				}
				// Whatever is still in devices is reported from its broadcast reply and removed,
				// as long as the owner is still reachable.
				if (devices.size() > 0) {
					DahuaAutoDiscovery discovery = getOwner();
					if (discovery != null) {
						for (String key : devices.keySet()) {
							discovery.invokeNewDevice(new DahuaDiscoveryNode(devices.get(key)));
							devices.remove(key);
						}
					}
				}
			}
		}

		/**
		 * Keeps the first reply per IP. Replies with an IP version other than 4 or 6 are not
		 * filtered out.
		 */
		public static class SearchDevicesCallback implements CB_fSearchDevicesCB {

			public final boolean useIp4;

			public final boolean useIp6;

			public final LockableMap<String, DEVICE_NET_INFO_EX> devices;

			public SearchDevicesCallback(final LockableMap<String, DEVICE_NET_INFO_EX> devices, boolean useIp4, boolean useIp6) {
				this.useIp4 = useIp4;
				this.useIp6 = useIp6;
				this.devices = devices;
			}

			@Override
			public void invoke(DEVICE_NET_INFO_EX deviceInfo) {
				if (deviceInfo.iIPVersion == 6) {
					if (!useIp6)
						return;
				} else if (deviceInfo.iIPVersion == 4) {
					if (!useIp4)
						return;
				}
				final String ip = StringUtil.GetUTFString(deviceInfo.szIP).trim();
				// Checking and inserting under the map's synchronizing object keeps a second reply
				// for the same IP from replacing the first.
				synchronized (devices.getSynchronizingObject()) {
					if (!devices.containsKey(ip))
						devices.put(ip, deviceInfo);
				}
			}
		}

		/**
		 * Stops whichever thread is registered in Current, not only the one running this
		 * Discovery.
		 */
		public void stopSearch() {
			synchronized (stateLock) {
				running = false;
				final long handle = searchHandle.getAndSet(0L);
				if (handle != 0) {
					INetSDK.StopSearchDevices(handle);
				}
			}
			if (owner != null)
				owner.clear();
			if(Current != null)
				Current.stopThread();
		}

        @Override
        public void run() {
				References.incrementAndGet();
				DahuaAutoDiscovery d = getOwner();
				if(d != null) {
					d.invokeStarted();
					final long runUntil = timeout == -1 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
					try {
						boolean sdkInitialized = NetSDK.IsInitialized();
						if (!sdkInitialized) {
							sdkInitialized = NetSDK.Init(null, null);
						}
						if(sdkInitialized) {
							INetSDK.SetConnectTime(20000, 3);
							while (running) {
								if (searchHandle.get() == 0L)
									searchHandle.set(INetSDK.StartSearchDevices(searchCallback));
								// On a failed start, running is polled every 100 ms for up to one
								// second. If the run is still active, the loop retries; otherwise
								// it falls through to the wait and stop steps.
								if (searchHandle.get() == 0L) {
									// the search could not be started: wait up to a second, then retry while still running
									boolean stillRunning = true;
									for (int i = 0; i < 10 && stillRunning; i++) {
										SystemClock.sleep(100);
										synchronized (stateLock) {
											stillRunning = running;
										}
									}
									synchronized (stateLock) {
										if (running)
											continue;
									}
								}
								final long remaining = runUntil - System.currentTimeMillis();
								if (remaining > 3000)
									SystemClock.sleep(3000);
								else if (remaining > 0L)
									SystemClock.sleep(remaining);
								else
									break;
								// A successfully stopped handle is cleared before reporting, so
								// the next cycle starts a fresh search.
								if(searchHandle.get() != 0 && INetSDK.StopSearchDevices(searchHandle.get()))
								{
									searchHandle.set(0L);
									reportDevices();
								}
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					finally
					{
						// Runs even after an exception, so the SDK search is stopped and collected
						// devices are reported before the ended event.
						synchronized (stateLock) {
							running = false;
							final long handle = searchHandle.getAndSet(0L);
							if(handle != 0L) {
								INetSDK.StopSearchDevices(handle);
							}
						}
						reportDevices();
						devices.clear();
					}
					// The detail callback is disposed only after the final report, which still
					// needs it.
					if(detailCallback != null)
					{
						detailCallback.dispose();
						detailCallback = null;
					}
					d.invokeEnded();
				}
				// Records whether other runs were still counted when this one finished.
				isReferenced = References.decrementAndGet() > 0;
			}

		@Override
		public void invoke(long connectionID, String ip, int port) {
			stopSearch();
		}
	}

	/**
	 * Holds a Wi-Fi multicast lock while the wrapped run executes, so the device can receive the
	 * multicast replies the search relies on.
	 */
	public static class SearchThread extends StoppableThread {

		public Discovery discovery;

		public SearchThread(Discovery obj) {
			super(obj);
		}

		@Override
		public void run()
		{
			final WifiManager wm = (WifiManager) ApplicationContextProvider.GetContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiManager.MulticastLock multicastLock = null;
			if(wm != null) {
				multicastLock = wm.createMulticastLock("dahua_multicastLock");
				multicastLock.setReferenceCounted(true);
				multicastLock.acquire();
			}
			try
			{
				// Any Throwable from the run is swallowed so that the multicast lock is still
				// released below.
				super.run();
			} catch (Throwable ignored) {
				// a failing search ends the thread quietly
			}
			// isHeld guards against releasing a lock that was never acquired.
			if (multicastLock != null && multicastLock.isHeld()) {
				multicastLock.release();
			}
		}

		@Override
		public void stopThread()
		{
			// Also stops the Discovery in the discovery field when it is set, then drops the link
			// to it.
			super.stopThread();
			if(discovery != null) {
				discovery.stopSearch();
				discovery = null;
			}
		}
	}
}
