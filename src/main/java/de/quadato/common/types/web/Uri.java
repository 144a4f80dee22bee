/*
 * Holds a URI as separate parts: scheme, optional Basic credentials, host, optional explicit port,
 * path and a query parameter collection. Parse consumes the input left to right, cutting off
 * scheme, credentials and query before it splits host, port and path, and routes every value
 * through the setters so their checks and port normalization apply. The port is stored only when
 * it differs from the scheme's default, and getPort fills the default back in. equals, hashCode,
 * getHostAndPort and toString all work from that effective port. Credentials are printed only by
 * toString(true).
 */
package de.quadato.common.types.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

/**
 * Holds the needed information for an Uniform Resource Identifier (URI).<br/>
 *
 */
public class Uri implements Cloneable, Serializable {

	/*==========Fields==========*/
	private static final long serialVersionUID = 147602376830752L;
	private Integer port = null;
	@NonNull
	private String scheme = "http";
	@NonNull
	private String host = "";
	@NonNull
	private String path = "";
	/**
	 * Final, so clone copies values into the copy's own instance instead of sharing this one.
	 */
	@NonNull
	private final UriNetworkCredentials authorization = new UriNetworkCredentials();
	@NonNull
	private QueryParameters parameters = new QueryParametersImplementation();

	/*==========Constructors==========*/

	/**
	 * Creates a Uri-instance from a string
	 *
	 * @param value
	 *            the uri-string for the instance
	 * @return parsed uri
	 * @throws MalformedURLException
	 */
	@NonNull
	public static Uri Parse(String value) throws MalformedURLException {
		if (value == null) {
			throw new IllegalArgumentException("url is null");
		}
		final Uri u = new Uri();
		try {
			String tempString = value;
			final String scheme = StringUtil.BeforeFirst(tempString, "://");
			if (scheme != null) {
				u.setScheme(scheme);
				// Cuts by the length of the stored, lowercased scheme. Because setScheme only
				// accepts four ASCII names, that length equals the length of the original prefix.
				tempString = tempString.substring((u.getScheme() + "://").length());
			}

			final int atIndex = tempString.indexOf('@');
			final int slashIndex = tempString.indexOf('/');
			final int queryIndex = tempString.indexOf('?');
			// Text is read as credentials only when an '@' comes before any '/' and '?' and a ':'
			// appears somewhere in the remainder.
			if (atIndex >= 0 && (slashIndex < 0 || atIndex < slashIndex) && (queryIndex < 0 || atIndex < queryIndex)
					&& tempString.contains(":")) {
				final String authorization = StringUtil.BeforeFirst(tempString, "@", true);
				if (authorization.contains(":")) {
					final String[] loginParts = StringUtil.Split(authorization, ":");
					// Credentials are stored, with Basic as the method, only when the split yields
					// exactly two parts. In every case the authorization text is still cut from
					// the remainder below.
					if (loginParts.length == 2) {
						u.authorization.setAuthMethod(AuthMethod.Basic);
						u.authorization.setUsername(loginParts[0]);
						u.authorization.setPassword(StringUtil.Trim(loginParts[1], '@'));
					}
				}
				tempString = StringUtil.AfterFirst(tempString, authorization);
			}

			// The query is cut off first so colons or slashes inside it cannot be taken for a port
			// or path. A query that QueryParametersImplementation cannot parse surfaces as
			// MalformedURLException through the catch below.
			if (tempString != null && tempString.contains("?")) {
				final String query = StringUtil.AfterFirst(tempString, "?");
				tempString = StringUtil.BeforeFirst(tempString, "?");
				u.setQuery(query);
			}

			if (tempString != null && tempString.contains(":")) {
				final String host = StringUtil.BeforeFirst(tempString, ":");
				u.setHost(host);

				tempString = StringUtil.AfterFirst(tempString, ":");
				if (tempString != null && tempString.contains("/")) {
					final String port = StringUtil.BeforeFirst(tempString, "/");
					// Example: remainder "h:8080/a" gives host "h", port 8080 and path "/a". The
					// scheme is already set at this point, so a port equal to its default is
					// stored as null by setPort.
					if (port.length() > 0 && StringUtil.IsNumeric(port)) {
						u.setPort(Integer.parseInt(port));
						tempString = tempString.substring((port).length());
					}
					u.setPath(tempString);
				} else {
					// With no slash after the colon, a fully numeric rest such as "8080" becomes
					// the port. Otherwise no port is set and the path stays empty.
					if (tempString != null && StringUtil.IsNumeric(tempString)) {
						u.setPort(Integer.parseInt(tempString));
					}
				}
			} else {
				if (tempString != null && tempString.contains("/")) {
					// Without a colon, "h/a/b" gives host "h" and path "/a/b", the path keeping
					// its leading slash.
					final String host = StringUtil.BeforeFirst(tempString, "/");
					u.setHost(host);
					u.setPath(tempString.substring(host.length()));
				} else {
					if (tempString != null) {
						u.setHost(tempString);
					}
				}
			}
		} catch (final Exception e) {
			throw new MalformedURLException();
		}
		return u;
	}

