package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.views.mjpgcamview.XTCamView;
import de.quadato.lupusec.AppSession;
import standin.panel.PanelCloud;
import standin.panel.PanelServer;

/**
 * A7: a cloud profile (the panel's id as its host) logs in through the XMPP server (stubs/xmpp) to the panel's cloud
 * side, counts as logged in (file transfers, re-logins and push refreshes ask for that), shows home and goes on over
 * the peer-to-peer channel it set up; and its cameras screen shows the panel's camera through a peer-to-peer camera
 * channel.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {

	/** The stand-in panel's id and XMPP password, as stubs/xmpp/xmpp-server.sh registers them. */
	static final String PANEL_ID = "001d94000001", PANEL_XMPP_PASSWORD = "panel-secret";

	private PanelServer panel;
	private PanelCloud cloud;

	@Before
	public void startPanel() throws Exception {
		panel = PanelServer.start(0, AppSession.USER, AppSession.PASSWORD);
		cloud = startCloud(panel);
	}

	@After
	public void stopPanel() {
		stopCloud(cloud);
		panel.stop();
	}

	/** The panel's cloud side on the XMPP server, and the cloud's web hosts and relay on this machine. */
	static PanelCloud startCloud(PanelServer panel) throws Exception {
		PanelCloud cloud = PanelCloud.start(panel, PANEL_ID, PANEL_XMPP_PASSWORD);
		System.setProperty("cloud.server", "http://127.0.0.1:" + panel.getPort());
		System.setProperty("p2p.relay.host", "127.0.0.1");
		return cloud;
	}

	static void stopCloud(PanelCloud cloud) {
		System.clearProperty("cloud.server");
		System.clearProperty("p2p.relay.host");
		cloud.stop();
	}

	static UserProfile cloudProfile(String password) {
		return new UserProfile("Cloud", PANEL_ID, DeviceType.XT3.getQRCodePort(), AppSession.USER, password, DeviceType.XT3, false, true);
	}

	@Test
	public void aCloudProfileLogsInThroughTheCloudShowsHomeAndTheCamera() {
		try (AppSession app = AppSession.withProfile(cloudProfile(AppSession.PASSWORD)).launch()) {
			app.waitFor(ProfilesManager::IsLoggedIn);
			assertTrue(ProfilesManager.IsP2P());
			app.waitFor(() -> "GotoHome".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
			app.waitForText("Disarm");
			// and its requests go on over the peer-to-peer channel (ICE and KCP) that the login set up
			app.waitFor(() -> cloud.getKcpRequestCount() > 0);
			// A22 over the cloud: the cameras screen shows a whole frame (its bottom row drawn) that came through the
			// camera channel
			app.open("GotoCameras", null);
			app.waitFor(() -> {
				XTCamView view = CamerasTest.camView(app.activity().contentFragment.getView());
				Bitmap frame = view == null ? null : view.getBitmap();
				return frame != null && frame.getPixel(0, frame.getHeight() - 1) != Color.TRANSPARENT;
			});
		}
	}
}
