/*
 * Kept, immutable event that reports a View together with whether it is pressed, both fixed at
 * construction. The view parameter is annotated non-null.
 */
package de.quadato.common.events;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public final class PressedEvent
{
    public final boolean isPressed;

    public final View pressableView;

    public PressedEvent(@NonNull final View pPressableView, final boolean pIsPressed)
    {
        isPressed = pIsPressed;
        pressableView = pPressableView;
    }
}
