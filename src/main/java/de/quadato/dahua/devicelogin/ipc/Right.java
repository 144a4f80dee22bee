/*
 * Individual permissions a camera user can hold. IPCUserRights groups some of them into editing
 * options.
 */
package de.quadato.dahua.devicelogin.ipc;

import de.quadato.dahua.types.IRight;

public enum Right implements IRight
{
	ShutDown,
	Monitor_01,
	Replay_01,
	Record,
	Backup,
	MHardisk,
	MPTZ,
	Account,
	QueryLog,
	DelLog,
	SysUpdate,
	AutoMaintain,
	GeneralConf,
	EncodeConf,
	RecordConf,
	ComConf,
	NetConf,
	AlarmConf,
	VideoConfig,
	DefaultConfig,
	VideoInputConfig
}
