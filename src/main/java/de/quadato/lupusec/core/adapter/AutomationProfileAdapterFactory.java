/*
 * Builds the AdapterFactory for IAutomationProfileAdapter, registering
 * AutomationProfileAdapter_2_18N as its only class through the inherited registerClass call.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.automation.AutomationProfileAdapter_2_18N;
import de.quadato.lupusec.core.adapter.automation.IAutomationProfileAdapter;

class AutomationProfileAdapterFactory extends AdapterFactory<IAutomationProfileAdapter> {

    public AutomationProfileAdapterFactory() {
        registerClass(AutomationProfileAdapter_2_18N.class);
    }

}
