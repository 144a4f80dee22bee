/*
 * Shows two overlay dialogs, save and delete, inside this RelativeLayout; both are inflated from
 * layouts and stacked full size, and everything starts hidden. Each show or hide call toggles one
 * dialog layout together with the container. Button clicks go through a single ClickListener that
 * dispatches by button id to whichever result listener is set, and save callbacks also receive the
 * SavePurpose stored by the last showSaveDialog call. The listener is created in initialize,
 * disposed and cleared on detach, and rebuilt on the next attach.
 */
package de.quadato.common.views.commondialogview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import java.util.List;

import de.quadato.common.R;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.ViewUtil;

/**
 * A view containing logic for overlay dialog views like e.g. yes/no/cancel dialogs
 */
public class CommonDialogView extends RelativeLayout
{
	public CommonDialogView(Context context)
	{
		this(context, null);
	}

	public CommonDialogView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CommonDialogView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		// Every constructor path ends here, so each instance builds its dialogs and wires its
		// buttons once at construction.
		initialize(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CommonDialogView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize(context);
	}

	@SuppressLint("InflateParams")
	public final void initialize(final Context context)
	{
		// The layout is inflated with no root and not attached, then added explicitly below with
		// MATCH_PARENT in both directions, so the dialog fills this container.
		saveDialogLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.commondialogview_savedialog, null, false);

		if (saveDialogLayout != null)
		{
			// Both dialogs sit at full size in the same container with no placement rules, so
			// their visibility alone decides which one shows.
			addView(saveDialogLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			saveDialogLayout.setVisibility(GONE);
		}

		deleteDialogLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.commondialogview_deletedialog, null, false);

		if (deleteDialogLayout != null)
		{
			addView(deleteDialogLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			deleteDialogLayout.setVisibility(GONE);
		}

		// The container is hidden as well, so nothing is shown until one of the show methods makes
		// it VISIBLE.
		setVisibility(GONE);

		clickListener = new ClickListener(this);

		// This collects Button descendants of both inflated dialogs, but only those that are
		// AppCompatButton get the shared listener; a plain Button inside a dialog layout stays
		// unwired.
		final List<Button> buttons = CollectionsUtil.GetList(ViewUtil.<Button>GetViewsInheritingRecursively(Button.class, this));

		for (final View button : buttons)
		{
			if (button instanceof AppCompatButton)
			{
				((AppCompatButton) button).setOnClickListener(clickListener);
			}
		}
	}

	public void hideDeleteDialog()
	{
		if (deleteDialogLayout != null)
		{
			deleteDialogLayout.setVisibility(GONE);
		}

		// Hiding either dialog hides the whole container, even if the other dialog is still set
		// VISIBLE.
		setVisibility(GONE);
	}

	public void hideSaveDialog()
	{
		if (saveDialogLayout != null)
		{
			saveDialogLayout.setVisibility(GONE);
		}

		setVisibility(GONE);
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// On the first attach the listener from initialize still exists, so this is skipped; after
		// a detach has cleared it, a new listener is built and set on every AppCompatButton again.
		if (clickListener == null)
		{
			clickListener = new ClickListener(this);

			final List<AppCompatButton> buttons = CollectionsUtil.GetList(ViewUtil.<AppCompatButton>GetViewsInheritingRecursively(AppCompatButton.class, this));

			for (final View button : buttons)
			{
				if (button instanceof AppCompatButton)
				{
					((AppCompatButton) button).setOnClickListener(clickListener);
				}
			}
		}
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		if (clickListener != null)
		{
			// The listener is disposed before the reference is dropped, and the null value is what
			// tells onAttachedToWindow to rebuild it.
			clickListener.dispose();
			clickListener = null;
		}
	}

	public void showDeleteDialog()
	{
		if (deleteDialogLayout != null)
		{
			deleteDialogLayout.setVisibility(VISIBLE);
		}

		setVisibility(VISIBLE);
	}

	public void showSaveDialog()
	{
		// Resetting to Undefined keeps a purpose from an earlier showSaveDialog(purpose) call from
		// reaching the save listener.
		savePurpose = SavePurpose.Undefined;

		if (saveDialogLayout != null)
		{
			saveDialogLayout.setVisibility(VISIBLE);
		}

		setVisibility(VISIBLE);
	}

	public void showSaveDialog(@Nullable final SavePurpose savePurpose)
	{
		// A null argument is passed to GetValueOrDefault with Undefined as the fallback.
		this.savePurpose = MiscUtil.GetValueOrDefault(savePurpose, SavePurpose.Undefined);

		if (saveDialogLayout != null)
		{
			saveDialogLayout.setVisibility(VISIBLE);
		}

		setVisibility(VISIBLE);
	}

	@Nullable public ClickListener clickListener;
	@Nullable public RelativeLayout deleteDialogLayout;
	@Nullable public OnDeleteDialogResultListener deleteListener;
	@Nullable public OnSaveDialogResultListener saveListener;
	@Nullable public RelativeLayout saveDialogLayout;
	/**
	 * This stays null until a showSaveDialog overload runs, so getSavePurpose and getSavePurposeOf
	 * return null before then.
	 */
	@Nullable public SavePurpose savePurpose;

