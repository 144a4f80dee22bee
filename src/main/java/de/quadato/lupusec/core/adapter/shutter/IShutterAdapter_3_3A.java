package de.quadato.lupusec.core.adapter.shutter;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.adapter.IEditAdapter;

/**
 * General interface for shutter adapter
 */
public interface IShutterAdapter_3_3A extends IShutterAdapter, ShutterTurn, IEditAdapter, IAdapter {
}
