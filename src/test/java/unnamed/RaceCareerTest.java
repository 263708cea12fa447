/*
 * Drives two career races in a row with the cheat keys, a win and then a fourth place, and checks
 * what each leaves in GameCore and in the save. The private race helper takes one race from the
 * setup screen to the standings screen, so each call needs the menus already on that setup screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Career races: points, prize money, race and level advance, damage carried over, the save. */
public class RaceCareerTest {

    private static Stage race(int[] cheat) throws Exception {
        Stage race = RaceQuickTest.start();
        // Both calls expect cup 0's first track and car count.
        assertEquals(Stage.cupTracks[0], race.widthPx);
        assertEquals(Stage.cupCarCounts[0], race.unitCount);
        RaceQuickTest.drive(race, 3000);
        Host.keys(cheat);
        Host.await(() -> race.roundOver);
        RaceQuickTest.finish(race);
        Host.awaitScreen(21);
        return race;
    }

    @Test
    public void aWinThenALossAdvanceTheCareerAndAreSaved() throws Exception {
        RaceQuickTest.startWithCheats();
        Host.press(-5);
        Host.awaitScreen(2);
        // Two rows down from the cursor, then Select, picks the race type used here.
        Host.press(-2);
        Host.press(-2);
        Host.press(-5);
        int money = GameCore.coinCount;

        Stage race = race(new int[] {'9', '0', '9'});
        assertTrue(race.victory);
        assertEquals(money + 500, GameCore.coinCount);
        // The win gives the player 5 points and 500 coins, gives the car fourth in race.order 2
        // points, and moves raceIndex from 0 to 1.
        assertEquals(5, GameCore.championshipPoints[0]);
        assertEquals(5, GameCore.championshipPoints[7 * 8]);
        assertEquals(2, GameCore.championshipPoints[race.order[3]]);
        assertEquals(1, GameCore.raceIndex);
        for (int part = 0; part < 8; part++) {
            assertEquals(race.units[0].getSlotLevel(part), GameCore.partDamage[part]);
        }
        // The save mirrors the career: slot 0 holds the player's points, 86 the race index and 88
        // the coins.
        int[] save = Host.saved();
        assertEquals(5, save[0]);
        assertEquals(1, save[86]);
        assertEquals(GameCore.coinCount, save[88]);
        // The win's message box stands over the standings until the first key.
        assertNotNull(Host.field(GameCore.menu, "detailText"));
        Host.keys(-5, -5, -5);

        race = race(new int[] {'7', '0', '7'});
        assertFalse(race.victory);
        // Fourth place (order index 3) earns no coins but 2 points, so 5 + 2 = 7; cupIndex moves
        // to 1, raceIndex back to 0, repair points are set to 120 and all eight parts' damage is
        // cleared.
        assertEquals(3, race.unitOrder[0]);
        assertEquals(money + 500, GameCore.coinCount);
        assertEquals(5 + 2, GameCore.championshipPoints[0]);
        assertEquals(1, GameCore.cupIndex);
        assertEquals(0, GameCore.raceIndex);
        assertEquals(120, GameCore.repairPoints);
        for (int part = 0; part < 8; part++) {
            assertEquals(0, GameCore.partDamage[part]);
        }
        save = Host.saved();
        // Slot 87 now holds the cup index, 1.
        assertEquals(0, save[86]);
        assertEquals(1, save[87]);
        // Two Selects lead to the setup screen, now on cup 1's first track.
        Host.keys(-5, -5);
        Host.awaitScreen(10);
        assertEquals(Stage.cupTracks[1], GameCore.menu.trackId);
    }
}
