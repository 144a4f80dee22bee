/*
 * Contract for a polling adapter of automation entries: look one up by number or list them all,
 * execute one by index, and send changes.
 */
package de.quadato.lupusec.core.adapter.automation;

import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.IAdapter;

import java.util.List;

public interface IAutomationAdapter extends IAdapter, IAdapter.Polling {
    void execute(int index);

    AutomationEntry get(int index);

    @Override
    @NonNull
    IAdapter.Polling getInstance();

    List<AutomationEntry> getList();

    @Override
    boolean isStarted();

    void send();
}
