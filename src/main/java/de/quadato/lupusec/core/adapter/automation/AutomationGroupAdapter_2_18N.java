/*
 * Keeps automation groups in step with the haGroupGet and haGroupPost endpoints. processData turns
 * the haform object of a reply into AutomationGroup objects keyed by group number, resolving each
 * group's rules through automationAdapter. buildPostParams turns that map back into form fields
 * for send. The map, guarded by groupsLock, holds the current groups. groupList is a sorted
 * display copy, guarded by listLock, which invalidateList rebuilds after a successful parse, a
 * setShowEmpty call or a repositioning.
 */
package de.quadato.lupusec.core.adapter.automation;

import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.ConcurrentSortedList;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.core.adapter.password.PasswordAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
public class AutomationGroupAdapter_2_18N extends GeneralAdapter implements IAutomationGroupAdapter {
    /**
     * Display list handed out by getList. invalidateList refills this same object rather than
     * replacing it, so anyone holding the reference sees the new contents.
     */
    public final LockableList<AutomationGroup> groupList;
    /**
     * Maps group number to group, in ascending order. Every read and write goes through
     * groupsLock, and processData swaps its contents only after a whole parse succeeds.
     */
    public final SortedMap<Integer, AutomationGroup> groups;
    public final Object groupsLock = new Object();
    public final Object listLock = new Object();
    public boolean showEmpty = false;
    public IAutomationAdapter automationAdapter;
    /**
     * Orders groups by number, so the display list follows the same order as the map's keys.
     */
    public final Comparator<AutomationGroup> groupComparator = new Comparator<AutomationGroup>() {
        @Override
        public int compare(AutomationGroup o1, AutomationGroup o2) {
            return Integer.compare(o1.getNum(), o2.getNum());
        }
    };


    /**
     * Leaves automationAdapter null, so setAutomationAdapter must be called before processData,
     * which looks up every rule through it.
     */
    public AutomationGroupAdapter_2_18N() {
        groups = new TreeMap<>(Comparators.IntegerComparator);
        groupList = new ConcurrentArrayList<>();
        setGetPath("/action/haGroupGet");
        setPostPath("/action/haGroupPost");
    }

    public AutomationGroupAdapter_2_18N(IAutomationAdapter automationAdapter) {
        setAutomationAdapter(automationAdapter);
        groups = new TreeMap<>(Comparators.IntegerComparator);
        groupList = new ConcurrentArrayList<>();
        setGetPath("/action/haGroupGet");
        setPostPath("/action/haGroupPost");
    }

    /**
     * Writes three fields per group, in map order, each followed by '&', and keeps the trailing
     * one. Example: enabled group 3 named Hall with rules 1 and 4 gives d3=0&group3=<encoded
     * Hall>&rule3=r1+r4&. The map values are copied under groupsLock, so the loop runs without
     * holding the lock.
     */
    public final String buildPostParams() {
        StringBuilder sb = new StringBuilder("");
        List<AutomationGroup> groups;
        synchronized (groupsLock) {
            groups = new ArrayList<>(this.groups.values());
        }
        for (AutomationGroup group : groups) {
            StringBuilder rules = new StringBuilder("");
            int[] ruleNums = group.getRuleNums();
            for (int rNum : ruleNums) {
                rules.append("r");
                rules.append(Integer.toString(rNum));
                rules.append("+");
            }
            // Drops the trailing '+'. A group with no rules yields an empty field such as rule3=.
            if (rules.length() > 0)
                rules = new StringBuilder(rules.substring(0, rules.length() - 1));

            // The flag is inverted: enabled writes "0", which matches processData reading "0" as
            // enabled.
            sb.append("d").append(group.getNum()).append("=").append(group.isEnabled() ? "0" : "1").append("&");
            sb.append("group").append(group.getNum()).append("=").append(PasswordAdapter.encodeFormValue(group.getName())).append("&");
            sb.append("rule").append(group.getNum()).append("=").append(rules).append("&");
        }
        return sb.toString();
    }

    @Override
    public AutomationGroup get(int index) {
        // Looks up by group number, not by list position, and returns null for a number that has
        // no group.
        synchronized (groupsLock) {
            return groups.get(index);
        }
    }

    @Override
    public IAutomationAdapter getAutomationAdapter() {
        return automationAdapter;
    }

    public List<AutomationEntry> getAutomationList() {
        return automationAdapter.getList();
    }

    /**
     * Returns the numbers of groups that report isEmpty, in ascending order because the map is
     * sorted.
     */
    public ArrayList<Integer> getEmptyIndices() {
        ArrayList<Integer> indices = new ArrayList<>();
        synchronized (groupsLock) {
            for (int i : groups.keySet()) {
                AutomationGroup group = groups.get(i);
                if (group.isEmpty())
                    indices.add(i);
            }
        }
        return indices;
    }

    @Override
    public List<AutomationGroup> getList() {
        // The lock covers only handing out the reference; callers iterate the shared list without
        // it.
        synchronized (listLock) {
            return groupList;
        }
    }

    @Override
    public boolean getShowEmpty() {
        return showEmpty;
    }

