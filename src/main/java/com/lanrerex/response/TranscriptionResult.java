/*
 * Transcription outcome that XmlResponseHandler fills in modes 5, 8 and 10; confidence starts at
 * -1 and the strings empty.
 */
package com.lanrerex.response;

public final class TranscriptionResult {
  public String text = "";
  public String language = "";
  public int confidence = -1;
  public String responseCode = "";
  public String errorCode = "";
  public String comment = "";
  public boolean processing = false;

  public TranscriptionResult() {
  }

  /**
   * Copies field by field: text and language get new String objects, with null staying null, while
   * the other strings are shared.
   */
  final TranscriptionResult copy() {
    final TranscriptionResult r;
    r = new TranscriptionResult();
    r.text = (text == null) ? null : new String(text);
    r.language = (language == null) ? null : new String(language);
    r.confidence = confidence;
    r.responseCode = responseCode;
    r.errorCode = errorCode;
    r.comment = comment;
    r.processing = processing;
    return (r);
  }

}
