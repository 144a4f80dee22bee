/*
 * Each test opens a logged-in app session with AppSession.loggedIn, which try-with-resources
 * closes, and checks both sides: the panel through app.panel and the screen through the activity's
 * views. The choose and row helpers drive the arm-mode rows, finding an area's row by its tag
 * inside armModeLayout. Waits use app.waitFor, or PanelPages.until where a change only arrives
 * through the app's polling on delayed main-looper messages.
 */
package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.quadato.common.Strings;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.profilelist.ProfileListFragment;

/**
 * Home shows both areas, arms, sets home and disarms an area through its own area rows (the panel's mode
 * changes), refuses arming with an open door and lists that door, shows the panel's unread messages and closes one
 * (the panel marks it read), and logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeArmsSetsHomeAndDisarmsAnAreaOnThePanel() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			choose(app, "AREA1", R.id.imbFullArm);
			// Full arm sets the panel's area mode to 1, as Home 1 sets 2 and disarm sets 0 below.
			app.waitFor(() -> app.panel.getAreaMode(1) == 1);
			choose(app, "AREA2", R.id.imbHome1);
			app.waitFor(() -> app.panel.getAreaMode(2) == 2);
			choose(app, "AREA1", R.id.imbDisarm);
			app.waitFor(() -> app.panel.getAreaMode(1) == 0);
			// Area 2 still holds its Home 1 mode 2, so disarming area 1 changed only its own area.
			assertEquals(2, app.panel.getAreaMode(2));
		}
	}

	@Test
	public void armingWithAnOpenDoorIsRefused() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			// The contact opened here is the door the list later shows as "Front door".
			app.panel.setContactOpen("RF:00a1b201", true);
			choose(app, "AREA1", R.id.imbFullArm);
			app.waitForText(Strings.Get(R.string.xt_arm_failed_message));
			// The refusal leaves the panel's area 1 disarmed, at mode 0.
			assertEquals(0, app.panel.getAreaMode(1));
			// and home lists the open door under its open-sensors button
			View openSensors = app.activity().findViewById(R.id.btl_CurrentlyOpenSensors);
			app.waitFor(openSensors::isEnabled);
			openSensors.performClick();
			ViewGroup rows = app.activity().findViewById(R.id.expanderLayout);
			// Exactly one row is expected, so only the opened door may be listed.
			app.waitFor(() -> rows.isShown() && rows.getChildCount() == 1
					&& "Front door".equals(((TextView) rows.getChildAt(0).findViewById(R.id.txtName)).getText().toString()));
		}
	}

	@Test
	public void homeShowsTheUnreadMessagesClosesOneAndLogsOut() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			TextView count = app.activity().findViewById(R.id.txtNumMessages);
			// Compares the panel's count as text with home's label, for example 3 against "3".
			BooleanSupplier panelsCount = () -> String.valueOf(app.panel.getUnreadMessageCount()).equals(count.getText().toString());
			app.waitFor(panelsCount);
			app.panel.setContactOpen("RF:00a1b201", true); // the panel's list changes: a new message
			// PanelPages.until is needed here because the new message reaches home only through
			// the app's polling.
			PanelPages.until(app, panelsCount);
			// Taken once both counts agree, so the list size and the count after closing use the
			// same number: for 3 unread, 3 rows, then 2.
			int unread = app.panel.getUnreadMessageCount();
			app.activity().findViewById(R.id.messageBar).performClick();
			ViewGroup messages = app.activity().findViewById(R.id.messageDetails);
			app.waitFor(() -> messages.isShown() && messages.getChildCount() == unread);
			messages.getChildAt(0).findViewById(R.id.closePart).performClick();
			app.waitFor(() -> messages.getChildCount() == unread - 1 && app.panel.getUnreadMessageCount() == unread - 1);

			app.open("Logout", "");
			app.waitFor(() -> app.activity().contentFragment instanceof ProfileListFragment);
			assertFalse(ProfilesManager.IsLoggedIn());
			// HasInstance is checked first, so GetInstance is called only when a provider exists;
			// a provider that remains must be stopped.
			assertFalse(SensorDataProvider.HasInstance() && SensorDataProvider.GetInstance().isStarted());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homesArmStateIconShowsTheAreasStateColour() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			ImageView icon = app.activity().findViewById(R.id.imgArmState);
			// The tag must be the very same state object (==), which shows the icon was last set
			// for the current area 1 state.
			app.waitFor(() -> SensorDataProvider.GetArea1State() != null && icon.getTag() == SensorDataProvider.GetArea1State());
			int colour = ContextCompat.getColor(app.activity(), SensorDataProvider.GetArea1State().getColor());
			// Draws the drawable offscreen at 48 by 48; the NATIVE graphics mode makes it render
			// real pixels to inspect.
			Bitmap drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
			icon.getDrawable().setBounds(0, 0, 48, 48);
			icon.getDrawable().draw(new Canvas(drawn));
			int[] pixels = new int[48 * 48];
			drawn.getPixels(pixels, 0, 48, 0, 0, 48, 48);
			// Passes if any pixel exactly equals the state's colour.
			assertTrue("the icon is tinted in the state's colour", IntStream.of(pixels).anyMatch(pixel -> pixel == colour));
		}
	}

	/** Opens the arm-mode rows with home's arm-mode button and taps a state in the area's row. */
	private static void choose(AppSession app, String area, int state) {
		// Waits until home knows area 1's state before pressing the button.
		app.waitFor(() -> SensorDataProvider.GetArea1State() != null);
		app.views(R.id.btl_ArmMode).get(0).performLongClick(); // the long press always lists area 2
		app.waitFor(() -> row(app, area) != null);
		// The state button is looked up inside the area's row, so the same id in the other area's
		// row is not tapped.
		row(app, area).findViewById(state).performClick();
		app.idle();
	}

	private static View row(AppSession app, String area) {
		ViewGroup rows = app.activity().findViewById(R.id.armModeLayout);
		// Null while the rows layout is absent, which lets row serve as a waitFor condition.
		return rows == null ? null : rows.findViewWithTag(area);
	}
}
