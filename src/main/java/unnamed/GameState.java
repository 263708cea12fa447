/*
 * Runs the game's front-end menus as an integer state machine: each state id decides which Menu
 * buildMenu lays out, what paint draws, which soft-key labels updateSoftKeys sets and how
 * keyPressed reacts. setState is the single path for transitions; it restores remembered cursor
 * positions from static fields, prepares per-state data, records previousState and rebuilds the
 * menu. The host calls enter when the screen is shown, then update, paint and key events each
 * frame, and leave on exit, which drops menu so later update, paint and keyPressed calls return at
 * once. Choices made here (gameMode, raceType, courseId, courseValue, colours, purchases) end up
 * in public fields and in GameCore state.
 */
package unnamed;

import vallevel.Framework;

public final class GameState implements Listener {
    /**
     * When false, the options screen builds no music or sound toggles, and left or right presses
     * in state 5 change nothing.
     */
    public static boolean soundOptionsEnabled = true;
    /**
     * Font heights are cached by the constructor in static fields so the static paint helpers can
     * use them; each new instance overwrites them.
     */
    private static int lineHeight;
    private static int headerHeight;
    private static int titleHeight;
    private static int subtitleHeight;
    /**
     * Course ids for the two race types, indexed by the course tab chosen in state 20; type A has
     * four entries and type B three, which is why the right-key limit in state 20 is 3 or 2.
     */
    private static final int[] TYPE_A_COURSE_IDS = {0, 4, 6, 5};
    private static final int[] TYPE_B_COURSE_IDS = {3, 2, 1};
    /**
     * Preview image ids and course name text ids run parallel to the course id arrays, with the
     * same index.
     */
    private static final int[] TYPE_B_PREVIEWS = {179, 180, 181};
    private static final int[] TYPE_A_PREVIEWS = {182, 185, 184, 183};
    private static final int[] TYPE_B_COURSE_NAMES;
    private static final int[] TYPE_A_COURSE_NAMES;
    /**
     * Last cursor positions per menu, kept static so they outlive a GameState instance; setState
     * copies them into selection and select or the shop writes them back.
     */
    private static int mainMenuSelection;
    private static int optionsSelection;
    private static int playMenuSelection;
    private static int setupSelection;
    private static int shopItemSelection;
    private static int shopCategorySelection;
    private static int courseSelection;
    /**
     * Indexes into COLOR_PAIRS for the three paintable parts, cycled with wrap-around in states 11
     * to 13.
     */
    public static int primaryColor;
    public static int secondaryColor;
    public static int tertiaryColor;
    /**
     * Filled by buildCourseDescription for the setup screen and handed to the animator in the
     * unlock view of state 21.
     */
    private String courseDescription;
    /**
     * Each row holds two colour ints; paintColorScreen fills the outer swatch with column 1 and
     * the inset inner swatch with column 0.
     */
    public static final int[][] COLOR_PAIRS;
    /**
     * Text ids naming each row of COLOR_PAIRS, same length and order.
     */
    public static final int[] COLOR_NAMES;
    /**
     * Current screen id and the one before the last setState; detail screens and state 21 use
     * previousState to decide where back leads.
     */
    private int state;
    private int previousState;
    /**
     * Cursor for the current screen: a menu item index in list menus, a tab index in state 20, an
     * item index inside the current category in state 14.
     */
    private int selection;
    /**
     * Tab index into Ship.lookupTables for the shop.
     */
    private int shopCategory;
    private MenuList menu;
    private Sprite animator;
    /**
     * Set by returnToSetup and cleared by every setState, so enter only sees it if nothing changed
     * state after the request.
     */
    private boolean setupRequested;
    /**
     * Computed each time state 10 is entered; when true the upgrades entry is left out of the
     * setup menu.
     */
    private boolean upgradesHidden;
    /**
     * Key codes that must be typed in order on the main menu; cheatProgress is the index of the
     * next expected key.
     */
    public static int[] cheatSequence;
    public int cheatProgress;
    /**
     * Chooses between the level browser and the unlock view while in state 21.
     */
    private boolean browsingLevels;
    /**
     * When non-null, state 21 paints the locked overlay and back or fire only clear it instead of
     * leaving.
     */
    private String lockedMessage;
    /**
     * Level shown by the browser; the left and right keys keep it within 0 to 7.
     */
    private int previewLevel;
    /**
     * True until the first enter, which goes to initialState and skips starting menu music.
     */
    private boolean firstShow;
    /**
     * When true, enter clears it and goes straight to the main menu.
     */
    private boolean forceMainMenu;
    /**
     * Item id and price captured by select in state 14 for the detail screens 15, 17 and 18 and
     * for the purchase.
     */
    private int shopItemId;
    private static final int[] ITEM_NAMES;
    private static final int[] ITEM_DESCRIPTIONS;
    private int itemPrice;
    /**
     * Tab titles for the eight upgrades, indexed by upgradeIndex, which the keys keep in 0 to 7.
     */
    private static final int[] UPGRADE_TITLES;
    private int upgradeIndex;
    /**
     * Cost of an upgrade is read as UPGRADE_COSTS[upgrade][level - 1], where level is the current
     * GameCore.partDamage value; level 0 has no cost and cannot be bought.
     */
    private static final int[][] UPGRADE_COSTS;
    /**
     * Upgrade screen timers in milliseconds: blinkTimer flips blinkOn every 250 ms, and
     * upgradeTimer counts up to 2000 and then restarts from 0.
     */
    private int upgradeTimer;
    private int blinkTimer;
    private boolean blinkOn;
    /**
     * Race setup chosen by the menus: courseId and courseValue come from Stage tables in career mode
     * (gameMode 1) or from the course picker in quick race mode (gameMode 0).
     */
    public int courseId;
    public int raceType;
    public int gameMode;
    public int courseValue;
    /**
     * True only while the shop menu is painting, so item drawing can tell it is inside the shop.
     */
    public static boolean drawingShop;
    /**
     * One row per upgrade, each with five text ids indexed by the current upgrade level 0 to 4.
     */
    public static final int[][] UPGRADE_TEXTS;
    /**
     * Preview animation frame 0 to 31 and the milliseconds since it last advanced.
     */
    private static int colorPreviewFrame;
    private static int colorPreviewTimer;
    /**
     * Text ids naming the three colour parts; colorPart is the part being edited, set by setState
     * (state 11 gives 1, 12 gives 2, 13 gives 0).
     */
    private int[] colorPartNames;
    private int colorPart;

    static {
        TYPE_B_COURSE_NAMES = new int[]{157, 158, 159};
        TYPE_A_COURSE_NAMES = new int[]{160, 161, 162, 163};
        mainMenuSelection = 0;
        optionsSelection = 0;
        playMenuSelection = 0;
        setupSelection = 0;
        shopItemSelection = 0;
        shopCategorySelection = 0;
        courseSelection = 0;
        COLOR_PAIRS = new int[][]{{16711680, 7734032}, {255, 2449}, {16731847, 10498429}, {3783168, 2388992},
                {16771584, 10523136}, {16739115, 12928276}, {7878022, 7022463}};
        COLOR_NAMES = new int[]{48, 50, 51, 49, 47, 45, 46};
        cheatSequence = new int[]{49, 51, 51, 49, 51};
        ITEM_NAMES = new int[]{54, 56, 56, 58, 58, 60, 60, 62, 62, 63, 64, 65, 66, 67};
        ITEM_DESCRIPTIONS = new int[]{80, 81, 86, 82, 87, 83, 88, 79, 84, 85, 90, 91, 92, 89};
        UPGRADE_TITLES = new int[]{95, 100, 101, 102, 97, 98, 99, 96};
        // Example: upgrade 1 at level 2 costs UPGRADE_COSTS[1][1], which is 15 points.
        UPGRADE_COSTS = new int[][]{{5, 5, 5, 5}, {10, 15, 15, 20}, {10, 15, 15, 20}, {5, 5, 5, 5}, {10, 10, 15, 20},
                {10, 15, 15, 20}, {5, 5, 5, 5}, {5, 5, 5, 5}};
        drawingShop = false;
        UPGRADE_TEXTS = new int[][]{{140, 116, 117, 118, 141}, {140, 119, 120, 121, 141}, {140, 122, 123, 124, 141},
                {140, 125, 126, 127, 141}, {140, 128, 129, 130, 141}, {140, 131, 132, 133, 141},
                {140, 134, 135, 136, 141}, {140, 137, 138, 139, 141}};
    }

