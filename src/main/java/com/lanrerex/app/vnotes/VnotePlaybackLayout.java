/*
 * Builds the voice-note playback screen as a RelativeLayout whose parts are added on demand.
 * inflateMainViews inflates the main form layout into this view, and the transcript, help and
 * button stubs are each inflated at most once by their own method, which caches the found child
 * views in the protected fields. The help and button methods inflate the transcript stub first, so
 * the transcript views always come before either. The form passed in serves as the Context and as
 * the click, touch and seek-bar listener of the inflated widgets. A presenter is created for the
 * layout and kept as its tag.
 */
package com.lanrerex.app.vnotes;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

public final class VnotePlaybackLayout extends RelativeLayout
{
    /**
     * This flag is read only when the transcript and help stubs are inflated, so changing it later
     * leaves views that are already inflated as they were.
     */
    protected boolean showTranscript;
    protected CM_VnotePlaybackForm form;

    public VnotePlaybackLayout(CM_VnotePlaybackForm form, boolean showTranscript)
    {
        super(form);

        this.form = form;
        this.showTranscript = showTranscript;

        VnotePlaybackPresenter presenter = new VnotePlaybackPresenter(this);

        // The presenter is kept only as this view's tag; the constructor holds no other reference
        // to it.
        this.setTag(presenter);
    }

    /**
     * True once the transcript views exist, or while their stub can still be found and
     * inflateTranscriptViews could still create them. An inflated ViewStub leaves the hierarchy,
     * so the field check covers the case after inflation.
     */
    public final boolean hasTranscriptViews()
    {
        ViewStub viewStub = (ViewStub) this.findViewById(R.id.playback_views_stub);

        return this.transcriptedText != null || viewStub != null;
    }

