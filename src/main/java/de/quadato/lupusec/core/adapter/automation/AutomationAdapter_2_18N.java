/*
 * Keeps the panel's home-automation rules in memory. It reads them from the haGet response and
 * writes them back as form parameters to haPost. processData fills a map from entry number
 * (starting at 1) to AutomationEntry, splitting each rule string into schedule and condition and
 * each exec string into actions; buildPostParams reverses this for send. The map is the master
 * copy, guarded by mapLock; list is a number-sorted view rebuilt from it by invalidateList,
 * guarded by listLock, and callers only ever get copies of it. Where both locks are held, listLock
 * is taken first.
 */
package de.quadato.lupusec.core.adapter.automation;

import android.annotation.SuppressLint;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.collections.SortedList;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.collections.concurrency.LockableMap;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.core.adapter.automation.action.AutomationAction;
import de.quadato.lupusec.core.adapter.automation.expression.Expression;
import de.quadato.lupusec.core.adapter.automation.schedule.AutomationSchedule;

import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class AutomationAdapter_2_18N extends GeneralAdapter implements IAutomationAdapter {


    /**
     * Set to true in the constructor; while true, the per-entry d and name fields are parsed and
     * posted and setShowEmpty takes effect.
     */
    private final boolean newFirmware;
    /**
     * listLock guards list and mapLock guards map; invalidateList takes listLock before mapLock,
     * so any code needing both must use the same order to avoid deadlock.
     */
    private final Object listLock = new Object();
    private final Object mapLock = new Object();
    private final List<AutomationEntry> list;
    /**
     * When false, invalidateList leaves entries whose isEmpty is true out of list; the map still
     * holds them.
     */
    private boolean showEmpty = true;


    /**
     * Orders entries by their number, ascending, for the sorted list.
     */
    private final Comparator<AutomationEntry> automationEntryComparator = new Comparator<AutomationEntry>() {
        @Override
        public int compare(AutomationEntry automationEntry, AutomationEntry t1) {
            return Integer.compare(automationEntry.getNum(), t1.getNum());
        }
    };
    /**
     * Keyed by entry number, which processData assigns from 1 upward, so get(1) is the first rule
     * rather than list position 0.
     */
    private final LockableMap<Integer, AutomationEntry> map;


    @SuppressLint("UseSparseArrays")
    public AutomationAdapter_2_18N() {
        super();

        this.newFirmware = true;
        this.list = new ArrayList<>();
        this.map = new ConcurrentLinkedHashMap<>();


        setGetPath("/action/haGet");
        setPostPath("/action/haPost");
    }

    /**
     * Returns the condition text to post, or an empty string when the entry has no condition or
     * its text is empty. RAND_0_0 tokens are rewritten with the schedule's duration: with duration
     * 30 and no end time, RAND_0_0||G becomes RAND_1_30; with an end time E it becomes
     * RAND_1_30||E.
     */
    private static String buildConditionString(@NonNull AutomationEntry automationEntry) {
        String condition = "";
        if (automationEntry.getCondition() == null) {
            condition = "";
        }else {
            condition = automationEntry.getCondition().getText();
            if (StringUtil.IsNullOrEmpty(condition)) {
                condition = "";

            } else {
                AutomationSchedule schedule = automationEntry.getSchedule();
                condition = automationEntry.getCondition().getText();
                if(condition.contains("RAND_0_0")) {
                    if (condition.contains("RAND_0_0||G")) {
                        int duration = schedule.getDuration();
                        String endTime = schedule.buildEndTimeString();
                        if (endTime == null) {
                            condition = condition.replace("RAND_0_0||G", String.format(Locale.ROOT, "RAND_1_%d", duration));
                        } else {
                            condition = condition.replace("RAND_0_0||G", String.format(Locale.ROOT, "RAND_1_%d||%s", duration, endTime));
                        }
                    }
                    // Catches RAND_0_0 not followed by ||G, after the combined form above has
                    // already been replaced, so it also becomes RAND_1_30 for duration 30.
                    if(condition.contains("RAND_0_0")) {
                        condition = condition.replace("RAND_0_0", "RAND_1_" + schedule.getDuration());
                    }
                }
            }
        }
        return condition;
    }

    /**
     * Joins each action's exec string with ';' in list order; parseExec reads this format back.
     */
    private static String buildExecString(@NonNull AutomationEntry automationEntry) {
        List<AutomationAction> actionList = automationEntry.getActionList();
        String[] executionStrings = new String[actionList.size()];
        for (int i = 0; i < executionStrings.length; i++) {
            executionStrings[i] = actionList.get(i).getExecString();
        }
        return StringUtil.Join(";", executionStrings);
    }

    /**
     * Builds the haPost body from a snapshot of the map, so mapLock is not held while strings are
     * encoded. Each rule value is schedule&&condition, only the schedule, or only the condition.
     * Example for entry 2 with schedule S and condition (A)||(B) of two values:
     * rule2=S&&((A)||(B)) URL-encoded, then exec2=..., each pair ending with &, including the
     * last.
     */
    private String buildPostParams() {
        StringBuilder builder = new StringBuilder("");
        List<AutomationEntry> copiedMap;
        synchronized (mapLock) {
            copiedMap = new ArrayList<>(map.values());
        }
        for (AutomationEntry e : copiedMap) {
            String condition = buildConditionString(e);
            // getCondition is non-null here because buildConditionString returns an empty string
            // for a null condition; the added outer parentheses are the pair processData strips
            // again.
            if (!StringUtil.IsNullOrEmpty(condition) && e.getCondition().getExpressionValueCount() > 1) {
                condition = "(" + condition + ")";
            }
            String rawScheduleString = buildScheduleString(e);
            String schedule = rawScheduleString;
            String exec = buildExecString(e);
            try {
                if (!condition.isEmpty() && !schedule.isEmpty()) {
                    condition = schedule + "&&" + condition;
                } else {
                    if (condition.isEmpty()) {
                        if (!schedule.isEmpty()) {
                            condition = schedule;
                        }else {
                            condition = "";
                        }
                    }
                }
                String disabled = "";
                // The name is encoded as UTF-8 while rule and exec use ISO-8859-1; d is 0 for an
                // enabled entry and 1 for a disabled one, matching processData, which treats "0"
                // as enabled.
                if (newFirmware) {
                    int disabledInt = (e.isEnabled() ? 0 : 1);
                    // throws for an entry without a name, which skips that entry
                    e.getName().equals("xxx");
                    disabled = String.format(Locale.ROOT, "d%d=%d&name%d=%s&", e.getNum(), disabledInt, e.getNum(), URLEncoder.encode(e.getName(), "UTF-8"));
                }
                String st = String.format(Locale.ROOT, "%srule%d=%s&exec%d=%s&", disabled, e.getNum(), URLEncoder.encode(condition, "ISO-8859-1"), e.getNum(), URLEncoder.encode(exec, "ISO-8859-1"));
                builder.append(st);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Returns the schedule's exec string, or empty when there is no schedule; processData uses the
     * same string to find where the condition starts.
     */
    private static String buildScheduleString(@NonNull AutomationEntry automationEntry) {
        AutomationSchedule schedule = automationEntry.getSchedule();
        if (schedule != null) {
            return schedule.getExecString();
        }
        return "";
    }

    /**
     * Rebuilds list from the map, sorted by entry number and, when getShowEmpty is false, without
     * empty entries, then notifies listeners once listLock is released.
     */
    private synchronized void invalidateList() {
        synchronized (listLock) {
            list.clear();
            SortedList<AutomationEntry> sortedList = new SortedList<>(automationEntryComparator);

            if (getShowEmpty()) {
                synchronized (mapLock) {
                    sortedList.addAll(map.values());
                }
            }else {
                synchronized (mapLock) {
                    for(AutomationEntry e : map.values()) {
                        if (!e.isEmpty()) {
                            sortedList.add(e);
                        }
                    }
                }
            }
            list.addAll(sortedList.toList(AutomationEntry.class));
        }

        dispatchOnDataChanged();
    }

    /**
     * Trims ';' at the ends with StringUtil.Trim, splits on ';' and replaces the entry's whole
     * action list, so a;b yields the parsed a and b in that order.
     */
    private void parseExec(@NonNull String value, @NonNull AutomationEntry newEntry) {
        String[] execParts = StringUtil.Split(StringUtil.Trim(value, new char[]{';'}), ";");
        List<AutomationAction> actions = new ArrayList<>();

        for (String execute : execParts) {
            AutomationAction action = AutomationAction.parse(execute);
            actions.add(action);
        }
        newEntry.setActionList(actions);
    }

    /**
     * A ParseException from AutomationSchedule.Parse propagates to processData, which then fails
     * the whole parse.
     */
    private void parseTime(String value, AutomationEntry newEntry) throws ParseException {
        AutomationSchedule schedule = AutomationSchedule.Parse(value);
        newEntry.setSchedule(schedule);
    }

    @Override
    public AutomationEntry get(int index) {
        synchronized (mapLock) {
            return map.get(index);
        }
    }

    /**
     * Returns the numbers of entries that report isEmpty, in the map's iteration order.
     */
    public synchronized ArrayList<Integer> getEmptyIndices() {
        ArrayList<Integer> indices = new ArrayList<>();
        for (Integer index : map.keySet()) {
            AutomationEntry entry = map.get(index);
            if (entry!= null && entry.isEmpty()) {
                indices.add(index);
            }
        }
        return indices;
    }

    @Override
    public List<AutomationEntry> getList() {
        // Returns a copy taken under listLock, so a later invalidateList that clears and refills
        // the list does not change what the caller holds.
        synchronized (listLock) {
            return new ArrayList<>(list);
        }
    }

    /**
     * Parses forms.haform in two passes. The first counts keys starting with rule and creates that
     * many entries numbered 1 to n; the second routes rule, exec, d and name keys by numeric
     * ending to entry ending-1. A missing number or 0 gives a negative index and is skipped. A
     * number above the rule count makes temp.get throw, which, like any exception, returns false
     * and logs the last rule key and value. The map is replaced only after every key is handled,
     * so a failed parse keeps the old entries.
     */
    @Override
    public boolean processData(JSONObject result) {
        String[] lastKeyAndValue = new String[2];
        try {
            JSONObject object = result.getJSONObject("forms").getJSONObject("haform");
            List<AutomationEntry> temp = new ArrayList<>();
            int tempCount = 0;
            Iterator<String> keyIterator = object.keys();
            while (keyIterator.hasNext()) {

                String key = keyIterator.next();
                if (key.startsWith("rule")) {
                    tempCount++;
                    temp.add(new AutomationEntry(tempCount));
                }
            }

            keyIterator = object.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                // The d test matches any key starting with d, so such a key with a numeric ending
                // is read as that entry's disabled flag.
                if (key.startsWith("rule") || key.startsWith("exec") || key.startsWith("d") || key.startsWith("name")) {
                    int index = StringUtil.TryParse(StringUtil.GetNumericEnding(key), -1) - 1;
                    if (index < 0) continue;
                    String value = object.getString(key);
                    AutomationEntry newEntry = temp.get(index);

                    if (key.equals("rule9")) {
                        lastKeyAndValue[0] = key;
                    }
                    if (key.startsWith("rule")) {
                        String conditionString = value;
                        lastKeyAndValue[0] = key;
                        lastKeyAndValue[1] = value;
                        // The schedule is set first so buildScheduleString gives the exact prefix
                        // to cut. Example: value S&&((A)||(B)) with schedule string S leaves
                        // ((A)||(B)), and removing one outer pair gives (A)||(B), the form
                        // buildPostParams wraps again.
                        parseTime(value, newEntry);
                        String scheduleString = buildScheduleString(newEntry);
                        if (!StringUtil.IsNullOrEmpty(scheduleString)) {
                            conditionString = StringUtil.AfterFirst(conditionString, scheduleString + "&&");
                            // A null result from AfterFirst is treated as no condition.
                            if (conditionString == null) {
                                conditionString = "";
                            } else if (conditionString.startsWith("((") && conditionString.endsWith("))")) {
                                conditionString = conditionString.substring(1, conditionString.length() - 1);
                            }
                            newEntry.setCondition(new Expression(conditionString));
                        } else {
                            if (value.startsWith("((") && value.endsWith("))")) {
                                value = value.substring(1, value.length() - 1);
                            }
                            newEntry.setCondition(new Expression(value));
                        }
                    } else if (key.startsWith("exec")) {
                        parseExec(value, newEntry);
                    } else {
                        if (newFirmware) {
                            if (key.startsWith("name")) {
                                newEntry.setName(value);
                            } else if (key.startsWith("d")) {
                                // "0" means enabled; any other value marks the entry disabled.
                                newEntry.setEnabled( value.equals("0") ? true : false);
                            }
                        }
                    }
                }
            }

            synchronized (mapLock) {
                map.clear();
                for (AutomationEntry e : temp) {
                    map.put(e.getNum(), e);
                }

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.LogArray(lastKeyAndValue, AutomationAdapter_2_18N.class.getSimpleName());
        }
        return false;
    }

    /**
     * oldIndex gets a new AutomationEntry built from just that number, then entry is stored under
     * its own number, replacing whatever was there. With oldIndex 3 and entry 5, slot 3 is reset
     * and slot 5's previous entry is dropped; if both numbers are equal, entry wins. The list is
     * rebuilt afterwards.
     */
    public synchronized void repositionEntity(int oldIndex, AutomationEntry entry) {

        synchronized (mapLock) {
            map.put(oldIndex, new AutomationEntry(oldIndex));
            map.put(entry.getNum(), entry);
        }
        invalidateList();
    }

    @Override
    public void send() {
        // Posts all entries in one body to the haPost path set in the constructor.
        sendData(buildPostParams());

    }

    @Override
    public void execute(int idx) {
        // idx is passed unchanged as the ha parameter to haExecute.
        sendData("/action/haExecute", "ha=" + idx);

    }

    @Override
    @NonNull
    public IAdapter.Polling getInstance() {
        return super.getInstance();
    }

    public boolean getShowEmpty() {
        // Without newFirmware, empty entries are always shown and setShowEmpty has no effect.
        if (newFirmware) {
            return this.showEmpty;
        }else {
            return true;
        }
    }

    @Override
    public boolean isStarted() {
        return super.isStarted();
    }

    @Override
    public void onPostProcessData(boolean changed) {
        // The list is rebuilt only when changed is true; get reads the map directly and sees new
        // data either way.
        if (changed) {
            invalidateList();
        }
    }

    @Override
    public void poll() {
        super.poll();
    }

    @Override
    public void setStarted(boolean started) {
        super.setStarted(started);
    }

    @Override
    public void setUpdateInterval(int ms) {
        super.setUpdateInterval(ms);
    }

    public void setShowEmpty(boolean showEmpty) {
        if (newFirmware) {
            this.showEmpty = showEmpty;
            invalidateList();
        }
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }
}
