package com.dortavex.I_And_My_Shadow;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator, headless, with a 240x320 screen: the first start boots the
 * emulator, later ones build the MIDlet afresh in it, as a new start of the app does.
 */
public final class Emulator {

	private static boolean booted;

	/** A start with an empty record store, on the splash, with no game loaded. */
	public static synchronized IAndMyShadowMidlet start() {
		try {
			RecordStore.deleteRecordStore("loveSMS_11");
		} catch (Exception e) {
		}
		// the loops of the screens of an earlier start end
		unnamed.ShadowGame.running = false;
		MainCanvas.running = false;
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		GameManager.resetGameLoaded();
		GameManager.onGamePaused();
		MainCanvas.menuOpen = false;
		MainCanvas.selectedItem = 0;
		return restart();
	}

	/** A start that keeps the record store. */
	public static synchronized IAndMyShadowMidlet restart() {
		if (!booted) {
			booted = true;
			Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
					"--propertiesjad", "src/main/jad/IAndMyShadow.jad",
					"com.dortavex.I_And_My_Shadow.IAndMyShadowMidlet"});
		} else {
			new IAndMyShadowMidlet();
		}
		return IAndMyShadowMidlet.midlet;
	}

	/** The value of a private field of o (a Class for a static one). */
	public static Object field(Object o, String name) throws Exception {
		Class c = o instanceof Class ? (Class) o : o.getClass();
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	public static void setField(Object o, String name, Object value) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** The screen showing once the display has taken one of the given kind, or null. */
	public static Object shown(Class kind) throws InterruptedException {
		for (int i = 0; i < 40 && !kind.isInstance(IAndMyShadowMidlet.display.getCurrent()); i++) {
			Thread.sleep(50);
		}
		return kind.isInstance(IAndMyShadowMidlet.display.getCurrent()) ? IAndMyShadowMidlet.display.getCurrent() : null;
	}

	/** A screen to paint a canvas on. */
	public static Graphics screen() {
		return Image.createImage(240, 320).getGraphics();
	}
}
