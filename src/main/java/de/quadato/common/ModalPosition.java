/*
 * Stores where a floating modal sits on screen: a side, a 0-to-1 vertical fraction, a scale, and
 * hidden and centered flags. It converts that state to pixel bounds and back. rectFor refreshes
 * the usable screen area through updateScreenRect when the rotation changes, then computeRect
 * derives the window rectangle. fromRect goes the other way, turning a dragged rectangle into a
 * new ModalPosition. The with methods copy the state through the copy constructor and change one
 * aspect, and every copy shares the same screenRect object. screenSize is static and is filled
 * once by initScreenSize from the display mode closest to the current display size.
 */
package de.quadato.common;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.DisplayCompat;

import de.quadato.common.core.log.Log;
import de.quadato.common.util.ViewUtil;

import java.util.Objects;

final class ModalPosition {
    public final static String TAG = "ModalPosition";
    /**
     * Static and shared by all instances: the physical size of the chosen display mode. It stays
     * (0,0) until initScreenSize finds a mode, and computeRect's base width and fromRect's scale
     * are derived from its x.
     */
    public final static Point screenSize = new Point();
    /**
     * Usable area after orientation swap, window-origin correction and margin inset. Copies share
     * this object by reference, so updateScreenRect on any of them changes it for all.
     */
    public final Rect screenRect;
    /**
     * Output buffer of computeRect; each call overwrites it and returns this same object.
     */
    public final Rect positionRect = new Rect();
    public final Rect displayRect = new Rect();
    public boolean left = true;
    public boolean landscape;
    /**
     * Multiplier on the base width; fromRect keeps it within [0.35, 2] and computeRect never uses
     * less than 0.35.
     */
    public float scale = 1.0f;
    public float margin;
    /**
     * 0 puts the modal's top at the top of screenRect, 1 at the bottom of the free space (screen
     * height minus modal height).
     */
    public float vertical;
    public float aspectRatio = 4f / 3f;
    public boolean centered;
    public boolean hidden;
    /**
     * Surface rotation last seen by rectFor; -1 matches no rotation, so the first rectFor call
     * always recomputes the screen rect.
     */
    public int lastOrientation = -1;


    public ModalPosition() {
        screenRect = new Rect();
    }

