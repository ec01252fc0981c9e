/*
 * Constructing it starts a BackgroundLoaderTask on a new thread with itself and the context, so
 * the caller returns at once. The context is assigned before the thread starts so the task can
 * read it.
 */
package com.cysario.adlib;

import android.content.Context;

final class BackgroundLoader
{
    String label;
    Context context;

    public BackgroundLoader(Context context) {
		this.context = context;
		// run the work on a separate thread so the caller is not blocked
		new Thread(new BackgroundLoaderTask(this, context)).start();
	}
}
