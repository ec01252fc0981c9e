/*
 * Abstract source of an HttpConnection, which each subclass supplies through openTransport.
 */
package com.lanrerex.auth;

public abstract class AuthProvider {


    public abstract HttpConnection openTransport();


}
