/*
 * Event carrying the LupusFragment to show, through both a public final field and getFragment. The
 * constructor stores its argument unchecked, and the getter is marked nullable.
 */
package de.quadato.common.events;

import androidx.annotation.Nullable;

import de.quadato.common.LupusFragment;

public class ShowDialogEvent
{
    public final LupusFragment fragment;

    public ShowDialogEvent(final LupusFragment pLupusFragment)
    {
        fragment = pLupusFragment;
    }

    @Nullable
    public LupusFragment getFragment() { return fragment; }
}
