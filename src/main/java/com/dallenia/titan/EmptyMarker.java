/*
 * Declares an empty, final, package-private class without fields or methods.
 */
package com.dallenia.titan;

final class EmptyMarker
{
}
