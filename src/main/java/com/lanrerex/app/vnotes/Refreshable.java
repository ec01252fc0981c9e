/*
 * Contract with one method, refresh, taking no arguments and returning nothing.
 */
package com.lanrerex.app.vnotes;

public interface Refreshable {
	void refresh();
}
