/*
 * Declares an empty final class with no fields or methods.
 */
package com.lanrerex.vtt;

public final class VttPlaceholder
{
}