    /**
     * A player with no save data, outside restricted mode, first sees info page 33, whose fire key
     * leads on to the sound prompt; everyone else starts at the sound prompt.
     */
    private static int initialState() {
        if (!GameCore.saveOk && !GameCore.isRestricted()) {
            return 33;
        }
        return soundPromptState();
    }

    /**
     * State 23 is the sound prompt: both answers set music and sound together and then resume
     * GameCore.introScene.
     */
    private static int soundPromptState() {
        return 23;
    }

    /**
     * enter reads the flag and opens the setup screen; any setState call before that clears it
     * again.
     */
    public final void returnToSetup() {
        setupRequested = true;
    }

    /**
     * The font heights are written to static fields shared with the static paint helpers.
     */
    public GameState() {
        new TutorialStage(6);
        lockedMessage = null;
        forceMainMenu = false;
        upgradeTimer = 0;
        blinkTimer = 0;
        blinkOn = true;
        colorPartNames = new int[]{44, 173, 174};
        firstShow = true;
        lineHeight = Sprite.fontHeight(1);
        headerHeight = Sprite.fontHeight(0);
        titleHeight = Sprite.fontHeight(0);
        subtitleHeight = Sprite.fontHeight(1);
    }

    /**
     * Every screen change goes through here: the switch prepares data for the new state while
     * this.state still holds the old one, then previousState and state are updated and the menu is
     * rebuilt. Cases 14 and 20 depend on that order to see where they were entered from.
     */
    private final void setState(int newState) {
        // Clearing here means a returnToSetup request only survives until the next transition.
        setupRequested = false;
        switch (newState) {
            case 1:
                selection = mainMenuSelection;
                break;
            case 2:
                selection = playMenuSelection;
                break;
            case 5:
                selection = optionsSelection;
                break;
            case 10:
                selection = setupSelection;
                // Upgrades show only in career mode, when the stage is still below the level's
                // stage count, and when upgrade 0 or upgrade 7 is nonzero. Example: gameMode 1,
                // stage 1 of 4, upgrades[0] = 2 shows the entry; gameMode 0 always hides it.
                upgradesHidden = gameMode != 1 || GameCore.raceIndex >= Stage.racesPerCup[GameCore.cupIndex]
                        || GameCore.partDamage[0] == 0 && GameCore.partDamage[7] == 0;
                if (gameMode == 1) {
                    // Career mode takes the course, its race type and its value from the tables
                    // for the current level.
                    courseId = Stage.cupTracks[GameCore.cupIndex];
                    raceType = Stage.raceTypeOf(courseId);
                    courseValue = Stage.cupCarCounts[GameCore.cupIndex];
                }
                break;
            case 11:
                colorPart = 1;
                break;
            case 12:
                colorPart = 2;
                break;
            case 13:
                colorPart = 0;
                break;
            case 14:
                // Coming from setup starts on the first shop category.
                if (this.state == 10) {
                    shopCategory = 0;
                }
                // Returning from a detail screen restores the saved item and category; any other
                // source, including re-entering 14 after a tab change, puts the cursor on the
                // first item but keeps shopCategory.
                if (this.state != 15 && this.state != 17 && this.state != 18) {
                    selection = 0;
                    break;
                }
                selection = shopItemSelection;
                shopCategory = shopCategorySelection;
                break;
            case 19:
                blinkOn = true;
                upgradeTimer = 0;
                break;
            case 20:
                // From setup the picker reopens on the last chosen course; re-entering from state
                // 20 itself after a tab change keeps the cursor; other sources start at 0.
                if (this.state == 10) {
                    selection = courseSelection;
                    break;
                }
                if (this.state != newState) {
                    selection = 0;
                }
                break;
            // State 22 is only an alias: it turns on level browsing and is stored as 21.
            case 22:
                browsingLevels = true;
                newState = 21;
                // fall through
            case 21:
                // At stage 0 the browser opens on the previous level, else on the current one.
                // Examples: level 3 stage 0 gives 2, level 0 stage 0 gives 0, level 3 stage 2
                // gives 3.
                previewLevel = GameCore.raceIndex == 0 ? GameCore.cupIndex == 0 ? 0 : GameCore.cupIndex - 1 : GameCore.cupIndex;
                lockedMessage = null;
                if (browsingLevels) {
                    animator.showRanking(GameCore.championshipPoints, previewLevel, Stage.cupCarCounts[previewLevel],
                            GameCore.getString(144), previewLevel, true, false);
                } else {
                    if (this.state != 21) {
                        if (GameCore.race.order[0] == 0) {
                            lockedMessage = Ship.prizeLabels[0];
                        }
                        if (GameCore.race.order[1] == 0) {
                            lockedMessage = Ship.prizeLabels[1];
                        }
                        if (GameCore.race.order[2] == 0) {
                            lockedMessage = Ship.prizeLabels[2];
                        }
                    }
                    animator.showResultMenu(GameCore.race.order, Stage.cupCarCounts[previewLevel], GameCore.getString(143),
                            courseDescription);
                }
                break;
            case 26:
                selection = 0;
                break;
            default:
                selection = 0;
                shopCategory = 0;
                break;
        }
        // previousState is set after the switch so the cases above can still read the outgoing
        // state.
        previousState = this.state;
        this.state = newState;
        buildMenu();
    }

    /**
     * These helpers only choose the tab title ids; the caller passes the selected tab and the
     * mode.
     */
    private static final void addTypeATabs(MenuList target, int selected, int mode) {
        target.setLabelIds(TYPE_A_COURSE_NAMES, selected, mode);
    }

    private static final void addTypeBTabs(MenuList target, int selected, int mode) {
        target.setLabelIds(TYPE_B_COURSE_NAMES, selected, mode);
    }

    private static final void addAboutTab(MenuList target, int mode) {
        target.setLabelIds(new int[]{17}, 0, mode);
    }

    private static final void addShopTabs(MenuList target, int selected, int mode) {
        target.setLabelIds(new int[]{42, 43, 52}, selected, mode);
    }

