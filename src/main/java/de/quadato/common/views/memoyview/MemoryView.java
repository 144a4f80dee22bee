/*
 * Monospace text view that shows a status line with available and total memory and, for an active
 * profile, its name, type and connection tags. A background UpdateThread polls ActivityManager
 * once a second, builds the line on its own thread through buildMemoryText and posts only the
 * finished string to the view's handler, where UpdateRunnable sets it. The thread is started once
 * the view is attached and has a width, either on attach or on the next size change, and stopped
 * on detach. maxChars, derived from the width of one character, decides whether the line is padded
 * with dots to fill the view.
 */
package de.quadato.common.views.memoyview;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.StoppableThread;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.Size;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.autosizetextview.AutoSizeTextView;
import de.quadato.lupusec.AwaiterUtils;

import java.lang.ref.WeakReference;

public class MemoryView extends AutoSizeTextView
{
    public int maxChars;
    public boolean attached;
    public UpdateThread updateThread;

    public MemoryView(Context context)
    {
        super(context);
        setTypeface(Typeface.MONOSPACE);
    }

    public MemoryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setTypeface(Typeface.MONOSPACE);
    }

    public MemoryView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.MONOSPACE);
    }

    /**
     * Lays the text out with the view's paint and line spacing at the given width and returns the
     * widest line rounded up plus the total layout height; the paint is copied so the view's own
     * paint is left unchanged.
     */
    public static Size Measure(AppCompatTextView textView, @Nullable CharSequence text, int maxWidth)
    {
        if (textView == null)
            throw new IllegalArgumentException("view is null.");

        TextPaint textPaint = new TextPaint(textView.getPaint());

        StaticLayout staticLayout = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), false);
        float textWidth = 0;
        for (int i = 0; i < staticLayout.getLineCount(); i++)
            textWidth = Math.max(textWidth, staticLayout.getLineWidth(i));
        return new Size((int)Math.ceil(textWidth), staticLayout.getHeight());
    }

    /**
     * Runs the runnable on the calling thread, printing and dropping only IllegalStateException
     * and NullPointerException; a Disposable runnable is disposed afterwards whether or not it
     * threw one of those.
     */
    public static void runSafely(Runnable runnable)
    {
        try
        {
            runnable.run();
        }
        catch (IllegalStateException | NullPointerException e)
        {
            e.printStackTrace();
        }
        if(runnable instanceof Disposable)
            ((Disposable)runnable).dispose();
    }

    public final void postSafely(Runnable runnable) // post the given runnable, ignoring any exception thrown while posting
    {
        if(this.getContext() != null)
        {
            Handler handler = this.getHandler();
            // getHandler is null while the view is not attached, in which case the update is
            // dropped.
            if (handler != null)
            {
                try { handler.post(() -> runSafely(runnable)); }
                catch (Exception ignored) { }
            }
        }
    }

    public final void buildMemoryText(ActivityManager.MemoryInfo memInfo)
    {
        if(memInfo == null)
            return;
        // Runs on the update thread; all strings are built here and only the result crosses to the
        // UI thread.
        Profile activeProfile = ProfilesManager.GetActiveUser();
        String usageStrAligned = null;
        String p2pTagsStr = null;
        String usageStr = null;

        if(activeProfile == null)
        {
            // Memory values arrive in bytes and are shown in KB by integer division, so 2147483648
            // bytes becomes 2097152.
            usageStrAligned = "no profile - " + StringUtil.PadLeft(String.valueOf((memInfo.availMem / 1024)) , 8) + "KB / " + StringUtil.PadLeft(String.valueOf((memInfo.totalMem / 1024)) , 8) + "KB";
        }
        else
        {
            StringBuilder sb = null;
            if(ProfilesManager.IsOriginallyP2P())
            {
                sb = new StringBuilder();

                // Each tag slot prints the same width whether or not it is lit, so the tag block
                // always has a fixed width of 18 characters.
                sb.append(XMPPAdapter.IsConnected() ? "[ XMPP " : "[      ");
                sb.append(XMPPAdapter.IsKcpConnected() ? "KCP " : "    ");
                sb.append(XMPPAdapter.IsCameraStreamAvailable() ? "CAM ]  " : "    ]  ");

                p2pTagsStr = sb.toString();
            }
            else p2pTagsStr = "";

            sb = new StringBuilder();
            String profileText = sb.append(activeProfile.getName()).append(" (").append(activeProfile.isP2P() ? "P2P" : "IP").append(")").toString();
            sb = null;

            profileText = StringUtil.PadLeft(profileText, 15);

            sb = new StringBuilder();

            usageStr = sb.append(profileText).append(" - ").append(StringUtil.PadLeft(String.valueOf((memInfo.availMem / 1024)) , 8)).append("KB / ").append(StringUtil.PadLeft(String.valueOf((memInfo.totalMem / 1024)) , 8)).append("KB").toString();

            // Dot padding is applied only when maxChars is known and the line is shorter than it;
            // with maxChars 60 and the 18-character tag block, PadLeft is given 42 for the usage
            // part. Otherwise usageStrAligned stays null and the fallback below joins tags and
            // usage with two spaces.
            if(maxChars != 0 && (maxChars > (p2pTagsStr.length() + usageStr.length())))
                usageStrAligned = p2pTagsStr + StringUtil.PadLeft(usageStr, maxChars - p2pTagsStr.length(), '.');
        }

        postSafely(new UpdateRunnable(this, MiscUtil.GetValueOrDefault(usageStrAligned, p2pTagsStr + "  " + usageStr)));
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Reset on attach; recomputed here when already sized, otherwise by onSizeChanged.
        maxChars = 0;
        attached = true;
        if(getWidth() > 0 && updateThread == null)
            measureMaxCharsAndStartUpdates(getWidth());
    }

    /**
     * Divides the width by the measured width of a single x, so 720 pixels at 18 per character
     * gives maxChars 40; a zero character width leaves maxChars at 0, which turns off dot padding.
     */
    private void measureMaxCharsAndStartUpdates(int w)
    {
        // calculate the max chars count (assuming all chars using same width so we can work with monospace including whitespaces)
        Size sz = Measure(this, "x", w);
        float charWidth = sz.getWidth();
        maxChars = (charWidth != 0) ? (int)(w / charWidth) : 0;

        // Requiring attached keeps a size change while detached from starting a thread, and the
        // null check keeps it to one thread at a time.
        if(attached && updateThread == null)
        {
            updateThread = new UpdateThread(this);
            updateThread.start();
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        attached = false;
        maxChars = 0;
        if(updateThread != null)
        {
            // The thread ends with the view. The next attach, or onSizeChanged, starts a fresh one.
            updateThread.stopThread();
            updateThread = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes maxChars on every resize so the dot padding follows the new width; a thread
        // already running is kept.
        measureMaxCharsAndStartUpdates(w);
    }

    public static void refreshMemory(MemoryView view, ActivityManager.MemoryInfo memInfo)
    {
        view.buildMemoryText(memInfo);
    }

    /**
     * Worker that reaches the view only through a weak reference, so a running loop does not keep
     * a discarded view alive.
     */
    public static class UpdateThread extends StoppableThread
    {
        /**
         * Filled again on every poll; only this thread reads it, since buildMemoryText posts just
         * the resulting string.
         */
        public final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        public final ManualResetEvent stopEvent = new ManualResetEvent(false);
        public WeakReference<MemoryView> viewRef;

        public UpdateThread(MemoryView memoryView)
        {
            this.viewRef = new WeakReference<>(memoryView);
        }

        @Override
        public void run()
        {
            ActivityManager activityManager = null;
            while (isRunning())
            {
                // The ActivityManager is looked up lazily from the view's context and kept once
                // found; until then each pass only waits.
                if(activityManager == null)
                {
                    TextView memoryView = getView();
                    if(memoryView != null)
                    {
                        Context ctx = memoryView.getContext();
                        if(ctx != null)
                            activityManager = ContextCompat.getSystemService(ctx, ActivityManager.class);
                    }
                }

                if(activityManager != null)
                {
                    activityManager.getMemoryInfo(memoryInfo);
                    MemoryView view = getView();
                    if(view != null)
                        refreshMemory(view, memoryInfo);
                }
                // Waits up to one second between polls; stopThread sets the event so a stop ends
                // the wait early instead of after the full second.
                if(AwaiterUtils.awaitTimeout(stopEvent, 1000L))
                    break;
            }
            super.run();
        }

        /**
         * Sets the event before disposing it so a thread blocked in the wait wakes up, and drops
         * the view reference so later getView calls return null.
         */
        @Override
        public void stopThread()
        {
            super.stopThread();
            stopEvent.set();
            if(viewRef != null)
            {
                viewRef.clear();
                viewRef = null;
            }

            stopEvent.dispose();
        }

        public final MemoryView getView()
        {
            return (viewRef != null) ? viewRef.get() : null;
        }
    }

    /**
     * Carries the finished text to the UI thread; the base class supplies the view to run.
     */
    public static class UpdateRunnable extends WeakRunnable<MemoryView>
    {
        public final String text;
        public UpdateRunnable(MemoryView view, String txt)
        {
            super(view);
            this.text = txt;
        }
        @Override
        public void run(@NonNull MemoryView view)
        {
            MiscUtil.UpdateText(view, text);
        }
    }
}
