package com.amazon.device.ads;

/**
 * Contributes the view state as a lower-cased quoted fragment; a null state throws when a() runs.
 */
final class cv extends cr {
    private final MraidView.ViewState a;

    private cv(MraidView.ViewState state) {
        this.a = state;
    }

    public static cv a(MraidView.ViewState state) {
        return new cv(state);
    }

    @Override
    public final String a() {
        return "state: '" + this.a.toString().toLowerCase() + "'";
    }
}
