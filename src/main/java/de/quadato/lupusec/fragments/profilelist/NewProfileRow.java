/*
 * Row view for creating a new profile: it inflates its layout into itself and turns clicks on the
 * inner button layout into a click on the row, so listeners set on the row fire. Disabled rows
 * ignore these clicks.
 */
package de.quadato.lupusec.fragments.profilelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.lupusec.R;

class NewProfileRow
				extends LinearLayoutCompat
				implements View.OnClickListener
{
	public final TextView nameText;
	public String label = "";

	public NewProfileRow(@NonNull Context context)
	{
		// Every constructor ends in the three-argument one, which does the inflation.
		this(context, null);
	}

	public NewProfileRow(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public NewProfileRow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		LayoutInflater.from(context).inflate(R.layout.list_row_userprofile_new, this, true);

		LinearButtonLayout layout = findViewById(R.id.btlRow);
		if (layout != null) layout.setOnClickListener(this);
		nameText = findViewById(R.id.txtName);
	}

	@Override
	public void onClick(View v)
	{
		// performClick dispatches to the row's own click listener.
		if (isEnabled()) performClick();
	}
}
