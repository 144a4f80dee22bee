/*
 * Contract for a polling adapter that exposes walk-test entries as a list and reports whether its
 * polling has started.
 */
package de.quadato.lupusec.core.adapter.walktestlist;

import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.IAdapter;

import java.util.List;

public interface IWalkTestListAdapter extends IAdapter, IAdapter.Polling {
    List<WalkTestEntry> getList();

    @NonNull
    @Override
    Polling getInstance();

    @Override
    boolean isStarted();
}
