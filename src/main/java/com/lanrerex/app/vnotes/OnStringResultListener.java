package com.lanrerex.app.vnotes;

/**
 * Listener that receives a string result.
 */
public interface OnStringResultListener {
  /**
   * Receives the produced string. This interface sets no rule on null or empty values.
   */
  void onResult(String result);
}
