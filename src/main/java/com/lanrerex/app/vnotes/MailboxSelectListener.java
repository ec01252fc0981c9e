package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Adds the chosen recent recipient back to the recent list and passes its address on.
 */
final class MailboxSelectListener implements DialogInterface.OnClickListener 
{	
	final AddressCallback callbacks;
	
	MailboxSelectListener(AddressCallback addressCallbacks)
	{
		callbacks = addressCallbacks;
	}

	public final void onClick(DialogInterface dialog, int item)
	{
		RecentRecipients composer = VnoteManager.getInstance().getRecentList();
		String recipient = composer.getRecipient(item).getAddress();
		composer.addRecipient(recipient, true);
		callbacks.onAddress(recipient);
	}
}
