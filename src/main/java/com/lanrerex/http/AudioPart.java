package com.lanrerex.http;

/**
 * An audio file posted as a multipart form: name is the file name of the sound part, contentType
 * the text part ("greet" or "unavail"), data and length the sound bytes.
 */
public final class AudioPart {

  public String name;
  public String contentType;
  public byte[] data;
  public int length;
}
