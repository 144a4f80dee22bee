/*
 * Back stack of navigation entries kept in an ArrayList, where the last element is the current
 * screen. Entries are found by fragment action name through the String overloads of indexOf and
 * contains, which the compiler picks over the inherited Object versions for String arguments.
 * goBackToPrevious and trim pop from the top, and setParameter edits only the top entry.
 */
package de.quadato.common.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Objects;

public class BackStackList extends ArrayList<BackStackEntry> {
    public static final String TAG = BackStackList.class.getSimpleName();

    @NonNull
    public BackStackEntry getCurrentEntry() {
        if (ApplicationContextProvider.IsDebugable()) {
            int size = size();
        }
        return get(size() - 1);
    }

    /**
     * Requires two entries, so popping never empties the list and the getCurrentEntry call in
     * goBackToPrevious always finds an element.
     */
    public boolean canGoBack() {
        return size() > 1;
    }

    @Nullable
    public BackStackEntry goBackToPrevious() {
        if (canGoBack()) {
            remove(size() - 1);
            return getCurrentEntry();
        } else {
            return null;
        }
    }

    public boolean removeLastEntry() {
        int size = size();
        if (size <= 0) {
            return false;
        }
        return remove(size - 1) != null;
    }

    public int indexOf(String entryName) {
        for (int i = 0; i < this.size(); i++) {
            if (Objects.equals(entryName, get(i).getFragmentAction())) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(String entryName) {
        for (BackStackEntry backStackEntry : this) {
            if (Objects.equals(entryName, backStackEntry.getFragmentAction())) {
                return true;
            }
        }
        return false;
    }

    public void setParameter(String parameter) {
        if (!isEmpty()) {
            BackStackEntry entry = get(size() - 1);
            entry.setParameter(parameter);
        }
    }

    @NonNull
    @Override
    public String toString() {
        String[] strings = new String[size()];
        for (int i = 0; i < size(); i++) {
            strings[i] = get(i).toString();
        }
        return StringUtil.Join("\r\n", strings);
    }

    public void trim(String fragmentClassName) {
        trim(fragmentClassName, false);
    }

    /**
     * Pops everything from the first entry whose action equals the name up to the top; stayOnTop
     * keeps that entry. With [A,B,C,D], trim("B") leaves [A] and trim("B", true) leaves [A,B]; an
     * unknown or null name changes nothing.
     */
    public void trim(String fragmentClassName, boolean stayOnTop) {
        if (fragmentClassName != null) {
            int idx = indexOf(fragmentClassName);
            if (idx >= 0) {
                if (stayOnTop) {
                    idx++;
                }
                while (size() > idx) {
                    removeLastEntry();
                }
            }
        }
    }
}
