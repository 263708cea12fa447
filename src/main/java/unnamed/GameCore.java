package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import vallevel.Framework;

public final class GameCore implements Listener {
    // Unpacked from an encoded string at class load.
    public static final int[] packedValues = Sprite.readIntArray(177,
            "");
    private static int screenWidth;
    private static int screenHeight;
    private static short[] keyCodes;
    private static MIDlet midlet;
    private static String[] labelTable;
    private static String appTitle;
    private static short[] flags;
    private static String[] hints;
    private static String defaultLocale;
    private static long accumulatedMs;
    private static String[] localeList;
    private static int frameDelta;
    private static boolean longFrameFlag;
    private static long elapsed;
    private static String[] alertPool;
    private static String[] dialogs;
    private static int cursorRow;
    private static int cursorCol;
    private static long nextDeadline;
    private static int bgColor;
    private static long lastTickTime;
    private static int menuTop;
    private static int menuBottom;
    private static int mode;
    private static int labelLeftX;
    private static int labelRightX;
    private static int combo;
    private static int aux;
    private static int lastSelectedSlot;
    private static int pageCount;
    private static int extraWidth;
    private static int gameFlags;
    private static int screenMode;
    private static int scrollOffset;
    private static int scrollLimit;
    public static Listener listener;
    public static Stage stage;
    public static AlertController alertController;
    public static byte[] dataBuffer;
    public static Sprite currentSprite;
    public static GameCore instance;
    public static long seed;
    public static int gameState;
    public static boolean loaded;
    public static GameCore instance2;
    public static boolean hidden;
    public static Listener introScene;
    public static boolean active;
    public static boolean running = true;
    public static boolean blinking;
    public static boolean soundEnabled;
    public static int resultBits;
    public static boolean visible = true;
    public static int[] scoreValues;
    public static int[] levelValues;
    public static int[] itemValues;
    public static int[] statValues;
    public static int coinCount;
    public static int difficulty;
    public static int armorId;
    public static int counter;
    public static int cycle;
    public static int remainder;
    public static int bottomMargin;
    public static int topMargin;
    public static int sideMargin;
    private int frameLimit;
    private int attempts;
    private int pendingCount;
    private int count;
    private long[] eventTimes;
    private Sprite loader;
    private int[] keyArray;
    private long accumulatedTicks;
    private byte[] eventTypes;
    private int[] keyStates;
    private long[] keyTimes;
    private String caption;
    private String detailText;
    private long delay;
    private boolean allowNext;
    private long pressTime;
    private boolean canPause;
    private long activeMask;
    private boolean changed;
    private int costValue;
    private int afterFrame;
    private boolean awaiting;
    private boolean confirmed;
    private int keyRepeat;
    private int layoutMode;
    private int blinkBase;
    private int blinkCount;
    private int alphaLevel;
    private int deadlineFrame;
    public int cheatStep;
    public int rotation;
    public int maxTicks;
    public int gameMode;
    public int altMode;
    public int amplitude;

    private static final int[] normalModeValues;
    private static final int[][] upgradeCosts;
    private static final int[] altModeValues;
    private static final int[] altIcons;
    private static final int[] offsets;
    private static final int[] iconCodes;
    private static final int[] colors;
    private static final int[] lengths;
    private static final int[] masks;
    private static final int[] hintIds;
    private static final int[] primaryIcons;
    public static final long[] keyValues;
    public static final int[] keyTable;
    public static final int[][] cornerGroups;
    public static final byte[][] frameBuffers;
    public static final int[][] colorPairs;
    public static final int[][] altTables;
    public static final int[] gaps;
    public static final int[] colorTable2;
    private static long deadline;
    private static long deadline2;
    public static int[] cheatSequence;

    // Tables are decoded in this order; later decodes may rely on earlier ones.
    static {
        normalModeValues = Sprite.readIntArray(68, "");
        altModeValues = Sprite.readIntArray(73, "");
        altIcons = Sprite.readIntArray(93, "");
        primaryIcons = Sprite.readIntArray(124, "");
        offsets = Sprite.readIntArray(129, "");
        iconCodes = Sprite.readIntArray(133, "");
        colorPairs = new int[][]{new int[]{16711680, 7734032}, Sprite.readIntArray(156, ""), new int[]{16731847, 10498429}, new int[]{3783168, 2388992}, new int[]{16771584, 10523136}, new int[]{16739115, 12928276}, new int[]{7878022, 7022463}};
        gaps = Sprite.readIntArray(55, "");
        cheatSequence = Sprite.readIntArray(5, "");
        colors = Sprite.readIntArray(35, "");
        hintIds = Sprite.readIntArray(11, "");
        lengths = Sprite.readIntArray(26, "");
        upgradeCosts = new int[][]{Sprite.readIntArray(0, ""), Sprite.readIntArray(63, ""), Sprite.readIntArray(63, ""), Sprite.readIntArray(0, ""), Sprite.readIntArray(50, ""), Sprite.readIntArray(63, ""), Sprite.readIntArray(0, ""), Sprite.readIntArray(0, "")};
        masks = Sprite.readIntArray(97, "");
        loaded = true;
        altTables = new int[][]{Sprite.readIntArray(144, ""), Sprite.readIntArray(138, ""), Sprite.readIntArray(159, ""), Sprite.readIntArray(112, ""), Sprite.readIntArray(150, ""), Sprite.readIntArray(165, ""), Sprite.readIntArray(118, ""), Sprite.readIntArray(171, "")};
        colorTable2 = Sprite.readIntArray(106, "");
        longFrameThreshold = 0x258;
        deadline2 = Long.MAX_VALUE;
        frameBuffers = new byte[7][];
        cornerGroups = new int[][]{Sprite.readIntArray(77, ""), Sprite.readIntArray(86, ""), Sprite.readIntArray(83, ""), Sprite.readIntArray(80, "")};
        keyTable = new int[]{};
        keyValues = new long[]{};
    }

    private static int lineHeight;
    private static int selectedIndex;
    private static int baseIndex;
    private static int storedValue;
    private static int altIndex;

    public static AlertController appDescriptor;
    public static Stage gameData;

    public static boolean active2 = true;
    public static int[] menuItems;
    public static int[] itemOrder;
    public static int[] angles;

    private int itemKind;
    private MenuList canvas;
    private int counter2;
    private int screenId;
    private int lastTouchedSlot;
    private int swapMode;
    private int angle;
    private int arcLength;

    // The engine: a queue of 64 key events. Key code, type and time are stored at the same index.
    public GameCore() {
        frameLimit = Integer.MAX_VALUE;
        maxTicks = 1;
        keyStates = new int[64];
        eventTypes = new byte[64];
        keyTimes = new long[64];
    }

    // The menu screen. The font heights are kept in the static fields the layouts use.
    public GameCore(boolean z1, boolean z2) {
        confirmed = true;
        keyArray = new int[]{44, 173, 174};
        awaiting = true;
        mode = Sprite.fontHeight(1);
        menuTop = Sprite.fontHeight(0);
        lineHeight = Sprite.fontHeight(0);
        extraWidth = Sprite.fontHeight(1);
    }

    // Leaving the menu drops the list, so paint, update and keys return early until onTick.
    public void onShow() {
        canvas = null;
        loader = null;
    }

    public void onHide() {
    }

    public void onKeyReleased(int key) {
        canvas.stopScroll(key);
    }

    public void onTick() {
        // Captured before the branch clears awaiting, so the tone plays only on ticks that did not
        // start in the awaiting state.
        boolean wasAwaiting = this.awaiting;
        // A fresh Sprite is built every tick, so the ranking and list views in screens 21 and 22
        // draw into this new object.
        loader = new Sprite(menuTop + 1, false);
        if (!this.awaiting) {
            if (!changed) {
                if (gameMode == 1 && gameData.roundOver && !Stage.paused) {
                    canPause = false;
                    setScreen(21);
                } else {
                    setScreen(1);
                }
            } else {
                setScreen(10);
            }
        } else {
            setScreen(!running ? 33 : 23);
            this.awaiting = false;
        }

        if (!wasAwaiting && appDescriptor.vibrateEnabled) appDescriptor.playTone(0);
    }

