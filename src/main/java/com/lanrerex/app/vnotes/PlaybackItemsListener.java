/*
 * On a phone link in the playback text, stores the number and tel URIs on the form and opens
 * contact dialog 21, except when touchMode is 4.
 */
package com.lanrerex.app.vnotes;

final class PlaybackItemsListener implements LinkClickListener {
	final CM_VnotePlaybackForm form;

	PlaybackItemsListener(CM_VnotePlaybackForm form) {
		super();
		this.form = form;
	}

	@Override
	public final void onLinkClick(String[] telUris, String phoneNumber) {
        if (form.touchMode != 4) {
            form.phoneNumber = phoneNumber;
            form.contactUris = telUris;
            form.showDialog(21);
            form.sharePending = true;
        }
    }
}
