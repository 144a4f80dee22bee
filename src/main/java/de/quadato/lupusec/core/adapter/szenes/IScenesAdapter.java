/*
 * Contract for listing scenes, fetching one by number, and running one by number.
 */
package de.quadato.lupusec.core.adapter.szenes;

import de.quadato.common.core.adapter.IAdapter;

import java.util.List;

public interface IScenesAdapter extends IAdapter {
	void execute(int num);

	IScenesEntry get(int num);

	List<IScenesEntry> getList();
}
