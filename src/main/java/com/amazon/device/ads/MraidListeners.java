package com.amazon.device.ads;

/**
 * Holds one optional listener of each kind; every field starts null until assigned.
 */
final class MraidListeners {
    MraidView.OnCloseListener closeListener;
    MraidView.OnCloseButtonStateChangeListener closeButtonStateChangeListener;
    MraidView.OnOpenListener openListener;
    MraidView.OnExpandListener expandListener;
    MraidView.OnFailureListener failureListener;
    MraidView.OnReadyListener readyListener;
    MraidView.OnSpecialUrlClickListener specialUrlClickListener;

    MraidListeners() {
    }
}
