/*
 * Wizard page that, once activated, checks in the background whether the selected camera still
 * answers to its factory default login. test() starts a TestCamTask that runs testCam. testCam
 * asks the camera directly over HTTP, or for P2P users relays the same request through
 * XMPPAdapter; both paths build the URL from the camera's IP, port and a type-specific path. If
 * the default login works, a setup dialog opens; otherwise the page skips itself. Errors that are
 * not cancellations restart the test.
 */
package de.quadato.lupusec.fragments.xt.camera.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.quadato.common.Strings;
import de.quadato.common.p2p.xmpp.PanelException;
import de.quadato.common.p2p.xmpp.RequestTimedOutException;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.types.camera.CamType;
import de.quadato.common.types.camera.DiscoveryCam;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.Uri;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.wizard.ConnectivityChecker;
import de.quadato.common.wizard.WeakWizardTaskCallback;
import de.quadato.common.wizard.WizardTask;
import de.quadato.lupusec.R;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class TestCamLogin extends CamWizardPage {
	
	/**
	 * Shared by all instances; gives each XMPP test request a distinct UID, such as TEST#1, then
	 * TEST#2.
	 */
	public static final AtomicInteger testCounter = new AtomicInteger(0);

	public WizardTask<Void> testTask;

	/**
	 * Set by test() from the selected camera; until then getDeviceType derives the same value on
	 * each call.
	 */
	public DeviceType deviceType;

	public TestCamLogin() {
		super();
	}

	public final boolean checkCredentialsHttp(Profile profile, DiscoveryCam camEntry) {
		boolean available = false;
		String urlTemplate = "http://%s:%s/%s";
		String ipAddress = camEntry.getIp();
		String path = getCheckPath();
		
		String urlString = String.format(urlTemplate, ipAddress, camEntry.getPort(), path);
		
		try {
			NetworkUtil.WebRequestDescriptor d = NetworkUtil.Download(urlString, AuthMethod.Basic, 
					ConnectivityChecker.GetDefaultUsername(getDeviceType()), ConnectivityChecker.GetDefaultPassword(getDeviceType()));
			
			String result = d.getResultString();
			
			if (d.getResponseCode() == HttpURLConnection.HTTP_OK) {
				if (result != null) {
					available = this.checkDefaultCredentialsResponse(result);
				}
			}
		} catch (MalformedURLException e) {
			available = false;
		}
		
		return available;
	}

	/**
	 * Same probe as checkCredentialsHttp, sent as a JSON ipcam_http_command through XMPPAdapter.
	 * The default credentials are set on the parsed Uri, which is serialized into the command
	 * along with the camera type and a verify token. The reply's response field is judged by
	 * checkDefaultCredentialsResponse. A URL that Uri.TryParse rejects gives false without sending
	 * anything.
	 */
	public final boolean checkCredentialsXmpp(XmppProfile profile, DiscoveryCam camEntry) throws RequestTimedOutException, JSONException, PanelException {
		boolean available = false;
		String urlTemplate = "http://%s:%s/%s";

		String ipAddress = camEntry.getIp();
		String path = getCheckPath();

		String urlString = String.format(urlTemplate, ipAddress, camEntry.getPort(), path);

		Uri uri = Uri.TryParse(urlString);
		String response = null;

		if (uri != null) {
			uri.getAuthorization().setAuthMethod(AuthMethod.Basic);
			uri.getAuthorization().setUsername(ConnectivityChecker.GetDefaultUsername(getDeviceType()));
			uri.getAuthorization().setPassword(ConnectivityChecker.GetDefaultPassword(getDeviceType()));
			urlString = uri.toString(true);

			try {
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("UID", "TEST#" + testCounter.incrementAndGet());
				jsonObject.put("action", "jcmd/ipcam_http_command");
				jsonObject.put("url", urlString);
				jsonObject.put("cam_type", CamType.FromDiscoveryCam(camEntry).getValue());
				jsonObject.put("digest_auth", 0);
				jsonObject.put("token", XMPPAdapter.VerifyToken());

				response = XMPPAdapter.Send(profile, jsonObject, false, XMPPAdapter.DEFAULT_TIMEOUT);

				if (response != null) {
					jsonObject = new JSONObject(response);
					response = jsonObject.getString("response");

					available = checkDefaultCredentialsResponse(response);
				}
			} catch (Exception e) {
				// a timeout counts as "default credentials not accepted"
				if (!(e instanceof RequestTimedOutException)) {
					throw e;
				}
			}
		}

		return available;
	}

	/**
	 * A Dahua reply must start with type=; any other type only needs a non-empty reply. A null
	 * reply or an unset camera type gives false.
	 */
	public boolean checkDefaultCredentialsResponse(String response) {
		CamType camType = getCamType();
		if (response != null && camType != null) {
			switch (camType) {
			case Dahua:
				return response.startsWith("type=");
				
			default:
				return !StringUtil.IsNullOrEmpty(response);
			}
		}
		
		return false;
		
	}

	// camera request used to probe the default credentials
	@NonNull
	public final String getCheckPath() {
		CamType camType = getCamType();
		if (camType != null) {
			switch (camType) {
			case Hunt:
				return "GetWListScan.cgi";

			case Dahua:
				return "cgi-bin/magicBox.cgi?action=getDeviceType";

			default:
				break;
			}
		}

		return "";
	}
	
	public final DeviceType getDeviceType() {
		// Falls back to DeviceType.Unknown when test() has not run and no camera is selected.
		if (deviceType == null) {
			DiscoveryCam cam = getSelectedCam();
			
			if (cam != null) {
				return CamType.GetDeviceType(cam.getType());
			}
			
			return DeviceType.Unknown;
		}
		
		return deviceType;
	}

	@Override
	public void onActivated() {
		super.onActivated();
		test();
	}

	@Override
	public boolean onBackKeyPressed() {
		// A running test is canceled before going back; the key press is reported as handled in
		// every case.
		if (testTask != null && testTask.isRunning()) {
			testTask.cancel(false);
		}
		
		if (navigation != null) {
			navigation.goBack();
		}

		return true;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = this.getArguments();

		// The CAMTYPE argument sets the camera type and defaults to Other's type string when
		// absent; without arguments the type stays unchanged.
		if (arguments != null) {
			CamType camType = CamType.FromDiscoveryCamTypeString(arguments.getString("CAMTYPE", CamType.Other.toTypeString()));

			this.setCamType(camType);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wizard_test_node_connection, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (testTask != null) {
			testTask.dispose();
			testTask = null;
		}
	}

	public final void persistAndGoNext() {
		if (navigation != null) {
			navigation.skip("TestCamLogin");
		}

		
	}

	public void test() {
		// Without a selected camera no test starts; a still-running earlier task is canceled
		// before the new one replaces it.
		if (getSelectedCam() != null) {
			deviceType = CamType.GetDeviceType(getSelectedCam().getType());
			
			if (testTask != null) {
				if (testTask.isRunning()) {
					testTask.cancel(false);
					testTask = null;
				}
			}
			
			testTask = new TestCamTask(this::testCam, new TestCamCallback(this));
			testTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
		}
	}
	
	public boolean testCam() throws Exception {
		UserProfile user = ProfilesManager.GetActiveUser();
		DiscoveryCam camEntry = getSelectedCam();
		
		// P2P users are checked through XMPP and all others through direct HTTP; no active user or
		// no camera gives false.
		if (camEntry != null && user != null) {
			if (user.isP2P()) {
				return checkCredentialsXmpp(user, camEntry);
			} else {
				return checkCredentialsHttp(user, camEntry);
			}
		}
		
		return false;
	}
	
	private static void proceedToNext(TestCamLogin context) {
		context.persistAndGoNext();
	}

	@Override
	@NonNull
    public String getTitle() {
        return Strings.Get(R.string.camwiz_check_credentials);
    }

    public static Fragment newInstance() {
        return new TestCamLogin();
    }

	@Override
	public boolean validate() {
		return true;
	}

	public static class TestCamCallback extends WeakWizardTaskCallback<TestCamLogin, TestCamTask> {

		public TestCamCallback(TestCamLogin object) {
			super(object);
		}

		@Override
		public void onError(@NonNull TestCamLogin object, String message, boolean isCanceled) {
			
			// Each failure that was not a cancellation posts test() again, with no limit on
			// retries.
			if (!isCanceled) {
				object.postSafe(object::test);
			}
		}

		// true: the camera still accepts its default credentials
		@Override
		public void onResult(@NonNull TestCamLogin object, @NonNull TestCamTask task, Boolean result, boolean isCanceled) {
			
			// Canceled runs are ignored. A true result opens the setup dialog and leaves the page
			// in place; false moves past this page.
			if (!isCanceled) {
				if (result) {
					CamSetupDialog.ShowDialog(object.getContext());

				} else {
					proceedToNext(object);
				}
			}
		}
	}

	public static class TestCamTask extends WizardTask<Void> {

		public final Callable<Boolean> testCallable;

		public TestCamTask(Callable<Boolean> callable, WizardTask.WizardTaskResultCallback callback) {
			super(callback);
			this.testCallable = callable;
		}

		@Override
		public Boolean doInBackground(Void... params) {
			
			try {
			
				// Any exception from the callable is recorded through setError(null) and gives
				// false, as does a missing callable.
				if (testCallable != null) {
					return testCallable.call();
				}
				
			} catch (Exception e) {
				setError(null);
			}
			
			return false;
		}
	}
}
