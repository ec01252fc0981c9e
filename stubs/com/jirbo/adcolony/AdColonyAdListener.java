// Stand-in for the AdColony SDK's ad listener (com.jirbo.adcolony.AdColonyAdListener); the
// project's listener implements no callback of it.
package com.jirbo.adcolony;

public interface AdColonyAdListener {
}
