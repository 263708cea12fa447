/*
 * Runs menu checks against one MIDlet start shared by the whole class. toMainMenu starts the host
 * once, answers the sound prompt, and before each test backs out to the main menu (screen 1).
 * Tests drive keys through Host and read GameCore and menu fields by reflection. Several compare
 * state() with Host.saved() to show that a menu action wrote the save record. Tests set GameCore
 * fields directly to reach cash, damage or cup states, and some set them back afterwards, because
 * later tests see the same static state.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The menu jobs of one start, each from the main menu; the helpers are shared by the Menu*Test classes. */
public class MenuTest {

    /** A loaded test host may stall a frame; a stall over the threshold pauses and resumes, dropping queued keys. */
    static final String SLOW_FRAMES = "LongframeThreshold: 5000";

    static MenuList list() throws Exception {
        return (MenuList) Host.field(GameCore.menu, "menuList");
    }

    /**
     * The cursor is an index into list(), not an item id; pick and the tests look the id up
     * through getItem.
     */
    static int at() throws Exception {
        return (Integer) Host.field(GameCore.menu, "cursorIndex");
    }

    /** Item i's text, with its right-hand text after '|' when it has one. */
    static String text(int i) throws Exception {
        MenuItem item = list().getItem(i);
        Object sub = Host.field(item, "subText");
        return Host.field(item, "text") + (sub != null ? "|" + sub : "");
    }

    /** The soft-key labels: Back's (right) and Select's (left) text ids. */
    static int[] softKeys() throws Exception {
        return new int[] {(Integer) Host.field(GameCore.class, "softKey1"), (Integer) Host.field(GameCore.class, "softKey2")};
    }

    /** Moves the cursor down to the item with this id and selects it. */
    static void pick(int id) throws Exception {
        // At most ten downs, so when the id is absent the assertion below fails instead of the
        // loop running on.
        for (int i = 0; i < 10 && list().getItem(at()).id != id; i++) {
            Host.keys(-2);
        }
        assertEquals(id, list().getItem(at()).id);
        Host.keys(-5);
    }

    /** The state the save record holds, in its order. */
    static int[] state() {
        // The layout is the championship points, then 14 owned items, 8 part damages and 8
        // scalars, so the array holds n + 30 ints and the scalars start at n + 22.
        int n = GameCore.championshipPoints.length;
        int[] s = new int[n + 30];
        System.arraycopy(GameCore.championshipPoints, 0, s, 0, n);
        System.arraycopy(GameCore.ownedItems, 0, s, n, 14);
        System.arraycopy(GameCore.partDamage, 0, s, n + 14, 8);
        int[] rest = {GameCore.raceIndex, GameCore.cupIndex, GameCore.coinCount, GameCore.adjustX, GameCore.repairPoints,
                GameCore.armorId, GameCore.bestScore, GameCore.cycle};
        System.arraycopy(rest, 0, s, n + 22, 8);
        return s;
    }

    static boolean exited() throws Exception {
        return (Boolean) Host.field(vallevel.Framework.class, "destroyed");
    }

    /**
     * Static because JUnit builds a new instance for each test; the emulator is started once per
     * JVM.
     */
    private static boolean started;

    @Before
    public void toMainMenu() throws Exception {
        if (!started) {
            Host.start(SLOW_FRAMES);
            Host.awaitScreen(23);
            Host.keys(-5);
            started = true;
        }
        // Up to ten steps: screens 31 and 11 to 13 are left with Select and every other screen
        // with Back. The loop stops early once screen 1 is current.
        for (int i = 0; i < 10 && Host.screen() != 1; i++) {
            int s = Host.screen();
            Host.keys(s == 31 || s >= 11 && s <= 13 ? -5 : -7);
        }
        // Waits the extra frames as well, so the test's first key is not dropped by the screen
        // switch.
        Host.awaitScreen(1);
    }

    @Test
    public void mainMenuBackAsksToExitAndNoReturns() throws Exception {
        assertArrayEquals(new int[] {2, 5, 3, 9}, Host.itemIds());
        assertArrayEquals(new int[] {7, 19}, softKeys());
        // Back opens the exit question (screen 6) with No under the cursor, and Select there stays
        // in the game.
        Host.keys(-7);
        assertEquals(6, Host.screen());
        assertEquals("No", text(at()));
        Host.keys(-5);
        assertEquals(1, Host.screen());
    }

