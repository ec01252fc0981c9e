package com.lanrerex.app.customui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.lanrerex.app.vnotes.R;

import java.util.Vector;

/**
 * This is a customized DialogPreference that uses a set of TitleDescriptionItem-s laid out as a list.
 */
public class CM_NotificationDialogPreference extends DialogPreference
{
	/** pos of the selected item in the list */
    private int selectedItem;

	/** click listener set for the dialog */
	DialogInterface.OnClickListener clickListener;

	public CM_NotificationDialogPreference(Context context, AttributeSet attrs)
	{
        super(context, attrs);
    }

	/**
	 * This method saves a position (index in the list) for the current selection.
	 * @param position int index in the current list.
	 */
	public final void setSelectedItem(int position)
	{
		this.selectedItem = position;
	}

	/**
	 * This method saves the click listener for the Custom Dialog.
	 * @param dl DialogInterface.OnClickListener for the Custom Dialog.
	 */
	public final void setClickListener(DialogInterface.OnClickListener dl)
	{
		this.clickListener = dl;
	}

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        Context ctx = getContext();
		// get the titles and descriptions from the resources
		Vector items = new Vector();
		String[] descriptions;

		String[] titles = ctx.getResources().getStringArray(
				R.array.notification_preference_titles);

		descriptions = ctx.getResources().getStringArray(
				R.array.notification_preference_descriptions);

		for (int i = 0; i < titles.length; i++)
		{
			items.add(new ChoiceItem(titles[i], descriptions[i]));
		}

		// configure the preference items list
		builder.setSingleChoiceItems(new ChoiceAdapter(ctx, items), selectedItem, null);
		builder.setPositiveButton(R.string.dialog_button_ok, new NotificationPositiveListener(this));
		builder.setNegativeButton(R.string.dialog_button_cancel, new NotificationNegativeListener(this));
    }
}
