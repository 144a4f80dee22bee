/*
 * Adapts TextBox.OnTextChangedListener for subclasses: each text change is forwarded to the
 * three-argument abstract onTextChanged together with getReference() from the DisposableCallback
 * base, which was built with the constructor's target, and its return value is passed back to the
 * text box.
 */
package de.quadato.common.views.textbox.weak;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;
import de.quadato.common.views.textbox.TextBox;

import java.lang.ref.WeakReference;

public abstract class WeakOnTextChangedListener<T>
        extends DisposableCallback<T>
        implements TextBox.OnTextChangedListener
{
    public WeakReference<T> reference = null;

    public WeakOnTextChangedListener(T target)
    {
        super(target);
    }

    @Override
    public void dispose()
    {
        // Clears and drops this class's own reference before the base disposal runs.
        if (reference != null)
        {
            reference.clear();
            reference = null;
        }
        super.dispose();
    }

    @Override
    @Nullable
    public String onTextChanged(@NonNull TextBox textBox, @NonNull String text)
    {
        return onTextChanged(textBox, text, getReference());
    }

    @Nullable
    public abstract String onTextChanged(@NonNull TextBox textBox, @NonNull String text, @Nullable T reference);
}
