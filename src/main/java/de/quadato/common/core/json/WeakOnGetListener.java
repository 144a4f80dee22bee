/*
 * Extends the weak error listener to IAdapter.OnGetListener, turning each no-argument GET callback
 * into an owner-aware one that runs only while getReference still returns the owner. Subclasses
 * must implement onDataChange, while onBeforeGet, onDataUnchanged and onProcessingFailed do
 * nothing unless overridden.
 */
package de.quadato.common.core.json;

import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.IAdapter;

public abstract class WeakOnGetListener<T> extends WeakOnErrorListener<T> implements IAdapter.OnGetListener {

    public WeakOnGetListener(T object) {
        super(object);
    }

    public void onBeforeGet(@NonNull final T owner) {

    }

    /**
     * The one required hook; it is called when the GET reports changed data and the owner is still
     * reachable.
     */
    public abstract void onDataChange(@NonNull final T owner);

    public void onDataUnchanged(@NonNull final T owner) {

    }

    public void onProcessingFailed(@NonNull final T owner, @NonNull final Exception e) {

    }

    @Override
    public void onBeforeGet() {
        T owner = getReference();
        if (owner != null) {
            onBeforeGet(owner);
        }
    }

    @Override
    public void onDataChange() {
        T owner = getReference();
        if (owner != null) {
            onDataChange(owner);
        }
    }

    @Override
    public void onDataUnchanged() {
        T owner = getReference();
        if (owner != null) {
            onDataUnchanged(owner);
        }
    }

    @Override
    public void onProcessingFailed(Exception e) {
        T owner = getReference();
        if (owner != null) {
            onProcessingFailed(owner, e);
        }
    }
}
