package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.dortavex.I_And_My_Shadow.Emulator;
import com.dortavex.I_And_My_Shadow.GameManager;
import com.dortavex.I_And_My_Shadow.IAndMyShadowMidlet;
import com.dortavex.I_And_My_Shadow.MainCanvas;
import com.dortavex.I_And_My_Shadow.SplashCanvas;

/**
 * Play on the game screen: the clock, walking, jumping, pause, level end, win and game over, with
 * the game's own loop stepping and painting while the test waits on its state.
 */
public class PlayTest {

	private ShadowGame game;

	@Before
	public void start() throws Exception {
		Emulator.start();
		// The flag is static and the test below sets it, so each test starts with it false.
		SplashCanvas.touched = false;
	}

	/** Opens a level from the menu's level grid and starts its clock. */
	private void play(int level) throws Exception {
		open(level);
		// A level waits for Ok (-5) before its clock runs.
		game.keyPressed(-5);
		assertTrue(GameManager.isGameStarted());
	}

	/** Opens a level from the menu's level grid; its clock waits for Ok. */
	private void open(int level) throws Exception {
		Emulator.onEventThread(GameManager.class, "showMenu");
		MainCanvas.selectedItem = 0;
		// Item 0 opens the level grid at cell 1, and each -4 steps one cell right, so level n
		// takes n - 1 steps.
		IAndMyShadowMidlet.menuCanvas.keyPressed(-5);
		for (int i = 1; i < level; i++) {
			IAndMyShadowMidlet.menuCanvas.keyPressed(-4);
		}
		Emulator.onEventThread(IAndMyShadowMidlet.menuCanvas, "keyPressed", Integer.valueOf(-5));
		game = (ShadowGame) Emulator.shown(ShadowGame.class);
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

	/** Pauses, lets eleven paints pass and resumes; returns the state before the resume. */
	private int pauseAndResume() throws Exception {
		game.keyPressed(-6);
		for (int i = 0; i < 11; i++) {
			// Paints run on the event thread. Eleven is one more than the ten after which a pause
			// hands over to its panel.
			Emulator.onEventThread(game, "paint", Emulator.screen());
		}
		// The state is read before the resume changes it.
		int paused = state();
		game.keyPressed(-5);
		return paused;
	}

	@Test
	public void walkingBothHomeLoadsTheNextLevel() throws Exception {
		play(1);
		// the level banner still hands over after a pause has
		pauseAndResume();
		// Right is held and never released, so both figures walk until they are home.
		game.keyPressed(-4);
		assertTrue("level 2, waiting for Ok", Emulator.until(new Emulator.Condition() {
			public boolean holds() throws Exception {
				// Once loaded, the next level waits for Ok with its clock stopped.
				return level() == 2 && state() == 0 && !GameManager.isGameStarted();
			}
		}));
		assertEquals("ground, low brick, home, figure", 4, LevelLoader.spriteCount);
	}

	@Test
	public void keysAndTouchButtonsWalkJumpAndPause() throws Exception {
		play(1);
		assertTrue("one game loop after the game is hidden and shown again", Emulator.hideAndShow(game, "gameThread"));
		SplashCanvas.touched = true;
		final Particle player = figure(LevelLoader.sprites, LevelLoader.spriteCount);
		final Particle shadow = figure(LevelHolder.sprites, LevelHolder.spriteCount);
		// The shadow world is mirrored, so a jump moves the shadow down while the player rises.
		final int y = player.getPosition().getY(), shadowY = shadow.getPosition().getY();
		game.keyPressed(-1);
		assertTrue("both jump, the shadow mirrored", Emulator.until(new Emulator.Condition() {
			public boolean holds() {
				return player.getPosition().getY() < y - 20 && shadow.getPosition().getY() > shadowY + 20;
			}
		}));
		game.keyReleased(-1);
		final int x = player.getPosition().getX();
		// A press at the middle of the right edge walks right.
		game.pointerPressed(239, 160);
		assertTrue("right", Emulator.until(new Emulator.Condition() {
			public boolean holds() {
				return player.getPosition().getX() > x + 30;
			}
		}));
		game.pointerReleased(239, 160);
		final int right = player.getPosition().getX(), shadowRight = shadow.getPosition().getX();
		game.keyPressed(-3);
		assertTrue("both left", Emulator.until(new Emulator.Condition() {
			public boolean holds() {
				return player.getPosition().getX() < right - 20 && shadow.getPosition().getX() < shadowRight - 20;
			}
		}));
		game.keyReleased(-3);
		// A press at the bottom-left corner pauses.
		game.pointerPressed(1, 319);
		assertEquals("paused", 2, state());
		assertFalse(GameManager.isGameStarted());
		game.keyPressed(-5);
		assertEquals(0, state());
		assertTrue(GameManager.isGameStarted());
		// a pause hands over to the panel after ten paints, the second one in a level too
		assertEquals("pause 1 handed over", 1, pauseAndResume());
		assertEquals("pause 2 handed over", 1, pauseAndResume());
	}

	@Test
	public void timeRunningOutShowsGameOverAndTryReplays() throws Exception {
		open(3);
		// one unit of 60 ticks left, set before the clock starts
		Emulator.setField(game, "timeLeft", Integer.valueOf(1));
		game.keyPressed(-5);
		assertTrue("game over", Emulator.until(new Emulator.Condition() {
			public boolean holds() throws Exception {
				return state() == 3;
			}
		}));
		// On game over, -6 replays the same level with its clock back at 15.
		game.keyPressed(-6);
		assertEquals("the level again", 3, level());
		assertEquals(0, state());
		assertEquals(15, ((Integer) Emulator.field(game, "timeLeft")).intValue());
	}

	@Test
	public void finishingLevel15ShowsTheWinScreen() throws Exception {
		open(15);
		// both figures are put into their homes before the clock starts
		for (int w = 0; w < 2; w++) {
			Particle[] bodies = w == 0 ? LevelLoader.sprites : LevelHolder.sprites;
			for (int i = 0; i < bodies.length; i++) {
				if (bodies[i].getUserData().getTag() == 1) {
					figure(bodies, bodies.length).getPosition().x = bodies[i].getPosition().x;
				}
			}
		}
		game.keyPressed(-5);
		assertTrue("win", Emulator.until(new Emulator.Condition() {
			public boolean holds() throws Exception {
				return state() == 4;
			}
		}));
		assertEquals(15, level());
	}

	@Test
	public void menuKeyGoesBackToTheMenu() throws Exception {
		play(1);
		// Sent on the event thread so that the menu is current when the call returns. The game is
		// unloaded and its loop flag cleared.
		Emulator.onEventThread(game, "keyPressed", Integer.valueOf(-7));
		assertSame(IAndMyShadowMidlet.menuCanvas, Emulator.shown(MainCanvas.class));
		assertFalse(GameManager.isGameLoaded());
		assertFalse(ShadowGame.running);
	}
}
