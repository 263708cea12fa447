/*
 * On a first start with no extra jad lines, a TutorialStage shows before the sound prompt (23).
 * Select there keeps music and effects on and opens the main menu with items 2, 5, 3, 9.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void firstRunShowsTheLoaderThenTheSoundPromptThenTheMainMenu() throws Exception {
        Host.start();
        Host.await(() -> GameCore.currentScreen instanceof TutorialStage);
        Host.awaitScreen(23);
        Host.press(-5);
        Host.awaitScreen(1);
        assertTrue(GameCore.soundSettings.musicEnabled && GameCore.soundSettings.soundEnabled);
        assertArrayEquals(new int[] {2, 5, 3, 9}, Host.itemIds());
    }
}
