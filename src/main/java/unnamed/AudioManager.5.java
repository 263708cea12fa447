/*
 * Combines several jobs in one class: a drawing context that wraps an LCDUI Graphics and keeps pen
 * state in public fields (fillColor, strokeColor, drawMode, step); a key-event queue that turns
 * key codes into bit masks and passes presses and releases on to the static listener; an image
 * cache; and MIDP audio playback with one Player per slot. initialize must run first, because it
 * loads the sound data, creates the engine, screen and alert objects, checks the key tables and
 * reads volume settings. The constructors build instances that serve as the context passed as gc,
 * as progress screens or as framed panels.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import vallevel.Framework;

public final class AudioManager implements Enumeration, PlayerListener, GameListener {

    private static final int[][] frameTable;

    private static final String[] mimeTypes;

    private static final int[][] rectTable;

    private static final int[][] offsetTable;

    private static final int[][] sizeTable;

    private static final int[] frameIndex;

    private static final int[] rectIndex;

    private static final int[] offsetIndex;

    private static final int[] sizeIndex;

    /**
     * Filled by initialize from seven resources. The resource ids do not run in the same order as
     * the indices.
     */
    public static final byte[][] soundData;

    /**
     * Parallel to keyCodeTable. initialize throws if both arrays exist and their lengths differ.
     */
    public static final long[] keyMaskTable;

    public static final int[][] animTable;

    public static final int[] keyCodeTable;

    private GameScreen screen;

    private static boolean[] loopFlags;

    private static AudioManager instance;

    private static byte[] soundGroups;

    private static short[][] fontFrames;

    private static GameListener listener;

    private static Font[] fonts;

    private static long[] timeStamps;

    /**
     * Maps a sound index to the player slot that plays it, so several sounds can share one Player.
     */
    private static short[] playerSlots;

    private static short audioMode;

    private static Player[] players;

    private static String softKeyText2;

    private static byte[] byteBuffer;

    private static GameListener activeListener;

    private static short[] mimeIndex;

    /**
     * One head entry per bucket. Slot 4 of the head points to the first cached entry in that
     * bucket.
     */
    private static Object[] cacheBuckets;

    private static boolean[] cacheable;

    private static String softKeyText1;

    /**
     * Sentinel header of the usage list. Entries inserted just after it are the most recently
     * used.
     */
    private static Object[] cache;

    private static int[] soundResourceIds;

    private static short[] boundsData;

    private static long frameStartTime;

    private static boolean iconSoftKeys;

    private static int soundVolume;

    private static long frameAccum;

    private static int soundLevel;

    /**
     * Replaced by the LongframeThreshold property, clamped to 100..5000.
     */
    private static long longFrameThreshold = 600;

    private static int[] intBuffer;

    private static int[] ints;

    private static int musicLevel;

    private static int currentFont;

    /**
     * Running total of width*height of cached images. Eviction subtracts from it.
     */
    private static int cachePixels;

    private static int softKey1;

    private static int musicVolume;

    private static int softKey2;

    private static int counter;

    /**
     * Sound whose player was last started. playSound stops it before starting another.
     */
    private static int currentSound;

    /**
     * Last sound passed to playSound, recorded even when playback was skipped.
     */
    private static int requestedSound;

    public static AlertPanel activeResources;

    public static int keyCapacity;

    public static AudioManager mainScreen;

    public static GameScreen currentScreen;

    public static GameEngine engine;

    public static boolean isScreenListener;

    public static byte[] bufferCopy;

    public static boolean loaded;

    public static int lineHeight;

    private Graphics graphics;

    private int[] entryIds;

    private Object[] entries;

    private GameEngine menu;

    /**
     * Bits of pressed keys set by applyFlags. When run is true, a release does not clear them.
     */
    private long activeFlagsA;

    private long[] eventTimes;

    private int[] eventArgs;

    private long[] keyMasks;

    /**
     * Per queue entry: 1 means press, 2 means release. Other values only advance the index.
     */
    private byte[] eventTypes;

    private long flagState;

    public String message;

    public boolean enabled;

    public int step;

    public int offset;

    public int count;

    public int strokeColor;

    public int drawMode;

    public int width;

    public int fillColor;

    /**
     * Consumes the queued event at index fillColor, which serves as the read index here. It ORs
     * the masks of every keyCodeTable entry equal to the event's code, so duplicate codes combine.
     * A press then sets those bits in flagState, and a release clears them. Finally it advances
     * the index with nextIndex.
     */
    private void applyFlags(boolean run) {
        int id = entryIds[fillColor];
        byte mode = eventTypes[fillColor];
        long mask = 0L;
        // With no code table, mask stays 0, so only the listener forwarding has any effect.
        if (eventArgs != null) {
            for (int i = 0; i < eventArgs.length; i++) {
                if (id == eventArgs[i]) {
                    mask |= keyMasks[i];
                }
            }

        }
        switch (mode) {
            case 1:
                flagState |= mask;
                if (run) {
                    activeFlagsA |= mask;
                    // soft keys are only forwarded while they carry a label
                    if (id != 0
                            && listener != null
                            && (id != -22 || softKey1 >= 0)
                            && (id != -21 || softKey2 >= 0)) {
                        listener.keyPressed(id);
                    }
                }
                break;
            case 2:
                // XOR with -1 is the bitwise complement, so only the released key's bits are
                // cleared.
                flagState &= mask ^ -1L;
                if (run) {
                    if (id != 0 && listener != null) {
                        listener.keyReleased(id);
                    }
                } else {
                    // Without run, the release also removes the bits from activeFlagsA. With run
                    // they stay set there.
                    activeFlagsA &= mask ^ 0xffffffffffffffffL;
                }
                break;
        }
        fillColor = nextIndex(fillColor);
    }

    /**
     * Clears the screen, then draws a progress bar whose fill is progress/width of the inner bar.
     * Example on 240x320: barY=160, barHeight=20, barX=60, barWidth=120, and the fill is
     * progress*116/width pixels wide. width must be nonzero because it is an integer divisor.
     */
    public void paint(AudioManager gc) {
        gc.drawMode = 1;
        gc.strokeColor = 0;
        gc.drawBox(0, 0, getScreenWidth(), getScreenHeight());
        int progress;
        // count selects which fields add up to the progress value: 0 uses strokeColor+step, 1 adds
        // offset as well, and any other value uses offset+strokeColor.
        switch (count) {
            case 0:
                progress = strokeColor + step;
                break;
            case 1:
                progress = offset + strokeColor + step;
                break;
            default:
                progress = offset + strokeColor;
                break;
        }
        int screenWidth = getScreenWidth();
        int barY = getScreenHeight() >> 1;
        int barHeight = barY >> 3;
        int barX = screenWidth >> 2;
        int barWidth = screenWidth - barX - barX;
        gc.strokeColor = 7631491;
        gc.drawMode = 2;
        gc.drawBox(barX, barY, barWidth, barHeight);
        gc.drawMode = 1;
        gc.fillRect(barX + 2, barY + 2, progress * (barWidth - 2 - 2) / width, barHeight - 2 - 2);
    }

    public boolean tryDrawOverlay(AudioManager gc) {

        // Returns true when the active listener is not currentScreen or that screen is not
        // playing. The overlay is drawn only when gc is given, so a null gc just queries the
        // state.
        boolean needFade = listener != currentScreen
                || currentScreen == null
                || !currentScreen.isPlaying();

        if (needFade && gc != null) {
            gc.setClip(0, 0, getScreenWidth(), getScreenHeight());
            gc.fillColor = 4194431;
            gc.drawMode = 1;
            gc.drawBox(0, 0, getScreenWidth(), getScreenHeight());
            gc.setFontIndex(3);
            gc.drawString(GameEngine.getString2(239), getScreenWidth() >> 1, getScreenHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
        }

        return needFade;
    }

    /**
     * Lets the listener paint first, with gc.width reset to 0, and then draws both soft-key labels
     * in font 4 on top. softKey1 sits on the right and softKey2 on the left, and swapSoftKeys
     * mirrors both. In altLayout the labels come from strings 53 and 286 instead of
     * softKeyText1/2.
     */
    public void paintFrame(AudioManager gc) {
        gc.width = 0;
        if (listener != null) {
            listener.paint(gc);
        }
        gc.setFontIndex(4);
        gc.step = -1;
        if (Framework.altLayout) {
            int anchor;
            if (!Framework.swapSoftKeys) {
                anchor = Graphics.RIGHT | Graphics.BOTTOM;
            } else {
                anchor = Graphics.LEFT | Graphics.BOTTOM;
            }
            drawSoftKey(gc, softKey1, GameEngine.getString2(53), anchor);
            int anchor2;
            if (!Framework.swapSoftKeys) {
                anchor2 = Graphics.LEFT | Graphics.BOTTOM;
            } else {
                anchor2 = Graphics.RIGHT | Graphics.BOTTOM;
            }
            drawSoftKey(gc, softKey2, GameEngine.getString2(286), anchor2);
        } else {
            int anchor;
            if (Framework.swapSoftKeys) {
                anchor = Graphics.LEFT | Graphics.BOTTOM;
            } else {
                anchor = Graphics.RIGHT | Graphics.BOTTOM;
            }
            drawSoftKey(gc, softKey1, softKeyText1, anchor);
            int anchor2;
            if (!Framework.swapSoftKeys) {
                anchor2 = Graphics.LEFT | Graphics.BOTTOM;
            } else {
                anchor2 = Graphics.RIGHT | Graphics.BOTTOM;
            }
            drawSoftKey(gc, softKey2, softKeyText2, anchor2);
        }
        // Leaves gc.step at -1 whatever the listener or the labels set.
        gc.step = -1;
    }

    /**
     * Uses this panel's fillColor, drawMode, width and count as the frame's x, y, w and h. The
     * GameScreen constructor sets them to 12, 80, 216, 160.
     */
    public void drawContent(AudioManager gc) {
        drawFrame(gc, fillColor, drawMode, width, count);
        try {
            if (Framework.altLayout) {
                gc.setFontIndex(4);
                gc.drawString(message, getScreenWidth() >> 1, drawMode + 5, Graphics.HCENTER | Graphics.TOP);

                gc.drawString(GameEngine.getString2(284), getScreenWidth() >> 1, drawMode + 5, Graphics.HCENTER | Graphics.TOP);
            }

            if (menu != null) {
                menu.draw(gc);
            }

        } catch (Exception err) {
            // Any exception while drawing replaces message with the exception text, which is then
            // drawn at y=drawMode.
            message = err.toString();
            gc.drawString(message, getScreenWidth() >> 1, drawMode, Graphics.HCENTER | Graphics.TOP);
        }

    }

    public void drawMessage(AudioManager gc) {
        gc.setFontIndex(5);
        gc.drawString(message, 0, drawMode, Graphics.LEFT | Graphics.BOTTOM);
        // Unlike drawContent, no null check here: menu must be set.
        menu.draw(gc);
    }

    public void copyEntries(Object[] dest) {
        // Copies the first count entries. dest must hold at least count elements.
        System.arraycopy(entries, 0, dest, 0, count);
    }

    public static void startTimer() {
        frameStartTime = System.currentTimeMillis();
    }

    public static void stopTimer() {
        // Adds the time since the latest startTimer. Starts do not nest: each startTimer
        // overwrites frameStartTime.
        frameAccum += System.currentTimeMillis() - frameStartTime;
    }

    public void onShow() {

    }

    public void keyReleased(int keyCode) {

    }

    public void updateContent(int arg) {
        menu.clearSelection(arg);
    }

    private AudioManager(boolean z1, boolean z2, boolean z3, boolean z4) {
        // Registers this object as the PlayerListener that playSound attaches to players and
        // closePlayer and stopSlot detach.
        instance = this;
    }

    public static boolean isSupported() {
        return false;
    }

    public static int textWidth(int font, String s) {
        return substringWidth(font, s, 0, s.length());
    }

    // entries form a doubly linked list through slots 0 (previous) and 1 (next)
    private static void insertCacheEntry(Object[] slot) {
        Object[] header = cache;
        Object[] first = (Object[]) header[1];
        slot[1] = first;
        first[0] = slot;
        header[1] = slot;
        slot[0] = header;
    }

    private static void removeCacheEntry(Object[] slot) {
        Object[] prev = (Object[]) slot[0];
        Object[] next = (Object[]) slot[1];
        prev[1] = next;
        next[0] = prev;
    }

    public static void playWithVolume(int channel, boolean loop) {
        playSound(channel, loop, false, (byte) 2, false, musicVolume);
    }

    public static void setListener(GameListener newListener) {
        activeListener = newListener;
        isScreenListener = newListener instanceof AudioManager;
    }

    public void clearBusy() {
        GameEngine.busy = false;
    }

    public void disable() {
        enabled = false;
    }

    public AudioManager(boolean z1, boolean z2) {
        this(false);
    }

    public AudioManager(boolean z1, boolean z2, boolean z3, boolean z4, boolean z5, boolean z6) {
        // Event arrays sized by keyCapacity, which must be set before this constructor runs.
        entryIds = new int[keyCapacity];
        eventArgs = new int[keyCapacity];
        clearKeys();
    }

    public AudioManager(boolean z1, boolean z2, boolean z3) {
        entryIds = new int[2];
        width = -1;
        step = -1;
    }

    public AudioManager(int count, boolean z1, boolean z2) {
        this.count = -1;
        // width 1 keeps paint's divisor nonzero.
        width = 1;
        this.count = count;
    }

    public AudioManager(boolean z1) {
        // Event queue of 64 entries. Key code, type and time are stored in parallel at the same
        // index.
        count = Integer.MAX_VALUE;
        step = 1;
        entryIds = new int[64];
        eventTypes = new byte[64];
        eventTimes = new long[64];
    }

    private AudioManager(GameScreen screen) {
        this.screen = screen;
        // Frame geometry that drawContent passes to drawFrame as x, y, w and h.
        fillColor = 12;
        drawMode = 80;
        width = 216;
        count = 160;
        message = "";
    }

    public void setGraphics(Graphics graphics) {
        // Resets pen state to stroke 0, fill 0, drawMode 2 and step -1. Must run before setClip or
        // any drawing, because those go through graphics.
        this.graphics = graphics;
        strokeColor = 0;
        fillColor = 0;
        drawMode = 2;
        step = -1;
    }

    /**
     * Fills a rounded rectangle in mode 1, then draws three outlines, each inset one more pixel.
     * For (12,80,216,160) the outlines are 216x160 at 12,80, 214x158 at 13,81 and 212x156 at
     * 14,82. gc is left in drawMode 2 with the last stroke color.
     */
    public static void drawFrame(AudioManager gc, int x, int y, int w, int h) {
        gc.drawMode = 1;
        gc.fillColor = 7631491;
        gc.drawRoundRect(x, y, w, h, 4, 4);
        gc.drawMode = 2;
        gc.strokeColor = 0;
        gc.drawRoundRect(x, y, w, h, 4, 4);
        gc.strokeColor = 16776045;
        gc.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 4, 4);
        gc.strokeColor = 16645629;
        gc.drawRoundRect(x + 2, y + 2, w - 4, h - 4, 4, 4);
    }

    public void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    private static void drawSoftKey(AudioManager gc, int key, String text, int anchor) {
        // A negative key index hides the label entirely.
        if (key >= 0) {
            int x;
            if (!iconSoftKeys) {
                x = 4;
            } else {
                x = 0;
            }
            boolean left = anchor == (Graphics.LEFT | Graphics.BOTTOM);
            if (!left) {
                // Right-anchored labels keep the same margin from the right edge. On a 240-wide
                // screen, text goes at x=236 and an icon at x=240.
                x = getScreenWidth() - x;
            }
            int horizontal;
            if (!left) {
                horizontal = Graphics.RIGHT;
            } else {
                horizontal = Graphics.LEFT;
            }
            int drawAnchor = horizontal | Graphics.BOTTOM;
            if (!iconSoftKeys) {
                gc.drawString(text, x, getScreenHeight(), drawAnchor);
                return;
            }
            gc.drawIcon(key, x, getScreenHeight(), drawAnchor);
        }
    }

    private void drawTextRun(String s, int start, int length, int x, int y, int anchor) {
        int advance = 0;
        if ((anchor & Graphics.LEFT) != Graphics.LEFT) {
            // For centred or right anchors, the left edge is computed from the full run width so
            // that characters can be drawn left to right.
            x = alignX(x, substringWidth(currentFont, s, start, length), anchor);
        }
        int end = length + start;
        for (; start < end; start++) {
            advance += drawChar(s.charAt(start), x + advance, y);
        }
    }

    /**
     * Indices below fonts.length use a native Font. Higher indices sum charWidth plus spacing per
     * character and drop the final spacing. Example: three glyphs of width 5 with spacing 1 give
     * 18-1=17. An empty range yields -spacing.
     */
    private static int substringWidth(int font, String s, int start, int length) {
        if (font >= fonts.length) {
            int total = 0;
            int spacing = getCharSpacing(font);
            for (int i = start; i < start + length; i++) {
                total += charWidth(font, s.charAt(i)) + spacing;
            }
            return total - spacing;
        }
        return fonts[font].substringWidth(s, start, length);
    }

    // returns the index at which the line starting at start has to be broken
    public static int findLineBreak(String s, int start, int font, int maxWidth) {
        boolean afterAt = false;
        boolean breakAfterWord = false;
        startTimer();
        int length = s.length();
        boolean anyBreak = GameEngine.breakAnywhere();
        boolean inBreak = false;
        boolean hadWord = false;
        int spacing;
        if (font >= fonts.length) {
            spacing = getCharSpacing(font);
        } else {
            spacing = 0;
        }
        int breakPos = start;
        int wordStart = start;
        // Starting at -spacing makes n characters cost their widths plus (n-1) spacings, as
        // substringWidth computes.
        int lineWidth = -spacing;
        int result;
        while (true) {
            if (start != length) {
                char ch = s.charAt(start);
                if (ch != '\r' && ch != '\n') {
                    lineWidth += charWidth(font, ch) + spacing;
                    boolean space = (ch & 0xffff) <= 32;
                    if (space || anyBreak || afterAt) {
                        if (hadWord) {
                            breakAfterWord = true;
                        }
                        // Within a run of break characters after a word, breakPos stays on the
                        // first one, so the returned line excludes the trailing spaces.
                        if (!inBreak || !breakAfterWord) {
                            breakPos = start;
                        }
                        inBreak = true;
                    }
                    if (!space) {
                        int nextWordStart;
                        if (inBreak) {
                            nextWordStart = start;
                        } else {
                            nextWordStart = wordStart;
                        }
                        wordStart = nextWordStart;
                        int nextBreakPos;
                        // Until a word has ended at a break point, breakPos follows each
                        // character, so an over-long first word breaks at the overflowing
                        // character.
                        if (breakAfterWord) {
                            nextBreakPos = breakPos;
                        } else {
                            nextBreakPos = start;
                        }
                        breakPos = nextBreakPos;
                        if (lineWidth > maxWidth) {
                            if (!breakAfterWord) {
                                result = start;
                                break;
                            }
                            result = wordStart;
                            break;
                        }
                        hadWord = true;
                        inBreak = false;
                    }
                    afterAt = ch == '@';
                    start++;
                    continue;
                }
                // A line feed or carriage return ends the line there, or at the start of the
                // spaces before it. Example: "ab \n" returns 2.
                if (!inBreak) {
                    return start;
                }
                return breakPos;
            }
            result = start;
            break;
        }
        // An overflow result never equals length, so it is always replaced by breakPos. At the end
        // of the text, trailing spaces are trimmed the same way.
        if (result != length || inBreak) {
            result = breakPos;
        }
        stopTimer();
        return result;
    }

    // binary search in a table of (char, value, value) triples
    private static int findGlyph(short[] table, char ch) {
        int high = table.length / 3 - 1;
        int mid = high >> 1;
        int low = 0;
        int pos;
        for (pos = mid * 3; low < high && table[pos] != ch; pos = mid * 3) {
            if (table[pos] > ch) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
            mid = low + high >> 1;
        }
        if (pos >= 0 && pos < table.length && table[pos] == ch) {
            return pos;
        }
        return -1;
    }

    private static int slotOf(int sound) {
        if (sound >= 0) {
            return playerSlots[sound];
        }
        return -1;
    }

    private static synchronized boolean isSlotPlaying(int sound) {
        if (sound >= 0) {
            int slot = slotOf(sound);
            // A looping sound counts as playing even when its player is not in STARTED, as long as
            // it was the last request.
            return players[slot] != null
                    && requestedSound == sound
                    && (loopFlags[sound] || players[slot].getState() == Player.STARTED);
        }

        return false;
    }

    public void updateTimer() {
        if (activeResources != null) {
            activeResources.reapplySelection();
        }
        if (Framework.timingEnabled) {
            // Adds the time since Framework.startTime to the elapsed total, truncated to int.
            Framework.elapsedTime = (int) (Framework.elapsedTime + (System.currentTimeMillis() - Framework.startTime));
        }

    }

    public void initialize() {
        step = Integer.MAX_VALUE;
        mainScreen = this;
        count = 3000;
        drainEvents();
        lineHeight = getGlyphHeight(4);
        soundData[0] = GameEngine.loadResource(11);
        soundData[1] = GameEngine.loadResource(13);
        soundData[2] = GameEngine.loadResource(12);
        soundData[3] = GameEngine.loadResource(10);
        soundData[4] = GameEngine.loadResource(14);
        soundData[5] = GameEngine.loadResource(16);
        soundData[6] = GameEngine.loadResource(15);
        loaded = false;
        Car.initTables();
        // Keeps a copy of soundData[1] as loaded, taken before any other setup runs.
        bufferCopy = new byte[soundData[1].length];
        System.arraycopy(
                soundData[1], 0, bufferCopy, 0, bufferCopy.length);
        GameEngine.initDefaults();
        if (0 == 0) {
            GameEngine.saveState();
        }
        engine = new GameEngine();
        currentScreen = new GameScreen();
        activeResources = new AlertPanel();
        int[] codes = keyCodeTable;
        long[] masks = keyMaskTable;
        // The check runs only when both tables exist. eventArgs and keyMasks must be parallel for
        // applyFlags.
        if (codes != null && masks != null && codes.length != masks.length) {
            throw new IllegalArgumentException("Keys and values number mismatch");
        }
        eventArgs = codes;
        keyMasks = masks;
        // Both soft keys start hidden, which also blocks forwarding of codes -21 and -22.
        softKey2 = -1;
        softKey1 = -1;
        String vol = getAppProperty("MusicVolume");
        if (vol != null) {
            // Clamped to 30..100, so 20 becomes 30 and 150 becomes 100. Without the property the
            // volume stays 0, and playSound then skips setting the level.
            musicVolume = Math.min(100, Math.max(30, parseIntOr(vol, 60)));
        }
        vol = getAppProperty("SoundVolume");
        if (vol != null) {
            soundVolume = Math.min(100, Math.max(30, parseIntOr(vol, 60)));
        }
        vol = getAppProperty("LongframeThreshold");
        if (vol != null) {
            longFrameThreshold = Math.min(5000, Math.max(100, parseIntOr(vol, 600)));
        }
        setListener(new AudioManager(0, false, false));
    }

    // cache entry: 0/1 usage list links, 2 image, 3 key, 4/5 bucket list links
    private static Object[] findCacheEntry(int bucket, int key) {
        Object[] entry = (Object[]) cacheBuckets[bucket];
        if (entry[4] != null) {
            while (entry != null) {
                Object entryKey = entry[3];
                if (entryKey != null && (((Integer) entryKey).intValue() == key || key == -2)) {
                    return entry;
                }
                Object next = entry[4];
                if (next != null) {
                    entry = (Object[]) next;
                    continue;
                }
                entry = null;
            }
        }
        return null;
    }

    private static void evictImage(int bucket, int key, int flags) {
        startTimer();
        // Only flags 0 evicts. With key -2 it keeps removing entries until the bucket is empty.
        if (flags == 0) {
            do {
                Object[] entry = findCacheEntry(bucket, key);
                if (entry == null) {
                    return;
                }
                Object[] next;
                if (entry[4] != null) {
                    next = (Object[]) entry[4];
                } else {
                    next = null;
                }
                Object[] prev = (Object[]) entry[5];
                if (next != null) {
                    // Unlinks the entry from the bucket chain. prev is never null because the head
                    // or a neighbour is stored in slot 5.
                    next[5] = prev;
                }
                prev[4] = next;
                removeCacheEntry(entry);
                Image image = (Image) entry[2];
                cachePixels -= image.getWidth() * image.getHeight();
            } while (key == -2);
            stopTimer();
        }
    }

    private static Object getImage(int bucket, int id, int key) {
        startTimer();
        if (!cacheable[bucket]) {
            // Every id in a non-cacheable bucket uses key -1, so a hit returns whatever image is
            // stored under -1.
            key = -1;
        }
        Object[] entry = findCacheEntry(bucket, key);
        if (entry != null && entry[2] != null) {
            // A hit moves the entry to the front of the usage list.
            removeCacheEntry(entry);
            insertCacheEntry(entry);
        } else {
            Object image;
            try {
                image = loadImage(bucket, id, key, true);
            } catch (Throwable err) {
                // On any failure, including running out of memory, memory is freed and the load is
                // tried once more. A second failure returns null and caches nothing.
                freeMemory();
                try {
                    image = loadImage(bucket, id, key, true);
                } catch (Throwable retryErr) {
                    image = null;
                }
            }
            if (image != null) {
                entry = new Object[6];
                entry[2] = image;
                entry[3] = new Integer(key);
                // The new entry goes first in its bucket's chain and first in the usage list.
                Object[] head = (Object[]) cacheBuckets[bucket];
                Object[] first;
                if (head[4] != null) {
                    first = (Object[]) head[4];
                } else {
                    first = null;
                }
                entry[4] = first;
                if (first != null) {
                    first[5] = entry;
                }
                head[4] = entry;
                entry[5] = head;
                insertCacheEntry(entry);
            }
        }
        stopTimer();
        if (entry != null) {
            return entry[2];
        }
        return null;
    }

    private static synchronized void closePlayer(int sound) {
        int slot = slotOf(sound);
        resetSound(sound);
        if (players[slot] != null) {
            try {
                players[slot].removePlayerListener(instance);
                players[slot].close();
            } catch (Exception err) {
            }
            // Clearing the slot makes prepareSlot create a new Player next time.
            players[slot] = null;
        }
    }

    public static synchronized void prepareSlot(int sound) {
        startTimer();
        releasePlayers();
        startTimer();
        int slot = slotOf(sound);
        if (players[slot] == null) {
            try {
                // Loads the whole resource into memory or streams it, as GameEngine.preloadAudio
                // decides. The MIME type is chosen per slot through mimeIndex.
                if (GameEngine.preloadAudio()) {
                    players[slot] = Manager.createPlayer(new ByteArrayInputStream(GameEngine.loadResource(soundResourceIds[slot])), mimeTypes[mimeIndex[slot]]);
                } else {
                    players[slot] = Manager.createPlayer(GameEngine.openResource(soundResourceIds[slot]), mimeTypes[mimeIndex[slot]]);
                }
                players[slot].realize();
            } catch (Exception err) {
            }
            stopTimer();
        }
        try {
            // Prefetches existing players as well, so a restart begins with the data ready.
            players[slotOf(sound)].prefetch();
        } catch (Exception err) {
        }
        stopTimer();
    }

    private static synchronized void stopSlot(int sound, boolean reset) {
        startTimer();
        if (sound >= 0) {
            if (reset) {
                resetSound(sound);
            }
            int slot = slotOf(sound);
            // Stops the player, rewinds it and deallocates it, but keeps it in its slot for reuse.
            // Each step's failure is ignored separately.
            try {
                if (players[slot] != null) {
                    try {
                        players[slot].removePlayerListener(instance);
                        players[slot].stop();
                    } catch (Exception err) {
                    }
                    try {
                        players[slot].setMediaTime(0L);
                    } catch (Exception err) {
                    }
                }
                if (players[slot] != null) {
                    players[slot].deallocate();
                }
            } catch (Exception err) {
            }
            stopTimer();
        }
    }

    private static synchronized void playSound(int channel, boolean loop, boolean pause, byte group, boolean resume, int volume) {
        // Nothing plays while pause is set. Otherwise the sound restarts when resume forces it,
        // when it is not already playing, or when it is current but its loop flag, group or group
        // volume differs. Example: looping music re-requested at 80 instead of 60 restarts. The
        // same settings leave it running.
        if (!pause && (resume || !isSlotPlaying(channel) || (currentSound == channel && (loopFlags[currentSound] != loop || soundGroups[currentSound] != group || (group == 2 && musicLevel != volume) || (group == 1 && soundLevel != volume))))) {
            // Group 2 tracks the music level and group 1 the sound level, so the next call can
            // spot a volume change.
            switch (group) {
                case 2:
                    musicLevel = volume;
                    break;
                case 1:
                    soundLevel = volume;
                    break;
            }
            stopSlot(currentSound, true);
            prepareSlot(channel);
            int slot = slotOf(channel);
            try {
                // The volume is applied only within 1..100. A volume of 0 leaves the player's
                // level unchanged.
                if (volume > 0 && volume <= 100) {
                    Player player = players[slot];
                    try {
                        VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
                        if (volumeControl != null) {
                            volumeControl.setLevel(volume);
                        }
                    } catch (Exception err) {
                    }
                }
                // A loop count of -1 repeats without end, and 1 plays once.
                players[slot].setLoopCount(loop ? -1 : 1);
                players[slot].addPlayerListener(instance);
                currentSound = channel;
                players[slot].start();
            } catch (Exception err) {
            }
        }
        // Recorded even when playback was skipped, so isSlotPlaying and later calls see the latest
        // request.
        loopFlags[channel] = loop;
        soundGroups[channel] = group;
        requestedSound = channel;
    }

}
