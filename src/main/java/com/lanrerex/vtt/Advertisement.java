package com.lanrerex.vtt;

/**
 * One advertisement element of a server response: its id, type, text and the picture, video and
 * link it names.
 */
public final class Advertisement {
    public int id = -1;
    public String type = "";
    public String text = "";
    public String picture = "";
    public String video = "";
    public String url = "";
}
