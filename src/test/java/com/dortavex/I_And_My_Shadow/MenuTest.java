/*
 * Drives the game's start, main menu, level grid and record store through the screens the MIDlet
 * builds in the headless emulator. Before each test, a start with an empty record store brings up
 * the splash. Eleven paints then let its prompt show, and a key sent on the event thread moves to
 * the menu canvas that the tests press and touch. The tests read private state such as
 * screenState, the grid's selected cell and the game's level by reflection. They wait on the
 * screens' own loops with Emulator.until instead of stepping them.
 */
package com.dortavex.I_And_My_Shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import unnamed.GameRenderer;
import unnamed.LevelLoader;
import unnamed.Particle;
import unnamed.ShadowGame;

/**
 * Start, menu, level grid and record store, through the screens the MIDlet builds.
 */
public class MenuTest {

	/**
	 * An off-screen 240x320 Graphics, the same size as the emulator's screen, for painting the
	 * splash by hand.
	 */
	private Graphics g;
	/**
	 * The menu canvas the MIDlet holds once the splash is left; the Asha test rereads it after its
	 * own start builds a new one.
	 */
	private MainCanvas menu;

	/** Starts the game and leaves the splash by a key once the prompt shows. */
	@Before
	public void toMenu() throws Exception {
		Emulator.start();
		g = Emulator.screen();
		SplashCanvas splash = (SplashCanvas) Emulator.shown(SplashCanvas.class);
		// Pressed before the splash has painted its prompt, so the splash must still be the
		// current screen afterwards.
		splash.keyPressed(-5);
		assertSame("a key before the prompt is ignored", splash, Emulator.shown(SplashCanvas.class));
		// Eleven paints bring the splash to its prompt, so the next key press is taken.
		for (int i = 0; i < 11; i++) {
			splash.paint(g);
		}
		// Sent on the event thread so that the menu the handler shows is already current when
		// shown polls for it.
		Emulator.onEventThread(splash, "keyPressed", Integer.valueOf(-5));
		menu = IAndMyShadowMidlet.menuCanvas;
		assertSame(menu, Emulator.shown(MainCanvas.class));
	}

	/**
	 * screenState is a private byte: the tests treat 0 as the menu, 2 as help and 3 as about.
	 */
	private static int screenState(MainCanvas canvas) throws Exception {
		return ((Byte) Emulator.field(canvas, "screenState")).intValue();
	}

	/**
	 * A linear scan of the bodies loaded for the menu scene; it returns null when no body has that
	 * tag.
	 */
	private Particle item(int tag) {
		for (int i = 0; i < LevelLoader.spriteCount; i++) {
			if (LevelLoader.sprites[i].getUserData().getTag() == tag) {
				return LevelLoader.sprites[i];
			}
		}
		return null;
	}

	/** Waits for the menu's own loop and paints to bring the screen to state. */
	private boolean reaches(final int state) throws Exception {
		// Polls every 50 ms for up to ten seconds and gives false if the menu never reaches the
		// state.
		return Emulator.until(new Emulator.Condition() {
			public boolean holds() throws Exception {
				return screenState(menu) == state;
			}
		});
	}

	@Test
	public void menuSceneStepsAndTouchPicksAnItem() throws Exception {
		// The menu is a physics scene loaded through LevelLoader, so its items are bodies that can
		// be found by tag.
		assertEquals("five items and the centre body", 6, LevelLoader.spriteCount);
		// After three hides and shows, the menu's own "thread" loop must be the only loop of its
		// class still running.
		assertTrue("one menu loop after the menu is hidden and shown again", Emulator.hideAndShow(menu, "thread"));
		assertTrue("the menu loop drops the item from y 137 onto its shelf at 145", Emulator.until(new Emulator.Condition() {
			public boolean holds() {
				return item(1).getPosition().getY() == 145;
			}
		}));
		// Screen coordinates are the item's world position plus the renderer's offset, so the
		// touch lands on item 3's centre.
		menu.pointerPressed(item(3).getPosition().getX() + GameRenderer.offsetX,
				item(3).getPosition().getY() + GameRenderer.offsetY);
		assertEquals(3, MainCanvas.selectedItem);
		assertTrue("the about page", reaches(3));
	}