    public final void inflateTranscriptViews()
    {
        // The cached TextView marks the stub as done; if the stub is not found, the call does
        // nothing.
        if (this.transcriptedText == null)
        {
            ViewStub viewStub = (ViewStub) this.findViewById(R.id.playback_views_stub);
            if (viewStub != null)
            {
                LinearLayout layout = (LinearLayout) viewStub.inflate();

                this.transcriptedText = (TextView) layout.findViewById(R.id.transcriptedText);
                if (this.showTranscript)
                {
                    this.transcriptedText.setVisibility(View.VISIBLE);
                    // Touch handling on the transcript is attached only when the transcript is
                    // shown.
                    this.transcriptedText.setOnTouchListener(form);
                }
                else
                {
                    this.transcriptedText.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void inflateHelpViews()
    {
        // Transcript views are inflated first so the help views are always added after them.
        this.inflateTranscriptViews();

        if (this.stubText == null)
        {
            ViewStub helpStub = (ViewStub) this.findViewById(R.id.playback_help_stub);
            if (helpStub != null)
            {
                View helpView = helpStub.inflate();
                LinearLayout helpLayout = (LinearLayout) helpView;

                // freeTrialImage is only cached here; its visibility is left as the layout sets
                // it.
                this.freeTrialImage = (ImageView) helpLayout.findViewById(R.id.freeTrialImage);
                this.stubText = (TextView) helpLayout.findViewById(R.id.stubText);

                if (this.showTranscript)
                {
                    this.stubText.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.stubText.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void inflateButtonViews()
    {
        this.inflateTranscriptViews();

        // The guard uses the spacer, which is found in the whole layout rather than in the
        // inflated stub. If it stays null, a later call finds no stub because ViewStub.inflate
        // removes it, so nothing is inflated twice.
        if (this.subscribeTopSpacer == null)
        {
            ViewStub buttonStub = (ViewStub) this.findViewById(R.id.playback_buttons_stub);
            if (buttonStub != null)
            {
                View stubbedView = buttonStub.inflate();
                LinearLayout layout = (LinearLayout) stubbedView;

                this.learnMoreText = (TextView) layout.findViewById(R.id.voicetoTextLearnMore);
                this.learnMoreText.setOnClickListener(form);
                this.subscribeButtonText = (TextView) layout.findViewById(R.id.voice_to_text_subscribeBtn);
                // Turns off the system click sound for this label.
                this.subscribeButtonText.setSoundEffectsEnabled(false);
                // Rendered as an empty link so the label looks clickable
                this.subscribeButtonText.setText(Html.fromHtml("<a href=\"\">" + form.getString(R.string.button_subscribe_voicetotext_en) + "</a>"));
                this.subscribeButtonText.setOnClickListener(form);
                int subscribeSpacerId = R.id.subscribeBtn_top_spacer;
                this.subscribeTopSpacer = this.findViewById(subscribeSpacerId);
            }
        }
    }

    public final void inflateMainViews()
    {
        // messageInfoLayout marks the main layout as inflated, so repeat calls add nothing.
        if (this.messageInfoLayout == null)
        {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            // Passing this as root attaches the inflated children to this view, so the widgets
            // below are found through this.findViewById.
            inflater.inflate(R.layout.vnotes_playback_form, this);

            this.playButton = (ImageButton) this.findViewById(R.id.playBtn);
            this.playButton.setOnClickListener(form);
            this.pauseButton = (ImageButton) this.findViewById(R.id.pauseBtn);
            this.pauseButton.setOnClickListener(form);
            this.speakerOnButton = (ImageButton) this.findViewById(R.id.speakerOnBtn);
            this.speakerOnButton.setOnClickListener(form);
            this.speakerOffButton = (ImageButton) this.findViewById(R.id.speakerOffBtn);
            this.speakerOffButton.setOnClickListener(form);
            this.seekBar = (SeekBar) this.findViewById(R.id.seekBar);
            this.seekBar.setOnSeekBarChangeListener(form);
            this.seekBar.setOnTouchListener(form);

            this.contactImage = (ImageView) this.findViewById(R.id.contactImage);
            this.addContactImage = (ImageView) this.findViewById(R.id.addcontact_image);
            this.addContactDivider = this.findViewById(R.id.addcontact_divider);
            this.nameText = (TextView) this.findViewById(R.id.nameText);
            this.senderAddressText = (TextView) this.findViewById(R.id.senderAddress);
            this.dateText = (TextView) this.findViewById(R.id.dateText);
            this.playTimeText = (TextView) this.findViewById(R.id.playTimeText);
            this.messageInfoLayout = (RelativeLayout) this.findViewById(R.id.messageInfo);
            this.scrollView = (ScrollView) this.findViewById(R.id.scroll);
            this.scrollView.setOnTouchListener(form);

            this.audioPlayerLayout = (RelativeLayout) this.findViewById(R.id.audioPlayerLayout);
            this.progressbarLayout = (RelativeLayout) this.findViewById(R.id.progressbarLayout);

            // Selecting and then deselecting leaves the layout unselected while still putting it
            // through a selected-state change.
            progressbarLayout.setSelected(true);
            progressbarLayout.setSelected(false);
        }
    }

    public final boolean getShowTranscript()
    {
        return this.showTranscript;
    }

    /**
     * Each widget field stays null until the inflate method that finds it has run.
     */
    protected ImageButton playButton;
    protected ImageButton pauseButton;
    protected ImageButton speakerOnButton;
    protected ImageButton speakerOffButton;
    protected SeekBar seekBar;
    protected ImageView contactImage;
    protected ImageView addContactImage;
    protected View addContactDivider;
    protected TextView nameText;
    protected TextView senderAddressText;
    protected TextView dateText;
    protected TextView playTimeText;
    protected TextView transcriptedText;
    protected TextView stubText;
    protected TextView learnMoreText;
    protected TextView subscribeButtonText;
    protected ImageView freeTrialImage;
    protected RelativeLayout messageInfoLayout;
    protected RelativeLayout audioPlayerLayout;
    protected RelativeLayout progressbarLayout;
    protected ScrollView scrollView;
    protected View subscribeTopSpacer;

    /**
     * A field initializer creates this before the constructor body sets form. That works because
     * PlaybackCallbackImpl reads form only when a link is clicked.
     */
    OnLinkClickListener callback = new PlaybackCallbackImpl(this);
}