    /**
     * Throws away the old menu and builds a new one for the current state. Common geometry: list
     * screens start 58 pixels down, contentHeight fills to the soft-key bar, and bottom is that
     * bar's top. Example: on a 176x208 screen with softKeyHeight 20, contentHeight is 130 and
     * bottom is 188.
     */
    private final void buildMenu() {
        if (menu != null) {
            menu = null;
        }
        int contentHeight = GameCore.getScreenHeight() - 58 - GameCore.bottomMargin;
        int width = GameCore.getScreenWidth();
        int screenHeight;
        int bottom = (screenHeight = GameCore.getScreenHeight()) - GameCore.bottomMargin;
        switch (state) {
            case 1:
                // The main menu is created at y = bottom with height 1 and marked compact.
                menu = new MenuList(0, bottom, width, 1);
                if (Framework.demoEnabled) {
                    menu.setTextLabel(279, 8, 0);
                    // The first argument of MenuItem.create is the action id: values of 0 or more
                    // are the state select moves to, negative values are handled case by case in
                    // select.
                    menu.addItem(MenuItem.createAnimated(-12, 281, 8, 0, true, -1));
                    menu.addItem(MenuItem.createAnimated(26, 280, 8, 0, true, -1));
                } else {
                    menu.setTitle(-1);
                    menu.addItem(MenuItem.createAnimated(2, 2, 8, 0, true, -1));
                }
                if (Framework.upsellEnabled) {
                    menu.addItem(MenuItem.createAnimated(-1, 181, 8, 0, true, -1));
                }
                menu.addItem(MenuItem.createAnimated(5, 3, 8, 0, true, -1));
                menu.addItem(MenuItem.createAnimated(3, 5, 8, 0, true, -1));
                menu.addItem(MenuItem.createAnimated(9, 17, 8, 0, true, -1));
                // The saved cursor must be a valid index here; the item count depends on the
                // Framework flags.
                menu.getItem(selection).iconHeight = 1;
                menu.scrollLocked = true;
                break;
            case 2:
                menu = new MenuList(0, bottom, width, 1);
                menu.setTitle(-1);
                menu.addItem(MenuItem.createAnimated(-7, 8, 8, 0, true, -1));
                menu.addItem(MenuItem.createAnimated(-8, 9, 8, 0, true, -1));
                menu.addItem(MenuItem.createAnimated(-9, 10, 8, 0, true, -1));
                menu.addItem(MenuItem.createAnimated(22, 11, 8, 0, true, -1));
                menu.getItem(selection).iconHeight = 1;
                menu.scrollLocked = true;
                break;
            case 3:
                menu = new MenuList(0, headerHeight, width, bottom - headerHeight, true);
                GameCore.setHelpTabs(menu, 0, 1);
                menu.addItem(MenuItem.createLabel(22));
                menu.setArrows(false, true);
                break;
            case 5:
                menu = new MenuList(0, 58, width, contentHeight);
                menu.setTextLabel(4, 8, 0);
                // Each toggle gets two states and starts on state 1 when the setting is on, 0 when
                // off; applySoundOption reads it back after left or right.
                if (soundOptionsEnabled) {
                    MenuItem musicItem;
                    (musicItem = MenuItem.createPaged(-10, 13, 4, 0, -1)).addPage(16);
                    musicItem.addPage(15);
                    musicItem.pageIndex = GameCore.soundSettings.musicEnabled ? 1 : 0;
                    menu.addItem(musicItem);
                    MenuItem soundItem;
                    (soundItem = MenuItem.createPaged(-11, 12, 4, 0, -1)).addPage(16);
                    soundItem.addPage(15);
                    soundItem.pageIndex = GameCore.soundSettings.soundEnabled ? 1 : 0;
                    menu.addItem(soundItem);
                }
                menu.addItem(MenuItem.createAnimated(30, 172, 4, 0, true, -1));
                menu.getItem(selection).iconHeight = 1;
                menu.scrollLocked = true;
                break;
            case 6:
                menu = new MenuList(0, 58, width, contentHeight);
                menu.setTextLabel(6, 8, 0);
                menu.addItem(MenuItem.createAnimated(-2, 28, 8, 0, true, -1));
                menu.addItem(MenuItem.createAnimated(1, 29, 8, 0, true, -1));
                // The exit confirmation starts on its last item, which leads back to the main
                // menu; item -2 exits.
                selection = menu.lastSelectable;
                menu.getItem(selection).iconHeight = 1;
                break;
            case 8:
                menu = new MenuList(0, headerHeight, width, bottom - headerHeight, true);
                GameCore.setHelpTabs(menu, 1, 1);
                menu.addItem(MenuItem.createLabel(25));
                menu.setArrows(true, true);
                break;
            case 9:
                menu = new MenuList(0, headerHeight, width, bottom - headerHeight, true);
                addAboutTab(menu, 1);
                // The about text is formatted with the MIDlet-Version application property and
                // another text entry.
                menu.addItem(MenuItem.create(GameCore.formatMessage(23, new String[]{GameCore.getAppProperty("MIDlet-Version"), GameCore.getString(24)})));
                menu.setArrows(false, false);
                break;
            case 10:
                {
                    int top;
                    // Only quick race mode leaves room at the top for the title that
                    // paintSetupHeader draws; in career mode the menu starts at y 0.
                    if (gameMode == 0) {
                        top = screenHeight / 40 + titleHeight;
                    } else {
                        top = 0;
                    }
                    int height = screenHeight - top - GameCore.bottomMargin;
                    menu = new MenuList(0, top, width, height);
                    MenuItem info;
                    if (gameMode == 1) {
                        // Career setup adds the course item for the current level and stage and
                        // prepares courseDescription.
                        buildCourseDescription();
                        menu.addItem(MenuItem.createGrid(GameCore.cupIndex, GameCore.raceIndex));
                        // The info block lists race type, course name and course value on three
                        // lines; in landscape the course label is dropped to save width.
                        menu.addItem(info = MenuItem.create(new StringBuffer().append(GameCore.getString(2)).append(": ").append(raceType == 0 ? GameCore.getString(8) : GameCore.getString(9))
                                .append("\n")
                                .append(GameCore.isLandscape() ? "" : new StringBuffer().append(GameCore.getString(35)).append(": ").toString())
                                .append(GameCore.getString(Stage.cupTrackNames[GameCore.cupIndex])).append("\n").append(GameCore.getString(36)).append(": ").append(courseValue)
                                .toString()));
                    } else {
                        menu.addItem(info = MenuItem.create(new StringBuffer().append(GameCore.getString(2)).append(": ").append(raceType == 0 ? GameCore.getString(8) : GameCore.getString(9))
                                .append("\n")
                                .append(GameCore.isLandscape() ? "" : new StringBuffer().append(GameCore.getString(35)).append(": ").toString())
                                .append(raceType == 0 ? GameCore.getString(TYPE_A_COURSE_NAMES[courseSelection]) : GameCore.getString(TYPE_B_COURSE_NAMES[courseSelection])).append("\n").append(GameCore.getString(36)).append(": ")
                                .append(courseValue).toString()));
                    }
                    // In landscape the info text is wrapped to the full width and the following
                    // spacer gets a negative height equal to that wrapped height.
                    int spacing = 0;
                    if (GameCore.isLandscape()) {
                        info.layout(width);
                        spacing = -info.itemHeight;
                    }
                    menu.addItem(MenuItem.createSpacer(spacing));
                    menu.addItem(MenuItem.createAnimated(-3, 34, 8, 0, true, -1));
                    menu.addItem(MenuItem.createAnimated(11, 31, 8, 0, true, -1));
                    menu.addItem(MenuItem.createAnimated(14, 37, 8, 0, true, -1));
                    if (!upgradesHidden) {
                        menu.addItem(MenuItem.createAnimated(19, 107, 8, 0, true, -1));
                    }
                    // The saved setup cursor is clamped into the selectable range because the
                    // upgrades entry may be absent. Example: cursor saved on upgrades, now hidden,
                    // drops to the new last item.
                    int first = menu.firstSelectable;
                    int last = menu.lastSelectable;
                    selection = setupSelection;
                    if (selection > last) {
                        selection = last;
                    }
                    if (selection < first) {
                        selection = first;
                    }
                    menu.getItem(selection).iconHeight = 1;
                    break;
                }
            case 11:
            case 12:
            case 13:
                // The colour screens get an empty full-screen menu; paintColorScreen does all the
                // drawing.
                menu = new MenuList(0, 0, width, screenHeight);
                break;
            case 14:
                buildShopMenu();
                break;
            case 15:
                // Shop detail screens: 15 is shown for an owned item, 17 asks to buy and shows
                // price and balance, 18 is shown when the item costs more than the money held.
                menu = new MenuList(0, 58, width, contentHeight, true);
                menu.addItem(MenuItem.create(GameCore.getString(ITEM_NAMES[shopItemId]), 1, -1));
                menu.addItem(MenuItem.create(new StringBuffer().append(GameCore.getString(ITEM_DESCRIPTIONS[shopItemId])).append("\n").append(GameCore.getString(238)).toString()));
                break;
            case 17:
                menu = new MenuList(0, 58, width, contentHeight, true);
                menu.addItem(MenuItem.create(GameCore.getString(ITEM_NAMES[shopItemId]), 1, -1));
                menu.addItem(MenuItem.create(new StringBuffer().append(GameCore.getString(168)).append(": ").append("$").append(itemPrice).append("\n")
                        .append(GameCore.getString(41)).append(": ").append("$").append(GameCore.coinCount).append("\n").append(GameCore.getString(ITEM_DESCRIPTIONS[shopItemId]))
                        .toString()));
                break;
            case 18:
                menu = new MenuList(0, 58, width, contentHeight, true);
                menu.addItem(MenuItem.create(GameCore.getString(ITEM_NAMES[shopItemId]), 1, -1));
                menu.addItem(MenuItem.create(new StringBuffer().append(GameCore.getString(ITEM_DESCRIPTIONS[shopItemId])).append("\n").append(GameCore.getString(94)).toString()));
                break;
            case 19:
                buildUpgradeMenu();
                break;
            case 20:
                {
                    // The course picker starts 75 pixels down; selection indexes both the tab row
                    // and the preview array, so it must stay below 4 for type A and 3 for type B.
                    int height = screenHeight - 75 - GameCore.bottomMargin;
                    menu = new MenuList(0, 75, width, height, true);
                    if (raceType == 0) {
                        addTypeATabs(menu, selection, 1);
                        menu.addItem(MenuItem.createImage(TYPE_A_PREVIEWS[selection]));
                        break;
                    }
                    addTypeBTabs(menu, selection, 1);
                    menu.addItem(MenuItem.createImage(TYPE_B_PREVIEWS[selection]));
                    break;
                }
            case 23:
                menu = new MenuList(0, 58, width, contentHeight);
                // Sound prompt: -4 turns sound on, -5 turns it off; the cursor starts on the first
                // item.
                menu.setTitles(207, 208, 8, 8, 0);
                menu.addItem(MenuItem.createAnimated(-4, 28, 8, 0, true, -1));
                menu.addItem(MenuItem.createAnimated(-5, 29, 8, 0, true, -1));
                selection = menu.firstSelectable;
                menu.getItem(selection).iconHeight = 1;
                break;
            case 24:
                menu = new MenuList(0, headerHeight, width, bottom - headerHeight, true);
                GameCore.setHelpTabs(menu, 2, 1);
                menu.addItem(MenuItem.createLabel(26));
                menu.setArrows(true, true);
                break;
            case 25:
                menu = new MenuList(0, headerHeight, width, bottom - headerHeight, true);
                GameCore.setHelpTabs(menu, 3, 1);
                menu.addItem(MenuItem.createLabel(27));
                menu.setArrows(true, false);
                break;
            case 26:
                menu = new MenuList(0, bottom, width, 1);
                menu.setTitle(-1);
                menu.addItem(MenuItem.createAnimated(2, 2, 8, 0, true, -1));
                menu.getItem(selection).iconHeight = 1;
                menu.scrollLocked = true;
                break;
            case 30:
                // Reset confirmation, reached from options: -6 wipes and saves player data, 5 goes
                // back; the cursor starts on the last item, going back.
                menu = new MenuList(0, 58, width, contentHeight);
                menu.setTextLabel(215, 8, 0);
                menu.addItem(MenuItem.create(GameCore.getString(216), 1));
                menu.addItem(MenuItem.createAnimated(-6, 28, 8, 0, true, -1));
                menu.addItem(MenuItem.createAnimated(5, 29, 8, 0, true, -1));
                selection = menu.lastSelectable;
                menu.getItem(selection).iconHeight = 1;
                break;
            case 31:
                menu = new MenuList(0, 58, width, contentHeight, true);
                // States 31 to 34 are single info pages; their keys are handled directly in
                // keyPressed.
                menu.addItem(MenuItem.createLabel(217, 1));
                break;
            case 32:
                menu = new MenuList(0, 58, width, contentHeight, true);
                menu.addItem(MenuItem.createLabel(248, 1));
                break;
            case 33:
                menu = new MenuList(0, 58, width, contentHeight, true);
                menu.addItem(MenuItem.createLabel(249, 1));
                break;
            case 34:
                menu = new MenuList(0, 58, width, contentHeight, true);
                menu.addItem(MenuItem.createLabel(250, 1));
                break;
            default:
                menu = new MenuList(0, 58, width, contentHeight);
                break;
        }
        // Menus are laid out once built; only the reset confirmation is centred.
        if (menu != null) {
            if (state == 30) {
                menu.layoutFixed();
            } else {
                menu.layoutAll();
            }
            // In restricted mode the shop, purchase and upgrade menus are also forced compact.
            if (GameCore.isRestricted() && (state == 17 || state == 14 || state == 19)) {
                menu.scrollLocked = true;
            }
            // States without items, such as the colour screens, skip selection and scrolling.
            if (menu.hasSelectable()) {
                menu.slideTo(selection);
                menu.finishSlide();
            }
        }
    }

