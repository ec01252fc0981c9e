/*
 * An empty final class that declares no fields and no methods.
 */
package com.lanrerex.mms;

public final class MmsHelper {
}
