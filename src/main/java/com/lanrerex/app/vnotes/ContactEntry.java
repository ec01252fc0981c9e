package com.lanrerex.app.vnotes;

/**
 * Stores the sender, title and date of an entry.
 */
public final class ContactEntry
{
    /**
     * Fields are package visible with no accessors.
     */
    protected String sender;
    protected String title;
    protected String date;
}
