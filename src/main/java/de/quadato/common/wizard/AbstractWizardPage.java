package de.quadato.common.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import de.quadato.common.LupusFragment;
import de.quadato.common.wizard.persistence.ContextVariable;
import de.quadato.common.wizard.persistence.Null;

import java.lang.reflect.Field;
import java.util.Date;

public abstract class AbstractWizardPage extends LupusFragment implements View.OnClickListener
{
    public static final String logTag = AbstractWizardPage.class.getSimpleName();

    public final void restoreContextVariables(Bundle arguments)
    {
        Field[] fields = getClass().getDeclaredFields();

        for(Field f : fields)
        {
            if (f.getAnnotation(ContextVariable.class) != null)
            {
                if (arguments.containsKey(f.getName()))
                {
                    f.setAccessible(true);

                    try
                    {
                        // Dates are stored as epoch milliseconds. A key of another type makes
                        // getLong return 0, i.e. the 1970 epoch.
                        if (f.getType() == Date.class)
                            f.set(this, new Date(arguments.getLong(f.getName())));
                        else
                        {
                            Object obj = arguments.get(f.getName());

                            // A Null marker stands for a field that was null when saved, so it is
                            // restored as null.
                            if (obj instanceof Null)
                                f.set(this, null);
                            else
                            {
                                // A value of the wrong type is logged and skipped, so the
                                // remaining fields are still restored.
                                try
                                {
                                    f.set(this, obj);
                                }
                                catch (IllegalArgumentException ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The navigation interface reference of this WizardPage
     */
    public WizardPageAdapterListener navigation;

    /**
     * Restores fields on every activation, so arguments changed after attach are picked up again.
     */
    @CallSuper
    public void onActivated()
    {
        Bundle args = getArguments();

        if (args != null)
            restoreContextVariables(args);
    }

    /**
     * Restores fields on attach as well, so they are set before the view is created.
     */
    @CallSuper
    @Override
    public void onAttach(@NonNull Activity activity)
    {
        super.onAttach(activity);

        Bundle args = getArguments();

        if (args != null)
            restoreContextVariables(args);
    }

    @CallSuper
    public void onDeactivated() { }

    @CallSuper
    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Equal when the concrete class and the fragment id match, so two instances of one page in the
     * same container count as the same page.
     */
    public final boolean sameAs(AbstractWizardPage page)
    {
        return page != null && getClass().equals(page.getClass()) && getId() == page.getId();
    }

    public final void setWizardPageAdapterListener(WizardPageAdapterListener navigation)
    {
        this.navigation = navigation;
    }

    public boolean isActive;

    /**
     * The flag is set before the callback, so onActivated and onDeactivated see the new state.
     * Repeating the same value repeats the callback.
     */
    public final void setActive(boolean active)
    {
        isActive = active;

        if (isActive)
            onActivated();
        else
            onDeactivated();
    }

    /**
     * Called when the Top Left Button is clicked
     * @return True to abort the flow, False to allow continuation of the flow
     */
    public boolean canCancel()
    {
        return true;
    }

    /**
     * Callback for when the "back key" is pressed.
     * @return Return true if the page can be left
     */
    public boolean canGoBack()
    {
        return true;
    }

    @NonNull
    public String getTitle()
    {
        return "";
    }

    public interface WizardPageAdapterListener
    {
        /**
         * Call to skip the current or the given pages.
         */
        void skip(String... classNames);

        /**
         * Call to skip to the given page.
         */
        void skipTo(String className);

        /**
         * Call to navigate to the previous page.
         */
        void goBack();

        /**
         * Removes the current page from the queue and add the given pages to the end of the queue while proceeding to the next page.
         */
        void addPages(String... classNames);

        /**
         * Remove all future plus the current pages from the queue and add the given pages to the front of the queue while proceeding to the next page.
         */
        void removePages(String... classNames);

        /**
         * Moves to the given page.
         */
        void goTo(String className);

        /**
         * Moves to the next page.
         */
        void goNext();

        /**
         * Causes the wizard to finish.
         */
        void onFinish();

        /**
         * Returns the number of remaining pages.
         */
        int pageCount();

        /**
         * Returns the distance from the current page towards the given page.
         */
        int distanceTo(String className);

        /**
         * Applies the given updater to the wizard flow.
         */
        void update(WizardFlow.WizardFlowUpdater updater);
    }
}
