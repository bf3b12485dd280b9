/*
 * Shows a full-screen ad on a Canvas in one of two modes: before the main app starts, or when it
 * exits. The mode is kept in showAtStart. startAds or restart picks the mode, runs an AdLoader on
 * a new thread and makes this canvas current, and paint shows animated "Processing" text while
 * nothing has arrived. setItems either shows the received image with Click plus Skip or Exit, or
 * tells the launcher to start or exit the main app by mode; setIndex always does the latter. The
 * static helpers let classes in the package read and update the loading flag, retry count and
 * timeout.
 */
package obsatra;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.StateListener;
import unnamed.AdView;

public final class AdScreen extends Canvas implements StateListener, CommandListener {

    /**
     * Static, so the MIDlet from the last constructed screen is the one every instance uses,
     * including for platformRequest in commandAction.
     */
    private static MIDlet midlet;
    private String appName;
    private Font font;
    private Display display;
    /**
     * Stays true from construction or restart until setItems or setIndex runs; read through
     * isLoading.
     */
    private boolean loading = true;
    /**
     * Reset to zero by restart and advanced only through nextRetry.
     */
    private int retryCount = 0;
    private int timeoutMs = 300;
    private Image adImage = null;
    private Command skipCommand;
    private Command clickCommand;
    private Command exitCommand;
    /**
     * Number of dots drawn after the loading text; paint keeps it between 1 and 4.
     */
    private int dotCount = 1;
    private AdView adView = null;
    /**
     * Screen size is captured once in the constructor, and paint uses these copies rather than the
     * current canvas size.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * True for the start-up mode and false for the exit mode; it picks which commands appear and
     * which launcher call ends the screen.
     */
    private boolean showAtStart = true;
    /**
     * Empty until setItems stores the link of a received ad; Click passes it to platformRequest.
     */
    private String adUrl = "";
    private AdListener launcher;

    /**
     * The int and string go straight to AdView together with the screen size and this screen. Any
     * exception during setup is only printed, which leaves the fields after the failing step
     * unset.
     */
    public AdScreen(MIDlet mIDlet, int i, String s, AdListener launcher) {
        try {
            midlet = mIDlet;
            this.launcher = launcher;
            appName = midlet.getAppProperty("MIDlet-Name");
            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            screenWidth = getWidth();
            screenHeight = getHeight();
            display = Display.getDisplay(midlet);
            adView = new AdView(mIDlet, i, getWidth(), getHeight(), s, this);
            setTitle(appName);
        } catch (Exception exception) {
            System.out.println("Exception in GetFullScreenAdd " + exception);
        }
    }

    /**
     * Start-up mode builds fresh Click, Skip and Exit commands on every call, then starts loading
     * and shows this screen; errors are only printed.
     */
    public final void startAds() {
        try {
            showAtStart = true;
            clickCommand = new Command("Click", Command.OK, 1);
            skipCommand = new Command("Skip", Command.BACK, 2);
            exitCommand = new Command("Exit", Command.EXIT, 2);
            startLoader();
            display.setCurrent(this);
        } catch (Exception _ex) {
            System.out.println("Exception in showAtStart " + _ex);
        }
    }

    /**
     * Exit-time mode: clears the image so paint shows the "Processing" text again, and resets the
     * retry count before loading again. Commands that startAds made are kept, so the removes below
     * take the ones on screen.
     */
    public final void restart() {
        showAtStart = false;
        if (clickCommand == null) {
            clickCommand = new Command("Click", Command.OK, 1);
            exitCommand = new Command("Exit", Command.EXIT, 2);
            skipCommand = new Command("Skip", Command.BACK, 2);
        }
        retryCount = 0;
        removeCommand(clickCommand);
        removeCommand(skipCommand);
        loading = true;
        adImage = null;
        startLoader();
        display.setCurrent(this);
    }

    /**
     * Each call starts its own thread, so two calls run two loaders side by side.
     */
    private void startLoader() {
        (new Thread(new AdLoader(this))).start();
    }

    /**
     * Clears the screen to black, then draws the ad centred, or the loading text if no image has
     * arrived yet.
     */
    protected final void paint(Graphics g) {
        int j;
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        if (adImage != null) {
            g.drawImage(adImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            // "Processing" followed by one to four cycling dots
            g.drawString("Processing", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            // The dots start right of the centred word, half the width of "Processing  " past the
            // centre, so the first dot lands after the two trailing spaces. For example, a 100
            // pixel string on a 176 pixel screen puts the first dot at x 138.
            int i = screenWidth / 2 + font.stringWidth("Processing  ") / 2;
            for (j = 1; j <= dotCount; j++) {
                g.drawString(".", i, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                i += font.stringWidth(".");
            }
            // Advances once per paint, so the dots move only as often as repaints happen: 1, 2, 3,
            // 4, then back to 1.
            dotCount++;
            if (dotCount == 5) {
                dotCount = 1;
            }
        }
    }

    /**
     * Only a vector of more than two elements counts as an ad. Element 0 must be an Image and
     * element 1 a String, or the cast throws and the exception is only printed.
     */
    public final void setItems(Vector vector) {
        try {
            System.out.println("vector size " + vector);
            loading = false;
            if (vector != null && vector.size() > 2) {
                adImage = (Image) vector.elementAt(0);
                adUrl = (String) vector.elementAt(1);
                System.out.println("URL" + adUrl);
                repaint();
                // Every command is removed before the right pair is added, so repeat deliveries
                // never add duplicates; both modes make all three commands, as a host's
                // removeCommand may fail on null, and MIDP ignores absent ones.
                removeCommand(clickCommand);
                removeCommand(skipCommand);
                removeCommand(exitCommand);
                // At start the user may skip to the app; at exit the user leaves with Exit.
                if (showAtStart) {
                    addCommand(skipCommand);
                    addCommand(clickCommand);
                } else {
                    addCommand(clickCommand);
                    addCommand(exitCommand);
                }
                setCommandListener(this);
            } else if (showAtStart) {
                launcher.startMainApp();
            } else {
                launcher.ExisMainApp();
            }
        } catch (Exception exception) {
            System.out.println("Exception in adsReceived " + exception);
        }
    }

    /**
     * Ignores its argument and ends the ad screen in the current mode.
     */
    public final void setIndex(int i) {
        loading = false;
        if (showAtStart) {
            launcher.startMainApp();
        } else {
            launcher.ExisMainApp();
        }
    }

    /**
     * Commands are matched by identity with the fields, so only the objects this screen added are
     * recognised.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            launcher.ExisMainApp();
        } else if (command == clickCommand) {
            try {
                // If the platform cannot open the link, the trace is printed and the ad stays on
                // screen.
                midlet.platformRequest(adUrl);
            } catch (ConnectionNotFoundException connectionnotfoundexception) {
                connectionnotfoundexception.printStackTrace();
            }
        } else if (command == skipCommand) {
            launcher.startMainApp();
        }
    }

    static void refreshAd(AdScreen adscreen) {
        adscreen.adView.requestAd(true);
    }

    static boolean isLoading(AdScreen adscreen) {
        return adscreen.loading;
    }

    /**
     * Post-increment returns the count before adding one, so the first call after restart yields 0
     * and leaves the count at 1.
     */
    static int nextRetry(AdScreen adscreen) {
        return adscreen.retryCount++;
    }

    static int getRetryCount(AdScreen adscreen) {
        return adscreen.retryCount;
    }

    static int getTimeoutMs(AdScreen adscreen) {
        return adscreen.timeoutMs;
    }
}
