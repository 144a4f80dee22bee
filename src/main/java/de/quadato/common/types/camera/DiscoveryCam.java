/*
 * Serializable record of one discovered camera (type string, ip, hardware and software version,
 * mac, name and port) with a getter and setter for each. CameraEntry reads the ip, port and type
 * to build stream urls, comparing the type string with CamType names.
 */
package de.quadato.common.types.camera;

import java.io.Serializable;

public class DiscoveryCam implements Serializable
{

	// region public fields

	private static final long serialVersionUID = -825456352314569L;
	/**
	 * The class's simple name, as a constant for tagging output.
	 */
	public static final String TAG = DiscoveryCam.class.getSimpleName();

	// endregion

	// region private fields

	private String type;
	private String ip; //IP地址
	private String swver;

	private String hwver;
	private String mac;
	private String name;
	/**
	 * createHuntEntry and createDahuaEntry treat a zero or negative value as 80.
	 */
	private int port;

	// endregion

	// region public constructors

	public DiscoveryCam()
	{

	}

	/**
	 * The arguments give hwver before swver, the reverse of the field declaration order.
	 */
	public DiscoveryCam(String type, String ip, String hwver, String swver, String mac, String name, int port)
	{
		this.type = type;
		this.ip = ip;
		this.hwver = hwver;
		this.swver = swver;
		this.mac = mac;
		this.name = name;
		this.port = port;
	}

	// endregion

	// region public getter methods

	public String getHwver()
	{
		return hwver;
	}

	public String getIp()
	{
		return ip;
	}

	public String getMac()
	{
		return mac;
	}

	public String getName()
	{
		return name;
	}

	public int getPort()
	{
		return this.port;
	}

	public String getSwver()
	{
		return swver;
	}

	public String getType()
	{
		return type;
	}

// endregion

	// region public setter methods

	public void setHwver(String hwver)
	{
		this.hwver = hwver;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public void setMac(String mac)
	{
		this.mac = mac;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public void setSwver(String swver)
	{
		this.swver = swver;
	}

	public void setType(String type)
	{
		this.type = type;
	}

// endregion
}
