/*
 * Holds the ordered list of page names a wizard walks through and answers which index comes before
 * or after a given one. Pages can be inserted, replaced wholesale or rewritten by an updater, and
 * each name is turned into a fragment through ModuleLoader. getPages returns the live list itself,
 * so the pager adapter edits it in place and this class is not told.
 */
package de.quadato.common.wizard;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import de.quadato.common.ModuleLoader;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.DebugUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class WizardFlow {
    @NonNull
    public final List<String> pages;

    public WizardFlow() {
        pages = new ArrayList<>();
    }

    public WizardFlow(@NonNull String... pages) {
        this();
        this.pages.addAll(CollectionsUtil.GetList(pages));
    }

    public final void addPageAt(int index, @NonNull String mayBeNull) {
        pages.add(index, mayBeNull);
        DebugUtil.LogList(pages, this.getClass().getSimpleName());
    }

    public final void replacePages(@NonNull String... newPageNames) {
        pages.clear();
        pages.addAll(CollectionsUtil.GetList(newPageNames));
        DebugUtil.LogList(pages, this.getClass().getSimpleName());
    }

    public Fragment getPageFragment(@NonNull String pageName) {
        return ModuleLoader.RetrieveFragment(pageName);
    }

    @NonNull
    public final List<String> getPages() {
        return pages;
    }

    /**
     * Returns currentIndex + 1 only when a later page exists, otherwise -1; with three pages,
     * index 1 gives 2 and index 2 gives -1.
     */
    public final int nextPageIndex(int currentIndex) {
        if (pages.size() - 1 > currentIndex) {
            return currentIndex + 1;
        }
        return -1;
    }

    /**
     * Returns -1 at index 0 or below, which callers read as "already at the first page".
     */
    public final int previousPageIndex(int currentIndex) {
        if (currentIndex > 0) {
            return currentIndex - 1;
        }
        return -1;
    }

    /**
     * Returns false for a null updater or when run throws anything; the Throwable is caught and
     * dropped, so edits made to pages before the throw stay in place.
     */
    public boolean updatePages(WizardFlowUpdater updater) {
        if (updater != null) {
            try {
                updater.run(this);
                return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    public interface WizardFlowUpdater extends de.quadato.common.threading.Runnable<WizardFlow> {
    }
}
