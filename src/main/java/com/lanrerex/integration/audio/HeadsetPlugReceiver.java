package com.lanrerex.integration.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Asks the router to re-check its output when a wired headset is plugged in or out; pulling the
 * headset out also pauses what is playing.
 */
final class HeadsetPlugReceiver extends BroadcastReceiver {
    final AudioRouter router;

    HeadsetPlugReceiver(AudioRouter router) {
        this.router = router;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.router.scheduleCheckOutput(intent.getIntExtra("state", 0) == 0);
    }
}
