/*
 * Callbacks a fingerprint reader reports to: error, non-matching finger, help text, success.
 */
package de.quadato.common.dialogs;

interface AuthenticationResult
{
    void onAuthenticationError(CharSequence errorString);
    void onAuthenticationFailed();
    void onAuthenticationHelp(CharSequence helpString);
    void onAuthenticationSucceeded();
}
