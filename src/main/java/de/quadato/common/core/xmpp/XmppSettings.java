/*
 * Holds constants for the XMPP client and the panel files web host. The XMPP host and port can be
 * overridden through JVM system properties that are read once, when the class is initialised. The
 * static block also picks the log level by build type and passes the Smack debug switch on as a
 * system property.
 */
package de.quadato.common.core.xmpp;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.core.log.LogLevel;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.Schemes;
import de.quadato.common.types.web.Uri;

public final class XmppSettings {
    public static final long MaxTimeout = 100000;
    public static final String Domain = "iot-server.example";
    /**
     * The server's address; the system properties xmpp.host and xmpp.port point a run at another
     * one, e.g. the stand-in on 127.0.0.1 (stubs/xmpp).
     */
    public static final String Host = System.getProperty("xmpp.host", "iot-server.example");
    /**
     * Integer.getInteger falls back to 5222 when xmpp.port is unset or not a valid integer.
     */
    public static final int Port = Integer.getInteger("xmpp.port", 5222);
    public static final boolean UseEncryption = true;
    public static final boolean CanDowngrade = true;
    public static final boolean AllowReusableStreams = true;
    public static final String LoggingGroup = "XMPP";
    public static final LogLevel LoggingLevel;
    public static final boolean UseKcp = true;
    public static final boolean UseNonblockingKcp = true;
    public static final boolean PrepareCameraStream = true;
    public static final Schemes PanelFilesScheme;
    public static final String PanelFilesHost = "iot-server.example";
    public static final int PanelFilesPort = 443;
    public static final AuthMethod PanelFilesAuthMethod;
    public static final String PanelFilesUsername = "dev";
    public static final String PanelFilesPassword = "<PANEL_FILES_PASSWORD>";
    /**
     * A String.format pattern with two integer slots followed by a string slot; the fallback path
     * has no slots.
     */
    public static final String PanelFilesPath = "/content/%d.%d%s/";
    public static final String PanelFilesPathFallback = "/content/latest/";

    static {
        // Verbose logging in debug builds, no logging otherwise.
        LoggingLevel = ReleaseConfig.DEBUG ? LogLevel.Verbose : LogLevel.None;
        PanelFilesScheme = Schemes.Https;
        PanelFilesAuthMethod = AuthMethod.Basic;
        // Smack reads smack.debugEnabled when its configuration is first loaded, so this takes
        // effect only if XmppSettings is initialised before then.
        System.setProperty("smack.debugEnabled", String.valueOf(ReleaseConfig.XMPP_DEBUG));
    }

    /**
     * The system property cloud.server (scheme://host:port, e.g. http://127.0.0.1:8090) points the
     * cloud's web hosts (panel files, reachability checks) at a server on this machine; unset, the
     * fixed hosts stay.
     */
    public static Uri PointAt(Uri uri) {
        // Read on every call, unlike Host and Port, so a later change to the property is picked
        // up.
        Uri server = Uri.TryParse(System.getProperty("cloud.server"));
        if (server != null) {
            // Mutates and returns the caller's own uri. For example, an https uri on port 443
            // takes the server's scheme, host and port and keeps its path.
            uri.setScheme(server.getScheme());
            uri.setHost(server.getHost());
            uri.setPort(server.getPort());
        }
        return uri;
    }

    public static void SetLogLevel(LogLevel level) {
        // Applies to the group named by LoggingGroup, the same name XMPPConnectionWrapper
        // registers under.
        LogLevel.SetGroupLevel(XmppSettings.LoggingGroup, level);
    }
}
