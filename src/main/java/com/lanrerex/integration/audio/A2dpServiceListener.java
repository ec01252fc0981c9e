/*
 * Relays Bluetooth profile service events to the router: an A2DP connect stores the proxy in the
 * router's shared a2dp field, and a disconnect clears it.
 */
package com.lanrerex.integration.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;

final class A2dpServiceListener implements BluetoothProfile.ServiceListener {
    final AudioRouter router;

    A2dpServiceListener(AudioRouter router) {
        this.router = router;
    }

    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.A2DP) this.router.a2dp = (BluetoothA2dp) proxy;
        // This runs for every profile, not only A2DP, so any service change triggers an output
        // recheck.
        this.router.scheduleCheckOutput(false);
    }

    public final void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.A2DP) this.router.a2dp = null;
        this.router.scheduleCheckOutput(false);
    }
}
