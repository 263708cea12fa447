package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import vallevel.Framework;

public class LocaleTest {

    @Test
    public void multiListsTheLocalesAndStartsTheChosenOne() throws Exception {
        Host.start("Glu-Locale: multi");
        Host.await(() -> Framework.canvas.items != null);
        Thread.sleep(500);
        assertFalse(Framework.gameStarted);
        assertTrue(SoftKeyTest.Screen.paint().texts.containsAll(Arrays.asList("English", "Deutsch")));
        // Up from the first wraps to the last, down from the last wraps to the first.
        press(-1);
        assertEquals(1, Framework.selectedIndex);
        press(-2);
        assertEquals(0, Framework.selectedIndex);
        press(-2);
        press(-5);
        Host.awaitScreen(23);
        assertTrue(SoftKeyTest.Screen.paint().texts.contains("[de] Select"));
    }

    /** The list repaints inside keyPressed, so keys come through the host's event thread here. */
    private static void press(int key) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(Framework.instance).getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
        Thread.sleep(300);
    }
}