    @Test
    public void optionsTogglesSetMusicAndEffectsAndWhatPlays() throws Exception {
        pick(5);
        assertArrayEquals(new int[] {-10, -11, 30}, Host.itemIds());
        // Moves up to the first item, the music toggle, whatever row the cursor was on.
        while (at() != 0) {
            Host.keys(-1);
        }
        Host.keys(-3);
        assertFalse(GameCore.soundSettings.musicEnabled);
        // Down to the effects toggle, then left and right: effects end up on and Sprite records
        // the player that sounded.
        Host.keys(-2, -3, -4);
        assertTrue(GameCore.soundSettings.soundEnabled);
        assertEquals(3, Host.field(Sprite.class, "currentPlayer"));
        // Up and right turn music back on, so the looping player 0 becomes current.
        Host.keys(-1, -4);
        assertTrue(GameCore.soundSettings.musicEnabled);
        assertEquals(0, Host.field(Sprite.class, "currentPlayer"));
        assertTrue(((boolean[]) Host.field(Sprite.class, "loops"))[0]);
    }

    @Test
    public void resetAsksAndYesClearsProgressAndSaves() throws Exception {
        // Non-zero values give the reset something to clear.
        GameCore.coinCount = 900;
        GameCore.cupIndex = 2;
        pick(5);
        pick(30);
        assertEquals(30, Host.screen());
        assertEquals("No", text(at()));
        // Back on the question cancels, so the coins are untouched.
        Host.keys(-7);
        assertEquals(5, Host.screen());
        assertEquals(900, GameCore.coinCount);
        pick(30);
        // Up moves the cursor from No to Yes, and Select clears progress and saves the cleared
        // state.
        Host.keys(-1, -5);
        assertEquals(5, Host.screen());
        assertEquals(0, GameCore.coinCount);
        assertEquals(0, GameCore.cupIndex);
        assertArrayEquals(state(), Host.saved());
    }

    @Test
    public void helpPagesTurnAndAboutShowsTheVersion() throws Exception {
        pick(3);
        // The page is checked before each right press. Four rights walk 3, 8, 24 and 25, and the
        // fifth leaves 25, so right on the last page stays put. Four lefts then return to 3.
        int[] pages = {3, 8, 24, 25, 25};
        for (int page : pages) {
            assertEquals(page, Host.screen());
            assertArrayEquals(new int[] {21, -1}, softKeys());
            Host.keys(-4);
        }
        Host.keys(-3, -3, -3, -3);
        assertEquals(3, Host.screen());
        assertEquals(GameCore.getString(22), text(0));
        Host.keys(-7);
        pick(9);
        // The About text is message 23 filled with the version "1.0.0" and string 24.
        assertEquals(GameCore.formatMessage(23, new String[] {"1.0.0", GameCore.getString(24)}), text(0));
    }
    /** The picker's course name and preview image. */
    private static String course() throws Exception {
        // Joins the picker label at selectedIndex with item 0's imageId, giving "Scrapyard 304"
        // for the first derby course.
        return ((String[]) Host.field(list(), "labels"))[(Integer) Host.field(list(), "selectedIndex")] + " " + Host.field(list().getItem(0), "imageId");
    }

