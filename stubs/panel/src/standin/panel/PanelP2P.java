/*
 * Stand-in for the alarm panel device's peer-to-peer side (channels over ICE and KCP), for runs and tests.
 *
 * PanelCloud hands it the app's "jcmd/init_p2p" and "jcmd/start_p2p_with_sdp"
 * (common/p2p/IceConnectorImplementation): it opens a channel with an ice4j agent on 127.0.0.1
 * (ice4j's own host harvester leaves loopback out, so a small harvester here binds it), answers
 * with the channel (also the KCP conversation), its SDP and an AES key, and once ICE has connected
 * tells the app "jcmd/p2p_status" connect 1. Over the channel it speaks KCP (the app's
 * core/kcp/Kcp, in message mode), with enable_encrypt 1 each datagram AES/CFB8/NoPadding with the
 * app's fixed IV. A
 * command channel (enable_jcmd 1) answers each JSON request message as PanelCloud answers it over
 * XMPP, and carries PanelCloud's pushed notifications; a camera channel (enable_jcmd 0) carries, from a second after
 * PanelCloud's jcmd/ipcam_passthru_start (see CAMERA_START_MS) until its
 * ipcam_passthru_stop, the panel's camera stream as the LAN has it (the camera's URL from the camera form,
 * fetched with the panel's login): the HTTP status line and Content-Type, then the MJPEG body. A file transfer channel
 * (enable_ftp 1) serves the frames of common/p2p/FileTransferProcess: a request {"action", "post-data",
 * "filename", "size", "md5"}; a download answered {"result":1,"filename","size"} and the bytes;
 * an upload's bytes answered {"result":1,"message"}. Files: action/configExport (a backup made
 * from the panel's network and DDNS settings, as a form), action/configImport (applies such a
 * backup through setupPost) and action/syslogExport (the panel's logs). It is not the device's
 * software: it only answers what the app reads, in the form it parses.
 */
package standin.panel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.ice.Agent;
import org.ice4j.ice.CandidateType;
import org.ice4j.ice.Component;
import org.ice4j.ice.HostCandidate;
import org.ice4j.ice.IceMediaStream;
import org.ice4j.ice.IceProcessingState;
import org.ice4j.ice.LocalCandidate;
import org.ice4j.ice.RemoteCandidate;
import org.ice4j.ice.harvest.CandidateHarvester;
import org.ice4j.socket.IceUdpSocketWrapper;
import org.ice4j.socket.MultiplexingDatagramSocket;
import org.json.JSONException;
import org.json.JSONObject;

import de.quadato.common.core.kcp.Kcp;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

final class PanelP2P
{
	private static final AtomicInteger channels = new AtomicInteger();
	private static final byte[] IV = new byte[16];
	private static final Pattern CANDIDATE = Pattern.compile("a=candidate:(\\S+) (\\d+) (\\S+) (\\d+) (\\S+) (\\d+) typ (\\S+)");
	private static final int CHUNK = 1000;
	/**
	 * From a camera start to its stream. The app takes a stream only after the start's reply (it drops a cached
	 * channel's data till then), and its reader still waits up to 1.5 s for the rest of a stopped stream's frame (it
	 * sends the next start a second after a stop), which would swallow the next stream's head; it waits 1.5 s for that
	 * head after the reply.
	 */
	private static final long CAMERA_START_MS = 1000;

	static
	{
		Arrays.fill(IV, (byte) 0xAA);
	}

	final int channel = channels.incrementAndGet();
	private final PanelServer panel;
	private final Consumer<JSONObject> notify;
	private final boolean files;
	private final Requests requests;
	private final Consumer<PanelP2P> up;
	private final Agent agent = new Agent();
	private final IceMediaStream stream;
	private final SecretKeySpec key;
	private volatile boolean closed;
	private volatile Kcp kcp;
	// a camera channel's stream from the camera, while passed through
	private volatile HttpURLConnection camera;
	// the transfer in progress: an upload's request and the bytes received so far
	private JSONObject upload;
	private final ByteArrayOutputStream uploaded = new ByteArrayOutputStream();

	/** The answer to one request of a command channel, or null for none. */
	interface Requests
	{
		String answer(JSONObject request) throws Exception;
	}