    /**
     * Inverts computeRect for a rectangle the user moved. It returns a new position and leaves
     * this one unchanged, but it shifts the caller's rect in place so it lies vertically inside
     * screenRect.
     */
    @NonNull
    public ModalPosition fromRect(Rect rect) {
        if (rect.top < screenRect.top) {
            rect.offsetTo(rect.left, screenRect.top);
        }
        if (rect.bottom > screenRect.bottom) {
            rect.offsetTo(rect.left, screenRect.bottom - rect.height());
        }

        float offset = 0;
        ModalPosition modalPosition = new ModalPosition(this);
        // Left when the rect's left edge lies in the left half of the free horizontal range:
        // screen width 1000 and rect width 400 give a free range of 600, so left means an offset
        // below 300.
        modalPosition.left = (rect.left - screenRect.left) < (screenRect.width() - rect.width()) * 0.5f;

        // Centered needs landscape and a rect that, with the margin, spans at least 92.5% of the
        // screen width (0.5 * 1.85); with a 1000 px screen and a 27 px margin that means at least
        // 898 px.
        modalPosition.centered = landscape && (rect.width() + margin) >= (screenRect.width() * 0.5f * 1.85f);
        final float hiddenPart;
        if (modalPosition.centered) {
            modalPosition.hidden = false;
            // A centered rect shorter than screen width / aspectRatio gets a negative offset of
            // half the gap, which lowers the fraction computed for vertical.
            int ideal_position = (int) (screenRect.width() / aspectRatio);
            if (rect.height() < ideal_position) {
                offset = (ideal_position - rect.height()) * -0.5f;
            }
        } else {
            // Fraction of the width that must lie off-screen to count as hidden, chosen by
            // orientation and current side with the same table computeRect uses when it pushes a
            // hidden modal out.
            if (landscape) {
                hiddenPart = 0.7f;
            } else if ((lastOrientation == Surface.ROTATION_90 && !left) || (lastOrientation == Surface.ROTATION_270 && left)) {
                hiddenPart = 0.14999998f;
            } else {
                hiddenPart = 0.65f;
            }

            int ideal_position;
            if (modalPosition.left) {
                // Width 400 with hiddenPart 0.65 counts as hidden once the left edge is at least
                // 260 px past the screen's left edge.
                modalPosition.hidden = (rect.left - screenRect.left) <= -hiddenPart * rect.width();
            } else {
                modalPosition.hidden = (rect.right - screenRect.right) >= hiddenPart * rect.width();
            }
            if (rect.height() != screenRect.width()) {
                if (landscape) {
                    ideal_position = (int) (screenRect.width() * 0.5f * scale / aspectRatio);
                } else {
                    // The aspect ratio cancels here, leaving half the screen height times scale.
                    ideal_position = (int) (aspectRatio * 0.5f * screenRect.height() * scale / aspectRatio);
                }
                if (rect.height() < ideal_position) {
                    offset = (ideal_position - rect.height()) * 0.5f;
                }
            }
        }

        // Example: screen top 0, height 2000, rect height 500, top 750 and no offset give 750 /
        // 1500 = 0.5; the result is clamped to [0, 1].
        modalPosition.vertical = Math.max(0f, Math.min(1f, (rect.top + offset - screenRect.top) / ((screenRect.height() - rect.height()) * 1f)));
        // Hidden and centered sizes do not come from scale in computeRect, so the rect width says
        // nothing about scale and the current one is kept.
        if (modalPosition.centered || modalPosition.hidden) {
            modalPosition.scale = scale;
        } else {
            if (landscape) {
                // Example: screenSize.x 2000 and rect width 500 give 500 / 1000 = 0.5. Portrait
                // also divides by aspectRatio, matching computeRect's portrait base width.
                modalPosition.scale = Math.min(2f, Math.max(rect.width() / ((screenSize.x * 0.5f)), 0.35f));
            } else {
                modalPosition.scale = Math.min(2f, Math.max(rect.width() / ((screenSize.x * 0.5f * aspectRatio)), 0.35f));
            }
        }
        Log.d(TAG, "fromRect(): " + modalPosition);
        return modalPosition;
    }

    /**
     * Recomputes screenRect only when forced or when the rotation differs from lastOrientation;
     * otherwise it reuses the cached screen rect and only recomputes the bounds.
     */
    @NonNull
    public Rect rectFor(ModalService modalService, boolean forceRecalculation) {
        int currentOrientation = modalService.getRotation();
        if (forceRecalculation || currentOrientation != lastOrientation) {
            lastOrientation = currentOrientation;
            // landscape is set true exactly for rotations 0 and 180.
            landscape = lastOrientation == Surface.ROTATION_0 || lastOrientation == Surface.ROTATION_180;
            updateScreenRect(modalService);
        }

        return computeRect(modalService);
    }

