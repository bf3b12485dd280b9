package com.dortavex.I_And_My_Shadow;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

/**
 * Runs the game in MicroEmulator, headless, with a 240x320 screen: the first start boots the
 * emulator, later ones build the MIDlet afresh in it, as a new start of the app does.
 */
public final class Emulator {

	/**
	 * Headless.main runs only once per JVM; every start after that reuses the emulator it set up.
	 */
	private static boolean booted;

	/** A start with an empty record store, on the splash, with no game loaded. */
	public static synchronized IAndMyShadowMidlet start() throws Exception {
		// The reset comes first so that the new start finds an empty record store and no loops
		// left from the earlier start.
		reset();
		return restart();
	}

	/** Ends the loops and the ads check of an earlier start and empties the record store. */
	public static void reset() throws InterruptedException {
		// The ads check of the earlier start must end before its record store is deleted and the
		// flags below are cleared.
		checked();
		try {
			RecordStore.deleteRecordStore("loveSMS_11");
		} catch (Exception e) {
		}
		// the loops of the screens of an earlier start end
		unnamed.ShadowGame.running = false;
		MainCanvas.running = false;
		try {
			// This gives loops that have just seen running go false 200 ms to leave, before the
			// flags they read are reset.
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		GameManager.resetGameLoaded();
		GameManager.onGamePaused();
		MainCanvas.menuOpen = false;
		MainCanvas.selectedItem = 0;
	}

	/** A start that keeps the record store. */
	public static synchronized IAndMyShadowMidlet restart() throws Exception {
		if (!booted) {
			booted = true;
			Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
					"--propertiesjad", "src/main/jad/IAndMyShadow.jad",
					"com.dortavex.I_And_My_Shadow.IAndMyShadowMidlet"});
		} else {
			// Arguments are evaluated left to right, so the display is read before the new MIDlet
			// is built; if building it replaces the display, started cancels the old one's
			// dispatcher.
			started(IAndMyShadowMidlet.display, new IAndMyShadowMidlet());
		}
		return IAndMyShadowMidlet.midlet;
	}

	/**
	 * Makes midlet, just built, current, as the emulator's own start does, so that the emulator
	 * paints its screens; the display of the earlier start paints and dispatches no more.
	 */
	public static void started(Display earlier, IAndMyShadowMidlet midlet) throws Exception {
		MIDletBridge.setCurrentMIDlet(midlet);
		// The old dispatcher is cancelled only when the new MIDlet came with a display of its own.
		if (earlier != IAndMyShadowMidlet.display) {
			((EventDispatcher) field(earlier, "eventDispatcher")).cancel();
		}
	}

	/** Waits for the ads check, which a start runs on a thread of its own, to end. */
	public static void checked() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The ads check runs on a thread whose class is nested in the MIDlet. Each join waits
			// at most 5 s, so a check that never ends cannot hold up the tests.
			if (t.getClass().getEnclosingClass() == IAndMyShadowMidlet.class) {
				t.join(5000);
			}
		}
	}

	/** How many live threads run the loop of screen's class, beside the one in its named field. */
	public static int otherLoops(Object screen, String thread) throws Exception {
		Object own = field(screen, thread);
		int count = 0;
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = e.getValue();
			// The screen's own thread is skipped. The break counts a thread once, even when run
			// shows up more than once in its stack.
			for (int i = 0; i < stack.length && e.getKey() != own; i++) {
				if (stack[i].getClassName().equals(screen.getClass().getName()) && stack[i].getMethodName().equals("run")) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	/**
	 * Hides screen behind another and shows it again, three times, as a system dialog does; true
	 * once no loop but the one in screen's named thread field is left.
	 */
	public static boolean hideAndShow(final Displayable screen, final String thread) throws Exception {
		for (int i = 0; i < 3; i++) {
			onEventThread(IAndMyShadowMidlet.display, "setCurrent", new Form(""));
			onEventThread(IAndMyShadowMidlet.display, "setCurrent", screen);
		}
		// This call runs after the queued setCurrent calls, so the screen is shown again before
		// the loops are counted.
		onEventThread(IAndMyShadowMidlet.display, "getCurrent");
		return until(new Condition() {
			public boolean holds() throws Exception {
				return otherLoops(screen, thread) == 0;
			}
		});
	}

	/** The value of a private field of o (a Class for a static one). */
	public static Object field(Object o, String name) throws Exception {
		// Only fields declared by the class itself are found, not inherited ones.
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
		// That is 40 tries 50 ms apart, about 2 s.
		for (int i = 0; i < 40 && !kind.isInstance(IAndMyShadowMidlet.display.getCurrent()); i++) {
			Thread.sleep(50);
		}
		return kind.isInstance(IAndMyShadowMidlet.display.getCurrent()) ? IAndMyShadowMidlet.display.getCurrent() : null;
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits up to ten seconds for done to hold, as the game's own loop steps and paints. */
	public static boolean until(Condition done) throws Exception {
		// That is 200 tries 50 ms apart, 10 s. The check after the loop lets a condition that
		// holds at the very end still count.
		for (int i = 0; i < 200 && !done.holds(); i++) {
			Thread.sleep(50);
		}
		return done.holds();
	}

	/**
	 * Calls the named method of target (a Class for a static one) on the emulator's event thread,
	 * after the screen changes queued so far, and returns its result. The host hands over keys,
	 * touches and commands there, so a screen that a handler shows is shown after it returns.
	 */
	public static Object onEventThread(final Object target, String name, final Object... args) throws Exception {
		Class c = target instanceof Class ? (Class) target : target.getClass();
		java.lang.reflect.Method m = null;
		// The match is by name and argument count only, searching from the class upward. A name
		// that no class declares ends in a NullPointerException once the walk passes Object.
		for (; m == null; c = c.getSuperclass()) {
			java.lang.reflect.Method[] declared = c.getDeclaredMethods();
			for (int i = 0; i < declared.length; i++) {
				if (declared[i].getName().equals(name) && declared[i].getParameterTypes().length == args.length) {
					m = declared[i];
				}
			}
		}
		m.setAccessible(true);
		final java.lang.reflect.Method call = m;
		final Object[] result = new Object[1];
		final Exception[] failure = new Exception[1];
		final CountDownLatch done = new CountDownLatch(1);
		IAndMyShadowMidlet.display.callSerially(new Runnable() {
			public void run() {
				try {
					// A static method is invoked with a null receiver.
					result[0] = call.invoke(target instanceof Class ? null : target, args);
				} catch (Exception e) {
					failure[0] = e;
				}
				done.countDown();
			}
		});
		// A queue that does not reach the call within 2 s fails the test instead of hanging it.
		if (!done.await(2, TimeUnit.SECONDS)) {
			throw new AssertionError("display queue stalled");
		}
		if (failure[0] != null) {
			// A failure inside the method arrives here wrapped in an InvocationTargetException.
			throw failure[0];
		}
		return result[0];
	}

	/** A screen to paint a canvas on. */
	public static Graphics screen() {
		// The image matches the 240x320 device the emulator boots.
		return Image.createImage(240, 320).getGraphics();
	}
}
