/*
 * Contract for a polling adapter that exposes learned devices as a list; getInstance and isStarted
 * are narrowed and redeclared from the inherited adapter types.
 */
package de.quadato.lupusec.core.adapter.learnlist;

import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.IAdapter;

import java.util.List;

@SuppressWarnings({"RedundantIfStatement", "unused"})
public interface ILearnListAdapter extends IAdapter, IAdapter.Polling {
    List<LearnEntry> getList();
    @Override
    @NonNull
    IAdapter.Polling getInstance();
    @Override
    boolean isStarted();
}
