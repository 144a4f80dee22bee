/*
 * Holds one camera's connection settings (host, port, credentials, channel, stream url and type)
 * and keeps the url and the separate fields in step. Static factories build entries from a
 * discovery result, a profile or raw host data. Each factory picks one of three url forms: an
 * https MJPEG path, an http GetData.cgi path with the channel, or a CGIStream.cgi path with
 * credentials in the query. Setting a url parses it back into host, port, user, pass and channel
 * through extractDataFromUrl. The update methods go the other way: they change fields and then
 * rebuild the url through refreshUrl. getMJpegUrl turns the stored url into a passthrough request
 * built by the active user profile.
 */
package de.quadato.common.types.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.Uri;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.DeepEqualityHelper;

import java.net.URLEncoder;
import java.util.Objects;

/**
 * Serializable through ICameraEntry. equals compares every connection field except authMethod and
 * useProxy. hashCode uses only index, name, type, url and found, all of which equals also checks,
 * so equal entries hash alike.
 */
public class CameraEntry implements ICameraEntry
{

    // region constants

    private static final long serialVersionUID = -568986659856983L;

    // endregion

    // region private fields

    private String user;
    private String pass;
    /**
     * Numeric form of camType; setType and setCamType each keep the two aligned, while the static
     * factories assign camType directly and leave type untouched.
     */
    private Integer type;
    private String name;
    private String host;
    /**
     * Channel written into the GetData.cgi url; the factories fall back to 2 when no positive
     * channel is given.
     */
    private int channel;
    private boolean found;
    /**
     * Value written as cam= in the passthrough prefix and compared in equals; the six-argument
     * constructor stores the given index plus one.
     */
    private int index;
    /**
     * Stream url; setUrl parses it into the other fields, and refreshUrl rebuilds it from them.
     */
    private String url;
    private int port;
    /**
     * getAuthMethod and setAuthMethod both map null to AuthMethod.Unknown, so callers never see
     * null through them.
     */
    private AuthMethod authMethod;
    private CamType camType;
    /**
     * Only stored and returned here; it takes no part in equals, hashCode or the urls built in
     * this class.
     */
    private boolean useProxy;

    // endregion

    // region public constructors

    public CameraEntry()
    {

    }

    // endregion

    // region public methods

    /**
     * Prepare a valid url for use with CameraEntry
     *
     * @param camera the {@link DiscoveryCam} instance
     * @param user   Login for CamType
     * @param pass   Password for CamType
     * @return URL for use with {@link #setUrl(String)} or {@link CameraEntry} constructor
     */
    @Nullable
    public static String CreateUrl(DiscoveryCam camera, String user, String pass, Integer channel)
    {
        // A null camera, or a type that maps to neither Hunt nor Dahua, falls through to the null
        // return.
        if (null != camera)
        {
            CamType cameraType = CamType.FromDiscoveryCam(camera);
            if (CamType.Hunt == cameraType)
            {
                // Port 80 is left out of the url and any other port is appended, e.g. 8080 gives
                // ":8080". Unlike createHuntEntry, a zero or negative port gets no fallback here.
                String port = camera.getPort() == 80 ? "" : ":" + camera.getPort();
                // A null, zero or negative channel falls back to 2. The format puts a literal 0
                // before the number, so channel 2 gives CH=02 and channel 12 gives CH=012.
                int chanNdx = (null != channel) && (channel > 0) ? channel : 2;

                //http://<username>:<password>@<ip>:<Port>/GetData.cgi?CH=<channel_id>
                return String.format("http://%s:%s@%s%s/GetData.cgi?CH=0%s",
                        URLEncoder.encode(user), URLEncoder.encode(pass), camera.getIp(), port, chanNdx);
            }
            else if(CamType.Dahua == cameraType)
            {
                // The port is fixed at 443 in this branch; the discovered port is not used.
                return String.format("https://%s:%s@%s%s/cgi-bin/mjpg/video.cgi?subtype=1",
                        URLEncoder.encode(user), URLEncoder.encode(pass), camera.getIp(), ":" + 443);
            }
        }
        return null;
    }

