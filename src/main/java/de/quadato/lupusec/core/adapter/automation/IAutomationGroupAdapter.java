/*
 * Declares an adapter contract for a list of automation groups, with index access, a show-empty
 * flag and a replaceable automation adapter.
 */
package de.quadato.lupusec.core.adapter.automation;

import de.quadato.common.core.adapter.IAdapter;

import java.util.List;

public interface IAutomationGroupAdapter extends IAdapter {
  List<AutomationGroup> getList();

  boolean getShowEmpty();

  void setShowEmpty(boolean value);

  AutomationGroup get(int index);

  IAutomationAdapter getAutomationAdapter();

  void setAutomationAdapter(IAutomationAdapter automationAdapter);
}
