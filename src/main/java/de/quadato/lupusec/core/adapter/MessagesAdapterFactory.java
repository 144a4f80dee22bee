/*
 * Builds the AdapterFactory for IMessagesAdapter, registering MessagesAdapter_2_18N as its only
 * class through the inherited registerClass.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.messages.IMessagesAdapter;
import de.quadato.lupusec.core.adapter.messages.MessagesAdapter_2_18N;

class MessagesAdapterFactory extends AdapterFactory<IMessagesAdapter> {

    public MessagesAdapterFactory() {
        registerClass(MessagesAdapter_2_18N.class);
    }
}
