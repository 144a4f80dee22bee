/*
 * Declares an adapter contract for automation profiles: list and index access, activation by
 * profile id, send, group and entry lists, the active profile, and two sub-adapters marked
 * non-null.
 */
package de.quadato.lupusec.core.adapter.automation;

import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.IAdapter;

import java.util.List;

public interface IAutomationProfileAdapter extends IAdapter {
  void send();

  void activate(int profileId);

  List<AutomationProfile> getList();

  AutomationProfile get(int index);

  List<AutomationGroup> getGroupList();

  List<AutomationEntry> getAutomationList();

  @NonNull
  IAutomationAdapter getAutomationAdapter();

  @NonNull
  IAutomationGroupAdapter getAutomationGroupAdapter();

  AutomationProfile getActiveProfile();
}
