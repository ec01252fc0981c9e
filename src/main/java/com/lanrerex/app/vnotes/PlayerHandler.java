package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

/**
 * Handle messages
 */
final class PlayerHandler extends Handler
{
  // Owner
  final VnotePlayer player;

  /**
   * ctor
   * @param p wrapped player
   */
  PlayerHandler(VnotePlayer p)
  {
    player = p;
  }


  /**
   * Overwrite this to handle messages as per interface
   */
  @Override
  public final void handleMessage(Message msg)
  {
    // Codes posted by VnotePlayer and ProximityListener. For 3, arg1 equal to 1 turns the screen
    // on and any other value turns it off.
    switch (msg.what)
    {
      case 2:
        player.showErrorDialog(146);
        break;

      case 1:
        player.stopPlayer2();
        break;

      case 3:
        if (msg.arg1 == 1)
        {
          player.setScreenOn(true);
        }
        else
        {
          player.setScreenOn(false);
        }
        break;

        default:
          ;
    }
  }

}
