/*
 * Keeps automation profiles in step with the haProfileGet and haProfilePost endpoints. processData
 * parses a reply's haform object into AutomationProfile objects and replaces the profiles list. It
 * resolves rN tokens through its own automation adapter and gN tokens through a group adapter
 * built over that same adapter. send posts each profile's name, flag and members, while activate
 * enables one profile by position, disables the rest and posts only the flags. changed,
 * oldResultString and processingException carry the outcome of processData to onPostProcessData.
 */
package de.quadato.lupusec.core.adapter.automation;

import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.core.adapter.password.PasswordAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
public class AutomationProfileAdapter_2_18N extends GeneralAdapter implements IAutomationProfileAdapter {
    public final IAutomationAdapter automationAdapter;
    public final IAutomationGroupAdapter groupAdapter;
    public final ConcurrentArrayList<AutomationProfile> profiles;
    /**
     * Set by activate, or by processData to the last non-empty enabled profile in number order. A
     * parse that finds no such profile leaves it unchanged.
     */
    public AutomationProfile activeProfile;
    /**
     * Holds the last parsed haform text, so an identical response skips reparsing; a failed parse
     * clears it. changed reports the outcome to onPostProcessData.
     */
    public String oldResultString;
    /**
     * The last parse failure, which onPostProcessData hands to dispatchProcessingFailed.
     */
    public Exception processingException;
    /**
     * Reset only by update, so it stays true across later identical replies until the next update.
     */
    public boolean changed = false;

    /**
     * Builds its own automation and group adapters, with the group adapter built over the same
     * automation adapter so groups and profiles resolve entries alike. showEmpty is true, so empty
     * groups stay in the group list.
     */
    public AutomationProfileAdapter_2_18N() {
        this.automationAdapter = new AutomationAdapter_2_18N();
        this.groupAdapter = new AutomationGroupAdapter_2_18N(automationAdapter);
        this.groupAdapter.setShowEmpty(true);
        profiles = new ConcurrentArrayList<>();
        setGetPath("/action/haProfileGet");
        setPostPath("/action/haProfilePost");
    }

    /**
     * For each profile, in list order, writes dN, profileN and ruleN, each ending in '&'. ruleN
     * lists entry tokens, then group tokens, joined by '+'. Example: enabled profile 2 named Home
     * with entry 5 and group 1 gives d2=0&profile2=<encoded Home>&rule2=r5+g1&.
     */
    public final String buildPostParams() {
        StringBuilder sb = new StringBuilder("");
        for (AutomationProfile profile : profiles) {
            StringBuilder rules = new StringBuilder("");
            int[] ruleNums = profile.getRuleNums();
            for (int rNum : ruleNums) {
                rules.append("r");
                rules.append(Integer.toString(rNum));
                rules.append("+");
            }
            int[] groupNums = profile.getGroupNums();
            for (int gNum : groupNums) {
                rules.append("g");
                rules.append(Integer.toString(gNum));
                rules.append("+");
            }
            if (rules.length() > 0)
                rules = new StringBuilder(rules.substring(0, rules.length() - 1));

            // Enabled is written as "0", the value processData reads as enabled.
            sb.append("d").append(profile.getNum()).append("=").append(profile.isEnabled() ? "0" : "1").append("&");
            sb.append("profile").append(profile.getNum()).append("=").append(PasswordAdapter.encodeFormValue(profile.getName())).append("&");
            sb.append("rule").append(profile.getNum()).append("=").append(rules).append("&");
        }

        return sb.toString();
    }

    /**
     * Writes only the enabled flags, joined by '&' with no trailing one. Example: profiles 0, 1
     * and 2 with only 1 enabled give d0=1&d1=0&d2=1.
     */
    public final String buildStateParams() {
        ArrayList<String> params = new ArrayList<>();

        for (AutomationProfile profile : profiles) {
            params.add("d" + profile.getNum() + "=" + (profile.isEnabled() ? "0" : "1"));
        }

        return StringUtil.Join("&", params.toArray(new String[0]));
    }

