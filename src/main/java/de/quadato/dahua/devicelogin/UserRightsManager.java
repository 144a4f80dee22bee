/*
 * Wraps a device's user-management structure to answer permission questions for the logged-in
 * profile or a named user. The constructor copies the mandatory rights, then loadRights turns each
 * device right into a descriptor and maps it to a constant of the supplied enum class via
 * resolveRight. Per-channel monitor and replay rights are indexed by channel number. A second pass
 * picks the ids of the general Monitor, Replay, ShutDown and Account rights. Queries look the user
 * up in the structure's user list and compare that user's right ids against these indexes, so
 * everything depends on loadRights having run in the constructor.
 */
package de.quadato.dahua.devicelogin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.OPR_RIGHT_NEW;
import com.company.NetSDK.USER_GROUP_INFO_EX2;
import com.company.NetSDK.USER_INFO_NEW;
import com.company.NetSDK.USER_MANAGE_INFO_NEW;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.concurrency.OrderedHashMap;
import de.quadato.common.threading.Predicate;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.devicelogin.ipc.IPCUserRights;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.NetSDK;
import de.quadato.dahua.types.IRight;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class UserRightsManager implements Cloneable, Serializable
{
    /**
     * Holds one device right as its id plus trimmed name and memo; toString yields, for example,
     * "Monitor (ID=5)". It is a non-static inner class, so each instance is tied to its manager.
     */
    public class UserRightDescriptor
    {

        public UserRightDescriptor(int rightId, String rightName, String memo)
        {
            this.rightId = rightId;
            this.rightName = rightName;
            this.memo = memo;
        }

        @Override
        public String toString()
        {
            return (new StringBuilder()).append(rightName).append(" (ID=").append(rightId).append(")").toString();
        }

        public final int rightId;
        public final String memo;
        public final String rightName;
    }


    /**
     * Constructs the {@link UserRightsManager} class to read the rights of a provided user.
     *
     * @param user_manage_info_new Returned structure from device holding all user rights details
     */
    public UserRightsManager(USER_MANAGE_INFO_NEW user_manage_info_new, UserRights userRights)
    {
        // All collections are created before the null check below, so an instance built with null
        // data still has empty indexes and its queries return null, false or empty results instead
        // of failing.
        descriptions = new LinkedList<>();
        monitors = new OrderedHashMap<>();
        replays = new OrderedHashMap<>();
        rights = new OrderedHashMap<>();
        mon = new OrderedHashMap<>();
        rep = new OrderedHashMap<>();
        mandatoryRights = new ArrayList<>();
        // Fallback ids that stay in effect unless the device list has an entry with the matching
        // name; allMonitors has no fallback and stays 0.
        allReplay = 20;
        shutdown = 2;
        account = 41;
        data = user_manage_info_new;
        this.userRights = userRights;
        // Runs before the null check, so userRights must be non-null even when the device
        // structure is null.
        mandatoryRights.addAll(userRights.getMandatory());
        if(user_manage_info_new == null)
        {
            return;
        }
        
        // Must run before the checks below, which read the monitors and replays indexes that it
        // fills.
        loadRights(user_manage_info_new, userRights.getBaseClass());
        
        // Names are compared case-insensitively, and a later entry with the same name overwrites
        // an earlier id.
        for(int i = 0; i < user_manage_info_new.dwRightNum; i++)
        {
            OPR_RIGHT_NEW opr_right_new = user_manage_info_new.rightList[i];
            int id = opr_right_new.dwID;
            String name = StringUtil.Trim(new String(opr_right_new.name));
            StringUtil.Trim(new String(opr_right_new.memo));
            if(name.equalsIgnoreCase("Monitor"))
            {
                allMonitors = id;
            } else
            if(name.equalsIgnoreCase("Replay"))
            {
                allReplay = id;
            } else
            if(name.equalsIgnoreCase("ShutDown"))
            {
                shutdown = id;
            } else
            if(name.equalsIgnoreCase("Account"))
            {
                account = id;
            }
        }

        // With exactly one per-channel monitor right, that right replaces the general Monitor id;
        // e.g. monitors {1→7} makes allMonitors 7.
        if(monitors.size() == 1)
        {
            allMonitors = monitors.getValueAt(0);
        }
        if(replays.size() == 1)
        {
            allReplay = replays.getValueAt(0);
        }
    }

    /**
     * Each right in the first dwRightNum entries is appended to descriptions, including rights
     * that cannot be resolved. Resolved rights are also stored in rights. Calling this again
     * appends duplicates, because nothing is cleared first.
     */
    public final void loadRights(USER_MANAGE_INFO_NEW user_manage_info_new, Class<?> clazz)
    {
        for(int i = 0; i < user_manage_info_new.dwRightNum; i++)
        {
            OPR_RIGHT_NEW opr_right_new = user_manage_info_new.rightList[i];

            int id = opr_right_new.dwID;
            String name = StringUtil.Trim(new String(opr_right_new.name));
            String memo = StringUtil.Trim(new String(opr_right_new.memo));
            UserRightDescriptor oprRightWrapper = new UserRightDescriptor(id, name, memo);
            descriptions.add(oprRightWrapper);
            try
            {
                // The device name is passed as rawId and the memo as rawName, so resolveRight
                // first tries the memo as an exact constant name, then the device name.
                IRight en = resolveRight(clazz, name, memo);
                if (en == null)
                {
                    new StringBuilder().append("Unknown right: ").append(name);
                    // An unresolved right stays in descriptions but not in rights, so the
                    // IRight-based checks cannot see it.
                    continue;
                }
                String enumName = en.toString();
                String descriptorMemo = oprRightWrapper.memo;
                rights.put(en, oprRightWrapper);
                // The category comes from the device memo prefix, but the channel number comes
                // from the end of the enum constant's text; TryParse yields -1 when no number is
                // found, and such rights are kept out of the channel index.
                if(descriptorMemo.toLowerCase().startsWith("monitor_"))
                {
                    mon.put(en, oprRightWrapper);
                    int monitorNo = StringUtil.TryParse(StringUtil.GetNumericEnding(enumName), -1);
                    if (monitorNo > -1)
                        monitors.put(monitorNo, oprRightWrapper.rightId);
                }
                if(descriptorMemo.toLowerCase().startsWith("replay_"))
                {
                    rep.put(en, oprRightWrapper);
                    int replayNo = StringUtil.TryParse(StringUtil.GetNumericEnding(enumName), -1);
                    if (replayNo > -1)
                        replays.put(replayNo, oprRightWrapper.rightId);
                }
            }
            catch(IllegalArgumentException illegalargumentexception)
            {
                if(ApplicationContextProvider.IsDebugable())
                    illegalargumentexception.printStackTrace();
            }
        }
    }

    /**
     * Returns the first user entry whose name equals the active profile's user name, compared
     * case-sensitively. It returns null when there is no data, no user, no active profile, or no
     * match.
     */
    public final USER_INFO_NEW getCurrentUserInfo()
    {
        if(data == null || data.dwUserNum <= 0)
            return null;
        Profile currentUser = ProfilesManager.GetActiveUser();
        if (currentUser == null) {
            return null;
        }
        String username = currentUser.getUser();
        if(username == null)
        {
            return null;
        }
        for(int i = 0; i < data.dwUserNum; i++)
        {
            // The name is a fixed-size byte array decoded with the default charset; String.trim
            // strips the trailing NUL padding because NUL is below U+0020.
            String name = StringUtil.Trim(StringUtil.Trim(new String(data.userList[i].name).trim()));
            if(username.equals(name))
            {
                return data.userList[i];
            }
        }

        return null;
    }

    /**
     * Works like getCurrentUserInfo for an explicit name, with the same exact, case-sensitive
     * comparison.
     */
    public final USER_INFO_NEW findUserInfo(@NonNull String userName)
    {
        if(data == null || data.dwUserNum <= 0)
        {
            return null;
        }
        for(int i = 0; i < data.dwUserNum; i++)
        {
            String name = (new String(data.userList[i].name)).trim();
            if(userName.equals(name))
            {
                return data.userList[i];
            }
        }

        return null;
    }

    /**
     * True only if the right was resolved in loadRights and its id appears among the first
     * dwRightNum entries of the current user's rights.
     */
    public final boolean canCurrentUser(IRight right)
    {
        USER_INFO_NEW currentUserInfo = getCurrentUserInfo();
        if(currentUserInfo != null)
        {
            UserRightDescriptor descriptor = rights.get(right);
            if (descriptor != null)
            {
                int rightId = descriptor.rightId;
                for(int i = 0; i < currentUserInfo.dwRightNum; i++)
                {
                    if(currentUserInfo.rights[i] == rightId)
                    {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Collects the device ids of the resolved rights and combines them with the user's whole
     * rights array via CollectionsUtil.Join; rights that were never resolved are silently dropped.
     */
    public final int[] canCurrentUser(IRight[] rights)
    {
        USER_INFO_NEW currentUserInfo = getCurrentUserInfo();
        if(currentUserInfo != null)
        {
            List<Integer> ia = new ArrayList<>();
            for (IRight i : rights)
            {
                UserRightDescriptor oprRightWrapper = this.rights.get(i);
                if (oprRightWrapper != null)
                    ia.add(oprRightWrapper.rightId);
            }
            return CollectionsUtil.ToArray(CollectionsUtil.Join(CollectionsUtil.GetIntegerList(CollectionsUtil.ToArray(ia)), CollectionsUtil.GetIntegerList(currentUserInfo.rights)));
        }
        // Without a current user, the result is a one-element array holding 0, not null or an
        // empty array.
        return new int[1];
    }

    /**
     * Unlike the current-user overload, this returns null for an empty name or an unknown user.
     */
    public final int[] canUser(String userName, IRight[] rights) {
        if (StringUtil.IsNullOrEmpty(userName))
            return null;

        USER_INFO_NEW userInfo = findUserInfo(userName);
        if (userInfo != null)
        {
            List<Integer> userRights = new ArrayList<>();
            for (IRight i : rights)
            {
                UserRightDescriptor oprRightWrapper = this.rights.get(i);
                if (oprRightWrapper != null)
                    userRights.add(oprRightWrapper.rightId);
            }
            return CollectionsUtil.ToArray(CollectionsUtil.Join(CollectionsUtil.GetIntegerList(CollectionsUtil.ToArray(userRights)), CollectionsUtil.GetIntegerList(userInfo.rights)));
        }

        return null;
    }

    /**
     * Compares a raw device right id directly, with no IRight mapping.
     */
    public final boolean canUser(String userName, int right) {
        if (StringUtil.IsNullOrEmpty(userName))
            return false;

        USER_INFO_NEW userInfo = findUserInfo(userName);
        if (userInfo != null)
        {
            for (int i = 0; i < userInfo.dwRightNum; i++)
                if (userInfo.rights[i] == right)
                    return true;
        }

        return false;
    }

    public final boolean canEditRights(USER_INFO_NEW usr) {
        // getCurrentUserInfo is evaluated as an argument even when usr is given; the current user
        // is used only if usr is absent.
        USER_INFO_NEW userInfo = MiscUtil.GetValueOrDefault(usr, getCurrentUserInfo());
        if (userInfo != null)
        {
            for (int i = 0; i < userInfo.dwRightNum; i++)
                if (userInfo.rights[i] == account)
                    return true;
            return false;
        } else
        {
            return false;
        }
    }

    /**
     * Tests for the general Replay id found in the constructor, or its fallback when the device
     * list has no Replay entry.
     */
    public final boolean canPlayRecorded(USER_INFO_NEW usr) {
        USER_INFO_NEW userInfo = MiscUtil.GetValueOrDefault(usr, getCurrentUserInfo());
        if (userInfo != null) {
            for (int i = 0; i < userInfo.dwRightNum; i++)
                if (userInfo.rights[i] == allReplay)
                    return true;
            return false;
        }
        return false;
    }

    public final boolean canShutdown(USER_INFO_NEW usr) {
        USER_INFO_NEW userInfo = MiscUtil.GetValueOrDefault(usr, getCurrentUserInfo());
        if (userInfo != null) {
            for (int i = 0; i < userInfo.dwRightNum; i++)
                if (userInfo.rights[i] == shutdown)
                    return true;
            return false;
        } else {
            return false;
        }
    }

    /**
     * The copy rebuilds all indexes from the same device structure and userRights. Copying hash
     * keeps equals true between the two, but only if the original's hash was computed already;
     * otherwise both hold 0 and each later draws its own value.
     */
    @Override
    public final Object clone() {
        UserRightsManager cloned = new UserRightsManager(data, userRights);
        cloned.hash = this.hash;
        return cloned;
    }

    public final boolean contains(int rightId) {
        for (int i = 0; i < descriptions.size(); i++) {
            if (descriptions.get(i).rightId == rightId)
                return true;
        }
        return false;
    }

    public final int count() {
        return descriptions.size();
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality rests solely on the per-instance hash, so two separately built managers over
        // identical data are not equal.
        return this == obj || (obj instanceof UserRightsManager) && obj.hashCode() == hashCode();
    }

    public final int getAllMonitors() {
        return allMonitors;
    }

    public final int getAllReplays() {
        return allReplay;
    }

    /**
     * Ids come in device order and include rights that resolveRight could not map.
     */
    public final int[] getAllIds() {
        int[] ia = new int[descriptions.size()];
        for (int i = 0; i < descriptions.size(); i++) {
            ia[i] = descriptions.get(i).rightId;
        }
        return ia;
    }

    public final String[] getAllMemos() {
        List<String> al = new LinkedList<>();
        for (UserRightDescriptor orw : descriptions) {
            al.add(orw.memo);
        }

        String[] sa = new String[al.size()];
        al.toArray(sa);
        return sa;
    }

    public final String[] getAllNames() {
        List<String> al = new LinkedList<>();
        for (UserRightDescriptor orw : descriptions) {
            al.add(orw.rightName);
        }

        String[] sa = new String[al.size()];
        al.toArray(sa);
        return sa;
    }

    public final String getCurrentUserName() {
        USER_INFO_NEW userInfo = getCurrentUserInfo();
        if (userInfo == null) {
            return null;
        } else {
            return (new String(userInfo.name)).trim();
        }
    }

    /**
     * Returns channel numbers, not right ids, or null when no current user is found.
     */
    public final int[] getCurrentUsersMonitorChannels() {
        USER_INFO_NEW userInfo = getCurrentUserInfo();
        if (userInfo == null) {
            return null;
        }
        return channelsFor(userInfo, monitors);
    }

    public final int[] getCurrentUsersReplayChannels() {
        USER_INFO_NEW userInfo = getCurrentUserInfo();
        if (userInfo == null) {
            return null;
        }
        return channelsFor(userInfo, replays);
    }

    /**
     * Walks the channel index in insertion order and keeps each channel whose right id is among
     * the user's first dwRightNum rights. E.g. {1→7, 2→8} with user rights [8] gives [2].
     */
    private int[] channelsFor(USER_INFO_NEW userInfo, OrderedHashMap<Integer, Integer> channelRights) {
        List<Integer> channels = new ArrayList<>();
        for (int c = 0; c < channelRights.size(); c++) {
            Integer rightId = channelRights.getValueAt(c);
            if (rightId == null)
                continue;
            for (int i = 0; i < userInfo.dwRightNum; i++) {
                if (userInfo.rights[i] == rightId) {
                    channels.add(channelRights.getKeyAt(c));
                    break;
                }
            }
        }
        return CollectionsUtil.ToArray(channels);
    }

    /**
     * Exact, case-sensitive match; the first descriptor in device order wins, and null means no
     * match or a null argument.
     */
    public final Integer getIdByMemo(String s) {
        if (s != null) {
            for (UserRightDescriptor orw : descriptions) {
                if (orw.memo.equals(s))
                    return orw.rightId;
            }
        }

        return null;
    }

    public final Integer getIdByName(String s) {
        if (s != null) {
            for (UserRightDescriptor orw : descriptions) {
                if (orw.rightName.equals(s))
                    return orw.rightId;
            }
        }

        return null;
    }

    public final String getMemo(int rightId) {
        for (UserRightDescriptor orw : descriptions) {
            if (orw.rightId == rightId)
                return orw.memo;
        }

        return null;
    }

    public final String getName(int rightId) {
        for (UserRightDescriptor orw : descriptions) {
            if (orw.rightId == rightId)
                return orw.rightName;
        }

        return null;
    }

    /**
     * A channel without its own right falls back on the general monitor id; e.g. channel 5 missing
     * from {1→7} returns allMonitors.
     */
    public final int getMonitor(int channel) {
        Integer rightId = monitors.get(channel);
        return rightId != null ? rightId : allMonitors;
    }

    public final int[] getMonitors() {
        return CollectionsUtil.ToArray(monitors.values());
    }

    public final int getReplay(int channel) {
        Integer rightId = replays.get(channel);
        return rightId != null ? rightId : allReplay;
    }

    public final int[] getReplays() {
        return CollectionsUtil.ToArray(replays.values());
    }

    /**
     * The loop does not stop at a match, so if several groups share the id, the last one wins. The
     * result copies that group's first dwRightNum ids, or is null when there is no data or no such
     * group.
     */
    public final int[] getValidRights(int userGroupId) {
        if (data == null) {
            return null;
        }
        USER_GROUP_INFO_EX2 group = null;
        for (int i = 0; i < data.dwGroupNum; i++) {
            USER_GROUP_INFO_EX2 info = data.groupListEx[i];
            if (info.dwID == userGroupId) {
                group = info;
            }
        }

        if (group == null) {
            return null;
        } else {
            int[] rib = new int[group.dwRightNum];
            for (int i = 0; i < group.dwRightNum; i++) {
                int rightId = group.rights[i];
                rib[i] = rightId;
            }

            return rib;
        }
    }

    @Override
    public final int hashCode() {
        // Assigned lazily from a shared counter, so the value depends on the order in which
        // instances are first hashed; e.g. the first one gets 1 × 1108 plus the class name's hash.
        if (hash == 0) {
            hash = ++instanceCounter * hashSeed + UserRightsManager.class.getName().hashCode();
        }
        return hash;
    }

    /**
     * An empty set of resolvable rights counts as allowed. Otherwise the result is true when the
     * Join of the required ids and the user's rights is non-empty; it is false without a current
     * user.
     */
    public boolean isAllowed(IRight[] rights) {
        USER_INFO_NEW userInfo = getCurrentUserInfo();
        if (userInfo != null)
        {
            List<Integer> req = new ArrayList<>();
            for (IRight r : rights)
            {
                UserRightDescriptor orw = this.rights.get(r);
                if (orw != null)
                {
                    req.add(orw.rightId);
                }
            }
            int[] reqra = CollectionsUtil.ToArray(req);
            if (reqra.length <= 0)
                return true;
            return CollectionsUtil.Join(CollectionsUtil.GetIntegerList(reqra), CollectionsUtil.GetIntegerList(userInfo.rights)).size() > 0;
        }

        return false;
    }

    /**
     * Returns the requested ids in the order they appear in the device's right list; the array
     * keeps ra's length, so unmatched slots stay 0. E.g. device order 3,5,9 with ra [9,42] gives
     * [9,0], and ra [3,3] gives [3,0]. It requires non-null data.
     */
    public final int[] sort(int[] ra) {
        List<Integer> requested = new ArrayList<>();
        for (int aRa : ra) {
            requested.add(aRa);
        }

        int[] r = new int[ra.length];
        int y = 0;
        for (int i = 0; i < data.dwRightNum; i++) {
            if (requested.contains(data.rightList[i].dwID)) {
                r[y] = data.rightList[i].dwID;
                y++;
            }
        }

        return r;
    }

    /**
     * The class must be an enum class, since getEnumConstants returns null otherwise and the loop
     * would fail. Constants that are not IRight are skipped through the ClassCastException catch.
     */
    public final IRight resolveRight(Class<?> userRights, String rawId, String rawName) {
        Object[] rights = userRights.getEnumConstants();

        List<String> values = new ArrayList<>();
        for (int i = 0; i < rights.length; i++) {
            Object right = rights[i];
            values.add(right.toString());
        }

        IRight result = null;
        try {
            // Match 1:1
            Enum<?> e = Enum.valueOf((Class<Enum>) userRights, rawName);
            result = (IRight)e;
        } catch (ClassCastException | IllegalArgumentException ex) {
        }

        if (result == null) {
            try {
                // Match descriptor
                Enum<?> e = Enum.valueOf((Class<Enum>) userRights, rawId);
                result = (IRight)e;
            } catch (ClassCastException | IllegalArgumentException ex) {
            }
        }

        if (result == null) {
            // Match startsWith
            final String name = rawId;
            String match = CollectionsUtil.First(values, new Predicate<String>() {
                public boolean evaluate(String object) {
                    return object != null && name.startsWith(object);
                }
            });

            if (!StringUtil.IsNullOrEmpty(match)) {
                try {
                    // Try to get the IRight
                    result = (IRight) Enum.valueOf((Class<Enum>) userRights, match);
                } catch (ClassCastException | IllegalArgumentException ex) {
                }
            }
        }

        return result;
    }

    /**
     * The hash seed and instance counter are mutable statics shared by all instances and feed
     * hashCode.
     */
    public static int hashSeed;
    public static final String TAG;
    public static int instanceCounter;
    private int hash;
    /**
     * Every device right in device order, including those without an enum mapping.
     */
    private final List<UserRightDescriptor> descriptions;
    /**
     * Channel number mapped to the device right id granting monitor or replay access on that
     * channel.
     */
    private final OrderedHashMap<Integer, Integer> monitors;
    private final OrderedHashMap<Integer, Integer> replays;
    /**
     * Resolved enum right mapped to its device descriptor; the IRight-based checks consult only
     * this map.
     */
    private final OrderedHashMap<IRight, UserRightDescriptor> rights;
    /**
     * Subsets of rights whose memo starts with monitor_ or replay_, regardless of whether a
     * channel number was found.
     */
    private final OrderedHashMap<IRight, UserRightDescriptor> mon;
    private final OrderedHashMap<IRight, UserRightDescriptor> rep;
    private final List<IRight> mandatoryRights;
    private final USER_MANAGE_INFO_NEW data;
    private int allMonitors;
    private int allReplay;
    private int shutdown;
    private int account;
    private final UserRights userRights;

    static
    {
        TAG = UserRightsManager.class.getSimpleName();
        instanceCounter = 0;
        hashSeed = 1108;
    }

    public static UserRightsManager getCurrentUserRights(long loginHandle) {
        // Queries the device's user data with a 20000 timeout and pairs it with the IPC rights
        // set; it returns null when the query yields nothing.
        USER_MANAGE_INFO_NEW userManageInfoNew = NetSDK.QueryUserInfoNew(loginHandle, 20000);
        if (userManageInfoNew == null)
            return null;
        else
            return new UserRightsManager(userManageInfoNew, IPCUserRights.Instance);
    }

    public static UserRightsManager getCurrentUserRights() { return DahuaSdk.GetUserRights(); }


    /**
     * Returns a read-only view, so callers cannot change the mandatory list copied in the
     * constructor.
     */
    public List<IRight> getMandatoryRights() {
        return CollectionsUtil.GetReadOnlyList(mandatoryRights);
    }

    @Nullable
    public Integer getIntForRight(IRight right) {
        UserRightDescriptor id = rights.get(right);
        if (id != null)
            return id.rightId;
        return null;
    }

    @Nullable
    public IRight getRight(int rightId) {
        for (int i = 0; i < rights.size(); i++) {
            UserRightDescriptor value = rights.getValueAt(i);
            if (value == null || value.rightId != rightId)
                continue;
            return rights.getKeyAt(i);
        }

        return null;
    }
}
