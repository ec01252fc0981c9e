// Stand-in for the Facebook SDK's sign-in error (the SDK, a sign-in service, is not rebuilt):
// a sign-in that could not reach the endpoint.
package com.a.a;

public final class d extends Exception {

    public d(String message) {
        super(message);
    }
}