    @Override
    public void activate(int profileIndex) {
        // Accepts positions 0 to 4 only; any other value throws before any flag changes.
        if (profileIndex < 0 || profileIndex > 4) {
            throw new IndexOutOfBoundsException("profileIndex");
        }

        for (int i = 0; i < profiles.size(); i++) {
            AutomationProfile profile = profiles.get(i);
            if (profile != null) {
                // Compares list positions, not profile numbers; after processData the list is in
                // ascending number order.
                profile.setEnabled(i == profileIndex);
            }
        }

        activeProfile = profiles.get(profileIndex);
        // Posts the flags right away instead of waiting for send.
        sendData(buildStateParams());
    }

    @Override
    public AutomationProfile get(int index) {
        return profiles.get(index);
    }

    @Override
    public AutomationProfile getActiveProfile() {
        return activeProfile;
    }

    @Override
    public @NonNull IAutomationAdapter getAutomationAdapter() {
        return automationAdapter;
    }

    @Override
    public List<AutomationEntry> getAutomationList() {
        return automationAdapter.getList();
    }

    @Override
    public @NonNull IAutomationGroupAdapter getAutomationGroupAdapter() {
        return groupAdapter;
    }

    @Override
    public List<AutomationGroup> getGroupList() {
        return groupAdapter.getList();
    }

    @Override
    public List<AutomationProfile> getList() {
        return profiles;
    }

    @Override
    public void onPostProcessData(boolean success) {
        // On success the event depends on changed: new text dispatches a data change, identical
        // text a no-change event.
        if (success) {
            if (changed)
                dispatchOnDataChanged();
            else
                dispatchDataUnchanged();
        } else {
            // When no exception was stored, a new IllegalStateException is reported instead.
            dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
        }
    }

    /**
     * Compares the raw haform text with the last parsed text and rebuilds only when they differ. A
     * first pass creates a profile for each profileN key, and a second attaches ruleN, dN and
     * iconN values. Results build up in a local map that is copied into profiles under the list's
     * lock.
     */
    @Override
    public boolean processData(JSONObject data) {
        try {
            JSONObject forms = data.getJSONObject("forms");

            JSONObject haForm = forms.getJSONObject("haform");
            String resultString = haForm.toString();
            if (!StringUtil.Equals(resultString, oldResultString)) {
                oldResultString = resultString;
                changed = true;
                SortedMap<Integer, AutomationProfile> profiles = new TreeMap<>(Comparators.IntegerComparator);

                Iterator<String> it = haForm.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Keys without trailing digits are skipped. The value of a profileN key is the
                    // profile name.
                    int num = StringUtil.TryParse(StringUtil.GetNumericEnding(key), -1);
                    if (num < 0)
                        continue;

                    String val = haForm.getString(key);

                    if (key.startsWith("profile")) {
                        AutomationProfile adapter = new AutomationProfile(automationAdapter, groupAdapter, num, val);
                        profiles.put(num, adapter);
                    }
                }

                it = haForm.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (!key.startsWith("rule") && !key.startsWith("d") && !key.startsWith("icon"))
                        continue;

                    // A key with no numeric ending gives -1 and is skipped, as in the first pass.
                    int num = StringUtil.TryParse(StringUtil.GetNumericEnding(key), -1);
                    if (num < 0)
                        continue;
                    String val = haForm.getString(key);

                    AutomationProfile profile = profiles.get(num);

                    if (profile == null)
                        continue;

                    if (key.startsWith("rule")) {
                        // Tokens are split on spaces, and each token's prefix picks the adapter:
                        // "r3 g1" adds entry 3 and group 1.
                        String[] rules = val.split(" ");
                        for (String rule : rules) {
                            if (StringUtil.IsNullOrEmpty(rule))
                                continue;

                            int num2 = StringUtil.TryParse(StringUtil.GetNumericEnding(rule), -1);
                            if (num2 < 0)
                                continue;

                            if (rule.startsWith("r")) {
                                automationAdapter.get(num2);
                                // An entry the automation adapter doesn't know resolves to null,
                                // which add rejects, so it is dropped without error.
                                profile.add(automationAdapter.get(num2));
                            } else if (rule.startsWith("g")) {
                                // Unlike an entry, a group that can't be added aborts the whole
                                // parse through the exception below.
                                if (!profile.add(groupAdapter.get(num2))) {
                                    // Debug builds retry the group once before failing
                                    boolean exceptionRaised = false;
                                    if (!ApplicationContextProvider.IsDebugable()) {
                                        exceptionRaised = true;
                                    } else if (!profile.add(groupAdapter.get(num2))) {
                                        exceptionRaised = true;
                                    }

                                    if (exceptionRaised)
                                        throw new Exception("Group not added: " + key + "=" + val);
                                }
                            }
                        }
                    } else if (key.startsWith("d")) {
                        // Only the exact value "0" enables the profile.
                        profile.setEnabled(val.equals("0"));
                    } else if (key.startsWith("icon")) {
                        // An icon value that doesn't parse becomes 0.
                        profile.setIcon(StringUtil.TryParse(val, 0));
                    }
                }

                Integer[] indices = profiles.keySet().toArray(new Integer[0]);
                synchronized (this.profiles.getSynchronizingObject()) {
                    this.profiles.clear();
                    for (Integer i : indices) {
                        if (i == null)
                            continue;

                        AutomationProfile profile = profiles.get(i);

                        // Profiles are visited in ascending number order, so the last enabled
                        // non-empty one becomes active.
                        if (profile != null && !profile.isEmpty() && profile.isEnabled()) {
                            activeProfile = profile;
                        }

                        this.profiles.add(profile);
                    }
                }
            }

