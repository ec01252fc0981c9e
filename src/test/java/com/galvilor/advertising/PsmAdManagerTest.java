package com.galvilor.advertising;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PsmAdManagerTest {
	@Test
	public void refreshIntervalIsNeverBelowThirtySeconds() {
		PsmAdManager manager = PsmAdManager.getInstance();
		P.set("AD_REFRESH_TIME", "10");
		assertEquals(30, manager.getRefreshInterval());
		P.set("AD_REFRESH_TIME", "45");
		assertEquals(45, manager.getRefreshInterval());
	}
}
