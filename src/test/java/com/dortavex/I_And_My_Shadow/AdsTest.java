/*
 * Tests the MIDlet's ad check at start-up. Each test runs an HTTP server on a free local port and
 * points the JVM's HTTP proxy at it, so the app's requests land there. It then starts the emulated
 * MIDlet and checks the current screen and the stored CheckADD value. Commands are read through
 * reflection and polled, since they can reach a screen after it shows.
 */
package com.dortavex.I_And_My_Shadow;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import obsatra.AdScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import adserver.AdServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** The ads check against the stand-in server, reached through the JVM's HTTP proxy settings. */
public class AdsTest {

	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = AdServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Port 0 lets the system pick a free port, so the real one is read back from the bound
		// address.
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
		try {
			// Deleting the store gives each test a start with no stored answer; the exception when
			// no store exists is ignored.
			RecordStore.deleteRecordStore("loveSMS_11");
		} catch (Exception e) {
		}
	}

	/** The current screen once the display has applied the screen changes queued so far. */
	private static Displayable current() throws Exception {
		return (Displayable) Emulator.onEventThread(IAndMyShadowMidlet.display, "getCurrent");
	}

	/** MicroEmulator's package-private Displayable accessor, e.g. getCommands. */
	private static Object call(Displayable d, String name) throws Exception {
		Method m = Displayable.class.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(d);
	}

	/** Polls up to 2 s for the ad to put the labelled command, with a listener, on the screen. */
	private static Command command(Displayable d, String label) throws Exception {
		for (int i = 0; i < 40; i++) {
			// A command only counts once a listener is set, since the tests press commands through
			// that listener.
			Vector<?> commands = (Vector<?>) call(d, "getCommands");
			for (int j = 0; j < commands.size(); j++)
				if (label.equals(((Command) commands.elementAt(j)).getLabel())
						&& call(d, "getCommandListener") != null)
					return (Command) commands.elementAt(j);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + label + " command on " + d);
	}

	/** The labels of the commands on d. */
	private static String labels(Displayable d) throws Exception {
		Vector<?> commands = (Vector<?>) call(d, "getCommands");
		StringBuffer labels = new StringBuffer();
		for (int j = 0; j < commands.size(); j++)
			labels.append(((Command) commands.elementAt(j)).getLabel()).append(' ');
		return labels.toString();
	}

	/** A test-side server in place of the stand-in, answering value once answer opens. */
	private void serve(final String value, final CountDownLatch answer) throws IOException {
		server.stop(0);
		// The new server binds a new port, so proxyPort is set again only after it has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					// The handler waits at most 5 s, so a latch that is never counted down still
					// lets the request finish.
					answer.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				ex.getResponseHeaders().set("VservAppAdsEnabled", value);
				// A length of -1 sends the headers with no body; only the header carries the
				// answer.
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		server.start();
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@Test
	public void anAnswerOtherThanYesLeavesAdsOff() throws Exception {
		serve("No", new CountDownLatch(0));
		Emulator.start();
		Emulator.checked();
		assertTrue(current() instanceof SplashCanvas);
		// An answer other than Yes stores nothing under CheckADD.
		assertEquals("", RecordStoreUtil.getValue("CheckADD"));
	}

	@Test
	public void theSplashShowsWhileTheServerIsAsked() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		serve("Yes", answer);
		Emulator.start();
		assertTrue(current() instanceof SplashCanvas);
		// The splash was checked while the answer was held, which proves it shows during the
		// request.
		answer.countDown();
		Emulator.checked();
		assertTrue(current() instanceof AdScreen);
	}

	@Test
	public void startAdSkipsToSplashAndTheStoredYesKeepsTheAdPath() throws Exception {
		// This test keeps the server from setUp and expects its answer to lead to the ad screen.
		Emulator.start();
		Emulator.checked();
		Displayable start = current();
		assertTrue(start instanceof AdScreen);
		Command skip = command(start, "Skip");
		((CommandListener) call(start, "getCommandListener")).commandAction(skip, start);
		assertTrue(current() instanceof SplashCanvas);
		assertEquals("Yes", RecordStoreUtil.getValue("CheckADD"));
		// the start ad shown again in exit mode swaps its commands
		((AdScreen) start).restart();
		command(start, "Exit");
		assertEquals("Click Exit ", labels(start));

		// Stopping the server before the restart means the ad screen must come from the stored
		// Yes.
		server.stop(0);
		Emulator.restart();
		Displayable again = current();
		assertTrue(again instanceof AdScreen);
		IAndMyShadowMidlet.midlet.midpStop();
		// midpStop brings up an exit ad, which is a screen object apart from the start ad.
		Displayable exit = current();
		assertTrue(exit instanceof AdScreen && exit != again);
		command(exit, "Exit");
	}

	@Test
	public void noServerAndFreshStoreShowsTheSplash() throws Exception {
		// With no server and no stored answer, start-up falls back to the splash.
		server.stop(0);
		Emulator.start();
		Emulator.checked();
		assertTrue(current() instanceof SplashCanvas);
	}
}
