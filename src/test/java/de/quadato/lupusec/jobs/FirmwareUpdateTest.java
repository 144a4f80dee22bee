package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.InitialSettings;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.dialogs.FirmwareUpdateDialogFragment;
import de.quadato.lupusec.fragments.FirmwareUpdateFragment;

/**
 * When the panel's firmware server offers a newer firmware, the check reports it, the offer dialog's OK opens the
 * update, whose screen shows its state under the chart, and the update runs on the panel. This brand
 * (MiscUtil.IsEEsec()) leaves home's firmware button unwired, so the dialog is shown here as home's button shows it,
 * with home's listener action.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

	@Test
	public void confirmingTheOfferedFirmwareStartsTheUpdate() throws Exception {
		try (AppSession app = AppSession.withPanelProfile(AppSession.PASSWORD)) {
			app.panel.offerFirmware("0.1.3.5B");
			InitialSettings.SetLastRunVersion(ReleaseConfig.VERSION_NAME); // no release notes: the app shows one dialog at a time
			app.launch();
			PanelPages.until(app, SensorDataProvider::IsNewFirmwareAvailable);
			assertEquals("0.1.3.5B", String.valueOf(SensorDataProvider.NewestFirmwareVersion()).replaceAll(".* ", ""));
			FirmwareUpdateDialogFragment.ShowDialog(new FirmwareUpdateDialogFragment.OnUpdateCancelClickListener() {
				@Override
				public void onUpdate() {
					EventBus.getDefault().post(new FragmentInteractionEvent("GotoFirmwareUpdate"));
				}

				@Override
				public void onCancel() {
				}
			}, ProfilesManager.GetFirmwareVersion(), SensorDataProvider.NewestFirmwareVersion());
			PanelPages.until(app, () -> dialog(app) != null && dialog(app).getView() != null);
			dialog(app).getView().findViewById(R.id.btnOk).performClick();
			PanelPages.until(app, () -> app.activity().contentFragment instanceof FirmwareUpdateFragment);
			app.idle();
			assertTrue(app.activity().findViewById(R.id.txtloadingState).getHeight() > 0); // the state text below the chart
			PanelPages.until(app, () -> "0.1.3.5B".equals(app.panel.getFirmware()));
			assertEquals("0.1.3.5B", app.panel.getFirmware());
			// The app waits 100 s for the panel's restart, then checks again and logs in anew; left running, that login
			// lands in whatever test runs then. The wait is taken as over, and the test ends when the app is home again.
			FirmwareUpdateFragment update = (FirmwareUpdateFragment) app.activity().contentFragment;
			PanelPages.until(app, update::isUpdateRunning);
			update.startTime.addAndGet(-100000);
			PanelPages.until(app, () -> "GotoHome".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
		}
	}

	private static Fragment dialog(AppSession app) {
		for (Fragment fragment : app.activity().getSupportFragmentManager().getFragments())
			if (fragment instanceof FirmwareUpdateDialogFragment)
				return fragment;
		return null;
	}
}
