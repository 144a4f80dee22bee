/*
 * Represents one automation rule: a number, an optional name, a condition expression, a schedule,
 * an enabled flag and an ordered list of actions, and builds the display strings for them.
 * Equality and hashing depend on the number alone, so two entries with the same number count as
 * the same rule. The actions live in the nested CustomConcurrentArrayList, which guards every
 * operation with a read/write lock and hands out copies for iteration. The string builders first
 * copy the actions to an array so each works on one consistent view. A separate sync token lets
 * callers group several list operations, as setActionList and getActionList do.
 */
package de.quadato.lupusec.core.adapter.automation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.collections.concurrency.SyncObj;
import de.quadato.common.core.adapter.automation.IAutomationRule;
import de.quadato.common.types.EqualityComparator;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.automation.action.AutomationAction;
import de.quadato.lupusec.core.adapter.automation.expression.Expression;
import de.quadato.lupusec.core.adapter.automation.schedule.AutomationSchedule;
import de.quadato.lupusec.ObjectEqualityComparator;
import de.quadato.lupusec.types.ISensorListProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class is used to access automation rules.
 */
public class AutomationEntry implements IAutomationRule {

    /**
     * Ordered actions of the rule; contains, indexOf, remove and retainAll match elements with
     * AutomationAction.Comparator rather than Object.equals.
     */
    public final CustomConcurrentArrayList<AutomationAction> actions = new CustomConcurrentArrayList<>(AutomationAction.Comparator);
    public String name;
    /**
     * Identity of the rule: equals, hashCode and AutomationGroup membership all key on this value,
     * so changing it through setNum changes which rule this entry is equal to.
     */
    public int num;
    /**
     * Public and assignable directly, so it can hold null even though setCondition and the
     * constructor never store null; readers check for null before use.
     */
    public Expression condition;
    /**
     * Final, so setSchedule copies values into this object instead of replacing it, and a
     * reference taken from getSchedule keeps seeing later updates.
     */
    public final AutomationSchedule schedule;
    public boolean enabled = true;

    /**
     * A new entry has an empty name, an empty condition and schedule, and no actions, so isEmpty
     * reports true until a name or a non-zero-mode action is added.
     */
    public AutomationEntry(int num) {
        this.num = num;
        name = "";
        condition = Expression.Empty();
        schedule = AutomationSchedule.Empty();
    }

    @NonNull
    public final String getAllActionStrings() {
        // Copies the actions first so concurrent changes cannot alter the list while the strings
        // are built; an empty list yields an empty array.
        AutomationAction[] a = actions.toArray(new AutomationAction[0]);
        int c = a.length;
        String[] r = new String[c];
        for (int i = 0; i < c; i++)
            r[i] = a[i].getActionString();
        return StringUtil.Join("\n", r);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Only the number is compared; name, actions and condition are ignored, matching hashCode.
        if (!(obj instanceof AutomationEntry)) return false;
        AutomationEntry ai = (AutomationEntry)obj;
        return this.getNum() == ai.getNum();
    }

    public AutomationAction getAction(int index) {
        return actions.get(index);
    }

    public List<AutomationAction> getActionList() {
        // Holding the sync token keeps other code that synchronizes on the same token from
        // changing the actions (as setActionList does) while the read-only list is created.
        synchronized (actions.getSynchronizingObject()) {
            return CollectionsUtil.GetReadOnlyList(actions);
        }
    }

    @NonNull
    public String getActionString(ISensorListProvider sensorList) {
        // Without a sensor list there is nothing to substitute, so the raw action strings are
        // returned instead.
        if (sensorList == null) return getAllActionStrings();
        AutomationAction[] a = actions.toArray(new AutomationAction[0]);
        int c = a.length;
        String[] r = new String[c];
        for (int i = 0; i < c; i++)
            r[i] = AutomationAction.GetSubstitutedSensorsString(a[i], sensorList);
        return StringUtil.Join("\n", r);
    }

    @NonNull
    public String getDetailsString() {
        AutomationAction[] a = actions.toArray(new AutomationAction[0]);
        // A rule whose single action has mode 0 shows the no-action label; any other count of
        // actions, including zero, falls through to the joined action strings.
        if (a.length == 1 && a[0].getActionMode() == 0)
            return Strings.Get(R.string.aa_no_action);
        return getAllActionStrings();
    }

