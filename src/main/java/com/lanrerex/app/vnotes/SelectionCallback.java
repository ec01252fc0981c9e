/*
 * Callback that receives the position of a selected item.
 */
package com.lanrerex.app.vnotes;

public interface SelectionCallback
{
	public void onSelected(int position);
}
