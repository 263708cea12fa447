/*
 * Declares one final class that holds only data: static lookup tables, shared static state for
 * players, fonts, screen size, a clip rectangle, timers and an int stack, and per-instance fields
 * for a named node with children, position, anchor, color and timers. Since it implements
 * PlayerListener, instances can be registered with MMAPI players to receive playerUpdate
 * callbacks.
 */
package unnamed;
import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Implementing Enumeration and PlayerListener obliges the class to provide hasMoreElements,
 * nextElement and playerUpdate(Player, String, Object).
 */
public final class AudioManager implements Enumeration, PlayerListener, GameListener {
	// Lookup tables
	private static final int[][] frameRegions;
	private static final String[] labels;
	private static final int[][] fontTable;
	private static final int[][] layoutTable;
	private static final int[][] offsetTable;
	private static final int[] offsets;
	private static final int[][] colorTable;
	private static final int[] counts;
	private static final byte[] typeCodes;
	private static final int[] flags;
	private static final int[] colors;
	private static final int[] fontDepths;
	private static final int[] keyCodes;
	private static final int[] widths;
	private static final int[] heights;
	/**
	 * Final only fixes which array these public fields point to; any class can still overwrite the
	 * array elements.
	 */
	public static final byte[][] byteTables;
	public static final long[] masks;
	public static final int[][] valueTables;
	public static final int[] values;

	/**
	 * Holds instances of this same class, so objects can link into a tree.
	 */
	private AudioManager[] children;
	private GameScreen game;
	private static boolean[] loadedFlags;
	private static Entity[] entities;
	/**
	 * Both this and current are static, so every instance shares the same two references.
	 */
	private static AudioManager instance;
	private static byte[] buffer;
	private static short[][] shortTables;
	private static GameListener listener;
	private static Font[] fonts;
	private static long[] timestamps;
	private static short[] boundsData;
	private static short frameDelta;

	// Audio
	private static Player[] players;
	private static String resourcePath;
	private static byte[] soundData;
	private static GameListener secondaryListener;
	private static short[] frameIndices;
	private static Object[] resources;
	private static boolean[] playingFlags;
	private static long[] startTimes;
	private static String text;
	private static short[] frameWidths;
	private static Object[] images;
	private static int[] advanceTable;
	private static short[] frameHeights;
	private static Object[] cache;
	private static long lastUpdate;

	// State flags
	private static boolean fullScreen;
	private static short[] frameX;
	private static long flagState;
	private static int fontIndex;
	private static boolean isScreenListener;
	private static short[] frameY;
	private static boolean paused;
	private static short[] anchors;
	private static long pauseTime;
	private static int spriteBase;
	/**
	 * Only static field given an explicit starting value; every other static starts at zero, false
	 * or null until assigned.
	 */
	private static long frameInterval = 600;
	private static int[] palette;
	private static int totalTime;
	private static short[] soundIds;
	private static int[] scores;
	private static short[] durations;
	private static int screenWidth;
	private static int[] rgbData;
	private static int screenHeight;
	/**
	 * The clip fields together describe one rectangle as origin plus size, so a 10 by 20 region at
	 * (5, 5) spans x 5 to 14 and y 5 to 24.
	 */
	private static int clipX;
	private static int clipY;
	private static int clipWidth;
	private static int clipHeight;
	/**
	 * The stack array's length is its capacity, while stackSize is held separately and can be less
	 * than that length.
	 */
	private static int[] stack;
	private static int stackSize;
	private static int volume;
	private static int currentSound;
	private static int soundCount;
	private static int frameCount;
	private static int state;
	private static int nextState;
	public static Entity activeEntity;
	public static int width;
	public static Layout layout;
	public static int height;
	public static AudioManager current;
	public static GameScreen currentScreen;
	public static GameEngine engine;
	public static long currentTime;
	public static boolean running;
	public static byte[] data;
	public static boolean soundEnabled;
	public static boolean secondaryEnabled;
	public static int level;

	// Time tracking
	private long elapsedMs;
	/**
	 * Instance field, so each object keeps its own Graphics reference.
	 */
	private Graphics graphics;

	// Event/Message handling
	private int[] entryIds;
	private Object[] entries;
	private StringBuffer labelBuffer;
	private GameEngine menu;
	private long activeFlagsA;
	private long[] delays;
	private int[] eventArgs;
	private StringBuffer labelBuffer2;
	private boolean timeFrozen;
	private long[] timers;
	private byte[] eventTypes;
	private long activeMask;
	private long startTime;
	public String name;
	public boolean visible;
	public boolean enabled;
	public int count;
	public int posX;
	public int posY;
	public int anchor;
	public int color;
	public int type;
	public int index;
}
