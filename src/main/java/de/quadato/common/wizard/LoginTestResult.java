/*
 * Reports two outcomes of a login test: whether the device is reachable and whether the account is
 * locked out.
 */
package de.quadato.common.wizard;

public interface LoginTestResult
{
    boolean isDevicePresent();

    boolean isLockedOut();
}
