/*
 * Acts on links tapped in the playback form according to their type code.
 */
package com.lanrerex.app.vnotes;

import android.content.Intent;
import android.net.Uri;

final class PlaybackLinkListener implements OnLinkClickListener {

	final CM_VnotePlaybackForm playbackForm;

	PlaybackLinkListener(final CM_VnotePlaybackForm pbackForm) {
		playbackForm = pbackForm;
	}

	@Override
	public final void onLinkClick(String[] addresses, String address, int type) {
		String text = "";
		Intent intent = null;

		switch (type) {
		// Type 1 opens the address with ACTION_VIEW.
		case 1:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
			playbackForm.startActivity(intent);
			break;

		case 4:
			// Type 4 is ignored while text selection runs (touchMode 4). Otherwise it stores the
			// number and its addresses, shows contact dialog 21 and sets sharePending, which
			// blocks a new selection mode.
			if (playbackForm.touchMode == 4) {
				return;
			} else {
				playbackForm.phoneNumber = address;
				playbackForm.contactUris = addresses;
				playbackForm.showDialog(21);
				playbackForm.sharePending = true;
			}
			break;

		case 16:
			// Type 16 shows the upgrade prompt only when the address equals one of the two
			// localized upgrade strings. Other types do nothing.
			text = playbackForm.getString(R.string.vvm_system_message_upgrade_to_premium_en);

			if (address.equals(text)) {
				playbackForm.subscribeMrc(); // Show upgrade prompt.
			} else {
				text = playbackForm.getString(R.string.vvm_system_message_upgrade_to_premium_es);
				if (address.equals(text)) {
					playbackForm.subscribeMrc(); // Show upgrade prompt.
				}
			}
			break;
		}
	}
}
