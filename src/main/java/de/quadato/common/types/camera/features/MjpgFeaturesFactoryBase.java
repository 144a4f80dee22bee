/*
 * Sends commands to IP cameras and wraps what they answer in one response type. A subclass
 * instance registers itself in a static map under its camera entry. The static execute and
 * executeAsync methods look that instance up so it can override proxy use and base address. They
 * then build the command URL and route it: as a JSON command over XMPPAdapter in P2P mode, or as
 * an HTTP GET that goes either through the profile's proxy or directly to the camera. Raw HTTP
 * answers are stripped of their header, and chunked bodies are joined. The listener getters hand
 * this instance to FeatureListenerFactory.
 */
package de.quadato.common.types.camera.features;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.core.log.Log;
import de.quadato.common.core.log.LogLevel;
import de.quadato.common.core.log.LogLevelOwner;
import de.quadato.common.core.ssl.SSLContextProvider;
import de.quadato.common.p2p.xmpp.AsyncRequestCallback;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.executors.SerialAsyncExecutor;
import de.quadato.common.types.InfraredMode;
import de.quadato.common.types.PresetPointsListener;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamType;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.FeaturesFactory;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.tour.TourList;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.HttpRequest;
import de.quadato.common.types.web.HttpRequestFactory;
import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.HttpResponseCallback;
import de.quadato.common.types.web.HttpStatusCode;
import de.quadato.common.types.web.Uri;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.mjpgcamview.MjpegCamView;
import de.quadato.lupusec.FeatureListenerFactory;
import de.quadato.lupusec.HttpResponses;
import de.quadato.lupusec.LogGroupUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for MJPEG feature factories. Each instance holds its camera entry or URL, while the
 * registry, request counter and default callback are static and shared by all instances and the
 * static command methods.
 */
abstract class MjpgFeaturesFactoryBase<T extends MjpegCamView> implements MjpgFeaturesFactory<T>, LogLevelOwner
{
	private static final String LogTag = "IPCAM-CMD";

	public static void ignoreResponse(UnifiedResponse response)
	{
		// default callback: the response is discarded
	}

	/**
	 * Filled by the constructor and read by getFactory; a later factory for an equal camera entry
	 * replaces the earlier one, as HashMap.put does.
	 */
	public static final HashMap<ICameraEntry, MjpgFeaturesFactory<? extends MjpegCamView>> factoriesByEntry = new HashMap<>();

	public final ICameraEntry cameraEntry;
	public final String camUrl;

	/**
	 * Numbers requests for logging and for the XMPP UID, so request 7 is tagged "IPCAM-CMD7";
	 * execute draws a number only on its P2P path, executeAsync on every call.
	 */
	public static final AtomicInteger requestCounter = new AtomicInteger(0);
	/**
	 * Used by executeAsync whenever the caller passes a null callback, so the response is dropped
	 * instead of dereferencing null.
	 */
	public static final AsyncUnifiedResponseCallback defaultCallback = MjpgFeaturesFactoryBase::ignoreResponse;
	public static final Executor asyncExecutor = new SerialAsyncExecutor(Executors.ASYNC_EXECUTOR);

	/**
	 * The instance joins the log group first, then stores its entry and URL; only a non-null entry
	 * is put in factoriesByEntry, so a factory built from a URL alone is never found by
	 * getFactory.
	 */
	public MjpgFeaturesFactoryBase(@Nullable ICameraEntry cameraEntry, @Nullable String camUrl)
	{
		register(LogTag);
		this.cameraEntry = cameraEntry;
		this.camUrl = camUrl;
		if (this.cameraEntry != null)
			factoriesByEntry.put(this.cameraEntry, this);
	}