    @Test
    public void playMenuLeadsToTheCoursesSetupCareerEndAndStandings() throws Exception {
        pick(2);
        assertArrayEquals(new int[] {-7, -8, -9, 22}, Host.itemIds());
        pick(-7);
        assertEquals(20, Host.screen());
        assertEquals("Scrapyard 304", course());
        // Four rights move the derby picker from Scrapyard to Car Park.
        Host.keys(-4, -4, -4, -4);
        assertEquals("Car Park 305", course());
        Host.keys(-7);
        pick(-8);
        assertEquals("Ring Road 301", course());
        // The -8 picker starts at Ring Road; three rights and a left end on Dockside, whose car
        // count is lapRaceCarCounts[1].
        Host.keys(-4, -4, -4, -3);
        assertEquals("Dockside 302", course());
        Host.keys(-5);
        assertEquals(10, Host.screen());
        assertEquals("Race: Lap race\nTrack: Dockside\nCars: " + Stage.lapRaceCarCounts[1], text(0));
        // Two backs leave the setup screen and the picker for the play menu.
        Host.keys(-7, -7);
        pick(-9);
        assertEquals(10, Host.screen());
        Host.keys(-7);
        // With cupIndex 7, career opens screen 31 instead of setup; Select leaves it, and cupIndex
        // goes back to 0 for later tests.
        GameCore.cupIndex = 7;
        pick(-9);
        assertEquals(31, Host.screen());
        assertEquals(GameCore.getString(217), text(0));
        Host.keys(-5);
        GameCore.cupIndex = 0;
        pick(22);
        assertEquals(21, Host.screen());
        // On the standings screen two rights raise rankingLevel to 2.
        Host.keys(-4, -4);
        assertEquals(2, Host.field(GameCore.menu, "rankingLevel"));
        Host.keys(-7);
        assertEquals(2, Host.screen());
    }
    @Test
    public void raceSetupShowsItsHeaderAndItems() throws Exception {
        pick(2);
        pick(-7);
        Host.keys(-5);
        assertArrayEquals(new int[] {21, 19}, softKeys());
        // The first two entries carry Integer.MIN_VALUE ids and text(0) is the header; -3, 11 and
        // 14 follow.
        assertArrayEquals(new int[] {Integer.MIN_VALUE, Integer.MIN_VALUE, -3, 11, 14}, Host.itemIds());
        assertEquals("Race: Derby\nTrack: Scrapyard\nCars: " + Stage.derbyCarCounts[0], text(0));
        Host.keys(-7, -7);
        // With a damaged part, the career setup lists seven entries ending in 19 and gets a
        // caption naming the cup and round.
        GameCore.partDamage[7] = 2;
        pick(-9);
        assertArrayEquals(new int[] {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, -3, 11, 14, 19}, Host.itemIds());
        assertEquals(GameCore.formatMessage(76, new String[] {"Rookie Cup", "1", "2"}), Host.field(GameCore.menu, "caption"));
        assertTrue(text(1).startsWith("Race: Derby\nTrack: "));
        GameCore.partDamage[7] = 0;
    }

    @Test
    public void coloursCycleEachPartThroughSevenPairsRepaintAndSave() throws Exception {
        pick(2);
        pick(-8);
        Host.keys(-5);
        pick(11);
        assertArrayEquals(new int[] {-1, 38}, softKeys());
        // Each row holds the screen id, an index into the three colour fields, and the keys that
        // move there from the previous part, e.g. -2 takes screen 11 to 12.
        int[][] parts = {{11, 0}, {12, 1, -2}, {13, 2, -1, -1}};
        for (int[] part : parts) {
            Host.keys(java.util.Arrays.copyOfRange(part, 2, part.length));
            assertEquals(part[0], Host.screen());
            String field = new String[] {"armorId", "bestScore", "cycle"}[part[1]];
            int first = (Integer) Host.field(GameCore.class, field);
            for (int i = 1; i <= 7; i++) {
                Host.keys(-4);
                int colour = (Integer) Host.field(GameCore.class, field);
                // Each right adds one modulo 7, e.g. from 5 the values run 6, 0, 1 and so on, and
                // after seven rights the colour is back to the first.
                assertEquals((first + i) % 7, colour);
                assertTrue(GameCore.reloadingPalette);
                int[] slice = GameCore.partPaletteRanges[part[1]];
                // The part's slice, from its start for its length, must match the new colour's row
                // of paintPalettes.
                for (int b = slice[0]; b < slice[0] + slice[1]; b++) {
                    assertEquals(GameCore.paintPalettes[colour][b], GameCore.carPalette[b]);
                }
                // The next press waits until the palette reload has finished.
                Host.await(() -> !GameCore.reloadingPalette);
            }
            Host.keys(-3);
            // One left from the first colour steps back by one, as (first + 6) % 7: from 0 it
            // gives 6.
            assertEquals((first + 6) % 7, Host.field(GameCore.class, field));
            assertArrayEquals(state(), Host.saved());
        }
        Host.keys(-5);
        assertEquals(10, Host.screen());
    }

