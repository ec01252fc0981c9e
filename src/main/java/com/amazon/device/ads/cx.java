package com.amazon.device.ads;

/**
 * Holds one optional listener of each kind; every field starts null until assigned.
 */
final class cx {
    MraidView.OnCloseListener b;
    MraidView.OnCloseButtonStateChangeListener e;
    MraidView.OnOpenListener f;
    MraidView.OnExpandListener a;
    MraidView.OnFailureListener d;
    MraidView.OnReadyListener c;
    MraidView.OnSpecialUrlClickListener g;

    cx() {
    }
}
