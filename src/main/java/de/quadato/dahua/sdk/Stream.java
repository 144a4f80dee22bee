/*
 * Selects a video stream by its numeric index, with equality helpers that compare by that index.
 */
package de.quadato.dahua.sdk;

import de.quadato.common.types.EqualityComparator;
import de.quadato.lupusec.DeepEqualityHelper;

public enum Stream implements EqualityComparator {
    Main(0), Sub(1), Extra2(2), Extra3(3);

    public final int value;

    Stream(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object a, Object b) {
        // Casts both arguments, so any argument that is not a Stream throws ClassCastException.
        return equals((Stream) a, (Stream) b);
    }

    public boolean equals(Stream a, Stream b) {
        // The identity test lets two nulls compare equal. One null against a non-null throws
        // NullPointerException.
        return a == b || a.value == b.value;
    }

    public static boolean Equals(Stream a, Stream b) {
        return a == b || a.value == b.value;
    }

    @Override
    public boolean deepEquals(Object a, Object b) {
        return DeepEqualityHelper.alwaysEqual(this, a, b);
    }
}
