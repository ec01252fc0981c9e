/*
 * Drives a video playback activity. The activity is handed in through a(Activity), which must come
 * before a(). a() then builds a RelativeLayout as the content view, reads player properties,
 * dimensions and a url from the intent extras, and sets up and starts an AdVideoPlayer inside that
 * layout. d() releases the player and finishes the activity, and b() and c() do nothing.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

class VideoPlayerActivityAdapter implements aq {
    private RelativeLayout layout;
    private AdVideoPlayer player;
    Activity activity;

    @Override
    public final void a() {
        // getExtras returns null when the intent carries no extras, and the getParcelable call
        // below would then throw.
        Bundle extras = this.activity.getIntent().getExtras();
        this.layout = new RelativeLayout(this.activity);
        this.layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.activity.setContentView(this.layout);
        Controller.PlayerProperties playerProperties = (Controller.PlayerProperties)extras.getParcelable("player_properties");
        Controller.Dimensions dimensions = (Controller.Dimensions)extras.getParcelable("player_dimensions");
        this.player = new AdVideoPlayer(this.activity);
        this.player.a(playerProperties, extras.getString("url"));
        RelativeLayout.LayoutParams videoParams;
        // Without dimensions, the video uses the same -1, -1 params as the layout plus one layout
        // rule; otherwise its size is the given width and height, placed through top and left
        // margins taken from y and x.
        if(dimensions == null) {
            videoParams = new RelativeLayout.LayoutParams(-1, -1);
            videoParams.addRule(13);
        } else {
            videoParams = new RelativeLayout.LayoutParams(dimensions.width, dimensions.height);
            videoParams.topMargin = dimensions.y;
            videoParams.leftMargin = dimensions.x;
        }

        this.player.a(videoParams);
        this.player.a(this.layout);
        this.player.a(new dt(this));
        this.player.a();
    }

    @Override
    public final void a(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void b() {
    }

    @Override
    public final void c() {
    }

    @Override
    public final void d() {
        // Releases the player before finishing; calling d() twice throws, because player is null by
        // then.
        this.player.b();
        this.player = null;
        this.activity.finish();
    }
}
