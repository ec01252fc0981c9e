package com.lanrerex.integration.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the router's headsetConnected flag (read in mode 3) in step with the adapter and its
 * connections, and asks the router to re-check its output on every change.
 */
final class BluetoothStateReceiver extends BroadcastReceiver {
    final AudioRouter router;

    BluetoothStateReceiver(AudioRouter router) {
        this.router = router;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            this.router.headsetConnected = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                BluetoothProfile.STATE_DISCONNECTED) == BluetoothProfile.STATE_CONNECTED;
        } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) != BluetoothAdapter.STATE_ON) {
            this.router.headsetConnected = false;
        }
        this.router.scheduleCheckOutput(false);
    }
}
