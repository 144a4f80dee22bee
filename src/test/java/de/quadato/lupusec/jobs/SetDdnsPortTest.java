/*
 * Checks the port prompt at login. A profile with port -1 is saved and the app is launched until
 * SetDdnsPortFragment shows. A wrong port is then entered and must be refused, leaving the
 * profile's port unchanged. Next the panel's real port is entered, and the login must go on to
 * home with that port stored in the default profile. The last test follows the hint text's
 * clickable span to the DDNS page.
 */
package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.DdnsWebFragment;
import de.quadato.lupusec.fragments.xt.SetDdnsPortFragment;

/** A panel profile without a port asks for it at login; a port the panel answers on is stored and the login goes on to home, another is refused. */
@RunWith(RobolectricTestRunner.class)
public class SetDdnsPortTest {

	@Test
	public void theEnteredPortIsCheckedStoredAndLoggedInWith() throws Exception {
		try (AppSession app = AppSession.withPanelProfile(AppSession.PASSWORD)) {
			// Port -1 is what sends the login to the port screen, and saving it makes the launch
			// read it back.
			app.profile.setPort(-1);
			ProfilesManager.Save(AppSession.context());
			app.launch();
			app.waitFor(() -> app.activity().contentFragment instanceof SetDdnsPortFragment);
			EditText port = app.activity().findViewById(R.id.edtPort);

			// Picks a port that is surely wrong: if the panel is on 1 this enters 2, otherwise it
			// enters 1.
			port.setText(String.valueOf(app.panel.getPort() == 1 ? 2 : 1));
			port.onEditorAction(EditorInfo.IME_ACTION_DONE);
			// The field is enabled again once the check has ended. Only then can the test show
			// that the screen stayed and the port was not stored.
			app.waitFor(port::isEnabled);
			assertTrue(app.activity().contentFragment instanceof SetDdnsPortFragment);
			assertEquals(-1, app.profile.getPort());

			port.setText(String.valueOf(app.panel.getPort()));
			port.onEditorAction(EditorInfo.IME_ACTION_DONE);
			app.waitFor(() -> app.activity().getBackstack().contains("GotoHome")); // the port screen leaves the back stack empty
			// Read through ProfilesManager, so this checks the stored default profile and not only
			// the session's copy.
			assertEquals(app.panel.getPort(), ProfilesManager.GetDefaultProfile().getPort());
		}
	}

	@Test
	public void theHintsLinkOpensTheDdnsPage() throws Exception {
		try (AppSession app = AppSession.withPanelProfile(AppSession.PASSWORD)) {
			app.profile.setPort(-1);
			ProfilesManager.Save(AppSession.context());
			app.launch();
			app.waitFor(() -> app.activity().contentFragment instanceof SetDdnsPortFragment);
			// Takes the first ClickableSpan in the hint's styled text and fires its onClick
			// directly on the hint.
			TextView hint = app.activity().findViewById(R.id.txtHinweis);
			((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(hint);
			app.waitFor(() -> app.activity().contentFragment instanceof DdnsWebFragment);
		}
	}
}
