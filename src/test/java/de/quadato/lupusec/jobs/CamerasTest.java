package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.camera.CamType;
import de.quadato.common.views.mjpgcamview.XTCamView;
import de.quadato.common.wizard.WizardFragment;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.xt.camera.CameraEditFragment;
import de.quadato.lupusec.fragments.xt.camera.wizard.CamWizardDiscovery;
import de.quadato.lupusec.fragments.xt.camera.wizard.CamWizardName;
import de.quadato.lupusec.fragments.xt.camera.wizard.CamWizardUrl;

/**
 * A22: the cameras screen shows a frame of the panel's camera stream; the edit screen saves a camera on the panel; the
 * camera wizard goes on to its next page with Next.
 */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest {

	@Test
	public void theCameraScreenShowsAFrameOfTheStream() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoCameras", null);
			PanelPages.until(app, () -> {
				XTCamView view = camView(app.activity().contentFragment.getView());
				return view != null && view.getDrawable() != null;
			});
		}
	}

	@Test
	public void theEditScreenSavesTheCamera() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoCameraEdit", "0");
			PanelPages.until(app, () -> app.activity().contentFragment instanceof CameraEditFragment
					&& "Entrance camera".equals(((TextView) app.activity().findViewById(R.id.txbName)).getText().toString()));
			CameraEditFragment edit = (CameraEditFragment) app.activity().contentFragment;
			((TextView) app.activity().findViewById(R.id.txbName)).setText("Garden camera");
			edit.applyFormToCamera();
			edit.save();
			PanelPages.until(app, () -> "Garden camera".equals(app.panel.getCameraValue("name1")));
			assertEquals("1", app.panel.getCameraValue("found1"));
		}
	}

	@Test
	public void theWizardGoesOnWithNext() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoCameraWizard", "0");
			PanelPages.until(app, () -> shown(app) instanceof CamWizardDiscovery && app.activity().getWindow().getDecorView().findViewWithTag(CamType.Other) != null);
			app.activity().getWindow().getDecorView().findViewWithTag(CamType.Other).performClick();
			PanelPages.until(app, () -> shown(app) instanceof CamWizardName);
			((TextView) shown(app).getView().findViewById(R.id.txbName)).setText("Garden camera");
			shown(app).getView().findViewById(R.id.btnNext).performClick();
			PanelPages.until(app, () -> shown(app) instanceof CamWizardUrl);
		}
	}

	/** The page the wizard's pager shows. */
	private static Fragment shown(AppSession app) {
		ViewPager pager = app.activity().findViewById(R.id.viewPager);
		return pager == null || pager.getAdapter() == null ? null : ((WizardFragment.WizardFragmentStatePagerAdapter) pager.getAdapter()).getCurrentPage();
	}

	private static XTCamView camView(View view) {
		if (view instanceof XTCamView)
			return (XTCamView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				XTCamView found = camView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
