/*
 * Wizard page that tests the login on a discovered node. When activated it calls the subclass's
 * testNode with selectedNode after a short delay, unless defaultLoginTask was already started. It
 * cancels that task when deactivated and cancels and disposes it when destroyed.
 * AbstractWizardPage restores the three context variables from the page arguments.
 */
package de.quadato.common.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.wizard.persistence.ContextVariable;

import org.greenrobot.eventbus.EventBus;

public abstract class TestNodeLogin extends WizardPage
{
    @ContextVariable
    @Keep
    public boolean firstTimeSetup = false;

    @ContextVariable
    @Keep
    public boolean profileWizard = false;

    @ContextVariable
    @Keep
    public DiscoveryNode selectedNode;

    public WizardTask<Void> defaultLoginTask;

    /**
     * The type parameters named TestNodeLogin and TestDefaultLoginTask are type variables that
     * hide the class names; they are not those classes.
     */
    public static abstract class WeakTestNodeWizardTaskCallback<TestNodeLogin, TestDefaultLoginTask extends WizardTask<?>>
            extends WeakWizardTaskCallback<TestNodeLogin, TestDefaultLoginTask>
    {
        public WeakTestNodeWizardTaskCallback(TestNodeLogin reference)
        {
            super(reference);
        }

        @Override
        public void onBusy(@NonNull TestNodeLogin reference, boolean busy) { }

        @Override
        public void onError(@NonNull TestNodeLogin reference, String errorMessage, boolean throwable)
        {
            // Only errors that did not come from a throwable are shown as an error toast; the
            // others are dropped here.
            if (!throwable)
                EventBus.getDefault().post(ToastEvent.CreateError(errorMessage));
        }
    }

    public abstract void testNode(DiscoveryNode node);

    @CallSuper
    @Override
    public void onActivated()
    {
        super.onActivated();

        if (defaultLoginTask != null && defaultLoginTask.wasStarted())
            return;

        // The test is posted to run 250 ms later instead of running inside the activation
        // callback.
        postSafeDelayed(new WeakRunnable<TestNodeLogin>(this)
        {
            @Override
            public void run(@NonNull TestNodeLogin target)
            {
                target.testNode(target.selectedNode);
            }
        }, 250);
    }

    @Override
    public boolean onBackKeyPressed()
    {
        // Always reports the key as handled. It navigates back only while a task exists that has
        // not been cancelled, so before any test starts the back key does nothing.
        if (navigation != null && defaultLoginTask != null && !defaultLoginTask.isCancelled())
            navigation.goBack();

        return true;
    }

    @CallSuper
    @Override
    public void onDeactivated()
    {
        if (defaultLoginTask != null)
            defaultLoginTask.cancel(false);
    }

    @CallSuper
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (defaultLoginTask != null)
        {
            defaultLoginTask.cancel(false);
            defaultLoginTask.dispose();
            defaultLoginTask = null;
        }
    }

    public void persistAndGoNext()
    {
        if (navigation != null)
            navigation.skip("WizardPageTestNodeLogin");
    }

    @NonNull
    @Override
    public String getTitle()
    {
        return Strings.Get(R.string.wiz_connect);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.wizard_test_node_connection, container, false);
    }
}
