package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.app.ui.Message;

import vallevel.Framework;

public class DemoTest {

    @Test
    public void theLevelDemoOffersOneCourseAndAQuitRaceExpiresIt() throws Exception {
        List<String> requests = links();
        Host.start("Glu-Demo-Enabled: true", "Glu-Demo-URL: http://demo.example/buy", "ms-demoLevels: true");
        Host.awaitScreen(23);
        Host.keys(-5);
        Host.awaitScreen(1);
        // Demo title, the link item and the limits page instead of Play.
        assertArrayEquals(new int[] {-12, 26, 5, 3, 9}, Host.itemIds());
        assertTrue(SoftKeyTest.Screen.paint().texts.contains("Demo"));
        Host.keys(-2);
        Host.keys(-5);
        Host.awaitScreen(26);
        List<String> page = SoftKeyTest.Screen.paint().texts;
        assertTrue(page.contains("1 race") && !page.toString().contains("seconds"));
        Host.keys(-5);
        Host.awaitScreen(2);
        // The play menu moves only between items 0 and 3.
        Host.keys(-2);
        assertEquals(3, MenuTest.at());
        Host.keys(-1);
        assertEquals(0, MenuTest.at());
        Host.keys(-5);
        Host.awaitScreen(20);
        Host.keys(-4);
        assertEquals(0, MenuTest.at());
        Host.keys(-5);
        Host.awaitScreen(10);
        int start = MenuTest.at();
        Host.keys(-2);
        assertEquals(start, MenuTest.at());
        race();

        // Quitting the race from the pause menu leads to the demo-end page and expires the demo.
        pause();
        while (pauseItem() != 2) {
            Host.keys(-2);
        }
        Host.keys(-5);
        Host.keys(-1);
        Host.keys(-5);
        Host.await(() -> pausePage() == 6);
        assertTrue(Framework.expired);
        Host.keys(-7);
        Host.awaitScreen(1);

        // Later pauses open the expired page at once; Select there opens Glu-Demo-URL and exits.
        while (Host.itemIds()[MenuTest.at()] != 26) {
            Host.keys(-2);
        }
        Host.keys(-5);
        Host.awaitScreen(26);
        Host.keys(-5);
        Host.awaitScreen(2);
        Host.keys(-5);
        Host.awaitScreen(20);
        Host.keys(-5);
        Host.awaitScreen(10);
        race();
        pause();
        assertEquals(6, pausePage());
        assertTrue(SoftKeyTest.Screen.paint().texts.contains("The demo has expired."));
        assertFalse(requests.contains("http://demo.example/buy"));
        Host.keys(-5);
        exits("http://demo.example/buy", requests);
    }

    /** The URLs the MIDlet hands to the device (MicroEmulator reports each one as a message). */
    static List<String> links() {
        List<String> urls = new Vector<>();
        String prefix = "MIDlet requests that the device handle the following URL: ";
        Message.addListener((level, title, text, error) -> {
            if (text != null && text.startsWith(prefix)) urls.add(text.substring(prefix.length()));
        });
        return urls;
    }

    /** The request for url was made and the MIDlet was destroyed. */
    static void exits(String url, List<String> requests) throws Exception {
        Host.await(() -> requests.contains(url));
        java.lang.reflect.Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        Host.await(() -> destroyed.getBoolean(Framework.instance));
        assertEquals(3, Host.field(Framework.class, "state"));
    }

    /** Starts the race from the setup screen's cursor (Start race) and waits for the clock. */
    static void race() throws Exception {
        Host.keys(-5);
        Host.await(() -> GameCore.currentScreen == GameCore.race && GameCore.race.state == 5);
        Thread.sleep(200);
    }

    static void pause() throws Exception {
        Host.keys(-7);
        Host.await(() -> GameCore.race.state == 7);
        Thread.sleep(200);
    }

    static Sprite pauseMenu() throws Exception {
        return (Sprite) Host.field(GameCore.race, "mainMenu");
    }

    static int pausePage() throws Exception {
        return pauseMenu().selected;
    }

    static int pauseItem() throws Exception {
        return ((MenuList) Host.field(pauseMenu(), "menu")).getItem(pauseMenu().cursor).id;
    }
}
