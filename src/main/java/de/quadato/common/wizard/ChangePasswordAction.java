package de.quadato.common.wizard;

/**
 * A single method, so it can be given as a lambda or method reference, as
 * ConnectivityChecker::noChangePassword does.
 */
public interface ChangePasswordAction
{
    /**
     * Changes the password on the device
     * @return Returns false to raise an error
     */
    boolean changePassword();
}
