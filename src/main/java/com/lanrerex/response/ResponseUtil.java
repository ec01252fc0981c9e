/*
 * Declares a final class that has no fields or methods.
 */
package com.lanrerex.response;

public final class ResponseUtil {

  
}
