/*
 * Reads typed pub-sub subscription options from a SubscribeFormReader and looks up each field by
 * the name its SubscribeOptionFields constant reports. Values come back as presence states, an
 * Integer, a Date or booleans. The reader does all parsing except for presence states.
 */
package de.quadato.lupusec;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smackx.pubsub.PresenceState;
import org.jivesoftware.smackx.pubsub.SubscribeOptionFields;
import org.jivesoftware.smackx.pubsub.form.SubscribeFormReader;

public final class PubSubSubscribeOptions
{
    public static List<PresenceState> readPresenceStates(SubscribeFormReader reader)
    {
        List<String> plainValues = reader.readStringValues(SubscribeOptionFields.show_values.getFieldName());
        // Sized to the number of raw values, and the input order is kept.
        List<PresenceState> result = new ArrayList<>(plainValues.size());
        for (String plainValue : plainValues)
        {
            // Enum valueOf needs an exact constant name, so any unrecognized text throws
            // IllegalArgumentException and no partial list is returned.
            result.add(PresenceState.valueOf(plainValue));
        }
        return result;
    }

    public static Integer readDigestFrequency(SubscribeFormReader reader)
    {
        return reader.readInteger(SubscribeOptionFields.digest_frequency.getFieldName());
    }

    public static Date readExpireDate(SubscribeFormReader reader) throws ParseException
    {
        // A malformed date reaches the caller as the ParseException thrown by readDate.
        return reader.readDate(SubscribeOptionFields.expire.getFieldName());
    }

    public static boolean readDeliver(SubscribeFormReader reader)
    {
        return reader.readBoolean(SubscribeOptionFields.deliver.getFieldName());
    }

    public static Boolean readDigest(SubscribeFormReader reader)
    {
        return reader.readBoolean(SubscribeOptionFields.digest.getFieldName());
    }

    public static Boolean readIncludeBody(SubscribeFormReader reader)
    {
        return reader.readBoolean(SubscribeOptionFields.include_body.getFieldName());
    }
}
