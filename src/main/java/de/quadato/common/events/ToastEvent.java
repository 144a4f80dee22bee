/*
 * Immutable toast message with a kind (Info, Error or Rate), its text and a per-instance number
 * drawn from a shared counter. The static factories check the text, apply String.format only when
 * arguments are given, and pick the kind. The resource-id overloads resolve the text through
 * Strings.Get and then delegate to the string forms. Equality and hashing use only the instance
 * number, so two toasts with identical text stay distinct.
 */
package de.quadato.common.events;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import de.quadato.common.Strings;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.util.Objects;

public final class ToastEvent
{
    /**
     * Next id to hand out; each constructor reads and increments it under the class lock, so
     * concurrent constructions get distinct ids. Being an int, it wraps to negative values after
     * Integer.MAX_VALUE.
     */
    public static int idCounter = 0;

    public final int        instanceId;
    public final Type       type;
    public final String     text;

    public enum Type
    {
        Info,
        Error,
        Rate
    }

    public ToastEvent(@NonNull final Type pType, final String pText)
    {
        synchronized(ToastEvent.class)
        {
            instanceId = idCounter++;
        }
        type = pType;
        text = pText;
    }


    /**
     * Identity is the instance id alone; type and text are ignored, so a toast equals only itself
     * or an instance with the same id.
     */
    @Override
    public boolean equals(final Object pObject)
    {
        return (this == pObject) ||
               (pObject != null && ToastEvent.class == pObject.getClass() &&
               instanceId == ((ToastEvent)pObject).instanceId);
    }

    /**
     * Hashes the id alone, which keeps it consistent with equals.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(instanceId);
    }

    /**
     * Builds an Info toast. For example, Create("Saved %d files", 3) yields "Saved 3 files". With
     * no arguments the text is kept verbatim, so a literal such as "100%" is never parsed as a
     * format.
     */
    public static ToastEvent Create(@NonNull final String pText, @NonNull final Object... pArgs)
    {
        // Text that StringUtil.IsNullOrWhitespace flags is rejected with IllegalArgumentException.
        if(StringUtil.IsNullOrWhitespace(pText))
            throw new IllegalArgumentException("text");

        final String t = pArgs.length > 0 ? String.format(pText, pArgs) : pText;
        return new ToastEvent(Type.Info, t);
    }
    /**
     * Resolves the resource through Strings.Get with an empty-string default, then applies the
     * string overload's check and formatting.
     */
    @NonNull
    public static ToastEvent Create(@StringRes final int pTextRef, @NonNull final Object... pArgs)
    {
        return Create(MiscUtil.GetValueOrDefault(Strings.Get(pTextRef), ""), pArgs);
    }
    /**
     * Same steps as Create, but the toast is tagged Error.
     */
    @NonNull
    public static ToastEvent CreateError(@NonNull final String pText, @NonNull final Object... pArgs)
    {
        if(StringUtil.IsNullOrWhitespace(pText))
            throw new IllegalArgumentException("text");

        final String t = pArgs.length > 0 ? String.format(pText, pArgs) : pText;
        return new ToastEvent(Type.Error, t);
    }
    @NonNull
    public static ToastEvent CreateError(@StringRes final int pTextRef, @NonNull final Object... pArgs)
    {
        return CreateError(MiscUtil.GetValueOrDefault(Strings.Get(pTextRef), ""), pArgs);
    }
    /**
     * Same steps as Create, but the toast is tagged Rate.
     */
    @NonNull
    public static ToastEvent CreateRate(@NonNull final String pText, @NonNull final Object... pArgs)
    {
        if(StringUtil.IsNullOrWhitespace(pText))
            throw new IllegalArgumentException("text");

        final String t = pArgs.length > 0 ? String.format(pText, pArgs) : pText;
        return new ToastEvent(Type.Rate, t);
    }
    @NonNull
    public static ToastEvent CreateRate(@StringRes final int pTextRef, @NonNull final Object... pArgs)
    {
        return CreateRate(MiscUtil.GetValueOrDefault(Strings.Get(pTextRef), ""), pArgs);
    }

    @NonNull
    public String getToastString() { return text; }

    @NonNull
    public Type getToastType() { return type; }
}
