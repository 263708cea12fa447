package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import vallevel.Framework;

public class NotifyTest {

    @Test
    public void hidingPausesShowingResumesAndTheJadTuningApplies() throws Exception {
        Host.start("MusicVolume: 10", "SoundVolume: 250", "LongframeThreshold: 3000");
        Host.awaitScreen(23);
        // Sound off at the prompt, then in Options effects on (a sample plays) and music on.
        Host.press(-2);
        Host.press(-5);
        Host.awaitScreen(1);
        Host.press(-2);
        Host.press(-5);
        Host.awaitScreen(5);
        Host.press(-2);
        Host.press(-4);
        Thread.sleep(200);
        assertEquals(100, Host.field(Sprite.class, "lastSoundVolume"));
        Host.press(-1);
        Host.press(-4);
        Thread.sleep(200);
        assertEquals(30, Host.field(Sprite.class, "lastMusicVolume"));

        // Another screen over the canvas (a call, a system dialog) pauses; the canvas back resumes.
        Framework.display.setCurrent(new Form("call"));
        Host.await(() -> (Integer) Host.field(Framework.class, "state") == 1);
        Thread.sleep(200);
        long frame = GameCore.currentTime();
        Thread.sleep(500);
        assertEquals(frame, GameCore.currentTime());
        Framework.display.setCurrent(Framework.canvas);
        Host.await(() -> (Integer) Host.field(Framework.class, "state") == 2);
        // The pause overlay stays until a key; then the options screen answers again.
        assertTrue((Boolean) Host.field(Framework.game, "hidden"));
        Host.press(-5);
        Host.await(() -> !(Boolean) Host.field(Framework.game, "hidden"));
        Thread.sleep(200);
        Host.press(-7);
        Host.awaitScreen(1);

        // A 1.5 s stall passes under the 3 s threshold (the default 600 ms would pause), 3.5 s does not.
        stall(1500);
        assertFalse((Boolean) Host.field(Framework.game, "hidden"));
        // The frame after such a stall moves the game's clock on by 200 ms at most.
        synchronized (Framework.canvas) {
            int last = (Integer) Host.field(GameCore.class, "lastFrameTime");
            Thread.sleep(1000);
            Framework.game.updateFrame(last + 1000);
            assertEquals(last + 200, GameCore.currentTime());
        }
        stall(3500);
        assertTrue((Boolean) Host.field(Framework.game, "hidden"));
    }

    /** Holds the frame loop as a busy device would, then lets one frame run. */
    private static void stall(long ms) throws Exception {
        synchronized (Framework.canvas) {
            Thread.sleep(ms);
        }
        Thread.sleep(300);
    }
}