    private void setScreen(int id) {
        // Cleared on every screen change, so onTick routes to screen 10 only after a new change is
        // flagged.
        changed = false;
        // This switch runs while screenId still holds the previous screen, so each case can pick
        // the restored selection from where the user came from. The second switch below builds the
        // list for the new screen.
        switch (id) {
            case 10:
                this.arcLength = lastSelectedSlot;
                // Next is blocked only in mode 1 while rounds remain (counter below the wave size)
                // and slot 0 or 7 of itemOrder is set. Blocking adds the extra entry with id 19
                // further down.
                allowNext = !(gameMode == 1 && counter < Stage.waveSizes[difficulty] && (itemOrder[0] != 0 || itemOrder[7] != 0));
                if (gameMode == 1) {
                    amplitude = Stage.levelTable[difficulty];
                    altMode = Stage.isRoadTile(amplitude);
                    rotation = Stage.timerTable[difficulty];
                }
                break;

            case 20:
                // Arriving from screen 10 takes its selected index. Re-entering 20 keeps the
                // current index. Any other entry starts at 0.
                if (screenId != 10) {
                    if (screenId != id) this.arcLength = 0;
                    break;
                }
                this.arcLength = selectedIndex;
                break;

            case 1:
                this.arcLength = scrollOffset;
                break;

            case 14:
                // Arriving from screen 10 resets the tab. Returning from detail screens 15, 17 or
                // 18 restores the saved column and tab. Any other entry keeps the tab but selects
                // the first row.
                if (screenId == 10) swapMode = 0;
                if (screenId == 15 || screenId == 17 || screenId == 18) {
                    this.arcLength = cursorCol;
                    swapMode = cursorRow;
                } else {
                    this.arcLength = 0;
                }
                break;

            // Falls through to 21 with id rewritten, so screenId ends up 21 and only canPause
            // differs between the two entries.
            case 22:
                id = 21;
                canPause = true;
            case 21:
                // On the first round the previous difficulty is shown, floored at 0. For example,
                // difficulty 3 with counter 0 gives 2, and difficulty 0 gives 0.
                int j = counter == 0 ? (difficulty == 0 ? 0 : difficulty - 1) : difficulty;
                alphaLevel = j;
                detailText = null;
                if (canPause) {
                    loader.showRanking(menuItems, alphaLevel, Stage.timerTable[alphaLevel], getString(144), alphaLevel, true, false);
                } else {
                    if (id != 21) {
                        if (gameData.order[0] == 0) detailText = Ship.labels[0];
                        if (gameData.order[1] == 0) detailText = Ship.labels[1];
                        if (gameData.order[2] == 0) detailText = Ship.labels[2];
                    }
                    loader.addItemsMenu(gameData.order, Stage.timerTable[alphaLevel], getString(143), caption);
                }
                break;

            case 5:
                this.arcLength = baseIndex;
                break;

            case 2:
                this.arcLength = altIndex;
                break;

            case 19:
                // Entering the upgrade screen marks it confirmed and restarts counter2 from 0.
                confirmed = true;
                counter2 = 0;
                break;

            case 11:
                layoutMode = 1;
                break;

            case 12:
                layoutMode = 2;
                break;

            case 13:
                layoutMode = 0;
                break;

            case 26:
                this.arcLength = 0;
                break;

            default:
                this.arcLength = 0;
                swapMode = 0;
                break;
        }
        // Must run after the first switch, which still needs the old screenId, and before the
        // second, which builds for the new one.
        lastTouchedSlot = screenId;
        screenId = id;
        // The previous list is dropped before any new one is built. Screens without a case still
        // get the default list.
        if (canvas != null) canvas = null;

        // Height left for lists anchored 85 pixels from the top, above the bottom margin.
        int panelHeight = getScreenWidth() - 85 - bottomMargin;
        int width = getScreenHeight();
        int height = getScreenWidth();
        int screenHeight = height - bottomMargin;
        switch (screenId) {
            case 10:
                int offsetTop = 0;
                if (gameMode == 0) {
                    // Only mode 0 reserves a header band. Mode 1 lists start at the top.
                    offsetTop = height / 40 + lineHeight + Sprite.objectHeight(primaryIcons[0]);
                }
                canvas = new MenuList(0, offsetTop, width, height - offsetTop - bottomMargin);
                MenuItem info;
                if (gameMode == 1) {
                    if (gameMode == 1) {
                        if (difficulty != 7) {
                            int size = Stage.waveSizes[difficulty];
                            // A wave size of 4 is shown as 3 rounds, and counter 3 switches to the
                            // second message format.
                            if (size == 4) size--;
                            String[] args = new String[3];
                            args[0] = getString(145 + difficulty);
                            args[1] = Integer.toString(counter + 1);
                            args[2] = Integer.toString(size);
                            if (counter != 3) {
                                caption = formatMessage(76, args);
                            } else {
                                caption = formatMessage(77, args);
                            }
                        } else {
                            caption = getString(155);
                        }
                    } else if (altMode != 0) {
                        caption = getString(154);
                    } else {
                        caption = getString(153);
                    }
                    canvas.addItem(MenuItem.createGrid(difficulty, counter));
                    StringBuffer description = new StringBuffer()
                            .append(getString(2)).append(": ")
                            .append(altMode != 0 ? getString(9) : getString(8)).append("\n")
                            .append(!isLandscapeMode() ? getString(35) + ": " : "")
                            .append(getString(Stage.unitTable[difficulty]))
                            .append("\n").append(getString(36)).append(": ").append(rotation);
                    info = MenuItem.create(description.toString());
                    canvas.addItem(info);
                } else {
                    StringBuffer description = new StringBuffer()
                            .append(getString(2)).append(": ")
                            .append(altMode == 0 ? getString(8) : getString(9)).append("\n")
                            .append(!isLandscapeMode() ? getString(35) + ": " : "")
                            .append(altMode != 0 ? getString(offsets[selectedIndex]) : getString(iconCodes[selectedIndex]))
                            .append("\n").append(getString(36)).append(": ").append(rotation);
                    info = MenuItem.create(description.toString());
                    canvas.addItem(info);
                }
                int skip = 0;
                // The info text is laid out at full width first so its height is known. The
                // negative spacer then pulls the following items up by that height.
                if (isLandscapeMode()) {
                    info.layout(width);
                    skip = -info.itemHeight;
                }
                canvas.addItem(MenuItem.createSpacer(skip));
                canvas.addItem(MenuItem.createAnimated(-3, 34, 8, 0, true, -1));
                canvas.addItem(MenuItem.createAnimated(11, 31, 8, 0, true, -1));
                canvas.addItem(MenuItem.createAnimated(14, 37, 8, 0, true, -1));
                if (!allowNext) canvas.addItem(MenuItem.createAnimated(19, 107, 8, 0, true, -1));
                int min = canvas.firstSelectable;
                int max = canvas.lastSelectable;
                this.arcLength = lastSelectedSlot;
                // keep the remembered selection inside the selectable range
                if (this.arcLength > max) this.arcLength = max;
                if (this.arcLength < min) this.arcLength = min;
                // arcLength must be a valid item index here. Screens 1, 2, 5 and 26 use a stored
                // value without clamping, so it has to fit their item count.
                canvas.getItem(this.arcLength).iconHeight = 1;
                break;

            case 11:
            case 12:
            case 13:
                canvas = new MenuList(0, 0, width, height);
                break;

            case 1:
                canvas = new MenuList(0, screenHeight, width, 1);
                if (Framework.demoEnabled) {
                    canvas.setTextLabel(279, 8, 0);
                    canvas.addItem(MenuItem.createAnimated(-12, 281, 8, 0, true, -1));
                    canvas.addItem(MenuItem.createAnimated(26, 280, 8, 0, true, -1));
                } else {
                    canvas.setTitle(-1);
                    canvas.addItem(MenuItem.createAnimated(2, 2, 8, 0, true, -1));
                }

                if (Framework.upsellEnabled) canvas.addItem(MenuItem.createAnimated(-1, 181, 8, 0, true, -1));
                canvas.addItem(MenuItem.createAnimated(5, 3, 8, 0, true, -1));
                canvas.addItem(MenuItem.createAnimated(3, 5, 8, 0, true, -1));
                canvas.addItem(MenuItem.createAnimated(9, 17, 8, 0, true, -1));
                canvas.getItem(this.arcLength).iconHeight = 1;
                canvas.dragging = true;
                break;

            case 2:
                canvas = new MenuList(0, screenHeight, width, 1);
                canvas.setTitle(-1);
                canvas.addItem(MenuItem.createAnimated(-7, 8, 8, 0, true, -1));
                canvas.addItem(MenuItem.createAnimated(-8, 9, 8, 0, true, -1));
                canvas.addItem(MenuItem.createAnimated(-9, 10, 8, 0, true, -1));
                canvas.addItem(MenuItem.createAnimated(22, 11, 8, 0, true, -1));
                canvas.getItem(this.arcLength).iconHeight = 1;
                canvas.dragging = true;
                break;

            case 26:
                canvas = new MenuList(0, screenHeight, width, 1);
                canvas.setTitle(-1);
                canvas.addItem(MenuItem.createAnimated(2, 2, 8, 0, true, -1));
                canvas.getItem(this.arcLength).iconHeight = 1;
                canvas.dragging = true;
                break;

            case 3:
                canvas = new MenuList(0, menuTop, width, screenHeight - menuTop, true);
                setLayout(canvas, 0, 0);
                canvas.addItem(MenuItem.createLabel(22));
                canvas.setArrows(false, true);
                break;

            case 24:
                canvas = new MenuList(0, menuTop, width, screenHeight - menuTop, true);
                setLayout(canvas, 2, 0);
                canvas.addItem(MenuItem.createLabel(26));
                canvas.setArrows(true, true);
                break;

            case 9:
                canvas = new MenuList(0, menuTop, width, screenHeight - menuTop, true);
                canvas.setLabelIds(new int[]{17}, 0, 0);
                canvas.addItem(MenuItem.create(formatMessage(23, new String[]{getAppProperty("MIDlet-Version"), getString(24)})));
                canvas.setArrows(false, false);
                break;

            case 8:
                canvas = new MenuList(0, menuTop, width, screenHeight - menuTop, true);
                setLayout(canvas, 1, 0);
                canvas.addItem(MenuItem.createLabel(25));
                canvas.setArrows(true, true);
                break;

            case 25:
                canvas = new MenuList(0, menuTop, width, screenHeight - menuTop, true);
                setLayout(canvas, 3, 0);
                canvas.addItem(MenuItem.createLabel(27));
                canvas.setArrows(true, false);
                break;

            case 5:
                canvas = new MenuList(0, 85, width, panelHeight);
                canvas.setTextLabel(4, 8, 0);
                if (active2) {
                    MenuItem item = MenuItem.createPaged(-10, 13, 4, 0, -1);
                    item.setHelp(16);
                    item.setHelp(15);
                    // pageIndex mirrors the current setting, 0 for off and 1 for on. The two
                    // toggles exist only while active2 is set.
                    item.pageIndex = !appDescriptor.vibrateEnabled ? 0 : 1;
                    canvas.addItem(item);

                    item = MenuItem.createPaged(-11, 12, 4, 0, -1);
                    item.setHelp(16);
                    item.setHelp(15);
                    item.pageIndex = !appDescriptor.soundEnabled ? 0 : 1;
                    canvas.addItem(item);
                }
                canvas.addItem(MenuItem.createAnimated(30, 172, 4, 0, true, -1));
                canvas.getItem(this.arcLength).iconHeight = 1;
                canvas.dragging = true;
                break;

            case 6:
                canvas = new MenuList(0, 85, width, panelHeight);
                canvas.setTextLabel(6, 8, 0);
                canvas.addItem(MenuItem.createAnimated(-2, 28, 8, 0, true, -1));
                canvas.addItem(MenuItem.createAnimated(1, 29, 8, 0, true, -1));
                // The confirmation defaults to the last option. Screen 23 below defaults to the
                // first.
                this.arcLength = canvas.lastSelectable;
                canvas.getItem(this.arcLength).iconHeight = 1;
                break;

            case 23:
                canvas = new MenuList(0, 85, width, panelHeight);
                canvas.setLabels(207, 208, 8, 8, 0);
                canvas.addItem(MenuItem.createAnimated(-4, 28, 8, 0, true, -1));
                canvas.addItem(MenuItem.createAnimated(-5, 29, 8, 0, true, -1));
                this.arcLength = canvas.firstSelectable;
                canvas.getItem(this.arcLength).iconHeight = 1;
                break;

            case 30:
                canvas = new MenuList(0, 85, width, panelHeight);
                canvas.setTextLabel(215, 8, 0);
                canvas.addItem(MenuItem.create(getString(216), 1));
                canvas.addItem(MenuItem.createAnimated(-6, 28, 8, 0, true, -1));
                canvas.addItem(MenuItem.createAnimated(5, 29, 8, 0, true, -1));
                this.arcLength = canvas.lastSelectable;
                canvas.getItem(this.arcLength).iconHeight = 1;
                break;

            case 15:
                canvas = new MenuList(0, 85, width, panelHeight, true);
                canvas.addItem(MenuItem.create(getString(colors[angle]), 1, -1));
                canvas.addItem(MenuItem.create(getString(hintIds[angle]) + "\n" + getString(238)));
                break;

            case 18:
                canvas = new MenuList(0, 85, width, panelHeight, true);
                canvas.addItem(MenuItem.create(getString(colors[angle]), 1, -1));
                canvas.addItem(MenuItem.create(getString(hintIds[angle]) + "\n" + getString(94)));
                break;

            case 31:
                canvas = new MenuList(0, 85, width, panelHeight, true);
                canvas.addItem(MenuItem.createLabel(217, 1));
                break;

            case 32:
                canvas = new MenuList(0, 85, width, panelHeight, true);
                canvas.addItem(MenuItem.createLabel(248, 1));
                break;

            case 33:
                canvas = new MenuList(0, 85, width, panelHeight, true);
                canvas.addItem(MenuItem.createLabel(249, 1));
                break;

            case 34:
                canvas = new MenuList(0, 85, width, panelHeight, true);
                canvas.addItem(MenuItem.createLabel(250, 1));
                break;

            case 17:
                canvas = new MenuList(0, 85, width, panelHeight, true);
                canvas.addItem(MenuItem.create(getString(colors[angle]), 1, -1));
                canvas.addItem(MenuItem.create(
                        getString(168) + ": $" + costValue + "\n" +
                        getString(41) + ": $" + coinCount + "\n" +
                        getString(hintIds[angle])));
                break;

            case 19:
                // Top is a 1/40 screen margin plus line height, sprite 310 and extraWidth. The
                // list fills the rest down to bottomMargin.
                int upgLeft = getScreenWidth() / 40 + lineHeight + Sprite.objectHeight(310) + extraWidth;
                int upgHeight = getScreenWidth() - upgLeft - bottomMargin;
                canvas = new MenuList(0, upgLeft, getScreenHeight(), upgHeight, true);
                canvas.setLabelIds(lengths, itemKind, 1);
                // The level indexes the description table directly. Its price sits one slot lower
                // in upgradeCosts, so level 0 has no price line and level n shows
                // upgradeCosts[itemKind][n-1]. The icon is 311 plus the level.
                int level = itemOrder[itemKind];
                String infoCost = getString(altTables[itemKind][level]);
                if (level != 0) {
                    infoCost = infoCost + "\n" +
                            getString(106) + " " +
                            upgradeCosts[itemKind][level - 1] + " " +
                            getString(104) + "\n" +
                            getString(105);
                }
                canvas.addItem(MenuItem.createParagraph(infoCost, 1, -1, 311 + level));
                break;

            case 20:
                canvas = new MenuList(0, 110, width, height - 110 - bottomMargin, true);
                if (altMode != 0) {
                    // altMode picks both the label set and the icon table, which must stay
                    // index-aligned with this.arcLength.
                    canvas.setLabelIds(offsets, this.arcLength, 1);
                    canvas.addItem(MenuItem.createImage(altIcons[this.arcLength]));
                } else {
                    canvas.setLabelIds(iconCodes, this.arcLength, 1);
                    canvas.addItem(MenuItem.createImage(primaryIcons[this.arcLength]));
                }
                break;

            case 14:
                // Portrait stacks a margin, the line height (dropped on screens 160 high or less),
                // the header sprite and extraWidth. Landscape uses only the taller of line height
                // and sprite. For example, height 320, lineHeight 20, sprite 30 and extraWidth 5
                // give 8 + 20 + 30 + 5 = 63.
                int upgradeOffset = getScreenWidth() / 40 + (!isLandscape() ? (getScreenWidth() <= 160 ? 0 : lineHeight) + Sprite.objectHeight(310) + extraWidth : Math.max(lineHeight, Sprite.objectHeight(310)));
                int upgradeHeight = getScreenWidth() - upgradeOffset - bottomMargin;
                canvas = new MenuList(0, upgradeOffset, getScreenHeight(), upgradeHeight, true);
                canvas.setLabelIds(new int[]{42, 43, 52}, swapMode, 0);
                for (int i = 0; i < Ship.lookupTables[swapMode].length; i++) {
                    canvas.addItem(MenuItem.create(
                            colors[Ship.lookupTables[swapMode][i]],
                            angles[Ship.lookupTables[swapMode][i]] == 0 ?
                                    "$" + Ship.baseTable[Ship.lookupTables[swapMode][i]] :
                                    getString(167),
                            1,
                            -1));
                }
                canvas.getItem(this.arcLength).iconHeight = 1;
                break;

            default:
                canvas = new MenuList(0, 85, width, panelHeight);
                break;
        }
        if (canvas != null) {
            // Screen 30 alone uses a fixed layout. All others are laid out from their contents.
            if (screenId != 30) canvas.layoutAll();
            else canvas.layoutFixed();

            if (false && (screenId == 17 || screenId == 14 || screenId == 19)) canvas.dragging = true;
            // Sliding needs at least one item, so empty lists keep their initial position.
            if (canvas.hasItems()) {
                canvas.slideTo(this.arcLength);
                canvas.finishSlide();
            }
        }
    }

