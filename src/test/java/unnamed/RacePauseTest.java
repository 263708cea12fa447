package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import vallevel.Framework;

/** The in-race pause menu, opened by Back or by the host's pause. */
public class RacePauseTest {

    private static Sprite pauseMenu(Stage race) throws Exception {
        return (Sprite) Host.field(race, "mainMenu");
    }

    /** The page shown once the race is in state 7, and its item ids. */
    private static int[] page(Stage race, int page) throws Exception {
        Host.await(() -> race.state == 7 && pauseMenu(race).selected == page);
        MenuList list = (MenuList) Host.field(pauseMenu(race), "menu");
        int[] ids = new int[((Sprite) Host.field(list, "itemList")).count];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.getItem(i).id;
        }
        return ids;
    }

    private static void press(int... keys) throws Exception {
        for (int key : keys) {
            Host.press(key);
            Thread.sleep(150);
        }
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
        press('9', '0', '9');
        assertEquals("race cheats need cheats on", race.unitCount - 1, race.remaining);

        press(-7);
        assertArrayEquals(new int[] {-2, 1, 2, 3}, page(race, 0));
        int clock = race.gameClock.getElapsedMillis();
        Thread.sleep(300);
        assertEquals(clock, race.gameClock.getElapsedMillis());
        press(-2, -5);
        assertArrayEquals(new int[] {-6, -7}, page(race, 1));
        press(-3);
        assertFalse(GameCore.appDescriptor.vibrateEnabled);
        press(-4, -2, -3);
        assertTrue(GameCore.appDescriptor.vibrateEnabled);
        assertFalse(GameCore.appDescriptor.soundEnabled);
        press(-4, -7);
        page(race, 0);
        press(-2, -5);
        page(race, 2);
        press(-5);
        page(race, 0);
        press(-2, -5);
        assertEquals(-4, page(race, 3)[1]);
        press(-5);
        page(race, 0);
        press(-1, -1, -1, -5);
        Host.await(() -> race.state == 5);

        Framework.instance.pauseApp();
        page(race, 0);
        Framework.instance.startApp();
        Thread.sleep(300);
        assertEquals(7, race.state);
        press(-7);
        Host.await(() -> race.state == 5);
        Framework.canvas.hideNotify();
        page(race, 0);
        Framework.canvas.showNotify();
        Thread.sleep(300);
        press(-5);
        Host.await(() -> race.state == 5);
        Thread.sleep(300);
        assertTrue(race.gameClock.getElapsedMillis() > clock);

        press(-7, -2, -2, -5);
        page(race, 2);
        press(-1, -5);
        Host.await(() -> GameCore.currentScreen instanceof TutorialStage);
        Host.awaitScreen(1);
        assertFalse(race.roundOver);
    }
}
