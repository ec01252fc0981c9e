/*
 * Declares an empty final class with no fields or methods.
 */
package com.lanrerex.util;

public final class Reserved
{
}
