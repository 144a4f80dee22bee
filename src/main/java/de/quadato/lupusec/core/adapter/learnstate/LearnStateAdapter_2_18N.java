/*
 * Reads the learn-mode state from /action/deviceLrStatus and sends learn commands to fixed action
 * paths through sendData. isLearning reports the last successfully parsed state. Listeners are
 * notified only after a successful parse.
 */
package de.quadato.lupusec.core.adapter.learnstate;

import androidx.annotation.Keep;

import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import org.json.JSONObject;

@SuppressWarnings("unused")
@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class LearnStateAdapter_2_18N extends GeneralAdapter implements ILearnStateAdapter {
  /**
   * Starts as false, so isLearning reports not learning before the first successful poll, and a
   * failed parse keeps the last value.
   */
  private Boolean learning = false;

  public LearnStateAdapter_2_18N() {
    setGetPath("/action/deviceLrStatus");
  }

  @Override
  public boolean processData(JSONObject result) {
    try {
      // Only the value 1 means learning; 0 or any other integer means not learning. A missing or
      // non-integer key throws, which leaves the field unchanged.
      learning = result.getInt("learning_st") == 1;
      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return false;
  }

  @Override
  public void onPostProcessData(boolean success) {
    if (success) dispatchOnDataChanged();
  }

  @Override
  public void sendStart() {
    sendData("/action/deviceLrBegin", "");
  }

  @Override
  public void sendStop() {
    sendData("/action/deviceLrEnd", "");
  }

  /**
   * The argument is sent as the form field "id". For example, sendAdd("00AB") posts the body
   * "id=00AB".
   */
  @Override
  public void sendAdd(String mac) {
    sendData("/action/deviceLrAdd", "id=" + mac);
  }

  @Override
  public void sendDelete(String mac) {
    sendData("/action/deviceDelPost", "id=" + mac);
  }

  @Override
  public Boolean isLearning() {
    return learning;
  }
}
