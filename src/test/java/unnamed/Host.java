package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import vallevel.Framework;

/**
 * Starts the MIDlet headless in MicroEmulator, as the host does, and drives it through
 * GameCanvas's key handlers.
 */
final class Host {

    /** Starts the MIDlet with game.jad's properties, each line given here added after them. */
    static void start(String... jadLines) throws Exception {
        launch("memory", jadLines);
    }

    /** Starts the MIDlet as start does, but with MicroEmulator's file record store under user.home. */
    static void startWithFileStore(String... jadLines) throws Exception {
        launch("file", jadLines);
    }

    private static void launch(String rms, String[] jadLines) throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            out.write(new String(java.nio.file.Files.readAllBytes(new File("game.jad").toPath()), "UTF-8"));
            for (String line : jadLines) {
                out.write(line + "\n");
            }
        }
        String[] args = {"--rms", rms, "--appclassloader", "system", "--propertiesjad", jad.getPath(), "vallevel.Framework"};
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

    /** Presses each key after the frame that drops keys on a change of listener, then waits until the game took it. */
    static void keys(int... keys) throws Exception {
        for (int key : keys) {
            await(() -> !(Boolean) field(Framework.game, "screenChanged"));
            press(key);
            await(() -> field(Framework.game, "eventHead").equals(field(Framework.game, "eventTail")));
            Thread.sleep(60);
        }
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
        return itemIds((MenuList) field(GameCore.menu, "menuList"));
    }

    static int[] itemIds(MenuList list) throws Exception {
        Sprite items = (Sprite) field(list, "itemList");
        int[] ids = new int[items.count];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.getItem(i).id;
        }
        return ids;
    }

    /** The save record (the store GameCore names by resource 158), as ints. */
    static int[] saved() throws Exception {
        Method name = GameCore.class.getDeclaredMethod("buildResourceName", int.class, String.class);
        name.setAccessible(true);
        RecordStore rs = RecordStore.openRecordStore((String) name.invoke(null, 158, null), false);
        byte[] bytes = rs.getRecord(1);
        rs.closeRecordStore();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        int[] ints = new int[bytes.length / 4];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = in.readInt();
        }
        return ints;
    }
}
