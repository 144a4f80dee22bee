/*
 * Kept, immutable event that pairs an action string with a parameter string. Both constructors
 * pass their inputs through MiscUtil.GetValueOrDefault with an empty-string default. The
 * one-argument form sets parameter to an empty string, so neither field is assigned null here.
 */
package de.quadato.common.events;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.util.MiscUtil;

@Keep
public final class FragmentInteractionEvent
{
    @NonNull
    public final String action;

    @NonNull
    public final String parameter;

    public FragmentInteractionEvent(final String pAction)
    {
        action = MiscUtil.GetValueOrDefault(pAction, "");
        parameter = "";
    }
    public FragmentInteractionEvent(final String pAction, final String pParameter)
    {
        action = MiscUtil.GetValueOrDefault(pAction, "");
        parameter = MiscUtil.GetValueOrDefault(pParameter, "");
    }
}