    /**
     * Create a CameraEntry instance from a {@link de.quadato.common.types.camera.DiscoveryCam}
     *
     * @param discoveryCam the {@link DiscoveryCam} used as template
     * @param user         login for the {@link CameraEntry}
     * @param pass         password for the {@link CameraEntry}
     * @param channel      channel ID or <code>null</code> for the default channel
     * @return returns a CameraEntry instance or <code>null</code> on failure
     */
    @Nullable
    public static CameraEntry FromDiscoveryCam(@Nullable final DiscoveryCam discoveryCam, String user, String pass, @Nullable Integer channel)
    {
        CameraEntry ret = null;

        if (null != discoveryCam)
        {
            // The raw type string is matched against the enum's toString, whereas CreateUrl maps
            // through CamType.FromDiscoveryCam.
            final boolean isHunt = CamType.Hunt.toString().equals(discoveryCam.getType());
            if (isHunt)
            {
                ret = fromDiscoveryCamHunt(discoveryCam, user, pass, channel);
            }
            else if(CamType.Dahua.toString().equals(discoveryCam.getType()))
            {
                ret = fromDiscoveryCamDahua(discoveryCam, user, pass);
            }
            else
            {
                // Any other type yields a bare entry with no url, host or camType, not null. Only
                // a null discoveryCam leads to the null return.
                ret = new CameraEntry();
            }
        }

        return ret;
    }

    @Nullable
    public static CameraEntry FromUserProfile(@Nullable final Profile profile)
    {
        CameraEntry ret;
        // LE200 maps to the CGIStream form, the LE201 to LE281 group to the https MJPEG form, and
        // NETHD to GetData.cgi with the default channel 2. Any other device type gives null.
        switch (profile.getDeviceType())
        {
            case LE200:
                ret = createOtherFromProfile(profile, profile.getUser(), profile.getPass());
                break;

            case LE201:
            case LE202:
            case LE203:
            case LE204:
            case LE221:
            case LE224:
            case LE228:
            case LE281:
                ret = fromProfileDahua(profile, profile.getUser(), profile.getPass());
                break;

            case NETHD:
                ret = fromProfileHunt(profile, profile.getUser(), profile.getPass(), null);
                break;

            default:
                ret = null;
                break;
        }
        return ret;
    }

    /**
     * Create a Dahua camera entry using an https MJPEG url
     */
    public static CameraEntry createDahuaEntry(@Nullable final String host, final int port, @Nullable String user, @Nullable String pass)
    {
        // Null credentials become empty strings so URLEncoder.encode, which throws on null, always
        // gets a value.
        if (null == user) user = "";
        if (null == pass) pass = "";

        CameraEntry camera = new CameraEntry();
        // A zero or negative port is stored as 80, and 80 is then omitted from the url. For
        // example, port 8443 gives "host:8443", while port 0 gives a bare host and a port field of
        // 80.
        final int hcPort = port <= 0 ? 80 : port;
        String xtraHostInfo = hcPort != 80 ? ":" + hcPort : "";

        camera.url = String.format("https://%s:%s@%s%s/cgi-bin/mjpg/video.cgi?subtype=1",
                URLEncoder.encode(user), URLEncoder.encode(pass), host, xtraHostInfo);

        camera.host = host;
        camera.port = hcPort;
        camera.user = user;
        camera.pass = pass;
        camera.camType = CamType.Dahua;
        return camera;
    }

