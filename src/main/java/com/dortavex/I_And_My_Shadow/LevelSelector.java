/*
 * Lays out and draws a grid of 15 level cells over a scaled background, tracks the highlighted
 * cell, and starts the chosen level. The constructor derives cell size and offsets from the screen
 * size. draw, selectAt and the up and down keys all walk the grid with columns - 1 cells per row,
 * so the three must change together. Fire, or a touch inside a drawn cell, calls
 * GameManager.loadLevel, sets the level on ShadowGame, and switches to the game screen.
 */
package com.dortavex.I_And_My_Shadow;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageScaler;
import unnamed.ShadowGame;

public final class LevelSelector {

	private Image background;
	private Image unlockedIcon;
	private Image lockedIcon;
	private int width;
	private int height;
	private int startX;
	private int startY;
	private int cellSize;
	private int selected = 0;
	private int unlockedCount = 1;
	private int levelCount;
	private int columns;
	private static String levelKey = "levelun";

	private Font font;
	private int margin;
	private int rowDivisor = 4;

	public LevelSelector(int w, int h, int unlockedLevel) {
		width = w;
		height = h;
		levelCount = 15;
		// The top 15 percent of the height is kept above the grid; for example, height 320 gives
		// 48.
		margin = height * 15 / 100;

		unlockedCount = 15;
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

		try {
			background = Image.createImage("/res/game/bg.png");
			background = ImageScaler.scale(background, width, height);
			unlockedIcon = Image.createImage("/res/levelSelection/UnlockLevel.png");
			// Icons are first scaled to 20 percent of the width, then rescaled to the final
			// cellSize further down.
			unlockedIcon = ImageScaler.scale(unlockedIcon, (width * 20) / 100, (width * 20) / 100);
			lockedIcon = Image.createImage("/res/levelSelection/LockedLevel.png");
			lockedIcon = ImageScaler.scale(lockedIcon, (width * 20) / 100, (width * 20) / 100);

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// Since levelCount is 15, the else branch runs: columns = 15 / 4 + 2 = 5, and each row
		// holds columns - 1 = 4 cells.
		if (levelCount > 16) {
			rowDivisor = 3;
			columns = levelCount / rowDivisor;
		} else {
			rowDivisor = 4;
			columns = levelCount / rowDivisor + 2;
		}

		cellSize = width / (columns);

		// The cell shrinks when five cells plus the margin would not fit vertically. At 320x240,
		// margin 36 and cellSize 64 need 356, so cellSize becomes (240 - 36) / 5 = 40.
		if (height < 5 * cellSize + margin) {
			cellSize = (height - margin) / 5;
		}

		unlockedIcon = ImageScaler.scale(unlockedIcon, cellSize, cellSize);
		lockedIcon = ImageScaler.scale(lockedIcon, cellSize, cellSize);

		// This value is the left offset and also the gap between cells. At width 240 with cellSize
		// 48 it is (240 - 4 * 48) / 5 = 9, which puts cells at x 9, 66, 123 and 180.
		startX = (width - ((columns - 1) * cellSize)) / columns;
		startY = margin + 5;
	}

	/**
	 * Save player progress
	 * 
	 * @param unLockedLevel
	 */
	public static void saveProgress(int unLockedLevel) {
		// A value is written only when it exceeds 15, so values 1 to 15 store nothing.
		if (15 < unLockedLevel)
			RecordStoreUtil.setValue(levelKey, unLockedLevel + "");
	}

	/**
	 * Draw level selector graphics.
	 * 
	 * @param g
	 */
	public void draw(Graphics g) {
		g.setFont(font);

		// Because this is reset to 15 on every draw, all cells draw with the unlocked icon.
		unlockedCount = 15;
		g.drawImage(background, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		int top = startY;
		int left = startX;
		for (int i = 0; i < levelCount; i++) {
			// The highlight is filled before the icon so the icon is drawn over it.
			if (selected == i) {
				g.setColor(0xff33);
				g.fillRect(left, top, cellSize, cellSize);
			}
			int l = i + 1;
			if (i < unlockedCount) {
				g.drawImage(unlockedIcon, left, top, Graphics.TOP | Graphics.LEFT);
				g.setColor(0x000000);
				// The level number, counted from 1, sits one font height above the icon's bottom
				// edge.
				g.drawString(l + "", left + (unlockedIcon.getWidth() / 2), top + unlockedIcon.getHeight() - font.getHeight(), Graphics.TOP
						| Graphics.HCENTER);

			} else {
				g.drawImage(lockedIcon, left, top, Graphics.TOP | Graphics.LEFT);
				g.setColor(0xffffff);
			}

			left += cellSize + startX;

			// The row breaks after every columns - 1 cells. The vertical step is cellSize plus
			// cellSize / columns, for example 48 + 9 = 57.
			if ((i + 1) % (columns - 1) == 0) {
				left = startX;
				top += cellSize + cellSize / columns;
			}
		}
	}

	/**
	 * Handle key events for level selector.
	 * Key codes: -1 up, -2 down, -3 left, -4 right, -5 fire.
	 * 
	 * @param keyCode
	 */
	public void handleKey(int keyCode) {
		if (keyCode == -3) {
			// Left from index 0 wraps to the last level.
			if (selected <= 0) {
				selected = levelCount - 1;
			} else {
				selected--;
			}
			return;
		}

		if (keyCode == -4) {
			if (selected >= levelCount - 1) {
				selected = 0;
			} else {
				selected++;
			}
			return;
		}

		if (keyCode == -1) {
			// Pressing up from the first row jumps to index levelCount - 2, which is 13. Otherwise
			// it moves one row up, for example from 12 to 8.
			if (selected < columns - 1) {
				selected = levelCount - 2;
			} else {
				selected -= (columns - 1);
			}
			return;
		}

		if (keyCode == -2) {
			// Pressing down from index 11 or above goes to 0. Otherwise it moves one row down, for
			// example from 10 to 14.
			if (selected >= levelCount - (columns - 1)) {
				selected = 0;
			} else {
				selected += (columns - 1);
			}
			return;
		}

		if (keyCode == -5) {
			// The loop amounts to loading only when selected is below unlockedCount. loadLevel
			// takes the 0-based index, while setLevel gets it 1-based.
			for (int i = 0; i < unlockedCount; i++) {
				if (selected == i) {
					GameManager.loadLevel(selected);
					ShadowGame.instance.setLevel( selected + 1);
					MainCanvas.showGame();
				}
			}
		}
	}

	public void selectAt(int x, int y) {
		int top = this.startY;
		int left = this.startX;

		for (int i = 0; i < unlockedCount; i++) {
			// The comparisons are strict, so a touch on a cell's edge pixel selects nothing. The
			// hit area is the icon's size, stepped exactly as in draw.
			if (y > top && y < top + unlockedIcon.getHeight() && x > left && x < left + unlockedIcon.getWidth()) {
				selected = i;
				handleKey(-5);
			}
			left += cellSize + startX;

			if ((i + 1) % (columns - 1) == 0) {
				left = startX;
				top += cellSize + cellSize / columns;
			}
		}
	}
}
