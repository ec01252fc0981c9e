package com.lanrerex.app.vnotes;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Message;

import com.lanrerex.integration.logging.Logger;

/**
 * Turns the screen off and on as the proximity sensor reports changes
 */
final class ProximityListener implements SensorEventListener
{
  // Owner
  final VnotePlayer player;

  /**
   * ctor
   * @param p wrapped player
   */
  ProximityListener(VnotePlayer p)
  {
    player = p;
  }


  // Sensor callbacks

  /**
   * This will detect the proximity of the user's face
   */
  @Override
  public final void onSensorChanged(SensorEvent event)
  {
    // Determine the sensor event we have received
    if (event.sensor.getType() == Sensor.TYPE_PROXIMITY)
    {
      // Determine whether this event represents a near or far proximity
      final float distance = event.values[0];
      // Near means a reading in [0, 5) that is also below the sensor's maximum range. For example,
      // with a maximum of 5.0, a value of 5.0 reads as far and 0.0 as near.
      final boolean nearScreen = distance >= 0 && distance < 5
          && distance < event.sensor.getMaximumRange();

      Logger.logInfo(6, "onSensorChanged="
          + nearScreen + " distance = " + distance);
      // Remove any pending turn off/on screen messages
      player.handler.removeMessages(3);

      // Now handle the appropriate screen state
      if (nearScreen)
      {
        // Check if we are already hiding the activity
        if (!player.hidingActivity)
        {
          // We are near the screen - turn the screen off
          Message msg = Message.obtain();
          msg.what = 3;
          msg.arg1 = 0;
          // Screen-off waits 100 ms. Each event first cancels the pending message, so a brief flip
          // is dropped.
          player.handler.sendMessageDelayed(msg, 100);
        }
        else
        {
          // Do nothing
          Logger.logDebug(6, "mHidingActivity ="
              + player.hidingActivity);
        }
      }
      else
      {
        // Check if we are already hiding the activity
        if (player.hidingActivity)
        {
          // We are far from the screen - turn the screen on
          Message msg = Message.obtain();
          msg.what = 3;
          msg.arg1 = 1;
          // Screen-on waits longer, 500 ms, and is only queued while the activity is hidden.
          player.handler.sendMessageDelayed(msg, 500);
        }
        else
        {
          // Do nothing
          Logger.logDebug(6, "mHidingActivity ="
              + player.hidingActivity);
        }
      }
    }
  }


  /**
   * Update sensor accuracy
   */
  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy)
  {
    // Check for an accuracy change
    if (sensor.getType() == Sensor.TYPE_PROXIMITY)
    {
      // Stored on the player. The screen logic here does not read it.
      player.accuracy = accuracy;
      Logger.logDebug(6, "mAccuracy ="
          + player.accuracy);
    }
  }
}
