package com.lanrerex.dm;

/**
 * Information about a queued message, with cursor indicating the entry
 * to be sent.
 */
public final class SendCursor {
  // Message to be sent
  public RecordQueue message;
  // Index of the entry within the message
  public int index;
  // Index of the message in the journal list
  public short slot;

  /**
   * The owner is fixed at construction; message, index and slot are reset by BatchSender.setup.
   */
  protected SendCursor(BatchSender owner) {
    this.owner = owner;
  }

  final BatchSender owner;
}
