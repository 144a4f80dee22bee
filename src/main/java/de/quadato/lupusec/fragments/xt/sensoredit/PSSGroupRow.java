/*
 * Shows one PSS group chosen from a pool and lets the user swap it through a spinner or delete the
 * row. The pool list passed in is kept by reference and changed in place: setGroup takes the row's
 * new group out of it and puts the previous one back. Tapping the switch area builds a spinner
 * from the pool plus the current group, sorted by index, and a selection feeds back into setGroup.
 * Deletion is only reported to the OnPssRowDeleted listener.
 */
package de.quadato.lupusec.fragments.xt.sensoredit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.collections.Comparators;
import de.quadato.common.threading.ParametrizedCallable;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.spinner.Spinner;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.IPSSGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@SuppressLint("ViewConstructor")
class PSSGroupRow extends LinearLayoutCompat implements View.OnClickListener, AdapterView.OnItemSelectedListener, Spinner.OnSpinnerEventsListener
{
	private final static String TAG = PSSGroupRow.class.getSimpleName();
	@NonNull
	private final List<IPSSGroup> groups;
	@NonNull
	private final List<IPSSGroup> sortedGroups;
	private IPSSGroup group;
	private de.quadato.common.views.spinner.Spinner groupSpinner;
	private TextView groupNameView;
	private ImageButton deleteButton;
	@Nullable
	private OnPssRowDeleted deletedListener;

	/**
	 * Orders groups by ascending index.
	 */
	final static PSSGroupComparator COMPARATOR = new PSSGroupComparator();

	public PSSGroupRow(@NonNull final Context context, @NonNull final List<IPSSGroup> groups, @Nullable final IPSSGroup group)
	{
		super(context);
		this.groups = groups;
		this.sortedGroups = new ArrayList<>();

		this.initViews();
		// Goes through setGroup so the initial group is also removed from the pool; a group not in
		// the pool is not taken.
		if (group != null)
			this.setGroup(group);
	}

	private void initViews()
	{
		LayoutInflater.from(this.getContext()).inflate(R.layout.list_row_embedded_pss_group, this, true);
		this.setClipChildren(true);
		this.groupNameView = (TextView) this.findViewById(R.id.txtGroupName);
		final ViewGroup switchGroupView = (LinearButtonLayout) this.findViewById(R.id.btlSwitchGroup);
		if (switchGroupView != null)
			switchGroupView.setOnClickListener(this);
		this.deleteButton = (ImageButton) this.findViewById(R.id.imbDeleteGroup);
		if (this.deleteButton != null)
			this.deleteButton.setOnClickListener(this);
		this.groupSpinner = (de.quadato.common.views.spinner.Spinner) this.findViewById(R.id.spnGroupSpinner);
	}

