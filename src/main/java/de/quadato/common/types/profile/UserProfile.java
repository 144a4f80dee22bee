package de.quadato.common.types.profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.core.xmpp.XmppSettings;
import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.types.UidCapable;
import de.quadato.common.types.web.Schemes;
import de.quadato.common.util.CipherUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.ProfileEquality;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * This class represents a stored user profile.
 */
public class UserProfile implements XmppProfile, Profile, Serializable {
    public static final String TAG = UserProfile.class.getSimpleName();

    /**
     * Changing this value makes profiles serialized with the current one fail to deserialize.
     */
    private static final long serialVersionUID = 2574198725483462L;
    private UUID id;
    private String name;
    private String host;
    private int port;
    private boolean ssl;
    private String user;
    /**
     * Transient: only encryptedPass is serialized, so after deserialization getPass rebuilds the
     * plain password from it on first use.
     */
    public transient String pass;
    private String encryptedPass;
    private DeviceType deviceType;
    /**
     * Transient, so autoLogin and latestFirmwarePath both read back as false after
     * deserialization.
     */
    public transient boolean autoLogin;
    public transient boolean latestFirmwarePath = false;
    private String lastRunVersion;
    private String aggregateString;
    private boolean pushOn;
    private String encryptedXmppPass;
    /**
     * Transient like pass; getXmppPass rebuilds it from encryptedXmppPass.
     */
    public transient String xmppPass;

    /** Initializes a new instance of the {@link UserProfile} class. */
    public UserProfile() {
        this.id = UUID.randomUUID();
        this.name = "";
        this.host = "";
        this.port = 80;
        this.ssl = false;
        this.user = "";
        // A null password together with a null encrypted form means none was ever set. setPass
        // stores "" in both fields for an explicitly empty one.
        this.pass = null;
        this.xmppPass = null;
        this.encryptedPass = null;
        this.encryptedXmppPass = null;
        this.autoLogin = false;
        this.pushOn = false;
        this.deviceType = DeviceType.Unknown;
    }

    /**
     * Clones a profile.
     *
     * @param profile The profile to clone.
     */
    public static UserProfile Clone(Profile profile) {
        if (profile == null) {
            return null;
        }

        // ActiveProfile instances use their own clone, whose result must be a UserProfile or the
        // cast throws ClassCastException.
        if (profile instanceof ActiveProfile) {
            return (UserProfile) profile.clone();
        }

        final UserProfile p = new UserProfile();
        // The id is copied, not regenerated, so the clone has the same hashCode as the source.
        // Call regenerateId for a distinct profile.
        p.id = profile.getUId();
        if (profile instanceof UserProfile) {
            final UserProfile userProfile = (UserProfile) profile;
            p.setName(MiscUtil.GetValueOrDefault(userProfile.getName(), ""));
            p.setHost(MiscUtil.GetValueOrDefault(userProfile.getHost(), ""));
            p.setPort(userProfile.getPort());
            p.setUser(MiscUtil.GetValueOrDefault(userProfile.getUser(), ""));
            // getPass decrypts on demand and caches the result in the source, so the copy gets
            // plain text. The encrypted forms are copied verbatim, so encryptCredentials finds
            // nothing pending for them.
            p.pass = userProfile.getPass();
            p.encryptedPass = userProfile.encryptedPass;
            // The raw field may still be null here; the copy then decrypts lazily from
            // encryptedXmppPass like the source would.
            p.xmppPass = userProfile.xmppPass;
            p.encryptedXmppPass = userProfile.encryptedXmppPass;
            p.deviceType = userProfile.deviceType;
            p.ssl = userProfile.ssl;
            // autoLogin and latestFirmwarePath are transient, so a clone is the only way they
            // survive a copy.
            p.setAutoLogin(userProfile.autoLogin);
            p.setPushOn(userProfile.pushOn);
            p.aggregateString = MiscUtil.GetValueOrDefault(userProfile.aggregateString, "");
            p.latestFirmwarePath = userProfile.latestFirmwarePath;
        } else {
            p.setName(MiscUtil.GetValueOrDefault(profile.getName(), ""));
            p.setHost(MiscUtil.GetValueOrDefault(profile.getHost(), ""));
            p.setPort(profile.getPort());
            p.setUser(MiscUtil.GetValueOrDefault(profile.getUser(), ""));
            // For other Profile implementations the password is assigned directly with
            // encryptedPass left null, so a non-empty value is pending encryption.
            p.pass = MiscUtil.GetValueOrDefault(profile.getPass(), "");
            if (profile instanceof XmppProfile) {
                final XmppProfile xmppProfile = (XmppProfile) profile;
                p.setXmppPass(MiscUtil.GetValueOrDefault(xmppProfile.getXmppPass(), ""));
                p.latestFirmwarePath = xmppProfile.useLatestFirmwarePath();
            } else {
                // Non-XMPP profiles get an explicitly empty XMPP password, which also sets
                // encryptedXmppPass to "" so needsEncryption ignores it.
                p.setXmppPass("");
                p.latestFirmwarePath = false;
            }
            p.deviceType = profile.getDeviceType();
            p.setSsl(profile.isSsl());
            p.setAutoLogin(profile.isAutoLogin());
            p.setPushOn(profile.isPushOn());
            p.setAggregateString(MiscUtil.GetValueOrDefault(profile.getAggregateString(), ""));
        }

        return p;
    }

