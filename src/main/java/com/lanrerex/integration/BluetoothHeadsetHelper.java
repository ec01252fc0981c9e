package com.lanrerex.integration;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.audio.AudioRouter;
import com.lanrerex.integration.diagnostics.DebugLog;

import java.lang.reflect.Method;

/**
 * <p>
 * Internal Bluetooth headset related tasks.
 * </p>
 */
public final class BluetoothHeadsetHelper
{
	// instance for bluetooth headset
	private BluetoothHeadset headset = null;

	// state querying
	private Method getStateMethod = null;
	private Method getStateForDeviceMethod = null;
	private Method getCurrentHeadsetMethod = null;
	private int stateConnected = 0;

	// voice output control
	private Method startVoiceOutputMethod = null;
	private Method stopVoiceOutputMethod = null;

	// head set closing
	private Method closeMethod = null;

	// audio mode related
	private static boolean audioModeLookupDone = false;
	private static Method audioModeMethod = null;
	private static Method startScoMethod = null;
	private static Method stopScoMethod = null;
	private static Object audioModeTarget = null;

	/**
	 * <p>
	 * Checks whether a method for querying the audio mode is available.
	 * </p>
	 * 
	 * @return <code>true</code> if the audio mode is available, otherwise
	 * <code>false</code>.
	 */
	public static boolean isAudioModeAvailable(AudioManager audioManager)
	{
		// The first call also runs the one-time lookup that fills the SCO start and stop methods.
		return findAudioModeMethod(audioManager) != null;
	}

	/**
	 * <p>
	 * Get the current audio mode.
	 * </p>
	 * 
	 * @return The current audio mode, or 0 if it can't be queried.
	 */
	public static int getAudioMode(AudioManager audioManager)
	{
		int audioMode = 0;

		try
		{
			final Method method = findAudioModeMethod(audioManager);

			if (null != method)
			{
				// A non-null target means the third lookup succeeded, so the getter is called on
				// that instance; otherwise the method is invoked statically.
				if (audioModeTarget != null)
				{
					// A null return from the reflected call fails the unboxing, lands in the catch
					// and leaves the mode at 0.
					audioMode = (Integer) method.invoke(audioModeTarget);
				}
				else
				{
					audioMode = (Integer) method.invoke(null);
				}

				DebugLog.logInfo(23, "AudioModeMethod returned " + audioMode); //$NON-NLS-1$
			}
		}
		catch (Exception ex)
		{
			DebugLog.logInfo(23, "AudioModeMethod returned " + ex.getMessage()); //$NON-NLS-1$
		}

		// return the state
		return audioMode;
	}

	/**
	 * <p>
	 * Starts the audio in SCO (Synchronous Connection-Oriented) mode. See
	 * Android SDK AudioManager class for details.
	 * </p>
	 * 
	 */
	public static void startSco(AudioManager audioManager)
	{
		try
		{
			// Stays null until findAudioModeMethod has run and found both SCO methods, so calling
			// this first does nothing.
			if (null != startScoMethod)
			{
				startScoMethod.invoke(audioManager);
			}
		}
		catch (Exception ex)
		{
			DebugLog.logInfo(23, ex.getMessage());
		}
	}

	/**
	 * <p>
	 * Stop the audio in SCO (Synchronous Connection-Oriented) mode. See Android
	 * SDK AudioManager class for details.
	 * </p>
	 * 
	 */
	public static void stopSco(AudioManager audioManager)
	{
		try
		{
			if (null != stopScoMethod)
			{
				stopScoMethod.invoke(audioManager);
			}
		}
		catch (Exception ex)
		{
			DebugLog.logInfo(23, ex.getMessage());
		}
	}

