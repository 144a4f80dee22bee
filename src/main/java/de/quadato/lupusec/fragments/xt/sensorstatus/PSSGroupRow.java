/*
 * Shows one PSS group in a list row, with a control to switch to another group through a spinner
 * and a delete button. The row keeps the availableGroups list passed in by the caller as a pool:
 * setGroup puts the row's old group back into it and takes the new one out. The spinner offers the
 * pool plus the current group, sorted by index, and choosing an entry maps its position back
 * through sortedGroups to setGroup. Deletion is only reported to an OnPssRowDeleted listener.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.spinner.Spinner;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.IPSSGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A {@link LinearLayoutCompat} subclass to show one group of PSS settings in a list.
 */
@SuppressLint("ViewConstructor")
class PSSGroupRow extends LinearLayoutCompat implements View.OnClickListener, AdapterView.OnItemSelectedListener, Spinner.OnSpinnerEventsListener
{
	private final static String TAG = PSSGroupRow.class.getSimpleName();
	
	/**
	 * Holds no state, so all rows share one instance.
	 */
	private final static PSSGroupComparator COMPARATOR = new PSSGroupComparator();
	
	/**
	 * Spinner order from the last populateSpinner call, so a spinner position maps back to its
	 * group.
	 */
	private final List<IPSSGroup> sortedGroups;
	/**
	 * The caller's list itself, not a copy; setGroup adds to and removes from it, so anything else
	 * holding the same list sees the changes.
	 */
	private final List<IPSSGroup> availableGroups;
	
	private TextView nameText;
	private ImageButton deleteButton;
	
	/**
	 * Null until a group is set; populateSpinner does nothing while it is null.
	 */
	@Nullable
	private IPSSGroup group;
	
	private Spinner groupSpinner;
	
	@Nullable
	private OnPssRowDeleted deleteListener;
	
	/**
	 * Constructs view for PSS group selection whose information to display in the view.
	 *
	 * @param context         The {@link Context} in which to create this view.
	 * @param id              The identifier of view.
	 * @param availableGroups List of already available groups that can be chosen from outside.
	 * @param group           The group to be initialized.
	 */
	PSSGroupRow(@NonNull final Context context, @NonNull final String id, @NonNull final List<IPSSGroup> availableGroups, @Nullable final IPSSGroup group)
	{
		super(context);
		
		this.availableGroups = availableGroups;
		this.sortedGroups = new ArrayList<>();
		
		this.initViews();
		
		if(group != null)
		{
			// A group that is not in availableGroups is not taken, and the row stays without a
			// group.
			this.setGroup(group);
		}
	}
	
	private void initViews()
	{
		final LayoutInflater inflater = LayoutInflater.from(this.getContext());
		inflater.inflate(R.layout.list_row_embedded_pss_group, this, true);
		
		this.setClipChildren(true);
		
		this.nameText = findViewById(R.id.txtGroupName);
		
		final LinearButtonLayout switchPssLayout = findViewById(R.id.btlSwitchGroup);
		if(switchPssLayout != null)
		{
			switchPssLayout.setOnClickListener(this);
		}
		
		this.deleteButton = findViewById(R.id.imbDeleteGroup);
		if(this.deleteButton != null)
		{
			this.deleteButton.setOnClickListener(this);
		}
		this.groupSpinner = findViewById(R.id.spnGroupSpinner);
	}
	
