/*
 * Holds one pending contact, filled by XmlResponseHandler from the name, number and type children
 * of an item element.
 */
package com.lanrerex.vtt;

/**
 * VttContact keeps track of the name, number and type of a pending mailbox.
 * 
 * <dl>
 * <dt>name</dt>
 * <dt>number</dt>
 * <dt>type</dt>
 * </dl>
 */
public final class VttContact
{
    public String name = "";
    public String number = "";
    public String type = "";
}
