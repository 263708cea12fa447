/*
 * Shows a centred, scrollable list of names from GameCore.getLocaleCodes until one is chosen, then
 * serves as the game's drawing and input surface. paint and keyPressed both branch on
 * Framework.gameStarted. Before it is set, keys move Framework.selectedIndex and paint draws the
 * list. After it is set, paint passes one reused Sprite to Framework.renderFrame and keys go to
 * Framework.game.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

import vallevel.Framework;

/**
 * Canvas that shows a selectable list of entries until one is started; afterwards it
 * forwards painting and key events to the framework.
 */
public final class GameCanvas extends Canvas {

	/**
	 * Reused every frame: paint gives it the current Graphics before rendering.
	 */
	private Sprite scene = null;

	/** Host framework reference; notified on hide/show. */
	public Framework framework = null;

	/**
	 * Screen size read in the constructor, updated by sizeChanged and showNotify, and used for all
	 * centring.
	 */
	public int width = 0;
	public int height = 0;

	// Selection list state
	public String[] items = null;
	/**
	 * The layout values below are computed on the first list paint, and again on the first paint
	 * after a size change.
	 */
	public int itemCount = 0;
	public int scrollTop = 0;
	public int visibleCount = 0;
	public int lineHeight = 0;
	public int topY = 0;
	public int maxItemWidth = 0;
	public int listHeight = 0;

	public GameCanvas() {
		super();
		this.scene = new Sprite(false);
		this.setFullScreenMode(true);
		this.width = this.getWidth();
		this.height = this.getHeight();
	}

	/**
	 * Blocks until the repaint has been serviced, so the frame is drawn when this returns; errors
	 * are swallowed.
	 */
	public final void refresh() {
		try {
			this.repaint();
			this.serviceRepaints();
		} catch (final Throwable ignored) {
		}
	}

	public final synchronized void sizeChanged(final int w, final int h) {
		this.width = w;
		this.height = h;
		this.maxItemWidth = 0;
	}

	public final synchronized void keyRepeated(final int keyCode) {
	}

	/**
	 * Bit 8 of Framework.notifyFlags deactivates the framework and bit 4 pauses it; both may
	 * apply, and framework must be set if either bit is.
	 */
	public final void hideNotify() {
		if ((Framework.notifyFlags & 8) != 0)
			this.framework.pauseGame(true);

		if ((Framework.notifyFlags & 4) != 0)
			this.framework.notifyPaused();
	}

	public final void showNotify() {
		final int curWidth = this.getWidth();
		final int curHeight = this.getHeight();

		// Picks up a size change that happened while the canvas was hidden.
		if (this.width != curWidth || this.height != curHeight)
			this.sizeChanged(curWidth, curHeight);

		if ((Framework.notifyFlags & 1) != 0)
			this.framework.resumeRequest();

		if ((Framework.notifyFlags & 2) != 0)
			try {
				this.framework.startApp();
			} catch (final MIDletStateChangeException ignored) {
			}
	}

