/*
 * Raised when an adapter connection turns out to be empty.
 */
package de.quadato.common.p2p.xmpp;

public final class AdapterConnectionEmptyException extends Exception {
  public AdapterConnectionEmptyException() {
    super("AdapterConnection is empty.");
  }
}
