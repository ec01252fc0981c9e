/*
 * Receives Bluetooth profile proxy callbacks and keeps the shared AudioRouter field
 * bluetoothHeadset pointing at the headset proxy: set on connect, null on disconnect. Every
 * callback, whichever profile it is for, then asks the router to schedule an output check.
 */
package com.lanrerex.integration.audio;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

final class HeadsetServiceListener implements BluetoothProfile.ServiceListener {

	/**
	 * HeadsetServiceListener constructor
	 * 
	 * @param p_AudioRouter
	 *            The instance of the AudioRouter singleton
	 */
	HeadsetServiceListener(AudioRouter p_AudioRouter) {
		m_AudioRouter = p_AudioRouter;
	}

	/**
	 * @see android.bluetooth.BluetoothProfile.ServiceListener#onServiceConnected(int,
	 *      BluetoothProfile)
	 */
	public final void onServiceConnected(int p_Profile,
			BluetoothProfile p_BluetoothProfile) {
		if (p_Profile == BluetoothHeadset.HEADSET) {
			m_AudioRouter.bluetoothHeadset = (BluetoothHeadset) p_BluetoothProfile;
		}

		m_AudioRouter.scheduleCheckOutput(false);
	}

	/**
	 * @see android.bluetooth.BluetoothProfile.ServiceListener#onServiceDisconnected(int)
	 */
	public final void onServiceDisconnected(int profile) {
		if (profile == BluetoothHeadset.HEADSET) {
			// After the headset service goes away, readers of bluetoothHeadset see null rather
			// than the old proxy.
			m_AudioRouter.bluetoothHeadset = null;
		}

		m_AudioRouter.scheduleCheckOutput(false);

	}

	/**
	 * The instance of the AudioRouter singleton
	 */
	final AudioRouter m_AudioRouter;
}
