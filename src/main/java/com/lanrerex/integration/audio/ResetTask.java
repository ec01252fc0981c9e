/*
 * Runnable that calls AudioRouter.handleCloseTimer with its router when run.
 */
package com.lanrerex.integration.audio;

final class ResetTask implements Runnable {
	final AudioRouter _outer;
	ResetTask(AudioRouter outer){
		 _outer = outer;
	}
	@Override
	public final void run() {
		AudioRouter.handleCloseTimer(_outer);
	}
}
