/*
 * Tests the camera screens in a logged-in AppSession against its panel. The live view must decode
 * a frame, and the home tile must show the stream once the camera is put on home. An edit and the
 * setup wizard must each end up as camera values on the panel. The stream reader must survive a
 * reset connection and must read a frame with a fill byte before its start marker. camView
 * searches a view tree for the XTCamView, page finds the wizard page on show, and next presses its
 * Next button. PanelPages.until waits out each asynchronous step.
 */
package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import de.quadato.common.types.camera.DiscoveryCam;
import de.quadato.common.types.mjpg.MjpgParserOption;
import de.quadato.common.types.mjpg.XTMjpgStreamReader;
import de.quadato.common.views.mjpgcamview.XTCamView;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.common.wizard.AbstractWizardPage;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.camera.CameraAdapter_2_18N;
import de.quadato.lupusec.core.adapter.camera.CameraAdapter_3_0K;
import de.quadato.lupusec.core.adapter.camera.ICameraAdapter;
import de.quadato.lupusec.fragments.xt.camera.CameraEditFragment;
import de.quadato.lupusec.fragments.xt.camera.wizard.CamWizardChannel;
import de.quadato.lupusec.fragments.xt.camera.wizard.CamWizardDiscovery;
import de.quadato.lupusec.fragments.xt.camera.wizard.CamWizardFinish;
import de.quadato.lupusec.fragments.xt.camera.wizard.CamWizardName;
import de.quadato.lupusec.fragments.xt.camera.wizard.CamWizardPassword;

