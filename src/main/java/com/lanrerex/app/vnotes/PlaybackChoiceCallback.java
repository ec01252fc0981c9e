package com.lanrerex.app.vnotes;

/**
 * Stores the clicked link data and shows the choice dialog, unless text is
 * being selected.
 */
final class PlaybackChoiceCallback implements LinkClickListener {
  final CM_VnotePlaybackForm form;

  PlaybackChoiceCallback(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void onLinkClick(final String[] telUris, final String number) {
    // Touch mode 4 is set while text selection is active; link taps then do nothing.
    if (form.touchMode != 4) {
      form.phoneNumber = number;
      form.contactUris = telUris;
      form.showDialog(21);
      form.sharePending = true;
    }
  }
}