	public interface OnDeleteDialogResultListener
	{
		/**
		 * Called when the cancel button was clicked
		 *
		 * @param dialog
		 *        the CommonDialogView whose button was clicked
		 */
		void cancelDelete(@NonNull CommonDialogView dialog);

		/**
		 * Called when the confirm button was clicked
		 *
		 * @param dialog
		 *        the CommonDialogView whose button was clicked
		 */
		void confirmDelete(@NonNull CommonDialogView dialog);

		/**
		 * Called when the decline button was clicked
		 *
		 * @param dialog
		 *        the CommonDialogView whose button was clicked
		 */
		void declineDelete(@NonNull CommonDialogView dialog);
	}

	public interface OnSaveDialogResultListener
	{
		/**
		 * Called when the cancel button was clicked
		 *
		 * @param dialog
		 *        the CommonDialogView whose button was clicked
		 * @param savePurpose
		 *        a SavePurpose describing the purpose to display this dialog
		 */
		void cancelSave(@NonNull CommonDialogView dialog, @NonNull SavePurpose savePurpose);

		/**
		 * Called when the confirm button was clicked
		 *
		 * @param dialog
		 *        the CommonDialogView whose button was clicked
		 * @param savePurpose
		 *        a SavePurpose describing the purpose to display this dialog
		 */
		void confirmSave(@NonNull CommonDialogView dialog, @NonNull SavePurpose savePurpose);

		/**
		 * Called when the decline button was clicked
		 *
		 * @param dialog
		 *        the CommonDialogView whose button was clicked
		 * @param savePurpose
		 *        a SavePurpose describing the purpose to display this dialog
		 */
		void declineSave(@NonNull CommonDialogView dialog, @NonNull SavePurpose savePurpose);
	}

	public enum SavePurpose
	{
		Undefined,
		SaveClick,
		GoBack,
		ChangeChild
	}

	/**
	 * The listener is built around this view, and onClick receives the dialog as parent.
	 */
	public static class ClickListener extends WeakOnClickListener<CommonDialogView>
	{
		public ClickListener(@Nullable final CommonDialogView reference)
		{
			super(reference);
		}

		@Override
		public void onClick(@NonNull final View view, @Nullable final CommonDialogView parent)
		{
			// If there is no parent, the click is ignored.
			if (parent != null)
			{
				// The save and delete checks run one after the other, and an id matches at most
				// one branch. For example, btnDeclineSave with a save listener set calls
				// declineSave with the current purpose, the delete block finds no matching id, and
				// ids that are not listed do nothing.
				if (getSaveListenerOf(parent) != null)
				{
					if (view.getId() == R.id.btnConfirmSave)
					{
						getSaveListenerOf(parent).confirmSave(parent, getSavePurposeOf(parent));
					} else if (view.getId() == R.id.btnDeclineSave)
					{
						getSaveListenerOf(parent).declineSave(parent, getSavePurposeOf(parent));
					} else if (view.getId() == R.id.btnCancelSave)
					{
						getSaveListenerOf(parent).cancelSave(parent, getSavePurposeOf(parent));
					}
				}

				if (getDeleteListenerOf(parent) != null)
				{
					if (view.getId() == R.id.btnConfirmDelete)
					{
						getDeleteListenerOf(parent).confirmDelete(parent);
					} else if (view.getId() == R.id.btnDeclineDelete)
					{
						getDeleteListenerOf(parent).declineDelete(parent);
					} else if (view.getId() == R.id.btnCancelDelete)
					{
						getDeleteListenerOf(parent).cancelDelete(parent);
					}
				}
			}
		}
	}

	/**
	 * These static accessors let the nested ClickListener read the listeners and purpose of the
	 * parent it was handed.
	 */
	public static OnDeleteDialogResultListener getDeleteListenerOf(@NonNull final CommonDialogView instance)
	{
		return instance.deleteListener;
	}

	public static OnSaveDialogResultListener getSaveListenerOf(@NonNull final CommonDialogView instance)
	{
		return instance.saveListener;
	}

	public static SavePurpose getSavePurposeOf(@NonNull final CommonDialogView instance)
	{
		return instance.savePurpose;
	}

	@NonNull
	public SavePurpose getSavePurpose()
	{
		return savePurpose;
	}

	/**
	 * @return whether the deletion dialog is visible
	 */
	public boolean isDeleteDialogShown()
	{
		// Only the inner layout's visibility is checked, not the container's.
		return deleteDialogLayout != null && deleteDialogLayout.getVisibility() == VISIBLE;
	}

	/**
	 * @return whether the save dialog is visible
	 */
	public boolean isSaveDialogShown()
	{
		return saveDialogLayout != null && saveDialogLayout.getVisibility() == VISIBLE;
	}

	/**
	 * Passing null means delete-button clicks reach no callback, although the buttons stay wired.
	 */
	public void setDeleteListener(@Nullable final OnDeleteDialogResultListener listener)
	{
		deleteListener = listener;
	}

	public void setSaveListener(@Nullable final OnSaveDialogResultListener listener)
	{
		saveListener = listener;
	}

}
