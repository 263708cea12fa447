/*
 * With upsell and cheat lines in the jad, the main menu gains item -1 (text 181) at index 1 and
 * accepts the 1 3 3 1 3 sequence. The full sequence toggles cheats each time it is entered, while
 * a partial 1 3 1 leaves them as they are. Down and Select on the upsell item hand the URL to the
 * device and end the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuUpsellTest {

    @Test
    public void upsellItemAndTheMainMenuCheatSequenceWhenTheJadAllowsThem() throws Exception {
        java.util.List<String> requests = DemoTest.links();
        Host.start(MenuTest.SLOW_FRAMES, "Glu-Upsell-Enabled: true", "Glu-Upsell-URL: http://localhost/", "Glu-Cheat-Enabled: true");
        Host.awaitScreen(23);
        Host.keys(-5);
        Host.awaitScreen(1);
        assertArrayEquals(new int[] {2, -1, 5, 3, 9}, Host.itemIds());
        assertEquals(GameCore.getString(181), MenuTest.text(1));
        Host.keys('1', '3', '3', '1', '3');
        assertTrue(GameCore.cheatEnabled);
        Host.keys('1', '3', '1');
        assertTrue(GameCore.cheatEnabled);
        Host.keys('1', '3', '3', '1', '3');
        assertFalse(GameCore.cheatEnabled);
        Host.keys(-2, -5);
        DemoTest.exits("http://localhost/", requests);
    }
}