	private void showGroupSpinner()
	{
		if ((this.groupSpinner == null) || (this.groups == null) || (this.group == null))
			return;

		List<IPSSGroup> sortedGroups = new ArrayList<>();
		int selected = -1;
		List<String> stringsList = null;
		try
		{
			// The current group is appended to a copy of the pool, so it appears in the spinner
			// and can be preselected without touching the pool itself.
			final List<IPSSGroup> copy = new ArrayList<>(this.groups);
			copy.add(this.group);
			sortedGroups = CollectionsUtil.Sort(copy, COMPARATOR);
			selected = sortedGroups.indexOf(this.group);
			this.sortedGroups.clear();
			this.sortedGroups.addAll(sortedGroups); // positions must match the spinner items
			stringsList = CollectionsUtil.Select(this.sortedGroups, new ParametrizedCallable<String, IPSSGroup>()
			{
				@Override
				public String call(final IPSSGroup parameter)
				{
					if (parameter == null)
						return ("");
					final String name = parameter.getName();
					if (StringUtil.IsNullOrWhitespace(name))
					{
						// Unnamed groups get the group_ string plus a 1-based number; for example,
						// index 0 gives a label ending in 1.
						return Strings.Get(R.string.group_) + (parameter.getIndex() + 1);
					}
					else
					{
						return name;
					}
				}
			});
		}
		catch (final Exception e)
		{
			// A failure leaves stringsList null or selected at -1, and the spinner is then not
			// shown.
			if (ApplicationContextProvider.IsDebugable())
				e.printStackTrace();
		}
		if ((stringsList != null) && (selected != -1))
		{
			// The listener is removed first so the programmatic setSelection below does not reach
			// onItemSelected and re-run setGroup.
			this.groupSpinner.setOnItemSelectedListener(null);
			final ArrayAdapter<String> spinner_adapter = new ArrayAdapter<>(this.getContext(), R.layout.simple_spinner_item, stringsList);
			spinner_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			this.groupSpinner.setAdapter(spinner_adapter);
			this.groupSpinner.setSelection(selected);
			// re-attach the selection listener and open the spinner, each after a 50ms delay
			this.postDelayed(new SelfDisposingWeakRunnable<PSSGroupRow>(this)
			{
				@Override
				public void run(@NonNull final PSSGroupRow outer)
				{
					if (outer.groupSpinner != null)
					{
						outer.groupSpinner.setOnItemSelectedListener(outer);
						outer.groupSpinner.postDelayed(new SelfDisposingWeakRunnable<de.quadato.common.views.spinner.Spinner>(
								outer.groupSpinner)
						{
							@Override
							public void run(@NonNull final de.quadato.common.views.spinner.Spinner outer)
							{
								outer.performClick();
							}
						}, 50);
					}
				}
			}, 50);
		}
	}

	public void setGroup(final IPSSGroup aGroup)
	{
		// Selecting the group already held does nothing.
		if ((aGroup == this.group) || (aGroup == null))
			return;

		if (this.group != null)
		{
			// The old group goes back to the pool before the new one is taken out of it.
			this.groups.add(this.group);
		}
		// The group only changes when aGroup was in the pool; blank names fall back to group_ plus
		// the 1-based index.
		if (this.groups.remove(aGroup))
		{
			this.group = aGroup;
			if (this.groupNameView != null)
			{
				String name = this.group.getName();
				if (StringUtil.IsNullOrWhitespace(name))
					name = Strings.Get(R.string.group_) + (this.group.getIndex() + 1);
				this.groupNameView.setText(name);
			}
		}
	}

	@Override
	public void onClick(final View v)
	{
		if (v.getId() == R.id.btlSwitchGroup)
		{
			this.showGroupSpinner();
		}
		else if (v.getId() == this.deleteButton.getId())
		{
			// Removing the row from its parent is left to the listener.
			if (this.deletedListener != null)
				this.deletedListener.onRowDeleted(this);
		}
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		if (this.groupSpinner != null)
		{
			// position indexes sortedGroups, which was filled in the same order as the adapter's
			// strings.
			this.setGroup(this.sortedGroups.get(position));
		}
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent)
	{
	}

	public void setDeletedListener(@Nullable final OnPssRowDeleted deletedListener)
	{
		this.deletedListener = deletedListener;
	}

	public IPSSGroup getGroup()
	{
		return (this.group);
	}

	@Override
	public void onSpinnerOpened(final de.quadato.common.views.spinner.Spinner spinner)
	{
	}

	/**
	 * Re-applying the row's own layout params requests a new layout once the spinner's popup
	 * closes.
	 */
	@Override
	public void onSpinnerClosed(final de.quadato.common.views.spinner.Spinner spinner)
	{
		// force to redraw
		this.setLayoutParams(this.getLayoutParams());
	}

	/**
	 * Compares only getIndex, so two groups with the same index count as equal.
	 */
	private static class PSSGroupComparator implements Comparator<IPSSGroup>
	{
		@Override
		public int compare(final IPSSGroup lhs, final IPSSGroup rhs)
		{
			return (Comparators.IntegerComparator.compare(lhs.getIndex(), rhs.getIndex()));
		}
	}

	/**
	 * Called with the row itself when its delete button is tapped.
	 */
	public interface OnPssRowDeleted
	{
		void onRowDeleted(@NonNull PSSGroupRow row);
	}
}
