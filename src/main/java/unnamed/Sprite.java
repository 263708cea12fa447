package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import vallevel.Framework;

public final class Sprite implements Listener, PlayerListener, Enumeration {
	private static final String[] mimeTypes = new String[]{"audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi", "audio/x-tone-seq", "audio/amr", "audio/x-smaf", "", ""};
	private static final byte[] reversedPngSignature = new byte[]{10, 26, 10, 13, 71, 78, 80, -119};
	private static final int[] composeMirror;
	private static final int[] composeRot90;
	private static final int[] composeMirrorRot270;
	private static final int[] composeRot270;
	private static final int[] composeRot180 = readIntArray(36, "\u0008\u0000\u0005\u0003\u0006\u0002\u0007\u0001\u0004\u0002\u0000\u0000\u0007\u0003\u0000\u0001\u0005\u0004\u0007\u0006\u0007\u0000\u0003\u0002\u0006\u0007\u0004\u0005\u0007\u0004\u0007\u0006\u0002\u0003\u0000\u0001\u0007\u0002\u0001\u0000\u0007\u0006\u0005\u0004\u0007\u0006\u0005\u0004\u0003\u0002\u0001\u0000\u0007\u0007\u0004\u0005\u0001\u0000\u0003\u0002\u0007\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0007\u0005\u0006\u0007\u0000\u0001\u0002\u0003\u0008\u0091\u0092\u0093\u0094\u0095\u0096\u0097\u0098\u002a\u0081\u014b\u8000\u8000\u8000\u8000\u0084\u0153\u0085\u0158\u0086\u015c\u8000\u8000\u0088\u0165\u8000\u8000\u008a\u0169\u008b\u016e\u008c\u0174\u008d\u017a\u008e\u017e\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u0093\u018d\u0094\u0196\u0095\u0199");
	private static final int[] composeNone;
	private static final int[] composeMirrorRot180;
	private static final int[] rotationTransforms;
	private static final int[] composeMirrorRot90;

	// trail recorder: ring buffers of x and y positions
	private int[] trailX;
	private Sprite[] trails;

	private static Player[] players;
	private static byte[] playbackModes;
	private static Font[] fonts;
	private static long[] lastPlayTimes;
	private static boolean[] loops;
	private static short playerCount;
	private static long[] crcTable;
	private static short[] playerTypes;
	private static Sprite playerListener;
	private static boolean[] loaded;
	private static Object[] cacheSlots;
	private static Sprite[] animations;
	private static boolean enabled;
	private static short[] playerSlots;
	private static Object[] lruHead;
	private static int[] resourceIds;
	private static short[] spriteTable;
	private static Object[] lruTail;
	private static short[] fontYOffsets;
	private static short[] fontBaselines;
	private static int[] animationIds;
	private static short[] objectIds;
	private static short[] objectRefs;
	private static short[] frameData;
	private static int lastSoundVolume;
	private static int frameBase;
	private static int[] fontColors;
	private static int fontIndex;
	private static int[] spriteRefs;
	private static int soundVolume;
	private static int[] resourceOffsets;
	private static int playingIndex;
	private static int currentPlayer;
	private static int musicVolume;
	private static int frameCount;
	private static int cachedBytes;
	private static int lastMusicVolume;
	public static int trailCount;
	public static int trailLength;

	private Listener owner;
	private Graphics graphics;
	private Stage world;
	private Ship unit;
	private String title;
	private short[][] frameTimings;
	private short[][][][] frameSets;
	private short[] frameRates;
	private boolean queued;
	private Sprite parent;
	private Object[] items;
	private StringBuffer textBuilder;
	private MenuList menu;
	private int[][] scores;
	private String[] frameNames;
	private Ship target;
	private int[] scratch;
	private short[][] frameIndexMaps;
	private StringBuffer labelBuilder;
	private int state;
	private int posY;
	public boolean active;
	public int selected;
	public int value;
	public int cursor;
	public int count;
	public int color;
	public int posX;

	private Sprite(boolean unusedFirst, boolean unusedSecond) {
		playerListener = this;
	}

	public Sprite(int selected, int color) {
		this.selected = selected;
		this.color = color;
	}

	public Sprite(Sprite parent, int count) {
		this.selected = -1;
		this.posX = -1;
		this.posY = -1;
		this.color = -1;
		this.parent = parent;
		this.count = count;
		this.value = this.color = parent.getAnimationDuration(count) - 1;
	}

	public Sprite(int selected, boolean unusedFirst, boolean unusedSecond) {
		this.selected = -1;
		this.posX = -1;
		this.posY = -1;
		this.color = -1;
		this.selected = selected;
	}

	public Sprite(int cursor, int count, Stage world) {
		this.world = world;
		this.cursor = cursor;
		this.unit = world.getShip(cursor);
		this.count = count;
		this.state = 2;
		this.scores = new int[count - 1][4];
		this.selected = -1;
	}

	public int getInputMask() {
		if (this.unit.exploded) {
			return 0;
		} else {
			switch(this.state) {
			case 0:
				this.color = this.target.getCenterX();
				this.value = this.target.getCenterY();
				break;
			case 1: {
				int side = 1;
				if (this.target.forwardVel < 0) {
					side = -1;
				}

				int node = this.findNearestNode(this.target.getCenterX(), this.target.getCenterY(), 51200, this.target.heading, side);
				if (!GameCore.isLiteMode()) {
					this.color = this.world.subStage.pathX[0][node];
					this.value = this.world.subStage.pathY[0][node];
				}
				break;
			}
			case 2: {
				int checkpoint = this.world.unitTarget[this.cursor];
				this.color = this.world.getMidX(checkpoint);
				this.value = this.world.getMidY(checkpoint);
				break;
			}
			}

			if (!this.unit.hitWall) {
				if (this.unit.hitCar) {
					if (this.unit.hitCarFront) {
						return 1026;
					}
				} else {
					int offsetX = this.color - this.unit.getCenterX();
					int offsetY = this.value - this.unit.getCenterY();
					int side = -GameCore.mulFixed(offsetX, this.unit.sinH) + GameCore.mulFixed(offsetY, this.unit.cosH);
					int forward = GameCore.mulFixed(offsetX, this.unit.cosH) + GameCore.mulFixed(offsetY, this.unit.sinH);
					if (forward < 0) {
						return 2;
					}

					if (side != 0 && GameCore.absValue(side) > GameCore.absValue(forward >> 1)) {
						if (side <= 0) {
							return 256;
						}

						return 512;
					}
				}
			} else if (this.unit.cornerZeroNow || this.unit.cornerOneNow) {
				return 1026;
			}

			return 1027;
		}
	}

	public void chooseTarget() {
		if (!this.unit.exploded) {
			for(int i = 0; i < this.count - 1; ++i) {
				int[] score = this.scores[i];
				score[0] = 0;
				score[2] = 0;
				score[1] = 0;
				score[3] = 0;
			}

			for(int i = 0; i < this.count - 1; ++i) {
				int shipIndex = i >= this.cursor ? i + 1 : i;
				Ship ship = this.world.getShip(shipIndex);
				if (!ship.exploded) {
					int[] score = this.scores[i];
					int distX = GameCore.absValue(ship.getCenterX() - this.unit.getCenterX());
					int distY = GameCore.absValue(ship.getCenterY() - this.unit.getCenterY());
					if (distX < 200 && distY < 200) {
						score[0] += 10000;
						if (this.world.mode == 0) {
							score[1] += 10000;
						}
					}

					if (distX < 100 && distY < 100) {
						score[0] += 10000;
						if (this.world.mode == 0) {
							score[1] += 10000;
						}
					}

					if (this.world.targetOf(shipIndex) == this.cursor) {
						if (this.world.mode == 0) {
							score[1] += 20000;
						}

						score[0] += 20000;
					}

					if (ship.forwardVel < this.unit.forwardVel << 1) {
						score[0] += 10000;
					}

					if (this.world.mode == 1 && GameCore.absValue(ship.getCenterX() - this.unit.getCenterX()) < 20 && GameCore.absValue(ship.getCenterY() - this.unit.getCenterY()) < 20) {
						score[0] += 10000;
					}

					if (this.world.mode == 0) {
						int unitX = this.unit.getCenterX();
						int unitY = this.unit.getCenterY();
						boolean pickupNear = false;
						for(int p = 0; p < this.world.subStage.waveCount; ++p) {
							this.posX = this.world.subStage.getPickupX(p);
							this.posY = this.world.subStage.getPickupY(p);
							if (GameCore.absValue(this.posX - unitX) < 170 && GameCore.absValue(this.posY - unitY) < 170) {
								pickupNear = true;
								break;
							}
						}

						if (pickupNear) {
							score[3] += 40000;
						}
					}

					if (this.world.mode == 0 && ship.isTriggered(3)) {
						for(int j = 0; j < this.count - 1; ++j) {
							this.scores[j][1] += 10000;
						}
					}
				}

				if (this.world.targetOf(shipIndex) == 0) {
					this.scores[0 < this.cursor ? 0 : 1][0] += 2000;
				}
			}

			if (this.world.mode == 1) {
				for(int i = 0; i < this.count - 1; ++i) {
					this.scores[i][2] += 30000;
				}
			}

			int[] leaderScore = this.scores[0 < this.cursor ? 0 : 1];
			leaderScore[0] += 4000;
			leaderScore[2] += 0;
			leaderScore[1] += 4000;
			int rankBonus = 12000 / (this.count - 1) * (this.count - 1 - this.world.remaining);

			for(int i = 0; i < this.count - 1; ++i) {
				this.scores[i][0] += rankBonus;
			}

			if (this.unit.isTriggered(1)) {
				for(int i = 0; i < this.count - 1; ++i) {
					this.scores[i][0] += 5000;
				}
			}

			if (this.unit.isTriggered(3)) {
				for(int i = 0; i < this.count - 1; ++i) {
					this.scores[i][0] += 10000;
				}
			}

			for(int i = 0; i < this.scores.length; ++i) {
				int[] score = this.scores[i];
				int randomChase = RandomUtil.nextInt() % 15000;
				int randomBlock = RandomUtil.nextInt() % 15000;
				int randomCheckpoint = RandomUtil.nextInt() % 15000;
				score[0] += randomChase;
				score[1] += randomBlock;
				score[2] += randomCheckpoint;
			}

			int bestKind = 0;
			int bestScore = 0;
			int bestIndex = 0;

			for(int i = 0; i < this.scores.length; ++i) {
				int[] score = this.scores[i];
				for(int kind = 0; kind < score.length; ++kind) {
					if (bestScore < score[kind]) {
						bestScore = score[kind];
						bestKind = kind;
						bestIndex = i;
					}
				}
			}

			if (bestIndex >= this.cursor) {
				++bestIndex;
			}

			this.selected = bestIndex;
			this.state = bestKind;
			switch(this.state) {
			case 0:
				this.target = this.world.getShip(this.selected);
				this.color = this.target.getCenterX();
				this.value = this.target.getCenterY();
				break;
			case 1: {
				this.target = this.world.getShip(this.selected);
				int side = this.target.forwardVel >= 0 ? 1 : -1;
				int node = this.findNearestNode(this.target.getCenterX(), this.target.getCenterY(), 51200, this.target.heading, side);
				if (!GameCore.isLiteMode()) {
					this.color = this.world.subStage.pathX[0][node];
					this.value = this.world.subStage.pathY[0][node];
				}
				break;
			}
			case 2: {
				int checkpoint = this.world.unitTarget[this.cursor];
				this.color = this.world.getMidX(checkpoint);
				this.value = this.world.getMidY(checkpoint);
				break;
			}
			case 3:
				this.color = this.posX;
				this.value = this.posY;
			}

		}
	}