	/**
	 * Direct and P2P URLs are plain concatenation. For proxy URLs, leading slashes of cmd are
	 * removed and every '?' after the first becomes '&', so host "H?id=5&cmd=" with cmd
	 * "/snap.cgi?res=1" yields "H?id=5&cmd=snap.cgi&res=1" and the camera's query joins the
	 * proxy's query instead of starting a second one.
	 */
	@NonNull
	@AnyThread
	public static String buildUrl(@NonNull String hostUrl, @Nullable String cmd, boolean useProxy)
	{
		String fullUrl;

		if (!useProxy || ProfilesManager.IsP2P())
		{
			fullUrl = hostUrl + cmd;
		}
		else
		{
			fullUrl = hostUrl + StringUtil.TrimStart(cmd, '/');
			char[] fullUrlChars = fullUrl.toCharArray();
			boolean modified = false;
			boolean foundQuestionMark = false;
			// every '?' after the first one becomes a parameter separator
			for (int i = 0; i < fullUrlChars.length; i++)
			{
				if (fullUrlChars[i] != '?')
					continue;
				if (foundQuestionMark)
				{
					modified = true;
					fullUrlChars[i] = '&';
				}
				else
				{
					foundQuestionMark = true;
				}
			}
			// A new string is built only if a second '?' was replaced; otherwise fullUrl already
			// holds the result.
			if (modified)
				fullUrl = new String(fullUrlChars);
		}
		return fullUrl;
	}

	/**
	 * Blocking variant: it returns only after the request finished, and it returns EMPTY rather
	 * than null when sending, the HTTP status or parsing fails. With a camera entry it goes over
	 * XMPP in P2P mode or over HTTP otherwise; with only a URL it always uses HTTP, taking
	 * credentials from the URL itself.
	 */
	@AnyThread
	@NonNull
	public static UnifiedResponse execute(@Nullable ICameraEntry cam, @Nullable String camUrl, @Nullable String cmd)
	{
		if (cam == null && camUrl == null)
			throw new IllegalArgumentException("cam and camUrl are null");
		// Null when no factory is registered for the entry, in which case the derived defaults
		// below are used unchanged.
		final MjpgFeaturesFactory<? extends MjpegCamView> factory = cam != null ? getFactory(cam) : null;
		// && binds tighter than ||, so this reads as passthru URL or (entry present and entry uses
		// proxy), and the whole group is then vetoed in P2P mode.
		boolean useProxyDefault = (camUrl != null && camUrl.contains("/action/passthru") || cam != null && cam.useProxy()) && !ProfilesManager.IsP2P();
		String hostUrl = getHostUrl(cam, camUrl);

		// A registered factory's useProxy and getBaseAddress take the place of the derived values
		// when it supplies them; the base implementations here return null and keep the defaults.
		final boolean useProxy = factory != null ? MiscUtil.GetValueOrDefault(factory.useProxy(), useProxyDefault) : useProxyDefault;
		String url = buildUrl(factory != null ? MiscUtil.GetValueOrDefault(factory.getBaseAddress(), hostUrl) : hostUrl, cmd, useProxy);
		// A one-element array lets the lambdas below store the response, since captured locals
		// must be effectively final.
		final UnifiedResponse[] result = { null };
		Log.d(LogTag, "Executing: %s", url);
		if (cam != null)
		{
			if (ProfilesManager.IsP2P())
			{
				try
				{
					final int request = requestCounter.incrementAndGet();
					final JSONObject jObj = new JSONObject();
					jObj.put("UID", LogTag + request);
					jObj.put("action", "jcmd/ipcam_http_command");
					jObj.put("cam_type", cam.getCamType().getValue());
					// digest_auth is sent only for CamType.Other, as 1 for Digest and 0 for any
					// other auth method.
					if (cam.getCamType() == CamType.Other)
						jObj.put("digest_auth", cam.getAuthMethod() == AuthMethod.Digest ? 1 : 0);
					jObj.put("url", url);
					Log.i(LogTag, jObj.toString());
					// The token is added after the log call, so the logged JSON never contains it.
					jObj.put("token", XMPPAdapter.GetToken());
					final long start = System.currentTimeMillis();
					final String response = XMPPAdapter.TrySend(ProfilesManager.GetActiveUser(), jObj, false, XMPPAdapter.MINIMUM_TIMEOUT);
					Log.v(LogTag, "%s%d returned: %s after %s", LogTag, request, response, TimeSpan.FromMilliseconds(System.currentTimeMillis() - start));
					// TrySend blocks until the answer or the timeout; fromJson turns a null or
					// unusable answer into EMPTY.
					result[0] = UnifiedResponseImplementation.fromJson(response);
				}
				catch (JSONException ignore)
				{
					// ignored
				}
			}
			else
			{
				// Start runs the request on another task and Join waits for it, so result[0] is
				// read only after the task has written it.
				Async.Join(Async.Start(() ->
				{
					try
					{
						final HttpRequest httpRequest = HttpRequestFactory.createGetRequest(url);
						// Proxy requests authenticate with the profile's user and password over
						// Basic auth and add an X-Token header. Direct requests use the untrusted
						// SSL context and the camera's own credentials, with AuthMethod.None when
						// user and password are both empty and Unknown otherwise.
						if (useProxy)
						{
							httpRequest.getCredentials().setAuthMethod(AuthMethod.Basic);
							httpRequest.getCredentials().setUsername(ProfilesManager.GetUser());
							httpRequest.getCredentials().setPassword(ProfilesManager.GetPass());
							httpRequest.getHeaders().add("X-Token", JSONAdapter.VerifyToken());
						}
						else
						{
							httpRequest.setSecuritySettings(SSLContextProvider.GetUntrusted());
							httpRequest.getCredentials().setAuthMethod(StringUtil.IsNullOrEmpty(cam.getUser()) && StringUtil.IsNullOrEmpty(cam.getPass()) ? AuthMethod.None : AuthMethod.Unknown);
							httpRequest.getCredentials().setUsername(cam.getUser());
							httpRequest.getCredentials().setPassword(cam.getPass());
						}
						Log.d(LogTag, url);
						final HttpResponse response = httpRequest.getResponse();

						// On a non-success status only the exception is logged; result[0] stays
						// null and becomes EMPTY below.
						if (HttpResponses.isSuccessOrRedirect(response))
							result[0] = UnifiedResponseImplementation.fromHttpResponse(response);
						else
							Log.e(LogTag, response.getException());
					}
					catch (Exception ignore)
					{
						// ignored
					}
				}));
			}
		}
		else
		{
			// uri supplies the user and password embedded in camUrl, while requestUri is the built
			// URL that is actually requested.
			final Uri uri = Uri.TryParse(camUrl);
			final Uri requestUri = Uri.TryParse(url);
			Async.Join(Async.Start(() ->
			{
				try
				{
					final HttpRequest httpRequest = HttpRequestFactory.newRequest(requestUri);
					if (useProxy)
					{
						httpRequest.getCredentials().setAuthMethod(AuthMethod.Basic);
						httpRequest.getCredentials().setUsername(ProfilesManager.GetUser());
						httpRequest.getCredentials().setPassword(ProfilesManager.GetPass());
						httpRequest.getHeaders().add("X-Token", JSONAdapter.VerifyToken());
					}
					else
					{
						httpRequest.setSecuritySettings(SSLContextProvider.GetUntrusted());
						if (uri != null)
						{
							httpRequest.getCredentials().setAuthMethod(AuthMethod.Unknown);
							httpRequest.getCredentials().setUsername(uri.getAuthorization().getUsername());
							httpRequest.getCredentials().setPassword(uri.getAuthorization().getPassword());
						}
					}
					Log.d(LogTag, url);
					final HttpResponse response = httpRequest.getResponse();
					if (HttpResponses.isSuccessOrRedirect(response))
						result[0] = UnifiedResponseImplementation.fromHttpResponse(response);
					else
						Log.e(LogTag, response.getException());
				}
				catch (Exception ignore)
				{
					// ignored
				}
			}));
		}
		// Every failure path leaves result[0] null, so callers always receive a non-null response,
		// at worst EMPTY.
		final UnifiedResponse returnValue = MiscUtil.GetValueOrDefault(result[0], UnifiedResponseImplementation.EMPTY);
		Log.d(LogTag, returnValue.toString());
		return returnValue;
	}

