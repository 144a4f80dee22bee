/*
 * Forwards GET start and data-change callbacks to an adapter and a tag that are both held through
 * WeakReference, so the listener keeps neither alive. Each callback first checks that the adapter
 * reference is set and not cleared. The tag is passed as null once it has been collected or
 * disposed. dispose clears and drops both references before the DisposableClass cleanup, after
 * which callbacks do nothing.
 */
package de.quadato.common.core.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.DisposableClass;

import java.lang.ref.WeakReference;

public abstract class WeakOnGetListener2<T extends IAdapter, U> extends DisposableClass implements IAdapter.OnGetListener {
    public WeakReference<T> adapter;
    public WeakReference<U> tag;

    public WeakOnGetListener2(T adapter, U tag) {
        this.adapter = new WeakReference<>(adapter);
        this.tag = new WeakReference<>(tag);
    }

    @Override
    public void dispose() {
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

        if (tag != null) {
            tag.clear();
            tag = null;
        }

        super.dispose();
    }

    public void onBeforeGet(@NonNull final T adapter, @Nullable final U tag) {

    }

    public abstract void onDataChange(@NonNull final T adapter, @Nullable final U tag);

    @Override
    public void onBeforeGet() {
        if (adapter != null && adapter.get() != null) {
            onBeforeGet(adapter.get(), getTag());
        }
    }

    @Override
    public void onDataChange() {
        if (adapter != null && adapter.get() != null) {
            onDataChange(adapter.get(), getTag());
        }
    }

    /**
     * Clears the old reference before wrapping the new tag. Passing null still creates a
     * reference, and getTag then returns null.
     */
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
