package com.lanrerex.vtt;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Event used only for logging a resend attempt: client state, last operation and stored status.
 */
public final class ResponseEvent extends EventTask {

  public int state;
  public int operation;
  public int status;

  public ResponseEvent (int state, int operation, int status) {
    super ();

    type = 810962003;
    this.state = state;
    this.operation = operation;
    this.status = status;
  }

  @Override
  public final void process () {

    Logger.logDebug (49, "CM+VTR Retry " + state + ", op " + operation + " err " + status);
  }
}
