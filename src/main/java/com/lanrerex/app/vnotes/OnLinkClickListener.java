package com.lanrerex.app.vnotes;

/**
 * OnLinkClickListener - interface. when you scan text, we create LinkSpans out of it.
 * user may have some special handling for those spans when clicked.
 *
 */
public interface OnLinkClickListener {

  /**
   * Called when a link is clicked.
   * @param schemes schemes of the link
   * @param url url
   * @param type the link mask the span was created for
   */
  void onLinkClick(String[] schemes, String url, int type);
}
