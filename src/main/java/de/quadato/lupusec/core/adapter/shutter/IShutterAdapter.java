package de.quadato.lupusec.core.adapter.shutter;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.adapter.IEditAdapter;

/**
 * Base interface for a shutter adapter to get the shutter time.
 * It's only a wrapper for {@link ShutterTime}
 */
public interface IShutterAdapter extends ShutterTime, IEditAdapter, IAdapter {
}
