package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import de.quadato.common.ShadowSystemClockSleep;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.lupusec.AppSession;
import standin.panel.PanelCloud;
import standin.panel.PanelServer;

/**
 * A7: a cloud profile (the panel's id as its host) logs in through the XMPP server (stubs/xmpp) to the panel's cloud
 * side, counts as logged in (file transfers, re-logins and push refreshes ask for that) and shows home.
 * A19 in cloud mode: the settings page's backup and restore go over ICE and KCP to the panel's peer-to-peer side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSystemClockSleep.class, PanelPages.ShadowWebViewFirstStart.class})
public class CloudLoginTest {

	/** The stand-in panel's id and XMPP password, as stubs/xmpp/xmpp-server.sh registers them. */
	static final String PANEL_ID = "001d94000001", PANEL_XMPP_PASSWORD = "panel-secret";

	private PanelServer panel;
	private PanelCloud cloud;

	@Before
	public void startPanel() throws Exception {
		panel = PanelServer.start(0, AppSession.USER, AppSession.PASSWORD);
		cloud = PanelCloud.start(panel, PANEL_ID, PANEL_XMPP_PASSWORD);
		// the cloud's web hosts and relay on this machine
		System.setProperty("cloud.server", "http://127.0.0.1:" + panel.getPort());
		System.setProperty("p2p.relay.host", "127.0.0.1");
	}

	@After
	public void stopPanel() {
		System.clearProperty("cloud.server");
		System.clearProperty("p2p.relay.host");
		cloud.stop();
		panel.stop();
	}

	static UserProfile cloudProfile(String password) {
		return new UserProfile("Cloud", PANEL_ID, DeviceType.XT3.getQRCodePort(), AppSession.USER, password, DeviceType.XT3, false, true);
	}

	@Test
	public void aCloudProfileLogsInThroughTheCloudAndShowsHome() {
		try (AppSession app = AppSession.withProfile(cloudProfile(AppSession.PASSWORD)).launch()) {
			app.waitFor(ProfilesManager::IsLoggedIn);
			assertTrue(ProfilesManager.IsP2P());
			app.waitFor(() -> "GotoHome".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
			app.waitForText("Disarm");
		}
	}

	@Test
	public void theSettingsPageBacksUpAndRestoresOverThePeerToPeerChannel() throws Exception {
		try (AppSession app = AppSession.withProfile(cloudProfile(AppSession.PASSWORD)).launch()) {
			app.waitFor(() -> ProfilesManager.IsLoggedIn() && "GotoHome".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
			app.open("GotoSettings", "NETWORK");
			PanelPages.until(app, () -> PanelPages.webView(app) != null && shadowOf(PanelPages.webView(app)).getJavascriptInterface("JSI") != null);
			WebView page = PanelPages.webView(app);
			Object jsi = shadowOf(page).getJavascriptInterface("JSI");
			String dns = panel.getSetting("dns2_1");

			// the page's backup button: the file comes from the panel over the channel
			call(app, jsi, "postAsync", "/action/configBackupGet", "{}", null, "backup");
			PanelPages.until(app, () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"backup\""));
			assertTrue(shadowOf(page).getLastEvaluatedJavascript(), shadowOf(page).getLastEvaluatedJavascript().contains("panel-backup.cfg"));
			File backup = newestFile(AppSession.context().getFilesDir());
			assertTrue(new String(Files.readAllBytes(backup.toPath())).contains("dns2_1=" + dns));

			// a change over the cloud, then the page's restore of the backup
			call(app, jsi, "post", "/action/setupPost", "{\"dns2_1\":\"9\"}");
			assertEquals("9", panel.getSetting("dns2_1"));
			call(app, jsi, "addUpload", backup);
			call(app, jsi, "postAsync", "/action/configRestorePost", "{\"filename\":\"" + backup.getName() + "\"}", backup.getName(), "restore");
			PanelPages.until(app, () -> dns.equals(panel.getSetting("dns2_1")));
		}
	}

	/** Calls the page's bridge as the page's script does: on the web view's bridge thread, not the UI thread. */
	private static void call(AppSession app, Object jsi, String name, Object... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++)
			types[i] = args[i] instanceof File ? File.class : String.class;
		Method method = jsi.getClass().getMethod(name, types);
		method.setAccessible(true);
		CompletableFuture<Object> call = CompletableFuture.supplyAsync(() -> {
			try {
				return method.invoke(jsi, args);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		PanelPages.until(app, call::isDone);
		call.get();
	}

	private static File newestFile(File dir) {
		File newest = null;
		for (File file : dir.listFiles())
			if (file.isFile() && (newest == null || file.lastModified() >= newest.lastModified()))
				newest = file;
		return newest;
	}
}
