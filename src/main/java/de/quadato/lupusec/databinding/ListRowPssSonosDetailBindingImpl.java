/*
 * Keeps a row with a cover image, a playlist button, a volume bar and three text views in step
 * with an ObservableInt tracking value, a sensor-data object, its provider and the music title
 * read from the sensor data. Setters and observed changes only set bits in mDirtyFlags and ask for
 * a rebind. executeBindings later takes and clears those bits, works out which values are stale
 * and writes only the views those bits reach. Observed objects sit in slots 0 to 3, and
 * onFieldChange turns a change in slot n with a property id into one dirty bit.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.core.adapter.sensor.CurrentMusicTitle;
import de.quadato.common.core.adapter.sensor.MusicTitle;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.XTDefaultBindingAdapters;
import de.quadato.lupusec.views.SliderView;
import de.quadato.lupusec.views.shutterbar.ShutterBar;

/**
 * Holds only the root layout and the dirty bits; the other views are fields of the superclass,
 * filled through its constructor.
 */
public class ListRowPssSonosDetailBindingImpl extends ListRowPssSonosDetailBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts. Views that have an id but no bound expression take slots
        // 7 to 9 of the bindings array, after the tagged views in slots 0 to 6.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(de.quadato.lupusec.R.id.titleLayout, 7);
        sViewsWithIds.put(de.quadato.lupusec.R.id.imbGotoSensorEdit, 8);
        sViewsWithIds.put(de.quadato.lupusec.R.id.separator, 9);
    }
    @NonNull
    public final android.widget.RelativeLayout mboundView0;

    public ListRowPssSonosDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 10-slot array from the layout's tagged views and from the ids in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public ListRowPssSonosDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observed slots, matching onFieldChange cases 0 to 3; each array
        // index selects the view for one superclass field.
        super(bindingComponent, root, 4
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[8]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[5]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[1]
            , (android.view.View) bindings[9]
            , (de.quadato.lupusec.views.shutterbar.ShutterBar) bindings[6]
            , (android.widget.RelativeLayout) bindings[7]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[4]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            );
        // The playlist button gets the tag "Select", while the other bound views and the root have
        // the lookup tags used by mapBindings cleared.
        this.imbPlaylist.setTag("Select");
        this.imgCover.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.shbVolume.setTag(null);
        this.txtAlbum.setTag(null);
        this.txtCreator.setTag(null);
        this.txtTitleDetail.setTag(null);
        // invalidateAll sets bit 0x400, which every input mask in executeBindings contains, so the
        // first pass writes every view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns instead of ORing because bit 0x400 alone already reaches every
                // input mask, so other pending bits would add nothing.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until executeBindings has taken and cleared the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id returns false, so the caller can tell this layout has no such variable; a
        // matching id casts the value, so a value of the wrong type throws ClassCastException.
        if (211 == variableId) {
            setTrackingValue((androidx.databinding.ObservableInt) variable);
        }
        else if (167 == variableId) {
            setSensorData((de.quadato.lupusec.core.ISensorData) variable);
        }
        else if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTrackingValue(@Nullable androidx.databinding.ObservableInt TrackingValue) {
        // updateRegistration moves the slot-0 observer to the new object, so its later changes
        // arrive as onFieldChange case 0; bit 0x1 makes the next pass redo the slider value.
        updateRegistration(0, TrackingValue);
        this.mTrackingValue = TrackingValue;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(211);
        super.requestRebind();
    }
    @Override
    public void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData) {
        // Slot 1 observes the sensor data, and bit 0x2 reruns everything that reads from it.
        updateRegistration(1, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        // Slot 2 observes the provider, and bit 0x4 reruns the error-driven views.
        updateRegistration(2, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Input bits are 0x1, 0x2 and 0x4 for replaced variables, 0x8 to 0x200 for single
        // properties, and 0x400 for invalidateAll. An unmatched slot or property returns false and
        // marks nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeTrackingValue((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeSensorData((de.quadato.lupusec.core.ISensorData) object, fieldId);
            case 2 :
                return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 3 :
                return onChangeSensorDataTitle((de.quadato.common.core.adapter.sensor.CurrentMusicTitle) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeTrackingValue(androidx.databinding.ObservableInt TrackingValue, int fieldId) {
        // BR._all means the whole object changed, so it sets the same bit as replacing the object.
        if (fieldId == de.quadato.lupusec.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSensorData(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        if (fieldId == de.quadato.lupusec.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 205) {
            // Properties 205, 186 and 222 get their own bits 0x8, 0x10 and 0x20, so only the views
            // that depend on each are rebound.
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 186) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 222) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == de.quadato.lupusec.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 64) {
            // Property 64 sets 0x40, which only the provider-error masks contain.
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSensorDataTitle(de.quadato.common.core.adapter.sensor.CurrentMusicTitle SensorDataTitle, int fieldId) {
        // A whole-title change shares bit 0x8 with sensor-data property 205, so both redo every
        // title-driven view.
        if (fieldId == de.quadato.lupusec.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 205) {
            // Properties 205, 4 and 38 set 0x80, 0x100 and 0x200, which reach only the title,
            // album and creator text respectively.
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 38) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the bits under the lock means a change that arrives during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Local copies keep the values fixed for the rest of this pass even if a setter replaces a
        // field meanwhile.
        androidx.databinding.ObservableInt trackingValue = mTrackingValue;
        de.quadato.lupusec.core.ISensorData sensorData = mSensorData;
        de.quadato.lupusec.core.SensorDataProvider provider = mProvider;

        // The pass runs in two stages. The first decides each condition and records the chosen
        // branch as a high bit (0x800 and up); the second fetches only the values those branches
        // need. 0x423 combines the tracking value, the sensor data, its property 222 and
        // invalidateAll.
        long trackingFlags = dirtyFlags & 0x423L;
        boolean trackingNone;
        int trackingValueGet;
        if (trackingFlags != 0) {
            if (trackingValue != null) {
                trackingValueGet = trackingValue.get();
            }
            else {
                trackingValueGet = 0;
            }
            // -1 means no tracking value is set, so the volume is shown instead
            trackingNone = (trackingValueGet == -1);
            if (trackingFlags != 0) {
                // For example, if get() returns 42, 0x200000 is set and the slider later shows 42;
                // if it returns -1, 0x400000 is set and the volume is read instead. A null
                // tracking value yields 0, so it does not count as -1 and the slider shows 0.
                if (trackingNone) {
                        dirtyFlags |= 0x400000L;
                }
                else {
                        dirtyFlags |= 0x200000L;
                }
            }
        }
        else {
            trackingValueGet = 0;
            trackingNone = false;
        }

        boolean sensorDataSonosMaster;
        de.quadato.common.core.adapter.sensor.MusicTitle sensorDataTitle;
        boolean sensorDataTitleIsNull;
        boolean sensorDataTitleNotNull;
        if ((dirtyFlags & 0x79aL) != 0) {
            // getSonosMaster is read here only under 0x412, that is, when the sensor data is
            // replaced, its property 186 changes, or on invalidateAll.
            if ((dirtyFlags & 0x412L) != 0 && sensorData != null) {
                sensorDataSonosMaster = sensorData.getSonosMaster();
            }
            else {
                sensorDataSonosMaster = false;
            }
            if ((dirtyFlags & 0x78aL) != 0) {
                if (sensorData != null) {
                    sensorDataTitle = sensorData.getTitle();
                }
                else {
                    sensorDataTitle = null;
                }
                // Re-registering slot 3 whenever the title is read moves the observer to whatever
                // title object the sensor data returns now.
                updateRegistration(3, sensorDataTitle);
                sensorDataTitleIsNull = (sensorDataTitle == null);
                // For each text view, whether the title is null picks a branch bit: creator
                // 0x40000 or 0x20000, album 0x100000 or 0x80000, title 0x4000000 or 0x2000000.
                if ((dirtyFlags & 0x60aL) != 0) {
                    if (sensorDataTitleIsNull) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
                if ((dirtyFlags & 0x50aL) != 0) {
                    if (sensorDataTitleIsNull) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }
                if ((dirtyFlags & 0x48aL) != 0) {
                    if (sensorDataTitleIsNull) {
                            dirtyFlags |= 0x4000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000000L;
                    }
                }
                // This is set here under 0x40a for the cover and volume bar, and recomputed below
                // when the no-error branch 0x10000 needs it for titleShown.
                sensorDataTitleNotNull = (dirtyFlags & 0x40aL) != 0 && sensorDataTitle != null;
            }
            else {
                sensorDataTitle = null;
                sensorDataTitleIsNull = false;
                sensorDataTitleNotNull = false;
            }
        }
        else {
            sensorDataTitle = null;
            sensorDataSonosMaster = false;
            sensorDataTitleIsNull = false;
            sensorDataTitleNotNull = false;
        }

        boolean providerError;
        boolean providerNoError;
        if ((dirtyFlags & 0x47eL) != 0) {
            if (provider != null) {
                // A null provider counts as no error.
                providerError = provider.getError();
            }
            else {
                providerError = false;
            }
            // 0x4000 (error) or 0x2000 (no error) decides how playlistDisabled is found; 0x10000
            // or 0x8000 then gates titleShown.
            if ((dirtyFlags & 0x456L) != 0) {
                    if (providerError) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
            }
            providerNoError = !providerError;
            if ((dirtyFlags & 0x47eL) != 0) {
                if (providerNoError) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
        }
        else {
            providerError = false;
            providerNoError = false;
        }

        boolean playlistDisabled;
        java.lang.String sensorDataTitleCreator;
        java.lang.String sensorDataTitleTitle;
        java.lang.String sensorDataTitleAlbum;
        java.lang.Integer sensorDataVolume;
        boolean sensorDataVolumeIsNull;
        // Second stage: the master flag, the title strings and the volume are read only when a
        // branch chosen above needs them.
        if ((dirtyFlags & 0x24b2000L) != 0) {
            if ((dirtyFlags & 0x2000L) != 0) {
                if (sensorData != null) {
                    sensorDataSonosMaster = sensorData.getSonosMaster();
                }
                // With no provider error, the button looks disabled exactly when getSonosMaster is
                // false; a null sensor data leaves the flag false, so the button looks disabled.
                playlistDisabled = !sensorDataSonosMaster;
            }
            else {
                playlistDisabled = false;
            }
            if ((dirtyFlags & 0x20b0000L) != 0) {
                if (sensorData != null) {
                    sensorDataTitle = sensorData.getTitle();
                }
                updateRegistration(3, sensorDataTitle);
                // Each string is fetched only when its non-null branch bit is set; otherwise it
                // stays null and is replaced by the placeholder below.
                sensorDataTitleCreator = (dirtyFlags & 0x20000L) != 0 && sensorDataTitle != null ? sensorDataTitle.getCreator() : null;
                if ((dirtyFlags & 0x10000L) != 0) {
                    sensorDataTitleNotNull = (sensorDataTitle != null);
                }
                sensorDataTitleTitle = (dirtyFlags & 0x2000000L) != 0 && sensorDataTitle != null ? sensorDataTitle.getTitle() : null;
                sensorDataTitleAlbum = (dirtyFlags & 0x80000L) != 0 && sensorDataTitle != null ? sensorDataTitle.getAlbum() : null;
            }
            else {
                sensorDataTitleCreator = null;
                sensorDataTitleAlbum = null;
                sensorDataTitleTitle = null;
            }
            long volumeFlags = dirtyFlags & 0x400000L;
            // The volume is read only on the -1 branch 0x400000; a null volume picks 0x1000, and
            // any other value picks 0x800.
            if (volumeFlags != 0) {
                if (sensorData != null) {
                    sensorDataVolume = sensorData.getVolume();
                }
                else {
                    sensorDataVolume = null;
                }
                sensorDataVolumeIsNull = (sensorDataVolume == null);
                if (volumeFlags != 0) {
                    dirtyFlags |= sensorDataVolumeIsNull ? 0x1000L : 0x800L;
                }
            }
            else {
                sensorDataVolume = null;
                sensorDataVolumeIsNull = false;
            }
        }
        else {
            sensorDataTitleCreator = null;
            sensorDataTitleAlbum = null;
            sensorDataVolume = null;
            sensorDataTitleTitle = null;
            playlistDisabled = false;
            sensorDataVolumeIsNull = false;
        }

        // the playlist button looks disabled on a provider error or when the speaker is not the master
        if ((dirtyFlags & 0x456L) != 0) {
            if (providerError) {
                playlistDisabled = true;
            }
        }
        else {
            // Outside mask 0x456 the value is never used, because ShowImageDrawable2 is skipped.
            playlistDisabled = false;
        }

        boolean titleShown;
        if ((dirtyFlags & 0x47eL) != 0) {
            // titleShown is true only with no provider error and a non-null title. For example, no
            // error and a present title give true, which picks 0x1000000 and 0x10000000.
            if (providerNoError) {
                titleShown = sensorDataTitleNotNull;
            }
            else {
                titleShown = false;
            }
            if ((dirtyFlags & 0x45eL) != 0) {
                if (titleShown) {
                        dirtyFlags |= 0x1000000L;
                }
                else {
                        dirtyFlags |= 0x800000L;
                }
            }
            if ((dirtyFlags & 0x46eL) != 0) {
                dirtyFlags |= titleShown ? 0x10000000L : 0x8000000L;
            }
        }
        else {
            titleShown = false;
        }

        // When the title is null, the creator, album and title views show " - " instead of the
        // fetched strings.
        long creatorFlags = dirtyFlags & 0x60aL;
        if (creatorFlags != 0) {
            if (sensorDataTitleIsNull) {
                sensorDataTitleCreator = " - ";
            }
        }
        else {
            sensorDataTitleCreator = null;
        }
        long albumFlags = dirtyFlags & 0x50aL;
        java.lang.String albumText = albumFlags != 0 ? (sensorDataTitleIsNull ? " - " : sensorDataTitleAlbum) : null;
        long titleFlags = dirtyFlags & 0x48aL;
        java.lang.String titleText = titleFlags != 0 ? (sensorDataTitleIsNull ? " - " : sensorDataTitleTitle) : null;

        boolean sensorDataVolumeNotNull;
        if ((dirtyFlags & 0x11000800L) != 0) {
            // On the shown-title branches, the master flag is read again for playlistPressable and
            // the volume again for showThumb.
            if ((dirtyFlags & 0x1000000L) != 0 && sensorData != null) {
                sensorDataSonosMaster = sensorData.getSonosMaster();
            }
            if ((dirtyFlags & 0x10000800L) != 0) {
                if (sensorData != null) {
                    sensorDataVolume = sensorData.getVolume();
                }
                sensorDataVolumeNotNull = (dirtyFlags & 0x10000000L) != 0 && sensorDataVolume != null;
            }
            else {
                sensorDataVolumeNotNull = false;
            }
        }
        else {
            sensorDataVolumeNotNull = false;
        }

        // This stays 0 unless the -1 branch fetched a non-null volume. For example, tracking -1
        // with volume 30 puts 30 on the slider, while tracking -1 with a null volume puts 0.
        int sensorDataVolumeValue = (dirtyFlags & 0x400000L) != 0 && !sensorDataVolumeIsNull ? sensorDataVolume.intValue() : 0;
        long pressableFlags = dirtyFlags & 0x45eL;
        boolean playlistPressable;
        if (pressableFlags != 0) {
            // The button is pressable only with a shown title and a true master flag; the thumb
            // shows only with a shown title and a non-null volume.
            playlistPressable = titleShown ? sensorDataSonosMaster : false;
        }
        else {
            playlistPressable = false;
        }
        long showThumbFlags = dirtyFlags & 0x46eL;
        boolean showThumb = showThumbFlags != 0 ? (titleShown ? sensorDataVolumeNotNull : false) : false;
        long sliderValueFlags = dirtyFlags & 0x423L;
        int sliderValue = sliderValueFlags != 0 ? (trackingNone ? sensorDataVolumeValue : trackingValueGet) : 0;

        // Each view is written only when a bit it depends on is set, so an unrelated change leaves
        // it untouched.
        if ((dirtyFlags & 0x412L) != 0) {
            this.imbPlaylist.setEnabled(sensorDataSonosMaster);
        }
        if (pressableFlags != 0) {
            de.quadato.common.views.imagebutton.ImageButton.SetPressable(this.imbPlaylist, playlistPressable);
        }
        // The first drawable is shown only while the provider reports no error.
        if ((dirtyFlags & 0x444L) != 0) {
            de.quadato.common.views.imagebutton.ImageButton.ShowImageDrawable(this.imbPlaylist, providerNoError);
        }
        if ((dirtyFlags & 0x456L) != 0) {
            de.quadato.common.views.imagebutton.ImageButton.ShowImageDrawable2(this.imbPlaylist, playlistDisabled);
        }
        if ((dirtyFlags & 0x40aL) != 0) {
            de.quadato.lupusec.fragments.XTDefaultBindingAdapters.SetAlbumCover(this.imgCover, sensorDataTitle);
            // The volume bar is enabled whenever a title exists, whatever the provider error.
            this.shbVolume.setEnabled(sensorDataTitleNotNull);
        }
        if (sliderValueFlags != 0) {
            this.shbVolume.setValueSilently(sliderValue);
        }
        if (showThumbFlags != 0) {
            de.quadato.lupusec.views.SliderView.SetShowThumb(this.shbVolume, showThumb);
        }
        if (albumFlags != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtAlbum, albumText);
        }
        if (creatorFlags != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtCreator, sensorDataTitleCreator);
        }
        if (titleFlags != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtTitleDetail, titleText);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
