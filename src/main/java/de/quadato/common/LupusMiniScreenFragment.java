/*
 * Narrows the frame_content container in landscape to a 9:16 width derived from the display
 * height, and restores full width in portrait. onStart looks up the container and applies the
 * width, and onConfigurationChanged reapplies it when the portrait state differs from the one last
 * recorded.
 */
package de.quadato.common;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public class LupusMiniScreenFragment extends LupusFragment {
    /**
     * Orientation last applied by doAdjustScreenWidth, compared in onConfigurationChanged to skip
     * redundant layout passes.
     */
    private boolean portrait;
    private FrameLayout frameContainer;

    public LupusMiniScreenFragment() {
        this.setAllowStateLoss(false);
    }

    @SuppressLint("CutPasteId")
    public void doAdjustScreenWidth() {
        if (frameContainer != null) {
            final ViewGroup.LayoutParams layoutParams = frameContainer.getLayoutParams();

            if (this.isPortrait()) {
                portrait = true;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                portrait = false;
                // 0.5625 is 9/16: a 1920-pixel-tall display gives a 1080-pixel-wide container.
                layoutParams.width = (int) (this.getResources().getDisplayMetrics().heightPixels * 0.5625f);
            }
            frameContainer.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The isAdded check comes first because isPortrait throws when detached.
        if (isAdded() && portrait != this.isPortrait()) {
            this.doAdjustScreenWidth();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final View rootView = getRootView();
        if (rootView != null) {
            // Stays null when the host is not a BaseActivity or has no frame_content view, and
            // then doAdjustScreenWidth does nothing.
            frameContainer = rootView.findViewById(R.id.frame_content);
        }

        this.portrait = this.isLandscape();

        this.doAdjustScreenWidth();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