    @Override
    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
        // Rebuilds the display list at once, so the new filter takes effect and listeners are
        // notified.
        invalidateList();
    }

    /**
     * Fills a sorted list from the map under groupsLock, then replaces the display list's contents
     * under listLock; the two locks are never held at the same time. When showEmpty is false,
     * groups whose isEmpty is true are left out. Ends by dispatching a data-changed event.
     */
    public final synchronized void invalidateList() {
        ConcurrentSortedList<AutomationGroup> newList = new ConcurrentSortedList<>(groupComparator);

        synchronized (groupsLock) {
            if (getShowEmpty()) {
                newList.addAll(groups.values());
            } else {
                for (AutomationGroup group : groups.values()) {
                    if (group.isEmpty())
                        continue;

                    newList.add(group);
                }
            }
        }

        synchronized (listLock) {
            groupList.clear();
            groupList.addAll(newList.toList(new AutomationGroup[0]));
        }

        dispatchOnDataChanged();
    }

    @Override
    public void onPostProcessData(boolean success) {
        // A failed parse leaves both the map and the display list as they were.
        if (success)
            invalidateList();
    }

    /**
     * Makes two passes over the haform keys. The first creates a group for each groupN key, so the
     * second can attach ruleN and dN values whatever order the keys come in. Results build up in a
     * local map that replaces this.groups only at the end, so any exception leaves the old groups
     * in place and returns false.
     */
    @Override
    public boolean processData(JSONObject result) {
        try {
            JSONObject forms = result.getJSONObject("forms");

            JSONObject haForm = forms.getJSONObject("haform");
            CollectionsUtil.GetReadOnlyList(automationAdapter.getList());
            HashMap<Integer, AutomationGroup> groups = new HashMap<>();

            Iterator<String> it = haForm.keys();
            while (it.hasNext()) {
                String key = it.next();
                String val = haForm.getString(key);

                if (key.startsWith("group")) {
                    // The trailing digits give the group number: group12 gives 12. A key with no
                    // digits gives -1 and is skipped.
                    int num = StringUtil.TryParse(StringUtil.GetNumericEnding(key), -1);
                    if (num < 0)
                        continue;

                    // The value of a groupN key is the group's name, the same text buildPostParams
                    // writes from getName.
                    AutomationGroup adapter = new AutomationGroup(automationAdapter, num, val);
                    groups.put(num, adapter);
                }
            }

            it = haForm.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (!key.startsWith("rule") && !key.startsWith("d") && !key.startsWith("group"))
                    continue;

                // A key with no numeric ending gives -1, which has no group and is skipped below.
                int num = StringUtil.TryParse(StringUtil.GetNumericEnding(key), -1);
                String val = haForm.getString(key);

                // Keys whose number got no group in the first pass are ignored, for instance rule9
                // when there is no group9.
                AutomationGroup group = groups.get(num);

                if (group == null)
                    continue;

                if (key.startsWith("rule")) {
                    // Each space-separated token ends in an entry number, so "r2 r7" gives 2 and
                    // 7. Tokens without digits, and numbers that automationAdapter returns null
                    // for, are dropped.
                    String[] rules = val.split(" ");
                    for (String rule : rules) {
                        String numStr = StringUtil.GetNumericEnding(rule);
                        if (StringUtil.IsNullOrEmpty(numStr))
                            continue;

                        int num2 = StringUtil.TryParse(numStr, -1);
                        if (num2 < 0)
                            continue;

                        AutomationEntry entry = automationAdapter.get(num2);
                        if (entry != null)
                            group.add(entry);
                    }
                } else if (key.startsWith("d")) {
                    // Only the exact value "0" enables the group; any other value disables it.
                    group.setEnabled(val.equals("0"));
                }
            }

            Integer[] indices = groups.keySet().toArray(new Integer[0]);
            // The TreeMap keeps the copied groups in ascending number order.
            synchronized (groupsLock) {
                this.groups.clear();
                for (int i : indices) {
                    this.groups.put(i, groups.get(i));
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * For every group holding entry entityNum, rebuilds the group without it and appends
     * newEntity. The other rules are looked up again through automationAdapter; ones it no longer
     * knows are dropped. Returns true if any group held the entry.
     */
    public synchronized boolean repositionEntity(int entityNum, AutomationEntry newEntity) {
        boolean result = false;
        synchronized (groupsLock) {
            for (int groupNum : groups.keySet()) {
                AutomationGroup group = groups.get(groupNum);
                // Works on a copy of the group's numbers. Integer.valueOf makes remove drop the
                // value entityNum rather than the element at that position.
                List<Integer> ruleNums = CollectionsUtil.GetIntegerList(group.getRuleNums());

                if (ruleNums.remove(Integer.valueOf(entityNum))) {
                    result = true;
                    group.clear();

                    for (int ruleNum : ruleNums) {
                        AutomationEntry entry = automationAdapter.get(ruleNum);
                        if (entry != null)
                            group.add(entry);
                    }

                    // The replacement is added after the surviving rules.
                    group.add(newEntity);
                }
            }
        }

        return result;
    }

    public void send() {
        // Posts the whole group set, not only the groups that changed.
        sendData(buildPostParams());
    }

    @Override
    public void setAutomationAdapter(IAutomationAdapter automationAdapter) {
        this.automationAdapter = automationAdapter;
    }

    /**
     * Puts a new enabled group, built from only the adapter and oldIndex, at oldIndex, then stores
     * newGroup under its own number. Example: moving a group from 2 to 5 leaves a fresh group at 2
     * and newGroup at 5. If both numbers are equal, newGroup wins because it is stored second.
     */
    public synchronized void repositionEntity(int oldIndex, AutomationGroup newGroup) {
        synchronized (groupsLock) {
            groups.put(oldIndex, new AutomationGroup(this.automationAdapter, oldIndex) {{
                setEnabled(true);
            }});
            groups.put(newGroup.getNum(), newGroup);
        }
        invalidateList();
    }
}
