/*
 * Builds the AdapterFactory for IAutomationGroupAdapter, registering AutomationGroupAdapter_2_18N
 * as its only class through the inherited registerClass call.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.automation.AutomationGroupAdapter_2_18N;
import de.quadato.lupusec.core.adapter.automation.IAutomationGroupAdapter;

class AutomationGroupAdapterFactory extends AdapterFactory<IAutomationGroupAdapter> {

    public AutomationGroupAdapterFactory() {
        registerClass(AutomationGroupAdapter_2_18N.class);
    }

}