            return true;
        } catch (Exception e) {
            // Clearing the stored text makes the next reply parse again, even if it is identical.
            oldResultString = null;
            processingException = e;
            e.printStackTrace();
        }

        return false;
    }

    /**
     * For each profile holding entry entityNum, clears the profile and re-adds its groups, its
     * other entries and newEntity; members that no longer resolve are dropped. A failed group
     * re-add sets the result to false, but failed entry re-adds do not. The last profile that held
     * the entry decides the returned value.
     */
    public boolean repositionEntity(int entityNum, AutomationEntry newEntity) {
        boolean result = false;
        for (AutomationProfile profile : profiles) {
            List<Integer> groupNums = CollectionsUtil.GetIntegerList(profile.getGroupNums());
            List<Integer> ruleNums = CollectionsUtil.GetIntegerList(profile.getRuleNums());

            if (ruleNums.remove(Integer.valueOf(entityNum))) {
                result = true;
                profile.clear();

                for (int groupNum : groupNums)
                    if (!profile.add(groupAdapter.get(groupNum)))
                        result = false;

                for (int ruleNum : ruleNums)
                    profile.add(automationAdapter.get(ruleNum));

                profile.add(newEntity);
            }
        }

        return result;
    }

    @Override
    public void send() {
        sendData(buildPostParams());
    }

    @Override
    public void update() {
        // Resetting changed before the fetch makes an identical reply report no change.
        changed = false;
        super.update();
    }

    /**
     * Rebuilds each profile that holds group entityNum in the same way. Here any failed re-add,
     * whether of an entry, a group or newEntity, sets the result to false. Again, the last profile
     * holding the group decides the returned value.
     */
    public boolean repositionEntity(int entityNum, AutomationGroup newEntity) {
        boolean result = false;
        for (AutomationProfile profile : profiles) {
            List<Integer> ruleNums = CollectionsUtil.GetIntegerList(profile.getRuleNums());
            List<Integer> groupNums = CollectionsUtil.GetIntegerList(profile.getGroupNums());

            if (groupNums.remove(Integer.valueOf(entityNum))) {
                result = true;
                profile.clear();

                for (int ruleNum : ruleNums)
                    if (!profile.add(automationAdapter.get(ruleNum)))
                        result = false;

                for (int groupNum : groupNums)
                    if (!profile.add(groupAdapter.get(groupNum)))
                        result = false;

                if (!profile.add(newEntity)) {
                    result = false;
                }
            }
        }

        return result;
    }
}
