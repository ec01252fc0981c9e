/*
 * Holds one notice, filled by XmlResponseHandler and added to its notice list when its element
 * closes.
 */
package com.lanrerex.vtt;

/**
 * VttNotice is a class holding an account's notice.
 * 
 * <dl>
 * <dt>label</dt>
 * <dt>value</dt>
 * <dt>detail</dt>
 * </dl>
 */
public final class VttNotice
{
    public String label = "";
    public String value = "";
    public String detail = "";
}
