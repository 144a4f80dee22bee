/*
 * Mirrors the participant status callbacks of a multi-user chat as static methods that take the
 * ParticipantStatusListener first and the participant's full JID second. Every one of the sixteen
 * bodies is empty: no listener is notified, no argument is read, and none of the methods throws,
 * so a null JID or reason is accepted.
 */
package de.quadato.lupusec;

import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Resourcepart;

public final class MucParticipantEvents {

    public static void joined(ParticipantStatusListener listener, EntityFullJid entityFullJid) {
    }

    public static void left(ParticipantStatusListener listener, EntityFullJid entityFullJid) {
    }

    /**
     * The second Jid and the reason string are accepted but not read; a null reason is fine.
     */
    public static void kicked(ParticipantStatusListener listener, EntityFullJid entityFullJid, Jid jid, String reason) {
    }

    public static void voiceGranted(ParticipantStatusListener listener, EntityFullJid entityFullJid) {
    }

    /**
     * Takes the same extra arguments as kicked and likewise does nothing with them.
     */
    public static void banned(ParticipantStatusListener listener, EntityFullJid entityFullJid, Jid jid, String reason) {
    }

    public static void voiceRevoked(ParticipantStatusListener listener, EntityFullJid entityFullJid) {
    }

    public static void membershipGranted(ParticipantStatusListener listener, EntityFullJid entityFullJid) {
    }

    public static void membershipRevoked(ParticipantStatusListener listener, EntityFullJid entityFullJid) {
    }

    public static void moderatorGranted(ParticipantStatusListener listener, EntityFullJid entityFullJid) {
    }

    public static void moderatorRevoked(ParticipantStatusListener listener, EntityFullJid entityFullJid) {
    }

    /**
     * The new nickname resourcepart is not stored or forwarded anywhere.
     */
    public static void nicknameChanged(ParticipantStatusListener listener, EntityFullJid entityFullJid, Resourcepart resourcepart) {
    }

    public static void adminGranted(ParticipantStatusListener listener, EntityFullJid entityFullJid) {
    }

    public static void adminRevoked(ParticipantStatusListener listener, EntityFullJid entityFullJid) {
    }

    public static void ownershipGranted(ParticipantStatusListener listener, EntityFullJid entityFullJid) {
    }

    public static void ownershipRevoked(ParticipantStatusListener listener, EntityFullJid entityFullJid) {
    }

    public static void ownershipChanged(ParticipantStatusListener listener, EntityFullJid entityFullJid) {
    }
}
