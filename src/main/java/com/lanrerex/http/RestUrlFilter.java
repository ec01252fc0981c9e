/*
 * Validator that attach() registers with Notifier under key 7; it answers each handleCode call by
 * passing the string to RestService.handleRemoveUrl. owner is fixed at construction, while service
 * is set only by attach.
 */
package com.lanrerex.http;

import com.lanrerex.runtime.Notifier;
import com.lanrerex.runtime.Validator;

public final class RestUrlFilter implements Validator
{
    protected RestService service;
    final RestService owner;

    protected RestUrlFilter( RestService restservice )
    {
        owner = restservice;
    }

    public final void attach( RestService restService1 )
    {
        service = restService1;
        Notifier.getInstance();
        Notifier.registerHandler( this, 7 );
    }
    
    @Override
    public final boolean handleCode( String s )
    {
        return RestService.handleRemoveUrl( s );
    }
}
