package de.quadato.lupusec.jobs;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.xt.pss.PssRow;

/** A15: the switches screen lists the panel's power switch, and its switch turns it on and off on the panel. */
@RunWith(RobolectricTestRunner.class)
public class PssTest {

	private static final String SOCKET = "ZS:00c3d405";

	@Test
	public void theRowSwitchTurnsThePowerSwitchOnAndOff() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			PanelPages.until(app, () -> SensorDataProvider.IsReady() && SensorDataProvider.IsPssGroupsReady());
			app.open("GotoPss", null);
			PanelPages.until(app, () -> switchOf(app.activity().contentFragment.getView()) != null);
			switchOf(app.activity().contentFragment.getView()).performClick();
			PanelPages.until(app, () -> app.panel.isSwitchedOn(SOCKET));
			PanelPages.until(app, () -> switchOf(app.activity().contentFragment.getView()).isChecked());
			switchOf(app.activity().contentFragment.getView()).performClick();
			PanelPages.until(app, () -> !app.panel.isSwitchedOn(SOCKET));
		}
	}

	/** The switch in the power switch's row. */
	private static SwitchButton switchOf(View view) {
		if (view instanceof PssRow && SOCKET.equals(((PssRow) view).getSensorId()))
			return find((ViewGroup) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SwitchButton found = switchOf(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static SwitchButton find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof SwitchButton && child.getVisibility() == View.VISIBLE)
				return (SwitchButton) child;
			if (child instanceof ViewGroup) {
				SwitchButton found = find((ViewGroup) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
