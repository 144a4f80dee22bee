/*
 * Stand-in for the alarm panel device, for runs and tests.
 *
 * A plain HTTP server on 127.0.0.1 that keeps one panel's state in memory (two areas, sensors,
 * switches, a dimmer, a colour light, a radiator thermostat, a shutter, messages, logs, a fault, groups,
 * scenes, automation rules, push targets, two cameras, learn and walk-test flows, network and DDNS settings,
 * the firmware check and the user's password) and answers the requests the app sends on the LAN;
 * PanelCloud is told each change of its condition (panelCondGet) and sensor list (deviceGet), to push it to the app.
 * It is not the device's software: it only answers what the app's adapters read, in the form they
 * parse.
 *
 * Start it from the command line (Java 17 single-file launch):
 *   java stubs/panel/src/standin/panel/PanelServer.java --port 8090 --user admin --password secret
 * Port, user and password default to the system properties panel.port, panel.user and
 * panel.password, else to 8090, admin and secret. From a test: PanelServer.start(0, "admin",
 * "secret") binds any free port; getPort() tells which, stop() ends it.
 *
 * Every request but HEAD / (the app's reachability check) needs HTTP Basic auth with the user and
 * password (401 otherwise). Commands (POST
 * requests, and GET requests to an action ending in "Post") also need the X-Token header from
 * GET /action/tokenGet: an unknown or missing token is answered {WEB_ERR_FORBIDDEN}, an expired one
 * with an empty body. The panel reports itself as HPGW-G firmware 0.1.3.5A (DeviceType.XT3), which makes
 * the app pick its newest adapter of every kind.
 */
