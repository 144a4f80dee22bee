package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.core.adapter.automation.expression.ExpressionSummand;
import de.quadato.lupusec.core.adapter.automation.expression.ExpressionValue;

/**
 * The automation screen shows the panel's rule page, which saves a rule with the credentials and token the app hands it;
 * a rule's description reads as its condition, and a rule read on an XT1 panel is written back as it was read.
 */
@RunWith(RobolectricTestRunner.class)
public class AutomationTest {

	@Test
	public void theRulePageSavesARule() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			WebView page = PanelPages.openPage(app, "GotoAutomations", null, "ha");
			PanelPages.postAsPage(app, page, "haPost", "d3=0&name3=Morning&rule3=HHMM_0700_0700&exec3=a%3D1%26z%3D8%26shutter%3Don");
			assertEquals("Morning", app.panel.getAutomationValue("name3"));
		}
	}

	@Test
	public void aRuleOfTwoConditionsIsNotShownAsAChoice() {
		assertFalse(new ExpressionSummand("(a1z2.temp>=2000)&&(a1z3.humi>=60)").toString().contains("\nor\n")); // the two hold at once
	}

	@Test
	public void aHumidityRuleReadsAsItsCondition() {
		assertTrue(new ExpressionValue("a1z3.humi>=60").getRuleString().contains("rises above 60"));
		assertTrue(new ExpressionValue("a1z3.humi<=40").getRuleString().contains("falls below 40"));
	}

	@Test
	public void aSwitchRuleNamesItsZone() {
		assertTrue(new ExpressionValue("a1z5.on").getRuleString().contains("zone 5"));
	}

	@Test
	public void anXt1ExitRuleIsWrittenWithTheModeItWasReadWith() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			ProfilesManager.SetDeviceType(app.profile, DeviceType.XT1);
			assertEquals("(a1.mode==1&&a1.exit==1)", new ExpressionValue("a1.mode==1&&a1.exit==1").getText());
		}
	}
}
