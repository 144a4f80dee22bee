package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.Reference;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.InitialSettings;
import de.quadato.common.ReleaseConfig;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.pssgroup.PSSGroupAdapter_2_18N;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.xt.pssgroup.PssGroupFragment;
import de.quadato.lupusec.fragments.xt.pssgroup.PssGroupRow;

/**
 * The groups screen lists the panel's groups, and a group's on button switches every member on the panel; an open
 * row's rename box shows a typed name whole, and a rename leaves the groups' kinds; a member's edit screen lists its
 * group; a command sent silently tells its caller that it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PssGroupTest {

	@Test
	public void theOnButtonSwitchesTheWholeGroup() throws Exception {
		InitialSettings.SetLastRunVersion(ReleaseConfig.VERSION_NAME); // no release notes to take the back key
		try (AppSession app = AppSession.loggedIn()) {
			assertFalse(app.panel.isSwitchedOn("ZS:00c3d405"));
			PanelPages.until(app, () -> SensorDataProvider.IsReady() && SensorDataProvider.IsPssGroupsReady());
			app.open("GotoPssGroups", null);
			PanelPages.until(app, () -> lights(app) != null && lights(app).findViewById(R.id.imbExecuteGroupOn).isShown()); // as a user sees it
			lights(app).findViewById(R.id.imbExecuteGroupOn).performClick();
			PanelPages.until(app, () -> app.panel.isSwitchedOn("ZS:00c3d405"));
			PssGroupRow row = (PssGroupRow) lights(app);
			row.setExpanded(true);
			row.findViewById(R.id.imbEditGroup).performClick();
			TextView box = row.findViewById(R.id.edtGroupName);
			box.setText("Living room lights");
			app.idle();
			assertTrue(box.getWidth() - box.getTotalPaddingLeft() - box.getTotalPaddingRight() >= box.getPaint().measureText("Living room lights"));
			app.activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // back leaves the rename
			assertFalse(row.isEditing());
			// a group holds one kind of device: the socket's edit screen lists its row in "Lights"
			app.open("GotoSensorEdit", "ZS:00c3d405");
			PanelPages.until(app, () -> app.views(R.id.imbDeleteGroup).stream().anyMatch(delete -> "Lights".equals(
					((View) delete.getParent()).<TextView>findViewById(R.id.txtGroupName).getText().toString())));
		}
	}

	@Test
	public void aGroupWhoseOnlyMemberIsDeletedLeavesTheScreen() throws Exception {
		InitialSettings.SetLastRunVersion(ReleaseConfig.VERSION_NAME);
		try (AppSession app = AppSession.loggedIn()) {
			PanelPages.until(app, () -> SensorDataProvider.IsReady() && SensorDataProvider.IsPssGroupsReady());
			app.open("GotoPssGroups", null);
			PanelPages.until(app, () -> row(app, 2) != null); // "Dimmers", which holds the dimmer alone
			app.panel.removeDevice("ZS:00c3d406"); // deleted on the panel: its group is empty
			PanelPages.until(app, () -> row(app, 2) == null);
		}
	}

	@Test
	public void aRenamedGroupLeavesTheOtherGroupsKinds() throws Exception {
		InitialSettings.SetLastRunVersion(ReleaseConfig.VERSION_NAME);
		try (AppSession app = AppSession.loggedIn()) {
			PanelPages.until(app, () -> SensorDataProvider.IsReady() && SensorDataProvider.IsPssGroupsReady());
			app.open("GotoPssGroups", null);
			PanelPages.until(app, () -> lights(app) != null);
			PssGroupRow row = (PssGroupRow) lights(app);
			row.setExpanded(true);
			row.findViewById(R.id.imbEditGroup).performClick();
			row.<TextView>findViewById(R.id.edtGroupName).setText("Living room lights");
			row.findViewById(R.id.imbEditGroup).performClick(); // a second tap commits the name
			PanelPages.until(app, () -> "Living room lights".equals(app.panel.getGroupName(1)));
			assertEquals("76", app.panel.getGroupType(2)); // "Shutters" still holds shutters
		}
	}

	@Test
	public void aSilentSendTellsItsCallerThatItWasSent() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			// the callback's type is visible in the adapter's package only
			Class<?> type = Class.forName("de.quadato.lupusec.core.adapter.pssgroup.SilentSender$SuccessCallback");
			List<Object> results = new CopyOnWriteArrayList<>();
			Object callback = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> results.add(args[0]));
			PSSGroupAdapter_2_18N.class.getMethod("sendDataSilently", String.class, String.class, type)
					.invoke(AdapterManager.GetPSSGroupAdapter(), "/action/haExecutePost", "exec=g%3D1%26switch%3D1", callback);
			PanelPages.until(app, () -> results.size() == 1);
			assertEquals(true, results.get(0));
			Reference.reachabilityFence(callback); // the sender holds it weakly
		}
	}

	/** The row of the group with the given index, or null. */
	private static View row(AppSession app, int index) {
		if (app.activity().contentFragment instanceof PssGroupFragment)
			for (PssGroupRow row : ((PssGroupFragment) app.activity().contentFragment).rows.values())
				if (row.getGroupIndex() == index)
					return row;
		return null;
	}

	/** The row of the group "Lights" (group 1). */
	private static View lights(AppSession app) {
		return row(app, 0);
	}
}