	/**
	 * Tries to parse the given string to a parsed uri
	 *
	 * @param url
	 * @return the parsed uri or null
	 */
	@Nullable
	public static Uri TryParse(String url) {
		if (!StringUtil.IsNullOrEmpty(url)) {
			try {
				return Parse(url);
			} catch (final MalformedURLException e) {
			}
		}
		return null;
	}

	/**
	 * Blanket constructor
	 */
	private Uri() {
		super();
	}

	/**
	 * Creates a copy of this uri
	 *
	 * @return the copy
	 */
	@Override
	@NonNull
	public Uri clone() {
		final Uri u_clone = new Uri();
		u_clone.port = port;
		u_clone.scheme = scheme;
		u_clone.host = host;
		u_clone.path = path;
		// Parameters are re-added one by one into the clone's own collection, so adding or
		// removing them on either object leaves the other unchanged.
		for (final QueryParameter parameter : parameters) {
			u_clone.parameters.add(parameter.getName(), parameter.getValue());
		}
		// The method is copied before the name and password because setting None clears both.
		u_clone.authorization.setAuthMethod(authorization.getAuthMethod());
		u_clone.authorization.setUsername(authorization.getUsername());
		u_clone.authorization.setPassword(authorization.getPassword());
		return u_clone;
	}