	private void switchMenu(int menuId) {
		if (menuId != this.selected) {
			switch(this.selected) {
			case 0:
				this.color = this.cursor;
				break;
			case 2:
				if (Framework.demoEnabled && this.cursor == 1 && menuId != 0) {
					Framework.expired = true;
				}
			}
		}

		this.selected = menuId;
		if (this.menu != null) {
			this.menu = null;
		}

		this.menu = new MenuList(this.value, this.count, this.posX, this.posY);
		this.cursor = 0;
		MenuItem item;
		switch(this.selected) {
		case 0:
			this.menu.setTitle(-1);
			this.menu.addItem(MenuItem.createAnimated(-2, 176, 8, 1, false, -1));
			if (GameCore.soundOptionsEnabled) {
				this.menu.addItem(MenuItem.createAnimated(1, 3, 8, 1, false, -1));
			}

			if (!GameCore.isLiteMode()) {
				this.menu.addItem(MenuItem.createAnimated(2, 53, 8, 1, false, -1));
			}

			this.menu.addItem(MenuItem.createAnimated(GameCore.isLiteMode() ? -5 : 3, 7, 8, 1, false, -1));
			this.cursor = this.color;
			this.menu.getItem(this.cursor).iconHeight = 1;
			this.menu.slideTo(this.cursor);
			this.menu.scrollLocked = true;
			break;
		case 1:
			this.menu.setTitle(3);
			item = MenuItem.createPaged(-6, 13, 4, 1, -1);
			item.addPage(16);
			item.addPage(15);
			item.pageIndex = GameCore.soundSettings.musicEnabled ? 1 : 0;
			this.menu.addItem(item);
			item = MenuItem.createPaged(-7, 12, 4, 1, -1);
			item.addPage(16);
			item.addPage(15);
			item.pageIndex = GameCore.soundSettings.soundEnabled ? 1 : 0;
			this.menu.addItem(item);
			this.cursor = this.menu.firstSelectable;
			this.menu.getItem(this.cursor).iconHeight = 1;
			this.menu.slideTo(this.cursor);
			this.menu.scrollLocked = true;
			break;
		case 2:
			this.menu.setTitle(-1);
			this.menu.addItem(MenuItem.create(new StringBuffer().append(GameCore.getString(177)).append("\n").append(GameCore.getString(178)).toString()));
			if (Framework.demoEnabled) {
				this.menu.addItem(MenuItem.createAnimated(6, 28, 8, 1, false, -1));
			} else {
				this.menu.addItem(MenuItem.createAnimated(-3, 28, 8, 1, false, -1));
			}

			this.menu.addItem(MenuItem.createAnimated(0, 29, 8, 1, false, -1));
			this.cursor = this.menu.lastSelectable;
			this.menu.getItem(this.cursor).iconHeight = 1;
			break;
		case 3:
			this.menu.setTitle(-1);
			this.menu.addItem(MenuItem.create(new StringBuffer().append(GameCore.getString(179)).append("\n").append(GameCore.getString(178)).toString()));
			this.menu.addItem(MenuItem.createAnimated(-4, 28, 8, 1, false, -1));
			this.menu.addItem(MenuItem.createAnimated(0, 29, 8, 1, false, -1));
			this.cursor = this.menu.lastSelectable;
			this.menu.getItem(this.cursor).iconHeight = 1;
			break;
		case 4:
			this.menu.addItem(MenuItem.create(GameCore.getString(17), 1));
			this.menu.addItem(MenuItem.create(GameCore.formatMessage(23, new String[]{GameCore.getAppProperty("MIDlet-Version"), GameCore.getString(24)})));
			break;
		case 5:
			this.menu.addItem(MenuItem.createLabel(250, 1));
			break;
		case 6:
			this.menu.setTitle(-1);
			this.menu.addItem(MenuItem.createLabel(285));
			this.menu.getItem(this.cursor).iconHeight = 1;
		}

		this.count -= this.menu.drawY;
		this.posY -= this.menu.drawHeight;
		if (this.selected == 4) {
			this.menu.layoutTop();
		} else {
			this.menu.layoutAll();
		}

		this.count += this.menu.drawY;
		this.posY += this.menu.drawHeight;
	}

	public void handleKey(int key) {
		if (this.menu != null) {
			switch(key) {
			case -7:
			case 0:
				switch(this.selected) {
				case 0:
					this.world.setState(Stage.previousState(this.world));
					break;
				case 6:
					Stage.raceQuit = true;
					this.world.finishRound();
					return;
				default:
					this.switchMenu(0);
					return;
				}

				return;
			case -6:
			case -5:
			case 53:
				if (this.menu.hasSelectable()) {
					MenuItem item = this.menu.getItem(this.cursor);
					int action = item.id;
					if (action >= 0) {
						this.switchMenu(action);
						return;
					}

					switch(action) {
					case -4:
						Framework.exit();
						return;
					case -3:
						Stage.raceQuit = true;
						this.world.finishRound();
						return;
					case -2:
						this.world.setState(Stage.previousState(this.world));
						return;
					case -1:
						exitToLink();
						return;
					default:
						return;
					}
				}

				if (Framework.demoEnabled && Framework.expired) {
					exitToLink();
					return;
				}

				return;
			case -4:
			case 54:
				this.menu.getItem(this.cursor).nextPage();
				this.applyOption();
				return;
			case -3:
			case 52:
				this.menu.getItem(this.cursor).prevPage();
				this.applyOption();
				return;
			case -2:
			case 56:
				switch(this.selected) {
				case 0:
				case 1:
				case 2:
				case 3:
					this.cursor = this.menu.nextItem(this.cursor);
					return;
				default:
					return;
				}
			case -1:
			case 50:
				switch(this.selected) {
				case 0:
				case 1:
				case 2:
				case 3:
					this.cursor = this.menu.prevItem(this.cursor);
					return;
				default:
					return;
				}
			}

		}
	}

	private void applyOption() {
		boolean on = this.menu.getItem(this.cursor).hasPrevPage();
		boolean soundWasOn = GameCore.soundSettings.soundEnabled;
		boolean musicWasOn = GameCore.soundSettings.musicEnabled;
		switch(this.menu.getItem(this.cursor).id) {
		case -7:
			GameCore.soundSettings.soundEnabled = on;
			if (!soundWasOn && on) {
				GameCore.soundSettings.playSound(8);
			}
			break;
		case -6:
			GameCore.soundSettings.setMusicEnabled(on);
			if (!musicWasOn && on) {
				if (!soundWasOn) {
					GameCore.soundSettings.soundEnabled = true;
				}

				GameCore.soundSettings.playSound(8);
				if (!soundWasOn) {
					GameCore.soundSettings.soundEnabled = false;
				}
			}
		}

	}

	public void onPaint(Sprite canvas) {
		int width = GameCore.getScreenWidth();
		int height = GameCore.getScreenHeight();
		if (this.posX >= 0) {
			canvas.color = this.posX;
			canvas.posX = 1;
			canvas.drawBox(0, 0, width, height);
		}

		int centerX = width >> 1;
		int centerY = height >> 1;
		if (this.selected >= 0) {
			if (Framework.demoEnabled) {
				canvas.drawObject(this.selected, centerX, centerY, 3);
				if (this.selected == 298) {
					canvas.value = 16777215;
					canvas.drawString(GameCore.getString(279), centerX, centerY + (centerY >> 2), 17);
				}
			} else {
				canvas.drawObject(this.selected, centerX, centerY, 3);
			}
		}

		if (this.parent != null) {
			int frame = this.cursor <= this.value ? this.cursor : this.value;
			this.parent.drawFrame(canvas, this.count, frame, centerX, centerY, 0);
		}

	}

	public void drawString(String text, int x, int y, int anchor) {
		if (text != null) {
			int top = alignTextY(y, anchor, fontIndex);
			if ((anchor & 4) != 4) {
				x = alignX(x, textWidth(fontIndex, text), anchor);
			}

			// count holds the outline flags, selected the outline colour
			if (this.count != 0) {
				this.graphics.setColor(this.selected < 0 ? this.color : this.selected);
				if ((this.count & 4) != 0) {
					this.graphics.drawString(text, x - 1, top, 0);
				}

				if ((this.count & 16) != 0) {
					this.graphics.drawString(text, x + 1, top, 0);
				}

				if ((this.count & 32) != 0) {
					this.graphics.drawString(text, x, top - 1, 0);
				}

				if ((this.count & 64) != 0) {
					this.graphics.drawString(text, x, top + 1, 0);
				}
			}

			int textColor = fontColors[fontIndex];
			if (textColor < 0) {
				textColor = this.value;
			}

			this.graphics.setColor(textColor);
			this.graphics.drawString(text, x, top, 0);
		}
	}

	public void drawBuffer(StringBuffer buffer, int x, int y, int anchor) {
		int length = buffer.length();
		int offset = 0;
		int end = length + 0;
		if ((anchor & 16) != 16) {
			y = alignTextY(y, anchor, fontIndex);
		}

		int textColor = fontColors[fontIndex];
		if (textColor < 0) {
			textColor = this.value;
		}

		this.graphics.setColor(textColor);
		if ((anchor & 4) != 4) {
			for(int i = 0; i < end; ++i) {
				offset += charWidth(fontIndex, buffer.charAt(i)) + 0;
			}

			x = alignX(x, offset - 0, anchor);
			offset = 0;
		}

		for(int i = 0; i < end; ++i) {
			char ch = buffer.charAt(i);
			this.graphics.drawChar(ch, x + offset, y, 0);
			offset += this.graphics.getFont().charWidth(ch);
		}

	}