    @Test
    public void shopBuysWhatTheCashCoversAndRefusesTheRest() throws Exception {
        GameCore.coinCount = 1000;
        pick(2);
        pick(-7);
        Host.keys(-5);
        pick(14);
        assertArrayEquals(new int[] {21, 78}, softKeys());
        assertEquals("Bull bar|$300", text(0));
        // Select opens the purchase page (17), which shows the price against the current cash.
        Host.keys(-5);
        assertEquals(17, Host.screen());
        assertArrayEquals(new int[] {21, 93}, softKeys());
        assertTrue(text(1).startsWith("Price: $300\nCash: $1000\n"));
        // Confirming buys: 1000 - 300 leaves 700, and the item is marked owned and saved.
        Host.keys(-5);
        assertEquals("Bull bar|Owned", text(0));
        assertEquals(700, GameCore.coinCount);
        assertEquals(1, GameCore.ownedItems[0]);
        assertArrayEquals(state(), Host.saved());
        // Select on an owned item opens page 15 with string 238 instead of buying again.
        Host.keys(-5);
        assertEquals(15, Host.screen());
        assertTrue(text(1).endsWith(GameCore.getString(238)));
        // Back to the shop list, then three rights and three downs reach the $2800 stopwatch in
        // the third category.
        Host.keys(-7, -4, -4, -4, -2, -2, -2);
        assertEquals(2, Host.field(list(), "selectedIndex"));
        assertEquals("Stopwatch|$2800", text(3));
        // 700 does not cover 2800, so Select opens refusal page 18; Back returns with the cursor
        // and cash unchanged.
        Host.keys(-5);
        assertEquals(18, Host.screen());
        assertTrue(text(1).endsWith(GameCore.getString(94)));
        Host.keys(-7);
        assertEquals(14, Host.screen());
        assertEquals(3, at());
        assertEquals(700, GameCore.coinCount);
    }

    @Test
    public void upgradesSpendPointsOnDamagedPartsAndSave() throws Exception {
        GameCore.partDamage[0] = 2;
        GameCore.partDamage[7] = 1;
        GameCore.repairPoints = 12;
        pick(2);
        pick(-9);
        pick(19);
        // One label for each part, matching the 8 damage entries that state() copies.
        assertEquals(8, ((String[]) Host.field(list(), "labels")).length);
        assertEquals(GameCore.getString(117) + "\n" + GameCore.getString(106) + " 5 " + GameCore.getString(104) + "\n"
                + GameCore.getString(105), text(0));
        assertArrayEquals(new int[] {21, 240}, softKeys());
        // Select repairs one level of part 0 for the 5 points shown: damage 2 becomes 1 and points
        // 12 become 7.
        Host.keys(-5);
        assertEquals(1, GameCore.partDamage[0]);
        assertEquals(7, GameCore.repairPoints);
        assertArrayEquals(state(), Host.saved());
        // The next part has no damage, so it shows string 140 and has no Select label.
        Host.keys(-4);
        assertEquals(GameCore.getString(140), text(0));
        assertArrayEquals(new int[] {21, -1}, softKeys());
        // Select on the undamaged part does nothing. Seven rights reach part 7, and Select repairs
        // it: damage 1 becomes 0 and points 7 become 2.
        Host.keys(-5, -4, -4, -4, -4, -4, -4, -4, -5);
        assertEquals(0, GameCore.partDamage[7]);
        assertEquals(2, GameCore.repairPoints);
        // Back on part 0, Select with 2 points left cannot pay 5, so the damage stays 1.
        Host.keys(-3, -3, -3, -3, -3, -3, -3, -3, -5);
        assertEquals(1, GameCore.partDamage[0]);
        assertArrayEquals(new int[] {21, -1}, softKeys());
        assertEquals(0, Host.field(GameCore.menu, "itemKind"));
        GameCore.partDamage[0] = 0;
    }

    @Test
    public void aboutSequenceTogglesCheatsAndTheShopCashKeyWorksOnlyWithThem() throws Exception {
        // Two passes: the About sequence turns cheats on in the first and off in the second.
        boolean[] toggles = {true, false};
        for (boolean on : toggles) {
            pick(9);
            Host.keys('3', '3', '7', '7', '9', '9', '9');
            assertEquals(on, GameCore.cheatEnabled);
            // Without Glu-Cheat-Enabled, the main-menu sequence leaves cheats as they are.
            Host.keys(-7, '1', '3', '3', '1', '3');
            assertEquals(on, GameCore.cheatEnabled);
            pick(2);
            pick(-7);
            Host.keys(-5);
            pick(14);
            int cash = GameCore.coinCount;
            int[] before = Host.saved();
            // '0' in the shop adds 1000 cash only while cheats are on, and it does not write the
            // save record.
            Host.keys('0');
            assertEquals(on ? cash + 1000 : cash, GameCore.coinCount);
            assertArrayEquals(before, Host.saved());
            // Called directly so the second pass starts from the main menu as well.
            toMainMenu();
        }
    }
}