	/**
	 * <p>
	 * Get the AudioMode method.
	 * </p>
	 * 
	 * @return The function AudioMode or null in case it is not available.
	 */
	private static Method findAudioModeMethod(AudioManager audioManager)
	{
		// The lookup runs once per process; the result, including failure, is cached in the static
		// fields.
		if (!audioModeLookupDone)
		{
			// First approach
			try
			{
				audioModeMethod = Class.forName("com.sprint.hardware.bluetooth") //$NON-NLS-1$
						.getDeclaredMethod("audioMode", (Class<?>[]) null); //$NON-NLS-1$
			}
			catch (Exception ex)
			{
				DebugLog.logInfo(23, "AudioModeMethod returned " + ex.getMessage()); //$NON-NLS-1$

				audioModeMethod = null;
			}

			if (null == audioModeMethod)
			{
				// Second approach
				try
				{
					// Retries the same lookup with a different capitalisation of the class name.
					audioModeMethod = Class.forName("com.sprint.hardware.Bluetooth") //$NON-NLS-1$
							.getDeclaredMethod("audioMode", (Class<?>[]) null); //$NON-NLS-1$
				}
				catch (Exception ex)
				{
					DebugLog.logInfo(23, "AudioModeMethod returned " + ex.getMessage()); //$NON-NLS-1$

					audioModeMethod = null;
				}
			}

			// Third approach
			if (null == audioModeMethod)
			{
				try
				{
					// Try with a getter now
					audioModeTarget = Class.forName("com.sprint.hardware.Bluetooth") //$NON-NLS-1$
							.getConstructor(Context.class).newInstance(CM_App.getInstance().getApplicationContext());

					// The instance is kept in audioModeTarget so getAudioMode can invoke the
					// getter on it later.
					audioModeMethod = audioModeTarget.getClass().getDeclaredMethod("getAudioMode", (Class<?>[]) null); //$NON-NLS-1$
				}
				catch (Exception ex)
				{
					DebugLog.logInfo(23, "AudioModeMethod returned " + ex.getMessage()); //$NON-NLS-1$

					audioModeMethod = null;
					// Both are cleared together so getAudioMode never invokes a getter without its
					// target.
					audioModeTarget = null;
				}
			}

			// Determine if the bluetooth audio routing methods exist on this
			// android
			if (audioModeMethod != null)
			{
				DebugLog.logInfo(23, "Has AudioModeMethod"); //$NON-NLS-1$

				try
				{
					// SCO routing is looked up only when an audio mode method exists, so without
					// one startSco and stopSco never do anything.
					startScoMethod = audioManager.getClass().getDeclaredMethod("startBluetoothSco", (Class<?>[]) null); //$NON-NLS-1$
					stopScoMethod = audioManager.getClass().getDeclaredMethod("stopBluetoothSco", (Class<?>[]) null); //$NON-NLS-1$
				}
				catch (Exception ex)
				{

				}

				if (null != startScoMethod)
				{
					DebugLog.logInfo(23, "Has StartBluetoothScoMethod"); //$NON-NLS-1$
				}
				else
				{
					DebugLog.logInfo(23, "Dont have StartBluetoothScoMethod"); //$NON-NLS-1$
				}
				if (null != stopScoMethod)
				{
					DebugLog.logInfo(23, "Has StopBluetoothScoMethod"); //$NON-NLS-1$
				}
				else
				{
					DebugLog.logInfo(23, "Dont have StopBluetoothScoMethod"); //$NON-NLS-1$
				}

				// The SCO methods are kept only as a pair, so startSco is never usable without
				// stopSco.
				if (null == startScoMethod || null == stopScoMethod)
				{
					startScoMethod = null;
					stopScoMethod = null;
				}
			}
			else
			{
				DebugLog.logInfo(23, "Dont have AudioModeMethod"); //$NON-NLS-1$
			}

			// Set even when every approach failed, so later calls return null without repeating
			// the reflection.
			audioModeLookupDone = true;
		}

		return audioModeMethod;
	}

