/*
 * Supplies static forms of the mutating List operations for a ReadOnlyObservableList, and each of
 * them rejects the call. Every method throws a plain RuntimeException with the message "This list
 * is read-only" before looking at its arguments, so the list is never changed and no declared
 * return value is ever produced.
 */
package de.quadato.lupusec;

import androidx.annotation.NonNull;

import de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList;

import java.util.Collection;
import java.util.function.UnaryOperator;

public final class ReadOnlyListOps<T> {

    public static void add(ReadOnlyObservableList list, int index, Object obj) {
        // The exception is a RuntimeException rather than UnsupportedOperationException, so a
        // catch clause for the latter, as used with the standard unmodifiable collections, will
        // not intercept it.
        throw new RuntimeException("This list is read-only");
    }

    public static boolean addItem(ReadOnlyObservableList list, Object o) {
        throw new RuntimeException("This list is read-only");
    }

    public static boolean clearAll(ReadOnlyObservableList list) {
        throw new RuntimeException("This list is read-only");
    }

    public static boolean addAllAt(ReadOnlyObservableList list, int index, @NonNull Collection collection) {
        // Even an empty or null collection or an out-of-range index throws the same exception,
        // since the body never inspects its input.
        throw new RuntimeException("This list is read-only");
    }

    public static boolean addAll(ReadOnlyObservableList list, @NonNull Collection collection) {
        throw new RuntimeException("This list is read-only");
    }

    public static void clear(ReadOnlyObservableList list) {
        throw new RuntimeException("This list is read-only");
    }

    public static Object removeAt(ReadOnlyObservableList list, int index) {
        throw new RuntimeException("This list is read-only");
    }

    public static boolean removeItem(ReadOnlyObservableList list, Object o) {
        throw new RuntimeException("This list is read-only");
    }

    public static boolean removeAll(ReadOnlyObservableList list, @NonNull Collection collection) {
        throw new RuntimeException("This list is read-only");
    }

    public static void replaceAll(ReadOnlyObservableList list, @NonNull UnaryOperator unaryOperator) {
        throw new RuntimeException("This list is read-only");
    }

    public static boolean retainAll(ReadOnlyObservableList list, @NonNull Collection collection) {
        throw new RuntimeException("This list is read-only");
    }

    public static Object setAt(ReadOnlyObservableList list, int index, Object obj) {
        throw new RuntimeException("This list is read-only");
    }
}
