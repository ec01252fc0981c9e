/*
 * Wraps a PlacementType, and a() renders it as placementType: '<name>' with the name lowercased; a
 * null type makes a() throw.
 */
package com.amazon.device.ads;

final class PlacementTypeProperty extends cr {
    private final PlacementType placementType;

    PlacementTypeProperty(PlacementType placementType) {
        this.placementType = placementType;
    }

    @Override
    public final String a() {
        return "placementType: '" + placementType.toString().toLowerCase() + "'";
    }
}
