package de.quadato.common.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.util.StringUtil;

import java.util.Objects;

/**
 * A device found in the local network by an {@link AutoDiscovery}. Ports are kept as the text the
 * device reported.
 */
public abstract class DiscoveryNode implements java.io.Serializable {
	/**
	 * Plain HTTP port of a node that reports only its SSL port.
	 */
	public static final String DefaultPort = "80";

	private final String name;
	@Nullable
	private final String mac;
	private final String ip;
	private final String port;
	@Nullable
	private final String sslPort;
	protected final DeviceType deviceType;

	/**
	 * A node that reports its MAC address and the port it serves HTTPS on; an empty SSL port
	 * means the node serves plain HTTP on {@link #DefaultPort}.
	 */
	protected DiscoveryNode(String name, @Nullable String mac, String ip, @Nullable String sslPort, DeviceType deviceType) {
		this.name = name;
		this.mac = mac;
		this.ip = ip;
		this.port = DefaultPort;
		this.sslPort = sslPort;
		this.deviceType = deviceType;
	}

	/**
	 * A node that serves plain HTTP on the given port.
	 */
	protected DiscoveryNode(String name, String ip, String port, DeviceType deviceType) {
		this.name = name;
		this.mac = null;
		this.ip = ip;
		this.port = port;
		this.sslPort = null;
		this.deviceType = deviceType;
	}

	public String getName() {
		return name;
	}

	@Nullable
	public String getMac() {
		return mac;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}

	@Nullable
	public String getSSlPort() {
		return sslPort;
	}

	public boolean hasSSl() {
		return !StringUtil.IsNullOrEmpty(sslPort);
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	/**
	 * True if the node reports a uid that {@link #isUidValid(String)} accepts.
	 */
	public boolean hasUid() {
		return this instanceof UidCapable && isUidValid(((UidCapable) this).getUid());
	}

	public boolean isAlarmSystem() {
		return Boolean.TRUE.equals(getIsAlarmSystem());
	}

	public boolean isIpcam() {
		return Boolean.TRUE.equals(getIsIpCam());
	}

	/**
	 * @return true, false, or null if unknown
	 */
	public abstract Boolean getIsAlarmSystem();

	public abstract Boolean getIsDvr();

	public abstract Boolean getIsIpCam();

	public abstract boolean isUidValid(@Nullable String uid);

	/**
	 * The same device, found again: a node of the same kind with the same address, ports, MAC and type.
	 */
	@Override
	public boolean equals(@Nullable Object o) {
		if (o == this)
			return true;
		if (o == null || o.getClass() != getClass())
			return false;
		DiscoveryNode other = (DiscoveryNode) o;
		return Objects.equals(ip, other.ip) && Objects.equals(port, other.port) && Objects.equals(sslPort, other.sslPort)
				&& Objects.equals(mac, other.mac) && deviceType == other.deviceType;
	}

	@Override
	public int hashCode() {
		return Objects.hash(ip, port, sslPort, mac, deviceType);
	}

	@NonNull
	@Override
	public String toString() {
		return name + " (" + ip + ")";
	}
}
