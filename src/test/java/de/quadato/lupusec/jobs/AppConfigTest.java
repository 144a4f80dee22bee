package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import de.quadato.common.types.ArmState;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.XTAppConfig;
import de.quadato.common.views.gridlayout.GridLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.xt.appconfig.AppConfigFragment;
import de.quadato.lupusec.fragments.xt.appconfig.ArmStateRowView;

/**
 * A24: the per-profile app config. Its tutorial runs once; leaving with unsaved changes asks first: confirming saves a
 * checked arm-state tile, a changed menu order and an option to the profile's dashboard, menu and app config, and
 * declining keeps the old config.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	@Test
	public void tilesMenuOrderAndOptionsAreSavedToTheProfile() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			AppConfigFragment config = openPastTheTutorial(app);
			assertFalse(((XTAppConfig) SettingsManager.GetActiveAppConfig()).getShowTutorial());

			ArmStateRowView armTile = armStateRow(app, "AREA1" + ArmState.Arm);
			assertFalse(armTile.isChecked());
			armTile.findViewById(R.id.btlCheck).performClick();
			String first = SettingsManager.GetActiveMenuConfig().get(0).getAction();
			String second = SettingsManager.GetActiveMenuConfig().get(1).getAction();
			config.onCellsSwapped((GridLayout) app.activity().findViewById(R.id.menuList), 0, 1);
			SwitchButton keepScreenOn = app.activity().findViewById(R.id.swiKeepScreenOn);
			boolean keptOn = keepScreenOn.isChecked();
			keepScreenOn.setChecked(!keptOn);

			// back asks first; confirming saves, and the screen is left once the save has finished
			assertTrue(config.onBackKeyPressed());
			app.idle();
			app.activity().findViewById(R.id.btnConfirmSave).performClick();
			app.waitFor(() -> "GotoHome".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
			assertEquals(second, SettingsManager.GetActiveMenuConfig().get(0).getAction());
			assertEquals(first, SettingsManager.GetActiveMenuConfig().get(1).getAction());
			assertTrue(SettingsManager.GetActiveDashboardConfig().contains("AREA1" + ArmState.Arm));
			assertEquals(!keptOn, ((XTAppConfig) SettingsManager.GetActiveAppConfig()).getKeepScreenOn());
		}
	}

	@Test
	public void leavingWithUnsavedChangesAsksAndDecliningKeepsTheOldConfig() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			openPastTheTutorial(app);
			armStateRow(app, "AREA2" + ArmState.Disarm).findViewById(R.id.btlCheck).performClick();

			assertTrue("back left the screen with unsaved changes", app.activity().contentFragment.onBackKeyPressed());
			app.idle();
			View decline = app.activity().findViewById(R.id.btnDeclineSave);
			assertEquals(View.VISIBLE, decline.getVisibility());
			decline.performClick();
			app.waitFor(() -> "GotoHome".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
			assertFalse(SettingsManager.GetActiveDashboardConfig().contains("AREA2" + ArmState.Disarm));
		}
	}

	/** The first visit runs the tutorial; its last step reopens the screen without it. */
	private static AppConfigFragment openPastTheTutorial(AppSession app) {
		app.open("GotoAppConfig", "");
		app.waitFor(() -> app.activity().contentFragment instanceof AppConfigFragment);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		for (int step = 0; step < 5 && app.activity().findViewById(R.id.tutorialLayout).getVisibility() == View.VISIBLE; step++) {
			app.activity().findViewById(R.id.tutorialLayout).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		app.waitFor(() -> app.activity().contentFragment instanceof AppConfigFragment
				&& app.activity().findViewById(R.id.tutorialLayout).getVisibility() != View.VISIBLE);
		return (AppConfigFragment) app.activity().contentFragment;
	}

	private static ArmStateRowView armStateRow(AppSession app, String id) {
		ArmStateRowView row = find(app.activity().findViewById(R.id.armStateContainer), id);
		assertNotNull("no row " + id, row);
		return row;
	}

	private static ArmStateRowView find(View view, String id) {
		if (view instanceof ArmStateRowView && id.equals(((ArmStateRowView) view).getArmStateId()))
			return (ArmStateRowView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ArmStateRowView found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}
}