    @NonNull
    public String getRuleString(ISensorListProvider list) {
        // A null provider means no sensor substitution, so the plain condition text is used;
        // otherwise sensor references in the condition are replaced through the provider.
        if (list == null) return getConditionString();
        Expression condition = this.condition;
        if (condition == null) return Strings.Get(R.string.unknown_mode);
        return Expression.GetSubstitutedSensorsString(condition, list);
    }

    @Override
    public boolean isEmpty() {
        // Empty means every action has mode 0 and the name is empty; an entry with no actions and
        // an empty name counts as empty.
        for (AutomationAction aa : actions)
            if (aa.getActionMode() != 0)
                return false;
        return name.isEmpty();
    }

    public void setActionList(Collection<AutomationAction> actions) {
        // Clear and refill run under the sync token so code synchronizing on it never sees a
        // half-filled list; null and empty actions are dropped, and a null collection leaves the
        // list empty.
        synchronized (this.actions.getSynchronizingObject()) {
            this.actions.clear();
            if (actions != null) {
                for (AutomationAction a : actions)
                    if (a != null && !a.isEmpty())
                        this.actions.add(a);
            }
        }
    }

    public void setSchedule(AutomationSchedule schedule) {
        // A null schedule is ignored; otherwise each field is copied across one by one into the
        // existing final schedule.
        if (schedule != null) {
            this.schedule.setScheduleMode(schedule.getScheduleMode());
            this.schedule.setDaylight(schedule.isDaylight());
            this.schedule.setMinuteOffset(schedule.getMinuteOffset());
            this.schedule.setDayOfMonth(schedule.getDayOfMonth());
            this.schedule.setToDate(schedule.getToDate());
            this.schedule.setFromDate(schedule.getFromDate());
            this.schedule.setWeekday(schedule.getWeekday());
            this.schedule.setWeekdayFrom(schedule.getWeekdayFrom());
            this.schedule.setWeekdayTo(schedule.getWeekdayTo());
        }
    }

    /**
     * If no name is set, the rule label followed by the number is returned.
     * If no name is set and the only action has no action mode, the empty label is returned.
     * @return list display name
     */
    @Override
    @NonNull
    public String toString() {
        if (StringUtil.IsNullOrEmpty(name)) {
            AutomationAction[] a = actions.toArray(new AutomationAction[0]);
            if (a.length == 1 && a[0].getActionMode() == 0)
                return Strings.Get(R.string.aa_empty);
            // With no name and, for example, num 7, the result is the rule label with 7 appended
            // directly, no separator added here.
            return Strings.Get(R.string.aa_rule) + num;
        }
        return name;
    }

    public AutomationAction getAction() {
        // Lazily inserts an empty action when there are none, so the following get finds an
        // element at index 0 instead of returning null.
        if (actions.size() == 0)
            actions.add(AutomationAction.Empty());
        return getAction(0);
    }

    @NonNull
    public final String getConditionString() {
        Expression condition = this.condition;
        return condition == null ? Strings.Get(R.string.unknown_mode) : condition.getRuleString();
    }

