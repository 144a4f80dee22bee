package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.lupusec.AppSession;

/** The scenes screen shows the panel's scene page, which applies a scene with the credentials and token the app hands it. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

	@Test
	public void theScenePageAppliesAScene() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			WebView page = PanelPages.openPage(app, "GotoScenes", null, "scene");
			PanelPages.postAsPage(app, page, "sceneApplyPost", "scene=2");
			assertEquals(80, app.panel.getLevel("ZS:00c3d406"));
		}
	}
}
