/*
 * Closes the display controller on any close notice, ignoring the source view and the new state.
 */
package com.amazon.device.ads;

final class CloseListener implements MraidView.OnCloseListener {
	final MraidDisplayController controller;

	CloseListener(MraidDisplayController controller) {
		this.controller = controller;
	}

	@Override
	public final void onClose(MraidView view, MraidView.ViewState newViewState) {
        this.controller.close();
    }
}
