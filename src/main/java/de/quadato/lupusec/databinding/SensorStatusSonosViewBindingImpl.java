/*
 * Binds a music-player sensor status layout to three variables: a sensor-data object, a provider
 * and an ObservableInt tracking value. Setters and property-change callbacks OR bits into
 * mDirtyFlags and request a rebind. executeBindings then takes a snapshot of the flags, clears
 * them, computes only the values whose input bits are set, and writes them into the views. The
 * current music title is registered in observer slot 2 during each bind, so changes to the title
 * also mark bits. invalidateAll sets bit 15, which each view-update mask contains, so it forces a
 * full refresh.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.Strings;
import de.quadato.common.core.adapter.sensor.MusicTitle;
import de.quadato.common.core.adapter.sensor.PlayState;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.XTDefaultBindingAdapters;

import java.util.Locale;

/**
 * Holds no state of its own beyond mDirtyFlags and the root view; the bound variables and view
 * fields live in the superclass.
 */
public class SensorStatusSonosViewBindingImpl extends SensorStatusSonosViewBinding  {

    /**
     * Null because the layout includes no other layouts.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps layout ids of views that have no bound expressions to their slots in the bindings
     * array, so mapBindings still places them there.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 16 and 17 are then passed to the superclass as its two LinearLayout fields.
        sViewsWithIds.put(R.id.miniBar, 16);
        sViewsWithIds.put(R.id.sonos_buttons_layout, 17);
    }
    /**
     * The layout root, found at slot 0 of the bindings array.
     */
    @NonNull
    public final android.widget.RelativeLayout mboundView0;

