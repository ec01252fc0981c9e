/*
 * Builds the playback screen as a RelativeLayout whose child views are created on demand rather
 * than in the constructor. inflateViews inflates the main layout, and the other three methods each
 * inflate one ViewStub section. Each method checks a cached field first, so repeated calls do
 * nothing. The form passed in is both the Context and the single click, touch and seek listener
 * for every control.
 */
package com.lanrerex.app.vnotes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Handles all the views for the playback screen.
 */
public final class PlaybackView2 extends RelativeLayout
{

    protected ImageButton playButton;
    protected ImageButton pauseButton;
    protected ImageButton speakerOnButton;
    protected ImageButton speakerOffButton;

    protected SeekBar seekBar;
    protected ImageView contactImage;

    protected TextView nameText;
    protected TextView senderAddressText;
    protected TextView dateText;
    protected ImageView dividerImage;

    protected TextView playTimeText;
    protected TextView totalTimeText;

    protected RelativeLayout messageInfoLayout;

    protected TextView transcriptText;

    protected ScrollView scrollView;

    protected RelativeLayout audioPlayerLayout;
    protected RelativeLayout progressBarLayout;

    protected ImageView freeTrialImage;
    protected TextView stubText;

    protected Button learnMoreButton;
    protected Button subscribeButton;
    protected View topSpacer;

    /**
     * Serves as the Context for super and as the listener wired to each control, so it must
     * implement View.OnClickListener, View.OnTouchListener and SeekBar.OnSeekBarChangeListener.
     */
    protected CM_VnotePlaybackForm playbackForm;

    public PlaybackView2(CM_VnotePlaybackForm playbackForm)
    {
        super(playbackForm);
        this.playbackForm = playbackForm;
        // Stores a PlaybackViewInfo built from this view as the view's tag, so code holding only
        // the View can retrieve it.
        this.setTag(new PlaybackViewInfo(this));
    }

    public final void inflateTranscript()
    {
        // transcriptText is set only by this method, so it marks whether the transcript stub has
        // already been inflated.
        if (transcriptText == null) {
            ViewStub stub = (ViewStub)findViewById(R.id.playback_views_stub);

            // ViewStub.inflate removes the stub from the hierarchy, so a later lookup returns
            // null. The stub is also absent before inflateViews has loaded the main layout.
            if ( stub != null )
            {
                LinearLayout innerLayout = (LinearLayout)stub.inflate();
                transcriptText = (TextView)innerLayout.findViewById(R.id.transcriptedText);
                transcriptText.setOnTouchListener(playbackForm);
            }
        }
    }

    public final void inflateHelp()
    {
        // The transcript section is inflated first, so the help section is never shown without it.
        inflateTranscript();

        // stubText acts as the guard for this section. If the stub was found but its layout lacks
        // R.id.stubText, the field stays null, and the next call simply finds no stub.
        if (stubText == null) {
            ViewStub stub = (ViewStub)findViewById(R.id.playback_help_stub);

            if ( stub != null )
            {
                LinearLayout innerLayout = (LinearLayout)stub.inflate();
                freeTrialImage = (ImageView)innerLayout.findViewById(R.id.freeTrialImage);
                stubText = (TextView)innerLayout.findViewById(R.id.stubText);
            }
        }
    }


    // Inflates the learn more and subscribe buttons.
    public final void inflateButtons()
    {
        // The buttons section, like the help section, depends on the transcript being inflated
        // first.
        inflateTranscript();

        if (topSpacer == null)
        {
            ViewStub stub = (ViewStub)findViewById(R.id.playback_buttons_stub);

            if ( stub != null ) {
                LinearLayout innerLayout = (LinearLayout)stub.inflate();
                learnMoreButton = (Button)innerLayout.findViewById(R.id.voicetoTextLearnMore);
                learnMoreButton.setOnClickListener(playbackForm);
                subscribeButton = (Button)innerLayout.findViewById(R.id.voice_to_text_subscribeBtn);
                subscribeButton.setOnClickListener(playbackForm);
                // The spacer is looked up on the whole view rather than innerLayout. It is the
                // guard field for this method, so inflation counts as done only once it is found.
                topSpacer = (View)findViewById(R.id.subscribeBtn_top_spacer);
            }
        }
    }

    // Main views for the PlaybackView
    public final void inflateViews()
    {
        // messageInfoLayout is assigned partway through this block and acts as the flag that the
        // main layout has been inflated, which prevents a second copy from being attached.
        if (messageInfoLayout == null) {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            // Attaches the layout directly under this RelativeLayout, which is why the
            // findViewById calls below are made on this view.
            inflater.inflate(R.layout.vnotes_playback_form, this);

            // Fill out all common elements in the UI.
            playButton = (ImageButton) findViewById(R.id.playBtn);
            playButton.setOnClickListener(playbackForm);

            pauseButton = (ImageButton) findViewById(R.id.pauseBtn);
            pauseButton.setOnClickListener(playbackForm);

            speakerOnButton = (ImageButton) findViewById(R.id.speakerOnBtn);
            speakerOnButton.setOnClickListener(playbackForm);

            speakerOffButton = (ImageButton) findViewById(R.id.speakerOffBtn);
            speakerOffButton.setOnClickListener(playbackForm);

            seekBar = (SeekBar) findViewById(R.id.seekBar);
            seekBar.setOnSeekBarChangeListener(playbackForm);
            seekBar.setOnTouchListener(playbackForm);

            contactImage = (ImageView) findViewById(R.id.contactImage);

            nameText = (TextView) findViewById(R.id.nameText);
            senderAddressText = (TextView) findViewById(R.id.senderAddress);

            dateText = (TextView) findViewById(R.id.dateText);
            dividerImage = (ImageView) findViewById(R.id.divider_2);

            playTimeText = (TextView) findViewById(R.id.playTimeText);
            totalTimeText = (TextView) findViewById(R.id.totalTimeText);
            messageInfoLayout = (RelativeLayout) findViewById(R.id.messageInfo);
            scrollView = (ScrollView) findViewById(R.id.scroll);

            // The scroll view, seek bar and transcript all forward touches to the form, so it sees
            // drags on any of them.
            scrollView.setOnTouchListener(playbackForm);

            audioPlayerLayout = (RelativeLayout) findViewById(R.id.audioPlayerLayout);

            progressBarLayout = (RelativeLayout) findViewById(R.id.progressbarLayout);
            progressBarLayout.setSelected(true);
            progressBarLayout.setSelected(false);
       }
   }

}
