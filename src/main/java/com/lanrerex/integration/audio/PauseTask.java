/*
 * Runnable that passes its AudioRouter and force flag to AudioRouter.handleCheckTimer when run.
 */
package com.lanrerex.integration.audio;

final class PauseTask implements Runnable {
	final AudioRouter _outer;
	final boolean force;
	PauseTask(AudioRouter outer, boolean force){
		 _outer = outer;
		 this.force = force;
	}
	@Override
	public final void run() {
		AudioRouter.handleCheckTimer(_outer, force);
	}
}
