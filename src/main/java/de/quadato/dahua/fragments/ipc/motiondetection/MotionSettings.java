/*
 * Holds a camera's motion-detection settings as read at load time and turns the fragment's edited
 * state back into device data. The constructor copies values from the SDK motion and record
 * structs. When both a JSON light config and an audio file list are given, it also parses the
 * light and audio-link entries of that JSON's "table" object. Regions and schedules are kept
 * twice, as a read copy and an edited copy that the fragment changes. hasChanged compares widgets
 * and edited copies with the read values, toJson rebuilds the light/audio table, and
 * applyMotionInfo and applyRecordInfo write into the same structs the constructor got and return
 * them.
 */
package de.quadato.dahua.fragments.ipc.motiondetection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;

import de.quadato.common.Strings;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.dahua.R;
import de.quadato.dahua.sdk.DahuaAudioFile;
import de.quadato.dahua.types.SchedulesDataSet;
import de.quadato.lupusec.AudioFileEquality;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MotionSettings {

    /**
     * The "table" object of the light config, used by toJson as the template it copies. It is null
     * exactly when the JSON or the audio list was missing; in that case hasAudioLink and
     * lightConfigured are false, so toJson returns before touching it.
     */
    @Nullable
    public final JSONObject jsonTable;
    public final boolean lightEnabled;
    public final boolean audioEnabled1;
    public final boolean audioEnabled2;
    public final boolean audioEnabled3;
    /**
     * True only when delay, duration and mode were all found, meaning none of them is the -1
     * sentinel; only then is light compared in equalsRegions and written by toJson.
     */
    public final boolean lightConfigured;
    /**
     * Set when MotionAudioLink has more than two entries; only then is the third (siren) slot
     * read, compared and written.
     */
    public final boolean hasThirdAudioLink;
    /**
     * Requires at least two MotionAudioLink entries, so an array of length one counts as no audio
     * link at all.
     */
    public final boolean hasAudioLink;
    /**
     * True when LightDelay is stored as a JSON array rather than a number; toJson writes every
     * light key back in the shape detected here.
     */
    public final boolean lightDelayIsArray;
    public final int lightDelay;
    public final int lightDuration;
    /**
     * Raw mode number, or -1 when absent; getLightMode turns it into a LightMode.
     */
    public final int lightMode;

    @Nullable
    public final DahuaAudioFile audioFile2;
    @Nullable
    public final DahuaAudioFile audioFile1;
    @Nullable
    public final DahuaAudioFile audioFile3;

    /**
     * Cycle and delay values for the three audio slots fall back to 0 when a slot or key is
     * missing.
     */
    public final int audioCycles3;
    public final int audioCycles2;
    public final int audioCycles1;
    public final int audioDelay3;
    public final int audioDelay2;
    public final int audioDelay1;
    @Nullable
    public final ReadOnlyCollection<DahuaAudioFile> audioFiles;

    /**
     * Grid size that bounds every mask loop over a region's byte rows and columns.
     */
    public final int regionRows;
    public final int regionColumns;

    /**
     * The struct given to the constructor; applyMotionInfo mutates it in place, while the scalar
     * fields below keep the values read at construction.
     */
    public final CFG_MOTION_INFO motionInfo;
    public final CFG_RECORD_INFO recordInfo;

    public final RegionsDataSet regions;
    /**
     * Starts as a copy of regions and is the set the fragment edits through getEditedRegions;
     * equalsRegions compares the two and applyMotionInfo writes this one back.
     */
    public final RegionsDataSet editedRegions;
    /**
     * One entry per time-section row 0–6 of the motion struct, each with an edited twin built from
     * it in the constructor.
     */
    public final SchedulesDataSet[] schedules;
    public final SchedulesDataSet[] editedSchedules;

    /**
     * Requires both the struct's abAlarmOutEn flag and an audio link, so without a two-entry
     * MotionAudioLink the alarm-out latch is never compared and alarm-out values are never
     * applied.
     */
    public final boolean alarmOutLinked;
    public final int alarmOutLatch;
    /**
     * Only the PRESETPOINT and TOUR capabilities allow a PTZ link; NONE disables all PTZ
     * comparison and writing.
     */
    public final boolean ptzLinkSupported;

    public final boolean motionEnabled;
    public final boolean beepEnabled;
    public final boolean messageEnabled;
    public final boolean mailEnabled;
    public final boolean alarmOutEnabled;
    public final boolean logEnabled;
    public final boolean ptzLinkEnabled;
    public final boolean recordEnabled;
    public final boolean snapshotEnabled;

    /**
     * Raw link type and parameter taken from the first PTZ link entry only.
     */
    public final int ptzType;
    public final int ptzParam;
    public final int recordLatch;
    public final int eventLatch;
    public final int preRecordTime;
    public final int streamType;

    public MotionSettings(@NonNull CFG_MOTION_INFO motionInfo, @NonNull CFG_RECORD_INFO recordInfo, int regionColumns, int regionRows, @Nullable JSONObject jsonLightConfig, @Nullable ReadOnlyCollection<DahuaAudioFile> audioFiles, @NonNull final PTZType ptzType) {
        // The checks run despite the annotations, so a null struct fails fast with a clear
        // message.
        if (motionInfo == null)
            throw new IllegalArgumentException("motionInfo is null");
        if (recordInfo == null)
            throw new IllegalArgumentException("recordInfo is null");
        // Missing JSON or audio list switches off all light and audio handling: every such field
        // is zeroed or false.
        if (jsonLightConfig == null || audioFiles == null) {
            this.audioFiles = null;
            audioFile1 = audioFile2 = audioFile3 = null;
            audioCycles1 = audioCycles2 = audioCycles3 = 0;
            audioDelay1 = audioDelay2 = audioDelay3 = 0;
            lightEnabled = audioEnabled1 = audioEnabled2 = audioEnabled3 = lightConfigured = hasThirdAudioLink = hasAudioLink = lightDelayIsArray = false;
            lightDuration = lightDelay = lightMode = 0;
            jsonTable = null;
        } else {
            this.audioFiles = audioFiles;
            try {
                // getJSONObject throws when "table" is absent or not an object; that JSONException
                // becomes an IllegalArgumentException below.
                this.jsonTable = jsonLightConfig.getJSONObject("table");
                // The shape is decided by LightDelay alone, and the other light keys are then read
                // in that same shape.
                this.lightDelayIsArray = this.jsonTable.optJSONArray("LightDelay") != null;
                if (this.lightDelayIsArray) {
                    JSONArray jsonArray = this.jsonTable.optJSONArray("LightDelay");
                    // Only index 0 of each array is used; a missing array or a non-numeric first
                    // element gives the -1 sentinel.
                    this.lightDelay = jsonArray != null ? jsonArray.optInt(0, -1) : -1;
                    jsonArray = this.jsonTable.optJSONArray("LightDuration");
                    this.lightDuration = jsonArray != null ? jsonArray.optInt(0, -1) : -1;
                    jsonArray = this.jsonTable.optJSONArray("LightEnable");
                    this.lightEnabled = jsonArray != null && jsonArray.optBoolean(0, false);
                    jsonArray = this.jsonTable.optJSONArray("Mode");
                    this.lightMode = jsonArray != null ? jsonArray.optInt(0, -1) : -1;
                } else {
                    // Example: LightDelay 5 and LightDuration 30 with no Mode gives lightMode -1,
                    // so lightConfigured ends false.
                    this.lightDelay = this.jsonTable.optInt("LightDelay", -1);
                    this.lightDuration = this.jsonTable.optInt("LightDuration", -1);
                    this.lightEnabled = this.jsonTable.optBoolean("LightEnable", false);
                    this.lightMode = this.jsonTable.optInt("Mode", -1);
                }
                this.lightConfigured = this.lightDelay != -1 && this.lightDuration != -1 && this.lightMode != -1;

                // Read audio data
                JSONArray audioDataArray = this.jsonTable.optJSONArray("MotionAudioLink");
                // Example: an array with one entry gives false here, and every audio slot is then
                // cleared in the else branch.
                this.hasAudioLink = audioDataArray != null && audioDataArray.length() >= 2;
                if (hasAudioLink) {
                    this.hasThirdAudioLink = audioDataArray.length() > 2;
                    // optJSONObject yields null for a missing or non-object entry, and the slot is
                    // then zeroed.
                    JSONObject audioObject1 = audioDataArray.optJSONObject(0);
                    if (audioObject1 != null) {
                        String name1 = audioObject1.optString("AudioPath", "");
                        // The file is looked up by exact equality of AudioPath against each file's
                        // getName(); a missing path is compared as the empty string.
                        this.audioFile1 = CollectionsUtil.First(audioFiles, f -> name1.equals(f.getName()));
                        this.audioCycles1 = audioObject1.optInt("CycleTimes", 0);
                        this.audioDelay1 = audioObject1.optInt("Delay", 0);
                        this.audioEnabled1 = audioObject1.optBoolean("Enable", false);
                    } else {
                        this.audioCycles1 = this.audioDelay1 = 0;
                        this.audioFile1 = null;
                        this.audioEnabled1 = false;
                    }
                    JSONObject audioObject2 = audioDataArray.optJSONObject(1);
                    if (audioObject2 != null) {
                        String name2 = audioObject2.optString("AudioPath", "");
                        this.audioFile2 = CollectionsUtil.First(audioFiles, f -> name2.equals(f.getName()));
                        this.audioCycles2 = audioObject2.optInt("CycleTimes", 0);
                        this.audioDelay2 = audioObject2.optInt("Delay", 0);
                        this.audioEnabled2 = audioObject2.optBoolean("Enable", false);
                    } else {
                        this.audioCycles2 = this.audioDelay2 = 0;
                        this.audioFile2 = null;
                        this.audioEnabled2 = false;
                    }
                    // Without a third entry the siren slot gets neutral values, so the final
                    // fields are still all assigned.
                    if (this.hasThirdAudioLink) {
                        JSONObject audioObject3 = audioDataArray.optJSONObject(2);
                        if (audioObject3 != null) {
                            String name3 = audioObject3.optString("AudioPath", "");
                            this.audioFile3 = CollectionsUtil.First(audioFiles, f -> name3.equals(f.getName()));
                            this.audioCycles3 = audioObject3.optInt("CycleTimes", 0);
                            this.audioDelay3 = audioObject3.optInt("Delay", 0);
                            this.audioEnabled3 = audioObject3.optBoolean("Enable", false);
                        } else {
                            this.audioCycles3 = this.audioDelay3 = 0;
                            this.audioFile3 = null;
                            this.audioEnabled3 = false;
                        }
                    } else {
                        this.audioCycles3 = audioDelay3 = 0;
                        this.audioFile3 = null;
                        this.audioEnabled3 = false;
                    }
                } else {
                    this.hasThirdAudioLink = false;
                    this.audioFile1 = this.audioFile2 = this.audioFile3 = null;
                    this.audioCycles1 = this.audioCycles2 = this.audioCycles3 = 0;
                    this.audioDelay1 = this.audioDelay2 = this.audioDelay3 = 0;
                    this.audioEnabled3 = this.audioEnabled2 = this.audioEnabled1 = false;
                }
            } catch (JSONException ex) {
                // Wrapping keeps a malformed table from reaching callers as a checked exception.
                throw new IllegalArgumentException("json is invalid", ex);
            }
        }
        // The alarm-out and PTZ values below come from the motion struct whether or not the JSON
        // was given.
        this.alarmOutLatch = motionInfo.stuEventHandler.nAlarmOutLatch;
        this.alarmOutEnabled = motionInfo.stuEventHandler.bAlarmOutEn;

        this.alarmOutLinked = motionInfo.stuEventHandler.abAlarmOutEn && this.hasAudioLink;
        this.ptzLinkSupported = ptzType == PTZType.PRESETPOINT || ptzType == PTZType.TOUR;
        this.ptzLinkEnabled = motionInfo.stuEventHandler.bPtzLinkEn;
        // Only element 0 of stuPtzLinkEx is read, so that array must hold at least one entry.
        this.ptzType = motionInfo.stuEventHandler.stuPtzLinkEx[0].emType;
        this.ptzParam = motionInfo.stuEventHandler.stuPtzLinkEx[0].nParam1;

        this.motionInfo = motionInfo;
        this.recordInfo = recordInfo;

        this.motionEnabled = motionInfo.bEnable;
        this.beepEnabled = motionInfo.stuEventHandler.bBeepEnable;
        this.messageEnabled = motionInfo.stuEventHandler.bMessageEnable;
        this.mailEnabled = motionInfo.stuEventHandler.bMailEnable;
        this.logEnabled = motionInfo.stuEventHandler.bLogEnable;
        this.snapshotEnabled = motionInfo.stuEventHandler.bSnapshotEn;
        this.recordEnabled = motionInfo.stuEventHandler.bRecordEnable;
        this.recordLatch = motionInfo.stuEventHandler.nRecordLatch;
        this.preRecordTime = recordInfo.nPreRecTime;
        this.eventLatch = motionInfo.stuEventHandler.nEventLatch;
        this.streamType = recordInfo.nStreamType;

        this.regionColumns = regionColumns;
        this.regionRows = regionRows;

        // Each region copies mask, sensitivity and threshold from the struct's first nRegionCount
        // entries.
        regions = new RegionsDataSet(motionInfo.nRegionCount,  regionRows,  regionColumns);
        for (int idx = 0; idx < motionInfo.nRegionCount; idx++) {
            regions.setMask(idx, motionInfo.stuRegion[idx].byRegion);
            regions.setSensitivity(idx, motionInfo.stuRegion[idx].nSenseLevel);
            regions.setThreshold(idx, motionInfo.stuRegion[idx].nThreshold);
        }

        // The edited set is copied after the read set is filled, so both start with equal values.
        editedRegions = new RegionsDataSet(regions);

        schedules = new SchedulesDataSet[7];
        editedSchedules = new SchedulesDataSet[7];
        // Each edited schedule is built from its read twin, so the two start out equal.
        for (int day = 0; day < 7; day++) {
            schedules[day] = new SchedulesDataSet(motionInfo.stuTimeSection[day]);
            editedSchedules[day] = new SchedulesDataSet(schedules[day]);
        }
    }

    /**
     * Reports whether any widget or edited set differs from the values read at construction;
     * equalsRegions returns true on a difference despite its name. The audio and light switches
     * are compared here even when no audio link or light config exists, in which case the stored
     * flags are false.
     */
    public boolean hasChanged(@NonNull IpcMotionFragment frag) {
        // For the stream button, a Boolean tag of true stands for stream type 0, and the current
        // state (streamType == 0) is passed as the default for the tag.
        return frag.motionSwitch.isChecked() != isMotionEnabled()
                || frag.buzzerSwitch.isChecked() != isBeepEnabled()
                || frag.uploadSwitch.isChecked() != isMessageEnabled()
                || frag.emailSwitch.isChecked() != isMailEnabled()
                || frag.logEntrySwitch.isChecked() != isLogEnabled()
                || frag.snapshotSwitch.isChecked() != isSnapshotEnabled()
                || frag.alarmOutSwitch.isChecked() != isAlarmOutEnabled()
                || frag.audioFile1Switch.isChecked() != isAudioEnabled1()
                || frag.audioFile2Switch.isChecked() != isAudioEnabled2()
                || frag.audioFileSirenSwitch.isChecked() != isAudioEnabled3()
                || frag.whiteLightSwitch.isChecked() != isLightEnabled()
                || frag.recordSwitch.isChecked() != isRecordEnabled()
                || frag.recordLatchPicker.getValue() != getRecordLatch()
                || frag.preAlarmPicker.getValue() != getPreRecordTime()
                || frag.intervalPicker.getValue() != getEventLatch()
                || MiscUtil.GetValueOrDefault((Boolean)frag.recordStreamButton.getTag(), (getStreamType() == 0)) != (getStreamType() == 0)
                || equalsRegions(frag) ;
    }

    /**
     * Checks regions cell by cell, then schedules, alarm-out latch, PTZ link, audio slots and
     * light, returning true at the first difference and false only when all match.
     */
    private boolean equalsRegions(@NonNull IpcMotionFragment frag)
    {
        // Loops over the read set's region count and assumes the edited set has at least that many
        // regions, each with a regionRows × regionColumns mask.
        for (int idx = 0; idx < regions.getRegionCount(); idx++) {
            if (editedRegions.getThreshold(idx) != regions.getThreshold(idx))
                return true;
            if (editedRegions.getSensitivity(idx) != regions.getSensitivity(idx))
                return true;
            byte[][] maskData1 = regions.getMask(idx);
            byte[][] maskData2 = editedRegions.getMask(idx);
            for (int y = 0; y < regionRows; y++) {
                for (int x = 0; x < regionColumns; x++) {
                    if (maskData1[y][x] != maskData2[y][x])
                        return true;
                }
            }
        }

        for (int day = 0; day < 7; day++) {
            if (editedSchedules[day].hasChanged(schedules[day]))
                return true;
        }

        // The latch picker is only compared when alarm-out is linked, matching applyMotionInfo,
        // which writes it only then.
        if (isAlarmOutLinked() && frag.alarmOutLatchPicker.getValue() != getAlarmOutLatch())
            return true;

        // The spinner index equals the PTZType value, and the index spinner is zero-based while
        // nParam1 is one-based. Example: stored type 1 with param 3, spinner index 1 and preset
        // index 2 gives no change. A stored type 2 with the link off and NONE selected is not a
        // change, because the third clause fails; a stored type above TOUR with NONE selected
        // fails the fourth clause.
        if (isPtzLinkSupported()
            && ((frag.ptzTypeSpinner.getSelectedIndex() != getPtzType() || frag.ptzTypeSpinner.getSelectedIndex() != PTZType.NONE.value && frag.ptzIndexSpinner.getSelectedIndex() + 1 != getPtzParam()))
            && (isPtzLinkEnabled() || frag.ptzTypeSpinner.getSelectedIndex() != PTZType.NONE.value)
            && (getPtzType() <= PTZType.TOUR.value || frag.ptzTypeSpinner.getSelectedIndex() != PTZType.NONE.value))
            return true;

        // File, delay and cycles of a slot are compared only when that slot was enabled on load;
        // otherwise only its switch counts.
        if (hasAudioLinkFlag()) {
            if (frag.audioFile1Switch.isChecked() != isAudioEnabled1())
                return true;
            if (isAudioEnabled1()) {
                Object obj = frag.audioFile1Spinner.getSelectedItem();
                // A spinner item that is not a DahuaAudioFile always counts as a change; files are
                // matched through AudioFileEquality rather than by reference.
                if (!(obj instanceof DahuaAudioFile) || !AudioFileEquality.isSameAudioFile(getAudioFile1(), (DahuaAudioFile)obj) || getAudioDelay1() != frag.audioFile1DelayPicker.getValue() || getAudioCycles1() != frag.audioFile1CyclesPicker.getValue())
                    return true;
            }

            if (frag.audioFile2Switch.isChecked() != isAudioEnabled2())
                return true;
            if (isAudioEnabled2()) {
                Object obj = frag.audioFile2Spinner.getSelectedItem();
                if (!(obj instanceof DahuaAudioFile) || !AudioFileEquality.isSameAudioFile(getAudioFile2(), (DahuaAudioFile)obj) || getAudioDelay2() != frag.audioFile2DelayPicker.getValue() || getAudioCycles2() != frag.audioFile2CyclesPicker.getValue())
                    return true;
            }

            // The siren slot takes part only when the table held a third audio entry.
            if (hasThirdAudio()) {
                if (frag.audioFileSirenSwitch.isChecked() != isAudioEnabled3())
                    return true;
                if (isAudioEnabled3()) {
                    Object obj = frag.sirenSpinner.getSelectedItem();
                    if (!(obj instanceof DahuaAudioFile) || !AudioFileEquality.isSameAudioFile(getAudioFile3(), (DahuaAudioFile)obj) || getAudioDelay3() != frag.sirenDelayPicker.getValue() || getAudioCycles3() != frag.sirenCyclesPicker.getValue())
                        return true;
                }
            }
        }

        // Light widgets are ignored unless delay, duration and mode were all present.
        if (isLightConfigured()) {
            if (frag.whiteLightSwitch.isChecked() != isLightEnabled())
                return true;
            if (isLightEnabled()) {
                Object obj = frag.lightModeSpinner.getSelectedItem();
                // The reference comparison works because LightMode constants are singletons; raw
                // mode 0 compares as On and any other value as Blinking.
                if (!(obj instanceof LightMode) || getLightMode() != obj || getLightDelay() != frag.whiteLightDelayPicker.getValue() || getLightDuration() != frag.whiteLightDurationPicker.getValue())
                    return true;
            }
        }
        return false;
    }

    @Nullable
    public JSONObject toJson(@NonNull IpcMotionFragment frag) {
        // Returning null here also guards the jsonTable dereference below, since jsonTable is null
        // only when both flags are false.
        if (!hasAudioLinkFlag() && !isLightConfigured())
            return null;
        try {
            // The string round trip gives a separate copy, so jsonTable keeps the loaded values
            // and keys this method does not touch are carried over.
            JSONObject json = new JSONObject(jsonTable.toString());
            if (isLightConfigured()) {
                // In array shape only index 0 of each array is replaced, so the remaining elements
                // stay as loaded.
                if (lightDelayIsArray) {
                    json.getJSONArray("LightDelay").put(0, frag.whiteLightDelayPicker.getValue());
                    json.getJSONArray("LightDuration").put(0, frag.whiteLightDurationPicker.getValue());
                    json.getJSONArray("LightEnable").put(0, frag.whiteLightSwitch.isChecked());
                    // Mode is written as the spinner index, so the spinner order must match the
                    // raw mode numbers, where 0 means On.
                    json.getJSONArray("Mode").put(0, frag.lightModeSpinner.getSelectedIndex());
                } else {
                    json.put("LightDelay", frag.whiteLightDelayPicker.getValue());
                    json.put("LightDuration", frag.whiteLightDurationPicker.getValue());
                    json.put("LightEnable", frag.whiteLightSwitch.isChecked());
                    json.put("Mode", frag.lightModeSpinner.getSelectedIndex());
                }
            }
            // Each slot is rebuilt as a new object, so keys of the loaded entry beyond these four
            // are dropped; AudioPath is omitted when no DahuaAudioFile is selected, and values are
            // written whether or not the slot is switched on.
            if (hasAudioLink) {
                JSONArray audioJsonArray = json.getJSONArray("MotionAudioLink");
                JSONObject audioJsonObject1 = new JSONObject();
                Object obj = frag.audioFile1Spinner.getSelectedItem();
                if (obj instanceof DahuaAudioFile)
                    audioJsonObject1.put("AudioPath", ((DahuaAudioFile) obj).getName());
                audioJsonObject1.put("CycleTimes", frag.audioFile1CyclesPicker.getValue());
                audioJsonObject1.put("Delay", frag.audioFile1DelayPicker.getValue());
                audioJsonObject1.put("Enable", frag.audioFile1Switch.isChecked());
                audioJsonArray.put(0, audioJsonObject1);
                JSONObject audioJsonObject2 = new JSONObject();
                obj = frag.audioFile2Spinner.getSelectedItem();
                if (obj instanceof DahuaAudioFile)
                    audioJsonObject2.put("AudioPath", ((DahuaAudioFile) obj).getName());
                audioJsonObject2.put("CycleTimes", frag.audioFile2CyclesPicker.getValue());
                audioJsonObject2.put("Delay", frag.audioFile2DelayPicker.getValue());
                audioJsonObject2.put("Enable", frag.audioFile2Switch.isChecked());
                audioJsonArray.put(1, audioJsonObject2);
                if (hasThirdAudioLink) {
                    JSONObject audioJsonObject3 = new JSONObject();
                    obj = frag.sirenSpinner.getSelectedItem();
                    if (obj instanceof DahuaAudioFile)
                        audioJsonObject3.put("AudioPath", ((DahuaAudioFile) obj).getName());
                    audioJsonObject3.put("CycleTimes", frag.sirenCyclesPicker.getValue());
                    audioJsonObject3.put("Delay", frag.sirenDelayPicker.getValue());
                    audioJsonObject3.put("Enable", frag.audioFileSirenSwitch.isChecked());
                    audioJsonArray.put(2, audioJsonObject3);
                }
                json.put("MotionAudioLink", audioJsonArray);
            }
            return json;
        } catch (JSONException ignore) {
            return null;
        }
    }

    /**
     * Copies the widget values and edited sets into the motion struct and returns that same
     * struct. The read-time fields are left alone, so hasChanged still compares against the values
     * loaded at construction.
     */
    public CFG_MOTION_INFO applyMotionInfo(@NonNull IpcMotionFragment frag) {
        motionInfo.bEnable = frag.motionSwitch.isChecked();
        motionInfo.stuEventHandler.bBeepEnable = frag.buzzerSwitch.isChecked();
        motionInfo.stuEventHandler.bMessageEnable = frag.uploadSwitch.isChecked();
        motionInfo.stuEventHandler.bMailEnable = frag.emailSwitch.isChecked();
        motionInfo.stuEventHandler.bLogEnable = frag.logEntrySwitch.isChecked();
        motionInfo.stuEventHandler.bSnapshotEn = frag.snapshotSwitch.isChecked();
        motionInfo.stuEventHandler.bRecordEnable = frag.recordSwitch.isChecked();
        motionInfo.stuEventHandler.nRecordLatch = frag.recordLatchPicker.getValue();
        motionInfo.stuEventHandler.nEventLatch = frag.intervalPicker.getValue();
        // Without an alarm-out link, both the alarm-out latch and the enable flag keep their
        // loaded values.
        if (isAlarmOutLinked()) {
            motionInfo.stuEventHandler.nAlarmOutLatch = frag.alarmOutLatchPicker.getValue();
            motionInfo.stuEventHandler.bAlarmOutEn = frag.alarmOutSwitch.isChecked();
        }
        if (isPtzLinkSupported()) {
            // Choosing a type above NONE forces the link on, while NONE keeps the stored flag, so
            // this never switches an enabled link off.
            if (frag.ptzTypeSpinner.getSelectedIndex() > PTZType.NONE.value)
                motionInfo.stuEventHandler.bPtzLinkEn = true;
            else
                motionInfo.stuEventHandler.bPtzLinkEn = isPtzLinkEnabled();
            // Apply the selected link, otherwise keep the stored one
            if ((isPtzLinkEnabled() && getPtzType() <= PTZType.TOUR.value && getPtzType() != PTZType.NONE.value) || frag.ptzTypeSpinner.getSelectedIndex() != PTZType.NONE.value) {
                // Example: link enabled with stored type 1 and NONE selected writes type 0 with
                // parameter index+1; with a stored type of 3 and NONE selected, the else branch
                // keeps type 3 and its parameter.
                motionInfo.stuEventHandler.stuPtzLinkEx[0].emType = frag.ptzTypeSpinner.getSelectedIndex();
                motionInfo.stuEventHandler.stuPtzLinkEx[0].nParam1 = frag.ptzIndexSpinner.getSelectedIndex() + 1;
            } else {
                motionInfo.stuEventHandler.stuPtzLinkEx[0].emType = getPtzType();
                motionInfo.stuEventHandler.stuPtzLinkEx[0].nParam1 = getPtzParam();
            }
        }
        // Each row copies regionColumns bytes, so the struct's mask rows must be at least that
        // wide.
        for (int idx = 0; idx < regions.getRegionCount(); idx++) {
            motionInfo.stuRegion[idx].nSenseLevel = editedRegions.getSensitivity(idx);
            motionInfo.stuRegion[idx].nThreshold = editedRegions.getThreshold(idx);
            byte[][] emMask = editedRegions.getMask(idx);
            for (int y = 0; y < regionRows; y++) {
                System.arraycopy(emMask[y], 0, motionInfo.stuRegion[idx].byRegion[y], 0, regionColumns);
            }
        }
        for (int day = 0; day < 7; day++) {
            CFG_TIME_SECTION[] emSchedule = motionInfo.stuTimeSection[day];
            // Six time sections per day are written, and a section's dwRecordMask is 1 when
            // enabled and 0 otherwise.
            for (int idx = 0; idx < 6; idx++) {
                emSchedule[idx].dwRecordMask = editedSchedules[day].getEnabled(idx) ? 1 : 0;
                if (emSchedule[idx].dwRecordMask == 1) {
                    emSchedule[idx].nBeginHour = editedSchedules[day].getStartHour(idx);
                    emSchedule[idx].nBeginMin = editedSchedules[day].getStartMin(idx);
                    emSchedule[idx].nBeginSec = 0;
                    int endHour = editedSchedules[day].getEndHour(idx);
                    int endMin = editedSchedules[day].getEndMin(idx);
                    // An end of 00:00 means midnight at the end of the day and is treated as
                    // 24:00.
                    if (endHour == 0 && endMin == 0)
                    {
                        endHour = 24;
                        endMin = 0;
                    }
                    // The struct cannot hold 24:00, so it is stored as 23:59:59. Example:
                    // 08:00–00:00 becomes 08:00:00–23:59:59, while 08:00–17:30 keeps 17:30:00.
                    if (endHour == 24 && endMin == 0)
                    {
                        emSchedule[idx].nEndHour = 23;
                        emSchedule[idx].nEndMin = 59;
                        emSchedule[idx].nEndSec = 59;
                    }
                    else
                    {
                        emSchedule[idx].nEndHour = editedSchedules[day].getEndHour(idx);
                        emSchedule[idx].nEndMin = editedSchedules[day].getEndMin(idx);
                        emSchedule[idx].nEndSec = 0;
                    }
                } else {
                    // A disabled section is reset to the full-day span 00:00:00–23:59:59.
                    emSchedule[idx].nBeginHour = 0;
                    emSchedule[idx].nBeginMin = 0;
                    emSchedule[idx].nBeginSec = 0;
                    emSchedule[idx].nEndHour = 23;
                    emSchedule[idx].nEndMin = 59;
                    emSchedule[idx].nEndSec = 59;
                }
            }
        }
        return motionInfo;
    }

    /**
     * Writes the pre-record time unconditionally and returns the struct given to the constructor.
     */
    public CFG_RECORD_INFO applyRecordInfo(@NonNull IpcMotionFragment frag) {
        recordInfo.nPreRecTime = frag.preAlarmPicker.getValue();
        // Stream type changes only when the button exists and has a tag: a tag of true gives 0,
        // any other value gives 1.
        if (frag.recordStreamButton != null && frag.recordStreamButton.getTag() != null)
            recordInfo.nStreamType = MiscUtil.GetValueOrDefault((Boolean)frag.recordStreamButton.getTag(), recordInfo.nStreamType == 0) ? 0 : 1;
        return recordInfo;
    }

    public boolean hasAudioLinkFlag() { return hasAudioLink; }
    public boolean isAlarmOutLinked() {
        return alarmOutLinked;
    }
    /**
     * Maps raw mode 0 to On and every other value, including the -1 sentinel, to Blinking.
     */
    public LightMode getLightMode() {
        return lightMode == 0 ? LightMode.On : LightMode.Blinking;
    }
    public int getLightDelay() { return lightDelay; }
    public boolean isPtzLinkSupported() { return ptzLinkSupported; }
    public boolean isBeepEnabled() {
        return beepEnabled;
    }
    public boolean isMessageEnabled() { return messageEnabled; }
    public boolean isMailEnabled() {
        return mailEnabled;
    }
    public boolean isMotionEnabled() {
        return motionEnabled;
    }
    public boolean hasThirdAudio() {
        return hasThirdAudioLink;
    }
    public boolean isLogEnabled() {
        return logEnabled;
    }
    public boolean isPtzLinkEnabled() {
        return ptzLinkEnabled;
    }
    public boolean isRecordEnabled()
    {
        return recordEnabled;
    }
    public boolean isSnapshotEnabled() {
        return snapshotEnabled;
    }
    public boolean isLightEnabled() {
        return lightEnabled;
    }
    public boolean isAlarmOutEnabled() { return alarmOutEnabled; }
    public int getRegionCount() { return regions.getRegionCount(); }
    public int getAlarmOutLatch() { return alarmOutLatch; }
    public int getAudioCycles1() { return audioCycles1; }
    public int getAudioDelay1() { return audioDelay1; }
    public int getAudioCycles2() { return audioCycles2; }
    public int getAudioDelay2() { return audioDelay2; }
    public boolean isAudioEnabled1() {
        return audioEnabled1;
    }
    public boolean isAudioEnabled2() {
        return audioEnabled2;
    }
    public boolean isAudioEnabled3() {
        return audioEnabled3;
    }
    @Nullable
    public DahuaAudioFile getAudioFile1() {
        return audioFile1;
    }
    @Nullable
    public DahuaAudioFile getAudioFile2() {
        return audioFile2;
    }
    @Nullable
    public DahuaAudioFile getAudioFile3() {
        return audioFile3;
    }
    /**
     * Null when the constructor got no audio list.
     */
    public ReadOnlyCollection<DahuaAudioFile> getAudioFiles() {
        return audioFiles;
    }
    public int getAudioCycles3() {
        return audioCycles3;
    }
    public int getAudioDelay3() {
        return audioDelay3;
    }
    public int getPtzParam() {
        return ptzParam;
    }
    public int getPtzType() {
        return ptzType;
    }
    public int getEventLatch() {
        return eventLatch;
    }
    public int getRecordLatch() {
        return recordLatch;
    }
    public int getPreRecordTime() {
        return preRecordTime;
    }
    public boolean isLightConfigured() {
        return lightConfigured;
    }
    /**
     * Returns the live edited set, so changes made through it are the ones hasChanged detects and
     * applyMotionInfo writes.
     */
    public RegionsDataSet getEditedRegions() {
        return editedRegions;
    }
    /**
     * Returns the array of live edited schedules, one per day index 0–6.
     */
    public SchedulesDataSet[] getEditedSchedules() {
        return editedSchedules;
    }

    public int getStreamType() { return streamType; }
    public int getLightDuration() { return lightDuration; }

    /**
     * The value of each constant is compared with both the PTZ type spinner's index and the
     * struct's emType number, so the order must match the spinner.
     */
    public enum PTZType {
        NONE(0),
        PRESETPOINT(1),
        TOUR(2);

        public final int value;

        private PTZType(int value) {
            this.value = value;
        }

        @NonNull
        @Override
        public String toString() {
            switch (this) {
                case PRESETPOINT:
                    return Strings.Get(R.string.preset_position);
                case TOUR:
                    return Strings.Get(R.string.tour);
                // NONE and any unmatched constant share the "none" label.
                case NONE:
                default:
                    return Strings.Get(R.string.none_string);
            }
        }
    }
}
