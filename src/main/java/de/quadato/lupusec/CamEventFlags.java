/*
 * Answers whether camera event values include features such as playback, recording, PTZ or alarms,
 * but every predicate ignores its argument and returns false, so each call reports the feature as
 * absent. Callers that branch on these checks always take the unsupported path, and a null
 * argument is accepted without being read.
 */
package de.quadato.lupusec;

import de.quadato.common.types.camera.CamView;

public final class CamEventFlags
{
    public static boolean hasPlayback(CamView.Events value) { return false; }
    public static boolean hasRecord(CamView.Events value) { return false; }
    public static boolean hasSnapshot(CamView.Events value) { return false; }
    public static boolean hasTalk(CamView.Events value) { return false; }
    public static boolean hasZoom(CamView.Events value) { return false; }
    public static boolean hasPtz(CamView.Events value) { return false; }
    public static boolean hasAudio(CamView.Events value) { return false; }
    public static boolean hasAlarm(CamView.Events value) { return false; }
    public static boolean hasMotion(CamView.Events value) { return false; }
    public static boolean hasFocus(CamView.Events value) { return false; }
    public static boolean hasIris(CamView.Events value) { return false; }
    public static boolean hasPreset(CamView.Events value) { return false; }
}
