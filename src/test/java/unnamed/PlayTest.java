package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

import com.dortavex.I_And_My_Shadow.Emulator;
import com.dortavex.I_And_My_Shadow.GameManager;
import com.dortavex.I_And_My_Shadow.IAndMyShadowMidlet;
import com.dortavex.I_And_My_Shadow.MainCanvas;
import com.dortavex.I_And_My_Shadow.SplashCanvas;

/**
 * Play on the game screen: the clock, walking, pause, level end, win and game over, with the game
 * loop running and the test painting the screen as the display would.
 */
public class PlayTest {

	private Graphics g;
	private ShadowGame game;

	@Before
	public void start() throws Exception {
		Emulator.start();
		g = Emulator.screen();
		SplashCanvas.touched = false;
	}

	/** Opens a level from the menu's level grid and starts its clock. */
	private void play(int level) throws Exception {
		GameManager.showMenu();
		MainCanvas.selectedItem = 0;
		IAndMyShadowMidlet.menuCanvas.keyPressed(-5);
		for (int i = 1; i < level; i++) {
			IAndMyShadowMidlet.menuCanvas.keyPressed(-4);
		}
		IAndMyShadowMidlet.menuCanvas.keyPressed(-5);
		game = (ShadowGame) Emulator.shown(ShadowGame.class);
		game.keyPressed(-5);
		assertTrue(GameManager.isGameStarted());
	}

	private int state() throws Exception {
		return ((Byte) Emulator.field(game, "state")).intValue();
	}

	private int level() throws Exception {
		return ((Byte) Emulator.field(ShadowGame.class, "level")).intValue();
	}

	private Particle figure(Particle[] bodies, int count) {
		for (int i = 0; i < count; i++) {
			if (bodies[i].getUserData().getTag() == 2) {
				return bodies[i];
			}
		}
		return null;
	}

	/** Paints until done holds, or about ten seconds pass. */
	private boolean paintUntil(Condition done) throws Exception {
		for (int i = 0; i < 200 && !done.holds(); i++) {
			game.paint(g);
			Thread.sleep(50);
		}
		return done.holds();
	}

	private interface Condition {
		boolean holds() throws Exception;
	}

	@Test
	public void walkingBothHomeLoadsTheNextLevel() throws Exception {
		play(1);
		game.keyPressed(-4);
		assertTrue("level 2", paintUntil(new Condition() {
			public boolean holds() throws Exception {
				return level() == 2;
			}
		}));
		assertEquals("ground, low brick, home, figure", 4, LevelLoader.spriteCount);
		assertEquals("a new level waits for Ok", 0, state());
		assertFalse(GameManager.isGameStarted());
	}

	@Test
	public void touchButtonsWalkAndPause() throws Exception {
		play(1);
		SplashCanvas.touched = true;
		final Particle player = figure(LevelLoader.sprites, LevelLoader.spriteCount);
		final int x = player.getPosition().getX();
		game.pointerPressed(239, 160);
		assertTrue(paintUntil(new Condition() {
			public boolean holds() {
				return player.getPosition().getX() > x + 30;
			}
		}));
		game.pointerReleased(239, 160);
		game.pointerPressed(1, 319);
		assertEquals("paused", 2, state());
		assertFalse(GameManager.isGameStarted());
		game.keyPressed(-5);
		assertEquals(0, state());
		assertTrue(GameManager.isGameStarted());
	}

	@Test
	public void timeRunningOutShowsGameOverAndTryReplays() throws Exception {
		play(3);
		Emulator.setField(game, "timeLeft", Integer.valueOf(0));
		assertTrue("game over", paintUntil(new Condition() {
			public boolean holds() throws Exception {
				return state() == 3;
			}
		}));
		game.keyPressed(-6);
		assertEquals("the level again", 3, level());
		assertEquals(0, state());
		assertEquals(15, ((Integer) Emulator.field(game, "timeLeft")).intValue());
	}

	@Test
	public void finishingLevel15ShowsTheWinScreen() throws Exception {
		play(15);
		// both figures are put into their homes
		for (int w = 0; w < 2; w++) {
			Particle[] bodies = w == 0 ? LevelLoader.sprites : LevelHolder.sprites;
			for (int i = 0; i < bodies.length; i++) {
				if (bodies[i].getUserData().getTag() == 1) {
					figure(bodies, bodies.length).getPosition().x = bodies[i].getPosition().x;
				}
			}
		}
		assertTrue("win", paintUntil(new Condition() {
			public boolean holds() throws Exception {
				return state() == 4;
			}
		}));
		assertEquals(15, level());
	}

	@Test
	public void menuKeyGoesBackToTheMenu() throws Exception {
		play(1);
		game.keyPressed(-7);
		assertSame(IAndMyShadowMidlet.menuCanvas, Emulator.shown(MainCanvas.class));
		assertFalse(GameManager.isGameLoaded());
		assertFalse(ShadowGame.running);
	}
}