	/**
	 * <p>
	 * C'tor.
	 * </p>
	 * 
	 * <p>
	 * Issue all method lookups etc here.
	 * </p>
	 * 
	 */
	public BluetoothHeadsetHelper(AudioRouter router)
	{
		boolean supported = true;
		Class<?> deviceClass = null;

		// Determine bluetooth support
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			router.setRoutingMode(4);
		}
		else
		{
			try
			{
				// Look up the headset API via reflection
				final Class<?> headsetClass = Class.forName("android.bluetooth.BluetoothHeadset"); //$NON-NLS-1$
				final Class<?> listenerClass = Class.forName("android.bluetooth.BluetoothHeadset$ServiceListener"); //$NON-NLS-1$
				deviceClass = Class.forName("android.bluetooth.BluetoothDevice"); //$NON-NLS-1$

				this.startVoiceOutputMethod = BluetoothHeadset.class.getMethod("startVoiceOutput"); //$NON-NLS-1$
				this.stopVoiceOutputMethod = BluetoothHeadset.class.getMethod("stopVoiceOutput"); //$NON-NLS-1$
				this.closeMethod = BluetoothHeadset.class.getMethod("close"); //$NON-NLS-1$
				// The constant is read by reflection and later compared with the reflected
				// getState results.
				this.stateConnected = BluetoothHeadset.class.getField("STATE_CONNECTED").getInt(BluetoothHeadset.class); //$NON-NLS-1$

				final Method connectedMethod = listenerClass.getMethod("onServiceConnected"); //$NON-NLS-1$
				final Method disconnectedMethod = listenerClass.getMethod("onServiceDisconnected"); //$NON-NLS-1$

				// The bluetooth permission must be granted as well
				final PackageManager packageManager = CM_App.getInstance().getApplicationContext().getPackageManager();
				// Support also requires the BLUETOOTH permission to be granted to the named
				// package; a missing PackageManager counts as not permitted.
				final boolean permitted = packageManager != null
						&& packageManager.checkPermission("android.permission.BLUETOOTH", //$NON-NLS-1$
								"com.lanrerex.app.vnotes") == PackageManager.PERMISSION_GRANTED; //$NON-NLS-1$

				if (headsetClass == null || listenerClass == null || this.startVoiceOutputMethod == null
						|| this.stopVoiceOutputMethod == null || this.closeMethod == null || connectedMethod == null
						|| disconnectedMethod == null || !permitted)
				{
					supported = false;
				}
			}
			catch (Exception ex)
			{
				// Any failed lookup marks the headset API as unsupported and skips the state
				// method lookups.
				supported = false;
			}

			// Determine bluetooth state querying
			if (supported)
			{
				// Use Gingerbread state querying
				try
				{
					// Use the hidden methods for querying this
					getStateForDeviceMethod = BluetoothHeadset.class.getDeclaredMethod("getState", //$NON-NLS-1$
							(Class<?>[]) new Class<?>[] { deviceClass });

					// Mode 2 is set only after both the per-device getState and getCurrentHeadset
					// are found.
					getCurrentHeadsetMethod = BluetoothHeadset.class.getDeclaredMethod("getCurrentHeadset", //$NON-NLS-1$
							(Class<?>[]) null);

					// OK, we have Gingerbread state retrieving, so remember it
					router.setRoutingMode(2);

					DebugLog.logInfo(23, "CM_BluetoothHeadset::getState::getCurrentHeadset available for GB "); //$NON-NLS-1$
				}
				catch (Exception ex)
				{
					DebugLog.logInfo(23, "CM_BluetoothHeadset::getState failed to find for GB"); //$NON-NLS-1$
				}

				// Check for Froyo state querying, but only when GB methods are
				// not available
				if (router.getRoutingMode() != 2)
				{
					try
					{
						// Use the hidden methods for querying this
						getStateMethod = BluetoothHeadset.class.getDeclaredMethod("getState", (Class<?>[]) null); //$NON-NLS-1$

						// OK, we have Froyo state retrieving, so remember it
						router.setRoutingMode(1);

						DebugLog.logInfo(23, "CM_BluetoothHeadset::getState:: available for FROYO"); //$NON-NLS-1$
					}
					catch (Exception ex)
					{
						DebugLog.logInfo(23, "CM_BluetoothHeadset::getState failed to find for FROYO"); //$NON-NLS-1$
					}
				}
			}

			// fall back to SCO routing when no mode was found on SDK 8 and above
			if (router.getRoutingMode() == 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
			{
				router.setRoutingMode(3);
			}
		}
	}

	/**
	 * <p>
	 * Checks if the current device is connected via bluetooth.
	 * </p>
	 * 
	 * @return 4 if a headset is connected, 7 otherwise.
	 */
	public final int getHeadsetState()
	{
		// Without a headset from connect(), or in any mode other than 1 or 2, the result is always
		// 7.
		if (this.headset != null)
		{
			// Reads the mode from the AudioRouter singleton rather than from a router passed in.
			final int mode = AudioRouter.getInstance().getRoutingMode();
			if (mode == 2 && this.getStateForDeviceMethod != null)
			{
				try
				{
					if (this.getCurrentHeadsetMethod != null)
					{
						final BluetoothDevice device = (BluetoothDevice) this.getCurrentHeadsetMethod.invoke(this.headset);

						// With no current headset device the state is treated as not connected.
						if (device != null)
						{
							final int state = (Integer) this.getStateForDeviceMethod.invoke(this.headset, device);

							DebugLog.logInfo(23, "Bluetooth State " + state); //$NON-NLS-1$

							if (state == this.stateConnected)
							{
								return 4;
							}
						}
					}
				}
				catch (Exception ex)
				{
					DebugLog.logInfo(23, "getBluetoothState falied to execute"); //$NON-NLS-1$
				}
			}
			else if (mode == 1 && this.getStateMethod != null)
			{
				try
				{
					// Invoke the querying method
					final int state = (Integer) this.getStateMethod.invoke(this.headset);

					DebugLog.logInfo(23, "Bluetooth State " + state); //$NON-NLS-1$

					if (state == this.stateConnected)
					{
						return 4;
					}
				}
				catch (Exception ex)
				{
					DebugLog.logInfo(23, "getBluetoothState falied to execute"); //$NON-NLS-1$
				}
			}
		}

		return 7;
	}