	/**
	 * Non-blocking variant with the same routing as execute. The callback gets the parsed answer
	 * from the XMPP or HTTP callback. If building or sending the request throws, it gets EMPTY
	 * synchronously on the calling thread.
	 */
	@AnyThread
	public static void executeAsync(@Nullable ICameraEntry cam, @Nullable String camUrl, @Nullable String cmd, @Nullable AsyncUnifiedResponseCallback asyncCallback)
	{
		if (cam == null && camUrl == null)
			throw new IllegalArgumentException("cam and camUrl are null");
		final MjpgFeaturesFactory<? extends MjpegCamView> factory = cam != null ? getFactory(cam) : null;
		// The request number is drawn before routing, so both the XMPP UID and the HTTP timing log
		// carry it.
		final AsyncUnifiedResponseCallback callback = MiscUtil.GetValueOrDefault(asyncCallback, defaultCallback);
		boolean useProxy = (camUrl != null && camUrl.contains("/action/passthru") || cam != null && cam.useProxy()) && !ProfilesManager.IsP2P();
		String hostUrl = getHostUrl(cam, camUrl);
		final int request = requestCounter.incrementAndGet();

		useProxy = factory != null ? MiscUtil.GetValueOrDefault(factory.useProxy(), useProxy) : useProxy;
		final String url = buildUrl(factory != null ? MiscUtil.GetValueOrDefault(factory.getBaseAddress(), hostUrl) : hostUrl, cmd, useProxy);
		Log.d(LogTag, "Executing: %s", url);
		if (cam != null)
		{
			if (ProfilesManager.IsP2P())
			{
				try
				{
					final JSONObject jObj = new JSONObject();
					jObj.put("UID", LogTag + request);
					jObj.put("action", "jcmd/ipcam_http_command");
					jObj.put("cam_type", cam.getCamType().getValue());
					if (cam.getCamType() == CamType.Other)
						jObj.put("digest_auth", cam.getAuthMethod() == AuthMethod.Digest ? 1 : 0);
					jObj.put("url", url);
					Log.i(LogTag, jObj.toString());
					jObj.put("token", XMPPAdapter.GetToken());
					// createXmppCallback captures the start time at this point, so the logged
					// duration covers the whole round trip.
					XMPPAdapter.SendAsync(ProfilesManager.GetActiveUser(), jObj, false, XMPPAdapter.MINIMUM_TIMEOUT, createXmppCallback(callback, request));
				}
				catch (JSONException ignore)
				{
					callback.onResponse(UnifiedResponseImplementation.EMPTY);
				}
			}
			else
			{
				try
				{
					final HttpRequest httpRequest = HttpRequestFactory.createGetRequest(url);
					if (useProxy)
					{
						httpRequest.getCredentials().setAuthMethod(AuthMethod.Basic);
						httpRequest.getCredentials().setUsername(ProfilesManager.GetUser());
						httpRequest.getCredentials().setPassword(ProfilesManager.GetPass());
						httpRequest.getHeaders().add("X-Token", JSONAdapter.VerifyToken());
					}
					else
					{
						httpRequest.setSecuritySettings(SSLContextProvider.GetUntrusted());
						httpRequest.getCredentials().setAuthMethod(StringUtil.IsNullOrEmpty(cam.getUser()) && StringUtil.IsNullOrEmpty(cam.getPass()) ? AuthMethod.None : AuthMethod.Unknown);
						httpRequest.getCredentials().setUsername(cam.getUser());
						httpRequest.getCredentials().setPassword(cam.getPass());
					}
					Log.d(LogTag, url);
					httpRequest.getResponseAsync(createHttpCallback(callback, request));
				}
				catch (Exception ignore)
				{
					callback.onResponse(UnifiedResponseImplementation.EMPTY);
				}
			}
		}
		else
		{
			final Uri uri = Uri.TryParse(camUrl);
			final Uri requestUri = Uri.TryParse(url);
			try
			{
				final HttpRequest httpRequest = HttpRequestFactory.newRequest(requestUri);
				if (useProxy)
				{
					httpRequest.getCredentials().setAuthMethod(AuthMethod.Basic);
					httpRequest.getCredentials().setUsername(ProfilesManager.GetUser());
					httpRequest.getCredentials().setPassword(ProfilesManager.GetPass());
					httpRequest.getHeaders().add("X-Token", JSONAdapter.VerifyToken());
				}
				else
				{
					httpRequest.setSecuritySettings(SSLContextProvider.GetUntrusted());
					if (uri != null)
					{
						httpRequest.getCredentials().setAuthMethod(AuthMethod.Unknown);
						httpRequest.getCredentials().setUsername(uri.getAuthorization().getUsername());
						httpRequest.getCredentials().setPassword(uri.getAuthorization().getPassword());
					}
				}
				Log.d(LogTag, url);
				httpRequest.getResponseAsync(createHttpCallback(callback, request));
			}
			catch (Exception ignore)
			{
				callback.onResponse(UnifiedResponseImplementation.EMPTY);
			}
		}
	}

