/*
 * Shows a shutter sensor's state on its status panel, fed by five sources: sensor data, a moving
 * flag, tracked tilt and position values, and a provider whose error state gates the controls.
 * Each setter subscribes to its source under local id 0 to 4, sets a dirty bit and requests a
 * rebind. Later change events reach onFieldChange, whose handlers turn property ids into their own
 * bits. executeBindings takes and clears both dirty words under the lock, derives values where set
 * bits call for them, adding branch bits as it picks each side of a condition, then updates the
 * views whose masks match.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.Strings;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.xt.sensorstatus.SensorStatusFragmentBindingAdapter;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.views.SliderView;
import de.quadato.lupusec.views.shutterbar.CurvedShutterBar;
import de.quadato.lupusec.views.verticaldimmerbar.VerticalDimmerBar;

import java.util.Locale;

/**
 * Binding for the shutter status layout. The state shared between the setters, the change handlers
 * and executeBindings is the pair of dirty words; setters and handlers change them inside
 * synchronized(this), while the bound source fields themselves are assigned outside the lock.
 */
public class SensorStatusShutterViewBindingImpl extends SensorStatusShutterViewBinding  {

    /**
     * No layouts are included into this one, so mapBindings receives null for included layouts.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the ids of four views that carry no binding expression to binding slots 20 to 23, so
     * mapBindings can still place them; the constructor casts those slots back, in that order, to
     * the superclass fields for the mini bar, the buttons layout, the button container and the
     * read-only overlay.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.miniBar, 20);
        sViewsWithIds.put(R.id.buttonsLayout, 21);
        sViewsWithIds.put(R.id.buttonContainer, 22);
        sViewsWithIds.put(R.id.readOnlyOverlay, 23);
    }
    // views
    @NonNull
    public final RelativeLayout mboundView0;
    /**
     * Slot 12; only its visibility is bound, and it becomes visible when both shutter times and a
     * level exist.
     */
    @NonNull
    public final CustomTextView txtDirection;
    /**
     * Slot 16; its orientation follows the wide-layout decision made in executeBindings.
     */
    @NonNull
    public final LinearLayout mboundView16;
    /**
     * Slot 6; it shows the "Level: N" text, and its visibility follows
     * ApplicationContextProvider.IsDebugable() on a full invalidation.
     */
    @NonNull
    public final CustomTextView txtLevel;
    /**
     * Pending-change bits: 0x1 to 0x10 for the five sources, 0x20 to 0x8000 for sensor-data
     * properties, 0x10000 for the provider's property and 0x20000 for full invalidation. It starts
     * at -1, every bit set, until the constructor's invalidateAll narrows it to 0x20000.
     */
    public long mDirtyFlags = -1L;
    /**
     * Second dirty word; besides its initial -1 it is only reset to zero, and executeBindings uses
     * a local copy of it to record which side of each derived condition was taken.
     */
    public long mDirtyFlags2 = -1L;
    /**
     * Walks the root's view hierarchy once into a 24-entry array; the views named in sViewsWithIds
     * land at 20 to 23, and the other bound views at the indices the next constructor reads back.
     */
    public SensorStatusShutterViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    /**
     * The 5 passed up is the number of observable sources, matching the local ids 0 to 4 later
     * given to updateRegistration. Each cast must agree with the view type found at that slot, or
     * the cast throws a ClassCastException.
     */
    public SensorStatusShutterViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 5
            , (RelativeLayout) bindings[8]
            , (ImageButton) bindings[19]
            , (ImageButton) bindings[18]
            , (ImageButton) bindings[17]
            , (RelativeLayout) bindings[22]
            , (RelativeLayout) bindings[21]
            , (CurvedShutterBar) bindings[10]
            , (VerticalDimmerBar) bindings[14]
            , (LinearLayout) bindings[20]
            , (RelativeLayout) bindings[11]
            , (RelativeButtonLayout) bindings[23]
            , (RelativeLayout) bindings[7]
            , (CustomTextView) bindings[2]
            , (CustomTextView) bindings[4]
            , (CustomTextView) bindings[15]
            , (CustomTextView) bindings[1]
            , (CustomTextView) bindings[13]
            , (CustomTextView) bindings[9]
            , (CustomTextView) bindings[5]
            , (CustomTextView) bindings[3]
            );
        // Clears the tags that mapBindings used to locate the bound views, leaving each view's tag
        // null.
        this.angleLayout.setTag(null);
        this.btnShutterDown.setTag(null);
        this.btnShutterStop.setTag(null);
        this.btnShutterUp.setTag(null);
        this.csbTiltDegree.setTag(null);
        this.dibPercentageUpDown.setTag(null);
        // Slot 0 is the root layout itself.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtDirection = (CustomTextView) bindings[12];
        this.txtDirection.setTag(null);
        this.mboundView16 = (LinearLayout) bindings[16];
        this.mboundView16.setTag(null);
        this.txtLevel = (CustomTextView) bindings[6];
        this.txtLevel.setTag(null);
        this.percentageLayout.setTag(null);
        this.shutterView.setTag(null);
        this.txtActive.setTag(null);
        this.txtArea.setTag(null);
        this.txtDummySpace.setTag(null);
        this.txtName.setTag(null);
        this.txtPercentageUpDown.setTag(null);
        this.txtTiltDegree.setTag(null);
        this.txtTimes.setTag(null);
        this.txtZone.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // Marks everything dirty and requests a rebind, so the first executeBindings pass fills
        // every view.
        invalidateAll();
    }

    /**
     * Replaces the pending bits instead of ORing them in: 0x20000 is part of every view-update
     * mask in executeBindings, so any source bits that were pending would add nothing. The second
     * word is zeroed because it only holds bits that executeBindings derives for itself.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20000L;
                mDirtyFlags2 = 0x0L;
        }
        requestRebind();
    }

    /**
     * Reads both words under the same lock the setters and handlers use; any nonzero bit in either
     * one means executeBindings still has work to do.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlags2 != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a variable id to its typed setter: 167 sensor data, 128 moving, 210 tracking tilt,
     * 211 tracking value, 152 provider. Any other id returns false, telling the caller this layout
     * has no such variable; a value of the wrong type fails its cast with a ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (167 == variableId) {
            setSensorData((ISensorData) variable);
        }
        else if (128 == variableId) {
            setMoving((ObservableBoolean) variable);
        }
        else if (210 == variableId) {
            setTrackingTilt((ObservableInt) variable);
        }
        else if (211 == variableId) {
            setTrackingValue((ObservableInt) variable);
        }
        else if (152 == variableId) {
            setProvider((SensorDataProvider) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The steps run in a fixed order. updateRegistration first attaches the change listener to the
     * new object under local id 0. The field is then stored and bit 0x1 marks the whole sensor as
     * changed. Listeners of this binding hear that property 167 changed, and a rebind is
     * requested.
     */
    @Override
    public void setSensorData(@Nullable ISensorData SensorData) {
        updateRegistration(0, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    /**
     * Same sequence as setSensorData, with local id 1, dirty bit 0x2 and property id 128. Bit 0x2
     * feeds the drawable alpha of the direction buttons, canPress and the tilt bar's enabled
     * state.
     */
    @Override
    public void setMoving(@Nullable ObservableBoolean Moving) {
        updateRegistration(1, Moving);
        this.mMoving = Moving;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(128);
        super.requestRebind();
    }
    /**
     * Local id 2, dirty bit 0x4, property id 210. Bit 0x4 drives the tilt bar value, the tilt
     * degree text and its visibility.
     */
    @Override
    public void setTrackingTilt(@Nullable ObservableInt TrackingTilt) {
        updateRegistration(2, TrackingTilt);
        this.mTrackingTilt = TrackingTilt;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(210);
        super.requestRebind();
    }
    /**
     * Local id 3, dirty bit 0x8, property id 211. Bit 0x8 drives the percentage slider, its text,
     * the bottom and top drawables, and the pressable and enabled states of the up and down
     * buttons.
     */
    @Override
    public void setTrackingValue(@Nullable ObservableInt TrackingValue) {
        updateRegistration(3, TrackingValue);
        this.mTrackingValue = TrackingValue;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(211);
        super.requestRebind();
    }
    /**
     * Local id 4, dirty bit 0x10, property id 152. Bit 0x10 feeds the error-dependent states of
     * the stop, up and down buttons, the slider and the tilt bar.
     */
    @Override
    public void setProvider(@Nullable SensorDataProvider Provider) {
        updateRegistration(4, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    /**
     * Called when a registered observable reports a change. localFieldId is the id that was given
     * to updateRegistration and picks the handler; a true result asks for a rebind, and an unknown
     * id returns false.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSensorData((ISensorData) object, fieldId);
            case 1 :
                return onChangeMoving((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeTrackingTilt((ObservableInt) object, fieldId);
            case 3 :
                return onChangeTrackingValue((ObservableInt) object, fieldId);
            case 4 :
                return onChangeProvider((SensorDataProvider) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the whole object changed and sets the same bit as setSensorData. Each listed
     * property id sets its own bit, so only views that depend on it rebind. For example, property
     * 51 sets 0x20, and among the view-update masks 0x20 appears only in 0x20021, which updates
     * txtName. Property 228 sets 0x80, which leads only to txtZone. Any other id returns false and
     * causes no rebind.
     */
    public final boolean onChangeSensorData(ISensorData SensorData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 51) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 193) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 228) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 179) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 178) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 112) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 197) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 180) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 196) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 181) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only fieldId 0 is handled, because an ObservableBoolean reports a change of its single value
     * under id 0; any other id is ignored.
     */
    public final boolean onChangeMoving(ObservableBoolean Moving, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * A tilt change sets 0x4, the same bit as setTrackingTilt, so swapping the object and changing
     * its value rebind the same views.
     */
    public final boolean onChangeTrackingTilt(ObservableInt TrackingTilt, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * A value change sets 0x8, the same bit as setTrackingValue.
     */
    public final boolean onChangeTrackingValue(ObservableInt TrackingValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Besides whole-object changes (0x10), property id 64 sets 0x10000. The error-dependent masks,
     * such as 0x30010 for the stop button, contain both bits, so either change rebinds those
     * views.
     */
    public final boolean onChangeProvider(SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Works in three stages: snapshot the dirty words, derive display values, then push them to
     * views. While deriving, each evaluated condition records which outcome it took as one of a
     * pair of branch bits in the local words. Later steps test those bits to decide whether the
     * values behind a branch must be fetched at all, which is why inputs such as the sensor level
     * or the moving flag are read again at several points.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags2;
        long dirtyFlags;
        // Both words are taken and zeroed in one locked step. A change that arrives during this
        // pass therefore sets fresh bits and gets its own later pass instead of being wiped by
        // this one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
            dirtyFlags2 = mDirtyFlags2;
            mDirtyFlags2 = 0L;
        }
        // Only expressions whose dirty bits are set get re-evaluated and re-bound.
        ISensorData sensorData = mSensorData;
        // Local copies keep the whole pass working on one set of sources even if a setter replaces
        // a field in the meantime.
        ObservableBoolean moving = mMoving;
        ObservableInt trackingTilt = mTrackingTilt;
        ObservableInt trackingValue = mTrackingValue;
        SensorDataProvider provider = mProvider;
        // It stays false; when the provider reports an error, the up button's enabled state takes
        // this value.
        boolean upEnabledFallback = false;
        Integer level;
        String zoneText;
        String areaText;
        int noSensorData;
        int hasShutterTimeUp;
        int hasSensorData;
        boolean hasLevel;
        int stopVisibility;
        int percentageTextVisibility;
        boolean supportsShutterTurn;
        String displayedName;
        int supportsShutterPercentage;
        // 0x2ffe5 is the union of the masks tested inside this block. When none of them is set,
        // the else branch gives each sensor-derived value its neutral default.
        if ((0x2ffe5L & dirtyFlags) != 0L) {
            if ((0x20021L & dirtyFlags) != 0L && sensorData != null) {
                displayedName = sensorData.getDisplayedName();
            } else {
                displayedName = null;
            }
            // supportsShutterTurn decides whether the sensor's turn-enabled flag must be fetched.
            // True records bit 51 in the second word (2251799813685248 is 2^51), and false records
            // bit 50; the later shutterTurnEnabled lookup tests bit 51.
            long turnFlags = dirtyFlags & 0x2f005L;
            if (turnFlags != 0L) {
                if (sensorData != null) {
                    supportsShutterTurn = sensorData.getSupportsShutterTurn();
                } else {
                    supportsShutterTurn = false;
                }
                if (turnFlags != 0L) {
                    dirtyFlags2 |= supportsShutterTurn ? 2251799813685248L : 1125899906842624L;
                }
            } else {
                supportsShutterTurn = false;
            }
            // With no sensor data, bit 33 of the first word records that the times text becomes
            // empty, and bit 39 that the level text does. With data, bits 32 and 38 let the
            // "Times: " text and the null-level check be computed instead.
            if ((dirtyFlags & 0x20e01L) != 0L) {
                if (sensorData == null) {
                    noSensorData = 1;
                } else {
                    noSensorData = 0;
                }
                if ((dirtyFlags & 0x20601L) != 0L) {
                    if (noSensorData != 0) {
                        dirtyFlags |= 0x200000000L;
                    } else {
                        dirtyFlags |= 0x100000000L;
                    }
                }
                if ((dirtyFlags & 0x20801L) != 0L) {
                    dirtyFlags |= noSensorData != 0 ? 549755813888L : 274877906944L;
                }
                // When the up time is non-null, bit 49 of the second word is set. That bit makes
                // the later step also require getShutterTimeDown() to be non-null before
                // hasShutterTimes becomes true.
                if ((sensorData != null ? sensorData.getShutterTimeUp() : null) != null) {
                    hasShutterTimeUp = 1;
                } else {
                    hasShutterTimeUp = 0;
                }
                if ((dirtyFlags & 0x100020e01L) != 0L) {
                    dirtyFlags2 |= hasShutterTimeUp != 0 ? 562949953421312L : 281474976710656L;
                }
            } else {
                noSensorData = 0;
                hasShutterTimeUp = 0;
            }
            if ((dirtyFlags & 0x20081L) != 0L) {
                // A null sensor gives zone 0, so the text reads "0" instead of being cleared; the
                // area below follows the same rule.
                zoneText = String.valueOf(sensorData != null ? sensorData.getZone() : 0);
            } else {
                zoneText = null;
            }
            // Percentage support sets the stop button to VISIBLE (0) or GONE (8) and also feeds
            // the wide-layout decision; bits 63 and 62 of the first word record which outcome was
            // taken.
            long percentageFlags = dirtyFlags & 0x24001L;
            if (percentageFlags != 0L) {
                if (sensorData != null) {
                    supportsShutterPercentage = sensorData.getSupportsShutterPercentage() ? 1 : 0;
                } else {
                    supportsShutterPercentage = 0;
                }
                if (percentageFlags != 0L) {
                    dirtyFlags |= supportsShutterPercentage != 0 ? Long.MIN_VALUE : 4611686018427387904L;
                }
                if (supportsShutterPercentage != 0) {
                    stopVisibility = 0;
                } else {
                    stopVisibility = 8;
                }
            } else {
                stopVisibility = 0;
                supportsShutterPercentage = 0;
            }
            if ((dirtyFlags & 0x20101L) != 0L) {
                areaText = String.valueOf(sensorData != null ? sensorData.getArea() : 0);
            } else {
                areaText = null;
            }
            // hasSensorData selects the active-status text. When it is true, bit 39 of the second
            // word makes the status string be fetched below; when it is false, bit 38 selects an
            // empty text.
            long activeFlags = dirtyFlags & 0x20041L;
            if (activeFlags != 0L) {
                if (sensorData != null) {
                    hasSensorData = 1;
                } else {
                    hasSensorData = 0;
                }
                if (activeFlags != 0L) {
                    dirtyFlags2 |= hasSensorData != 0 ? 549755813888L : 274877906944L;
                }
            } else {
                hasSensorData = 0;
            }
            // A null level, whether from missing data or from getLevel(), makes hasLevel false.
            // The percentage text is then set to INVISIBLE (4), which keeps its space in the
            // layout, while 0 means VISIBLE.
            long levelFlags = dirtyFlags & 0x20801L;
            if (levelFlags != 0L) {
                if (sensorData != null) {
                    level = sensorData.getLevel();
                } else {
                    level = null;
                }
                if (level != null) {
                    hasLevel = true;
                } else {
                    hasLevel = false;
                }
                // This run of checks reappears after each later re-evaluation of hasLevel. For
                // every branch bit already set that depends on hasLevel, it records the follow-on
                // bit for the true or false case; copies are needed because some of the tested
                // bits are only set further down.
                if (levelFlags != 0L) {
                    if (hasLevel) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
                if ((dirtyFlags & 0x20000000000000L) != 0L) {
                    if (hasLevel) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
                if ((dirtyFlags2 & 0x20000000000000L) != 0L) {
                    if (hasLevel) {
                        dirtyFlags |= 0x2000000000L;
                    } else {
                        dirtyFlags |= 0x1000000000L;
                    }
                }
                if ((dirtyFlags2 & 0x100000000L) != 0L) {
                    if (hasLevel) {
                        dirtyFlags2 |= 0x8000L;
                    } else {
                        dirtyFlags2 |= 0x4000L;
                    }
                }
                if ((dirtyFlags2 & 0x40000000000L) != 0L) {
                    if (hasLevel) {
                        dirtyFlags2 |= 0x20000L;
                    } else {
                        dirtyFlags2 |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0x44000000000000L) != 0L) {
                    if (hasLevel) {
                        dirtyFlags2 |= 0x2000000L;
                    } else {
                        dirtyFlags2 |= 0x1000000L;
                    }
                }
                if ((dirtyFlags2 & 0x40000000100000L) != 0L) {
                    if (hasLevel) {
                        dirtyFlags2 |= 0x20000000L;
                    } else {
                        dirtyFlags2 |= 0x10000000L;
                    }
                }
                percentageTextVisibility = hasLevel ? 0 : 4;
            } else {
                level = null;
                hasLevel = false;
                percentageTextVisibility = 0;
            }
        } else {
            displayedName = null;
            level = null;
            zoneText = null;
            areaText = null;
            supportsShutterTurn = false;
            noSensorData = 0;
            hasShutterTimeUp = 0;
            supportsShutterPercentage = 0;
            hasSensorData = 0;
            hasLevel = false;
            stopVisibility = 0;
            percentageTextVisibility = 0;
        }
        // While the shutter moves, the second drawables of the up and down buttons are dimmed to
        // alpha 0.4, and otherwise they stay at 1.0; bits 23 and 22 of the second word record the
        // outcome.
        long movingFlags = dirtyFlags & 0x20002L;
        boolean isMoving;
        float buttonAlpha;
        if (movingFlags != 0L) {
            if (moving != null) {
                isMoving = moving.get();
            } else {
                isMoving = false;
            }
            if (movingFlags != 0L) {
                dirtyFlags2 |= isMoving ? 8388608L : 4194304L;
            }
            buttonAlpha = isMoving ? 0.4F : 1.0F;
        } else {
            isMoving = false;
            buttonAlpha = 0.0F;
        }
        // -1 marks an unknown tilt. A known tilt sets bits 12 and 40 of the second word, and bit
        // 40 lets the degree text be formatted; an unknown tilt sets bits 13 and 41 instead.
        long tiltFlags = dirtyFlags & 0x20004L;
        int tiltUnknown;
        int tilt;
        if (tiltFlags != 0L) {
            if (trackingTilt != null) {
                tilt = trackingTilt.get();
            } else {
                tilt = 0;
            }
            if (tilt == -1) {
                tiltUnknown = 1;
            } else {
                tiltUnknown = 0;
            }
            if (tiltFlags != 0L) {
                long tiltFlags2;
                long tiltExtraFlags2;
                if (tiltUnknown != 0) {
                    tiltFlags2 = dirtyFlags2 | 0x2000L;
                    tiltExtraFlags2 = 2199023255552L;
                } else {
                    tiltFlags2 = dirtyFlags2 | 0x1000L;
                    tiltExtraFlags2 = 1099511627776L;
                }
                dirtyFlags2 = tiltFlags2 | tiltExtraFlags2;
            }
        } else {
            tilt = 0;
            tiltUnknown = 0;
        }
        // The tracked value has three special cases: 0 at the bottom, 100 at the top and -1
        // unknown. An unknown value sets bit 53 in both words, which later selects the level-based
        // slider value and text. A known value sets bit 52, which lets the value be formatted, so
        // 75 gives "75%".
        long valueFlags = dirtyFlags & 0x20809L;
        int valueIsZero;
        int valueUnknown;
        int valueIsFull;
        int value;
        if (valueFlags != 0L) {
            if (trackingValue != null) {
                value = trackingValue.get();
            } else {
                value = 0;
            }
            if (value == 0) {
                valueIsZero = 1;
            } else {
                valueIsZero = 0;
            }
            if (value == -1) {
                valueUnknown = 1;
            } else {
                valueUnknown = 0;
            }
            if (value == 100) {
                valueIsFull = 1;
            } else {
                valueIsFull = 0;
            }
            if (valueFlags != 0L) {
                dirtyFlags |= valueIsZero != 0 ? 36028797018963968L : 18014398509481984L;
            }
            if ((dirtyFlags & 0x20809L) != 0L) {
                if (valueUnknown != 0) {
                    dirtyFlags |= 0x20000000000000L;
                    dirtyFlags2 |= 0x20000000000000L;
                } else {
                    dirtyFlags |= 0x10000000000000L;
                    dirtyFlags2 |= 0x10000000000000L;
                }
            }
            if ((dirtyFlags & 0x20809L) != 0L) {
                if (valueIsFull != 0) {
                    dirtyFlags2 |= 0x200000L;
                } else {
                    dirtyFlags2 |= 0x100000L;
                }
            }
        } else {
            value = 0;
            valueIsZero = 0;
            valueUnknown = 0;
            valueIsFull = 0;
        }
        boolean error;
        boolean noError;
        // error and noError come from the provider, and a missing provider counts as no error. The
        // bit pairs set below record, for each expression that uses them, which side was true.
        // Later steps use them to fetch movement, value-known and level data only where that
        // outcome makes them matter.
        if ((dirtyFlags & 0x3b81bL) != 0L) {
            if (provider != null) {
                error = provider.getError();
            } else {
                error = false;
            }
            if ((dirtyFlags & 0x3081bL) != 0L) {
                dirtyFlags |= error ? 2199023255552L : 1099511627776L;
            }
            noError = !error;
            if ((dirtyFlags & 0x30819L) != 0L) {
                long noErrorFlag;
                if (noError) {
                    noErrorFlag = 2147483648L;
                } else {
                    noErrorFlag = 1073741824L;
                }
                dirtyFlags |= noErrorFlag;
                dirtyFlags2 |= noErrorFlag;
            }
            if ((dirtyFlags & 0x30811L) != 0L) {
                dirtyFlags |= noError ? 2305843009213693952L : 1152921504606846976L;
            }
            if ((dirtyFlags & 0x3081bL) != 0L) {
                dirtyFlags2 |= noError ? 8L : 4L;
            }
            if ((dirtyFlags & 0x3b813L) != 0L) {
                dirtyFlags2 |= noError ? 512L : 256L;
            }
        } else {
            noError = false;
            error = false;
        }
        long levelCheckFlags = dirtyFlags & 0x2060004000000000L;
        boolean statusEmpty;
        boolean hasShutterTimes;
        int hideLevelText;
        String statusString;
        // Fetches the inputs still needed lazily: the turn flag, the status string, the
        // shutter-down time and the level. If none of the branch bits asking for them is set, each
        // keeps its default.
        if (levelCheckFlags == 0L && (dirtyFlags2 & 0x22008000000200L) == 0L) {
            statusString = null;
            hideLevelText = 0;
            hasShutterTimes = false;
            statusEmpty = false;
        } else {
            if ((dirtyFlags2 & 0x200L) != 0L) {
                if (sensorData != null) {
                    supportsShutterTurn = sensorData.getSupportsShutterTurn();
                }
                if ((dirtyFlags & 0x2f005L) != 0L) {
                    dirtyFlags2 |= supportsShutterTurn ? 2251799813685248L : 1125899906842624L;
                }
            }
            long statusFlags = dirtyFlags2 & 0x8000000000L;
            if (statusFlags != 0L) {
                if (sensorData != null) {
                    statusString = sensorData.getStatusString();
                } else {
                    statusString = null;
                }
                // A null status string counts as not empty and is passed on as null; an empty
                // string is later replaced by the sensor_active text.
                if (statusString != null) {
                    statusEmpty = statusString.isEmpty();
                } else {
                    statusEmpty = false;
                }
                if (statusFlags != 0L) {
                    if (statusEmpty) {
                        dirtyFlags2 |= 0x2000000000L;
                    } else {
                        dirtyFlags2 |= 0x1000000000L;
                    }
                }
            } else {
                statusString = null;
                statusEmpty = false;
            }
            // The down time must be non-null here. It is later combined with hasShutterTimeUp, so
            // hasShutterTimes needs both times to be present.
            if ((dirtyFlags2 & 0x2000000000000L) != 0L && (sensorData != null ? sensorData.getShutterTimeDown() : null) != null) {
                hasShutterTimes = true;
            } else {
                hasShutterTimes = false;
            }
            if (levelCheckFlags == 0L && (dirtyFlags2 & 0x20000000000000L) == 0L) {
                hideLevelText = 0;
            } else {
                if (sensorData != null) {
                    level = sensorData.getLevel();
                }
                // Bit 38 marks that sensor data exists, so this covers a sensor whose level is
                // null; the case of missing sensor data is added further down.
                if ((dirtyFlags & 0x4000000000L) != 0L && level == null) {
                    hideLevelText = 1;
                } else {
                    hideLevelText = 0;
                }
                if ((dirtyFlags & 0x2060000000000000L) != 0L || (dirtyFlags2 & 0x20000000000000L) != 0L) {
                    if (level != null) {
                        hasLevel = true;
                    } else {
                        hasLevel = false;
                    }
                    if ((dirtyFlags & 0x20801L) != 0L) {
                        if (hasLevel) {
                            dirtyFlags |= 0x200000L;
                        } else {
                            dirtyFlags |= 0x100000L;
                        }
                    }
                    if ((dirtyFlags & 0x20000000000000L) != 0L) {
                        if (hasLevel) {
                            dirtyFlags |= 0x2000000L;
                        } else {
                            dirtyFlags |= 0x1000000L;
                        }
                    }
                    if ((dirtyFlags2 & 0x20000000000000L) != 0L) {
                        if (hasLevel) {
                            dirtyFlags |= 0x2000000000L;
                        } else {
                            dirtyFlags |= 0x1000000000L;
                        }
                    }
                    if ((dirtyFlags2 & 0x100000000L) != 0L) {
                        if (hasLevel) {
                            dirtyFlags2 |= 0x8000L;
                        } else {
                            dirtyFlags2 |= 0x4000L;
                        }
                    }
                    if ((dirtyFlags2 & 0x40000000000L) != 0L) {
                        if (hasLevel) {
                            dirtyFlags2 |= 0x20000L;
                        } else {
                            dirtyFlags2 |= 0x10000L;
                        }
                    }
                    if ((dirtyFlags & 0x44000000000000L) != 0L) {
                        if (hasLevel) {
                            dirtyFlags2 |= 0x2000000L;
                        } else {
                            dirtyFlags2 |= 0x1000000L;
                        }
                    }
                    if ((dirtyFlags2 & 0x40000000100000L) != 0L) {
                        if (hasLevel) {
                            dirtyFlags2 |= 0x20000000L;
                        } else {
                            dirtyFlags2 |= 0x10000000L;
                        }
                    }
                }
            }
        }
        boolean notMoving;
        // notMoving is read when an earlier branch saw no error (bit 40 of the first word or bit 3
        // of the second). Otherwise it stays false, which keeps canPress false.
        if ((dirtyFlags & 0x10000000000L) != 0L || (dirtyFlags2 & 8L) != 0L) {
            if (moving != null) {
                isMoving = moving.get();
            }
            if ((dirtyFlags & 0x20002L) != 0L) {
                dirtyFlags2 |= isMoving ? 8388608L : 4194304L;
            }
            if ((dirtyFlags2 & 8L) != 0L) {
                notMoving = !isMoving;
            } else {
                notMoving = false;
            }
        } else {
            notMoving = false;
        }
        String tiltText;
        // Formats a known tilt with a degree sign using Locale.US, so 30 gives "30°" whatever the
        // device locale.
        if ((dirtyFlags2 & 0x10000001000L) != 0L) {
            if (trackingTilt != null) {
                tilt = trackingTilt.get();
            }
            if ((dirtyFlags2 & 0x10000000000L) != 0L) {
                tiltText = String.format(Locale.US, "%d\u00b0", Integer.valueOf(tilt));
            } else {
                tiltText = null;
            }
        } else {
            tiltText = null;
        }
        String valueText;
        int valueKnown;
        // valueText formats the tracked value with a percent sign. valueKnown is false for -1, and
        // it decides below whether upward and downward movement come from the value or fall back
        // to the level.
        if ((0x10000080000000L & dirtyFlags) == 0L && (0x10000080000000L & dirtyFlags2) == 0L) {
            valueText = null;
            valueKnown = 0;
        } else {
            if (trackingValue != null) {
                value = trackingValue.get();
            }
            if ((dirtyFlags2 & 0x10000000000000L) != 0L) {
                valueText = String.format(Locale.US, "%d%%", Integer.valueOf(value));
            } else {
                valueText = null;
            }
            if ((dirtyFlags & 0x80000000L) == 0L && (dirtyFlags2 & 0x80000000L) == 0L) {
                valueKnown = 0;
            } else {
                if (value != -1) {
                    valueKnown = 1;
                } else {
                    valueKnown = 0;
                }
                if ((dirtyFlags2 & 0x200080000000L) != 0L) {
                    dirtyFlags2 |= valueKnown != 0 ? 32L : 16L;
                }
                if ((dirtyFlags & 0x80080000L) != 0L) {
                    dirtyFlags2 |= valueKnown != 0 ? 34359738368L : 17179869184L;
                }
            }
        }
        // The level text is hidden when there is no sensor data or the sensor's level is null.
        // Bits 19 and 18 of the second word record the outcome, and bit 18 lets the "Level: " text
        // be built.
        long levelTextFlags = dirtyFlags & 0x20801L;
        if (levelTextFlags != 0L) {
            if (noSensorData != 0) {
                hideLevelText = 1;
            }
            if (levelTextFlags != 0L) {
                dirtyFlags2 |= hideLevelText != 0 ? 524288L : 262144L;
            }
        } else {
            hideLevelText = 0;
        }
        boolean errorOrMoving;
        boolean canPress;
        // errorOrMoving is error or isMoving, and canPress is no error and not moving. For
        // example, no error while moving gives errorOrMoving true and canPress false, so both
        // direction buttons become unpressable and show their second drawables.
        if ((dirtyFlags & 0x3081bL) != 0L) {
            if (error) {
                errorOrMoving = true;
            } else {
                errorOrMoving = isMoving;
            }
            if (noError) {
                canPress = notMoving;
            } else {
                canPress = false;
            }
            if ((dirtyFlags & 0x30813L) != 0L) {
                dirtyFlags |= errorOrMoving ? 2251799813685248L : 1125899906842624L;
            }
            long pressFlags = dirtyFlags & 0x3081bL;
            if (pressFlags != 0L) {
                dirtyFlags2 |= errorOrMoving ? 140737488355328L : 70368744177664L;
            }
            if (pressFlags != 0L) {
                long pressFlag2;
                if (canPress) {
                    dirtyFlags |= 0x80000L;
                    pressFlag2 = 35184372088832L;
                } else {
                    dirtyFlags |= 0x40000L;
                    pressFlag2 = 17592186044416L;
                }
                dirtyFlags2 |= pressFlag2;
            }
        } else {
            errorOrMoving = false;
            canPress = false;
        }
        // The percentage slider is enabled when there is no error and the sensor reports a level.
        long sliderFlags = dirtyFlags & 0x30811L;
        boolean sliderEnabled;
        if (sliderFlags != 0L) {
            if (noError) {
                sliderEnabled = hasLevel;
            } else {
                sliderEnabled = false;
            }
            if (sliderFlags != 0L) {
                dirtyFlags |= sliderEnabled ? 8388608L : 4194304L;
            }
        } else {
            sliderEnabled = false;
        }
        // turnAllowed needs no error and sensor support for turning. Bits 29 and 28 of the first
        // word record the outcome, and bit 29 lets shutterTurnEnabled be fetched from the sensor.
        long turnAllowedFlags = dirtyFlags & 0x3b813L;
        boolean turnAllowed;
        if (turnAllowedFlags != 0L) {
            if (noError) {
                turnAllowed = supportsShutterTurn;
            } else {
                turnAllowed = false;
            }
            if (turnAllowedFlags != 0L) {
                if (turnAllowed) {
                    dirtyFlags |= 0x20000000L;
                } else {
                    dirtyFlags |= 0x10000000L;
                }
            }
        } else {
            turnAllowed = false;
        }
        int tiltBarValue;
        // An unknown tilt (-1) puts the tilt bar at 50 and sets its text to a single space; a
        // known tilt of 30 puts the bar at 30 with the text "30°".
        if ((dirtyFlags & 0x20004L) != 0L) {
            tiltBarValue = tiltUnknown != 0 ? 50 : tilt;
            if (tiltUnknown != 0) {
                tiltText = " ";
            }
        } else {
            tiltText = null;
            tiltBarValue = 0;
        }
        String timesText;
        // hasShutterTimes ends up true only when both getShutterTimeUp() and getShutterTimeDown()
        // are non-null. The txtTimes text is "Times: " followed by that boolean, and it becomes
        // empty when there is no sensor data.
        if ((dirtyFlags & 0x100020e01L) != 0L) {
            if (hasShutterTimeUp == 0) {
                hasShutterTimes = false;
            }
            if ((dirtyFlags & 0x20e01L) != 0L) {
                if (hasShutterTimes) {
                    dirtyFlags |= 0x80000000000L;
                } else {
                    dirtyFlags |= 0x40000000000L;
                }
            }
            if ((dirtyFlags & 0x100000000L) != 0L) {
                timesText = "Times: " + String.valueOf(hasShutterTimes);
            } else {
                timesText = null;
            }
        } else {
            timesText = null;
            hasShutterTimes = false;
        }
        if ((dirtyFlags & 0x20601L) != 0L) {
            if (noSensorData != 0) {
                timesText = "";
            }
        } else {
            timesText = null;
        }
        boolean levelValid;
        String levelText;
        boolean shutterTurnEnabled;
        // Collects shutterTurnEnabled, levelText and levelValid. Each is computed only when one of
        // its branch bits is set, and otherwise defaults to false or null.
        if ((dirtyFlags & 0x4080020800000L) == 0L && (dirtyFlags2 & 0x8000000040000L) == 0L) {
            levelText = null;
            shutterTurnEnabled = false;
            levelValid = false;
        } else {
            // The sensor's turn-enabled flag is fetched when either turnAllowed (bit 29) or turn
            // support (bit 51 of the second word) selected it; a null sensor leaves it false.
            if ((dirtyFlags & 0x20000000L) == 0L && (dirtyFlags2 & 0x8000000000000L) == 0L || sensorData == null) {
                shutterTurnEnabled = false;
            } else {
                shutterTurnEnabled = sensorData.getShutterTurnEnabled();
            }
            if ((dirtyFlags & 0x4080000800000L) != 0L || (dirtyFlags2 & 0x40000L) != 0L) {
                if (sensorData != null) {
                    level = sensorData.getLevel();
                }
                long levelValidFlags = dirtyFlags & 0x800000L;
                if (levelValidFlags == 0L && (dirtyFlags2 & 0x40000L) == 0L) {
                    levelText = null;
                    levelValid = false;
                } else {
                    // safeUnbox turns a null level into 0. levelValid also needs bit 23, which is
                    // set when the slider is enabled, so an enabled slider with level 40 gives
                    // levelValid true and the text "Level: 40".
                    int unboxedLevel = ViewDataBinding.safeUnbox(level);
                    levelValid = levelValidFlags != 0L && unboxedLevel >= 0;
                    if ((dirtyFlags2 & 0x40000L) != 0L) {
                        levelText = "Level: " + String.valueOf(unboxedLevel);
                    } else {
                        levelText = null;
                    }
                }
                if ((dirtyFlags & 0x4080000000000L) != 0L) {
                    if (level != null) {
                        hasLevel = true;
                    } else {
                        hasLevel = false;
                    }
                    if ((dirtyFlags & 0x20801L) != 0L) {
                        if (hasLevel) {
                            dirtyFlags |= 0x200000L;
                        } else {
                            dirtyFlags |= 0x100000L;
                        }
                    }
                    if ((dirtyFlags & 0x20000000000000L) != 0L) {
                        if (hasLevel) {
                            dirtyFlags |= 0x2000000L;
                        } else {
                            dirtyFlags |= 0x1000000L;
                        }
                    }
                    if ((dirtyFlags2 & 0x20000000000000L) != 0L) {
                        if (hasLevel) {
                            dirtyFlags |= 0x2000000000L;
                        } else {
                            dirtyFlags |= 0x1000000000L;
                        }
                    }
                    if ((dirtyFlags2 & 0x100000000L) != 0L) {
                        if (hasLevel) {
                            dirtyFlags2 |= 0x8000L;
                        } else {
                            dirtyFlags2 |= 0x4000L;
                        }
                    }
                    if ((dirtyFlags2 & 0x40000000000L) != 0L) {
                        if (hasLevel) {
                            dirtyFlags2 |= 0x20000L;
                        } else {
                            dirtyFlags2 |= 0x10000L;
                        }
                    }
                    if ((dirtyFlags & 0x44000000000000L) != 0L) {
                        if (hasLevel) {
                            dirtyFlags2 |= 0x2000000L;
                        } else {
                            dirtyFlags2 |= 0x1000000L;
                        }
                    }
                    if ((dirtyFlags2 & 0x40000000100000L) != 0L) {
                        if (hasLevel) {
                            dirtyFlags2 |= 0x20000000L;
                        } else {
                            dirtyFlags2 |= 0x10000000L;
                        }
                    }
                }
            } else {
                levelText = null;
                levelValid = false;
            }
        }
        long valueCheckFlags = dirtyFlags & 0x80000L;
        if (valueCheckFlags != 0L || (dirtyFlags2 & 0x600000000000L) != 0L) {
            if (trackingValue != null) {
                value = trackingValue.get();
            }
            if (valueCheckFlags != 0L || (dirtyFlags2 & 0x200000000000L) != 0L) {
                if (value != -1) {
                    valueKnown = 1;
                } else {
                    valueKnown = 0;
                }
                if ((0x200080000000L & dirtyFlags2) != 0L) {
                    dirtyFlags2 |= valueKnown != 0 ? 32L : 16L;
                }
                if ((0x80080000L & dirtyFlags) != 0L) {
                    dirtyFlags2 |= valueKnown != 0 ? 34359738368L : 17179869184L;
                }
            }
            if ((0x400000000000L & dirtyFlags2) != 0L) {
                if (value == 100) {
                    valueIsFull = 1;
                } else {
                    valueIsFull = 0;
                }
                if ((dirtyFlags & 0x20809L) != 0L) {
                    if (valueIsFull != 0) {
                        dirtyFlags2 |= 0x200000L;
                    } else {
                        dirtyFlags2 |= 0x100000L;
                    }
                }
            }
        }
        // An empty status string is replaced by the localized sensor_active text from Strings.Get.
        if ((dirtyFlags2 & 0x8000000000L) != 0L) {
            if (statusEmpty) {
                statusString = Strings.Get(R.string.sensor_active);
            }
        } else {
            statusString = null;
        }
        // The slider thumb shows when the slider is enabled and the level is 0 or more.
        boolean showSliderThumb;
        if ((dirtyFlags & 0x30811L) != 0L) {
            showSliderThumb = !sliderEnabled ? false : levelValid;
        } else {
            showSliderThumb = false;
        }
        boolean tiltActive;
        // tiltActive needs turnAllowed and the sensor's own turn-enabled flag. An error, missing
        // turn support or disabled turning each switch it off.
        if ((dirtyFlags & 0x3b813L) != 0L) {
            if (turnAllowed) {
                tiltActive = shutterTurnEnabled;
            } else {
                tiltActive = false;
            }
            if ((dirtyFlags & 0x3b011L) != 0L) {
                dirtyFlags |= tiltActive ? 140737488355328L : 70368744177664L;
            }
            if ((dirtyFlags & 0x33813L) != 0L) {
                dirtyFlags2 |= tiltActive ? 2L : 1L;
            }
        } else {
            tiltActive = false;
        }
        // txtDirection becomes VISIBLE (0) when both shutter times and a level exist, and
        // INVISIBLE (4) otherwise.
        long timesFlags = dirtyFlags & 0x20e01L;
        int timesVisibility;
        if (timesFlags != 0L) {
            boolean showTimes;
            if (hasShutterTimes) {
                showTimes = hasLevel;
            } else {
                showTimes = false;
            }
            if (timesFlags != 0L) {
                dirtyFlags2 |= showTimes ? 128L : 64L;
            }
            timesVisibility = showTimes ? 0 : 4;
        } else {
            timesVisibility = 0;
        }
        // Empty text when the level text is hidden, otherwise "Level: N".
        String levelDisplayText = (dirtyFlags & 0x20801L) != 0L ? hideLevelText != 0 ? "" : levelText : null;
        // A missing sensor gives empty active text; otherwise the text is the status string,
        // already swapped for sensor_active when it was empty.
        String activeText = (dirtyFlags & 0x20041L) != 0L ? hasSensorData == 0 ? "" : statusString : null;
        long stopFlags = dirtyFlags & 0x3081bL;
        int errorMovingOrFull;
        // Combines error, movement and a tracked value of 100. The up button's second drawable
        // shows when this is true or the level sits at 100.
        if (stopFlags != 0L) {
            if (errorOrMoving) {
                errorMovingOrFull = 1;
            } else {
                errorMovingOrFull = valueIsFull;
            }
            if (stopFlags != 0L) {
                dirtyFlags2 |= errorMovingOrFull != 0 ? 36028797018963968L : 18014398509481984L;
            }
        } else {
            errorMovingOrFull = 0;
        }
        // Turning counts as enabled only when the sensor supports it, so without support the
        // fetched flag is dropped. Bits 27/26 and 49/48 of the first word record the outcome for
        // the tilt text and for the layout.
        if ((dirtyFlags & 0x2f005L) != 0L) {
            if (!supportsShutterTurn) {
                shutterTurnEnabled = false;
            }
            if ((dirtyFlags & 0x2b005L) != 0L) {
                dirtyFlags |= shutterTurnEnabled ? 134217728L : 67108864L;
            }
            if ((dirtyFlags & 0x27001L) != 0L) {
                dirtyFlags |= shutterTurnEnabled ? 562949953421312L : 281474976710656L;
            }
        } else {
            shutterTurnEnabled = false;
        }
        boolean hasShutterTurnTime;
        // getSupportsShutterPercentage is fetched again when turning is not enabled (bit 48),
        // because the wide-layout decision then rests on it. hasShutterTurnTime is true when the
        // sensor returns a non-null turn time while turning is enabled or tilt is active.
        if ((dirtyFlags & 0x1800008000000L) != 0L || (dirtyFlags2 & 0x40000000100002L) != 0L) {
            if ((dirtyFlags & 0x1000000000000L) != 0L) {
                if (sensorData != null) {
                    supportsShutterPercentage = sensorData.getSupportsShutterPercentage() ? 1 : 0;
                }
                if ((dirtyFlags & 0x24001L) != 0L) {
                    dirtyFlags |= supportsShutterPercentage != 0 ? Long.MIN_VALUE : 4611686018427387904L;
                }
            }
            if ((dirtyFlags2 & 0x40000000100002L) != 0L) {
                if (sensorData != null) {
                    level = sensorData.getLevel();
                }
                if (level != null) {
                    hasLevel = true;
                } else {
                    hasLevel = false;
                }
                if ((dirtyFlags & 0x20801L) != 0L) {
                    if (hasLevel) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
                if ((dirtyFlags & 0x20000000000000L) != 0L) {
                    if (hasLevel) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
                if ((dirtyFlags2 & 0x20000000000000L) != 0L) {
                    if (hasLevel) {
                        dirtyFlags |= 0x2000000000L;
                    } else {
                        dirtyFlags |= 0x1000000000L;
                    }
                }
                if ((dirtyFlags2 & 0x100000000L) != 0L) {
                    if (hasLevel) {
                        dirtyFlags2 |= 0x8000L;
                    } else {
                        dirtyFlags2 |= 0x4000L;
                    }
                }
                if ((dirtyFlags2 & 0x40000000000L) != 0L) {
                    if (hasLevel) {
                        dirtyFlags2 |= 0x20000L;
                    } else {
                        dirtyFlags2 |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0x44000000000000L) != 0L) {
                    if (hasLevel) {
                        dirtyFlags2 |= 0x2000000L;
                    } else {
                        dirtyFlags2 |= 0x1000000L;
                    }
                }
                if ((dirtyFlags2 & 0x40000000100000L) != 0L) {
                    if (hasLevel) {
                        dirtyFlags2 |= 0x20000000L;
                    } else {
                        dirtyFlags2 |= 0x10000000L;
                    }
                }
            }
            if ((dirtyFlags & 0x800008000000L) != 0L
                    && (sensorData != null ? sensorData.getShutterTurnTime() : null) != null) {
                hasShutterTurnTime = true;
            } else {
                hasShutterTurnTime = false;
            }
        } else {
            hasShutterTurnTime = false;
        }
        int valueNotFull;
        // These compare the tracked value with 100 and with 0; the steps further down reset them
        // to 0 when the value is unknown.
        if ((dirtyFlags2 & 0x20L) != 0L && value != 100) {
            valueNotFull = 1;
        } else {
            valueNotFull = 0;
        }
        int valueNotZero;
        if ((dirtyFlags2 & 0x800000000L) != 0L) {
            valueNotZero = value != 0 ? 1 : 0;
        } else {
            valueNotZero = 0;
        }
        long tiltTextFlags = dirtyFlags & 0x2b005L;
        boolean showTiltDegree;
        // The tilt degree text can only show when turning is enabled and the sensor has a turn
        // time.
        if (tiltTextFlags != 0L) {
            if (shutterTurnEnabled) {
                showTiltDegree = hasShutterTurnTime;
            } else {
                showTiltDegree = false;
            }
            if (tiltTextFlags != 0L) {
                dirtyFlags2 |= showTiltDegree ? 134217728L : 67108864L;
            }
        } else {
            showTiltDegree = false;
        }
        boolean showTiltThumb;
        // The tilt thumb shows when tilt is active and a turn time exists.
        if ((dirtyFlags & 0x3b011L) != 0L) {
            showTiltThumb = !tiltActive ? false : hasShutterTurnTime;
        } else {
            showTiltThumb = false;
        }
        long layoutFlags = dirtyFlags & 0x27001L;
        int shutterHeight;
        int wideLayout;
        int orientation;
        // The wide layout is used when turning is enabled or percentage is supported: orientation
        // 1, shutter height 285 and a visible txtDummySpace. Otherwise orientation is 0 and height
        // is 60. For example, no turning but percentage support still gives the wide layout.
        if (layoutFlags != 0L) {
            if (shutterTurnEnabled) {
                wideLayout = 1;
            } else {
                wideLayout = supportsShutterPercentage;
            }
            if (layoutFlags != 0L) {
                long layoutDirtyFlags;
                long layoutExtraFlags;
                if (wideLayout != 0) {
                    layoutDirtyFlags = dirtyFlags | 0x200000000000000L;
                    layoutExtraFlags = 576460752303423488L;
                } else {
                    layoutDirtyFlags = dirtyFlags | 0x100000000000000L;
                    layoutExtraFlags = 288230376151711744L;
                }
                dirtyFlags = layoutDirtyFlags | layoutExtraFlags;
            }
            shutterHeight = wideLayout != 0 ? 285 : 60;
            orientation = wideLayout;
        } else {
            orientation = 0;
            shutterHeight = 0;
            wideLayout = 0;
        }
        long tiltBarFlags = dirtyFlags & 0x33813L;
        boolean tiltActiveWithLevel;
        // The tilt bar also needs a level. Bits 11 and 10 of the second word record the outcome,
        // and bit 11 makes movement be read again for notMoving.
        if (tiltBarFlags != 0L) {
            if (tiltActive) {
                tiltActiveWithLevel = hasLevel;
            } else {
                tiltActiveWithLevel = false;
            }
            if (tiltBarFlags != 0L) {
                dirtyFlags2 |= tiltActiveWithLevel ? 2048L : 1024L;
            }
        } else {
            tiltActiveWithLevel = false;
        }
        // An unknown value clears valueNotFull. Bit 43 or 42 of the second word then records
        // whether upward movement comes from the value or falls back to the level.
        long notFullFlags = dirtyFlags2 & 0x200080000000L;
        if (notFullFlags != 0L) {
            if (valueKnown == 0) {
                valueNotFull = 0;
            }
            if (notFullFlags != 0L) {
                if (valueNotFull != 0) {
                    dirtyFlags2 |= 0x80000000000L;
                } else {
                    dirtyFlags2 |= 0x40000000000L;
                }
            }
        } else {
            valueNotFull = 0;
        }
        // The same applies to downward movement: with an unknown or zero value, bit 32 of the
        // second word switches to the level-based check.
        long notZeroFlags = dirtyFlags & 0x80080000L;
        if (notZeroFlags != 0L) {
            if (valueKnown == 0) {
                valueNotZero = 0;
            }
            if (notZeroFlags != 0L) {
                if (valueNotZero != 0) {
                    dirtyFlags2 |= 0x200000000L;
                } else {
                    dirtyFlags2 |= 0x100000000L;
                }
            }
        } else {
            valueNotZero = 0;
        }
        // Re-evaluates hasLevel when a level fallback for upward or downward movement was chosen,
        // so the follow-on bits that the level checks below depend on get set.
        if ((dirtyFlags2 & 0x40100000000L) != 0L) {
            if (sensorData != null) {
                level = sensorData.getLevel();
            }
            if (level != null) {
                hasLevel = true;
            } else {
                hasLevel = false;
            }
            if ((dirtyFlags & 0x20801L) != 0L) {
                if (hasLevel) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
            if ((dirtyFlags & 0x20000000000000L) != 0L) {
                if (hasLevel) {
                    dirtyFlags |= 0x2000000L;
                } else {
                    dirtyFlags |= 0x1000000L;
                }
            }
            if ((dirtyFlags2 & 0x20000000000000L) != 0L) {
                if (hasLevel) {
                    dirtyFlags |= 0x2000000000L;
                } else {
                    dirtyFlags |= 0x1000000000L;
                }
            }
            if ((dirtyFlags2 & 0x100000000L) != 0L) {
                if (hasLevel) {
                    dirtyFlags2 |= 0x8000L;
                } else {
                    dirtyFlags2 |= 0x4000L;
                }
            }
            if ((dirtyFlags2 & 0x40000000000L) != 0L) {
                if (hasLevel) {
                    dirtyFlags2 |= 0x20000L;
                } else {
                    dirtyFlags2 |= 0x10000L;
                }
            }
            if ((dirtyFlags & 0x44000000000000L) != 0L) {
                if (hasLevel) {
                    dirtyFlags2 |= 0x2000000L;
                } else {
                    dirtyFlags2 |= 0x1000000L;
                }
            }
            if ((dirtyFlags2 & 0x40000000100000L) != 0L) {
                if (hasLevel) {
                    dirtyFlags2 |= 0x20000000L;
                } else {
                    dirtyFlags2 |= 0x10000000L;
                }
            }
        }
        // Reads movement again for the tilt bar when tilt is active with a level.
        if ((dirtyFlags2 & 0x800L) != 0L) {
            if (moving != null) {
                isMoving = moving.get();
            }
            if ((dirtyFlags & 0x20002L) != 0L) {
                dirtyFlags2 |= isMoving ? 8388608L : 4194304L;
            }
            notMoving = !isMoving;
        }
        int tiltKnown;
        // Reads the tilt fresh from the observable when it is present; an unknown tilt makes
        // tiltKnown 0, which hides the degree text.
        if ((dirtyFlags2 & 0x8000000L) != 0L && (trackingTilt != null ? trackingTilt.get() : tilt) != -1) {
            tiltKnown = 1;
        } else {
            tiltKnown = 0;
        }
        boolean tiltBarEnabled;
        // The tilt bar is enabled when tilt is active, a level exists and the shutter is not
        // moving.
        if ((dirtyFlags & 0x33813L) != 0L) {
            tiltBarEnabled = !tiltActiveWithLevel ? false : notMoving;
        } else {
            tiltBarEnabled = false;
        }
        long tiltVisibilityFlags = dirtyFlags & 0x2b005L;
        int tiltTextVisibility;
        // The degree text is VISIBLE when it may be shown and the tilt is known, and INVISIBLE
        // otherwise.
        if (tiltVisibilityFlags != 0L) {
            if (!showTiltDegree) {
                tiltKnown = 0;
            }
            if (tiltVisibilityFlags != 0L) {
                dirtyFlags |= tiltKnown != 0 ? 34359738368L : 17179869184L;
            }
            if (tiltKnown == 0) {
                tiltTextVisibility = 4;
            } else {
                tiltTextVisibility = 0;
            }
        } else {
            tiltTextVisibility = 0;
        }
        // The level is unboxed only when hasLevel is true, so a null level gives 0 instead of
        // being unboxed.
        Integer levelOrZero = (dirtyFlags & 0x20000000000000L) != 0L ? Integer.valueOf(hasLevel ? level.intValue() : 0) : null;
        long levelFormatFlags = dirtyFlags & 0x2000000000L;
        boolean levelAtTop;
        String levelPercentText;
        boolean canMoveDown;
        boolean atBottom;
        boolean canMoveUp;
        // Derives everything from the level: at the top when it is 100, room to move up when it is
        // not 100, room to move down when it is not 0, and at the bottom when it is 0. Level 100
        // formats as "100%", and any other level gets a space on each side, such as " 40% ".
        if (levelFormatFlags == 0L && (dirtyFlags2 & 0x22028000L) == 0L) {
            levelPercentText = null;
            atBottom = false;
            canMoveUp = false;
            canMoveDown = false;
            levelAtTop = false;
        } else {
            int unboxedLevel = ViewDataBinding.safeUnbox(level);
            if (levelFormatFlags == 0L && (dirtyFlags2 & 0x20000000L) == 0L) {
                levelPercentText = null;
                levelAtTop = false;
            } else {
                if (unboxedLevel == 100) {
                    levelAtTop = true;
                } else {
                    levelAtTop = false;
                }
                if (levelFormatFlags != 0L) {
                    dirtyFlags |= levelAtTop ? 35184372088832L : 17592186044416L;
                }
                if ((dirtyFlags & 0x2000000000L) != 0L) {
                    String levelFormat = levelAtTop ? "%d%%" : " %d%% ";
                    levelPercentText = String.format(Locale.US, levelFormat, level);
                } else {
                    levelPercentText = null;
                }
            }
            if ((dirtyFlags2 & 0x20000L) != 0L && unboxedLevel != 100) {
                canMoveUp = true;
            } else {
                canMoveUp = false;
            }
            if ((dirtyFlags2 & 0x8000L) != 0L && unboxedLevel != 0) {
                canMoveDown = true;
            } else {
                canMoveDown = false;
            }
            if ((dirtyFlags2 & 0x2000000L) != 0L && unboxedLevel == 0) {
                atBottom = true;
            } else {
                atBottom = false;
            }
        }
        // Without a level, the fallback percentage text is "0%".
        if ((dirtyFlags2 & 0x20000000000000L) != 0L) {
            if (!hasLevel) {
                levelPercentText = "0%";
            }
        } else {
            levelPercentText = null;
        }
        long valueBindFlags = dirtyFlags & 0x20809L;
        // An unknown value (-1) shows the level on the slider instead, or 0 when there is none.
        // For value -1 and level 40 the slider shows 40, and for value 75 it shows 75.
        int sliderValue = valueBindFlags != 0L ? ViewDataBinding.safeUnbox(Integer.valueOf(valueUnknown != 0 ? levelOrZero.intValue() : value)) : 0;
        // Drops each level-based result whose branch was not taken or that has no level behind it.
        if ((dirtyFlags2 & 0x100000000L) == 0L || !hasLevel) {
            canMoveDown = false;
        }
        if ((dirtyFlags2 & 0x40000000000L) == 0L || !hasLevel) {
            canMoveUp = false;
        }
        if ((dirtyFlags & 0x44000000000000L) == 0L || !hasLevel) {
            atBottom = false;
        }
        if ((dirtyFlags2 & 0x40000000100000L) == 0L || !hasLevel) {
            levelAtTop = false;
        }
        long downDrawableFlags = dirtyFlags & 0x30813L;
        // The down button's second drawable shows on error, while moving, or when the level is 0.
        boolean showDownDrawable2 = downDrawableFlags != 0L ? errorOrMoving ? true : atBottom : false;
        String percentageText;
        boolean atTop;
        // A tracked value of 0 also puts the down button at the bottom, and 100 puts the up button
        // at the top. An unknown value takes the level-based text, so value -1 with level 100
        // gives "100%" and atTop true.
        if (valueBindFlags != 0L) {
            if (valueIsZero != 0) {
                atBottom = true;
            }
            atTop = valueIsFull != 0 ? true : levelAtTop;
            percentageText = valueUnknown != 0 ? levelPercentText : valueText;
        } else {
            percentageText = null;
            atBottom = false;
            atTop = false;
        }
        // Downward movement is allowed when the known value is not 0, and otherwise through the
        // level fallback. Value -1 with level 30 allows it; value -1 with no level does not.
        if ((dirtyFlags & 0x80080000L) != 0L) {
            if (valueNotZero != 0) {
                canMoveDown = true;
            }
        } else {
            canMoveDown = false;
        }
        // Upward movement likewise: a known value other than 100 allows it, and otherwise the
        // level must exist and not be 100.
        if ((dirtyFlags2 & 0x200080000000L) != 0L) {
            if (valueNotFull != 0) {
                canMoveUp = true;
            }
        } else {
            canMoveUp = false;
        }
        long buttonFlags = dirtyFlags & 0x3081bL;
        boolean showUpDrawable2;
        if (buttonFlags != 0L) {
            showUpDrawable2 = errorMovingOrFull != 0 ? true : levelAtTop;
        } else {
            showUpDrawable2 = false;
        }
        boolean downPressable;
        boolean upPressable;
        // Pressable needs canPress plus room to move in that direction, while enabled below needs
        // only no error plus room.
        if (buttonFlags != 0L) {
            upPressable = canPress ? canMoveUp : false;
            downPressable = canPress ? canMoveDown : false;
        } else {
            downPressable = false;
            upPressable = false;
        }
        long enableFlags = dirtyFlags & 0x30819L;
        boolean downEnabled;
        boolean upEnabled;
        if (enableFlags != 0L) {
            downEnabled = !noError ? false : canMoveDown;
            upEnabled = noError ? canMoveUp : upEnabledFallback;
        } else {
            downEnabled = false;
            upEnabled = false;
        }
        // From here on, each view is updated only when its mask overlaps the dirty bits; every
        // mask includes 0x20000, so a full invalidation refreshes all of them.
        if ((dirtyFlags & 0x23001L) != 0L) {
            DefaultBindingAdapters.SetVisibility(angleLayout, shutterTurnEnabled);
        }
        if (buttonFlags != 0L) {
            ImageButton.SetPressable(btnShutterDown, downPressable);
            ImageButton.SetPressable(btnShutterUp, upPressable);
            ImageButton.ShowImageDrawable2(btnShutterUp, showUpDrawable2);
        }
        if (enableFlags != 0L) {
            CellConfigHelper.SetEnabled(btnShutterDown, downEnabled);
            CellConfigHelper.SetEnabled(btnShutterUp, upEnabled);
        }
        if (downDrawableFlags != 0L) {
            ImageButton.ShowImageDrawable2(btnShutterDown, showDownDrawable2);
        }
        if (valueBindFlags != 0L) {
            DefaultBindingAdapters.SetSrc2Down(btnShutterDown, atBottom);
            DefaultBindingAdapters.SetSrc2Up(btnShutterUp, atTop);
            dibPercentageUpDown.setValue(sliderValue);
            TextViewBindingAdapter.setText(txtPercentageUpDown, percentageText);
        }
        if ((dirtyFlags & 0x20002L) != 0L) {
            ImageButton.SetDrawable2Alpha(btnShutterDown, buttonAlpha);
            ImageButton.SetDrawable2Alpha(btnShutterUp, buttonAlpha);
        }
        if ((dirtyFlags & 0x24001L) != 0L) {
            btnShutterStop.setVisibility(stopVisibility);
            DefaultBindingAdapters.SetVisibility(percentageLayout, supportsShutterPercentage != 0);
        }
        // The stop button is pressable and shows its first drawable when there is no error; with
        // an error it shows its second drawable instead.
        if ((dirtyFlags & 0x30010L) != 0L) {
            ImageButton.SetPressable(btnShutterStop, noError);
            ImageButton.ShowImageDrawable(btnShutterStop, noError);
            ImageButton.ShowImageDrawable2(btnShutterStop, error);
        }
        if ((dirtyFlags & 0x33813L) != 0L) {
            CellConfigHelper.SetEnabled(csbTiltDegree, tiltBarEnabled);
        }
        if ((dirtyFlags & 0x3b011L) != 0L) {
            CurvedShutterBar.SetShowThumb(csbTiltDegree, showTiltThumb);
        }
        if ((dirtyFlags & 0x20004L) != 0L) {
            CurvedShutterBar.SetValue(csbTiltDegree, tiltBarValue);
            TextViewBindingAdapter.setText(txtTiltDegree, tiltText);
        }
        if ((dirtyFlags & 0x30811L) != 0L) {
            CellConfigHelper.SetEnabled(dibPercentageUpDown, sliderEnabled);
            SliderView.SetShowThumb(dibPercentageUpDown, showSliderThumb);
        }
        if ((dirtyFlags & 0x20e01L) != 0L) {
            txtDirection.setVisibility(timesVisibility);
        }
        // mboundView16's orientation, the shutter view's height and txtDummySpace all follow the
        // wide-layout decision.
        if ((dirtyFlags & 0x27001L) != 0L) {
            SensorStatusFragmentBindingAdapter.SetOrientation(mboundView16, orientation);
            SensorStatusFragmentBindingAdapter.SetHeight(shutterView, shutterHeight);
            DefaultBindingAdapters.SetVisibility(txtDummySpace, wideLayout != 0);
        }
        // Bit 0x20000 alone gates this block, so the debug visibility of txtLevel and txtTimes is
        // set on a full invalidation and not on ordinary changes.
        if ((dirtyFlags & 0x20000L) != 0L) {
            DefaultBindingAdapters.SetVisibility(txtLevel, ApplicationContextProvider.IsDebugable());
            DefaultBindingAdapters.SetVisibility(txtTimes, ApplicationContextProvider.IsDebugable());
        }
        // The level text and the percentage text's visibility share mask 0x20801, so a level
        // property change (bit 0x800) updates both.
        if ((dirtyFlags & 0x20801L) != 0L) {
            TextViewBindingAdapter.setText(txtLevel, levelDisplayText);
            txtPercentageUpDown.setVisibility(percentageTextVisibility);
        }
        if ((dirtyFlags & 0x20041L) != 0L) {
            TextViewBindingAdapter.setText(txtActive, activeText);
        }
        if ((dirtyFlags & 0x20101L) != 0L) {
            TextViewBindingAdapter.setText(txtArea, areaText);
        }
        if ((dirtyFlags & 0x20021L) != 0L) {
            TextViewBindingAdapter.setText(txtName, displayedName);
        }
        // Mask 0x2b005 covers the tilt value, turn support and the turn-enabled and turn-time
        // properties, any of which can change this visibility.
        if ((dirtyFlags & 0x2b005L) != 0L) {
            txtTiltDegree.setVisibility(tiltTextVisibility);
        }
        // Shares mask 0x20601 with the no-sensor case, so losing the sensor data blanks the times
        // text.
        if ((dirtyFlags & 0x20601L) != 0L) {
            TextViewBindingAdapter.setText(txtTimes, timesText);
        }
        if ((dirtyFlags & 0x20081L) != 0L) {
            TextViewBindingAdapter.setText(txtZone, zoneText);
        }
    }
}
