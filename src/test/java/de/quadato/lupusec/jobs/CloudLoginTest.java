package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.stream.TimeoutInputStream;
import de.quadato.common.threading.Async;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.views.mjpgcamview.XTCamView;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.AwaiterUtils;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.profilelist.ProfileListFragment;
import standin.panel.PanelCloud;
import standin.panel.PanelServer;

/**
 * A cloud profile (the panel's id as its host) logs in through the XMPP server (stubs/xmpp) to the panel's cloud
 * side, counts as logged in (file transfers, re-logins and push refreshes ask for that), shows home and goes on over
 * the peer-to-peer channel it set up, where the panel's changes reach home, also after a logout and another login;
 * and its cameras screen shows the panel's cameras' streams through a peer-to-peer camera channel, switched with NEXT
 * and PREV.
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
			// Over the cloud: a change at the panel's keypad reaches home, which no longer polls (the panel pushes it)
			assertTrue(panel.keypad(1, 1));
			app.waitFor(() -> app.viewWithText("Arm") != null);
			// and so does a door opened at the panel (the panel pushes its sensor list too)
			panel.setContactOpen("RF:00a1b204", true);
			TextView openDoors = app.activity().findViewById(R.id.txtNumOpenDoors);
			app.waitFor(() -> "1".equals(openDoors.getText().toString()));
			// and after a logout and another login: a change at the keypad as soon as home shows (the panel pushes its condition
			// once the new command channel is up), and each one after it (the logged-out session's adapters take no notifications)
			app.open("Logout", "");
			app.waitFor(() -> app.activity().contentFragment instanceof ProfileListFragment);
			app.views(R.id.mainLayout).get(0).performClick();
			app.waitFor(() -> "Arm".equals(armLabel(app)));
			String[] labels = {"Disarm", "Arm", "Home 1", "Home 2"};
			for (int mode : new int[] {3, 1, 0, 2, 0, 1}) {
				assertTrue(panel.keypad(1, mode));
				app.waitFor(() -> labels[mode].equals(armLabel(app)));
			}
			// Over the cloud, the cameras screen shows the camera's stream that came through the camera channel, NEXT
			// the second camera's and PREV the first's again
			app.open("GotoCameras", null);
			waitForStream(app, false);
			app.activity().findViewById(R.id.imbCamRight).performClick();
			waitForStream(app, true);
			app.activity().findViewById(R.id.imbCamLeft).performClick();
			waitForStream(app, false);
			// and after home, the screen again, on the channel the app kept meanwhile
			app.open("GotoHome", null);
			app.waitForText("Arm");
			app.open("GotoCameras", null);
			waitForStream(app, false);
			// After the app is left (its connection released) and opened again: once the peer-to-peer channel is back and the
			// app counts no error (while it does, it polls the state), home follows the panel on the new connection
			app.open("GotoHome", null);
			app.controller().pause().stop();
			app.waitFor(() -> !XMPPAdapter.HasValidToken());
			app.controller().start().resume();
			app.waitFor(() -> XMPPAdapter.IsKcpConnected() && !SensorDataProvider.HasError());
			assertTrue(panel.keypad(1, 0));
			app.waitFor(() -> app.viewWithText("Disarm") != null);
		}
	}

	/** A login's wait (Async.Join with the login's timeout) ends at that timeout while the login thread still runs. */
	@Test
	public void aLoginWaitEndsAtItsTimeout() {
		Thread login = Async.Start(() -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException ignored) {
			}
		});
		long start = System.currentTimeMillis();
		assertFalse(Async.Join(login, 200));
		assertTrue(System.currentTimeMillis() - start < 2000);
	}

	/** A peer-to-peer stream (a TimeoutInputStream) whose waiting readers were interrupted still closes. */
	@Test
	public void aStreamClosesAfterItsWaitingReadersWereInterrupted() throws Exception {
		TimeoutInputStream stream = TimeoutInputStream.From(new PipedInputStream(new PipedOutputStream()));
		Thread timed = new Thread(() -> {
			try {
				TimeoutInputStream.TryRead(stream, 10000);
			} catch (IOException ignored) {
			}
		});
		Thread forever = new Thread(() -> AwaiterUtils.awaitForever(stream));
		timed.start();
		forever.start();
		while (stream.waiting.get() < 2)
			Thread.sleep(10);
		timed.interrupt();
		forever.interrupt();
		Thread.sleep(200);
		Thread closer = new Thread(() -> {
			try {
				stream.close();
			} catch (IOException ignored) {
			}
		});
		closer.setDaemon(true);
		closer.start();
		closer.join(5000);
		assertFalse(closer.isAlive());
	}

	/** A peer-to-peer stream (a TimeoutInputStream) hands on what the stream it reads from holds. */
	@Test
	public void aStreamReadsWhatItsSourceHolds() throws Exception {
		TimeoutInputStream stream = TimeoutInputStream.From(new ByteArrayInputStream("ab".getBytes()), 5000);
		assertEquals('a', stream.read());
		stream.close();
	}

	/** Closing a peer-to-peer stream (a TimeoutInputStream) closes the stream it reads from. */
	@Test
	public void closingAStreamClosesItsSource() throws Exception {
		final boolean[] sourceClosed = new boolean[1];
		TimeoutInputStream stream = TimeoutInputStream.From(new ByteArrayInputStream("ab".getBytes()) {
			@Override
			public void close() {
				sourceClosed[0] = true;
			}
		});
		stream.close();
		assertTrue(sourceClosed[0]);
	}

	private static String armLabel(AppSession app) {
		TextView label = app.activity().findViewById(R.id.txtArmMode);
		return label == null ? null : label.getText().toString();
	}

	/** Waits for two whole frames of the first camera (blue, false) or the second (brown, true) that differ: its stream goes on. */
	private static void waitForStream(AppSession app, boolean second) {
		int[] bar = new int[1];
		app.waitFor(() -> (bar[0] = bar(app, second)) >= 0);
		app.waitFor(() -> bar(app, second) >= 0 && bar(app, second) != bar[0]);
	}

	/** Where the moving bar is in the frame on show, if that is a whole frame (its bottom row drawn) of that camera; else -1. */
	private static int bar(AppSession app, boolean second) {
		XTCamView view = CamerasTest.camView(app.activity().contentFragment.getView());
		Bitmap frame = view == null ? null : view.getBitmap();
		int corner = frame == null ? Color.TRANSPARENT : frame.getPixel(0, frame.getHeight() - 1);
		if (corner == Color.TRANSPARENT || Color.red(corner) > Color.blue(corner) != second)
			return -1;
		for (int x = 0; x < frame.getWidth(); x++)
			if (Color.red(frame.getPixel(x, frame.getHeight() / 2)) > 160)
				return x;
		return -1;
	}
}
