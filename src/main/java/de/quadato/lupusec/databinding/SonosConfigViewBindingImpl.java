/*
 * Binds a SonosConfig, an ObservableInt tracking value and a SensorDataProvider to a dashboard
 * cell that holds a two-row and a three-row layout of Sonos player controls, a volume dimmer bar
 * and name and status texts. The setters and the onChange callbacks only set bits in mDirtyFlags
 * under the object's lock and request a rebind. executeBindings then takes and clears those bits,
 * works out visibility, pressability, texts and volume for the groups whose bits are set, and
 * writes them into the views. The sensor data has no setter: it is read from the config during
 * executeBindings and registered as observable slot 2, so its property changes also mark bits.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.core.adapter.sensor.PlayState;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;

import java.util.Locale;

/**
 * Keeps the binding state in the mConfig, mTrackingValue and mProvider fields and in two dirty bit
 * words. All work on those words happens under synchronized(this), so setters called from other
 * threads cannot lose bits while a binding pass runs.
 */
public class SonosConfigViewBindingImpl extends SonosConfigViewBinding  {

    /**
     * Null because the layout has no included sub-layouts; it is passed to mapBindings unchanged.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps views that have an id but no binding expression to slots 16 to 24 of the bindings
     * array, so mapBindings can place the images and guidelines next to the bound views in slots 0
     * to 15.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.imageView2, 16);
        sViewsWithIds.put(R.id.guidelineTop2, 17);
        sViewsWithIds.put(R.id.guidelineBottom2, 18);
        sViewsWithIds.put(R.id.guidelineDimmerTop2, 19);
        sViewsWithIds.put(R.id.imageView3, 20);
        sViewsWithIds.put(R.id.guidelineTop3, 21);
        sViewsWithIds.put(R.id.guidelineBottom3, 22);
        sViewsWithIds.put(R.id.guidelineDimmerTop3, 23);
        sViewsWithIds.put(R.id.guidelineDimmerBottom3, 24);
    }
    // bit flags of the bindings that still have to be evaluated
    public long mDirtyFlags = -1L;
    /**
     * One more dirty bit, used only as bit 0. It records that the tracking value equals -1, so the
     * volume must be read from the sensor data. It is needed because executeBindings already uses
     * bit 63 of mDirtyFlags for the opposite case. Both words start at -1, with every bit set.
     */
    public long mDirtyFlagsExtra = -1L;

