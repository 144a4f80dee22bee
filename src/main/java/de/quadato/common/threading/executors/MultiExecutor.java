/*
 * Holds an ordered list of runnables behind one lock object and acts both as a List and as an
 * Executor. Every List method takes the lock around a single call on the backing ArrayList.
 * execute copies the list under that lock, then hands each stored runnable to the delegate after
 * releasing it. The command passed to execute is ignored, so an empty list means nothing is
 * dispatched.
 */
package de.quadato.common.threading.executors;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Executor;

/**
 * Custom Executor implementation that holds a list of runnables and, on each execution
 * request, dispatches all of them to a delegate Executor. The runnable passed to
 * execute itself is not run.
 */
public class MultiExecutor implements List<Runnable>, Executor {

    /**
     * Duplicates are allowed, so a runnable added twice is dispatched twice per execute call.
     */
    public final ArrayList<Runnable> runnables;
    public final Executor delegate;
    /**
     * Guards every read and write of runnables.
     */
    public final Object lock;

    /**
     * Instantiates a new Multi executor.
     */
    public MultiExecutor() {
        // Passing null makes the other constructor fall back to a DirectExecutor, so the stored
        // runnables then run on the thread calling execute.
        this(null);
    }

    /**
     * Instantiates a new Multi executor with an explicit {@link Executor} as its delegate
     * for the runnables.
     *
     * @param delegate the delegate
     */
    public MultiExecutor(Executor delegate) {
        this.lock = new Object();
        this.runnables = new ArrayList<>();
        this.delegate = (delegate == null ? new DirectExecutor() : delegate);
    }

    @Override
    public void execute(@NonNull Runnable command) {
        Runnable[] temp = null;
        synchronized (lock) {
            // The array copy fixes this pass: runnables added or removed while dispatch is under
            // way take effect only on the next execute call.
            temp = runnables.toArray(new Runnable[0]);
        }
        // Do this outside the synchronized block.
        for (Runnable runnable : temp) {
            // Running outside the lock means a slow runnable, run inline by a DirectExecutor, does
            // not block other threads adding or removing runnables.
            delegate.execute(runnable);
        }
    }

    @Override
    public void add(int index, Runnable runnable) {
        synchronized (lock) {
            // ArrayList throws IndexOutOfBoundsException for an index below 0 or above size.
            runnables.add(index, runnable);
        }
    }

    @Override
    public boolean add(Runnable runnable) {
        synchronized (lock) {
            return runnables.add(runnable);
        }
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends Runnable> c) {
        synchronized (lock) {
            return runnables.addAll(index, c);
        }
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends Runnable> c) {
        synchronized (lock) {
            return runnables.addAll(c);
        }
    }

    @Override
    public void clear() {
        synchronized (lock) {
            runnables.clear();
        }
    }

    @Override
    public boolean contains(Object o) {
        synchronized (lock) {
            return runnables.contains(o);
        }
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> c) {
        synchronized (lock) {
            return runnables.containsAll(c);
        }
    }

    @Override
    public Runnable get(int index) {
        synchronized (lock) {
            // An index outside 0 to size minus 1 throws IndexOutOfBoundsException.
            return runnables.get(index);
        }
    }

    @Override
    public int indexOf(Object o) {
        synchronized (lock) {
            return runnables.indexOf(o);
        }
    }

    @Override
    public boolean isEmpty() {
        synchronized (lock) {
            return runnables.isEmpty();
        }
    }

    @NonNull
    @Override
    public Iterator<Runnable> iterator() {
        synchronized (lock) {
            return runnables.iterator();
        }
    }

    @Override
    public int lastIndexOf(Object o) {
        synchronized (lock) {
            return runnables.lastIndexOf(o);
        }
    }

    @NonNull
    @Override
    public ListIterator<Runnable> listIterator() {
        synchronized (lock) {
            return runnables.listIterator();
        }
    }

    @NonNull
    @Override
    public ListIterator<Runnable> listIterator(int index) {
        synchronized (lock) {
            return runnables.listIterator(index);
        }
    }

    @Override
    public Runnable remove(int index) {
        synchronized (lock) {
            return runnables.remove(index);
        }
    }

    @Override
    public boolean remove(Object o) {
        synchronized (lock) {
            // Removes only the first equal entry; later duplicates stay and are still dispatched.
            return runnables.remove(o);
        }
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> c) {
        synchronized (lock) {
            return runnables.removeAll(c);
        }
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> c) {
        synchronized (lock) {
            return runnables.retainAll(c);
        }
    }

    @Override
    public Runnable set(int index, Runnable element) {
        synchronized (lock) {
            return runnables.set(index, element);
        }
    }

    @Override
    public int size() {
        synchronized (lock) {
            return runnables.size();
        }
    }

    @NonNull
    @Override
    public List<Runnable> subList(int fromIndex, int toIndex) {
        synchronized (lock) {
            return runnables.subList(fromIndex, toIndex);
        }
    }

    @NonNull
    @Override
    public Object[] toArray() {
        synchronized (lock) {
            return runnables.toArray();
        }
    }

    @NonNull
    @Override
    public <T> T[] toArray(@NonNull T[] a) {
        synchronized (lock) {
            return runnables.toArray(a);
        }
    }
}
