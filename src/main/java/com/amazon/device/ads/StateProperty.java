package com.amazon.device.ads;

/**
 * Contributes the view state as a lower-cased quoted fragment; a null state throws when a() runs.
 */
final class StateProperty extends cr {
    private final MraidView.ViewState state;

    private StateProperty(MraidView.ViewState state) {
        this.state = state;
    }

    public static StateProperty createWithViewState(MraidView.ViewState state) {
        return new StateProperty(state);
    }

    @Override
    public final String a() {
        return "state: '" + this.state.toString().toLowerCase() + "'";
    }
}
