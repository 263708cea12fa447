package unnamed;

import vallevel.Framework;

public final class GameCore implements Listener {

    private static final int[] normalModeValues;
    private static final int[][] upgradeCosts;
    private static final int[] altModeValues;
    private static final int[] dropTables;
    private static final int[] unlockScores;
    private static final int[] splashResTbl;
    public static final int[] colorTable;
    public static final int[][] cornerGroups;
    public static final int[][] ghostLayers;
    public static final int[][] colorPairs;
    public static final int[] colorTable2;
    private static short[] keyCodes;
    private static String appTitle;
    private static short[] flags;
    private static String[] labels;
    private static String defaultLocale;
    private static String[] localLabels;
    private static boolean rightAligned;
    private static int cursorY;
    private static long timestamp;
    private static int lastKey;
    private static int lastSelectedSlot;
    private static int cursorColumn;
    private static int modeSlot;
    private static int baseIndex;
    private static int combo;
    private static int labelIndex;
    private static int menuIndex;
    private static int altIndex;
    private static int cursorRow;
    private static int anchor;
    public static Listener currentScreen;
    public static AlertController appDescriptor;
    public static Stage gameData;
    public static GameCore instance;
    public static long seed;
    public static boolean cheatEnabled;
    public static boolean hidden;
    public static int cycle;
    public static boolean active2 = true;
    public static int[] cheatSequence;
    public static int[] menuItems;
    public static int[] itemOrder;
    public static int[] angles;
    public static int bestScore;
    public static int upgradePoints;
    public static int difficulty;
    public static int coinCount;
    public static int armorId;
    private int itemKind;
    private MenuList canvas;
    private Sprite loader;
    private String detailText;
    private boolean allowNext;
    private boolean canPause;
    private boolean changed;
    private int counter2;
    private boolean confirmed;
    private int screenId;
    private int costValue;
    private int afterFrame;
    private int animPhase;
    private int alphaLevel;
    private int angle;
    private int arcLength;
    public int altMode;
    public int cheatStep;
    public int stageModeValue;
    public int gameMode;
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
                                canvas.getItem(arcLength).activate();
                                updateKeyState();
                                return;
                            }
                            break;
                        case 8:
                            setScreen(24);
                            return;
                        case 11:
                            // Wraps within 0..ghostLayers.length-1. With a length of 4, pressing
                            // forward on 3 gives 0.
                            if (++armorId > ghostLayers.length - 1) {
                                armorId = 0;
                            }
                            resetLevel(0, armorId);
                            return;
                        case 12:
                            if (++bestScore > ghostLayers.length - 1) {
                                bestScore = 0;
                            }
                            resetLevel(1, bestScore);
                            return;
                        case 13:
                            if (++cycle > ghostLayers.length - 1) {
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
                                canvas.getItem(arcLength).deactivate();
                                updateKeyState();
                                return;
                            }
                            break;
                        case 8:
                            setScreen(3);
                            return;
                        case 11:
                            if (--armorId < 0) {
                                armorId = ghostLayers.length - 1;
                            }
                            resetLevel(0, armorId);
                            return;
                        case 12:
                            if (--bestScore < 0) {
                                bestScore = ghostLayers.length - 1;
                            }
                            resetLevel(1, bestScore);
                            return;
                        case 13:
                            if (--cycle < 0) {
                                cycle = ghostLayers.length - 1;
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
                            if (Framework.demoMenus && Framework.demoLevels) {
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
                            if (Framework.demoMenus && Framework.demoLevels) {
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
                            if (Framework.demoMenus && Framework.demoLevels) {
                                do {
                                    arcLength = canvas.prevItem(arcLength);
                                } while (arcLength != 0 && arcLength != 3);
                                break;
                            }
                            arcLength = canvas.prevItem(arcLength);
                            return;
                        case 10:
                            if (Framework.demoMenus && Framework.demoLevels) {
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
                modeSlot = arcLength;
                if (altMode == 0) {
                    modeValue = normalModeValues[arcLength];
                    stageModeValue = Stage.normalModeTable[arcLength];
                } else {
                    modeValue = altModeValues[arcLength];
                    stageModeValue = Stage.altModeTable[arcLength];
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
        int st = canvas.getItem(arcLength).animState;
        if (st >= 0) {
            setScreen(st);
            return;
        }
        switch (st) {
            case -1:
                // The app exits whether or not openUrl throws. If exit itself throws, it is tried
                // once more.
                try {
                    openUrl(Framework.upsellUrl);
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
                setListener(new Stopwatch(2));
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
                    openUrl(Framework.demoUrl);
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
            graphics.fillOrDrawRect(0, 0, getScreenHeight(), getScreenWidth());
            graphics.setFont(1);
            graphics.drawText(getString(239), getScreenHeight() >> 1, getScreenWidth() >> 1, 17);
        }
        // The result does not depend on graphics, so callers pass null just to ask whether the
        // splash applies.
        return s;
    }

	public final void playEffect(int code) {
        boolean s = drawSplash(null);
        // Events are dropped only while the splash applies and the app is hidden.
        if (!s || !hidden) {
            enqueueEvent(code, (byte) 1);
        }
    }

	public final void pauseGame() {
        if (drawSplash(null)) {
            canPause = false;
            Sprite.flushAll();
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
            allowNext = true;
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

    private static void drawHighlight(Sprite gfx, boolean onOff) {
        // onOff picks between the two cursor values, 65535 and -1.
        gfx.cursor = onOff ? 65535 : -1;
        gfx.drawObject(308, getScreenHeight() >> 1, 0, 17);
        // Difficulty 7 adds a second object directly below the first one.
        if (difficulty == 7) {
            gfx.drawObject(309, getScreenHeight() >> 1, Sprite.getHeight2(308), 33);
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
}
