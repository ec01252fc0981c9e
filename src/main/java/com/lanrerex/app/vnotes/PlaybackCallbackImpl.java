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
     * All arguments are ignored, so every link click goes to the form.
     */
    @Override
    public final void onLinkClick(String[] ref, String substring, int index)
    {
        this.view.form.onLinkClicked();
    }
}
