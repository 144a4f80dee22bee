/*
 * Static helpers for Android view trees: recursive walks that assign ids, collect, count or search
 * views by exact class, inheritance or predicate, and hit-test touches; moving children between
 * groups; dp, sp and px conversion; screen size, rotation and orientation locking; keyboard and
 * focus handling; and animated expand, collapse and fade effects. Methods that need an activity or
 * context but take none get it from ApplicationContextProvider. Shared static state is the seed
 * counter behind GenerateViewId and fadeRunnable, through which FadeView and FadeViewIn cancel an
 * earlier fade of the same view. Fades are runnables chained on a main-looper WeakHandler, and
 * dispose breaks the chain.
 */
package de.quadato.common.util;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.DisplayCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.weak.WeakHandler;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unused")
public final class ViewUtil {

    /**
     * Most recent sequence started by the four-argument FadeView. FadeView and FadeViewIn dispose
     * it when they are called for the same view, so a new fade replaces it instead of overlapping.
     * A fade of another view overwrites the field without disposing the old sequence. FadeViewIn
     * never stores its own runnable here.
     */
    @SuppressLint("StaticFieldLeak")
    public static FadeRunnable fadeRunnable;

    /**
     * Next id GenerateViewId hands out. Starting at 1 keeps 0, which AutoGenerateViewIds reads as
     * "no id set", out of the produced range.
     */
    public static final AtomicInteger seed = new AtomicInteger(1);

    /**
     * Depth-first, the view and every descendant whose id is 0 get a fresh id from GenerateViewId.
     * Ids already set are kept, so a second call changes nothing.
     */
    public static void AutoGenerateViewIds(View view) {
        if (view.getId() == 0) {
            view.setId(GenerateViewId());
        }
        if ((view instanceof ViewGroup)) {
            ViewGroup group = (ViewGroup) view;
            int j = group.getChildCount();
            int i = 0;
            while (i < j) {
                view = group.getChildAt(i);
                if (view.getId() == 0) {
                    view.setId(GenerateViewId());
                }
                // The child's own id was handled just above, so the recursive call leaves it
                // unchanged and only reaches the child's descendants.
                if ((view instanceof ViewGroup)) {
                    AutoGenerateViewIds(view);
                }
                i += 1;
            }
        }
    }

    /**
     * Passing null makes the other overload use the focused view of the current activity's window.
     */
    public static void ClearFocus() {
        ClearFocus(null);
    }

    /**
     * Shrinks the layout height from the last measured height to 0, then hides the view with GONE.
     * The view must already be measured, otherwise both the height and the duration are 0.
     */
    public static void CollapseView(final View view) {
        final int actualHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the view rather than setting height 0, so the layout
                // params keep the height set by the previous frame.
                if (interpolatedTime == 1.0F) {
                    view.setVisibility(View.GONE);
                    return;
                }
                // Example: a measured height of 300 px at interpolated time 0.25 gives 300 - 75 =
                // 225 px.
                view.getLayoutParams().height = actualHeight - (int) (actualHeight * interpolatedTime);
                view.requestLayout();
            }

