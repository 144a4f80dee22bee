/*
 * Checked exception that passes its message through MiscUtil.GetValueOrDefault, with "Unexpected
 * exception" as the default.
 */
package de.quadato.common.exceptions;

import androidx.annotation.NonNull;

import de.quadato.common.util.MiscUtil;

public class LoginException extends Exception {

  public LoginException(@NonNull final String pMessage)
  {
    super(MiscUtil.GetValueOrDefault(pMessage, "Unexpected exception"));
  }

}
