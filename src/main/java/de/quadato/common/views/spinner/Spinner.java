package de.quadato.common.views.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Source file for the spinner class.  This class allows for closed events to
 * be tracked accordingly.
 *
 * @see androidx.appcompat.widget.AppCompatSpinner
 */
public class Spinner extends AppCompatSpinner
{
  /**
   * Optional; when null, layout passes only run the base behaviour.
   */
  @Nullable
  public OnSpinnerLayoutListener layoutListener;
  public OnSpinnerEventsListener eventsListener;
  /**
   * Set by a click and cleared by the closed event. A regained focus reports a close only while
   * this is true.
   */
  public boolean opened = false;

  public Spinner (Context context)
  {
    super(context);
  }

  public Spinner (Context context, int mode)
  {
    super(context, mode);
  }

  public Spinner (Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public Spinner (Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  public Spinner (Context context, AttributeSet attrs, int defStyleAttr, int mode)
  {
    super(context, attrs, defStyleAttr, mode);
  }

  /**
   * Called when the {@link Spinner} is laid out
   *
   * @param changed Whether the spinner has changed
   * @param l The left of the spinner
   * @param t The top of the spinner
   * @param r The right of the spinner
   * @param b The bottom of the spinner
   */
  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b)
  {
    // The listener runs after the base layout, so it sees the bounds from this pass.
    super.onLayout(changed, l, t, r, b);
    if (layoutListener != null)
    {
      layoutListener.onSpinnerLaidOut(this, changed, l, t, r, b);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    return super.dispatchTouchEvent(ev);
  }

  public boolean hasBeenOpened() {return opened;}

  /**
   * Sets the layout listener
   *
   * @param layoutListener The layout listener
   */
  public void setLayoutListener(@Nullable OnSpinnerLayoutListener layoutListener)
  {this.layoutListener = layoutListener;}

  /**
   * When the {@link Spinner} focus has changed, this method is called.  If the spinner
   * was opened and the window regains focus, then tell the listener that the spinner
   * has been closed
   *
   * @param hasWindowFocus Whether the spinner has window focus
   */
  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus)
  {
    super.onWindowFocusChanged(hasWindowFocus);
    // Opening the dropdown takes focus from the window, so focus coming back while opened marks
    // the close. A focus gain without a prior click reports nothing.
    if (hasBeenOpened() && hasWindowFocus)
    {
      performClosedEvent();
    }
  }

  @Override
  public boolean performClick()
  {
    // register that the Spinner was opened
    opened = true;
    // The listener hears of the opening before the base click shows the dropdown.
    if (eventsListener != null)
    {
      eventsListener.onSpinnerOpened(this);
    }
    return super.performClick();
  }

  /***
   * Informs the {@link Spinner} listener that this spinner has been closed
   */
  public void performClosedEvent()
  {
    // Cleared first so a later focus gain does not report the same close twice.
    opened = false;
    if (this.eventsListener != null)
    {
      eventsListener.onSpinnerClosed(this);
    }
  }

  /**
   * Passing null stops the open and close reports, while the opened flag still tracks state.
   */
  public void setSpinnerEventsListener (OnSpinnerEventsListener onSpinnerEventsListener)
  {
    this.eventsListener = onSpinnerEventsListener;
  }

  /**
   * A callback for the {@link OnSpinnerEventsListener}.  This listener callback informs
   * interested clients when the custom spinner is opened and when it is closed.
   */
  public interface OnSpinnerEventsListener
  {
    void onSpinnerOpened(Spinner spinner);

    void onSpinnerClosed(Spinner spinner);
  }

  /**
   * Listens for the {@link Spinner} layout events
   */
  public interface OnSpinnerLayoutListener
  {
    /**
     * Called when the {@link Spinner} is laid out
     *
     * @param spin The spinner that is being laid out
     * @param changed Whether the spinner has changed
     * @param l The left side of the spinner
     * @param t The top of the spinner
     * @param r The right side of the spinner
     * @param b The bottom side of the spinner
     */
    void onSpinnerLaidOut(Spinner spin, boolean changed, int l, int t, int r, int b);
  }

}
