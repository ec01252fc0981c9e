/*
 * Token, word and confidence strings for one element read in mode 11.
 */
package com.lanrerex.response;

public final class WordToken {
  public String token = "";
  public String word = "";
  public String confidence = "";

  public WordToken() {
  }

}