	/**
	 * A channel for the app's init_p2p: for files, or with requests a command channel, else a camera one; encrypted
	 * or not; notify sends a message to the app over XMPP; up is told of a command channel once it is up.
	 */
	PanelP2P(PanelServer panel, Consumer<JSONObject> notify, boolean files, Requests requests, Consumer<PanelP2P> up, boolean encrypt) throws IOException
	{
		this.panel = panel;
		this.notify = notify;
		this.files = files;
		this.requests = requests;
		this.up = up;
		byte[] raw = new byte[16];
		new SecureRandom().nextBytes(raw);
		key = encrypt ? new SecretKeySpec(raw, "AES") : null;
		agent.setControlling(false);
		agent.setUseHostHarvester(false);
		agent.addCandidateHarvester(new LoopbackHarvester());
		stream = agent.createMediaStream("audio");
		agent.createComponent(stream, Transport.UDP, 0, 0, 0);
		agent.addStateChangeListener(e -> {
			if (IceProcessingState.COMPLETED.equals(e.getNewValue())) connected();
			else if (IceProcessingState.FAILED.equals(e.getNewValue())) close();
		});
	}

	/** The answer to init_p2p: channel, SDP and key at the top level, where the app reads them. */
	JSONObject open(JSONObject reply) throws JSONException
	{
		LocalCandidate host = stream.getComponent(1).getLocalCandidates().get(0);
		TransportAddress address = host.getTransportAddress();
		String sdp = "v=0\r\no=- 0 0 IN IP4 " + address.getHostAddress() + "\r\ns=-\r\nt=0 0\r\n"
				+ "m=audio " + address.getPort() + " RTP/AVP 0\r\nc=IN IP4 " + address.getHostAddress() + "\r\n"
				+ "a=ice-ufrag:" + agent.getLocalUfrag() + "\r\na=ice-pwd:" + agent.getLocalPassword() + "\r\n"
				+ "a=candidate:1 1 udp " + host.getPriority() + " " + address.getHostAddress() + " " + address.getPort() + " typ host\r\n";
		return reply.put("channel", channel).put("local_sdp", sdp).putOpt("encrypt_key", key == null ? null : HexFormat.of().formatHex(key.getEncoded()));
	}

	/** start_p2p_with_sdp: takes the app's credentials and UDP candidates and starts the checks. */
	boolean start(String remoteSdp)
	{
		Matcher ufrag = Pattern.compile("a=ice-ufrag:(\\S+)").matcher(remoteSdp);
		Matcher pwd = Pattern.compile("a=ice-pwd:(\\S+)").matcher(remoteSdp);
		if (!ufrag.find() || !pwd.find()) return false;
		stream.setRemoteUfrag(ufrag.group(1));
		stream.setRemotePassword(pwd.group(1));
		Component component = stream.getComponent(1);
		Matcher candidate = CANDIDATE.matcher(remoteSdp);
		while (candidate.find())
			if (candidate.group(2).equals("1") && candidate.group(3).equalsIgnoreCase("udp"))
				component.addRemoteCandidate(new RemoteCandidate(new TransportAddress(candidate.group(5),
						Integer.parseInt(candidate.group(6)), Transport.UDP), component, CandidateType.parse(candidate.group(7)),
						candidate.group(1), Long.parseLong(candidate.group(4)), null));
		if (component.getRemoteCandidateCount() == 0) return false;
		agent.startConnectivityEstablishment();
		return true;
	}

	void close()
	{
		closed = true;
		stopCamera();
		agent.free();
	}

	/**
	 * A camera channel's jcmd/ipcam_passthru_&lt;command&gt;: start passes camera cam's stream through the channel,
	 * stop ends it, kick keeps it; false on other channels or for a camera without a URL.
	 */
	boolean camera(String command, int cam)
	{
		if (files || requests != null || kcp == null) return false;
		if (command.equals("kick")) return true;
		stopCamera();
		if (command.equals("stop")) return true;
		String url = panel.getCameraValue("url" + cam);
		if (!command.equals("start") || url == null || url.isEmpty()) return false;
		try
		{
			HttpURLConnection http = (HttpURLConnection) new URL(url.replace("{port}", String.valueOf(panel.getPort()))).openConnection();
			http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
					(panel.getUser() + ":" + panel.getPassword()).getBytes(StandardCharsets.UTF_8)));
			InputStream in = http.getInputStream();
			String head = "HTTP/1.1 " + http.getResponseCode() + " " + http.getResponseMessage() + "\r\nContent-Type: " + http.getContentType() + "\r\n\r\n";
			camera = http;
			Thread thread = new Thread(() -> passThrough(http, head, in), "panel-p2p-camera-" + channel);
			thread.setDaemon(true);
			thread.start();
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	private void passThrough(HttpURLConnection http, String head, InputStream in)
	{
		try (in)
		{
			Thread.sleep(CAMERA_START_MS);
			if (camera != http) return; // stopped meanwhile
			send(head.getBytes(StandardCharsets.US_ASCII));
			byte[] buffer = new byte[CHUNK];
			for (int n; (n = in.read(buffer)) > 0; )
				send(Arrays.copyOf(buffer, n));
		}
		catch (IOException | InterruptedException stopped)
		{
			// stopped, or the camera's stream ended
		}
	}