/** The cameras screen shows a frame of the panel's camera stream and puts the camera on home (its tile shows the stream); the edit screen saves a camera on the panel; the wizard sets up a camera found on the network. */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest {

	@Test
	public void theCameraScreenShowsAFrameOfTheStreamAndPutsTheCameraOnHome() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoCameras", null);
			// A non-null bitmap means the camera view has decoded at least one frame.
			PanelPages.until(app, () -> {
				XTCamView view = camView(app.activity().contentFragment.getView());
				return view != null && view.getBitmap() != null;
			});
			// Home's camera tile shows the stream in its cell
			app.activity().findViewById(R.id.swbCamOnDashboard).performClick();
			// Back with the dashboard switch changed asks to save; the click after idling confirms
			// it, and the app then goes home.
			app.activity().contentFragment.onBackKeyPressed();
			app.idle();
			app.activity().findViewById(R.id.btnConfirmSave).performClick();
			PanelPages.until(app, () -> {
				XTCamView tile = camView(app.activity().findViewById(R.id.tileCamContainer));
				// A height above zero shows the tile has been laid out, not just inflated, before
				// its frame is checked.
				return tile != null && tile.getHeight() > 0 && tile.getBitmap() != null;
			});
		}
	}

	@Test
	public void aStreamResetByTheNetworkLeavesTheCameraScreenShowingFrames() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			// the streams share one reader thread: the reset one must give it up
			new XTCamView(app.activity()).createThread().attachReader(new XTMjpgStreamReader(new InputStream() {
				@Override
				public int read() throws SocketException {
					throw new SocketException("Connection reset");
				}
			}, null, MjpgParserOption.Full));
			app.open("GotoCameras", null);
			PanelPages.until(app, () -> {
				XTCamView view = camView(app.activity().contentFragment.getView());
				return view != null && view.getBitmap() != null;
			});
		}
	}

	@Test
	public void theEditScreenSavesTheCamera() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			// Camera 0 in the app is stored on the panel under keys ending in 1, so its saved name
			// is read back as name1 and its found flag as found1.
			app.open("GotoCameraEdit", "0");
			PanelPages.until(app, () -> app.activity().contentFragment instanceof CameraEditFragment
					&& "Entrance camera".equals(((TextView) app.activity().findViewById(R.id.txbName)).getText().toString()));
			CameraEditFragment edit = (CameraEditFragment) app.activity().contentFragment;
			((TextView) app.activity().findViewById(R.id.txbName)).setText("Garden camera");
			// The form is copied into the camera first, because save() sends the camera as it
			// stands.
			edit.applyFormToCamera();
			edit.save();
			PanelPages.until(app, () -> "Garden camera".equals(app.panel.getCameraValue("name1")));
			assertEquals("1", app.panel.getCameraValue("found1"));
		}
	}

	@Test
	public void settingACameraAgainChangesItsProxy() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			// Both adapter versions get the same camera twice, with the second call differing only
			// in its last argument. Afterwards the camera's useProxy() must be true.
			for (ICameraAdapter cameras : new ICameraAdapter[] {new CameraAdapter_2_18N(), new CameraAdapter_3_0K()}) {
				cameras.setCam(0, "Garden camera", "http://192.168.0.20/video", 1, true, false);
				cameras.setCam(0, "Garden camera", "http://192.168.0.20/video", 1, true, true);
				// The adapter's class name is the assertion message, so a failure shows which
				// adapter kept the old setting.
				assertTrue(cameras.getClass().getSimpleName(), cameras.getList().get(0).useProxy());
			}
		}
	}

	@Test
	public void theWizardSetsUpTheCameraFoundOnTheNetwork() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			// the wizard is opened once the app has loaded its cameras (README, known gaps: opened while they load)
			PanelPages.until(app, SensorDataProvider::IsCamCollectionReady);
			app.open("GotoCameraWizard", "1");
			PanelPages.until(app, () -> page(app, CamWizardDiscovery.class) != null && app.viewWithText("Network camera") != null);
			// Only rows tagged with a DiscoveryCam are found cameras, and clicking one picks it.
			for (View row : app.views(R.id.btlRow))
				if (row.getTag() instanceof DiscoveryCam)
					row.performClick();
			// TestCamLogin: the camera refuses its factory login, so the wizard goes on to its name
			PanelPages.until(app, () -> page(app, CamWizardName.class) != null);
			((TextView) page(app, CamWizardName.class).getView().findViewById(R.id.txbName)).setText("Garden camera");
			next(app, CamWizardName.class);
			PanelPages.until(app, () -> page(app, CamWizardPassword.class) != null);
			((TextView) page(app, CamWizardPassword.class).getView().findViewById(R.id.txbUser)).setText("admin");
			((PasswordBox) page(app, CamWizardPassword.class).getView().findViewById(R.id.txbPassw)).setText("garden1");
			next(app, CamWizardPassword.class);
			PanelPages.until(app, () -> page(app, CamWizardChannel.class) != null);
			next(app, CamWizardChannel.class);
			PanelPages.until(app, () -> page(app, CamWizardFinish.class) != null);
			// the finish page shows the login it will save
			PanelPages.until(app, () -> "admin".equals(((TextView) page(app, CamWizardFinish.class).getView().findViewById(R.id.txtUser)).getText().toString()));
			next(app, CamWizardFinish.class);
			// The wizard's camera lands in the second slot on the panel, next to the existing one,
			// so its name is read back as name2.
			PanelPages.until(app, () -> "Garden camera".equals(app.panel.getCameraValue("name2")));
		}
	}

	@Test
	public void aFrameWhoseStartMarkerFollowsAFillByteIsRead() throws Exception {
		// JPEG allows 0xFF fill bytes before a marker, here one before the start marker
		System.setProperty("java.awt.headless", "true");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Encodes a 32×24 blank image as the JPEG frame.
		ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Content-Length counts only the JPEG, so the extra 0xFF written next lies outside that
		// count and sits right before the start marker.
		stream.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		stream.write(0xFF);
		jpeg.writeTo(stream);
		stream.write("\r\n".getBytes(StandardCharsets.US_ASCII));
		XTMjpgStreamReader reader = new XTMjpgStreamReader(new ByteArrayInputStream(stream.toByteArray()), null, MjpgParserOption.Full);
		// The reader must return a frame despite the fill byte.
		assertNotNull(reader.read());
	}

	/** The wizard's page on show, if it is of this type. */
	private static <T extends AbstractWizardPage> T page(AppSession app, Class<T> type) {
		// Only a page of the wanted type that is active and has a view counts as the page on show;
		// otherwise the result is null.
		for (Fragment page : app.activity().contentFragment.getChildFragmentManager().getFragments())
			if (type.isInstance(page) && type.cast(page).isActive && page.getView() != null)
				return type.cast(page);
		return null;
	}

	private static void next(AppSession app, Class<? extends AbstractWizardPage> type) {
		// Expects the page to be on show, then idles so the click's work runs before the next
		// wait.
		page(app, type).getView().findViewById(R.id.btnNext).performClick();
		app.idle();
	}

	/**
	 * A depth-first search that returns the first XTCamView found, or null when the tree has none.
	 */
	static XTCamView camView(View view) {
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
