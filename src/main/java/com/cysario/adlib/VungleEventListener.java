/*
 * Holds a reference to its ProxyVunglePub owner as a VunglePub.EventListener.
 */
package com.cysario.adlib;

import com.vungle.sdk.VunglePub;

final class VungleEventListener implements VunglePub.EventListener
{
	final ProxyVunglePub owner;
	VungleEventListener(ProxyVunglePub owner) {
		this.owner = owner;
	}
}