	@Test
	public void keysOpenHelpAndAboutAndBackReturns() throws Exception {
		menu.keyPressed(-4);
		menu.keyPressed(-5);
		assertTrue("help, past the ad panel", reaches(2));
		menu.keyPressed(-7);
		assertEquals(0, screenState(menu));
		menu.keyPressed(-4);
		menu.keyPressed(-4);
		menu.keyPressed(-5);
		assertTrue("about", reaches(3));
		// A Graphics stub that records every string drawn, so the about page's text can be checked
		// without reading pixels.
		final Vector drawn = new Vector();
		menu.paint(new Graphics() {
			public void drawString(String text, int x, int y, int anchor) {
				drawn.addElement(text);
			}
		});
		assertTrue("the JAD's name on " + drawn, drawn.contains("I And My Shadow"));
		assertTrue("the JAD's version on " + drawn, drawn.contains("Version " + IAndMyShadowMidlet.midlet.getAppProperty("MIDlet-Version")));
		// On the about page, the bottom-right pixel of the 240x320 screen lies on the back image.
		menu.pointerPressed(239, 319);
		assertEquals("the back image", 0, screenState(menu));
	}

	/** Waits for the menu's own paints to show the named image of the scene as the Sound item. */
	private boolean soundIcon(final String image) throws Exception {
		// The scene is read once; the check compares identities, so it tests which Image object
		// sits in the Sound slot, index 2 of menuImages.
		final Object scene = Emulator.field(menu, "scene");
		return Emulator.until(new Emulator.Condition() {
			public boolean holds() throws Exception {
				return ((Object[]) Emulator.field(scene, "menuImages"))[2] == Emulator.field(scene, image);
			}
		});
	}

	@Test
	public void soundTogglesTheStoredValue() throws Exception {
		// Item 2 is Sound, and each -5 press flips the stored SOUND value between "off" and "On".
		MainCanvas.selectedItem = 2;
		menu.keyPressed(-5);
		assertEquals("off", RecordStoreUtil.getValue("SOUND"));
		assertFalse(menu.isSoundOn());
		assertTrue("sound off icon", soundIcon("helpImage"));
		menu.keyPressed(-5);
		assertEquals("On", RecordStoreUtil.getValue("SOUND"));
		assertTrue(menu.isSoundOn());
		assertTrue("sound on icon", soundIcon("soundOnImage"));
		// restart keeps the record store, unlike start, so the value must survive the new MIDlet.
		Emulator.restart();
		assertEquals("kept across starts", "On", RecordStoreUtil.getValue("SOUND"));
	}

	@Test
	public void levelGridLoadsTheSelectedLevel() throws Exception {
		menu.keyPressed(-5);
		assertTrue(MainCanvas.menuOpen);
		// rows of four: up from the first row wraps to 14, down where no cell is below to 1, right
		// from 15 to 1, left from 1 to 15
		int[] keys = {-1, -4, -4, -3, -1, -3, -2, -4, -2, -4, -4, -1, -1, -4, -4, -2};
		// The cells are counted from 1 but the grid's selected field counts from 0, hence cells[i]
		// - 1 in the check.
		int[] cells = {14, 15, 1, 15, 11, 10, 14, 15, 1, 2, 3, 14, 10, 11, 12, 1};
		for (int i = 0; i < keys.length; i++) {
			menu.keyPressed(keys[i]);
			assertEquals("cell after key " + i, cells[i] - 1, ((Integer) Emulator.field(Emulator.field(menu, "levelGrid"), "selected")).intValue());
		}
		// The loop ends on cell 1; -4 moves right to cell 2 and -2 moves down a row of four to
		// cell 6, which the assertions check as level 6.
		menu.keyPressed(-4);
		menu.keyPressed(-2);
		// Sent on the event thread so that the game screen the handler shows is current before
		// shown polls.
		Emulator.onEventThread(menu, "keyPressed", Integer.valueOf(-5));
		assertSame(ShadowGame.instance, Emulator.shown(ShadowGame.class));
		assertEquals("level 6", 6, ((Byte) Emulator.field(ShadowGame.class, "level")).intValue());
		assertEquals("ground, wall, home, figure", 4, LevelLoader.spriteCount);
	}

