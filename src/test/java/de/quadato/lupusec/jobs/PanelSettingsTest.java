package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.lupusec.AppSession;

/** A19 (on the LAN): a panel settings page opened from the menu saves a setting with the credentials and token the app hands it. */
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
}
