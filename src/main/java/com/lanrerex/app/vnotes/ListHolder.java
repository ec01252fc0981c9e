/*
 * Holder of a title and two untyped lists, both null until assigned.
 */
package com.lanrerex.app.vnotes;

import java.util.ArrayList;

public final class ListHolder
{
	protected String title;
	protected ArrayList items = null;
	protected ArrayList children = null;
}
