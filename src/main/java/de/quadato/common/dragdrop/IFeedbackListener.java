package de.quadato.common.dragdrop;

import android.view.View;

import androidx.annotation.Keep;

/**
 * This is a marker {@link View.OnTouchListener} with {@link View.OnClickListener} and {@link View.OnLongClickListener} more intended for user triggered drag events.
 */
@SuppressWarnings( "unused" )
@Keep
public interface IFeedbackListener
        extends View.OnTouchListener,
                View.OnClickListener,
                View.OnLongClickListener
{
}
