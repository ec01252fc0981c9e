package com.lanrerex.vnotes;

/**
 * Payload of the change events (3014661, 3014663, 3014665): one row of the changes table, handed
 * from the provider to the service's event loop.
 */
final class VnoteChangeEvent {
  long recordId;
  String operation;
  int vnoteId;
  int oldDirId;
  int oldStatus;
  int newDirId;
  int newStatus;
  String guid;
  int oldRate;
  int newRate;
}