	private void populateSpinner()
	{
		if(this.groupSpinner != null && this.availableGroups != null && this.group != null)
		{
			List<String> elements = new ArrayList<>();
			int selectedPos = -1;
			try
			{
				// Copied so that adding the current group leaves the pool unchanged; for example,
				// pool groups with index 4 and 0 plus a current group with index 2 sort to [0, 2,
				// 4], giving selectedPos 1.
				final List<IPSSGroup> allGroups = new ArrayList<>(this.availableGroups);
				allGroups.add(this.group);
				
				final List<IPSSGroup> sortedGroups = CollectionsUtil.Sort(allGroups, COMPARATOR);
				selectedPos = sortedGroups.indexOf(this.group);
				this.sortedGroups.clear();
				this.sortedGroups.addAll(sortedGroups);
				
				elements = CollectionsUtil.Select(this.sortedGroups, new ParametrizedCallable<String, IPSSGroup>()
				{
					@Override
					public String call(final IPSSGroup parameter)
					{
						if(parameter == null)
						{
							return "";
						}
						
						final String name = parameter.getName();
						if(StringUtil.IsNullOrWhitespace(name))
						{
							// Unnamed groups get a 1-based number after the group_ text, so index
							// 0 is labelled as group 1.
							return Strings.Get(R.string.group_) + (parameter.getIndex() + 1);
						}
						else
						{
							return name;
						}
					}
				});
			}
			catch(final Exception e)
			{
				// On failure elements becomes null and the spinner is left as it was; the stack
				// trace is printed only in debuggable builds.
				if(ApplicationContextProvider.IsDebugable())
				{
					e.printStackTrace();
				}
				elements = null;
			}
			
			if(elements != null && selectedPos != -1)
			{
				// The listener is detached while the adapter and selection are set, so the
				// programmatic selection does not reach setGroup.
				this.groupSpinner.setOnItemSelectedListener(null);
				final ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getContext(),
																		R.layout.simple_spinner_item,
																		elements);
				adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				this.groupSpinner.setAdapter(adapter);
				this.groupSpinner.setSelection(selectedPos);
				
				// After 50 ms the listener is restored, and 50 ms later the spinner is opened as
				// if tapped, so one click on the switch layout shows the choices.
				this.postDelayed(new SelfDisposingWeakRunnable<PSSGroupRow>(this)
				{
					@Override
					public void run(@NonNull final PSSGroupRow self)
					{
						if(self.groupSpinner != null)
						{
							self.groupSpinner.setOnItemSelectedListener(self);
							self.groupSpinner.postDelayed(new SelfDisposingWeakRunnable<Spinner>(self.groupSpinner)
							{
								@Override
								public void run(@NonNull final Spinner spinnerRef)
								{
									spinnerRef.performClick();
								}
							}, 50);
						}
					}
				}, 50);
			}
		}
	}
	
	/**
	 * Sets <code>newGroup</code> as new settings group for this row. Additionally adjusts the
	 * list of currently available groups and moves the newly assigned and previously assigned group
	 * between.
	 *
	 * @param newGroup The new group to set or <code>null</code> if nothing should happen.
	 */
	void setGroup(final IPSSGroup newGroup)
	{
		// The same group or null changes nothing, which also makes picking the current spinner
		// entry a no-op.
		if(newGroup != this.group && newGroup != null)
		{
			if(this.group != null)
			{
				// The old group returns to the pool before the new one is taken out.
				this.availableGroups.add(this.group);
			}
			
			// The assignment and the name text change only when newGroup was found in the pool.
			if(this.availableGroups.remove(newGroup))
			{
				this.group = newGroup;
				if(this.nameText != null)
				{
					final String name = this.group.getName();
					final String groupDescriptor;
					if(StringUtil.IsNullOrWhitespace(name))
					{
						groupDescriptor = Strings.Get(R.string.group_) + (this.group.getIndex() + 1);
					}
					else
					{
						groupDescriptor = name;
					}
					
					this.nameText.setText(groupDescriptor);
				}
			}
		}
	}
	
	@Override
	public void onClick(final View v)
	{
		if(v.getId() == R.id.btlSwitchGroup)
		{
			this.populateSpinner();
		}
		else if(v.getId() == this.deleteButton.getId())
		{
			// The row does not remove itself; the listener decides what a deletion does.
			if(this.deleteListener != null)
			{
				this.deleteListener.onDeleted(this);
			}
		}
	}
	
	public void setDeleteListener(final OnPssRowDeleted deleteListener)
	{
		this.deleteListener = deleteListener;
	}
	
	@Nullable
	public IPSSGroup getGroup()
	{
		return this.group;
	}
	
	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		if(this.groupSpinner != null)
		{
			// position indexes sortedGroups, which was filled in the same order as the adapter's
			// labels.
			this.setGroup(this.sortedGroups.get(position));
		}
	}
	
	@Override
	public void onNothingSelected(final AdapterView<?> parent)
	{
	}
	
	/**
	 * Interface for clients to react to a deletion event of this row.
	 */
	public interface OnPssRowDeleted
	{
		/**
		 * Called when the row has been deleted by the view.
		 *
		 * @param self This row.
		 */
		void onDeleted(@NonNull final PSSGroupRow self);
	}
	
	@Override
	public void onSpinnerOpened(final Spinner spinner)
	{
		// Scrolling of the enclosing SnapScrollView is off while the dropdown is open;
		// onSpinnerClosed turns it back on.
		final SnapScrollView scrollContainer = ViewUtil.GetParentViewOfType(SnapScrollView.class, this);
		if(scrollContainer != null)
		{
			scrollContainer.setScrollingEnabled(false);
		}
	}
	
	@Override
	public void onSpinnerClosed(final Spinner spinner)
	{
		final SnapScrollView scrollContainer = ViewUtil.GetParentViewOfType(SnapScrollView.class, this);
		if(scrollContainer != null)
		{
			scrollContainer.setScrollingEnabled(true);
		}
		// Setting the same layout parameters again makes the row request a new layout once the
		// dropdown closes.
		this.setLayoutParams(getLayoutParams());
	}
	
	private static class PSSGroupComparator implements Comparator<IPSSGroup>
	{
		@Override
		public int compare(final IPSSGroup one, final IPSSGroup two)
		{
			// Compares by getIndex alone, so groups with the same index count as equal.
			return Comparators.IntegerComparator.compare(one.getIndex(), two.getIndex());
		}
	}
}
