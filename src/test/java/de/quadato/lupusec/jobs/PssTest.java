package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.Reference;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.SilentSenderBase;
import de.quadato.lupusec.core.adapter.pss.PSSAdapter_2_18N;
import de.quadato.lupusec.fragments.xt.pss.PssRow;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;

/**
 * The switches screen lists the panel's power switch, and its switch turns it on and off on the panel; the colour
 * light's hue symbol shows its colour controls, and a colour picked there reaches the light; the thermostat's row shows
 * the panel's status when the panel reports no auto mode; a command sent silently tells its caller that it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PssTest {

	private static final String SOCKET = "ZS:00c3d405", LIGHT = "ZS:00c3d40a", RADIATOR = "ZS:00c3d407";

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

			View light = rowOf(app.activity().contentFragment.getView(), LIGHT);
			ColorPickerView picker = light.findViewById(R.id.copHueColor);
			PanelPages.until(app, () -> light.findViewById(R.id.imgHue).isShown() && !picker.isShown());
			light.findViewById(R.id.imgHue).performClick();
			PanelPages.until(app, picker::isShown);
			// a touch on the wheel below its centre picks a violet at the light's brightness
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
				picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, picker.getWidth() / 2f, picker.getHeight() * 0.7f, 0));
			PanelPages.until(app, () -> app.panel.getHue(LIGHT) > 0 && app.panel.isSwitchedOn(LIGHT));
		}
	}

	@Test
	public void theThermostatRowShowsThePanelsStatusWithoutAnAutoMode() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			PanelPages.until(app, () -> SensorDataProvider.IsReady() && SensorDataProvider.IsPssGroupsReady());
			app.open("GotoPss", null);
			PanelPages.until(app, () -> rowOf(app.activity().contentFragment.getView(), RADIATOR) != null);
			PssRow row = rowOf(app.activity().contentFragment.getView(), RADIATOR);
			TextView status = row.findViewById(R.id.txtStatus);
			PanelPages.until(app, () -> status.getText().length() > 0);
			// as the row's binding calls it for a panel that reports no auto mode
			PssRow.SetThermostatStatus(row.findViewById(R.id.txtStatus), null, null, null, "Valve fault", (ISensorData) row.getTag());
			assertEquals("Valve fault", status.getText().toString());
		}
	}

	@Test
	public void aSilentSendTellsItsCallerThatItWasSent() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			// the callback's type is visible in the adapter's package only
			Class<?> type = Class.forName("de.quadato.lupusec.core.adapter.pss.SilentSender$SuccessCallback");
			List<Object> results = new CopyOnWriteArrayList<>();
			Object callback = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> results.add(args[0]));
			Object pss = AdapterManager.GetPSSAdapter();
			PSSAdapter_2_18N.class.getMethod("sendDataSilently", String.class, String.class, type)
					.invoke(pss, "/action/deviceSwitchPSSPost", "id=" + SOCKET + "&switch=1", callback);
			PSSAdapter_2_18N.class.getMethod("sendDataSilently", String.class, String.class, SilentSenderBase.Mode.class, type)
					.invoke(pss, "/action/deviceSwitchPSSPost", "id=" + SOCKET + "&switch=1", SilentSenderBase.Mode.Default, callback);
			PanelPages.until(app, () -> results.size() == 2);
			assertEquals(Arrays.asList(true, true), results);
			Reference.reachabilityFence(callback); // the sender holds it weakly
		}
	}

	/** The switch in the power switch's row. */
	private static SwitchButton switchOf(View view) {
		PssRow row = rowOf(view, SOCKET);
		return row == null ? null : find(row);
	}

	private static PssRow rowOf(View view, String id) {
		if (view instanceof PssRow && id.equals(((PssRow) view).getSensorId()))
			return (PssRow) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				PssRow found = rowOf(((ViewGroup) view).getChildAt(i), id);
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