	/** A notification on a command channel once it is up; other channels take none. */
	void push(JSONObject notification)
	{
		if (requests != null && kcp != null && !closed)
			send(notification.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void send(byte[] frame)
	{
		synchronized (kcp)
		{
			kcp.send(Unpooled.wrappedBuffer(frame));
		}
	}

	private void stopCamera()
	{
		HttpURLConnection http = camera;
		camera = null;
		if (http != null) http.disconnect();
	}

	/** ICE is through: KCP on the selected pair, and the app is told the channel is up (over KCP too, for commands). */
	private void connected()
	{
		DatagramSocket socket = stream.getComponent(1).getSelectedPair().getIceSocketWrapper().getUDPSocket();
		TransportAddress remote = stream.getComponent(1).getSelectedPair().getRemoteCandidate().getTransportAddress();
		JSONObject status;
		try
		{
			status = new JSONObject().put("UID", "notify_p2p_" + channel).put("action", "jcmd/p2p_status")
					.put("channel", channel).put("connect", 1);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		Thread thread = new Thread(() -> serve(socket, new InetSocketAddress(remote.getAddress(), remote.getPort()),
				requests == null ? null : status), "panel-p2p-" + channel);
		thread.setDaemon(true);
		thread.start();
		notify.accept(status);
	}

	//region KCP
	/** Runs the channel's KCP: datagrams in on this thread, updates out every 20 ms on a timer; first sends first. */
	private void serve(DatagramSocket socket, InetSocketAddress remote, JSONObject first)
	{
		Kcp kcp = new Kcp((data, k, to) -> {
			try
			{
				byte[] bytes = new byte[data.readableBytes()];
				data.getBytes(data.readerIndex(), bytes);
				byte[] sealed = cipher(Cipher.ENCRYPT_MODE, bytes);
				socket.send(new DatagramPacket(sealed, sealed.length, to));
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
			finally
			{
				data.release();
			}
		}, remote);
		kcp.setConv(channel);
		kcp.setMtu(1024);
		kcp.setWindowSize(128, 128);
		kcp.noDelay(0, 40, 0, 0);
		this.kcp = kcp;
		if (first != null)
			synchronized (kcp)
			{
				kcp.send(Unpooled.wrappedBuffer(first.toString().getBytes(StandardCharsets.UTF_8)));
				up.accept(this);
			}
		ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "panel-p2p-kcp-" + channel);
			t.setDaemon(true);
			return t;
		});
		timer.scheduleAtFixedRate(() -> {
			synchronized (kcp)
			{
				kcp.update(System.currentTimeMillis());
			}
		}, 0, 20, TimeUnit.MILLISECONDS);
		byte[] buffer = new byte[2048];
		try
		{
			while (!closed)
			{
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				if (isStun(packet)) continue;
				synchronized (kcp)
				{
					kcp.input(Unpooled.wrappedBuffer(cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(buffer, packet.getLength()))));
					for (int size; (size = kcp.peekSize()) > 0; )
					{
						ByteBuf message = Unpooled.buffer(size);
						kcp.receive(message);
						byte[] frame = new byte[message.readableBytes()];
						message.readBytes(frame);
						for (byte[] out : handle(frame))
							kcp.send(Unpooled.wrappedBuffer(out));
					}
					kcp.flush();
				}
			}
		}
		catch (Exception e)
		{
			if (!closed) e.printStackTrace();
		}
		finally
		{
			timer.shutdownNow();
		}
	}

