/*
 * Holds a connection lifecycle as a bit set in flags, one bit per Value, and changes it through
 * transition, which permits only certain moves. encode and valuesOf convert between Value
 * collections and the int form. equals compares either with another State or with a single Value.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;

import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

final class State {

    public final static State EMPTY = new State();

    public int flags = 0;

    public State() {
    }

    /**
     * At least one value is needed, since EnumSet.copyOf throws IllegalArgumentException for an
     * empty list; use the no-argument constructor for an empty state.
     */
    public State(final Value... values) {
        final ArrayList<Value> list = new ArrayList<>();
        Collections.addAll(list, values);
        this.flags = encode(EnumSet.copyOf(list));
    }

    public boolean containsAny(Iterable<Value> values) {
        final EnumSet<Value> flags = valuesOf(this.flags);
        for (Value taken : values) {
            if (flags.contains(taken)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsAnyOf(Value... values) {
        final EnumSet<Value> flags = valuesOf(this.flags);
        for (Value value : values) {
            if (flags.contains(value)) {
                return true;
            }
        }
        return false;
    }

    public final EnumSet<Value> valuesOf(int toConvert) {
        EnumSet<Value> ret = EnumSet.noneOf(Value.class);
        for (Value val : Value.values()) {
            final int flag = Value.bitOf(val);
            if ((toConvert & flag) == flag) {
                ret.add(val);
            }
        }
        return ret;
    }

    /**
     * ORs the bits, so duplicates are harmless, e.g. Connecting and Canceled encode to 1 | 4 = 5.
     */
    public final int encode(Iterable<Value> values) {
        int ret = 0;
        for (Value val : values) {
            final int taken = Value.bitOf(val);
            ret |= taken;
        }
        return ret;
    }

    public final int encodeDistinct(Value... values) {
        return encode(CollectionsUtil.Distinct(values));
    }

    public void transition(Value newState) {
        // null clears all flags; Connecting has no case and leaves flags unchanged.
        if (newState == null) {
            this.flags = 0;
            return;
        }
        switch (newState) {
            case Connected:
                // Connected replaces every flag, so 1 becomes 2, but a state such as 5 (Connecting
                // with Canceled) stays as it is.
                if (this.containsAnyOf(Value.Connecting)
                        && !this.containsAnyOf(Value.Canceled, Value.Disposing, Value.Disposed)) {
                    this.flags = Value.Connected.getValue();
                }
                break;
            case Canceled:
                if (!this.containsAnyOf(Value.Disposing, Value.Disposed)) {
                    this.flags |= newState.getValue();
                }
                break;
            case Disposing:
                // The flag is added, not ORed, so the check for an existing Disposing bit matters:
                // 8 + 8 would give 16, which reads as Disposed.
                if (!this.containsAnyOf(newState) && !this.containsAnyOf(Value.Disposed)) {
                    this.flags += newState.getValue();
                }
                break;
            case Disposed:
                // Disposed always applies and keeps only Canceled beside it, giving 20 or 16.
                if (this.containsAnyOf(Value.Canceled)) {
                    this.flags = encodeDistinct(Value.Disposed, Value.Canceled);
                } else {
                    this.flags = Value.Disposed.getValue();
                }
                break;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof State) {
            State that = (State) o;
            return this.flags == that.flags;
        } else if (o instanceof Value) {
            Value that = (Value) o;
            return this.flags == that.getValue();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.flags);
    }

    @NonNull
    @Override
    public String toString() {
        final List<String> strings = new ArrayList<>();
        for (Value val : valuesOf(this.flags)) {
            strings.add(val.toString());
        }
        return State.class.getSimpleName() + '[' + ' ' + StringUtil.Join(" | ",
                strings.toArray(new String[0])) + " ]";
    }

    /**
     * Each constant's bit is 1 << ordinal: Connecting 1, Connected 2, Canceled 4, Disposing 8,
     * Disposed 16. Reordering the constants changes the encoding.
     */
    public enum Value {
        Connecting, Connected, Canceled, Disposing, Disposed;

        /**
         * The power of 2 this state is masked in, used to store the individual state as a bit in
         * an int.
         */
        private final int value;

        Value() {
            this.value = 1 << this.ordinal();
        }

        public int getValue() {
            return this.value;
        }

        public static int bitOf(Value value) {
            return value.value;
        }
    }
}
