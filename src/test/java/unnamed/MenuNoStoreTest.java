package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MenuNoStoreTest {

    /** A phone whose record store cannot be written: the first save fails, so the info page comes before the sound prompt. */
    @Test
    public void aFailedFirstSaveShowsTheInfoPageThenThePromptWhoseBackExits() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        new File(home, ".microemulator").createNewFile();
        System.setProperty("user.home", home.getPath());
        Host.startWithFileStore(MenuTest.SLOW_FRAMES);
        Host.awaitScreen(33);
        assertFalse(GameCore.saveOk);
        assertArrayEquals(new int[] {7, 180}, MenuTest.softKeys());
        assertEquals(GameCore.getString(249), MenuTest.text(0));
        Host.keys(-5);
        assertEquals(23, Host.screen());
        Host.keys(-7);
        assertTrue(MenuTest.exited());
    }
}