    public SensorStatusSonosViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills an 18-entry array indexed by slot;
        // the other constructor unpacks that array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    public SensorStatusSonosViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observed local slots, matching the slot ids 0 to 3 used with
        // updateRegistration below.
        super(bindingComponent, root, 4
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[10]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[14]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[13]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[12]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[11]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[17]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[15]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            , (de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar) bindings[5]
            );
        // The buttons keep these fixed string tags. Each other bound view has its tag cleared to
        // null.
        this.imbPlaylist.setTag("Select");
        this.imbSonosNext.setTag("Next");
        this.imbSonosPause.setTag("Pause");
        this.imbSonosPlay.setTag("Play");
        this.imbSonosPrevious.setTag("Previous");
        this.imgCover.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtActive.setTag(null);
        this.txtAlbum.setTag(null);
        this.txtArea.setTag(null);
        this.txtCreator.setTag(null);
        this.txtName.setTag(null);
        this.txtTitleDetail.setTag(null);
        this.txtVolume.setTag(null);
        this.txtZone.setTag(null);
        this.vsbVolume.setTag(null);
        // Links the root view to this binding before the first bind is scheduled.
        setRootTag(root);
        // Schedules the first full bind, so views get values even if no variable is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any pending bits are replaced by bit 15 alone.
                // Because bit 15 is in each computation and view-update mask, every value is
                // recomputed anyway.
                mDirtyFlags = 0x8000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that every writer of mDirtyFlags takes.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches on the variable id. Any other id returns false and changes nothing. A value of
     * the wrong type fails at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (167 == variableId) {
            setSensorData((de.quadato.lupusec.core.ISensorData) variable);
        }
        else if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else if (211 == variableId) {
            setTrackingValue((androidx.databinding.ObservableInt) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData) {
        // Moves the slot 0 listener from the old object to this one, so slot 0 callbacks in
        // onFieldChange refer to the current sensor data. Then bit 0 is marked and a rebind is
        // requested.
        updateRegistration(0, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        // Slot 1 observes the provider, and bit 1 marks it as replaced.
        updateRegistration(1, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    @Override
    public void setTrackingValue(@Nullable androidx.databinding.ObservableInt TrackingValue) {
        // Slot 3 observes the tracking value. Slot 2 is never set here; executeBindings registers
        // the title in that slot.
        updateRegistration(3, TrackingValue);
        this.mTrackingValue = TrackingValue;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(211);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change callback by observer slot. A true result means a dirty bit was set and a
        // rebind is needed.
        switch (localFieldId) {
            case 0 :
                return handleSensorDataChange((de.quadato.lupusec.core.ISensorData) object, fieldId);
            case 1 :
                return handleProviderChange((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 2 :
                return handleMusicTitleChange((de.quadato.common.core.adapter.sensor.CurrentMusicTitle) object, fieldId);
            case 3 :
                return handleTrackingValueChange((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 means the whole object changed, so it marks the same bit as replacing the
     * variable. Each other listed id marks one bit. Id 205 marks bit 2, the title bit, so the
     * title is re-read and re-registered. Unlisted ids return false and cause no rebind.
     */
    public final boolean handleSensorDataChange(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 51) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 193) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 228) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 222) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 205) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 186) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 144) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Any provider change marks bit 1 or bit 11. Both are in the masks that recompute the error
     * flag.
     */
    public final boolean handleProviderChange(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * A change of the whole title marks bit 2. The other ids mark bits 12, 13 and 14, which belong
     * to the title-detail, album and creator text masks (0x9005, 0xa005 and 0xc005).
     */
    public final boolean handleMusicTitleChange(de.quadato.common.core.adapter.sensor.CurrentMusicTitle MusicTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 205) {
            synchronized(this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 38) {
            synchronized(this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only a whole-value change is reported for an ObservableInt, and it marks bit 3.
     */
    public final boolean handleTrackingValueChange(androidx.databinding.ObservableInt TrackingValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Copying and clearing the flags under the lock means a change that arrives during this
        // pass sets fresh bits and triggers another pass, rather than being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ISensorData sensorData = this.mSensorData;
        SensorDataProvider provider = this.mProvider;
        ObservableInt trackingValue = this.mTrackingValue;

        String areaText;
        boolean titleMissing;
        boolean hasSensorData;
        boolean notPaused;
        String zoneText;
        PlayState playstate;
        boolean hasTitle;
        MusicTitle title;
        String displayedName;
        // 0xf4f5 covers bits 0, 2, 4, 5, 6, 7, 10, 12, 13, 14 and 15, which are every input bit
        // that reads from sensorData.
        if ((dirtyFlags & 0xf4f5L) != 0) {
            // With no sensor data the area shows as "0", because String.valueOf is given the
            // literal 0.
            areaText = ((dirtyFlags & 0x8081L) != 0) ? String.valueOf(sensorData != null ? sensorData.getArea() : 0) : null;
            if ((dirtyFlags & 0x8011L) != 0 && sensorData != null) {
                displayedName = sensorData.getDisplayedName();
            }
            else {
                displayedName = null;
            }
            if ((dirtyFlags & 0xf005L) != 0) {
                // The title is read and its observer moved to it, so that later changes inside the
                // title object set bits through handleMusicTitleChange.
                title = (sensorData != null) ? sensorData.getTitle() : null;
                updateRegistration(2, title);
                hasTitle = (dirtyFlags & 0x8005L) != 0 && title != null;
                titleMissing = title == null;
                if ((dirtyFlags & 0x9005L) != 0) {
                    // Bits above 15 are never set by callbacks. Within this pass they record which
                    // branch a condition took, so later steps compute only what that branch needs.
                    // Here a present title sets bit 22, which later gates title.getTitle().
                    dirtyFlags |= titleMissing ? 0x800000L : 0x400000L;
                }
                if ((dirtyFlags & 0xc005L) != 0) {
                    dirtyFlags |= titleMissing ? 0x20000000L : 0x10000000L;
                }
                if ((dirtyFlags & 0xa005L) != 0) {
                    dirtyFlags |= titleMissing ? 0x80000000L : 0x40000000L;
                }
            }
            else {
                title = null;
                hasTitle = false;
                titleMissing = false;
            }
            if ((dirtyFlags & 0x8021L) != 0) {
                hasSensorData = sensorData != null;
                // Bit 39 is set when sensor data is present, and it gates reading the status
                // string further down.
                dirtyFlags |= hasSensorData ? 0x8000000000L : 0x4000000000L;
            }
            else {
                hasSensorData = false;
            }
            if ((dirtyFlags & 0x8401L) != 0) {
                playstate = (sensorData != null) ? sensorData.getPlaystate() : null;
                // A null sensor data or a null play state counts as not paused, so the pause
                // button stays visible.
                notPaused = playstate != PlayState.Paused;
            }
            else {
                playstate = null;
                notPaused = false;
            }
            if ((dirtyFlags & 0x8041L) != 0) {
                zoneText = String.valueOf(sensorData != null ? sensorData.getZone() : 0);
            }
            else {
                zoneText = null;
            }
        }
        else {
            areaText = null;
            displayedName = null;
            title = null;
            playstate = null;
            notPaused = false;
            hasTitle = false;
            titleMissing = false;
            hasSensorData = false;
            zoneText = null;
        }

        boolean error;
        boolean notError;
        if ((dirtyFlags & 0x8f07L) != 0) {
            // A null provider counts as no error. No error sets bit 18, which leads to reading the
            // master flag. Bit 21 leads to recomputing hasTitle, and bit 25 leads to checking
            // whether the player is playing.
            error = (provider != null) ? provider.getError() : false;
            if ((dirtyFlags & 0x8a03L) != 0) {
                dirtyFlags |= error ? 0x80000L : 0x40000L;
            }
            notError = !error;
            if ((dirtyFlags & 0x8f07L) != 0) {
                dirtyFlags |= notError ? 0x200000L : 0x100000L;
            }
            if ((dirtyFlags & 0x8c03L) != 0) {
                dirtyFlags |= notError ? 0x2000000L : 0x1000000L;
            }
        }
        else {
            error = false;
            notError = false;
        }

        int trackingProgress;
        boolean notTracking;
        boolean showVolumeText;
        if ((dirtyFlags & 0x8109L) != 0) {
            // A null tracking value reads as 0, not -1. That case shows "0%" and sets the slider
            // to 0. Only -1 counts as not dragging.
            trackingProgress = (trackingValue != null) ? trackingValue.get() : 0;
            showVolumeText = (dirtyFlags & 0x8008L) != 0 && trackingProgress != -1;
            // -1 means the user is not dragging the volume bar
            notTracking = trackingProgress == -1;
            if ((dirtyFlags & 0x8008L) != 0) {
                dirtyFlags |= notTracking ? 0x8000000L : 0x4000000L;
            }
            if ((dirtyFlags & 0x8109L) != 0) {
                // Bit 41 is set only when not dragging, and it is the only path to reading the
                // sensor volume for the slider.
                dirtyFlags |= notTracking ? 0x20000000000L : 0x10000000000L;
            }
        }
        else {
            trackingProgress = 0;
            notTracking = false;
            showVolumeText = false;
        }

        String percentText;
        if ((dirtyFlags & 0x4000000L) != 0) {
            // Locale.US fixes the digits. A progress of 42 becomes "42%", because %% emits a
            // literal percent sign.
            percentText = String.format(Locale.US, "%d%%", trackingProgress);
        }
        else {
            percentText = null;
        }

        boolean sonosMaster;
        boolean volumeMissing;
        boolean notSonosMaster;
        String album;
        String titleText;
        String creator;
        boolean statusEmpty;
        String statusString;
        Integer volume;
        boolean notPlaying;
        // 0x28052640000 is the union of branch bits 18, 21, 22, 25, 28, 30, 39 and 41. This block
        // therefore runs only when an earlier branch asked for one of its values.
        if ((dirtyFlags & 0x28052640000L) != 0) {
            if ((dirtyFlags & 0x40000L) != 0) {
                sonosMaster = (sensorData != null) ? sensorData.getSonosMaster() : false;
                // Only computed when there is no error. errorOrNotMaster ignores it in the error
                // case.
                notSonosMaster = !sonosMaster;
            }
            else {
                sonosMaster = false;
                notSonosMaster = false;
            }
            if ((dirtyFlags & 0x8000000000L) != 0) {
                statusString = (sensorData != null) ? sensorData.getStatusString() : null;
                // A null status string is not treated as empty, so it is shown as null text rather
                // than replaced.
                statusEmpty = (statusString != null) ? statusString.isEmpty() : false;
                dirtyFlags |= statusEmpty ? 0x800000000L : 0x400000000L;
            }
            else {
                statusString = null;
                statusEmpty = false;
            }
            // With no sensor data this keeps the title from the earlier block, which is null in
            // that case.
            if ((dirtyFlags & 0x50600000L) != 0) {
                if (sensorData != null) {
                    title = sensorData.getTitle();
                }
                updateRegistration(2, title);
                titleText = ((dirtyFlags & 0x400000L) != 0 && title != null) ? title.getTitle() : null;
                album = ((dirtyFlags & 0x40000000L) != 0 && title != null) ? title.getAlbum() : null;
                creator = ((dirtyFlags & 0x10000000L) != 0 && title != null) ? title.getCreator() : null;
                // Recomputed without the 0x8005 gate. When only the provider changed, the earlier
                // block was skipped and left hasTitle false. Here it reflects the real title, so
                // notErrorWithTitle is correct.
                if ((dirtyFlags & 0x200000L) != 0) {
                    hasTitle = title != null;
                }
            }
            else {
                titleText = null;
                album = null;
                creator = null;
            }
            if ((dirtyFlags & 0x2000000L) != 0) {
                if (sensorData != null) {
                    playstate = sensorData.getPlaystate();
                }
                notPlaying = playstate != PlayState.Playing;
            }
            else {
                notPlaying = false;
            }
            if ((dirtyFlags & 0x20000000000L) != 0) {
                volume = (sensorData != null) ? sensorData.getVolume() : null;
                volumeMissing = volume == null;
                // A null volume sets bit 17. A present volume sets bit 16, which allows the volume
                // to be re-read further down.
                dirtyFlags |= volumeMissing ? 0x20000L : 0x10000L;
            }
            else {
                volumeMissing = false;
                volume = null;
            }
        }
        else {
            volume = null;
            notPlaying = false;
            notSonosMaster = false;
            titleText = null;
            album = null;
            statusString = null;
            statusEmpty = false;
            creator = null;
            sonosMaster = false;
            volumeMissing = false;
        }

        boolean errorOrNotMaster;
        if ((dirtyFlags & 0x8a03L) != 0) {
            // True on error, otherwise true when this player is not the master.
            errorOrNotMaster = error ? true : notSonosMaster;
        }
        else {
            errorOrNotMaster = false;
        }

        boolean notErrorWithTitle;
        if ((dirtyFlags & 0x8f07L) != 0) {
            // This single flag gates the transport controls and the slider thumb. Its branch bits
            // are 33 (re-read play state), 43 (re-read master flag) and 45 (re-read volume).
            notErrorWithTitle = notError ? hasTitle : false;
            if ((dirtyFlags & 0x8e07L) != 0) {
                dirtyFlags |= notErrorWithTitle ? 0x200000000L : 0x100000000L;
            }
            if ((dirtyFlags & 0x8a07L) != 0) {
                dirtyFlags |= notErrorWithTitle ? 0x80000000000L : 0x40000000000L;
            }
            if ((dirtyFlags & 0x8907L) != 0) {
                dirtyFlags |= notErrorWithTitle ? 0x200000000000L : 0x100000000000L;
            }
        }
        else {
            notErrorWithTitle = false;
        }

        // A missing title shows " - " in the title, creator and album texts.
        String titleDetailText = ((dirtyFlags & 0x9005L) != 0) ? (titleMissing ? " - " : titleText) : null;
        // Shows the play image only when there is no error and the player is not playing. For
        // example, an error gives false whatever the play state is.
        boolean showPlay = ((dirtyFlags & 0x8c03L) != 0) ? (notError ? notPlaying : false) : false;
        // While not dragging, the volume text is empty. While dragging, it shows the percentage.
        String volumeText = ((dirtyFlags & 0x8008L) != 0) ? (notTracking ? "" : percentText) : null;
        String creatorText = ((dirtyFlags & 0xc005L) != 0) ? (titleMissing ? " - " : creator) : null;
        String albumText = ((dirtyFlags & 0xa005L) != 0) ? (titleMissing ? " - " : album) : null;

        boolean hasVolume;
        // 0x280200010000 covers branch bits 16, 33, 43 and 45. These values are read only when
        // notErrorWithTitle or a present volume asked for them.
        if ((dirtyFlags & 0x280200010000L) != 0) {
            if ((dirtyFlags & 0x80000000000L) != 0 && sensorData != null) {
                sonosMaster = sensorData.getSonosMaster();
            }
            if ((dirtyFlags & 0x200000000L) != 0) {
                // With no sensor data this compares the earlier play state. That value is null, so
                // it counts as not playing.
                notPlaying = ((sensorData != null) ? sensorData.getPlaystate() : playstate) != PlayState.Playing;
            }
            if ((dirtyFlags & 0x200000010000L) != 0) {
                if (sensorData != null) {
                    volume = sensorData.getVolume();
                }
                // Requires bit 45, so the volume counts as present only when there is no error and
                // a title is present.
                hasVolume = (dirtyFlags & 0x200000000000L) != 0 && volume != null;
            }
            else {
                hasVolume = false;
            }
        }
        else {
            hasVolume = false;
        }

        if ((dirtyFlags & 0x8000000000L) != 0) {
            if (statusEmpty) {
                // An empty status is replaced by the sensor_active string resource.
                statusString = Strings.Get(R.string.sensor_active);
            }
        }
        else {
            statusString = null;
        }

        int volumeValue;
        // The volumeMissing check keeps a null volume from being unboxed; the value then falls
        // back to 0.
        if ((dirtyFlags & 0x20000000000L) != 0 && !volumeMissing) {
            volumeValue = volume;
        }
        else {
            volumeValue = 0;
        }

        if ((dirtyFlags & 0x8e07L) != 0) {
            // Not-playing is kept only when there is no error and a title is present. Bit 37 then
            // leads to reading the master flag for the play button.
            if (!notErrorWithTitle) {
                notPlaying = false;
            }
            dirtyFlags |= notPlaying ? 0x2000000000L : 0x1000000000L;
        }
        else {
            notPlaying = false;
        }

        // Empty text when there is no sensor data. Otherwise the status, or its replacement when
        // the status is empty.
        String activeText = ((dirtyFlags & 0x8021L) != 0) ? (hasSensorData ? statusString : "") : null;
        // The four non-play buttons are pressable only with no error, a title present and the
        // master flag set.
        boolean controlsPressable = ((dirtyFlags & 0x8a07L) != 0) ? (notErrorWithTitle ? sonosMaster : false) : false;
        // The thumb shows only with no error, a title present and a known volume.
        boolean showThumb = ((dirtyFlags & 0x8907L) != 0) ? (!notErrorWithTitle ? false : hasVolume) : false;
        // while the bar is not being dragged it shows the sensor volume
        int sliderValue = ((dirtyFlags & 0x8109L) != 0) ? (notTracking ? volumeValue : trackingProgress) : 0;
        // Reads the master flag fresh when bit 37 is set. Otherwise it uses the value computed
        // earlier.
        boolean master = ((dirtyFlags & 0x2000000000L) != 0 && sensorData != null) ? sensorData.getSonosMaster() : sonosMaster;
        // Play is pressable only when there is no error, a title is present, the player is not
        // playing and it is the master.
        boolean playPressable = ((dirtyFlags & 0x8e07L) != 0) ? (notPlaying ? master : false) : false;

        // Each view write uses the same mask as the values it needs, so a view is updated only
        // when one of its inputs changed or a full refresh is pending.
        if ((dirtyFlags & 0x8a07L) != 0) {
            ImageButton.SetPressable(this.imbPlaylist, controlsPressable);
            ImageButton.SetPressable(this.imbSonosNext, controlsPressable);
            ImageButton.SetPressable(this.imbSonosPause, controlsPressable);
            ImageButton.SetPressable(this.imbSonosPrevious, controlsPressable);
        }
        if ((dirtyFlags & 0x8802L) != 0) {
            // The pause and play buttons are left out here. Pause shows its first image without
            // this flag, and play uses showPlay instead.
            ImageButton.ShowImageDrawable(this.imbPlaylist, notError);
            ImageButton.ShowImageDrawable(this.imbSonosNext, notError);
            ImageButton.ShowImageDrawable(this.imbSonosPrevious, notError);
        }
        if ((dirtyFlags & 0x8a03L) != 0) {
            // All five buttons show their second image on error or when the player is not the
            // master.
            ImageButton.ShowImageDrawable2(this.imbPlaylist, errorOrNotMaster);
            ImageButton.ShowImageDrawable2(this.imbSonosNext, errorOrNotMaster);
            ImageButton.ShowImageDrawable2(this.imbSonosPause, errorOrNotMaster);
            ImageButton.ShowImageDrawable2(this.imbSonosPlay, errorOrNotMaster);
            ImageButton.ShowImageDrawable2(this.imbSonosPrevious, errorOrNotMaster);
        }
        if ((dirtyFlags & 0x8401L) != 0) {
            // Hides the pause button only when the play state is exactly Paused.
            DefaultBindingAdapters.SetVisibility(this.imbSonosPause, notPaused);
        }
        if ((dirtyFlags & 0x8e07L) != 0) {
            ImageButton.SetPressable(this.imbSonosPlay, playPressable);
        }
        if ((dirtyFlags & 0x8c03L) != 0) {
            ImageButton.ShowImageDrawable(this.imbSonosPlay, showPlay);
        }
        if ((dirtyFlags & 0x8005L) != 0) {
            // The cover follows the current title, possibly null. The slider is enabled only while
            // a title is present.
            XTDefaultBindingAdapters.SetAlbumCover(this.imgCover, title);
            this.vsbVolume.setEnabled(hasTitle);
        }
        if ((dirtyFlags & 0x8021L) != 0) {
            TextViewBindingAdapter.setText(this.txtActive, activeText);
        }
        if ((dirtyFlags & 0xa005L) != 0) {
            TextViewBindingAdapter.setText(this.txtAlbum, albumText);
        }
        if ((dirtyFlags & 0x8081L) != 0) {
            TextViewBindingAdapter.setText(this.txtArea, areaText);
        }
        if ((dirtyFlags & 0xc005L) != 0) {
            TextViewBindingAdapter.setText(this.txtCreator, creatorText);
        }
        if ((dirtyFlags & 0x8011L) != 0) {
            TextViewBindingAdapter.setText(this.txtName, displayedName);
        }
        if ((dirtyFlags & 0x9005L) != 0) {
            TextViewBindingAdapter.setText(this.txtTitleDetail, titleDetailText);
        }
        if ((dirtyFlags & 0x8008L) != 0) {
            TextViewBindingAdapter.setText(this.txtVolume, volumeText);
            // The volume label is visible only while the bar is being dragged, that is, when the
            // progress is not -1.
            DefaultBindingAdapters.SetVisibility(this.txtVolume, showVolumeText);
        }
        if ((dirtyFlags & 0x8041L) != 0) {
            TextViewBindingAdapter.setText(this.txtZone, zoneText);
        }
        if ((dirtyFlags & 0x8109L) != 0) {
            // A value of -1 from the tracking value never reaches the slider, because notTracking
            // substitutes the sensor volume.
            this.vsbVolume.setValue(sliderValue);
        }
        if ((dirtyFlags & 0x8907L) != 0) {
            // The thumb is updated whenever the error flag, the title or the volume inputs change.
            this.vsbVolume.setShowThumb(showThumb);
        }
    }
    // bits 0-3: sensorData, provider, music title, trackingValue; bit 15: rebind all
    public long mDirtyFlags = 0xffffffffffffffffL;
}