    /**
     * Shows one tab per upgrade and a text chosen by the upgrade's current level; above level 0 a
     * cost line is added, and the item image id is 189 plus the level. Example: level 3 uses
     * UPGRADE_TEXTS[i][3], cost UPGRADE_COSTS[i][2] and image 192.
     */
    private final void buildUpgradeMenu() {
        int top = GameCore.getScreenHeight() / 40 + titleHeight + subtitleHeight;
        int height = GameCore.getScreenHeight() - top - GameCore.bottomMargin;
        menu = new MenuList(0, top, GameCore.getScreenWidth(), height, true);
        menu.setLabelIds(UPGRADE_TITLES, upgradeIndex, 1);
        int level = GameCore.partDamage[upgradeIndex];
        String text = GameCore.getString(UPGRADE_TEXTS[upgradeIndex][level]);
        if (level != 0) {
            text = new StringBuffer().append(text).append("\n").append(GameCore.getString(106)).append(" ").append(UPGRADE_COSTS[upgradeIndex][level - 1])
                    .append(" ").append(GameCore.getString(104)).append("\n").append(GameCore.getString(105)).toString();
        }
        menu.addItem(MenuItem.createParagraph(text, 1, -1, 189 + level));
    }

    /**
     * One priced row per item in the current category, showing "$" plus the price while unowned
     * and text 167 once owned, then the current selection is highlighted.
     */
    private final void buildShopMenu() {
        int top = GameCore.getScreenHeight() / 40 + titleHeight + subtitleHeight;
        int height = GameCore.getScreenHeight() - top - GameCore.bottomMargin;
        menu = new MenuList(0, top, GameCore.getScreenWidth(), height, true);
        addShopTabs(menu, shopCategory, 1);
        for (int index = 0; index < Ship.lookupTables[shopCategory].length; index++) {
            menu.addItem(MenuItem.create(ITEM_NAMES[Ship.lookupTables[shopCategory][index]],
                    GameCore.ownedItems[Ship.lookupTables[shopCategory][index]] == 0 ? new StringBuffer().append("$").append(Ship.itemPrices[Ship.lookupTables[shopCategory][index]]).toString()
                    : GameCore.getString(167), 1, -1));
        }
        menu.getItem(selection).iconHeight = 1;
    }

    /**
     * Sets the two soft-key labels for the current state; -1 leaves a side empty.
     */
    private final void updateSoftKeys() {
        switch (state) {
            case 1:
            case 23:
                GameCore.setSoftKeys(7, 19);
                return;
            case 3:
            case 8:
            case 9:
            case 15:
            case 18:
            case 24:
            case 25:
                GameCore.setSoftKeys(21, -1);
                return;
            case 5:
                // Options show a right label only while the cursor is on the reset entry (action
                // 30).
                GameCore.setSoftKeys(21, menu.getItem(selection).id == 30 ? 19 : -1);
                return;
            case 11:
            case 12:
            case 13:
                GameCore.setSoftKeys(-1, 38);
                return;
            case 14:
                if (!GameCore.isRestricted()) {
                    GameCore.setSoftKeys(21, 78);
                    return;
                }
                // In restricted mode the shop, purchase and upgrade states make no call, so the
                // labels stay as they were.
                break;
            case 17:
                if (!GameCore.isRestricted()) {
                    GameCore.setSoftKeys(21, 93);
                    return;
                }
                break;
            case 19:
                if (!GameCore.isRestricted()) {
                    updateUpgradeSoftKeys();
                    return;
                }
                break;
            case 21:
                // When the level view was opened from the play menu it is view-only, with just the
                // left label.
                if (previousState == 2) {
                    GameCore.setSoftKeys(21, -1);
                    return;
                }
                if (browsingLevels) {
                    GameCore.setSoftKeys(21, 180);
                    return;
                }
                GameCore.setSoftKeys(-1, 180);
                return;
            case 31:
                GameCore.setSoftKeys(-1, 180);
                return;
            case 32:
            case 33:
            case 34:
                GameCore.setSoftKeys(7, 180);
                return;
            default:
                GameCore.setSoftKeys(21, 19);
                break;
        }
    }

    /**
     * Level 0 means nothing is left to buy, so it returns false; otherwise the points must cover
     * UPGRADE_COSTS[upgrade][level - 1]. Example: upgrade 4 at level 2 costs 10, so 9 points gives
     * false and 10 gives true.
     */
    private static boolean canAffordUpgrade(int upgrade) {
        int level;
        if ((level = GameCore.partDamage[upgrade]) == 0) {
            return false;
        }
        if (GameCore.repairPoints >= UPGRADE_COSTS[upgrade][--level]) {
            return true;
        }
        return false;
    }