	@NonNull
	public static String getHostUrl(ICameraEntry cam, String camUrl)
	{
		if (cam == null && camUrl == null)
			throw new IllegalArgumentException("cam and camUrl are null");
		if ((cam != null && cam.useProxy() || camUrl != null && camUrl.contains("/action/passthru")) && !ProfilesManager.IsP2P())
			return cam != null ? StringUtil.BeforeFirst(cam.getMJpegUrl(), "&cmd=", true) : StringUtil.BeforeFirst(camUrl, "&cmd=", true);
		if (cam != null)
			camUrl = cam.useProxy() && !ProfilesManager.IsP2P() ? cam.getMJpegUrl() : cam.getUrl();
		final String protocol = StringUtil.BeforeFirst(camUrl, "://");
		final String address = StringUtil.BeforeFirst(camUrl.substring(3 + protocol.length()), "/");

		return protocol + "://" + address;
	}

	/**
	 * The start time is taken when the callback is made, not when the response arrives, so the
	 * callback can report elapsed time.
	 */
	@NonNull
	@AnyThread
	public static HttpResponseCallback createHttpCallback(@NonNull AsyncUnifiedResponseCallback callback, int request)
	{
		final long start = System.currentTimeMillis();
		return new FeaturesResponseCallback(request, start, callback);
	}

