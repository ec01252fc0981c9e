/*
 * Holds a byte buffer, an offset and a limit, with no methods.
 */
package com.lanrerex.auth;

public final class ReaderState {
   protected byte[]  buffer  = null;
   protected int     offset  = 0;
   protected int     limit   = 0;
}
