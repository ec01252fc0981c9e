package com.lanrerex.app.vnotes;

import android.net.Uri;

/**
 * One addressee of a note, as the recipient editors and lists hold it: the address, the contact
 * name it was matched to, and its type (1 a phone number, 2 an e-mail address, 0 neither).
 * VnoteUtils.createAddressInfo and createAddressInfoFromText make them.
 */
public final class Recipient
{
    private final String address;
    private final String name;
    private final int type;
    private final long contactId;
    private final Uri uri;

    Recipient(String address, String name, int type, long contactId, Uri uri)
    {
        this.address = address;
        this.name = name;
        this.type = type;
        this.contactId = contactId;
        this.uri = uri;
    }

    public final String getAddress()
    {
        return address;
    }

    public final String getMdn()
    {
        return address;
    }

    public final String getNumber()
    {
        return address;
    }

    public final String getName()
    {
        return name;
    }

    public final boolean hasName()
    {
        return name != null && name.length() > 0;
    }

    public final int getType()
    {
        return type;
    }

    public final int getContactId()
    {
        return (int) contactId;
    }

    public final Uri getUri()
    {
        return uri;
    }

    public final Uri getPhotoUri()
    {
        return uri;
    }

    /** "Name <address>" when a name is known, else the address alone. */
    public final String getDisplayText()
    {
        return hasName() ? name + " <" + address + ">" : address;
    }
}
