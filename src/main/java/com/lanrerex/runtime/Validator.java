/*
 * A handler for a Notifier code; returning true consumes the sequence.
 */
package com.lanrerex.runtime;

public interface Validator {
    boolean handleCode(String str);
}
