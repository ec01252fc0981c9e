/*
 * Error record passed to listeners for both networks; the code defaults to -1 and the message to
 * empty.
 */
package com.lanrerex.app.vnotes;

public final class TwitterError {
   protected int code = -1;
   protected String message = "";
}
