/*
 * Empty final class with no fields or methods.
 */
package com.lanrerex.http;

public final class RestMarker
{
}
