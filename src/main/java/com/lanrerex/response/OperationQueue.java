/*
 * Keeps an ordered list of QueuedOperation entries for one VttRestClient. Entries are created only
 * through createOperation, so each carries that client and is appended at the end. Callers can
 * test whether any entry has a given type or drop every entry of that type.
 */
package com.lanrerex.response;

import com.lanrerex.vtt.VttRestClient;

import java.util.Vector;

/**
 * Vector of queued client operations with lookup and removal by operation type.
 */
public final class OperationQueue extends Vector
{

    final VttRestClient client;

    public OperationQueue( VttRestClient _client )
    {
        super();
        client = _client;
    }

    public final QueuedOperation createOperation( int type )
    {
        QueuedOperation op = new QueuedOperation( client );
        op.type = type;
        this.add( op );
        return op;
    }

    public final boolean containsType( int type )
    {
        int length = this.size();
        for ( int i = 0; i < length; i++ )
        {
            QueuedOperation op = (QueuedOperation) this.get( i );
            if ( op.type == type )
            {
                return true;
            }
        }
        return false;
    }

    public final void removeType( int type )
    {
        int length = this.size();
        for ( int i = 0; i < length; i++ )
        {
            QueuedOperation op = (QueuedOperation) this.get( i );
            if ( op.type == type )
            {
                this.remove( i );
                // Stepping i and length back after a removal makes the loop revisit the slot the
                // next entry slid into, so adjacent matches such as types 4, 4 are both removed.
                i--;
                length--;
            }
        }
    }
}
