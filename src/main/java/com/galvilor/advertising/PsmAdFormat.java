package com.galvilor.advertising;

/**
 * Ad space formats accepted by PsmAdView.setAdSpaceFormat besides "XHTML".
 */
public final class PsmAdFormat {
	public static final String XML = "XML";
}