	public final synchronized void paint(final Graphics g) {
		try {
			if (!Framework.gameStarted) {
				g.setColor(0x00000000);
				g.fillRect(0, 0, this.width, this.height);
				g.setColor(0x00FFFFFF);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

				if (this.items == null || this.maxItemWidth == 0) {
					this.items = GameCore.getLocaleCodes();

					this.itemCount = this.items.length;
					this.lineHeight = g.getFont().getHeight();
					// Each row takes lineHeight + 4 pixels and 12 are kept for the arrows; for
					// example, height 320 and lineHeight 14 give min(itemCount, 308 / 18) = 17
					// rows.
					this.visibleCount = Math.min(this.itemCount, (this.height - 12) / (this.lineHeight + 4));
					// Centres the list vertically: 320 minus 17 * 18 leaves 14, so topY is 7.
					this.topY = (this.height - this.visibleCount * (this.lineHeight + 4)) >> 1;

					for (int i = 0; i < this.itemCount; ++i)
						this.maxItemWidth = Math.max(this.maxItemWidth, g.getFont()
								.stringWidth(GameCore.getLanguageName(this.items[i])));

					this.maxItemWidth += 4;
					this.maxItemWidth = Math.min(this.maxItemWidth, this.width);
					this.listHeight = this.visibleCount * (this.lineHeight + 4);
				}

				// Keeps the selection on the last visible row: selectedIndex 20 with 17 rows gives
				// scrollTop 4, showing rows 4 to 20.
				this.scrollTop = Math.max(0, Framework.selectedIndex - this.visibleCount + 1);

				// Up and down arrows, each 6 pixels wide, show that not every entry fits.
				if (this.visibleCount < this.itemCount) {
					g.fillTriangle(this.width >> 1,
							this.topY - 6,
							this.width - 6 >> 1,
							this.topY - 2,
							this.width + 6 >> 1,
							this.topY - 2);

					g.fillTriangle(this.width >> 1,
							this.topY + this.listHeight + 6,
							this.width - 6 >> 1,
							this.topY + this.listHeight + 2,
							this.width + 6 >> 1,
							this.topY + this.listHeight + 2);
				}

				for (int index = this.scrollTop, y = this.topY + 2; index < this.scrollTop + this.visibleCount && index < this.itemCount; ++index) {
					if (index == Framework.selectedIndex) {
						g.setColor(0x00FF0000);
						// The highlight spans the widest name plus 4, capped at the screen width.
						g.fillRect((this.width - this.maxItemWidth) / 2, y - 2, this.maxItemWidth, this.lineHeight + 4);
						g.setColor(0x00FFFFFF);
					}

					g.drawString(GameCore.getLanguageName(this.items[index]), this.width >> 1, y, Graphics.TOP
							| Graphics.HCENTER);
					y += this.lineHeight + 4;
				}
			} else {
				this.scene.setGraphics(g);

				Framework.renderFrame(this.scene);
			}
		} catch (final Throwable ignored) {
		}
	}

	public final synchronized void keyReleased(final int keyCode) {
		final int localKeyCode;

		// Exchanges codes -6/6 and -7/7 when Framework.softkeyReversed is set; keyPressed does the
		// same, so a press and its release agree.
		if (Framework.softkeyReversed)
			if (keyCode == -7 || keyCode == 7)
				localKeyCode = -6;
			else if (keyCode == -6 || keyCode == 6)
				localKeyCode = -7;
			else
				localKeyCode = keyCode;
		else
			localKeyCode = keyCode;

		if (Framework.gameStarted)
			Framework.game.releaseKey(localKeyCode);
	}

	public final synchronized void keyPressed(final int keyCode) {

		final int localKeyCode;

		if (Framework.softkeyReversed)
			if (keyCode == -7 || keyCode == 7)
				localKeyCode = -6;
			else if (keyCode == -6 || keyCode == 6)
				localKeyCode = -7;
			else
				localKeyCode = keyCode;
		else
			localKeyCode = keyCode;

		if (!Framework.gameStarted) {
			switch (localKeyCode) {
			case KEY_NUM2:
			case 1:
			case -1:
				// Selection wraps around at both ends.
				if (--Framework.selectedIndex < 0)
					Framework.selectedIndex = this.itemCount - 1;
				break;

			case KEY_NUM8:
			case 2:
			case -2:
				if (++Framework.selectedIndex >= this.itemCount)
					Framework.selectedIndex = 0;
				break;

			case KEY_NUM5:
			case 5:
			case -5:
			case -6:
			case 6:
				// Records the chosen name and sets gameStarted before startGame, so later
				// paints and keys take the game branch.
				Framework.selectedLocale = this.items[Framework.selectedIndex];
				Framework.gameStarted = true;
				Framework.startGame();
				break;
			}

			this.repaint();
			this.serviceRepaints();
		} else {
			Framework.game.pressKey(localKeyCode);

			// -6 and -7 also get an immediate release event right after the press.
			if (localKeyCode == -6 || localKeyCode == -7)
				this.keyReleased(keyCode);
		}
	}
}
