/*
 * Notification queue tied to one DmProvisioner: it takes its type and database id from the owner
 * and sets off the owner's retrieval when a high notification arrives.
 */
package com.lanrerex.dm;

import com.lanrerex.core.Clock;
import com.lanrerex.mms.NotificationQueue;

public final class NotifyHandler extends NotificationQueue {

  final DmProvisioner owner;

  protected NotifyHandler(DmProvisioner owner) {
    this.owner = owner;
  }

  public final void startSync() {
    loadOldest();
  }

  /**
   * Stores an ack stamped with Clock.now() and status 129, then advances only if retrieval is idle
   * in state 1.
   */
  @Override
  public final void handleHighNotification(String address) {
    if (owner.retrievalState != null) {
      owner.retrievalState.saveAck((int) Clock.now(), 129, address);
      if (1 == owner.state.getState()) {
        owner.advance();
      }
    }
  }

  @Override
  public final int getType() {
    return owner.getLogId();
  }

  @Override
  public final short getDbId() {
    return owner.getPort();
  }
}