    /**
     * Creates a {@link #UserProfile} from a {@link #DiscoveryNode}.
     *
     * <p>The port of the created instance is the http ot https port, depending of its ssl state.
     *
     * @param node The {@link #DiscoveryNode}.
     * @return A new {@link #UserProfile} instance or null if node in null.
     */
    public static UserProfile FromDiscoveryNode(DiscoveryNode node) {
        return UserProfile.FromDiscoveryNode(node, "", "");
    }

    /**
     * Creates the object form the given username, password and the raw qr code data.
     *
     * @param code The raw qr code data without username and password.
     * @return A profile with desired settings.
     */
    public static UserProfile FromQrCode(String code) {
        return FromQrCode(code, "", "");
    }

    /**
     * Maps the type field of a QR code to a device type, e.g. "2+" gives XT2Plus. Matching is
     * exact and case-sensitive; null, empty or unknown tokens give Unknown.
     */
    @NonNull
    public static DeviceType parseDeviceType(String type) {
        DeviceType deviceType = DeviceType.Unknown;

        if (!StringUtil.IsNullOrEmpty(type)) {
            switch (type) {
                case "1+":
                    deviceType = DeviceType.XT1Plus;
                    break;
                case "2+":
                    deviceType = DeviceType.XT2Plus;
                    break;
                case "3":
                    deviceType = DeviceType.XT3;
                    break;
                case "4":
                    deviceType = DeviceType.XT4;
                    break;
            }
        }
        return deviceType;
    }

    /**
     * Builds the url for the specified uri path.
     *
     * @param uri The uri to the directory.
     * @return The built url.
     */
    @NonNull
    public String buildUri(String uri) {
        // Uses this profile's own latestFirmwarePath flag.
        return buildUri(uri, useLatestFirmwarePath());
    }

    /**
     * Builds the P2P url for the specified uri path using this profile's firmware version.
     *
     * @param uri The uri to the directory.
     * @return The built url.
     */
    @NonNull
    public String buildUri4P2P(String uri, boolean isLatestPath) {
        // In this class getFirmwareVersion returns null, so the content directory is
        // /content/latest/ unless a subclass supplies a version.
        return this.buildUri4P2P(uri, this.getFirmwareVersion(), isLatestPath);
    }

