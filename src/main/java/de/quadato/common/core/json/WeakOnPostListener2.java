/*
 * Forwards POST start and completion callbacks to an owner and a tag kept through WeakReference,
 * so a pending request does not hold either alive. Callbacks run only when the owner reference
 * exists and has not been cleared, and the tag may arrive as null. dispose clears and nulls both
 * references before the DisposableClass cleanup, so any later callback does nothing.
 */
package de.quadato.common.core.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.DisposableClass;

import java.lang.ref.WeakReference;

public abstract class WeakOnPostListener2<T, U> extends DisposableClass implements IAdapter.OnPostListener {
    public WeakReference<T> owner;
    public WeakReference<U> tag;

    public WeakOnPostListener2(T owner, U tag) {
        this.owner = new WeakReference<>(owner);
        this.tag = new WeakReference<>(tag);
    }

    @Override
    public void dispose() {
        if (owner != null) {
            owner.clear();
            owner = null;
        }

        if (tag != null) {
            tag.clear();
            tag = null;
        }

        super.dispose();
    }

    public void onBeforePost(@NonNull final T owner, @Nullable final U tag) {

    }

    /**
     * The required hook; it receives the status and payload passed to onPostFinished plus the
     * current tag. The tag is null if it was collected, set to null or disposed.
     */
    public abstract void onPostFinished(@NonNull final T owner, final int status, final String data, @Nullable final U tag);

    @Override
    public void onBeforePost() {
        if (owner != null && owner.get() != null) {
            onBeforePost(owner.get(), getTag());
        }
    }

    @Override
    public void onPostFinished(final int status, final String payload) {
        if (owner != null && owner.get() != null) {
            onPostFinished(owner.get(), status, payload, getTag());
        }
    }

    public final void setTag(U tag) {
        if (this.tag != null) {
            this.tag.clear();
            this.tag = null;
        }

        this.tag = new WeakReference<>(tag);
    }

    @Nullable
    public final U getTag() {
        return tag == null ? null : tag.get();
    }
}
