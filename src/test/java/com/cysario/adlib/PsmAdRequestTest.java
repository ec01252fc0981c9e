package com.cysario.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

public class PsmAdRequestTest {
	@Test
	public void lastAdSizeWinsAndNullTargetsAreSkipped() {
		HashMap<String, String> targets = new HashMap<String, String>();
		targets.put("ADSIZES", "320x50, bad, 728x90");
		targets.put("zip", null);
		PsmAdRequest request = new PsmAdRequest(null, targets);
		assertEquals("728", request.adWidth);
		assertEquals("90", request.adHeight);
		assertEquals("ADSIZES:\"320x50, bad, 728x90\"", request.targeting);

		assertNull(new PsmAdRequest(null, new HashMap<String, String>()).targeting);
	}
}
