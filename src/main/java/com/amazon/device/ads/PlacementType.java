package com.amazon.device.ads;

/**
 * Placement kinds; PlacementTypeProperty lower-cases these names into its output fragment.
 */
enum PlacementType {
    INLINE,
    INTERSTITIAL
}
