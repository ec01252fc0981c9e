package com.lanrerex.vtt;

import java.util.Vector;

/**
 * Vector of queued client operations, added, found and removed by operation type.
 */
public final class OperationQueue extends Vector {

  final VttRestClient client;

  protected OperationQueue (VttRestClient vtt_client) {
    super ();

    client = vtt_client;
  }

  // Entries are added at the end and served from the front; callers check contains first.
  public final QueuedOperation add (int type) {

    QueuedOperation op = new QueuedOperation (client);
    op.type = type;
    addElement (op);
    return op;
  }

  public final boolean contains (int type) {

    for (int i = 0; i < size (); i++) {

      if (((QueuedOperation) elementAt (i)).type == type) {

        return true;
      }
    }
    return false;
  }

  public final void removeOperation (int type) {

    for (int i = 0; i < size (); i++) {

      if (((QueuedOperation) elementAt (i)).type == type) {

        removeElementAt (i);
        i--;
      }
    }
  }
}
