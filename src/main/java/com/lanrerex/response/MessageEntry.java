/*
 * One parsed message record; its ints start at -1 and its strings empty until XmlResponseHandler
 * sets them.
 */
package com.lanrerex.response;

public final class MessageEntry {
  public String title = "";
  public int order = -1;
  public String label = "";
  public String status = "";
  public String detail = "";
  public int size = -1;
  public String url = "";

  public MessageEntry() {
  }
}
