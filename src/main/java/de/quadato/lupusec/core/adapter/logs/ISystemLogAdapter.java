/*
 * System-log adapter contract combining incremental access with IAdapter; it adds no members.
 */
package de.quadato.lupusec.core.adapter.logs;

import de.quadato.common.core.adapter.IAdapter;

public interface ISystemLogAdapter extends IncrementalAdapter<ISystemLogEntry>, IAdapter {
}
