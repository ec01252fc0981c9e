/*
 * Pairs a provider name with its integer id, as listed in ContactsQuery.providerTable.
 */
package com.lanrerex.integration.contacts;

public final class ProviderEntry
{
  String name;
  int id;

  ProviderEntry(String n, int i)
  {
    name = n;
    id = i;
  }
}
