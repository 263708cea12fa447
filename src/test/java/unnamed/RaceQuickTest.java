package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import vallevel.Framework;

/** Quick races of both types, started from the menus and driven with the arrow keys. */
public class RaceQuickTest {

    /** Starts the game with cheats on (JAD and the main-menu sequence 1-3-3-1-3) at the main menu. */
    static void startWithCheats() throws Exception {
        Host.start("Glu-Cheat-Enabled: true");
        Host.awaitScreen(23);
        Host.press(-5);
        Host.awaitScreen(1);
        Host.keys('1', '3', '3', '1', '3');
        Host.await(() -> GameCore.cheatEnabled);
    }

    /** Start on the setup screen: the loader, then the race's countdown, then racing. */
    static Stage start() throws Exception {
        Host.awaitScreen(10);
        Host.press(-5);
        Host.await(() -> GameCore.currentScreen instanceof TutorialStage);
        assertEquals(2, Host.field(GameCore.currentScreen, "state"));
        Stage race = GameCore.race;
        Host.await(() -> GameCore.currentScreen == race && race.state == 8);
        Host.await(() -> race.state == 5);
        return race;
    }

    /** From the main menu: Race, the race type a row down (-2) or up (-1) from the cursor, the setup screen, Start. */
    private static Stage quickRace(int key) throws Exception {
        Host.press(-5);
        Host.awaitScreen(2);
        Host.press(key);
        Host.press(-5);
        Host.awaitScreen(20);
        Host.press(-5);
        return start();
    }

    /** Holds Up (full speed) and steers the player's car between its next two checkpoints with Left/Right until the race ends. */
    static void drive(Stage race, int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        int held = 0;
        Framework.canvas.keyPressed(-1);
        while (!race.roundOver && System.currentTimeMillis() < end) {
            Ship car = race.units[0];
            int t = race.unitTarget[0];
            int u = (t + 2) % race.subStage.drawOrder[0];
            double want = Math.toDegrees(Math.atan2((race.getMidY(t) + race.getMidY(u)) / 2 - car.getCenterY(),
                    (race.getMidX(t) + race.getMidX(u)) / 2 - car.getCenterX()));
            double turn = ((want - car.heading / 1024.0) % 360 + 540) % 360 - 180;
            int key = turn > 8 ? -4 : turn < -8 ? -3 : 0;
            if (key != held) {
                if (held != 0) {
                    Framework.canvas.keyReleased(held);
                }
                if (key != 0) {
                    Framework.canvas.keyPressed(key);
                }
                held = key;
            }
            Thread.sleep(30);
        }
        if (held != 0) {
            Framework.canvas.keyReleased(held);
        }
        Framework.canvas.keyReleased(-1);
    }

    /** Select before the end text's 5 s does nothing; after them it finishes the round. */
    static void finish(Stage race) throws Exception {
        Host.press(-5);
        Thread.sleep(200);
        assertTrue(GameCore.currentScreen == race);
        TutorialStage end = (TutorialStage) Host.field(race, "endTimer");
        Host.await(() -> end.getElapsedMillis() > 5000);
        Host.press(-5);
        Host.await(() -> GameCore.currentScreen instanceof TutorialStage);
    }

    /** Every course the menus offer (0-6) loads a map and route: start spots on road, boxes with road inside. */
    private static void everyCourseHasATrack() {
        for (int course = 0; course <= 6; course++) {
            Stage track = new Stage(course, GameCore.race);
            assertTrue(track.cols > 0 && track.mode >= 8 && track.drawOrder[0] >= 2 && track.drawOrder[0] % 2 == 0);
            for (int spot = 0; spot < track.mode; spot++) {
                assertFalse(track.checkWallHit(track.spawnX[spot], track.unitTarget[spot]));
            }
            for (int box = 0; box < track.drawOrder[0]; box += 2) {
                assertTrue(track.pathX[0][box] != track.pathX[0][box + 1] && track.pathY[0][box] != track.pathY[0][box + 1]);
                assertFalse(track.checkWallHit((track.pathX[0][box] + track.pathX[0][box + 1]) / 2,
                        (track.pathY[0][box] + track.pathY[0][box + 1]) / 2));
            }
        }
    }

    @Test
    public void aLapRaceAndADerbyRunToTheirResults() throws Exception {
        startWithCheats();
        everyCourseHasATrack();
        Stage race = quickRace(-2);
        assertEquals(1, race.mode);
        assertEquals(6, race.unitCount);
        drive(race, 90000);
        assertTrue(race.roundOver && race.victory);
        assertEquals(4, race.unitState[0]);
        assertEquals(0, race.unitOrder[0]);
        assertEquals(race.lapLabel + "3/3", race.lapText.toString());
        assertEquals(race.positionLabel + "1", race.positionText.toString());
        assertTrue(race.timeText.length() > 0 && race.gameClock.getElapsedMillis() > 0);
        int damage = 0;
        for (int level : race.units[0].slotDamage) {
            damage += level;
        }
        assertTrue("walls and cars damage the car", damage > 0);
        finish(race);
        Host.awaitScreen(1);

        // Owned item 3 gives the player's car its side-hit factor of 1.25.
        GameCore.ownedItems[3] = 1;
        race = quickRace(-1);
        assertEquals(1280, Host.field(race.units[0], "sideHitFactor"));
        assertEquals(0, race.mode);
        assertEquals(GameCore.getString(278) + "5/5", race.remainingText.toString());
        Host.keys('1', '0', '1');
        Host.await(() -> Stage.cheatOn);
        Host.keys('1', '0', '1', '9', '0', '9');
        Stage derby = race;
        Host.await(() -> derby.roundOver);
        assertFalse(Stage.cheatOn);
        assertTrue(derby.victory);
        assertEquals(0, derby.remaining);
        assertEquals(0, derby.order[0]);
        finish(derby);
        Host.awaitScreen(1);
        assertArrayEquals(new int[] {2, 5, 3, 9}, Host.itemIds());

        // A lap race whose player does not drive ends once every opponent has run its laps.
        Stage idle = quickRace(-2);
        for (int tenths = 0; tenths < 1200 && !idle.roundOver; tenths++) {
            Thread.sleep(100);
        }
        assertTrue(idle.roundOver && !idle.victory);
        for (int car = 1; car < idle.unitCount; car++) {
            assertEquals(4, idle.unitState[car]);
        }
    }
}
