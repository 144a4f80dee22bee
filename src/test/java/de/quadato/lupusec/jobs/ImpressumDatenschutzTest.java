package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.datenschutz.DatenschutzFragment;
import de.quadato.lupusec.fragments.impressum.ImpressumFragment;

/** The imprint lists the libraries with their copyright lines; the privacy page opened from the menu reads without the first-run buttons. */
@RunWith(RobolectricTestRunner.class)
public class ImpressumDatenschutzTest {

	@Test
	public void imprintAndPrivacyPagesShowTheirTextsAndGoBack() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoImpressum", "");
			app.waitFor(() -> app.activity().contentFragment instanceof ImpressumFragment);
			String text = app.screenText();
			assertTrue(text, text.contains("Imprint"));
			assertTrue(text, text.contains("EventBus 3.1.1"));
			// the copyright line is formatted from the year and the owner
			assertTrue(text, text.contains("© 2016 The Apache Software Foundation"));

			app.open("GotoDatenschutz", "");
			app.waitFor(() -> app.activity().contentFragment instanceof DatenschutzFragment);
			assertTrue(app.screenText().contains("Privacy policy"));
			assertEquals(View.GONE, app.activity().findViewById(R.id.btnAccept).getVisibility());
			assertEquals(View.GONE, app.activity().findViewById(R.id.btnDecline).getVisibility());

			app.open("GoBackwards", "");
			app.waitFor(() -> app.activity().contentFragment instanceof ImpressumFragment);
		}
	}
}
