package com.lanrerex.app.vnotes;

import java.util.ArrayList;

/**
 * Stores a title together with its entries and attachments.
 */
public final class ContactLookupResult
{
    protected String title;
    /**
     * Null until set.
     */
    protected ArrayList entries = null;
    protected ArrayList attachments = null;
}