    public static CameraEntry createOtherFromProfile(@Nullable final Profile profile,
                                                   @Nullable String user,
                                                   @Nullable String pass)
    {
        // A null profile returns null. Credentials go into the usr and pwd query parameters rather
        // than the authority; extractDataFromUrl reads those names back for non-Dahua entries.
        if(null == profile) return null;
        if (null == user) user = "";
        if (null == pass) pass = "";

        CameraEntry camera = new CameraEntry();
        final String host = profile.getHost();
        host.contains(".");
        final int hcPort = profile.getPort() <= 0 ? 80 : profile.getPort();
        String xtraHostInfo = hcPort != 80 ? ":" + hcPort : "";
        camera.url = String.format("http://%s%s/cgi-bin/CGIStream.cgi?cmd=GetMJStream&usr=%s&pwd=%s",
                host, xtraHostInfo, URLEncoder.encode(user), URLEncoder.encode(pass));
        camera.host = host;
        camera.port = hcPort;
        camera.user = user;
        camera.pass = pass;
        camera.camType = CamType.Other;
        return camera;
    }
    public static CameraEntry createHuntEntry(@Nullable final String host, final int port, @Nullable String user, @Nullable String pass, @Nullable Integer channel)
    {
        if (null == user) user = "";
        if (null == pass) pass = "";

        CameraEntry camera = new CameraEntry();
        final int hcPort = port <= 0 ? 80 : port;
        String xtraHostInfo = hcPort != 80 ? ":" + hcPort : "";
        // Sets the channel field and the local copy in one step, defaulting to 2 when channel is
        // null or not positive, so the url and the field agree.
        final int chNdx = camera.channel = (null != channel) && (channel > 0) ? channel : 2;

        camera.host = host;
        camera.port = hcPort;
        camera.user = user;
        camera.pass = pass;
        //http://<username>:<password>@<ip>:<Port>/GetData.cgi?CH=<channel_id>
        camera.url = String.format("http://%s:%s@%s%s/GetData.cgi?CH=0%s",
                                    URLEncoder.encode(user),
                                    URLEncoder.encode(pass),
                                    host,
                                    xtraHostInfo,
                                    chNdx);
        // Only camType is set here, so the type field keeps its constructor value.
        camera.camType = CamType.Hunt;
        return camera;
    }

