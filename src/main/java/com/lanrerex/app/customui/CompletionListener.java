/*
 * Single no-argument callback for signalling that an operation has finished.
 */
package com.lanrerex.app.customui;

public abstract interface CompletionListener{
	public abstract void onDone();
}
