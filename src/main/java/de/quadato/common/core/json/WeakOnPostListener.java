/*
 * Turns IAdapter.OnPostListener callbacks into owner-aware calls that run only while getReference
 * still returns the owner. Subclasses implement onPostFinished, which receives the status and the
 * payload string; the other hooks are empty by default.
 */
package de.quadato.common.core.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;

public abstract class WeakOnPostListener<T> extends WeakOnErrorListener<T> implements IAdapter.OnPostListener {

    public WeakOnPostListener(T owner) {
        super(owner);
    }

    public void onBeforePost(@NonNull final T owner) {

    }

    /**
     * Overrides the inherited owner-aware POST failure hook with an empty body, so a subclass must
     * override it again to react.
     */
    @Override
    public void onPostFailed(@NonNull final T owner, final int code, @NonNull final String message, @Nullable final String detail, @Nullable final String extra) {
    }

    public abstract void onPostFinished(@NonNull final T owner, final int status, final String data);

    public void onProcessingFailed(@NonNull final T owner, final Exception e) {

    }

    @Override
    public void onBeforePost() {
        T owner = getReference();
        if (owner != null) {
            onBeforePost(owner);
        }
    }

    /**
     * Replaces the parent's dispatch for POST failures so that only the owner-aware onPostFailed
     * runs. onConnectionFailed is therefore not called for POST errors on this listener, while GET
     * failures still go through WeakOnErrorListener and do call it.
     */
    @Override
    public void onPostFailed(final int code, @NonNull final String message, @Nullable final String detail, @Nullable final String extra) {
        T owner = getReference();
        if (owner != null) {
            onPostFailed(owner, code, message, detail, extra);
        }
    }

    @Override
    public void onPostFinished(final int status, final String payload) {
        T owner = getReference();
        if (owner != null) {
            onPostFinished(owner, status, payload);
        }
    }

    @Override
    public void onProcessingFailed(final Exception e) {
        T owner = getReference();
        if (owner != null) {
            onProcessingFailed(owner, e);
        }
    }
}