	public void drawChars(char[] chars, int offset, int length, int x, int y, int anchor) {
		if ((anchor & 16) != 16) {
			y = alignTextY(y, anchor, fontIndex);
		}

		int textColor = fontColors[fontIndex];
		if (textColor < 0) {
			textColor = this.value;
		}

		this.graphics.setColor(textColor);
		this.graphics.drawChars(chars, offset, length, (anchor & 4) != 4 ? alignX(x, fonts[fontIndex].charsWidth(chars, offset, length), anchor) : x, y, 0);
	}

	public void drawSubstring(String text, int offset, int length, int x, int y, int anchor) {
		if (length > 0) {
			y = alignTextY(y, anchor, fontIndex);
			int textColor = fontColors[fontIndex];
			if (textColor < 0) {
				textColor = this.value;
			}

			this.graphics.setColor(textColor);
			this.graphics.drawSubstring(text, offset, length, (anchor & 4) != 4 ? alignX(x, stringWidth(fontIndex, text, offset, length), anchor) : x, y, 0);
		}

	}

	public void showResultMenu(int[] racers, int racerTotal, String title, String command) {
		this.title = title;
		this.menu = new MenuList(0, this.posY, GameCore.getScreenWidth(), GameCore.getScreenHeight() - this.posY - GameCore.bottomMargin, true);
		this.menu.addItem(MenuItem.createPair("", "", 1, -1));
		int[] points = GameCore.raceIndex == 0 && GameCore.cupIndex > 0 && Stage.racesPerCup[GameCore.cupIndex - 1] > 3 ? Ship.finalPointsByPlace : Ship.pointsByPlace;

		for(int i = 0; i < racerTotal; ++i) {
			this.textBuilder.delete(0, this.textBuilder.length()).append(i + 1).append(". ").append(GameCore.getString(68 + racers[i]));
			this.labelBuilder.delete(0, this.labelBuilder.length());
			this.labelBuilder.append(points[i]);
			this.labelBuilder.append(' ').append(GameCore.getString(156));
			if (i < 3) {
				this.labelBuilder.append('/').append(Ship.prizeLabels[i]);
			}

			this.menu.addItem(MenuItem.createPair(this.textBuilder.toString(), this.labelBuilder.toString(), 1, -1));
		}

		this.menu.setLabelStrings(new String[]{command}, 0, 1);
		this.menu.layoutFixed();
	}

	public void showRanking(int[] results, int level, int racerTotal, String title, int command, boolean showPoints, boolean fixedOrder) {
		this.title = title;
		this.menu = new MenuList(0, this.posY, GameCore.getScreenWidth(), GameCore.getScreenHeight() - this.posY - GameCore.bottomMargin, true);
		int[] used = new int[racerTotal];
		this.menu.addItem(MenuItem.createPair("", "", 1, -1));
		if ((level == GameCore.cupIndex && GameCore.raceIndex == 0 || level > GameCore.cupIndex) && level < 7) {
			this.menu.addItem(MenuItem.create(GameCore.getString(212), 1, -1));
		} else {
			int[] points = GameCore.raceIndex == 0 && GameCore.cupIndex > 0 && Stage.racesPerCup[GameCore.cupIndex - 1] > 3 ? Ship.finalPointsByPlace : Ship.pointsByPlace;
			int base = level * Ship.racerCount;

			for(int rank = 0; rank < racerTotal; ++rank) {
				int racer;
				if (!fixedOrder) {
					// pick the highest remaining result
					racer = 0;
					int best = -1;

					for(int j = 0; j < racerTotal; ++j) {
						if (results[base + j] > best) {
							boolean free = true;

							for(int k = 0; k < rank; ++k) {
								if (used[k] == j) {
									free = false;
								}
							}

							if (free) {
								racer = j;
								best = results[base + j];
							}
						}
					}

					used[rank] = racer;
				} else {
					racer = results[rank];
				}

				this.textBuilder.delete(0, this.textBuilder.length()).append(rank + 1).append(". ").append(GameCore.getString(68 + racer));
				this.labelBuilder.delete(0, this.labelBuilder.length());
				if (showPoints) {
					this.labelBuilder.append(fixedOrder ? points[rank] : results[base + racer]);
					this.labelBuilder.append(' ').append(GameCore.getString(156));
					if (fixedOrder && rank < 3) {
						this.labelBuilder.append('/').append(Ship.prizeLabels[rank]);
					}
				}

				this.menu.addItem(MenuItem.createPair(this.textBuilder.toString(), this.labelBuilder.toString(), 1, -1));
			}
		}

		this.menu.setLabelIds(this.scratch, command, 1);
		this.menu.layoutFixed();
	}

	public Sprite(int resource, int objectOffset, boolean unused) {
		byte[] data = GameCore.loadResourceBytes(resource);
		int[] range = readIntArray(9, "\u0008\u0000\u0005\u0003\u0006\u0002\u0007\u0001\u0004\u0002\u0000\u0000\u0007\u0003\u0000\u0001\u0005\u0004\u0007\u0006\u0007\u0000\u0003\u0002\u0006\u0007\u0004\u0005\u0007\u0004\u0007\u0006\u0002\u0003\u0000\u0001\u0007\u0002\u0001\u0000\u0007\u0006\u0005\u0004\u0007\u0006\u0005\u0004\u0003\u0002\u0001\u0000\u0007\u0007\u0004\u0005\u0001\u0000\u0003\u0002\u0007\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0007\u0005\u0006\u0007\u0000\u0001\u0002\u0003\u0008\u0091\u0092\u0093\u0094\u0095\u0096\u0097\u0098\u002a\u0081\u014b\u8000\u8000\u8000\u8000\u0084\u0153\u0085\u0158\u0086\u015c\u8000\u8000\u0088\u0165\u8000\u8000\u008a\u0169\u008b\u016e\u008c\u0174\u008d\u017a\u008e\u017e\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u0093\u018d\u0094\u0196\u0095\u0199");

		try {
			if (this.readString(data, range).compareTo("aedit") != 0) {
				throw new RuntimeException("Incorrect animation data format: not an aedit resource file");
			}

			int major = this.readInt(data, range);
			int minor = this.readInt(data, range);
			int revision = this.readInt(data, range);
			if (major == 2 && minor == 2) {
				this.frameSets = new short[this.readInt(data, range)][][][];
				this.frameNames = new String[this.frameSets.length];
				this.frameRates = new short[this.frameSets.length];
				this.frameTimings = new short[this.frameSets.length][];
				this.frameIndexMaps = new short[this.frameSets.length][];

				for(int anim = 0; anim < this.frameSets.length; ++anim) {
					this.frameNames[anim] = this.readString(data, range);
					this.frameRates[anim] = (short)this.readInt(data, range);
					this.frameSets[anim] = new short[this.readInt(data, range)][][];
					this.frameTimings[anim] = new short[this.frameSets[anim].length];
					int total = 0;

					for(int frame = 0; frame < this.frameSets[anim].length; ++frame) {
						this.frameTimings[anim][frame] = (short)this.readInt(data, range);
						total += this.frameTimings[anim][frame];
						this.frameSets[anim][frame] = new short[this.readInt(data, range)][4];

						for(int part = 0; part < this.frameSets[anim][frame].length; ++part) {
							this.frameSets[anim][frame][part][0] = (short)(this.readInt(data, range) + objectOffset);
							this.frameSets[anim][frame][part][1] = (short)this.readInt(data, range);
							this.frameSets[anim][frame][part][2] = (short)this.readInt(data, range);
							this.frameSets[anim][frame][part][3] = (short)this.readInt(data, range);
						}
					}

					// map every tick to the frame shown at that tick
					this.frameIndexMaps[anim] = new short[total];
					int frame = 0;

					while(frame < this.frameTimings[anim].length && this.frameTimings[anim][frame] == 0) {
						++frame;
					}

					int tick = 0;

					for(int t = 0; t < total; ++t) {
						this.frameIndexMaps[anim][t] = (short)frame;
						++tick;
						if (tick >= this.frameTimings[anim][frame]) {
							do {
								++frame;
							} while(frame < this.frameTimings[anim].length && this.frameTimings[anim][frame] == 0);

							tick = 0;
						}
					}
				}

			} else {
				throw new RuntimeException(new StringBuffer().append("Incompatible animation data version ").append(major).append(".").append(minor).append(".").append(revision).append(", expected ").append(2).append(".").append(2).append("").toString());
			}
		} catch (IndexOutOfBoundsException e) {
			throw new RuntimeException("Incorrect animation data format: Index out of bounds");
		} catch (NumberFormatException e) {
			throw new RuntimeException("Incorrect animation data format: Number format exception");
		}
	}

