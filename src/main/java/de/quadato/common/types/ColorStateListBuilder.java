/*
 * Collects state-set/color pairs and turns them into an Android ColorStateList. State sets are
 * compared by their sorted contents, so adding the same states again in any order only replaces
 * the color and keeps the original position. Position matters because ColorStateList returns the
 * color of the first state set that matches a view's states. More specific sets therefore go
 * first, and an empty set, which matches any state, belongs last. build passes parallel arrays in
 * which index i of the state arrays pairs with index i of the colors.
 */
package de.quadato.common.types;

import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.annotation.NonNull;

import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColorStateListBuilder {
    public static final int[][] EMPTY_STATE_SETS = new int[0][0];
    public final List<StateSet> stateSets = new ArrayList<>();

    public static class StateSet {
        public final int[] states;
        public int color;

        public StateSet(@NonNull int[] states, int color) {
            this(states);

            this.color = color;
        }

        /**
         * Sorts the caller's array in place before copying it, so the array passed to addState
         * comes back reordered; the color defaults to Color.BLACK.
         */
        public StateSet(@NonNull int[] states) {
            Arrays.sort(states);
            this.states = new int[states.length];
            System.arraycopy(states, 0, this.states, 0, states.length);

            this.color = Color.BLACK;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int[] getStates() {
            return states;
        }

        /**
         * Ignores color, so addState finds an existing entry by its states alone.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj instanceof StateSet) {
                StateSet otherStateSet = (StateSet) obj;
                return Arrays.equals(this.getStates(), otherStateSet.getStates());
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(this.getStates());
        }

        @NonNull
        @Override
        public String toString() {
            String[] indexStrings = CollectionsUtil.Select(CollectionsUtil.GetIntegerList(states), i -> {
                return String.valueOf(i);
            }).toArray(new String[0]);

            String joinedIndexes = StringUtil.Join(", ", indexStrings);

            return "{ " + joinedIndexes + " }" + " -> " + this.getColor();
        }
    }

    /**
     * For example addState({2,1}, red) then addState({1,2}, blue) leaves one entry with states
     * {1,2} and color blue. The builder is returned for chaining.
     */
    public ColorStateListBuilder addState(@NonNull int[] stateSet, int color) {
        StateSet newStateSet = new StateSet(stateSet, color);
        int idx = stateSets.indexOf(newStateSet);

        if (idx == -1) {
            stateSets.add(newStateSet);
        } else {
            stateSets.get(idx).setColor(color);
        }

        return this;
    }

    public final int[] toColors(List<StateSet> stateSets) {
        int[] colors = new int[stateSets.size()];
        int i = 0;

        for (StateSet stateSet : stateSets) {
            colors[i++] = stateSet.getColor();
        }

        return colors;
    }

    /**
     * The returned rows are the StateSet arrays themselves, not copies.
     */
    public final int[][] toStateArrays(List<StateSet> stateSets) {
        int[][] stateSetArrays = new int[stateSets.size()][];
        int i = 0;

        for (StateSet stateSet : stateSets) {
            stateSetArrays[i++] = stateSet.getStates();
        }

        return stateSetArrays;
    }

    public ColorStateList build() {
        return new ColorStateList(toStateArrays(this.stateSets), toColors(this.stateSets));
    }

    public List<StateSet> getStates() {
        return CollectionsUtil.GetReadOnlyList(stateSets);
    }
}
