package com.lanrerex.app.vnotes;

import android.database.ContentObserver;
import android.os.Handler;

final class MailboxContentObserver extends ContentObserver
{
	final VnoteManager owner;
	
	/**
	 * Constructor
	 * 
	 * @param owner - VnoteManager
	 * @param handler - Handler
	 */
	public MailboxContentObserver(VnoteManager owner, Handler handler)
	{
		super(handler);
		this.owner = owner;
	}
	
	@Override
	public final boolean deliverSelfNotifications()
	{
		// Returning true means changes made by this process also trigger onChange.
		return true;
	}
	
	/* Inherited Javadoc */
	@Override
	public final void onChange(boolean selfChange)
	{
		// Caches are cleared before the reload so the list does not reread stale entries.
		VnoteUtils.clearCaches();
		if (owner.recentList != null) {
	    	owner.recentList.refreshRecipients();
		}
	        
        VnoteManager.showNewVnoteNotification(false, true, false, true);
	}
	
}
