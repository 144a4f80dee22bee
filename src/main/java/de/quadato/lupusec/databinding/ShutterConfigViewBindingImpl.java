/*
 * Data-binding implementation that drives a shutter control cell. It pushes a configuration's
 * name, level, initialized and unlocked state, a sensor-data value, a provider's error flag and a
 * moving flag into up, pause and down image buttons and into name, status and two debug text
 * views. Setters and observable callbacks only set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits, computes derived booleans and strings, and
 * calls binding adapters only for outputs whose mask intersects the bits. After construction every
 * change to mDirtyFlags happens under the binding's own lock, while view writes happen outside it.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.collections.databinding.ObservableString;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.shutterconfig.ShutterConfig;

import java.util.Locale;

/**
 * Dirty bits 0x1–0x20 stand for the whole objects in the six observed slots (status, inner sensor
 * value, config, sensor-data field, provider, moving). Bits 0x40–0x4000 stand for single
 * properties reported by the on*Changed handlers, and 0x8000 for a full rebind. Bits from 0x10000
 * upward are only set on the local copy inside executeBindings. They mark which branch of a
 * conditional was taken, so later steps evaluate just the operands that branch needs.
 */
public class ShutterConfigViewBindingImpl extends ShutterConfigViewBinding  {

    /**
     * No included sub-layouts, so mapBindings receives null here.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that carry ids but no binding expressions. The values 8 and 9 are their slots in
        // the bindings array, after the eight tagged views at slots 0–7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageView, 8);
        sViewsWithIds.put(R.id.guidelineTop2Rows, 9);
    }
    // bit set of the bindings that have to be re-evaluated
    public long mDirtyFlags = -1L;

    public ShutterConfigViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills a 10-entry array: tagged bound views by their tag
        // index, and the two id-only views through sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public ShutterConfigViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of observable slots this binding may register, matching local field ids
        // 0–5 in onFieldChange. The views are handed to the superclass constructor in its
        // parameter order.
        super(bindingComponent, root, 6
            , (Guideline) bindings[9]
            , (CustomImageView) bindings[8]
            , (ImageButton) bindings[7]
            , (ImageButton) bindings[6]
            , (ImageButton) bindings[5]
            , (RelativeLayout) bindings[0]
            , (CustomTextView) bindings[2]
            , (CustomTextView) bindings[3]
            , (CustomTextView) bindings[1]
            , (CustomTextView) bindings[4]
            );
        // Clears the tags mapBindings used to locate these views; setRootTag then associates this
        // binding with the root view.
        this.imbShutterDown.setTag(null);
        this.imbShutterPause.setTag(null);
        this.imbShutterUp.setTag(null);
        this.shutterRoot.setTag(null);
        this.txtDebug.setTag(null);
        this.txtDebug2.setTag(null);
        this.txtName.setTag(null);
        this.txtStatus.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 flags with the full-rebind bit and schedules the first pass, so
        // every view is set once even before any variable is supplied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR, because 0x8000 is part of every output mask in
                // executeBindings and so alone forces every computation and adapter call in the
                // next pass. The debug texts' visibility is set only under this bit.
                mDirtyFlags = 0x8000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag word means a rebind is still owed; executeBindings resets it to
            // zero as its first step.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches by generated variable id. An id this layout does not declare returns false,
        // so the caller can tell the variable was not accepted.
        boolean variableSet = true;
        if (190 == variableId) {
            setStatus((de.quadato.common.collections.databinding.ObservableString) variable);
        }
        else if (37 == variableId) {
            setConfig((de.quadato.lupusec.types.profile.settings.dashboard.shutterconfig.ShutterConfig) variable);
        }
        else if (167 == variableId) {
            setSensorData((androidx.databinding.ObservableField<de.quadato.lupusec.core.ISensorData>) variable);
        }
        else if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else if (128 == variableId) {
            setMoving((androidx.databinding.ObservableBoolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStatus(@Nullable de.quadato.common.collections.databinding.ObservableString Status) {
        this.mStatus = Status;
    }
    @Override
    public void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.shutterconfig.ShutterConfig Config) {
        // Slot 2 ties the config's property notifications to onConfigChanged. Registering a
        // different object, or null, moves or drops the listener held for the previous config.
        updateRegistration(2, Config);
        this.mConfig = Config;
        synchronized(this) {
            // Bit 0x4 is in the masks for name, level, initialized and unlocked, so a new config
            // recomputes every config-derived view.
            mDirtyFlags |= 0x4L;
        }
        // Lets anything observing this binding itself learn that its config variable changed.
        notifyPropertyChanged(37);
        // Schedules the pass that reads the accumulated bits.
        super.requestRebind();
    }
    @Override
    public void setSensorData(@Nullable androidx.databinding.ObservableField<de.quadato.lupusec.core.ISensorData> SensorData) {
        // Slot 3 watches the ObservableField itself. The value inside it is watched separately on
        // slot 1, once executeBindings reads it.
        updateRegistration(3, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        // Slot 4 carries the provider's error notifications (property id 64, bit 0x4000) into
        // onProviderChanged.
        updateRegistration(4, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    @Override
    public void setMoving(@Nullable androidx.databinding.ObservableBoolean Moving) {
        // Slot 5 watches the moving flag. Bit 0x20 feeds the up/down drawable alpha and the
        // up/down pressable and drawable state.
        updateRegistration(5, Moving);
        this.mMoving = Moving;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(128);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a notification by the slot its observable was registered on. Slot 1 is the inner
        // sensor value and slot 3 the field wrapping it. An unknown slot returns false, so no
        // rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onStatusChanged((de.quadato.common.collections.databinding.ObservableString) object, fieldId);
            case 1 :
                return onSensorDataChanged((de.quadato.lupusec.core.ISensorData) object, fieldId);
            case 2 :
                return onConfigChanged((de.quadato.lupusec.types.profile.settings.dashboard.shutterconfig.ShutterConfig) object, fieldId);
            case 3 :
                return onSensorDataFieldChanged((androidx.databinding.ObservableField<de.quadato.lupusec.core.ISensorData>) object, fieldId);
            case 4 :
                return onProviderChanged((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 5 :
                return onMovingChanged((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-object notification (field id 0) marks 0x1; every other property id returns
     * false.
     */
    public final boolean onStatusChanged(de.quadato.common.collections.databinding.ObservableString Status, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Inner-value property ids map to bits whose masks select the outputs. 0x40 and 0x80 reach
     * only the debug times text, 0x100 only the debug level text, and 0x200 only the status text.
     * 0x2, the whole value, also reaches the pause drawable. For example, a change under id 112
     * sets 0x100, which redraws txtDebug2 but not txtStatus.
     */
    public final boolean onSensorDataChanged(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 179: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case 178: {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
            case 112: {
                synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
            case 193: {
                synchronized(this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Config property ids map to 0x400 (name), 0x800 (initialized), 0x1000 (level) and 0x2000
     * (unlocked). A level change, 0x1000, intersects the masks for the status text, the Src2
     * images and the up/down enabled and pressable state. It misses 0x8404 and 0xe01e, so the name
     * and the pause drawable are left alone.
     */
    public final boolean onConfigChanged(de.quadato.lupusec.types.profile.settings.dashboard.shutterconfig.ShutterConfig Config, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 129: {
                synchronized(this) {
                    mDirtyFlags |= 0x400L;
                }
                return true;
            }
            case 80: {
                synchronized(this) {
                    mDirtyFlags |= 0x800L;
                }
                return true;
            }
            case 112: {
                synchronized(this) {
                    mDirtyFlags |= 0x1000L;
                }
                return true;
            }
            case 44: {
                synchronized(this) {
                    mDirtyFlags |= 0x2000L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * A new value set into the ObservableField arrives as field id 0 and marks 0x8, the same bit
     * setSensorData uses.
     */
    public final boolean onSensorDataFieldChanged(androidx.databinding.ObservableField<de.quadato.lupusec.core.ISensorData> SensorData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Property id 64 sets 0x4000. That bit is in the masks for controlsEnabled and the pause
     * drawable, but not in those for the name or status texts.
     */
    public final boolean onProviderChanged(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 64: {
                synchronized(this) {
                    mDirtyFlags |= 0x4000L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * An ObservableBoolean reports a change only as a whole-value notification, so field id 0 is
     * the one case handled.
     */
    public final boolean onMovingChanged(androidx.databinding.ObservableBoolean Moving, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Copying and zeroing the flags under the lock means notifications arriving during this
        // pass set fresh bits for another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Local copies keep this pass consistent if a setter swaps a variable meanwhile. The
        // defaults below (false, 0, null) are what a null variable yields.
        ShutterConfig config = mConfig;
        ObservableField<ISensorData> sensorData = mSensorData;
        SensorDataProvider provider = mProvider;
        ObservableBoolean moving = mMoving;
        boolean configUnlocked = false;
        String configName = null;
        boolean configNameNull = false;
        int configLevel = 0;
        boolean configLevelEquals0 = false;
        boolean configLevelEquals100 = false;
        boolean initialized = false;
        boolean notInitialized = false;
        ISensorData shutterData = null;
        boolean shutterDataNull = false;
        boolean shutterDataNotNull = false;
        boolean movingGetEnable = false;
        float movingGetEnableFloat04F10F = 0.0f;
        boolean notUnlocked = false;
        String configName1 = null;
        boolean initializedAndLocked = false;
        boolean notInitializedOrUnlocked = false;
        boolean initializedAndShutterData = false;
        String shutterDataGetStatusString = null;
        String levelText = null;
        boolean providerError = false;
        boolean notProviderError = false;
        String levelPercent = null;
        boolean lockedOrProviderError = false;
        boolean controlsEnabled = false;
        String statusText = null;
        String debug2Text = null;
        boolean unlockedOrShutterDataNull = false;
        boolean hasShutterTimeUp = false;
        boolean notMoving = false;
        boolean configLevelNot0 = false;
        boolean configLevelNot100 = false;
        boolean downEnabled = false;
        boolean upEnabled = false;
        boolean pressable = false;
        boolean showDrawable2 = false;
        boolean pauseDrawable2 = false;
        boolean hasShutterTimeDown = false;
        boolean upDrawable2 = false;
        boolean downPressable = false;
        boolean downDrawable2 = false;
        boolean upPressable = false;
        String timesText = null;
        String debugText = null;

        // First phase reads config values and records the branch markers later steps rely on. A
        // null config leaves unlocked and initialized false, name null and level 0.
        if ((dirtyFlags & 0xfe3eL) != 0) {
                if ((dirtyFlags & 0xe01eL) != 0) {
                        if (config != null) {
                            // read config.unlocked
                            configUnlocked = config.getDashboardUnlocked();
                        }
                    // 0x80000000000000 means unlocked is true, so the pause drawable's OR is
                    // already decided. 0x40000000000000 means it is false, so the sensor-value
                    // null check must still run at the 0x60400000000000 step.
                    if((dirtyFlags & 0xe01eL) != 0) {
                        if(configUnlocked) {
                                dirtyFlags |= 0x80000000000000L;
                        }
                        else {
                                dirtyFlags |= 0x40000000000000L;
                        }
                    }
                }
                if ((dirtyFlags & 0x8404L) != 0) {
                        if (config != null) {
                            // read config.name
                            configName = config.getName();
                        }

                        // read config.name == null
                        configNameNull = (configName) == (null);
                    if((dirtyFlags & 0x8404L) != 0) {
                        if(configNameNull) {
                                dirtyFlags |= 0x200000000000L;
                        }
                        else {
                                dirtyFlags |= 0x100000000000L;
                        }
                    }
                }
                // Level 0 sets the flag passed to SetSrc2Down and level 100 the one for SetSrc2Up.
                // Any other level, negative included, leaves both false.
                if ((dirtyFlags & 0x9004L) != 0) {
                        if (config != null) {
                            // read config.level
                            configLevel = config.getLevel();
                        }

                        // read config.level == 0
                        configLevelEquals0 = (configLevel) == (0);

                        // read config.level == 100
                        configLevelEquals100 = (configLevel) == (100);
                }
                // initialized gates most view state, so its mask 0xfa3e spans config, sensor,
                // provider, moving and full-rebind bits.
                if ((dirtyFlags & 0xfa3eL) != 0) {
                        if (config != null) {
                            // read config.initialized
                            initialized = config.getInitialized();
                        }
                    // 0x200000 (initialized) requests !unlocked for initializedAndLocked. On the
                    // false branch that result is simply false.
                    if((dirtyFlags & 0xf834L) != 0) {
                        if(initialized) {
                                dirtyFlags |= 0x200000L;
                        }
                        else {
                                dirtyFlags |= 0x100000L;
                        }
                    }
                    // 0x8000000 (initialized) requests the non-null check on the sensor value for
                    // initializedAndShutterData.
                    if((dirtyFlags & 0x9a0eL) != 0) {
                        if(initialized) {
                                dirtyFlags |= 0x8000000L;
                        }
                        else {
                                dirtyFlags |= 0x4000000L;
                        }
                    }
                    // 0x40000000000 (initialized, so notInitialized is false) requests unlocked
                    // for notInitializedOrUnlocked. When not initialized, the result is true
                    // without reading it.
                    if((dirtyFlags & 0xf834L) != 0) {
                        // read !config.initialized
                        notInitialized = !initialized;
                        if(notInitialized) {
                                dirtyFlags |= 0x80000000000L;
                        }
                        else {
                                dirtyFlags |= 0x40000000000L;
                        }
                    }
                }
        }
        // Reads the value held by the sensor-data field for the null checks behind both debug
        // texts. A null field is treated like a field holding null.
        if ((dirtyFlags & 0x81caL) != 0) {
                if (sensorData != null) {
                    // read sensorData.get()
                    shutterData = sensorData.get();
                }
                // Slot 1 follows whatever value the field currently holds, so that value's
                // property changes reach onSensorDataChanged. Each later read registers the value
                // it reads.
                updateRegistration(1, shutterData);
                if ((dirtyFlags & 0x80caL) != 0) {
                        // read (sensorData.get()) == (null)
                        shutterDataNull = (shutterData) == (null);
                    if((dirtyFlags & 0x80caL) != 0) {
                        // 0x10000000 (value present) requests the shutter-time checks for the
                        // debug times text; 0x20000000 leads to an empty string.
                        if(shutterDataNull) {
                                dirtyFlags |= 0x20000000L;
                        }
                        else {
                                dirtyFlags |= 0x10000000L;
                        }
                    }
                }
                if ((dirtyFlags & 0x810aL) != 0) {
                        // read (sensorData.get()) != (null)
                        shutterDataNotNull = (shutterData) != (null);
                    if((dirtyFlags & 0x810aL) != 0) {
                        // 0x20000000000000 (value present) requests the Level text at the
                        // 0x60400000000000 step.
                        if(shutterDataNotNull) {
                                dirtyFlags |= 0x20000000000000L;
                        }
                        else {
                                dirtyFlags |= 0x10000000000000L;
                        }
                    }
                }
        }
        // Moving dims the second drawable of up and down to 0.4 alpha; idle, or a null moving
        // flag, gives 1.0.
        if ((dirtyFlags & 0x8020L) != 0) {
                if (moving != null) {
                    // read moving.get()
                    movingGetEnable = moving.get();
                }
                if((dirtyFlags & 0x8020L) != 0) {
                    if(movingGetEnable) {
                            dirtyFlags |= 0x200000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000L;
                    }
                }

                // read moving.get() ? 0.4f : 1.0f
                movingGetEnableFloat04F10F = ((movingGetEnable) ? (0.4f) : (1.0f));
        }
        // Reached when initialized is true. For example, a pass with only the initialized bit
        // 0x800 skips the 0x81ca block, so the value is read here instead.
        if ((dirtyFlags & 0x8000000L) != 0) {
                if (sensorData != null) {
                    // read sensorData.get()
                    shutterData = sensorData.get();
                }
                updateRegistration(1, shutterData);

                // read (sensorData.get()) != (null)
                shutterDataNotNull = (shutterData) != (null);
                if((dirtyFlags & 0x810aL) != 0) {
                    if(shutterDataNotNull) {
                            dirtyFlags |= 0x20000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x10000000000000L;
                    }
                }
        }
        // Evaluates unlocked only when a branch needs it. Initialized true (0x200000) needs
        // !unlocked, and notInitialized false (0x40000000000) needs unlocked itself.
        if ((dirtyFlags & 0x40000200000L) != 0) {
                if (config != null) {
                    // read config.unlocked
                    configUnlocked = config.getDashboardUnlocked();
                }
                if((dirtyFlags & 0xe01eL) != 0) {
                    if(configUnlocked) {
                            dirtyFlags |= 0x80000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000000000L;
                    }
                }
                if((dirtyFlags & 0x200000L) != 0) {
                        // read !config.unlocked
                        notUnlocked = !configUnlocked;
                }
        }
        // A null name is shown as an empty string.
        if ((dirtyFlags & 0x8404L) != 0) {
                // read config.name ?: ""
                configName1 = configNameNull ? "" : configName;
        }
        // initializedAndLocked is initialized && !unlocked, and notInitializedOrUnlocked is
        // !initialized || unlocked. Exactly one of the two is true for any config.
        if ((dirtyFlags & 0xf834L) != 0) {
                // read (initialized) ? (!config.unlocked) : (false)
                initializedAndLocked = initialized ? notUnlocked : false;

                // read (!config.initialized) ? (true) : (config.unlocked)
                notInitializedOrUnlocked = notInitialized ? true : configUnlocked;
                // 0x80000 and 0x40000 mark notInitializedOrUnlocked. 0x40000 (false) requests
                // provider.error for lockedOrProviderError, and 0x2000000 above requests
                // !provider.error for controlsEnabled.
                if((dirtyFlags & 0xf834L) != 0) {
                    if(initializedAndLocked) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }
                if((dirtyFlags & 0xf834L) != 0) {
                    if(notInitializedOrUnlocked) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
        }
        // Status shows a percentage only when the config is initialized and a sensor value is
        // present. Otherwise marker 0x400000000000 requests the value's own status string.
        if ((dirtyFlags & 0x9a0eL) != 0) {
                // read (initialized) ? ((sensorData.get()) != (null)) : (false)
                initializedAndShutterData = initialized ? shutterDataNotNull : false;
                if((dirtyFlags & 0x9a0eL) != 0) {
                    if(initializedAndShutterData) {
                            dirtyFlags |= 0x800000000000L;
                    }
                    else {
                            dirtyFlags |= 0x400000000000L;
                    }
                }
        }
        // Reads the sensor value again for three branch needs: the status string (0x400000000000),
        // the null check when unlocked is false (0x40000000000000), and the Level text
        // (0x20000000000000).
        if ((dirtyFlags & 0x60400000000000L) != 0) {
                if (sensorData != null) {
                    // read sensorData.get()
                    shutterData = sensorData.get();
                }
                updateRegistration(1, shutterData);
                if ((dirtyFlags & 0x400000000000L) != 0) {
                    // With no value, the status string stays null.
                    if (shutterData != null) {
                        // read sensorData.get().getStatusString()
                        shutterDataGetStatusString = shutterData.getStatusString();
                    }
                }
                if((dirtyFlags & 0x40000000000000L) != 0) {
                        // read (sensorData.get()) == (null)
                        shutterDataNull = (shutterData) == (null);
                    if((dirtyFlags & 0x80caL) != 0) {
                        if(shutterDataNull) {
                                dirtyFlags |= 0x20000000L;
                        }
                        else {
                                dirtyFlags |= 0x10000000L;
                        }
                    }
                }
                // safeUnbox lets a null level through without a NullPointerException, printing the
                // boxed type's default.
                if((dirtyFlags & 0x20000000000000L) != 0) {
                        // read ("Level: ") + (java.lang.String.valueOf(sensorData.get().getLevel()))
                        levelText = ("Level: ") + (String.valueOf(ViewDataBinding.safeUnbox(shutterData != null ? shutterData.getLevel() : null)));
                }
        }
        // provider.error is read only when a branch asks for it; a null provider counts as no
        // error.
        if ((dirtyFlags & 0x2040000L) != 0) {
                if (provider != null) {
                    // read provider.error
                    providerError = provider.getError();
                }
                if((dirtyFlags & 0x2000000L) != 0) {
                        // read !provider.error
                        notProviderError = !providerError;
                }
        }
        // Locale.US keeps ASCII digits, and Math.max clamps negatives. A level of -1 shows "0%"
        // and 57 shows "57%".
        if ((dirtyFlags & 0x800000000000L) != 0) {
                if (config != null) {
                    // read config.level
                    configLevel = config.getLevel();
                }

                // read String.format(Locale.US, "%d%%", Math.max(0, config.level))
                levelPercent = String.format(Locale.US, "%d%%", Math.max(0, configLevel));
        }
        // lockedOrProviderError is !initialized || unlocked || error. controlsEnabled is
        // initialized && !unlocked && !error, its exact negation.
        if ((dirtyFlags & 0xf834L) != 0) {
                // read (notInitializedOrUnlocked) || (provider.error)
                lockedOrProviderError = notInitializedOrUnlocked ? true : providerError;

                // read (initializedAndLocked) && (!provider.error)
                controlsEnabled = initializedAndLocked ? notProviderError : false;
                if((dirtyFlags & 0xf834L) != 0) {
                    // When lockedOrProviderError is false, 0x10000000000 requests the moving flag
                    // for showDrawable2.
                    if(lockedOrProviderError) {
                            dirtyFlags |= 0x20000000000L;
                    }
                    else {
                            dirtyFlags |= 0x10000000000L;
                    }
                }
                // With controls enabled, 0x800000000 and 0x2000000000000 request the level != 100
                // and level != 0 checks for upEnabled and downEnabled.
                if((dirtyFlags & 0xf814L) != 0) {
                    if(controlsEnabled) {
                            dirtyFlags |= 0x800000000L;
                            dirtyFlags |= 0x2000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x400000000L;
                            dirtyFlags |= 0x1000000000000L;
                    }
                }
                // 0x8000000000 (controls enabled) requests !moving for pressable.
                if((dirtyFlags & 0xf834L) != 0) {
                    if(controlsEnabled) {
                            dirtyFlags |= 0x8000000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000000L;
                    }
                }
        }
        // Example: an initialized config at level 30 with a sensor value shows "30%". Without a
        // value it shows the null status string.
        if ((dirtyFlags & 0x9a0eL) != 0) {
                // read (initializedAndShutterData) ? (levelPercent) : (sensorData.get().getStatusString())
                statusText = initializedAndShutterData ? levelPercent : shutterDataGetStatusString;
        }
        // The Level debug text appears only when a sensor value exists.
        if ((dirtyFlags & 0x810aL) != 0) {
                // read ((sensorData.get()) != (null)) ? (levelText) : ("")
                debug2Text = shutterDataNotNull ? levelText : "";
        }
        // unlockedOrShutterDataNull is unlocked || value missing. When it is false,
        // 0x100000000000000 requests provider.error for pauseDrawable2.
        if ((dirtyFlags & 0xe01eL) != 0) {
                // read (config.unlocked) || ((sensorData.get()) == (null))
                unlockedOrShutterDataNull = configUnlocked ? true : shutterDataNull;
                if((dirtyFlags & 0xe01eL) != 0) {
                    if(unlockedOrShutterDataNull) {
                            dirtyFlags |= 0x200000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000000000L;
                    }
                }
        }
        // Only with a value present: checks for an up shutter time. Only if one exists does
        // 0x8000000000000 request the down time.
        if ((dirtyFlags & 0x10000000L) != 0) {
                if (sensorData != null) {
                    // read sensorData.get()
                    shutterData = sensorData.get();
                }
                updateRegistration(1, shutterData);

                // read sensorData.get().getShutterTimeUp() != null
                hasShutterTimeUp = (shutterData != null ? shutterData.getShutterTimeUp() : null) != null;
                if((dirtyFlags & 0x10000000L) != 0) {
                    if(hasShutterTimeUp) {
                            dirtyFlags |= 0x8000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000000000L;
                    }
                }
        }
        // Reads provider.error for the pause drawable when the unlocked-or-missing OR came out
        // false.
        if ((dirtyFlags & 0x100000000000000L) != 0) {
                if (provider != null) {
                    // read provider.error
                    providerError = provider.getError();
                }
        }
        // moving is needed when lockedOrProviderError is false (for showDrawable2) or when
        // controlsEnabled is true (for pressable).
        if ((dirtyFlags & 0x18000000000L) != 0) {
                if (moving != null) {
                    // read moving.get()
                    movingGetEnable = moving.get();
                }
                if((dirtyFlags & 0x8020L) != 0) {
                    if(movingGetEnable) {
                            dirtyFlags |= 0x200000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000L;
                    }
                }
                if((dirtyFlags & 0x8000000000L) != 0) {
                        // read !moving.get()
                        notMoving = !movingGetEnable;
                }
        }
        // Each level check also requires its enabled-branch marker and otherwise stays false, so
        // disabled controls give false for both directions.
        if ((dirtyFlags & 0x2000800000000L) != 0) {
                if (config != null) {
                    // read config.level
                    configLevel = config.getLevel();
                }

                // read config.level != 0
                configLevelNot0 = ((dirtyFlags & 0x2000000000000L) != 0) && (configLevel != 0);

                // read config.level != 100
                configLevelNot100 = ((dirtyFlags & 0x800000000L) != 0) && (configLevel != 100);
        }
        // Example: enabled controls at level 0 give downEnabled false and upEnabled true; at level
        // 100 the reverse.
        if ((dirtyFlags & 0xf814L) != 0) {
                downEnabled = controlsEnabled ? configLevelNot0 : false;
                upEnabled = controlsEnabled ? configLevelNot100 : false;
        }
        // pressable is controlsEnabled && !moving, and showDrawable2 is lockedOrProviderError ||
        // moving. The second drawable therefore shows exactly when the buttons are not pressable.
        if ((dirtyFlags & 0xf834L) != 0) {
                // read (controlsEnabled) && (!moving.get())
                pressable = controlsEnabled ? notMoving : false;

                // read (lockedOrProviderError) || (moving.get())
                showDrawable2 = lockedOrProviderError ? true : movingGetEnable;
                // When pressable, 0x80000000 and 0x2000000000 request the level != 100 and level
                // != 0 checks for upPressable and downPressable.
                if((dirtyFlags & 0xf834L) != 0) {
                    if(pressable) {
                            dirtyFlags |= 0x80000000L;
                            dirtyFlags |= 0x2000000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000L;
                            dirtyFlags |= 0x1000000000L;
                    }
                }
                // When the second drawable is otherwise hidden, 0x10000 and 0x400000 request the
                // level == 100 and level == 0 checks that can still show it.
                if((dirtyFlags & 0xf834L) != 0) {
                    if(showDrawable2) {
                            dirtyFlags |= 0x20000L;
                            dirtyFlags |= 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                            dirtyFlags |= 0x400000L;
                    }
                }
        }
        // Pause shows its second drawable when unlocked, when no sensor value exists, or on
        // provider error.
        if ((dirtyFlags & 0xe01eL) != 0) {
                // read (unlockedOrShutterDataNull) || (provider.error)
                pauseDrawable2 = unlockedOrShutterDataNull ? true : providerError;
        }
        // The sensor value used here is the one read in the 0x10000000 step, the only place this
        // marker is set.
        if ((dirtyFlags & 0x8000000000000L) != 0) {
                // read sensorData.get().getShutterTimeDown() != null
                hasShutterTimeDown = (shutterData != null ? shutterData.getShutterTimeDown() : null) != null;
        }
        // Re-reads level for whichever pressable or drawable branch asked for it, since the
        // earlier level read may have been skipped by its own mask.
        if ((dirtyFlags & 0x2080410000L) != 0) {
                if (config != null) {
                    // read config.level
                    configLevel = config.getLevel();
                }
                if((dirtyFlags & 0x2000000000L) != 0) {
                        configLevelNot0 = configLevel != 0;
                }
                if((dirtyFlags & 0x400000L) != 0) {
                        configLevelEquals0 = configLevel == 0;
                }
                if((dirtyFlags & 0x10000L) != 0) {
                        configLevelEquals100 = configLevel == 100;
                }
                if((dirtyFlags & 0x80000000L) != 0) {
                        configLevelNot100 = configLevel != 100;
                }
        }
        // Example: pressable at level 100 gives upPressable false and upDrawable2 true, while
        // downPressable is true and downDrawable2 false. Moving instead sets both drawables and
        // clears both pressables.
        if ((dirtyFlags & 0xf834L) != 0) {
                upDrawable2 = showDrawable2 ? true : configLevelEquals100;
                downPressable = pressable ? configLevelNot0 : false;
                downDrawable2 = showDrawable2 ? true : configLevelEquals0;
                upPressable = pressable ? configLevelNot100 : false;
        }
        if ((dirtyFlags & 0x10000000L) != 0) {
                // "Times: true" appears only when both up and down shutter times exist.
                boolean hasShutterTimes = hasShutterTimeUp ? hasShutterTimeDown : false;

                // read ("Times: ") + (java.lang.String.valueOf(hasShutterTimes))
                timesText = ("Times: ") + (String.valueOf(hasShutterTimes));
        }
        // Without a sensor value the debug times line is empty.
        if ((dirtyFlags & 0x80caL) != 0) {
                // read ((sensorData.get()) == (null)) ? ("") : (timesText)
                debugText = shutterDataNull ? "" : timesText;
        }
        // batch finished
        if ((dirtyFlags & 0x8020L) != 0) {
            // Views are written only after all values are computed, and each group is gated by the
            // union of the bits its expressions depend on.
            ImageButton.SetDrawable2Alpha(this.imbShutterDown, movingGetEnableFloat04F10F);
            ImageButton.SetDrawable2Alpha(this.imbShutterUp, movingGetEnableFloat04F10F);
        }
        if ((dirtyFlags & 0xf834L) != 0) {
            ImageButton.SetPressable(this.imbShutterDown, downPressable);
            ImageButton.ShowImageDrawable2(this.imbShutterDown, downDrawable2);
            ImageButton.SetPressable(this.imbShutterUp, upPressable);
            ImageButton.ShowImageDrawable2(this.imbShutterUp, upDrawable2);
        }
        if ((dirtyFlags & 0xf814L) != 0) {
            // SetEnabled receives the level-aware flags, so an enabled cell at a level limit still
            // disables that direction.
            CellConfigHelper.SetEnabled(this.imbShutterDown, downEnabled);
            CellConfigHelper.SetEnabled(this.imbShutterUp, upEnabled);
        }
        // The Src2 images depend only on config level, so mask 0x9004 holds just the config, level
        // and full-rebind bits.
        if ((dirtyFlags & 0x9004L) != 0) {
            DefaultBindingAdapters.SetSrc2Down(this.imbShutterDown, configLevelEquals0);
            DefaultBindingAdapters.SetSrc2Up(this.imbShutterUp, configLevelEquals100);
        }
        // Pause has no level limit, so it takes controlsEnabled directly for both pressable and
        // enabled.
        if ((dirtyFlags & 0xe814L) != 0) {
            ImageButton.SetPressable(this.imbShutterPause, controlsEnabled);
            CellConfigHelper.SetEnabled(this.imbShutterPause, controlsEnabled);
        }
        if ((dirtyFlags & 0xe01eL) != 0) {
            ImageButton.ShowImageDrawable2(this.imbShutterPause, pauseDrawable2);
        }
        // Debug visibility is read only under the full-rebind bit, so it keeps its value until
        // invalidateAll runs again.
        if ((dirtyFlags & 0x8000L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.txtDebug, ApplicationContextProvider.IsDebugable());
            DefaultBindingAdapters.SetVisibility(this.txtDebug2, ApplicationContextProvider.IsDebugable());
        }
        if ((dirtyFlags & 0x80caL) != 0) {
            TextViewBindingAdapter.setText(this.txtDebug, debugText);
        }
        if ((dirtyFlags & 0x810aL) != 0) {
            TextViewBindingAdapter.setText(this.txtDebug2, debug2Text);
        }
        // Mask 0x8404 limits name updates to a new config, a name property change or a full
        // rebind.
        if ((dirtyFlags & 0x8404L) != 0) {
            TextViewBindingAdapter.setText(this.txtName, configName1);
        }
        // Shows the percentage or status string chosen by statusText.
        if ((dirtyFlags & 0x9a0eL) != 0) {
            TextViewBindingAdapter.setText(this.txtStatus, statusText);
        }
    }
}
