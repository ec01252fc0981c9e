package com.amazon.device.ads;

/**
 * Placement kinds; cq lower-cases these names into its output fragment.
 */
enum cz {
    INLINE,
    INTERSTITIAL
}
