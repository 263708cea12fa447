package unnamed;

import vallevel.Framework;

public final class GameCore implements Listener {
    private static final int[][] upgradePrices;
    private static final int[] colorTable2;
    private static final int[] altIcons;
    private static final int[] offsets;
    private static final int[] iconCodes;
    private static final int[] colors;
    private static final int[] lengths;
    private static final int[] hintIds;
    private static final int[] primaryIcons;
    public static final int[][] altTables;
    public static final int[][] colorPairs;
    public static final int[] colorTable;

    private static int lastSelectedSlot;
    private static int cursorCol;
    private static int lineHeight;
    private static int selectedIndex;
    private static int baseIndex;
    private static int extraWidth;
    private static int menuTop;
    private static int storedValue;
    private static int altIndex;
    private static int cursorRow;
    private static int scrollOffset;

    public static AlertController appDescriptor;
    public static Stage gameData;
    public static GameCore instance;

    public static int bottomMargin;

    public static boolean running = true;
    public static boolean active2 = true;
    public static int[] menuItems;
    public static int[] itemOrder;
    public static int[] angles;
    public static int difficulty;
    public static int coinCount;
    public static int counter;

    private int itemKind;
    private int layoutMode;
    private MenuList canvas;
    private Sprite loader;
    private String caption;
    private String detailText;
    private boolean allowNext;
    private boolean canPause;
    private boolean changed;
    private int counter2;
    private boolean awaiting;
    private boolean confirmed;
    private int screenId;
    private int costValue;
    private int lastTouchedSlot;
    private int swapMode;
    private int alphaLevel;
    private int angle;
    private int arcLength;
    public int altMode;
    public int rotation;
    public int gameMode;
    public int amplitude;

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
                    loader.showList(gameData.order, Stage.timerTable[alphaLevel], getString(143), caption);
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
        int panelHeight = getScreenHeight() - 85 - bottomMargin;
        int width = getScreenWidth();
        int height = getScreenHeight();
        int screenHeight = height - bottomMargin;
        switch (screenId) {
            case 10:
                int offsetTop = 0;
                if (gameMode == 0) {
                    // Only mode 0 reserves a header band. Mode 1 lists start at the top.
                    offsetTop = height / 40 + lineHeight + Sprite.getHeight2(primaryIcons[0]);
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
                    canvas.addItem(MenuItem.createLevelItem(difficulty, counter));
                    StringBuffer description = new StringBuffer()
                            .append(getString(2)).append(": ")
                            .append(altMode != 0 ? getString(9) : getString(8)).append("\n")
                            .append(!isLandscapeMode() ? getString(35) + ": " : "")
                            .append(getString(Stage.unitTable[difficulty]))
                            .append("\n").append(getString(36)).append(": ").append(rotation);
                    info = MenuItem.createText(description.toString());
                    canvas.addItem(info);
                } else {
                    StringBuffer description = new StringBuffer()
                            .append(getString(2)).append(": ")
                            .append(altMode == 0 ? getString(8) : getString(9)).append("\n")
                            .append(!isLandscapeMode() ? getString(35) + ": " : "")
                            .append(altMode != 0 ? getString(offsets[selectedIndex]) : getString(iconCodes[selectedIndex]))
                            .append("\n").append(getString(36)).append(": ").append(rotation);
                    info = MenuItem.createText(description.toString());
                    canvas.addItem(info);
                }
                int skip = 0;
                // The info text is laid out at full width first so its height is known. The
                // negative spacer then pulls the following items up by that height.
                if (isLandscapeMode()) {
                    info.layout(width);
                    skip = -info.height;
                }
                canvas.addItem(MenuItem.createSpacer(skip));
                canvas.addItem(MenuItem.createItem(-3, 34, 8, 0, true, -1));
                canvas.addItem(MenuItem.createItem(11, 31, 8, 0, true, -1));
                canvas.addItem(MenuItem.createItem(14, 37, 8, 0, true, -1));
                if (!allowNext) canvas.addItem(MenuItem.createItem(19, 107, 8, 0, true, -1));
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
                    canvas.addItem(MenuItem.createItem(-12, 281, 8, 0, true, -1));
                    canvas.addItem(MenuItem.createItem(26, 280, 8, 0, true, -1));
                } else {
                    canvas.setTitle(-1);
                    canvas.addItem(MenuItem.createItem(2, 2, 8, 0, true, -1));
                }

