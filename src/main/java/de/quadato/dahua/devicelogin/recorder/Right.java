/*
 * Names the recorder permissions as enum constants, with Monitor and Replay each followed by
 * numbered variants from 01 to 64, and turns a permission name back into its constant.
 */
package de.quadato.dahua.devicelogin.recorder;

import androidx.annotation.NonNull;

import de.quadato.dahua.types.IRight;

public enum Right implements IRight {
    CtrPanel, ShutDown,
    /**
     * Each numbered name is the bare prefix plus two digits, which RecorderUserRights relies on
     * when it collects every Monitor or Replay constant by prefix.
     */
    Monitor, Monitor_01, Monitor_02, Monitor_03, Monitor_04, Monitor_05, Monitor_06, Monitor_07,
    Monitor_08, Monitor_09, Monitor_10, Monitor_11, Monitor_12, Monitor_13, Monitor_14, Monitor_15,
    Monitor_16, Monitor_17, Monitor_18, Monitor_19, Monitor_20, Monitor_21, Monitor_22, Monitor_23,
    Monitor_24, Monitor_25, Monitor_26, Monitor_27, Monitor_28, Monitor_29, Monitor_30, Monitor_31,
    Monitor_32,
    Monitor_33, Monitor_34, Monitor_35, Monitor_36, Monitor_37, Monitor_38, Monitor_39, Monitor_40,
    Monitor_41, Monitor_42, Monitor_43, Monitor_44, Monitor_45, Monitor_46, Monitor_47, Monitor_48,
    Monitor_49, Monitor_50, Monitor_51, Monitor_52, Monitor_53, Monitor_54, Monitor_55, Monitor_56,
    Monitor_57, Monitor_58, Monitor_59, Monitor_60, Monitor_61, Monitor_62, Monitor_63, Monitor_64,
    Replay, Replay_01, Replay_02, Replay_03, Replay_04, Replay_05, Replay_06,
    Replay_07, Replay_08, Replay_09, Replay_10, Replay_11, Replay_12, Replay_13, Replay_14, Replay_15,
    Replay_16, Replay_17, Replay_18, Replay_19, Replay_20, Replay_21, Replay_22, Replay_23,
    Replay_24, Replay_25, Replay_26, Replay_27, Replay_28, Replay_29, Replay_30, Replay_31,
    Replay_32,
    Replay_33, Replay_34, Replay_35, Replay_36, Replay_37, Replay_38, Replay_39, Replay_40,
    Replay_41, Replay_42, Replay_43, Replay_44, Replay_45, Replay_46, Replay_47, Replay_48,
    Replay_49, Replay_50, Replay_51, Replay_52, Replay_53, Replay_54, Replay_55, Replay_56,
    Replay_57, Replay_58, Replay_59, Replay_60, Replay_61, Replay_62, Replay_63, Replay_64,

    Record, Backup, MHardisk, MPTZ, Account, Sysinfo, Alarm, Config, QueryLog, DelLog, SysUpdate, Control,
    AutoMaintain, GeneralConf, EncodeConf, RecordConf, ComConf, NetConf, AlarmConf, VideoConfig,
    PtzConfig, OutputConfig, DefaultConfig, DataFormat, bkConfig, TVSet, RemoteDevice, OfflineLoginedUser, ColorSet;

    /**
     * Enum.valueOf matches the exact, case-sensitive constant name, so "bkConfig" must arrive
     * lowercase as declared. An unknown name throws IllegalArgumentException and null throws
     * NullPointerException.
     */
    public static Right Parse( @NonNull final String value) {
        return Enum.valueOf(Right.class, value);
    }
}
