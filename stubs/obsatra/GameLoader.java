// Stand-in for the ad kit's in-game panel: shows no banner and finishes at once.
package obsatra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameLoader {
	public static final int EVENT_FINISHED = 1;
	public static int selectedIndex;

	public static GameLoader create(MIDlet midlet, int width, int height, Canvas canvas,
			LoaderListener listener, String id) {
		return new GameLoader();
	}

	public void draw(Graphics g, int x, int y) {
	}

	/** False: the panel pass is finished. */
	public boolean drawFrame(Graphics g) {
		return false;
	}

	public void setActive(boolean active) {
	}

	public void setKeys(boolean up, boolean down) {
	}

	public void handleKey(int key) {
	}

	public void pressAt(int x, int y) {
	}

	public int getHudY() {
		return 0;
	}

	public int getBarHeight() {
		return 0;
	}

	public void setBackgroundColor(int color) {
	}
}
