/*
 * Timer task that repaints the given SplashCanvas each time its Timer runs it.
 */
package com.dortavex.I_And_My_Shadow;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {

	private SplashCanvas canvas;

	public RepaintTask(SplashCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {

		canvas.repaint();
	}

}
