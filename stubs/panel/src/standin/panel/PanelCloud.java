/*
 * Stand-in for the alarm panel device's cloud side, for runs and tests.
 *
 * Logs in to the cloud's XMPP server (stubs/xmpp: xmpp.host and xmpp.port, domain
 * iot-server.example) as the panel's account <panel id>/panel and answers the app's chat messages
 * (common/p2p/xmpp, core/xmpp) with the same actions the HTTP side (PanelServer) answers:
 * {"UID", "action", "token", "post-data"} in, {"UID", "action", "ret", "code", "message", "data"}
 * out; "jcmd/xmppAuth" checks the user and password and hands out a token; the peer-to-peer
 * channels ("jcmd/init_p2p" and the rest: file transfers, the same requests over KCP, and the camera
 * stream of "jcmd/ipcam_passthru_start") are PanelP2P's. Each change of the panel's condition or sensor list is
 * pushed on the open command channels as a notification {"UID": "notify_panelCondGet", "action": "action/panelCondGet"}
 * (or deviceGet) with that action's answer beside them (the app stops polling these once it listens for them), and
 * both current answers so once a command channel is up.
 * It is not the device's software: it only answers what the app's adapters read, in the form they parse.
 *
 * From a test: PanelCloud.start(panel, "001d94000001", "panel-secret"); stop() ends it.
 */
package standin.panel;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.Jid;

public final class PanelCloud
{
	public static final String DOMAIN = "iot-server.example";
	/** The app's XMPP password, as stubs/xmpp/xmpp-server.sh registers the app's account. */
	static final String APP_XMPP_PASSWORD = "PANEL_XMPP_PASSWORD";

	private final PanelServer panel;
	private final XMPPTCPConnection xmpp;
	private final Map<Integer, PanelP2P> channels = new ConcurrentHashMap<>();
	private final AtomicInteger kcpRequests = new AtomicInteger();

	private PanelCloud(PanelServer panel, String panelId, String password) throws Exception
	{
		this.panel = panel;
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(DOMAIN)
				.setHostAddress(InetAddress.getByName(System.getProperty("xmpp.host", DOMAIN)))
				.setPort(Integer.getInteger("xmpp.port", 5222))
				.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
				.setUsernameAndPassword(panelId, password)
				.setResource("panel")
				.build();
		xmpp = new XMPPTCPConnection(config);
		xmpp.addAsyncStanzaListener(this::onMessage, new AndFilter(MessageTypeFilter.CHAT, MessageWithBodiesFilter.INSTANCE));
		xmpp.connect().login();
		panel.setCloudAccount(panelId, APP_XMPP_PASSWORD, "panel/" + panelId);
		panel.onConditionChange((action, answer) -> pushCondition(action, answer, channels.values()));
	}

	/** Logs the panel in to the XMPP server; its actions are answered by the given panel. */
	public static PanelCloud start(PanelServer panel, String panelId, String password) throws Exception
	{
		return new PanelCloud(panel, panelId, password);
	}

	/** How many requests came over peer-to-peer command channels (KCP) rather than XMPP. */
	public int getKcpRequestCount()
	{
		return kcpRequests.get();
	}

	public void stop()
	{
		channels.values().forEach(PanelP2P::close);
		xmpp.disconnect();
	}

