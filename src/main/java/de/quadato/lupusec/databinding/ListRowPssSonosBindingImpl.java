/*
 * Keeps one row's views in step with a sensor data item, a provider and the music title object
 * that the item returns. Setters and observer callbacks only set bits in mDirtyFlags under a lock
 * and request a rebind. executeBindings later takes and clears those bits and recomputes only the
 * texts, visibilities and button states whose inputs changed. Three values are observed: the
 * sensor data in local slot 0, the provider in slot 1, and the title object in slot 2, which is
 * re-registered each time the title is read. Choices derived during a pass, such as showing the
 * title or the status text, are recorded as extra bits that drive a second stage.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.core.adapter.sensor.CurrentMusicTitle;
import de.quadato.common.core.adapter.sensor.MusicTitle;
import de.quadato.common.core.adapter.sensor.PlayState;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;

public class ListRowPssSonosBindingImpl extends ListRowPssSonosBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Two views have no bound values and are found by id, landing at fixed slots 9 and 10 of
        // the bindings array. The other slots are filled from the layout's binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnShutterRef, 9);
        sViewsWithIds.put(R.id.textsLayout, 10);
    }
    /**
     * The row's root view, kept only so its binding tag can be cleared. No value is bound to it.
     */
    @NonNull
    public final RelativeLayout mboundView0;

    public ListRowPssSonosBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: the root at 0, the eight bound views at 1 to 8, and the two id-only views
        // at 9 and 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public ListRowPssSonosBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 reserves three observer slots, matching the ids 0 to 2 that onFieldChange
        // dispatches on.
        super(bindingComponent, root, 3
            , (AppCompatImageButton) bindings[9]
            , (ImageButton) bindings[7]
            , (ImageButton) bindings[5]
            , (ImageButton) bindings[6]
            , (ImageButton) bindings[4]
            , (LinearLayout) bindings[3]
            , (LinearLayout) bindings[10]
            , (CustomTextView) bindings[8]
            , (CustomTextView) bindings[1]
            , (CustomTextView) bindings[2]
            );
        // The four transport buttons get fixed string tags, while the other bound views have their
        // binding tags cleared with null.
        this.imbSonosNext.setTag("Next");
        this.imbSonosPause.setTag("Pause");
        this.imbSonosPlay.setTag("Play");
        this.imbSonosPrevious.setTag("Previous");
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.sonosButtonsLayout.setTag(null);
        this.txtGroupedWith.setTag(null);
        this.txtName.setTag(null);
        this.txtTitle.setTag(null);
        // Marks the root as belonging to this binding, then forces a first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // 0x800 is part of every mask in executeBindings that reads sensor data or provider
        // values, so the next pass recomputes all views. Assigning it rather than OR-ing drops
        // other pending bits, which that full pass covers anyway.
        synchronized(this) {
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any change has been recorded but not yet applied. executeBindings clears
            // the bits at its start.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // 167 routes to setSensorData and 152 to setProvider, the same ids those setters pass to
        // notifyPropertyChanged. Any other id returns false, telling the caller the variable does
        // not belong to this layout.
        boolean variableSet = true;
        if (167 == variableId) {
            setSensorData((ISensorData) variable);
        }
        else if (152 == variableId) {
            setProvider((SensorDataProvider) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSensorData(@Nullable ISensorData SensorData) {
        // Moves the slot 0 observer from the old item to the new one, so property changes of the
        // new item reach onChangeSensorData. Passing null just drops the observer.
        updateRegistration(0, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // The field is stored and the bit set before the notification and rebind request, so a
        // rebind that runs right away already sees the new value.
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable SensorDataProvider Provider) {
        // Same pattern as setSensorData, with slot 1 and bit 0x2. Of the masks in executeBindings,
        // only 0xa02 contains 0x2.
        updateRegistration(1, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change from an observed object to the handler for its slot. True tells the base
        // class a rebind is needed; false means the change is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeSensorData((ISensorData) object, fieldId);
            case 1 :
                return onChangeProvider((SensorDataProvider) object, fieldId);
            case 2 :
                return onChangeTitle((CurrentMusicTitle) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeSensorData(ISensorData SensorData, int fieldId) {
        // fieldId 0 stands for all properties, so it raises the same bit as replacing the item.
        // Each other recognised id raises its own bit, which the masks route: 0x8 reaches only the
        // 0x809 block that reads the displayed name, and 0x40 only the 0x841 block that reads the
        // play state.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 51) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 186) {
            // 0x10 and 0x20 both feed the 0xc35 block that reads sonosMaster. Only 0x10 is also in
            // 0x811, so only it updates the visibility of the button row and the grouped-with
            // text.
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
        else if (fieldId == 205) {
            // Id 205 raises 0x4, the same bit a change from the title object sets, so either way
            // the title text is rebuilt through the 0xc35 block.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 144) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 187) {
            // 0x80 and 0x100 feed only the 0x981 block, which rechecks the master id and rebuilds
            // the grouped-with text.
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 188) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeProvider(SensorDataProvider Provider, int fieldId) {
        // 0x200 is used only in the 0xa02 block, which reads the provider's error flag and updates
        // the four buttons.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTitle(CurrentMusicTitle Title, int fieldId) {
        // Changes reported by the observed title object: id 0 raises 0x4 and id 205 raises 0x400.
        // Both fall in 0xc35, so the title text is recomputed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 205) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits under the lock, so changes arriving during this pass set fresh
        // bits and schedule another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Local copies give the whole pass one consistent pair of values even if a setter replaces
        // a variable meanwhile.
        ISensorData sensorData = mSensorData;
        SensorDataProvider provider = mProvider;
        // These defaults stand when a variable is null or its block is skipped: null texts, false
        // flags and a null play state.
        java.lang.String sensorDataDisplayedName = null;
        PlayState sensorDataPlaystate = null;
        boolean sensorDataPlaystateNotPlaying = false;
        boolean sensorDataSonosMaster = false;
        boolean sensorDataSonosMasterDec = false;
        boolean sensorDataSonosMasterIdIsNull = false;
        java.lang.String sensorDataSonosMasterName = null;
        java.lang.String groupedWithText = null;
        boolean providerError = false;
        boolean providerErrorDec = false;
        java.lang.String sensorDataStatusString = null;
        MusicTitle title = null;
        boolean titleIsNull = false;
        java.lang.String titleTitle = null;
        java.lang.String titleText = null;

        // 0xdfd covers every sensor-data bit but neither provider bit, so a provider-only change
        // (0x2 or 0x200) skips all sensor reads.
        if ((dirtyFlags & 0xdfdL) != 0) {

            if ((dirtyFlags & 0x809L) != 0) {

                    if (sensorData != null) {
                        // read sensorData.displayedName
                        sensorDataDisplayedName = sensorData.getDisplayedName();
                    }
            }
            // A null item leaves the play state null, which is not PlayState.Playing, so the flag
            // passed to SetVisibility for the play button is true.
            if ((dirtyFlags & 0x841L) != 0) {

                    if (sensorData != null) {
                        // read sensorData.playstate
                        sensorDataPlaystate = sensorData.getPlaystate();
                    }

                    // read sensorData.playstate != PlayState.Playing
                    sensorDataPlaystateNotPlaying = sensorDataPlaystate != PlayState.Playing;
            }
            if ((dirtyFlags & 0xc35L) != 0) {

                    if (sensorData != null) {
                        // read sensorData.sonosMaster
                        sensorDataSonosMaster = sensorData.getSonosMaster();
                    }

                    // read !sensorData.sonosMaster
                    sensorDataSonosMasterDec = !sensorDataSonosMaster;
                // The choice is stored as a derived bit: 0x2000 for a non-master, whose status
                // string is read later, and 0x1000 for a master, whose title is read and observed.
                // A null item counts as a non-master.
                if((dirtyFlags & 0xc35L) != 0) {
                    if(sensorDataSonosMasterDec) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
            }
            if ((dirtyFlags & 0x981L) != 0) {

                    // read sensorData.sonosMasterId == null
                    sensorDataSonosMasterIdIsNull = sensorData == null || sensorData.getSonosMasterId() == null;
                // Likewise, 0x20000 marks a missing item or master id and 0x10000 a present one.
                // Only 0x10000 leads to formatting the grouped-with text.
                if((dirtyFlags & 0x981L) != 0) {
                    if(sensorDataSonosMasterIdIsNull) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
            }
        }
        // A null provider counts as no error, so the buttons get providerError false and
        // providerErrorDec true.
        if ((dirtyFlags & 0xa02L) != 0) {

                if (provider != null) {
                    // read provider.error
                    providerError = provider.getError();
                }

                // read !provider.error
                providerErrorDec = !providerError;
        }
        // This second stage is driven only by the derived bits set above, so it must run after
        // them. Example: a master item with a non-null title sets 0x1000 and then 0x4000, and
        // titleText comes from title.getTitle().
        if ((dirtyFlags & 0x13000L) != 0) {

            if ((dirtyFlags & 0x10000L) != 0) {

                    if (sensorData != null) {
                        // read sensorData.sonosMasterName
                        sensorDataSonosMasterName = sensorData.getSonosMasterName();
                    }

                    // The format pattern is loaded from the text view's own resources, with the
                    // master name as its only argument.
                    groupedWithText = java.lang.String.format(txtGroupedWith.getResources().getString(R.string.pss_grouped_with_fmt), sensorDataSonosMasterName);
            }
            if ((dirtyFlags & 0x2000L) != 0) {

                    if (sensorData != null) {
                        // read sensorData.statusString
                        sensorDataStatusString = sensorData.getStatusString();
                    }
            }
            if ((dirtyFlags & 0x1000L) != 0) {

                    if (sensorData != null) {
                        // read sensorData.title
                        title = sensorData.getTitle();
                    }
                    // Observes the title object in slot 2 so its own changes reach onChangeTitle.
                    // A null title clears that slot.
                    updateRegistration(2, title);

                    // read sensorData.title == null
                    titleIsNull = title == null;
                if((dirtyFlags & 0x1000L) != 0) {
                    if(titleIsNull) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
            }
        }
        // The grouped-with text ends as the formatted string when a master id exists and the empty
        // string when it does not. It is null when no 0x981 bit is set, and then the text view is
        // not touched.
        if ((dirtyFlags & 0x981L) != 0) {
                // no master id: no "grouped with" text
                if (sensorDataSonosMasterIdIsNull) {
                    groupedWithText = "";
                }
        }
        else {
            groupedWithText = null;
        }
        if ((dirtyFlags & 0x4000L) != 0) {

                if (title != null) {
                    // read sensorData.title.title
                    titleTitle = title.getTitle();
                }
        }
        if ((dirtyFlags & 0x1000L) != 0) {
                // A master whose title object is null shows a single dash.
                titleText = titleIsNull ? "-" : titleTitle;
        }
        // Example: a non-master item with status string s shows s whatever its title, because
        // 0x1000 was never set for it and titleText is replaced here.
        if ((dirtyFlags & 0xc35L) != 0) {
                // grouped players show their status instead of the title
                if (sensorDataSonosMasterDec) {
                    titleText = sensorDataStatusString;
                }
        }
        else {
            titleText = null;
        }
        // Each button gets providerError for ShowImageDrawable2 and its negation for SetPressable,
        // so the two adapters always receive opposite flags.
        if ((dirtyFlags & 0xa02L) != 0) {

            ImageButton.ShowImageDrawable2(this.imbSonosNext, providerError);
            ImageButton.SetPressable(this.imbSonosNext, providerErrorDec);
            ImageButton.ShowImageDrawable2(this.imbSonosPause, providerError);
            ImageButton.SetPressable(this.imbSonosPause, providerErrorDec);
            ImageButton.ShowImageDrawable2(this.imbSonosPlay, providerError);
            ImageButton.SetPressable(this.imbSonosPlay, providerErrorDec);
            ImageButton.ShowImageDrawable2(this.imbSonosPrevious, providerError);
            ImageButton.SetPressable(this.imbSonosPrevious, providerErrorDec);
        }
        if ((dirtyFlags & 0x841L) != 0) {

            DefaultBindingAdapters.SetVisibility(this.imbSonosPlay, sensorDataPlaystateNotPlaying);
        }
        // The button row gets sonosMaster and the grouped-with text gets its negation, so the two
        // views always receive opposite flags.
        if ((dirtyFlags & 0x811L) != 0) {

            DefaultBindingAdapters.SetVisibility(this.sonosButtonsLayout, sensorDataSonosMaster);
            DefaultBindingAdapters.SetVisibility(this.txtGroupedWith, sensorDataSonosMasterDec);
        }
        if ((dirtyFlags & 0x981L) != 0) {

            TextViewBindingAdapter.setText(this.txtGroupedWith, groupedWithText);
        }
        if ((dirtyFlags & 0x809L) != 0) {

            TextViewBindingAdapter.setText(this.txtName, sensorDataDisplayedName);
        }
        if ((dirtyFlags & 0xc35L) != 0) {

            TextViewBindingAdapter.setText(this.txtTitle, titleText);
        }
    }
    // dirty flags: 0x1 sensorData, 0x2 provider, 0x4 title, 0x800 full rebind
    public long mDirtyFlags = 0xffffffffffffffffL;
}