    /**
     * The right label appears only when the current upgrade is affordable.
     */
    private void updateUpgradeSoftKeys() {
        GameCore.setSoftKeys(21, canAffordUpgrade(upgradeIndex) ? 240 : -1);
    }

    /**
     * Picks the screen to show: a forced main menu first, then the first-show start state, then,
     * on return, the unlock view for career mode with unlocks pending and Stage.raceQuit
     * false, else the main menu; a returnToSetup request reopens setup. In restricted mode the
     * return paths make no transition. The animator is recreated before setState because state 21
     * uses it at once.
     */
    public final void onEnter() {
        boolean wasFirstShow = this.firstShow;
        animator = new Sprite(headerHeight + 1, false);
        if (forceMainMenu) {
            forceMainMenu = false;
            setState(1);
        } else if (this.firstShow) {
            setState(initialState());
            this.firstShow = false;
        } else if (!setupRequested) {
            if (!GameCore.isRestricted()) {
                if (gameMode == 1 && GameCore.race.roundOver && !Stage.raceQuit) {
                    browsingLevels = false;
                    setState(21);
                } else {
                    setState(1);
                }
            }
        } else if (!GameCore.isRestricted()) {
            setState(10);
        }
        // The first show skips music so the sound prompt or info page can decide.
        if (!wasFirstShow) {
            playMenuMusic();
        }
    }

    private static void playMenuMusic() {
        if (GameCore.soundSettings.musicEnabled) {
            GameCore.soundSettings.playMusic(0);
        }
    }

    /**
     * Clearing menu makes update, paint and keyPressed return early until enter runs again.
     */
    public final void onLeave() {
        menu = null;
        animator = null;
        GameCore.reloadingPalette = false;
        GameCore.soundSettings.stopAll();
    }

    /**
     * Advances the menu and animator by delta milliseconds, runs the per-state timers, applies a
     * pending palette change and refreshes the soft-key labels.
     */
    public final void onUpdate(int time, int delta) {
        if (menu == null) {
            return;
        }
        menu.update(delta);
        if (animator != null) {
            animator.updateListScreen(delta);
        }
        switch (state) {
            case 11:
            case 12:
            case 13:
                // The preview frame advances once the accumulated delta passes 100 ms and wraps
                // after 32 frames. Example: frame 31 advances to 0.
                if ((colorPreviewTimer += delta) > 100) {
                    colorPreviewFrame = (colorPreviewFrame + 1) % 32;
                    colorPreviewTimer = 0;
                }
                break;
            case 19:
                if (!GameCore.isRestricted()) {
                    blinkTimer += delta;
                    if (blinkTimer > 250) {
                        blinkOn = !blinkOn;
                        blinkTimer = 0;
                    }
                    // upgradeTimer grows until it reaches 2000, then is reset to 0 on the next
                    // update.
                    if (upgradeTimer < 2000) {
                        upgradeTimer += delta;
                        break;
                    }
                    upgradeTimer = 0;
                }
                break;
            default:
                break;
        }
        // The palette is reloaded once per update after GameCore.setPartColor has marked a change.
        if (GameCore.reloadingPalette) {
            applyPalette();
        }
        updateSoftKeys();
    }

    private final void paintBackground(Sprite g) {
        paintBackground(g, false);
    }

    /**
     * Image 187 is drawn for screens with a header and 186 otherwise, centred on half the screen
     * width at y 0.
     */
    private static void paintBackground(Sprite g, boolean withHeader) {
        g.cursor = -1;
        g.drawObject(withHeader ? 187 : 186, GameCore.getScreenWidth() >> 1, 0, 17);
    }

    /**
     * Career mode builds the stage line from text 76, or 77 on stage 3, with the level name, the
     * 1-based stage and the stage count, where a count of 4 is shown as 3. Example: level 2, stage
     * 0, four stages gives arguments name, "1", "3". Level 7 and quick race use fixed texts.
     */
    private void buildCourseDescription() {
        if (gameMode == 1) {
            if (GameCore.cupIndex == 7) {
                courseDescription = GameCore.getString(155);
                return;
            }
            int stages;
            if ((stages = Stage.racesPerCup[GameCore.cupIndex]) == 4) {
                stages--;
            }
            String[] args = {GameCore.getString(145 + GameCore.cupIndex), Integer.toString(GameCore.raceIndex + 1), Integer.toString(stages)};
            if (GameCore.raceIndex == 3) {
                courseDescription = GameCore.formatMessage(77, args);
            } else {
                courseDescription = GameCore.formatMessage(76, args);
            }
            return;
        }
        if (raceType == 0) {
            courseDescription = GameCore.getString(153);
            return;
        }
        courseDescription = GameCore.getString(154);
    }

    /**
     * Draws the current state; nothing is drawn while menu is null.
     */
    public final void onPaint(Sprite g) {
        if (menu != null) {
            switch (state) {
                case 1:
                    paintBackground(g);
                    menu.paint(g);
                    if (GameCore.cheatEnabled) {
                        g.value = 16711680;
                        g.drawString("cheat code open", GameCore.getScreenWidth() >> 1, (GameCore.getScreenHeight() >> 1) - (GameCore.getScreenHeight() >> 2), 17);
                        return;
                    }
                    break;
                case 3:
                case 8:
                case 24:
                case 25:
                    // Help pages share one header title and the help tab row.
                    paintBackground(g, true);
                    g.setFont(0);
                    g.drawString(GameCore.getString(5), 4, 0, 20);
                    menu.paint(g);
                    return;
                case 9:
                    paintBackground(g, true);
                    g.setFont(0);
                    g.drawString(GameCore.getString(17), 4, 0, 20);
                    menu.paint(g);
                    return;
                case 10:
                    paintBackground(g, true);
                    paintSetupHeader(g);
                    menu.paint(g);
                    return;
                case 11:
                    paintBackground(g, true);
                    paintColorScreen(g, primaryColor);
                    menu.paint(g);
                    return;
                case 12:
                    paintBackground(g, true);
                    paintColorScreen(g, secondaryColor);
                    menu.paint(g);
                    return;
                case 13:
                    paintBackground(g, true);
                    paintColorScreen(g, tertiaryColor);
                    menu.paint(g);
                    return;
                case 14:
                    paintBackground(g, true);
                    paintShopHeader(g);
                    // The flag is set only for the duration of the shop menu paint.
                    drawingShop = true;
                    menu.paint(g);
                    drawingShop = false;
                    return;
                case 19:
                    paintBackground(g, true);
                    paintUpgradeHeader(g);
                    menu.paint(g);
                    return;
                case 20:
                    // With demoLevels set, GameCore.loaded is cleared for this one paint.
                    if (Framework.demoLevels) {
                        GameCore.loaded = false;
                    }
                    paintBackground(g, true);
                    menu.paint(g);
                    if (Framework.demoLevels) {
                        GameCore.loaded = true;
                        return;
                    }
                    break;
                case 21:
                    paintBackground(g, true);
                    animator.paintListScreen(g);
                    // The locked overlay is drawn over the animation on a panel at fixed
                    // coordinates, with the title, the unlock message and two hint lines below it.
                    if (lockedMessage != null) {
                        GameCore.drawFrame(g, 0, 51, 176, 102);
                        g.setFont(0);
                        g.drawString(GameCore.getString(164), 88, 51, 1);
                        g.drawString(lockedMessage, 88, 102, 33);
                        g.setFont(1);
                        g.drawString(GameCore.getString(165), 88, 153 - lineHeight, 33);
                        g.drawString(GameCore.getString(166), 88, 153, 33);
                        return;
                    }
                    break;
                case 22:
                    return;
                case 26:
                    paintBackground(g);
                    g.setFont(1);
                    // The limit notice shows the level limit, the play limit, or both lines when
                    // both or neither flag is set.
                    if (Framework.demoLevels && !Framework.demoTimed) {
                        g.drawString(new StringBuffer().append("1 ").append(GameCore.getString(282)).toString(), GameCore.getScreenWidth() >> 1,
                                (GameCore.getScreenHeight() >> 1) - (GameCore.getScreenHeight() >> 3), 17);
                        return;
                    }
                    if (!Framework.demoLevels && Framework.demoTimed) {
                        g.drawString(new StringBuffer().append(Framework.demoDuration).append(GameCore.getString(283)).toString(), GameCore.getScreenWidth() >> 1,
                                (GameCore.getScreenHeight() >> 1) - (GameCore.getScreenHeight() >> 3), 17);
                        return;
                    }
                    g.drawString(new StringBuffer().append(Framework.demoDuration).append(GameCore.getString(283)).toString(), GameCore.getScreenWidth() >> 1,
                            (GameCore.getScreenHeight() >> 1) - (GameCore.getScreenHeight() >> 3), 17);
                    g.drawString(new StringBuffer().append("1 ").append(GameCore.getString(282)).toString(), GameCore.getScreenWidth() >> 1,
                            (GameCore.getScreenHeight() >> 1) - (GameCore.getScreenHeight() >> 5), 17);
                    return;
                default:
                    paintBackground(g);
                    menu.paint(g);
                    break;
            }
        }
    }

