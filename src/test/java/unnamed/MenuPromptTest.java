/*
 * The sound prompt starts with the cursor on Yes. Down and Select answer No, which turns music and
 * effects off. On the main menu, Back, up and Select answer the exit question with Yes and end the
 * MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuPromptTest {

    @Test
    public void noTurnsMusicAndEffectsOffAndExitYesEndsTheMidlet() throws Exception {
        Host.start(MenuTest.SLOW_FRAMES);
        Host.awaitScreen(23);
        assertArrayEquals(new int[] {7, 19}, MenuTest.softKeys());
        assertEquals("Yes", MenuTest.text(MenuTest.at()));
        Host.keys(-2, -5);
        Host.awaitScreen(1);
        assertFalse(GameCore.soundSettings.musicEnabled || GameCore.soundSettings.soundEnabled);
        Host.keys(-7, -1, -5);
        assertTrue(MenuTest.exited());
    }
}
