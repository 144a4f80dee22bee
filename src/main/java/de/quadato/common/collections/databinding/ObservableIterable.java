/*
 * Declares an iterable that can register and unregister change callbacks; each callback extends
 * the nested abstract class, whose methods all receive the sender.
 */
package de.quadato.common.collections.databinding;

/**
 * An iterable whose changes can be observed through callbacks.
 */
public interface ObservableIterable<T> extends Iterable<T> {
    /**
     * Adds a new callback.
     */
    <T1 extends OnIterableChangedCallback<ObservableIterable<T>>>
    void addOnIterableChangedCallback(T1 callback);

    /**
     * Removes a callback.
     */
    <T1 extends OnIterableChangedCallback<ObservableIterable<T>>>
    void removeOnIterableChangedCallback(T1 callback);

    /**
     * TInstance is bounded to observable iterables, so a subclass receives the sender as its
     * concrete type without casting.
     */
    abstract class OnIterableChangedCallback<TInstance extends ObservableIterable<?>> {
        public abstract void onChanged(TInstance sender);
        public abstract void onItemRangeChanged(TInstance sender, int positionStart, int itemCount);
        public abstract void onItemRangeInserted(TInstance sender, int positionStart, int itemCount);
        /**
         * Unlike the other range methods, a move reports both a source and a destination position.
         */
        public abstract void onItemRangeMoved(TInstance sender, int fromPosition, int toPosition, int itemCount);
        public abstract void onItemRangeRemoved(TInstance sender, int positionStart, int itemCount);
    }
}