    /**
     * Handles one key code. Several codes map to each action: 0 and 22 go back, 1 and 50 move to
     * the previous item, 6 and 56 to the next, 2 and 52 or 5 and 54 change a value or tab, 20, 21
     * and 53 confirm, 48 is the shop money key.
     */
    public final void onKeyPressed(int key) {
        if (menu == null) {
            return;
        }
        // Typing the hidden sequence on the about screen toggles the cheat mode.
        if (state == 9) {
            // Each key's low byte is shifted into the buffer and the mask keeps the low 56 bits,
            // so only the last seven keys count towards the comparison.
            GameCore.recentKeys = GameCore.recentKeys << 8 | (byte) key;
            GameCore.recentKeys &= 0xffffffffffffffL;
            if (GameCore.recentKeys == 14411536054958393L) {
                GameCore.cheatEnabled = !GameCore.cheatEnabled;
                GameCore.recentKeys = 0L;
            }
        }
        if (state == 1) {
            // A wrong key resets progress to 0 even if it matches the first code; after all five
            // codes progress restarts, and the mode toggles only when Framework.cheatEnabled is
            // set.
            if (key == cheatSequence[cheatProgress]) {
                cheatProgress++;
                if (cheatProgress == 5) {
                    if (Framework.cheatEnabled) {
                        GameCore.cheatEnabled = !GameCore.cheatEnabled;
                    }
                    cheatProgress = 0;
                }
            } else {
                cheatProgress = 0;
            }
        }
        switch (key) {
            case 0:
            case 22:
                switch (state) {
                    // Back on the main menu opens the exit confirmation.
                    case 1:
                        if (!GameCore.isRestricted()) {
                            setState(6);
                        }
                        break;
                    case 2:
                    case 3:
                    case 5:
                    case 8:
                    case 9:
                    case 24:
                    case 25:
                    case 26:
                        setState(1);
                        break;
                    case 6:
                        if (!GameCore.isRestricted()) {
                            setState(1);
                        }
                        break;
                    case 10:
                        // Back from setup returns to the play menu in career mode and to the
                        // course picker in quick race mode.
                        if (gameMode == 1) {
                            setState(2);
                            break;
                        }
                        setState(20);
                        break;
                    case 14:
                    case 19:
                        if (!GameCore.isRestricted()) {
                            setState(10);
                        }
                        break;
                    case 15:
                    case 17:
                    case 18:
                        // previousState is the shop here, so setState(14) restores the saved item
                        // and category.
                        setState(previousState);
                        break;
                    case 20:
                        setState(2);
                        break;
                    case 21:
                        // In state 21, back returns to the play menu for the view-only case,
                        // switches the browser to the unlock view, opens the browser from an
                        // unlock view without a message, or only clears a shown message without
                        // rebuilding.
                        if (previousState == 2) {
                            setState(previousState);
                            break;
                        }
                        if (browsingLevels) {
                            browsingLevels = false;
                            setState(21);
                            break;
                        }
                        if (lockedMessage == null) {
                            browsingLevels = true;
                            setState(21);
                            break;
                        }
                        lockedMessage = null;
                        break;
                    case 23:
                    case 32:
                    case 33:
                    case 34:
                        Framework.exit();
                        break;
                    case 30:
                        setState(5);
                        break;
                    default:
                        break;
                }
                return;
            case 1:
            case 50:
                switch (state) {
                    case 1:
                    case 5:
                    case 6:
                    case 14:
                    case 23:
                    case 30:
                        selection = menu.prevItem(selection);
                        break;
                    case 2:
                        // With both flags set, the play menu cursor skips items until it rests on
                        // index 0 or 3, so only those two can be chosen.
                        if (Framework.demoEnabled && Framework.demoLevels) {
                            do {
                                selection = menu.prevItem(selection);
                            } while (selection != 0 && selection != 3);
                            break;
                        }
                        selection = menu.prevItem(selection);
                        break;
                    case 10:
                        // With both flags set, the setup cursor does not move.
                        if (Framework.demoEnabled && Framework.demoLevels) {
                            break;
                        }
                        selection = menu.prevItem(selection);
                        break;
                    // Up and down move between the colour parts: 13 (part 0) is on top, 11 (part
                    // 1) in the middle, 12 (part 2) at the bottom, matching the arrows
                    // paintColorScreen hides at the ends.
                    case 11:
                        setState(13);
                        break;
                    case 12:
                        setState(11);
                        break;
                    default:
                        break;
                }
                return;
            case 2:
            case 52:
                switch (state) {
                    case 5:
                        if (soundOptionsEnabled) {
                            menu.getItem(selection).prevPage();
                            applySoundOption();
                        }
                        break;
                    case 8:
                        setState(3);
                        break;
                    case 11:
                        // Colours wrap around: stepping back from 0 gives the last pair, index 6.
                        if (--primaryColor < 0) {
                            primaryColor = COLOR_PAIRS.length - 1;
                        }
                        changeColor(0, primaryColor);
                        break;
                    case 12:
                        if (--secondaryColor < 0) {
                            secondaryColor = COLOR_PAIRS.length - 1;
                        }
                        changeColor(1, secondaryColor);
                        break;
                    case 13:
                        if (--tertiaryColor < 0) {
                            tertiaryColor = COLOR_PAIRS.length - 1;
                        }
                        changeColor(2, tertiaryColor);
                        break;
                    case 14:
                        // Changing a shop tab rebuilds through setState(14); since the previous
                        // state is also 14, the cursor returns to the first item.
                        if (!GameCore.isRestricted() && shopCategory > 0) {
                            shopCategory--;
                            setState(14);
                        }
                        break;
                    case 19:
                        if (!GameCore.isRestricted() && upgradeIndex > 0) {
                            upgradeIndex--;
                            setState(19);
                        }
                        break;
                    case 20:
                        if (selection > 0) {
                            selection--;
                            setState(20);
                        }
                        break;
                    case 21:
                        // The browser is updated through the animator directly; no menu rebuild is
                        // needed.
                        if (browsingLevels && previewLevel > 0) {
                            previewLevel--;
                            animator.showRanking(GameCore.championshipPoints, previewLevel, Stage.cupCarCounts[previewLevel],
                                    GameCore.getString(144), previewLevel, true, false);
                        }
                        break;
                    case 24:
                        setState(8);
                        break;
                    case 25:
                        setState(24);
                        break;
                    default:
                        break;
                }
                return;
            case 5:
            case 54:
                switch (state) {
                    case 3:
                        setState(8);
                        break;
                    case 5:
                        if (soundOptionsEnabled) {
                            menu.getItem(selection).nextPage();
                            applySoundOption();
                        }
                        break;
                    case 8:
                        setState(24);
                        break;
                    case 11:
                        if (++primaryColor > COLOR_PAIRS.length - 1) {
                            primaryColor = 0;
                        }
                        changeColor(0, primaryColor);
                        break;
                    case 12:
                        if (++secondaryColor > COLOR_PAIRS.length - 1) {
                            secondaryColor = 0;
                        }
                        changeColor(1, secondaryColor);
                        break;
                    case 13:
                        if (++tertiaryColor > COLOR_PAIRS.length - 1) {
                            tertiaryColor = 0;
                        }
                        changeColor(2, tertiaryColor);
                        break;
                    case 14:
                        if (!GameCore.isRestricted() && shopCategory < Ship.lookupTables.length - 1) {
                            shopCategory++;
                            setState(14);
                        }
                        break;
                    case 19:
                        if (!GameCore.isRestricted() && upgradeIndex < 7) {
                            upgradeIndex++;
                            setState(19);
                        }
                        break;
                    case 20:
                        // The right limit is the last course index of the race type; with
                        // levelLimited set the picker stays on the first course.
                        if (!Framework.demoLevels && selection < (raceType == 0 ? 3 : 2)) {
                            selection++;
                            setState(20);
                        }
                        break;
                    case 21:
                        if (browsingLevels && previewLevel < 7) {
                            previewLevel++;
                            animator.showRanking(GameCore.championshipPoints, previewLevel, Stage.cupCarCounts[previewLevel],
                                    GameCore.getString(144), previewLevel, true, false);
                        }
                        break;
                    case 24:
                        setState(25);
                        break;
                    default:
                        break;
                }
                return;
            case 6:
            case 56:
                switch (state) {
                    case 1:
                    case 5:
                    case 6:
                    case 14:
                    case 23:
                    case 30:
                        selection = menu.nextItem(selection);
                        break;
                    case 2:
                        if (Framework.demoEnabled && Framework.demoLevels) {
                            do {
                                selection = menu.nextItem(selection);
                            } while (selection != 0 && selection != 3);
                            break;
                        }
                        selection = menu.nextItem(selection);
                        break;
                    case 10:
                        if (Framework.demoEnabled && Framework.demoLevels) {
                            break;
                        }
                        selection = menu.nextItem(selection);
                        break;
                    case 11:
                        setState(12);
                        break;
                    case 13:
                        setState(11);
                        break;
                    default:
                        break;
                }
                return;
            case 20:
            case 21:
            case 53:
                switch (state) {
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
                        select();
                        break;
                    case 14:
                        if (!GameCore.isRestricted()) {
                            select();
                        }
                        break;
                    case 17:
                        // The purchase uses the category and item saved by select, not the current
                        // cursor, then takes the price from the money, saves, and returns to the
                        // shop with the cursor restored. The sample plays only when effects are on
                        // and music is off.
                        GameCore.ownedItems[Ship.lookupTables[shopCategorySelection][shopItemSelection]] = 1;
                        if (GameCore.soundSettings.soundEnabled && !GameCore.soundSettings.musicEnabled) {
                            GameCore.soundSettings.playSound(11);
                        }
                        GameCore.coinCount -= itemPrice;
                        GameCore.saveState();
                        setState(14);
                        break;
                    case 19:
                        // Buying restarts the blink and timer, spends the points and rebuilds the
                        // screen for the new level.
                        if (!GameCore.isRestricted() && canAffordUpgrade(upgradeIndex)) {
                            upgradeTimer = 0;
                            blinkOn = true;
                            buyUpgrade(upgradeIndex);
                            setState(19);
                        }
                        break;
                    case 21:
                        // Fire is ignored in the view-only case. While browsing, level 7 leads to
                        // info page 31 and other levels to setup; in the unlock view without a
                        // message career mode moves to the browser and other modes to the main
                        // menu, and a shown message is only cleared.
                        if (previousState != 2) {
                            if (browsingLevels) {
                                if (GameCore.cupIndex == 7) {
                                    setState(31);
                                    break;
                                }
                                setState(10);
                                break;
                            }
                            if (lockedMessage == null) {
                                if (gameMode == 1) {
                                    browsingLevels = true;
                                    setState(21);
                                    break;
                                }
                                setState(1);
                                break;
                            }
                            lockedMessage = null;
                        }
                        break;
                    case 31:
                        setState(2);
                        break;
                    case 32:
                    case 34:
                        if (!GameCore.isRestricted()) {
                            setState(1);
                        }
                        break;
                    case 33:
                        setState(soundPromptState());
                        break;
                    default:
                        break;
                }
                return;
            case 48:
                switch (state) {
                    case 14:
                        // Adds 1000 to the money only while cheats are on; nothing is saved here.
                        if (GameCore.cheatEnabled) {
                            GameCore.coinCount += 1000;
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    public final void onKeyReleased(int key) {
        // Passes the key release straight to the menu.
        menu.stopScroll(key);
    }

    /**
     * Applies the toggle just changed by left or right to the sound settings, using the item's
     * action id.
     */
    private void applySoundOption() {
        boolean on = menu.getItem(selection).hasPrevPage();
        switch (menu.getItem(selection).id) {
            case -11:
                {
                    boolean wasOn = GameCore.soundSettings.soundEnabled;
                    GameCore.soundSettings.soundEnabled = on;
                    if (on) {
                        // Switching effects on from off plays sample 3 only when music is off;
                        // switching off stops that sample.
                        if (!wasOn && !GameCore.soundSettings.musicEnabled) {
                            GameCore.soundSettings.playSound(3);
                            return;
                        }
                        break;
                    }
                    GameCore.soundSettings.stopSound(3);
                    break;
                }
            case -10:
                // Turning music on restarts menu track 0.
                GameCore.soundSettings.setMusicEnabled(on);
                if (on) {
                    GameCore.soundSettings.playMusic(0);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Spends the cost of the current level and lowers the level by one, then saves. Example:
     * upgrade 1 at level 2 with 20 points costs UPGRADE_COSTS[1][1] = 15, leaving 5 points and
     * level 1. canAffordUpgrade keeps the level from going below 0.
     */
    private void buyUpgrade(int upgrade) {
        if (canAffordUpgrade(upgrade)) {
            int level = GameCore.partDamage[upgrade];
            GameCore.repairPoints -= UPGRADE_COSTS[upgrade][--level];
            GameCore.partDamage[upgrade] = level;
            GameCore.saveState();
        }
    }

    /**
     * Title at one fortieth of the screen height, with the points line one title height below it.
     */
    private static void paintUpgradeHeader(Sprite g) {
        g.setFont(0);
        int y = GameCore.getScreenHeight() / 40;
        g.drawString(GameCore.getString(210), GameCore.getScreenWidth() >> 1, y, 17);
        int infoY = y + titleHeight;
        g.setFont(1);
        g.drawString(new StringBuffer().append(GameCore.getString(103)).append(" ").append(GameCore.repairPoints).append(" ").append(GameCore.getString(104)).toString(),
                GameCore.getScreenWidth() >> 1, infoY, 17);
    }

    /**
     * In landscape the title is drawn at the left edge, in portrait centred; the money line sits
     * one title height below, at x 4.
     */
    private void paintShopHeader(Sprite g) {
        boolean landscape = GameCore.isLandscape();
        g.setFont(0);
        int y = GameCore.getScreenHeight() / 40;
        int infoY;
        if (landscape) {
            g.drawString(GameCore.getString(211), 0, y, 20);
            infoY = y + titleHeight;
        } else {
            g.drawString(GameCore.getString(211), GameCore.getScreenWidth() >> 1, y, 17);
            infoY = y + titleHeight;
        }
        String moneyText = new StringBuffer().append(GameCore.getString(41)).append(": ").append("$").append(GameCore.coinCount).toString();
        g.setFont(1);
        g.drawString(moneyText, 4, infoY, 20);
    }

    /**
     * Draws the colour editor: the current part in a central panel with its colour swatch, the
     * other two part names in smaller panels above or below, arrows for cycling, and an animated
     * preview panel on the right.
     */
    private final void paintColorScreen(Sprite g, int colorIndex) {
        int panelWidth = 50;
        for (int index = 0; index < 3; index++) {
            // The panel is at least 50 pixels wide and grows to the widest part name plus 8.
            // Example: a 60-pixel name gives 68.
            panelWidth = Math.max(panelWidth, Sprite.textWidth(1, GameCore.getString(colorPartNames[index])) + 8);
        }
        // Shift binds looser than subtraction, so this is (width - 2 * panelWidth) >> 2. Example:
        // width 176 and panelWidth 50 gives 19.
        int left = GameCore.getScreenWidth() - panelWidth - panelWidth >> 2;
        int top = GameCore.getScreenHeight() - 50 >> 1;
        GameCore.drawFrame(g, left, top, panelWidth, 50);
        int secondY;
        int firstY;
        // Part 2 is the bottom part, so both other panels stack above the central one; part 0
        // stacks both below; part 1 puts one above and one below. Each is 25 high and kept an
        // arrow image height plus 2 pixels away.
        if (colorPart == 2) {
            firstY = (secondY = top - 25 - Sprite.objectHeight(194) - 2) - 25 - 1;
        } else if (colorPart == 0) {
            secondY = (firstY = top + 50 + Sprite.objectHeight(194) + 2) + 25 + 1;
        } else {
            firstY = top - 25 - Sprite.objectHeight(194) - 2;
            secondY = top + 50 + Sprite.objectHeight(194) + 2;
        }
        GameCore.drawFrame(g, left, firstY, panelWidth, 25);
        GameCore.drawFrame(g, left, secondY, panelWidth, 25);
        g.posX = 1;
        // The outer swatch uses column 1 of the pair and the inner one, inset by 2 pixels, uses
        // column 0.
        g.color = COLOR_PAIRS[colorIndex][1];
        g.drawBox(left + (panelWidth >> 2), top + 12, panelWidth >> 1, 25);
        g.color = COLOR_PAIRS[colorIndex][0];
        g.drawBox(left + (panelWidth >> 2) + 2, top + 12 + 2, (panelWidth >> 1) - 4, 21);
        g.drawObject(198, left - 1, top + 25, 10);
        g.drawObject(199, left + panelWidth + 1, top + 25, 6);
        // The up arrow is hidden for the top part and the down arrow for the bottom part.
        if (colorPart != 0) {
            g.drawObject(194, left + (panelWidth >> 1), top - 1, 33);
        }
        if (colorPart != 2) {
            g.drawObject(195, left + (panelWidth >> 1), top + 50 + 1, 17);
        }
        g.setFont(1);
        firstY += 2;
        secondY += 2;
        int centerPart;
        int firstPart;
        int secondPart;
        // The two side panels always list the other parts in index order.
        if (colorPart == 0) {
            centerPart = 0;
            firstPart = 1;
            secondPart = 2;
        } else if (colorPart == 1) {
            centerPart = 1;
            firstPart = 0;
            secondPart = 2;
        } else {
            centerPart = 2;
            firstPart = 0;
            secondPart = 1;
        }
        g.drawString(GameCore.getString(colorPartNames[firstPart]), left + (panelWidth >> 1), firstY + 12, 3);
        g.drawString(GameCore.getString(colorPartNames[secondPart]), left + (panelWidth >> 1), secondY + 12, 3);
        g.drawString(GameCore.getString(colorPartNames[centerPart]), left + (panelWidth >> 1), top + 25, 3);
        // The preview panel mirrors the editor on the right. Example: 176 - 19 - 50 gives x 107.
        // If the screen is no wider than two panels it is placed just right of the editor and
        // narrowed to 50.
        int previewX = GameCore.getScreenWidth() - left - panelWidth;
        if (GameCore.getScreenWidth() <= panelWidth * 2) {
            previewX = panelWidth + 1;
            panelWidth = 50;
        }
        GameCore.drawFrame(g, previewX, top, panelWidth, 50);
        g.cursor = 0;
        // Preview frames use image ids 1 to 32 drawn with imageMode 0, which is then set back to
        // -1.
        g.drawObject(1 + colorPreviewFrame, previewX + (panelWidth >> 1), top + 25, 3);
        g.cursor = -1;
        if (GameCore.reloadingPalette) {
            g.drawString(GameCore.getString(110), previewX + (panelWidth >> 1), top + 1, 17);
        }
        g.setFont(1);
        int labelY = top + 51;
        g.drawString(new StringBuffer().append(GameCore.getString(109)).append(": ").toString(), previewX, labelY, 20);
        g.drawString(GameCore.getString(COLOR_NAMES[colorIndex]), previewX + 10, labelY + lineHeight, 20);
        g.setFont(0);
        g.drawString(GameCore.getString(209), GameCore.getScreenWidth() - 10, GameCore.getScreenHeight() / 40, 24);
    }

    private final void paintSetupHeader(Sprite g) {
        if (gameMode == 0) {
            int y = GameCore.getScreenHeight() / 40;
            g.setFont(0);
            g.drawString(GameCore.getString(33), GameCore.getScreenWidth() >> 1, y, 17);
        }
    }

    /**
     * Reloads palette 0 and the images that use it, then clears the pending flag.
     */
    private static void applyPalette() {
        Sprite.releaseAllImages();
        GameCore.reloadingPalette = false;
    }

    /**
     * Acts on the confirm key for the current state: colour screens return to setup, the shop
     * opens a detail screen, the course picker stores the course, and list menus run the chosen
     * item's action.
     */
    private final void select() {
        switch (state) {
            case 11:
            case 12:
            case 13:
                setState(10);
                return;
            case 14:
                // The item id, position and price are captured for the detail and purchase
                // screens. Owned items go to 15, items costing more than the money to 18, and an
                // exact match of price and money is still affordable and goes to 17.
                shopItemId = Ship.lookupTables[shopCategory][selection];
                shopItemSelection = selection;
                shopCategorySelection = shopCategory;
                itemPrice = Ship.itemPrices[Ship.lookupTables[shopCategory][selection]];
                if (GameCore.ownedItems[Ship.lookupTables[shopCategory][selection]] == 1) {
                    setState(15);
                    return;
                }
                if (itemPrice > GameCore.coinCount) {
                    setState(18);
                    return;
                }
                setState(17);
                return;
            case 20:
                // The chosen tab sets the course id and its value from the table for the race
                // type.
                courseSelection = selection;
                if (raceType == 0) {
                    courseId = TYPE_A_COURSE_IDS[selection];
                    courseValue = Stage.derbyCarCounts[selection];
                } else {
                    courseId = TYPE_B_COURSE_IDS[selection];
                    courseValue = Stage.lapRaceCarCounts[selection];
                }
                setState(10);
                return;
            default:
                // The cursor is saved for its menu first, so returning later reopens on the same
                // item.
                if (this.menu.hasSelectable()) {
                    switch (state) {
                        case 1:
                            mainMenuSelection = selection;
                            break;
                        case 2:
                            playMenuSelection = selection;
                            break;
                        case 5:
                            optionsSelection = selection;
                            break;
                        case 10:
                            setupSelection = selection;
                            break;
                        default:
                            break;
                    }
                    int action;
                    // A non-negative action id is itself the next state.
                    if ((action = this.menu.getItem(selection).id) >= 0) {
                        setState(action);
                        return;
                    }
                    switch (action) {
                        // The external request is followed by an exit on every path, whether it
                        // succeeds or throws.
                        case -12:
                            try {
                                try {
                                    Framework.instance.platformRequest(Framework.demoUrl);
                                } catch (Throwable e) {
                                    Framework.exit();
                                }
                                Framework.exit();
                                return;
                            } catch (Exception e) {
                                Framework.exit();
                                return;
                            }
                        case -9:
                            // Career mode at level 7 goes to info page 31 instead of setup.
                            if (GameCore.cupIndex != 7) {
                                gameMode = 1;
                                setState(10);
                                return;
                            }
                            setState(31);
                            return;
                        case -8:
                            // Quick race picks the race type and opens the course picker.
                            raceType = 1;
                            gameMode = 0;
                            setState(20);
                            return;
                        case -7:
                            raceType = 0;
                            gameMode = 0;
                            setState(20);
                            return;
                        case -6:
                            // The wipe is saved before the options screen is rebuilt.
                            GameCore.initTables();
                            GameCore.saveState();
                            setState(5);
                            break;
                        case -5:
                            GameCore.soundSettings.setMusicEnabled(false);
                            GameCore.soundSettings.soundEnabled = false;
                            GameCore.showIntroScene();
                            return;
                        case -4:
                            GameCore.soundSettings.setMusicEnabled(true);
                            GameCore.soundSettings.soundEnabled = true;
                            GameCore.showIntroScene();
                            return;
                        case -3:
                            GameCore.setListener(new TutorialStage(2));
                            return;
                        case -2:
                            Framework.exit();
                            return;
                        case -1:
                            try {
                                try {
                                    Framework.instance.platformRequest(Framework.upsellUrl);
                                } catch (Throwable e) {
                                    Framework.exit();
                                }
                                Framework.exit();
                                return;
                            } catch (Exception e) {
                                Framework.exit();
                                return;
                            }
                        default:
                            break;
                    }
                }
                return;
        }
    }

    public final void onHide() {}

    private void changeColor(int part, int color) {
        // Player data is saved, the palette slice is copied, and the preview timer restarts.
        GameCore.setPartColor(part, color);
        colorPreviewTimer = 0;
    }
}
