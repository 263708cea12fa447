/*
 * Runs the timed demo, set by ms-demoDuration: 2 in the jad, from the sound prompt to the MIDlet's
 * exit. The test checks the demo main menu and the limits page, then plays a career race until the
 * clock stops at two seconds. The demo-end page then opens in the pause menu without a key, Back
 * returns to the main menu without counting the round, and the link item hands Glu-Demo-URL to the
 * device and destroys the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import vallevel.Framework;

public class DemoTimeTest {

    @Test
    public void theTimedDemoStopsTheClockSkipsTheResultAndLinksOut() throws Exception {
        List<String> requests = DemoTest.links();
        Host.start("Glu-Demo-Enabled: true", "Glu-Demo-URL: http://demo.example/buy", "ms-demoDuration: 2");
        Host.awaitScreen(23);
        Host.keys(-5);
        Host.awaitScreen(1);
        assertArrayEquals(new int[] {-12, 26, 5, 3, 9}, Host.itemIds());
        // Down onto item 26 and Select opens the limits page, which here speaks of seconds, not of
        // races.
        Host.keys(-2);
        Host.keys(-5);
        Host.awaitScreen(26);
        List<String> page = SoftKeyTest.Screen.paint().texts;
        assertTrue(page.contains("2 seconds") && !page.contains("1 race"));
        Host.keys(-5);
        Host.awaitScreen(2);
        // A career race: the clock stops at 2 s and the demo-end page opens.
        assertEquals(-9, Host.itemIds()[2]);
        Host.keys(-2);
        Host.keys(-2);
        // The round is recorded before racing so the later check shows the demo's end did not
        // advance it.
        int round = GameCore.raceIndex;
        Host.keys(-5);
        Host.awaitScreen(10);
        DemoTest.race();
        // No key is pressed here: the clock running out alone puts the race into state 7 with
        // pause page 6.
        Host.await(() -> GameCore.race.state == 7 && DemoTest.pausePage() == 6);
        assertTrue(SoftKeyTest.Screen.paint().texts.contains("The demo has ended. Buy the full"));
        assertTrue(Framework.timeUp);
        // The race clock text reads two seconds, so the clock stopped at the limit and did not
        // keep running.
        assertEquals("0:02:0", Host.field(GameCore.race, "timeText").toString());
        // Back leaves without the career result: the main menu, the round not counted.
        Host.keys(-7);
        Host.awaitScreen(1);
        assertEquals(round, GameCore.raceIndex);
        // The demo's link item opens Glu-Demo-URL and exits.
        while (Host.itemIds()[MenuTest.at()] != -12) {
            Host.keys(-2);
        }
        Host.keys(-5);
        DemoTest.exits("http://demo.example/buy", requests);
    }
}
