/*
 * Pairs a ContactInfo with a boolean flag. getCount reports the contact's phoneType, or 0 when no
 * contact was given.
 */
package com.lanrerex.app.vnotes;

import com.lanrerex.integration.contacts.ContactInfo;

public final class VnoteWrapper
{

    public VnoteWrapper(ContactInfo contactinfo, boolean flag)
    {
        // These defaults are immediately overwritten by the constructor arguments.
        data = null;
        this.flag = false;
        data = contactinfo;
        this.flag = flag;
    }

    public final ContactInfo getData()
    {
        return data;
    }

    public final int getCount()
    {
        int i;
        if(data != null)
            i = data.phoneType;
        else
            i = 0;
        return i;
    }

    public final boolean isFlag()
    {
        return flag;
    }

    private boolean flag;
    private ContactInfo data;
}
