package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.company.NetSDK.ALARM_INPUT_SOURCE_SIGNAL_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.SDK_PTZ_LOCATION_INFO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.PtzMode;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.dahua.devicelogin.LoginList;
import de.quadato.dahua.fragments.ipc.main.IpcMainFragment;
import de.quadato.dahua.sdk.DahuaCamView;
import de.quadato.dahua.sdk.IPCEventListener;
import de.quadato.lupusec.AppSession;

/**
 * The live view of a PTZ camera (LE203) shows the frames the camera sends; a tour started on it and a zoom reach
 * the camera. A change of a camera's alarm input shows on the live view's alarm input icon.
 */
@RunWith(RobolectricTestRunner.class)
public class IpcLiveViewTest {

	@Test
	public void liveViewShowsTheCamerasFramesAndStartsATour() {
		// a camera with PTZ and audio: the stand-in names the model this device type expects
		System.setProperty("netsdk.camera.model", "LE203");
		try (AppSession app = AppSession.withProfile(new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE203, false, true)).launch()) {
			app.waitFor(() -> app.activity().contentFragment instanceof IpcMainFragment
					&& frame(((IpcMainFragment) app.activity().contentFragment).camView) != null);
			CamView view = ((IpcMainFragment) app.activity().contentFragment).camView;
			Bitmap frame = frame(view);
			assertEquals("the picture has the stream's size", frame.getWidth() * 9, frame.getHeight() * 16);

			CamView.Tours tours = (CamView.Tours) view;
			app.waitFor(() -> tours.getTours() != null && tours.getTours().size() > 0);
			tours.startTour((CamView.Tour) tours.getTours().get(0));
			app.waitFor(IpcLiveViewTest::cameraPatrols);

			// a zoom, as the zoom button sends it, moves the camera off its tour
			assertTrue(view.canPTZ());
			((CamView.PTZ) view).getPtzListener().execute(PtzMode.ZoomIn);
			((CamView.PTZ) view).getPtzListener().execute(PtzMode.Stop);
			app.waitFor(() -> !cameraPatrols());
			LoginList.onProfileLogout();
		} finally {
			System.clearProperty("netsdk.camera.model");
		}
	}

	@Test
	public void theCamerasAlarmInputShowsOnTheAlarmInputIcon() {
		try (AppSession app = AppSession.withProfile(new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true)).launch()) {
			app.waitFor(() -> app.activity().contentFragment instanceof IpcMainFragment
					&& frame(((IpcMainFragment) app.activity().contentFragment).camView) != null);
			IpcMainFragment main = (IpcMainFragment) app.activity().contentFragment;
			DahuaCamView view = (DahuaCamView) main.camView;
			long handle = view.getLogin().getLoginHandle();
			// the camera reports its alarm input as changed, as the SDK's message callback does, each round to the
			// opposite of what the view holds (the view restarts its event listener, with a clear state, on its
			// first picture), until an icon shows the change
			app.waitFor(() -> {
				alarmInput(handle, view.isAlarmInputClosed() ? 0 : 1);
				return main.alarmInImage.getVisibility() == View.GONE || main.alarmRegionImage.getVisibility() == View.GONE;
			});
			assertEquals(View.GONE, main.alarmInImage.getVisibility());
			assertEquals(View.VISIBLE, main.alarmRegionImage.getVisibility());
			LoginList.onProfileLogout();
		}
	}

	private static void alarmInput(long handle, int action) {
		ALARM_INPUT_SOURCE_SIGNAL_INFO signal = new ALARM_INPUT_SOURCE_SIGNAL_INFO();
		signal.nAction = action;
		IPCEventListener.messageCallback.invoke(12675, handle, signal, "127.0.0.1", 37777);
	}

	private static Bitmap frame(CamView view) {
		if (!(view instanceof android.widget.ImageView))
			return null;
		Drawable d = ((android.widget.ImageView) view).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Whether the camera runs a tour, read through a session of its own. */
	@SuppressWarnings("deprecation")
	private static boolean cameraPatrols() {
		long handle = INetSDK.LoginEx2("127.0.0.1", 37777, "admin", "admin", 20, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		try {
			SDK_PTZ_LOCATION_INFO state = new SDK_PTZ_LOCATION_INFO();
			return INetSDK.QueryDevState(handle, 54, state, 5000) && state.bAction == 2;
		} finally {
			INetSDK.Logout(handle);
		}
	}
}
