/*
 * Binder subclass that adds no members of its own.
 */
package com.lanrerex.integration.app;

import android.os.Binder;

public final class LocalBinder extends Binder {
}