    /*
     * Paints each screen and advances its timers, both keyed by screenId.
     */

    private static int animFrame;   // 0-15
    private static int animTick;    // ms since last frame advance

    private static int clampedFrame;

    public static byte[] buffer;

    public static boolean cheatEnabled;

    public static int bestScore;
    public static int adjustY;

    public void onPaint(Sprite sprite) {
        if (canvas == null) return;
        switch (screenId) {
            case 1: {
                drawHighlight(sprite, false);
                canvas.paint(sprite);
                if (cheatEnabled) {
                    sprite.value = 16711680;
                    sprite.drawString("cheat code open", getScreenHeight() >> 1,
                            (getScreenWidth() >> 1) - (getScreenWidth() >> 2), 17);
                }
                return;
            }
            case 21: {
                drawHighlight(sprite, true);
                loader.paintListScreen(sprite);
                if (detailText != null) {
                    int boxY = 80;
                    int boxH = 216;
                    int boxW = 160;
                    drawFrame(sprite, 12, boxY, boxH, boxW);
                    sprite.setFont(0);
                    sprite.drawString(getString(164), 120, boxY, 1);
                    sprite.drawString(detailText, 120, boxW, 33);
                    sprite.setFont(1);
                    sprite.drawString(getString(165), 120, 240 - mode, 33);
                    sprite.drawString(getString(166), 120, 240, 33);
                }
                return;
            }
            case 22:
                return;
            case 3:
            case 8:
            case 24:
            case 25: {
                drawHighlight(sprite, true);
                sprite.setFont(0);
                sprite.drawString(getString(5), 4, 0, 20);
                canvas.paint(sprite);
                return;
            }
            case 9: {
                drawHighlight(sprite, true);
                sprite.setFont(0);
                sprite.drawString(getString(17), 4, 0, 20);
                canvas.paint(sprite);
                return;
            }
            case 26: {
                drawHighlight(sprite, false);
                sprite.setFont(1);
                // Shows only the limit that applies. When both flags or neither are set, both
                // lines are drawn.
                if (Framework.demoLevels && !Framework.demoTimed) {
                    sprite.drawString("1 " + getString(282), getScreenHeight() >> 1,
                            (getScreenWidth() >> 1) - (getScreenWidth() >> 3), 17);
                    return;
                }
                if (!Framework.demoLevels && Framework.demoTimed) {
                    sprite.drawString(Framework.demoDuration + getString(283), getScreenHeight() >> 1,
                            (getScreenWidth() >> 1) - (getScreenWidth() >> 3), 17);
                    return;
                }
                sprite.drawString(Framework.demoDuration + getString(283), getScreenHeight() >> 1,
                        (getScreenWidth() >> 1) - (getScreenWidth() >> 3), 17);
                sprite.drawString("1 " + getString(282), getScreenHeight() >> 1,
                        (getScreenWidth() >> 1) - (getScreenWidth() >> 5), 17);
                return;
            }
            case 20: {
                // loaded is cleared only while canvas.paint runs. Afterwards it is true whenever
                // demoLevels is set, whatever it held before.
                if (Framework.demoLevels) loaded = false;
                drawHighlight(sprite, true);
                canvas.paint(sprite);
                if (Framework.demoLevels) loaded = true;
                return;
            }
            case 10: {
                drawHighlight(sprite, true);
                if (gameMode == 0) {
                    int contentY = getScreenWidth() / 40;
                    sprite.setFont(0);
                    sprite.drawString(getString(33), getScreenHeight() >> 1, contentY, 17);
                    int spriteY = contentY + lineHeight;
                    int spriteId = altMode == 0 ? primaryIcons[selectedIndex] : altIcons[selectedIndex];
                    // The frame pads the icon by 7 pixels on each side, and the icon is drawn 7
                    // below the frame top.
                    drawFrame(sprite, 7, spriteY, getScreenHeight() - 7 - 7, Sprite.objectHeight(spriteId) + 7 + 7);
                    sprite.drawObject(spriteId, getScreenHeight() >> 1, spriteY + 7, 17);
                }
                canvas.paint(sprite);
                return;
            }
            case 11: {
                drawHighlight(sprite, true);
                drawLayout(sprite, armorId);
                canvas.paint(sprite);
                return;
            }
            case 12: {
                drawHighlight(sprite, true);
                drawLayout(sprite, bestScore);
                canvas.paint(sprite);
                return;
            }
            case 13: {
                drawHighlight(sprite, true);
                drawLayout(sprite, cycle);
                canvas.paint(sprite);
                return;
            }
            case 14: {
                int alignFlags = 16;
                drawHighlight(sprite, true);
                boolean horizontal = isLandscape();
                sprite.setFont(0);
                int title = getScreenWidth() / 40;
                int headerY;
                // Landscape puts the title on the left and the icon on the right in one row. The
                // coin text is then anchored with 32 instead of 16.
                if (horizontal) {
                    sprite.drawObject(310, getScreenHeight(), title, 24);
                    sprite.drawString(getString(211), 0, title, 20);
                    headerY = title + Math.max(lineHeight, Sprite.objectHeight(310));
                    alignFlags = 32;
                } else if (getScreenWidth() > 160) {
                    sprite.drawString(getString(211), getScreenHeight() >> 1, title, 17);
                    int iconY = title + lineHeight;
                    sprite.drawObject(310, getScreenHeight() >> 1, iconY, 17);
                    headerY = iconY + Sprite.objectHeight(310);
                } else {
                    sprite.drawObject(310, getScreenHeight() >> 1, title, 17);
                    sprite.drawString(getString(211), getScreenHeight() >> 1, 0, 17);
                    headerY = title + Sprite.objectHeight(310);
                }
                String coinsText = getString(41) + ": " + "$" + coinCount;
                // The subtraction binds before the shift, so this is (getScreenHeight() - width) /
                // 2, which centres icon 310.
                int drawRow = getScreenHeight() - Sprite.objectWidth(310) >> 1;
                sprite.setFont(1);
                sprite.drawString(coinsText, drawRow, headerY, 4 | alignFlags);
                canvas.paint(sprite);
                return;
            }
            case 19: {
                drawHighlight(sprite, true);
                sprite.setFont(0);
                int rowY = getScreenWidth() / 40;
                sprite.drawString(getString(210), getScreenHeight() >> 1, rowY, 17);
                int iconY = rowY + lineHeight;
                sprite.setFont(1);
                int startX = getScreenHeight() - Sprite.objectWidth(310) >> 1;
                sprite.drawObject(310, startX, iconY, 20);
                for (int i = 0; i < masks.length; i++) {
                    // the selected item blinks
                    if (i != itemKind || confirmed) {
                        sprite.cursor = colorTable2[itemOrder[i]];
                        sprite.drawObject(masks[i], startX, iconY, 20);
                    }
                }
                int oy = iconY + Sprite.objectHeight(310);
                sprite.cursor = -1;
                // the text scrolls back and forth when it is wider than the screen
                if (frameLimit < 0) {
                    frameLimit = Sprite.textWidth(1, getString(103) + " " + adjustY + " " + getString(104)) - getScreenHeight();
                    if (frameLimit >= 0) {
                        accumulatedTicks = System.currentTimeMillis();
                        attempts = Math.abs(attempts);
                    } else {
                        frameLimit = 0;
                    }
                } else if (frameLimit > 0 && System.currentTimeMillis() - accumulatedTicks > 1000L) {
                    maxTicks -= attempts;
                    if (maxTicks < 0) {
                        // At the far end the offset is clamped to -frameLimit and the step turns
                        // negative, so subtracting it moves the text back.
                        if (maxTicks <= -frameLimit) {
                            maxTicks = -frameLimit;
                            accumulatedTicks = System.currentTimeMillis();
                            attempts = -Math.abs(attempts);
                        }
                    } else {
                        // Back at the start the offset is clamped to 0 and the step turns positive
                        // again.
                        maxTicks = 0;
                        accumulatedTicks = System.currentTimeMillis();
                        attempts = Math.abs(attempts);
                    }
                }
                sprite.drawString(getString(103) + " " + String.valueOf(adjustY) + " " + getString(104), maxTicks, oy, 20);
                canvas.paint(sprite);
                return;
            }
            default: {
                drawHighlight(sprite, false);
                canvas.paint(sprite);
                return;
            }
        }
    }

