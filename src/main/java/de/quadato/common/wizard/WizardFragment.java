/*
 * Hosts a wizard as a fragment whose ViewPager shows one page per name in a WizardFlow, with a
 * ContextManager carrying page state between pages and across instance saves. onCreateView
 * restores or creates that manager, onViewCreated builds the pager adapter plus a listener that
 * pages and the title bar use to navigate, and onDestroyView tears both down. The adapter caches
 * page fragments by name, tracks the shown page in setPrimaryItem and drops its cache whenever the
 * flow changes. Moving past the last page posts WizardFinishedEvent on the default EventBus, which
 * this fragment receives while started and answers with saveFinish.
 */
package de.quadato.common.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Keep;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.quadato.common.LupusMiniScreenFragment;
import de.quadato.common.R;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.titlebarview.WizardTitleBarView;
import de.quadato.common.views.wizardviewpager.WizardViewPager;
import de.quadato.common.wizard.persistence.ContextManager;
import de.quadato.common.wizard.persistence.ContextManagerImplementation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Keep
public abstract class WizardFragment extends LupusMiniScreenFragment {
    private static final String TAG = WizardFragment.class.getSimpleName();

    private static final String STATE_WIZARD_CONTEXT = ContextManagerImplementation.STATE_KEY;
    /**
     * Incremented by every constructor and decremented in finalize, so it counts instances not yet
     * collected.
     */
    private static int fragmentCounter = 0;
    private WizardFragmentStatePagerAdapter pagerAdapter;

    private ContextManager contextManager;

    private WizardViewPager viewPager;

    @Keep
    public static class WizardFinishedEvent {
    }

    public WizardFragment() {
        ++fragmentCounter;
        setAllowStateLoss(false);
    }

