/*
 * Builds the AdapterFactory for IAutomationDataSetAdapter, registering AutomationDataSetAdapter as
 * its only class through the inherited registerClass call.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.automation.AutomationDataSetAdapter;
import de.quadato.lupusec.core.adapter.automation.IAutomationDataSetAdapter;

class AutomationDataSetAdapterFactory extends AdapterFactory<IAutomationDataSetAdapter> {

    public AutomationDataSetAdapterFactory() {
        registerClass(AutomationDataSetAdapter.class);
    }

}
