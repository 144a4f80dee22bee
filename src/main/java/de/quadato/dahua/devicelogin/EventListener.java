/*
 * Contract for an event source that is given a NetSDK message callback and can be started, stopped
 * and checked for running.
 */
package de.quadato.dahua.devicelogin;

import com.company.NetSDK.CB_fMessageCallBack;

public interface EventListener {

    public void setCallback(CB_fMessageCallBack cb);

    public void start();
    public boolean isRunning();
    public void stop();
}
