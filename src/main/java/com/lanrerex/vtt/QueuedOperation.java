package com.lanrerex.vtt;

/**
 * Entry of the OperationQueue: the type of a queued client operation.
 */
public final class QueuedOperation {

  final VttRestClient owner;

  /**
   * Operation code that selects the request built in VttRestClient.executeOperation.
   */
  int type;

  protected QueuedOperation (VttRestClient client) {

    owner = client;
  }
}
