/*
 * Turns a SwitchConfig and a SensorDataProvider into the state of the switch cell's views. Both
 * setters register the object for change callbacks and set a dirty bit, and onFieldChange routes
 * each property change to its own bit: 0x1 for config, 0x2 for provider, 0x4 to 0x200 for config
 * properties, 0x400 for provider error and 0x800 for full invalidation. executeBindings later
 * takes and clears the bits under the lock, widens them into branch bits above 0x800 for the
 * values it reads, and writes only the views whose masks intersect the result.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.switchconfig.SwitchConfig;
import de.quadato.lupusec.views.timebar.TimeBar;

public class SwitchConfigViewBindingImpl extends SwitchConfigViewBinding {

    /**
     * Null because the layout has no included layouts that carry their own binding.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps the ids of views that have no binding expression to their fixed slots 11 to 15 in
        // the bindings array, so mapBindings can find them by id. The other slots are located
        // through their tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageView3, 11);
        sViewsWithIds.put(R.id.guidelineTop2Rows, 12);
        sViewsWithIds.put(R.id.guidelineTop3Rows, 13);
        sViewsWithIds.put(R.id.guidelineBottom3Rows, 14);
        sViewsWithIds.put(R.id.txtTime, 15);
    }

    /**
     * Starts with every bit set until the constructor's invalidateAll narrows it to 0x800.
     * hasPendingBindings reports true while any bit remains.
     */
    public long mDirtyFlags = -1L;

    public SwitchConfigViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the layout's 16 slots (0 to 15) into one array before the views are handed to
        // the parent constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    public SwitchConfigViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed objects: registration slot 0 for config and slot 1 for
        // provider, matching the cases in onFieldChange. Slot 0 of the array is the root
        // ConstraintLayout.
        super(bindingComponent, root, 2
                , (Guideline) bindings[14]
                , (Guideline) bindings[12]
                , (Guideline) bindings[13]
                , (CustomImageView) bindings[11]
                , (LinearLayout) bindings[9]
                , (SwitchButton) bindings[5]
                , (SwitchButton) bindings[8]
                , (ConstraintLayout) bindings[0]
                , (ScaleLayout) bindings[7]
                , (TimeBar) bindings[10]
                , (TriggerButton) bindings[6]
                , (ScaleLayout) bindings[4]
                , (CustomTextView) bindings[1]
                , (CustomTextView) bindings[2]
                , (CustomTextView) bindings[3]
                , (CustomTextView) bindings[15]
        );
        // Clears the tags that mapBindings used to find these views, freeing the tag for other
        // use. Views found by id in sViewsWithIds are not touched.
        this.sequenceLayout.setTag(null);
        this.swbSwitch.setTag(null);
        this.swbSwitch3Rows.setTag(null);
        this.switchRoot.setTag(null);
        this.threeRowsLayout.setTag(null);
        this.tibSequence.setTag(null);
        this.triSwich.setTag(null);
        this.twoRowsLayout.setTag(null);
        this.txtName.setTag(null);
        this.txtStatusMain.setTag(null);
        this.txtStatusSub.setTag(null);
        // Attaches this binding to the root so later bind calls on the same view return it.
        // invalidateAll then forces the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x800 is contained in every output mask (0x8a1, 0x841, 0x881, 0xb01, 0xf03, 0x821,
            // 0x805, 0xc0b, 0xc13), so the next pass recomputes every bound view.
            mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 37 and 152 are the same ids the setters pass to notifyPropertyChanged. Any other id
        // leaves the binding untouched and returns false, so a caller can tell the variable does
        // not belong to this layout.
        if (37 == variableId) {
            setConfig((SwitchConfig) variable);
        } else if (152 == variableId) {
            setProvider((SensorDataProvider) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setConfig(@Nullable SwitchConfig Config) {
        // Moves change listening from the previous config to this one in slot 0, so the new
        // object's property changes reach onChangeConfig. Bit 0x1 then appears in every output
        // mask, so every config-derived view is refreshed.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    public void setProvider(@Nullable SensorDataProvider Provider) {
        // Provider changes use slot 1. Bit 0x2 appears only in 0xf03, 0xc0b and 0xc13, so only the
        // enabled state and the two status texts are recomputed.
        updateRegistration(1, Provider);
        this.mProvider = Provider;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration slot from updateRegistration. Returning true tells the
        // base class a rebind is needed; unknown slots return false.
        switch (localFieldId) {
            case 0:
                return onChangeConfig((SwitchConfig) object, fieldId);
            case 1:
                return onChangeProvider((SensorDataProvider) object, fieldId);
        }
        return false;
    }

    // each changed property of the config marks its own dirty bit
    public final boolean onChangeConfig(SwitchConfig Config, int fieldId) {
        // fieldId 0 stands for a change of all properties, so it is treated like setting a new
        // config (0x1).
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 129) {
            // name
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 121) {
            // mainText
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 194) {
            // subText
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 158) {
            // rowSpan
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == 28) {
            // checked
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        } else if (fieldId == 212) {
            // trigger
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        } else if (fieldId == 80) {
            // initialized
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        } else if (fieldId == 44) {
            // dashboardUnlocked
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeProvider(SensorDataProvider Provider, int fieldId) {
        // fieldId 0 means the whole provider changed. The error property has its own bit 0x400,
        // which feeds the status texts and the enabled state.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 64) {
            // error
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the pending bits in one locked step, so a setter running during this
        // pass sets fresh bits that cause another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SwitchConfig config = mConfig;
        SensorDataProvider provider = mProvider;
        boolean configRowSpan3;
        boolean configRowSpan2;
        boolean configNotNull;
        boolean configNull;

        // Bits above 0x800 are only set inside this method. They record which branch each decision
        // took, so the getters below run only when their result will be used.
        if ((dirtyFlags & 0xfffL) != 0) {
            if ((dirtyFlags & 0x8a1L) != 0) {
                // A null config reads as rowSpan 0. For example, rowSpan 3 gives configRowSpan3
                // true and adds 0x80000, while 0 leaves both spans false, hiding both the two-row
                // and the three-row layouts.
                int configRowSpan = 0;
                if (config != null) {
                    // read config.rowSpan
                    configRowSpan = config.getRowSpan();
                }
                configRowSpan3 = configRowSpan == 3;
                dirtyFlags |= configRowSpan3 ? 0x80000L : 0x40000L;
                // rowSpan2 is only computed when the layout visibility mask 0x821 is touched. A
                // trigger-only change (0x80) leaves it false, but the layouts are not written in
                // that case.
                configRowSpan2 = (dirtyFlags & 0x821L) != 0 && configRowSpan == 2;
            } else {
                configRowSpan2 = false;
                configRowSpan3 = false;
            }
            if ((dirtyFlags & 0xfc3L) != 0) {
                // 0x2000 and 0x20000000 request the trigger read for switch visibility, 0x200000
                // requests the checked read, and 0x800000 requests the initialized read.
                configNotNull = config != null;
                if ((dirtyFlags & 0x881L) != 0) {
                    if (configNotNull) {
                        dirtyFlags |= 0x2000L | 0x20000000L;
                    } else {
                        dirtyFlags |= 0x1000L | 0x10000000L;
                    }
                }
                if ((dirtyFlags & 0x841L) != 0) {
                    dirtyFlags |= configNotNull ? 0x200000L : 0x100000L;
                }
                if ((dirtyFlags & 0xf03L) != 0) {
                    dirtyFlags |= configNotNull ? 0x800000L : 0x400000L;
                }
            } else {
                configNotNull = false;
            }
            if ((dirtyFlags & 0xc1fL) != 0) {
                // When the config is present, 0x10000 requests the provider error read and
                // 0x100000000 requests the name read.
                configNull = config == null;
                if ((dirtyFlags & 0xc1bL) != 0) {
                    dirtyFlags |= configNull ? 0x20000L : 0x10000L;
                }
                if ((dirtyFlags & 0x805L) != 0) {
                    dirtyFlags |= configNull ? 0x200000000L : 0x100000000L;
                }
            } else {
                configNull = false;
            }
        } else {
            configRowSpan2 = false;
            configNotNull = false;
            configNull = false;
            configRowSpan3 = false;
        }

        boolean providerError = false;
        // The error is fetched only when a config exists, because a null config hides the status
        // texts regardless of it.
        if ((dirtyFlags & 0x10000L) != 0 && provider != null) {
            // read provider.error
            providerError = provider.getError();
        }
        String configName = null;
        if ((dirtyFlags & 0x100000000L) != 0 && config != null) {
            configName = config.getName();
        }
        boolean configChecked = false;
        if ((dirtyFlags & 0x200000L) != 0 && config != null) {
            configChecked = config.getChecked();
        }
        boolean configInitialized = false;
        if ((dirtyFlags & 0x800000L) != 0 && config != null) {
            configInitialized = config.getInitialized();
        }
        boolean configTrigger = false;
        boolean configNotTrigger = false;
        // Trigger is read for switch visibility (0x2000, 0x20000000) or for the three-row sequence
        // check (0x80000). Its negation hides the switches and the sequence layout on trigger
        // cells.
        if ((dirtyFlags & 0x20082000L) != 0) {
            if (config != null) {
                configTrigger = config.getTrigger();
            }
            if ((dirtyFlags & 0x82000L) != 0) {
                configNotTrigger = !configTrigger;
            }
        }

        boolean switchVisible;
        if ((dirtyFlags & 0x881L) != 0) {
            // Switches show only for a non-trigger config, and the trigger button uses
            // configTrigger, forced to false without a config. So a config with trigger true shows
            // only triSwich, a config with trigger false shows only the two switches, and a null
            // config shows none.
            switchVisible = configNotNull ? configNotTrigger : false;
            if (!configNotNull) {
                configTrigger = false;
            }
        } else {
            switchVisible = false;
            configTrigger = false;
        }

        // status texts are blanked without config or while the provider reports an error
        boolean hideStatus;
        if ((dirtyFlags & 0xc1bL) != 0) {
            hideStatus = configNull ? true : providerError;
            if ((dirtyFlags & 0xc0bL) != 0) {
                // Chooses the text source for each status line, so getMainText (0x4000000) and
                // getSubText (0x40000000) are read only when their text will be shown.
                dirtyFlags |= hideStatus ? 0x8000000L : 0x4000000L;
            }
            if ((dirtyFlags & 0xc13L) != 0) {
                dirtyFlags |= hideStatus ? 0x80000000L : 0x40000000L;
            }
        } else {
            hideStatus = false;
        }

        boolean sequenceVisible = false;
        if ((dirtyFlags & 0x8a1L) != 0) {
            // For example, rowSpan 3 with trigger false makes the sequence layout visible, while a
            // trigger cell or any other span hides it.
            sequenceVisible = configRowSpan3 ? configNotTrigger : false;
        }
        // Checked falls back to false without a config or when this pass does not touch the
        // checked state.
        if ((dirtyFlags & 0x841L) == 0 || !configNotNull) {
            configChecked = false;
        }
        if ((dirtyFlags & 0xf03L) != 0) {
            if (!configNotNull) {
                configInitialized = false;
            }
            // Bit 0x8000 means the config is initialized, which is the only case in which
            // dashboardUnlocked is read.
            dirtyFlags |= configInitialized ? 0x8000L : 0x4000L;
        } else {
            configInitialized = false;
        }

        String nameText = null;
        if ((dirtyFlags & 0x805L) != 0) {
            nameText = configNull ? "" : configName;
        }
        String configSubText = null;
        if ((dirtyFlags & 0x40000000L) != 0 && config != null) {
            configSubText = config.getSubText();
        }
        boolean showThumb = false;
        if ((dirtyFlags & 0x8000L) != 0) {
            // read !config.dashboardUnlocked
            showThumb = !(config != null ? config.getDashboardUnlocked() : false);
        }
        String configMainText = null;
        if ((dirtyFlags & 0x4000000L) != 0 && config != null) {
            configMainText = config.getMainText();
        }
        // showThumb ends up as initialized and not dashboardUnlocked. For example, initialized
        // true with dashboardUnlocked false gives true, while unlocking the dashboard or an
        // uninitialized or null config gives false.
        if ((dirtyFlags & 0xf03L) != 0) {
            if (!configInitialized) {
                showThumb = false;
            }
            dirtyFlags |= showThumb ? 0x2000000L : 0x1000000L;
        } else {
            showThumb = false;
        }

        long mainTextFlags = dirtyFlags & 0xc0bL;
        String mainText = null;
        if (mainTextFlags != 0) {
            mainText = hideStatus ? "" : configMainText;
        }
        long subTextFlags = dirtyFlags & 0xc13L;
        String subText = null;
        if (subTextFlags != 0) {
            subText = hideStatus ? "" : configSubText;
        }
        boolean providerNoError = false;
        if ((dirtyFlags & 0x2000000L) != 0) {
            // The error is read again here because providerError is fetched only on the
            // status-text path. A null provider falls back to that value, which stays false, so it
            // counts as no error.
            providerNoError = !(provider != null ? provider.getError() : providerError);
        }
        long enabledFlags = dirtyFlags & 0xf03L;
        boolean switchEnabled = false;
        if (enabledFlags != 0) {
            // The controls are enabled only while the thumb is shown and the provider reports no
            // error.
            switchEnabled = showThumb ? providerNoError : false;
        }

        // Each view is written only when its mask meets the dirty bits. For example, a new subText
        // (0x10) lies only in 0xc13, so only txtStatusSub is rewritten.
        if ((dirtyFlags & 0x8a1L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.sequenceLayout, sequenceVisible);
        }
        if ((dirtyFlags & 0x841L) != 0) {
            SwitchButton.SetCheckedSilently(this.swbSwitch, configChecked);
            SwitchButton.SetCheckedSilently(this.swbSwitch3Rows, configChecked);
        }
        if ((dirtyFlags & 0x881L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.swbSwitch, switchVisible);
            DefaultBindingAdapters.SetVisibility(this.swbSwitch3Rows, switchVisible);
            DefaultBindingAdapters.SetVisibility(this.triSwich, configTrigger);
        }
        // 0xb01 lacks the provider bits, so provider changes alone never touch the thumbs.
        if ((dirtyFlags & 0xb01L) != 0) {
            this.swbSwitch.setShowThumb(showThumb);
            this.swbSwitch3Rows.setShowThumb(showThumb);
            this.tibSequence.setShowThumb(showThumb);
            this.triSwich.setShowThumb(showThumb);
        }
        if (enabledFlags != 0) {
            CellConfigHelper.SetEnabled(this.swbSwitch, switchEnabled);
            CellConfigHelper.SetEnabled(this.swbSwitch3Rows, switchEnabled);
            CellConfigHelper.SetEnabled(this.triSwich, switchEnabled);
        }
        if ((dirtyFlags & 0x821L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.threeRowsLayout, configRowSpan3);
            DefaultBindingAdapters.SetVisibility(this.twoRowsLayout, configRowSpan2);
        }
        if ((dirtyFlags & 0x805L) != 0) {
            TextViewBindingAdapter.setText(this.txtName, nameText);
        }
        if (mainTextFlags != 0) {
            TextViewBindingAdapter.setText(this.txtStatusMain, mainText);
        }
        if (subTextFlags != 0) {
            TextViewBindingAdapter.setText(this.txtStatusSub, subText);
        }
    }
}
