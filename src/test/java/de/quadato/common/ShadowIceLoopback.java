package de.quadato.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * Host adaptation: ice4j's host harvester leaves the loopback interface and its addresses out. A phone always has
 * another interface (Wi-Fi, mobile) for the app's ICE agent; this host may have only lo, where the agent would find no
 * candidate at all. So here loopback counts as a host interface, and its IPv4 address as a candidate address.
 */
public final class ShadowIceLoopback {

	private ShadowIceLoopback() {
	}

	@Implements(className = "org.ice4j.ice.NetworkUtils", isInAndroidSdk = false)
	public static class Interfaces {
		@Implementation
		protected static boolean isInterfaceLoopback(NetworkInterface iface) {
			return false;
		}
	}

	@Implements(className = "org.ice4j.ice.harvest.HostCandidateHarvester", isInAndroidSdk = false)
	public static class Addresses {
		@Implementation
		protected static boolean isAddressAllowed(InetAddress address) {
			return !address.isLoopbackAddress() || address instanceof Inet4Address;
		}
	}
}
