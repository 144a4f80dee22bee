/*
 * Sends one command string to a camera and returns the text of its reply, falling back to the
 * empty UnifiedResponse when nothing usable came back. Execute first looks for a registered
 * features factory. For a Dahua source without one, it builds the nested Factory, runs that
 * factory's probe and blocks until handleTestResult has stored the forceHttp outcome, which then
 * shapes the base address. The finished URL goes out as a JSON command over XMPP when the profile
 * is P2P, or otherwise as an HTTP GET on a worker thread through sendRequest. Both paths write
 * into a one-element array that Execute reads once they are done.
 */
package de.quadato.common.types.camera.features;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.core.log.Log;
import de.quadato.common.core.ssl.SSLContextProvider;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.types.InfraredMode;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamType;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.FeaturesFactory;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.HttpRequest;
import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.Schemes;
import de.quadato.common.types.web.Uri;
import de.quadato.common.types.web.HttpRequestFactory;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.mjpgcamview.MjpegCamView;
import de.quadato.lupusec.HttpResponses;
import de.quadato.lupusec.AwaiterUtils;
import de.quadato.lupusec.FeatureTestHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles sending requests to cameras through P2P or HTTP
 */
public final class CameraRequestSender {

	/**
	 * Sends a request to the camera and returns the response
	 */
	@AnyThread
	@Nullable
	public static String Execute(@Nullable ICameraEntry cam, String request) {
		// A null camera fails fast here instead of failing later inside the factory or URL
		// helpers.
		if (cam == null)
			throw new IllegalArgumentException("cam is null");

		MjpgFeaturesFactory mjpegFeaturesFactory = MjpgFeaturesFactoryBase.getFactory(cam);
		if (mjpegFeaturesFactory == null && MjpgFeaturesFactories.isDahuaSource(cam, null)) {
			// The new Factory is assigned before its probe runs, so getBaseAddress later sees
			// whatever forceHttp value handleTestResult stored; if no probe runs, forceHttp stays
			// null and the plain host is used.
			Factory factory = new Factory(cam, null);
			mjpegFeaturesFactory = factory;
			try (ManualResetEvent mre = new ManualResetEvent()) {
				FeaturesFactory.TestTask testTask = factory.getFeatureTestTask(null, ft ->
						handleTestResult(factory, mre, ft));

				// getFeatureTestTask returns null when the camera is not a Dahua source or has no
				// entry, and then nothing is awaited.
				if (testTask != null) {
					Async.Start(testTask::runTest);
					// Waits on mre, which handleTestResult disposes once the probe has reported
					// through its callback.
					AwaiterUtils.awaitForever(mre);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Default proxy choice, never true in P2P mode; a factory can replace it just below.
		boolean useProxy = cam.useProxy() && !ProfilesManager.IsP2P();

		String host = MjpgFeaturesFactoryBase.getHostUrl(cam, null);
		if (mjpegFeaturesFactory != null) {
			useProxy = MiscUtil.GetValueOrDefault(mjpegFeaturesFactory.useProxy(), useProxy);
		}
		// Without a factory, or when the factory gives no base address (as Factory does unless
		// forceHttp is TRUE), the host from getHostUrl is used.
		String baseAddr = mjpegFeaturesFactory != null
				? MiscUtil.GetValueOrDefault(mjpegFeaturesFactory.getBaseAddress(), host)
				: host;
		String addr = MjpgFeaturesFactoryBase.buildUrl(baseAddr, request, useProxy);

		// A one-element array lets the worker lambda hand back its result, since a plain local
		// could not be assigned from inside it.
		final UnifiedResponse[] parsedResponse = {null};
		if (ProfilesManager.IsP2P()) {
			try {
				// The shared counter makes each UID distinct, e.g. the seventh request is sent as
				// XT_CAM_CMD7.
				int requestId = MjpgFeaturesFactoryBase.requestCounter.incrementAndGet();

				JSONObject xmppRequest = new JSONObject();
				xmppRequest.put("UID", "XT_CAM_CMD" + requestId);
				xmppRequest.put("action", "jcmd/ipcam_http_command");
				xmppRequest.put("cam_type", cam.getCamType().getValue());
				// The digest_auth flag is added only for CamType.Other, as 1 when the camera uses
				// Digest and 0 otherwise.
				if (cam.getCamType() == CamType.Other) {
					xmppRequest.put("digest_auth", cam.getAuthMethod() == AuthMethod.Digest ? 1 : 0);
				}
				xmppRequest.put("url", addr);
				xmppRequest.put("token", XMPPAdapter.GetToken());

				Log.d(CameraRequestSender.class.getSimpleName(), xmppRequest.toString());

				long start = System.currentTimeMillis();
				String xmppResponse = XMPPAdapter.TrySend(ProfilesManager.GetActiveUser(), xmppRequest, false, XMPPAdapter.MINIMUM_TIMEOUT);
				Log.d(CameraRequestSender.class.getSimpleName(), "%s%d returned: %s after %s",
						CameraRequestSender.class.getSimpleName(),
						requestId,
						xmppResponse,
						String.valueOf(TimeSpan.FromMilliseconds(System.currentTimeMillis() - start)));

				// If building the request or parsing the reply throws JSONException, the slot
				// stays null and the EMPTY response is returned below.
				parsedResponse[0] = MjpgFeaturesFactoryBase.UnifiedResponseImplementation.fromJson(xmppResponse);
			} catch (JSONException e) {
				// Return empty
			}
		} else {
			// useProxy is reassigned above, so the lambda needs this effectively final copy.
			boolean finalUseProxy = useProxy;
			// Runs sendRequest on a worker and joins it, so Execute still returns the finished
			// result to its caller.
			Async.Join(Async.Start(() -> sendRequest(addr, finalUseProxy, cam, parsedResponse)));
		}

		// A null slot, from a JSON error, a failed HTTP status or a swallowed exception, becomes
		// the EMPTY response.
		UnifiedResponse finalParsedResponse = MiscUtil.GetValueOrDefault(parsedResponse[0], MjpgFeaturesFactoryBase.UnifiedResponseImplementation.EMPTY);
		Log.d(CameraRequestSender.class.getSimpleName(), finalParsedResponse.toString());
		return finalParsedResponse.getResponse();
	}

	/**
	 * Only a FactoryFeatureTestResult carries forceHttp; any other result just disposes mre,
	 * leaving the factory's forceHttp unchanged.
	 */
	public static void handleTestResult(Factory factory, ManualResetEvent mre, FeaturesFactory.FeatureTestResult ft) {
		if (ft instanceof Factory.FactoryFeatureTestResult) {
			Factory.setForceHttp(factory, ((Factory.FactoryFeatureTestResult) ft).getForceHttp());
		}
		mre.dispose();
	}

	public static void sendRequest(String addr, boolean useProxy, ICameraEntry cam, UnifiedResponse[] parsedResponse) {
		try {
			HttpRequest request = HttpRequestFactory.createGetRequest(addr);
			// Proxy requests authenticate as the active profile user and add an X-Token header
			// instead of using the camera's own credentials.
			if (useProxy) {
				request.getCredentials().setAuthMethod(AuthMethod.Basic);
				request.getCredentials().setUsername(ProfilesManager.GetUser());
				request.getCredentials().setPassword(ProfilesManager.GetPass());
				request.getHeaders().add("X-Token", JSONAdapter.VerifyToken());
			} else {
				// Digest stays Digest; otherwise an empty user and password give None, a Dahua
				// camera gets Basic, and any other camera gets Unknown.
				request.getCredentials().setAuthMethod(cam.getAuthMethod() != AuthMethod.Digest
						? StringUtil.IsNullOrEmpty(cam.getUser()) && StringUtil.IsNullOrEmpty(cam.getPass())
						? AuthMethod.None
						: cam.isDahua() ? AuthMethod.Basic : AuthMethod.Unknown
						: AuthMethod.Digest);
				request.getCredentials().setUsername(cam.getUser());
				request.getCredentials().setPassword(cam.getPass());
				request.setSecuritySettings(SSLContextProvider.GetUntrusted());
			}

			Log.d(CameraRequestSender.class.getSimpleName(), addr);
			HttpResponse response = request.getResponse();
			// Only success or redirect responses are parsed; other statuses log the response's
			// exception and leave the slot null.
			if (HttpResponses.isSuccessOrRedirect(response)) {
				parsedResponse[0] = MjpgFeaturesFactoryBase.UnifiedResponseImplementation.fromHttpResponse(response);
			} else {
				Log.e(CameraRequestSender.class.getSimpleName(), response.getException());
			}
		} catch (Exception ignore) {
			// Return empty
		}
	}

	/**
	 * Features factory that decides whether camera requests fall back to plain HTTP
	 */
	public static class Factory extends MjpgFeaturesFactoryBase<MjpegCamView> {

		/**
		 * Three states: null until a probe reports, TRUE when HTTPS probing failed, FALSE
		 * otherwise.
		 */
		public Boolean forceHttp = null;

		public Factory(ICameraEntry cameraEntry, String camUrl) {
			super(cameraEntry, camUrl);
		}

		@Override
		@Nullable
		public String getBaseAddress() {
			// Any value other than TRUE returns null, so callers fall back to their own host.
			if (forceHttp == null || forceHttp != Boolean.TRUE) return null;
			String host = MjpgFeaturesFactoryBase.getHostUrl(cameraEntry, camUrl);
			Uri uri = Uri.TryParse(host);
			// Only hosts that are IP strings are rewritten to HTTP with Basic auth; a named host
			// is returned unchanged.
			if (uri != null && StringUtil.IsIpString(uri.getHost())) {
				uri.setScheme(Schemes.Http);
				uri.getAuthorization().setAuthMethod(AuthMethod.Basic);
				host = uri.toString(true);
			}
			return host;
		}

		@Nullable
		@Override
		public TestTask getFeatureTestTask(@Nullable CamView videoView, @NonNull de.quadato.common.threading.Runnable<FeatureTestResult> resultCallback) {
			CameraSenderFeatureTestTask task = null;
			// A probe task exists only for Dahua sources with a non-null camera entry; any other
			// camera gets null.
			if (MjpgFeaturesFactories.isDahuaSource(cameraEntry, null)) {
				ICameraEntry entry = getCameraEntry();
				if (entry != null) {
					task = new CameraSenderFeatureTestTask(entry, resultCallback);
				}
			}
			return task;
		}

		public static void setForceHttp(Factory factory, Boolean forceHttp) {
			factory.forceHttp = forceHttp;
		}

		public static class CameraSenderFeatureTestTask implements TestTask {

			@NonNull
			public final ICameraEntry entry;
			@NonNull
			public final de.quadato.common.threading.Runnable<FeatureTestResult> resultCallback;

			public CameraSenderFeatureTestTask(@NonNull ICameraEntry cameraEntry, @NonNull de.quadato.common.threading.Runnable<FeatureTestResult> resultCallback) {
				entry = cameraEntry;
				this.resultCallback = resultCallback;
			}

			@Override
			public void runTest() {
				// forceHttp comes out TRUE in exactly one case: no registered factory, an https
				// host, and a system-info probe whose reply is empty or contains "Error".
				MjpgFeaturesFactory mjpegFeaturesFactory = MjpgFeaturesFactoryBase.getFactory(entry);
				if (mjpegFeaturesFactory == null) {
					String host = MjpgFeaturesFactoryBase.getHostUrl(entry, null);
					if (host.startsWith("https")) {
						UnifiedResponse response = MjpgFeaturesFactoryBase.execute(entry, null, "/cgi-bin/magicBox.cgi?action=getSystemInfo");
						if (response.isEmpty() || response.contains("Error")) {
							// device does not support https
							resultCallback.run(new FactoryFeatureTestResult(true));
						} else {
							// all good
							resultCallback.run(new FactoryFeatureTestResult(false));
						}
					} else {
						resultCallback.run(new FactoryFeatureTestResult(false));
					}
				} else {
					resultCallback.run(new FactoryFeatureTestResult(false));
				}
			}

			/**
			 * The probe runs synchronously in runTest and keeps no state for cancel to stop.
			 */
			@Override
			public void cancel() {
				// Not Implemented
			}
		}

		/**
		 * Carries just the forceHttp flag; every capability query reports false or 0, or defers to
		 * FeatureTestHelper.
		 */
		public static class FactoryFeatureTestResult implements FeatureTestResult {

			public final boolean forceHttp;

			public FactoryFeatureTestResult(boolean forceHttp) {
				this.forceHttp = forceHttp;
			}

			public boolean getForceHttp() {
				return forceHttp;
			}

			@Override
			public boolean canOverrideMotion() {
				return false;
			}

			@Override
			public boolean canOverrideNotification() {
				return false;
			}

			@Override
			public ReadOnlyCollection getAudioFiles() {
				return FeatureTestHelper.getFeatureCollection(this);
			}

			@Override
			public InfraredMode getInfraredMode() {
				return FeatureTestHelper.getInfraredMode(this);
			}

			@Override
			public int getPtzCapabilities() {
				return 0;
			}

			@Override
			public boolean hasAudioFiles() {
				return false;
			}

			@Override
			public boolean hasInfrared() {
				return false;
			}

			@Override
			public boolean hasLighting() {
				return false;
			}

			@Override
			public boolean isOverrideMotionEnabled() {
				return false;
			}

			@Override
			public boolean isOverrideNotificationEnabled() {
				return false;
			}
		}
	}
}
