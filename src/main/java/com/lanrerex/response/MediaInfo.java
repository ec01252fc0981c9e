/*
 * Media type and URL pair, filled by XmlResponseHandler in mode 12.
 */
package com.lanrerex.response;

public final class MediaInfo {
  public String type = "";
  public String mediaUrl = "";

  public MediaInfo() {
  }
}
