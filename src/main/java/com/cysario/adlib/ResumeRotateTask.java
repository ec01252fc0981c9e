/*
 * Runs after the 25 second delay that RotateAdTask posts for a closed view, and requests a new ad.
 */
package com.cysario.adlib;

final class ResumeRotateTask implements Runnable {

	final RotateAdTask rotateTask;

	ResumeRotateTask(RotateAdTask rotateTask) {
		this.rotateTask = rotateTask;
	}

	public final void run() {
		rotateTask.view.requestAd(true);
	}
}