    // Draws the three labelled key boxes with their arrows and the animated preview box.
    private void drawLayout(Sprite sprite, int colorIdx) {
        // Box width starts at 80 and widens to fit the longest of the three labels plus 4 pixels
        // of padding on each side.
        int s = 80;
        for (int i = 0; i < 3; i++) {
            s = Math.max(s, Sprite.textWidth(1, getString(keyArray[i])) + 2 * 4);
        }
        // The left edge sits at a quarter of the space left after two boxes: with a height of 240
        // and s of 80 that is 20.
        int layoutX = (getScreenHeight() - s - s) >> 2;
        int layoutY = (getScreenWidth() - 80) >> 1;

        drawFrame(sprite, layoutX, layoutY, s, 80);

        int seg = 40;
        int topNext, bottomNext;
        // layoutMode 2 stacks both extra boxes above the centre box, 0 stacks both below, and any
        // other value puts one above and one below.
        if (layoutMode == 2) {
            bottomNext = (layoutY - seg) - Sprite.objectHeight(324) - 4;
            topNext = (bottomNext - seg) - 2;
        } else if (layoutMode == 0) {
            topNext = (layoutY + 80) + Sprite.objectHeight(324) + 4;
            bottomNext = topNext + seg + 2;
        } else {
            topNext = (layoutY - seg) - Sprite.objectHeight(324) - 4;
            bottomNext = (layoutY + 80) + Sprite.objectHeight(324) + 4;
        }

        drawFrame(sprite, layoutX, topNext, s, seg);
        drawFrame(sprite, layoutX, bottomNext, s, seg);

        sprite.posX = 1;
        sprite.color = colorPairs[colorIdx][1];
        sprite.drawBox(layoutX + (s >> 2), layoutY + 20, s >> 1, 40);
        sprite.color = colorPairs[colorIdx][0];
        sprite.drawBox(layoutX + (s >> 2) + 4, layoutY + 20 + 4, (s >> 1) - 8, 32);

        sprite.drawObject(328, layoutX - 2, layoutY + 40, 10);
        sprite.drawObject(329, layoutX + s + 2, layoutY + 40, 6);

        // The up arrow is drawn only when a box sits above, and the down arrow only when one sits
        // below.
        if (layoutMode != 0) {
            sprite.drawObject(324, layoutX + (s >> 1), layoutY - 2, 33);
        }
        if (layoutMode != 2) {
            sprite.drawObject(325, layoutX + (s >> 1), layoutY + 80 + 2, 17);
        }
        sprite.setFont(1);
        int first, third, second;
        // Picks which key label goes in the top, bottom and centre boxes for each layout.
        if (layoutMode == 0) {
            first = 1;
            third = 0;
            second = 2;
        } else if (layoutMode == 1) {
            first = 0;
            third = 1;
            second = 2;
        } else {
            first = 0;
            third = 2;
            second = 1;
        }
        sprite.drawString(getString(keyArray[first]), layoutX + (s >> 1), topNext + 20, 3);
        sprite.drawString(getString(keyArray[second]), layoutX + (s >> 1), bottomNext + 20, 3);
        sprite.drawString(getString(keyArray[third]), layoutX + (s >> 1), layoutY + 40, 3);

        int scoreX = (getScreenHeight() - layoutX) - s;
        // When the screen cannot hold two boxes side by side, the preview box goes right after the
        // first one and falls back to the base width of 80.
        if (getScreenHeight() <= s * 2) {
            scoreX = s + 1;
            s = 80;
        }

        drawFrame(sprite, scoreX, layoutY, s, 80);
        sprite.cursor = 0;
        // animFrame stays in 0..15, so this picks one of 16 consecutive objects.
        sprite.drawObject(0 + animFrame, scoreX + (s >> 1), layoutY + 40, 3);

        sprite.cursor = -1;
        if (blinking) {
            sprite.drawString(getString(110), scoreX + (s >> 1), layoutY + 2, 17);
        }
        sprite.setFont(1);
        int labelY = layoutY + 82;
        sprite.drawString(getString(109) + ": ", scoreX, labelY, 20);
        sprite.drawString(getString(gaps[colorIdx]), scoreX + 10, labelY + mode, 20);
        sprite.setFont(0);
        sprite.drawString(getString(209), getScreenHeight() - 10, getScreenWidth() / 40, 24);
    }

    /**
     * Fills dest from offset according to sourceId: 0 copies from buffer, 152 to 156 overlay a
     * resource, 65535 recolours dest in place, and any other id copies a resource.
     */
    public final void copyPixels(byte[] dest, int offset, int maxLen, int unused, int sourceId) {
        // Arrow-form cases never fall through, so exactly one branch runs for each sourceId.
        switch (sourceId) {
            case 0: System.arraycopy(buffer, 0, dest, offset, maxLen); break;
            case 152: case 153: case 154: case 155: case 156: {
                // triples whose three bytes all have the high nibble set leave the destination untouched
                byte[] swapped = loadResourceBytes(sourceId);
                int limit = maxLen;
                // Copies no more than the resource holds, even when the caller asks for more.
                if (limit > swapped.length) limit = swapped.length;
                int read = 0;
                while (read < limit) {
                    byte r = swapped[read++];
                    byte g = swapped[read++];
                    byte b = swapped[read++];
                    // A skipped triple still advances offset by 3, so every later triple lands at
                    // its matching position.
                    if ((r & 0xF0) == 0xF0 && (g & 0xF0) == 0xF0 && (b & 0xF0) == 0xF0) {
                        offset += 3;
                    } else {
                        dest[offset++] = r;
                        dest[offset++] = g;
                        dest[offset++] = b;
                    }
                }
                break;
            }
            case 65535: {  // recolours the given range in place
                int limit = offset + maxLen;
                // The loop works on whole triples, so maxLen is taken as a multiple of 3.
                while (offset < limit) {
                    // Each channel is scaled down and lifted into a narrower band. The first maps
                    // 0..255 to 48..200 (255*153>>8 = 152, plus 48), the second to 53..200 and the
                    // third to 62..221.
                    byte half = (byte) (((dest[offset] & 0xFF) * 153 >> 8) + 48);
                    byte third = (byte) (((dest[offset + 1] & 0xFF) * 148 >> 8) + 53);
                    byte point = (byte) (((dest[offset + 2] & 0xFF) * 160 >> 8) + 62);
                    dest[(offset += 3) - 3] = half;
                    dest[offset - 2] = third;
                    dest[offset - 1] = point;
                }
                break;
            }
            default: {
                byte[] swapped = loadResourceBytes(sourceId);
                System.arraycopy(swapped, 0, dest, offset, Math.min(swapped.length, maxLen));
                break;
            }
        }
    }

    /**
     * duration is elapsed milliseconds. It feeds animTick, count and counter2.
     */
    public void onSizeChanged(int tick, int duration) {
        if (canvas == null) return;

        canvas.scroll(duration);
        if (loader != null) {
            loader.selectItem(duration);
        }
        switch (screenId) {
            case 11: case 12: case 13: {
                animTick += duration;
                // The frame advances at most once per call, after more than 100 ms. Leftover time
                // is dropped, not carried over, and the index stays in 0..15.
                if (animTick > 100) {
                    animFrame = (animFrame + 1) % 16;
                    animTick = 0;
                }
                break;
            }
            case 19: {
                if (0 == 0) {
                    count += duration;
                    // This toggle drives the blinking of the selected item on screen 19.
                    if (count > 250) {
                        confirmed = !confirmed;
                        count = 0;
                    }
                    // counter2 wraps to 0 once it reaches 2000.
                    if (counter2 >= 2000) {
                        counter2 = 0;
                    } else {
                        counter2 += duration;
                    }
                }
                break;
            }
            default:
                break;
        }

        if (blinking) {
            // blinkCount counts calls, not milliseconds, so a blink lasts 16 updates whatever
            // their duration. The modulo keeps the played index in 0..15.
            blinkCount++;
            Sprite.releaseObjectImages(0 + (blinkBase + blinkCount) % 16, 0);
            Sprite.preloadObject(0 + (blinkBase + blinkCount) % 16, 0);
            if (blinkCount == 16) {
                blinking = false;
                blinkCount = 0;
            }
        }

        // Chooses the setFlag pair for the current screen. Unlisted screens use 21 and 19.
        switch (screenId) {
            case 1:
            case 23:
                setFlag(7, 19);
                return;
            case 3:
            case 8:
            case 9:
            case 15:
            case 18:
            case 24:
            case 25:
                setFlag(21, -1);
                return;
            case 5:
                setFlag(21, canvas.getItem(arcLength).id == 30 ? 19 : -1);
                return;
            case 11:
            case 12:
            case 13:
                setFlag(-1, 38);
                return;
            case 14:
                if (0 == 0) {
                    setFlag(21, 78);
                }
                break;
            case 17:
                if (0 == 0) {
                    setFlag(21, 93);
                    return;
                }
                break;
            case 19:
                if (0 == 0) {
                    setFlag(21, canUseSlot(itemKind) ? 240 : -1);
                    return;
                }
                break;
            case 21:
                if (afterFrame != 2) {
                    if (canPause) {
                        setFlag(21, 180);
                        return;
                    }
                    setFlag(-1, 180);
                    return;
                }
                setFlag(21, -1);
                return;
            case 31:
                setFlag(-1, 180);
                return;
            case 32:
            case 33:
            case 34:
                setFlag(7, 180);
                return;
            default:
                setFlag(21, 19);
                return;
        }
    }

    private static String[] labels;
    private static String[] localLabels;
    private static boolean rightAligned;
    private static int cursorY;
    private static long timestamp;
    private static int lastKey;
    private static int cursorColumn;
    private static int modeSlot;
    private static int labelIndex;
    private static int menuIndex;
    private static int anchor;
    public static Listener currentScreen;
    public static int upgradePoints;
    private int animPhase;
    public int stageModeValue;
    public int modeValue;