	@NonNull
	@AnyThread
	public static AsyncRequestCallback createXmppCallback(@NonNull AsyncUnifiedResponseCallback callback, int request)
	{
		final long start = System.currentTimeMillis();
		return (response, exception) -> onXmppResponse(request, start, callback, response, exception);
	}

	/**
	 * A null response gives EMPTY through fromBody; otherwise the body is wrapped with status 200,
	 * whatever status the HTTP response had.
	 */
	public static void onHttpResponse(int request, long start, AsyncUnifiedResponseCallback myCallback, HttpResponse response, Exception ignore)
	{
		if (response != null && response.getException() != null)
			Log.e(LogTag, response.getException());
		Log.v(LogTag, "%s%d returned: %s after %s", LogTag, request, response == null ? null : response.getBody(), TimeSpan.FromMilliseconds(System.currentTimeMillis() - start));
		myCallback.onResponse(UnifiedResponseImplementation.fromBody(response == null ? null : response.getBody()));
	}

	/**
	 * The XMPP answer is JSON whose "response" field carries the camera's raw HTTP reply; fromJson
	 * strips its header.
	 */
	public static void onXmppResponse(int request, long start, AsyncUnifiedResponseCallback myCallback, String response, Exception ignore)
	{
		Log.v(LogTag, "%s%d returned: %s after %s", LogTag, request, response, TimeSpan.FromMilliseconds(System.currentTimeMillis() - start));
		myCallback.onResponse(UnifiedResponseImplementation.fromJson(response));
	}

	/**
	 * Returns null for a null camera or an entry with no registered factory; the cast is
	 * unchecked, so R is whatever type the caller expects.
	 */
	@Nullable
	public static <T extends MjpegCamView, R extends MjpgFeaturesFactory<T>> R getFactory(ICameraEntry cam)
	{
		if (cam == null)
			return null;
		R returnValue = null;

		try
		{
			returnValue = (R)factoriesByEntry.get(cam);
		}
		catch (ClassCastException ignore)
		{
			// ignored
		}
		return returnValue;
	}

	/**
	 * Holds the body text and status code of a camera answer, whether it came from HTTP, XMPP JSON
	 * or a plain body string.
	 */
	public static class UnifiedResponseImplementation implements UnifiedResponse
	{
		/**
		 * Shared failure value with code -1 and a null body, so isEmpty is true and contains
		 * returns false for any value.
		 */
		public static UnifiedResponse EMPTY = new UnifiedResponseImplementation(-1, null);

		public final String response;

		public final HttpStatusCode statusCode;

		@Override
		public boolean contains(String value)
		{
			// A null argument is rejected, while a null body simply matches nothing.
			if (value == null)
				throw new IllegalArgumentException("value is null");
			return response == null ? false : response.contains(value);
		}

