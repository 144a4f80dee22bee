package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.quadato.common.InitialSettings;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.dialogs.InformationDialogFragment;
import de.quadato.common.dialogs.LupusDialogFragment;
import de.quadato.common.dialogs.OkCancelDialogFragment;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.dialogs.PermissionsSummaryDialogFragment;
import de.quadato.lupusec.dialogs.PirImageDialog;
import de.quadato.lupusec.dialogs.ReleaseNotesDialogFragment;

/**
 * The start-up dialogs. The first start of a new version shows its release notes over home; OK closes them, and
 * the next start of the same version shows them no more. A PIR camera's last capture opens in the image dialog. (The
 * push disclaimer and the rating prompt show only where MiscUtil.IsLupus() holds, which this build's first-commit code
 * sets false.) A tap on a dialog's panel leaves it open, one on the dim layer around it cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest {

	private static final String PIR_CAMERA = "RF:00a1b209";

	@Test
	public void releaseNotesShowOncePerVersion() throws Exception {
		InitialSettings.SetLastRunVersion("3.0.0");
		try (AppSession app = AppSession.loggedIn()) {
			app.waitFor(() -> app.activity().dialogFragment instanceof ReleaseNotesDialogFragment);
			assertTrue(app.screenText().contains(ReleaseConfig.VERSION_NAME));
			assertEquals(ReleaseConfig.VERSION_NAME, InitialSettings.GetLastRunVersion());
			app.activity().findViewById(R.id.dialogOk).performClick();
			app.waitFor(() -> app.activity().dialogFragment == null);

			app.controller().pause().stop().restart().start().resume();
			app.idle();
			assertFalse(app.activity().dialogFragment instanceof ReleaseNotesDialogFragment);
		}
	}

	@Test
	public void thePirCamerasLastCaptureOpensInTheImageDialog() throws Exception {
		InitialSettings.SetLastRunVersion(ReleaseConfig.VERSION_NAME); // no release notes in the one dialog slot
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoSensorStatus", PIR_CAMERA);
			PanelPages.until(app, () -> SensorDataProvider.GetLastImage(PIR_CAMERA) != null && app.activity().findViewById(R.id.txtDate) != null
					&& ((TextView) app.activity().findViewById(R.id.txtDate)).getText().length() > 0);
			app.activity().findViewById(R.id.imbShowImageFullscreen).performClick();
			PanelPages.until(app, () -> app.activity().dialogFragment instanceof PirImageDialog);
		}
	}

	@Test
	public void aTapOnTheDialogsPanelLeavesItOpenOneOnTheDimLayerClosesIt() throws Exception {
		InitialSettings.SetLastRunVersion(ReleaseConfig.VERSION_NAME);
		try (AppSession app = AppSession.loggedIn()) {
			for (Runnable show : new Runnable[] {() -> ReleaseNotesDialogFragment.ShowDialog(true), () -> InformationDialogFragment.ShowDialog("Attention", "armed"),
					() -> LupusDialogFragment.Show(new OkCancelDialogFragment().setTitle("Reset")), PermissionsSummaryDialogFragment::ShowDialog}) {
				show.run();
				app.waitFor(() -> app.activity().dialogFragment != null && app.activity().dialogFragment.getView() != null
						&& app.activity().dialogFragment.getView().findViewById(R.id.title).getHeight() > 0);
				View dim = app.activity().dialogFragment.getView(), title = dim.findViewById(R.id.title);
				tap(app, title, title.getWidth() / 2f, title.getHeight() / 2f);
				assertNotNull(app.activity().dialogFragment);
				tap(app, dim, dim.getWidth() / 2f, 1);
				app.waitFor(() -> app.activity().dialogFragment == null);
			}
		}
	}

	/** A tap on the OK/Cancel dialog's dim layer, or back, cancels it and tells the listener that waits for its answer. */
	@Test
	public void aTapOnTheDimLayerOrBackCancelsTheOkCancelDialogAndTellsItsListener() throws Exception {
		InitialSettings.SetLastRunVersion(ReleaseConfig.VERSION_NAME);
		try (AppSession app = AppSession.loggedIn()) {
			for (boolean back : new boolean[] {false, true}) {
				List<String> outcomes = new ArrayList<>();
				LupusDialogFragment.Show(new OkCancelDialogFragment().setTitle("Reset").setOkCancelListener(new OkCancelDialogFragment.OnOkCancelClickListener() {
					@Override
					public void onCancel() {
						outcomes.add("cancel");
					}

					@Override
					public void onOk() {
						outcomes.add("ok");
					}
				}));
				app.waitFor(() -> app.activity().dialogFragment != null && app.activity().dialogFragment.getView() != null
						&& app.activity().dialogFragment.getView().findViewById(R.id.title).getHeight() > 0);
				View dim = app.activity().dialogFragment.getView();
				if (back)
					app.activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				else
					tap(app, dim, dim.getWidth() / 2f, 1);
				app.waitFor(() -> app.activity().dialogFragment == null);
				assertEquals(back ? "back" : "tap", Collections.singletonList("cancel"), outcomes);
			}
		}
	}

	private static void tap(AppSession app, View view, float x, float y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			app.activity().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0));
		app.idle();
	}
}
