package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import de.quadato.lupusec.AppSession;

/**
 * The panel's web interface opens on the panel's login page, and that page acts on the panel with the credentials
 * and token the app hands it; the shop page is loaded from the panel with the profile's authorization, which the panel
 * accepts; the generic page loads the address it is opened with.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Test
	public void theWebInterfaceOpensThePanelLoginAndItsPageArmsWithTheAppsCredentials() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			String base = "http://127.0.0.1:" + app.panel.getPort();
			app.open("GotoWebInterface", "");
			PanelPages.until(app, () -> PanelPages.webView(app) != null
					&& (base + "/action/login").equals(shadowOf(PanelPages.webView(app)).getLastLoadedUrl()));

			PanelPages.postAsPage(app, PanelPages.webView(app), "panelCondPost", "area=1&mode=1");
			assertEquals(1, app.panel.getAreaMode(1));
		}
	}

	@Test
	public void theShopLoadsWithTheProfilesAuthorizationAndTheGenericPageItsAddress() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			String shop = "http://127.0.0.1:" + app.panel.getPort() + "/setting/get.htm?page=shop";
			app.open("GotoWebShop", "");
			PanelPages.until(app, () -> PanelPages.webView(app) != null
					&& shop.equals(shadowOf(PanelPages.webView(app)).getLastLoadedUrl()));
			Map<String, String> headers = shadowOf(PanelPages.webView(app)).getLastAdditionalHttpHeaders();
			assertNotNull("the shop was loaded without authorization", headers);
			HttpURLConnection page = (HttpURLConnection) new URL(shop).openConnection();
			page.setRequestProperty("Authorization", headers.get("Authorization"));
			assertEquals(200, page.getResponseCode());

			String news = "http://127.0.0.1:" + app.panel.getPort() + "/news.htm";
			app.open("GotoGenericWebsite", news);
			PanelPages.until(app, () -> {
				WebView view = PanelPages.webView(app);
				return view != null && news.equals(shadowOf(view).getLastLoadedUrl());
			});
		}
	}

	/** A page in the app's web view that asks for the camera and the microphone gets neither. */
	@Test
	public void aPageAskingForTheCameraAndMicrophoneGetsNeither() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			WebView view = PanelPages.openPage(app, "GotoWebShop", "", "shop");
			List<String> granted = new ArrayList<>();
			boolean[] denied = {false};
			shadowOf(view).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
				@Override
				public Uri getOrigin() {
					return Uri.parse("https://shop.example/");
				}

				@Override
				public String[] getResources() {
					return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
				}

				@Override
				public void grant(String[] resources) {
					granted.addAll(Arrays.asList(resources));
				}

				@Override
				public void deny() {
					denied[0] = true;
				}
			});
			assertEquals(new ArrayList<String>(), granted);
			assertTrue(denied[0]);
		}
	}

	/** A file page in the app's web view may not read other origins. */
	@Test
	public void aFilePageInTheWebViewMayNotReadOtherOrigins() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			assertFalse(PanelPages.openPage(app, "GotoWebShop", "", "shop").getSettings().getAllowUniversalAccessFromFileURLs());
		}
	}
}
