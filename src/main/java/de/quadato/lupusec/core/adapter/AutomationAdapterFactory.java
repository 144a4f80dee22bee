/*
 * Builds the AdapterFactory for IAutomationAdapter, registering AutomationAdapter_2_18N as its
 * only class through the inherited registerClass.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.automation.AutomationAdapter_2_18N;
import de.quadato.lupusec.core.adapter.automation.IAutomationAdapter;

class AutomationAdapterFactory extends AdapterFactory<IAutomationAdapter> {

    public AutomationAdapterFactory() {
        registerClass(AutomationAdapter_2_18N.class);
    }

}
