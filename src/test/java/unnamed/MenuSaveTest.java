/*
 * Checks that saved state survives a restart. The test runs main in a child JVM with a fresh
 * user.home and the file record store. There main sets career values directly, picks a colour and
 * buys the bull bar, and it exits 0 only if the save succeeded and the item is owned. The test
 * then points its own user.home at that directory, starts again and reads the values back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MenuSaveTest {

    /** The first start, in its own JVM: plays as far as a paint job and a purchase, each of which saves. */
    public static void main(String[] args) throws Exception {
        Host.startWithFileStore(MenuTest.SLOW_FRAMES);
        Host.awaitScreen(23);
        Host.keys(-5);
        Host.awaitScreen(1);
        // Play, the first course list, then Select reaches the race setup screen, where Colours
        // (11) and Shop (14) are offered.
        MenuTest.pick(2);
        MenuTest.pick(-7);
        Host.keys(-5);
        // Progress, winnings, damage and points as career races leave them (the race is not under test).
        GameCore.cupIndex = 3;
        GameCore.raceIndex = 1;
        GameCore.coinCount = 1000;
        GameCore.partDamage[2] = 3;
        GameCore.repairPoints = 40;
        GameCore.championshipPoints[5] = 17;
        // Right changes the colour on the Colours screen, which saves; Select then leaves it.
        MenuTest.pick(11);
        Host.keys(-4, -5);
        // Select on the shop's first item opens the purchase page, and the second Select buys it
        // for $300, which saves.
        MenuTest.pick(14);
        Host.keys(-5, -5);
        System.exit(GameCore.saveOk && GameCore.ownedItems[0] == 1 ? 0 : 1);
    }

    @Test
    public void progressMoneyItemsUpgradesAndColoursSurviveARestart() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), MenuSaveTest.class.getName())
                .redirectErrorStream(true).redirectOutput(new File(home, "first.log")).start();
        // A non-zero exit means the child's first run did not save or did not own the bull bar.
        assertEquals(0, first.waitFor());
        System.setProperty("user.home", home.getPath());
        Host.startWithFileStore(MenuTest.SLOW_FRAMES);
        Host.awaitScreen(23);
        // The cash is 700 because the $300 bull bar came out of the 1000 set in main.
        assertArrayEquals(new int[] {3, 1, 700, 40, 2}, new int[] {GameCore.cupIndex, GameCore.raceIndex, GameCore.coinCount,
                GameCore.repairPoints, GameCore.armorId});
        assertArrayEquals(new int[] {17, 1, 3}, new int[] {GameCore.championshipPoints[5], GameCore.ownedItems[0], GameCore.partDamage[2]});
        assertEquals(GameCore.paintPalettes[2][0], GameCore.carPalette[0]);
        Host.keys(-5);
        Host.awaitScreen(1);
        MenuTest.pick(2);
        MenuTest.pick(-7);
        Host.keys(-5);
        MenuTest.pick(14);
        assertEquals("Bull bar|Owned", MenuTest.text(0));
    }
}
