package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import vallevel.Framework;

/**
 * Starts the MIDlet headless in MicroEmulator, as the host does, and drives it through
 * GameCanvas's key handlers.
 */
final class Host {

    /** Starts the MIDlet with game.jad's properties, each line given here added after them. */
    static void start(String... jadLines) throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            out.write(new String(java.nio.file.Files.readAllBytes(new File("game.jad").toPath()), "UTF-8"));
            for (String line : jadLines) {
                out.write(line + "\n");
            }
        }
        String[] args = {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.getPath(), "vallevel.Framework"};
        Thread host = new Thread(() -> org.microemu.app.Headless.main(args));
        host.setDaemon(true);
        host.start();
        await(() -> Framework.canvas != null);
    }

    /** A key press and its release, as the host delivers them to the canvas. */
    static void press(int key) {
        Framework.canvas.keyPressed(key);
        Framework.canvas.keyReleased(key);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The menu screen's id, or -1 while another screen (loader, race) is current. */
    static int screen() throws Exception {
        return GameCore.currentScreen == GameCore.menu && GameCore.menu != null ? (Integer) field(GameCore.menu, "screenId") : -1;
    }

    /** Waits for the screen, then a few frames: keys of the frame that switched are dropped. */
    static void awaitScreen(int id) throws Exception {
        await(() -> screen() == id);
        Thread.sleep(200);
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    /** The ids (screen or action) of the current menu's items. */
    static int[] itemIds() throws Exception {
        MenuList list = (MenuList) field(GameCore.menu, "canvas");
        Sprite items = (Sprite) field(list, "itemList");
        int[] ids = new int[items.count];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.getItem(i).id;
        }
        return ids;
    }
}
