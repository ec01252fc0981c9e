/*
 * Holds one mailbox's details. XmlResponseHandler fills label, value, typeCode and notes from
 * child elements, and extraCode, extraInfo and errorDescription from attributes; the defaults are
 * empty strings, -1 and false.
 */
package com.lanrerex.vtt;

/**
 * VttMailbox keeps track of a user's mailbox. Fields are:
 * <dl>
 * <dt>{@link #label}</dt>
 * <dt>{@link #value}</dt>
 * <dt>{@link #typeCode}</dt>
 * <dd>Mailbox type</dd>
 * <dt>{@link #extraCode}</dt>
 * <dt>{@link #extraInfo}</dt>
 * <dt>{@link #errorDescription}</dt>
 * <dt>{@link #enabled}</dt>
 * <dt>{@link #notes}</dt>
 * </dl>
 */
public final class VttMailbox
{
    public String label = "";
    public String value = "";
    public int typeCode = -1;
    public String extraCode = "";
    public String extraInfo = "";
    public String errorDescription = "";
    public boolean enabled = false;
    public String notes = "";
    
    /**
     * Returns a separate instance with the same values: label, value and notes get new String
     * objects, with null kept as null, and the other fields are assigned directly.
     */
    final VttMailbox copy()
    {
        final VttMailbox m = new VttMailbox();
        m.label = (null == label) ? null : new String(label);
        m.value = (null == value) ? null : new String(value);
        m.notes = (null == this.notes) ? null : new String(this.notes);
        m.typeCode = this.typeCode;
        m.extraCode = this.extraCode;
        m.extraInfo = this.extraInfo;
        m.errorDescription = this.errorDescription;
        m.enabled = this.enabled;
        return m;
    }
}