	// Loads an image; for palette images the PNG PLTE chunk is recoloured and its CRC recomputed.
	private static Object loadImage(int slot, int object, int paletteKey, boolean countPixels) {
		try {
			byte[] data = null;
			GameCore.startTimer();
			int resourceId = resourceOffsets[slot];
			boolean direct = GameCore.isBundledResources() || GameCore.isRecordStoreResource(resourceId);
			if (direct || loaded[slot]) {
				data = GameCore.loadResourceBytes(resourceId);
			}

			if (loaded[slot]) {
				if (!enabled) {
					unloadObject(object);
				}

				if (object != -1 && paletteKey != -1 && loaded[slot]) {
					int pos = 0;
					GameCore.startTimer();
					int length = data.length;
					int signatureLeft = reversedPngSignature.length;
					int paletteStart;
					search: {
						try {
							while(pos < length) {
								if (--signatureLeft >= 0) {
									if (reversedPngSignature[signatureLeft] == data[pos]) {
										++pos;
										continue;
									}

									GameCore.stopTimer();
									paletteStart = 0;
									break search;
								}

								if (data[pos + 4] == 80 && data[pos + 5] == 76 && data[pos + 6] == 84 && data[pos + 7] == 69) {
									GameCore.stopTimer();
									paletteStart = pos + 8;
									break search;
								}

								pos += 4 + (((((data[pos] & 255) << 8) + (data[pos + 1] & 255) << 8) + (data[pos + 2] & 255) << 8) + (data[pos + 3] & 255) + 8);
							}
						} catch (ArrayIndexOutOfBoundsException e) {
						}

						GameCore.stopTimer();
						paletteStart = 0;
					}

					if (paletteStart > 0) {
						int paletteLength = (data[paletteStart - 5] & 255) + ((data[paletteStart - 6] & 255) << 8);
						int crcLength = paletteLength + 4;
						int crcPos = paletteStart + paletteLength;
						int typeStart = paletteStart - 4;
						Framework.game.copyPixels(data, paletteStart, paletteLength, object, paletteKey);
						if (crcTable == null) {
							crcTable = new long[256];

							for(int n = 0; n < 256; ++n) {
								long entry = n;

								for(int bit = 0; bit < 8; ++bit) {
									if ((entry & 1L) == 0L) {
										entry >>= 1;
									} else {
										entry = 0xedb88320L ^ entry >> 1;
									}
								}

								crcTable[n] = entry;
							}
						}

						long crc = 4294967295L;

						for(int i = typeStart; i < typeStart + crcLength; ++i) {
							crc = crcTable[(int)(crc ^ data[i]) & 255] ^ crc >> 8;
						}

						int checksum = (int)((crc ^ 0xffffffffL) & -1L);
						data[crcPos] = (byte)(checksum >> 24 & 255);
						data[crcPos + 1] = (byte)(checksum >> 16 & 255);
						data[crcPos + 2] = (byte)(checksum >> 8 & 255);
						data[crcPos + 3] = (byte)(checksum & 255);
					}
				}
			}

			Image image;
			if (!direct && !loaded[slot]) {
				image = Image.createImage(GameCore.getResourceName(resourceId));
			} else {
				image = Image.createImage(data, 0, data.length);
			}

			if (image != null && countPixels) {
				cachedBytes += image.getWidth() * image.getHeight();
			}

			GameCore.stopTimer();
			if (image == null) {
				throw new IOException("Unknown Device IOException");
			} else {
				return image;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public static int measureLine(String text, int start, int font, int maxWidth) {
		int pos = start;
		boolean hadWord = false;
		int width = 0;
		GameCore.startTimer();
		boolean afterAt = false;
		int length = text.length();
		boolean charWrap = GameCore.isCharWrap();
		boolean wordSeen = false;
		int breakPos = start;
		boolean inBreak = false;
		int wordStart = start;
		int result;

		while(true) {
			if (pos != length) {
				char ch = text.charAt(pos);
				if (ch != '\r' && ch != '\n') {
					width += charWidth(font, ch) + 0;
					boolean isSpace = (ch & 0xffff) <= 32;
					if (isSpace || charWrap || afterAt) {
						if (hadWord) {
							wordSeen = true;
						}

						if (!inBreak || !wordSeen) {
							breakPos = pos;
						}

						inBreak = true;
					}

					if (!isSpace) {
						if (inBreak) {
							wordStart = pos;
						}

						if (!wordSeen) {
							breakPos = pos;
						}

						if (width > maxWidth) {
							result = wordSeen ? wordStart : pos;
							break;
						}

						hadWord = true;
						inBreak = false;
					}

					afterAt = ch == '@';
					++pos;
					continue;
				}

				GameCore.stopTimer();
				return inBreak ? breakPos : pos;
			}

			result = pos;
			break;
		}

		if (result != length || inBreak) {
			result = breakPos;
		}

		GameCore.stopTimer();
		return result;
	}

	private int findNearestNode(int targetX, int targetY, int minDistance, int angle, int side) {
		Stage track = GameCore.race.subStage;
		int heading = this.unit.heading;
		if (this.unit.forwardVel < 0) {
			heading = (heading + 184320) % 368640;
		}

		int headX = GameCore.cos(heading);
		int headY = GameCore.sin(heading);
		boolean ahead = false;
		if (GameCore.mulFixed(targetX - this.unit.getCenterX(), headX) + GameCore.mulFixed(targetY - this.unit.getCenterY(), headY) >= 0) {
			ahead = true;
		}

		if (side == -1) {
			angle = (angle + 184320) % 368640;
		}

		int dx = 0;
		int dirX = GameCore.cos(angle);
		int dirY = GameCore.sin(angle);
		int dirLength = GameCore.sqrtFixed(GameCore.mulFixed(dirX, dirX) + GameCore.mulFixed(dirY, dirY));
		int dy = 0;
		int bestDeviation = 1024;
		int nodeCount = 0;
		int best = -1;
		if (!GameCore.isLiteMode()) {
			nodeCount = track.drawOrder[0];
		}

		for(int node = 0; node < nodeCount; ++node) {
			if (!GameCore.isLiteMode()) {
				dx = track.pathX[0][node] - this.unit.getCenterX();
				dy = track.pathY[0][node] - this.unit.getCenterY();
			}

			// only nodes on the other side of the ship than the target
			if (ahead && GameCore.mulFixed(dx, headX) + GameCore.mulFixed(dy, headY) < 0 || !ahead && GameCore.mulFixed(dx, headX) + GameCore.mulFixed(dy, headY) >= 0) {
				int distance = GameCore.sqrtFixed(GameCore.mulFixed(dx, dx) + GameCore.mulFixed(dy, dy));
				if (distance >= minDistance) {
					int lengths = GameCore.mulFixed(dirLength, distance);
					int deviation;
					if (lengths != 0) {
						deviation = GameCore.absValue(GameCore.divFixed(GameCore.mulFixed(dirX, dx) + GameCore.mulFixed(dirY, dy), lengths));
					} else {
						deviation = 1;
					}

					if (deviation < bestDeviation) {
						best = node;
						bestDeviation = deviation;
					}
				}
			}
		}

		if (!GameCore.isLiteMode() && best == -1) {
			return RandomUtil.nextNonNegative() % track.drawOrder[0];
		} else {
			return best;
		}
	}

	public void drawObject(int object, int x, int y, int anchor) {
		int image = resourceOf(object);
		short entry = objectIds[object];
		Object imageHandle = acquireImage(image, object, this.cursor);
		if (imageHandle != null) {
			prepareSprite(object, image, this.cursor);
			int spriteIndex = entry - frameBase;
			int transform = spriteIndex >= 0 ? composeNone[spriteRefs[spriteIndex << 1]] : 0;
			int frameIndex = spriteIndex >= 0 ? spriteRefs[(spriteIndex << 1) + 1] - frameCount : entry - frameCount;
			Image sourceImage = (Image)imageHandle;
			if (frameIndex < 0) {
				if (transform == 0) {
					this.graphics.drawImage(sourceImage, x, y, anchor);
				} else {
					this.graphics.drawRegion(sourceImage, 0, 0, sourceImage.getWidth(), sourceImage.getHeight(), transform, x, y, anchor);
				}

			} else {
				int frameOffset = frameIndex * 9;
				int width = objectWidth(object);
				int height = objectHeight(object);
				short sourceX = frameData[frameOffset + 1];
				short sourceY = frameData[frameOffset + 2];
				short sourceWidth = frameData[frameOffset + 3];
				short sourceHeight = frameData[frameOffset + 4];
				short pivotOffsetX = transform == 0 ? frameData[frameOffset + 5] : spriteTable[spriteIndex * 6 + 4];
				int screenLeft = alignX(x - pivotOffsetX, width, anchor);
				short pivotOffsetY = transform == 0 ? frameData[frameOffset + 6] : spriteTable[spriteIndex * 6 + 5];
				this.drawImageRegion(sourceImage, sourceX, sourceY, sourceWidth, sourceHeight, transform, screenLeft, alignY(y - pivotOffsetY, height, anchor));
			}
		}
	}

	public int drawFrame(Sprite canvas, int animation, int time, int x, int y, int transform) {
		if (animation >= 0 && animation < this.frameSets.length) {
			short frame;
			if (animation >= 0 && animation < this.frameSets.length) {
				int total = this.getAnimationDuration(animation);
				int tick = time % total;
				if (tick < 0) {
					tick += total;
				}

				frame = this.frameIndexMaps[animation][tick / this.frameRates[animation]];
			} else {
				frame = -1;
			}

			if (animation >= 0 && animation < this.frameSets.length) {
				if (frame >= 0 && frame < this.frameSets[animation].length) {
					short[][] parts = this.frameSets[animation][frame];

					for(int p = 0; p < parts.length; ++p) {
						short[] part = parts[p];
						short object = part[0];
						short partX = part[1];
						short partY = part[2];
						short flags = part[3];
						int width = objectWidth(object);
						int height = objectHeight(object);
						int spanX = (flags & 1) == 0 ? width : height;
						int spanY = (flags & 1) == 0 ? height : width;
						int nearX = transformX(partX, partY, transform);
						int nearY = transformY(partX, partY, transform);
						int farY = partY + spanY;
						int farX = partX + spanX;
						int endX = transformX(farX, farY, transform);
						int endY = transformY(farX, farY, transform);
						int minX = nearX < endX ? nearX : endX;
						int minY = nearY < endY ? nearY : endY;
						int rotation = transform & 3;
						int partRotation = flags & 3;
						if ((transform & 4) != 0) {
							partRotation = -partRotation;
						}

						int drawX = x + minX;
						int drawY = y + minY;
						int combined = rotationTransforms[(flags ^ transform) & 4 | partRotation + rotation & 3];
						if (combined != 0) {
							int entry = objectIds[object];
							int spriteIndex = entry - frameBase;
							if (spriteIndex >= 0) {
								int base = spriteRefs[spriteIndex << 1];
								entry = spriteRefs[(spriteIndex << 1) + 1];
								switch(combined) {
								case 0:
									combined = composeNone[base];
									break;
								case 1:
									combined = composeMirrorRot180[base];
									break;
								case 2:
									combined = composeMirror[base];
									break;
								case 3:
									combined = composeRot180[base];
									break;
								case 4:
									combined = composeMirrorRot270[base];
									break;
								case 5:
									combined = composeRot90[base];
									break;
								case 6:
									combined = composeRot270[base];
									break;
								case 7:
									combined = composeMirrorRot90[base];
									break;
								default:
									combined = 0;
								}
							}

							int image = resourceOf(object);
							int frameIndex = entry - frameCount;
							Object imageHandle = acquireImage(image, object, canvas.cursor);
							if (imageHandle != null) {
								int imageWidth = objectWidth(object);
								int imageHeight = objectHeight(object);
								int drawWidth;
								if (combined != 5 && combined != 6 && combined != 7 && combined != 4) {
									drawWidth = imageWidth;
								} else {
									drawWidth = imageHeight;
									imageHeight = imageWidth;
								}

								if (frameIndex >= 0) {
									Image sourceImage = (Image)imageHandle;
									int[] shift = canvas.scratch;
									canvas.scratch[1] = 0;
									shift[0] = 0;
									int shiftX = canvas.scratch[0];
									int shiftY = canvas.scratch[1];
									int offset = frameIndex * 9;
									switch(combined) {
									case 1:
										shiftX = -frameData[offset + 5];
										shiftY = imageHeight - frameData[offset + 4] + frameData[offset + 6];
										break;
									case 2:
										shiftX = drawWidth - frameData[offset + 3] + frameData[offset + 5];
										shiftY = -frameData[offset + 6];
										break;
									case 3:
										shiftX = drawWidth - frameData[offset + 3] + frameData[offset + 5];
										shiftY = imageHeight - frameData[offset + 4] + frameData[offset + 6];
										break;
									case 4:
										shiftX = -frameData[offset + 6];
										shiftY = -frameData[offset + 5];
										break;
									case 5:
										shiftX = drawWidth - frameData[offset + 4] + frameData[offset + 6];
										shiftY = -frameData[offset + 5];
										break;
									case 6:
										shiftX = -frameData[offset + 6];
										shiftY = imageHeight - frameData[offset + 3] + frameData[offset + 5];
										break;
									case 7:
										shiftX = drawWidth - frameData[offset + 4] + frameData[offset + 6];
										shiftY = imageHeight - frameData[offset + 3] + frameData[offset + 5];
										break;
									default:
										break;
									}

									canvas.scratch[0] = shiftX;
									canvas.scratch[1] = shiftY;
									canvas.drawImageRegion(sourceImage, frameData[offset + 1], frameData[offset + 2], frameData[offset + 3], frameData[offset + 4], combined, alignX(drawX, drawWidth, 0) + canvas.scratch[0], alignY(drawY, imageHeight, 0) + canvas.scratch[1]);
								} else {
									Image sourceImage = (Image)imageHandle;
									canvas.graphics.drawRegion(sourceImage, 0, 0, sourceImage.getWidth(), sourceImage.getHeight(), combined, drawX, drawY, 0);
								}
							}
						} else {
							canvas.drawObject(object, drawX, drawY, 0);
						}
					}

					return 0;
				} else {
					return -2;
				}
			}
		}

		return -1;
	}

	private static void initSpriteEntry(int entry, int image) {
		int spriteIndex = entry - frameBase;
		int base = spriteIndex * 6;
		if (spriteIndex >= 0 && spriteTable[base + 0] == 0) {
			short width = objectRefs[image << 1];
			short height = objectRefs[image * 2 + 1];
			int transform = composeNone[spriteRefs[(spriteIndex << 1) + 0]];
			int frame = spriteRefs[(spriteIndex << 1) + 1] - frameCount;
			int frameOffset = frame * 9;
			spriteTable[base + 2] = frame >= 0 ? frameData[frameOffset + 7] : width;
			spriteTable[base + 3] = frame >= 0 ? frameData[frameOffset + 8] : height;
			spriteTable[base + 0] = frame >= 0 ? frameData[frameOffset + 3] : width;
			spriteTable[base + 1] = frame >= 0 ? frameData[frameOffset + 4] : height;
			spriteTable[base + 4] = frame >= 0 ? frameData[frameOffset + 5] : 0;
			spriteTable[base + 5] = frame >= 0 ? frameData[frameOffset + 6] : 0;
			if (frame >= 0) {
				switch(transform) {
				case 1:
					spriteTable[base + 5] = (short)-(frameData[frameOffset + 8] - frameData[frameOffset + 4] - -frameData[frameOffset + 6]);
					break;
				case 2:
					spriteTable[base + 4] = (short)-(frameData[frameOffset + 7] - frameData[frameOffset + 3] - -frameData[frameOffset + 5]);
					break;
				case 3:
					spriteTable[base + 4] = (short)-(frameData[frameOffset + 7] - frameData[frameOffset + 3] - -frameData[frameOffset + 5]);
					spriteTable[base + 5] = (short)-(frameData[frameOffset + 8] - frameData[frameOffset + 4] - -frameData[frameOffset + 6]);
					break;
				case 4:
					spriteTable[base + 4] = frameData[frameOffset + 6];
					spriteTable[base + 5] = frameData[frameOffset + 5];
					break;
				case 5:
					spriteTable[base + 4] = (short)-(frameData[frameOffset + 8] - frameData[frameOffset + 4] - -frameData[frameOffset + 6]);
					spriteTable[base + 5] = frameData[frameOffset + 5];
					break;
				case 6:
					spriteTable[base + 4] = frameData[frameOffset + 6];
					spriteTable[base + 5] = (short)-(frameData[frameOffset + 7] - frameData[frameOffset + 3] - -frameData[frameOffset + 5]);
					break;
				case 7:
					spriteTable[base + 4] = (short)-(frameData[frameOffset + 8] - frameData[frameOffset + 4] - -frameData[frameOffset + 6]);
					spriteTable[base + 5] = (short)-(frameData[frameOffset + 7] - frameData[frameOffset + 3] - -frameData[frameOffset + 5]);
					break;
				default:
					break;
				}
			}

			// rotated transforms swap width and height
			if (transform == 5 || transform == 6 || transform == 7 || transform == 4) {
				short swap = spriteTable[base + 0];
				spriteTable[base + 0] = spriteTable[base + 1];
				spriteTable[base + 1] = swap;
				swap = spriteTable[base + 2];
				spriteTable[base + 2] = spriteTable[base + 3];
				spriteTable[base + 3] = swap;
			}

		}
	}

	public static int[] readIntArray(int offset, String data) {
		int length = data.charAt(offset++);
		int[] result = new int[length];

		for(int i = 0; i < length; ++i) {
			int entry = data.charAt(offset++);
			if (entry > 32767) {
				entry = 32767 - entry;
			}

			result[i] = entry;
		}

		return result;
	}

	private static void exitToLink() {
		try {
			Framework.instance.platformRequest(Framework.demoUrl);
		} catch (Throwable thrown) {
			try {
				Framework.exit();
			} catch (Exception e) {
				Framework.exit();
				return;
			}
		}

		try {
			Framework.exit();
		} catch (Exception e) {
			Framework.exit();
		}

	}

	private static Object[] findSlot(int slot, int key) {
		Object[] node = (Object[])cacheSlots[slot];
		if (node[4] != null) {
			while(node != null) {
				Object tag = node[3];
				if (tag != null && (((Integer)tag).intValue() == key || key == -2)) {
					return node;
				}

				Object next = node[4];
				if (next != null) {
					node = (Object[])next;
					continue;
				}

				node = null;
			}
		}

		return null;
	}

	private static int stringWidth(int font, String text, int offset, int length) {
		return fonts[font].substringWidth(text, offset, length);
	}

	public static int textWidth(int font, String text) {
		return stringWidth(font, text, 0, text.length());
	}

	public static void openMenu(Sprite screen, int menuId) {
		screen.switchMenu(menuId);
	}

	public Sprite(Stage world, Sprite unused) {
		this(world);
	}

	public static void unloadObject(int object) {
		releaseObjectImages(object, -2);
	}

	public void onKeyReleased(int key) {
	}

	public void onKeyPressed(int key) {
	}

	public static void setSoundVolume(int volume) {
		soundVolume = volume;
	}

	public static void setMusicVolume(int volume) {
		musicVolume = volume;
	}

	public void onLeave() {
	}

	public void onHide() {
	}

	public void copyItems(Object[] target) {
		System.arraycopy(this.items, 0, target, 0, this.count);
	}

	public Sprite withDuration(int color) {
		this.cursor = 0;
		this.color = color;
		return this;
	}

	public static void playMusic(int sound, boolean loop) {
		startPlayer(sound, loop, false, (byte)2, false, musicVolume);
	}

	public void stopMenuScroll(int position) {
		this.menu.stopScroll(position);
	}

	public static void preloadObject(int object, int key) {
		int image = resourceOf(object);
		acquireImage(image, object, key);
		prepareSprite(object, image, key);
	}

	public int getClipHeight() {
		return this.graphics.getClipHeight();
	}

	public int getClipY() {
		return this.graphics.getClipY();
	}

	public int getClipX() {
		return this.graphics.getClipX();
	}

	public int getClipWidth() {
		return this.graphics.getClipWidth();
	}

	public static int fontHeight(int font) {
		return fonts[font].getHeight() + fontYOffsets[font];
	}

	public static int fontYOffset(int font) {
		return fontYOffsets[font];
	}

	private static int resourceOf(int object) {
		return baseImageOf(objectIds[object]);
	}

	private static void prepareSprite(int object, int image, int key) {
		initSpriteEntry(objectIds[object], image);
	}

	public static int charWidth(int font, char ch) {
		return fonts[font].charWidth(ch);
	}

	private static synchronized boolean isPlaying(int sound) {
		if (sound >= 0) {
			int slot = playerSlot(sound);
			if (players[slot] != null && currentPlayer == sound && (loops[sound] || players[slot].getState() == 400)) {
				return true;
			}
		}

		return false;
	}

	public synchronized void playerUpdate(Player player, String event, Object eventData) {
		if (playingIndex >= 0 && event.equals("endOfMedia")) {
			int slot = playerSlot(playingIndex);
			if (player == players[slot] && !loops[playingIndex]) {
				stopPlayer(playingIndex, true);
			}
		}

	}

	public static void playSound(int sound, boolean loop) {
		long now = System.currentTimeMillis();
		if (lastPlayTimes[sound] + 0L < now) {
			lastPlayTimes[sound] = now;
			startPlayer(sound, loop, false, (byte)1, false, soundVolume);
		}

	}

	public void drawAnimation(Sprite canvas, int x, int y) {
		if (this.active) {
			animations[this.selected].drawFrame(canvas, this.color, this.value, x, y, this.state);
		}

	}

	public void start(boolean loop, int transform) {
		this.cursor = 0;
		if (!this.active) {
			this.queued = loop;
			this.value = 0;
			this.state = transform;
			this.active = true;
		}

	}

	public void setFont(int font) {
		fontIndex = font;
		if (font - fonts.length < 0) {
			this.graphics.setFont(fonts[font]);
		}

	}

	// Every font here is a native Font (loadGraphics), so no font has images to load.
	public static void loadFont(int font, int key) {
	}

	public int getAnimationDuration(int animation) {
		return animation >= 0 && animation < this.frameSets.length ? this.frameRates[animation] * this.frameIndexMaps[animation].length : -1;
	}

	public static int objectHeight(int object) {
		short entry = objectIds[object];
		if (entry < frameBase) {
			return entry < frameCount ? objectRefs[entry * 2 + 1] : frameData[(entry - frameCount) * 9 + 8];
		} else {
			return spriteTable[(entry - frameBase) * 6 + 3];
		}
	}

	public static int objectWidth(int object) {
		short entry = objectIds[object];
		if (entry >= frameBase) {
			return spriteTable[(entry - frameBase) * 6 + 2];
		} else {
			return entry < frameCount ? objectRefs[entry << 1] : frameData[(entry - frameCount) * 9 + 7];
		}
	}

	private static int baseImageOf(int entry) {
		if (entry >= frameBase) {
			entry = spriteRefs[(entry - frameBase << 1) + 1];
			if (entry >= frameCount) {
				return frameData[(entry - frameCount) * 9 + 0];
			}
		} else if (entry >= frameCount) {
			return frameData[(entry - frameCount) * 9 + 0];
		}

		return entry;
	}

	public static void releaseAllImages() {
		for(int slot = 0; slot < cacheSlots.length; ++slot) {
			releaseImages(slot, -2, 0);
		}

	}

	public static void stopAllSounds() {
		for(int sound = 0; sound < playerCount; ++sound) {
			stopPlayer(sound, true);
		}

	}

	public static void closeAllSounds() {
		for(int sound = 0; sound < playerCount; ++sound) {
			closePlayer(sound);
		}

	}

	private void resetTrail() {
		this.value = 0;
		this.state = 0;
	}

	public static void preloadSingleSound() {
		if (players.length == 1) {
			preparePlayer(0);
		}

	}

	public int getTargetIndex() {
		return this.state == 0 ? this.selected : -1;
	}

	private static int playerSlot(int sound) {
		return sound >= 0 ? playerSlots[sound] : -1;
	}

	private static boolean isWhitespace(byte[] data, int pos) {
		return data[pos] <= 32;
	}

	public boolean hasMoreElements() {
		return this.selected < this.count;
	}

	public static void releaseObjectImages(int object, int key) {
		if (object >= 0) {
			releaseImages(resourceOf(object), key, 0);
		}

	}

	public static void unloadAnimation(int index) {
		int object = animationIds[(index << 1) + 1];
		if (object >= 0) {
			unloadObject(object);
		}

	}

	public static void loadAnimation(int index) {
		int[] ids = animationIds;
		int resourcePos = index << 1;
		int objectPos = resourcePos + 1;
		int resource = ids[resourcePos];
		if (resource >= 0) {
			int object = animationIds[objectPos];
			if (animations[index] == null) {
				animations[index] = new Sprite(resource, object, false);
			}

			preloadObject(object, -1);
		}

	}

	public static void preload(int object) {
		preloadObject(object, -1);
	}

	public static void stopSound(int sound) {
		stopPlayer(sound, true);
	}

	public void stop() {
		this.active = false;
	}

	public void onEnter() {
		GameCore.setSoftKeys(-1, -1);
		if (this.posY >= 0 && GameCore.soundSettings.musicEnabled) {
			playMusic(this.posY, false);
		}

	}

	public static void stopAllIf(boolean stop) {
		if (false != stop) {
			stopAllSounds();
		}

	}

	private static void clearPlaying(int sound) {
		if (playingIndex == sound) {
			currentPlayer = -1;
			playingIndex = -1;
		}

	}

	public void updateMenuScreen(int x, int y) {
		if (this.menu != null) {
			this.menu.update(y);
		}

	}

	public void updateListScreen(int index) {
		if (this.menu != null) {
			this.menu.update(index);
		}

	}

	public void paintMenuScreen(Sprite canvas) {
		GameCore.drawFrame(canvas, this.value, this.count, this.posX, this.posY);
		if (Framework.expired) {
			canvas.setFont(1);
			canvas.drawString(GameCore.getString(284), GameCore.getScreenWidth() >> 1, this.count + 5, 17);
		}

		if (this.menu != null) {
			this.menu.paint(canvas);
		}

	}

	public void paintListScreen(Sprite canvas) {
		canvas.setFont(0);
		canvas.drawString(this.title, 0, this.posY, 36);
		this.menu.paint(canvas);
	}

	private static void lruAddFirst(Object[] node) {
		Object[] head = lruHead;
		Object[] first = (Object[])head[1];
		node[1] = first;
		first[0] = node;
		head[1] = node;
		node[0] = head;
	}

	private static void lruUnlink(Object[] node) {
		Object[] previous = (Object[])node[0];
		Object[] next = (Object[])node[1];
		previous[1] = next;
		next[0] = previous;
	}

	public Sprite(boolean unusedFirst, boolean unusedSecond, boolean unusedThird, boolean unusedFourth) {
		this.trailX = new int[trailLength];
		this.scratch = new int[trailLength];
		this.resetTrail();
	}

	public Sprite(boolean unused) {
		this.scratch = new int[2];
		this.selected = -1;
		this.cursor = -1;
	}

	private static int transformY(int x, int y, int transform) {
		if ((transform & 4) != 0) {
			x = -x;
		}

		if ((transform & 2) != 0) {
			x = -x;
			y = -y;
		}

		return (transform & 1) == 0 ? y : x;
	}

	private static int transformX(int x, int y, int transform) {
		if ((transform & 4) != 0) {
			x = -x;
		}

		if ((transform & 2) != 0) {
			x = -x;
			y = -y;
		}

		return (transform & 1) != 0 ? -y : x;
	}

	private static int alignX(int x, int width, int anchor) {
		if ((anchor & 8) != 8) {
			x = (anchor & 1) == 1 ? x - width / 2 : x;
		} else {
			x -= width;
		}

		return x;
	}

	private static int alignY(int y, int height, int anchor) {
		if ((anchor & 32) != 32) {
			if ((anchor & 2) == 2 || (anchor & 64) == 64) {
				y -= height / 2;
			}
		} else {
			y -= height;
		}

		return y;
	}

	private static int alignTextY(int y, int anchor, int font) {
		if ((anchor & 64) != 64) {
			y = alignY(y, fontHeight(font), anchor);
		} else {
			y -= fontBaselines[font];
		}

		return y;
	}

	public Object nextElement() {
		if (!this.hasMoreElements()) {
			throw new NoSuchElementException("PL vector: nextElement()");
		} else {
			return this.items[this.selected++];
		}
	}

	public void showMainMenu() {
		this.color = 0;
		if (Framework.expired) {
			this.switchMenu(6);
		} else {
			this.switchMenu(0);
		}

	}

	public void drawBox(int x, int y, int width, int height) {
		if ((this.posX & 1) != 0) {
			this.graphics.setColor(this.color);
			this.graphics.fillRect(x, y, width, height);
		}

		if ((this.posX & 2) != 0) {
			this.graphics.setColor(this.value);
			this.graphics.drawRect(x, y, width - 1, height - 1);
		}

	}

	public void drawRoundBox(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if ((this.posX & 1) != 0) {
			this.graphics.setColor(this.color);
			this.graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		}

		if ((this.posX & 2) != 0) {
			this.graphics.setColor(this.value);
			this.graphics.drawRoundRect(x, y, width - 1, height - 1, arcWidth, arcHeight);
		}

	}

	public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		if ((this.posX & 1) != 0) {
			this.graphics.setColor(this.color);
			this.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
		}

		if ((this.posX & 2) != 0) {
			this.graphics.setColor(this.value);
			this.graphics.drawLine(x1, y1, x2, y2);
			this.graphics.drawLine(x2, y2, x3, y3);
			this.graphics.drawLine(x1, y1, x3, y3);
		}

	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		this.graphics.setColor(this.value);
		this.graphics.drawLine(x1, y1, x2, y2);
	}

	public void fillRect(int x, int y, int width, int height) {
		this.graphics.setColor(this.value);
		this.graphics.fillRect(x, y, width, height);
	}

	public void setClip(int x, int y, int width, int height) {
		this.graphics.setClip(x, y, width, height);
	}

	private void drawImageRegion(Image image, int sourceX, int sourceY, int width, int height, int transform, int x, int y) {
		this.graphics.drawRegion(image, sourceX, sourceY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void start(boolean loop) {
		this.start(loop, 0);
	}

	public Sprite(int selected) {
		this(selected, 0);
	}

	public Sprite withBackground(int posX) {
		this.posX = posX;
		return this;
	}

	public Sprite withMusic(int posY) {
		this.posY = posY;
		return this;
	}

	public Sprite withNext(Listener owner) {
		this.owner = owner;
		return this;
	}

	public void setGraphics(Graphics graphics) {
		this.graphics = graphics;
		this.value = 0;
		this.color = 0;
		this.posX = 2;
		this.cursor = -1;
	}

	public Sprite(int posY, boolean unused) {
		this.scratch = readIntArray(76, "\u0008\u0000\u0005\u0003\u0006\u0002\u0007\u0001\u0004\u0002\u0000\u0000\u0007\u0003\u0000\u0001\u0005\u0004\u0007\u0006\u0007\u0000\u0003\u0002\u0006\u0007\u0004\u0005\u0007\u0004\u0007\u0006\u0002\u0003\u0000\u0001\u0007\u0002\u0001\u0000\u0007\u0006\u0005\u0004\u0007\u0006\u0005\u0004\u0003\u0002\u0001\u0000\u0007\u0007\u0004\u0005\u0001\u0000\u0003\u0002\u0007\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0007\u0005\u0006\u0007\u0000\u0001\u0002\u0003\u0008\u0091\u0092\u0093\u0094\u0095\u0096\u0097\u0098\u002a\u0081\u014b\u8000\u8000\u8000\u8000\u0084\u0153\u0085\u0158\u0086\u015c\u8000\u8000\u0088\u0165\u8000\u8000\u008a\u0169\u008b\u016e\u008c\u0174\u008d\u017a\u008e\u017e\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u0093\u018d\u0094\u0196\u0095\u0199");
		this.posY = posY;
		this.textBuilder = new StringBuffer();
		this.labelBuilder = new StringBuffer();
	}

	public Sprite(boolean unusedFirst, boolean unusedSecond, boolean unusedThird) {
		this.value = 16;
		this.items = new Object[this.value];
		this.count = 0;
	}

	private Sprite(Stage world) {
		this.world = world;
		this.value = 12;
		this.count = 80;
		this.posX = 216;
		this.posY = 160;
	}

	public Sprite() {
		this.trails = new Sprite[trailCount];

		for(int i = 0; i < trailCount; ++i) {
			this.trails[i] = new Sprite(false, false, false, false);
		}

		for(int i = 0; i < trailCount; ++i) {
			this.trails[i].resetTrail();
		}

		this.selected = -1;
		this.queued = false;
	}

	public Object getItem(int index) {
		if (index >= 0 && index < this.count) {
			return this.items[index];
		} else {
			throw new ArrayIndexOutOfBoundsException(new StringBuffer().append("PL vector:  requested ").append(index).append("").append(this.count).toString());
		}
	}

	public void addItem(Object item) {
		if (this.count == this.value) {
			int capacity = this.value >= 16 ? this.value + (this.value >> 1) : 16;
			Object[] grown = new Object[capacity];
			System.arraycopy(this.items, 0, grown, 0, this.count);
			this.items = grown;
			this.value = capacity;
		}

		this.items[this.count++] = item;
	}

	public void onUpdate(int time, int step) {
		if (step > 100) {
			step = 100;
		}

		if (this.cursor > this.color) {
			GameCore.setListener(this.owner);
		}

		this.cursor += step;
	}

	public void updateAnimation(int delta) {
		if (this.active) {
			int total = animations[this.selected].getAnimationDuration(this.color);
			if (this.queued) {
				this.value = (this.value + delta) % total;
			} else {
				this.value += delta;
				if (this.value >= total) {
					if (this.cursor > 0) {
						--this.cursor;
						this.value %= total;
					} else {
						this.active = false;
					}
				}

			}
		}
	}

	public void addTrailPoint(int x, int y, boolean recording) {
		if (recording) {
			if (!this.queued) {
				if (++this.selected >= trailCount) {
					this.selected = 0;
				}

				this.trails[this.selected].resetTrail();
				this.queued = true;
			}

			Sprite trail = this.trails[this.selected];
			trail.trailX[trail.state] = x;
			trail.scratch[trail.state] = y;
			++trail.state;
			if (trail.state >= trailLength) {
				trail.state = 0;
			}

			if (trail.state == trail.value) {
				++trail.value;
				if (trail.value >= trailLength) {
					trail.value = 0;
				}
			}
		} else {
			this.queued = false;
		}

	}

	public void drawTrails(Sprite canvas, int originX, int originY) {
		for(int t = 0; t < trailCount; ++t) {
			Sprite trail = this.trails[t];
			canvas.value = 0;
			int index = trail.value;
			int x = -1;
			int y = -1;

			while(true) {
				int previousY = y;
				int previousX = x;
				if (index == trail.state) {
					break;
				}

				x = (trail.trailX[index] >> 10) - (originX >> 10);
				y = (trail.scratch[index] >> 10) - (originY >> 10);
				if (index != trail.value) {
					canvas.drawLine(previousX, previousY, x, y);
				}

				++index;
				if (index >= trailLength) {
					index = 0;
				}
			}
		}

	}

	private String readString(byte[] data, int[] range) {
		boolean quoted = false;

		while(range[0] < data.length && isWhitespace(data, range[0])) {
			++range[0];
		}

		if (data[range[0]] == 34) {
			quoted = true;
			++range[0];
		}

		range[1] = range[0];
		if (!quoted) {
			while(range[1] < data.length && !isWhitespace(data, range[1])) {
				++range[1];
			}
		} else {
			while(range[1] < data.length && data[range[1]] != 34) {
				++range[1];
			}
		}

		String result = new String(data, range[0], range[1] - range[0]);
		range[0] = range[1] + 1;
		return result;
	}

	private int readInt(byte[] data, int[] range) {
		while(range[0] < data.length && isWhitespace(data, range[0])) {
			++range[0];
		}

		for(range[1] = range[0]; range[1] < data.length && (data[range[1]] >= 48 && data[range[1]] <= 57 || data[range[1]] == 45); ++range[1]) {
		}

		int factor = 1;
		int result = 0;

		for(int i = range[1] - 1; i >= range[0]; --i) {
			if (data[i] != 45) {
				result += (data[i] - 48) * factor;
				factor *= 10;
			} else {
				result *= -1;
			}
		}

		range[0] = range[1] + 1;
		return result;
	}

	private static synchronized void startPlayer(int sound, boolean loop, boolean muted, byte mode, boolean force, int volume) {
		if (!muted && (force || !isPlaying(sound) || playingIndex == sound && (loops[playingIndex] != loop || playbackModes[playingIndex] != mode || mode == 2 && lastMusicVolume != volume || mode == 1 && lastSoundVolume != volume))) {
			if (mode == 2) {
				lastMusicVolume = volume;
			} else if (mode == 1) {
				lastSoundVolume = volume;
			}

			stopPlayer(playingIndex, true);
			preparePlayer(sound);
			int slot = playerSlot(sound);

			try {
				if (volume > 0 && volume <= 100) {
					Player player = players[slot];

					try {
						VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
						if (control != null) {
							control.setLevel(volume);
						}
					} catch (Exception e) {
					}
				}

				players[slot].setLoopCount(loop ? -1 : 1);
				players[slot].addPlayerListener(playerListener);
				playingIndex = sound;
				players[slot].start();
			} catch (Exception e) {
			}
		}

		loops[sound] = loop;
		playbackModes[sound] = mode;
		currentPlayer = sound;
	}

	private static Object acquireImage(int slot, int object, int key) {
		GameCore.startTimer();
		if (!loaded[slot]) {
			key = -1;
		}

		Object[] node = findSlot(slot, key);
		if (node != null && node[2] != null) {
			lruUnlink(node);
			lruAddFirst(node);
		} else {
			Object image;

			try {
				image = loadImage(slot, object, key, true);
			} catch (Throwable thrown) {
				releaseAllImages();

				try {
					image = loadImage(slot, object, key, true);
				} catch (Throwable retryThrown) {
					image = null;
				}
			}

			if (image != null) {
				node = new Object[6];
				node[2] = image;
				node[3] = new Integer(key);
				Object[] head = (Object[])cacheSlots[slot];
				Object[] next = head[4] != null ? (Object[])head[4] : null;
				node[4] = next;
				if (next != null) {
					next[5] = node;
				}

				head[4] = node;
				node[5] = head;
				lruAddFirst(node);
			}
		}

		GameCore.stopTimer();
		return node != null ? node[2] : null;
	}

	private static void releaseImages(int slot, int key, int mode) {
		GameCore.startTimer();
		if (mode == 0) {
			while(true) {
				Object[] node = findSlot(slot, key);
				if (node == null) {
					break;
				}

				Object[] next = node[4] != null ? (Object[])node[4] : null;
				Object[] previous = (Object[])node[5];
				if (next != null) {
					next[5] = previous;
				}

				previous[4] = next;
				lruUnlink(node);
				Image image = (Image)node[2];
				cachedBytes -= image.getWidth() * image.getHeight();
				if (key != -2) {
					break;
				}
			}

			GameCore.stopTimer();
		}

	}

	private static synchronized void closePlayer(int sound) {
		if (0 == 0) {
			int slot = playerSlot(sound);
			clearPlaying(sound);
			if (players[slot] != null) {
				try {
					players[slot].removePlayerListener(playerListener);
					players[slot].close();
				} catch (Exception e) {
				}

				players[slot] = null;
			}
		}

	}

	private static synchronized void stopPlayer(int sound, boolean clear) {
		GameCore.startTimer();
		if (0 == 0 && sound >= 0) {
			if (clear) {
				clearPlaying(sound);
			}

			int slot = playerSlot(sound);

			try {
				if (players[slot] != null) {
					try {
						players[slot].removePlayerListener(playerListener);
						players[slot].stop();
					} catch (Exception e) {
					}
				}

				if (players[slot] != null) {
					players[slot].deallocate();
				}

				if (players[slot] != null) {
					players[slot].close();
					players[slot] = null;
				}
			} catch (Exception e) {
			}
		}

		GameCore.stopTimer();
	}

	public static synchronized void preparePlayer(int sound) {
		GameCore.startTimer();
		stopAllSounds();
		GameCore.startTimer();
		int slot = playerSlot(sound);
		if (players[slot] == null) {
			try {
				if (GameCore.isBundledResources()) {
					players[slot] = Manager.createPlayer(new ByteArrayInputStream(GameCore.loadResourceBytes(resourceIds[slot])), mimeTypes[playerTypes[slot]]);
				} else {
					players[slot] = Manager.createPlayer(GameCore.openStream(resourceIds[slot]), mimeTypes[playerTypes[slot]]);
				}

				players[slot].realize();
			} catch (Exception e) {
			}

			GameCore.stopTimer();
		}

		try {
			players[playerSlot(sound)].prefetch();
		} catch (Exception e) {
		}

		GameCore.stopTimer();
	}

	public static void loadSounds(DataInputStream stream) {
		try {
			GameCore.startTimer();
			playerCount = (short)stream.readUnsignedShort();
			playerSlots = new short[playerCount];
			lastPlayTimes = new long[playerCount];

			for(int i = 0; i < playerCount; ++i) {
				playerSlots[i] = stream.readShort();
				lastPlayTimes[i] = 0L;
			}

			int soundCount = stream.readUnsignedShort();
			resourceIds = new int[soundCount];
			playerTypes = new short[soundCount];

			for(int i = 0; i < soundCount; ++i) {
				resourceIds[i] = stream.readUnsignedShort();
				playerTypes[i] = (short)stream.readUnsignedByte();
			}

			players = new Player[soundCount];
			playbackModes = new byte[playerCount];
			loops = new boolean[playerCount];
			new Sprite(false, false);
			GameCore.stopTimer();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public static void loadGraphics(DataInputStream stream) {
		try {
			GameCore.startTimer();
			stream.readInt();
			int objectCount = stream.readUnsignedShort();
			objectIds = new short[objectCount];

			for(int i = 0; i < objectCount; ++i) {
				objectIds[i] = stream.readShort();
			}

			int slotCount = stream.readUnsignedShort();
			cacheSlots = new Object[slotCount];
			resourceOffsets = new int[slotCount];
			objectRefs = new short[slotCount << 1];
			loaded = new boolean[slotCount];

			for(int i = 0; i < slotCount; ++i) {
				cacheSlots[i] = new Object[6];
				resourceOffsets[i] = stream.readUnsignedShort();
				loaded[i] = stream.readBoolean();
				objectRefs[i << 1] = stream.readShort();
				objectRefs[i * 2 + 1] = stream.readShort();
			}

			frameCount = slotCount;
			int frameTotal = stream.readUnsignedShort();
			frameData = new short[frameTotal * 9];

			for(int i = 0; i < frameTotal * 9; ++i) {
				frameData[i] = stream.readShort();
			}

			lruHead = new Object[6];
			lruTail = new Object[6];
			lruTail[0] = lruHead;
			lruHead[1] = lruTail;
			frameBase = frameCount + frameTotal;
			int spriteTotal = stream.readUnsignedShort();
			spriteTable = new short[spriteTotal * 6];
			int i = 0;
			spriteRefs = new int[spriteTotal << 1];
			int entry = frameBase;

			while(i < spriteTotal << 1) {
				spriteRefs[i] = stream.readUnsignedByte();
				int reference = stream.readUnsignedShort();
				spriteRefs[i + 1] = reference;
				i += 2;
				initSpriteEntry(entry, baseImageOf(reference));
				++entry;
			}

			int fontTotal = stream.readUnsignedShort();
			fonts = new Font[fontTotal];
			fontYOffsets = new short[fontTotal];
			fontBaselines = new short[fontTotal];
			fontColors = new int[fontTotal];

			for(int f = 0; f < fontTotal; ++f) {
				byte face = stream.readByte();
				byte style = stream.readByte();
				byte size = stream.readByte();
				fonts[f] = Font.getFont(face, style, size);
				fontYOffsets[f] = stream.readShort();
				fontBaselines[f] = stream.readShort();
				fontColors[f] = stream.readInt();
			}

			GameCore.stopTimer();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
	}

	static {
		composeRot90 = readIntArray(28, "\u0008\u0000\u0005\u0003\u0006\u0002\u0007\u0001\u0004\u0002\u0000\u0000\u0007\u0003\u0000\u0001\u0005\u0004\u0007\u0006\u0007\u0000\u0003\u0002\u0006\u0007\u0004\u0005\u0007\u0004\u0007\u0006\u0002\u0003\u0000\u0001\u0007\u0002\u0001\u0000\u0007\u0006\u0005\u0004\u0007\u0006\u0005\u0004\u0003\u0002\u0001\u0000\u0007\u0007\u0004\u0005\u0001\u0000\u0003\u0002\u0007\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0007\u0005\u0006\u0007\u0000\u0001\u0002\u0003\u0008\u0091\u0092\u0093\u0094\u0095\u0096\u0097\u0098\u002a\u0081\u014b\u8000\u8000\u8000\u8000\u0084\u0153\u0085\u0158\u0086\u015c\u8000\u8000\u0088\u0165\u8000\u8000\u008a\u0169\u008b\u016e\u008c\u0174\u008d\u017a\u008e\u017e\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u0093\u018d\u0094\u0196\u0095\u0199");
		composeRot270 = readIntArray(52, "\u0008\u0000\u0005\u0003\u0006\u0002\u0007\u0001\u0004\u0002\u0000\u0000\u0007\u0003\u0000\u0001\u0005\u0004\u0007\u0006\u0007\u0000\u0003\u0002\u0006\u0007\u0004\u0005\u0007\u0004\u0007\u0006\u0002\u0003\u0000\u0001\u0007\u0002\u0001\u0000\u0007\u0006\u0005\u0004\u0007\u0006\u0005\u0004\u0003\u0002\u0001\u0000\u0007\u0007\u0004\u0005\u0001\u0000\u0003\u0002\u0007\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0007\u0005\u0006\u0007\u0000\u0001\u0002\u0003\u0008\u0091\u0092\u0093\u0094\u0095\u0096\u0097\u0098\u002a\u0081\u014b\u8000\u8000\u8000\u8000\u0084\u0153\u0085\u0158\u0086\u015c\u8000\u8000\u0088\u0165\u8000\u8000\u008a\u0169\u008b\u016e\u008c\u0174\u008d\u017a\u008e\u017e\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u0093\u018d\u0094\u0196\u0095\u0199");
		composeMirror = readIntArray(12, "\u0008\u0000\u0005\u0003\u0006\u0002\u0007\u0001\u0004\u0002\u0000\u0000\u0007\u0003\u0000\u0001\u0005\u0004\u0007\u0006\u0007\u0000\u0003\u0002\u0006\u0007\u0004\u0005\u0007\u0004\u0007\u0006\u0002\u0003\u0000\u0001\u0007\u0002\u0001\u0000\u0007\u0006\u0005\u0004\u0007\u0006\u0005\u0004\u0003\u0002\u0001\u0000\u0007\u0007\u0004\u0005\u0001\u0000\u0003\u0002\u0007\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0007\u0005\u0006\u0007\u0000\u0001\u0002\u0003\u0008\u0091\u0092\u0093\u0094\u0095\u0096\u0097\u0098\u002a\u0081\u014b\u8000\u8000\u8000\u8000\u0084\u0153\u0085\u0158\u0086\u015c\u8000\u8000\u0088\u0165\u8000\u8000\u008a\u0169\u008b\u016e\u008c\u0174\u008d\u017a\u008e\u017e\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u0093\u018d\u0094\u0196\u0095\u0199");
		composeMirrorRot180 = readIntArray(20, "\u0008\u0000\u0005\u0003\u0006\u0002\u0007\u0001\u0004\u0002\u0000\u0000\u0007\u0003\u0000\u0001\u0005\u0004\u0007\u0006\u0007\u0000\u0003\u0002\u0006\u0007\u0004\u0005\u0007\u0004\u0007\u0006\u0002\u0003\u0000\u0001\u0007\u0002\u0001\u0000\u0007\u0006\u0005\u0004\u0007\u0006\u0005\u0004\u0003\u0002\u0001\u0000\u0007\u0007\u0004\u0005\u0001\u0000\u0003\u0002\u0007\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0007\u0005\u0006\u0007\u0000\u0001\u0002\u0003\u0008\u0091\u0092\u0093\u0094\u0095\u0096\u0097\u0098\u002a\u0081\u014b\u8000\u8000\u8000\u8000\u0084\u0153\u0085\u0158\u0086\u015c\u8000\u8000\u0088\u0165\u8000\u8000\u008a\u0169\u008b\u016e\u008c\u0174\u008d\u017a\u008e\u017e\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u0093\u018d\u0094\u0196\u0095\u0199");
		composeMirrorRot90 = readIntArray(44, "\u0008\u0000\u0005\u0003\u0006\u0002\u0007\u0001\u0004\u0002\u0000\u0000\u0007\u0003\u0000\u0001\u0005\u0004\u0007\u0006\u0007\u0000\u0003\u0002\u0006\u0007\u0004\u0005\u0007\u0004\u0007\u0006\u0002\u0003\u0000\u0001\u0007\u0002\u0001\u0000\u0007\u0006\u0005\u0004\u0007\u0006\u0005\u0004\u0003\u0002\u0001\u0000\u0007\u0007\u0004\u0005\u0001\u0000\u0003\u0002\u0007\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0007\u0005\u0006\u0007\u0000\u0001\u0002\u0003\u0008\u0091\u0092\u0093\u0094\u0095\u0096\u0097\u0098\u002a\u0081\u014b\u8000\u8000\u8000\u8000\u0084\u0153\u0085\u0158\u0086\u015c\u8000\u8000\u0088\u0165\u8000\u8000\u008a\u0169\u008b\u016e\u008c\u0174\u008d\u017a\u008e\u017e\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u0093\u018d\u0094\u0196\u0095\u0199");
		composeMirrorRot270 = readIntArray(68, "\u0008\u0000\u0005\u0003\u0006\u0002\u0007\u0001\u0004\u0002\u0000\u0000\u0007\u0003\u0000\u0001\u0005\u0004\u0007\u0006\u0007\u0000\u0003\u0002\u0006\u0007\u0004\u0005\u0007\u0004\u0007\u0006\u0002\u0003\u0000\u0001\u0007\u0002\u0001\u0000\u0007\u0006\u0005\u0004\u0007\u0006\u0005\u0004\u0003\u0002\u0001\u0000\u0007\u0007\u0004\u0005\u0001\u0000\u0003\u0002\u0007\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0007\u0005\u0006\u0007\u0000\u0001\u0002\u0003\u0008\u0091\u0092\u0093\u0094\u0095\u0096\u0097\u0098\u002a\u0081\u014b\u8000\u8000\u8000\u8000\u0084\u0153\u0085\u0158\u0086\u015c\u8000\u8000\u0088\u0165\u8000\u8000\u008a\u0169\u008b\u016e\u008c\u0174\u008d\u017a\u008e\u017e\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u0093\u018d\u0094\u0196\u0095\u0199");
		composeNone = readIntArray(60, "\u0008\u0000\u0005\u0003\u0006\u0002\u0007\u0001\u0004\u0002\u0000\u0000\u0007\u0003\u0000\u0001\u0005\u0004\u0007\u0006\u0007\u0000\u0003\u0002\u0006\u0007\u0004\u0005\u0007\u0004\u0007\u0006\u0002\u0003\u0000\u0001\u0007\u0002\u0001\u0000\u0007\u0006\u0005\u0004\u0007\u0006\u0005\u0004\u0003\u0002\u0001\u0000\u0007\u0007\u0004\u0005\u0001\u0000\u0003\u0002\u0007\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0007\u0005\u0006\u0007\u0000\u0001\u0002\u0003\u0008\u0091\u0092\u0093\u0094\u0095\u0096\u0097\u0098\u002a\u0081\u014b\u8000\u8000\u8000\u8000\u0084\u0153\u0085\u0158\u0086\u015c\u8000\u8000\u0088\u0165\u8000\u8000\u008a\u0169\u008b\u016e\u008c\u0174\u008d\u017a\u008e\u017e\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u0093\u018d\u0094\u0196\u0095\u0199");
		enabled = true;
		soundVolume = 60;
		musicVolume = 60;
		lastMusicVolume = -1;
		lastSoundVolume = -1;
		currentPlayer = -1;
		playingIndex = -1;
		rotationTransforms = readIntArray(0, "\u0008\u0000\u0005\u0003\u0006\u0002\u0007\u0001\u0004\u0002\u0000\u0000\u0007\u0003\u0000\u0001\u0005\u0004\u0007\u0006\u0007\u0000\u0003\u0002\u0006\u0007\u0004\u0005\u0007\u0004\u0007\u0006\u0002\u0003\u0000\u0001\u0007\u0002\u0001\u0000\u0007\u0006\u0005\u0004\u0007\u0006\u0005\u0004\u0003\u0002\u0001\u0000\u0007\u0007\u0004\u0005\u0001\u0000\u0003\u0002\u0007\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0007\u0005\u0006\u0007\u0000\u0001\u0002\u0003\u0008\u0091\u0092\u0093\u0094\u0095\u0096\u0097\u0098\u002a\u0081\u014b\u8000\u8000\u8000\u8000\u0084\u0153\u0085\u0158\u0086\u015c\u8000\u8000\u0088\u0165\u8000\u8000\u008a\u0169\u008b\u016e\u008c\u0174\u008d\u017a\u008e\u017e\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u0093\u018d\u0094\u0196\u0095\u0199");
		animations = new Sprite[21];
		animationIds = readIntArray(85, "\u0008\u0000\u0005\u0003\u0006\u0002\u0007\u0001\u0004\u0002\u0000\u0000\u0007\u0003\u0000\u0001\u0005\u0004\u0007\u0006\u0007\u0000\u0003\u0002\u0006\u0007\u0004\u0005\u0007\u0004\u0007\u0006\u0002\u0003\u0000\u0001\u0007\u0002\u0001\u0000\u0007\u0006\u0005\u0004\u0007\u0006\u0005\u0004\u0003\u0002\u0001\u0000\u0007\u0007\u0004\u0005\u0001\u0000\u0003\u0002\u0007\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0007\u0005\u0006\u0007\u0000\u0001\u0002\u0003\u0008\u0091\u0092\u0093\u0094\u0095\u0096\u0097\u0098\u002a\u0081\u014b\u8000\u8000\u8000\u8000\u0084\u0153\u0085\u0158\u0086\u015c\u8000\u8000\u0088\u0165\u8000\u8000\u008a\u0169\u008b\u016e\u008c\u0174\u008d\u017a\u008e\u017e\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u0093\u018d\u0094\u0196\u0095\u0199");
		trailCount = 4;
		trailLength = 60;
	}
}
