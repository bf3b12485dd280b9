/*
 * Runs a full-screen splash. For the first five paints it shows a logo on black, then a splash
 * image scaled to the screen. From the tenth paint on, it adds a bottom bar asking for input. A
 * timer task scheduled every 1000 ms drives the frame count, and input also forces a repaint,
 * which advances it further. Once frame reaches 10, a key or an in-bounds touch opens the menu
 * through GameManager.showMenu.
 */
package com.dortavex.I_And_My_Shadow;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageScaler;

public final class SplashCanvas extends Canvas {
	private int screenHeight;
	private int screenWidth;
	private Image splashImage;
	private Image mainImage;
	private Timer timer;
	private RepaintTask ticker;
	public static boolean touched = false;

	private int frame = 0;
	private Font font;

	public SplashCanvas() {
		setFullScreenMode(true);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);

		screenHeight = getHeight();
		screenWidth = getWidth();
		ticker = new RepaintTask(this);
		if (timer == null) {
			timer = new Timer();
			timer.schedule(ticker, 0, 1000);
		}
		try {

			mainImage = Image.createImage("/res/splash/main.png");
			splashImage = Image.createImage("/res/splash/Splash.png");
			// Only the splash image is scaled to the screen; the logo is drawn centred at its own
			// size.
			splashImage = ImageScaler.scale(splashImage, screenWidth, screenHeight);

		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	protected void paint(Graphics g) {
		g.setFont(font);
		if (frame < 5) {
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(mainImage, screenWidth / 2, screenHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		}

		if (frame >= 5)
			g.drawImage(splashImage, screenWidth / 2, screenHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);

		if (frame >= 10) {
			// Screens wider than 128 get a taller bar and a touch prompt. With font height 12, the
			// bar is 32 high and the text starts 22 above the bottom.
			if (screenWidth > 128) {
				g.setColor(0x000000);
				g.fillRect(0, screenHeight - (font.getHeight() + 20),
						screenWidth, font.getHeight() + 20);
				g.setColor(0xffffff);
				g.drawString("Press any key/Touch screen", screenWidth / 2,
						screenHeight - (font.getHeight() + 10), Graphics.HCENTER
								| Graphics.TOP);
			} else {
				g.setColor(0x000000);
				g.fillRect(0, getHeight() - (font.getHeight() + 5),
						getWidth(), font.getHeight() + 5);
				g.setColor(0xffffff);
				g.drawString("Press any key", getWidth() / 2, getHeight()
						- (font.getHeight() + 8), Graphics.HCENTER
						| Graphics.TOP);
			}
			// The ticker and its timer stop once the prompt is drawn, so frame stops counting unless
			// input triggers a repaint.
			ticker.cancel();
			timer.cancel();
		}
		// frame is incremented after drawing, so the first paint uses frame 0.
		frame++;

	}

	protected void keyPressed(int keyCode) {
		if (frame >= 10) {
			GameManager.showMenu();
			
			// The images are released once the menu has been shown.
			mainImage = null;
			splashImage = null;
		}
		repaint();
	}

	protected void pointerPressed(int x, int y) {
		// Any touch marks the device as touch-capable, even one that comes before the prompt.
		touched = true;
		obsatra.DeviceInfo.setTouchScreen(true);
		// An in-bounds touch is forwarded as key -5, which keyPressed treats like any other key.
		if (x >= 0 && x <= screenWidth && y >= 0 && y <= getHeight()) {
			if (frame >= 10)
				keyPressed(-5);
		}

	}

}
