package com.dortavex.I_And_My_Shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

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

	private Graphics g;
	private MainCanvas menu;

	/** Starts the game and leaves the splash by a key once the prompt shows. */
	@Before
	public void toMenu() throws Exception {
		Emulator.start();
		g = Emulator.screen();
		SplashCanvas splash = (SplashCanvas) Emulator.shown(SplashCanvas.class);
		splash.keyPressed(-5);
		assertSame("a key before the prompt is ignored", splash, Emulator.shown(SplashCanvas.class));
		for (int i = 0; i < 11; i++) {
			splash.paint(g);
		}
		splash.keyPressed(-5);
		menu = IAndMyShadowMidlet.menuCanvas;
		assertSame(menu, Emulator.shown(MainCanvas.class));
	}

	private static int screenState(MainCanvas canvas) throws Exception {
		return ((Byte) Emulator.field(canvas, "screenState")).intValue();
	}

	private Particle item(int tag) {
		for (int i = 0; i < LevelLoader.spriteCount; i++) {
			if (LevelLoader.sprites[i].getUserData().getTag() == tag) {
				return LevelLoader.sprites[i];
			}
		}
		return null;
	}

	@Test
	public void menuSceneStepsAndTouchPicksAnItem() throws Exception {
		assertEquals("five items and the centre body", 6, LevelLoader.spriteCount);
		for (int i = 0; i < 20; i++) {
			LevelLoader.loader.update();
		}
		assertEquals("the item drops from y 137 onto its shelf", 145, item(1).getPosition().getY());
		menu.paint(g);
		menu.pointerPressed(item(3).getPosition().getX() + GameRenderer.offsetX,
				item(3).getPosition().getY() + GameRenderer.offsetY);
		assertEquals(3, MainCanvas.selectedItem);
		menu.paint(g);
		assertEquals("the about page", 3, screenState(menu));
	}

	@Test
	public void keysOpenHelpAndAboutAndBackReturns() throws Exception {
		menu.keyPressed(-4);
		menu.keyPressed(-5);
		assertEquals("the ad panel pass", 5, screenState(menu));
		menu.paint(g);
		assertEquals("help", 2, screenState(menu));
		menu.keyPressed(-7);
		assertEquals(0, screenState(menu));
		menu.keyPressed(-4);
		menu.keyPressed(-4);
		menu.keyPressed(-5);
		menu.paint(g);
		assertEquals("about", 3, screenState(menu));
		menu.pointerPressed(239, 319);
		assertEquals("the back image", 0, screenState(menu));
	}

	@Test
	public void soundTogglesTheStoredValue() {
		MainCanvas.selectedItem = 2;
		menu.keyPressed(-5);
		assertEquals("off", RecordStoreUtil.getValue("SOUND"));
		assertFalse(menu.isSoundOn());
		menu.keyPressed(-5);
		assertEquals("On", RecordStoreUtil.getValue("SOUND"));
		assertTrue(menu.isSoundOn());
		Emulator.restart();
		assertEquals("kept across starts", "On", RecordStoreUtil.getValue("SOUND"));
	}

	@Test
	public void levelGridLoadsTheSelectedLevel() throws Exception {
		menu.keyPressed(-5);
		assertTrue(MainCanvas.menuOpen);
		menu.keyPressed(-4);
		menu.keyPressed(-2);
		menu.keyPressed(-5);
		assertSame(ShadowGame.instance, Emulator.shown(ShadowGame.class));
		assertEquals("level 6", 6, ((Byte) Emulator.field(ShadowGame.class, "level")).intValue());
		assertEquals("ground, wall, home, figure", 4, LevelLoader.spriteCount);
	}

	@Test
	public void touchOnACellLoadsItsLevel() throws Exception {
		menu.keyPressed(-5);
		// width 240: five 48 px columns, 9 px apart, rows wrap after four cells
		menu.pointerPressed(9 + 57 + 20, 53 + 20);
		assertSame(ShadowGame.instance, Emulator.shown(ShadowGame.class));
		assertEquals(2, ((Byte) Emulator.field(ShadowGame.class, "level")).intValue());
	}

	@Test
	public void recordStoreUpdatesInPlace() {
		RecordStoreUtil.setValue("levelun", "3");
		RecordStoreUtil.setValue("levelun", "4");
		assertEquals("4", RecordStoreUtil.getValue("levelun"));
		assertEquals("a missing key", "", RecordStoreUtil.getValue("none"));
	}

	@Test
	public void ashaBackCommandReplacesTheBackButton() throws Exception {
		System.setProperty("microedition.platform", "Nokia Asha 501");
		try {
			Emulator.start();
			MainCanvas asha = IAndMyShadowMidlet.menuCanvas;
			asha.paint(g);
			asha.keyPressed(-4);
			asha.keyPressed(-5);
			asha.paint(g);
			asha.commandAction((javax.microedition.lcdui.Command) Emulator.field(asha, "backCommand"), asha);
			assertEquals(0, screenState(asha));
			assertNotSame(null, Emulator.field(ShadowGame.instance, "backCommand"));
		} finally {
			System.clearProperty("microedition.platform");
		}
	}
}
