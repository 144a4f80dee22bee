/*
 * Defines the single set of recorder user rights, grouping Right values under string resource ids
 * and publishing read-only lists for selected groups. The static block builds the one instance
 * through the private constructor, which fills the inherited rights map. It then reads groups back
 * through getMap, builds the Replay and Monitor lists by name prefix, passes CtrPanel and Control
 * to setMandatory, and only then assigns Instance. A right may sit in several groups: SysUpdate is
 * in both the system and update groups, and QueryLog is in the info group and in VIEWLOG.
 */
package de.quadato.dahua.devicelogin.recorder;

import androidx.annotation.Keep;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.UserRights;
import de.quadato.dahua.types.IRight;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

@Keep
public final class RecorderUserRights extends UserRights<Right> {
    public static final List<IRight> MANAGEACOUNTS;

    public static final List<IRight> MANAGEEVENTS;

    public static final List<IRight> STORAGE;

    public static final List<IRight> INFO;

    public static final List<IRight> REPLAY;
    public static final List<IRight> STREAM;

    public static final List<IRight> VIEWLOG;

    public static final List<IRight> DELLOG;

    public static final List<IRight> CAMERA;

    public static final List<IRight> SHUTDOWN;

    public static final List<IRight> BACKUP;

    public static final RecorderUserRights Instance;

    static {
        RecorderUserRights rights = new RecorderUserRights();
        // Each id looked up here is one the constructor puts into rights.
        MANAGEACOUNTS = CollectionsUtil.GetReadOnlyList( rights.getMap().get( R.string.editRecorderRightsAccount ) );
        MANAGEEVENTS  = CollectionsUtil.GetReadOnlyList( rights.getMap().get( R.string.editRecorderRightsEvent ) );
        STORAGE       = CollectionsUtil.GetReadOnlyList( rights.getMap().get( R.string.editRecorderRightsStorage ) );
        INFO          = CollectionsUtil.GetReadOnlyList( rights.getMap().get( R.string.editRecorderRightsInfo ) );
        // Collects every constant whose name starts with the name of Replay: Replay itself plus
        // Replay_01 to Replay_64, 65 in all, in declaration order.
        REPLAY        = CollectionsUtil.GetReadOnlyList( new ArrayList<IRight>() {
            {
                String searchStr = Right.Replay.toString();
                for (Right right : EnumSet.allOf(Right.class)) {
                    if (right.name().startsWith(searchStr)) {
                        add(right);
                    }
                }
            }
        });
        // The same prefix scan for Monitor, also giving 65 constants; any new constant named with
        // either prefix joins its list without further changes here.
        STREAM        = CollectionsUtil.GetReadOnlyList( new ArrayList<IRight>() {
            {
                String searchStr = Right.Monitor.toString();
                for (Right right : EnumSet.allOf(Right.class)) {
                    if (right.name().startsWith(searchStr)) {
                        add(right);
                    }
                }
            }
        });
        // Built directly rather than from the info group, so it holds QueryLog alone without
        // Sysinfo.
        VIEWLOG       = CollectionsUtil.GetReadOnlyList( new IRight[] { Right.QueryLog } );
        DELLOG        = CollectionsUtil.GetReadOnlyList( rights.getMap().get( R.string.editRecorderRightsClearLog ) );
        CAMERA        = CollectionsUtil.GetReadOnlyList( rights.getMap().get( R.string.editRecorderRightsCameraSettings ) );
        SHUTDOWN      = CollectionsUtil.GetReadOnlyList( rights.getMap().get( R.string.editRecorderRightsShutdown ) );
        BACKUP        = CollectionsUtil.GetReadOnlyList( rights.getMap().get( R.string.editRecorderRightsBackup ) );
        // Applied to the finished instance before it is published through Instance.
        rights.setMandatory( Right.CtrPanel, Right.Control );
        Instance = rights;
    }

    /**
     * Private, so the static block's instance is the only one; each put maps a label resource id
     * to the rights granted together under it.
     */
    private RecorderUserRights() {
        super(Right.class, DeviceType.Recorder);
        this.rights.put( R.string.editRecorderRightsAccount, new Right[] {
            Right.Account
        } );
        this.rights.put( R.string.editRecorderRightsSystem, new Right[] {
            Right.AutoMaintain, Right.GeneralConf, Right.ComConf, Right.PtzConfig, Right.OutputConfig, Right.bkConfig, Right.Config, Right.SysUpdate, Right.TVSet
        } );
        this.rights.put( R.string.editRecorderRightsInactiveUsers, new Right[] {
                Right.OfflineLoginedUser
        } );
        this.rights.put( R.string.editRecorderRightsUpdate, new Right[] {
                Right.SysUpdate, Right.DefaultConfig
        } );
        this.rights.put( R.string.editRecorderRightsPTZ, new Right[] {
                Right.MPTZ
        } );
        this.rights.put( R.string.editRecorderRightsInfo, new Right[] {
                Right.Sysinfo, Right.QueryLog
        } );
        this.rights.put( R.string.editRecorderRightsManualControl, new Right[] {
                Right.Record, Right.Alarm,
        } );
        this.rights.put( R.string.editRecorderRightsBackup, new Right[] {
                Right.Backup,
        } );
        this.rights.put( R.string.editRecorderRightsStorage, new Right[] {
                Right.MHardisk, Right.RecordConf, Right.DataFormat
        } );
        this.rights.put( R.string.editRecorderRightsEvent, new Right[] {
                Right.AlarmConf, Right.VideoConfig
        } );
        this.rights.put( R.string.editRecorderRightsNetwork, new Right[] {
                Right.NetConf
        } );
        this.rights.put( R.string.editRecorderRightsCameraSettings, new Right[] {
                Right.EncodeConf, Right.RemoteDevice
        } );
        this.rights.put( R.string.editRecorderRightsClearLog, new Right[] {
                Right.DelLog
        } );
        this.rights.put( R.string.editRecorderRightsShutdown, new Right[] {
                Right.ShutDown
        } );
    }
}