		// strips the HTTP header and joins chunked transfer encoded bodies
		public static String extractBody(String result)
		{
			// If there is no blank line ending a header, the input is returned unchanged. A header
			// without "chunked" yields the text after the first blank line. For chunked bodies,
			// the loop reads a hex length line, takes that many characters, and repeats until a
			// "0" length or the end. So "5\nhello\n0\n" appends "hello", leaves "\n0\n", then
			// stops at "0" and returns "hello".
			String returnValue = null;
			String headerValue = StringUtil.BeforeFirst(result, "\n\n");
			Log.d(UnifiedResponse.class.getSimpleName(), "Header:\n%s", headerValue);
			if (headerValue != null)
			{
				if (headerValue.contains("chunked"))
				{
					StringBuilder responseBuilder = new StringBuilder("");
					// If nothing follows the blank line, result becomes the empty builder content,
					// an empty string.
					returnValue = StringUtil.AfterFirst(result, "\n\n");

					if (returnValue != null)
					{
						Log.d(UnifiedResponse.class.getSimpleName(), result);
						Log.d(UnifiedResponse.class.getSimpleName(), "Remaining: %s", returnValue);
						while (!returnValue.isEmpty())
						{
							try
							{
								// Leading newlines are dropped because the previous chunk leaves
								// its trailing line break in front of the next length line.
								String lengthStartStr = StringUtil.TrimStart(returnValue, '\n');
								String lengthStr = StringUtil.BeforeFirst(lengthStartStr, "\n");
								if (StringUtil.Equals(lengthStr, "0"))
									break;
								String remainingRaw = StringUtil.AfterFirst(lengthStartStr, "\n");
								if (remainingRaw == null)
									break;
								// Padding to four digits and upper-casing do not change the value;
								// "1a" becomes "001A", which is 26.
								int lengthHex = Integer.parseInt(StringUtil.PadLeft(lengthStr, 4, '0').toUpperCase(Locale.ROOT), 16);
								// The length is clamped to the characters that remain, so a
								// truncated last chunk is taken as far as it goes.
								String rawResponse = remainingRaw.substring(0, Math.min(lengthHex, remainingRaw.length()));

								String[] lines = StringUtil.Split(rawResponse, "\n", true);
								boolean found = false;

								// Scanning from the last line backwards, a line of at most four
								// hex characters is taken as the next chunk's length line; the
								// chunk is cut just before it and parsing resumes there.
								for (int i = lines.length - 1; i >= 0; i--)
								{
									String line = lines[i];

									if (line.length() <= 4 && StringUtil.IsHexString(line))
									{
										responseBuilder.append(StringUtil.BeforeLast(rawResponse, line));
										returnValue = remainingRaw.substring(StringUtil.BeforeLast(rawResponse, line).length());
										found = true;
										break;
									}
								}
								if (!found)
								{
									responseBuilder.append(rawResponse);
									returnValue = remainingRaw.substring(rawResponse.length());
								}
							}
							catch (Exception ignore)
							{
								// Any parsing error gives back the whole raw text, header
								// included, instead of a partial body.
								return result;
							}
						}
						result = responseBuilder.toString();
					}
					else
						result = responseBuilder.toString();
				}
				else
					result = StringUtil.AfterFirst(result, "\n\n");
			}
			return result;
		}

		@NonNull
		@AnyThread
		public static UnifiedResponse fromHttpResponse(@Nullable HttpResponse response)
		{
			if (response != null)
			{
				final String result = response.getBody();

				try
				{
					return new UnifiedResponseImplementation(response.getStatusCode().getCode(), response.getBody());
				}
				catch (Exception ignore)
				{
					Log.w(LogTag, "Creating UnifiedResponse failed!");
					ignore.printStackTrace();
				}
			}
			return EMPTY;
		}

		@NonNull
		public static UnifiedResponse fromBody(@Nullable String result)
		{
			if (result != null)
			{
				try
				{
					return new UnifiedResponseImplementation(200, result);
				}
				catch (Exception ignore)
				{
					Log.w(LogTag, "Creating UnifiedResponse failed!");
					ignore.printStackTrace();
				}
			}
			return EMPTY;
		}

		@NonNull
		public static UnifiedResponse fromJson(@Nullable String result)
		{
			if (result != null)
			{
				try
				{
					final JSONObject jObj = new JSONObject(result);
					final String key = "response";
					final String httpResponse = jObj.getString(key);
					Log.i(LogTag, httpResponse);
					if (!StringUtil.IsNullOrEmpty(httpResponse))
						return new UnifiedResponseImplementation(httpResponse);
				}
				catch (Exception ignore)
				{
					Log.w(LogTag, "Creating UnifiedResponse failed!");
					ignore.printStackTrace();
				}
			}
			return EMPTY;
		}

		/**
		 * Reads the second space-separated token of the first line, so "HTTP/1.1 200 OK" gives
		 * 200; a token that does not parse gives -1.
		 */
		public final HttpStatusCode parseStatusCode(String result)
		{
			return HttpStatusCode.Parse(StringUtil.TryParse(StringUtil.Split(StringUtil.BeforeFirst(result, "\n"), " ")[1], Integer.valueOf(-1)));
		}

