package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import vallevel.Framework;

public class SoftKeyTest {

    @Test
    public void theSoftKeysTradePlacesInKeysAndLabels() throws Exception {
        // A locale other than multi starts the game at once, in that locale.
        Host.start("Glu-Softkey-Reverse: true", "Glu-Locale: de");
        Host.awaitScreen(23);
        // Exit is drawn bottom left and Select bottom right.
        int w = Framework.canvas.getWidth();
        assertTrue(Screen.x("[de] Exit") >= 0 && Screen.x("[de] Exit") < w / 2 && Screen.x("[de] Select") > w / 2);
        // The right soft key selects: Yes to sound, on to the main menu (unswapped it would exit).
        Host.press(-7);
        Host.awaitScreen(1);
        // The left soft key goes back: the exit question. Its press is queued as -7 and so is the
        // release that follows it at once.
        Host.press(-6);
        int[] codes = (int[]) Host.field(Framework.game, "eventCodes");
        assertEquals(-7, codes[((Integer) Host.field(Framework.game, "eventTail") + 62) % 64]);
        Host.awaitScreen(6);
    }

    /** The canvas painted as the host paints it; each drawn text is kept with its left x. */
    static final class Screen extends Graphics {
        final Graphics g = Image.createImage(Framework.canvas.getWidth(), Framework.canvas.getHeight()).getGraphics();
        final List<String> texts = new ArrayList<>();
        final List<Integer> xs = new ArrayList<>();

        static Screen paint() {
            Screen s = new Screen();
            Framework.canvas.paint(s);
            return s;
        }

        /** Left x of the first drawn text equal to text, or -1. */
        static int x(String text) {
            Screen s = paint();
            int i = s.texts.indexOf(text);
            return i < 0 ? -1 : s.xs.get(i);
        }

        @Override public void drawString(String s, int x, int y, int a) { texts.add(s); xs.add(x); }
        @Override public void drawSubstring(String s, int o, int n, int x, int y, int a) { drawString(s.substring(o, o + n), x, y, a); }
        @Override public void drawChar(char c, int x, int y, int a) { }
        @Override public void drawChars(char[] c, int o, int n, int x, int y, int a) { drawString(new String(c, o, n), x, y, a); }
        @Override public void drawImage(Image i, int x, int y, int a) { }
        @Override public void drawRegion(Image i, int a, int b, int c, int d, int e, int f, int h, int k) { }
        @Override public void drawLine(int a, int b, int c, int d) { }
        @Override public void drawRect(int a, int b, int c, int d) { }
        @Override public void drawRoundRect(int a, int b, int c, int d, int e, int f) { }
        @Override public void fillRect(int a, int b, int c, int d) { }
        @Override public void fillRoundRect(int a, int b, int c, int d, int e, int f) { }
        @Override public void fillTriangle(int a, int b, int c, int d, int e, int f) { }
        @Override public void drawRGB(int[] r, int a, int b, int c, int d, int e, int f, boolean p) { }
        @Override public void setColor(int c) { g.setColor(c); }
        @Override public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
        @Override public int getColor() { return g.getColor(); }
        @Override public void setFont(Font f) { g.setFont(f); }
        @Override public Font getFont() { return g.getFont(); }
        @Override public void setClip(int a, int b, int c, int d) { g.setClip(a, b, c, d); }
        @Override public void clipRect(int a, int b, int c, int d) { g.clipRect(a, b, c, d); }
        @Override public int getClipX() { return g.getClipX(); }
        @Override public int getClipY() { return g.getClipY(); }
        @Override public int getClipWidth() { return g.getClipWidth(); }
        @Override public int getClipHeight() { return g.getClipHeight(); }
        @Override public void translate(int x, int y) { g.translate(x, y); }
        @Override public int getTranslateX() { return g.getTranslateX(); }
        @Override public int getTranslateY() { return g.getTranslateY(); }
    }
}
