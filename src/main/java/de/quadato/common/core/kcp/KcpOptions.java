/*
 * Read-only settings for a KCP connection (window sizes, MTU, timing and resend tuning), plus the
 * log group and level for KCP output.
 */
package de.quadato.common.core.kcp;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.core.log.LogLevel;

public interface KcpOptions
{
    String LoggingGroup   = "KCP";
    /**
     * Debug only when ReleaseConfig.DEBUG is set, otherwise None.
     */
    LogLevel LoggingLevel = ReleaseConfig.DEBUG ? LogLevel.Debug : LogLevel.None;

    int getCongestionControl();
    int getFastResend();

    int getMinRto();
    int getMtu();

    int getNoDelay();
    int getReceiveWindowSize();
    int getSendWindowSize();

    long getTimeout();
    int getUpdateInterval();

    boolean isStream();
}