		/**
		 * Accepts only raw HTTP text. The status is parsed from the parameter, which still holds
		 * the full reply, because extractBody reassigns only its own copy.
		 */
		public UnifiedResponseImplementation(@NonNull String result)
		{
			if (!StringUtil.StartsWith(result, "HTTP"))
				throw new IllegalArgumentException("result is not raw html");
			response = extractBody(result);
			statusCode = parseStatusCode(result);
		}

		/**
		 * The body is stripped of its header only when it starts with "HTTP"; any other text, or
		 * null, is kept as given.
		 */
		public UnifiedResponseImplementation(int statusCode, String result)
		{
			this.response = StringUtil.StartsWith(result, "HTTP") ? extractBody(result) : result;
			this.statusCode = HttpStatusCode.Parse(statusCode);
		}

		@Override
		@Nullable
		public String getResponse()
		{
			return response;
		}

		@Nullable
		public HttpStatusCode getStatusCode()
		{
			return statusCode;
		}

		@Override
		public boolean isEmpty()
		{
			return response == null || response.length() == 0;
		}

		@NonNull
		@Override
		public String toString()
		{
			// Returns an empty string when no status code was parsed.
			return statusCode != null ? ("Result: " + statusCode + "\r\n" + response) : "";
		}
	}

	@NonNull
	@Override
	public FeaturesFactory.TestTask getPresetPointsTestTask(CamView camView, de.quadato.common.threading.Runnable<FeaturesFactory.PresetPointsTestResult> onSuccess)
	{
		return FeatureListenerFactory.createRunnableTestTask(this, camView, onSuccess);
	}

	@Override
	public InfraredListener getInfraredListener(CamView camView, InfraredMode mode)
	{
		return FeatureListenerFactory.createInfraredListener(this, camView, mode);
	}

	@Override
	public LightingListener getLightingListener(CamView camView)
	{
		return FeatureListenerFactory.createLightingListener(this, camView);
	}

	@Override
	public OverrideMotionListener getOverrideMotionListener(CamView camView, boolean isEnabled)
	{
		return FeatureListenerFactory.createOverrideMotionListener(this, camView, isEnabled);
	}

	@Override
	public OverrideNotificationListener getOverrideNotificationListener(CamView camView, boolean isEnabled)
	{
		return FeatureListenerFactory.createOverrideNotificationListener(this, camView, isEnabled);
	}

	@Override
	public PTZListener getPtzListener(CamView camView)
	{
		return FeatureListenerFactory.createPTZListener(this, camView);
	}

	@Override
	public PresetPointsListener getPresetPointsListener(CamView camView, PresetPointList<? extends CamView.PresetPoint> presetPointList, TourList<? extends CamView.Tour> tourList, int minIndex, int maxIndex, Boolean showHomeAction, Integer requestButton)
	{
		return FeatureListenerFactory.createPresetPointsListener(this, camView, presetPointList, tourList, minIndex, maxIndex, showHomeAction, requestButton);
	}

	/**
	 * Null means no override, so execute and executeAsync keep the flag derived from the entry or
	 * URL.
	 */
	@Override
	public Boolean useProxy()
	{
		return null;
	}

	/**
	 * Null means execute and executeAsync build on the host URL from getHostUrl.
	 */
	@Override
	@Nullable
	public String getBaseAddress()
	{
		return null;
	}

	@Override
	@Nullable
	public String buildUri(@Nullable String path)
	{
		return null;
	}

	@Override
	@Nullable
	public final ICameraEntry getCameraEntry()
	{
		return cameraEntry;
	}

	@Override
	@Nullable
	public final String getCamUrl()
	{
		return camUrl;
	}

	/**
	 * Called from the constructor with LogTag, so every factory joins the same log group and
	 * setLogLevel or getLogLevel act on that membership.
	 */
	@Override
	public void register(String tag)
	{
		LogGroupUtil.joinGroup(this, tag);
	}

	@Override
	public void unregister()
	{
		LogGroupUtil.leaveOwner(this);
	}

	@Override
	public void setLogLevel(final LogLevel logLevel)
	{
		LogGroupUtil.setLogLevel(this, logLevel);
	}

	@Override
	public LogLevel getLogLevel()
	{
		return LogGroupUtil.getLogLevel(this);
	}
}