    /**
     * Builds the bounds from the state. Example in landscape with screenSize.x 2000, scale 1 and
     * ratio 4/3: base 1000, width 1000, height 750.
     */
    public Rect computeRect(ModalService modalService) {
        float scale = Math.max(0.35f, this.scale);
        Rect rect = this.positionRect;
        final float aspectRatio_use;
        final float baseWidth;
        // A tall modal (ratio below 1) that is hidden is drawn with ratio 1.618034 and, outside
        // landscape, a base width of 0.809017 of the screen width.
        if (aspectRatio < 1 && hidden) {
            // hidden tall modals use the golden ratio
            aspectRatio_use = 1.618034f;
            if (!landscape) {
                baseWidth = (int) (0.809017f * screenSize.x);
            } else {
                baseWidth = (int) (screenSize.x * 0.5f);
            }
        } else {
            aspectRatio_use = aspectRatio;
            if (!landscape) {
                baseWidth = (int) (aspectRatio_use * 0.5f * screenSize.x);
            } else {
                baseWidth = (int) (screenSize.x * 0.5f);
            }
        }
        Log.d(ModalPosition.class.getSimpleName(), "baseWidth: " + baseWidth);

        int width;
        // Hidden modals ignore scale and use a quarter of the base width, or half of it in
        // landscape.
        if (hidden) {
            width = (int) (baseWidth * (!landscape ? 0.25f : 0.5f));
        } else {
            if (centered && landscape) {
                width = screenRect.width();
            } else {
                width = (int) (baseWidth * scale);
            }
        }
        int height = (int) (width / aspectRatio_use);
        // Top is screenRect.top plus vertical times the free height, raised to at least 0 and
        // capped at screenRect.height() minus the modal height.
        int maxY = (int) Math.min((screenRect.height() - height), Math.max(0, (screenRect.top + vertical * (screenRect.height() - height))));
        int posX = screenRect.left + (left ? 0 : screenRect.width() - width);
        if (hidden) {
            final float hiddenPart;
            if (landscape) {
                hiddenPart = 0.7f;
            } else if ((lastOrientation == Surface.ROTATION_90 && !left) || (lastOrientation == Surface.ROTATION_270 && left)) {
                hiddenPart = 0.14999998f;
            } else {
                hiddenPart = 0.65f;
            }


            // Pushes a hidden modal outward by hiddenPart of its width plus the margin: width 500,
            // hiddenPart 0.7 and margin 30 shift it 380 px.
            posX = (int) (left ? posX - (width * hiddenPart + margin) : posX + (width * hiddenPart + margin));
        }
        rect.set(posX, maxY, width + posX, height + maxY);
        return rect;
    }

    @Override @NonNull
    public String toString() {
        return "ModalPosition{" +
                "vertical=" + vertical +
                ", scale=" + scale +
                ", left=" + left +
                ", hidden=" + hidden +
                ", centered=" + centered +
                '}';
    }