package standin.panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PanelServer
{
	//region Constants
	/** Hardware prefix and firmware: HPGW-G with minor 1 is DeviceType.XT3; 3.5A selects the newest adapters. */
	public static final String HARDWARE = "HPGW-G";
	public static final String FIRMWARE = "0.1.3.5A";

	private static final long TOKEN_LIFETIME_MS = 10 * 60 * 1000L;
	private static final int GROUP_COUNT = 8;
	private static final int CAMERA_COUNT = 4;
	private static final int PUSH_TARGETS = 4;
	private static final String SUCCESS = "{WEB_MSG_SUBMIT_SUCCESS}";
	private static final String FORBIDDEN = "{WEB_ERR_FORBIDDEN}";
	private static final String NOT_EXIST = "{WEB_ERR_DEVICE_NOT_EXIST}";

	// Sensor type numbers as the app's SensorType.Type maps them.
	private static final int DOOR_CONTACT = 4, PIR = 9, SMOKE = 11, PIR_CAMERA = 27, POWER_SWITCH_METER = 48, DIMMER = 66,
			COLOR_LIGHT = 74, SHUTTER = 76, RADIATOR = 79;
	//endregion

	//region Model
	private static final class Device
	{
		final String id;
		String name;
		final int type;
		int area;
		int zone;
		boolean open;
		boolean on;
		int level = -1;
		int hue = -1, sat = -1; // a colour light's colour
		double temp;
		int setpoint;          // hundredths of a degree, as deviceEditThermoPost sends it
		int thermoMode = 4;    // 0 off, 4 automatic
		int thermoOffset;
		int thermoScheduleSetting;
		double power;
		double energy;
		int onTime = 250, offTime = 240, turnTime = 15; // tenths of a second
		final boolean[] groups = new boolean[GROUP_COUNT];
		final Map<String, String> editForm = new LinkedHashMap<>();
		final Map<String, String> schedule = new LinkedHashMap<>();
		final Map<String, String> thermoSchedule = new LinkedHashMap<>();

		Device(String id, String name, int type, int area, int zone)
		{
			this.id = id;
			this.name = name;
			this.type = type;
			this.area = area;
			this.zone = zone;
		}

		boolean isHomeAutomation()
		{
			return type == POWER_SWITCH_METER || type == DIMMER || type == COLOR_LIGHT || type == SHUTTER || type == RADIATOR;
		}
	}

	private final Object lock = new Object();
	private final HttpServer http;
	private final ExecutorService executor;
	private volatile DatagramSocket discoverySocket;
	private final SecureRandom random = new SecureRandom();

	private String user;
	private String password;
	private String firmware = FIRMWARE;
	private String serverFirmware = FIRMWARE;
	private final int[] areaModes = new int[]{0, 0};
	private final List<Device> devices = new ArrayList<>();
	private final Map<String, Long> tokens = new HashMap<>();
	private final List<Map<String, Object>> messages = new ArrayList<>();
	private final List<Map<String, Object>> logs = new ArrayList<>();
	private final List<Map<String, Object>> systemLogs = new ArrayList<>();
	private final List<Map<String, Object>> reportEvents = new ArrayList<>();
	private final List<Map<String, Object>> history = new ArrayList<>();
	private final List<Map<String, Object>> faults = new ArrayList<>();
	private final List<Map<String, Object>> captures = new ArrayList<>();
	private final String[] groupNames = new String[GROUP_COUNT];
	private final String[] groupTypes = new String[GROUP_COUNT];
	private final Map<String, String> sceneForm = new LinkedHashMap<>();
	private final Map<String, String> automationForm = new LinkedHashMap<>();
	private final Map<String, String> automationGroupForm = new LinkedHashMap<>();
	private final Map<String, String> automationProfileForm = new LinkedHashMap<>();
	private final Map<String, String> cameraForm = new LinkedHashMap<>();
	private final Map<String, String> pushForm = new LinkedHashMap<>();
	private final Map<String, String> networkForm = new LinkedHashMap<>();
	private final Map<String, String> ddnsForm = new LinkedHashMap<>();
	private final Map<String, String> settings = new LinkedHashMap<>();
	private Map<String, Object> cloudAccount; // the cloud account PanelCloud logs in with, for xmppGet
	private final List<BiConsumer<String, String>> conditionListeners = new CopyOnWriteArrayList<>();
	private final ExecutorService conditionNotifier = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "panel-standin-condition");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, String> told = new HashMap<>(); // by action: the answer the listeners were told last
	private boolean learning;
	private int learnPolls;
	private final List<Map<String, Object>> learnings = new ArrayList<>();
	private int nextLearnedAddress = 0x10;
	private boolean walkTesting;
	private final List<Map<String, Object>> walkTests = new ArrayList<>();
	private int nextMessageUid = 1;
	private int nextReportUid = 1;
	private long lastLogTime;
	//endregion

	//region Start and stop
	private PanelServer(int port, String user, String password, boolean https) throws IOException
	{
		this.user = user;
		this.password = password;
		populate();
		conditionChanged();
		http = https ? HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
				: HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		if (https) ((HttpsServer) http).setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "panel-standin");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a panel on 127.0.0.1; port 0 picks a free port. */
	public static PanelServer start(int port, String user, String password) throws IOException
	{
		return new PanelServer(port, user, password, false);
	}

	/** The same panel over TLS, with a self-signed certificate made for this run (the app pins it on login). */
	public static PanelServer startHttps(int port, String user, String password) throws IOException
	{
		return new PanelServer(port, user, password, true);
	}

	/** A fresh RSA key and self-signed certificate for 127.0.0.1, made by the JDK's keytool. */
	private static SSLContext selfSignedContext() throws IOException
	{
		java.io.File store = java.io.File.createTempFile("panel", ".p12");
		store.delete();
		store.deleteOnExit();
		char[] pass = "panel-standin".toCharArray();
		try
		{
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(pass), "-alias", "panel",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1")
					.redirectErrorStream(true).start();
			keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
			if (keytool.waitFor() != 0) throw new IOException("keytool failed");
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new java.io.FileInputStream(store))
			{
				keys.load(in, pass);
			}
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, pass);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(managers.getKeyManagers(), null, null);
			return context;
		}
		catch (InterruptedException | java.security.GeneralSecurityException e)
		{
			throw new IOException(e);
		}
	}

	public int getPort()
	{
		return http.getAddress().getPort();
	}

	public void stop()
	{
		http.stop(0);
		if (discoverySocket != null) discoverySocket.close();
		executor.shutdownNow();
		conditionNotifier.shutdownNow();
	}

	public static void main(String[] args) throws IOException
	{
		int port = Integer.parseInt(System.getProperty("panel.port", "8090"));
		String user = System.getProperty("panel.user", "admin");
		String password = System.getProperty("panel.password", "secret");
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			switch (args[i])
			{
				case "--port": port = Integer.parseInt(args[i + 1]); break;
				case "--user": user = args[i + 1]; break;
				case "--password": password = args[i + 1]; break;
				case "--discovery-port": System.setProperty("panel.discovery.port", args[i + 1]); break;
				default: throw new IllegalArgumentException("Unknown option " + args[i]);
			}
		}
		PanelServer server = start(port, user, password);
		if (System.getProperty("panel.discovery.port") != null)
			System.out.println("Discovery answers on udp://127.0.0.1:"
					+ server.startDiscovery(Integer.parseInt(System.getProperty("panel.discovery.port"))));
		System.out.println("Panel stand-in (" + HARDWARE + " " + FIRMWARE + ") on http://127.0.0.1:"
				+ server.getPort() + " user " + user);
	}
	//endregion

	/**
	 * Answers the app's LAN discovery (a search datagram, as XTAutoDiscovery sends it to port 55030) on
	 * 127.0.0.1 and the given port (0 picks a free one, which it returns). The answer goes back to the
	 * sender, encoded as the app's discovery Crypt encodes it, with the lines the app parses.
	 */
	public int startDiscovery(int port) throws IOException
	{
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		discoverySocket = socket;
		executor.execute(() -> {
			byte[] buffer = new byte[1024];
			while (!socket.isClosed())
			{
				try
				{
					DatagramPacket request = new DatagramPacket(buffer, buffer.length);
					socket.receive(request);
					String search = new String(finderCode(java.util.Arrays.copyOf(buffer, request.getLength())), StandardCharsets.US_ASCII);
					if (!search.startsWith("SEARCH /panel FINDER/1.0")) continue;
					String answer;
					synchronized (lock)
					{
						answer = "FINDER/1.0 200\r\nIP:127.0.0.1\r\nWebsPort:" + getPort() + "\r\nSWVer:" + firmware
								+ "\r\nHWVer:" + HARDWARE + "\r\nMAC:00:1D:94:00:00:01\r\n";
					}
					byte[] data = finderCode(answer.getBytes(StandardCharsets.US_ASCII));
					socket.send(new DatagramPacket(data, data.length, request.getSocketAddress()));
				}
				catch (IOException e)
				{
					if (!socket.isClosed()) e.printStackTrace();
				}
			}
		});
		return socket.getLocalPort();
	}

	/** The discovery protocol's encoding, its own inverse: each byte XOR the key character, inverted. */
	private static byte[] finderCode(byte[] src)
	{
		char[] key = "PLACEHOLDER".toCharArray();
		byte[] out = new byte[src.length];
		for (int i = 0; i < src.length; i++) out[i] = (byte) ~(src[i] ^ key[i % key.length]);
		return out;
	}

	//region State the tests read
	/** Mode of area 1 or 2: 0 disarm, 1 arm, 2-4 home 1-3. */
	public int getAreaMode(int area)
	{
		synchronized (lock) { return areaModes[area - 1]; }
	}

	public List<String> getDeviceIds()
	{
		synchronized (lock)
		{
			List<String> ids = new ArrayList<>();
			for (Device d : devices) ids.add(d.id);
			return ids;
		}
	}

	public String getDeviceName(String id)
	{
		synchronized (lock) { Device d = find(id); return d == null ? null : d.name; }
	}

	public boolean isSwitchedOn(String id)
	{
		synchronized (lock) { Device d = find(id); return d != null && d.on; }
	}

	/** Dimmer or shutter level 0-100, -1 for devices without one. */
	public int getLevel(String id)
	{
		synchronized (lock) { Device d = find(id); return d == null ? -1 : d.level; }
	}

	/** A colour light's hue, -1 for other devices. */
	public int getHue(String id)
	{
		synchronized (lock) { Device d = find(id); return d == null ? -1 : d.hue; }
	}

	/** Thermostat set-point in hundredths of a degree. */
	public int getSetpoint(String id)
	{
		synchronized (lock) { Device d = find(id); return d == null ? -1 : d.setpoint; }
	}

	public int getFaultCount()
	{
		synchronized (lock) { return faults.size(); }
	}

	public int getUnreadMessageCount()
	{
		synchronized (lock)
		{
			int n = 0;
			for (Map<String, Object> m : messages) if (Integer.valueOf(0).equals(m.get("mark_read"))) n++;
			return n;
		}
	}

	/** The push targets set (push_urlN), in slot order. */
	public List<String> getPushTargets()
	{
		synchronized (lock)
		{
			List<String> urls = new ArrayList<>();
			for (int i = 1; i <= PUSH_TARGETS; i++)
				if (!pushForm.getOrDefault("push_url" + i, "").isEmpty()) urls.add(pushForm.get("push_url" + i));
			return urls;
		}
	}

	public boolean isLearning()
	{
		synchronized (lock) { return learning; }
	}

	public boolean isWalkTesting()
	{
		synchronized (lock) { return walkTesting; }
	}

	public String getUser()
	{
		synchronized (lock) { return user; }
	}

	public String getPassword()
	{
		synchronized (lock) { return password; }
	}

	public String getFirmware()
	{
		synchronized (lock) { return firmware; }
	}

	/** Opens or closes a door contact, as the door itself would. */
	public void setContactOpen(String id, boolean open)
	{
		synchronized (lock)
		{
			Device d = find(id);
			if (d == null || d.type != DOOR_CONTACT) throw new IllegalArgumentException(id);
			if (d.open != open)
			{
				d.open = open;
				recordDeviceEvent(d, "{WEB_MSG_HISTORY_DC}", open ? "{WEB_MSG_DC_OPEN}" : "{WEB_MSG_DC_CLOSE}");
			}
			conditionChanged();
		}
	}

	/** Sets an area's mode (0 disarm, 1 arm, 2-4 home 1-3) at the panel's keypad; false when refused, as panelCondPost. */
	public boolean keypad(int area, int mode)
	{
		synchronized (lock)
		{
			boolean set = setMode(area, mode, "Keypad");
			conditionChanged();
			return set;
		}
	}

	/** Deletes a sensor, as the panel's own menu does. */
	public void removeDevice(String id)
	{
		synchronized (lock) { deleteDevice(id); }
	}

	/** Whether a sensor is in group 1 to 8. */
	public boolean isInGroup(String id, int group)
	{
		synchronized (lock) { return find(id).groups[group - 1]; }
	}

	/** The name of group 1 to 8. */
	public String getGroupName(int group)
	{
		synchronized (lock) { return groupNames[group - 1]; }
	}

	/** The device type of group 1 to 8, as groupGet reports it. */
	public String getGroupType(int group)
	{
		synchronized (lock) { return groupTypes[group - 1]; }
	}

	/** A value of the automation rules form (haform), e.g. "name3". */
	public String getAutomationValue(String key)
	{
		synchronized (lock) { return automationForm.get(key); }
	}

	/** A value of the camera form (ipcamform), e.g. "name1". */
	public String getCameraValue(String key)
	{
		synchronized (lock) { return cameraForm.get(key); }
	}

	/** A value of the push targets form (reportform), e.g. "push_url1". */
	public String getPushValue(String key)
	{
		synchronized (lock) { return pushForm.get(key); }
	}

	/** A value the panel settings pages saved through setupPost (network, DDNS or system settings). */
	public String getSetting(String key)
	{
		synchronized (lock)
		{
			return networkForm.containsKey(key) ? networkForm.get(key) : ddnsForm.containsKey(key) ? ddnsForm.get(key) : settings.get(key);
		}
	}

	/** Makes the firmware server offer a newer firmware, e.g. "0.1.3.5B". */
	public void offerFirmware(String version)
	{
		synchronized (lock) { serverFirmware = version; }
	}
	//endregion

	//region Initial state
	private void populate()
	{
		devices.add(new Device("RF:00a1b201", "Front door", DOOR_CONTACT, 1, 1));
		devices.add(new Device("RF:00a1b202", "Hallway motion", PIR, 1, 2));
		devices.add(new Device("RF:00a1b203", "Smoke detector", SMOKE, 1, 3));
		devices.add(new Device("RF:00a1b204", "Terrace door", DOOR_CONTACT, 2, 1));
		devices.add(new Device("RF:00a1b209", "Garden camera", PIR_CAMERA, 1, 9));
		Device socket = new Device("ZS:00c3d405", "Power switch", POWER_SWITCH_METER, 1, 5);
		socket.energy = 1.25;
		socket.groups[0] = true;
		devices.add(socket);
		Device dimmer = new Device("ZS:00c3d406", "Living room dimmer", DIMMER, 1, 6);
		dimmer.on = true;
		dimmer.level = 60;
		dimmer.groups[2] = true; // one kind of device a group, as the app groups them
		devices.add(dimmer);
		Device radiator = new Device("ZS:00c3d407", "Radiator thermostat", RADIATOR, 1, 7);
		radiator.temp = 20.5;
		radiator.setpoint = 2150;
		radiator.on = true;
		for (int i = 0; i < 4; i++)
		{
			radiator.thermoSchedule.put("schd_week_hour" + i, String.valueOf(6 + i * 5));
			radiator.thermoSchedule.put("schd_week_min" + i, "0");
			radiator.thermoSchedule.put("schd_week_value" + i, i % 2 == 0 ? "2100" : "1800");
			radiator.thermoSchedule.put("schd_week_c_value" + i, "0");
		}
		devices.add(radiator);
		Device shutter = new Device("ZS:00c3d408", "Living room shutter", SHUTTER, 1, 8);
		shutter.level = 100;
		shutter.on = true;
		shutter.groups[1] = true;
		devices.add(shutter);
		Device light = new Device("ZS:00c3d40a", "Colour light", COLOR_LIGHT, 1, 10);
		light.level = 80;
		light.hue = 0;
		light.sat = 254;
		devices.add(light);
		for (Device d : devices) initEditForm(d);

		for (int i = 0; i < GROUP_COUNT; i++)
		{
			groupNames[i] = "";
			groupTypes[i] = "";
		}
		groupNames[0] = "Lights";
		groupTypes[0] = String.valueOf(POWER_SWITCH_METER);
		groupNames[1] = "Shutters";
		groupTypes[1] = String.valueOf(SHUTTER);
		groupNames[2] = "Dimmers";
		groupTypes[2] = String.valueOf(DIMMER);

		sceneForm.put("name1", "Good night");
		sceneForm.put("exec1", "a=1&z=5&sw=off;a=1&z=6&dimmer=off;a=1&z=8&shutter=off");
		sceneForm.put("name2", "Welcome home");
		sceneForm.put("exec2", "a=1&z=6&dimmer=80;a=1&z=8&shutter=on");
		sceneForm.put("name3", "");
		sceneForm.put("exec3", "");

		automationForm.put("d1", "0");
		automationForm.put("name1", "Lights on in the evening");
		automationForm.put("rule1", "HHMM_1900_1900");
		automationForm.put("exec1", "a=1&z=5&sw=on");
		automationForm.put("d2", "1");
		automationForm.put("name2", "Shutter down at night");
		automationForm.put("rule2", "HHMM_2200_2200");
		automationForm.put("exec2", "a=1&z=8&shutter=off");
		automationForm.put("d3", "1");
		automationForm.put("name3", "");
		automationForm.put("rule3", "");
		automationForm.put("exec3", "");
		automationGroupForm.put("group1", "Evening");
		automationGroupForm.put("rule1", "r1 r2");
		automationGroupForm.put("d1", "0");
		automationProfileForm.put("profile1", "At home");
		automationProfileForm.put("rule1", "r1");
		automationProfileForm.put("d1", "0");
		automationProfileForm.put("icon1", "1");
		automationProfileForm.put("profile2", "On holiday");
		automationProfileForm.put("rule2", "r2");
		automationProfileForm.put("d2", "1");
		automationProfileForm.put("icon2", "2");

		for (int i = 1; i <= CAMERA_COUNT; i++)
		{
			cameraForm.put("name" + i, i == 1 ? "Entrance camera" : i == 2 ? "Yard camera" : "");
			cameraForm.put("url" + i, i <= 2 ? "http://127.0.0.1:" + "{port}" + (i == 1 ? "/video.mjpg" : "/video2.mjpg") : "");
			cameraForm.put("type" + i, "0");
			cameraForm.put("found" + i, i <= 2 ? "1" : "0");
			cameraForm.put("proxy" + i, i <= 2 ? "0" : "1");
			cameraForm.put("digest_auth" + i, "0");
		}

		pushForm.put("max_push_target", String.valueOf(PUSH_TARGETS));
		for (int i = 1; i <= PUSH_TARGETS; i++)
		{
			pushForm.put("push_url" + i, "");
			pushForm.put("push_level" + i, "0");
			pushForm.put("filter" + i, "");
			pushForm.put("profile" + i, "");
		}

		networkForm.put("ip_way", "2");
		putQuad(networkForm, "ip", "127.0.0.1");
		putQuad(networkForm, "mask", "255.0.0.0");
		putQuad(networkForm, "gw", "127.0.0.1");
		putQuad(networkForm, "dns1", "127.0.0.1");
		putQuad(networkForm, "dns2", "0.0.0.0");
		networkForm.put("dns_flush", "0");

		ddnsForm.put("host", "");
		ddnsForm.put("port", "0");
		ddnsForm.put("hostname", "");
		ddnsForm.put("user", "");
		ddnsForm.put("passwd", "");

		settings.put("user_set_mode", "1");
		settings.put("expert_set_mode", "1");

		Map<String, Object> fault = new LinkedHashMap<>();
		fault.put("id", 1);
		fault.put("reason", "{WEB_MSG_FAULT_INTERFERENCE}");
		fault.put("clear", 0);
		faults.add(fault);

		long now = now();
		lastLogTime = now - 3 * 3600;
		addMessage(now - 3 * 3600, devices.get(0), 1, "{WEB_MSG_EVENT_DC_OPEN}");
		addMessage(now - 3 * 3600 + 40, devices.get(0), 1, "{WEB_MSG_EVENT_DC_CLOSE}");
		addLog(1, "{WEB_MSG_LOG_MODE_CHANGE}", "{AREA_MODE_0}");
		// the PIR camera's capture: its image is a frame of the panel's camera (GET /images/capture1.jpg)
		captures.add(map("uid", 1, "device_id", "RF:00a1b209", "area", "1", "zone", "9", "time", String.valueOf(now - 1800),
				"status", "", "type", "{AREA_MODE_1}", "comment", "Motion", "files", list("/images/capture1.jpg")));
		addSystemLog("{WEB_MSG_LOG_POWER_ON}", "");
		for (int h = 24; h > 0; h--)
		{
			double t = 19.0 + (h % 6) * 0.5;
			addHistory(now - h * 3600L, radiator, "{WEB_MSG_HISTORY_TS}", "{WEB_MSG_TS_DEGREE}\t" + fmt(t));
			addHistory(now - h * 3600L, socket, "{WEB_MSG_HISTORY_PSM_PWR}", "{WEB_MSG_PSM_POWER}\t" + (h % 3 == 0 ? "40.0" : "0.0"));
		}
	}

	private void initEditForm(Device d)
	{
		Map<String, String> f = d.editForm;
		String[] zeroKeys = {"scond_bypass", "schar_latch_rpt", "schar_whole_area", "schar_always_on", "schar_set_unset",
				"stype_set_unset", "schar_24hr", "sresp_24hr", "sresp_trigger", "sresp_panic", "sresp_fire",
				"sresp_medical", "sresp_emergency", "sresp_arm", "sresp_home", "sresp_disarm", "sresp_switch_on",
				"sresp_switch_off", "sresp_restore", "no_latch", "no_resp", "no_panic", "no_fire", "no_medical",
				"no_emergency", "no_btn_mode", "no_set_unset", "no_whole_area", "no_always_on", "no_switch",
				"bypass_tamper", "always_off", "su", "log_history"};
		for (String k : zeroKeys) f.put(k, "0");
		for (int m = 0; m <= 4; m++)
		{
			f.put("sresp_mode_" + m, "0");
			f.put("sresp_entry_" + m, "0");
			f.put("sresp_exit_" + m, "0");
		}
		f.put("send_notify", "1");
		f.put("log_history", "1");
		if (d.type == DOOR_CONTACT || d.type == PIR)
		{
			// Burglary sensors answer an alarm in arm and home modes; the smoke detector is 24-hour.
			f.put("sresp_mode_1", "1");
			f.put("sresp_mode_2", "1");
		}
		if (d.type == SMOKE)
		{
			f.put("schar_24hr", "1");
			f.put("sresp_24hr", "3");
		}
		if (!d.isHomeAutomation())
		{
			f.put("no_switch", "1");
		}
	}

	private static void putQuad(Map<String, String> form, String prefix, String address)
	{
		String[] parts = address.split("\\.");
		for (int i = 0; i < 4; i++) form.put(prefix + "_" + (i + 1), parts[i]);
	}
	//endregion

	//region HTTP
	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			if (post)
			{
				try (InputStream in = ex.getRequestBody())
				{
					parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
				}
			}

			// the cloud's file host (PanelCloud) serves the same files under /content/<firmware>/, with its own login
			boolean cloudFile = path.matches("/content/[^/]+/.+");
			if (cloudFile) path = path.substring(path.indexOf('/', "/content/".length()));
			// the app's reachability check (MiscUtil.CanReachWebsite, HEAD /) sends no credentials: it gets headers only
			if (!cloudFile && path.equals("/") && "HEAD".equalsIgnoreCase(ex.getRequestMethod()))
			{
				send(ex, 200, "text/html", "");
				return;
			}
			if (!cloudFile && !authorized(ex.getRequestHeaders().getFirst("Authorization")))
			{
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"WebPanel\"");
				send(ex, 401, "text/html", "<html><body>401 Unauthorized</body></html>");
				return;
			}

			if (path.startsWith("/action/"))
			{
				String action = path.substring("/action/".length());
				if (action.equals("passthru"))
				{
					streamCamera(ex, params.getOrDefault("cmd", ""));
					return;
				}
				if (post || action.endsWith("Post"))
				{
					String tokenError = checkToken(ex.getRequestHeaders().getFirst("X-Token"));
					if (tokenError != null)
					{
						send(ex, 200, "application/json", tokenError);
						return;
					}
				}
				String body;
				synchronized (lock)
				{
					body = answer(action, params);
					conditionChanged();
				}
				if (body == null)
					send(ex, 404, "text/html", "<html><body>404 Not Found</body></html>");
				else
					send(ex, 200, "application/json", body);
			}
			else if (path.matches("/language/[A-Za-z_-]+\\.js"))
				send(ex, 200, "application/javascript", "var lang = " + json(translations()) + "\n");
			else if (path.matches("/override/[A-Za-z_-]+\\.js"))
				send(ex, 200, "application/javascript", "Brand={}\n");
			else if (path.equals("/js/config.json"))
				send(ex, 200, "application/json", configJson());
			else if (path.endsWith(".mjpg") || path.endsWith(".jpg") || path.endsWith(".cgi"))
				streamCamera(ex, path.substring(1));
			else if (path.equals("/") || path.startsWith("/setting/") || path.endsWith(".htm") || path.endsWith(".html"))
				send(ex, 200, "text/html", webPage(path));
			else
				send(ex, 404, "text/html", "<html><body>404 Not Found</body></html>");
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			send(ex, 500, "text/html", "<html><body>500 " + e + "</body></html>");
		}
		finally
		{
			ex.close();
		}
	}

	private boolean authorized(String header)
	{
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return false;
		String decoded;
		try
		{
			decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
		synchronized (lock)
		{
			return decoded.equals(user + ":" + password);
		}
	}

	/** Null when the token may be used, else the answer to send. */
	private String checkToken(String token)
	{
		synchronized (lock)
		{
			Long lastUse = token == null ? null : tokens.get(token.trim());
			if (lastUse == null) return result(0, FORBIDDEN);
			long nowMs = System.currentTimeMillis();
			if (nowMs - lastUse > TOKEN_LIFETIME_MS)
			{
				tokens.remove(token.trim());
				return "";
			}
			tokens.put(token.trim(), nowMs);
			return null;
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
			try (OutputStream out = ex.getResponseBody())
			{
				out.write(bytes);
			}
	}

	private static void parseForm(String raw, Map<String, String> into)
	{
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&"))
		{
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key).trim(), decode(value));
		}
	}

	private static String decode(String s)
	{
		try
		{
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return s;
		}
	}
	//endregion

	//region Cloud side (PanelCloud answers the same actions over XMPP)
	String answerCloud(String action, Map<String, String> params)
	{
		synchronized (lock)
		{
			String answer = answer(action, params);
			conditionChanged();
			return answer;
		}
	}

	/** PanelCloud: told an action and its answer (panelCondGet, deviceGet) after each change, in order, on its own thread. */
	void onConditionChange(BiConsumer<String, String> listener)
	{
		conditionListeners.add(listener);
	}

	/** After a change, holding the lock: the listeners are told each of those answers that is not the one told last. */
	private void conditionChanged()
	{
		for (String action : new String[] {"panelCondGet", "deviceGet"})
		{
			String answer = action.equals("deviceGet") ? sensorList() : panelCondition();
			if (answer.equals(told.put(action, answer))) continue;
			for (BiConsumer<String, String> listener : conditionListeners)
				conditionNotifier.execute(() -> listener.accept(action, answer));
		}
	}

	/** The new token, when the user and password are right; else null. */
	String cloudLogin(String name, String pass)
	{
		synchronized (lock)
		{
			if (!user.equals(name) || !password.equals(pass)) return null;
			String answer = newToken();
			return answer.substring(answer.lastIndexOf(':') + 1).replaceAll("[\\s\"}]", "");
		}
	}

	/** PanelCloud: the cloud account that /action/xmppGet hands out (user: the panel id). */
	void setCloudAccount(String user, String password, String topic)
	{
		synchronized (lock)
		{
			cloudAccount = map("user", user, "password", password, "topic", topic);
		}
	}

	/** Null when the token may be used, else the HTTP side's answer. */
	String checkCloudToken(String token)
	{
		return checkToken(token);
	}
	//endregion

	//region Actions
	private String answer(String action, Map<String, String> p)
	{
		switch (action)
		{
			// Login
			case "welcomeGet":
				return json(map("updates", map("version", HARDWARE + " " + firmware, "em_ver", firmware,
						"ip", "127.0.0.1", "mac", "00:1D:94:00:00:01", "name", "Panel stand-in")));
			case "login":
				addSystemLog("{WEB_MSG_LOG_LOGIN}", user);
				return result(1, "{WEB_MSG_LOGIN_SUCCESS}");
			case "tokenGet":
				return newToken();
			case "firmwareCheck":
				return json(map("updates", map("curr_ver", HARDWARE + " " + firmware,
						"server_ver", HARDWARE + " " + serverFirmware,
						"new_avail", compareFirmware(serverFirmware, firmware) > 0 ? "1" : "0")));
			case "firmwareGet":
				return json(map("updates", map("xver", HARDWARE + " " + firmware, "version", HARDWARE + " " + firmware)));
			// Only the version string changes: the panel keeps answering without restarting, even
			// though the reply's text announces a reboot.
			case "firmwareUpdate":
				if (compareFirmware(serverFirmware, firmware) <= 0) return result(0, "{WEB_MSG_FW_IS_LATEST}");
				firmware = serverFirmware;
				addSystemLog("{WEB_MSG_LOG_FW_UPDATE}", firmware);
				return result(1, "{REBOOT_LINKTEXT}"); // the wizard waits for the reboot on this text
			case "changePasswdGet":
				return json(map("updates", map("name", user, "policy", 3)));
			case "changePasswdPost":
				return changePassword(p);
			case "datetimeGet":
				return json(map("updates", map("date", String.valueOf(now()), "offset", gmtOffset())));
			case "systemGet":
				return json(map("forms", map("sysform", settings)));

			// Areas and sensors
			case "panelCondGet":
				return panelCondition();
			case "panelCondPost":
				return changeMode(p);
			case "deviceListGet":
			case "deviceGet":
				return sensorList();
			case "deviceListPSSGet":
				return pssList();
			case "deviceSwitchPSSPost":
				return switchDevice(p);
			case "deviceSwitchDimmerPost":
				return setLevel(find(p.get("id")), parseInt(p.get("level"), -1));
			case "deviceHueColorControl":
			case "deviceRequestMedia":
			case "camCGI":
			case "deviceEditSensorPost":
			case "captureEventListDel":
			case "sonosPost":
				// These actions change no state here. They check only that an id, when one is
				// sent, names a known sensor, and they ignore every other field.
				return find(p.get("id")) == null && p.containsKey("id") ? result(0, NOT_EXIST) : result(1, SUCCESS);
			case "haExecutePost":
				return execute(p.getOrDefault("exec", "")) ? result(1, SUCCESS) : result(0, "{WEB_ERR_OPERATION_ERR}");
			case "sonosGet":
				return json(map("updates", map()));
			case "captureEventListGet":
				return json(map("caprows", newest(captures, parseInt(p.get("max_count"), 100))));
			case "deviceEditGet":
				return editForm(find(p.get("id")));
			case "deviceEditPost":
				return editDevice(p);
			case "deviceDelPost":
				return deleteDevice(p.get("id"));
			case "deviceEditThermoGet":
				return thermoForm(find(p.get("id")));
			case "deviceEditThermoPost":
				return editThermo(p);
			case "deviceEditShutterGet":
				return shutterForm(find(p.get("id")));
			case "deviceEditShutterPost":
				return editShutter(p);
			case "schedpssGet":
				return scheduleForm(find(p.get("id")));
			case "schedpssPost":
				return editSchedule(p);
			case "historyGet":
				return historyRows(p);

			// Groups and scenes
			case "groupGet":
				return groups();
			case "groupPost":
				for (int i = 0; i < GROUP_COUNT; i++)
				{
					if (p.containsKey("name" + (i + 1))) groupNames[i] = p.get("name" + (i + 1));
					if (p.containsKey("type" + (i + 1))) groupTypes[i] = p.get("type" + (i + 1));
				}
				return result(1, SUCCESS);
			case "deviceGroupGet":
				return deviceGroups();
			case "deviceGroupPost":
				return editDeviceGroups(p);
			case "groupSwitchPost":
				return switchGroup(p);
			case "sceneGet":
				return json(map("forms", map("scform", sceneForm)));
			case "sceneApplyPost":
			{
				String exec = sceneForm.get("exec" + p.get("scene"));
				if (exec == null || exec.replace(";", "").trim().isEmpty()) return result(0, "{WEB_ERR_OPERATION_ERR}");
				return execute(exec) ? result(1, SUCCESS) : result(0, "{WEB_ERR_OPERATION_ERR}");
			}

			// Automation
			case "haGet":
				return json(map("forms", map("haform", automationForm)));
			case "haPost":
				return mergeForm(automationForm, p);
			case "haGroupGet":
				return json(map("forms", map("haform", automationGroupForm)));
			case "haGroupPost":
				return mergeForm(automationGroupForm, p);
			case "haProfileGet":
				return json(map("forms", map("haform", automationProfileForm)));
			case "haProfilePost":
				return mergeForm(automationProfileForm, p);
			case "haExecute":
			{
				String exec = automationForm.get("exec" + p.get("ha"));
				if (exec == null || exec.replace(";", "").trim().isEmpty()) return result(0, "{WEB_ERR_OPERATION_ERR}");
				return execute(exec) ? result(1, SUCCESS) : result(0, "{WEB_ERR_OPERATION_ERR}");
			}

			// Messages, faults, logs
			case "recordListGet":
				return json(map("logrows", newest(messages, parseInt(p.get("max_count"), 100))));
			case "recordListPost":
				for (Map<String, Object> m : messages)
					if (String.valueOf(m.get("uid")).equals(p.get("uid")))
						m.put("mark_read", parseInt(p.get("mark_read"), 1));
				return result(1, SUCCESS);
			case "panelFaultGet":
				return json(map("faultrows", faults));
			case "panelFaultPost":
				return clearFaults(p);
			case "logsGet":
				return json(map("logrows", newest(logs, parseInt(p.get("max_count"), 100))));
			case "loggerListGet":
				return json(map("logrows", newest(systemLogs, parseInt(p.get("max_count"), 100))));
			case "reportEventListGet":
				return json(map("rptrows", newest(reportEvents, parseInt(p.get("max_count"), 100))));
			case "fritzBoxGet":
				// A fixed answer: the form is never saved, and its log is always empty.
				return json(map("updates", list(map("status", "{WEB_MSG_NA}")),
						"forms", list(map("enable", false, "host", "", "port", 1012))));
			case "fritzBoxLogGet":
				return json(map("logrows", new ArrayList<>()));

			// Learn and walk test
			case "deviceLrBegin":
				learning = true;
				learnPolls = 0;
				learnings.clear();
				return result(1, SUCCESS);
			case "deviceLrStatus":
				advanceLearning();
				return json(map("learning_st", learning ? 1 : 0));
			case "deviceLrList":
				advanceLearning();
				return json(map("learnings", learnings));
			case "deviceLrAdd":
				return addLearned(p.get("id"));
			case "deviceLrEnd":
				learning = false;
				learnings.clear();
				return result(1, SUCCESS);
			case "deviceWkBegin":
				walkTesting = true;
				walkTests.clear();
				return result(1, SUCCESS);
			case "deviceWkStatus":
				return json(map("walktest_st", walkTesting ? 1 : 0));
			case "deviceWkList":
				advanceWalkTest();
				return json(map("walktests", walkTests));
			case "deviceWkEnd":
				walkTesting = false;
				walkTests.clear();
				return result(1, SUCCESS);

			// Push, cameras, network
			case "reportPushGet":
				return json(map("forms", map("reportform", typedForm(pushForm))));
			case "reportPushPost":
				return mergeForm(pushForm, p);
			case "ipcamGet":
				return json(map("forms", map("ipcamform", cameras())));
			case "ipcamPost":
				for (String key : p.keySet())
					if (key.matches("(name|url|type|found|proxy|digest_auth)[1-4]")) cameraForm.put(key, p.get(key));
				return result(1, SUCCESS);
			case "ipcamSeeker": // the network's camera: the one this server streams, its web port this one
				return json(map("ipcrows", list(map("type", "Hunt", "ip", "127.0.0.1", "port_web", getPort(), "name", "Network camera",
						"mac", "00:1D:94:00:00:02", "hwver", "", "swver", ""))));
			case "networkGet":
				return json(map("forms", map("netform", typedForm(networkForm))));
			case "ddnsUpdateWebGet":
				return json(map("forms", map("ddnsupdateform", typedForm(ddnsForm))));
			case "ddnsRegister":
				return registerDdns(p.get("hostname"));
			case "xmppGet":
				return cloudAccount == null ? null : json(map("updates", cloudAccount));
			case "setupPost":
				for (String key : p.keySet())
				{
					if (key.startsWith("new_pwd")) password = p.get("new_pwd"); // the setup wizard's new login password
					else if (networkForm.containsKey(key)) networkForm.put(key, p.get(key));
					else if (ddnsForm.containsKey(key)) ddnsForm.put(key, p.get(key));
					else settings.put(key, p.get(key));
				}
				return result(1, SUCCESS);
			default:
				return null;
		}
	}

	private String newToken()
	{
		long nowMs = System.currentTimeMillis();
		tokens.values().removeIf(t -> nowMs - t > TOKEN_LIFETIME_MS);
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) token.append(String.format(Locale.ROOT, "%02x", b));
		tokens.put(token.toString(), nowMs);
		return result(1, token.toString());
	}

	private String changePassword(Map<String, String> p)
	{
		String newName = p.getOrDefault("new_name", user);
		String newPassword = p.get("new_pwd");
		if (p.containsKey("old_pwd") && !password.equals(p.get("old_pwd"))) return result(0, "{WEB_ERR_OLD_PASSWD}");
		if (newPassword == null || !newPassword.equals(p.get("new_pwd1"))) return result(0, "{WEB_ERR_PASSWD_NOT_MATCH}");
		if (newName.trim().isEmpty() || newPassword.isEmpty()) return result(0, "{WEB_ERR_OPERATION_ERR}");
		user = newName;
		password = newPassword;
		addSystemLog("{WEB_MSG_LOG_PASSWD_CHANGE}", user);
		return result(1, SUCCESS);
	}

	private String panelCondition()
	{
		boolean doorOpen = false;
		for (Device d : devices) doorOpen |= d.type == DOOR_CONTACT && d.open;
		// Battery, tamper, alarm, AC and GSM fields are constants, so they never change. Only the
		// two modes, the open-door flag and the interference fault track the state.
		Map<String, Object> updates = map("mode_a1", "{AREA_MODE_" + areaModes[0] + "}", "mode_a2", "{AREA_MODE_" + areaModes[1] + "}",
				"dc_ex", doorOpen ? 1 : 0, "alarm_ex", 0, "battery_ex", 0, "battery_ok", 1, "battery", "",
				"tamper_ok", 1, "tamper", "", "interference_ok", faults.isEmpty() ? 1 : 0,
				"interference", faults.isEmpty() ? "" : "{WEB_MSG_FAULT_INTERFERENCE}", "ac_activation_ok", 1,
				"ac_activation", "", "sys_in_inst", "0", "rssi", 8, "sig_gsm_ok", 1, "sig_gsm", "{WEB_MSG_STRONG}");
		Map<String, Object> forms = map("pcondform1", map("mode", areaModes[0], "f_arm", 0),
				"pcondform2", map("mode", areaModes[1], "f_arm", 0));
		return json(map("updates", updates, "forms", forms));
	}

	private String changeMode(Map<String, String> p)
	{
		int area = parseInt(p.get("area"), 0);
		int mode = parseInt(p.get("mode"), -1);
		if (area < 1 || area > 2 || mode < 0 || mode > 4) return result(0, "{WEB_ERR_OPERATION_ERR}");
		return setMode(area, mode, user) ? result(1, SUCCESS) : result(0, "{WEB_ERR_CHANGE_MODE_FAULT}");
	}

	/** Arming is refused while a door contact of the area is open. */
	private boolean setMode(int area, int mode, String by)
	{
		if (mode != 0)
			for (Device d : devices)
				if (d.area == area && d.type == DOOR_CONTACT && d.open) return false;
		if (areaModes[area - 1] != mode)
		{
			areaModes[area - 1] = mode;
			addLog(area, "{WEB_MSG_LOG_MODE_CHANGE}", "{AREA_MODE_" + mode + "}");
			addMessage(now(), null, mode == 0 ? 1 : 2, "{AREA_MODE_" + mode + "}", area, by);
			addReportEvent(area, by, "{AREA_MODE_" + mode + "}", mode == 0 ? "1401" : "3401");
		}
		return true;
	}

	private String sensorList()
	{
		List<Object> rows = new ArrayList<>();
		for (Device d : devices)
		{
			Map<String, Object> row = map("sid", d.id, "name", d.name, "type", d.type, "area", d.area, "zone", d.zone,
					"status", status(d), "cond", "", "cond_ok", 1, "battery", "", "battery_ok", 1, "tamper", "",
					"tamper_ok", 1, "bypass", "0", "bypass_tamper", 0, "rssi", "{WEB_MSG_STRONG}\t9",
					"alarm_status", "", "status_ex", (d.type == DOOR_CONTACT ? d.open : d.on) ? 1 : 0, "always_off", "0");
			for (int g = 0; g < GROUP_COUNT; g++) row.put("g_" + (g + 1), d.groups[g] ? 1 : 0);
			switch (d.type)
			{
				case POWER_SWITCH_METER:
					row.put("onOff", d.on ? "1" : "0");
					row.put("power", fmt(d.power));
					row.put("energy", fmt(d.energy));
					break;
				case COLOR_LIGHT:
					row.put("hue_color_cap", "1"); // hue and saturation; the rest as a dimmer
					row.put("hue_cmode", "0"); // in colour mode (2 is colour temperature)
					row.put("hue", String.valueOf(d.hue));
					row.put("sat", String.valueOf(d.sat));
				case DIMMER:
				case SHUTTER:
					row.put("onOff", d.on ? "1" : "0");
					row.put("level", String.valueOf(d.level));
					break;
				case RADIATOR:
					row.put("temp", fmt(d.temp));
					row.put("setpoint", fmt(d.setpoint / 100.0));
					row.put("auto", d.thermoMode != 0 ? "1" : "0");
					row.put("valve", String.valueOf(valve(d)));
					break;
				default:
					break;
			}
			rows.add(row);
		}
		return json(map("senrows", rows));
	}

	private String pssList()
	{
		List<Object> rows = new ArrayList<>();
		for (Device d : devices)
		{
			if (!d.isHomeAutomation()) continue;
			Map<String, Object> row = map("id", d.id, "name", d.name, "type", d.type, "area", d.area, "zone", d.zone,
					"status", status(d), "status_ex", d.on ? "1" : "0", "always_off", "0");
			if (d.type == SHUTTER)
			{
				row.put("level", d.level);
				row.put("shutter_turn", 0);
			}
			if (d.type == COLOR_LIGHT)
			{
				row.put("hue_color_cap", "1");
				row.put("hue_cmode", "0");
				row.put("hue", d.hue);
				row.put("sat", d.sat);
			}
			rows.add(row);
		}
		return json(map("pssrows", rows));
	}

	private static String status(Device d)
	{
		switch (d.type)
		{
			case DOOR_CONTACT:
				return d.open ? "{WEB_MSG_DC_OPEN}" : "{WEB_MSG_DC_CLOSE}";
			case POWER_SWITCH_METER:
				return (d.on ? "{WEB_MSG_PSS_ON}" : "{WEB_MSG_PSS_OFF}") + " {WEB_MSG_PSM_POWER}\t" + fmt(d.power)
						+ " {WEB_MSG_POWER_METER_ENERGY}\t" + fmt(d.energy);
			case DIMMER:
			case COLOR_LIGHT:
				return (d.on ? "{WEB_MSG_DIMMER_ON}" : "{WEB_MSG_DIMMER_OFF}") + "\t" + d.level;
			case SHUTTER:
				return "{WEB_MSG_SHUTTER_LEVEL}\t" + d.level;
			case RADIATOR:
				return "{WEB_MSG_TS_DEGREE}\t" + fmt(d.temp) + (d.thermoMode != 0
						? " {WEB_MSG_TRV_SETPOINT}\t" + fmt(d.setpoint / 100.0) : " {WEB_MSG_TRV_OFF}")
						+ " {WEB_MSG_TRV_VALVE}\t" + valve(d);
			default:
				return "";
		}
	}

	/** The valve opens the further the room is below the set-point. */
	private static int valve(Device d)
	{
		if (d.thermoMode == 0) return 0;
		// The room temperature is never updated, so the valve follows the set-point alone. For
		// example, a set-point of 2150 against 20.5 °C gives a gap of 1.0 and a valve of 40.
		double gap = d.setpoint / 100.0 - d.temp;
		return (int) Math.max(0, Math.min(100, Math.round(gap * 40)));
	}

	private String switchDevice(Map<String, String> p)
	{
		Device d = find(p.get("id"));
		if (d == null || !d.isHomeAutomation()) return result(0, NOT_EXIST);
		int sw = parseInt(p.get("switch"), -1);
		if (d.type == SHUTTER)
		{
			if (sw == 1) return setLevel(d, 100);
			if (sw == 0) return setLevel(d, 0);
			return result(1, SUCCESS); // 2 stops a moving shutter; this one is never moving
		}
		if (sw == 2) setOn(d, !d.on);
		else if (sw == 0 || sw == 1) setOn(d, sw == 1);
		else return result(0, "{WEB_ERR_OPERATION_ERR}");
		return result(1, SUCCESS);
	}

	private void setOn(Device d, boolean on)
	{
		if (d.on == on) return;
		d.on = on;
		if (d.type == RADIATOR) d.thermoMode = on ? 4 : 0;
		if (d.type == POWER_SWITCH_METER)
		{
			// Power jumps to a fixed 40 W when switched on. Energy never grows, however long the
			// switch stays on.
			d.power = on ? 40.0 : 0.0;
			recordDeviceEvent(d, "{WEB_MSG_HISTORY_PSM_PWR}", "{WEB_MSG_PSM_POWER}\t" + fmt(d.power));
		}
		recordDeviceEvent(d, "{WEB_MSG_HISTORY_PSS}", on ? "{WEB_MSG_PSS_ON}" : "{WEB_MSG_PSS_OFF}");
	}

	private String setLevel(Device d, int level)
	{
		if (d == null || (d.type != DIMMER && d.type != COLOR_LIGHT && d.type != SHUTTER)) return result(0, NOT_EXIST);
		if (level < 0 || level > 100) return result(0, "{WEB_ERR_OPERATION_ERR}");
		if (d.type != SHUTTER)
		{
			// Level 1 is the dimmer's "off" position; the last level is kept for switching on.
			if (level <= 1) setOn(d, false);
			else
			{
				d.level = level;
				setOn(d, true);
			}
		}
		else
		{
			d.level = level;
			d.on = level > 0;
			recordDeviceEvent(d, "{WEB_MSG_HISTORY_SHUTTER}", "{WEB_MSG_SHUTTER_LEVEL}\t" + level);
		}
		return result(1, SUCCESS);
	}

	/**
	 * Runs home-automation commands as the app writes them: actions separated by ';', each a
	 * query string addressing a zone (a=&z=), a group (g=) or an area mode (a=&m=).
	 */
	private boolean execute(String exec)
	{
		boolean ok = true;
		for (String action : exec.split(";"))
		{
			if (action.trim().isEmpty()) continue;
			Map<String, String> a = new LinkedHashMap<>();
			parseForm(action.trim(), a);
			if (a.containsKey("m") && a.containsKey("a") && !a.containsKey("z"))
			{
				int area = parseInt(a.get("a"), 0);
				int mode = parseInt(a.get("m"), -1);
				ok &= area >= 1 && area <= 2 && mode >= 0 && mode <= 4 && setMode(area, mode, "{WEB_MSG_AUTOMATION}");
				continue;
			}
			List<Device> targets = new ArrayList<>();
			if (a.containsKey("g"))
			{
				int g = parseInt(a.get("g"), 0);
				for (Device d : devices) if (g >= 1 && g <= GROUP_COUNT && d.groups[g - 1]) targets.add(d);
			}
			else
			{
				int area = parseInt(a.get("a"), -1);
				int zone = parseInt(a.get("z"), -1);
				for (Device d : devices)
					if (d.zone == zone && (d.area == area || area == 0)) targets.add(d);
			}
			if (targets.isEmpty())
			{
				ok = false;
				continue;
			}
			for (Device d : targets) ok &= apply(d, a);
		}
		return ok;
	}

	private boolean apply(Device d, Map<String, String> a)
	{
		String sw = a.get("sw");
		String dimmer = a.get("dimmer");
		String shutter = a.get("shutter");
		if (sw != null)
		{
			if (d.type == SHUTTER) return sw.equals("on") ? ok(setLevel(d, 100)) : sw.equals("off") && ok(setLevel(d, 0));
			if (sw.equals("on") || sw.equals("off")) setOn(d, sw.equals("on"));
			else if (sw.equals("toggle")) setOn(d, !d.on);
			else if (!sw.equals("pause")) return false;
			return true;
		}
		if (a.containsKey("hue") && d.type == COLOR_LIGHT)
		{
			String[] v = a.get("hue").split(","); // hue,sat,ctemp,x,y; -1 where not set
			if (v.length > 1 && parseInt(v[0], -1) >= 0 && parseInt(v[1], -1) >= 0)
			{
				d.hue = parseInt(v[0], d.hue);
				d.sat = parseInt(v[1], d.sat);
			}
		}
		if (dimmer != null && (d.type == DIMMER || d.type == COLOR_LIGHT))
		{
			if (dimmer.equals("on") || dimmer.equals("off"))
			{
				setOn(d, dimmer.equals("on"));
				return true;
			}
			return ok(setLevel(d, parseInt(dimmer, -1)));
		}
		if (shutter != null && d.type == SHUTTER)
			return ok(setLevel(d, shutter.equals("on") ? 100 : shutter.equals("off") ? 0 : parseInt(shutter, -1)));
		if (a.containsKey("tmst") && d.type == RADIATOR)
		{
			String[] v = a.get("tmst").split(",");
			if (v.length > 1 && !v[1].equals("x")) d.setpoint = parseInt(v[1], d.setpoint);
			return true;
		}
		return a.containsKey("hue") || a.containsKey("nuki") || a.containsKey("req") || a.containsKey("trigger")
				|| a.containsKey("bypass") || a.containsKey("upic");
	}

	private static boolean ok(String answer)
	{
		return answer.contains("\"result\" : 1");
	}

	private String editForm(Device d)
	{
		if (d == null) return result(0, NOT_EXIST);
		Map<String, Object> form = new LinkedHashMap<>();
		form.put("id", d.id);
		form.put("sarea", d.area);
		form.put("szone", d.zone);
		form.put("stype", d.type);
		form.put("sname", d.name);
		for (Map.Entry<String, String> e : d.editForm.entrySet()) form.put(e.getKey(), typed(e.getValue()));
		return json(map("forms", map("ssform", form)));
	}

	private String editDevice(Map<String, String> p)
	{
		Device d = find(p.get("id"));
		if (d == null) return result(0, NOT_EXIST);
		if (p.containsKey("sname") && !p.get("sname").trim().isEmpty()) d.name = p.get("sname");
		if (p.containsKey("sarea")) d.area = Math.max(1, Math.min(2, parseInt(p.get("sarea"), d.area)));
		if (p.containsKey("szone")) d.zone = parseInt(p.get("szone"), d.zone);
		for (String key : p.keySet())
			if (d.editForm.containsKey(key) || key.startsWith("sresp_") || key.startsWith("vol_") || key.startsWith("bxsr_"))
				d.editForm.put(key, p.get(key));
		return result(1, SUCCESS);
	}

	private String deleteDevice(String id)
	{
		Device d = find(id);
		if (d == null) return result(0, NOT_EXIST);
		devices.remove(d);
		addSystemLog("{WEB_MSG_LOG_DEVICE_DELETED}", d.name);
		return result(1, SUCCESS);
	}

	private String thermoForm(Device d)
	{
		if (d == null || d.type != RADIATOR) return result(0, NOT_EXIST);
		Map<String, Object> form = map("thermo_mode", d.thermoMode, "thermo_setpoint", d.setpoint,
				"thermo_offset", d.thermoOffset, "thermo_schd_setting", d.thermoScheduleSetting);
		form.putAll(d.thermoSchedule);
		return json(map("forms", map("thermoform", form)));
	}

	private String editThermo(Map<String, String> p)
	{
		Device d = find(p.get("id"));
		if (d == null || d.type != RADIATOR) return result(0, NOT_EXIST);
		switch (p.getOrDefault("act", ""))
		{
			case "t_setpoint":
				d.setpoint = parseInt(p.get("thermo_setpoint"), d.setpoint);
				d.thermoMode = 4;
				d.on = true;
				recordDeviceEvent(d, "{WEB_MSG_HISTORY_TRV}", "{WEB_MSG_TRV_SETPOINT}\t" + fmt(d.setpoint / 100.0));
				break;
			case "t_mode":
				d.thermoMode = parseInt(p.get("thermo_mode"), d.thermoMode);
				d.on = d.thermoMode != 0;
				break;
			case "t_offset":
				d.thermoOffset = parseInt(p.get("thermo_offset"), d.thermoOffset);
				break;
			case "t_schd_setting":
				d.thermoScheduleSetting = parseInt(p.get("thermo_schd_setting"), d.thermoScheduleSetting);
				break;
			case "t_schd":
			case "schd_def":
				d.thermoSchedule.clear();
				for (String key : p.keySet())
					if (key.startsWith("schd_week_hour") || key.startsWith("schd_week_min") || key.startsWith("schd_week_value")
							|| key.startsWith("schd_week_c_value"))
						d.thermoSchedule.put(key.endsWith("_b") ? key.substring(0, key.length() - 2) : key, p.get(key));
				break;
			default:
				return result(0, "{WEB_ERR_OPERATION_ERR}");
		}
		return result(1, SUCCESS);
	}

	private String shutterForm(Device d)
	{
		if (d == null || d.type != SHUTTER) return result(0, NOT_EXIST);
		return json(map("forms", map("shutterform", map("id", d.id, "on_time", d.onTime, "off_time", d.offTime,
				"turn_time", d.turnTime))));
	}

	private String editShutter(Map<String, String> p)
	{
		Device d = find(p.get("id"));
		if (d == null || d.type != SHUTTER) return result(0, NOT_EXIST);
		d.onTime = parseInt(p.get("on_time"), d.onTime);
		d.offTime = parseInt(p.get("off_time"), d.offTime);
		d.turnTime = parseInt(p.get("turn_time"), d.turnTime);
		return result(1, SUCCESS);
	}

	private String scheduleForm(Device d)
	{
		if (d == null) return result(0, NOT_EXIST);
		Map<String, Object> form = map("id", d.id, "active", "0", "mode", "1", "rhythm_on", "0", "rhythm_off", "0",
				"rhythm_minute_1", 1, "rhythm_minute_2", 1);
		form.putAll(d.schedule);
		return json(map("forms", map("schedform", form)));
	}

	private String editSchedule(Map<String, String> p)
	{
		Device d = find(p.get("id"));
		if (d == null) return result(0, NOT_EXIST);
		for (String key : p.keySet()) if (!key.equals("id")) d.schedule.put(key, p.get(key));
		return result(1, SUCCESS);
	}

	private String historyRows(Map<String, String> p)
	{
		String deviceId = p.get("device_id");
		String key = p.get("key");
		String wantedKey = key == null ? null : key.equals("ts_temp") ? "{WEB_MSG_HISTORY_TS}"
				: key.equals("rh_humi") ? "{WEB_MSG_HISTORY_RH_HUMI}" : key.equals("sum_rain") ? "{WEB_MSG_HISTORY_SUM_RAIN}"
				: "{WEB_MSG_HISTORY_PSM_PWR}";
		long begin = parseLong(p.get("time_begin"), Long.MIN_VALUE);
		long end = parseLong(p.get("time_end"), Long.MAX_VALUE);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> h : history)
		{
			long t = (Long) h.get("datetime");
			if (deviceId != null && !deviceId.equals(h.get("device_id"))) continue;
			if (wantedKey != null && !wantedKey.equals(h.get("key"))) continue;
			if (t < begin || t > end) continue;
			rows.add(h);
		}
		return json(map("hisrows", newest(rows, parseInt(p.get("max_count"), 500))));
	}

	private String groups()
	{
		Map<String, Object> rows = new LinkedHashMap<>();
		for (int i = 0; i < GROUP_COUNT; i++)
		{
			rows.put("name" + (i + 1), groupNames[i]);
			rows.put("type" + (i + 1), groupTypes[i]);
		}
		return json(map("grouprows", rows));
	}

	private String deviceGroups()
	{
		List<Object> rows = new ArrayList<>();
		for (Device d : devices)
		{
			if (!d.isHomeAutomation()) continue;
			Map<String, Object> row = map("id", d.id, "type", d.type, "name", d.name, "type_f", "{TYPE_" + d.type + "}",
					"area", d.area, "zone", d.zone);
			for (int g = 0; g < GROUP_COUNT; g++) row.put("g_" + (g + 1), d.groups[g] ? 1 : 0);
			rows.add(row);
		}
		return json(map("devrows", rows));
	}

	private String editDeviceGroups(Map<String, String> p)
	{
		// idN names a device and gN_M=1 its membership in group M; a group not sent is one it is not in.
		for (String key : p.keySet())
		{
			if (!key.matches("id\\d+")) continue;
			Device d = find(p.get(key));
			if (d == null) continue;
			String n = key.substring(2);
			for (int g = 1; g <= GROUP_COUNT; g++)
				d.groups[g - 1] = "1".equals(p.get("g" + n + "_" + g));
		}
		return result(1, SUCCESS);
	}

	private String switchGroup(Map<String, String> p)
	{
		int g = parseInt(p.get("group"), 0);
		if (g < 1 || g > GROUP_COUNT) return result(0, "{WEB_ERR_OPERATION_ERR}");
		for (Device d : devices)
		{
			if (!d.groups[g - 1] || !d.isHomeAutomation()) continue;
			if (p.containsKey("level")) setLevel(d, parseInt(p.get("level"), -1));
			else if (p.containsKey("stop")) continue;
			else if (d.type == SHUTTER) setLevel(d, "1".equals(p.get("switch")) ? 100 : 0);
			else if ("2".equals(p.get("switch"))) setOn(d, !d.on);
			else if (p.containsKey("switch")) setOn(d, "1".equals(p.get("switch")));
		}
		return result(1, SUCCESS);
	}

	private String clearFaults(Map<String, String> p)
	{
		Iterator<Map<String, Object>> it = faults.iterator();
		while (it.hasNext())
		{
			Map<String, Object> f = it.next();
			if ("1".equals(p.get("clear_" + f.get("id"))))
			{
				it.remove();
				addSystemLog("{WEB_MSG_LOG_FAULT_CLEARED}", String.valueOf(f.get("reason")));
			}
		}
		return result(1, SUCCESS);
	}

	/** A learn run finds one new door contact on the second poll after it began; its id (what the app adds it by) is its address. */
	private void advanceLearning()
	{
		if (!learning) return;
		learnPolls++;
		if (learnPolls == 2)
		{
			String mac = String.format(Locale.ROOT, "RF:00a1b2%02x", nextLearnedAddress);
			learnings.add(map("time", String.valueOf(now()), "type", DOOR_CONTACT, "type_f", "{TYPE_" + DOOR_CONTACT + "}",
					"mac", mac, "id", mac, "rssi", "{WEB_MSG_STRONG}\t8"));
		}
	}

	private String addLearned(String mac)
	{
		Map<String, Object> found = null;
		for (Map<String, Object> l : learnings) if (String.valueOf(l.get("mac")).equals(mac)) found = l;
		if (found == null) return result(0, NOT_EXIST);
		learnings.remove(found);
		nextLearnedAddress++;
		int zone = 0;
		for (Device d : devices) if (d.area == 1) zone = Math.max(zone, d.zone);
		Device d = new Device(mac, "Door contact " + (zone + 1), DOOR_CONTACT, 1, zone + 1);
		initEditForm(d);
		devices.add(d);
		addSystemLog("{WEB_MSG_LOG_DEVICE_ADDED}", d.name);
		return result(1, SUCCESS);
	}

	/** Each list poll of a running walk test reports the next burglary or fire sensor as triggered. */
	private void advanceWalkTest()
	{
		if (!walkTesting) return;
		for (Device d : devices)
		{
			if (d.isHomeAutomation()) continue;
			boolean seen = false;
			for (Map<String, Object> w : walkTests) seen |= d.id.equals(w.get("mac"));
			if (seen) continue;
			walkTests.add(map("time", String.valueOf(now()), "area", d.area, "zone", d.zone, "name", d.name,
					"type_f", "{TYPE_" + d.type + "}", "mac", d.id, "data", d.type == DOOR_CONTACT ? "{WEB_MSG_DC_OPEN}" : "",
					"rssi", "{WEB_MSG_STRONG}\t9"));
			return;
		}
	}

	private Map<String, Object> cameras()
	{
		Map<String, Object> form = new LinkedHashMap<>();
		for (Map.Entry<String, String> e : cameraForm.entrySet())
			form.put(e.getKey(), e.getValue().replace("{port}", String.valueOf(getPort())));
		return form;
	}

	private String registerDdns(String hostname)
	{
		if (hostname == null || !hostname.matches("[A-Za-z0-9-]{3,63}"))
			return json(map("result", 0, "message", "{WEB_ERR_DDNS_HOSTNAME}"));
		byte[] bytes = new byte[6];
		random.nextBytes(bytes);
		String secret = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
		ddnsForm.put("hostname", hostname);
		ddnsForm.put("user", hostname);
		ddnsForm.put("passwd", secret);
		return json(map("result", 1, "message", SUCCESS, "hostname", hostname, "user", hostname, "passwd", secret));
	}

	private static String mergeForm(Map<String, String> form, Map<String, String> p)
	{
		form.putAll(p);
		return result(1, SUCCESS);
	}
	//endregion

	//region Events
	private long nextLogTime()
	{
		// Log rows are keyed by their time, so each gets its own second.
		lastLogTime = Math.max(now(), lastLogTime + 1);
		return lastLogTime;
	}

	private void addLog(int area, String action, String mode)
	{
		logs.add(map("log_time", String.valueOf(nextLogTime()), "area", String.valueOf(area), "mode", mode,
				"action", action, "user", user, "source", "{WEB_MSG_LOG_SOURCE_APP}", "device_type", "", "msg", ""));
	}

	private void addSystemLog(String action, String msg)
	{
		systemLogs.add(map("log_time", String.valueOf(nextLogTime()), "log_priority", "1",
				"log_class", "System", "action", action, "source", "{WEB_MSG_LOG_SOURCE_APP}", "msg", msg));
	}

	private void addMessage(long time, Device d, int type, String event)
	{
		addMessage(time, d, type, event, d == null ? 1 : d.area, "");
	}

	private void addMessage(long time, Device d, int type, String event, int area, String by)
	{
		messages.add(map("uid", nextMessageUid++, "time", String.valueOf(time), "area", String.valueOf(area),
				"zone", d == null ? "0" : String.valueOf(d.zone), "sid", d == null ? "" : d.id, "mark_read", 0,
				"sname", d == null ? "" : d.name, "type", type, "user", by, "event", event));
	}

	private void addReportEvent(int area, String by, String event, String cid)
	{
		reportEvents.add(map("uid", String.valueOf(nextReportUid++), "device_id", "", "time", String.valueOf(now()),
				"area", String.valueOf(area), "zone_user", by, "new_event", event, "cid_event", cid,
				"status", "{WEB_MSG_RPT_SENT}", "message", "", "comment", ""));
	}

	private void addHistory(long time, Device d, String key, String value)
	{
		history.add(map("datetime", time, "device_id", d.id, "area", String.valueOf(d.area), "zone", String.valueOf(d.zone),
				"name", d.name, "key", key, "value", value));
	}

	private void recordDeviceEvent(Device d, String key, String value)
	{
		addHistory(now(), d, key, value);
		if (d.type == DOOR_CONTACT)
			addMessage(now(), d, 1, value.equals("{WEB_MSG_DC_OPEN}") ? "{WEB_MSG_EVENT_DC_OPEN}" : "{WEB_MSG_EVENT_DC_CLOSE}");
	}

	/** The last max rows, newest first. */
	private static List<Map<String, Object>> newest(List<Map<String, Object>> rows, int max)
	{
		List<Map<String, Object>> out = new ArrayList<>(rows);
		Collections.reverse(out);
		return out.size() > max && max >= 0 ? new ArrayList<>(out.subList(0, max)) : out;
	}
	//endregion

	//region Files and camera
	private static Map<String, Object> translations()
	{
		Map<String, Object> t = new LinkedHashMap<>();
		t.put("WEB_MSG_SUBMIT_SUCCESS", "Saved");
		t.put("WEB_MSG_LOGIN_SUCCESS", "Logged in");
		t.put("WEB_ERR_FORBIDDEN", "Access denied");
		t.put("WEB_ERR_DEVICE_NOT_EXIST", "The device does not exist");
		t.put("WEB_ERR_OPERATION_ERR", "Operation failed");
		t.put("WEB_ERR_CHANGE_MODE_FAULT", "Cannot change the mode: a door or window is open");
		t.put("WEB_ERR_PASSWD_NOT_MATCH", "The passwords do not match");
		t.put("WEB_ERR_OLD_PASSWD", "The old password is wrong");
		t.put("WEB_ERR_DDNS_HOSTNAME", "Invalid host name");
		t.put("WEB_MSG_FW_IS_LATEST", "The firmware is up to date");
		t.put("AREA_MODE_0", "Disarm");
		t.put("AREA_MODE_1", "Arm");
		t.put("AREA_MODE_2", "Home 1");
		t.put("AREA_MODE_3", "Home 2");
		t.put("AREA_MODE_4", "Home 3");
		t.put("WEB_MSG_DC_OPEN", "Open");
		t.put("WEB_MSG_DC_CLOSE", "Closed");
		t.put("WEB_MSG_PSS_ON", "On");
		t.put("WEB_MSG_PSS_OFF", "Off");
		t.put("WEB_MSG_DIMMER_ON", "On, level %s");
		t.put("WEB_MSG_DIMMER_OFF", "Off, level %s");
		t.put("WEB_MSG_SHUTTER_LEVEL", "Position %s");
		t.put("WEB_MSG_PSM_POWER", "%s W");
		t.put("WEB_MSG_POWER_METER_ENERGY", "%s kWh");
		t.put("WEB_MSG_TS_DEGREE", "%s °C");
		t.put("WEB_MSG_TRV_SETPOINT", "Set point %s °C");
		t.put("WEB_MSG_TRV_VALVE", "Valve %s");
		t.put("WEB_MSG_TRV_OFF", "Thermostat off");
		t.put("WEB_MSG_STRONG", "Strong (%s)");
		t.put("WEB_MSG_GOOD", "Good");
		t.put("WEB_MSG_NA", "n/a");
		t.put("WEB_MSG_EVENT_DC_OPEN", "Door opened");
		t.put("WEB_MSG_EVENT_DC_CLOSE", "Door closed");
		t.put("WEB_MSG_FAULT_INTERFERENCE", "Radio interference detected");
		t.put("WEB_MSG_AUTOMATION", "Automation");
		t.put("WEB_MSG_RPT_SENT", "Sent");
		t.put("WEB_MSG_LOG_MODE_CHANGE", "Mode changed");
		t.put("WEB_MSG_LOG_SOURCE_APP", "App");
		t.put("WEB_MSG_LOG_LOGIN", "Login");
		t.put("WEB_MSG_LOG_POWER_ON", "Panel started");
		t.put("WEB_MSG_LOG_FW_UPDATE", "Firmware updated");
		t.put("WEB_MSG_LOG_PASSWD_CHANGE", "Password changed");
		t.put("WEB_MSG_LOG_DEVICE_ADDED", "Device added");
		t.put("WEB_MSG_LOG_DEVICE_DELETED", "Device deleted");
		t.put("WEB_MSG_LOG_FAULT_CLEARED", "Fault cleared");
		t.put("WEB_MSG_HISTORY_TS", "Temperature");
		t.put("WEB_MSG_HISTORY_RH_HUMI", "Humidity");
		t.put("WEB_MSG_HISTORY_PSM_PWR", "Power");
		t.put("WEB_MSG_HISTORY_SUM_RAIN", "Rainfall");
		t.put("WEB_MSG_HISTORY_DC", "Door contact");
		t.put("WEB_MSG_HISTORY_PSS", "Switch");
		t.put("WEB_MSG_HISTORY_SHUTTER", "Shutter");
		t.put("WEB_MSG_HISTORY_TRV", "Thermostat");
		t.put("TYPE_" + DOOR_CONTACT, "Door contact");
		t.put("TYPE_" + PIR, "Motion detector");
		t.put("TYPE_" + SMOKE, "Smoke detector");
		t.put("TYPE_" + POWER_SWITCH_METER, "Power switch");
		t.put("TYPE_" + DIMMER, "Dimmer");
		t.put("TYPE_" + COLOR_LIGHT, "Colour light");
		t.put("TYPE_" + SHUTTER, "Shutter relay");
		t.put("TYPE_" + RADIATOR, "Radiator thermostat");
		return t;
	}

	private static String configJson()
	{
		return json(map("skills", list("armDisarm", "onOff", "dimmer", "upDown", "level", "setTemp", "temp", "valve",
				"power", "energy", "detectOpenClose", "detectMotion", "detectFireSmoke", "schedule", "period"),
				"device", map()));
	}

	private String webPage(String path)
	{
		StringBuilder b = new StringBuilder("<html><head><title>Panel</title></head><body><h1>Panel stand-in</h1>");
		synchronized (lock)
		{
			b.append("<p>Area 1: mode ").append(areaModes[0]).append(", area 2: mode ").append(areaModes[1]).append("</p><ul>");
			for (Device d : devices) b.append("<li>").append(d.name).append("</li>");
		}
		return b.append("</ul><p>").append(path).append("</p></body></html>").toString();
	}

	/** MJPEG for stream requests, one JPEG for snapshots; frames are drawn, not fetched (the second camera's brown, not blue). */
	private void streamCamera(HttpExchange ex, String cmd) throws IOException
	{
		if (cmd.contains("snapshot") || cmd.endsWith(".jpg"))
		{
			byte[] jpeg = frame(0, cmd.startsWith("video2"));
			ex.getResponseHeaders().set("Content-Type", "image/jpeg");
			ex.sendResponseHeaders(200, jpeg.length);
			try (OutputStream out = ex.getResponseBody())
			{
				out.write(jpeg);
			}
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
		ex.sendResponseHeaders(200, 0);
		try (OutputStream out = ex.getResponseBody())
		{
			for (int i = 0; i < 600; i++) // at most one minute per connection
			{
				byte[] jpeg = frame(i, cmd.startsWith("video2"));
				out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
						.getBytes(StandardCharsets.US_ASCII));
				out.write(jpeg);
				out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				Thread.sleep(100);
			}
		}
		catch (IOException | InterruptedException closed)
		{
			// The viewer went away.
		}
	}

	private static byte[] frame(int n, boolean second)
	{
		System.setProperty("java.awt.headless", "true");
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(second ? new Color(90, 60, 40) : new Color(40, 60, 90));
		g.fillRect(0, 0, 320, 240);
		g.setColor(new Color(230, 200, 60));
		g.fillRect((n * 8) % 300, 100, 20, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			ImageIO.write(image, "jpg", out);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
	//endregion

	//region Helpers
	private Device find(String id)
	{
		if (id == null) return null;
		for (Device d : devices) if (d.id.equalsIgnoreCase(id.trim())) return d;
		return null;
	}

	private static long now()
	{
		return System.currentTimeMillis() / 1000;
	}

	private static String gmtOffset()
	{
		int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		return String.format(Locale.ROOT, "%s%02d%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}

	/** Compares firmware strings like 0.1.3.5A: numbers first, then the letters. */
	private static int compareFirmware(String a, String b)
	{
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.min(x.length, y.length); i++)
		{
			int nx = parseInt(x[i].replaceAll("\\D", ""), 0), ny = parseInt(y[i].replaceAll("\\D", ""), 0);
			if (nx != ny) return Integer.compare(nx, ny);
			int c = x[i].replaceAll("\\d", "").compareToIgnoreCase(y[i].replaceAll("\\d", ""));
			if (c != 0) return c;
		}
		return Integer.compare(x.length, y.length);
	}

	private static int parseInt(String s, int fallback)
	{
		try
		{
			return s == null ? fallback : Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return fallback;
		}
	}

	private static long parseLong(String s, long fallback)
	{
		try
		{
			return s == null ? fallback : Long.parseLong(s.trim());
		}
		catch (NumberFormatException e)
		{
			return fallback;
		}
	}

	private static String fmt(double v)
	{
		return String.format(Locale.ROOT, "%.2f", v).replaceAll("0$", "");
	}

	private static String result(int result, String message)
	{
		return json(map("result", result, "message", message));
	}

	/** Form values that are whole numbers go out as numbers, the rest as strings. */
	private static Map<String, Object> typedForm(Map<String, String> form)
	{
		Map<String, Object> out = new LinkedHashMap<>();
		for (Map.Entry<String, String> e : form.entrySet()) out.put(e.getKey(), typed(e.getValue()));
		return out;
	}

	private static Object typed(String value)
	{
		return value != null && value.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(value) : value;
	}

	private static Map<String, Object> map(Object... keyValues)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	private static List<Object> list(Object... values)
	{
		List<Object> l = new ArrayList<>();
		Collections.addAll(l, values);
		return l;
	}

	/** JSON with the panel's spacing, "key" : value, which the app also searches as plain text. */
	private static String json(Object value)
	{
		StringBuilder b = new StringBuilder();
		write(b, value);
		return b.toString();
	}

	private static void write(StringBuilder b, Object value)
	{
		if (value == null) b.append("null");
		else if (value instanceof Map)
		{
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
			{
				if (!first) b.append(", ");
				first = false;
				quote(b, String.valueOf(e.getKey()));
				b.append(" : ");
				write(b, e.getValue());
			}
			b.append('}');
		}
		else if (value instanceof List)
		{
			b.append('[');
			boolean first = true;
			for (Object o : (List<?>) value)
			{
				if (!first) b.append(", ");
				first = false;
				write(b, o);
			}
			b.append(']');
		}
		else if (value instanceof Number || value instanceof Boolean) b.append(value);
		else quote(b, value.toString());
	}

	private static void quote(StringBuilder b, String s)
	{
		b.append('"');
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default:
					if (c < 0x20) b.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
					else b.append(c);
			}
		}
		b.append('"');
	}
	//endregion
}
