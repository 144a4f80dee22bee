/*
 * Serializable event wrapping an Android Bundle; the argument goes through
 * MiscUtil.GetValueOrDefault with a fresh empty Bundle as the default.
 */
package de.quadato.common.events;

import android.os.Bundle;

import androidx.annotation.Nullable;

import de.quadato.common.util.MiscUtil;

import java.io.Serializable;

public final class GcmAlarmEvent implements Serializable
{
    private final Bundle value;

    public GcmAlarmEvent(@Nullable final Bundle pValue)
    {
        // The default Bundle is built on every call, even for a non-null pValue, because Java
        // evaluates arguments before the call.
        value = MiscUtil.GetValueOrDefault(pValue, new Bundle());
    }

    public Bundle getValue() { return value; }
}
