package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

import vallevel.Framework;

/**
 * Shows a selection list of GameCore.getLocaleCodes entries until Framework.gameStarted is set,
 * then hands painting to Framework.renderFrame and key events to Framework.game.
 */
public final class MenuCanvas extends Canvas {
	// entries and layout metrics used to draw the selection list
	// (entries are loaded lazily on first paint; the metrics are computed again after a size change)
	public String[] entryLabels = null;
	public int entryCount = 0;
	public int firstVisible = 0;
	public int visibleCount = 0;
	public int lineHeight = 0;
	public int topY = 0;
	public int itemWidth = 0;
	public int listHeight = 0;
	public int screenWidth;
	public int screenHeight;

	public Framework framework;
	private Sprite renderer = new Sprite(false);
	
	public MenuCanvas() {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	public final void refreshCanvas() {
		try {
			repaint();
			serviceRepaints();
		} catch (Throwable e) {
		}
	}

	public final synchronized void paint(Graphics g) {
		try {
			if (!Framework.gameStarted) {
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);

				g.setColor(0xFFFFFF);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				// lazy-load entries and compute list layout metrics
				if (entryLabels == null || itemWidth == 0) {
					entryLabels = GameCore.getLocaleCodes();
					entryCount = entryLabels.length;
					lineHeight = g.getFont().getHeight();
					// Each row is lineHeight + 4 px tall and 12 px are kept free, capped at
					// entryCount. For example, a height of 320 and a lineHeight of 16 give 308 / 20
					// = 15 rows.
					visibleCount = Math.min(entryCount, (screenHeight - 12) / (lineHeight + 4));
					// top of the centered list rectangle
					topY = (screenHeight - (visibleCount * (lineHeight + 4))) >> 1;

					// widest label determines the selection highlight width
					for (int i = 0; i < entryCount; i++) {
						itemWidth = Math.max(itemWidth, g.getFont().stringWidth(GameCore.getLanguageName(entryLabels[i])));
					}

					// Adds 4 px of padding, then clamps so the highlight never exceeds the screen
					// width.
					itemWidth += 4;
					itemWidth = Math.min(itemWidth, screenWidth);
					listHeight = visibleCount * (lineHeight + 4);
				}
				// first visible item, scrolled so the selection stays on screen
				firstVisible = Math.max(0, Framework.selectedIndex - visibleCount + 1);
				
				// when the list is taller than the screen, draw up/down arrows
				if (visibleCount < entryCount) {
					// Each arrow is 6 px wide and sits 2 to 6 px outside the list rectangle.
					g.fillTriangle(screenWidth >> 1, topY - 6, (screenWidth - 6) >> 1, topY - 2, (screenWidth + 6) >> 1, topY - 2);
					g.fillTriangle(screenWidth >> 1, topY + listHeight + 6, (screenWidth - 6) >> 1, topY + listHeight + 2, (screenWidth + 6) >> 1, topY + listHeight + 2);
				}

				// The window starts at firstVisible, so the selection stays on the bottom row once
				// it passes the window. For example, with 5 rows and selectedIndex 7, rows 3 to 7
				// are drawn.
				int y = topY + 2;
				// draw visible entries; highlight the selected one (Framework.selectedIndex)
				for (int i = firstVisible; i < firstVisible + visibleCount
						&& i < entryCount; i++) {
					if (i == Framework.selectedIndex) {
						g.setColor(0xFF0000);
						g.fillRect((screenWidth - itemWidth) / 2, y - 2,
								itemWidth, lineHeight + 4);
						g.setColor(0xFFFFFF);
					}

					g.drawString(GameCore.getLanguageName(entryLabels[i]), screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
					y += lineHeight + 4;
				}
			} else {
				renderer.setGraphics(g);
				Framework.renderFrame(renderer);			
			}
		} catch (Throwable e) {
		}
	}

	public final synchronized void keyPressed(int keyCode) {
		// Codes -8 and -11 are dropped before any remapping, the same way in keyReleased.
		if (keyCode == -8) {
			return;
		}
		if (keyCode == -11) {
			return;
		}
		// The swap runs before the menu and the game handler see the code, so press and release
		// always agree.
		if (Framework.softkeyReversed) {
			if (keyCode == -7 || keyCode == 7) {
				keyCode = -6;
			} else if (keyCode == -6 || keyCode == 6) {
				keyCode = -7;
			}
		}

		if (!Framework.gameStarted) {
			int gameAction = 0;
			try {
				// gameAction stays 0 if the code has no game action.
				gameAction = getGameAction(keyCode);
			} catch (Exception e) {}

			if (gameAction == Canvas.UP) {
				Framework.selectedIndex--;
				if (Framework.selectedIndex < 0) {
					Framework.selectedIndex = entryCount - 1;
				}
			} else if (gameAction == Canvas.DOWN) {
				Framework.selectedIndex++;
				if (Framework.selectedIndex >= entryCount) {
					Framework.selectedIndex = 0;
				}
			} else if (gameAction == Canvas.FIRE || keyCode == -6
					|| keyCode == 6) {

				// Relies on entryLabels having been loaded by an earlier paint. gameStarted is set
				// before startGame, so later paints take the renderFrame branch.
				Framework.selectedLocale = entryLabels[Framework.selectedIndex];
				Framework.gameStarted = true;
				Framework.startGame();
			}
	
			repaint();
			serviceRepaints();
		} else {
			Framework.game.pressKey(keyCode);
		}
	}

	public final synchronized void keyReleased(int keyCode) {
		if (keyCode == -8) {
			return;
		}
		if (keyCode == -11) {
			return;
		}
		if (Framework.softkeyReversed) {
			if (keyCode == -7 || keyCode == 7) {
				keyCode = -6;
			} else if (keyCode == -6 || keyCode == 6) {
				keyCode = -7;
			}
		}
		if (!Framework.gameStarted) {
			return;
		} else {
			Framework.game.releaseKey(keyCode);
		}
	}

	public final synchronized void keyRepeated(int keyCode) {

	}

	public final synchronized void sizeChanged(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		itemWidth = 0;
	}

	public final void showNotify() {
		int width = getWidth();
		int height = getHeight();
		if (((screenWidth != width) || (screenHeight != height))) {
			sizeChanged(width, height);
		}

		// Bit 1 requests a resume and bit 2 calls startApp. Both may run, in that order.
		if ((Framework.notifyFlags & (2 | 1)) != 0) {
			if ((Framework.notifyFlags & 1) != 0) {
				framework.resumeRequest();
			} 
			if ((Framework.notifyFlags & 2) != 0) {
				try {
					framework.startApp();
				} catch (MIDletStateChangeException e) {
				}
			}
		} 
	}

	public final void hideNotify() {
		// Bit 8 deactivates before bit 4 reports the pause.
		if ((Framework.notifyFlags & 8) != 0) {
			framework.pauseGame(true);
		} 
		if ((Framework.notifyFlags & 4) != 0) {
			framework.notifyPaused();					
		}
	}
}
