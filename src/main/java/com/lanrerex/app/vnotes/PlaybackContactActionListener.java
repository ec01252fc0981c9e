/*
 * Carries out the choice made in the playback form's contact action dialog (dialog 21) for
 * phoneNumber, then closes that dialog.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

final class PlaybackContactActionListener implements DialogInterface.OnClickListener {

	final CM_VnotePlaybackForm playbackForm;

	PlaybackContactActionListener(final CM_VnotePlaybackForm pbackForm) {
		playbackForm = pbackForm;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		Intent intent;

		if (id == 0) {
			// No call is started during a voice call. This early return also leaves dialog 21 open
			// and sharePending set.
			if (VnoteManager.isUserInVoiceCall()) {
				return;
			}
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + playbackForm.phoneNumber));
			playbackForm.startActivity(intent);

		} else if (id == 1) {
			VnoteUtils.addToContacts(playbackForm.phoneNumber, playbackForm);

		} else if (id == 2) {
			intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			// Request code 14 routes the picked contact back to the playback form's activity
			// result. Any other id, such as 3, only closes the dialog.
			playbackForm.startActivityForResult(intent, 14);
		}

		// sharePending is cleared together with removing dialog 21.
		playbackForm.removeDialog(21);
		playbackForm.sharePending = false;
	}

}
