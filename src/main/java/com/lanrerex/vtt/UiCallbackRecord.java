package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging a callback to the attached UI.
 */
public final class UiCallbackRecord extends EventTask {

  public int handle;
  public long id;
  public long status;

  public UiCallbackRecord (int handle, long id, long status) {
    super ();

    type = 810962009;
    this.handle = handle;
    this.id = id;
    this.status = status;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTS ui cb( " + handle + ", " + id + ", " + status + " )");
  }
}
