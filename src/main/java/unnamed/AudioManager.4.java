package unnamed;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import vallevel.Framework;

public final class AudioManager implements Enumeration, PlayerListener, GameListener
{
    private static final int[][] mainRegions;
    private static final String[] labels;
    private static final int[][] frameRegions;
    private static final int[][] altTables;
    private static final int[][] columnTable;
    private static final int[] offsets;
    private static final int[][] animTable;
    private static final int[] advanceTable;
    private static final int[] glyphSpans;
    private static final int[] keyCodes;
    private static final int[] levelCodes;
    private static final int[] flags;
    public static final byte[][] soundData;
    public static final int[][] fontTable;
    public static final int[] colors;
    private AudioManager[] trails;
    private GameScreen game;
    private static boolean[] activeFlags;
    private static CacheEntry[] cacheEntries;
    private static short[][] fontFrames;
    private static GameListener listener;
    private static Font[] fonts;
    private static long[] imageKeys;
    private static short lastCode;
    private static Player[] players;
    private static String currentTitle;
    private static byte[] byteBuffer;
    private static GameListener activeListener;
    private static Object[] cacheSlots;
    private static long[] crcTable;
    private static String labelOn;
    private static short[] ascents;
    private static short[] boundsData;
    private static boolean lastFlag;
    private static short[] frameData;
    private static long elapsedTime;
    private static int defaultVolume;
    private static boolean frameSkip;
    private static short[] levels;
    private static boolean dataLoaded;
    private static short[] sceneIndex;
    private static long frameAccum;
    private static long frameDelayMs = 600;
    private static int[] cacheKeys;
    private static int fontIndex;
    private static short[] extraFrames;
    private static int[] imageSlots;
    private static short[] angles;
    private static int[] fontDepths;
    private static int spriteBase;
    private static int currentFont;
    private static int frameDelta;
    private static int clockMs;
    private static int[] pageOffsets;
    private static int lastClockMs;
    private static int lastSceneKey;
    private static int defaultLimit;
    private static int lastTextKey;
    private static int frameBase;
    private static int currentSlot;
    private static int currentSlotPrev;
    public static int columns;
    public static AlertPanel activeResources;
    public static int bonus;
    public static GameEngine currentAnimation;
    public static boolean isScreenListener;
    public static boolean hasFocus;
    private long elapsedMs;
    private Graphics graphics;
    private int[] entryIds;
    private Object[] entries;
    private StringBuffer labelBuffer;
    private GameEngine menu;
    private long activeFlagsA;
    private long[] bestTimes;
    private int[] eventArgs;
    private StringBuffer labelBuffer2;
    private boolean hasSaveData;
    private byte[] eventTypes;
    private long activeMask;
    private long flagState;
    public boolean enabled;
    public boolean playing;
    public int currentIndex;
    public int depth;
    public int count;
    public int cursor;
    public int fillMode;
    public int position;
    public int readIndex;
    
    private void drawImageRegion(final Image img, final int src_x, final int src_y, final int width, final int height, final int transform, final int x_dest, final int y_dest) {
        this.graphics.drawRegion(img, src_x, src_y, width, height, transform, x_dest, y_dest, 20);
    }
    
    public static void playEffect(final int ccode, final int condition) {
        final int resolveScene = resolveScene(ccode);
        acquireEntry(resolveScene, ccode, condition);
        startScene(ccode, resolveScene, condition);
    }
    
    private static void startScene(final int resolved, final int resolveCode, final int condition) {
        buildSprite(AudioManager.sceneIndex[resolved], resolveCode);
    }
    
    public static void exitApp() {
        Framework.quit();
    }
    
    public static void stopAllSounds() {
        stopAllPlayers();
    }
    
    private void resetCursor() {
        this.depth = 0;
        this.cursor = 0;
    }
   
