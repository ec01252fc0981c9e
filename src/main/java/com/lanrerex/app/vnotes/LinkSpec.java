package com.lanrerex.app.vnotes;

/**
 * LinkSpec - class for spanning text.
 *
 */

final class LinkSpec {

  /**
   * One match: url with its scheme applied, the schemes it was matched against, and [start, end)
   * offsets into the text, with end exclusive.
   */
  public String url;
  public String[] schemes;
  public int start;
  public int end;
}
