package obsatra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements LoaderListener {
	private GameLoader game;
	private boolean inGame = true;

	/**
	 * The fire key sets inGame back to true; while it is false, paint draws the game at the origin
	 * without activating it.
	 */
	public GameCanvas() {
		setFullScreenMode(true);

		game = GameLoader.getInstance(SMMidlet.midlet, getWidth(), getHeight(), this,
				this, "RiBd/J2me/Game/NinjaFruitCutter");

	}

	protected final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());

		if (!inGame) {
			game.drawAt(g, 0, 0);
			return;
		}
		game.setActive(true);
		game.draw(g);
	}

	protected final void keyPressed(int key) {
		switch (key) {
		// fire key
		case -5:
			if (!inGame) {
				inGame = true;
			}
		}
		game.handleKeyPress(key);
		repaint();
	}

	protected final void pointerPressed(int x, int y) {
		game.handlePointerPress(x, y);
	}

	/**
	 * serviceRepaints makes the repaint happen before this returns.
	 */
	public final void refresh(int refreshType) {
		repaint();
		serviceRepaints();
	}

	public final void onStop() {

	}
}
