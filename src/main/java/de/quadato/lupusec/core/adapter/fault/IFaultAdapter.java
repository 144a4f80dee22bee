/*
 * Contract for a polling fault adapter: it exposes the fault list, and send pushes changes back to
 * the panel.
 */
package de.quadato.lupusec.core.adapter.fault;

import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.IAdapter;

import java.util.List;

public interface IFaultAdapter extends IAdapter, IAdapter.Polling {
    @Override
    @NonNull
    IAdapter.Polling getInstance();

    @NonNull
    List<FaultEntry> getList();

    @Override
    boolean isStarted();

    void send();
}
