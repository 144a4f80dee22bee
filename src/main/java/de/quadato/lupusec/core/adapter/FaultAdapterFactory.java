/*
 * Builds the AdapterFactory for IFaultAdapter, registering FaultAdapter_2_18N as its only class
 * via registerClass.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.fault.FaultAdapter_2_18N;
import de.quadato.lupusec.core.adapter.fault.IFaultAdapter;

class FaultAdapterFactory extends AdapterFactory<IFaultAdapter>{

  public FaultAdapterFactory() {
    registerClass(FaultAdapter_2_18N.class);
  } 
}