	/** A STUN message (ICE's checks and keep-alives): 20-byte header whose length field counts the rest. */
	private static boolean isStun(DatagramPacket packet)
	{
		byte[] b = packet.getData();
		return packet.getLength() >= 20 && ((b[2] & 0xff) << 8 | (b[3] & 0xff)) + 20 == packet.getLength();
	}

	private byte[] cipher(int mode, byte[] data)
	{
		if (key == null) return data;
		try
		{
			Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
			cipher.init(mode, key, new IvParameterSpec(IV));
			return cipher.doFinal(data);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
	//endregion

	//region Files
	/** The frames to send for one frame from the app. */
	private List<byte[]> handle(byte[] frame) throws Exception
	{
		if (requests != null)
		{
			String reply = requests.answer(new JSONObject(new String(frame, StandardCharsets.UTF_8)));
			return reply == null ? List.of() : List.of(reply.getBytes(StandardCharsets.UTF_8));
		}
		if (!files)
			return List.of();
		if (upload != null)
		{
			uploaded.write(frame);
			if (uploaded.size() < upload.optLong("size")) return List.of();
			byte[] content = uploaded.toByteArray();
			JSONObject request = upload;
			upload = null;
			uploaded.reset();
			String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content));
			if (!md5.equalsIgnoreCase(request.optString("md5"))) return List.of(result(0, "{WEB_ERR_OPERATION_ERR}"));
			return List.of(restore(new String(content, StandardCharsets.UTF_8)));
		}
		JSONObject request = new JSONObject(new String(frame, StandardCharsets.UTF_8));
		switch (request.optString("action"))
		{
			case "action/configExport":
				return download("panel-backup.cfg", backup());
			case "action/syslogExport":
				return download("panel-syslog.txt", panel.answerCloud("logsGet", new LinkedHashMap<>()).getBytes(StandardCharsets.UTF_8));
			case "action/configImport":
				upload = request;
				return request.optLong("size") > 0 ? List.of() : handle(new byte[0]);
			default:
				return List.of(result(0, "{WEB_ERR_OPERATION_ERR}"));
		}
	}

	private static List<byte[]> download(String filename, byte[] content) throws JSONException
	{
		List<byte[]> frames = new ArrayList<>();
		frames.add(new JSONObject().put("result", 1).put("filename", filename).put("size", content.length).toString().getBytes(StandardCharsets.UTF_8));
		for (int offset = 0; offset < content.length; offset += CHUNK)
			frames.add(Arrays.copyOfRange(content, offset, Math.min(content.length, offset + CHUNK)));
		return frames;
	}

	/** A backup: the network and DDNS settings as one form, as setupPost takes them. */
	private byte[] backup() throws JSONException
	{
		StringBuilder form = new StringBuilder();
		for (String[] page : new String[][]{{"networkGet", "netform"}, {"ddnsUpdateWebGet", "ddnsupdateform"}})
		{
			JSONObject values = new JSONObject(panel.answerCloud(page[0], new LinkedHashMap<>())).getJSONObject("forms").getJSONObject(page[1]);
			for (Iterator<String> keys = values.keys(); keys.hasNext(); )
			{
				String name = keys.next();
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(String.valueOf(values.get(name)), StandardCharsets.UTF_8));
			}
		}
		return form.toString().getBytes(StandardCharsets.UTF_8);
	}

	private byte[] restore(String form) throws JSONException
	{
		Map<String, String> params = new LinkedHashMap<>();
		PanelCloud.parseForm(form.trim(), params);
		if (params.isEmpty()) return result(0, "{WEB_ERR_OPERATION_ERR}");
		String answer = panel.answerCloud("setupPost", params);
		return answer.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] result(int result, String message) throws JSONException
	{
		return new JSONObject().put("result", result).put("message", message).toString().getBytes(StandardCharsets.UTF_8);
	}
	//endregion

	/** Host candidates on 127.0.0.1, registered with the agent's STUN stack as ice4j's host harvester does. */
	private static final class LoopbackHarvester extends CandidateHarvester
	{
		@Override
		public Collection<LocalCandidate> harvest(Component component)
		{
			try
			{
				HostCandidate candidate = new HostCandidate(new IceUdpSocketWrapper(
						new MultiplexingDatagramSocket(0, InetAddress.getLoopbackAddress())), component, Transport.UDP);
				component.addLocalCandidate(candidate);
				candidate.getStunStack().addSocket(candidate.getStunSocket(null));
				return List.of(candidate);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public boolean isHostHarvester()
		{
			return true;
		}
	}
}