    /**
     * Moves back only when the adapter exists and the shown page allows it; true is returned in
     * every case, including when nothing moves.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (pagerAdapter != null && pagerAdapter.canGoBackCurrentPage()) {
            pagerAdapter.goBackPage();
        }
        return true;
    }

    public abstract void cancel();

    public ContextManager getContextManager() {
        return contextManager;
    }

    public abstract WizardFlow getFlow();

    @LayoutRes
    public abstract int getLayoutResource();

    @IdRes
    public abstract int getViewPagerId();

    /**
     * Delivered on the main thread, and only between onStart and onStop because the EventBus
     * registration lives there; the adapter listener's onFinish posts this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void handleWizardFinishedEvent(@NonNull WizardFinishedEvent wizardFinishedEvent) {
        saveFinish();
    }

    public abstract void readBundle(@Nullable Bundle args, @Nullable Bundle savedInstanceState);

    public abstract void saveFinish();

    /**
     * readBundle runs first so the subclass has its arguments before any context is applied. On
     * restore, the bundle written by onSaveInstanceState is placed in the manager and loaded into
     * this fragment; on a fresh start an empty context is created and this fragment's current
     * state is persisted into it.
     */
    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        readBundle(getArguments(), savedInstanceState);
        if (savedInstanceState != null) {
            // An existing manager from an earlier onCreateView on this instance is reused rather
            // than replaced.
            if (contextManager == null) {
                contextManager = ContextManagerImplementation.Create();
            }
            // A missing key yields an empty Bundle, so setContext never receives null here.
            Bundle ctxSaved = MiscUtil.GetValueOrDefault(savedInstanceState.getBundle(STATE_WIZARD_CONTEXT), new Bundle());
            contextManager.setContext(ctxSaved);
            contextManager.loadPageContext(this);
        } else {
            contextManager = ContextManagerImplementation.Create();
            contextManager.setContext(new Bundle());
            contextManager.persistPageContext(this);
        }
        return inflater.inflate(getLayoutResource(), container, false);
    }

    /**
     * The pager is detached before the adapter is disposed; dispose nulls flow, and getCount
     * dereferences flow, so a still-attached pager calling back would hit a null flow.
     */
    @Override
    public void onDestroyView() {
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter.dispose();
            pagerAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void finalize() throws Throwable {
        --fragmentCounter;
        super.finalize();
    }

    /**
     * The shown page is persisted before the context bundle is written, so its latest values are
     * in the saved state; contextManager is expected to have been set by onCreateView.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pagerAdapter != null && pagerAdapter.getCurrentPage() != null) {
            contextManager.persistPageContext(pagerAdapter.getCurrentPage());
        }
        outState.putBundle(STATE_WIZARD_CONTEXT, contextManager.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when an already registered subscriber registers again, so the check
        // keeps repeated starts safe.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * The adapter is built only when the layout has a pager with getViewPagerId; the title bar is
     * optional, and its text view becomes the adapter's title target. cancel is handed over as the
     * adapter's onCancel. One listener serves as both the title bar callback and the adapter
     * listener, and the adapter passes it to every page it creates in getItem.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewPager = (WizardViewPager) findViewById(getViewPagerId());
        if (viewPager != null) {
            WizardFlow flow = getFlow();
            WizardTitleBarView titleBar = (WizardTitleBarView) findViewById(R.id.titleBar);
            CustomTextView txtTitle = titleBar == null ? null : (CustomTextView) titleBar.findViewById(R.id.txtTitleBarTitle);
            pagerAdapter = new WizardFragmentStatePagerAdapter(getChildFragmentManager(), viewPager, flow, contextManager, txtTitle, this::cancel);
            WizardFragmentStatePagerAdapterListener listener = new WizardFragmentStatePagerAdapterListener(pagerAdapter);
            if (titleBar != null) {
                titleBar.setTitlebarCallback(listener);
            }
            if (pagerAdapter != null) {
                pagerAdapter.setListener(listener);
            }
            viewPager.removeAllViews();
            viewPager.setAdapter(pagerAdapter);
        }
        ViewUtil.AutoGenerateViewIds(view);
    }

    /**
     * Forwards page and title bar requests to the adapter returned by getReference; when that is
     * null the calls do nothing, and the queries return -1 or 0. cancel and onFinish dispose this
     * listener after acting.
     */
    public static class WizardFragmentStatePagerAdapterListener extends DisposableCallback<WizardFragmentStatePagerAdapter> implements AbstractWizardPage.WizardPageAdapterListener, WizardTitleBarView.OnTitlebarClick {
        public static int instanceCount = 0;

        @Override
        public void dispose() {
            super.dispose();
        }

        public WizardFragmentStatePagerAdapterListener(WizardFragmentStatePagerAdapter instance) {
            super(instance);
            ++instanceCount;
        }

        @Override
        public void addPages(String... pageNamesToAdd) {
            WizardFragmentStatePagerAdapter adapter = getReference();
            if (adapter != null) {
                adapter.insertPages(pageNamesToAdd);
            }
        }

        /**
         * The fragment's cancel runs only if the current page allows cancelling, but the listener
         * is disposed either way.
         */
        public void cancel() {
            WizardFragmentStatePagerAdapter adapter = getReference();
            if (adapter != null) {
                adapter.cancelIfPossible();
            }
            dispose();
        }

        /**
         * Counts forward from the current page; -1 when the adapter is gone or the name is not
         * ahead.
         */
        @Override
        public int distanceTo(String pageName) {
            WizardFragmentStatePagerAdapter adapter = getReference();
            return adapter != null ? adapter.distanceToPage(pageName) : -1;
        }

        @Override
        public void goBack() {
            WizardFragmentStatePagerAdapter adapter = getReference();
            if (adapter != null && adapter.canGoBackCurrentPage()) {
                adapter.goBackPage();
            }
        }

        @Override
        public void goNext() {
            WizardFragmentStatePagerAdapter adapter = getReference();
            if (adapter != null) {
                adapter.goNextPage();
            }
        }

        @Override
        public void goTo(String pageName) {
            WizardFragmentStatePagerAdapter adapter = getReference();
            if (adapter != null) {
                adapter.goToPage(pageName);
            }
        }

        @Override
        public void onBackClick(@NonNull View view) {
            WizardFragmentStatePagerAdapter adapter = getReference();
            if (adapter != null && adapter.canGoBackCurrentPage()) {
                goBack();
            }
        }

        @Override
        public void onCancelClick(@NonNull View view) {
            WizardFragmentStatePagerAdapter adapter = getReference();
            if (adapter != null && adapter.canCancelCurrentPage()) {
                cancel();
            }
        }

        /**
         * The current page is persisted before the event is posted, so the context holds its
         * latest values when saveFinish runs.
         */
        @Override
        public void onFinish() {
            WizardFragmentStatePagerAdapter adapter = getReference();
            if (adapter != null) {
                WizardFragmentStatePagerAdapter.persistPageOf(adapter);
            }
            EventBus.getDefault().post(new WizardFinishedEvent());
            dispose();
        }

        @Override
        public int pageCount() {
            WizardFragmentStatePagerAdapter adapter = getReference();
            return adapter != null ? adapter.getCount() : 0;
        }

        @Override
        public void removePages(String... pageNamesToRemove) {
            WizardFragmentStatePagerAdapter adapter = getReference();
            if (adapter != null) {
                adapter.removePagesFromFlow(pageNamesToRemove);
            }
        }

        @Override
        public void skip(String... pageNamesToSkip) {
            WizardFragmentStatePagerAdapter adapter = getReference();
            if (adapter != null) {
                adapter.skipPages(pageNamesToSkip);
            }
        }

        @Override
        public void skipTo(String pageName) {
            WizardFragmentStatePagerAdapter adapter = getReference();
            if (adapter != null) {
                adapter.skipToPage(pageName);
            }
        }

        /**
         * Persists the current page before the updater edits the flow; updateFlow's
         * notifyDataSetChanged then drops the cached fragments.
         */
        @Override
        public void update(WizardFlow.WizardFlowUpdater updater) {
            WizardFragmentStatePagerAdapter adapter = getReference();
            if (adapter != null) {
                WizardFragmentStatePagerAdapter.persistPageOf(adapter);
                adapter.updateFlow(updater);
            }
        }
    }

    /**
     * Feeds WizardFlow pages to the ViewPager and carries out every navigation and flow edit.
     * Public state is shared with the listener: currentIndex and currentPage change only in
     * setPrimaryItem, and most navigation methods do nothing once the weakly held pager is gone.
     */
    public static class WizardFragmentStatePagerAdapter extends FragmentStatePagerAdapter implements Disposable {
        public static int instanceCount = 0;

        /**
         * Caches page fragments by page name; getItem fills it only with AbstractWizardPage
         * results, and entries are removed whenever the flow changes so the next getItem builds a
         * fresh fragment.
         */
        public final Map<String, AbstractWizardPage> fragmentsByPage = new HashMap<>();

        public int currentIndex = 0;

        public AbstractWizardPage currentPage = null;

        public WizardFragmentStatePagerAdapterListener listener;

        /**
         * Run by cancelIfPossible; the hosting fragment passes its cancel here.
         */
        public final Runnable onCancel;

        /**
         * Weak references keep the adapter from holding the pager or title view alive; the getters
         * return null after clearing or collection.
         */
        public WeakReference<WizardViewPager> viewPagerRef;
        public WizardFlow flow;
        public ContextManager contextManager;
        public WeakReference<CustomTextView> titleRef;

        /**
         * Chains through the other constructors: the base one counts the instance and stores
         * onCancel, the middle one stores flow, manager and title, and this one adds the pager.
         */
        public WizardFragmentStatePagerAdapter(FragmentManager fragmentManager, WizardViewPager viewPager, WizardFlow flow, ContextManager contextManager, CustomTextView tvTitle, Runnable onCancel) {
            this(fragmentManager, flow, contextManager, tvTitle, onCancel);
            setViewPager(viewPager);
        }

        public WizardFragmentStatePagerAdapter(FragmentManager fragmentManager, Runnable onCancel) {
            super(fragmentManager);
            ++instanceCount;
            this.onCancel = onCancel;
        }

        public WizardFragmentStatePagerAdapter(FragmentManager fragmentManager, WizardFlow flow, ContextManager contextManager, CustomTextView tvTitle, Runnable onCancel) {
            this(fragmentManager, onCancel);
            this.flow = flow;
            this.contextManager = contextManager;
            this.titleRef = new WeakReference<>(tvTitle);
        }

        public static void persistPageOf(WizardFragmentStatePagerAdapter wizardFragmentStatePagerAdapter) {
            wizardFragmentStatePagerAdapter.persistCurrentPage();
        }

        /**
         * Inserts new names right after the current page, in the given order; a name already in
         * the flow counts only if it already sits in the next expected slot, and otherwise it is
         * skipped, not moved. Example: [A,B,C] at index 0 with (X,B) puts X at 1 giving [A,X,B,C],
         * offset 2, and B at slot 2 matches, so offset ends at 3 and the pager is notified. With
         * (C) alone, slot 1 holds B, so nothing changes and no notify happens.
         */
        public void insertPages(String... pageNamesToAdd) {
            if (getViewPager() != null) {
                int offset = 1;
                for (String eachPageInvolved : pageNamesToAdd) {
                    if (!flow.getPages().contains(eachPageInvolved)) {
                        flow.addPageAt(currentIndex + offset, eachPageInvolved);
                    } else {
                        String s = currentIndex + offset < flow.getPages().size() ? flow.getPages().get(currentIndex + offset) : null;
                        if (s == null || !s.equals(eachPageInvolved)) {
                            continue;
                        }
                    }
                    ++offset;
                }
                if (offset > 1) {
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * With no shown page yet, cancelling is allowed.
         */
        public boolean canCancelCurrentPage() {
            return currentPage != null ? currentPage.canCancel() : true;
        }

        @Override
        public void dispose() {
            // Keys are copied into an array first so the map is not modified while its key set is
            // iterated; each cached page that is Disposable is disposed.
            String[] pageNames = fragmentsByPage.keySet().toArray(new String[0]);
            for (String eachPageName : pageNames) {
                Fragment fragment = fragmentsByPage.remove(eachPageName);
                if (fragment instanceof  Disposable) {
                    ((Disposable)fragment).dispose();
                }
            }
            currentPage = null;
            flow = null;
            contextManager = null;
            if (titleRef != null) {
                titleRef.clear();
                titleRef = null;
            }
            if (viewPagerRef != null) {
                viewPagerRef.clear();
                viewPagerRef = null;
            }
            if (listener != null) {
                listener.dispose();
                listener = null;
            }
        }

        /**
         * With no shown page yet, going back is allowed only while a pager reference is held.
         */
        public boolean canGoBackCurrentPage() {
            return currentPage != null ? currentPage.canGoBack() : viewPagerRef != null;
        }

        @Override
        public void finalize() throws Throwable {
            dispose();
            --instanceCount;
            super.finalize();
        }

        /**
         * Requires a non-null flow; after dispose this would fail, which is why the fragment
         * detaches the pager first.
         */
        @Override
        public int getCount() {
            return flow.getPages().size();
        }

        /**
         * Returns the cached page when present; otherwise the flow builds one, and an
         * AbstractWizardPage gets the listener, has its context loaded and is cached. Other
         * fragment types are not cached and are rebuilt on each call, and a null from the flow
         * throws through requireNonNull.
         */
        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (flow == null) {
                throw new RuntimeException("Flow was null!");
            }
            String pageName = flow.getPages().get(position);
            Fragment result;
            if (fragmentsByPage.containsKey(pageName)) {
                result = fragmentsByPage.get(pageName);
            } else {
                result = flow.getPageFragment(pageName);
                if (result instanceof AbstractWizardPage) {
                    AbstractWizardPage page = (AbstractWizardPage) result;
                    page.setWizardPageAdapterListener(listener);
                    contextManager.loadPageContext(page);
                    fragmentsByPage.put(pageName, page);
                }
            }
            return Objects.requireNonNull(result);
        }

        /**
         * POSITION_NONE makes the pager treat every item as gone on notifyDataSetChanged, so all
         * pages are recreated after any flow edit, even unchanged ones.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Nullable
        public AbstractWizardPage getCurrentPage() {
            return currentPage;
        }

        public final TextView getTitleView() {
            return titleRef != null ? titleRef.get() : null;
        }

        public final WizardViewPager getViewPager() {
            return viewPagerRef != null ? viewPagerRef.get() : null;
        }

        public void cancelIfPossible() {
            if (onCancel != null && canCancelCurrentPage()) {
                onCancel.run();
            }
        }

        /**
         * Searches only pages after the current one and returns a 1-based distance. Example: with
         * [A,B,C,D] at index 0, startAt is 1 and prevFoundPos is 0, and D is found at 3, giving 3.
         * The current page, earlier pages and any call made on the last page all give -1.
         */
        public int distanceToPage(String pageName) {
            if (pageName != null && getViewPager() != null) {
                int startAt = flow.nextPageIndex(currentIndex);
                if (startAt != -1) {
                    final int prevFoundPos = startAt - 1;
                    while (startAt < flow.getPages().size()) {
                        if (pageName.equals(flow.getPages().get(startAt))) {
                            return startAt - prevFoundPos;
                        }
                        ++startAt;
                    }
                }
            }
            return -1;
        }

        @SuppressWarnings("DanglingJavadoc")
        public void goBackPage() {
            if (canGoBackCurrentPage()) {
                WizardViewPager viewPager = getViewPager();
                if (viewPager != null) {
                    int index = flow.previousPageIndex(viewPager.getCurrentItem());
                    if (index != -1) {
                        viewPager.setCurrentItem(index);
                    } else if (canCancelCurrentPage()) {
                        /**
                         * Note that finishing a wizard is implicit by moving past the last page of
                         * it's flow.
                         */
                        listener.cancel();
                    }
                }
            }
        }

        /**
         * Past the last page there is no next index, so the listener's onFinish runs; it persists
         * the current page, posts the finish event and disposes the listener.
         */
        public void goNextPage() {
            ViewPager viewPager = getViewPager();
            if (viewPager != null) {
                int index = flow.nextPageIndex(currentIndex);
                if (index != -1) {
                    viewPager.setCurrentItem(index);
                } else if (listener != null) {
                    listener.onFinish();
                }
            }
        }

        @SuppressWarnings("DanglingJavadoc")
        @Override
        public void notifyDataSetChanged() {
            /**
             * The flow may change while pages are in use, so the current page's context
             * is persisted before the cached pages are dropped.
             */
            if (currentPage != null && contextManager != null) {
                contextManager.persistPageContext(currentPage);
            }
            // Only names still in the flow are removed from the cache; callers that take names out
            // of the flow remove those cache entries themselves.
            if (flow != null) {
                for (String pageName : flow.getPages()) {
                    if (pageName != null) {
                        fragmentsByPage.remove(pageName);
                    }
                }
            }
            super.notifyDataSetChanged();
        }

        /**
         * Jumps forward or back to any page in the flow without consulting canGoBack; unknown
         * names are ignored.
         */
        public void goToPage(String pageName) {
            ViewPager viewPager = getViewPager();
            if (viewPager != null) {
                int index = flow.getPages().indexOf(pageName);
                if (index != -1) {
                    viewPager.setCurrentItem(index);
                }
            }
        }

        public final void persistCurrentPage() {
            if (contextManager != null && currentPage != null) {
                contextManager.persistPageContext(currentPage);
            }
        }

        /**
         * The page at the tracked current index is never removed, and every removal before it
         * shifts that index down. Example: [A,B,C,D] at index 2 (C) with (A,D): A at 0 is removed
         * and the index becomes 1 in [B,C,D]; D at 2 is removed, leaving [B,C]; the pager is then
         * set to 1, still C.
         */
        public void removePagesFromFlow(String... pageNamesToRemove) {
            ViewPager viewPager = getViewPager();
            boolean changed = false;
            if (viewPager != null) {
                int newCurrentIndex = currentIndex;
                for (String eachPageInvolved : pageNamesToRemove) {
                    int index = flow.getPages().indexOf(eachPageInvolved);
                    if (index != -1) {
                        if (index == newCurrentIndex) {
                            // The active page can't be deleted.
                        } else {
                            changed = true;
                            /**
                             * Care about removing a page only if removing a page is safe
                             * with respect to the current index.
                             */
                            if (index < newCurrentIndex) {
                                --newCurrentIndex;
                            }
                            String pageName = flow.getPages().remove(index);
                            if (pageName != null) {
                                fragmentsByPage.remove(pageName);
                            }
                        }
                    }
                }
                if (changed) {
                    notifyDataSetChanged();
                    viewPager.setCurrentItem(newCurrentIndex);
                }
            }
        }

        public void setListener(@Nullable WizardFragmentStatePagerAdapterListener listener) {
            this.listener = listener;
        }

        /**
         * Any previous reference is cleared before the new one is taken; null leaves no pager,
         * which disables navigation.
         */
        public void setViewPager(@Nullable WizardViewPager viewPager) {
            if (viewPagerRef != null) {
                viewPagerRef.clear();
                viewPagerRef = null;
            }
            if (viewPager != null) {
                viewPagerRef = new WeakReference<>(viewPager);
            }
        }

        /**
         * The pager calls this for the item it shows; work happens only when the page differs from
         * currentPage by sameAs. The old page is deactivated and persisted before the new page's
         * context is loaded, so values set on the old page reach the new one. Items that are not
         * AbstractWizardPage are ignored and leave currentIndex unchanged. contextManager must be
         * set.
         */
        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object instanceof AbstractWizardPage) {
                AbstractWizardPage pageObject = (AbstractWizardPage) object;
                if (!pageObject.sameAs(currentPage)) {
                    if (currentPage != null) {
                        currentPage.setActive(false);
                        contextManager.persistPageContext(currentPage);
                    }
                    TextView title = getTitleView();
                    if (title != null) {
                        title.setText(pageObject.getTitle());
                    }
                    currentIndex = position;
                    contextManager.loadPageContext(pageObject);
                    pageObject.setActive(true);
                    currentPage = pageObject;
                }
            }
        }

        /**
         * Removes the named pages wherever they are, then moves to the page after the current one,
         * with the target shifted down for each removal before it. Example: [A,B,C,D] at index 0
         * with (B) targets 1, and B at 1 is not below it, so after removal [A,C,D] the pager shows
         * C. On the last page the target is -1, nothing is removed and onFinish runs.
         */
        public void skipPages(String... pageNamesToSkip) {
            ViewPager viewPager = getViewPager();
            if (viewPager != null) {
                int pageIndex = flow.nextPageIndex(currentIndex);
                if (pageIndex != -1) {
                    boolean changed = false;
                    for (String eachPageInvolved : pageNamesToSkip) {
                        int index = flow.getPages().indexOf(eachPageInvolved);
                        if (index != -1) {
                            /**
                             * Care about removing a page only if removing a page is safe
                             * with respect to the target index.
                             */
                            if (index < pageIndex) {
                                --pageIndex;
                            }
                            changed = true;
                            String pageName = flow.getPages().remove(index);
                            if (pageName != null) {
                                fragmentsByPage.remove(pageName);
                            }
                        }
                    }
                    if (changed) {
                        notifyDataSetChanged();
                    }
                }
                if (pageIndex != -1) {
                    viewPager.setCurrentItem(pageIndex);
                } else if (listener != null) {
                    listener.onFinish();
                }
            }
        }

        /**
         * Removes every page strictly between the current one and the target, so the target
         * becomes the next page. Example: [A,B,C,D] at index 0 with D clears positions 1 and 2,
         * giving [A,D], and moves to 1. A target at or before the next slot removes nothing and
         * the pager just moves there, backwards included; the pager is notified in both cases.
         */
        public void skipToPage(String pageName) {
            ViewPager viewPager = getViewPager();
            if (viewPager != null) {
                int index = flow.getPages().indexOf(pageName);
                if (index != -1) {
                    if (index > currentIndex + 1) {
                        flow.getPages().subList(currentIndex + 1, index).clear();
                    }
                    notifyDataSetChanged();
                    int newIndex = flow.getPages().indexOf(pageName);
                    if (newIndex != -1) {
                        viewPager.setCurrentItem(newIndex);
                    }
                }
            }
        }

        /**
         * The updater's result is not checked; the pager is notified either way, so the cache is
         * dropped even when the update threw.
         */
        public void updateFlow(WizardFlow.WizardFlowUpdater updater) {
            flow.updatePages(updater);
            notifyDataSetChanged();
        }
    }
}
