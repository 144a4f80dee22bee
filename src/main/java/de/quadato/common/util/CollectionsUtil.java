package de.quadato.common.util;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ListChangeRegistry;
import androidx.databinding.ObservableList;

import de.quadato.common.BR;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.collections.concurrency.Lockable;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.collections.databinding.IterableChangeRegistry;
import de.quadato.common.collections.databinding.ObservableCollection;
import de.quadato.common.collections.databinding.ObservableIterable;
import de.quadato.common.collections.databinding.ReadOnlyObservableCollection;
import de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList;
import de.quadato.common.threading.ParametrizedCallable;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.Selector;
import de.quadato.common.types.EqualityComparator;
import de.quadato.lupusec.ReadOnlyListOps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

public final class CollectionsUtil
{

    /**
     * Creates generic arrays whose runtime component type comes either from a Class or from a
     * template array.
     */
    public static class ArrayFactory<E>
    {
        @NonNull
        @SafeVarargs
        public static <E> E[] emptyArray(E... array)
        {
            // copyOf with length 0 keeps the runtime component type of array, so an empty E[]
            // needs no Class object.
            return Arrays.copyOf(array, 0);
        }

        public static <E> E[] newArray(Class<E> clazz, @IntRange(from = 0) int size)
        {
            // Array.newInstance returns Object; the cast holds because the array is created with
            // clazz as its component type. A negative size throws NegativeArraySizeException.
            return (E[]) Array.newInstance(clazz, size);
        }

        public final E[] array;

        @SuppressWarnings("unchecked")
        public ArrayFactory()
        {
            array = emptyArray();
        }

        public E[] copyWithLength(int size)
        {
            // The template is empty, so the copy has size null elements of the template's
            // component type. A negative size throws NegativeArraySizeException.
            return Arrays.copyOf(array, size);
        }
    }

    /**
     * Joins arrays into one whose runtime component type is taken from the template items.
     */
    public static class ArrayConcatenator<T>
    {
        public final T[] items;

        @SafeVarargs
        public ArrayConcatenator(T... items) {
            // Only the type of items is kept; the template is always zero-length.
            this.items = Arrays.copyOf(items, 0);
        }

        public ArrayConcatenator(List<T> values) {
            // The constructor above drops the list's elements; only the type of the array from
            // toArray is used.
            this((T[]) values.toArray());
        }

        public T[] concat(List<T[]> values)
        {
            // With nothing to join, the shared template is returned rather than a new array.
            if(values.isEmpty())
                return items;

            int sum = 0;
            int size = values.size();

            // All entries are checked before anything is allocated, so a null fails with its index
            // and no partial result is built.
            for(int i = 0; i < size; i++) {
                T[] array = values.get(i);

                if(array == null)
                    throw new IllegalArgumentException("values[" + i + "] is null");

                // A total past Integer.MAX_VALUE wraps negative, and copyOf then throws
                // NegativeArraySizeException.
                sum += array.length;
            }

            // copyOf on the empty template yields sum nulls of the template's type, which are then
            // filled in order. Example: arrays of length 2 and 3 give length 5, with the second
            // copied from offset 2.
            T[] newArray = Arrays.copyOf(items, sum);

            int destPos = 0;
            for(int i = 0; i < size; i++) {
                T[] array = values.get(i);
                int length = array.length;

                // An element that is not assignable to the template's component type throws
                // ArrayStoreException.
                System.arraycopy(array, 0, newArray, destPos, length);

                destPos += length;
            }

            return newArray;
        }
    }

    /**
     * Wrapper that lets any value go through SerializedCopy. It satisfies the serializable bound
     * for any T, but object must itself be serializable, or null, at runtime; otherwise
     * writeObject fails and SerializedCopy returns null.
     */
    public static class Serializable<T> implements java.io.Serializable
    {
        public final T object;

        public Serializable(T object) {
            this.object = object;
        }
    }