	private void onMessage(Stanza stanza)
	{
		Message message = (Message) stanza;
		try
		{
			String reply = answer(new JSONObject(message.getBody()), notice -> send(message.getFrom(), notice.toString()));
			if (reply != null)
				send(message.getFrom(), reply);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** A command channel that is up gets the current condition and sensor list first, as it gets each change after. */
	private void pushCurrent(PanelP2P p2p)
	{
		for (String action : new String[] {"panelCondGet", "deviceGet"})
			pushCondition(action, panel.answerCloud(action, new LinkedHashMap<>()), List.of(p2p));
	}

	private void pushCondition(String action, String answer, Collection<PanelP2P> to)
	{
		try
		{
			JSONObject notice = new JSONObject(answer).put("UID", "notify_" + action).put("action", "action/" + action);
			to.forEach(p2p -> p2p.push(notice));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void send(Jid to, String body)
	{
		try
		{
			xmpp.sendStanza(xmpp.getStanzaFactory().buildMessageStanza().to(to).ofType(Message.Type.chat).setBody(body).build());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** The reply to one request, or null for none; notify sends a notification to the requester. */
	String answer(JSONObject request, Consumer<JSONObject> notify) throws Exception
	{
		String action = request.optString("action");
		JSONObject reply = new JSONObject().put("UID", request.optString("UID")).put("action", action);
		if (action.equals("jcmd/xmppAuth"))
		{
			String token = panel.cloudLogin(request.optString("user"), request.optString("passwd"));
			if (token == null)
				return reply.put("ret", 0).put("code", 401).put("message", "{WEB_ERR_FORBIDDEN}").toString();
			// the app reads name, policy and token by plain string search, policy up to the next comma
			return reply.put("ret", 1).put("code", 200).put("message", "").put("name", request.optString("user"))
					.put("policy", 3).put("token", token).toString();
		}
		// a peer-to-peer channel (PanelP2P): for file transfers, for the same requests as over XMPP, or for a camera
		if (action.equals("jcmd/init_p2p"))
		{
			boolean files = request.optInt("enable_ftp") == 1, commands = !files && request.optInt("enable_jcmd") == 1;
			PanelP2P p2p = new PanelP2P(panel, notify, files, !commands ? null : r -> {
				kcpRequests.incrementAndGet();
				return answer(r, notify);
			}, this::pushCurrent, request.optInt("enable_encrypt") == 1);
			channels.put(p2p.channel, p2p);
			return p2p.open(reply.put("ret", 1).put("code", 200).put("message", "")).toString();
		}
		if (action.equals("jcmd/start_p2p_with_sdp") || action.equals("jcmd/stop_p2p") || action.equals("jcmd/keep_alive_p2p"))
		{
			PanelP2P p2p = action.equals("jcmd/stop_p2p") ? channels.remove(request.optInt("channel")) : channels.get(request.optInt("channel"));
			boolean done = p2p != null && (!action.equals("jcmd/start_p2p_with_sdp") || p2p.start(request.optString("remote_sdp")));
			if (p2p != null && action.equals("jcmd/stop_p2p")) p2p.close();
			return reply.put("ret", done ? 1 : 0).put("code", done ? 200 : 404).put("message", done ? "OK" : "no such channel").toString();
		}
		if (action.startsWith("jcmd/ipcam_passthru_"))
		{
			PanelP2P p2p = channels.get(request.optInt("channel"));
			boolean done = p2p != null && p2p.camera(action.substring("jcmd/ipcam_passthru_".length()), request.optInt("cam"));
			return reply.put("ret", done ? 1 : 0).put("code", done ? 200 : 404).put("message", done ? "OK" : "no such camera channel").toString();
		}
		if (action.startsWith("jcmd/"))
			return reply.put("ret", 0).put("code", 501).put("message", "not supported").toString();

		// an HTTP action: "action/name?query" (or "/action/name"), its form in post-data
		String path = action.replaceFirst("^/?(action/)?", "");
		Map<String, String> params = new LinkedHashMap<>();
		int query = path.indexOf('?');
		if (query >= 0)
		{
			parseForm(path.substring(query + 1), params);
			path = path.substring(0, query);
		}
		parseForm(request.optString("post-data"), params);
		if (request.has("post-data") || path.endsWith("Post"))
		{
			String tokenError = panel.checkCloudToken(request.optString("token", null));
			if (tokenError != null)
				return reply.put("ret", 0).put("code", 403).put("message", tokenError.isEmpty() ? "{WEB_ERR_TOKEN_EXPIRED}" : tokenError).toString();
		}
		String body = panel.answerCloud(path, params);
		if (body == null)
			return reply.put("ret", 0).put("code", 404).put("message", "not found").toString();
		JSONObject data = body.trim().startsWith("{") && !body.trim().startsWith("{WEB_") ? new JSONObject(body) : new JSONObject().put("message", body);
		return reply.put("ret", 1).put("code", 200).put("message", "").put("data", data).toString();
	}

	static void parseForm(String raw, Map<String, String> into)
	{
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&"))
		{
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8).trim(),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}
}
