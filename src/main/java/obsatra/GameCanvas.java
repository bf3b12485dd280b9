/*
 * Full-screen canvas that hands drawing, keys and touches to a GameLoader, built with this canvas
 * as both the target canvas and the listener.
 */
package obsatra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.dortavex.I_And_My_Shadow.IAndMyShadowMidlet;

public final class GameCanvas extends Canvas implements LoaderListener {
	private GameLoader game;
	private boolean inGame = true;

	public GameCanvas() {
		setFullScreenMode(true);

		game = GameLoader.create(IAndMyShadowMidlet.midlet, getWidth(), getHeight(), this,
				this, "RiBd/J2me/Game/NinjaFruitCutter");

	}

	protected final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());

		// Outside play, the loader's draw output is placed at the origin over the white
		// background.
		if (!inGame) {
			game.draw(g, 0, 0);
			return;
		}
		game.setActive(true);
		game.drawFrame(g);
	}

	protected final void keyPressed(int key) {
		switch (key) {
		// fire key
		case -5:
			if (!inGame) {
				inGame = true;
			}
		}
		// Every key reaches the loader and then queues a repaint; touches are forwarded without
		// one.
		game.handleKey(key);
		repaint();
	}

	protected final void pointerPressed(int x, int y) {
		game.pressAt(x, y);
	}

	public final void refresh(int refreshType) {
		repaint();
		// Forces the queued paint to finish before returning.
		serviceRepaints();
	}

	public final void onStop() {

	}
}
