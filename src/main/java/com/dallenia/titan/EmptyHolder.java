/*
 * Declares a final, package-private class with no members at all.
 */
package com.dallenia.titan;

final class EmptyHolder 
{
}
