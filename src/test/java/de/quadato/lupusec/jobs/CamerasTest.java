package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.views.mjpgcamview.XTCamView;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.xt.camera.CameraEditFragment;

/** A22: the cameras screen shows a frame of the panel's camera stream; the edit screen saves a camera on the panel. */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest {

	@Test
	public void theCameraScreenShowsAFrameOfTheStream() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoCameras", null);
			PanelPages.until(app, () -> {
				XTCamView view = camView(app.activity().contentFragment.getView());
				return view != null && view.getDrawable() != null;
			});
		}
	}

	@Test
	public void theEditScreenSavesTheCamera() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoCameraEdit", "0");
			PanelPages.until(app, () -> app.activity().contentFragment instanceof CameraEditFragment
					&& "Entrance camera".equals(((TextView) app.activity().findViewById(R.id.txbName)).getText().toString()));
			CameraEditFragment edit = (CameraEditFragment) app.activity().contentFragment;
			((TextView) app.activity().findViewById(R.id.txbName)).setText("Garden camera");
			edit.applyFormToCamera();
			edit.save();
			PanelPages.until(app, () -> "Garden camera".equals(app.panel.getCameraValue("name1")));
			assertEquals("1", app.panel.getCameraValue("found1"));
		}
	}

	private static XTCamView camView(View view) {
		if (view instanceof XTCamView)
			return (XTCamView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				XTCamView found = camView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