    public SonosConfigViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills an array of 25 views, indexed as
        // the second constructor expects.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    public SonosConfigViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable slots: 0 config, 1 tracking value, 2 sensor data and 3
        // provider, matching the ids given to updateRegistration and the cases in onFieldChange.
        super(bindingComponent, root, 4
            , (de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[18]
            , (androidx.constraintlayout.widget.Guideline) bindings[22]
            , (androidx.constraintlayout.widget.Guideline) bindings[24]
            , (androidx.constraintlayout.widget.Guideline) bindings[19]
            , (androidx.constraintlayout.widget.Guideline) bindings[23]
            , (androidx.constraintlayout.widget.Guideline) bindings[17]
            , (androidx.constraintlayout.widget.Guideline) bindings[21]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[16]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[20]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[6]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[14]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[4]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[11]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[7]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[12]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[5]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[0]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[9]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[10]
            );
        // Clears the view tags that mapBindings used to find the bound views, so the tag of each
        // view is free again once the binding holds direct references to it.
        this.ddbVolume3.setTag(null);
        this.imbSonosNext2.setTag(null);
        this.imbSonosNext3.setTag(null);
        this.imbSonosPause2.setTag(null);
        this.imbSonosPause3.setTag(null);
        this.imbSonosPlay2.setTag(null);
        this.imbSonosPlay3.setTag(null);
        this.imbSonosPrevious2.setTag(null);
        this.imbSonosPrevious3.setTag(null);
        this.sonosLayout2rowsRoot.setTag(null);
        this.sonosLayout3rowsRoot.setTag(null);
        this.sonosRoot.setTag(null);
        this.txtName2.setTag(null);
        this.txtName3.setTag(null);
        this.txtStatus2.setTag(null);
        this.txtStatus3.setTag(null);
        // Stores this binding on the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // Marks everything dirty and schedules the first full pass. Before that pass runs, the
        // views show only their layout defaults.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 16 (0x10000) is part of every first-stage mask tested in executeBindings
                // (0x1ffff, 0x184ef, 0x100c1, 0x10011 and the others), so this single bit makes
                // every derived value and every view write run again. The extra word is cleared
                // because executeBindings sets it itself.
                mDirtyFlags = 0x10000L;
                mDirtyFlagsExtra = 0L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work while either word still holds a bit, that is, after a setter or
        // change callback and before the next executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlagsExtra != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Selects a setter by numeric variable id. Unknown ids return false and leave the state
        // unchanged, so callers can tell that the variable does not belong to this layout.
        boolean variableSet = true;
        if (37 == variableId) {
            setConfig((de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig) variable);
        }
        else if (211 == variableId) {
            setTrackingValue((ObservableInt) variable);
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
    public void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig Config) {
        // Moves the slot 0 listener from the previous config to the new one, so that later
        // property changes of the config arrive in onFieldChange with localFieldId 0. Bit 0x1
        // marks a replaced config, which lies in every config-derived mask.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setTrackingValue(@Nullable ObservableInt TrackingValue) {
        // Slot 1 watches the tracking value. Bit 0x2 lies in the volume masks 0x10407 and 0x17e47,
        // so a new tracking value reaches the dimmer bar and the status texts.
        updateRegistration(1, TrackingValue);
        this.mTrackingValue = TrackingValue;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(211);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        // Slot 3 watches the provider. Bit 0x8 reaches the error-dependent results: pressable
        // controls and the enabled state of the volume bar.
        updateRegistration(3, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change notice to the handler of the slot that was registered under
        // localFieldId. A false return means the property does not affect this layout, so no
        // rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeConfig((de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig) object, fieldId);
            case 1 :
                return onChangeTrackingValue((ObservableInt) object, fieldId);
            case 2 :
                return onChangeSensorData((de.quadato.lupusec.core.ISensorData) object, fieldId);
            case 3 :
                return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the whole object changed and sets bit 0x1. Each other known property id sets
     * a narrower bit, so only the dependent views are refreshed. For example, 137 sets 0x10, and
     * among the view writes only the mask 0x10011 contains that bit, so only the row layout
     * visibility is written again. Property id 167 sets 0x4, the same bit used when the sensor
     * data object itself changes.
     */
    public final boolean onChangeConfig(de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig Config, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 137) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 129) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 167) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 135) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * An ObservableInt has a single value, so only fieldId 0 is handled, and it sets the same bit
     * as replacing the tracking value.
     */
    public final boolean onChangeTrackingValue(ObservableInt TrackingValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Each handled sensor data property sets its own bit from 0x200 to 0x4000. These bits are
     * tested together with config bits in the masks of executeBindings. Any other fieldId returns
     * false and triggers no rebind.
     */
    public final boolean onChangeSensorData(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        if (fieldId == 0) {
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
        else if (fieldId == 222) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 187) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 193) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 188) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 144) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * fieldId 64 sets 0x8000, which is part of the masks 0x184ef, 0x180cd and 0x182cd, the ones
     * that compute the editable, pressable and enabled state from the provider error.
     */
    public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        long dirtyFlagsExtra;
        // Takes and clears the bits inside one lock. A change that arrives while this pass runs
        // sets fresh bits and causes another pass instead of being wiped out.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
            dirtyFlagsExtra = mDirtyFlagsExtra;
            mDirtyFlagsExtra = 0L;
        }
        // Local copies keep a single pass consistent even if a setter replaces a field on another
        // thread in the middle of it.
        SonosConfig config = mConfig;
        ObservableInt trackingValue = mTrackingValue;
        SensorDataProvider provider = mProvider;
        float thumbRatio = 0.0F;
        int defaultVolume = 0;
        boolean hasConfig;
        boolean locked;
        boolean dashboardUnlocked;
        boolean initialized;
        boolean notInitialized;
        boolean twoRows;
        boolean threeRows;
        // Bits 0 to 16 are the only ones that setters, callbacks and invalidateAll set. Higher
        // bits are set only inside this pass, to record which branch of a condition was taken so
        // that later stages read only the values that branch needs.
        if ((dirtyFlags & 0x1ffffL) != 0L) {
            if ((dirtyFlags & 0x184efL) != 0L) {
                hasConfig = config != null;
                if ((dirtyFlags & 0x184cfL) != 0L) {
                    // Records the hasConfig branch as bit 18 (262144, 0x40000) or bit 17. Bit 18
                    // later gates hasSensorData, so a missing config never reads sensor data.
                    dirtyFlags |= hasConfig ? 262144L : 131072L;
                }
                if ((dirtyFlags & 0x10021L) != 0L) {
                    if (hasConfig) {
                        // Bit 58 asks for the config name to be read. Without a config, configName
                        // stays null and nameText becomes an empty string.
                        dirtyFlags |= 0x400000000000000L;
                    } else {
                        dirtyFlags |= 0x200000000000000L;
                    }
                }
            } else {
                hasConfig = false;
            }
            long unlockedFlags = dirtyFlags & 0x100c1L;
            if (unlockedFlags != 0L) {
                // A null config counts as not unlocked, so locked becomes true.
                if (config != null) {
                    dashboardUnlocked = config.getDashboardUnlocked();
                } else {
                    dashboardUnlocked = false;
                }
                locked = !dashboardUnlocked;
                if (unlockedFlags != 0L) {
                    if (locked) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
            } else {
                dashboardUnlocked = false;
                locked = false;
            }
            if ((dirtyFlags & 0x10011L) != 0L) {
                int numRows;
                // A null config gives 0 rows, so neither row layout is shown. Only exactly 2 or
                // exactly 3 rows selects a layout.
                if (config != null) {
                    numRows = config.getNumRows();
                } else {
                    numRows = 0;
                }
                threeRows = numRows == 3;
                twoRows = numRows == 2;
            } else {
                twoRows = false;
                threeRows = false;
            }
            long colsFlags = dirtyFlags & 0x10101L;
            if (colsFlags != 0L) {
                // The thumb ratio becomes 1.0 only for more than two columns. Otherwise it keeps
                // its default of 0.0.
                boolean moreThanTwoCols = (config != null ? config.getNumCols() : 0) > 2;
                if (colsFlags != 0L) {
                    dirtyFlags |= moreThanTwoCols ? 274877906944L : 137438953472L;
                }
                if (moreThanTwoCols) {
                    thumbRatio = 1.0F;
                }
            }
            if ((dirtyFlags & 0x1fecfL) != 0L) {
                if (config != null) {
                    // Reads initialized from the config, or false without one. The branch bits set
                    // next tell the sensor, master and status stages whether to use the
                    // initialized or the not-initialized path.
                    initialized = config.getInitialized();
                } else {
                    initialized = false;
                }
                if ((dirtyFlags & 0x182cdL) != 0L) {
                    dirtyFlags |= initialized ? 4503599627370496L : 2251799813685248L;
                }
                if ((dirtyFlags & 0x17e47L) != 0L) {
                    notInitialized = !initialized;
                    if ((dirtyFlags & 0x13e47L) != 0L) {
                        if (notInitialized) {
                            dirtyFlags = dirtyFlags | 0x1000000000L | 0x4000000000000000L;
                        } else {
                            dirtyFlags = dirtyFlags | 0x800000000L | 0x2000000000000000L;
                        }
                    }
                    if ((dirtyFlags & 0x14245L) != 0L) {
                        dirtyFlags |= notInitialized ? 4398046511104L : 2199023255552L;
                    }
                } else {
                    notInitialized = false;
                }
            } else {
                initialized = false;
                notInitialized = false;
            }
        } else {
            hasConfig = false;
            dashboardUnlocked = false;
            twoRows = false;
            threeRows = false;
            initialized = false;
            notInitialized = false;
            locked = false;
            thumbRatio = 0.0F;
        }
        String configName;
        boolean hasSensorData;
        boolean sonosMaster;
        boolean hidePlay;
        ISensorData sensorData;
        // Second stage. It reads the config name, the sensor data and its master flag only when a
        // branch bit from the first stage asks for them.
        if ((dirtyFlags & 0x2410020800040000L) != 0L) {
            configName = (dirtyFlags & 0x400000000000000L) != 0L && config != null ? config.getName() : null;
            if ((dirtyFlags & 0x2010020800040000L) != 0L) {
                if (config != null) {
                    sensorData = config.getSensorData();
                } else {
                    sensorData = null;
                }
                // Registers whatever sensor data the config currently holds on slot 2, which
                // replaces the listener on any earlier object. A null value removes the listener.
                updateRegistration(2, sensorData);
                // Requires bit 18, the hasConfig branch, as well as non-null sensor data.
                hasSensorData = (dirtyFlags & 0x40000L) != 0L && sensorData != null;
                if ((dirtyFlags & 0x2010020800000000L) != 0L) {
                    if (sensorData != null) {
                        sonosMaster = sensorData.getSonosMaster();
                    } else {
                        sonosMaster = false;
                    }
                    if ((dirtyFlags & 0x2000000800000000L) != 0L) {
                        dirtyFlags |= sonosMaster ? 1099511627776L : 549755813888L;
                    }
                    if ((dirtyFlags & 0x20000000000L) != 0L) {
                        hidePlay = !sonosMaster;
                    } else {
                        hidePlay = false;
                    }
                } else {
                    sonosMaster = false;
                    hidePlay = false;
                }
            } else {
                sensorData = null;
                hasSensorData = false;
                sonosMaster = false;
                hidePlay = false;
            }
        } else {
            sensorData = null;
            configName = null;
            hasSensorData = false;
            sonosMaster = false;
            hidePlay = false;
        }
        // Without a config, hasSensorData is forced false even if the earlier stage set it. The
        // branch bits for the volume and initialized stages are then recorded.
        if ((dirtyFlags & 0x184cfL) != 0L) {
            if (!hasConfig) {
                hasSensorData = false;
            }
            if ((dirtyFlags & 0x180cdL) != 0L) {
                dirtyFlags |= hasSensorData ? 70368744177664L : 35184372088832L;
            }
            if ((dirtyFlags & 0x10407L) != 0L) {
                dirtyFlags |= hasSensorData ? 18014398509481984L : 9007199254740992L;
            }
        } else {
            hasSensorData = false;
        }
        long playFlags = dirtyFlags & 0x14245L;
        if (playFlags != 0L) {
            // A cell that is not initialized always hides the play button. Otherwise hidePlay
            // stays !sonosMaster, and bit 55 is set only when the button may be shown, which asks
            // for the play state to be read.
            if (notInitialized) {
                hidePlay = true;
            }
            if (playFlags != 0L) {
                dirtyFlags |= hidePlay ? 72057594037927936L : 36028797018963968L;
            }
        } else {
            hidePlay = false;
        }
        boolean masterInitialized;
        int controlsVisibility;
        if ((dirtyFlags & 0x182cdL) != 0L) {
            // masterInitialized is initialized and sonosMaster together. The next, pause and
            // previous buttons get visibility 0 (VISIBLE) in that case and 4 (INVISIBLE)
            // otherwise, so the layout keeps its space.
            if (initialized) {
                masterInitialized = sonosMaster;
            } else {
                masterInitialized = false;
            }
            if ((dirtyFlags & 0x10245L) != 0L) {
                dirtyFlags |= masterInitialized ? 1073741824L : 536870912L;
            }
            if ((dirtyFlags & 0x182cdL) != 0L) {
                dirtyFlags |= masterInitialized ? 281474976710656L : 140737488355328L;
            }
            if ((dirtyFlags & 0x10245L) != 0L) {
                controlsVisibility = masterInitialized ? 0 : 4;
            } else {
                controlsVisibility = 0;
            }
        } else {
            masterInitialized = false;
            controlsVisibility = 0;
        }
        String nameText;
        if ((dirtyFlags & 0x10021L) != 0L) {
            // Without a config the name shows an empty string; otherwise the name read at stage
            // two is used.
            nameText = !hasConfig ? "" : configName;
        } else {
            nameText = null;
        }
        Integer volume;
        boolean hasVolume;
        int playVisibility;
        // Third stage, driven by branch bits: bit 48 re-reads the lock state, bits 40 and 54 ask
        // for the volume, and bit 55 asks for the play state.
        if ((dirtyFlags & 0xc1010000000000L) != 0L) {
            if ((dirtyFlags & 0x1000000000000L) != 0L) {
                if (config != null) {
                    dashboardUnlocked = config.getDashboardUnlocked();
                }
                locked = !dashboardUnlocked;
                if ((dirtyFlags & 0x100c1L) != 0L) {
                    if (locked) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
            }
            if ((dirtyFlags & 0xc0010000000000L) != 0L) {
                if (config != null) {
                    sensorData = config.getSensorData();
                }
                updateRegistration(2, sensorData);
                if ((dirtyFlags & 0x40010000000000L) != 0L) {
                    if (sensorData != null) {
                        volume = sensorData.getVolume();
                    } else {
                        volume = null;
                    }
                    hasVolume = volume != null;
                } else {
                    volume = null;
                    hasVolume = false;
                }
                long playStateFlags = dirtyFlags & 0x80000000000000L;
                if (playStateFlags != 0L) {
                    PlayState playstate;
                    if (sensorData != null) {
                        playstate = sensorData.getPlaystate();
                    } else {
                        playstate = null;
                    }
                    // A null sensor data or a null play state counts as not playing. While
                    // playing, the play button becomes GONE (8); otherwise it is VISIBLE (0),
                    // unless hidePlay later turns it INVISIBLE.
                    boolean notPlaying = playstate != PlayState.Playing;
                    if (playStateFlags != 0L) {
                        dirtyFlags |= notPlaying ? 4194304L : 2097152L;
                    }
                    if (!notPlaying) {
                        playVisibility = 8;
                    } else {
                        playVisibility = 0;
                    }
                } else {
                    playVisibility = 0;
                }
            } else {
                volume = null;
                playVisibility = 0;
                hasVolume = false;
            }
        } else {
            volume = null;
            playVisibility = 0;
            hasVolume = false;
        }
        long sensorInitializedFlags = dirtyFlags & 0x180cdL;
        boolean sensorInitialized;
        if (sensorInitializedFlags != 0L) {
            if (hasSensorData) {
                // sensorInitialized needs both sensor data and an initialized config. It gates
                // whether the volume bar can be edited.
                sensorInitialized = initialized;
            } else {
                sensorInitialized = false;
            }
            if (sensorInitializedFlags != 0L) {
                dirtyFlags |= sensorInitialized ? 4294967296L : 2147483648L;
            }
        } else {
            sensorInitialized = false;
        }
        boolean masterHasVolume;
        if ((dirtyFlags & 0x2000000800000000L) != 0L) {
            // Only a master with a non-null volume shows a volume percentage in the status texts.
            // Bits 24 and 26 record that case for the three-row and two-row texts.
            if (sonosMaster) {
                masterHasVolume = hasVolume;
            } else {
                masterHasVolume = false;
            }
            if ((dirtyFlags & 0x2000000000000000L) != 0L) {
                if (masterHasVolume) {
                    dirtyFlags |= 0x1000000L;
                } else {
                    dirtyFlags |= 0x800000L;
                }
            }
            if ((dirtyFlags & 0x800000000L) != 0L) {
                if (masterHasVolume) {
                    dirtyFlags |= 0x4000000L;
                } else {
                    dirtyFlags |= 0x2000000L;
                }
            }
        } else {
            masterHasVolume = false;
        }
        long masterEditableFlags = dirtyFlags & 0x182cdL;
        boolean masterEditable;
        if (masterEditableFlags != 0L) {
            // The playback buttons are editable only for an initialized master while the dashboard
            // is locked.
            if (masterInitialized) {
                masterEditable = locked;
            } else {
                masterEditable = false;
            }
            if (masterEditableFlags != 0L) {
                dirtyFlags |= masterEditable ? 17592186044416L : 8796093022208L;
            }
        } else {
            masterEditable = false;
        }
        long volumeFlags = dirtyFlags & 0x10407L;
        if (volumeFlags != 0L) {
            // Without sensor data the volume counts as absent, so the dimmer bar falls back to
            // defaultVolume (0).
            if (!hasSensorData) {
                hasVolume = false;
            }
            if (volumeFlags != 0L) {
                dirtyFlags |= hasVolume ? 17179869184L : 8589934592L;
            }
        } else {
            hasVolume = false;
        }
        // Applies hidePlay on top of the play-state result. For example, with an initialized
        // non-master, hidePlay is true and the play button becomes INVISIBLE (4) whatever the play
        // state is.
        if ((dirtyFlags & 0x14245L) != 0L) {
            if (hidePlay) {
                playVisibility = 4;
            }
        } else {
            playVisibility = 0;
        }
        boolean noMaster;
        if ((dirtyFlags & 0x102800000L) != 0L) {
            if ((dirtyFlags & 0x100000000L) != 0L) {
                if (config != null) {
                    dashboardUnlocked = config.getDashboardUnlocked();
                }
                locked = !dashboardUnlocked;
                if ((dirtyFlags & 0x100c1L) != 0L) {
                    if (locked) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
            }
            if ((dirtyFlags & 0x2800000L) != 0L) {
                if (config != null) {
                    sensorData = config.getSensorData();
                }
                updateRegistration(2, sensorData);
                // A null master id, or null sensor data, means the speaker is not grouped with a
                // master. Bits 49/50 and 59/60 choose between grouped text and plain status text
                // for the two rows.
                noMaster = (sensorData != null ? sensorData.getSonosMasterId() : null) == null;
                if ((dirtyFlags & 0x2000000L) != 0L) {
                    dirtyFlags |= noMaster ? 1125899906842624L : 562949953421312L;
                }
                if ((dirtyFlags & 0x800000L) != 0L) {
                    dirtyFlags |= noMaster ? 1152921504606846976L : 576460752303423488L;
                }
            } else {
                noMaster = false;
            }
        } else {
            noMaster = false;
        }
        long trackingFlags = dirtyFlags & 0x405000000L;
        boolean notTracking;
        int trackingValueGet;
        if (trackingFlags != 0L) {
            if (trackingValue != null) {
                trackingValueGet = trackingValue.get();
            } else {
                trackingValueGet = 0;
            }
            // -1 selects the volume from the sensor data. Any other value, including the 0 used
            // when there is no tracking value, is shown as the volume directly.
            notTracking = trackingValueGet == -1;
            if (trackingFlags != 0L) {
                if (notTracking) {
                    dirtyFlagsExtra |= 1L;
                } else {
                    dirtyFlags |= 0x8000000000000000L;
                }
            }
        } else {
            trackingValueGet = 0;
            notTracking = false;
        }
        boolean error;
        boolean noError;
        // The provider error is read only when bit 44 is set, that is, when the buttons are
        // editable. Otherwise noError stays false and the buttons are not pressable.
        if ((dirtyFlags & 0x100000000000L) != 0L) {
            if (provider != null) {
                error = provider.getError();
            } else {
                error = false;
            }
            noError = !error;
        } else {
            error = false;
            noError = false;
        }
        long volumeEditableFlags = dirtyFlags & 0x180cdL;
        boolean volumeEditable;
        if (volumeEditableFlags != 0L) {
            // The volume bar can be edited only with initialized sensor data while the dashboard
            // is locked. Bit 28 then asks for the provider error to be re-read at the providerOk
            // step.
            if (sensorInitialized) {
                volumeEditable = locked;
            } else {
                volumeEditable = false;
            }
            if (volumeEditableFlags != 0L) {
                dirtyFlags |= volumeEditable ? 268435456L : 134217728L;
            }
        } else {
            volumeEditable = false;
        }
        long pressableFlags = dirtyFlags & 0x182cdL;
        boolean controlsPressable;
        if (pressableFlags != 0L) {
            // Pressable needs editable controls and no provider error.
            controlsPressable = masterEditable ? noError : false;
        } else {
            controlsPressable = false;
        }
        String status2Text;
        String status3Text;
        String grouped3Text;
        // Builds status strings only if a branch bit or the extra bit asks for the status string,
        // the grouped text or the sensor volume.
        if ((dirtyFlags & 0x1806000000000000L) == 0L && (dirtyFlagsExtra & 1L) == 0L) {
            status2Text = null;
            status3Text = null;
            grouped3Text = null;
        } else {
            // Fetches the sensor data again from the config and re-registers slot 2, because
            // earlier stages may have skipped reading it in this pass.
            ISensorData currentSensorData = config != null ? config.getSensorData() : sensorData;
            updateRegistration(2, currentSensorData);
            if ((dirtyFlags & 0x1004000000000000L) != 0L && currentSensorData != null) {
                status3Text = currentSensorData.getStatusString();
            } else {
                status3Text = null;
            }
            if ((dirtyFlags & 0x802000000000000L) != 0L) {
                String sonosMasterName;
                if (currentSensorData != null) {
                    sonosMasterName = currentSensorData.getSonosMasterName();
                } else {
                    sonosMasterName = null;
                }
                if ((dirtyFlags & 0x2000000000000L) != 0L) {
                    // Fills the grouped-with format resource with the master's name. A null name
                    // is passed to String.format as is.
                    status2Text = String.format(txtStatus2.getResources().getString(R.string.pss_grouped_with_fmt),
                            sonosMasterName);
                } else {
                    status2Text = null;
                }
                grouped3Text = (0x800000000000000L & dirtyFlags) != 0L
                        ? String.format(txtStatus3.getResources().getString(R.string.pss_grouped_with_fmt),
                        sonosMasterName) : null;
            } else {
                status2Text = null;
                grouped3Text = null;
            }
            if ((dirtyFlagsExtra & 1L) != 0L && currentSensorData != null) {
                volume = currentSensorData.getVolume();
            }
        }
        long showThumbFlags = dirtyFlags & 0x100c1L;
        // The thumb is shown only when the dashboard is locked and the config is initialized.
        boolean showThumb = showThumbFlags != 0L ? !locked ? false : initialized : false;
        // Bit 28 is set only when the volume bar is editable, and then the provider error is read
        // fresh. Otherwise the noError value from the earlier step is reused.
        boolean providerOk = (dirtyFlags & 0x10000000L) != 0L ? !(provider != null ? provider.getError() : error) : noError;
        long volumeEnabledFlags = dirtyFlags & 0x180cdL;
        boolean volumeEnabled = volumeEnabledFlags != 0L ? !volumeEditable ? false : providerOk : false;
        // The two status texts are chosen in the same order. A master with a volume shows the
        // volume percentage (applied below). Otherwise an ungrouped speaker shows its status
        // string, and a grouped one shows the grouped-with text.
        if ((dirtyFlags & 0x2000000L) != 0L) {
            if (noMaster) {
                status2Text = status3Text;
            }
        } else {
            status2Text = null;
        }
        if ((dirtyFlags & 0x800000L) != 0L) {
            if (!noMaster) {
                status3Text = grouped3Text;
            }
        } else {
            status3Text = null;
        }
        Integer displayedVolume;
        String volumeText;
        if ((0x405000000L & dirtyFlags) != 0L) {
            // While tracking, the tracked value is shown instead of the sensor volume. For
            // example, a tracking value of 42 gives 42 even if the sensor reports 30.
            displayedVolume = notTracking ? volume.intValue() : trackingValueGet;
            if ((0x5000000L & dirtyFlags) != 0L) {
                // Formats 42 as "42%". Locale.US fixes the digit style regardless of the device
                // language.
                volumeText = String.format(Locale.US, "%d%%", displayedVolume);
            } else {
                volumeText = null;
            }
        } else {
            displayedVolume = null;
            volumeText = null;
        }
        if ((dirtyFlags & 0x2000000000000000L) != 0L) {
            if (masterHasVolume) {
                status3Text = volumeText;
            }
        } else {
            status3Text = null;
        }
        if ((dirtyFlags & 0x800000000L) != 0L) {
            if (masterHasVolume) {
                status2Text = volumeText;
            }
        } else {
            status2Text = null;
        }
        long dimmerFlags = dirtyFlags & 0x10407L;
        // The dimmer shows the displayed volume only when there is sensor data with a volume, and
        // 0 otherwise.
        int dimmerValue = dimmerFlags != 0L ? ViewDataBinding.safeUnbox(Integer.valueOf(hasVolume ? displayedVolume.intValue() : defaultVolume)) : 0;
        long statusFlags = dirtyFlags & 0x13e47L;
        String shownStatus3;
        String shownStatus2;
        if (statusFlags != 0L) {
            // An uninitialized cell shows empty status texts instead of any of the computed
            // strings.
            shownStatus3 = notInitialized ? "" : status3Text;
            shownStatus2 = notInitialized ? "" : status2Text;
        } else {
            shownStatus2 = null;
            shownStatus3 = null;
        }
        // From here on, each view is written only if its own mask has a bit set, so unrelated
        // changes leave other views untouched.
        if (dimmerFlags != 0L) {
            DashboardDimmerBar.SetValue(ddbVolume3, dimmerValue);
        }
        if (showThumbFlags != 0L) {
            ddbVolume3.setShowThumb(showThumb);
        }
        if (volumeEnabledFlags != 0L) {
            CellConfigHelper.SetEnabled(ddbVolume3, volumeEnabled);
        }
        if ((0x10101L & dirtyFlags) != 0L) {
            ddbVolume3.setThumbRatio(thumbRatio);
        }
        if ((0x10081L & dirtyFlags) != 0L) {
            // Each of the eight playback buttons in both layouts gets the same unlocked state.
            ImageButton.ShowImageDrawable2(imbSonosNext2, dashboardUnlocked);
            ImageButton.ShowImageDrawable2(imbSonosNext3, dashboardUnlocked);
            ImageButton.ShowImageDrawable2(imbSonosPause2, dashboardUnlocked);
            ImageButton.ShowImageDrawable2(imbSonosPause3, dashboardUnlocked);
            ImageButton.ShowImageDrawable2(imbSonosPlay2, dashboardUnlocked);
            ImageButton.ShowImageDrawable2(imbSonosPlay3, dashboardUnlocked);
            ImageButton.ShowImageDrawable2(imbSonosPrevious2, dashboardUnlocked);
            ImageButton.ShowImageDrawable2(imbSonosPrevious3, dashboardUnlocked);
        }
        if (pressableFlags != 0L) {
            // Both layouts share one pressable state, so the two-row and three-row buttons behave
            // the same.
            ImageButton.SetPressable(imbSonosNext2, controlsPressable);
            ImageButton.SetPressable(imbSonosNext3, controlsPressable);
            ImageButton.SetPressable(imbSonosPause2, controlsPressable);
            ImageButton.SetPressable(imbSonosPause3, controlsPressable);
            ImageButton.SetPressable(imbSonosPlay2, controlsPressable);
            ImageButton.SetPressable(imbSonosPlay3, controlsPressable);
            ImageButton.SetPressable(imbSonosPrevious2, controlsPressable);
            ImageButton.SetPressable(imbSonosPrevious3, controlsPressable);
        }
        if ((dirtyFlags & 0x10245L) != 0L) {
            // Play is left out here because it has its own visibility, computed from the play
            // state and hidePlay.
            imbSonosNext2.setVisibility(controlsVisibility);
            imbSonosNext3.setVisibility(controlsVisibility);
            imbSonosPause2.setVisibility(controlsVisibility);
            imbSonosPause3.setVisibility(controlsVisibility);
            imbSonosPrevious2.setVisibility(controlsVisibility);
            imbSonosPrevious3.setVisibility(controlsVisibility);
        }
        if ((dirtyFlags & 0x14245L) != 0L) {
            imbSonosPlay2.setVisibility(playVisibility);
            imbSonosPlay3.setVisibility(playVisibility);
        }
        if ((0x10011L & dirtyFlags) != 0L) {
            // The row count chooses the layout. At most one of the two layouts is visible at a
            // time, and for any count other than 2 or 3 neither is.
            DefaultBindingAdapters.SetVisibility(sonosLayout2rowsRoot, twoRows);
            DefaultBindingAdapters.SetVisibility(sonosLayout3rowsRoot, threeRows);
        }
        if ((dirtyFlags & 0x10021L) != 0L) {
            TextViewBindingAdapter.setText(txtName2, nameText);
            TextViewBindingAdapter.setText(txtName3, nameText);
        }
        if (statusFlags != 0L) {
            // Both status texts are written together under the status mask, each with its own
            // row-specific string.
            TextViewBindingAdapter.setText(txtStatus2, shownStatus2);
            TextViewBindingAdapter.setText(txtStatus3, shownStatus3);
        }
    }
}
