/*
 * Conditional message listener that also exposes the uid, action and parameter it waits for.
 */
package de.quadato.common.p2p.xmpp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

interface OneTimeAdapterMessageListener extends ConditionalMessageListener, XMPPAdapterConnection.MessageListener {

  @NonNull
  String getAction();

  @NonNull
  String getUid();

  @Nullable
  String getParameter();
}
