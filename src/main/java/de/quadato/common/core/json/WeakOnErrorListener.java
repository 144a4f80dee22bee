/*
 * Adapts IAdapter.OnErrorListener callbacks to methods that also receive the owner held by
 * DisposableCallback, so subclasses override only the failures they handle. Each incoming failure
 * first fetches the owner with getReference, and nothing runs if that returns null. A GET or POST
 * failure calls onConnectionFailed first and then the matching owner-aware onGetFailed or
 * onPostFailed, so handling shared by both kinds belongs in onConnectionFailed.
 */
package de.quadato.common.core.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.DisposableCallback;

public abstract class WeakOnErrorListener<T> extends DisposableCallback<T> implements IAdapter.OnErrorListener {

    public WeakOnErrorListener(T owner) {
        super(owner);
    }

    /**
     * Empty by default; it runs before the specific GET or POST hook for either kind of failure.
     */
    public void onConnectionFailed(@NonNull final T owner, final int code, @NonNull final String message, @Nullable final String detail, @Nullable final String extra) {

    }

    public void onGetFailed(@NonNull final T owner, final int code, @NonNull final String message, @Nullable final String detail, @Nullable final String extra) {

    }

    public void onPostFailed(@NonNull final T owner, final int code, @NonNull final String message, @Nullable final String detail, @Nullable final String extra) {

    }

    @Override
    public void onGetFailed(final int code, @NonNull final String message, @Nullable final String detail, @Nullable final String extra) {
        T owner = getReference();
        if (owner != null) {
            onConnectionFailed(owner, code, message, detail, extra);
            onGetFailed(owner, code, message, detail, extra);
        }
    }

    @Override
    public void onPostFailed(final int code, @NonNull final String message, @Nullable final String detail, @Nullable final String extra) {
        T owner = getReference();
        if (owner != null) {
            onConnectionFailed(owner, code, message, detail, extra);
            onPostFailed(owner, code, message, detail, extra);
        }
    }
}
