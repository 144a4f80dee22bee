/*
 * Holds one automation profile: its number, name, icon and enabled flag, plus two sorted sets of
 * numbers, one for automation entries and one for groups. Members are stored by number only and
 * resolved through automationAdapter and groupAdapter when needed. For that reason add, contains
 * and remove first check that the adapter's current object at that number equals the one passed
 * in. A profile's identity is its number alone; equals and hashCode ignore the name and the
 * members.
 */
package de.quadato.lupusec.core.adapter.automation;

import de.quadato.common.Strings;
import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.SortedList;
import de.quadato.common.core.adapter.automation.IAutomationRule;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AutomationProfile implements IAutomationRule {
    public final IAutomationAdapter automationAdapter;
    public final IAutomationGroupAdapter groupAdapter;
    /**
     * Numbers of member groups, each resolved through groupAdapter.
     */
    public final SortedList<Integer> groupNums;
    public final int num;
    /**
     * Numbers of member automation entries, each resolved through automationAdapter.
     */
    public final SortedList<Integer> ruleNums;
    public boolean enabled;
    public int icon;
    public String name;

    public AutomationProfile(IAutomationAdapter automationAdapter, IAutomationGroupAdapter groupAdapter, int index, String name) {
        this(automationAdapter, groupAdapter, index);
        setName(name);
    }

    /**
     * Starts with an empty name and no members; enabled stays false and icon stays 0 until they
     * are set.
     */
    public AutomationProfile(IAutomationAdapter automationAdapter, IAutomationGroupAdapter groupAdapter, int index) {
        ruleNums = new SortedList<>(Comparators.IntegerComparator);
        groupNums = new SortedList<>(Comparators.IntegerComparator);
        this.num = index;
        this.automationAdapter = automationAdapter;
        this.groupAdapter = groupAdapter;
        this.name = "";
    }

    /**
     * Dispatches on the runtime type. A null rule, or any other IAutomationRule type, returns
     * false.
     */
    public boolean add(IAutomationRule rule) {
        if (rule != null) {
            if (rule instanceof AutomationGroup) {
                return add((AutomationGroup) rule);
            } else if (rule instanceof AutomationEntry) {
                return add((AutomationEntry) rule);
            }
        }

        return false;
    }

    public boolean add(AutomationEntry entry) {
        if (entry == null) {
            return false;
        }

        // Rejects an entry if the adapter holds a different object at its number, and rejects
        // duplicates, so each number is stored once. Example: if automationAdapter.get(5) returns
        // null, adding entry 5 returns false.
        if (Objects.equals(automationAdapter.get(entry.getNum()), entry) && !ruleNums.contains(entry.getNum())) {
            return ruleNums.add(entry.getNum());
        } else {
            return false;
        }
    }

    public boolean add(AutomationGroup group) {
        if (group == null) {
            return false;
        }

        // Makes the same checks as for entries; && short-circuits, so the number is added only
        // after both checks pass.
        return Objects.equals(groupAdapter.get(group.getNum()), group) && !groupNums.contains(group.getNum()) && groupNums.add(group.getNum());
    }

    public void clear() {
        ruleNums.clear();
        groupNums.clear();
    }

    public boolean contains(IAutomationRule rule) {
        if (rule != null) {
            if (rule instanceof AutomationGroup) {
                return contains((AutomationGroup) rule);
            } else if (rule instanceof AutomationEntry) {
                return contains((AutomationEntry) rule);
            }
        }

        return false;
    }

    public boolean contains(AutomationEntry entry) {
        if (entry == null) {
            return false;
        }

        // A member whose number now maps to a different object in the adapter is reported as
        // absent.
        if (Objects.equals(automationAdapter.get(entry.getNum()), entry)) {
            return ruleNums.contains(entry.getNum());
        } else {
            return false;
        }
    }

    public boolean contains(AutomationGroup group) {
        if (group == null) {
            return false;
        }

        if (Objects.equals(groupAdapter.get(group.getNum()), group)) {
            return groupNums.contains(group.getNum());
        } else {
            return false;
        }
    }

    public boolean remove(AutomationEntry entry) {
        if (entry == null) {
            return false;
        }

        if (Objects.equals(automationAdapter.get(entry.getNum()), entry) && ruleNums.contains(entry.getNum())) {
            // Integer.valueOf makes remove drop the value rather than the element at that index.
            return ruleNums.remove(Integer.valueOf(entry.getNum()));
        } else {
            return false;
        }
    }

    public boolean remove(AutomationGroup group) {
        if (group == null) {
            return false;
        }

        if (Objects.equals(groupAdapter.get(group.getNum()), group) && groupNums.contains(group.getNum())) {
            return groupNums.remove(Integer.valueOf(group.getNum()));
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof AutomationProfile) {
            // Two profiles with the same number are equal even when their names or members differ.
            return getNum() == ((AutomationProfile) obj).getNum();
        } else {
            return false;
        }
    }

    public int[] getGroupNums() {
        return CollectionsUtil.ToArray(groupNums.toList(Integer.class));
    }

    public int getIcon() {
        return icon;
    }

    /**
     * Joins member names with the separator, entries first, then groups. An unnamed member falls
     * back to a label plus its number, so an unnamed entry 3 becomes the rule label followed by 3.
     * Empty groups are skipped, and if nothing is left the no-rules text is returned.
     */
    public String getDetailsString() {
        StringBuilder sb = new StringBuilder(Strings.Get(R.string.no_rules_assigned));
        IAutomationRule[] rules = toArray();

        if (rules.length == 0) {
            sb = new StringBuilder(Strings.Get(R.string.no_rules_assigned));
        } else {
            sb = new StringBuilder("");
            for (IAutomationRule rule : rules) {
                int num = rule.getNum();
                boolean isGroup = rule instanceof AutomationGroup;
                String name = rule.getName();

                if (isGroup) {
                    if (rule.isEmpty())
                        continue;

                    if (name.isEmpty())
                        name = Strings.Get(R.string.group_) + num;
                } else {
                    if (name.isEmpty())
                        name = Strings.Get(R.string.aa_rule) + num;
                }

                sb.append(name).append(Strings.Get(R.string.comma_space_seperator));
            }

            if (sb.length() == 0)
                sb = new StringBuilder(Strings.Get(R.string.no_rules_assigned));
            else
                sb = new StringBuilder(sb.substring(0, sb.length() - 2));
        }

        return sb.toString();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getNum() {
        return num;
    }

    public int[] getRuleNums() {
        return CollectionsUtil.ToArray(ruleNums.toList(Integer.class));
    }

    @Override
    public int hashCode() {
        // Hashes only the number, to match equals.
        return Objects.hash(getNum());
    }

    @Override
    public boolean isEmpty() {
        // A profile counts as empty only if its name is blank and it has no entries and no groups.
        return name.isEmpty() && ruleNums.size() == 0 && groupNums.size() == 0;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean val) {
        enabled = val;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    @Override
    public void setName(String name) {
        // A null name is stored as "", so getName and isEmpty work on an empty string instead.
        this.name = MiscUtil.GetValueOrDefault(name, "");
    }

    public int size() {
        return ruleNums.size() + groupNums.size();
    }

    /**
     * Resolves stored numbers through the adapters, entries in ascending order and then groups in
     * ascending order. Each adapter result is added as is, without a null check.
     */
    public IAutomationRule[] toArray() {

        List<IAutomationRule> rules = new ArrayList<>();

        for (int num : ruleNums.toList(Integer.class)) {
            rules.add(automationAdapter.get(num));
        }

        for (int num : groupNums.toList(Integer.class)) {
            rules.add(groupAdapter.get(num));
        }

        return rules.toArray(new IAutomationRule[0]);
    }
}
