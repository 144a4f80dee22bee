/*
 * Binds a buddy name to a generated full JID and registers listeners that route matching chat
 * messages to the incoming and outgoing processors. bindBuddy creates the JID and replaces any
 * listeners it registered before. detach removes them and clears the JID, so the next bindBuddy
 * builds a fresh one. The bound JID and the two interceptors are shared state, and both methods
 * synchronize on the instance to keep them consistent.
 */
package de.quadato.common.core.xmpp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.ToMatchesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.impl.JidCreate;

class MessageFilter {

    @Nullable
    public IncomingStanzaInterceptor incomingInterceptor;
    @Nullable
    public OutgoingStanzaInterceptor outgoingInterceptor;
    public final IncomingMessageProcessor incomingProcessor;
    public final OutgoingMessageProcessor outgoingProcessor;
    public EntityFullJid fullJid;
    /**
     * Maps each lowercase hex digit to the digit whose value adds up to 15 with it, for example
     * '2' to 'd'. translate uses it to build the JID localpart.
     */
    public static final Map<Character, Character> substitutionTable;

    static {
        Map<Character, Character> initialSubTable = new HashMap<>();
        initialSubTable.put('0', 'f');
        initialSubTable.put('1', 'e');
        initialSubTable.put('2', 'd');
        initialSubTable.put('3', 'c');
        initialSubTable.put('4', 'b');
        initialSubTable.put('5', 'a');
        initialSubTable.put('6', '9');
        initialSubTable.put('7', '8');
        initialSubTable.put('8', '7');
        initialSubTable.put('9', '6');
        initialSubTable.put('a', '5');
        initialSubTable.put('b', '4');
        initialSubTable.put('c', '3');
        initialSubTable.put('d', '2');
        initialSubTable.put('e', '1');
        initialSubTable.put('f', '0');
        substitutionTable = Collections.unmodifiableMap(initialSubTable);
    }

    /**
     * Base filter for both directions. It passes only messages of type chat that carry a body.
     * bindBuddy narrows it by address.
     */
    public final StanzaFilter chatFilter;

    public MessageFilter(IncomingMessageProcessor incomingProc, OutgoingMessageProcessor outgoingProc) {
        this.incomingProcessor = incomingProc;
        this.outgoingProcessor = outgoingProc;
        // chat filter
        StanzaFilter chatMessagesFilter = new AndFilter(MessageTypeFilter.CHAT, MessageWithBodiesFilter.INSTANCE);
        this.chatFilter = chatMessagesFilter;
    }

    public static class OutgoingStanzaInterceptor implements StanzaListener {

        public final OutgoingMessageProcessor processor;

        public OutgoingStanzaInterceptor(final OutgoingMessageProcessor processor) {
            this.processor = processor;
        }

        @Override
        public void processStanza(Stanza packet) {
            // The cast depends on the registered filter, which passes only Message stanzas. A null
            // processor makes the interceptor a no-op.
            Message message = ((Message) packet);
            if (processor != null) {
                processor.processOutgoingMessage(message);
            }
        }
    }


    public static class IncomingStanzaInterceptor implements StanzaListener {

        public final IncomingMessageProcessor processor;

        public IncomingStanzaInterceptor(final IncomingMessageProcessor processor) {
            this.processor = processor;
        }

        @Override
        public void processStanza(Stanza packet) {
            Message message = ((Message) packet);
            if (processor != null) {
                processor.processIncomingMessage(message);
            }
        }
    }

    /**
     * Must receive the same wrapper used in bindBuddy, because removal goes through it.
     */
    public synchronized void detach(XMPPConnectionWrapper wrapper) {
        fullJid = null;
        if (incomingInterceptor != null) {
            wrapper.removeSyncStanzaListener(incomingInterceptor);
            incomingInterceptor = null;
        }
        if (outgoingInterceptor != null) {
            wrapper.removeStanzaInterceptor(outgoingInterceptor);
            outgoingInterceptor = null;
        }
    }

    /**
     * Register callback-intercepting filters on connection.
     *
     * @param wrapper to register stanza-intercepting on
     * @param buddy buddy name
     * @return jid of bind buddy
     * @throws XmppStringprepException if buddy name can't be translated to valid xmpp domain
     */
    @NonNull
    public synchronized EntityFullJid bindBuddy(XMPPConnectionWrapper wrapper, String buddy) throws Exception {
        if (wrapper == null) {
            throw new IllegalArgumentException("connection is null");
        } else if (buddy == null) {
            throw new IllegalArgumentException("buddy is null");
        }

        // The translated name becomes the JID localpart. The same buddy yields the same localpart,
        // which lets a repeated bind with that name skip re-registration.
        String localpart = translate(buddy);
        // A new JID and new listeners are made only when nothing is bound yet or the buddy name
        // differs from the bound one.
        if (fullJid == null || !Objects.equals(fullJid.getLocalpartOrThrow().asUnescapedString(), translate(buddy))) {
            // The resource part mixes the current time with a random long, so repeated binds of
            // one buddy get different full JIDs.
            String jidString = localpart.toString() + "@" + XmppSettings.Domain + "/" + Math.abs(System.currentTimeMillis() ^ new Random().nextLong());
            fullJid = JidCreate.entityFullFrom(jidString);
            // remove old interceptors to incoming messages
            if (incomingInterceptor != null) {
                wrapper.removeSyncStanzaListener(incomingInterceptor);
            }
            // Incoming chats are matched on the bare JID, so they are received whatever resource
            // they are addressed to.
            StanzaFilter adaptedIncomingChatFilter = new AndFilter(chatFilter, ToMatchesFilter.createBare(fullJid.asBareJid()));
            wrapper.addSyncStanzaListener(incomingInterceptor = new IncomingStanzaInterceptor(incomingProcessor), adaptedIncomingChatFilter);

            // remove old interceptors to outgoing messages
            if (outgoingInterceptor != null) {
                wrapper.removeStanzaInterceptor(outgoingInterceptor);
            }
            // Outgoing chats are matched on the exact full JID, resource included.
            StanzaFilter adaptedFilter = new AndFilter(chatFilter, FromMatchesFilter.createFull(fullJid));
            wrapper.addStanzaInterceptor(outgoingInterceptor = new OutgoingStanzaInterceptor(outgoingProcessor), adaptedFilter);
        }
        // Returns the same instance while the buddy is unchanged and no detach has happened.
        return fullJid;
    }

    @NonNull
    public static String translate(@NonNull String name) {
        // Characters outside the table are looked up as null and appended as the text "null". For
        // example, "1a" becomes "e5".
        char[] localParts = name.toCharArray();
        StringBuilder retval = new StringBuilder("");
        for (char currLocalpart : localParts) {
            retval.append(substitutionTable.get(currLocalpart));
        }
        return retval.toString();
    }
}
