/*
 * Draws and drives the main menu: a scene from GameRenderer over a scaled background, plus a help
 * page, an about page and a panel screen, chosen by the byte screenState. Touch input is turned
 * into key codes: pointerPressed maps hits on scene sprites to -5 and hits on the back image to
 * -7, then passes them to keyPressed. Menu items 1 and 3 set screenState 5 and store a
 * pendingScreen. paint then runs the panel's drawFrame, and once it returns false, selectScreen
 * moves to the pending screen. A loop thread started in showNotify updates LevelLoader.loader and
 * repaints about every frameDelay ms while running is true and a scene is set.
 */
package com.dortavex.I_And_My_Shadow;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppUtils;
import unnamed.GameRenderer;
import unnamed.ImageScaler;
import unnamed.LevelLoader;
import unnamed.ShadowGame;

public final class MainCanvas extends Canvas implements Runnable,
		CommandListener, obsatra.LoaderListener {

	public static MainCanvas instance;
	/**
	 * Values handled here are 0 for the menu scene, 2 for the help text, 3 for the about page and
	 * 5 for the panel frame; key handling also tests for 1.
	 */
	private byte screenState = 0;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	/**
	 * Target milliseconds per loop pass in run; 50 ms gives about 20 frames per second.
	 */
	private int frameDelay = 50;
	private Thread thread;
	private int screenWidth, screenHeight, textTop, lineSpacing;
	private String[] introLines, helpLines;
	private GameRenderer scene;

	private Image background, backImage;
	/**
	 * Screen (2 or 3) that selectScreen opens once the panel frame finishes.
	 */
	private byte pendingScreen;
	private boolean soundOn;
	private obsatra.GameLoader menuPanel;
	private LevelSelector levelGrid;
	/**
	 * Focus on the about page, from 0 to 2; the value 1 draws the highlighted privacy image and
	 * lets fire open the policy.
	 */
	private int selectedOption;
	public static boolean running;
	private Image policyImage, policySelectedImage;
	public static boolean menuOpen;
	/**
	 * Highlighted menu entry from 0 to 5, moved by key codes -3 and -4 and set directly by touch.
	 */
	public static int selectedItem = 0;
	private Command backCommand;

	public MainCanvas(IAndMyShadowMidlet midlet) {
		MainCanvas.instance = this;
		setFullScreenMode(true);

		this.screenWidth = getWidth();
		this.screenHeight = getHeight();
		// One percent of the height, so a 320 px screen gets 3 px between lines.
		lineSpacing = screenHeight / 100;
		// On this device a BACK soft command replaces the drawn back image, and paint and
		// pointerPressed skip that image.
		if (IAndMyShadowMidlet.isNokiaAsha501()) {
			backCommand = new Command("BACK", Command.BACK, 1);
			addCommand(backCommand);
			setCommandListener(this);
		}
		// The width minus 20 leaves a 10 px margin on each side of centred text.
		introLines = AppUtils.wrapText(AppConstants.aboutText, font,
				screenWidth - 20);
		helpLines = AppUtils.wrapText(AppConstants.tipText, font, screenWidth - 20);
		// Sound counts as on unless the stored value equals "Off" ignoring case, so an empty value
		// means on.
		soundOn = !"Off".equalsIgnoreCase(RecordStoreUtil.getValue("SOUND"));
		// Places the help block a quarter of the free height down: with a height of 320, a 15 px
		// font and 10 lines, the result is (320-150)/4 = 42.
		textTop = (screenHeight - (font.getHeight() * helpLines.length)) / 4;
		menuPanel = obsatra.GameLoader.create(midlet, screenWidth, screenHeight, this, this, IAndMyShadowMidlet.
				isRFWP);
		menuPanel.setBackgroundColor(0x66cc);
		levelGrid = new LevelSelector(screenWidth, screenHeight, 15);
		// Any loading failure is only printed, and the images not yet loaded stay unset.
		try {
			background = Image.createImage("/res/game/bg.png");
			// Scaled to the full screen so paint can draw it at 0,0 with no tiling.
			background = ImageScaler.scale(background, screenWidth, screenHeight);
			backImage = Image.createImage("/res/game/back.png");
			policyImage = Image.createImage("/res/menu/privacyPolicy.png");
			policySelectedImage = Image
					.createImage("/res/menu/privacyPolicy_sel.png");

			// small screens get images scaled to a share of the screen size
			if (screenWidth < 240) {
				policySelectedImage = ImageScaler.scale(policySelectedImage, ImageScaler.percent(
						screenWidth, 65), ImageScaler.percent(screenHeight, 12));
				policyImage = ImageScaler
						.scale(policyImage, ImageScaler.percent(screenWidth, 65), ImageScaler.percent(
								screenHeight, 12));

				backImage = ImageScaler
						.scale(backImage, ImageScaler.percent(screenWidth, 20), ImageScaler.percent(screenHeight, 12));

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void paint(Graphics g) {
		// Marks the menu canvas as current; selectScreen and commandAction test this value, and 2
		// stands for the game screen.
		IAndMyShadowMidlet.currentCanvas = 1;
		if (screenState == 0) {
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(0x808080);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		g.setFont(font);
		g.setColor(0xffffff);
		if (menuOpen) {
			levelGrid.draw(g);
		}
		// On every screen except a bare 5, the panel is drawn but kept inactive; screen 5 drives
		// it through drawFrame instead.
		if (screenState != 5 || menuOpen) {
			menuPanel.draw(g, 0, 0);
			menuPanel.setActive(false);
		}
		if (screenState == 0 && !menuOpen) {
			// Exceptions from rendering are swallowed, including the case where no scene has been
			// set yet.
			try {
				scene.render(g);
			} catch (Exception e) {
			}
		} else if (screenState == 2) {
			drawTextPage(g, helpLines);

		} else if (screenState == 3) {
			// The about block starts two font lines above centre, and each row steps by font
			// height plus 5: at a height of 320 with a 15 px font, rows are at 130, 150, 170 and
			// 190, and the policy image is at 210.
			int y = screenHeight / 2 - (font.getHeight() << 1);
			g.drawString(AppUtils.appName, screenWidth / 2, y,
					Graphics.HCENTER | Graphics.TOP);
			g.drawString(AppUtils.version, screenWidth / 2, y
					+ font.getHeight() + 5,
					Graphics.HCENTER | Graphics.TOP);
			 g.drawString("Developed By", screenWidth/2,
			 y+2*(font.getHeight()+5),Graphics.HCENTER|Graphics.TOP);
			g.drawString(AppUtils.vendor, screenWidth / 2, y
					+ 3 * (font.getHeight() + 5), Graphics.HCENTER
					| Graphics.TOP);
			if (selectedOption == 1) {
				g.drawImage(policySelectedImage, screenWidth / 2, y
						+ (4 * (font.getHeight() + 5)), Graphics.HCENTER
						| Graphics.TOP);
			} else {
				g.drawImage(policyImage, screenWidth / 2, y
						+ (4 * (font.getHeight() + 5)), Graphics.HCENTER
						| Graphics.TOP);
			}
		} else if (screenState == 5) {
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			menuPanel.setActive(true);
			// A false result means the panel has finished, and its selectedIndex is handed to
			// selectScreen.
			boolean result = menuPanel.drawFrame(g);
			if (!result) {
				selectScreen(obsatra.GameLoader.selectedIndex);
			}

		}

		// The back image sits at the bottom right on the text screens and over an open level grid.
		if ((screenState != 0 && screenState != 5)
				|| menuOpen) {
			if (!IAndMyShadowMidlet.isNokiaAsha501()){
				g.drawImage(backImage, screenWidth, screenHeight, Graphics.RIGHT
						| Graphics.BOTTOM);
			}

			
		}
	}

	private void drawTextPage(Graphics g, String[] lines) {

		int y = textTop;
		// Each line is drawn lineSpacing below y, and y then advances by the font height plus
		// lineSpacing.
		for (byte i = 0; i < lines.length; i++) {
			g.drawString(lines[i], screenWidth / 2, y + lineSpacing,
					Graphics.HCENTER | Graphics.TOP);
			y += font.getHeight() + lineSpacing;
		}
	}

	public static void showGame() {
		// Loads the game screen only if no game is loaded yet.
		if (!GameManager.isGameLoaded()) {
			GameManager.showGameCanvas();
			ShadowGame.running = true;
		}
	}

	public void setScene(GameRenderer scene) {
		this.scene = scene;
	}

	/**
	 * A new loop thread starts each time the canvas is shown. hideNotify drops the reference, and
	 * the loop stops once it is no longer the canvas's thread, or when running is false or the
	 * scene is null.
	 */
	protected void showNotify() {
		thread = new Thread(this);
		thread.start();
	}

	protected void hideNotify() {
		thread = null;
	}

	public void run() {
		System.out.print("run");

		// The loop ends when the scene is cleared, when running turns false, or when hideNotify or
		// a newer showNotify replaces thread.
		while (scene != null && running && thread == Thread.currentThread()) {

			long startTime = System.currentTimeMillis();

			if (scene != null) {
				LevelLoader.loader.update();
			}
			repaint();
			long timeTaken = System.currentTimeMillis() - startTime;
			// Sleeps for the rest of the frame: 30 ms of work leaves 20 ms, and anything at or
			// over 50 ms leaves 0.
			long waitTime = frameDelay - timeTaken <= 0 ? 0 : frameDelay
					- timeTaken;
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	protected void pointerPressed(int x, int y) {
		// A sprite at x 100 with lastDistance 20 and offsetX 10 accepts taps with x strictly
		// between 90 and 130; y works the same way.
		if (screenState == 0 && !menuOpen) {

			// hit test against every menu body of the scene
			for (int i = 0; i < LevelLoader.spriteCount; i++) {

				// The box spans GameRenderer.lastDistance either side of the body centre, shifted by the scene
				// offset into screen coordinates.
				if (x > LevelLoader.sprites[i].getPosition().getX() - GameRenderer.lastDistance
						+ GameRenderer.offsetX
						&& x < LevelLoader.sprites[i].getPosition().getX() +  GameRenderer.lastDistance + GameRenderer.offsetX
						&& y > LevelLoader.sprites[i].getPosition().getY() - GameRenderer.lastDistance
								+ GameRenderer.offsetY
						&& y < LevelLoader.sprites[i].getPosition().getY() +  GameRenderer.lastDistance + GameRenderer.offsetY) {


					// Tags 0 to 5 become selectedItem followed by a simulated fire (-5). Only tag
					// 0 returns at once, so the level grid and panel never see that press, while
					// the other tags go on with the loop. Tag 5 is ignored on the Asha 501.
					if (LevelLoader.sprites[i].getUserData().getTag() == 0) {
						MainCanvas.selectedItem = 0;
						keyPressed(-5);

						return;
					} else if (LevelLoader.sprites[i].getUserData().getTag() == 1) {
						MainCanvas.selectedItem = 1;

						keyPressed(-5);
					} else if (LevelLoader.sprites[i].getUserData().getTag() == 2) {
						MainCanvas.selectedItem = 2;

						keyPressed(-5);
					} else if (LevelLoader.sprites[i].getUserData().getTag() == 3) {
						MainCanvas.selectedItem = 3;

						keyPressed(-5);
					} else if (LevelLoader.sprites[i].getUserData().getTag() == 4) {
						MainCanvas.selectedItem = 4;

						keyPressed(-5);
					} else if (LevelLoader.sprites[i].getUserData().getTag() == 5&&!IAndMyShadowMidlet.isNokiaAsha501()) {
						MainCanvas.selectedItem = 5;

						keyPressed(-5);
					}

				}

			}
		}
		else if ((screenState != 0 || menuOpen)) {	

				// A tap in the back image's bottom-right rectangle acts as the back key.
				if (x>screenWidth-backImage.getWidth() && y >screenHeight-backImage.getHeight()&&!IAndMyShadowMidlet.isNokiaAsha501()) {
					keyPressed(-7);
					return;
				}
		}
		// The hit box uses the same y that paint uses for the policy image.
		if (screenState == 3
				&& x > screenWidth / 2 - (policyImage.getWidth() / 2)
				&& x < screenWidth / 2 + (policyImage.getWidth() / 2)
				&& y > screenHeight / 2 - (font.getHeight() << 1)
						+ (4 * (font.getHeight() + 5))
				&& y < screenHeight
						/ 2
						- (font.getHeight() << 1)
						+ (4 * (font.getHeight() + 5))
						+ (policyImage.getHeight()))
		{
			IAndMyShadowMidlet.midlet
					.iOpenUrl(AppConstants.privacyUrl);
		}

		// The level grid, when open, and the panel receive every press after the checks above.
		if (menuOpen)
		{
			levelGrid.selectAt(x, y);
		}
		menuPanel.pressAt(x, y);
	}

	public void keyPressed(int k) {
		switch (k) {
		case -3:
			if (screenState == 0 && !menuOpen) {
				if (selectedItem > 0) {
					selectedItem--;
				}
			}

			break;
		case -4:
			if (screenState == 0 && !menuOpen) {
				if (selectedItem < 5) {
					selectedItem++;
				}
			}

			break;
		case -7:
			// Back returns to the menu from any other screen; on the Asha 501 an open grid on the
			// menu screen is not closed by -7.
			if (screenState != 0 || (menuOpen&&!IAndMyShadowMidlet.isNokiaAsha501())) {
				screenState = 0;
				menuOpen = false;
			}
			break;
		case -5:
			if (screenState == 0) {
				// Opening the grid returns early, so this fire key skips the grid and panel key
				// handling and the repaint below.
				if (selectedItem == 0 && !menuOpen) {
					menuOpen = true;
					return;
				} else if (selectedItem == 1) {
					screenState = 5;
					pendingScreen = 2;

				} else if (selectedItem == 2) {
					String result = RecordStoreUtil.getValue("SOUND");
					// An empty stored value becomes "off"; after that, Off toggles to On and On to
					// Off, and soundOn is re-read from the store.
					if (result.length() == 0) {
						RecordStoreUtil.setValue("SOUND", "off");
					} else {
						if (result.equalsIgnoreCase("Off")) {
							RecordStoreUtil.setValue("SOUND", "On");

						} else if (result.equalsIgnoreCase("On")) {
							RecordStoreUtil.setValue("SOUND", "Off");
						}
					}
					if (RecordStoreUtil.getValue("SOUND").equalsIgnoreCase(
							"Off")) {
						soundOn = false;
					} else {
						soundOn = true;
					}
				} else if (selectedItem == 3) {

					screenState = 5;
					pendingScreen = 3;
				} else if (selectedItem == 4) {
					IAndMyShadowMidlet.midlet.midpStop();
				}
			} else if (screenState == 3 && selectedOption == 1) {
				IAndMyShadowMidlet.midlet.iOpenUrl(AppConstants.privacyUrl);
			}

			break;
		case -2:
			if (screenState == 1 || screenState == 2 || screenState == 0
					|| menuOpen) {
				menuPanel.setKeys(false, true);

			} else if (screenState == 3) {
				// On the about page, selectedOption 0 calls setKeys(false, true) and 2 calls
				// setKeys(true, false); values in between clear both.
				if (selectedOption > 0) {
					selectedOption--;
					if (selectedOption == 0) {
						menuPanel.setKeys(false, true);

					} else {
						menuPanel.setKeys(false, false);
					}

				}
			}

			break;
		case -1:
			if (screenState == 1 || screenState == 2 || screenState == 0
					|| menuOpen) {
				menuPanel.setKeys(true, false);
			} else if (screenState == 3) {
				if (selectedOption < 2) {
					selectedOption++;
					if (selectedOption == 2) {
						menuPanel.setKeys(true, false);
					} else {
						menuPanel.setKeys(false, false);
					}
				}
			}
			break;
		default:
			break;
		}

		// Whatever the switch did, the open grid and the panel both see the key before the
		// repaint.
		if (MainCanvas.menuOpen)
		{
			levelGrid.handleKey(k);
		}
		menuPanel.handleKey(k);
		repaint();
	}

	public void selectScreen(int i) {
		// while the game screen is shown the panel result belongs to it
		if (IAndMyShadowMidlet.currentCanvas == 2) {
			ShadowGame.instance.onGameEvent(i);
			return;
		}
		// Any other pendingScreen value leaves screenState unchanged.
		if (pendingScreen == 2) {

			screenState = 2;

		} else if (pendingScreen == 3) {
			screenState = 3;
		}

	}

	public void refresh() {
		repaint();
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public void commandAction(Command cmd, Displayable disp) {
		// BACK on the menu screen stops the MIDlet; on any other screen it acts as key -7.
		if (cmd == backCommand && IAndMyShadowMidlet.currentCanvas == 1) {
			if (screenState == 0) {
				IAndMyShadowMidlet.midlet.midpStop();
			} else {
				keyPressed(-7);
			}
		}

	}
}
