/*
 * Reads bodies, subjects and the thread id from a Smack message view. The find methods pick an
 * element by language, falling back to the view's own language when none is given. The language
 * lists leave out the element the view returns for a null language. The sets are new HashSets, and
 * the language lists are unmodifiable.
 */
package de.quadato.lupusec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageView;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.Objects;

public final class MessageViewUtils {
    public static Set getBodySet(MessageView messageView) {
        List extensions = messageView.getExtensions(Message.Body.QNAME);
        // Bodies that are equal by equals end up in the set only once.
        Set set = new HashSet<>(extensions.size());
        Iterator it = extensions.iterator();

        while (it.hasNext()) {
            Message.Body body = (Message.Body) it.next();
            set.add(body);
        }

        return set;
    }

    public static String getBodyText(MessageView messageView, String str) {
        Message.Body messageBody = messageView.getMessageBody(str);
        return messageBody == null ? null : messageBody.getMessage();
    }

    public static List getBodyLanguages(MessageView messageView) {
        // The body the view returns for a null language is excluded, so the list holds the
        // languages of the other bodies; a body without a language adds a null entry.
        Message.Body messageBody = messageView.getMessageBody(null);
        List arrayList = new ArrayList();

        for (Message.Body body : messageView.getBodies()) {
            if (!body.equals(messageBody)) {
                arrayList.add(body.getLanguage());
            }
        }

        return Collections.unmodifiableList(arrayList);
    }

    public static Message.Body findBody(MessageView messageView, String str) {
        // A null or empty language argument falls back to the view's language, which may itself be
        // null.
        String defaultLanguage = str != null && !str.isEmpty() ? str : messageView.getLanguage();

        for (Message.Body body : messageView.getBodies()) {
            // A body matches when its language equals the chosen one (two nulls included), or when
            // the chosen language is the view's own and the body has none; the first match wins.
            // For example, with view language "de" and no argument, a body without a language
            // matches.
            if (Objects.equals(defaultLanguage, body.getLanguage()) || defaultLanguage != null && defaultLanguage.equals(messageView.getLanguage()) && body.getLanguage() == null) {
                return body;
            }
        }

        return null;
    }

    public static Message.Subject findSubject(MessageView messageView, String str) {
        String defaultLanguage = str != null && !str.isEmpty() ? str : messageView.getLanguage();

        for (Message.Subject subject : messageView.getSubjects()) {
            // Same matching rule as findBody, written with a null-safe comparison on both sides.
            if (Objects.equals(defaultLanguage, subject.getLanguage()) || subject.getLanguage() == null && Objects.equals(messageView.getLanguage(), defaultLanguage)) {
                return subject;
            }
        }

        return null;
    }

    public static String getSubjectText(MessageView messageView, String str) {
        Message.Subject messageSubject = messageView.getMessageSubject(str);
        return messageSubject == null ? null : messageSubject.getSubject();
    }

    public static List getSubjectLanguages(MessageView messageView) {
        Message.Subject messageSubject = messageView.getMessageSubject(null);
        List arrayList = new ArrayList();

        for (Message.Subject subject : messageView.getExtensions(Message.Subject.class)) {
            if (!subject.equals(messageSubject)) {
                arrayList.add(subject.getLanguage());
            }
        }

        return Collections.unmodifiableList(arrayList);
    }

    public static Set getSubjectSet(MessageView messageView) {
        List extensions = messageView.getExtensions(Message.Subject.class);
        // The set's initial capacity is taken from the number of subjects found.
        Set set = new HashSet<>(extensions.size());
        set.addAll(extensions);
        return set;
    }

    public static String getThreadId(MessageView messageView) {
        Message.Thread thread = messageView.getExtension(Message.Thread.class);
        return thread == null ? null : thread.getThread();
    }

    public static String getBody(MessageView messageView) {
        return messageView.getBody(messageView.getLanguage());
    }

    public static String getSubject(MessageView messageView) {
        return messageView.getSubject(null);
    }
}