            public boolean willChangeBounds() {
                return true;
            }
        };
        // The duration in milliseconds equals the height in dp, so taller views take longer: 300
        // px at density 2.0 collapses in 150 ms.
        animation.setDuration((int) (actualHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * Checks direct children only, by reference, and returns false when either argument is null.
     * Deeper descendants are not found; IsChildOf searches the whole subtree.
     */
    public static boolean ContainsView(ViewGroup container, View inView) {
        if ((container != null) && (inView != null)) {
            int i = 0;
            int j = container.getChildCount();
            while (i < j) {
                if (container.getChildAt(i) == inView) {
                    return true;
                }
                i += 1;
            }
        }
        return false;
    }

    /**
     * Counts direct children whose runtime class equals type exactly, so subclasses are not
     * counted. A null type returns the total child count.
     */
    public static int Count(ViewGroup container, Class<? extends View> type) {
        if (container == null) {
            throw new IllegalArgumentException("container");
        }
        int viewCount = container.getChildCount();
        if (type == null) {
            return viewCount;
        }
        int count = 0;

        for (int i = 0; i < viewCount; ++i) {
            if (container.getChildAt(i).getClass() == type) {
                ++count;
            }
        }

        return count;
    }

    /**
     * The resource dimension comes back in whole pixels, rounded as
     * Resources.getDimensionPixelSize does.
     */
    public static int DimenToPx(Context context, @DimenRes int dimen) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return context.getResources().getDimensionPixelSize(dimen);
    }

    public static int DpToPx(Context context, float dp) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // The cast truncates: 10.5 dp at density 1.5 is 15.75 px and becomes 15, whereas SpToPx
        // rounds.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Draws only the outline, as four separate segments, and leaves the inside unfilled.
     */
    public static void DrawRectangle(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        if (canvas == null) {
            throw new IllegalArgumentException("canvas");
        }
        if (paint == null) {
            throw new IllegalArgumentException("p");
        }
        // drawLines reads the array in groups of four floats, one segment each: top edge, right
        // edge, bottom edge, left edge, 16 values in all.
        canvas.drawLines(CollectionsUtil.ToArray(CollectionsUtil.CreateArray(left, top, right, top, right, top, right, bottom, right, bottom, left, bottom, left, bottom, left, top)), paint);
    }

    /**
     * Pre-order walk: the action runs on parent first, then on every descendant. Exceptions thrown
     * by the action are swallowed per view, so one failing view does not stop the walk.
     */
    public static void ExecuteForChildren(View parent, de.quadato.common.threading.Runnable<View> action) {
        if (parent == null) {
            throw new IllegalArgumentException("container");
        }
        if (action == null) {
            throw new IllegalArgumentException("action");
        }
        try {
            action.run(parent);
        } catch (Throwable ignored) {
        }
        if ((parent instanceof ViewGroup)) {
            ViewGroup group = (ViewGroup) parent;
            int j = group.getChildCount();
            int i = 0;
            while (i < j) {
                View child = group.getChildAt(i);
                if ((child instanceof ViewGroup)) {
                    // A child group is not run here; the recursive call runs the action on it as
                    // its own parent, before its children.
                    ExecuteForChildren(child, action);
                } else {
                    try {
                        action.run(child);
                    } catch (Throwable ignored) {
                    }
                }
                i += 1;
            }
        }
    }

    /**
     * Unlike ExecuteForChildren, the parent itself is excluded, and matches are collected with
     * GetViewsInheritingRecursively before any action runs, so changes the action makes to the
     * hierarchy do not change which views are visited. Exceptions from the action are ignored per
     * view.
     */
    public static <T extends View> void ExecuteForChildrenOfType(ViewGroup parent, Class<T> clazz, de.quadato.common.threading.Runnable<T> action) {
        if (parent == null) {
            throw new IllegalArgumentException("container");
        }
        if (action == null) {
            throw new IllegalArgumentException("action");
        }
        if (clazz == null) {
            throw new IllegalArgumentException("clazz");
        }
        for (T child : ViewUtil.<T>GetViewsInheritingRecursively(clazz, parent)) {
            try {
                action.run(child);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Runs the action once, on parent only; no child is visited. Any exception from the action is
     * ignored.
     */
    public static void ExecuteForFirstLevelChildren(View parent, de.quadato.common.threading.Runnable<View> action) {
        if (parent == null) {
            throw new IllegalArgumentException("container");
        }
        if (action == null) {
            throw new IllegalArgumentException("action");
        }
        try {
            action.run(parent);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Measures the view's full content height, starts it at 1 px and VISIBLE, and grows the height
     * to the measured value. At the end it switches to WRAP_CONTENT so the view keeps following
     * its content. The duration is the height in dp, as in CollapseView.
     */
    public static void ExpandView(final View view) {
        measureForExpand(view);
        final int actualHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT. Intermediate frames use a fixed
                // height, e.g. 400 px at time 0.5 gives 200 px.
                view.getLayoutParams().height = (interpolatedTime == 1.0F ? -2 : (int) (actualHeight * interpolatedTime));
                view.requestLayout();
            }

            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration((int) (actualHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * Measures with an exact width equal to the parent's width minus its horizontal padding, so
     * wrapping content such as text reports the height it will have there. The height is
     * unspecified so nothing limits it. When the parent is not a View or has no width yet, the
     * width is unspecified too.
     */
    private static void measureForExpand(View view) {
        ViewParent parent = view.getParent();
        int width = (parent instanceof View) ? ((View) parent).getWidth() - ((View) parent).getPaddingLeft() - ((View) parent).getPaddingRight() : 0;
        int widthSpec = (width > 0)
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Starts a full fade-in, hold and fade-out sequence on the view and records it in
     * fadeRunnable. view.post queues the start, and the sequence then runs through its own
     * main-looper handler. Returns false only for a null view.
     */
    public static boolean FadeView(View view, int fadeInDuration, int visibleDuration, int fadeOutDuration) {
        if (view != null) {
            if (fadeRunnable != null
                    && fadeRunnable.getReference() == view) {
                fadeRunnable.dispose();
                fadeRunnable = null;
            }
            fadeRunnable = new FadeRunnable(view, fadeInDuration, visibleDuration, fadeOutDuration);
            view.post(fadeRunnable);
            return true;
        }

        return false;
    }

    /**
     * Fade-in only, capped at 1000 ms: 2500 becomes 1000, 300 stays 300. An ongoing full fade of
     * the same view is disposed first, so it cannot fade the view out afterwards. The
     * FadeInRunnable is kept nowhere, so it cannot be cancelled later.
     */
    public static boolean FadeViewIn(View view, int fadeInDuration) {
        fadeInDuration = Math.min(fadeInDuration, 1000);
        if(view != null) {
            if (fadeRunnable != null
                    && fadeRunnable.getReference() == view) {
                fadeRunnable.dispose();
                fadeRunnable = null;
            }
            view.post(new FadeInRunnable(view, fadeInDuration));
            return true;
        }

        return false;
    }

    /**
     * A null root returns null, while a null event throws.
     */
    @Nullable
    public static View FindTouchedView(ViewGroup root, MotionEvent event) {
        if (root == null) {
            return null;
        }
        if (event == null) {
            throw new IllegalArgumentException("event");
        }
        // getRawX and getRawY are screen coordinates, but getGlobalVisibleRect, used in the
        // search, reports coordinates within the window. Subtracting the window's top on screen
        // lines the two up vertically.
        int[] i = {0, 0};
        root.getRootView().getLocationOnScreen(i);
        // The window's top position on screen is passed as the vertical offset for the touch point.
        return FindTouchedView(root, event, i[1]);
    }

    /**
     * Uses the current activity; nothing happens when there is none.
     */
    public static void ForcePortrait() {
        ForcePortrait(ApplicationContextProvider.GetCurrentActivity());
    }

    /**
     * The compare-and-set loop retries when another thread advanced seed in between, so two
     * concurrent calls cannot return the same value unless the counter wraps meanwhile. Returned
     * ids run from 1 to 0x00FFFFFF; the call that returns 0x00FFFFFF stores 1, so the next call
     * returns 1 and ids repeat from there.
     */
    public static int GenerateViewId() {
        for (; ; ) {
            final int result = seed.get();

            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.

            if (seed.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * With reMeasure the root is measured and laid out at exactly width by height before drawing.
     * Without it, width and height only guard against non-positive values and the bitmap takes the
     * root's current size; a root never laid out has size 0, which Bitmap.createBitmap rejects
     * with an IllegalArgumentException.
     */
    @Nullable
    public static Bitmap GetBitmapFromView(ViewGroup root, int width, int height, boolean reMeasure) {
        if (root == null) {
            throw new IllegalArgumentException("root is null");
        }
        if ((height <= 0)
                || (width <= 0)) {
            return null;
        }
        if (reMeasure) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1920 root needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Copies the direct children into a new array in index order and wraps it read-only. A null
     * container throws.
     */
    @NonNull
    public static List<View> GetChildren(ViewGroup container) {
        if (container == null) {
            throw new IllegalArgumentException("container is null");
        }
        int i = container.getChildCount();
        View[] views = new View[i];
        int j = 0;
        while (j < i) {
            views[j] = container.getChildAt(j);
            ++j;
        }
        return CollectionsUtil.GetReadOnlyList(views);
    }

    /**
     * Divides the real pixel size by the physical dots per inch of each axis: 1080 px at an xdpi
     * of 400 gives 2.7 in. getRealSize counts the whole display, including areas used by system
     * bars.
     */
    @NonNull
    public static PointF GetDeviceSizeInInches(Activity context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Size screen = GetScreenSizeInPixels(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float x = (float) screen.getWidth() / metrics.xdpi;
        float y = (float) screen.getHeight() / metrics.ydpi;
        return new PointF(x, y);
    }

    /**
     * Depth-first in child order: each child is tested before its own children are searched, and
     * the container itself is never tested. With searchRecursively false only direct children are
     * checked. A null filter or container returns null.
     */
    @Nullable
    public static <T extends View> T GetFirstViewMatching(@NonNull Predicate<T> filter, ViewGroup container, boolean searchRecursively) {
        if (filter == null) return null;
        if (container == null) return null;
        int viewCount = container.getChildCount();
        for (int i = 0; i < viewCount; i++) {
            View child = container.getChildAt(i);
            try {
                // T is erased, so this cast checks nothing. A filter written for a narrower type
                // can throw when handed another view, and the catch below then counts that child
                // as no match.
                if (filter.evaluate((T) child)) {
                    return (T) child;
                }
            } catch (Exception e) {
                // A child the filter cannot evaluate is no match, but its own children are still searched.
            }
            if (searchRecursively
                    && child instanceof ViewGroup) {
                T result = GetFirstViewMatching(filter, (ViewGroup) child, true);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * peekDecorView returns null instead of creating the decor when the window has none yet, so a
     * window still being set up yields null.
     */
    @Nullable
    public static View GetFocusedView() {
        Activity activity = ApplicationContextProvider.GetCurrentActivity();
        if(activity != null) {
            View decorView = activity.getWindow().peekDecorView();
            if(decorView instanceof ViewGroup) {
                return decorView.findFocus();
            }
        }

        return null;
    }

    /**
     * Walks up from the element's parent, the element itself excluded, and returns the nearest
     * ancestor whose class MiscUtil.IsInheritedFrom accepts for type. Returns null when none is
     * found or an argument is null. T is not bound to View, so the result is typed as whatever
     * type names.
     */
    @Nullable
    public static <T> T GetParentViewInheriting(@NonNull Class<T> type, @Nullable View element) {
        if ((element == null) || (type == null)) {
            return null;
        }
        ViewParent currentPredecessor = element.getParent();
        while ((currentPredecessor != null) && (!MiscUtil.IsInheritedFrom(currentPredecessor.getClass(), type))) {
            currentPredecessor = currentPredecessor.getParent();
        }
        // The loop ends either at the top of the chain or on a match, so this repeated test only
        // tells those two exits apart.
        return ((currentPredecessor != null) && (MiscUtil.IsInheritedFrom(currentPredecessor.getClass(), type))) ? ((T) currentPredecessor) : null;
    }

    @Nullable
    public static <T extends ViewGroup> T GetParentViewOfType(Class<T> type, View element) {
        // Depth -1 means no depth limit.
        return GetParentViewOfType(type, element, -1);
    }

    /**
     * Combines the element's offset from getOffsetInGroup with its current width and height.
     * Returns null when the container is not an ancestor of the element.
     */
    @Nullable
    public static Rect GetRelativeBounds(ViewGroup container, View element) {
        if (element == null) {
            throw new IllegalArgumentException("element");
        }
        if (container == null) {
            throw new IllegalArgumentException("container");
        }
        Point offset = getOffsetInGroup(container, element);
        return (offset == null) ? null : new Rect(offset.x, offset.y, offset.x + element.getWidth(), offset.y + element.getHeight());
    }

    /**
     * The same point as the top-left corner of GetRelativeBounds, in the container's coordinates
     * without scroll offsets.
     */
    @Nullable
    public static Point GetRelativePosition(ViewGroup container, View element) {
        if (element == null) {
            throw new IllegalArgumentException("element");
        }
        if (container == null) {
            throw new IllegalArgumentException("container");
        }
        return getOffsetInGroup(container, element);
    }

    /**
     * First decides the natural orientation: a landscape configuration at rotation 0 or 180, or a
     * portrait one at 90 or 270, means the device is naturally landscape. The current rotation
     * then maps to an ActivityInfo constant relative to that. Example: a naturally portrait phone
     * at ROTATION_90 gives LANDSCAPE and at ROTATION_270 REVERSE_LANDSCAPE; a naturally landscape
     * device at ROTATION_90 gives REVERSE_PORTRAIT. A null activity or an unknown rotation returns
     * -1, the value of SCREEN_ORIENTATION_UNSPECIFIED.
     */
    public static int GetScreenOrientation(Activity activity) {
        if (activity == null) {
            return -1;
        }

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Configuration configuration = activity.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) &&
                (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
                || ((configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))) {
            // Natural position is Landscape!
            if (rotation == Surface.ROTATION_0) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            if (rotation == Surface.ROTATION_90) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            if (rotation == Surface.ROTATION_180) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
            if (rotation == Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else {
            // Natural position is Portrait!
            if (rotation == Surface.ROTATION_0) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            if (rotation == Surface.ROTATION_90) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            if (rotation == Surface.ROTATION_180) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            if (rotation == Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        }

        return -1;
    }

    /**
     * Uses the current activity; with none, GetDeviceSizeInInches throws IllegalArgumentException.
     */
    public static double GetScreenSizeInInches() {
        return GetScreenSizeInInches(ApplicationContextProvider.GetCurrentActivity());
    }

    /**
     * getRealSize reports the full display in the current rotation, including areas taken by
     * system decorations.
     */
    @NonNull
    public static Size GetScreenSizeInPixels(Activity context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return new Size(size.x, size.y);
    }

    /**
     * Pre-order and depth-first: a matching child comes before its own matching descendants, and
     * the container itself is excluded. Matching uses MiscUtil.IsInheritedFrom, so subclasses
     * count, unlike in GetViewsOfTypeRecursively. A null type or container gives an empty
     * collection.
     */
    @NonNull
    public static <T extends View> ReadOnlyCollection<T> GetViewsInheritingRecursively(Class<? extends T> type, ViewGroup container) {
        List<T> views = new ArrayList<>();
        if ((type != null) && (container != null)) {
            int i = 0;
            int j = container.getChildCount();
            while (i < j) {
                View child = container.getChildAt(i);
                if (MiscUtil.IsInheritedFrom(child.getClass(), type)) {
                    //noinspection unchecked
                    views.add((T) child);
                }
                if ((child instanceof ViewGroup)) {
                    //noinspection unchecked
                    views.addAll(CollectionsUtil.GetList(GetViewsInheritingRecursively(type, (ViewGroup) child)));
                }
                i += 1;
            }
        }

        return ReadOnlyCollection.fromIterable(views);
    }

    /**
     * Same walk as GetViewsInheritingRecursively, but it matches the exact runtime class and
     * returns an array. toArray with a zero-length array allocates a new array of the same
     * component type.
     */
    @NonNull
    public static <T extends View> T[] GetViewsOfTypeRecursively(Class<T> type, ViewGroup container) {
        T[] empty = CollectionsUtil.CreateArray(type);
        if (type != null && container != null) {
            int viewCount = container.getChildCount();
            List<T> views = new ArrayList<>();

            for (int i = 0; i < viewCount; ++i) {
                View currentView = container.getChildAt(i);
                if (currentView.getClass() == type) {
                    //noinspection unchecked
                    views.add((T) currentView);
                }
                if (currentView instanceof ViewGroup) {
                    //noinspection unchecked
                    views.addAll(CollectionsUtil.GetList(GetViewsOfTypeRecursively(type, (ViewGroup) currentView)));
                }
            }

            return views.toArray(empty);
        }

        return empty;
    }

    public static boolean HideKeyboard() {
        Context context = ApplicationContextProvider.GetContext();
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // Hides the soft input of the current activity's window. Returns true whenever the
            // input method service is available.
            Activity activity = ApplicationContextProvider.GetCurrentActivity();
            if (activity != null) {
                // peekDecorView can return null, and HideKeyboard(View) then does nothing.
                HideKeyboard(activity.getWindow().peekDecorView());
            }
            return true;
        }

        return false;
    }

    /**
     * Searches downward through the whole subtree of parent, so cost grows with its size, and a
     * view counts as a child of itself. Null arguments give false. IsParentOf walks up from child
     * instead and returns false when both are the same view.
     */
    public static boolean IsChildOf(@Nullable View child, @Nullable ViewGroup parent) {
        if (child != null && parent != null) {
            if (child == parent) return true;
            int count = parent.getChildCount();

            for (int i = 0; i < count; ++i) {
                View current = parent.getChildAt(i);
                if (current == child) return true;

                if (current instanceof ViewGroup) {
                    if (IsChildOf(child, (ViewGroup) current)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Gets a value if the devices default orientation is portrait.
     *
     * @param context The context to get the default display from.
     * @return True, if the default display orientation is portrait, else false.
     */
    public static boolean IsDefaultPortrait(Context context) {

        Objects.requireNonNull(context, "context");
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //noinspection ConstantConditions
        Display display = windowManager.getDefaultDisplay();
        // The supported mode with the greatest physical width decides, and its height is taken
        // with it; among equal widths the first wins. With no modes both values stay 0 and the
        // result is false.
        DisplayCompat.ModeCompat[] modes = DisplayCompat.getSupportedModes(context, display);
        int largestPhysicalWidth = 0;
        int largestPhysicalHeight = 0;

        for (DisplayCompat.ModeCompat mode : modes) {
            if (mode.getPhysicalWidth() > largestPhysicalWidth) {
                largestPhysicalWidth = mode.getPhysicalWidth();
                largestPhysicalHeight = mode.getPhysicalHeight();
            }
        }

        return largestPhysicalHeight > largestPhysicalWidth;
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    public static Boolean IsLandscape(Activity activity) {
        // IsPortrait is true only for ORIENTATION_PORTRAIT, so a configuration that is neither
        // portrait nor landscape counts as landscape here. A null activity stays null.
        Boolean isLandscape = IsPortrait(activity);
        return (isLandscape == null) ? null : !isLandscape;
    }

    /**
     * True when parent is an ancestor of child, found by walking up child's ViewParent chain.
     * False for null arguments or when both are the same view.
     */
    public static boolean IsParentOf(@Nullable View child, @Nullable ViewGroup parent) {
        if (child == null || parent == null) return false;
        if (child == parent) return false;
        ViewParent hierarchyElement = child.getParent();
        while (hierarchyElement != null && hierarchyElement != parent) {
            hierarchyElement = hierarchyElement.getParent();
        }

        return hierarchyElement != null;
    }

    /**
     * Detects if the given activity is currently in portrait orientation.
     *
     * @param activity The activity to check.
     * @return null, if activity is null, and whether context is portrait if not null.
     */
    @Nullable
    public static Boolean IsPortrait(Activity activity) {
        if (activity == null) return null;
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // ORIENTATION_LANDSCAPE and ORIENTATION_UNDEFINED both give false.
        return activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Pins the requested orientation to whatever the screen currently shows, using the same
     * natural-orientation test and rotation mapping as GetScreenOrientation. Returns the requested
     * orientation from before the change so the caller can restore it later, or null for a null
     * activity.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Nullable
    public static Integer LockScreenOrientation(Activity activity) {

        if (activity == null) return null;
        // Read before any setRequestedOrientation call below, so it holds the value in effect
        // before locking, e.g. SCREEN_ORIENTATION_UNSPECIFIED (-1) for an activity that never
        // requested one.
        int result = activity.getRequestedOrientation();

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Configuration configuration = activity.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Search for the natural position of the device
        if ((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) ||
                (configuration.orientation == Configuration.ORIENTATION_PORTRAIT &&
                        (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))) {
            // Natural position is Landscape!

            switch (rotation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    break;
            }
        } else {
            // Natural position is Portrait!

            switch (rotation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * The children are copied to an array first because each move removes a child from sourceView
     * and shifts the remaining indices. They are appended after the target's existing children, in
     * their original order, each with its layout params.
     */
    public static void MoveChildrenToViewGroup(ViewGroup targetView, ViewGroup sourceView) {
        if (targetView == null) {
            throw new IllegalArgumentException("targetView is null");
        } else if (sourceView == null) {
            throw new IllegalArgumentException("sourceView is null");
        } else {
            int count = sourceView.getChildCount();
            View[] views = new View[count];

            for (int i = 0; i < count; i++) {
                views[i] = sourceView.getChildAt(i);
            }

            MoveViewsToViewGroup(targetView, views);
        }
    }

    /**
     * Inserts after the target's current last child.
     */
    public static void MoveViewsToViewGroup(ViewGroup targetView, View... views) {
        Objects.requireNonNull(targetView, "targetView");
        MoveViewsToViewGroup(targetView, targetView.getChildCount(), views);
    }

    /**
     * Example: 300 px at density 2.0 gives 150 dp; the float result is not rounded.
     */
    public static float PxToDp(Context context, int px) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * scaledDensity includes the user's font scale, so the same px value gives fewer sp when the
     * font size setting is larger.
     */
    public static float PxToSp(Context context, int px) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Puts newViewGroup in oldViewGroup's place, with the same parent, index and LayoutParams
     * object, then moves all children over in order. newViewGroup must have no parent. If
     * oldViewGroup is detached, only the children move. A parent that is a View but not a
     * ViewGroup throws; a parent that is not a View is left alone and newViewGroup is attached
     * nowhere.
     */
    public static void ReplaceViewGroup(ViewGroup oldViewGroup, ViewGroup newViewGroup, boolean copySize) {
        if (oldViewGroup == null) {
            throw new IllegalArgumentException("oldViewGroup is null");
        }
        if (newViewGroup == null) {
            throw new IllegalArgumentException("newViewGroup is null");
        }
        if (newViewGroup.getParent() != null) {
            throw new IllegalStateException("newViewGroup already has a parent.");
        }

        ViewGroup.LayoutParams layoutParams = null;
        ViewGroup parent = null;
        int index = 0;

        if (oldViewGroup.getParent() != null) {
            if (oldViewGroup.getParent() instanceof View) {
                if (oldViewGroup.getParent() instanceof ViewGroup) {
                    layoutParams = oldViewGroup.getLayoutParams();
                    // copySize writes the current pixel size into the LayoutParams that
                    // newViewGroup receives, so e.g. a MATCH_PARENT height becomes a fixed 480 px.
                    if (copySize) {
                        layoutParams.width = oldViewGroup.getWidth();
                        layoutParams.height = oldViewGroup.getHeight();
                    }
                    parent = (ViewGroup) oldViewGroup.getParent();
                    index = parent.indexOfChild(oldViewGroup);
                    parent.removeView(oldViewGroup);
                } else {
                    throw new IllegalStateException("oldViewGroup is not removable by this method.");
                }
            }
        }

        // Move the children to the new view group.
        int count = oldViewGroup.getChildCount();
        View[] views = new View[count];
        for (int i = 0; i < count; i++) {
            // Always reads index 0: each removal shifts the rest down, so this walks the children
            // in their original order.
            views[i] = oldViewGroup.getChildAt(0);
            oldViewGroup.removeView(views[i]);
        }

        if (parent != null) {
            // newViewGroup enters the parent before the children are added to it.
            parent.addView(newViewGroup, index, layoutParams);
        }

        for (int i = 0; i < count; i++) {
            // addView without params uses each child's existing LayoutParams, or the group's
            // defaults when the child has none.
            newViewGroup.addView(views[i]);
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called on a looper
     * thread, normally the main thread. The focus request runs after the messages already queued
     * there, and only when the container is an ancestor of the view.
     */
    public static void ScrollIntoView(final RecyclerView containerView, final View view) {
        if (view == null) {
            throw new IllegalArgumentException("view");
        }
        if (containerView == null) {
            throw new IllegalArgumentException("containerView");
        }

        android.os.Handler handler = new android.os.Handler();
        handler.post(() -> requestFocusInRecyclerView(view, containerView));
    }

    /**
     * Requests focus right away, then checks whether any part of the view is visible. If not, the
     * scroll runs later through a message posted to the calling thread's looper.
     */
    public static void ScrollToView(ScrollView scrollView, View view) {
        if (view == null) {
            throw new IllegalArgumentException("view");
        }
        if (scrollView == null) {
            throw new IllegalArgumentException("scrollView");
        }

        view.requestFocus();

        final Rect scrollBounds = new Rect();
        // getLocalVisibleRect overwrites this rectangle with the view's visible part, so it serves
        // as scratch space and is refilled in scrollViewToVisible.
        scrollView.getHitRect(scrollBounds);
        if (!view.getLocalVisibleRect(scrollBounds)) {
            android.os.Handler handler = new android.os.Handler();
            handler.post(() -> scrollViewToVisible(scrollView, view, scrollBounds));
        }
    }

    public static boolean ShowKeyboard() {
        return ShowKeyboard(false);
    }

    public static int SpToPx(Context context, float sp) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // Rounds rather than truncating: 14 sp at a scaled density of 2.625 is 36.75 px and
        // becomes 37.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Sums up the offsets of the element and its predecessors up to the container.
     * Returns null if the container is not a predecessor of the element.
     */
    @Nullable
    public static Point getOffsetInGroup(ViewGroup container, View element) {
        Point result = new Point(element.getLeft(), element.getTop());

        ViewParent predecessor = element.getParent();

        // Each step adds an ancestor's left and top within its own parent, so the sum is the
        // element's position in the container's coordinates; scroll offsets are not included.
        // Example: an element at (10, 20) inside a group at (5, 100) inside the container gives
        // (15, 120).
        while ((predecessor != null)
                && (predecessor != container)) {
            if (!(predecessor instanceof View)) {
                return null;
            }
            View viewPredecessor = (View) predecessor;
            result.offset(viewPredecessor.getLeft(), viewPredecessor.getTop());
            predecessor = viewPredecessor.getParent();
        }

        // Running out of parents without meeting the container means it is not an ancestor.
        return (predecessor != null) ? result : null;
    }

    /**
     * The container's requestChildFocus is called only when it contains the descendant, which is
     * passed for both arguments. The two methods below do the same for ScrollView and
     * NestedScrollView.
     */
    public static void requestFocusInRecyclerView(View descendant, RecyclerView container) {
        if (IsParentOf(descendant, container)) {
            container.requestChildFocus(descendant, descendant);
        }
    }

    public static void requestFocusInScrollView(View descendant, ScrollView container) {
        if (IsParentOf(descendant, container)) {
            container.requestChildFocus(descendant, descendant);
        }
    }

    public static void requestFocusInNestedScrollView(View descendant, NestedScrollView container) {
        if (IsParentOf(descendant, container)) {
            container.requestChildFocus(descendant, descendant);
        }
    }

    /**
     * First scrolls so the scroll position equals the view's bottom edge, then rechecks visibility
     * and, if the view is still not visible, scrolls to its top edge instead. getTop and getBottom
     * are in the view's parent's coordinates and are used directly as scroll positions.
     */
    public static void scrollViewToVisible(ScrollView scrollView, View view, Rect bounds) {
        scrollView.smoothScrollTo(0, view.getBottom());
        scrollView.getHitRect(bounds);
        if (!view.getLocalVisibleRect(bounds)) {
            scrollView.smoothScrollTo(0, view.getTop());
        }
        view.requestFocus();
    }

    /**
     * A null view means the focused view of the current activity's window. The keyboard is hidden
     * through the root view's window token, then focus is cleared. Without a current activity
     * nothing happens, even when a view is given.
     */
    public static void ClearFocus(@Nullable View view) {
        Activity activity = ApplicationContextProvider.GetCurrentActivity();
        if (activity != null) {
            if (view == null) {
                view = activity.getWindow().getCurrentFocus();
            }
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getRootView().getWindowToken(), 0);
                }
                view.clearFocus();
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public static void ForcePortrait(Activity activity) {
        if (activity == null) return;
        // USER_PORTRAIT allows portrait or reverse portrait, as the user's rotation settings
        // permit.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
    }

    /**
     * Walks up from the element's parent to the first ancestor whose class equals type exactly. A
     * positive depth limits how many ancestors are checked: depth 1 checks only the parent, depth
     * 2 the parent and grandparent. Zero or negative depth means no limit, since the counter
     * reaches 1 on the first step and never equals 0.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public static <T extends ViewGroup> T GetParentViewOfType(Class<T> type, View element, int depth) {
        if ((element == null) || (type == null)) return null;
        ViewParent currentPredecessor = element.getParent();
        int currentDepth = 0;
        while ((currentPredecessor != null) && (currentPredecessor.getClass() != type)) {
            currentPredecessor = currentPredecessor.getParent();
            if (depth >= 0) {
                currentDepth++;
                if (currentDepth == depth) {
                    return null;
                }
            }
        }
        try {
            // The loop ends only on null or on an ancestor whose class equals type, so the cast
            // matches.
            return (T) (currentPredecessor != null ? currentPredecessor : null);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Diagonal by Pythagoras: 2.7 in by 4.8 in gives sqrt(7.29 + 23.04), about 5.51 in.
     */
    public static double GetScreenSizeInInches(Activity context) {
        PointF sizeInInches = GetDeviceSizeInInches(context);
        double xSq = Math.pow(sizeInInches.x, 2);
        double ySq = Math.pow(sizeInInches.y, 2);
        return Math.sqrt(xSq + ySq);
    }

    /**
     * A detached view has no window token and is skipped; a null view does nothing either.
     */
    public static void HideKeyboard(View view) {
        if (view != null) {
            if (!view.isAttachedToWindow()) {
                return;
            }

            Context context = ApplicationContextProvider.GetContext();
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Tries showSoftInput on the focused view first and falls back to toggleSoftInput when there
     * is no focused view or the request is refused. forced selects SHOW_FORCED instead of
     * SHOW_IMPLICIT. The return value only reports that the input method service exists, not that
     * the keyboard appeared.
     */
    public static boolean ShowKeyboard(boolean forced) {
        Context context = ApplicationContextProvider.GetContext();
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            View focusedView = GetFocusedView();
            int flags = forced ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT;
            if (focusedView == null || !inputManager.showSoftInput(focusedView, flags)) {
                inputManager.toggleSoftInput(flags, 0);
            }
            return true;
        }

        return false;
    }

    /**
     * Finds the innermost visible view below the touch position. The vertical offset is
     * subtracted from the raw touch position before comparing it with the views' bounds.
     */
    @Nullable
    public static View FindTouchedView(ViewGroup root, MotionEvent event, Integer verticalOffset) {
        View touchedView = null;
        if (root == null) {
            return null;
        }
        if (event == null) {
            throw new IllegalArgumentException("event");
        }
        // A null offset counts as 0.
        int offset = MiscUtil.GetValueOrDefault(verticalOffset, 0).intValue();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY() - offset;
        Rect bounds = new Rect();
        ViewGroup current = root;
        search:
        while (true) {
            // Children are scanned from the last index down because later children draw above
            // earlier ones, so the topmost view under the point wins. GONE children are skipped.
            for (int i = current.getChildCount() - 1; i >= 0; i--) {
                View child = current.getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    child.getGlobalVisibleRect(bounds);
                    if (bounds.contains(x, y)) {
                        if (child instanceof ViewGroup) {
                            // Descend into the touched group and search its children.
                            current = (ViewGroup) child;
                            touchedView = child;
                            continue search;
                        }
                        return child;
                    }
                }
            }
            // When no child of the root contained the point, the root is returned if it contains
            // the point itself, otherwise null. After descending, a group none of whose children
            // contain the point is returned as the innermost hit.
            if (touchedView == null) {
                root.getGlobalVisibleRect(bounds);
                if (bounds.contains(x, y)) {
                    return root;
                }
            }
            return touchedView;
        }
    }

    /**
     * Inserts the views at consecutive indices from startIndex in argument order, each with its
     * own LayoutParams: startIndex 2 with three views gives indices 2, 3 and 4. startIndex may
     * equal the child count, which appends. Null views and views without a parent are skipped, not
     * added. A parent that is not a ViewGroup causes a ClassCastException.
     */
    public static void MoveViewsToViewGroup(ViewGroup targetView, int startIndex, View... views) {
        Objects.requireNonNull(targetView, "targetView");
        if (startIndex < 0 || startIndex > targetView.getChildCount()) {
            throw new IndexOutOfBoundsException("startIndex");
        }
        if (views.length > 0) {
            int index = startIndex;
            for (int i = 0; i < views.length; i++) {
                View view = views[i];
                if (view != null) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        parent.removeView(view);
                        targetView.addView(view, index++, layoutParams);
                    }
                }
            }
        }
    }

    /**
     * Same as the RecyclerView overload, for a ScrollView.
     */
    public static void ScrollIntoView(ScrollView containerView, View view) {
        if (view == null) {
            throw new IllegalArgumentException("view");
        }
        if (containerView == null) {
            throw new IllegalArgumentException("scrollView");
        }

        android.os.Handler handler = new android.os.Handler();
        handler.post(() -> requestFocusInScrollView(view, containerView));
    }

    /**
     * Same shrinking animation as CollapseView(View), plus endAction, which runs at the final
     * frame after the view is hidden and is then disposed when it implements Disposable.
     * Intermediate frames only request layout when the height actually changes.
     */
    public static void CollapseView(final View view, @Nullable final Runnable endAction) {
        final int actualHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1.0F) {
                    view.setVisibility(View.GONE);
                    if (endAction != null) {
                        endAction.run();
                        if (endAction instanceof Disposable) {
                            ((Disposable) endAction).dispose();
                        }
                    }
                } else {
                    int newHeight = actualHeight - (int) (actualHeight * interpolatedTime);
                    if (view.getLayoutParams().height != newHeight) {
                        view.getLayoutParams().height = newHeight;
                        view.requestLayout();
                    }
                }
            }

            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration((int) (actualHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * Same outline as the float overload, with the rectangle's edges converted to float.
     */
    public static void DrawRectangle(Canvas canvas, Rect rect, Paint paint) {
        if (canvas == null) {
            throw new IllegalArgumentException("canvas");
        }
        if (paint == null) {
            throw new IllegalArgumentException("p");
        }
        if (rect == null) {
            throw new IllegalArgumentException("rect");
        }
        float left = rect.left;
        float right = rect.right;
        float top = rect.top;
        float bottom = rect.bottom;
        canvas.drawLines(CollectionsUtil.ToArray(CollectionsUtil.CreateArray(left, top, right, top, right, top, right, bottom, right, bottom, left, bottom, left, bottom, left, top)), paint);
    }

    public static boolean FadeView(View view, int duration) {
        // Math.max sets a floor of 1000 ms. Fade-in and hold both get duration and fade-out two
        // thirds of it: 600 becomes 1000, 1000 and 667; 1500 gives 1500, 1500 and 1000.
        duration = Math.max(duration, 1000);
        return ViewUtil.FadeView(view, duration, duration, Math.round((float) duration / 3.0F * 2.0F));
    }

    @Nullable
    public static <T extends View> T GetFirstViewMatching(Predicate<T> filter, ViewGroup container) {
        // Checks direct children only.
        return GetFirstViewMatching(filter, container, false);
    }

    /**
     * Same as the RecyclerView overload, for a NestedScrollView.
     */
    public static void ScrollIntoView(NestedScrollView containerView, View view) {
        if (view == null) {
            throw new IllegalArgumentException("view");
        }
        if (containerView == null) {
            throw new IllegalArgumentException("scrollView");
        }

        android.os.Handler handler = new android.os.Handler();
        handler.post(() -> requestFocusInNestedScrollView(view, containerView));
    }

    /**
     * Same growing animation as ExpandView(View). At the final frame the height switches to
     * WRAP_CONTENT, then endAction runs and is disposed when it implements Disposable.
     * Intermediate frames skip layout requests when the height is unchanged.
     */
    public static void ExpandView(final View view, @Nullable final Runnable endAction) {
        measureForExpand(view);
        final int actualHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1.0F) {
                    view.getLayoutParams().height = -2;
                    view.requestLayout();
                    if (endAction != null) {
                        endAction.run();
                        if (endAction instanceof Disposable) {
                            ((Disposable) endAction).dispose();
                        }
                    }
                } else {
                    int newHeight = (int) (actualHeight * interpolatedTime);
                    if (view.getLayoutParams().height != newHeight) {
                        view.getLayoutParams().height = newHeight;
                        view.requestLayout();
                    }
                }
            }

            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration((int) (actualHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * Under 7 inches diagonal counts as mobile: a 6.5 in phone does, an 8 in tablet does not.
     */
    public static boolean IsMobile(double screenSizeInInches) {
        return screenSizeInInches < 7f;
    }

    /**
     * Any requested orientation other than UNSPECIFIED counts as locked, including sensor-based
     * ones. There is no null check here, so the activity must not be null.
     */
    public static boolean IsScreenOrientationLocked(Activity activity) {
        return activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * UNSPECIFIED hands the orientation back to the system; a null activity is ignored.
     */
    public static void UnlockScreenOrientation(Activity activity) {
        if (activity == null) return;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Runs a fade-in, a hold and a fade-out on its view as three steps chained through the
     * main-looper handler. The one-slot arrays hold the current animator, the pending delayed step
     * and the handler, which every nested step reads. Timeline with 1000, 1000 and 667: fade-in
     * from 0 to 1000 ms, hold until 2000, fade-out until about 2667, then INVISIBLE.
     */
    public static final class FadeRunnable extends WeakRunnable<View> {

        public final WeakRunnable<?>[] pendingRunnables = new WeakRunnable[1];
        public final ObjectAnimator[] animators = new ObjectAnimator[1];
        public final WeakHandler[] handlers = new WeakHandler[1];
        public final int visibleDuration;
        public final int fadeInDuration;
        public final int fadeOutDuration;

        public FadeRunnable(final View view, int fadeInDuration, int visibleDuration, int fadeOutDuration) {
            super(view);
            this.visibleDuration = visibleDuration;
            this.fadeInDuration = fadeInDuration;
            this.fadeOutDuration = fadeOutDuration;
            // The handler uses the main looper, so the view need not be attached to a window yet.
            this.handlers[0] = new WeakHandler(Looper.getMainLooper());
        }

        /**
         * Cancels a running animation and pending callbacks, then disposes the instance.
         */
        @Override
        public void dispose() {
            // Only a running animator is cancelled and cleared; a finished one stays in the slot.
            if (animators[0] != null && animators[0].isRunning()) {
                animators[0].cancel();
                animators[0] = null;
            }

            if (handlers[0] != null) {
                if (pendingRunnables[0] != null) {
                    handlers[0].removeCallbacks(pendingRunnables[0]);
                }
                pendingRunnables[0] = null;
                // Removing all callbacks as well drops the first, undelayed step if it has not run
                // yet.
                handlers[0].removeCallbacksAndMessages(null);
                // With the handler slot null, a step that is executing at this moment skips its
                // next post, which ends the chain.
                handlers[0] = null;
            }

            super.dispose();
        }

        @SuppressLint("Recycle")
        @Override
        public void run(@NonNull View view) {
            // The view is hidden at once and only becomes visible when the first posted step runs.
            view.setAlpha(0);
            view.setVisibility(View.INVISIBLE);
            // After dispose the handler slot is null, so running a disposed instance only hides
            // the view.
            if (handlers[0] != null) {
                handlers[0].post(new WeakRunnable<View>(view) {
                    @Override
                    public void run(@NonNull View view) {
                        try {
                            view.setAlpha(0);
                            view.setVisibility(View.VISIBLE);
                            animators[0] = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(fadeInDuration);
                            animators[0].start();

                            if (handlers[0] != null) {
                                // The delayed step is stored in pendingRunnables so dispose can
                                // remove it. It fires after the hold plus the fade-in time,
                                // counted from the start of the fade-in.
                                handlers[0].postDelayed(pendingRunnables[0] = new WeakRunnable<View>(view) {
                                    @Override
                                    public void run(@NonNull View view) {
                                        if ((view != null)) {
                                            try {
                                                animators[0] = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(fadeOutDuration);
                                                animators[0].start();

                                                if (handlers[0] != null) {
                                                    // The last step makes the view INVISIBLE once the
                                                    // fade-out has had fadeOutDuration to finish.
                                                    handlers[0].postDelayed(pendingRunnables[0] = new WeakRunnable<View>(view) {
                                                        @Override
                                                        public void run(@NonNull View view) {
                                                            if ((view != null)) {
                                                                try {
                                                                    view.setVisibility(View.INVISIBLE);
                                                                } catch (IllegalStateException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }, fadeOutDuration);
                                                }
                                            } catch (NullPointerException | IllegalStateException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }, visibleDuration + fadeInDuration);
                            }
                        } catch (NullPointerException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Fade-in only: hides the view, then a posted step makes it visible and animates alpha from 0
     * to 1 over duration.
     */
    public static class FadeInRunnable extends WeakRunnable<View> {

        public final WeakRunnable<?>[] pendingRunnables = new WeakRunnable[1];
        public final ObjectAnimator[] animators = new ObjectAnimator[1];
        public final WeakHandler[] handlers = new WeakHandler[1];
        public final int duration;

        public FadeInRunnable(final View view, int duration) {
            super(view);
            this.duration = duration;
            this.handlers[0] = new WeakHandler(Looper.getMainLooper());
        }

        /**
         * Cancels a running animation, disposes pending callbacks, then disposes the instance.
         */
        @Override
        public void dispose() {
            if (animators[0] != null && animators[0].isRunning()) {
                animators[0].cancel();
                animators[0] = null;
            }

            if (handlers[0] != null) {
                if (pendingRunnables[0] != null) {
                    handlers[0].removeCallbacks(pendingRunnables[0]);
                    pendingRunnables[0].dispose();
                }
                pendingRunnables[0] = null;
                handlers[0].removeCallbacksAndMessages(null);
                handlers[0] = null;
            }

            super.dispose();
        }

        @SuppressLint("Recycle")
        @Override
        public void run(@NonNull View view) {
            view.setAlpha(0);
            view.setVisibility(View.INVISIBLE);
            // After dispose the handler slot is null, so running this only hides the view.
            if (handlers[0] != null) {
                handlers[0].post(new WeakRunnable<View>(view) {
                    @Override
                    public void run(@NonNull View view) {
                        try {
                            view.setAlpha(0);
                            view.setVisibility(View.VISIBLE);
                            animators[0] = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(duration);
                            animators[0].start();
                        } catch (NullPointerException | IllegalStateException e) {
                            e.printStackTrace();
                        } finally {
                            // Here this is the inner posted step, not the FadeInRunnable, so only
                            // the step is disposed and the animator it started keeps running.
                            this.dispose();
                        }
                    }
                });
            }
        }
    }
}
