// Stand-in for the Facebook SDK's error reply (the SDK, a sign-in service, is not rebuilt): the
// "error" object of a Graph reply, with its numeric code.
package com.a.a;

public final class h extends RuntimeException {

    private final int code;

    public h(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
