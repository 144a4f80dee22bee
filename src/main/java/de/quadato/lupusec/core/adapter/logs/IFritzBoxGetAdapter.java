/*
 * Contract for reading the call-monitor settings and whether the monitor is enabled.
 */
package de.quadato.lupusec.core.adapter.logs;

import de.quadato.common.core.adapter.IAdapter;

public interface IFritzBoxGetAdapter extends IAdapter {
	public FritzBoxValues getFritzBoxValues();
	public boolean isCallMonitorEnabled();
}
