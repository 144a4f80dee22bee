/*
 * Contract for starting and stopping learn mode, adding or deleting a device by id, and reporting
 * whether learning is active.
 */
package de.quadato.lupusec.core.adapter.learnstate;

import de.quadato.common.core.adapter.IAdapter;

public interface ILearnStateAdapter extends IAdapter {
  void sendStart();
  void sendStop();
  void sendAdd(String id);
  void sendDelete(String id);

  Boolean isLearning();
}