	/**
	 * <p>
	 * Connects to the bluetooth headset.
	 * </p>
	 * 
	 * @param router
	 * The audio router, whose routing mode decides whether connecting is
	 * supported.
	 */
	public final void connect(AudioRouter router)
	{
		final int mode = router.getRoutingMode();

		// see which routing mode is currently active and check if we're able to
		// handle it
		if (mode == 1 || mode == 2)
		{
			try
			{
				// instantiate a new bluetooth headset object to start bluetooth
				// voice output
				final Class<?>[] paramTypes = new Class<?>[] {
						Context.class,
						Class.forName("android.bluetooth.BluetoothHeadset$ServiceListener") //$NON-NLS-1$
				};

				// Passes a null ServiceListener, so no service connection callbacks are received.
				BluetoothHeadset inst = (BluetoothHeadset) Class.forName("android.bluetooth.BluetoothHeadset") //$NON-NLS-1$
						.getConstructor(paramTypes).newInstance(CM_App.getInstance().getApplicationContext(), null);

				// On any failure headset keeps its previous value.
				this.headset = inst;
			}
			catch (Exception ex)
			{
				DebugLog.logInfo(23, "CM_BluetoothHeadset failed for type: " + mode); //$NON-NLS-1$
			}
		}
		else
		{
			DebugLog.logInfo(23, "CM_BluetoothHeadset failed for type: " + mode); //$NON-NLS-1$
		}
	}

	/**
	 * <p>
	 * Disconnects from the bluetooth headset.
	 * </p>
	 * 
	 * @param router
	 * The audio router, whose routing mode decides whether closing is
	 * supported.
	 */
	public final void disconnect(AudioRouter router)
	{
		DebugLog.logInfo(23, "CM_BluetoothHeadset::close"); //$NON-NLS-1$

		final int mode = router.getRoutingMode();

		if (mode == 1 || mode == 2)
		{
			// Close is attempted only for modes 1 and 2; in other modes headset is left untouched.
			if (this.closeMethod != null && headset != null)
			{
				try
				{
					this.closeMethod.invoke(headset);
				}
				catch (Exception ex)
				{
					DebugLog.logInfo(23, "Close falied to execute"); //$NON-NLS-1$
				}
			}
			else
			{
				DebugLog.logError(23, "Close not supported"); //$NON-NLS-1$
			}

			// Cleared even if close failed or was unavailable, so later output calls return false.
			headset = null;
		}
	}

	/**
	 * <p>
	 * Start the audio output over the BT headset
	 * </p>
	 * 
	 * @return
	 * <code>true</code> or <code>false</code>, depending on the success.
	 */
	public final boolean startVoiceOutput()
	{
		boolean result = false;

		// Returns false without logging when connect() has not produced a headset.
		if (headset != null)
		{
			DebugLog.logInfo(23, "CM_BluetoothHeadset::startVoiceOutput"); //$NON-NLS-1$

			if (this.startVoiceOutputMethod != null)
			{
				try
				{
					this.startVoiceOutputMethod.invoke(headset);

					result = true;
				}
				catch (Exception ex)
				{
					DebugLog.logInfo(23, "StartVoiceOutput falied to execute"); //$NON-NLS-1$
				}
			}
			else
			{
				DebugLog.logError(23, "StartVoiceOutput not supported"); //$NON-NLS-1$
			}
		}

		return result;
	}

	/**
	 * <p>
	 * Stops the audio over the BT headset.
	 * </p>
	 * 
	 * @return
	 * <code>true</code> or <code>false</code>, depending on the success.
	 */
	public final boolean stopVoiceOutput()
	{
		boolean result = false;

		if (headset != null)
		{
			DebugLog.logInfo(23, "CM_BluetoothHeadset::stopVoiceOutput"); //$NON-NLS-1$

			if (this.stopVoiceOutputMethod != null)
			{
				try
				{
					stopVoiceOutputMethod.invoke(headset);
					result = true;
				}
				catch (Exception ex)
				{
					DebugLog.logInfo(23, "StopVoiceOutput falied to execute"); //$NON-NLS-1$
				}
			}
			else
			{
				DebugLog.logError(23, "StopVoiceOutput not supported"); //$NON-NLS-1$
			}
		}

		return result;
	}

}