    /**
     * Read-only view over either an ObservableList or an ObservableIterable. It re-raises the
     * source's change events from its own registry, with itself as sender, and keeps a cached size
     * that only the sinks update after construction. usesList tells which of list or iterable is
     * in use; the other stays null.
     */
    public static class ReadOnlyObservableCollectionImplementation<T>
            extends BaseObservable
            implements ReadOnlyObservableCollection<T>, ReadOnlyBaseAccessor<T>
    {
        //region Generic Implementation

        public final boolean usesList;
        public final IterableChangeRegistry changeRegistry = new IterableChangeRegistry();
        public final T[] emptyArray;
        public ObservableList<T> list;
        public ListUpdateSink<T> listSink;
        public ObservableIterable<T> iterable;
        public IterableUpdateSink<T> iterableSink;


        //region Array Constructors
        @SafeVarargs
        @SuppressWarnings("unchecked")
        public ReadOnlyObservableCollectionImplementation(ObservableList<T> list, T... array)
        {
            // Only the runtime type of array is kept, as a zero-length template for typed toArray;
            // its elements are ignored.
            emptyArray = Arrays.copyOf(array, 0);
            // When handed another read-only wrapper, this subscribes to that wrapper's backing
            // source instead. Events then come straight from the source, and the other wrapper's
            // cached size is not consulted.
            if (list instanceof ReadOnlyBaseAccessor) {
                Iterable<T> other = ((ReadOnlyBaseAccessor<T>)list).getItems();
                if (other instanceof ObservableList) {
                    this.list = (ObservableList<T>) other;
                    usesList = true;
                }
                else {
                    // A backing source that is not a list is cast to ObservableIterable; anything
                    // else fails here with ClassCastException.
                    this.iterable = (ObservableIterable<T>) other;
                    usesList = false;
                }
            }
            else {
                this.list = list;
                usesList = true;
            }


            // Exactly one source is subscribed and its sink stored. finalize relies on the same
            // usesList flag to pick which one to detach.
            if (usesList) {
                listSink = new ListUpdateSink<>(this);
                this.list.addOnListChangedCallback(listSink);
                // The cache is seeded once here; after this only the sinks change cachedSize.
                cachedSize = this.list.size();
            }
            else {
                iterableSink = new IterableUpdateSink<>(this);
                iterable.addOnIterableChangedCallback(iterableSink);
                // Counting walks the whole iterable once.
                cachedSize = Count(iterable);
            }

            // empty mirrors cachedSize == 0, and updateSize keeps the two in step.
            empty = (cachedSize == 0);
        }

        @SafeVarargs
        @SuppressWarnings("unchecked")
        public ReadOnlyObservableCollectionImplementation(ObservableIterable<T> iterable, T... array)
        {
            emptyArray = Arrays.copyOf(array, 0);
            // This uses the same unwrapping as the list constructor, but a plain iterable is kept
            // as the source.
            if (iterable instanceof ReadOnlyBaseAccessor) {
                Iterable<T> other = ((ReadOnlyBaseAccessor<T>)iterable).getItems();
                if (other instanceof ObservableList) {
                    this.list = (ObservableList<T>) other;
                    usesList = true;
                }
                else {
                    this.iterable = (ObservableIterable<T>) other;
                    usesList = false;
                }
            }
            else {
                this.iterable = iterable;
                usesList = false;
            }


            if (usesList) {
                listSink = new ListUpdateSink<>(this);
                list.addOnListChangedCallback(listSink);
                cachedSize = list.size();
            }
            else {
                iterableSink = new IterableUpdateSink<>(this);
                this.iterable.addOnIterableChangedCallback(iterableSink);
                cachedSize = Count(this.iterable);
            }

            empty = (cachedSize == 0);
        }
        //endregion

        //region List Constructor
        public ReadOnlyObservableCollectionImplementation(ObservableList<T> list)
        {
            // The (T) null cast makes the call resolve to the varargs constructor with a
            // one-element array; only that array's type is used.
            this(list, (T) null);
        }
        //endregion

        //region Iterable Constructor
        public ReadOnlyObservableCollectionImplementation(ObservableIterable<T> iterable)
        {
            this(iterable, (T) null);
        }
        //endregion

        //region Finalize
        @SuppressWarnings("unchecked")
        @Override
        public void finalize() throws Throwable
        {
            // The sink is detached using the same usesList flag the constructor used. Clearing it
            // keeps a repeated call from detaching twice.
            if (usesList) {
                if (this.list != null && listSink != null) {
                    this.list.removeOnListChangedCallback(listSink);
                    listSink = null;
                }
            }
            else {
                if (iterable != null && iterableSink != null) {
                    iterable.removeOnIterableChangedCallback(iterableSink);
                    iterableSink = null;
                }
            }

            super.finalize();
        }
        //endregion

        //region ListCallback Implementation

        public static class ListUpdateSink<T> extends ObservableList.OnListChangedCallback<ObservableList<T>>
        {
            public final WeakReference<ReadOnlyObservableCollectionImplementation<T>> owner;

            public ListUpdateSink(ReadOnlyObservableCollectionImplementation<T> owner)
            {
                // Weak, so the source that holds this sink does not keep a dropped wrapper
                // alive; the wrapper's finalize then detaches the sink.
                this.owner = new WeakReference<>(owner);
            }

            @Override
            public void onChanged(ObservableList<T> ts)
            {
                final ReadOnlyObservableCollectionImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                // Listeners notified here still read the previous size(). updateSize then raises
                // the property change for the new count.
                owner.changeRegistry.notifyChanged(owner);
                owner.updateSize(ts.size());
            }

            @Override
            public void onItemRangeChanged(ObservableList<T> ts, int positionStart, int itemCount)
            {
                final ReadOnlyObservableCollectionImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                // A range change keeps the element count, so the cached size stays as it is.
                owner.changeRegistry.notifyChanged(owner, positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(ObservableList<T> ts, int positionStart, int itemCount)
            {
                final ReadOnlyObservableCollectionImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyInserted(owner, positionStart, itemCount);
                // The new size is read from the source list itself, not computed from itemCount.
                owner.updateSize(ts.size());
            }

            @Override
            public void onItemRangeMoved(ObservableList<T> ts, int fromPosition, int toPosition, int itemCount)
            {
                final ReadOnlyObservableCollectionImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                // A move keeps the element count, so no size update is needed.
                owner.changeRegistry.notifyMoved(owner, fromPosition, toPosition, itemCount);
            }

            @Override
            public void onItemRangeRemoved(ObservableList<T> ts, int positionStart, int itemCount)
            {
                final ReadOnlyObservableCollectionImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyRemoved(owner, positionStart, itemCount);
                owner.updateSize(ts.size());
            }
        }

        public static class IterableUpdateSink<T> extends ObservableIterable.OnIterableChangedCallback<ObservableIterable<T>>
        {
            public final WeakReference<ReadOnlyObservableCollectionImplementation<T>> owner;

            public IterableUpdateSink(ReadOnlyObservableCollectionImplementation<T> owner)
            {
                // Weak, so the source that holds this sink does not keep a dropped wrapper
                // alive; the wrapper's finalize then detaches the sink.
                this.owner = new WeakReference<>(owner);
            }


            @Override
            public void onChanged(ObservableIterable<T> ts)
            {
                final ReadOnlyObservableCollectionImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyChanged(owner);
                // onChanged carries no count, so the whole iterable is walked again to rebuild the
                // cache.
                owner.updateSize(Count(ts));
            }

            @Override
            public void onItemRangeChanged(ObservableIterable<T> ts, int positionStart, int itemCount)
            {
                final ReadOnlyObservableCollectionImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyChanged(owner, positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(ObservableIterable<T> ts, int positionStart, int itemCount)
            {
                final ReadOnlyObservableCollectionImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyInserted(owner, positionStart, itemCount);
                // ObservableIterable has no size(), so the count is carried forward from the
                // cache. Example: 4 cached plus 3 inserted gives 7. The cache stays correct only
                // while every change of the source arrives as an event.
                owner.updateSize(owner.cachedSize + itemCount);
            }

            @Override
            public void onItemRangeMoved(ObservableIterable<T> ts, int fromPosition, int toPosition, int itemCount)
            {
                final ReadOnlyObservableCollectionImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyMoved(owner, fromPosition, toPosition, itemCount);
            }

            @Override
            public void onItemRangeRemoved(ObservableIterable<T> ts, int positionStart, int itemCount)
            {
                final ReadOnlyObservableCollectionImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyRemoved(owner, positionStart, itemCount);
                // Example: 7 cached minus 2 removed gives 5.
                owner.updateSize(owner.cachedSize - itemCount);
            }
        }
        //endregion

        //region Register/Unregister

        @Override
        public <T1 extends ObservableIterable.OnIterableChangedCallback<ObservableIterable<T>>>
        void addOnIterableChangedCallback(T1 observableListOnListChangedCallback)
        {
            // Callbacks live in this wrapper's own registry and receive the wrapper as sender, not
            // the source.
            changeRegistry.add(observableListOnListChangedCallback);
        }

        @Override
        public <T1 extends ObservableIterable.OnIterableChangedCallback<ObservableIterable<T>>>
        void removeOnIterableChangedCallback(T1 observableListOnListChangedCallback)
        {
            changeRegistry.remove(observableListOnListChangedCallback);
        }
        //endregion

        //region Container Forwarding

        @Override
        public boolean isEmpty()
        {
            // isEmpty and size answer from the cache, so they reflect the last event received
            // rather than a fresh read of the source.
            return empty;
        }

        @Override
        public boolean contains(T object)
        {
            if (usesList)
                return list.contains(object);

            // An iterable that is also a collection answers with its own contains. A plain
            // iterable is scanned with Objects.equals, so null matches null.
            if (iterable instanceof ObservableCollection)
                return ((ObservableCollection<T>)iterable).contains(object);

            for (T item : iterable)
                if (Objects.equals(object, item))
                    return true;

            return false;
        }

        @Override
        public T get(int index)
        {
            if (usesList)
                return list.get(index);

            // Without a list, the iterable is walked from the start, so the cost grows with index.
            // A negative or too-large index walks every item and then throws.
            int i = 0;
            for (T item : iterable)
            {
                if (i++ == index)
                    return item;
            }

            throw new IndexOutOfBoundsException();
        }

        @Override
        public <U extends T> int indexOf(U object)
        {
            if (usesList)
                return list.indexOf(object);

            // Returns -1 when no element equals object; a null object matches a null element.
            int index = 0;
            for (T item : iterable)
            {
                if (Objects.equals(object, item))
                    return index;
                index++;
            }

            return -1;
        }

        @NonNull
        @Override
        public Iterator<T> iterator()
        {
            if (usesList)
                return list.iterator();

            return iterable.iterator();
        }

        @Override
        public int size()
        {
            return cachedSize;
        }

        @NonNull
        @Override
        public Object[] toArray()
        {
            // Passing emptyArray makes the result carry the element type captured by the
            // constructor.
            if (usesList)
                return list.toArray(emptyArray);

            // A plain iterable is first copied into a snapshot list.
            ArrayList<T> list = new ArrayList();

            Iterator<T> iterator = iterable.iterator();
            while (iterator.hasNext())
                list.add(iterator.next());
            return list.toArray();
        }

        @NonNull
        @Override
        public T[] toArray(T[] array)
        {
            if (usesList)
                return list.toArray(array);

            if (iterable instanceof ObservableCollection)
                return ((ObservableCollection<T>)iterable).toArray(array);

            ArrayList<T> list = new ArrayList();

            Iterator<T> iterator = iterable.iterator();
            while (iterator.hasNext())
                list.add(iterator.next());

            return list.toArray(array);
        }

        @NonNull
        @Override
        public Iterable<T> getItems()
        {
            // This exposes the backing source; other wrappers read it during construction to
            // unwrap this one.
            return list != null ? list : iterable;
        }
        //endregion

        //region Size Storage

        public int cachedSize;
        public boolean empty;

        public final void updateSize(int newSize)
        {
            // Listeners are notified only on a real change; for example, 3 to 3 raises nothing.
            if (newSize != cachedSize)
            {
                cachedSize = newSize;
                empty = (newSize == 0);
                // BR._all marks every bindable property as changed, so bindings on size and
                // isEmpty both refresh.
                notifyPropertyChanged(BR._all);
            }
        }
        //endregion
    }

    /**
     * Each element of collection consumes at most one equal entry of objects, so duplicates in
     * objects need as many occurrences in collection. Example: objects [a, a] against collection
     * [a, b] leaves [a] and returns false. An empty objects gives true.
     */
    public static <T, I extends T> boolean ContainsAll(Iterable<T> collection, Iterable<?> objects)
    {
        if (objects == null)
            throw new IllegalArgumentException("items is null");
        if (collection == null)
            throw new IllegalArgumentException("iterable is null");

        // objects is copied into a private list, so the removals below never touch the caller's
        // iterable.
        List<?> items = GetList(objects);

        for (T item : collection)
            if (items.remove(item))
                if (items.isEmpty())
                    return true;

        return items.isEmpty();
    }

    /**
     * Read-only List view over an ObservableList or an ObservableIterable. It is built like
     * ReadOnlyObservableCollectionImplementation but raises list events through a
     * ListChangeRegistry. Every mutating List method is handed to ReadOnlyListOps. usesCollection
     * marks an iterable source that also implements ObservableCollection, whose own lookups are
     * then used.
     */
    public static class ReadOnlyObservableListImplementation<T>
            extends BaseObservable
            implements ReadOnlyObservableList<T>, ReadOnlyBaseAccessor<T>
    {
        //region Generic Implementation

        public final boolean usesList, usesCollection;
        public final ListChangeRegistry changeRegistry = new ListChangeRegistry();
        public final T[] emptyArray;
        public ObservableList<T> list;
        public ListUpdateSink<T> listSink;
        public ObservableIterable<T> iterable;
        public IterableUpdateSink<T> iterableSink;

        @SafeVarargs
        @SuppressWarnings("unchecked")
        public ReadOnlyObservableListImplementation(ObservableList<T> list, T... array)
        {
            emptyArray = Arrays.copyOf(array, 0);
            if (list instanceof ReadOnlyBaseAccessor) {
                Iterable<T> other = ((ReadOnlyBaseAccessor<T>)list).getItems();
                if (other instanceof ObservableList) {
                    // This replaces the parameter, not the field; the field is assigned from the
                    // parameter further down, for both branches.
                    list = (ObservableList<T>) other;
                    usesList = true;
                    usesCollection = false;
                }
                else {
                    iterable = (ObservableIterable<T>) other;
                    usesList = false;
                    usesCollection = iterable instanceof ObservableCollection;
                }
            }
            else {
                this.list = list;
                usesList = true;
                usesCollection = false;
            }

            if (usesList) {
                // list here is the parameter, possibly swapped above for the unwrapped source.
                this.list = list;
                listSink = new ListUpdateSink<>(this);
                list.addOnListChangedCallback(listSink);
                cachedSize = list.size();
            }
            else {
                iterableSink = new IterableUpdateSink<>(this);
                iterable.addOnIterableChangedCallback(iterableSink);
                cachedSize = Count(iterable);
            }

            empty = (cachedSize == 0);
        }
        @SafeVarargs
        @SuppressWarnings("unchecked")
        public ReadOnlyObservableListImplementation(ObservableIterable<T> iterable, T... array)
        {
            emptyArray = Arrays.copyOf(array, 0);
            if (iterable instanceof ReadOnlyBaseAccessor) {
                Iterable<T> other = ((ReadOnlyBaseAccessor<T>)iterable).getItems();
                if (other instanceof ObservableList) {
                    this.list = (ObservableList<T>) other;
                    usesList = true;
                    usesCollection = false;
                }
                else {
                    this.iterable = (ObservableIterable<T>) other;
                    usesList = false;
                    usesCollection = this.iterable instanceof ObservableCollection;
                }
            }
            else {
                this.iterable = iterable;
                usesList = false;
                usesCollection = iterable instanceof ObservableCollection;
            }

            if (usesList) {
                listSink = new ListUpdateSink<>(this);
                list.addOnListChangedCallback(listSink);
                cachedSize = list.size();
            }
            else {
                iterableSink = new IterableUpdateSink<>(this);
                this.iterable.addOnIterableChangedCallback(iterableSink);
                cachedSize = Count(this.iterable);
            }

            empty = (cachedSize == 0);
        }

        @Override
        public void finalize() throws Throwable
        {
            // Each sink is detached on its own check; only the one the constructor attached is
            // non-null.
            if (list != null && listSink != null) {
                list.removeOnListChangedCallback(listSink);
                listSink = null;
            }
            if (iterable != null && iterableSink != null) {
                iterable.removeOnIterableChangedCallback(iterableSink);
                iterableSink = null;
            }

            super.finalize();
        }

        public static class ListUpdateSink<T> extends ObservableList.OnListChangedCallback<ObservableList<T>>
        {
            public final WeakReference<ReadOnlyObservableListImplementation<T>> owner;

            public ListUpdateSink(ReadOnlyObservableListImplementation<T> owner)
            {
                // Weak, so the source that holds this sink does not keep a dropped wrapper
                // alive; the wrapper's finalize then detaches the sink.
                this.owner = new WeakReference<>(owner);
            }

            @Override
            public void onChanged(ObservableList<T> ts)
            {
                final ReadOnlyObservableListImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyChanged(owner);
                // Same order as in the collection wrapper: listeners see the old size first.
                owner.updateSize(ts.size());
            }

            @Override
            public void onItemRangeChanged(ObservableList<T> ts, int positionStart, int itemCount)
            {
                final ReadOnlyObservableListImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyChanged(owner, positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(ObservableList<T> ts, int positionStart, int itemCount)
            {
                final ReadOnlyObservableListImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyInserted(owner, positionStart, itemCount);
                owner.updateSize(ts.size());
            }

            @Override
            public void onItemRangeMoved(ObservableList<T> ts, int fromPosition, int toPosition, int itemCount)
            {
                final ReadOnlyObservableListImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyMoved(owner, fromPosition, toPosition, itemCount);
            }

            @Override
            public void onItemRangeRemoved(ObservableList<T> ts, int positionStart, int itemCount)
            {
                final ReadOnlyObservableListImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyRemoved(owner, positionStart, itemCount);
                owner.updateSize(ts.size());
            }
        }
        public static class IterableUpdateSink<T> extends ObservableIterable.OnIterableChangedCallback<ObservableIterable<T>>
        {
            public final WeakReference<ReadOnlyObservableListImplementation<T>> owner;

            public IterableUpdateSink(ReadOnlyObservableListImplementation<T> owner)
            {
                // Weak, so the source that holds this sink does not keep a dropped wrapper
                // alive; the wrapper's finalize then detaches the sink.
                this.owner = new WeakReference<>(owner);
            }


            @Override
            public void onChanged(ObservableIterable<T> ts)
            {
                final ReadOnlyObservableListImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyChanged(owner);
                // onChanged carries no count, so the iterable is walked again.
                owner.updateSize(Count(ts));
            }

            @Override
            public void onItemRangeChanged(ObservableIterable<T> ts, int positionStart, int itemCount)
            {
                final ReadOnlyObservableListImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyChanged(owner, positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(ObservableIterable<T> ts, int positionStart, int itemCount)
            {
                final ReadOnlyObservableListImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyInserted(owner, positionStart, itemCount);
                // This adds to the cache in the same way as the collection wrapper. Example: 4
                // cached plus 3 inserted gives 7.
                owner.updateSize(owner.cachedSize + itemCount);
            }

            @Override
            public void onItemRangeMoved(ObservableIterable<T> ts, int fromPosition, int toPosition, int itemCount)
            {
                final ReadOnlyObservableListImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyMoved(owner, fromPosition, toPosition, itemCount);
            }

            @Override
            public void onItemRangeRemoved(ObservableIterable<T> ts, int positionStart, int itemCount)
            {
                final ReadOnlyObservableListImplementation<T> owner = this.owner.get();
                if (owner == null)
                    return;
                owner.changeRegistry.notifyRemoved(owner, positionStart, itemCount);
                // Example: 7 cached minus 2 removed gives 5.
                owner.updateSize(owner.cachedSize - itemCount);
            }
        }

        @Override
        public void add(int location, Object object)
        {
            ReadOnlyListOps.add(this, location, object);
        }

        @Override
        public boolean add(Object object)
        {
            return ReadOnlyListOps.addItem(this, object);
        }

        @Override
        public boolean addAll()
        {
            return ReadOnlyListOps.clearAll(this);
        }

        @Override
        public boolean addAll(int location, Collection collection)
        {
            return ReadOnlyListOps.addAllAt(this, location, collection);
        }

        @Override
        public boolean addAll(Collection collection)
        {
            return ReadOnlyListOps.addAll(this, collection);
        }

        @Override
        public void addOnListChangedCallback(ObservableList.OnListChangedCallback<? extends ObservableList<T>> observableListOnListChangedCallback)
        {
            // Callbacks receive this wrapper as sender, not the source.
            changeRegistry.add(observableListOnListChangedCallback);
        }

        @Override
        public void clear()
        {
            ReadOnlyListOps.clear(this);
        }

        @Override
        public boolean contains(@Nullable Object object)
        {
            if (usesList)
                return list.contains(object);

            if (usesCollection)
            {
                // A ClassCastException thrown by the backing collection is answered as not
                // contained.
                try
                {
                    return ((ObservableCollection<T>)iterable).contains(object);
                }
                catch (ClassCastException ex)
                {
                    return false;
                }
            }

            // The double cast widens the element type, so an arbitrary Object can be searched for.
            return CollectionsUtil.Contains(object, (Iterable<Object>) (Iterable<?>) iterable);
        }

        @Override
        public boolean containsAll(@NonNull Collection<?> objects)
        {
            if (usesList)
                return list.containsAll(objects);

            if (usesCollection)
                return ((ObservableCollection<T>)iterable).containsAll(objects);

            // This follows the same counting rule as ContainsAll: duplicates in objects need
            // matching duplicates in the source.
            return CollectionsUtil.ContainsAll(iterable, objects);
        }

        @Bindable
        @Override
        public boolean isEmpty()
        {
            return empty;
        }

        @Override
        public T get(int index)
        {
            // Without a list, Get walks the iterable and returns null for an index past the end
            // instead of throwing.
            return list != null ? list.get(index) : CollectionsUtil.Get(iterable, index);
        }

        @Override
        @SuppressWarnings("unchecked")
        public int indexOf(@Nullable Object object)
        {
            if (usesList)
                return list.indexOf(object);

            try
            {
                // The cast is unchecked, so the value is compared with Objects.equals whatever its
                // runtime type.
                return CollectionsUtil.IndexOf(iterable, (T) object);
            }
            catch (ClassCastException ex)
            {
                return -1;
            }
        }

        @NonNull
        @Override
        public Iterator<T> iterator()
        {
            if (usesList)
                return list.iterator();

            if (usesCollection)
                return ((ObservableCollection<T>)iterable).iterator();

            return iterable.iterator();
        }

        @Override
        public int lastIndexOf(@Nullable Object object)
        {
            if (usesList)
                return list.lastIndexOf(object);

            // LastIndexOfObject takes raw types, so an Object value can be passed; it walks the
            // whole iterable.
            return LastIndexOfObject(iterable, object);
        }

        @NonNull
        @Override
        public ListIterator<T> listIterator()
        {
            if (usesList)
                return list.listIterator();

            // A source that is not a list is snapshotted into an unmodifiable list, so set, add
            // and remove on this iterator throw UnsupportedOperationException.
            return CollectionsUtil.GetReadOnlyList(toArray(emptyArray)).listIterator();
        }

        @NonNull
        @Override
        public ListIterator<T> listIterator(int location)
        {
            if (usesList)
                return list.listIterator(location);

            // This is a snapshot copy: changes made through this iterator reach only the copy. An
            // out-of-range location throws IndexOutOfBoundsException.
            ArrayList<T> list = new ArrayList();

            Iterator<T> iterator = iterable.iterator();
            while (iterator.hasNext())
                list.add(iterator.next());

            return list.listIterator(location);
        }

        @Override
        public T remove(int location)
        {
            return (T) ReadOnlyListOps.removeAt(this, location);
        }

        @Override
        public boolean remove(Object object)
        {
            return ReadOnlyListOps.removeItem(this, object);
        }

        @Override
        public boolean removeAll(Collection collection)
        {
            return ReadOnlyListOps.removeAll(this, collection);
        }

        @Override
        public void removeOnListChangedCallback(ObservableList.OnListChangedCallback<? extends ObservableList<T>> observableListOnListChangedCallback)
        {
            changeRegistry.remove(observableListOnListChangedCallback);
        }

        @Override
        public void replaceAll(UnaryOperator operator)
        {
            ReadOnlyListOps.replaceAll(this, operator);
        }

        @Override
        public boolean retainAll(Collection collection)
        {
            return ReadOnlyListOps.retainAll(this, collection);
        }

        @Override
        public Object set(int location, Object object)
        {
            return ReadOnlyListOps.setAt(this, location, object);
        }

        @Override
        public int size()
        {
            return cachedSize;
        }

        @NonNull
        @Override
        public List<T> subList(int start, int end)
        {
            toArray(emptyArray);

            // The result is a view of a private copy, so structural changes to it never reach the
            // source. start and end are checked by ArrayList.subList.
            List<T> arrayList = new ArrayList();

            Iterator<T> iterator = iterator();
            while (iterator.hasNext())
                arrayList.add(iterator.next());

            return arrayList.subList(start, end);
        }

        @NonNull
        @Override
        public Object[] toArray()
        {
            if (usesList)
                return list.toArray(emptyArray);

            if (usesCollection)
                return ((ObservableCollection<T>)iterable).toArray();

            ArrayList<T> list = new ArrayList();

            Iterator<T> iterator = iterable.iterator();
            while (iterator.hasNext())
                list.add(iterator.next());
            return list.toArray();
        }

        @NonNull
        @Override
        public <T1> T1[] toArray(@NonNull T1[] array)
        {
            if (usesList)
                return list.toArray(array);

            if (usesCollection)
                return ((ObservableCollection<T>)iterable).toArray(array);

            // Fallback path: a new array of exactly items.length is built with the caller's
            // component type, and the passed array itself is not filled.
            Object[] items = toArray();
            Object[] result = Arrays.copyOf(array, items.length);

            // An element that is not assignable to that component type throws ArrayStoreException
            // here.
            for (int i = 0; i < items.length; i++)
                result[i] = items[i];

            return (T1[]) result;
        }

        @Override
        @NonNull
        public Iterable<T> getItems()
        {
            return list != null ? list : iterable;
        }
        //endregion

        //region Size Storage

        public int cachedSize;
        public boolean empty;

        public final void updateSize(int newSize)
        {
            if (newSize != cachedSize)
            {
                cachedSize = newSize;
                empty = (newSize == 0);
                notifyPropertyChanged(BR._all);
            }
        }
        //endregion

        public ReadOnlyObservableListImplementation(ObservableList<T> list)
        {
            this(list, (T) null);
        }

        public ReadOnlyObservableListImplementation(ObservableIterable<T> iterable)
        {
            this(iterable, (T) null);
        }
    }

    //region Public interface

    //region boolean All(Iterable<T> iterable, Predicate<T> predicate)
    /**
     * Determines whether all elements of a collection satisfy a condition.
     *
     * @param iterable The source {@code Iterable<>}.
     * @param predicate A function to test each element for a condition.
     * @param <T> The type of the elements in {@code iterable}.
     *
     * @return {@code true} if every element of the source iterable passes the test in the specified predicate, or if the source iterable or the predicate is {@code null}; {@code false} otherwise.
     */
    public static <T> boolean All(Iterable<T> iterable, Predicate<T> predicate)
    {
        if (iterable == null || predicate == null)
            return true;

        for (T item : iterable) {
            if (!predicate.evaluate(item))
                return false;
        }

        return true;
    }
    //endregion

    //region boolean Any(T item, Iterable<? extends T> iterable)
    /**
     * Determines whether an item is in the {@code iterable}.
     *
     * @param item The item to locate in the iterable. This value can be {@code null}.
     * @param iterable An {@code Iterable<T>} in which to locate the value.
     * @param <T> The type of the elements in {@code iterable}.
     *
     * @return {@code true} if the specified iterable contains the specified item; otherwise, false.
     */
    public static <T> boolean Any(T item, Iterable<? extends T> iterable) { return GetList(iterable).contains(item); }
    //endregion

    //region boolean Any(Iterable<T> iterable, Predicate<T> predicate)
    /**
     * Determines whether any elements of a collection satisfy a condition.
     *
     * @param iterable The source {@code Iterable<>}.
     * @param predicate A function to test each element for a condition.
     * @param <T> The type of the elements in {@code iterable}.
     *
     * @return {@code true} if any element of the source iterable passes the test in the specified predicate; {@code false} otherwise.
     */
    public static <T> boolean Any(Iterable<? extends T> iterable, Predicate<T> predicate)
    {
        if (iterable == null || predicate == null)
            return false;

        for (T item : iterable) {
            if (predicate.evaluate(item))
                return true;
        }

        return false;
    }
    //endregion

    //region boolean Any(Enumeration<T> iterable, Predicate<T> predicate)
    /**
     * Determines whether any elements of an enumeration satisfy a condition.
     *
     * @param iterable The source {@code Enumeration<>}.
     * @param predicate A function to test each element for a condition.
     * @param <T> The type of the elements in {@code iterable}.
     *
     * @return {@code true} if any element of the source enumeration passes the test in the specified predicate; {@code false} otherwise.
     */
    public static <T> boolean Any(Enumeration<? extends T> iterable, Predicate<T> predicate)
    {
        if (iterable == null || predicate == null)
            return false;

        while (iterable.hasMoreElements()) {
            if (predicate.evaluate(iterable.nextElement()))
                return true;
        }

        return false;
    }
    //endregion

    //region boolean Any(T[] array, Predicate<T> predicate)
    /**
     * Determines whether any elements of an array satisfy a condition.
     *
     * @param array The source array.
     * @param predicate A function to test each element for a condition.
     * @param <T> The type of the elements in {@code array}.
     *
     * @return {@code true} if any element of the source array passes the test in the specified predicate; {@code false} otherwise.
     */
    public static <T> boolean Any(T[] array, Predicate<T> predicate)
    {
        if (array == null || array.length == 0 || predicate == null)
            return false;

        for (T item : array) {
            if (predicate.evaluate(item))
                return true;
        }

        return false;
    }
    //endregion

    //region byte[] Concat(byte[]... arrays)
    /**
     * Concatenates sequences.
     *
     * @param values The sequences to concatenate.
     *
     * @return An array that contains the concatenated elements of the input sequences.
     */
    public static byte[] Concat(byte[]... values)
    {
        // Every primitive overload uses the same two-pass scheme. All lengths are summed and null
        // entries rejected before anything is allocated, then each array is copied at the running
        // offset. Example: {1, 2} and {3} give length 3, with {3} written at offset 2.
        if (values == null)
            throw new IllegalArgumentException("values is null");

        int size = 0;
        for (byte[] sizeArray : values)
        {
            if (sizeArray == null)
                throw new IllegalArgumentException("One of \"values\" elements is null");

            size += sizeArray.length;
        }

        byte[] combinedArray = new byte[size];
        int copied = 0;
        for (byte[] valueArray : values)
        {
            System.arraycopy(valueArray, 0, combinedArray, copied, valueArray.length);
            copied += valueArray.length;
        }

        return combinedArray;
    }
    //endregion

    //region boolean[] Concat(boolean[]... arrays)
    /**
     * Concatenates sequences.
     *
     * @param values The sequences to concatenate.
     *
     * @return An array that contains the concatenated elements of the input sequences.
     */
    public static boolean[] Concat(boolean[]... values)
    {
        // Uses the two-pass scheme of the byte[] overload: null entries are rejected before
        // allocation.
        if (values == null)
            throw new IllegalArgumentException("values is null");

        int size = 0;
        for (boolean[] sizeArray : values)
        {
            if (sizeArray == null)
                throw new IllegalArgumentException("One of \"values\" elements is null");

            size += sizeArray.length;
        }

        boolean[] combinedArray = new boolean[size];
        int copied = 0;
        for (boolean[] valueArray : values)
        {
            System.arraycopy(valueArray, 0, combinedArray, copied, valueArray.length);
            copied += valueArray.length;
        }

        return combinedArray;
    }
    //endregion

    //region char[] Concat(char[]... arrays)
    /**
     * Concatenates sequences.
     *
     * @param values The sequences to concatenate.
     *
     * @return An array that contains the concatenated elements of the input sequences.
     */
    public static char[] Concat(char[]... values)
    {
        // Uses the two-pass scheme of the byte[] overload: null entries are rejected before
        // allocation.
        if (values == null)
            throw new IllegalArgumentException("values is null");

        int size = 0;
        for (char[] sizeArray : values)
        {
            if (sizeArray == null)
                throw new IllegalArgumentException("One of \"values\" elements is null");

            size += sizeArray.length;
        }

        char[] combinedArray = new char[size];
        int copied = 0;
        for (char[] valueArray : values)
        {
            System.arraycopy(valueArray, 0, combinedArray, copied, valueArray.length);
            copied += valueArray.length;
        }

        return combinedArray;
    }
    //endregion

    //region short[] Concat(short[]... arrays)
    /**
     * Concatenates sequences.
     *
     * @param values The sequences to concatenate.
     *
     * @return An array that contains the concatenated elements of the input sequences.
     */
    public static short[] Concat(short[]... values)
    {
        // Uses the two-pass scheme of the byte[] overload: null entries are rejected before
        // allocation.
        if (values == null)
            throw new IllegalArgumentException("values is null");

        int size = 0;
        for (short[] sizeArray : values)
        {
            if (sizeArray == null)
                throw new IllegalArgumentException("One of \"values\" elements is null");

            size += sizeArray.length;
        }

        short[] combinedArray = new short[size];
        int copied = 0;
        for (short[] valueArray : values)
        {
            System.arraycopy(valueArray, 0, combinedArray, copied, valueArray.length);
            copied += valueArray.length;
        }

        return combinedArray;
    }
    //endregion

    //region int[] Concat(int[]... arrays)
    /**
     * Concatenates sequences.
     *
     * @param values The sequences to concatenate.
     *
     * @return An array that contains the concatenated elements of the input sequences.
     */
    public static int[] Concat(int[]... values)
    {
        // Uses the two-pass scheme of the byte[] overload: null entries are rejected before
        // allocation.
        if (values == null)
            throw new IllegalArgumentException("values is null");

        int size = 0;
        for (int[] sizeArray : values)
        {
            if (sizeArray == null)
                throw new IllegalArgumentException("One of \"values\" elements is null");

            size += sizeArray.length;
        }

        int[] combinedArray = new int[size];
        int copied = 0;
        for (int[] valueArray : values)
        {
            System.arraycopy(valueArray, 0, combinedArray, copied, valueArray.length);
            copied += valueArray.length;
        }

        return combinedArray;
    }
    //endregion

    //region long[] Concat(long[]... arrays)
    /**
     * Concatenates sequences.
     *
     * @param values The sequences to concatenate.
     *
     * @return An array that contains the concatenated elements of the input sequences.
     */
    public static long[] Concat(long[]... values)
    {
        // Uses the two-pass scheme of the byte[] overload: null entries are rejected before
        // allocation.
        if (values == null)
            throw new IllegalArgumentException("values is null");

        int size = 0;
        for (long[] sizeArray : values)
        {
            if (sizeArray == null)
                throw new IllegalArgumentException("One of \"values\" elements is null");

            size += sizeArray.length;
        }

        long[] combinedArray = new long[size];
        int copied = 0;
        for (long[] valueArray : values)
        {
            System.arraycopy(valueArray, 0, combinedArray, copied, valueArray.length);
            copied += valueArray.length;
        }

        return combinedArray;
    }
    //endregion

    //region float[] Concat(float[]... arrays)
    /**
     * Concatenates sequences.
     *
     * @param values The sequences to concatenate.
     *
     * @return An array that contains the concatenated elements of the input sequences.
     */
    public static float[] Concat(float[]... values)
    {
        // Uses the two-pass scheme of the byte[] overload: null entries are rejected before
        // allocation.
        if (values == null)
            throw new IllegalArgumentException("values is null");

        int size = 0;
        for (float[] sizeArray : values)
        {
            if (sizeArray == null)
                throw new IllegalArgumentException("One of \"values\" elements is null");

            size += sizeArray.length;
        }

        float[] combinedArray = new float[size];
        int copied = 0;
        for (float[] valueArray : values)
        {
            System.arraycopy(valueArray, 0, combinedArray, copied, valueArray.length);
            copied += valueArray.length;
        }

        return combinedArray;
    }
    //endregion

    //region double[] Concat(double[]... arrays)
    /**
     * Concatenates sequences.
     *
     * @param values The sequences to concatenate.
     *
     * @return An array that contains the concatenated elements of the input sequences.
     */
    public static double[] Concat(double[]... values)
    {
        // Uses the two-pass scheme of the byte[] overload: null entries are rejected before
        // allocation.
        if (values == null)
            throw new IllegalArgumentException("values is null");

        int size = 0;
        for (double[] sizeArray : values)
        {
            if (sizeArray == null)
                throw new IllegalArgumentException("One of \"values\" elements is null");

            size += sizeArray.length;
        }

        double[] combinedArray = new double[size];
        int copied = 0;
        for (double[] valueArray : values)
        {
            System.arraycopy(valueArray, 0, combinedArray, copied, valueArray.length);
            copied += valueArray.length;
        }

        return combinedArray;
    }
    //endregion

    //region boolean Contains(I item, T... iterable)
    /**
     * Determines whether a sequence contains a specified element by using the default equality comparer.
     *
     * @param value The value to locate.
     * @param iterable The elements to search.
     * @param <T> The type of the elements in {@code iterable}.
     * @param <I> The type of the {@code value} parameter.
     *
     * @return {@code true} if the source sequence contains an element that has the specified value; otherwise, {@code false}.
     */
    @SafeVarargs
    public static <T, I extends T> boolean Contains(I value, T... iterable)
    {
        // A null value matches null elements by identity; otherwise only value.equals is called on
        // each element. A null iterable array throws NullPointerException.
        if (value == null) {
            for (T item : iterable)
                if (item == null)
                    return true;
        }
        else {
            for (T item : iterable)
                if (value.equals(item))
                    return true;
        }

        return false;
    }
    //endregion

    //region boolean Contains(I value, Iterable<T> iterable)
    /**
     * Determines whether a sequence contains a specified element by using the default equality comparer.
     *
     * @param value The value to locate.
     * @param iterable The {@code Iterable<T>} to search.
     * @param <T> The type of the elements in {@code iterable}.
     * @param <I> The type of the {@code value} parameter.
     *
     * @return {@code true} if the source sequence contains an element that has the specified value; otherwise, {@code false}.
     */
    public static <T, I extends T> boolean Contains(I value, Iterable<T> iterable)
    {
        // A null value matches null elements by identity; otherwise value.equals decides.
        if (value == null) {
            for (T item : iterable)
                if (item == null)
                    return true;
        }
        else {
            for (T item : iterable)
                if (value.equals(item))
                    return true;
        }

        return false;
    }
    //endregion

    //region boolean Contains(I value, Iterable<T> iterable, EqualityComparator<T> comparator)
    /**
     * Determines whether a sequence contains a specified element by using the given equality comparer.
     *
     * @param value The value to locate.
     * @param iterable The {@code Iterable<T>} to search.
     * @param comparator The comparer to use; if {@code null} the default equality comparer is used.
     * @param <T> The type of the elements in {@code iterable}.
     * @param <I> The type of the {@code value} parameter.
     *
     * @return {@code true} if the source sequence contains an element that has the specified value; otherwise, {@code false}.
     */
    public static <T, I extends T> boolean Contains(I value, Iterable<T> iterable, @Nullable EqualityComparator<T> comparator)
    {
        // Without a comparator, this falls back to value.equals.
        if (comparator == null)
            return Contains(value, iterable);

        // A null value matches only null elements and is never passed to the comparator.
        if (value == null) {
            for (T item : iterable)
                if (item == null)
                    return true;
        }
        else {
            for (T item : iterable)
                if (comparator.equals(value, item))
                    return true;
        }

        return false;
    }
    //endregion

    //region void CopyBuffer(byte[] source, int sourceOffset, byte[] destination, int destinationOffset, int count)
    public static void CopyBuffer(byte[] source, int sourceOffset, byte[] destination, int destinationOffset, int count)
    {
        // Checks run in a fixed order: null arguments, then negative offsets, then the two bounds.
        // A negative count passes all of them and copies nothing.
        if (source == null)
            throw new IllegalArgumentException("source is null");

        if (destination == null)
            throw new IllegalArgumentException("destination is null");

        if (sourceOffset < 0)
            throw new ArrayIndexOutOfBoundsException(sourceOffset);

        if (destinationOffset < 0)
            throw new ArrayIndexOutOfBoundsException(destinationOffset);

        if (count + destinationOffset > destination.length)
            throw new IllegalArgumentException("count + destinationOffset > destination.length");

        if (count + sourceOffset > source.length)
            throw new IllegalArgumentException("count + sourceOffset > source.length");

        for (int i = 0; i < count; i++)
            destination[destinationOffset++] = source[sourceOffset++];
    }
    //endregion

    //region int Count(Iterable<T> iterable)
    /**
     * Returns the number of elements in a sequence.
     *
     * @param iterable An {@code Iterable<T>} to be counted.
     * @param <T> The type of the elements in {@code iterable}.
     *
     * @return The number of elements in the specified sequence, or zero if it is {@code null}.
     */
    public static <T> int Count(Iterable<? extends T> iterable)
    {
        // Walks the whole iterable once; a null iterable counts as zero.
        int result = 0;
        if (iterable == null)
            return result;

        for (T item : iterable)
            result++;

        return result;
    }
    //endregion

    //region int Count(Iterable<T> iterable, Predicate<T> predicate)
    /**
     * Returns the number of elements in a sequence that satisfy a condition.
     *
     * @param iterable An {@code Iterable<T>} to be counted.
     * @param predicate A function to test each element for a condition.
     * @param <T> The type of the elements in {@code iterable}.
     *
     * @return The number of elements in the specified sequence that satisfy the condition in the predicate function {@code predicate}.
     */
    public static <T> int Count(Iterable<? extends T> iterable, Predicate<T> predicate)
    {
        // Builds the filtered list only to take its size; a null iterable or predicate gives 0.
        return iterable == null || predicate == null ? 0 : Where(iterable, predicate).size();
    }
    //endregion

    //region int BinarySearch(ByteBuffer source, byte[] value)
    /**
     * Returns the index of the first occurrence of a pattern in a buffer.
     *
     * @param source A buffer to be searched.
     * @param value Pattern to search for
     *
     * @return Index if value is found -1 otherwise.
     */
    public static int BinarySearch(ByteBuffer source, byte[] value)
    {
        // argument null check
        if (source == null)
            throw new IllegalArgumentException("source is null");

        // buffer has no accessible backing array
        if (!source.hasArray())
            return -1;

        // iterate over the buffer to be searched
        int maximum = source.limit() - value.length;
        // The position is saved here and set back afterwards. The scan itself uses absolute
        // get(int), starts at index 0 rather than at position(), and returns an index counted from
        // 0. Example: limit 10 and a 3-byte value give maximum 7, so start indexes 0 to 7 are
        // tried.
        int offset = source.position();
        for (int i = 0; i <= maximum; i++) {
            boolean found = true;

            // see if each of the elements match
            for (int j = 0; j < value.length; j++) {
                // get(i + j) is an absolute read and does not move the buffer's position.
                if (source.get(i + j) != value[j]) {

                    found = false;
                    break;
                }
            }

            // if found match, then return it
            if (found)
                return i;
        }

        ((Buffer) source).position(offset);

        // no matches found
        return -1;
    }
    //endregion

    //region int BinarySearch(byte[] source, byte[] value)
    public static int BinarySearch(byte[] source, byte[] value)
    {
        // -1 is the maximum sentinel for no upper bound.
        return BinarySearch(source, value, -1);
    }
    //endregion

    //region int BinarySearch(byte[] source, byte[] value, int maximum)
    /**
     * Returns the index of the first occurrence of a pattern in an array.
     *
     * @param source An array to be searched.
     * @param value Pattern to search for.
     * @param maximum Upper bound for the scanned positions, or -1 for no limit.
     *
     * @return Index if value is found -1 otherwise.
     */
    public static int BinarySearch(byte[] source, byte[] value, @IntRange(from = -1) int maximum)
    {
        if (source == null)
            throw new IllegalArgumentException("source is null");

        if (value != null) {
            // positions in value up to which partial matches have been found so far
            List<Integer> matches = new ArrayList<>();
            // end bounds the positions i that are scanned, and -1 means no extra limit. Example:
            // with a 20-byte source and a 4-byte value, end is 20 for maximum -1 and 10 for
            // maximum 10. A null value skips the scan and yields -1.
            int end = maximum == -1 ? source.length : Math.min(maximum, source.length);

            // Each entry of matches is the index in value of the next byte that one partial match
            // still needs, so several overlapping partial matches are tracked at once. Pending
            // entries are checked against source[i] before a new match is opened at i, so a match
            // opened here is first tested on the next byte.
            for (int i = 0; i < end; i++) {
                int j = 0;
                while (j < matches.size()) {
                    int matched = matches.get(j);
                    if (source[i] != value[matched]) {
                        // Because j is an int, remove(int) removes by position, not by value. The
                        // loop continues without j++ because the next entry has moved into slot j.
                        matches.remove(j);
                        continue;
                    }

                    // remove(j) returns the stored index. When that index is the last one of
                    // value, the whole pattern has matched, and its start is i minus the length
                    // plus one. Example: a 3-byte value matched at source positions 2, 3 and 4
                    // returns 4 - 3 + 1 = 2.
                    if (value.length - 1 <= matches.remove(j))
                        return i - value.length + 1;

                    matched++;
                    // The advanced index is put back into the same slot, so entries keep their
                    // order; j then moves past it.
                    matches.add(j, matched);
                    j++;
                }

                // A byte equal to value[0] completes a one-byte pattern, or else opens a new
                // partial match that next needs value[1].
                if (source[i] == value[0]) {
                    if (value.length == 1)
                        return i;
                    matches.add(1);
                }
            }
        }

        return -1;
    }
    //endregion

    //region T[] CreateArray(Class<E> clazz)
    /**
     * Creates an empty array object that has the specified type.
     *
     * @param clazz The type of the elements in the array.
     * @param <E> The type of the elements in the array.
     *
     * @return An empty array of the specified type.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <E> E[] CreateArray(Class<E> clazz) { return ArrayFactory.newArray(clazz, 0); }
    //endregion

    //region T[] CreateArray(Class<E> clazz, int size)
    /**
     * Creates an array object that has the specified type and length.
     *
     * @param clazz The type of the elements in the array.
     * @param size The length of the array.
     * @param <E> The type of the elements in the array.
     *
     * @return An array of the specified type and length.
     */
    @NonNull
    public static <E> E[] CreateArray(Class<E> clazz, @IntRange(from = 0) int size) { return ArrayFactory.newArray(clazz, size); }
    //endregion

    //region T[] CreateArray(E... values)
    /**
     * Returns the given elements as an array.
     *
     * @param values The elements of the array.
     * @param <E> The type of the elements in the array.
     *
     * @return The array holding {@code values}.
     */
    @SafeVarargs
    @NonNull
    public static <E> E[] CreateArray(E... values)
    {
        if (values == null)
            throw new IllegalArgumentException("values is null");

        // The caller's array itself is returned, not a copy.
        return values;
    }
    //endregion

    //region List<T> Distinct(Iterable<T> iterable)
    /**
     * Returns distinct elements from a sequence.
     *
     * @param iterable The sequence to remove duplicate elements from.
     * @param <T> The type of the elements in {@code iterable}.
     *
     * @return An {@code ArrayList<T>} that contains distinct elements from the source sequence.
     */
    @NonNull
    public static <T> List<T> Distinct(Iterable<? extends T> iterable)
    {
        // Keeps the first occurrence of each element in source order. The contains check makes the
        // cost quadratic, and equality is by equals, so a single null is kept.
        List<T> result = new ArrayList<>();

        if (iterable != null)
            for (T item : iterable) {
                if (!result.contains(item))
                    result.add(item);
            }

        return result;
    }
    //endregion

    //region List<T> Distinct(T[] array)
    /**
     * Returns distinct elements from a sequence.
     *
     * @param array The sequence to remove duplicate elements from.
     * @param <T> The type of the elements in {@code array}.
     *
     * @return An {@code ArrayList<T>} that contains distinct elements from the source sequence.
     */
    @SafeVarargs
    public static <T> List<T> Distinct(T... array)
    {
        // Same first-occurrence rule; a null array throws NullPointerException in the loop.
        List<T> result = new ArrayList<>();

        for (T item : array) {
            if (!result.contains(item))
                result.add(item);
        }

        return result;
    }
    //endregion

    //region List<T> Distinct(List<T> list)
    /**
     * Returns distinct elements from a sequence.
     *
     * @param list The sequence to remove duplicate elements from.
     * @param <T> The type of the elements in {@code list}.
     *
     * @return An {@code ArrayList<T>} that contains distinct elements from the source sequence.
     */
    @NonNull
    public static <T> List<T> Distinct(List<? extends T> list)
    {
        // Same first-occurrence rule; a null list gives an empty result.
        List<T> result = new ArrayList<>();

        if (list != null)
            for (T item : list) {
                if (!result.contains(item))
                    result.add(item);
            }

        return result;
    }
    //endregion

    //region T[] Except(T[] array, T item)
    /**
     * Returns the non-null elements of an array that are not equal to {@code item}.
     *
     * @param array An array to filter.
     * @param item The value to exclude.
     * @param <T> The type of the elements in {@code array}.
     *
     * @return An array that contains the remaining elements of {@code array}.
     */
    @NonNull
    public static <T> T[] Except(T[] array, T item)
    {
        if (array == null)
            throw new IllegalArgumentException("source is null");

        List<T> result = new ArrayList<>();

        // Null elements are always dropped, even when item is not null.
        for (T i : array)
            if (i != null && !Objects.equals(item, i))
                result.add(i);

        // Sizing the target from array keeps its runtime component type, and toArray fills it
        // exactly.
        return result.toArray(Arrays.copyOf(array, result.size()));
    }
    //endregion

    //region List<T> Except(Iterable<T> iterable, T item)
    /**
     * Returns the non-null elements of a sequence that are not equal to {@code item}.
     *
     * @param iterable A sequence to filter.
     * @param item The value to exclude.
     * @param <T> The type of the elements in {@code iterable}.
     *
     * @return An {@code ArrayList<T>} that contains the remaining elements of {@code iterable}.
     */
    @NonNull
    public static <T> List<T> Except(Iterable<? extends T> iterable, T item)
    {
        if (iterable == null)
            throw new IllegalArgumentException("source is null");

        List<T> result = new ArrayList<>();

        // Null elements are always dropped, even when item is not null.
        for (T i : iterable)
            if (i != null && !Objects.equals(item, i))
                result.add(i);

        return result;
    }
    //endregion

    //region T First(Iterable<T> iterable)
    /**
     * Returns the first element of a sequence.
     *
     * @param iterable The {@code Iterable<T>} to return the first element of.
     * @param <T> The type of the elements in {@code iterable}.
     *
     * @return The first element in the specified sequence.
     */
    @Nullable
    public static <T> T First(Iterable<T> iterable)
    {
        // iterable must not be null here. An empty iterable and a null first element both give
        // null.
        Iterator<T> iterator = iterable.iterator();
        if (iterator.hasNext())
            return iterator.next();
        else
            return null;
    }
    //endregion

    //region T First(Iterable<T> iterable, Predicate<T> predicate)
    /**
     * Returns the first element in a sequence that satisfies a specified condition.
     *
     * @param iterable An {@code Iterable<T>} source to return an element from.
     * @param predicate A function to test each element for a condition.
     * @param <T> The type of elements in {@code iterable}.
     *
     * @return The first element in the sequence that passes the test in the specified predicate function.
     */
    @Nullable
    public static <T> T First(Iterable<T> iterable, @Nullable Predicate<T> predicate)
    {
        // Here a null iterable gives null, and a null predicate falls back to the first element.
        if (iterable == null)
            return null;

        if (predicate == null)
            return First(iterable);

        for (T item : iterable)
            if (predicate.evaluate(item))
                return item;

        return null;
    }
    //endregion

    //region T First(T[] array, Predicate<T> predicate)
    /**
     * Returns the first element in a sequence that satisfies a specified condition.
     *
     * @param array An array source to return an element from.
     * @param predicate A function to test each element for a condition.
     * @param <T> The type of elements in {@code array}.
     *
     * @return The first element in the sequence that passes the test in the specified predicate function.
     */
    @Nullable
    public static <T> T First(T[] array, @Nullable Predicate<T> predicate)
    {
        if (array == null)
            return null;

        // Without a predicate, the first slot is returned, even when it holds null.
        if (predicate == null)
        {
            if (array.length > 0)
                return array[0];
            else
                return null;
        }

        for (T item : array)
            if (predicate.evaluate(item))
                return item;

        return null;
    }
    //endregion

    //region T Get(Iterable<T> iterable, int index)
    /**
     * Returns the element at a specified index in a sequence.
     *
     * @param iterable The {@code Iterable<T>} to return an element from.
     * @param index The zero-based index of the element to retrieve.
     * @param <T> The type of the elements in {@code iterable}.
     *
     * @return The element at the specified position in the source sequence.
     */
    @Nullable
    public static <T> T Get(Iterable<T> iterable, int index)
    {
        // An index past the end gives null, as does a null iterable.
        T result = null;

        if (iterable != null) {
            int i = 0;
            Iterator<T> iterator = iterable.iterator();

            // Skips index elements; the element after them, if there is one, is the result.
            while (iterator.hasNext() && i < index) {
                iterator.next();
                i++;
            }

            result = iterator.hasNext() ? iterator.next() : null;
        }

        return result;
    }
    //endregion

    //region List<Integer> GetIntegerList(int[] array)
    /**
     * Creates a List<Integer> object from a specified sequence.
     *
     * @param array An int[] to be copied.
     *
     * @return An {@code List<Integer>} containing copies of the elements of the input array.
     */
    public static List<Integer> GetIntegerList(int[] array)
    {
        if(array == null)
            return null;

        // Unlike GetList(int[]), this returns a modifiable list.
        List<Integer> result = new ArrayList<>();
        for (int item : array)
            result.add(item);

        return result;
    }
    //endregion

    //region List<Character> GetList(char[] chars)
    /**
     * Creates a List<Character> object from a specified sequence.
     *
     * @param chars A source array of characters.
     *
     * @return An {@code List<Character>} containing copies of the elements of the input sequence.
     */
    public static List<Character> GetList(char[] chars)
    {
        if(chars == null)
            return null;

        List<Character> result = new ArrayList<>();
        for (char item : chars)
            result.add(item);

        return result;
    }
    //endregion

    //region List<T> GetList(Iterable<T> iterable)
    /**
     * Creates a List<T> object from a specified sequence.
     *
     * @param source An {@code Iterable<T>} to create an list from.
     * @param <T> The type of the elements in {@code source}.
     *
     * @return An {@code List<T>} containing copies of the elements of the input sequence.
     */
    public static <T> List<T> GetList(Iterable<? extends T> source)
    {
        if(source == null)
            return null;

        List<T> result = new ArrayList<>();
        for (T item : source)
            result.add(item);

        return result;
    }
    //endregion

    //region List<T> GetList(Enumeration<T> source)
    /**
     * Creates a List<T> object from a specified sequence.
     *
     * @param source An {@code Enumeration<T>} to create an list from.
     * @param <T> The type of the elements in {@code source}.
     *
     * @return An {@code List<T>} containing copies of the elements of the input sequence.
     */
    public static <T> List<T> GetList(Enumeration<? extends T> source)
    {
        // Collections.list drains the enumeration, so it is exhausted afterwards.
        return source == null ? null : new ArrayList<>(Collections.list(source));
    }
    //endregion

    //region List<T> GetList(Collection<T> collection)
    /**
     * Creates a List<T> object from a specified collection.
     *
     * @param collection A {@code Collection<T>} to create an list from.
     * @param <T> The type of the elements in {@code collection}.
     *
     * @return An {@code List<T>} containing copies of the elements of the input sequence.
     */
    public static <T> List<T> GetList(Collection<? extends T> collection)
    {
        return collection == null ? null : new ArrayList<>(collection);
    }
    //endregion

    //region List<T> GetList(T... array)
    /**
     * Creates a List<T> object from a specified sequence.
     *
     * @param array A {@code T[]} to create an list from.
     * @param <T> The type of the elements in {@code array}.
     *
     * @return An {@code List<T>} containing copies of the elements of the input sequence.
     */
    @SafeVarargs
    @NonNull
    public static <T> List<T> GetList(T... array) throws IllegalArgumentException
    {
        if(array == null)
            throw new IllegalArgumentException("array is null");

        // make list impervious to changes in the {@array} object
        List<T> list = new ArrayList<>();
        for(T item : array)
            list.add(item);

        return list;
    }
    //endregion

    //region List<T> GetList(List<T> list)
    /**
     * Creates a List<T> object from a specified sequence.
     *
     * @param list A {@code List<T>} to return an list from.
     * @param <T> The type of the elements in {@code list}.
     *
     * @return An {@code List<T>} containing copies of the elements of the input sequence.
     */
    public static <T> List<T> GetList(List<? extends T> list)
    {
        return list == null ? null : new ArrayList<>(list);
    }
    //endregion

    //region List<Integer> GetList(int[] array)
    /**
     * Creates a read only List<Integer> object from a specified sequence.
     *
     * @param array An int[] to be copied.
     *
     * @return An unmodifiable {@code List<Integer>} containing copies of the elements of the input array.
     */
    public static List<Integer> GetList(int[] array)
    {
        if(array == null)
            return null;

        List<Integer> result = new ArrayList<>();
        for (int item : array)
            result.add(item);

        // This int[] overload returns an unmodifiable list, unlike the other primitive GetList
        // overloads and GetIntegerList.
        return Collections.unmodifiableList(result);
    }
    //endregion

    //region List<Long> GetList(long[] array)
    /**
     * Creates a List<Long> object from a specified sequence.
     *
     * @param array An long[] to be copied.
     *
     * @return An {@code List<Long>} containing copies of the elements of the input array.
     */
    public static List<Long> GetList(long[] array)
    {
        if(array == null)
            return null;

        List<Long> result = new ArrayList<>();
        for (long item : array)
            result.add(item);

        return result;
    }
    //endregion

    //region List<Double> GetList(double[] array)
    public static List<Double> GetList(double[] array)
    {
        if(array == null)
            return null;

        List<Double> result = new ArrayList<>();
        for (double item : array)
            result.add(item);

        return result;
    }
    //endregion

    //region List<Float> GetList(float[] array)
    public static List<Float> GetList(float[] array)
    {
        if(array == null)
            return null;

        List<Float> result = new ArrayList<>();
        for (float item : array)
            result.add(item);

        return result;
    }
    //endregion

    //region List<Byte> GetList(byte[] array)
    public static List<Byte> GetList(byte[] array)
    {
        if(array == null)
            return null;

        List<Byte> result = new ArrayList<>();
        for (byte item : array)
            result.add(item);

        return result;
    }
    //endregion

    //region List<Short> GetList(short[] array)
    public static List<Short> GetList(short[] array)
    {
        if(array == null)
            return null;

        List<Short> result = new ArrayList<>();
        for (short item : array)
            result.add(item);

        return result;
    }
    //endregion

    //region List<T> GetReadOnlyList(T... values)
    /**
     * Creates a read only List<T> object from a specified sequence.
     *
     * @param values A {@code T[]} to create an list from.
     * @param <T> The type of the elements in the list.
     * @param <E> The type of the elements in {@code values}.
     *
     * @return An unmodifiable {@code List<T>} backed by the input array.
     */
    @SafeVarargs
    @NonNull
    public static <T, E extends T> List<T> GetReadOnlyList(E... values)
    {
        if(values == null)
            throw new IllegalArgumentException("array is null");

        // Arrays.asList writes through to values, so later writes to the array show in the list,
        // while the list itself rejects changes.
        return Collections.unmodifiableList(Arrays.asList(values));
    }
    //endregion

    //region List<Character> GetReadOnlyList(char... chars)
    /**
     * Creates a read only List<Character> object from a specified sequence.
     *
     * @param chars A char[] to create an list from.
     *
     * @return An unmodifiable {@code List<Character>} containing copies of the elements of the input sequence.
     */
    public static List<Character> GetReadOnlyList(char... chars)
    {
        if(chars == null)
            return null;

        List<Character> list = new ArrayList<>();
        for (char item : chars)
            list.add(item);
        return Collections.unmodifiableList(list);
    }
    //endregion

    //region List<Integer> GetReadOnlyList(int... array)
    /**
     * Creates a read only List<Integer> object from a specified sequence.
     *
     * @param array An int[] to be copied.
     *
     * @return An unmodifiable {@code List<Integer>} containing copies of the elements of the input array.
     */
    public static List<Integer> GetReadOnlyList(int... array)
    {
        if(array == null)
            return null;

        List<Integer> list = new ArrayList<>();
        for (int item : array)
            list.add(item);
        return Collections.unmodifiableList(list);
    }
    //endregion

    //region List<Long> GetReadOnlyList(long... array)
    /**
     * Creates a read only List<Long> object from a specified sequence.
     *
     * @param array A long[] to be copied.
     *
     * @return An unmodifiable {@code List<Long>} containing copies of the elements of the input array.
     */
    public static List<Long> GetReadOnlyList(long... array)
    {
        if(array == null)
            return null;

        List<Long> result = new ArrayList<>();
        for (long item : array)
            result.add(item);

        return Collections.unmodifiableList(result);
    }
    //endregion

    //region List<Byte> GetReadOnlyList(byte... values)
    /**
     * Creates a read only List<Byte> object from a specified sequence.
     *
     * @param values A byte[] to be copied.
     *
     * @return An unmodifiable {@code List<Byte>} containing copies of the elements of the input array.
     */
    public static List<Byte> GetReadOnlyList(byte... values)
    {
        if(values == null)
            return null;

        List<Byte> list = new ArrayList<>();
        for (byte item : values)
            list.add(item);

        return Collections.unmodifiableList(list);
    }
    //endregion

    //region List<Short> GetReadOnlyList(short... values)
    /**
     * Creates a read only List<Short> object from a specified sequence.
     *
     * @param values A short[] to be copied.
     *
     * @return An unmodifiable {@code List<Short>} containing copies of the elements of the input array.
     */
    public static List<Short> GetReadOnlyList(short... values)
    {
        if(values == null)
            return null;

        List<Short> list = new ArrayList<>();
        for (short item : values)
            list.add(item);

        return Collections.unmodifiableList(list);
    }
    //endregion

    //region List<Float> GetReadOnlyList(float... values)
    /**
     * Creates a read only List<Float> object from a specified sequence.
     *
     * @param values A float[] to be copied.
     *
     * @return An unmodifiable {@code List<Float>} containing copies of the elements of the input array.
     */
    public static List<Float> GetReadOnlyList(float... values)
    {
        if(values == null)
            return null;

        List<Float> list = new ArrayList<>();
        for (float item : values)
            list.add(item);

        return Collections.unmodifiableList(list);
    }
    //endregion

    //region List<Double> GetReadOnlyList(double... values)
    /**
     * Creates a read only List<Double> object from a specified sequence.
     *
     * @param values A double[] to be copied.
     *
     * @return An unmodifiable {@code List<Double>} containing copies of the elements of the input array.
     */
    public static List<Double> GetReadOnlyList(double... values)
    {
        if(values == null)
            return null;

        List<Double> list = new ArrayList<>();
        for (double item : values)
            list.add(item);

        return Collections.unmodifiableList(list);
    }
    //endregion

    //region List<T> GetReadOnlyList(Enumeration<T> items)
    /**
     * Creates a read only List<T> object from a specified sequence.
     *
     * @param items An {@code Enumeration<T>} to create an list from.
     * @param <T> The type of the elements in {@code items}.
     *
     * @return An unmodifiable {@code List<T>} containing copies of the elements of the input sequence.
     */
    public static <T> List<T> GetReadOnlyList(Enumeration<? extends T> items)
    {
        // Copying drains the enumeration, so it is exhausted afterwards.
        if(items == null)
            return null;

        // make list impervious to changes in the {@items} object
        List<T> list = new ArrayList<>(Collections.list(items));

        return Collections.unmodifiableList(list);
    }
    //endregion

    //region List<T> GetReadOnlyList(Collection<T> collection)
    public static <T> List<T> GetReadOnlyList(Collection<? extends T> collection)
    {
        if(collection == null)
            return null;

        return Collections.unmodifiableList(new ArrayList<>(collection));
    }
    //endregion

    //region List<T> GetReadOnlyList(Iterable<T> items)
    /**
     * Creates a read only List<T> object from a specified sequence.
     *
     * @param items An {@code Iterable<T>} to create an list from.
     * @param <T> The type of the elements in {@code items}.
     *
     * @return An unmodifiable {@code List<T>} containing copies of the elements of the input sequence.
     */
    public static <T> List<T> GetReadOnlyList(Iterable<? extends T> items)
    {
        if(items == null)
            return null;

        // make list impervious to changes in the {@items} object
        List<T> list = new ArrayList<>();

        for (T item : items)
            list.add(item);

        return Collections.unmodifiableList(list);
    }
    //endregion

    //region List<T> GetReadOnlyList(List<T> items)
    /**
     * Creates a read only view of a list.
     *
     * @param items An {@code List<T>} to wrap.
     * @param <T> The type of the elements in {@code items}.
     *
     * @return An unmodifiable {@code List<T>} view of the input list.
     */
    public static <T> List<T> GetReadOnlyList(List<? extends T> items)
    {
        if(items == null)
            return null;

        // For a LockableList, the view is created while holding its synchronizing object.
        if(items instanceof LockableList)
            synchronized (((LockableList<T>)items).getSynchronizingObject()) {
                return Collections.unmodifiableList(items);
            }

        // This is a view, not a copy: later changes to items show through.
        return Collections.unmodifiableList(items);
    }
    //endregion

    //region ReadOnlyObservableCollection<T> GetReadOnlyObservableCollection(ObservableIterable<T> iterable)
    /**
     * Creates a read only collection from a specified ObservableIterable.
     *
     * @param iterable An ObservableIterable to wrap.
     * @param <T> The type of the elements in {@code iterable}.
     *
     * @return A ReadOnlyObservableCollection backed by {@code iterable}.
     */
    public static <T> ReadOnlyObservableCollection<T> GetReadOnlyObservableCollection(ObservableIterable<T> iterable)
    {
        // null in gives null out; the wrapper subscribes to iterable immediately.
        return iterable == null ? null : new ReadOnlyObservableCollectionImplementation<>(iterable);
    }
    //endregion

    //region ReadOnlyObservableCollection<T> GetReadOnlyObservableCollection(ObservableList<T> list)
    /**
     * Creates a read only collection from a specified ObservableList.
     *
     * @param list An ObservableList to wrap.
     * @param <T> The type of the elements in {@code list}.
     *
     * @return A ReadOnlyObservableCollection backed by {@code list}.
     */
    public static <T> ReadOnlyObservableCollection<T> GetReadOnlyObservableCollection(ObservableList<T> list)
    {
        return list == null ? null : new ReadOnlyObservableCollectionImplementation<>(list);
    }
    //endregion

    //region ReadOnlyObservableList<T> GetReadOnlyObservableList(ObservableIterable<T> iterable)
    /**
     * Creates a read only list from a specified ObservableIterable.
     *
     * @param iterable An ObservableIterable to wrap.
     * @param <T> The type of the elements in {@code iterable}.
     *
     * @return A ReadOnlyObservableList backed by {@code iterable}.
     */
    public static <T> ReadOnlyObservableList<T> GetReadOnlyObservableList(ObservableIterable<T> iterable)
    {
        return new ReadOnlyObservableListImplementation<>(iterable);
    }
    //endregion

    //region ReadOnlyObservableList<T> GetReadOnlyObservableList(ObservableList<T> list)
    /**
     * Creates a read only list from a specified ObservableList.
     *
     * @param list An ObservableList to wrap.
     * @param <T> The type of the elements in {@code list}.
     *
     * @return A ReadOnlyObservableList backed by {@code list}.
     */
    public static <T> ReadOnlyObservableList<T> GetReadOnlyObservableList(ObservableList<T> list)
    {
        return new ReadOnlyObservableListImplementation<>(list);
    }
    //endregion

    //region int IndexOf(int[] array, int value)
    /**
     * Returns the index position of a value in an array.
     *
     * @param array An {@code int[]} to be searched.
     * @param value The {@code int} to search for.
     *
     * @return The index position of {@code value} in {@code array} if found; otherwise -1.
     */
    public static int IndexOf(int[] array, int value)
    {
        return IndexOf(array, 0, value);
    }
    //endregion

    //region int IndexOf(int[] array, int fromIndex, int value)
    /**
     * Returns the index position of a value in an array.
     *
     * @param array An {@code int[]} to be searched.
     * @param fromIndex Beginning index of a sub list of {@code array}
     * @param value The {@code int} to search for.
     *
     * @return The index position of {@code value} in {@code array} if found; otherwise -1.
     */
    public static int IndexOf(int[] array, int fromIndex, int value)
    {
        // A fromIndex at or past the end gives -1; a negative one throws
        // ArrayIndexOutOfBoundsException on the first access.
        if(array != null)
            for (int i = fromIndex, len = Array.getLength(array); i < len; i++)
                if (array[i] == value)
                    return i;

        return -1;
    }

    //endregion

    //region int IndexOf(byte[] array, byte value)
    /**
     * Returns the index position of a value in an array.
     *
     * @param array An {@code byte[]} to be searched.
     * @param value The {@code byte} to search for.
     *
     * @return The index position of {@code value} in {@code array} if found; otherwise -1.
     */
    public static int IndexOf(byte[] array, byte value)
    {
        return IndexOf(array, 0, value);
    }
    //endregion

    //region int IndexOf(byte[] array, int fromIndex, byte value)
    /**
     * Returns the index position of a value in an array.
     *
     * @param array An {@code byte[]} to be searched.
     * @param fromIndex Beginning index of a sub list of {@code array}
     * @param value The {@code byte} to search for.
     *
     * @return The index position of {@code value} in {@code array} if found; otherwise -1.
     */
    public static int IndexOf(byte[] array, int fromIndex, byte value)
    {
        // A fromIndex at or past the end gives -1; a negative one throws
        // ArrayIndexOutOfBoundsException.
        if(array != null)
            for (int i = fromIndex, len = Array.getLength(array); i < len; i++)
                if (array[i] == value)
                    return i;

        return -1;
    }

    //endregion

    //region int IndexOf(char[] array, char value)
    /**
     * Returns the index position of a value in an array.
     *
     * @param array An {@code char[]} to be searched.
     * @param value The {@code char} to search for.
     *
     * @return The index position of {@code value} in {@code array} if found; otherwise -1.
     */
    public static int IndexOf(char[] array, char value)
    {
        return IndexOf(array, 0, value);
    }
    //endregion

    //region int IndexOf(char[] array, int fromIndex, char value)
    /**
     * Returns the index position of a value in an array.
     *
     * @param array An {@code char[]} to be searched.
     * @param fromIndex Beginning index of a sub list of {@code array}
     * @param value The {@code char} to search for.
     *
     * @return The index position of {@code value} in {@code array} if found; otherwise -1.
     */
    public static int IndexOf(char[] array, int fromIndex, char value)
    {
        // A fromIndex at or past the end gives -1; a negative one throws
        // ArrayIndexOutOfBoundsException.
        if(array != null)
            for (int i = fromIndex, len = Array.getLength(array); i < len; i++)
                if (array[i] == value)
                    return i;

        return -1;
    }

    //endregion

    //region int IndexOf(Object[] array, Object value)
    /**
     * Returns the index position of a value in an array.
     *
     * @param array An {@code Object[]} to be searched.
     * @param value The {@code Object} to search for.
     *
     * @return The index position of {@code value} in {@code array} if found; otherwise -1.
     */
    public static int IndexOf(Object[] array, @Nullable Object value)
    {
        if(array != null)
            for (int i = 0, len = Array.getLength(array); i < len; i++) {
                Object item = Array.get(array, i);
                // Identity is tried first, so a null value finds the first null element; otherwise
                // the element's equals decides.
                if (item == value || (item != null && item.equals(value)))
                    return i;
            }

        return -1;
    }
    //endregion

    //region int IndexOf(Iterable<T> iterable, I value)
    /**
     * Returns the index position of an item in an {@code iterable}.
     * This method uses an {@code Objects.equals(T item, I value)} comparison to find the matching item.
     *
     * @param iterable An {@code Iterable<T>} to be searched.
     * @param value The {@code T} to search for.
     *
     * @return The index position of {@code value} in {@code iterable} if found; otherwise -1.
     */
    public static <T, I extends T> int IndexOf(Iterable<T> iterable, I value)
    {
        int i = 0;
        if(iterable != null)
            for (T item : iterable)
            {
                // Uses the same Objects.equals match; a null iterable gives -1.
                if (Objects.equals(item, value))
                    return i;
                i++;
            }

        return -1;
    }
    //endregion

    //region List<T> Join(Collection<T> collection1, Collection<T> collection2)
    /**
     * Returns the distinct elements of {@code collection1} that are also contained in {@code collection2}.
     *
     * @param collection1 The collection whose distinct elements are checked.
     * @param collection2 The collection to look the elements up in.
     * @param <T> The type of the elements in both collections.
     *
     * @return An {@code ArrayList<T>} that contains the elements found in both collections.
     */
    public static <T> List<T> Join(Collection<T> collection1, Collection<T> collection2)
    {
        List<T> result = new ArrayList<>();

        Distinct(collection2);
        // The result holds each distinct element of collection1 once, in first-occurrence order,
        // when collection2 contains it.
        for (T item : Distinct(collection1))
            if (collection2.contains(item))
                result.add(item);

        return result;
    }
    //endregion

    //region List<T> Join(List<T> list1, List<T> list2, EqualityComparator<T> comparator)
    /**
     * Produces the intersection of two lists by using a custom comparer to compare values.
     * An element of {@code list1} is added once for every matching element of {@code list2}.
     *
     * @param list1 A {@code List<T>} whose elements that also appear in {@code list2} will be returned.
     * @param list2 A {@code List<T>} to look the elements of {@code list1} up in.
     * @param comparator The comparer used to compare values.
     * @param <T> The type of the elements in both {@code list1} and {@code list2}.
     *
     * @return An {@code ArrayList<T>} that contains the matching elements of {@code list1}.
     */
    @NonNull
    public static <T> List<T> Join(List<T> list1, List<T> list2, EqualityComparator<T> comparator)
    {
        if (list1 == null) throw new IllegalArgumentException("list1 is null");
        if (list2 == null) throw new IllegalArgumentException("list2 is null");
        if (comparator == null) throw new IllegalArgumentException("comparator is null");

        List<T> result = new ArrayList<>();

        int n = list1.size(), m = list2.size();
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                // Each match adds list1's element again. Example: list1 [a] and list2 [a, a] give
                // [a, a]. The cost is n times m comparisons.
                if (comparator.equals(list1.get(i), list2.get(j))) {
                    result.add(list1.get(i));
                }
            }
        }

        return result;
    }
    //endregion

    //region List<T> Join(Iterable<T> list1, Iterable<T> list2)
    /**
     * Produces the intersection of two sequences
     * by using the default equality comparer to compare values.
     *
     * @param list1 An {@code Iterable<T>} whose elements that also appear in {@code list2} will be returned.
     * @param list2 An {@code Iterable<T>} to look the elements of {@code list1} up in.
     * @param <T> The type of the elements in both {@code list1} and {@code list2}.
     *
     * @return An {@code ArrayList<T>} that contains the elements of {@code list1} also found in {@code list2}.
     */
    @NonNull
    public static <T> List<T> Join(Iterable<T> list1, Iterable<T> list2)
    {
        if (list1 == null) throw new IllegalArgumentException("list1 is null");
        if (list2 == null) throw new IllegalArgumentException("list2 is null");

        List<T> result = new ArrayList<>();

        // Duplicates in list1 are kept, and each lookup walks list2 again.
        for (T i : list1)
            if (Contains(i, list2))
                result.add(i);

        return result;
    }
    //endregion

    //region int LastIndexOf(T[] array, Object value)
    /**
     * Returns the index position of the last instance of a value in an array.
     *
     * @param array An {@code T[]} to be searched.
     * @param value The {@code Object} to search for.
     *
     * @return The index position of {@code value} in {@code array} if found; otherwise -1.
     */
    public static <T> int LastIndexOf(T[] array, Object value)
    {
        if(array == null)
            throw new IllegalArgumentException("array is null");

        // Searches from the end, so the first hit is the last occurrence.
        for (int i = Array.getLength(array) - 1; i >= 0; i--)
            if (Objects.equals(array[i], value))
                return i;

        return -1;
    }
    //endregion

    //region int LastIndexOf(Iterable<T> iterable, I value)
    /**
     * Returns the index position of the last instance of an item in an {@code iterable}.
     * This method uses an {@code Objects.equals(T item, I value)} comparison to find the matching item.
     *
     * @param iterable An {@code Iterable<T>} to be searched.
     * @param value The {@code T} to search for.
     *
     * @return The index position of {@code value} in {@code iterable} if found; otherwise -1.
     */
    public static <T, I extends T> int LastIndexOf(Iterable<T> iterable, I value)
    {
        if(iterable == null)
            throw new IllegalArgumentException("iterable is null");

        // There is no early exit: the whole iterable is walked and the last matching index kept.
        // Example: [a, b, a] searched for a gives 2.
        int index = -1, lastIndex = 0;
        for (T item : iterable) {
            if (Objects.equals(item, value))
                index = lastIndex;

            lastIndex++;
        }

        return index;
    }
    //endregion

    //region int LastIndexOfObject(Iterable iterable, Object value)
    public static int LastIndexOfObject(Iterable iterable, Object value)
    {
        // The raw types let an Object value reach the generic overload unchecked.
        return LastIndexOf(iterable, value);
    }
    //endregion

    //region float Max(float... values)
    /**
     * Determines the maximum value of an array of values.
     *
     * @param values The values to determine the maximum of.
     *
     * @return The max value of {@code values}.
     */
    public static float Max(float... values)
    {
        if (values.length == 0)
            throw new IllegalArgumentException("array is empty");

        // A NaN compares false with everything, so a NaN at index 0 is returned and a NaN
        // elsewhere is skipped. A null values array throws NullPointerException.
        float result = values[0], cur;
        for (int i = 1; i < values.length; i++)
            if ((cur = values[i]) > result)
                result = cur;

        return result;
    }
    //endregion

    //region float Min(float... values)
    /**
     * Determines the minimum value of an array of values.
     *
     * @param values The values to determine the minimum of.
     *
     * @return The min value of {@code values}.
     */
    public static float Min(float... values)
    {
        if (values.length == 0)
            throw new IllegalArgumentException("array is empty");

        // The NaN rule is the same as for Max: only a NaN at index 0 can be returned.
        float result = values[0], cur;
        for (int i = 1; i < values.length; i++)
            if ((cur = values[i]) < result)
                result = cur;

        return result;
    }
    //endregion

    //region int Max(int... values)
    /**
     * Determines the maximum value of an array of values.
     *
     * @param values The values to determine the maximum of.
     *
     * @return The max value of {@code values}.
     */
    public static int Max(int... values)
    {
        if (values.length == 0)
            throw new IllegalArgumentException("array is empty");

        int result = values[0], cur;
        for (int i = 1; i < values.length; i++)
            if ((cur = values[i]) > result)
                result = cur;

        return result;
    }
    //endregion

    //region int Min(int... values)
    /**
     * Determines the minimum value of an array of values.
     *
     * @param values The values to determine the minimum of.
     *
     * @return The min value of {@code values}.
     */
    public static int Min(int... values)
    {
        if (values.length == 0)
            throw new IllegalArgumentException("array is empty");

        int result = values[0], cur;
        for (int i = 1; i < values.length; i++)
            if ((cur = values[i]) < result)
                result = cur;

        return result;
    }
    //endregion

    //region short Max(short... values)
    /**
     * Determines the maximum value of an array of values.
     *
     * @param values The values to determine the maximum of.
     *
     * @return The max value of {@code values}.
     */
    public static short Max(short... values)
    {
        if (values.length == 0)
            throw new IllegalArgumentException("array is empty");

        short result = values[0], cur;
        for (int i = 1; i < values.length; i++)
            if ((cur = values[i]) > result)
                result = cur;

        return result;
    }
    //endregion

    //region short Min(short... values)
    /**
     * Determines the minimum value of an array of values.
     *
     * @param values The values to determine the minimum of.
     *
     * @return The min value of {@code values}.
     */
    public static short Min(short... values)
    {
        if (values.length == 0)
            throw new IllegalArgumentException("array is empty");

        short result = values[0], cur;
        for (int i = 1; i < values.length; i++)
            if ((cur = values[i]) < result)
                result = cur;

        return result;
    }
    //endregion

    //region long Max(long... values)
    /**
     * Determines the maximum value of an array of values.
     *
     * @param values The values to determine the maximum of.
     *
     * @return The max value of {@code values}.
     */
    public static long Max(long... values)
    {
        if (values.length == 0)
            throw new IllegalArgumentException("array is empty");

        long result = values[0], cur;
        for (int i = 1; i < values.length; i++)
            if ((cur = values[i]) > result)
                result = cur;

        return result;
    }
    //endregion

    //region long Min(long... values)
    /**
     * Determines the minimum value of an array of values.
     *
     * @param values The values to determine the minimum of.
     *
     * @return The min value of {@code values}.
     */
    public static long Min(long... values)
    {
        if (values.length == 0)
            throw new IllegalArgumentException("array is empty");

        long result = values[0], cur;
        for (int i = 1; i < values.length; i++)
            if ((cur = values[i]) < result)
                result = cur;

        return result;
    }
    //endregion

    //region double Max(double... values)
    /**
     * Determines the maximum value of an array of values.
     *
     * @param values The values to determine the maximum of.
     *
     * @return The max value of {@code values}.
     */
    public static double Max(double... values)
    {
        if (values.length == 0)
            throw new IllegalArgumentException("array is empty");

        // A NaN at index 0 is returned; later NaNs are skipped because every comparison with them
        // is false.
        double result = values[0], cur;
        for (int i = 1; i < values.length; i++)
            if ((cur = values[i]) > result)
                result = cur;

        return result;
    }
    //endregion

    //region double Min(double... values)
    /**
     * Determines the minimum value of an array of values.
     *
     * @param values The values to determine the minimum of.
     *
     * @return The min value of {@code values}.
     */
    public static double Min(double... values)
    {
        if (values.length == 0)
            throw new IllegalArgumentException("array is empty");

        // A NaN at index 0 is returned; later NaNs are skipped because every comparison with them
        // is false.
        double result = values[0], cur;
        for (int i = 1; i < values.length; i++)
            if ((cur = values[i]) < result)
                result = cur;

        return result;
    }
    //endregion

    //region byte Max(byte... values)
    /**
     * Determines the maximum value of an array of values.
     *
     * @param values The values to determine the maximum of.
     *
     * @return The max value of {@code values}.
     */
    public static byte Max(byte... values)
    {
        if (values.length == 0)
            throw new IllegalArgumentException("array is empty");

        byte result = values[0], cur;
        for (int i = 1; i < values.length; i++)
            if ((cur = values[i]) > result)
                result = cur;

        return result;
    }
    //endregion

    //region byte Min(byte... values)
    /**
     * Determines the minimum value of an array of values.
     *
     * @param values The values to determine the minimum of.
     *
     * @return The min value of {@code values}.
     */
    public static byte Min(byte... values)
    {
        if (values.length == 0)
            throw new IllegalArgumentException("array is empty");

        byte result = values[0], cur;
        for (int i = 1; i < values.length; i++)
            if ((cur = values[i]) < result)
                result = cur;

        return result;
    }
    //endregion

    //region Iterable<T> AsIterable(E[] array)
    /**
     * Creates an Iterable wrapper from any array.
     *
     * @param array The array to wrap.
     *
     * @return An iterable instance of {@code array}.
     */
    @SuppressWarnings("unchecked")
    public static <T, E extends T> Iterable<T> AsIterable(E[] array)
    {
        // convert array to a read only list
        return GetReadOnlyList(array);
    }
    //endregion

    //region List<T> OfType(List<E> list)
    /**
     * Copies the elements of a list into a read only list of another element type.
     *
     * @param list A list to copy.
     * @param <T> The element type of the result.
     * @param <E> The type of the elements in {@code list}.
     *
     * @return An unmodifiable {@code List<T>} that contains the elements of {@code list}.
     */
    @Nullable
    public static <T, E> List<T> OfType(List<E> list)
    {
        if (list == null)
            return null;

        List<T> result = new ArrayList<>();

        // The cast is unchecked under erasure, so no element is tested here; a wrong element type
        // surfaces later, where an element is used as T.
        for (E item : list)
            result.add((T) item);

        // result is a List, so this picks the List overload: an unmodifiable view of the fresh
        // copy.
        return GetReadOnlyList(result);
    }
    //endregion

    //region List<T> Sort(Collection<T> collection, Comparator<T> comparator)
    /**
     * Copies a collection into a new collection based on a comparator.
     *
     * @param collection A {@code Collection<T>} to reorder.
     * @param comparator An {@code Comparator<T>} to reorder with.
     * @param <T> The type of the elements in {@code collection}.
     *
     * @return An {@code List<T>} with the sorted order of {@code collection}.
     */
    public static <T> List<T> Sort(Collection<? extends T> collection, Comparator<T> comparator)
    {
        List<T> result;
        
        // For a Lockable collection, both the copy and the sort run while holding its
        // synchronizing object, so code that locks the same object cannot change the collection in
        // between.
        if(collection instanceof Lockable)
            synchronized (((Lockable)collection).getSynchronizingObject()) {
                result = new ArrayList<>(collection);
                // Collections.sort is stable, so equal elements keep their source order; a null
                // comparator sorts by natural ordering.
                Collections.sort(result, comparator);
            }
        else {
            result = new ArrayList<>(collection);
            Collections.sort(result, comparator);
        }

        return result;
    }
    //endregion

    //region List<T> SortReversed(Collection<T> collection, Comparator<T> comparator)
    /**
     * Copies a collection into a new collection in the reverse order given by a comparator.
     *
     * @param collection A {@code Collection<T>} to reorder.
     * @param comparator An {@code Comparator<T>} to reorder with.
     * @param <T> The type of the elements in {@code collection}.
     *
     * @return An {@code List<T>} with the reversed sorted order of {@code collection}.
     */
    public static <T> List<T> SortReversed(Collection<? extends T> collection, Comparator<T> comparator)
    {
        List<T> result;

        if(collection instanceof Lockable)
            synchronized (((Lockable)collection).getSynchronizingObject()) {
                result = new ArrayList<>(collection);
                Collections.sort(result, comparator);
                // Reversing after a stable sort puts equal elements in the opposite of their
                // source order. Example: b1 and b2 that compare equal come out as b2, b1.
                Collections.reverse(result);
            }
        else {
            result = new ArrayList<>(collection);
            Collections.sort(result, comparator);
            Collections.reverse(result);
        }

        return result;
    }
    //endregion

    //region boolean SequenceEquals(T[] collectionA, T[] collectionB)
    /**
     * Determines whether two arrays are deeply equal.
     *
     * @param collectionA The first array.
     * @param collectionB The second array.
     * @param <T> The type of the elements in the arrays.
     *
     * @return {@code true} if both arrays are deeply equal; otherwise {@code false}.
     */
    public static <T> boolean SequenceEquals(T[] collectionA, T[] collectionB)
    {
        // deepEquals compares nested arrays by content; two nulls are equal, a single null is not.
        return Arrays.deepEquals(collectionA, collectionB);
    }
    //endregion

    //region List<T> Cast(Class<T> type, Collection<E> collection)
    /**
     * Converts the elements of a {@code Collection<E> collection} to another type.
     *
     * @param type The {@code Class<T>} to cast all elements to.
     * @param collection A Collection<E> to cast.
     * @param <T> The generic type to cast.
     * @param <E> The old type for the {@code collection} elements, required because of erasure.
     *
     * @return A List<T> collection of all elements casted to {@code <T>}.
     */
    @NonNull
    public static <T, E> List<T> Cast(Class<T> type, Collection<E> collection) throws ClassCastException
    {
        // default value for result
        List<T> result = new ArrayList<>();

        // argument null check
        if (type == null)
            throw new IllegalArgumentException("clazz is null");

        if (collection != null) {
            // A snapshot is taken so the collection is read once and can be indexed.
            List<E> list = new ArrayList<>(collection);
            int size = list.size();

            for (int i = 0; i < size; i++) {
                try {
                    result.add((T)list.get(i));
                }
                catch (ClassCastException ex) {
                    throw new ClassCastException(StringUtil.ToString(list.get(i)) + " can't be cast.");
                }
            }
        }

        return result;
    }
    //endregion

    //region T[] Cast(Enumeration<T> collection)
    /**
     * Converts the elements of an {@code Enumeration<T>} into an array of T[].
     *
     * @param collection An Enumeration<T> to convert to an array.
     * @param <T> The type of the elements in {@code collection}
     *
     * @return A {@code T[]} array that contains all elements of {@code collection}.
     */
    public static <T> T[] Cast(Enumeration<? extends T> collection) throws ClassCastException
    {
        ArrayFactory<T> factory = new ArrayFactory<>();

        // Collections.list drains the enumeration; a null one throws NullPointerException.
        Object[] list = Collections.list(collection).toArray();
        int size = list.length;
        Object[] result = factory.copyWithLength(size);

        for (int i = 0; i < size; i++) {
            try {
                result[i] = list[i];
            }
            catch (ClassCastException ex) {
                throw new ClassCastException(StringUtil.ToString(list[i]) + " can't be cast.");
            }
        }

        return (T[]) result;
    }
    //endregion

    //region T[] Cast(Object... objects)
    /**
     * Converts an array of objects into an array of T[].
     *
     * @param objects An array of objects to convert to an typed array.
     * @param <T> The type of the elements of the result.
     *
     * @return A {@code T[]} array that contains all elements of {@code objects}.
     */
    public static <T> T[] Cast(Object... objects)
    {
        ArrayFactory<T> factory = new ArrayFactory<>();
        int size = objects.length;
        Object[] result = factory.copyWithLength(size);

        for (int i = 0; i < size; i++) {
            try {
                result[i] = objects[i];
            }
            catch (ClassCastException ex) {
                throw new ClassCastException(StringUtil.ToString(objects[i]) + " can't be cast.");
            }
        }

        return (T[]) result;
    }
    //endregion

    //region List<T> Cast(List<E> values)
    /**
     * Copies a list to a new list of type T
     *
     * @param values A {@code List<E>} to cast
     * @param <T> The type of the elements of the result.
     * @param <E> The previous type of the elements which must be convertible or equal to T.
     *
     * @return An {@code List<T>} that contains elements of {@code values}.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <T, E> List<T> Cast(List<E> values) throws ClassCastException
    {
        if(values == null)
            throw new IllegalArgumentException("values is null");

        // An empty input gives a fresh empty list.
        if(values.isEmpty())
            return new ArrayList<>();

        List<T> arrayToCopy  = new ArrayList<T>();
        ArrayFactory<T> result = new ArrayFactory<>();

        // The result is a new list; the casts are unchecked under erasure.
        for (E obj : values) {
            arrayToCopy.add((T)obj);
        }

        return arrayToCopy;
    }
    //endregion

    //region List<T> Except(Collection<T> iterableA, Collection<T> iterableB)
    /**
     * Produces the set difference of two collections.
     *
     * @param iterableA A {@code Collection<T>} whose elements that are not also in {@code iterableB} will be returned.
     * @param iterableB A {@code Collection<T>} whose elements will be excluded.
     * @param <T> The type of the elements in both collections.
     *
     * @return An {@code List<T>} that contains the elements of {@code iterableA} not in {@code iterableB}, or {@code null} if {@code iterableA} is {@code null}.
     */
    public static <T> List<T> Except(Collection<? extends T> iterableA, Collection<? extends T> iterableB)
    {
        if (iterableA == null)
            return null;

        // With nothing to exclude, a modifiable copy of iterableA is returned.
        if (iterableB == null || iterableB.isEmpty())
            return new ArrayList<>(iterableA);

        List<T> result = new ArrayList<>();

        // Duplicates in iterableA are kept; each lookup uses iterableB.contains.
        for (T element : iterableA)
            if (!iterableB.contains(element))
                result.add(element);

        return result;
    }
    //endregion

    //region List<T> Except(Collection<T> exceptionList, List<T> list)
    /**
     * Produces the set difference of a collection and a list.
     *
     * @param exceptionList The source collection.
     * @param list The elements to exclude.
     * @param <T> The type of the elements in both sequences.
     *
     * @return An {@code List<T>} that contains the elements of {@code exceptionList} not in {@code list}.
     */
    @NonNull
    public static <T> List<T> Except(Collection<? extends T> exceptionList, List<? extends T> list)
    {
        // Unlike the overload above, a null source throws here.
        if (exceptionList == null)
            throw new IllegalArgumentException("source is null");

        if (list == null || list.isEmpty())
            return new ArrayList<>(exceptionList);

        List<T> result = new ArrayList<>();

        for (T item : exceptionList)
            if (!list.contains(item))
                result.add(item);

        return result;
    }
    //endregion

    //region T[] Concat(T[]... values)
    /**
     * Concatenates arrays.
     *
     * @param values Arrays to concatenate.
     * @param <T> The type of the elements in the input arrays.
     *
     * @return An array that contains the elements in the input arrays.
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T> T[] Concat(T[]... values)
    {
        // A null array inside values throws IllegalArgumentException naming its index; with no
        // arrays, the zero-length template comes back.
        List<T[]> list = GetList(values);
        return new ArrayConcatenator<T>((T[]) Array.newInstance(values.getClass().getComponentType().getComponentType(), 0)).concat(list);
    }
    //endregion

    //region boolean ContainsAny(Collection<T> collection, Iterable<T> items)
    /**
     * Determines whether any element of a sequence exists in another sequence.
     *
     * @param collection A sequence in which to locate any element from {@code items}.
     * @param items A sequence of values to locate in the first sequence.
     * @param <T> The type of the elements in both {@code collection} and {@code items}.
     *
     * @return {@code true} if any element of {@code items} is in the source sequence; otherwise {@code false}.
     */
    public static <T> boolean ContainsAny(Collection<T> collection, Iterable<T> items)
    {
        if (collection == null)
            throw new IllegalArgumentException("collection is null");

        if (items == null)
            throw new IllegalArgumentException("items is null");

        // Stops at the first element of items that is found; an empty items gives false.
        for (T item : items) {
            if (collection.contains(item))
                return true;
        }
        return false;
    }
    //endregion

    //region boolean ContainsAny(ReadOnlyCollection<T> collection, Iterable<T> items)
    /**
     * Determines whether any element of a sequence exists in another sequence.
     *
     * @param collection A sequence in which to locate any element from {@code items}.
     * @param items A sequence of values to locate in the first sequence.
     * @param <T> The type of the elements in both {@code collection} and {@code items}.
     *
     * @return {@code true} if any element of {@code items} is in the source sequence; otherwise {@code false}.
     */
    public static <T> boolean ContainsAny(ReadOnlyCollection<T> collection, Iterable<T> items)
    {
        if (collection == null)
            throw new IllegalArgumentException("collection is null");

        if (items == null)
            throw new IllegalArgumentException("items is null");

        // Stops at the first element of items that is found; an empty items gives false.
        for (T item : items) {
            if (collection.contains(item))
                return true;
        }
        return false;
    }
    //endregion

    //region boolean ContainsAny(Iterable<T> iterable, T... items)
    /**
     * Determines whether any element of a sequence exists in another sequence.
     *
     * @param iterable A sequence in which to locate any element from {@code items}.
     * @param items A sequence of values to locate in the first sequence.
     * @param <T> The type of the elements in both {@code iterable} and {@code items}.
     *
     * @return {@code true} if any element of {@code items} is in the source sequence; otherwise {@code false}.
     */
    @SafeVarargs
    public static <T> boolean ContainsAny(Iterable<T> iterable, T... items)
    {
        if (items == null)
            throw new IllegalArgumentException("items is null");

        if (iterable == null)
            throw new IllegalArgumentException("iterable is null");

        // Arrays.asList wraps items without copying, and matching uses equals.
        List<T> itemList = Arrays.asList(items);
        for (T item : iterable)
        {
            if (itemList.contains(item))
                return true;
        }
        return false;
    }
    //endregion

    //region boolean SequenceEquals(Collection<T> collection1, Collection<T> collection2)
    /**
     * Determines whether two sequences are equal according to the default equality comparer.
     *
     * @param collection1 A sequence to compare to {@code collection2}.
     * @param collection2 A sequence to compare to the first input sequence.
     * @param <T> The type of the elements in the input sequences.
     *
     * @return {@code true} if the two source sequences are of equal length and their corresponding elements are equal according to the default equality comparer for their type; otherwise, {@code false}.
     */
    public static <T> boolean SequenceEquals(Collection<T> collection1, Collection<T> collection2)
    {
        if (collection1 == collection2)
            return true;

        // Sizes are compared first, so the loop can step both iterators the same number of times.
        if (collection1 == null || collection2 == null || collection1.size() != collection2.size())
            return false;

        boolean result = true;
        int size = collection1.size();
        Iterator<T> iterator1 = collection1.iterator();
        Iterator<T> iterator2 = collection2.iterator();

        for (int i = 0; i < size; i++) {
            // Any exception while iterating, such as a concurrent change, counts as not equal.
            try {
                // Order matters: the same elements in a different iteration order compare unequal.
                result = Objects.equals(iterator1.next(), iterator2.next());
            }
            catch (Exception ex) {
                result = false;
                break;
            }

            if (!result)
                break;
        }

        return result;
    }
    //endregion

    //region boolean SequenceEquals(Iterable<T> collection1, Iterable<T> collection2)
    /**
     * Determines whether two sequences are equal according to the default equality comparer.
     *
     * @param collection1 A sequence to compare to {@code collection2}.
     * @param collection2 A sequence to compare to the first input sequence.
     * @param <T> The type of the elements in the input sequences.
     *
     * @return {@code true} if the two source sequences are of equal length and their corresponding elements are equal according to the default equality comparer for their type; otherwise, {@code false}.
     */
    public static <T> boolean SequenceEquals(Iterable<T> collection1, Iterable<T> collection2)
    {
        if (collection1 == collection2)
            return true;

        if (collection1 == null || collection2 == null)
            return false;

        Iterator<T> iterator1 = collection1.iterator();
        Iterator<T> iterator2 = collection2.iterator();

        while (iterator1.hasNext() && iterator2.hasNext())
            try
            {
                if (!Objects.equals(iterator1.next(), iterator2.next()))
                    return false;
            }
            catch (Exception ex)
            {
                return false;
            }

        // Lengths are compared here: exactly one iterator with elements left means different
        // lengths.
        if (iterator1.hasNext() != iterator2.hasNext())
            return false;

        return true;
    }
    //endregion

    //region boolean SequenceEquals(byte[] array1, byte[] array2)
    /**
     * Determines whether two arrays are equal element by element.
     *
     * @param array1 An array to compare to {@code array2}.
     * @param array2 An array to compare to the first input array.
     *
     * @return {@code true} if the two arrays are of equal length and their corresponding elements are equal; otherwise, {@code false}.
     */
    public static boolean SequenceEquals(byte[] array1, byte[] array2)
    {
        // The same array, or two nulls, count as equal.
        if (array1 == array2)
            return true;

        if(array1 == null || array2 == null || array1.length != array2.length)
            return false;

        int length = array1.length;

        for (int i = 0; i < length; i++)
            if(array1[i] != array2[i])
                return false;

        return true;
    }
    //endregion

    //region boolean SequenceEquals(int[] array1, int[] array2)
    /**
     * Determines whether two arrays are equal element by element.
     *
     * @param array1 An array to compare to {@code array2}.
     * @param array2 An array to compare to the first input array.
     *
     * @return {@code true} if the two arrays are of equal length and their corresponding elements are equal; otherwise, {@code false}.
     */
    public static boolean SequenceEquals(int[] array1, int[] array2)
    {
        if (array1 == array2)
            return true;

        if(array1 == null || array2 == null || array1.length != array2.length)
            return false;

        int length = array1.length;

        for (int i = 0; i < length; i++)
            if(array1[i] != array2[i])
                return false;

        return true;
    }
    //endregion

    //region List<R> Select(Iterable<T> source, ParametrizedCallable<R, T> selector)
    @NonNull
    public static <T, R> List<R> Select(Iterable<? extends T> source, ParametrizedCallable<R, T> selector)
    {
        if (source == null)
            throw new IllegalArgumentException("source is null");

        if (selector == null)
            throw new IllegalArgumentException("selector is null");

        R destination = null;
        List<R> results = new ArrayList<>();
        for (T item : source) {
            // Any exception from the selector, checked or not, stops the projection and is
            // rethrown wrapped, with the cause kept.
            try {
                destination = selector.call(item);
                results.add(destination);
            }
            catch (Exception e) {
                throw new RuntimeException("Exception during selection.", e);
            }
        }

        return results;
    }
    //endregion

    //region List<R> Select(T[] source, ParametrizedCallable<R, T> selector)
    @Nullable
    public static <T, R> List<R> Select(T[] source, ParametrizedCallable<R, T> selector)
    {
        // Unlike the other Select overloads, null arguments give null instead of an exception.
        if (source == null || selector == null)
            return null;

        R destination = null;
        List<R> results = new ArrayList<>();
        for (T item : source) {
            try {
                destination = selector.call(item);
                results.add(destination);
            }
            catch (Exception e) {
                throw new RuntimeException("Exception during selection.", e);
            }
        }

        return results;
    }
    //endregion

    //region List<R> Select(Iterable<T> source, Selector<T, R> selector)
    /**
     * Projects each element of a sequence into a new form.
     *
     * @param source A sequence of values to invoke a transform function on.
     * @param selector A transform function to apply to each element.
     * @param <T> The type of the elements of {@code source}
     * @param <R> The type of the values returned by {@code selector}.
     *
     * @return An {@code ArrayList<R>} whose elements are the result of invoking the transform function on each element of {@code source}.
     */
    @NonNull
    public static <T, R> List<R> Select(Iterable<? extends T> source, Selector<T, R> selector)
    {
        if (source == null)
            throw new IllegalArgumentException("source is null");

        if (selector == null)
            throw new IllegalArgumentException("selector is null");

        R destination = null;
        List<R> results = new ArrayList<>();
        for (T item : source) {
            try {
                destination = selector.select(item);
                results.add(destination);
            }
            catch (Exception e) {
                throw new RuntimeException("Exception during selection.", e);
            }
        }

        return results;
    }
    //endregion

    //region List<R> Select(T[] source, Selector<T, R> selector)
    /**
     * Projects each element of an array into a new form.
     *
     * @param source An array of values to invoke a transform function on.
     * @param selector A transform function to apply to each element.
     * @param <T> The type of the elements of {@code source}
     * @param <R> The type of the values returned by {@code selector}.
     *
     * @return An {@code ArrayList<R>} whose elements are the result of invoking the transform function on each element of {@code source}.
     */
    @NonNull
    public static <T, R> List<R> Select(T[] source, Selector<T, R> selector)
    {
        if (source == null)
            throw new IllegalArgumentException("array is null");

        if (selector == null)
            throw new IllegalArgumentException("selector is null");

        R destination = null;
        List<R> results = new ArrayList<>();
        for (T item : source) {
            try {
                destination = selector.select(item);
                results.add(destination);
            }
            catch (Exception e) {
                throw new RuntimeException("Exception during selection.", e);
            }
        }

        return results;
    }
    //endregion

    //region char[] ToArray(Character... characters)
    /**
     * Creates a char[] from a Character[] array.
     *
     * @param characters A {@code Character[]} to unbox.
     *
     * @return An {@code char[]} containing each character.
     */
    public static char[] ToArray(Character... characters)
    {
        if(characters == null)
            return null;

        char[] result = new char[characters.length];

        int i = 0;
        // Unboxing a null element throws NullPointerException.
        for (Character character : characters)
            result[i++] = character;

        return result;
    }
    //endregion

    //region int[] ToArray(List<Integer> list)
    public static int[] ToArray(List<Integer> list)
    {
        if(list == null)
            return null;

        int size = list.size();
        int[] result = new int[size];

        for (int i = 0; i < size; i++) {
            // Unboxing a null element throws NullPointerException.
            result[i] = list.get(i);
        }

        return result;
    }
    //endregion

    //region int[] ToArray(Iterable<Integer> iterable)
    /**
     * Creates an int[] from a sequence of integers.
     *
     * @param iterable A {@code Iterable<Integer>} to unbox.
     *
     * @return An {@code int[]} containing each integer of the sequence.
     */
    public static int[] ToArray(Iterable<Integer> iterable)
    {
        if(iterable == null)
            return null;

        // add to numbers to an array
        List<Integer> list = new ArrayList<>();
        for (Integer number : iterable) {
            list.add(number);
        }

        int size = list.size();
        int[] result = new int[size];

        // convert list into int[]
        for (int i = 0; i < size; i++) {
            // Unboxing a null element throws NullPointerException.
            result[i] = list.get(i);
        }

        return result;
    }
    //endregion

    //region int[] ToArray(Integer... items)
    /**
     * Creates an int[] from an Integer[] array.
     *
     * @param items An Integer[] to unbox
     *
     * @return An {@code int[]} containing each integer.
     */
    public static int[] ToArray(Integer... items)
    {
        if(items == null)
            return null;

        int size = items.length;
        int[] result = new int[size];

        // convert array into int[]
        for (int i = 0; i < size; i++) {
            // Unboxing a null element throws NullPointerException.
            result[i] = items[i];
        }

        return result;
    }
    //endregion

    //region long[] ToArray(Long... items)
    /**
     * Creates a long[] from a Long[] array.
     *
     * @param items A {@code Long[]} to unbox.
     *
     * @return An {@code long[]} containing each long.
     */
    public static long[] ToArray(Long... items)
    {
        if(items == null)
            return null;

        int size = items.length;
        long[] result = new long[size];

        // convert array into long[]
        for (int i = 0; i < size; i++) {
            result[i] = items[i];
        }

        return result;
    }
    //endregion

    //region float[] ToArray(Float... items)
    /**
     * Creates a float[] from a Float[] array.
     *
     * @param items A {@code Float[]} to unbox.
     *
     * @return An {@code float[]} containing each float.
     */
    public static float[] ToArray(Float... items)
    {
        if(items == null)
            return null;

        int size = items.length;
        float[] result = new float[size];

        // convert array into float[]
        for (int i = 0; i < size; i++) {
            result[i] = items[i];
        }

        return result;
    }
    //endregion

    //region double[] ToArray(Double... items)
    /**
     * Creates a double[] from a Double[] array.
     *
     * @param items A {@code Double[]} to unbox.
     *
     * @return An {@code double[]} containing each double.
     */
    public static double[] ToArray(Double... items)
    {
        if(items == null)
            return null;

        int size = items.length;
        double[] result = new double[size];

        // convert array into double[]
        for (int i = 0; i < size; i++) {
            result[i] = items[i];
        }

        return result;
    }
    //endregion

    //region byte[] ToArray(Byte... items)
    /**
     * Creates a byte[] from a Byte[] array.
     *
     * @param items A {@code Byte[]} to unbox.
     *
     * @return An {@code byte[]} containing each byte.
     */
    public static byte[] ToArray(Byte... items)
    {
        if(items == null)
            return null;

        int size = items.length;
        byte[] result = new byte[size];

        // convert array into byte[]
        for (int i = 0; i < size; i++) {
            result[i] = items[i];
        }

        return result;
    }
    //endregion

    //region short[] ToArray(Short... items)
    /**
     * Creates a short[] from a Short[] array.
     *
     * @param items A {@code Short[]} to unbox.
     *
     * @return An {@code short[]} containing each short.
     */
    public static short[] ToArray(Short... items)
    {
        if(items == null)
            return null;

        int size = items.length;
        short[] result = new short[size];

        // convert array into short[]
        for (int i = 0; i < size; i++) {
            result[i] = items[i];
        }

        return result;
    }
    //endregion

    //region T[] Take(T[] source, int count)
    /**
     * Returns a specified number of contiguous elements from the start of an array.
     *
     * @param source The source array.
     * @param <T> The type of the elements of {@code source}
     * @param count The number of elements to return.
     *
     * @return An array that contains the first {@code count} elements of {@code source}.
     */
    public static <T> T[] Take(T[] source, int count)
    {
        // A count past the length pads with nulls, a negative count throws
        // IllegalArgumentException, and a null source throws NullPointerException. Example: 3
        // elements with count 5 give length 5 with two trailing nulls.
        return Arrays.copyOfRange(source, 0, count);
    }
    //endregion

    //region List<T> Take(Iterable<T> iterable, int count)
    /**
     * Returns a specified number of contiguous elements from the start of a sequence.
     *
     * @param iterable The source sequence.
     * @param <T> The type of the elements of {@code iterable}
     * @param count The number of elements to return.
     *
     * @return An {@code ArrayList<T>} that contains at most {@code count} elements from the start of {@code iterable}.
     */
    public static <T> List<T> Take(Iterable<T> iterable, int count)
    {
        List<T> result = new ArrayList<>();
        int i = 0;

        // Stops reading once count elements are taken; a count of 0 or less gives an empty list.
        for (T item : iterable)
        {
            if (i >= count)
                break;

            result.add(item);
            i++;
        }

        return result;
    }
    //endregion

    //region List<T> Union(Iterable<T>... iterables)
    /**
     * Produces the set union of sequences
     * by using the default equality comparer to compare values.
     *
     * @param iterables The sequences whose distinct elements form the union.
     * @param <T> The type of the elements in the sequences.
     *
     * @return An {@code ArrayList<T>} that contains the elements that form the set union of the sequences.
     */
    @SafeVarargs
    public static <T> List<T> Union(Iterable<? extends T>... iterables)
    {
        List<T> result = new ArrayList<>();

        // Keeps first occurrences in input order across all sequences; null sequences are skipped,
        // and a null element is kept once.
        for (Iterable<? extends T> iterable : iterables) {
            if (iterable != null)
                for (T item : iterable) {
                    if (!result.contains(item))
                        result.add(item);
                }
        }

        return result;
    }
    //endregion

    //region List<T> Union(Collection<T>... collections)
    @SafeVarargs
    public static <T> List<T> Union(Collection<? extends T>... collections)
    {
        List<T> result = new ArrayList<>();

        // Same first-occurrence rule; null collections are skipped.
        for (Collection<? extends T> collection : collections) {
            if (collection != null)
                for (T item : collection) {
                    if (!result.contains(item))
                        result.add(item);
                }
        }

        return result;
    }
    //endregion

    //region List<T> Where(T[] array, Predicate<T> predicate)
    @NonNull
    public static <T> List<T> Where(T[] array, Predicate<T> predicate)
    {
        // A null array gives Collections.emptyList(), which is immutable, while a null predicate
        // gives a modifiable copy of every element.
        if (array == null)
            return Collections.emptyList();

        if (predicate == null)
            return GetList(array);

        List<T> result = new ArrayList<>();
        for (T item : array)
            if (predicate.evaluate(item))
                result.add(item);

        return result;
    }
    //endregion

    //region List<T> Where(Iterable<T> iterable, Predicate<T> predicate)
    @NonNull
    public static <T> List<T> Where(Iterable<? extends T> iterable, Predicate<T> predicate)
    {
        // A null iterable gives the immutable empty list, and a null predicate gives a modifiable
        // copy.
        if (iterable == null)
            return Collections.emptyList();

        if (predicate == null)
            return GetList(iterable);

        List<T> result = new ArrayList<>();
        for (T item : iterable)
            if (predicate.evaluate(item))
                result.add(item);

        return result;
    }
    //endregion

    //region List<T> WhereNot(Iterable<T> iterable, Predicate<T> predicate)
    @NonNull
    public static <T> List<T> WhereNot(Iterable<? extends T> iterable, Predicate<T> predicate)
    {
        if (iterable == null)
            return Collections.emptyList();

        // A null predicate keeps every element rather than none.
        if (predicate == null)
            return GetList(iterable);

        List<T> result = new ArrayList<>();
        for (T item : iterable)
            if (!predicate.evaluate(item))
                result.add(item);

        return result;
    }
    //endregion

    @SafeVarargs
    public static <T> List<T> Concat(Collection<? extends T>... collection)
    {
        List<T> result = new ArrayList<>();

        // Null collections are skipped; duplicates and order are kept.
        for (Collection<? extends T> item : collection) {
            if(item != null)
                result.addAll(item);
        }

        return result;
    }

    //region boolean All(T item, Predicate<T>... predicates)

    /**
     * Determines whether an element satisfies several conditions.
     *
     * @param item The element to test.
     * @param predicates Multiple {@code Predicate<T>} function to test the element.
     * @param <T> The type of the element.
     *
     * @return {@code true} if every {@code predicate} passes; otherwise, {@code false}.
     */
    @SafeVarargs
    public static <T> boolean All(T item, Predicate<T>... predicates)
    {
        // A null item fails before the predicates are looked at, even when there are none.
        if (item == null)
            return false;

        if (predicates == null || predicates.length <= 0)
            return true;

        // A null entry in predicates throws NullPointerException.
        for (Predicate<T> predicate : predicates) {
            if (!predicate.evaluate(item))
                return false;
        }

        return true;
    }
    //endregion

    //region T SerializedCopy(T object)
    /**
     * Copies a serializable object and returns the copy.
     *
     * @param object The serializable object to be copied.
     * @param <T> The type of objects to copy and return.
     *
     * @return A copy of {@code object}
     */
    public static <T extends java.io.Serializable> T SerializedCopy(T object)
    {
        // Deep copy through Java serialization: every object reachable from object must be
        // serializable. Any failure is printed and null is returned, which a caller cannot tell
        // apart from copying null.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            new ObjectOutputStream(bos).writeObject(object); //marshall
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            return (T)(new ObjectInputStream(bis).readObject()); //un-marshall
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    //endregion

    //region T Clone(T object)

    /**
     * Copies an object through serialization and returns the copy.
     *
     * @param object The serializable object to be copied.
     * @param <T> The type of objects to copy and return.
     *
     * @return A copy of {@code object}
     */
    public static <T> T Clone(T object)
    {
        // The wrapper lets any T pass the serializable bound; a value that is not serializable at
        // runtime yields null.
        Serializable<T> copy = SerializedCopy(new Serializable<>(object));

        return copy == null ? null : copy.object;
    }
    //endregion

    //region List<T> Clone(Collection<T> collection)

    /**
     * Copies a collection into a new list.
     *
     * @param collection The collection to be copied.
     * @param <T> The type of the elements.
     *
     * @return A copy of {@code collection}
     */
    public static <T> List<T> Clone(Collection<? extends T> collection)
    {
        ArrayList<T> arrayToCopy  = new ArrayList<T>();
        // collection must not be null; an empty one gives a fresh empty list.
        if(collection.size() == 0)
            return arrayToCopy;

        // For a Lockable collection, the copy is taken while holding its synchronizing object.
        if(collection instanceof Lockable)
            synchronized (((Lockable)collection).getSynchronizingObject()) {
                arrayToCopy.addAll(collection);
            }
        else
        arrayToCopy.addAll(collection);

        return arrayToCopy;
    }
    //endregion

    //region T[] Clone(T[] array)
    public static <T> T[] Clone(T[] array)
    {
        return array.length > 0 ? array.clone() : array;
    }
    //endregion

    public static <T, S extends T, O extends T> boolean CollectionsEqual(Collection<S> collectionA, Collection<O> collectionB)
    {
        if (collectionA == collectionB)
            return true;

        if (collectionA != null && collectionB != null) {
            if (collectionA.size() != collectionB.size())
                return false;

            // The loop consumes these copies, so the callers' collections are left as they were.
            ArrayList<T> list1 = new ArrayList<>(collectionA);
            ArrayList<T> list2 = new ArrayList<>(collectionB);
            // This is an order-insensitive comparison that keeps counts. Each pass takes the first
            // remaining element of list1, removes every equal element from both lists, and
            // compares how many each side had. Example: [a, a, b] against [b, a, a] matches 2 to 2
            // and then 1 to 1, so they are equal; [a, a, b] against [a, b, b] fails at 2 to 1.
            while (list1.size() > 0) {
                T firstItem = list1.get(0);
                Predicate<T> predicate = i -> ItemsEqual(firstItem, i);
                List<T> itemsMatching = Where(list1, predicate);
                List<T> secondItemsMatching = Where(list2, predicate);
                // removeAll on list1 always removes at least firstItem, so list2 must also hold at
                // least one equal element for the pass to succeed.
                if (list1.removeAll(itemsMatching) != list2.removeAll(secondItemsMatching)
                        || itemsMatching.size() != secondItemsMatching.size())
                    return false;
            }
            return list2.isEmpty();
        }

        return false;
    }

    public static <T, S extends T, O extends T> boolean CollectionsEqual(Iterable<S> collectionA, Iterable<O> collectionB)
    {
        if (collectionA == collectionB)
            return true;

        if (collectionA != null && collectionB != null) {
            // Both iterables are copied once, so their sizes can be compared and elements removed.
            // The loop below uses the same counting scheme as the Collection overload.
            ArrayList<T> list1 = new ArrayList<>();
            ArrayList<T> list2 = new ArrayList<>();
            for (T i : collectionA)
                list1.add(i);
            for (T i : collectionB)
                list2.add(i);
            if (list1.size() != list2.size())
                return false;

            while (list1.size() > 0) {
                T firstItem = list1.get(0);
                Predicate<T> predicate = i -> ObjectsEqual(firstItem, i);
                List<T> itemsMatching = Where(list1, predicate);
                List<T> secondItemsMatching = Where(list2, predicate);
                if (list1.removeAll(itemsMatching) != list2.removeAll(secondItemsMatching)
                        || itemsMatching.size() != secondItemsMatching.size())
                    return false;
            }
            return list2.isEmpty();
        }

        return false;
    }

    public static <K, V, K1 extends K, K2 extends K, V1 extends V, V2 extends V>
    boolean CollectionsEqual(Map<K1, V1> collectionA, Map<K2, V2> collectionB)
    {
        if (collectionA == collectionB)
            return true;

        boolean result = false;

        // The maps count as equal only with equal sizes and with every key of A mapping to an
        // equal value in B.
        if (collectionA != null && collectionB != null && collectionA.size() == collectionB.size()) {

            boolean equal = true;
            for (Map.Entry<K1, V1> i : collectionA.entrySet()) {
                // Entries are compared through collectionB.get; a key missing from B never matches,
                // even for an entry of A whose value is null.
                if (!collectionB.containsKey(i.getKey()) || !Objects.equals(collectionB.get(i.getKey()), i.getValue())) {
                    equal = false;
                    break;
                }
            }

            result = equal;
        }

        return result;
    }

    //endregion

    //region internal helpers
    public static boolean ItemsEqual(Object objectFirst, Object objectSecond)
    {
        // The arguments are swapped: this calls objectSecond.equals(objectFirst) when objectSecond
        // is not null, so in the counting loops the candidate element's equals decides.
        return Objects.equals(objectSecond, objectFirst);
    }

    public static boolean ObjectsEqual(Object objectFirst, Object objectSecond)
    {
        // This also calls objectSecond.equals(objectFirst) when objectSecond is not null.
        return Objects.equals(objectSecond, objectFirst);
    }
    //endregion
}
