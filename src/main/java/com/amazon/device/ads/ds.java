package com.amazon.device.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Plays a video in the activity set by a(Activity), which must be called before a().
 */
class ds implements aq {
    private RelativeLayout a;
    private AdVideoPlayer b;
    Activity c;

    @Override
    public final void a() {
        // Extras must be present, or the parcelable lookups throw.
        Bundle extras = this.c.getIntent().getExtras();
        this.a = new RelativeLayout(this.c);
        // -1 is MATCH_PARENT, so the container fills the activity.
        this.a.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.c.setContentView(this.a);
        Controller.PlayerProperties playerProperties = (Controller.PlayerProperties)extras.getParcelable("player_properties");
        Controller.Dimensions dimensions = (Controller.Dimensions)extras.getParcelable("player_dimensions");
        this.b = new AdVideoPlayer(this.c);
        this.b.a(playerProperties, extras.getString("url"));
        RelativeLayout.LayoutParams videoParams;
        if(dimensions == null) {
            videoParams = new RelativeLayout.LayoutParams(-1, -1);
            // Without dimensions the video fills the parent and rule 13 centres it.
            videoParams.addRule(13);
        } else {
            videoParams = new RelativeLayout.LayoutParams(dimensions.width, dimensions.height);
            // With dimensions the video is placed at (x, y) with the given size.
            videoParams.topMargin = dimensions.y;
            videoParams.leftMargin = dimensions.x;
        }

        this.b.a(videoParams);
        this.b.a(this.a);
        this.b.a(new dt(this));
        this.b.a();
    }

    @Override
    public final void a(Activity activity) {
        this.c = activity;
    }

    @Override
    public final void b() {
    }

    @Override
    public final void c() {
    }

    @Override
    public final void d() {
        // Releases the player before finishing; calling d() twice throws, because b is null by
        // then.
        this.b.b();
        this.b = null;
        this.c.finish();
    }
}
