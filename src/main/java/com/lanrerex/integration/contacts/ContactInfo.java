/*
 * Mutable result holder: lookupContact resets found and then fills the name, label, URI, contact
 * id, match type and mapped address-type flags.
 */
package com.lanrerex.integration.contacts;

import android.net.Uri;

/**
 *
 * Result of a contact lookup
 * 
 */
public final class ContactInfo 
{
  public String displayName = null, label = null;
  public Uri uri = null;
  public long contactId = 0;
  public boolean found = false;
  public int matchType = 0;
  public int phoneType = 0; 
}
