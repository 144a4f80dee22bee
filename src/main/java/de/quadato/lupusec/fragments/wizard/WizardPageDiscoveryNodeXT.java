/*
 * Acts as the wizard discovery node that, when navigation is set, inserts the login test node and
 * WizardPage6XT into the page sequence by name.
 */
package de.quadato.lupusec.fragments.wizard;

import de.quadato.common.wizard.WizardPageDiscoveryNode;

public class WizardPageDiscoveryNodeXT extends WizardPageDiscoveryNode {

	@Override
	public void insertPages() {
		if(navigation != null) {
			// The pages are inserted by name, in this order.
			navigation.addPages("WizardPageTestNodeLogin", "WizardPage6XT");
		}
	}

	public static WizardPageDiscoveryNode newInstance() {
		return new WizardPageDiscoveryNodeXT();
	}
}