    /**
     * Compares only layout fields; screenRect, margin and lastOrientation are ignored, and
     * hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModalPosition)) return false;
        ModalPosition that = (ModalPosition) o;
        return that.vertical == vertical
                && that.aspectRatio == aspectRatio
                && left == that.left
                && hidden == that.hidden
                && scale == that.scale
                && landscape == that.landscape
                && centered == that.centered
                ;
    }

    @Override
    public int hashCode() {
        return Objects.hash(vertical, aspectRatio, left, hidden, scale, landscape, centered);
    }

    /**
     * Output array reused by each getLocationOnScreen call in updateScreenRect.
     */
    public final int[] windowLocation = new int[2];
    public void updateScreenRect(ModalService modalService) {

        // Without a WindowManager it returns early, leaving screenRect and margin as they were.
        WindowManager windowManager = ContextCompat.getSystemService(modalService, WindowManager.class);
        if(windowManager == null) {
            return;
        }
        Display display = windowManager.getDefaultDisplay();
        display.getRectSize(displayRect);
        initScreenSize(modalService, display, (displayRect.right - displayRect.left), (displayRect.bottom - displayRect.top));

        int rotation = display.getRotation();
        // On default-portrait devices rotation 0/180 must give a screenRect taller than wide and
        // 90/270 wider than tall; default-landscape devices get the reverse. set(top, left,
        // bottom, right) transposes displayRect when its shape does not match.
        if (ViewUtil.IsDefaultPortrait(modalService)) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                if (displayRect.height() > displayRect.width()) {
                    screenRect.set(displayRect);
                } else {
                    screenRect.set(displayRect.top, displayRect.left, displayRect.bottom, displayRect.right);
                }
            } else {
                if (displayRect.height() > displayRect.width()) {
                    screenRect.set(displayRect.top, displayRect.left, displayRect.bottom, displayRect.right);
                } else {
                    screenRect.set(displayRect);
                }
            }
        } else {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                if (displayRect.width() > displayRect.height()) {
                    screenRect.set(displayRect);
                } else {
                    screenRect.set(displayRect.top, displayRect.left, displayRect.bottom, displayRect.right);
                }
            } else {
                if (displayRect.width() > displayRect.height()) {
                    screenRect.set(displayRect.top, displayRect.left, displayRect.bottom, displayRect.right);
                } else {
                    screenRect.set(displayRect);
                }
            }
        }

        View layoutView = modalService.getView();
        // When the modal's view is attached, the gap between its on-screen location and its layout
        // params x/y is treated as an offset of the window's coordinate origin, and screenRect is
        // shifted by it per rotation.
        if (layoutView != null && layoutView.isAttachedToWindow()) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) layoutView.getLayoutParams();
            layoutView.getLocationOnScreen(windowLocation);
            int x = p.x;
            int y = p.y;
            int x_diff = windowLocation[0] - x;
            int y_diff = windowLocation[1] - y;

            switch (rotation) {
                case Surface.ROTATION_270:
                case Surface.ROTATION_90:
                    screenRect.left -= x_diff;
                    screenRect.top -= y_diff;
                    // For 90/270 the width is reset from the static screen size's y.
                    screenRect.right = screenRect.left + screenSize.y;
                    screenRect.bottom -= y_diff;
                    break;
                case Surface.ROTATION_180:
                    screenRect.top += y_diff;
                    screenRect.bottom += y_diff;
                    break;
                case Surface.ROTATION_0:
                default:
                    screenRect.top -= y_diff;
                    break;
            }
        }

        // A 10 dp inset on every side; margin is stored because fromRect and computeRect add it
        // back.
        float newMargin = ViewUtil.DpToPx(modalService, 10f);
        margin = newMargin;
        screenRect.left += newMargin;
        screenRect.right -= newMargin;
        screenRect.top += newMargin;
        screenRect.bottom -= newMargin;
    }

    public void initScreenSize(ModalService modalService, Display display, int width, int height) {
        // Calculate correct screen size only once per app-runtime.
        if (screenSize.x != 0 || screenSize.y != 0)
            return;

        // Picks the supported mode nearest to width x height by squared distance, swapping width
        // and height whenever a mode's portrait or landscape shape differs from the given size.
        // With no modes, screenSize stays (0,0) and the next call searches again.
        double distance = Integer.MAX_VALUE;
        int sx = 0;
        int sy = 0;
        DisplayCompat.ModeCompat[] modes = DisplayCompat.getSupportedModes(modalService, display);
        for (DisplayCompat.ModeCompat mode : modes) {
            Log.d(TAG, "Mode: " + mode.getPhysicalWidth() + "x" + mode.getPhysicalHeight());
            if (((mode.getPhysicalWidth() < mode.getPhysicalHeight()) && (width > height)) || ((mode.getPhysicalWidth() > mode.getPhysicalHeight()) && (width < height))) {
                int h = height;
                height = width;
                width = h;
            }
            double mDistance = Math.pow(mode.getPhysicalWidth() - width, 2) + Math.pow(mode.getPhysicalHeight() - height, 2);
            if (mDistance < distance) {
                sx = mode.getPhysicalWidth();
                sy = mode.getPhysicalHeight();
                distance = mDistance;
            }
        }

        Log.d(TAG, "Current mode is: " + sx + "x" + sy);

        screenSize.set(sx, sy);
    }

    @NonNull
    public ModalPosition hideAt(@Nullable Rect rect) {
        ModalPosition modalPosition = new ModalPosition(this);
        // Only the vertical position comes from rect; side and scale stay as they are, and rect is
        // clamped in place by fromRect.
        if (rect != null)
            modalPosition.vertical = fromRect(rect).vertical;
        modalPosition.hidden = true;
        Log.d(TAG, "hide(): " + modalPosition);
        return modalPosition;
    }

    @NonNull
    public ModalPosition withCentered() {
        ModalPosition modalPosition = new ModalPosition(this);
        modalPosition.centered = true;
        return modalPosition;
    }

    @NonNull
    public ModalPosition withUncentered() {
        ModalPosition modalPosition = new ModalPosition(this);
        modalPosition.centered = false;
        return modalPosition;
    }

    /**
     * Copies the old rect first because updateScreenRect changes screenRect in place; any
     * difference in the four edges returns true.
     */
    public boolean screenRectChanged(ModalService modalService) {
        Rect old = new Rect(screenRect);
        updateScreenRect(modalService);
        if (!old.equals(screenRect))
            Log.d(TAG, "OldScreen: " + old + ", NewScreen: " + screenRect);
        return !old.equals(screenRect);
    }

    /**
     * Copies only layout fields; screenRect, landscape, margin and lastOrientation of this
     * instance stay as they are.
     */
    public void copyFrom(ModalPosition source) {
        this.vertical = source.vertical;
        this.aspectRatio = source.aspectRatio;
        this.left = source.left;
        this.hidden = source.hidden;
        this.scale = source.scale;
        this.centered = source.centered;
    }

    /**
     * Within 5% of the bottom counts as the end, as within 5% of the top counts as the start in
     * isVerticalStart.
     */
    public boolean isVerticalEnd() {
        return this.vertical >= 0.95f;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * Returns whether the stored ratio changed, using exact float comparison.
     */
    public boolean setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            return true;
        }
        return false;
    }

    @NonNull
    public ModalPosition withShown() {
        ModalPosition result = new ModalPosition(this);
        result.hidden = false;
        Log.d(TAG, "show(): " + result);
        return result;
    }

    public float getAspectRatio() {
        return this.aspectRatio;
    }

    /**
     * Always recomputes screenRect, even when the rotation is unchanged.
     */
    @NonNull
    public Rect refreshRect(ModalService modalService) {
        return rectFor(modalService, true);
    }

    /**
     * Returns the live shared rect, not a copy.
     */
    @NonNull
    public Rect getScreenRect() {
        return screenRect;
    }

    @NonNull
    public ModalPosition withVerticalEnd() {
        ModalPosition result = new ModalPosition(this);
        result.vertical = 1f;
        return result;
    }

    public boolean isLeft() {
        return this.left;
    }

    public boolean isRight() {
        return !this.left;
    }

    public boolean isCentered() {
        return this.centered;
    }

    /**
     * Moving to a side also clears centered and hidden, as in withRightPosition.
     */
    @NonNull
    public ModalPosition withLeftPosition() {
        ModalPosition result = new ModalPosition(this);
        result.centered = false;
        result.left = true;
        result.hidden = false;
        return result;
    }

    @NonNull
    public ModalPosition withRightPosition() {
        ModalPosition result = new ModalPosition(this);
        result.centered = false;
        result.left = false;
        result.hidden = false;
        return result;
    }

    @NonNull
    public ModalPosition withVerticalStart() {
        ModalPosition result = new ModalPosition(this);
        result.vertical = 0f;
        return result;
    }

    public boolean isVerticalStart() {
        return this.vertical <= 0.05f;
    }

    /**
     * Shares screenRect by reference; positionRect, displayRect and windowLocation are new per
     * instance.
     */
    @SuppressWarnings("CopyConstructorMissesField")
    public ModalPosition(ModalPosition modalPosition) {
        this.screenRect = modalPosition.screenRect;
        this.aspectRatio = modalPosition.aspectRatio;
        this.vertical = modalPosition.vertical;
        this.scale = modalPosition.scale;
        this.left = modalPosition.left;
        this.landscape = modalPosition.landscape;
        this.centered = modalPosition.centered;
        this.hidden = modalPosition.hidden;
        this.lastOrientation = modalPosition.lastOrientation;
        this.margin = modalPosition.margin;
    }
}
