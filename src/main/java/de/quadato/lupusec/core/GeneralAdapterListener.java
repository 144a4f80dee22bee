/*
 * Combines adapter get and error callbacks with cancelation into one listener type.
 */
package de.quadato.lupusec.core;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.threading.ICancelable;

interface GeneralAdapterListener extends IAdapter.OnGetListener, IAdapter.OnErrorListener, ICancelable {
}
