/*
 * Contract for reading, sending and registering the panel's DDNS settings through a DdnsEntry.
 */
package de.quadato.lupusec.core.adapter.setup.ddns;

import de.quadato.common.core.adapter.IAdapter;

public interface IDdnsAdapter extends IAdapter
{
	public void send();

	public RegistrationResult register(String hostname);

	public DdnsEntry getEntry();
}
