package de.quadato.common.threading.weak.view;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import de.quadato.common.types.DisposableCallback;

/**
 * @param <T> Type of reference.
 * @see ViewPager.OnPageChangeListener
 */
public abstract class WeakViewPagerOnPageChangeListener<T> extends DisposableCallback<T> implements ViewPager.OnPageChangeListener {

    /**
     * Initialize the instance with the given {@link T}.
     *
     * @param reference The reference.
     */
    public WeakViewPagerOnPageChangeListener(T reference) {
        super(reference);
    }

    /**
     * Called when the scroll state changes, only while the reference is still available.
     * A callback instance always must override this method.
     *
     * @param reference The reference.
     * @param state     The new scroll state.
     */
    public abstract void onPageScrollStateChanged(@NonNull T reference, int state);

    /**
     * Called when the current page is scrolled, only while the reference is still available.
     * A callback instance always must override this method.
     *
     * @param reference              The reference.
     * @param position               Position index of the first page currently being displayed. Page position+1 will be visible if positionOffset is
     *                               nonzero.
     * @param positionOffset         Value indicating the offset from the page at position.
     * @param positionOffsetPixels   Value in pixels indicating the offset from position.
     */
    public abstract void onPageScrolled(@NonNull T reference, int position, float positionOffset, int positionOffsetPixels);

    /**
     * Called when a new page becomes selected, only while the reference is still available.
     * A callback instance always must override this method.
     *
     * @param reference The reference.
     * @param position  Position index of the new selected page.
     */
    public abstract void onPageSelected(@NonNull T reference, int position);

    /**
     * Each of the three callbacks drops the event when the reference is gone, so the overloads
     * never receive null. Not final, so overriding one bypasses this check.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Read once so the check and the call use the same object.
        T reference = getReference();
        if (reference != null) {
            onPageScrollStateChanged(reference, state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // onPageScrolled fires repeatedly during a drag; each call looks the reference up again.
        T reference = getReference();
        if (reference != null) {
            onPageScrolled(reference, position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * A page selected after the reference is gone is not replayed later; the selection is lost to
     * the handler.
     */
    @Override
    public void onPageSelected(int position) {
        T reference = getReference();
        if (reference != null) {
            onPageSelected(reference, position);
        }
    }

}
