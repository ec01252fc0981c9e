package com.lanrerex.core;

import com.lanrerex.runtime.Validator;

/**
 * Receives the keys after a feature code matched by KeySequence; returning true ends the
 * sequence.
 */
public interface CodeHandler extends Validator {
}
