/*
 * Package-private contract for detaching get and error adapter listeners.
 */
package de.quadato.lupusec.core;

import de.quadato.common.core.adapter.IAdapter;

interface AdapterInvoker {
    void detachOnGetListener(IAdapter.OnGetListener listener);

    void detachOnErrorListener(IAdapter.OnErrorListener listener);
}
