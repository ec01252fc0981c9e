/*
 * Declares an empty final class with no members.
 */
package com.lanrerex.app.vnotes;

public final class VnoteConstants {}
