/*
 * Horizontal LinearLayout base for one grid row that finds its own position and the positions of
 * its cells by identity scans. getIndex walks the children of the parent GridLayout and returns
 * the matching slot, or -1 when the row is detached or has another parent; indexOfCell does the
 * same over the row's own children. getCell throws for out-of-range indices but returns null for a
 * child that is not a Cell. Every constructor chain reaches init, which sets the orientation.
 */
package de.quadato.common.views.gridlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class GridRow extends LinearLayout implements Row
{
    public GridRow(Context context)
    {
        this(context, null);
    }

    public GridRow(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GridRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GridRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context);
    }

    @Nullable
    public final Cell getCell(final int index)
    {
        // With three children, for example, index 3 throws, while a non-Cell child at index 1
        // yields null.
        if(index < 0 || index >= getChildCount())
        {
            throw new IndexOutOfBoundsException("index");
        }

        final View view = getChildAt(index);

        if(view instanceof Cell)
        {
            return (Cell)view;
        }

        return null;
    }

    @Override
    public final int getIndex()
    {
        if(getParent() != null && getParent() instanceof GridLayout)
        {
            final GridLayout gridLayout = (GridLayout)getParent();
            if(gridLayout != null)
            {
                // Each call is linear in the number of rows.
                for(int i = 0; i < gridLayout.getChildCount(); i++)
                {
                    if(this == gridLayout.getChildAt(i))
                    {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    @Override
    public final int indexOfCell(Cell cell)
    {
        // A null cell matches nothing and yields -1.
        if(cell != null)
        {
            for(int i = 0; i < getChildCount(); i++)
            {
                if(cell == getChildAt(i))
                {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Runs from the constructor, before subclass field initialisers. Overrides must call super to
     * keep the horizontal orientation.
     */
    @CallSuper
    public void init(@NonNull Context context)
    {
        setOrientation(HORIZONTAL);
    }
}
