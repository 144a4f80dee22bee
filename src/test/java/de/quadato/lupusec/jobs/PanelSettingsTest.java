package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import de.quadato.common.p2p.IceConnectionManager;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.lupusec.AppSession;
import standin.panel.PanelCloud;
import standin.panel.PanelServer;

/**
 * A panel settings page opened from the menu saves a setting with the credentials and token the app hands it (on
 * the LAN); in cloud mode, after home's channels are up, its backup and restore files go over ICE and KCP to the
 * panel's peer-to-peer side.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelSettingsTest {

	@Test
	public void theNetworkPageSavesASetting() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			WebView page = PanelPages.openPage(app, "GotoSettings", "NETWORK", "network");
			PanelPages.postAsPage(app, page, "setupPost", "dns2_1=9&dns2_2=9&dns2_3=9&dns2_4=9");
			assertEquals("9", app.panel.getSetting("dns2_1"));
		}
	}

	@Test
	public void inCloudModeTheBackupComesOverThePeerToPeerChannelAndTheRestoreGoesBack() throws Exception {
		PanelServer panel = PanelServer.start(0, AppSession.USER, AppSession.PASSWORD);
		PanelCloud cloud = CloudLoginTest.startCloud(panel);
		try (AppSession app = AppSession.withProfile(CloudLoginTest.cloudProfile(AppSession.PASSWORD)).launch()) {
			// home first: its command and camera channels up (their KCP clients running) before the file channel
			app.waitFor(() -> ProfilesManager.IsLoggedIn() && "GotoHome".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction())
					&& IceConnectionManager.HasCameraChannel());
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
		} finally {
			CloudLoginTest.stopCloud(cloud);
			panel.stop();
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
