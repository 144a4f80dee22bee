/*
 * Groups automation rules by number: the group stores only rule numbers and resolves them through
 * the adapter whenever the rules themselves are needed. A rule is added, checked or removed only
 * when the adapter's entry for its number equals the given rule. Identity, like AutomationEntry's,
 * is the group number alone.
 */
package de.quadato.lupusec.core.adapter.automation;

import androidx.annotation.NonNull;

import de.quadato.common.Strings;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.core.adapter.automation.IAutomationRule;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AutomationGroup implements IAutomationRule {

    public final IAutomationAdapter adapter;
    /**
     * Holds rule numbers rather than entries, so the group always shows the adapter's current
     * entry for each number.
     */
    public final LockableList<Integer> ruleNumbers = new ConcurrentArrayList<>();
    public final int num;
    public boolean enabled;
    public String name;

    public AutomationGroup(IAutomationAdapter adapter, int num) {
        this.num = num;
        this.adapter = adapter;
        name = "";
    }

    public AutomationGroup(IAutomationAdapter adapter, int num, String name) {
        this(adapter, num);
        this.name = name;
    }

    public void add(AutomationEntry rule) {
        if (rule == null)
            throw new IllegalArgumentException("entry is null");
        int num = rule.getNum();
        // A rule is added only if the adapter holds an equal entry under its number, and a number
        // already in the group is not added again.
        if (Objects.equals(adapter.get(num), rule) && !ruleNumbers.contains(num))
            ruleNumbers.add(num);
    }

    public boolean contains(AutomationEntry rule) {
        if (rule != null) {
            int num = rule.getNum();
            // Membership needs both the number in the group and an equal entry in the adapter.
            return Objects.equals(adapter.get(num), rule) &&
                    ruleNumbers.contains(num);
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AutomationGroup)) return false;
        return this.getNum() == ((AutomationGroup)other).getNum();
    }

    @NonNull
    public String getDetailsString() {
        // Joins the resolved rules with ", ", or shows the no-rules label when the group has no
        // numbers.
        List items = CollectionsUtil.GetList(toArray());
        return items.isEmpty() ? Strings.Get(R.string.no_rules_assigned) : StringUtil.Join(", ", items);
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
        return CollectionsUtil.ToArray(ruleNumbers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getNum());
    }

    @Override
    public boolean isEmpty() {
        return name.isEmpty() && ruleNumbers.size() == 0;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    @Override
    public void setName(String name) {
        this.name = MiscUtil.GetValueOrDefault(name, "");
    }

    public int size() {
        return this.ruleNumbers.size();
    }

    public void clear() {
        this.ruleNumbers.clear();
    }

    public boolean remove(AutomationEntry rule) {
        if (rule != null) {
            int num = rule.getNum();
            if (Objects.equals(adapter.get(num), rule) && ruleNumbers.contains(num))
                return ruleNumbers.remove(Integer.valueOf(num));
        }
        return false;
    }

    public IAutomationRule[] toArray() {
        List<IAutomationRule> list = new ArrayList<>();
        // Resolves each stored number through the adapter in group order.
        for (int num : ruleNumbers)
            list.add(adapter.get(num));
        return list.toArray(new IAutomationRule[] { });
    }

    /**
     * If no name is set, the profile label followed by the number is returned.
     * @return list display name
     */
    @Override
    @NonNull
    public String toString() {
        // With no name and num 3, the result is the profile label with 3 appended.
        return StringUtil.IsNullOrEmpty(name) ?
                Strings.Get(R.string.profile_) + num : name;
    }
}
