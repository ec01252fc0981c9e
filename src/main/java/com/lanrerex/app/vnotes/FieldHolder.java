/*
 * Plain holder of a field's hint, label and value strings.
 */
package com.lanrerex.app.vnotes;

public final class FieldHolder
{
	protected String hint;
	protected String label;
	protected String value;
}