                if (Framework.upsellEnabled) canvas.addItem(MenuItem.createItem(-1, 181, 8, 0, true, -1));
                canvas.addItem(MenuItem.createItem(5, 3, 8, 0, true, -1));
                canvas.addItem(MenuItem.createItem(3, 5, 8, 0, true, -1));
                canvas.addItem(MenuItem.createItem(9, 17, 8, 0, true, -1));
                canvas.getItem(this.arcLength).iconHeight = 1;
                canvas.dragging = true;
                break;

            case 2:
                canvas = new MenuList(0, screenHeight, width, 1);
                canvas.setTitle(-1);
                canvas.addItem(MenuItem.createItem(-7, 8, 8, 0, true, -1));
                canvas.addItem(MenuItem.createItem(-8, 9, 8, 0, true, -1));
                canvas.addItem(MenuItem.createItem(-9, 10, 8, 0, true, -1));
                canvas.addItem(MenuItem.createItem(22, 11, 8, 0, true, -1));
                canvas.getItem(this.arcLength).iconHeight = 1;
                canvas.dragging = true;
                break;

            case 26:
                canvas = new MenuList(0, screenHeight, width, 1);
                canvas.setTitle(-1);
                canvas.addItem(MenuItem.createItem(2, 2, 8, 0, true, -1));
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
                canvas.addItem(MenuItem.createText(formatMessage(23, new String[]{getAppProperty("MIDlet-Version"), getString(24)})));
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
                    MenuItem item = MenuItem.createItem(-10, 13, 4, 0, -1);
                    item.setHelp(16);
                    item.setHelp(15);
                    // pageIndex mirrors the current setting, 0 for off and 1 for on. The two
                    // toggles exist only while active2 is set.
                    item.pageIndex = !appDescriptor.vibrateEnabled ? 0 : 1;
                    canvas.addItem(item);