    /**
     * Encrypts the local password field if necessary.
     */
    public void encryptCredentials() {
        // A null encrypted form marks a pending plain password. An existing encrypted value,
        // including "", is never overwritten here.
        if (this.encryptedPass == null && !StringUtil.IsNullOrEmpty(getPass())) {
            if (hasPassword()) {
                this.encryptedPass = CipherUtil.EncryptString(this.pass);
            } else {
                this.encryptedPass = "";
            }
        }

        if (this.encryptedXmppPass == null && !StringUtil.IsNullOrEmpty(getXmppPass())) {
            if (!StringUtil.IsNullOrEmpty(getXmppPass())) {
                this.encryptedXmppPass = CipherUtil.EncryptString(this.xmppPass);
            } else {
                this.encryptedXmppPass = "";
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // hashCode hashes only the id, so ProfileEquality must only call profiles equal when they
        // share an id, or hash-based collections misbehave.
        if (obj == this) {
            return true;
        }

        if (obj instanceof Profile) {
            return ProfileEquality.equalsViaComparator(this, (Profile) obj);
        }

        return false;
    }

    /**
     * Returns the short host text shown for a profile, or a label for types without a host.
     */
    public String getDetailedInfo() {
        String detailedInfo;

        switch (getDeviceType()) {
            case XT1:
            case XT2:
            case Recorder:
            case LE201:
            case LE202:
            case LE203:
            case LE204:
            case LE221:
            case LE224:
            case LE228:
            case LE232:
            case LE281:
            case NETHD:
                // The port is left out when not positive, e.g. a host with port -1 shows as the
                // bare host, while port 80 gives "host:80".
                detailedInfo = getPort() <= 0 ? getHost() : getHost() + ":" + getPort();
                break;
            case XT1Plus:
            case XT2Plus:
            case XT3:
            case XT4:
            case LE200:
                // do not show port
                detailedInfo = isP2P() ? getHost() : getHost() + ":" + getPort();
                break;
            case Lupusec:
                detailedInfo = Strings.Get(R.string.widget_configuration_imported_profile);
                break;
            default:
                detailedInfo = getDeviceType().getDisplayName();
                break;
        }
        return detailedInfo;
    }

    @Override
    @NonNull
    public String getPass() {
        // Decrypts lazily and caches the result in pass. Never returns null; with neither form set
        // it returns "".
        if (this.pass == null && !StringUtil.IsNullOrEmpty(this.encryptedPass)) {
            try {
                if (!StringUtil.IsNullOrEmpty(this.encryptedPass)) {
                    this.pass = CipherUtil.DecryptString(this.encryptedPass);
                }
            } catch (IllegalArgumentException ignored) {
                ApplicationContextProvider.IsDebugable();
            } catch (Throwable e) {
                if (ApplicationContextProvider.IsDebugable()) {
                    e.printStackTrace();
                }
            }
        }

        return MiscUtil.GetValueOrDefault(this.pass, "");
    }

    @Override
    @NonNull
    public String getXmppPass() {
        // Same lazy decrypt-and-cache contract as getPass, for the XMPP password.
        if (this.xmppPass == null && !StringUtil.IsNullOrEmpty(this.encryptedXmppPass)) {
            try {
                if (!StringUtil.IsNullOrEmpty(this.encryptedXmppPass)) {
                    this.xmppPass = CipherUtil.DecryptString(this.encryptedXmppPass);
                }
            } catch (IllegalArgumentException ignored) {
                ApplicationContextProvider.IsDebugable();
            } catch (Throwable e) {
                if (ApplicationContextProvider.IsDebugable()) {
                    e.printStackTrace();
                }
            }
        }

        return MiscUtil.GetValueOrDefault(this.xmppPass, "");
    }

    @Override
    public final boolean isP2P() {
        final String host = getHost();
        switch (this.deviceType) {
            case XT1Plus:
            case XT2Plus:
            case XT3:
            case XT4:
                // Exactly 12 hex digits, case-insensitive, e.g. "0A1B2C3D4E5F"; an IP address or
                // host name never matches.
                return host.length() == 12 && StringUtil.ContainsOnly(host.toLowerCase(), "0123456789abcdef".toCharArray());
            case LE200:
                // Longer than 16 characters with no dot, the same length rule FromQrCode enforces
                // for LE200.
                return host.length() > 16 && !host.contains(".");
            case Recorder:
            case LE201:
            case LE202:
            case LE203:
            case LE204:
            case LE221:
            case LE224:
            case LE228:
            case LE232:
            case LE281:
                // Exactly 15 characters with no dot; keep this in step with the length check in
                // FromQrCode.
                return host.length() == 15 && !host.contains(".");
            default:
                return false;
        }
    }

    public boolean needsXmppPassword() {
        switch (this.deviceType) {
            case XT1Plus:
            case XT2Plus:
            case XT3:
            case XT4:
                // Only the XT1Plus to XT4 types can need one, and only when all three conditions
                // hold.
                return ProfilesManager.IsOriginallyP2P(this) && StringUtil.IsNullOrEmpty(getXmppPass()) && MiscUtil.IsLupus();
            default:
                return false;
        }
    }

    /**
     * An empty or null value stores "" in both fields, so nothing is pending and getPass will not
     * try to decrypt. A non-empty value clears the encrypted form so encryptCredentials encrypts
     * it again.
     */
    public void setPass(String pass) {
        if (StringUtil.IsNullOrEmpty(pass)) {
            this.pass = "";
            this.encryptedPass = "";
        } else {
            this.pass = pass;
            this.encryptedPass = null;
        }
    }

    /**
     * Same contract as setPass, for the XMPP password.
     */
    public void setXmppPass(String xmppPass) {
        if (StringUtil.IsNullOrEmpty(xmppPass)) {
            this.xmppPass = "";
            this.encryptedXmppPass = "";
        } else {
            this.xmppPass = xmppPass;
            this.encryptedXmppPass = null;
        }
    }

    /**
     * Creates a {@link #UserProfile} from a {@link #DiscoveryNode}.
     *
     * <p>The port of the created instance is the http ot https port, depending of its ssl state.
     *
     * @param node The {@link #DiscoveryNode}.
     * @param user The login user name.
     * @param pass The login password.
     * @return A new {@link #UserProfile} instance or null if node in null.
     */
    public static UserProfile FromDiscoveryNode(DiscoveryNode node, String user, String pass) {
        if (node == null) {
            return null;
        }

        // Unlike FromDiscoveryNode(node, profile), this always uses the IP and port, even for
        // UID-capable alarm systems.
        UserProfile profile = new UserProfile();
        profile.ssl = node.hasSSl();
        // Integer.parseInt throws NumberFormatException if the node's port text is null or not
        // numeric.
        profile.setPort(Integer.parseInt(node.hasSSl() ? node.getSSlPort() : node.getPort()));
        profile.setAutoLogin(false);
        profile.setHost(node.getIp());
        profile.deviceType = node.getDeviceType();
        profile.setName(node.getName());
        profile.setUser(user);
        // Assigned directly, leaving encryptedPass null, so a non-empty password is pending
        // encryption.
        profile.pass = pass;
        return profile;
    }

    /**
     * Creates the object form the given username, password and the raw qr code data.
     *
     * @param code The raw qr code data without username and password.
     * @param user The login user name.
     * @param pass The login password.
     * @return A profile with desired settings.
     */
    public static UserProfile FromQrCode(String code, String user, String pass) {
        if (code == null) {
            throw new IllegalArgumentException("code is null");
        }

        if (user == null) {
            throw new IllegalArgumentException("user is null");
        }

        if (pass == null) {
            throw new IllegalArgumentException("pass is null");
        }

        DeviceType type = DeviceType.Unknown;
        int port = type.getQRCodePort();
        UserProfile profile = null;

        // Accepts "type|id", "type|id|xmppPass" or a bare id. E.g. "2+|0a1b2c3d4e5f" gives XT2Plus
        // with host "0a1b2c3d4e5f" and XT2Plus's QR code port.
        final String[] parts = StringUtil.Split(code, "|");
        if (parts.length > 1) {
            type = parseDeviceType(parts[0]);
            port = type.getQRCodePort();
            profile = FromQrCode(type, parts[1], user, pass, port);
        } else {
            // Without a separator the type stays Unknown, and the overload then rejects ids of 12
            // or 15 characters.
            profile = FromQrCode(type, code, user, pass, port);
        }
        // Only exactly three fields set the XMPP password; with four or more it stays unset.
        if (profile != null && parts.length == 3) {
            profile.setXmppPass(parts[2]);
        }

        return profile;
    }

    /**
     * Builds the url for the specified uri path, using the P2P route for P2P profiles without a port.
     *
     * @param uri The uri to the directory.
     * @return The built url.
     */
    @NonNull
    public String buildUri(String uri, boolean isLatestPath) {
        if (uri == null) {
            throw new IllegalArgumentException("path is null");
        }

        // A positive port takes precedence over P2P routing, so a P2P-looking host with a port
        // still gets a direct host:port URL.
        if (!this.isP2P() || this.getPort() > 0) {
            return this.buildUri4IP(uri);
        }

        return this.buildUri4P2P(uri, this.getFirmwareVersion(), isLatestPath);
    }

    /**
     * Builds the P2P url for the specified uri path.
     *
     * @param uri The uri to the directory.
     * @param fwv The currently used FirmwareVersion.
     * @param isLatestPath {@code true} if this client uses the latest firmware, {@code false} otherwise.
     * @return The built url.
     */
    @NonNull
    public String buildUri4P2P(String uri, @Nullable FirmwareVersion fwv, boolean isLatestPath) {
        if (uri == null) {
            throw new IllegalArgumentException("path is null");
        }

        // isLatestPath takes precedence over fwv. E.g. revision 3, build 12 and appendix "b" give
        // "/content/3.12b/" when isLatestPath is false.
        String contentDirectory = "/content/latest/";
        if (!isLatestPath && fwv != null) {
            contentDirectory =
                    String.format(
                            Locale.ROOT,
                            "/content/%d.%d%s/",
                            fwv.getRevision(),
                            fwv.getBuild(),
                            fwv.getAppendix());
        }

        String routedPath;
        // A uri already under the content directory is not prefixed again. "/content/latest/a.js"
        // and "a.js" both end in ".../content/latest/a.js" on the fixed files host at port 443.
        // TrimStart drops leading slashes, so exactly one separator is left.
        if (uri.startsWith(contentDirectory)) {
            routedPath =
                    String.format(
                            Locale.ROOT,
                            "%s%s:%d/%s",
                            XmppSettings.PanelFilesScheme,
                            "files.panel.example",
                            XmppSettings.PanelFilesPort,
                            StringUtil.TrimStart(uri, '/'));
        } else {
            routedPath =
                    String.format(
                            Locale.ROOT,
                            "%s%s:%d%s%s",
                            XmppSettings.PanelFilesScheme,
                            "files.panel.example",
                            XmppSettings.PanelFilesPort,
                            contentDirectory,
                            StringUtil.TrimStart(uri, '/'));
        }

        return System.getProperty("cloud.server") == null ? routedPath
                : XmppSettings.PointAt(de.quadato.common.types.web.Uri.TryParse(routedPath)).toString();
    }

    /**
     * Clones this instance.
     *
     * @return A new Profile object.
     */
    @Override
    @NonNull
    public UserProfile clone() {
        return Clone(this);
    }

    /**
     * Creates a {@link #UserProfile} from a {@link #DiscoveryNode}.
     *
     * @param node    The {@link #DiscoveryNode}.
     * @param profile The profile to update.
     * @param user    The login user name.
     * @param pass    The login password.
     * @return The given profile instance or null if node is null.
     */
    public static UserProfile FromDiscoveryNode(
            DiscoveryNode node, UserProfile profile, String user, String pass) {
        if (node == null) {
            return null;
        }

        // profile is updated in place and must not be null when node is non-null.
        FromDiscoveryNode(node, profile);
        profile.user = user;
        profile.pass = pass;
        profile.encryptedPass = null;
        return profile;
    }

    /**
     * Creates a {@link #UserProfile} from a {@link #DiscoveryNode}.
     *
     * @param node    The {@link #DiscoveryNode}.
     * @param profile The profile to update.
     * @return The given profile instance or null if node is null.
     */
    public static UserProfile FromDiscoveryNode(DiscoveryNode node, UserProfile profile) {
        if (node == null) {
            return null;
        }
        // Alarm systems with a UID use it as the host with port -1. buildUri routes P2P only when
        // the port is not positive, and getDetailedInfo hides non-positive ports.
        if (node.isAlarmSystem() && node.hasUid() && node instanceof UidCapable) {
            profile.ssl = node.hasSSl();
            profile.host = ((UidCapable) node).getUid();
            profile.port = -1;
        } else {
            profile.ssl = node.hasSSl();
            profile.host = node.getIp();
            profile.port =
                    Integer.parseInt(node.hasSSl() ? node.getSSlPort() : node.getPort());
        }
        profile.autoLogin = false;
        profile.deviceType = node.getDeviceType();
        // A name already set on the profile is kept; only an empty one is replaced by the node
        // name.
        if (StringUtil.IsNullOrEmpty(profile.name)) {
            profile.name = node.getName();
        }
        return profile;
    }

    /**
     * Creates the object form the given username, password and the raw qr code data.
     *
     * @param type The device type.
     * @param code The raw qr code data.
     * @return A profile with desired settings.
     */
    public static UserProfile FromQrCode(DeviceType type, String code) {
        return FromQrCode(type, code, "", "");
    }

    /**
     * Creates the object form the given username, password and the raw qr code data.
     *
     * @param type The device type.
     * @param code The raw qr code data.
     * @param user The login user name.
     * @param pass The login password.
     * @return A profile with desired settings.
     */
    public static UserProfile FromQrCode(DeviceType type, String code, String user, String pass) {
        // -1 selects the device type's QR code port.
        return FromQrCode(type, code, user, pass, -1);
    }

    /**
     * Creates the object form the given username, password and the raw qr code data.
     *
     * @param type The device type.
     * @param code The raw qr code data.
     * @param user The login user name.
     * @param pass The login password.
     * @param port The device port of the profile.
     * @return A profile with desired settings.
     */
    public static UserProfile FromQrCode(
            DeviceType type, String code, String user, String pass, int port) {
        if (type == null) {
            throw new IllegalArgumentException("type is null");
        }

        if (code == null) {
            throw new IllegalArgumentException("code is null");
        }

        if (user == null) {
            throw new IllegalArgumentException("user is null");
        }

        if (pass == null) {
            throw new IllegalArgumentException("pass is null");
        }

        // Null arguments throw, but a blank code returns null.
        if (StringUtil.IsNullOrWhitespace(code)) {
            return null;
        }

        // check p2p id to be valid
        if (type == DeviceType.Unknown && code.length() == 15) {
            return null;
        }
        if (type == DeviceType.Unknown && code.length() == 12) {
            return null;
        }
        if (type == DeviceType.LE200 && code.length() <= 16) {
            return null;
        }
        // These types need exactly 15 characters, matching isP2P. The XT types are not
        // length-checked here.
        if (type == DeviceType.Recorder
                || type == DeviceType.LE201
                || type == DeviceType.LE202
                || type == DeviceType.LE203
                || type == DeviceType.LE204
                || type == DeviceType.LE221
                || type == DeviceType.LE224
                || type == DeviceType.LE228
                || type == DeviceType.LE232
                || type == DeviceType.LE281) {
            if (code.length() != 15) {
                return null;
            }
        }

        // create profile
        port = port == -1 ? type.getQRCodePort() : port;
        UserProfile profile = new UserProfile();
        // Scanned profiles always start without SSL or auto login and are named after their code.
        profile.setSsl(false);
        profile.setPort(port);
        profile.setAutoLogin(false);
        profile.setHost(code);
        profile.setName(code);
        profile.deviceType = type;
        profile.setUser(user);
        // Assigned directly with encryptedPass null, so a non-empty password is pending
        // encryption.
        profile.pass = pass;
        return profile;
    }

    /**
     * Initializes a new instance of the {@link UserProfile} class.
     *
     * @param name     The user defined name of the profile.
     * @param profiles The {@link #Profile} instances to aggregate.
     */
    public UserProfile(String name, Profile... profiles) {
        // Aggregation profiles have no host or credentials of their own and use port -1.
        this(name, "", -1, "", "", DeviceType.Aggregation.getValue(), false, false);

        final AggregateDefinition definition = AggregateDefinition.FromProfiles(profiles);
        // The aggregate string stays "" when FromProfiles returns null.
        if (definition != null) {
            this.setAggregateString(definition.toString());
        }
    }

    /**
     * Initializes a new instance of the {@link UserProfile} class.
     *
     * @param name            The user defined name of the profile.
     * @param aggregateString The ProfileDevice aggregation string.
     */
    public UserProfile(String name, String aggregateString) {
        this(name, "", -1, "", "", DeviceType.Aggregation.getValue(), false, false);

        // A null aggregateString is stored as "".
        this.setAggregateString(aggregateString);
    }

    /**
     * Initializes a new instance of the {@link UserProfile} class.
     *
     * @param name       The user defined name of the profile.
     * @param host       The url of the profile.
     * @param port       The port of the profile.
     * @param user       The login user name.
     * @param pass       The login password.
     * @param autologin  If the available panel shall be logged in instantly.
     * @param deviceType The module type of the profile (see {@link #DeviceType}).
     * @param ssl        If ssl shall be used.
     */
    public UserProfile(
            String name,
            String host,
            int port,
            String user,
            String pass,
            int deviceType,
            boolean ssl,
            boolean autologin) {
        // pass may be null here. encryptedPass starts null, so a non-empty password is pending
        // encryption.
        this.id = UUID.randomUUID();
        this.name = name;
        this.host = host;
        this.port = port;
        this.user = user;
        this.pass = pass;
        this.deviceType = DeviceType.FromInteger(deviceType);
        this.ssl = ssl;
        this.autoLogin = autologin;
        this.pushOn = false;
        this.aggregateString = "";
    }

    /**
     * Initializes a new instance of the {@link UserProfile} class.
     *
     * @param name       The user defined name of the profile.
     * @param host       The url of the profile.
     * @param port       The port of the profile.
     * @param user       The login user name.
     * @param pass       The login password.
     * @param autologin  If the available panel shall be logged in instantly.
     * @param deviceType The module type of the profile (see {@link #DeviceType}).
     * @param ssl        If ssl shall be used.
     */
    public UserProfile(
            String name,
            String host,
            int port,
            String user,
            String pass,
            DeviceType deviceType,
            boolean ssl,
            boolean autologin) {
        // Round-trips through the int value via FromInteger; a null deviceType throws
        // NullPointerException.
        this(name, host, port, user, pass, deviceType.getValue(), ssl, autologin);
    }

    /**
     * Initializes a new instance of the {@link UserProfile} class.
     *
     * @param id         The unique id of the profile.
     * @param name       The user defined name of the profile.
     * @param host       The url of the profile.
     * @param port       The port of the profile.
     * @param user       The login user name.
     * @param pass       The login password.
     * @param autoLogin  If the available panel shall be logged in instantly.
     * @param deviceType The module type of the profile (see {@link #DeviceType}).
     * @param ssl        If ssl shall be used.
     */
    public UserProfile(
            UUID id,
            String name,
            String host,
            int port,
            String user,
            String pass,
            int deviceType,
            boolean ssl,
            boolean autoLogin) {
        // Unlike the other constructors this one leaves aggregateString null, so
        // getAggregateString returns null until it is set.
        this.id = id;
        this.name = name;
        this.host = host;
        this.port = port;
        this.user = user;
        this.pass = pass;
        this.deviceType = DeviceType.FromInteger(deviceType);
        this.ssl = ssl;
        this.autoLogin = autoLogin;
        this.pushOn = false;
    }

    /**
     * Creates the object form the given username, password and the raw qr code data.
     *
     * @param type The device type.
     * @param code The raw qr code data.
     * @param port The device port of the profile.
     * @return A profile with desired settings.
     */
    public static UserProfile FromQrCode(DeviceType type, String code, int port) {
        return FromQrCode(type, code, "", "", port);
    }

    /**
     * Regenerates the unique id of the profile.
     */
    public void regenerateId() {
        // hashCode depends on the id, so do not call this while the profile is a key in a hash map
        // or an element of a hash set.
        this.id = UUID.randomUUID();
    }

    /**
     * Builds the url for the specified uri path using the host and port.
     *
     * @param uri The uri to the directory.
     * @return The built url.
     */
    @NonNull
    public String buildUri4IP(String uri) {
        // HTTPS needs both the ssl flag and device support. The port is always written, even -1,
        // and uri is appended as given, so it should start with "/".
        final String scheme = isSsl() && getDeviceType().hasSsl() ? Schemes.Https.toString() : Schemes.Http.toString();
        final String host = this.getHost();
        final int port = this.getPort();
        return String.format(
                Locale.ROOT,
                "%s%s:%d%s",
                scheme,
                host,
                port,
                uri);
    }

    public boolean needsEncryption() {
        // Mirrors the conditions in encryptCredentials: true exactly when that method would
        // encrypt something.
        return (this.encryptedPass == null && !StringUtil.IsNullOrEmpty(getPass()))
                || (this.encryptedXmppPass == null && !StringUtil.IsNullOrEmpty(getXmppPass()));
    }

    @Override
    public boolean deepEquals(Object obj1, Object obj2) {
        return DeepEqualityHelper.alwaysEqual(this, obj1, obj2);
    }

    @Override
    public boolean equals(Profile profile1, Profile profile2) {
        return ProfileEquality.equalsWithComparator(this, profile1, profile2);
    }

    @Override
    public String getAggregateString() {
        return this.aggregateString;
    }

    @Override
    @NonNull
    public DeviceType getDeviceType() {
        return MiscUtil.GetValueOrDefault(this.deviceType, DeviceType.Unknown);
    }

    /**
     * Gets the {@link #FirmwareVersion} of this profile.
     *
     * @return Always null in this class.
     */
    @Nullable
    public FirmwareVersion getFirmwareVersion() {
        return null;
    }

    @Override
    @NonNull
    public String getHost() {
        return MiscUtil.GetValueOrDefault(this.host, "");
    }

    public String getLastRunVersion() {
        return this.lastRunVersion;
    }

    @Override
    @NonNull
    public String getName() {
        return this.name;
    }

    @Override
    public int getPort() {
        return this.port;
    }

    @Override
    @NonNull
    public UUID getUId() {
        return this.id;
    }

    @Override
    @NonNull
    public String getUser() {
        return MiscUtil.GetValueOrDefault(this.user, "");
    }

    public boolean hasPassword() {
        // Aggregation profiles always count as having a password, whatever their own one is.
        return !StringUtil.IsNullOrEmpty(getPass()) || deviceType == DeviceType.Aggregation;
    }

    @Override
    public int hashCode() {
        // Only the id is hashed, so edits to name, host or credentials keep the hash stable.
        return Objects.hash(this.id);
    }

    @Override
    public boolean isAutoLogin() {
        return this.autoLogin;
    }

    @Override
    public boolean isPushOn() {
        return this.pushOn;
    }

    @Override
    public boolean isSsl() {
        // The stored flag only counts if the device type supports SSL; a null type keeps the raw
        // flag.
        return this.ssl && (this.deviceType == null || this.deviceType.hasSsl());
    }

    public void setAggregateString(String aggregateString) {
        this.aggregateString = MiscUtil.GetValueOrDefault(aggregateString, "");
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = MiscUtil.GetValueOrDefault(deviceType, DeviceType.Unknown);
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLastRunVersion(String lastRunVersion) {
        this.lastRunVersion = lastRunVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPushOn(boolean pushOn) {
        this.pushOn = pushOn;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    @NonNull
    public String toString() {
        return MiscUtil.GetValueOrDefault(this.name, "");
    }

    @Override
    public synchronized boolean useLatestFirmwarePath() {
        return this.latestFirmwarePath;
    }
}
