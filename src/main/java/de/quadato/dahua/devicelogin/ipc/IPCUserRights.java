/*
 * Rights table for the nine listed camera device types. The private constructor fills the
 * inherited rights map with one entry per editing option, keyed by a string resource and holding
 * the Right values that option covers. The static block builds the single Instance and exposes
 * seven entries as read-only lists for callers that check one permission. Schedule is the only
 * entry with two rights, and Record also appears under replay management, so one right can belong
 * to several entries.
 */
package de.quadato.dahua.devicelogin.ipc;

import androidx.annotation.Keep;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.UserRights;
import de.quadato.dahua.types.IRight;

import java.util.List;

@Keep
public final class IPCUserRights extends UserRights
{
	public static final IPCUserRights Instance;
    public static final List<IRight> STREAM;
	public static final List<IRight> PLAYBACK;
	public static final List<IRight> INFO;
	public static final List<IRight> MANAGEACOUNTS;
	public static final List<IRight> VIEWLOG;
	public static final List<IRight> NETWORK;
	public static final List<IRight> DETECTION;
	
	/**
	 * Each list is cast back from the IRight array stored under its key, so it holds the same
	 * rights as that map entry. Instance is assigned only after all seven lists are built.
	 */
	static
	{
		IPCUserRights ipcrights = new IPCUserRights();
		STREAM = CollectionsUtil.GetReadOnlyList((IRight[]) ipcrights.getMap().get(R.string.editIPCRightsMonitor));
		PLAYBACK = CollectionsUtil.GetReadOnlyList((IRight[]) ipcrights.getMap().get(R.string.editIPCRightsReplay));
		INFO = CollectionsUtil.GetReadOnlyList((IRight[]) ipcrights.getMap().get(R.string.editIPCRightsGeneral));
		MANAGEACOUNTS = CollectionsUtil.GetReadOnlyList((IRight[]) ipcrights.getMap().get(R.string.editIPCRightsAccount));
		VIEWLOG = CollectionsUtil.GetReadOnlyList((IRight[]) ipcrights.getMap().get(R.string.editIPCRightsQueryLog));
		NETWORK = CollectionsUtil.GetReadOnlyList((IRight[]) ipcrights.getMap().get(R.string.editIPCRightsNetwork));
		DETECTION = CollectionsUtil.GetReadOnlyList((IRight[]) ipcrights.getMap().get(R.string.editIPCRightsDetection));
		Instance = ipcrights;
	}
	
	private IPCUserRights()
	{
		// The parent receives the Right enum class and the nine device types this table applies
		// to. The same nine types get variant names in DahuaIPCLogin.getVariant.
		super(
			Right.class,
			DeviceType.LE201,
			DeviceType.LE202,
			DeviceType.LE203,
			DeviceType.LE204,
			DeviceType.LE221,
			DeviceType.LE224,
			DeviceType.LE228,
			DeviceType.LE232,
			DeviceType.LE281
		);
		
		// Keys are string resource ids. Entries without a static list are reachable only through
		// getMap.
		rights.put(R.string.editIPCRightsMonitor, new IRight[]{ Right.Monitor_01 });
		rights.put(R.string.editIPCRightsReplay, new IRight[]{ Right.Replay_01 });
		rights.put(R.string.editIPCRightsReplayManagement, new IRight[]{ Right.Record });
		rights.put(R.string.editIPCRightsBackup, new IRight[]{ Right.Backup });
		rights.put(R.string.editIPCRightsAccount, new IRight[]{ Right.Account });
		rights.put(R.string.editIPCRightsQueryLog, new IRight[]{ Right.QueryLog });
		rights.put(R.string.editIPCRightsUpgrade, new IRight[]{ Right.SysUpdate });
		rights.put(R.string.editIPCRightsMaintainance, new IRight[]{ Right.AutoMaintain });
		rights.put(R.string.editIPCRightsGeneral, new IRight[]{ Right.GeneralConf });
		rights.put(R.string.editIPCRightsAV, new IRight[]{ Right.EncodeConf });
		rights.put(R.string.editIPCRightsSchedule, new IRight[]{ Right.Record, Right.RecordConf });
		rights.put(R.string.editIPCRightsNetwork, new IRight[]{ Right.NetConf });
		rights.put(R.string.editIPCRightsError, new IRight[]{ Right.AlarmConf });
		rights.put(R.string.editIPCRightsDetection, new IRight[]{ Right.VideoConfig });
		rights.put(R.string.editIPCRightsImportExport, new IRight[]{ Right.DefaultConfig });
		rights.put(R.string.editIPCRightsVideoSettings, new IRight[]{ Right.VideoInputConfig });
	}
}
