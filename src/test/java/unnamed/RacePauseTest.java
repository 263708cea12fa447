/*
 * Checks the in-race pause menu with cheats off: its pages and their item ids, that the race clock
 * stops while paused, the music and sound toggles, resuming, pausing through the host's pauseApp
 * and hideNotify, and quitting the race from the menu. The page helper waits for state 7 and a
 * given page, so each step acts on the menu only once it is shown.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import vallevel.Framework;

/** The in-race pause menu, opened by Back or by the host's pause. */
public class RacePauseTest {

    /** The page shown once the race is in state 7, and its item ids. */
    private static int[] page(int page) throws Exception {
        Host.await(() -> GameCore.race.state == 7 && DemoTest.pausePage() == page);
        return Host.itemIds((MenuList) Host.field(DemoTest.pauseMenu(), "menu"));
    }

    @Test
    public void backAndTheHostsPauseOpenThePauseMenu() throws Exception {
        Host.start();
        Host.awaitScreen(23);
        Host.press(-5);
        Host.awaitScreen(1);
        Host.press(-5);
        Host.awaitScreen(2);
        Host.press(-5);
        Host.awaitScreen(20);
        Host.press(-5);
        Stage race = RaceQuickTest.start();
        Host.keys('9', '0', '9');
        // With cheats off, 9-0-9 leaves every opponent still in the race.
        assertEquals("race cheats need cheats on", race.unitCount - 1, race.remaining);

        Host.keys(-7);
        assertArrayEquals(new int[] {-2, 1, 2, 3}, page(0));
        // While paused, the race clock must not move over 300 ms.
        int clock = race.gameClock.getElapsedMillis();
        Thread.sleep(300);
        assertEquals(clock, race.gameClock.getElapsedMillis());
        Host.keys(-2, -5);
        assertArrayEquals(new int[] {-6, -7}, page(1));
        // Left turns music off; Right, Down, Left then turns it back on and turns sound off, so
        // Left and Right act on the focused row.
        Host.keys(-3);
        assertFalse(GameCore.soundSettings.musicEnabled);
        Host.keys(-4, -2, -3);
        assertTrue(GameCore.soundSettings.musicEnabled);
        assertFalse(GameCore.soundSettings.soundEnabled);
        Host.keys(-4, -7);
        page(0);
        Host.keys(-2, -5);
        page(2);
        Host.keys(-5);
        page(0);
        Host.keys(-2, -5);
        assertEquals(-4, page(3)[1]);
        Host.keys(-5);
        page(0);
        // Three Ups reach the first item, whose Select resumes the race in state 5.
        Host.keys(-1, -1, -1, -5);
        Host.await(() -> race.state == 5);

        Framework.instance.pauseApp();
        page(0);
        // startApp alone does not resume: the race stays paused in state 7 until Back.
        Framework.instance.startApp();
        Thread.sleep(300);
        assertEquals(7, race.state);
        Host.keys(-7);
        Host.await(() -> race.state == 5);
        // hideNotify pauses too, and showNotify also leaves the race paused; Select on the first
        // item resumes it.
        Framework.canvas.hideNotify();
        page(0);
        Framework.canvas.showNotify();
        Thread.sleep(300);
        Host.keys(-5);
        Host.await(() -> race.state == 5);
        Thread.sleep(300);
        // The clock runs again after resuming.
        assertTrue(race.gameClock.getElapsedMillis() > clock);

        Host.keys(-7, -2, -2, -5);
        page(2);
        // Up then Select on page 2 quits to the loader and the main menu without ending the round.
        Host.keys(-1, -5);
        Host.await(() -> GameCore.currentScreen instanceof TutorialStage);
        Host.awaitScreen(1);
        assertFalse(race.roundOver);
    }
}