                    item = MenuItem.createItem(-11, 12, 4, 0, -1);
                    item.setHelp(16);
                    item.setHelp(15);
                    item.pageIndex = !appDescriptor.soundEnabled ? 0 : 1;
                    canvas.addItem(item);
                }
                canvas.addItem(MenuItem.createItem(30, 172, 4, 0, true, -1));
                canvas.getItem(this.arcLength).iconHeight = 1;
                canvas.dragging = true;
                break;

            case 6:
                canvas = new MenuList(0, 85, width, panelHeight);
                canvas.setTextLabel(6, 8, 0);
                canvas.addItem(MenuItem.createItem(-2, 28, 8, 0, true, -1));
                canvas.addItem(MenuItem.createItem(1, 29, 8, 0, true, -1));
                // The confirmation defaults to the last option. Screen 23 below defaults to the
                // first.
                this.arcLength = canvas.lastSelectable;
                canvas.getItem(this.arcLength).iconHeight = 1;
                break;

            case 23:
                canvas = new MenuList(0, 85, width, panelHeight);
                canvas.setLabels(207, 208, 8, 8, 0);
                canvas.addItem(MenuItem.createItem(-4, 28, 8, 0, true, -1));
                canvas.addItem(MenuItem.createItem(-5, 29, 8, 0, true, -1));
                this.arcLength = canvas.firstSelectable;
                canvas.getItem(this.arcLength).iconHeight = 1;
                break;

            case 30:
                canvas = new MenuList(0, 85, width, panelHeight);
                canvas.setTextLabel(215, 8, 0);
                canvas.addItem(MenuItem.createItem(getString(216), 1));
                canvas.addItem(MenuItem.createItem(-6, 28, 8, 0, true, -1));
                canvas.addItem(MenuItem.createItem(5, 29, 8, 0, true, -1));
                this.arcLength = canvas.lastSelectable;
                canvas.getItem(this.arcLength).iconHeight = 1;
                break;

            case 15:
                canvas = new MenuList(0, 85, width, panelHeight, true);
                canvas.addItem(MenuItem.createItem(getString(colors[angle]), 1, -1));
                canvas.addItem(MenuItem.createText(getString(hintIds[angle]) + "\n" + getString(238)));
                break;

            case 18:
                canvas = new MenuList(0, 85, width, panelHeight, true);
                canvas.addItem(MenuItem.createItem(getString(colors[angle]), 1, -1));
                canvas.addItem(MenuItem.createText(getString(hintIds[angle]) + "\n" + getString(94)));
                break;

            case 31:
                canvas = new MenuList(0, 85, width, panelHeight, true);
                canvas.addItem(MenuItem.createItem(217, 1));
                break;

            case 32:
                canvas = new MenuList(0, 85, width, panelHeight, true);
                canvas.addItem(MenuItem.createItem(248, 1));
                break;

            case 33:
                canvas = new MenuList(0, 85, width, panelHeight, true);
                canvas.addItem(MenuItem.createItem(249, 1));
                break;

            case 34:
                canvas = new MenuList(0, 85, width, panelHeight, true);
                canvas.addItem(MenuItem.createItem(250, 1));
                break;

            case 17:
                canvas = new MenuList(0, 85, width, panelHeight, true);
                canvas.addItem(MenuItem.createItem(getString(colors[angle]), 1, -1));
                canvas.addItem(MenuItem.createText(
                        getString(168) + ": $" + costValue + "\n" +
                        getString(41) + ": $" + coinCount + "\n" +
                        getString(hintIds[angle])));
                break;

            case 19:
                // Top is a 1/40 screen margin plus line height, sprite 310 and extraWidth. The
                // list fills the rest down to bottomMargin.
                int upgLeft = getScreenHeight() / 40 + lineHeight + Sprite.getHeight2(310) + extraWidth;
                int upgHeight = getScreenHeight() - upgLeft - bottomMargin;
                canvas = new MenuList(0, upgLeft, getScreenWidth(), upgHeight, true);
                canvas.setLabelIds(lengths, itemKind, 1);
                // The level indexes the description table directly. Its price sits one slot lower
                // in upgradePrices, so level 0 has no price line and level n shows
                // upgradePrices[itemKind][n-1]. The icon is 311 plus the level.
                int level = itemOrder[itemKind];
                String infoCost = getString(colorPairs[itemKind][level]);
                if (level != 0) {
                    infoCost = infoCost + "\n" +
                            getString(106) + " " +
                            upgradePrices[itemKind][level - 1] + " " +
                            getString(104) + "\n" +
                            getString(105);
                }
                canvas.addItem(MenuItem.createItem(infoCost, 1, -1, 311 + level));
                break;

            case 20:
                canvas = new MenuList(0, 110, width, height - 110 - bottomMargin, true);
                if (altMode != 0) {
                    // altMode picks both the label set and the icon table, which must stay
                    // index-aligned with this.arcLength.
                    canvas.setLabelIds(offsets, this.arcLength, 1);
                    canvas.addItem(MenuItem.createCostItem(altIcons[this.arcLength]));
                } else {
                    canvas.setLabelIds(iconCodes, this.arcLength, 1);
                    canvas.addItem(MenuItem.createCostItem(primaryIcons[this.arcLength]));
                }
                break;

            case 14:
                // Portrait stacks a margin, the line height (dropped on screens 160 high or less),
                // the header sprite and extraWidth. Landscape uses only the taller of line height
                // and sprite. For example, height 320, lineHeight 20, sprite 30 and extraWidth 5
                // give 8 + 20 + 30 + 5 = 63.
                int upgradeOffset = getScreenHeight() / 40 + (!isLandscape() ? (getScreenHeight() <= 160 ? 0 : lineHeight) + Sprite.getHeight2(310) + extraWidth : Math.max(lineHeight, Sprite.getHeight2(310)));
                int upgradeHeight = getScreenHeight() - upgradeOffset - bottomMargin;
                canvas = new MenuList(0, upgradeOffset, getScreenWidth(), upgradeHeight, true);
                canvas.setLabelIds(new int[]{42, 43, 52}, swapMode, 0);
                for (int i = 0; i < Ship.lookupTables[swapMode].length; i++) {
                    canvas.addItem(MenuItem.createItem(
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
                canvas.resetSlide();
            }
        }
    }
}
