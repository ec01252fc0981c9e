/*
 * Plays a video through the display controller, using the url, player flags and optional position
 * from the parameters.
 */
package com.amazon.device.ads;

import java.util.Map;

final class PlayVideoCommand extends MraidCommand {
	PlayVideoCommand(Map params, MraidView view) {
		super(params, view);
	}

	@Override
	final void execute() {
		String url = this.getString("url");

        Controller.PlayerProperties properties = new Controller.PlayerProperties();
        // The fourth flag is fixed to true rather than read from the parameters.
        properties.setProperties(this.getBoolean("audioMuted"), this.getBoolean("autoPlay"), this.getBoolean("controls"), true, this.getBoolean("loop"), this.getString("startStyle"), this.getString("stopStyle"));

		Integer[] array = this.getIntArray("position");

		// A first position value of -1 means no position is given
		Controller.Dimensions position;
		// Items map to y, x, width and height in that order, so "10,20,300,250" gives y 10 and x
		// 20; fewer than four items mean no position.
		if (array != null && array.length >= 4 && array[0] != -1) {
			position = new Controller.Dimensions();
			position.y = array[0];
			position.x = array[1];
			position.width = array[2];
			position.height = array[3];
		} else {
			position = null;
		}

        this.view.getDisplayController()
                .playVideo(url, position, properties);
	}
}