    public void extractDataFromUrl()
    {
        // A null or blank url is stored as an empty string and no other field changes.
        if (StringUtil.IsNullOrWhitespace(getUrl()))
        {
            url = ""; //disregard invalid url
            return;
        }

        try
        {
            // Any exception from parsing or from reading the parts is printed and swallowed, so
            // setUrl never throws from here. Fields set before a failure keep their new values.
            final Uri uri = Uri.Parse(getUrl());

            setHost(uri.getHost());
            setPort(uri.getPort());
            // Credentials in the authority take priority. Otherwise both query keys must be
            // present: user and password for Dahua entries, usr and pwd for every other type.
            if (!uri.getAuthorization().isEmpty()) {
                setUser(uri.getAuthorization().getUsername());
                setPass(uri.getAuthorization().getPassword());
            } else {
                // camType must already be set when the url arrives for the right parameter names
                // to be chosen; the six-argument constructor calls setType before setUrl.
                if (camType == CamType.Dahua) {
                    if (uri.getParameters().contains("user") && uri.getParameters().contains("password")) {
                        setUser(uri.getParameters().get("user"));
                        setPass(uri.getParameters().get("password"));
                    }
                } else {
                    if (uri.getParameters().contains("usr") && uri.getParameters().contains("pwd")) {
                        setUser(uri.getParameters().get("usr"));
                        setPass(uri.getParameters().get("pwd"));
                    }
                }
            }
            if (uri.getParameters().contains("CH"))
            {
                // A CH value that doesn't parse becomes -1 and leaves the channel unchanged; 0 and
                // above are stored.
                int ch = StringUtil.TryParse(uri.getParameters().get("CH"), -1);
                if (ch >= 0) setChannel(ch);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    @NonNull
    public String getMJpegUrl()
    {
        // The result stays empty when the url is blank, no user is active, parsing fails or
        // anything is thrown.
        String finalUrl = "";
        UserProfile activeUser = ProfilesManager.GetActiveUser();
        if ((!StringUtil.IsNullOrWhitespace(url)) && (null != activeUser))
        {
            Uri uri;
            try
            {
                // TryParse yields null instead of throwing for an unparsable url, which leads to
                // the empty result.
                if ((uri = Uri.TryParse(url)) != null)
                {
                    String params =
                            !StringUtil.IsNullOrEmpty((uri.getQuery())) ? "?" + uri.getQuery() : "";

                    String path = uri.getPath();
                    if (!StringUtil.IsNullOrEmpty(path))
                    {
                        path = StringUtil.TrimStart(path, '/');
                    }
                    else
                    {
                        path = "";
                    }

                    finalUrl = activeUser.buildUri4IP(getPassthruPrefix() + path + params);
                }
                else
                {
                    finalUrl = "";
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        return finalUrl;
    }

    @Override
    public int hashCode()
    {
        // Standard 31-multiplier mix over five fields, in the order index, name, type, url, found.
        int hc = 0;
        hc = hc * 31 + index;
        hc = hc * 31 + name.hashCode();
        hc = hc * 31 + type.hashCode();
        hc = hc * 31 + url.hashCode();
        hc = hc * 31 + (found ? 1 : 0);
        return hc;
    }

    public final void refreshUrl()
    {
        // Only Hunt and Dahua urls are rebuilt. Other types keep their url as it is, so a
        // credential change made through update does not reach the url for them.
        if(CamType.Hunt.equals(getCamType()))
        {
            buildHuntUrl();
        }
        else if(CamType.Dahua.equals(getCamType()))
        {
            buildDahuaUrl();
        }
    }

    public final void buildDahuaUrl()
    {
        // The stored port is used without the factories' fallback for non-positive values; only 80
        // is omitted.
        String port = this.port == 80 ? "" : ":" + this.port;
        this.url = String.format("https://%s:%s@%s%s/cgi-bin/mjpg/video.cgi?subtype=1",
                URLEncoder.encode(this.user), URLEncoder.encode(this.pass), this.host, port);
    }

    public final void buildHuntUrl()
    {
        // Uses the same CH=0 prefix as createHuntEntry but takes the stored channel with no
        // default of 2, e.g. channel 0 gives CH=00.
        String port = this.port == 80 ? "" : ":" + this.port;
        //http://<username>:<password>@<ip>:<Port>/GetData.cgi?CH=<channel_id>
        this.url = String.format("http://%s:%s@%s%s/GetData.cgi?CH=0%s",
                URLEncoder.encode(this.getUser()),
                URLEncoder.encode(this.getPass()),
                this.getHost(), port, this.getChannel());
    }

    /**
     * Create a CameraEntry instance from a {@link DiscoveryCam}
     *
     * @param discoveryCam the {@link DiscoveryCam} used as template
     * @param user         login for the {@link CameraEntry}
     * @param pass         password for the {@link CameraEntry}
     * @return returns a CameraEntry instance or <code>null</code> on failure
     */
    public static CameraEntry fromDiscoveryCamDahua(@Nullable DiscoveryCam discoveryCam, String user, String pass)
    {
        if (null == discoveryCam) return null;

        // Passes the discovered port, which createDahuaEntry maps to 80 when it is zero or
        // negative.
        return CameraEntry.createDahuaEntry(discoveryCam.getIp(), discoveryCam.getPort(), user, pass);
    }
    public static CameraEntry fromProfileDahua(@Nullable Profile profile, String user, String pass)
    {
        if(null == profile) return null;

        return CameraEntry.createDahuaEntry(profile.getHost(), profile.getPort(), user, pass);
    }

    /**
     * Create a CameraEntry instance from a {@link DiscoveryCam}
     *
     * @param discoveryCam the {@link DiscoveryCam} used as template
     * @param user         login for the {@link CameraEntry}
     * @param pass         password for the {@link CameraEntry}
     * @param channel      channel ID or <code>null</code> for the default channel
     * @return returns a CameraEntry instance or <code>null</code> on failure
     */
    public static CameraEntry fromDiscoveryCamHunt(@Nullable DiscoveryCam discoveryCam, String user, String pass, @Nullable Integer channel)
    {
        if (null == discoveryCam) return null;

        return CameraEntry.createHuntEntry(discoveryCam.getIp(), discoveryCam.getPort(), user, pass, channel);
    }

    public static CameraEntry fromProfileHunt(@Nullable Profile profile, String user, String pass, @Nullable Integer channel)
    {
        if (null == profile) return null;

        // No channel is read from the profile, so the caller's value or the default of 2 applies.
        return CameraEntry.createHuntEntry(profile.getHost(), profile.getPort(), user, pass, channel);
    }

    public final String getPassthruPrefix()
    {
        // For example, index 1 gives /action/passthru?cam=1&cmd=; getMJpegUrl appends the stream
        // path and query after cmd=.
        return String.format("/action/passthru?cam=%s&cmd=", index);
    }

    // endregion

    // region public constructors

    public CameraEntry(int index)
    {
        // String and numeric fields get neutral values here; user, pass, host and camType remain
        // null.
        this.index = index;
        this.name = "";
        this.url = "";
        this.found = false;
        this.type = 0;
        this.port = 0;
        this.channel = 0;
        this.authMethod = AuthMethod.Unknown;
        this.useProxy = false;
    }

    // endregion

    // region EqualityComparator implementation

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;

        // Accepts any ICameraEntry, not only CameraEntry, and compares through the interface
        // getters.
        if (obj instanceof ICameraEntry == false)
            return false;

        ICameraEntry camera = (ICameraEntry) obj;

        if (this.getIndex() != camera.getIndex()) return false;
        if (this.isFound() != camera.isFound()) return false;
        if (this.getPort() != camera.getPort()) return false;
        if (this.getChannel() != camera.getChannel()) return false;

        if (!StringUtil.Equals(this.getName(), camera.getName())) return false;
        if (!Objects.equals(this.getType(), camera.getType())) return false;
        if (this.camType != camera.getCamType()) return false;
        if (!StringUtil.Equals(this.getUser(), camera.getUser())) return false;
        if (!StringUtil.Equals(this.getPass(), camera.getPass())) return false;
        if (!StringUtil.Equals(this.getHost(), camera.getHost())) return false;
        if (!StringUtil.Equals(this.getUrl(), camera.getUrl())) return false;

        return true;
    }

    @Override
    public boolean equals(ICameraEntry lValue, ICameraEntry rValue)
    {
        // Compares the two arguments and ignores this instance. Through Objects.equals, two nulls
        // are equal and otherwise lValue.equals decides.
        return areEqual(lValue, rValue);
    }

    // endregion

    // region Static methods

    /**
     * Determine whether two object references are considered to be <em>equal</em>
     *
     * @param lValue an Object or {@code null}.
     * @param rValue an Object or {@code null}.
     * @return {@code true} if both are {@code null} or the LHS equals the RHS
     */
    public static boolean areEqual(@Nullable ICameraEntry lValue, @Nullable ICameraEntry rValue)
    {
        return Objects.equals(lValue, rValue);
    }

    // endregion

    // region deepEqualityHelper methods

    @Override
    public boolean deepEquals(Object jto, Object rto)
    {
        return DeepEqualityHelper.alwaysEqual(this, jto, rto);
    }

    // endregion

    // region public getter methods

    @Override
    @NonNull
    public AuthMethod getAuthMethod()
    {
        return MiscUtil.GetValueOrDefault(authMethod, AuthMethod.Unknown);
    }

    @Override
    public CamType getCamType()
    {
        return camType;
    }

    @Override
    public int getChannel()
    {
        return channel;
    }

    @Override
    public String getHost()
    {
        return host;
    }

    @Override
    public int getIndex()
    {
        return index;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getPass()
    {
        return pass;
    }

    @Override
    public int getPort()
    {
        return port;
    }

    @Override
    public int getType()
    {
        return this.type;
    }

    @Override
    public String getUrl()
    {
        return this.url;
    }

    @Override
    public String getUser()
    {
        return user;
    }

    @Override
    public boolean isDahua()
    {
        return CamType.Dahua.equals(this.camType);
    }

    @Override
    public boolean isEmpty()
    {
        // Only the url counts; an entry with a host and credentials but a blank url is still
        // empty.
        return StringUtil.IsNullOrWhitespace(this.getUrl());
    }

    @Override
    public boolean isFound()
    {
        return found;
    }

    @Override
    public boolean isHunt()
    {
        return CamType.Hunt.equals(this.camType);
    }

    // endregion

    // region public setter methods

    @Override
    public void setAuthMethod(AuthMethod authMethod)
    {
        this.authMethod = MiscUtil.GetValueOrDefault(authMethod, AuthMethod.Unknown);
    }

    @Override
    public void setCamType(CamType camType)
    {
        this.camType = camType;
        // camType must be non-null here, because its value is read to keep type aligned.
        this.type = camType.getValue();
    }

    @Override
    public void setChannel(int channel)
    {
        this.channel = channel;
    }

    public void setDigest(boolean digest)
    {
        // false resets the method to Unknown rather than restoring any earlier method.
        this.authMethod = digest ? AuthMethod.Digest : AuthMethod.Unknown;
    }

    @Override
    public void setFound(boolean found)
    {
        this.found = found;
    }

    @Override
    public void setHost(String host)
    {
        this.host = host;
    }

    @Override
    public void setIndex(int index)
    {
        this.index = index;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public void setPass(String pass)
    {
        this.pass = pass;
    }

    @Override
    public void setPort(int port)
    {
        this.port = port;
    }

    @Override
    public void setType(@Nullable Integer type)
    {
        this.type = type;
        // Reverse of setCamType: the enum is derived from the integer through CamType.FromInteger.
        this.camType = CamType.FromInteger(type);
    }

    @Override
    public void setUrl(String url)
    {
        this.url = url;

        // Because the url is parsed on every set, host, port, user, pass and channel follow it. A
        // blank url is stored as empty.
        this.extractDataFromUrl();
    }

    @Override
    public void setUser(String user)
    {
        this.user = user;
    }

    // endregion

    @Override
    public void update(String name, String url)
    {
        this.name = name;

        // Going through setUrl rather than assigning the field re-derives host and credentials
        // from the new url.
        this.setUrl(url);
    }

    // region proxy and update methods

    @Override
    public boolean useProxy()
    {
        return this.useProxy;
    }

    @Override
    public void useProxy(boolean useProxy)
    {
        this.useProxy = useProxy;
    }

    @Override
    public void update(String user, String pass, int channel)
    {

        this.user = user;
        this.pass = pass;

        this.channel = channel;

        // refreshUrl reads the fields, so they are assigned first and the rebuilt url carries the
        // new values.
        refreshUrl();
    }

    @Override
    public void update(String name, String user, String pass, String channel)
    {
        this.name = name;
        this.user = user;
        this.pass = pass;

        // A null channel keeps the current one; a string that doesn't parse sets it to 0.
        if (null != channel)
        {
            this.channel = StringUtil.TryParse(channel, 0);
        }

        refreshUrl();
    }

    public CameraEntry(int index, String name, String url, int type, boolean found, boolean useProxy)
    {
        // The stored index is one more than the argument, e.g. 0 becomes 1, and that value appears
        // as cam= in the passthrough prefix.
        this.index = index + 1;
        this.name = name;
        this.found = found;
        // setType runs before setUrl so that extractDataFromUrl sees the final camType when it
        // chooses the query parameter names for credentials.
        this.setType(type);
        this.setUrl(url);
        this.useProxy(useProxy);

        // A found entry whose type value is Dahua's gets digest authentication after the url has
        // been parsed.
        if (found && type == CamType.Dahua.getValue())
        {
            this.setAuthMethod(AuthMethod.Digest);
        }
    }

    @Override
    public void update(String name, String user, String pass, String channel, boolean useProxy, boolean digest)
    {
        this.name = name;
        this.user = user;
        this.pass = pass;
        // Unlike the other update overloads, this one also sets the auth method and proxy flag;
        // the channel rule matches the four-argument update.
        this.authMethod = digest ? AuthMethod.Digest : AuthMethod.Unknown;
        this.useProxy = useProxy;

        if (null != channel)
        {
            this.channel = StringUtil.TryParse(channel, 0);
        }

        refreshUrl();
    }

    // endregion

}
