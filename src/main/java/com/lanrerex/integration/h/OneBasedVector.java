package com.lanrerex.integration.h;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public final class OneBasedVector extends Vector
{
    @Override
    public final void add( int index, Object obj )
    {
        super.add( index - 1, obj );
    }
    
    
    @Override
    public final boolean addAll( int index, Collection c )
    {
        return super.addAll( index - 1, c );
    }
    
    
    @Override
    public final Object get( int index )
    {
        return super.get( index - 1 );
    }
    
    
    @Override
    public final int indexOf( Object elem, int index )
    {
        int i = super.indexOf( elem, Math.max( index - 1, 0 ) );
        return i < 0 ? i : i + 1;
    }
    
    
    @Override
    public final Object remove( int index )
    {
        return super.remove( index - 1 );
    }
    
    
    @Override
    public final void removeElementAt( int index )
    {
        super.removeElementAt( index - 1 );
    }
    
    
    @Override
    protected final void removeRange( int fromIndex, int toIndex )
    {
        super.removeRange( fromIndex - 1, toIndex - 1 );
    }
    
    
    @Override
    public final Object set( int index, Object element )
    {
        return super.set( index - 1, element );
    }
    
    
    @Override
    public final void setElementAt( Object obj, int index )
    {
        super.setElementAt( obj, index - 1 );
    }
    
    
    @Override
    public final List subList( int fromIndex, int toIndex )
    {
        return super.subList( fromIndex - 1, toIndex - 1 );
    }
}