	/*==========Public Methods==========*/

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Uri)) {
			return false;
		}
		final Uri uri = (Uri) obj;
		// The parameter count is compared first so the lockstep loop below never advances the
		// second iterator past its end. The port is compared as the effective value from getPort.
		if ((getPort() != uri.getPort()) || !getScheme().equals(uri.getScheme())
				|| !StringUtil.Equals(getHost(), uri.getHost(), true)
				|| !StringUtil.Equals(getPath(), uri.getPath(), false) || !getAuthorization().equals(uri.getAuthorization())
				|| (getParameters().size() != uri.getParameters().size())) {
			return false;
		}

		final Iterator<QueryParameter> iterator1 = getParameters().iterator();
		final Iterator<QueryParameter> iterator2 = uri.getParameters().iterator();
		// Parameters are matched position by position through their string forms, so the same
		// parameters in a different order make the two uris unequal.
		while (iterator1.hasNext()) {
			if (!StringUtil.Equals(String.valueOf(iterator1.next()), String.valueOf(iterator2.next()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return host:port<br/>
	 */
	@NonNull
	public String getHostAndPort() {
		String hostAndPort = getHost();
		final int port = getPort();
		// For the four schemes setScheme accepts, getPort returns -1 only if -1 was set
		// explicitly. A port is therefore normally appended even when it is the default, e.g.
		// "host:443" for https or ":0" for p2p.
		if (port != -1) {
			hostAndPort += ":" + port;
		}
		return hostAndPort;
	}

	/**
	 * @return path?query<br/>
	 */
	@NonNull
	public String getPathAndQuery() {
		String r = getPath();
		if (!StringUtil.IsNullOrWhitespace(getQuery())) {
			r += "?" + getQuery();
		}
		return r;
	}

	/**
	 * @return get port<br/>
	 */
	public int getPort() {
		if (port != null) {
			return port;
		}

		// This is the default per scheme when no explicit port is stored, e.g. 443 for https.
		switch (scheme) {
			case "http":
				return 80;
			case "https":
				return 443;
			case "ftp":
				return 21;
			case "p2p":
			case "file":
				return 0;
			default:
				return -1;
		}
	}

	public void setHost(String value) {
		if (value == null) {
			throw new IllegalArgumentException("value is null");
		}
		host = value;
	}

	public void setPath(String value) {
		if (value == null) {
			throw new IllegalArgumentException("value is null");
		}
		this.path = value;
	}

	/**
	 * Sets the port; the default port of the current scheme is stored as no explicit port.
	 *
	 * @param value
	 */
	public void setPort(int value) {
		port = value;

		// Normalization depends on the scheme current at call time: with http, setPort(80) stores
		// null and setPort(8080) stores 8080. Changing the scheme later does not re-check a port
		// that is already stored.
		switch (scheme) {
			case "http":
				if (port == 80) {
					port = null;
				}
				break;
			case "https":
				if (port == 443) {
					port = null;
				}
				break;
			case "ftp":
				if (port == 21) {
					port = null;
				}
				break;
			default:
				break;
		}
	}

	public void setQuery(String value) {
		if (value == null) {
			throw new IllegalArgumentException("value is null");
		}
		try {
			parameters = QueryParametersImplementation.parse(value);
		} catch (final MalformedURLException e) {
			throw new IllegalArgumentException("value", e);
		}
	}

	public void setScheme(String value) {
		if (value == null) {
			throw new IllegalArgumentException("value is null");
		}
		// The value is lowercased with Locale.ROOT, so "HTTPS" is accepted and stored as "https".
		// Any name outside the four cases throws.
		final String lValue = value.toLowerCase(Locale.ROOT);
		switch (lValue) {
			case "ftp":
			case "p2p":
			case "http":
			case "https":
				scheme = lValue;
				return;
			default:
				throw new IllegalArgumentException("value", new Exception("Unknown scheme:" + value));
		}
	}

	public void setScheme(Schemes value) {
		if (value == null) {
			throw new IllegalArgumentException("value is null");
		}
		// Takes the text of value.toString() before "://" and, unlike the String overload, does
		// not lowercase it.
		final String lValue = StringUtil.BeforeFirst(value.toString(), "://");
		switch (lValue) {
			case "ftp":
			case "p2p":
			case "http":
			case "https":
				scheme = lValue;
				return;
			default:
				throw new IllegalArgumentException("value", new Exception("Unknown scheme:" + value));
		}
	}

	/*==========Overrides==========*/

	@Override
	@NonNull
	public String toString() {
		String uriString = scheme + "://";
		uriString += getHost();
		final int port = getPort();
		if (port != -1) {
			uriString += ":" + port;
		}
		if (!StringUtil.IsNullOrWhitespace(path)) {
			uriString += path;
		}
		final String query = getQuery();
		if (!StringUtil.IsNullOrWhitespace(query)) {
			uriString += "?" + query;
		}
		return uriString;
	}

	/**
	 * @param includePassword
	 * @return The string representation of {@link Uri}
	 */
	@NonNull
	public String toString(boolean includePassword) {
		if (!includePassword) { return toString(); }
		String r = scheme + "://";
		// Credentials are inserted only when the method is not None and both name and password are
		// non-empty. Otherwise the output matches toString().
		if ((authorization.getAuthMethod() != AuthMethod.None) && !StringUtil.IsNullOrEmpty(authorization.getUsername())
				&& !StringUtil.IsNullOrEmpty(authorization.getPassword())) {
			r += authorization.getUsername() + ":" + authorization.getPassword() + "@";
		}
		r += getHost();
		final int port = getPort();
		if (port != -1) {
			r += ":" + port;
		}
		if (!StringUtil.IsNullOrWhitespace(path)) {
			r += path;
		}
		final String query = getQuery();
		if (!StringUtil.IsNullOrWhitespace(query)) {
			r += "?" + query;
		}
		return r;
	}

	/*==========Static Methods==========*/

	/**
	 *
	 * @param a
	 * @param b
	 * @return is equals
	 */
	public static boolean Equals(Uri a, Uri b) {
		if (a == null) { return b == null; }
		return a.equals(b);
	}

	/**
	 *
	 * @param value
	 * @return is valid
	 */
	public static boolean IsValid(String value) {
		// Catches Throwable, so null input also yields false, since Parse throws its
		// IllegalArgumentException before its own try block.
		try {
			Uri.Parse(value);
			return true;
		} catch (final Throwable e) {
			return false;
		}
	}

	/**
	 *
	 * @return The current authentication information
	 */
	@NonNull
	public UriNetworkCredentials getAuthorization() {
		return authorization;
	}

	/**
	 *
	 * @return The host
	 */
	@NonNull
	public String getHost() {
		return MiscUtil.GetValueOrDefault(host, "");
	}

	/**
	 *
	 * @return Additional parameters of type {@link QueryParameter}
	 */
	@NonNull
	public QueryParameters getParameters() {
		return parameters;
	}

	/**
	 *
	 * @return The path
	 */
	@NonNull
	public String getPath() {
		return MiscUtil.GetValueOrDefault(path, "");
	}

	/**
	 *
	 * @return The query
	 */
	@NonNull
	public String getQuery() {
		return parameters.toString();
	}

	/**
	 *
	 * @return The scheme
	 */
	@NonNull
	public String getScheme() {
		return MiscUtil.GetValueOrDefault(scheme, "http");
	}

    @Override
    public int hashCode() {
        return Objects.hash(getPort(), getScheme(), getHost(), getPath(), getAuthorization(), getParameters());
    }
}
