package com.amazon.device.ads;

/**
 * Contributes the placement type as a lower-cased fragment, e.g. INLINE gives placementType:
 * 'inline'.
 */
final class cq extends cr {
    private final cz a;

    cq(cz placementType) {
        this.a = placementType;
    }

    @Override
    public final String a() {
        // Throws NullPointerException if the constructor was given null.
        return "placementType: '" + a.toString().toLowerCase() + "'";
    }
}