    public void onKeyPressed(int key) {
        if (canvas != null) {
            if (screenId == 9) {
                // Typed key codes are shifted into a 7-byte window and compared with a secret code
                seed = seed << 8 | (byte) key;
                // Keeps the low 56 bits, so only the seven most recent keys count.
                seed &= 0xffffffffffffffL;
                if (seed == 14411536054958393L) {
                    cheatEnabled = !cheatEnabled;
                    // Cleared after a match so the same keys toggle the flag only once.
                    seed = 0L;
                }
            }
            if (screenId == 1) {
                // Five-key sequence toggles cheats when the platform allows it
                if (key == cheatSequence[cheatStep]) {
                    cheatStep++;
                    if (cheatStep == 5) {
                        // The sequence is consumed and reset even when the platform does not allow
                        // the toggle.
                        if (Framework.cheatEnabled) {
                            cheatEnabled = !cheatEnabled;
                        }
                        cheatStep = 0;
                    }
                } else {
                    cheatStep = 0;
                }
            }
            // Each key is matched as a negative platform code or its digit character code ('5' is
            // 53, '0' is 48).
            switch (key) {
                case -7:
                case 0:
                    switch (screenId) {
                        case 1:
                            setScreen(6);
                            return;
                        case 2:
                        case 3:
                        case 5:
                        case 8:
                        case 9:
                        case 24:
                        case 25:
                        case 26:
                            setScreen(1);
                            return;
                        case 6:
                            setScreen(1);
                            return;
                        case 10:
                            if (gameMode != 1) {
                                setScreen(20);
                                return;
                            }
                            setScreen(2);
                            return;
                        case 14:
                        case 19:
                            setScreen(10);
                            return;
                        case 15:
                        case 17:
                        case 18:
                            setScreen(afterFrame);
                            return;
                        case 20:
                            setScreen(2);
                            return;
                        case 21:
                            if (afterFrame == 2) {
                                setScreen(afterFrame);
                                return;
                            }
                            // Back is two-stage: the first press closes any open detail text, the
                            // next one sets canPause and redraws screen 21.
                            if (!canPause) {
                                if (detailText != null) {
                                    detailText = null;
                                    return;
                                }
                                canPause = true;
                                setScreen(21);
                                return;
                            }
                            canPause = false;
                            setScreen(21);
                            return;
                        case 23:
                        case 32:
                        case 33:
                        case 34:
                            Framework.exit();
                            return;
                        case 30:
                            setScreen(5);
                            return;
                        default:
                            break;
                    }
                    break;
                case -6:
                case -5:
                case 53:
                    switch (screenId) {
                        case 1:
                        case 2:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 20:
                        case 23:
                        case 26:
                        case 30:
                            handleAction();
                            return;
                        case 14:
                            handleAction();
                            return;
                        case 17:
                            // cursorRow and cursorColumn were saved by handleAction on screen 14.
                            // Marking the entry 1 makes later selections of it go to screen 15.
                            // handleAction reaches screen 17 only when costValue <= coinCount, so
                            // the balance cannot go negative here.
                            angles[Ship.lookupTables[cursorRow][cursorColumn]] = 1;
                            if (appDescriptor.soundEnabled && !appDescriptor.vibrateEnabled) {
                                appDescriptor.vibrate(11);
                            }
                            coinCount -= costValue;
                            saveState();
                            setScreen(14);
                            return;
                        case 19:
                            if (canUseSlot(itemKind)) {
                                counter2 = 0;
                                confirmed = true;
                                int slot = itemKind;
                                if (canUseSlot(slot)) {
                                    // Levels count down and the cost comes from the entry just
                                    // below the current level. For example, itemOrder[slot] = 3
                                    // charges upgradeCosts[slot][2] and leaves 2. At 0, canUseSlot
                                    // refuses any further purchase.
                                    int level = itemOrder[slot] - 1;
                                    upgradePoints -= upgradeCosts[slot][level];
                                    itemOrder[slot] = level;
                                    saveState();
                                }
                                setScreen(19);
                                return;
                            }
                            break;
                        case 21:
                            if (afterFrame != 2) {
                                if (!canPause) {
                                    if (detailText != null) {
                                        detailText = null;
                                        return;
                                    } else if (gameMode != 1) {
                                        setScreen(1);
                                        return;
                                    } else {
                                        canPause = true;
                                        setScreen(21);
                                        return;
                                    }
                                } else if (difficulty == 7) {
                                    setScreen(31);
                                    return;
                                } else {
                                    setScreen(10);
                                    return;
                                }
                            }
                            break;
                        case 31:
                            setScreen(2);
                            return;
                        case 32:
                        case 34:
                            setScreen(1);
                            return;
                        case 33:
                            setScreen(23);
                            return;
                        default:
                            break;
                    }
                    break;
                case -4:
                case 54:
                    switch (screenId) {
                        case 3:
                            setScreen(8);
                            return;
                        case 5:
                            if (active2) {
                                canvas.getItem(arcLength).scrollDown();
                                updateKeyState();
                                return;
                            }
                            break;
                        case 8:
                            setScreen(24);
                            return;
                        case 11:
                            // Wraps within 0..colorPairs.length-1. With a length of 4, pressing
                            // forward on 3 gives 0.
                            if (++armorId > colorPairs.length - 1) {
                                armorId = 0;
                            }
                            resetLevel(0, armorId);
                            return;
                        case 12:
                            if (++bestScore > colorPairs.length - 1) {
                                bestScore = 0;
                            }
                            resetLevel(1, bestScore);
                            return;
                        case 13:
                            if (++cycle > colorPairs.length - 1) {
                                cycle = 0;
                            }
                            resetLevel(2, cycle);
                            return;
                        case 14:
                            // animPhase stays within the row count of Ship.lookupTables.
                            if (animPhase < Ship.lookupTables.length - 1) {
                                animPhase++;
                                setScreen(14);
                                return;
                            }
                            break;
                        case 19:
                            // itemKind ranges 0..7, so itemOrder and upgradeCosts need at least
                            // eight entries.
                            if (itemKind < 7) {
                                itemKind++;
                                setScreen(19);
                                return;
                            }
                            break;
                        case 20:
                            // demoLevels keeps the slot fixed. Otherwise the slot tops out at 2 in
                            // alt mode and 3 in normal mode, so altModeValues and
                            // Stage.altModeTable need three entries and the normal tables need
                            // four.
                            if (!Framework.demoLevels) {
                                int limit;
                                if (altMode != 0) {
                                    limit = 2;
                                } else {
                                    limit = 3;
                                }
                                if (arcLength < limit) {
                                    arcLength++;
                                    setScreen(20);
                                    return;
                                }
                            }
                            break;
                        case 21:
                            // alphaLevel ranges 0..7, so Stage.timerTable needs eight entries.
                            if (canPause && alphaLevel < 7) {
                                alphaLevel++;
                                loader.showRanking(menuItems, alphaLevel, Stage.timerTable[alphaLevel], getString(144), alphaLevel, true, false);
                                return;
                            }
                            break;
                        case 24:
                            setScreen(25);
                            return;
                        default:
                            break;
                    }
                    break;
                case -3:
                case 52:
                    switch (screenId) {
                        case 5:
                            if (active2) {
                                canvas.getItem(arcLength).scrollUp();
                                updateKeyState();
                                return;
                            }
                            break;
                        case 8:
                            setScreen(3);
                            return;
                        case 11:
                            if (--armorId < 0) {
                                armorId = colorPairs.length - 1;
                            }
                            resetLevel(0, armorId);
                            return;
                        case 12:
                            if (--bestScore < 0) {
                                bestScore = colorPairs.length - 1;
                            }
                            resetLevel(1, bestScore);
                            return;
                        case 13:
                            if (--cycle < 0) {
                                cycle = colorPairs.length - 1;
                            }
                            resetLevel(2, cycle);
                            return;
                        case 14:
                            if (animPhase > 0) {
                                animPhase--;
                                setScreen(14);
                                return;
                            }
                            break;
                        case 19:
                            if (itemKind > 0) {
                                itemKind--;
                                setScreen(19);
                                return;
                            }
                            break;
                        case 20:
                            if (arcLength > 0) {
                                arcLength--;
                                setScreen(20);
                                return;
                            }
                            break;
                        case 21:
                            if (canPause && alphaLevel > 0) {
                                alphaLevel--;
                                loader.showRanking(menuItems, alphaLevel, Stage.timerTable[alphaLevel], getString(144), alphaLevel, true, false);
                                return;
                            }
                            break;
                        case 24:
                            setScreen(8);
                            return;
                        case 25:
                            setScreen(24);
                            return;
                        default:
                            break;
                    }
                    break;
                case -2:
                case 56:
                    switch (screenId) {
                        case 1:
                        case 5:
                        case 6:
                        case 14:
                        case 23:
                        case 30:
                            arcLength = canvas.nextItem(arcLength);
                            return;
                        case 2:
                            if (Framework.demoEnabled && Framework.demoLevels) {
                                // In demo builds only items 0 and 3 can be reached. The loop ends
                                // only once nextItem yields one of them.
                                do {
                                    arcLength = canvas.nextItem(arcLength);
                                    if (arcLength == 0) {
                                        break;
                                    }
                                } while (arcLength != 3);
                                return;
                            }
                            arcLength = canvas.nextItem(arcLength);
                            return;
                        case 10:
                            // In demo builds the cursor on screen 10 does not move.
                            if (Framework.demoEnabled && Framework.demoLevels) {
                                break;
                            }
                            arcLength = canvas.nextItem(arcLength);
                            return;
                        case 11:
                            setScreen(12);
                            return;
                        case 13:
                            setScreen(11);
                            return;
                        default:
                            break;
                    }
                    break;
                case -1:
                case 50:
                    switch (screenId) {
                        case 1:
                        case 5:
                        case 6:
                        case 14:
                        case 23:
                        case 30:
                            arcLength = canvas.prevItem(arcLength);
                            return;
                        case 2:
                            if (Framework.demoEnabled && Framework.demoLevels) {
                                do {
                                    arcLength = canvas.prevItem(arcLength);
                                } while (arcLength != 0 && arcLength != 3);
                                break;
                            }
                            arcLength = canvas.prevItem(arcLength);
                            return;
                        case 10:
                            if (Framework.demoEnabled && Framework.demoLevels) {
                                break;
                            }
                            arcLength = canvas.prevItem(arcLength);
                            return;
                        case 11:
                            setScreen(13);
                            return;
                        case 12:
                            setScreen(11);
                            return;
                        default:
                            break;
                    }
                    break;
                case 48:
                    // The cheat key adds coins only on screen 14 and only while cheats are on.
                    if (screenId == 14 && cheatEnabled) {
                        coinCount += 1000;
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** Generic activation handler for list menus. Dispatches by item's animState. */
    private void handleAction() {
        // These screens act on the cursor position directly, before the item list is checked for
        // emptiness.
        switch (screenId) {
            case 11:
            case 12:
            case 13:
                setScreen(10);
                return;
            case 14:
                // Row and column are stored so that the confirmation on screen 17 charges and
                // marks the same entry.
                angle = Ship.lookupTables[animPhase][arcLength];
                cursorColumn = arcLength;
                cursorRow = animPhase;
                costValue = Ship.baseTable[Ship.lookupTables[animPhase][arcLength]];
                if (angles[Ship.lookupTables[animPhase][arcLength]] == 1) {
                    setScreen(15);
                    return;
                }
                // Owned entries go to 15, affordable ones to 17, and the rest to 18.
                if (costValue <= coinCount) {
                    setScreen(17);
                    return;
                }
                setScreen(18);
                return;
            case 20:
                // arcLength was bounded by the per-mode limit while browsing, so it indexes the
                // chosen mode's tables.
                selectedIndex = arcLength;
                if (altMode == 0) {
                    amplitude = normalModeValues[arcLength];
                    rotation = Stage.normalModeTable[arcLength];
                } else {
                    amplitude = altModeValues[arcLength];
                    rotation = Stage.altModeTable[arcLength];
                }
                setScreen(10);
                return;
            default:
                break;
        }
        // With an empty list, selection does nothing.
        if (!canvas.hasItems()) {
            return;
        }
        // Each menu remembers its own cursor position.
        switch (screenId) {
            case 1:
                anchor = arcLength;
                break;
            case 2:
                altIndex = arcLength;
                break;
            case 5:
                baseIndex = arcLength;
                break;
            case 10:
                lastSelectedSlot = arcLength;
                break;
            default:
                break;
        }
        // A non-negative animState is a screen id. A negative one is an action code handled below.
        int st = canvas.getItem(arcLength).id;
        if (st >= 0) {
            setScreen(st);
            return;
        }
        switch (st) {
            case -1:
                // The app exits whether or not openUrl throws. If exit itself throws, it is tried
                // once more.
                try {
                    Framework.instance.platformRequest(Framework.upsellUrl);
                } catch (Throwable e) {
                    try {
                        Framework.exit();
                    } catch (Exception ex) {
                        Framework.exit();
                        return;
                    }
                }
                try {
                    Framework.exit();
                } catch (Exception ex) {
                    Framework.exit();
                }
                return;
            case -2:
                Framework.exit();
                return;
            case -3:
                setListener(new TutorialStage(2));
                return;
            case -4:
                appDescriptor.setEnabled(true);
                appDescriptor.soundEnabled = true;
                clearPending();
                return;
            case -5:
                appDescriptor.setEnabled(false);
                appDescriptor.soundEnabled = false;
                clearPending();
                return;
            case -6:
                // The reset tables are persisted before the screen changes.
                initTables();
                saveState();
                setScreen(5);
                return;
            case -7:
                altMode = 0;
                gameMode = 0;
                setScreen(20);
                return;
            case -8:
                altMode = 1;
                gameMode = 0;
                setScreen(20);
                return;
            case -9:
                // Difficulty 7 always diverts to screen 31 instead of starting.
                if (difficulty != 7) {
                    gameMode = 1;
                    setScreen(10);
                    return;
                }
                setScreen(31);
                return;
            case -12:
                try {
                    Framework.instance.platformRequest(Framework.demoUrl);
                } catch (Throwable e) {
                    try {
                        Framework.exit();
                    } catch (Exception ex) {
                        Framework.exit();
                        return;
                    }
                }
                try {
                    Framework.exit();
                } catch (Exception ex) {
                    Framework.exit();
                }
                return;
            default:
                return;
        }
    }

	public final void paintScreen(Sprite picture) {
        // Set before the current screen paints, so it can override them.
        picture.count = 116;
        picture.selected = 0;
        if (currentScreen != null) {
            currentScreen.onPaint(picture);
        }
        picture.setFont(1);
        picture.cursor = -1;
        // In both branches the two labels take opposite anchors, and softkeyReversed swaps their
        // sides.
        if (Framework.flagH) {
            drawText(picture, cursorY, getString(53), Framework.softkeyReversed ? 36 : 40);
            drawText(picture, lastKey, getString(286), !Framework.softkeyReversed ? 36 : 40);
        } else {
            drawText(picture, cursorY, appTitle, Framework.softkeyReversed ? 36 : 40);
            drawText(picture, lastKey, defaultLocale, Framework.softkeyReversed ? 40 : 36);
        }
        // Reset again because the current screen and the label drawing may have changed it.
        picture.cursor = -1;
    }

	public final boolean drawSplash(Sprite graphics) {
        // The splash applies unless the current screen is a game Stage that has started.
        boolean s = !(currentScreen == gameData && gameData != null && gameData.isStarted());
        if (s && graphics != null) {
            graphics.setClip(0, 0, getScreenHeight(), getScreenWidth());
            graphics.color = 4194431;
            graphics.posX = 1;
            graphics.drawBox(0, 0, getScreenHeight(), getScreenWidth());
            graphics.setFont(1);
            graphics.drawString(getString(239), getScreenHeight() >> 1, getScreenWidth() >> 1, 17);
        }
        // The result does not depend on graphics, so callers pass null just to ask whether the
        // splash applies.
        return s;
    }

	public final void pressKey(int code) {
        boolean s = drawSplash(null);
        // Events are dropped only while the splash applies and the app is hidden.
        if (!s || !hidden) {
            enqueueEvent(code, (byte) 1);
        }
    }

    // After a pause, the first key release ends the hidden state; otherwise the release is queued.
    public final void releaseKey(int code) {
        if (drawSplash(null) && hidden) {
            if (canPause) {
                hidden = false;
                screenChanged = true;
                tickTimers();
            }
            return;
        }
        enqueueEvent(code, (byte) 2);
    }

	public final void pauseGame() {
        if (drawSplash(null)) {
            canPause = false;
            Sprite.stopAllSounds();
            hidden = true;
        }
        // Clearing this makes renderFrame paint one more frame while hidden.
        changed = false;
        if (currentScreen != null) {
            currentScreen.onHide();
        }
        // In timed demos the clock restarts after each pause.
        if (Framework.demoTimed) {
            Framework.startTime = System.currentTimeMillis();
        }
    }

	public final void resumeGame() {
        boolean s = drawSplash(null);
        if (!s) {
            screenChanged = true;
            tickTimers();
        } else {
            canPause = true;
        }
    }

	/**
	 * While hidden, only one frame is painted per pause. After that, frames are skipped until
	 * pauseGame clears changed.
	 */
	public final void renderFrame(Sprite graphics) {
        if (hidden) {
            if (!changed) {
                boolean s = drawSplash(graphics);
                if (!s) {
                    paintScreen(graphics);
                }
                changed = true;
            }
        } else {
            paintScreen(graphics);
        }
    }

    /**
     * Strings are reloaded only when a key changes or the previous call used shortLabels, and
     * never when shortLabels is set now. A negative key keeps the old string. The keys are always
     * recorded, so the next call compares against them.
     */
    public static final void setTitleKeys(int k1, int k2, boolean shortLabels) {
        if ((k1 != cursorY || k2 != lastKey || rightAligned) && !shortLabels) {
            if (k1 >= 0) {
                appTitle = getString(k1);
            }
            if (k2 >= 0) {
                defaultLocale = getString(k2);
            }
        }
        rightAligned = shortLabels;
        cursorY = k1;
        lastKey = k2;
    }

    public static void setFlag(int k1, int k2) {
        setTitleKeys(k1, k2, false);
    }

    // A negative key hides the label. The right label keeps the same margin from the right edge.
    private static void drawText(Sprite gfx, int key, String text, int anchor) {
        if (key >= 0) {
            int x;
            if (!rightAligned) {
                x = 4;
            } else {
                x = 0;
            }
            boolean left = anchor == 36;
            if (!left) {
                x = getScreenHeight() - x;
            }
            int horizontal;
            if (!left) {
                horizontal = 8;
            } else {
                horizontal = 4;
            }
            int drawAnchor = horizontal | 32;
            if (!rightAligned) {
                gfx.drawString(text, x, getScreenWidth(), drawAnchor);
                return;
            }
            gfx.drawObject(key, x, getScreenWidth(), drawAnchor);
        }
    }

    // Fills a rounded rectangle, then draws three outlines, each inset one more pixel.
    public static void drawFrame(Sprite gfx, int x, int y, int w, int h) {
        gfx.posX = 1;
        gfx.color = 7631491;
        gfx.drawRoundBox(x, y, w, h, 4, 4);
        gfx.posX = 2;
        gfx.value = 0;
        gfx.drawRoundBox(x, y, w, h, 4, 4);
        gfx.value = 16776045;
        gfx.drawRoundBox(x + 1, y + 1, w - 2, h - 2, 4, 4);
        gfx.value = 16645629;
        gfx.drawRoundBox(x + 2, y + 2, w - 4, h - 4, 4, 4);
    }

    private static void setLayout(MenuList target, int selected, int font) {
        target.setLabelIds(new int[]{5, 18, 37, 222}, selected, font);
    }

    // Width must be strictly greater than height, so a square screen counts as portrait.
    private static boolean isLandscape() {
        if (getScreenHeight() > getScreenWidth()) {
            return true;
        }
        return false;
    }

    private static boolean isLandscapeMode() {
        if (getScreenHeight() > getScreenWidth()) {
            return true;
        }
        return false;
    }

    // Applies the toggle just changed by left or right on the options screen.
    private void updateKeyState() {
        boolean on = canvas.getItem(arcLength).hasPrevPage();
        switch (canvas.getItem(arcLength).id) {
            case -11:
                {
                    boolean wasOn = appDescriptor.soundEnabled;
                    appDescriptor.soundEnabled = on;
                    if (on) {
                        // Switching effects on from off plays sample 3 only when music is off;
                        // switching off stops that sample.
                        if (!wasOn && !appDescriptor.vibrateEnabled) {
                            appDescriptor.vibrate(3);
                            return;
                        }
                        break;
                    }
                    appDescriptor.flash(3);
                    break;
                }
            case -10:
                // Turning music on restarts menu track 0.
                appDescriptor.setEnabled(on);
                if (on) {
                    appDescriptor.playTone(0);
                    return;
                }
                break;
            default:
                break;
        }
    }

    // Copies the palette slice of the part (cornerGroups[part] = {start, length}) from colour set color.
    private static void applyColor(int part, int color) {
        int start = cornerGroups[part][0];
        int length = cornerGroups[part][1];
        System.arraycopy(frameBuffers[color], start, buffer, start, length);
    }

    // The choice is saved, the palette slice is copied, and the car images are reloaded over the
    // next 16 updates.
    private void resetLevel(int part, int color) {
        saveState();
        applyColor(part, color);
        blinking = true;
        animTick = 0;
    }

    private static void applyLoadedState() {
        applyColor(0, armorId);
        applyColor(1, bestScore);
        applyColor(2, cycle);
    }

    // Shows the screen that was waiting behind the sound prompt and clears the pending reference.
    private static void clearPending() {
        setListener(introScene);
        introScene = null;
    }

    // A cancelled race start returns to the setup screen on the next onTick.
    public final void cancelStart() {
        changed = true;
    }

    private static void drawHighlight(Sprite gfx, boolean onOff) {
        // onOff picks between the two cursor values, 65535 and -1.
        gfx.cursor = onOff ? 65535 : -1;
        gfx.drawObject(308, getScreenHeight() >> 1, 0, 17);
        // Difficulty 7 adds a second object directly below the first one.
        if (difficulty == 7) {
            gfx.drawObject(309, getScreenHeight() >> 1, Sprite.objectHeight(308), 33);
        }
    }

    /**
     * Returns the first match, or -1. Every labels entry must be non-null. A null s finds nothing.
     */
    private static int findLabelIndex(String s) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the first combo entries of keyCodes are searched. A key counts as flagged when either
     * of the low two bits of its flags entry is set. Unknown keys return false.
     */
    public static boolean isFlagged(int keyCode) {
        int i = 0;
        while (true) {
            if (i >= combo) {
                i = -1;
                break;
            }
            if (keyCodes[i] == keyCode) {
                break;
            }
            i++;
        }
        if (i >= 0 && (flags[i] & 3) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Level 0 means no upgrade is left. Otherwise the next cost is upgradeCosts[slot][level - 1].
     */
    private static boolean canUseSlot(int slot) {
        int level = itemOrder[slot];
        if (level != 0 && upgradePoints >= upgradeCosts[slot][level - 1]) {
            return true;
        }
        return false;
    }

    public static boolean selectLabel(String s) {
        int pos = findLabelIndex(s);
        if (pos >= 0) {
            labelIndex = pos;
            return true;
        }
        return false;
    }

    /**
     * Unknown labels are returned unchanged.
     */
    public static String localizeLabel(String s) {
        int pos = findLabelIndex(s);
        if (pos >= 0) {
            return localLabels[pos];
        }
        return s;
    }

    /**
     * On a tie, b is returned.
     */
    public static int minValue(int a, int b) {
        if (a < b) {
            return a;
        }
        return b;
    }

    public static int maxValue(int a, int b) {
        if (a > b) {
            return a;
        }
        return b;
    }

    /**
     * Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
     */
    public static int absValue(int i) {
        if (i > 0) {
            return i;
        }
        return -i;
    }

    public static int sign(int i) {
        if (i > 0) {
            return 1;
        }
        if (i < 0) {
            return -1;
        }
        return 0;
    }

    public static int toFixed(int i) {
        return i << 10;
    }

    public static int mulFixed(int a, int b) {
        return (int) ((long) a * b >> 10);
    }

    public static int divFixed(int a, int b) {
        return (int) (((long) a << 10) / b);
    }

    public static int sin(int angle) {
        return (int) (Math.sin(Math.toRadians(angle / 1024.0)) * 1024);
    }

    public static int cos(int angle) {
        return (int) (Math.cos(Math.toRadians(angle / 1024.0)) * 1024);
    }

    // Square root of a fixed-point value, as a fixed-point value.
    public static int integerSqrt(int value) {
        return (int) Math.sqrt((double) value * 1024);
    }

    private static int lastFrameTime;
    private static String[] resourceNames;
    private static long longFrameThreshold;
    private static long lastFrameMillis;
    private static int pageIndex;
    private static int flagCount;
    private static int stringTableIndex;
    public static Sprite currentLevel;
    public static long startTime;
    public static int baseX;
    public static boolean startupFlag;
    public static GameCore menu;
    public static boolean paused;
    public static Listener activeListener;
    public static boolean suspended;
    public static boolean saveOk = true;
    public static boolean enabledFlag = true;
    public static int adjustX;
    private long eventState;
    private int frameCount;
    private boolean screenChanged;
    private long pendingEvents;
    private int eventTail;
    private int eventHead;

    // Fixed-point angle (degrees << 10) of the vector given by the two components.
    public static int atan2(int value0, int value1) {
        int factor0;
        int factor1 = value0;
        int abs0 = absValue(value0);
        int abs1 = absValue(value1);
        // A zero first component returns early, which also keeps a zero vector from reaching
        // divFixed with a zero divisor.
        if (factor1 == 0) {
            if (value1 < 0) {
                return 180 << 10;
            }
            return 0;
        }
        // The smaller magnitude is divided by the larger, so the ratio never exceeds one
        // fixed-point unit and stays in the range the series is fitted for.
        if (abs0 >= abs1) {
            factor0 = divFixed(abs1, abs0);
        } else {
            factor0 = divFixed(abs0, abs1);
        }
        int temp = mulFixed(factor0, factor0);
        temp = mulFixed(factor0, 617 + divFixed(572, 1442 + temp) - mulFixed(52, temp));
        if (abs0 >= abs1) {
            temp = 1608 - temp;
        }
        if (value1 < 0) {
            temp = 3216 - temp;
        }
        if (value0 < 0) {
            temp = -temp;
        }
        // Scales radians to degrees, so the quarter-turn value 1608 becomes 90 << 10; the result
        // is then wrapped into 0 up to but not including 360 << 10.
        temp = divFixed(mulFixed(temp, 90 << 10), 1608) % (360 << 10);
        return temp >= 0 ? temp : temp + (360 << 10);
    }

    // Replaces %0..%9 with the matching argument and %% with a percent sign.
    public static String formatMessage(int resourceIndex, String[] args) {
        String tpl = getString(resourceIndex);
        int skip = 0;
        int state = 0;
        int len = tpl.length();
        StringBuffer sb = new StringBuffer(len);
        // A single digit after % picks the argument. A digit outside the argument range, or a
        // trailing lone %, is dropped without output.
        for (int i = 0; i < len; i += skip) {
            switch (state) {
                case 0:
                    if ('%' != tpl.charAt(i)) {
                        sb.append(tpl.charAt(i));
                    } else {
                        state = 1;
                    }
                    skip = 1;
                    break;
                case 1:
                    if ('%' != tpl.charAt(i)) {
                        int idx = tpl.charAt(i) - 48;
                        if (idx >= 0 && idx < args.length) {
                            sb.append(args[idx]);
                        }
                    } else {
                        sb.append('%');
                    }
                    skip = 1;
                    state = 0;
                    break;
                default:
                    break;
            }
        }
        return sb.toString();
    }

    private static String buildResourceName(int i, String lang) {
        String addrstr = resourceNames[i];
        // The name needs at least one char that is not '/', or charAt throws.
        while (addrstr.charAt(0) == '/') {
            addrstr = addrstr.substring(1);
        }
        if (lang == null) {
            lang = "";
        }
        // The result never exceeds 31 chars. For example, with locale "en" the base is cut to 29.
        int maxLen = 31 - lang.length() - "".length();
        if (addrstr.length() > maxLen) {
            addrstr = addrstr.substring(0, maxLen);
        }
        return new StringBuffer().append(addrstr).append("").append(lang).toString();
    }

    public static int parseFixed(String value) {
        boolean negative = false;
        // The value must not be empty. Integer parts beyond about two million overflow in the
        // shift.
        if (value.charAt(0) == '-') {
            negative = true;
        }
        int sepIdx = value.indexOf(46);
        if (sepIdx != -1) {
            String rightPart = (value.substring(sepIdx + 1, value.length())) + "0000";
            if (rightPart.length() > 4) {
                rightPart = rightPart.substring(0, 4);
            }
            // The fraction is padded or cut to four digits and scaled to 10 fractional bits. For
            // example, "1.5" gives 1024 + 5120000 / 10000 = 1536, and "-0.5" gives -512 because
            // the sign is applied separately.
            int tempResult = (Integer.parseInt(value.substring(negative ? 1 : 0, sepIdx)) << 10) + (Integer.parseInt(rightPart) << 10) / 10000;
            return negative ? -tempResult : tempResult;
        }
        return Integer.parseInt(value) << 10;
    }

    // Appends a timestamped event to the 64-slot ring buffer unless it is full.
    private void enqueueEvent(int code, byte type) {
        long now = System.currentTimeMillis();
        expireEvents();
        int next = nextRingIndex(eventTail);
        if (next != eventHead) {
            keyStates[eventTail] = code;
            eventTypes[eventTail] = type;
            keyTimes[eventTail] = now;
            eventTail = next;
        }
    }

    private static int nextRingIndex(int index) {
        return (index + 1) % 64;
    }

    // Drops queued events older than frameLimit milliseconds.
    private void expireEvents() {
        if (frameLimit != Integer.MAX_VALUE) {
            while (eventHead != eventTail && keyTimes[eventHead] + frameLimit <= System.currentTimeMillis()) {
                processEvent(false);
            }
        }
    }

    /**
     * Consumes the event at eventHead. The masks of every keyArray entry equal to its code are
     * ORed; a press sets them in activeMask and a release clears them. With run set, the key goes
     * on to the current screen; soft keys only while they carry a label.
     */
    private void processEvent(boolean run) {
        int id = keyStates[eventHead];
        byte type = eventTypes[eventHead];
        long mask = 0L;
        if (keyArray != null) {
            for (int i = 0; i < keyArray.length; i++) {
                if (id == keyArray[i]) {
                    mask |= eventTimes[i];
                }
            }
        }
        switch (type) {
            case 1:
                activeMask |= mask;
                if (run) {
                    pendingEvents |= mask;
                    if (id != 0
                            && currentScreen != null
                            && (id != -7 || cursorY >= 0)
                            && (id != -6 || lastKey >= 0)) {
                        currentScreen.onKeyPressed(id);
                    }
                }
                break;
            case 2:
                activeMask &= mask ^ -1L;
                if (run) {
                    if (id != 0 && currentScreen != null) {
                        currentScreen.onKeyReleased(id);
                    }
                } else {
                    pendingEvents &= mask ^ -1L;
                }
                break;
        }
        eventHead = nextRingIndex(eventHead);
    }

    public boolean isHeld(long mask) {
        if ((eventState & mask) == 0L) {
            return false;
        }
        return true;
    }

    public static void setListener(Listener newListener) {
        activeListener = newListener;
        // Splash and loader screens are exempt from the long-frame pause.
        paused = newListener instanceof Sprite || newListener instanceof TutorialStage;
    }

    // On resume the remembered music track plays again.
    private void tickTimers() {
        if (appDescriptor != null) {
            appDescriptor.replay();
        }
    }

    public static long currentTime() {
        return clampedFrame;
    }

    public final int updateFrame(int dt) {
        long now = System.currentTimeMillis();
        // A wall-clock gap above the threshold runs a pause and resume cycle, unless the game is
        // already paused.
        if (now - lastFrameMillis - accumulatedMs > longFrameThreshold) {
            longFrameFlag = true;
        }
        lastFrameMillis = now;
        accumulatedMs = 0;
        boolean needPause = longFrameFlag;
        longFrameFlag = false;
        accumulatedMs = 0;
        if (needPause && !paused) {
            pauseGame();
            resumeGame();
        }
        if (hidden) {
            return 100;
        }
        // Events queued for the previous screen are dropped on the frame after a switch, so input
        // never reaches a screen it was not meant for.
        if (!screenChanged) {
            int lim;
            expireEvents();
            for (lim = this.maxTicks; eventHead != eventTail && lim-- > 0; processEvent(true)) {
            }
            eventState = activeMask | pendingEvents;
            pendingEvents = 0;
        } else {
            eventTail = 0;
            eventHead = 0;
            pendingEvents = 0;
            activeMask = 0;
            eventState = 0;
            screenChanged = false;
        }
        clampedFrame = dt;
        frameDelta = dt - lastFrameTime;
        lastFrameTime = dt;
        // One long stall advances the screen by at most 200, so game time does not jump after a
        // pause.
        if (frameDelta > 200) {
            frameDelta = 200;
            clampedFrame = lastFrameTime + 200;
            dt = clampedFrame;
        }
        accumulatedTicks += (long) frameDelta;
        // frameCount restarts each time more than 1000 ticks have built up, and the remainder
        // carries over to the next second.
        if (accumulatedTicks > 1000) {
            ++frameCount;
            frameCount = 0;
            accumulatedTicks -= (long) 1000;
        } else {
            ++frameCount;
        }
        // On a switch the outgoing screen gets onShow and the incoming one gets onTick, and the
        // frame ends there with 0, so the new screen gets no onSizeChanged until the next call.
        if (currentScreen != activeListener) {
            if (currentScreen != null) {
                currentScreen.onShow();
                appDescriptor.reset();
            }
            currentScreen = activeListener;
            screenChanged = true;
            if (currentScreen != null) {
                currentScreen.onTick();
                return 0;
            }
        }
        if (currentScreen != null) {
            currentScreen.onSizeChanged(dt, frameDelta);
        }
        return 40;
    }

    public static String getString(int resIndex) {
        if (labelTable == null) {
            startTimer();
            DataInputStream is;
            if (0 != 0) {
                byte[] bytes = loadResourceBytes(stringTableIndex + 0);
                is = new DataInputStream(new ByteArrayInputStream(bytes));
            } else {
                is = new DataInputStream(openStream(stringTableIndex + 0));
            }
            String stringTable = null;
            String lengthTable = null;
            try {
                stringTable = is.readUTF();
                lengthTable = is.readUTF();
            }
            catch (IOException er) {
                // the tables stay incomplete
            }
            finally {
                closeStream(is);
            }
            int currentOffset = 0;
            // Each char of the length table is the length of one string, taken in order from the
            // joined text. For example, lengths 3 and 2 split "abcde" into "abc" and "de".
            int strNum = lengthTable.length();
            String[] tempTable = new String[strNum];
            for (int i = 0; i < strNum; ++i) {
                int strLen = lengthTable.charAt(i) & 0xFFFF;
                tempTable[i] = stringTable.substring(currentOffset, currentOffset + strLen);
                currentOffset += strLen;
            }
            stopTimer();
            // The table is published only once it is fully built, so later calls never see a
            // partial table.
            labelTable = tempTable;
        }
        return labelTable[resIndex];
    }

    public static byte[] loadResourceBytes(int i) {
        int siz;
        Object s = openResource(i, null);
        if (s == null) {
            return null;
        }
        if (s instanceof InputStream) {
            InputStream input = (InputStream) s;
            startTimer();
            DataInputStream dis = new DataInputStream(input);
            byte[] buff = new byte[1000];
            byte[] dat;
            try {
                // A stream that is empty from the start makes read return -1, so the array size is
                // negative and the method returns null.
                dat = new byte[siz = dis.read(buff)];
                System.arraycopy(buff, 0, dat, 0, dat.length);
                // Each 1000-byte chunk regrows the whole array, so copying cost grows with the
                // square of the resource size.
                while ((siz = dis.read(buff)) != -1) {
                    byte[] newdat = new byte[dat.length + siz];
                    System.arraycopy(dat, 0, newdat, 0, dat.length);
                    System.arraycopy(buff, 0, newdat, dat.length, siz);
                    dat = newdat;
                }
            }
            catch (Exception e) {
                dat = null;
            }
            finally {
                closeStream(dis);
            }
            stopTimer();
            return dat;
        }
        if (s instanceof RecordStore) {
            return readRecord((RecordStore) s);
        }
        return null;
    }

    public static void loadResources(MIDlet mid) {
        startTimer();
        midlet = mid;
        InputStream is = openResource("/resources.dat");
        DataInputStream dis = new DataInputStream(is);
        // Fields are read in file order, so the order of these reads must match the resource
        // layout. The three leading bytes and the later short are skipped.
        try {
            dis.readUnsignedByte();
            dis.readUnsignedByte();
            dis.readUnsignedByte();
            int code = dis.readUnsignedShort();
            resourceNames = new String[code];
            for (int i = 0; i < code; ++i) {
                resourceNames[i] = dis.readUTF();
            }
            Sprite.loadSounds(dis);
            Sprite.loadGraphics(dis);
            startTimer();
            stringTableIndex = dis.readUnsignedShort();
            labelTable = null;
            stopTimer();
            dis.readUnsignedShort();
            int j = dis.readUnsignedByte();
            labels = new String[j];
            localLabels = new String[j];
            for (int k = 0; k < j; ++k) {
                labels[k] = dis.readUTF();
                localLabels[k] = dis.readUTF();
            }
            if (dis.available() > 0) {
                if ((flagCount = dis.readShort()) > 0) {
                    keyCodes = new short[flagCount];
                    flags = new short[flagCount];
                    dialogs = new String[flagCount];
                    for (int i = 0; i < flagCount; ++i) {
                        keyCodes[i] = dis.readShort();
                        flags[i] = dis.readShort();
                        // Only entries with the top bit set carry a dialog string. The others
                        // leave their slot null.
                        if ((flags[i] & 0x8000) == 0) continue;
                        dialogs[i] = dis.readUTF();
                    }
                }
            } else {
                flagCount = 0;
            }
        }
        catch (Exception e) {
            // a damaged resource table leaves the remaining entries unset
        }
        finally {
            closeStream(dis);
        }
        stopTimer();
    }

    private static Object openResource(int i, String lang) {
        Object s;
        startTimer();
        if (isFlagged(i)) {
            String addr = buildResourceName(i, getLocaleName());
            startTimer();
            s = openStore(addr);
            if (s == null) {
                s = openStore(buildResourceName(i, null));
            }
            stopTimer();
            if (s != null) {
                return s;
            }
        }
        String addrstr = resourceNames[i];
        String lang2 = getLocaleName();
        int addr = addrstr.lastIndexOf(46);
        String localized;
        if (addr != -1) {
            // Lookup order is the record store (localized name, then plain), then "/img/a_en.png",
            // then "/img/en/a.png", then the bare name, shown for "/img/a.png" with locale "en".
            localized = new StringBuffer().append(addrstr.substring(0, addr)).append("_").append(lang2).append(addrstr.substring(addr)).toString();
        } else {
            localized = new StringBuffer().append(addrstr).append("_").append(lang2).toString();
        }
        s = openResource(localized);
        if (s == null) {
            lang2 = getLocaleName();
            addr = addrstr.lastIndexOf(47);
            if (addr != -1) {
                localized = new StringBuffer().append(addrstr.substring(0, addr + 1)).append(lang2).append(addrstr.substring(addr)).toString();
            } else {
                // Without a slash the locale becomes a leading folder, so "a.png" gives
                // "en/a.png".
                localized = new StringBuffer().append(lang2).append("/").append(addrstr).toString();
            }
            s = openResource(localized);
        }
        if (s == null) {
            s = openResource(resourceNames[i]);
            stopTimer();
        }
        return s;
    }

    private static InputStream openResource(String name) {
        return GameCore.class.getResourceAsStream(name);
    }

    public static InputStream openStream(int i) {
        Object s = openResource(i, null);
        if (s instanceof RecordStore) {
            return new ByteArrayInputStream(readRecord((RecordStore) s));
        }
        return (InputStream) s;
    }

    private static RecordStore openStore(String name) {
        try {
            return RecordStore.openRecordStore(name, false);
        } catch (Exception e) {
            return null;
        }
    }

    // The store holds a single record; a missing record gives null.
    private static byte[] readRecord(RecordStore rs) {
        byte[] data = null;
        try {
            data = rs.getRecord(1);
        } catch (Exception e) {
        } finally {
            close(rs);
        }
        return data;
    }

    private static void close(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    private static void closeStream(DataInputStream is) {
        try {
            is.close();
        } catch (Exception e) {
        }
    }

    // Code of the selected locale, as selectLabel picked it.
    private static String getLocaleName() {
        return labels[labelIndex];
    }

    public static String selectLocale() {
        return getAppProperty("Glu-Locale");
    }

    // Locale codes for the language list; localizeLabel gives each one's name.
    public static String[] getMenuItems() {
        return labels;
    }

    public static String getResourceName(int i) {
        return resourceNames[i];
    }

    // Resources ship as plain files in the jar (no packed index), so they are opened by name.
    public static boolean isBundledResources() {
        return false;
    }

    public static String getAppProperty(String key) {
        try {
            String appProperty = midlet.getAppProperty(key);
            if (appProperty == null) {
                return System.getProperty(key);
            }
            return appProperty;
        } catch (Exception ex) {
            return null;
        }
    }

    private static int parseIntOr(String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    // Time spent loading is kept out of the long-frame check in updateFrame.
    public static void startTimer() {
        timestamp = System.currentTimeMillis();
    }

    public static void stopTimer() {
        // Starts do not nest: each startTimer overwrites timestamp.
        accumulatedMs += System.currentTimeMillis() - timestamp;
    }

    // The program names these the other way round: getScreenHeight() is the canvas width and
    // getScreenWidth() its height.
    public static int getScreenHeight() {
        if (Framework.canvas != null) {
            return Framework.canvas.width;
        }
        return 320;
    }

    public static int getScreenWidth() {
        if (Framework.canvas != null) {
            return Framework.canvas.height;
        }
        return 240;
    }

    // The race runs with its AI, pick-ups, HUD and keys; the other version has this gate fixed
    // to false too.
    public static boolean isTrial() {
        return false;
    }

    // Fixed in the other version (0 == 0 where this is !isLiteMode()): the pause menu keeps its
    // quit items.
    public static boolean isLiteMode() {
        return false;
    }

    // Lines wrap at spaces and after '@' only, not after any character.
    public static boolean isCharWrap() {
        return false;
    }

    // No race is set up before the menu, so the loader never skips it.
    public static boolean shouldSkipMenu() {
        return false;
    }

    // Start of the next line after a break: the spaces at the break and one line feed are skipped.
    public static int skipWhitespace(String text, int i) {
        int length = text.length();
        while (i < length && text.charAt(i) == ' ') {
            i++;
        }
        if (i < length && text.charAt(i) == '\n') {
            i++;
        }
        return i;
    }

    // Defaults for a new player; the colours match the palette copied from colour set 1.
    private static void initTables() {
        menuItems = new int[8 * Ship.reloadTicks];
        angles = new int[14];
        itemOrder = new int[8];
        counter = 0;
        difficulty = 0;
        coinCount = 0;
        adjustX = 0;
        adjustY = 0;
        armorId = 1;
        bestScore = 1;
        cycle = 1;
    }

    public static void saveState() {
        int i;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // This write order and these counts must match the reader in initialize exactly, or
            // every later field is read shifted.
            for (i = 0; i < 8 * Ship.reloadTicks; ++i) {
                dos.writeInt(menuItems[i]);
            }
            for (i = 0; i < 14; ++i) {
                dos.writeInt(angles[i]);
            }
            for (i = 0; i < 8; ++i) {
                dos.writeInt(itemOrder[i]);
            }
            dos.writeInt(counter);
            dos.writeInt(difficulty);
            dos.writeInt(coinCount);
            dos.writeInt(adjustX);
            dos.writeInt(adjustY);
            dos.writeInt(armorId);
            dos.writeInt(bestScore);
            dos.writeInt(cycle);
            dos.flush();
            byte[] bytes = baos.toByteArray();
            if (isFlagged(158)) {
                String name = buildResourceName(158, null);
                startTimer();
                RecordStore rs = null;
                boolean saved = true;
                try {
                    rs = RecordStore.openRecordStore(name, true);
                    // The store holds a single record. Record 1 is overwritten once it exists.
                    if (rs.getNumRecords() > 0) {
                        rs.setRecord(1, bytes, 0, bytes.length);
                    } else {
                        rs.addRecord(bytes, 0, bytes.length);
                    }
                }
                catch (Throwable th) {
                    saved = false;
                }
                finally {
                    close(rs);
                }
                stopTimer();
                // saveOk reports whether the last store write succeeded.
                saveOk = saved;
                dos.close();
                baos.close();
                System.gc();
                return;
            }
            // This runs only when resource 158 is not flagged. Being unchecked, it bypasses the
            // IOException handler and leaves saveOk unchanged.
            throw new IllegalArgumentException(new StringBuffer().append("Attempt to overwrite a read only resource ").append(158).toString());
        }
        catch (IOException er) {
            saveOk = false;
            return;
        }
    }

    public final void initialize() {
        this.maxTicks = Integer.MAX_VALUE;
        instance = this;
        this.frameLimit = 3000;
        expireEvents();
        bottomMargin = Sprite.fontHeight(1);
        frameBuffers[0] = loadResourceBytes(11);
        frameBuffers[1] = loadResourceBytes(13);
        frameBuffers[2] = loadResourceBytes(12);
        frameBuffers[3] = loadResourceBytes(10);
        frameBuffers[4] = loadResourceBytes(14);
        frameBuffers[5] = loadResourceBytes(16);
        frameBuffers[6] = loadResourceBytes(15);
        startupFlag = false;
        Ship.initTables();
        // buffer is a separate working copy, so changes to it leave frameBuffers[1] as loaded.
        // Resource 13 must exist, or this throws.
        buffer = new byte[frameBuffers[1].length];
        System.arraycopy(frameBuffers[1], 0, buffer, 0, buffer.length);
        initTables();
        if (0 == 0) {
            byte[] bytes = loadResourceBytes(158);
            if (bytes != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                DataInputStream dis = new DataInputStream(bais);
                try {
                    int i2;
                    for (i2 = 0; i2 < 8 * Ship.reloadTicks; ++i2) {
                        menuItems[i2] = dis.readInt();
                    }
                    for (i2 = 0; i2 < 14; ++i2) {
                        angles[i2] = dis.readInt();
                    }
                    for (i2 = 0; i2 < 8; ++i2) {
                        itemOrder[i2] = dis.readInt();
                    }
                    counter = dis.readInt();
                    difficulty = dis.readInt();
                    coinCount = dis.readInt();
                    adjustX = dis.readInt();
                    adjustY = dis.readInt();
                    armorId = dis.readInt();
                    bestScore = dis.readInt();
                    cycle = dis.readInt();
                    dis.close();
                    bais.close();
                    System.gc();
                }
                catch (IOException er) {
                    initTables();
                    saveState();
                }
                applyLoadedState();
            } else {
                initTables();
                saveState();
            }
        }
        menu = new GameCore(false, false);
        gameData = new Stage();
        appDescriptor = new AlertController();
        int[] keys = keyTable;
        long[] values = keyValues;
        // Keys and values are paired by index, so their lengths must match.
        if (keys != null && values != null && keys.length != values.length) {
            throw new IllegalArgumentException("Keys and values number mismatch");
        }
        keyArray = keys;
        eventTimes = values;
        cursorY = -1;
        lastKey = -1;
        String vol = getAppProperty("MusicVolume");
        if (vol != null) {
            // Volumes are clamped to 30..100, falling back to 60 when the property is not a
            // number.
            Sprite.setDefaultVolume(Math.min(100, Math.max(30, parseIntOr(vol, 60))));
        }
        if ((vol = getAppProperty("SoundVolume")) != null) {
            Sprite.setLoopCount(Math.min(100, Math.max(30, parseIntOr(vol, 60))));
        }
        if ((vol = getAppProperty("LongframeThreshold")) != null) {
            // The threshold is clamped to 100..5000 ms, falling back to 600.
            longFrameThreshold = Math.min(5000, Math.max(100, parseIntOr(vol, 600)));
        }
        setListener(new TutorialStage(0));
    }
}
