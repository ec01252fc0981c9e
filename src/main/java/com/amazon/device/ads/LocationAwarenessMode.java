/*
 * Three levels of location use: normal, truncated or disabled.
 */
package com.amazon.device.ads;

enum LocationAwarenessMode {
	LOCATION_AWARENESS_NORMAL, 
	LOCATION_AWARENESS_TRUNCATED, 
	LOCATION_AWARENESS_DISABLED;
}