    public Expression getCondition() {
        return condition;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getNum() {
        return num;
    }

    public AutomationSchedule getSchedule() {
        return schedule;
    }

    @NonNull
    public String getScheduleString() {
        return schedule.getScheduleString();
    }

    @Override
    public int hashCode() {
        // Hashes the number only, consistent with equals.
        return Objects.hash(getNum());
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setCondition(Expression condition) {
        // Substitutes an empty expression for null so the condition set here is never null.
        this.condition = condition != null ? condition : Expression.Empty();
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Lock token handed out by getSynchronizingObject; its private constructor means only code
     * inside AutomationEntry can create one.
     */
    public static class SyncObject implements SyncObj, Serializable {
        private static final long serialVersionUID = -8087331314207700851L;

        private SyncObject() {}
    }

    /**
     * List wrapper whose operations each take a read or write lock on a private ArrayList;
     * iterators, subList and toArray work on copies, so they never reflect or cause later changes
     * to the backing list.
     */
    public static class CustomConcurrentArrayList<T> implements List<T>, Serializable, LockableList<T> {
        private static final long serialVersionUID = -6770878935396487495L;
        private final String TAG = ConcurrentArrayList.class.getSimpleName();
        /**
         * Independent of the read/write lock: holding it does not block individual list
         * operations, it only coordinates callers that synchronize on it.
         */
        private final SyncObject syncLock = new SyncObject();
        // This can be used to synchronize code that is not only using this list,
        // but also needs to know the same status.
        @Override
        public SyncObj getSynchronizingObject() {
            return syncLock;
        }

        /**
         * Both locks come from one ReentrantReadWriteLock, so readers run in parallel while a
         * writer excludes everyone, and a thread already holding a lock can take it again.
         */
        private final ReentrantReadWriteLock.ReadLock
                readLock;
        private final ReentrantReadWriteLock.WriteLock
                writeLock;
        private final int maxLength = Integer.MAX_VALUE;

        private final List<T> list;
        private final EqualityComparator comparator;


        public CustomConcurrentArrayList() {
            ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
            readLock = lock.readLock();
            writeLock = lock.writeLock();
            list = new ArrayList<>();
            comparator = ObjectEqualityComparator.INSTANCE;
        }

        /**
         * The comparator is stored as given and is what contains, indexOf, lastIndexOf, remove and
         * retainAll use to match elements.
         */
        public CustomConcurrentArrayList(@Nullable EqualityComparator<? super T> comparator) {
            ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
            readLock = lock.readLock();
            writeLock = lock.writeLock();
            list = new ArrayList<>();
            this.comparator = comparator;
        }

        @Override
        public boolean add(T e) {
            writeLock.lock();
            try {
                return this.list.add(e);
            } finally {
                writeLock.unlock();
                if (this.size() > maxLength)
                    throw new RuntimeException("Size exceeded maximum size: " + maxLength);
            }
        }

        @Override
        public void add(int index, T element) {
            writeLock.lock();
            try {
                this.list.add(index, element);
            } finally {
                writeLock.unlock();
                if (this.size() > maxLength)
                    throw new RuntimeException("Size exceeded maximum size: " + maxLength);
            }
        }

        @Override
        public boolean addAll(@NonNull Collection<? extends T> c) {
            writeLock.lock();
            try {
                return this.list.addAll(c);
            } finally {
                writeLock.unlock();
                if (this.size() > maxLength)
                    throw new RuntimeException("Size exceeded maximum size: " + maxLength);
            }
        }

        @Override
        public boolean addAll(int index, @NonNull Collection<? extends T> c) {
            writeLock.lock();
            try {
                return this.list.addAll(index, c);
            } finally {
                writeLock.unlock();
                if (this.size() > maxLength)
                    throw new RuntimeException("Size exceeded maximum size: " + maxLength);
            }
        }

        @Override
        public void clear() {
            writeLock.lock();
            try {
                this.list.clear();
            } finally {
                writeLock.unlock();
            }
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public boolean contains(Object o) {
            readLock.lock();
            try {
                // Null is searched with the backing list's own equality; other values are matched
                // with the comparator, called with the element first and the argument second.
                if (o == null)
                    return this.list.contains(null);
                for (T obj : new ArrayList<>(this.list)) {
                    if (this.comparator.equals(obj, o))
                        return true;
                }
                return false;
            } finally {
                readLock.unlock();
            }
        }

        @Override
        public boolean containsAll(@NonNull Collection<?> c) {
            readLock.lock();
            try {
                // Each contains call re-acquires the read lock this thread already holds, which
                // the reentrant lock allows; an empty collection returns true.
                Iterator<?> it = c.iterator();
                while (it.hasNext())
                    if (!this.contains(it.next()))
                        return false;
                return true;
            } finally {
                readLock.unlock();
            }
        }

        @Override
        public T get(int index) {
            readLock.lock();
            T result = null;
            try {
                // An out-of-range index does not throw to the caller: the exception is printed and
                // null is returned.
                result = this.list.get(index);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } finally {
                readLock.unlock();
            }
            return result;
        }

        @Override
        public int indexOf(Object o) {
            readLock.lock();
            try {
                // Scans from the front and returns the first index whose element the comparator
                // matches, or -1 if none does.
                Object[] array = this.list.toArray();
                for (int i = 0; i < array.length; i++)
                    if (this.comparator.equals(array[i], o))
                        return i;
                return -1;
            } finally {
                readLock.unlock();
            }
        }

        @Override
        public boolean isEmpty() {
            readLock.lock();
            try {
                return this.list.isEmpty();
            } finally {
                readLock.unlock();
            }
        }

        @Override
        @NonNull
        public Iterator<T> iterator() {
            readLock.lock();
            try {
                // Iterates over a copy taken under the read lock, so concurrent writes cannot
                // break the iteration and remove on the iterator does not affect this list.
                return new ArrayList<>(this.list).iterator();
            } finally {
                readLock.unlock();
            }
        }

        @SuppressWarnings("ToArrayCallWithZeroLengthArrayArgument")
        @NonNull
        @Override
        public Object[] toArray() {
            readLock.lock();
            try {
                return new ArrayList<>(this.list).toArray();
            } finally {
                readLock.unlock();
            }
        }

        @NonNull
        @Override
        public <T1> T1[] toArray(@NonNull T1[] a) {
            readLock.lock();
            try {
                // Follows the standard toArray contract on a copy: if the given array is large
                // enough, it is filled and returned, otherwise a new array of its runtime type is
                // created.
                return new ArrayList<>(this.list).toArray(a);
            } finally {
                readLock.unlock();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean remove(Object o) {
            writeLock.lock();
            try {
                // Removes only the first element the comparator matches; null is removed through
                // the backing list directly.
                if (o == null)
                    return this.list.remove(o);
                for (T obj : new ArrayList<>(this.list)) {
                    if (this.comparator.equals(obj, o))
                        return this.list.remove(obj);
                }
                return false; // NOSONAR
            } finally {
                writeLock.unlock();
            }
        }

        @Override
        public T remove(int index) {
            writeLock.lock();
            try {
                // Passes the index straight to the backing list, so an out-of-range index throws
                // here, unlike get.
                return this.list.remove(index);
            } finally {
                writeLock.unlock();
            }
        }

        @Override
        public boolean removeAll(@NonNull Collection<?> c) {
            writeLock.lock();
            try {
                // Delegates to ArrayList.removeAll, which matches with the elements' own equals
                // rather than the comparator.
                return this.list.removeAll(c);
            } finally {
                writeLock.unlock();
            }
        }

        @Override
        public boolean retainAll(@NonNull Collection<?> c) {
            writeLock.lock();
            try {
                // Walks a copy so removals do not shift the loop; for example, with elements [A,
                // B, C] and c = [B], A and C are removed through remove, which re-acquires the
                // held write lock, and the result is true.
                List<T> local = new ArrayList<>(this.list);
                boolean res = false;
                for (int i = 0; i < local.size(); i++) {
                    Iterator<?> it = c.iterator();
                    boolean found = false;
                    while (it.hasNext()) {
                        Object obj1 = it.next();
                        T obj2 = local.get(i);
                        if (this.comparator.equals(obj1, obj2)) {
                            found = true;
                            break;
                        }
                    }
                    // Elements without a match in the given collection are removed
                    if (!found && this.remove(local.get(i)))
                        res = true;
                }
                return res;
            } finally {
                writeLock.unlock();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public T set(int index, T element) {
            writeLock.lock();
            try {
                return this.list.set(index, element);
            } finally {
                writeLock.unlock();
            }
        }

        @Override
        public int size() {
            readLock.lock();
            try {
                return this.list.size();
            } finally {
                readLock.unlock();
            }
        }

        @NonNull
        @Override
        public List<T> subList(int fromIndex, int toIndex) {
            readLock.lock();
            try {
                // The sublist is a view of a copy, so writing through it does not change this
                // list.
                return new ArrayList<>(this.list).subList(fromIndex, toIndex);
            } finally {
                readLock.unlock();
            }
        }

        @NonNull
        @Override
        public ListIterator<T> listIterator() {
            readLock.lock();
            try {
                return new ArrayList<>(this.list).listIterator();
            } finally {
                readLock.unlock();
            }
        }

        @NonNull
        @Override
        public ListIterator<T> listIterator(int index) {
            readLock.lock();
            try {
                return new ArrayList<>(this.list).listIterator(index);
            } finally {
                readLock.unlock();
            }
        }

        @Override
        public int lastIndexOf(Object o) {
            readLock.lock();
            try {
                // Scans from the end and returns the last matching index by comparator, or -1.
                Object[] array = this.list.toArray(new Object[0]);
                for (int i = array.length-1; i >= 0; i--)
                    if (this.comparator.equals(array[i], o))
                        return i;
                return -1;
            } finally {
                readLock.unlock();
            }
        }
    }
}
