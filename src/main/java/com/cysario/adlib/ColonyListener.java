/*
 * Holds the ProxyAdColony it was created for and declares no callback methods of its own.
 */
package com.cysario.adlib;

import com.jirbo.adcolony.AdColonyAdListener;

final class ColonyListener implements AdColonyAdListener
{
	final ProxyAdColony colony;
	
	ColonyListener(final ProxyAdColony proxy)
	{
		this.colony = proxy;
	}
}
