/*
 * Sets the accessibility content description or tooltip text of a support menu item and returns
 * whatever the item's setter returns, so calls can be chained.
 */
package de.quadato.lupusec;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.internal.view.SupportMenuItem;

public final class MenuItemAccessibility
{
    @NonNull
    public static MenuItem setContentDescription(SupportMenuItem item, @Nullable CharSequence sequence)
    {
        return item.setContentDescription(sequence);
    }

    @NonNull
    public static MenuItem setTooltipText(SupportMenuItem item, @Nullable CharSequence sequence)
    {
        return item.setTooltipText(sequence);
    }
}