	@Test
	public void touchOnACellLoadsItsLevel() throws Exception {
		menu.keyPressed(-5);
		// width 240: five 48 px columns, 9 px apart, rows wrap after four cells
		Emulator.onEventThread(menu, "pointerPressed", Integer.valueOf(9 + 57 + 20), Integer.valueOf(53 + 20));
		assertSame(ShadowGame.instance, Emulator.shown(ShadowGame.class));
		// The touch at (86, 73) lies 20 px inside the second column, which starts at 9 + 57 = 66,
		// and 20 px inside the first row, so level 2 loads.
		assertEquals(2, ((Byte) Emulator.field(ShadowGame.class, "level")).intValue());
	}

	/**
	 * Opened without creating it, so this throws if the store is missing.
	 */
	private static int records() throws Exception {
		RecordStore store = RecordStore.openRecordStore("loveSMS_11", false);
		int count = store.getNumRecords();
		store.closeRecordStore();
		return count;
	}

	@Test
	public void recordStoreUpdatesInPlace() throws Exception {
		RecordStoreUtil.setValue("levelun", "3");
		int records = records();
		RecordStoreUtil.setValue("levelun", "4");
		assertEquals("4", RecordStoreUtil.getValue("levelun"));
		// Setting a key that already exists must rewrite its record instead of adding a new one.
		assertEquals("the record updated, none added", records, records());
		// A key that was never set reads back as an empty string, not null.
		assertEquals("a missing key", "", RecordStoreUtil.getValue("none"));
	}

	@Test
	public void ashaBackCommandReplacesTheBackButton() throws Exception {
		// Set before the new MIDlet is built, and cleared in finally so that later tests in the
		// shared emulator run without it.
		System.setProperty("microedition.platform", "Nokia Asha 501");
		try {
			Emulator.reset();
			final boolean[] quit = {false};
			// a start whose quit is seen here, not carried out in the emulator the tests share
			Emulator.started(IAndMyShadowMidlet.display, new IAndMyShadowMidlet() {
				protected void destroyApp(boolean unconditional) {
					quit[0] = true;
				}
			});
			// showMenu, run on the event thread, builds this start's menu canvas, so menu is
			// reread just after.
			Emulator.onEventThread(GameManager.class, "showMenu");
			menu = IAndMyShadowMidlet.menuCanvas;
			Command back = (Command) Emulator.field(menu, "backCommand");
			menu.keyPressed(-4);
			menu.keyPressed(-5);
			assertTrue("help", reaches(2));
			menu.commandAction(back, menu);
			assertEquals("back on help goes to the menu", 0, screenState(menu));
			assertFalse(quit[0]);
			menu.commandAction(back, menu);
			assertTrue("back on the menu quits", quit[0]);
			// Item 0 opens the level grid; the second -5 press, sent on the event thread, loads
			// the first level.
			MainCanvas.selectedItem = 0;
			menu.keyPressed(-5);
			Emulator.onEventThread(menu, "keyPressed", Integer.valueOf(-5));
			final ShadowGame game = (ShadowGame) Emulator.shown(ShadowGame.class);
			// Waits for the game screen to paint before its back command is sent.
			assertTrue("the game screen painted", Emulator.until(new Emulator.Condition() {
				public boolean holds() {
					return IAndMyShadowMidlet.currentCanvas == 2;
				}
			}));
			Emulator.onEventThread(game, "commandAction", Emulator.field(game, "backCommand"), game);
			assertSame("back on the game goes to the menu", menu, Emulator.shown(MainCanvas.class));
		} finally {
			System.clearProperty("microedition.platform");
		}
	}
}
