/*
 * Provides static hooks that match the multi-user chat status callbacks of a Smack
 * UserStatusListener. They cover grants and revocations of admin, membership, moderator, ownership
 * and voice, plus bans, kicks, presence changes and room destruction. Every body is empty, so the
 * listener never receives these events from here.
 */
package de.quadato.lupusec;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.UserStatusListener;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jxmpp.jid.Jid;

public final class UserStatusEvents
{
    public static void adminGranted(UserStatusListener listener)
    {
    }

    public static void adminRevoked(UserStatusListener listener)
    {
    }

    /**
     * The acting Jid and the reason text are accepted but not read; kicked below treats them the
     * same way.
     */
    public static void banned(UserStatusListener listener, Jid actor, String reason)
    {
    }

    public static void kicked(UserStatusListener listener, Jid actor, String reason)
    {
    }

    public static void membershipGranted(UserStatusListener listener)
    {
    }

    public static void membershipRevoked(UserStatusListener listener)
    {
    }

    public static void moderatorGranted(UserStatusListener listener)
    {
    }

    public static void moderatorRevoked(UserStatusListener listener)
    {
    }

    public static void ownershipGranted(UserStatusListener listener)
    {
    }

    public static void ownershipRevoked(UserStatusListener listener)
    {
    }

    /**
     * Neither the MUC user extension nor the presence is inspected or passed on.
     */
    public static void presenceChanged(UserStatusListener listener, MUCUser mucUser, Presence presence)
    {
    }

    public static void roomDestroyed(UserStatusListener listener, MultiUserChat multiUserChat, String reason)
    {
    }

    public static void voiceGranted(UserStatusListener listener)
    {
    }

    public static void voiceRevoked(UserStatusListener listener)
    {
    }
}