    private static int parseIntOr(final String s, final int defaultValue) {
        try {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
    
    public static String getAppProperty(final String key) {
        try {
            final String appProperty = Framework.midlet.getAppProperty(key);
            if (appProperty == null) {
                return System.getProperty(key);
            }
            return appProperty;
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    // Table encoded as a length character followed by one character per value
    public static int[] parseTable(final int start, final String s) {
        int i2 = 0;
        final int n = start + 1;
        final char char1 = s.charAt(start);
        final int[] array = new int[char1];
        int i3 = n;
        while (i2 < char1) {
            int char2 = s.charAt(i3++);
            if (char2 > 32767) {
                char2 = 32767 - char2;
            }
            array[i2] = char2;
            ++i2;
        }
        return array;
    }
    
    public static long currentClock() {
        return AudioManager.clockMs;
    }
    
    public static void advanceQueue(final AudioManager audioManager, final int state) {
        audioManager.setState(state);
    }
    
    public AudioManager(final GameScreen parent, final CacheEntry obj) {
        this(parent);
    }
    
    public AudioManager() {
        this.activeFlagsA = AudioManager.clockMs;
    }
    
    public final void setElapsed(final long elapsedMs) {
        this.elapsedMs = elapsedMs;
        this.activeFlagsA = AudioManager.clockMs;
    }
    
    public AudioManager(final int fillMode, final boolean flag) {
        this.eventArgs = parseTable(115,
                "");
        this.fillMode = fillMode;
        this.labelBuffer = new StringBuffer();
        this.labelBuffer2 = new StringBuffer();
    }
    
    public AudioManager(final int currentIndex, final int depth) {
        this.currentIndex = currentIndex;
        this.depth = depth;
    }
    
    public AudioManager(final boolean z1, final boolean z2, final boolean z3, final boolean z4, final boolean z5) {
        this.depth = 16;
        this.entries = new Object[16];
        this.count = 0;
    }
    
    public AudioManager(final boolean z1, final boolean z2, final boolean z3, final boolean z4, final boolean z5, final boolean z6, final boolean z7) {
        int i = 0;
        this.trails = new AudioManager[AudioManager.columns];
        for (; i < AudioManager.columns; i++) {
            this.trails[i] = new AudioManager(false, false, false, false, false, false);
        }
        for (int i1 = 0; i1 < AudioManager.columns; i1++) {
            this.trails[i1].resetCursor();
        }
        this.currentIndex = -1;
        this.hasSaveData = false;
    }
    
    public static void prepareEntry(final int index) {
        final int[] keys = AudioManager.cacheKeys;
        final int keyIndex = index << 1;
        final int codeIndex = keyIndex + 1;
        final int key = keys[keyIndex];
        if (key >= 0) {
            final int code = AudioManager.cacheKeys[codeIndex];
            if (AudioManager.cacheEntries[index] == null) {
                AudioManager.cacheEntries[index] = new CacheEntry(key, code);
            }
            playEffect(code, -1);
        }
    }
    
    private static void openUpdateUrl() {
        try {
            platformRequest(Framework.updateUrl);
        }
        catch (Throwable ex) {}
        Framework.quit();
    }
    
    public final int getElapsed() {
        if (this.enabled) {
            return (int) this.elapsedMs + (int) (AudioManager.clockMs - this.activeFlagsA);
        }
        return (int) this.elapsedMs;
    }
    
    public int clipX() {
        return this.graphics.getClipX();
    }
    
    public int clipWidth() {
        return this.graphics.getClipWidth();
    }
    
    public int clipY() {
        return this.graphics.getClipY();
    }
    
    public int clipHeight() {
        return this.graphics.getClipHeight();
    }
    
    public static boolean platformRequest(final String url) throws ConnectionNotFoundException {
        return Framework.midlet.platformRequest(url);
    }
    
    private static int resolveScene(final int code) {
        return resolveFrame(AudioManager.sceneIndex[code]);
    }
    
    private static int nextRingIndex(final int index) {
        return (index + 1) % 64;
    }
    
    public static void releaseEffect(final int code) {
        updateEffect(code, -2);
    }
    
    public AudioManager(final int currentIndex) {
        this(currentIndex, 0);
    }
    
    public void startAnimation(final boolean loop) {
        startAnimationAt(loop, 0);
    }
    
    public static void setLabels(final int sceneKey, final int textKey) {
        setLabelKeys(sceneKey, textKey, false);
    }
    
    public final void resume() {
        if (!this.enabled) {
            this.activeFlagsA = AudioManager.clockMs;
            this.enabled = true;
        }
    }
    
    public void startAnimationAt(final boolean enabled, final int count) {
        this.cursor = 0;
        if (!this.playing) {
            this.enabled = enabled;
            this.position = 0;
            this.count = count;
            this.playing = true;
        }
    }
    
    // Appends a timestamped event to the 64-slot ring buffer unless it is full
    private void queueEvent(final int code, final byte type) {
        final long currentTimeMillis = System.currentTimeMillis();
        expireEvents();
        final int next = nextRingIndex(this.position);
        if (next != this.readIndex) {
            this.entryIds[this.position] = code;
            this.eventTypes[this.position] = type;
            this.bestTimes[this.position] = currentTimeMillis;
            this.position = next;
        }
    }
    
    public Object elementAt(final int index) {
        if (index >= 0 && index < this.count) {
            return this.entries[index];
        }
        throw new ArrayIndexOutOfBoundsException(new StringBuffer().append("PL vector:  requested ").append(index)
                .append("").append(this.count).toString());
    }
    
    public Object nextElement() {
        if (hasMoreElements()) {
            return this.entries[this.position++];
        }
        throw new NoSuchElementException("PL vector: nextElement()");
    }
    
    public void drawAt(final AudioManager target, final int x, final int y) {
        if (this.playing) {
            AudioManager.cacheEntries[this.currentIndex].drawFrame(target, this.depth, this.position, x, y, this.count);
        }
    }
    
    public static void stopIfSinglePlayer() {
        if (AudioManager.players.length == 1) {
            stopPlayer(0);
        }
    }
    
    public final void pause() {
        if (this.enabled) {
            this.elapsedMs = getElapsed();
            this.enabled = false;
        }
    }
    
    // Plays a sound unless it was last started in this same millisecond
    public static void playSoundThrottled(final int sound, final boolean loop) {
        final long currentTimeMillis = System.currentTimeMillis();
        if (AudioManager.imageKeys[sound] + 0 < currentTimeMillis) {
            AudioManager.imageKeys[sound] = currentTimeMillis;
            playSound(sound, loop, false, (byte) 1, false, AudioManager.defaultVolume);
        }
    }
    
    public synchronized void playerUpdate(final Player player, final String event, final Object data) {
        if (AudioManager.currentSlot >= 0 && event.equals("endOfMedia")) {
            final int slot = playerSlot(AudioManager.currentSlot);
            if (player == AudioManager.players[slot] && !AudioManager.activeFlags[AudioManager.currentSlot]) {
                stopSound(AudioManager.currentSlot, true);
            }
        }
    }
    
    public static int screenWidth() {
        if (Framework.canvas != null) {
            return Framework.canvas.width;
        }
        return 320;
    }
    
    public static int screenHeight() {
        if (Framework.canvas != null) {
            return Framework.canvas.height;
        }
        return 240;
    }
    
    public boolean isKeyActive(final long mask) {
        if ((this.activeMask & mask) == 0L) {
            return false;
        }
        return true;
    }
    
    public boolean hasMoreElements() {
        if (this.position >= this.count) {
            return false;
        }
        return true;
    }
    
    private boolean isSimpleMode() {
        if (this.count != 0 && this.count != 1) {
            return false;
        }
        return true;
    }
    
    private static void clearCurrentSlot(final int slot) {
        if (AudioManager.currentSlot == slot) {
            AudioManager.currentSlotPrev = -1;
            AudioManager.currentSlot = -1;
        }
    }
    
    public void forwardKey(final int source, final int key) {
        if (this.menu != null) {
            this.menu.handleKey(key);
        }
    }
    
    public void forwardCode(final int key) {
        if (this.menu != null) {
            this.menu.handleKey(key);
        }
    }
    
    // Indices past the system fonts refer to bitmap fonts
    public void setFont(final int font) {
        AudioManager.currentFont = font;
        if ((AudioManager.fontIndex = font - AudioManager.fonts.length) < 0) {
            this.graphics.setFont(AudioManager.fonts[font]);
        }
    }
    
    public static void updateEffect(final int code, final int state) {
        if (code >= 0) {
            setSlotState(resolveScene(code), state, 0);
        }
    }
    
    public static void loadFontImage(final int font, final int condition) {
        final int offset = font - AudioManager.fonts.length;
        if (offset >= 0) {
            final short code = AudioManager.boundsData[AudioManager.byteBuffer[offset * 2] * 8 + 0];
            acquireEntry(resolveScene(code), code, condition);
        }
    }
    
    private static int fontBaseline(final int font) {
        if (font - AudioManager.fonts.length >= 0) {
            return AudioManager.boundsData[AudioManager.byteBuffer[(font - AudioManager.fonts.length) * 2] * 8 + 3];
        }
        return 0;
    }
    
    public static int fontHeight(final int font) {
        if (font >= AudioManager.fonts.length) {
            final int base = AudioManager.byteBuffer[(font - AudioManager.fonts.length) * 2] * 8;
            return AudioManager.boundsData[base + 4] + AudioManager.boundsData[base + 2];
        }
        return AudioManager.fonts[font].getHeight() + AudioManager.ascents[font];
    }
    
    public static int charWidth(final int font, final char c) {
        if (font >= AudioManager.fonts.length) {
            final int offset = (font - AudioManager.fonts.length) * 2;
            final short[] glyphs = AudioManager.fontFrames[AudioManager.byteBuffer[offset]];
            final int glyph = findGlyph(glyphs, c);
            if (glyph >= 0) {
                return glyphs[glyph + 2];
            }
            return AudioManager.boundsData[AudioManager.byteBuffer[offset] * 8 + 5];
        }
        return AudioManager.fonts[font].charWidth(c);
    }
    
    private static int alignY(final int y, final int anchor, final int font) {
        if ((anchor & 0x40) == 64) {
            if (font < AudioManager.fonts.length) {
                return y - AudioManager.angles[font];
            }
            return y - AudioManager.boundsData[AudioManager.byteBuffer[(font - AudioManager.fonts.length) * 2] * 8 + 7];
        }
        return alignVertical(y, fontHeight(font), anchor);
    }
    
    private static int alignVertical(final int y, final int height, final int anchor) {
        if ((anchor & 0x20) != 32) {
            if ((anchor & 2) != 2 && (anchor & 0x40) != 64) {
                return y;
            }
            return y - height / 2;
        }
        return y - height;
    }
    
    private static int alignHorizontal(final int x, final int width, final int anchor) {
        if ((anchor & 8) != 8) {
            if ((anchor & 1) == 1) {
                return x - width / 2;
            }
            return x;
        }
        return x - width;
    }
    
    private static void playRange(final int[] range, final int condition) {
        for (int i = 0; i < range[1]; i++) {
            playEffect(range[0] + i, condition);
        }
    }
    
    private static void releaseRange(final int[] range) {
        for (int i = 0; i < range[1]; i++) {
            releaseEffect(range[0] + i);
        }
        System.gc();
    }
    
    public static void closeAllPlayers() {
        for (int i = 0; i < AudioManager.lastCode; i++) {
            closePlayer(i);
        }
    }
    
    public static void stopAllPlayers() {
        for (int i = 0; i < AudioManager.lastCode; i++) {
            stopSound(i, true);
        }
    }
    
    public static void resetAllSlots() {
        for (int i = 0; i < AudioManager.cacheSlots.length; i++) {
            setSlotState(i, -2, 0);
        }
    }
    
    private static int resolveFrame(int code) {
        if (code >= AudioManager.spriteBase) {
            code = AudioManager.pageOffsets[(code - AudioManager.spriteBase << 1) + 1];
            if (code >= AudioManager.frameBase) {
                return AudioManager.levels[(code - AudioManager.frameBase) * 9 + 0];
            }
        } else if (code >= AudioManager.frameBase) {
            return AudioManager.levels[(code - AudioManager.frameBase) * 9 + 0];
        }
        return code;
    }
    
    public static int sceneWidth(final int code) {
        final short scene = AudioManager.sceneIndex[code];
        if (scene < AudioManager.spriteBase) {
            if (scene >= AudioManager.frameBase) {
                return AudioManager.levels[(scene - AudioManager.frameBase) * 9 + 7];
            }
            return AudioManager.frameData[scene << 1];
        }
        return AudioManager.extraFrames[(scene - AudioManager.spriteBase) * 6 + 2];
    }
    
    public static int sceneHeight(final int code) {
        final short scene = AudioManager.sceneIndex[code];
        if (scene >= AudioManager.spriteBase) {
            return AudioManager.extraFrames[(scene - AudioManager.spriteBase) * 6 + 3];
        }
        if (scene >= AudioManager.frameBase) {
            return AudioManager.levels[(scene - AudioManager.frameBase) * 9 + 8];
        }
        return AudioManager.frameData[scene * 2 + 1];
    }
    
    public static void setLabelKeys(final int sceneKey, final int textKey, final boolean flag) {
        if ((AudioManager.lastSceneKey != sceneKey || AudioManager.lastTextKey != textKey || AudioManager.lastFlag) && !flag) {
            if (sceneKey >= 0) {
                AudioManager.labelOn = GameEngine.getString(sceneKey);
            }
            if (textKey >= 0) {
                AudioManager.currentTitle = GameEngine.getString(textKey);
            }
        }
        AudioManager.lastFlag = flag;
        AudioManager.lastSceneKey = sceneKey;
        AudioManager.lastTextKey = textKey;
    }
    
    private void handleSoftKey() {
        final boolean selected = this.menu.itemAt(this.cursor).isSelected();
        final boolean wasVisible = AudioManager.activeResources.visible;
        final boolean locked = AudioManager.activeResources.locked;
        switch (this.menu.itemAt(this.cursor).keyCode) {
            case -6:
                AudioManager.activeResources.setSelected(selected);
                if (!locked && selected) {
                    if (!wasVisible) {
                        AudioManager.activeResources.visible = true;
                    }
                    AudioManager.activeResources.show(0);
                    if (!wasVisible) {
                        AudioManager.activeResources.visible = false;
                    }
                }
                break;
            default:
                break;
        }
    }
    
    public void renderFrame(final AudioManager target) {
        if (AudioManager.hasFocus) {
            if (!this.enabled) {
                if (!canPause(target)) {
                    render(target);
                }
                this.enabled = true;
            }
            return;
        }
        render(target);
    }
    
    public void pauseApp() {
        if (canPause((AudioManager) null)) {
            this.hasSaveData = false;
            stopAllPlayers();
            AudioManager.hasFocus = true;
        }
        this.enabled = false;
        if (AudioManager.listener != null) {
            AudioManager.listener.onHide();
        }
        if (Framework.trackResume) {
            Framework.lastResumeTime = System.currentTimeMillis();
        }
    }
    
    public void resumeApp() {
        if (!canPause((AudioManager) null)) {
            this.playing = true;
            restart();
            return;
        }
        this.hasSaveData = true;
    }
    
    public void enterStartState() {
        this.currentIndex = 0;
        if (Framework.quickStart) {
            setState(6);
            return;
        }
        setState(0);
    }
    
    public void onEnter() {
        this.cursor = 0;
        this.currentIndex = 0;
        this.depth = 0;
        setupLabels();
        switch (this.count) {
            case 0:
                this.position = AudioManager.frameRegions.length + 5;
                break;
            case 1:
                this.position = AudioManager.mainRegions.length + 8;
                if (0 == 0) {
                    this.position += AudioManager.altTables.length;
                }
                break;
            case 2:
            case 3:
                this.position = AudioManager.altTables.length + AudioManager.animTable.length + 21 + AudioManager.columnTable.length;
                break;
            default:
                break;
        }
        resetAllSlots();
    }
    
    // Drops queued events older than the configured lifetime
    private void expireEvents() {
        if (this.count != Integer.MAX_VALUE) {
            while (this.readIndex != this.position && this.bestTimes[this.readIndex] + this.count <= System.currentTimeMillis()) {
                dispatchEvent(false);
            }
        }
    }
    
    private void setupLabels() {
        if (isSimpleMode()) {
            setLabels(-1, -1);
            return;
        }
        if (this.count != 2) {
            setLabels(-1, -1);
            return;
        }
        setLabels(21, -1);
    }
    
    public void onCommand(final int command) {
        switch (command) {
            case -22:
            case 0:
                if (!isSimpleMode() && this.count == 2) {
                    AudioManager.currentAnimation.resetState();
                    GameEngine.visible = false;
                    this.count = 3;
                    onEnter();
                }
                break;
            default:
                break;
        }
    }
    
    public void keyPressed(final int key) {
        if (!canPause((AudioManager) null) || !AudioManager.hasFocus) {
            queueEvent(key, (byte) 1);
        }
    }
    
    public void keyReleased(final int key) {
        if (canPause((AudioManager) null) && AudioManager.hasFocus) {
            if (1 != 0 && this.hasSaveData) {
                AudioManager.hasFocus = false;
                this.playing = true;
                restart();
            }
            return;
        }
        queueEvent(key, (byte) 2);
    }
    
    public void advanceFrames(final int frames) {
        if (this.playing) {
            final int frameCount = AudioManager.cacheEntries[this.currentIndex].frameCount(this.depth);
            if (this.enabled) {
                this.position = (this.position + frames) % frameCount;
                return;
            }
            this.position += frames;
            if (this.position >= frameCount) {
                if (this.cursor <= 0) {
                    this.playing = false;
                    return;
                }
                this.cursor--;
                this.position %= frameCount;
            }
        }
    }
    
    // Records a point into the current trail's ring buffer
    public void recordTrail(final int x, final int y, final boolean active) {
        if (active) {
            if (!this.hasSaveData) {
                if (++this.currentIndex >= AudioManager.columns) {
                    this.currentIndex = 0;
                }
                this.trails[this.currentIndex].resetCursor();
                this.hasSaveData = true;
            }
            final AudioManager trail = this.trails[this.currentIndex];
            trail.entryIds[trail.cursor] = x;
            trail.eventArgs[trail.cursor] = y;
            if (++trail.cursor >= AudioManager.bonus) {
                trail.cursor = 0;
            }
            if (trail.cursor == trail.depth && ++trail.depth >= AudioManager.bonus) {
                trail.depth = 0;
                return;
            }
        } else {
            this.hasSaveData = false;
        }
    }
    
    public void drawTrails(final AudioManager target, final int originX, final int originY) {
        for (int t = 0; t < AudioManager.columns; t++) {
            int x = -1;
            final AudioManager trail = this.trails[t];
            final int head = trail.depth;
            int y = -1;
            target.cursor = 0;
            int index = trail.depth;
            while (true) {
                final int prevX = x;
                final int prevY = y;
                if (index == trail.cursor) {
                    break;
                }
                x = (trail.entryIds[index] >> 10) - (originX >> 10);
                y = (trail.eventArgs[index] >> 10) - (originY >> 10);
                if (index != trail.depth) {
                    target.drawLine(prevX, prevY, x, y);
                }
                index++;
                if (index >= AudioManager.bonus) {
                    index = 0;
                }
            }
        }
    }
    
    public void addElement(final Object element) {
        if (this.count == this.depth) {
            int capacity;
            if (this.depth < 16) {
                capacity = 16;
            } else {
                capacity = this.depth + (this.depth >> 1);
            }
            final Object[] grown = new Object[capacity];
            System.arraycopy(this.entries, 0, grown, 0, this.count);
            this.entries = grown;
            this.depth = capacity;
        }
        this.entries[this.count++] = element;
    }
    
    // Runs one frame and returns the delay before the next one
    public int tick(int time) {
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - AudioManager.elapsedTime - AudioManager.frameAccum > AudioManager.frameDelayMs) {
            AudioManager.frameSkip = true;
        }
        AudioManager.elapsedTime = currentTimeMillis;
        AudioManager.frameAccum = 0L;
        final boolean skipped = AudioManager.frameSkip;
        AudioManager.frameSkip = false;
        AudioManager.frameAccum = 0L;
        if (skipped && !AudioManager.isScreenListener) {
            pauseApp();
            resumeApp();
        }
        if (!AudioManager.hasFocus) {
            if (!this.playing) {
                expireEvents();
                int remaining = this.currentIndex;
                while (true) {
                    final int left = remaining;
                    if (this.readIndex == this.position) {
                        break;
                    }
                    remaining = left - 1;
                    if (left <= 0) {
                        break;
                    }
                    dispatchEvent(true);
                }
                this.activeMask = this.flagState | this.activeFlagsA;
                this.activeFlagsA = 0L;
            } else {
                this.position = 0;
                this.readIndex = 0;
                this.activeFlagsA = 0L;
                this.flagState = 0L;
                this.activeMask = 0L;
                this.playing = false;
            }
            AudioManager.clockMs = time;
            AudioManager.frameDelta = time - AudioManager.lastClockMs;
            AudioManager.lastClockMs = time;
            if (AudioManager.frameDelta > 200) {
                AudioManager.frameDelta = 200;
                AudioManager.clockMs = AudioManager.lastClockMs + 200;
                time = AudioManager.clockMs;
            }
            this.elapsedMs += (long) AudioManager.frameDelta;
            if (this.elapsedMs <= 1000) {
                this.depth++;
            } else {
                this.depth++;
                this.depth = 0;
                this.elapsedMs -= (long) 1000;
            }
            if (AudioManager.listener != AudioManager.activeListener) {
                if (AudioManager.listener != null) {
                    AudioManager.listener.onLeave();
                    AudioManager.activeResources.close();
                }
                AudioManager.listener = AudioManager.activeListener;
                this.playing = true;
                if (AudioManager.listener != null) {
                    AudioManager.listener.onEnter();
                    return 0;
                }
            }
            if (AudioManager.listener != null) {
                AudioManager.listener.update(time, AudioManager.frameDelta);
            }
            return 40;
        }
        return 100;
    }
}
