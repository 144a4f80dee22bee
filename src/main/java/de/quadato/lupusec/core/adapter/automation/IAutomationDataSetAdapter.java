/*
 * Declares an adapter contract that bundles the automation, profile and group sub-adapters with
 * readiness, update state and interval, start and stop, and profile activation.
 */
package de.quadato.lupusec.core.adapter.automation;

import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;

public interface IAutomationDataSetAdapter extends IAdapter {

  IAutomationAdapter getAutomationAdapter();

  IAutomationProfileAdapter getAutomationProfileAdapter();

  IAutomationGroupAdapter getAutomationGroupAdapter();

  boolean isReady();

  void activate(AutomationProfile automationProfile);

  @Nullable
  AutomationProfile getActiveProfile();

  boolean isUpdating();

  void setUpdateInterval(int updateInterval);

  void start();

  void stop();
}
