/*
 * Forwards each link click to a fresh PlaybackLinkListener built on the layout's current form.
 */
package com.lanrerex.app.vnotes;

final class PlaybackCallbackImpl implements OnLinkClickListener
{
    final VnotePlaybackLayout view;

    PlaybackCallbackImpl(VnotePlaybackLayout view)
    {
        super();

        this.view = view;
    }

    /**
     * Every link click goes to the form's link handling.
     */
    @Override
    public final void onLinkClick(String[] ref, String substring, int index)
    {
        // A new listener per click reads form at click time.
        new PlaybackLinkListener(this.view.form).onLinkClick(ref, substring, index);
    }
}
