/*
 * Declares one final class that holds only data: static lookup tables, shared static state for
 * players, fonts, screen size, a clip rectangle, timers and an int stack, and per-instance fields
 * for a named node with children, position, anchor, color and timers. Since it implements
 * PlayerListener, instances can be registered with MMAPI players to receive playerUpdate
 * callbacks.
 */
package unnamed;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import vallevel.Framework;

/**
 * Implementing Enumeration and PlayerListener obliges the class to provide hasMoreElements,
 * nextElement and playerUpdate(Player, String, Object).
 */
/**
 * Instances are also created inside this class and not kept by the shown code, as in the chain
 * built in update phase 0 and at the end of loadTrackTable.
 */
public final class AudioManager implements Enumeration, PlayerListener, GameListener {
	// State flags
	public static boolean cheatCodesEnabled;
	public static long currentTime;

        private static final int[][] frameRegions;
        private static final int[][] altTables;
        private static final int[][] columnTable;
        private static final int[][] animTable;
        private static final int[] composeRot180;
        private static final int[][] entryTables;
        private static final int[] composeMirrorRot180;
        private static final byte[] pngSignature;
        private static final int[] composeMirrorRot90;
        private static final int[] composeMirrorRot270;
        private static final int[] composeRot270;
        private static final int[] composeMirror;
        private static final int[] composeRot90;
        public static final int[][] fontTable;
        private static Sprite[] cacheEntries;
        private static long lastTickTime;
        private static boolean dataLoaded;
        public static int trailCount;
        public static int trailLength;

        static {
            lastTickTime = Long.MAX_VALUE;
            soundData = new byte[7][];
            fontTable = new int[][]{
                    parseTable(64,
                            ""),
                    parseTable(67,
                            ""),
                    parseTable(70,
                            ""),
                    parseTable(73,
                            "")
            };
            keyCodeTable = parseTable(106,
                    "");
            keyMaskTable = new long[]{
                    
            };
            composeRot180 = parseTable(32,
                    "");
            composeRot90 = parseTable(40,
                    "");
            composeRot270 = parseTable(48,
                    "");
            composeMirror = parseTable(24,
                    "");
            composeMirrorRot180 = parseTable(8,
                    "");
            composeMirrorRot90 = parseTable(16,
                    "");
            composeMirrorRot270 = parseTable(0, "");
            pngSignature = new byte[]{
                    
            };
            fontIndex = -1;
            composeNone = parseTable(56,
                    "");
            dataLoaded = true;
            soundVolume = 60;
            musicVolume = 60;
            musicLevel = -1;
            soundLevel = -1;
            requestedSound = -1;
            currentSound = -1;
            mimeTypes = new String[]{
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            ""
            };
            frameRegions = new int[][]{
                    parseTable(103,
                            ""),
                    parseTable(85,
                            ""),
                    parseTable(94,
                            ""),
                    parseTable(91,
                            "")
            };
            altTables = new int[][]{
                    parseTable(124,
                            ""),
                    parseTable(127,
                            "")
            };
            columnTable = new int[][]{
                    parseTable(130,
                            "")
            };
            animTable = new int[][]{
                    parseTable(79,
                            ""),
                    parseTable(97,
                            "")
            };
            entryTables = new int[][]{
                    parseTable(100,
                            ""),
                    parseTable(76,
                            ""),
                    parseTable(88,
                            ""),
                    parseTable(82,
                            ""),
                    parseTable(154,
                            ""),
                    parseTable(160,
                            ""),
                    parseTable(169,
                            ""),
                    parseTable(157,
                            ""),
                    parseTable(166,
                            ""),
                    parseTable(136,
                            ""),
                    parseTable(145,
                            ""),
                    parseTable(142,
                            ""),
                    parseTable(139,
                            ""),
                    parseTable(175,
                            ""),
                    parseTable(151,
                            ""),
                    parseTable(172,
                            ""),
                    parseTable(163,
                            ""),
                    parseTable(133,
                            ""),
                    parseTable(148,
                            "")
            };
            cacheEntries = new Sprite[21];
            cacheKeys = parseTable(178,
                    "");
            trailCount = 4;
            trailLength = 60;
        }

/*
 * Draws filled and outlined shapes, sprite frames and text onto the stored Graphics object, and
 * builds result and selection menus as rows in a fresh MenuList. Two colour fields are shared by
 * every drawing call: cursor is used for lines, outlines and the default text colour, and
 * currentIndex is used for fills. Sprites resolve through sceneIndex, pageOffsets and the
 * nine-short frame records in levels. Text goes either to system fonts or to bitmap glyphs,
 * depending on whether fontIndex is negative. loadImage fetches image bytes, can rewrite the PNG
 * palette chunk and its CRC in place, and then decodes the Image.
 */

    private static short[][] fontFrames;

    private static Font[] fonts;

    public static byte[] paletteCopy;

    private static short soundCount;
    private static byte[] fontPairs;

    public static int menuMargin;

    private int[] entryIds;

    private static short[] frameData;
    /**
     * Frame records, nine shorts each: offsets +1 and +2 are the source x and y, +3 and +4 the
     * width and height, and +5 and +6 the anchor offsets subtracted from or added to the
     * destination.
     */
    private static short[] levels;
    /**
     * Six shorts per sprite slot; entries 4 and 5 are the x and y anchor offsets used in place of
     * the frame's own when drawSprite applies a non-zero transform.
     */
    private static short[] extraFrames;
    private static short[] sceneIndex;
    /**
     * Eight shorts per bitmap font record: +0 the scene id of the glyph image, +2 the glyph
     * height, +5 the advance for a missing glyph, and +6 a row multiplier for the start y.
     */
    private static short[] boundsData;
    private static long[] lastPlayTimes;
    /**
     * Text colour per font index; a negative entry means "use cursor instead".
     */
    private static int[] fontColors;
    /**
     * Pairs per sprite slot: the even entry is a key into the transform tables, and the odd entry
     * is a frame id that still has frameBase subtracted.
     */
    private static int[] pageOffsets;
    private static int frameBase;
    /**
     * Negative selects the system-font path in every text method; otherwise fontIndex*2 indexes a
     * pair of bytes in fontPairs used by drawGlyph.
     */
    private static int fontIndex;
    private static int currentFont;

    private static int[] imageSlots;
    private static boolean[] cacheable;
    /**
     * Running total of decoded pixels (width times height), increased by loadImage only when its
     * countPixels argument is true.
     */
    private static int cacheBytes;
    /**
     * Built lazily on the first palette rewrite and reused afterwards.
     */
    private static long[] crcTable;

    /**
     * Bit 0 requests a fill in currentIndex and bit 1 an outline in cursor, for drawBox,
     * drawRoundBox and drawTriangleBox.
     */
    public int fillMode;
    public int columnCount;
    public int currentIndex;

    private static AudioManager instance;

    private Graphics graphics;

    private StringBuffer labelBuffer;

    private int[] eventArgs;
    private StringBuffer pointsBuffer;
    public String message;
    private static int spriteBase;

    /**
     * The colour is set again on every call because other methods leave the Graphics colour at
     * fill or text colours.
     */
    public void fillRect(int x, int y, int width, int height) {
        graphics.setColor(cursor);
        graphics.fillRect(x, y, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.setColor(cursor);
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * With fillMode 3 both steps run, the fill first so that the outline sits on top; with 0
     * nothing is drawn.
     */
    public void drawBox(int x, int y, int width, int height) {
        if ((fillMode & 0x1) != 0) {
            // fill the shape
            graphics.setColor(currentIndex);
            graphics.fillRect(x, y, width, height);
        }

        if ((fillMode & 0x2) != 0) {
            // frame the shape
            graphics.setColor(cursor);
            // drawRect covers width+1 by height+1 pixels, so one is subtracted to make the outline
            // cover exactly the filled area.
            graphics.drawRect(x, y, width - 1, height - 1);
        }
    }

    /**
     * Same bit rules and drawing order as drawBox, with arc sizes passed straight through to both
     * calls.
     */
    public void drawRoundBox(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        if ((fillMode & 0x1) != 0) {
            // fill the shape
            graphics.setColor(currentIndex);
            graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        }

        if ((fillMode & 0x2) != 0) {
            // frame the shape
            graphics.setColor(cursor);
            graphics.drawRoundRect(x, y, width - 1, height - 1, arcWidth,
                    arcHeight);
        }
    }

    public void drawTriangleBox(int x1, int y1, int x2, int y2, int x3, int y3) {
        if ((fillMode & 0x1) != 0) {
            // fill the shape
            graphics.setColor(currentIndex);
            graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
        }

        if ((fillMode & 0x2) != 0) {
            // frame the shape
            graphics.setColor(cursor);
            // Graphics offers fillTriangle but no outline form, so the outline is drawn as three
            // edges.
            graphics.drawLine(x1, y1, x2, y2);
            graphics.drawLine(x2, y2, x3, y3);
            graphics.drawLine(x1, y1, x3, y3);
        }
    }

    /**
     * A zero transform is handed to drawSprite unchanged. Otherwise, a scene id at or above
     * spriteBase names a sprite slot whose key remaps the requested transform through one of eight
     * tables, and whose second pair entry supplies the frame id. Below spriteBase, the raw id is
     * kept as the frame id and the transform is used as given.
     */
    public void drawSpriteFrame(int scene, int dst_x, int dst_y, int dst_tag, int transform) {
        if (transform == 0) {
            drawSprite(scene, dst_x, dst_y, dst_tag);
            return;
        }

        int id = sceneIndex[scene];
        int slot = id - spriteBase;
        if (slot >= 0) {
            // Slot n owns pageOffsets[2n] (table key) and pageOffsets[2n+1] (frame id); for
            // example, slot 3 reads entries 6 and 7.
            int key = pageOffsets[slot << 1];

            id = pageOffsets[(slot << 1) + 1];

            // map the requested transform through the tables of this sprite slot
            switch (transform) {
                case 0:
                    transform = composeNone[key];
                    break;
                case 1:
                    transform = composeMirrorRot180[key];
                    break;
                case 2:
                    transform = composeMirror[key];
                    break;
                case 3:
                    transform = composeRot180[key];
                    break;
                case 4:
                    transform = composeMirrorRot270[key];
                    break;
                case 5:
                    transform = composeRot90[key];
                    break;
                case 6:
                    transform = composeRot270[key];
                    break;
                case 7:
                    transform = composeMirrorRot90[key];
                    break;
                default:
                    transform = 0;
                    break;
            }
        }

        int bucket = resolveScene(scene);
        // After subtracting frameBase, a negative id means the scene has no frame record and the
        // whole image is drawn.
        id -= frameBase;

        Object image = getImage(bucket, scene, columns2);
        if (image != null) {
            int imgWidth = sceneWidth(scene);
            int imgHeight = sceneHeight(scene);
            // Transforms 4 to 7 are the Sprite rotations by 90 or 270 degrees, so the drawn width
            // and height trade places before alignment and offset maths.
            if (transform == 4
                    || transform == 5
                    || transform == 6
                    || transform == 7) {
                int tmp = imgHeight;
                imgHeight = imgWidth;
                imgWidth = tmp;
            }

            if (id >= 0) {
                // -- ANIMATION FRAME --
                Image anim_img = ((Image) image);
                // Each frame record is nine shorts long, so frame 2 starts at levels[18].
                int offset_index = id * 9;
                {
                    this.entryIds[1] = 0;
                    this.entryIds[0] = 0;
                    int offset_x = entryIds[0];
                    int offset_y = entryIds[1];
                    // The anchor offset is moved to where the transform carries it. For example,
                    // with transform 2, imgWidth 40, frame width (+3) 10 and x offset (+5) 3,
                    // offset_x is 40 - 10 + 3 = 33 and offset_y is minus the y offset (+6).
                    switch (transform) {
                        case 1:
                            offset_x = -levels[offset_index + 5];
                            offset_y = (imgHeight - levels[offset_index + 4])
                                    + levels[offset_index + 6];
                            break;
                        case 2:
                            offset_x = (imgWidth - levels[offset_index + 3])
                                    + levels[offset_index + 5];
                            offset_y = -levels[offset_index + 6];
                            break;
                        case 3:
                            offset_x = (imgWidth - levels[offset_index + 3])
                                    + levels[offset_index + 5];
                            offset_y = (imgHeight - levels[offset_index + 4])
                                    + levels[offset_index + 6];
                            break;
                        case 4:
                            offset_x = -levels[offset_index + 6];
                            offset_y = -levels[offset_index + 5];
                            break;
                        case 5:
                            offset_x = (imgWidth - levels[offset_index + 4])
                                    + levels[offset_index + 6];
                            offset_y = -levels[offset_index + 5];

                            break;
                        case 6:
                            offset_x = -levels[offset_index + 6];
                            offset_y = (imgHeight - levels[offset_index + 3])
                                    + levels[offset_index + 5];
                            break;
                        case 7:
                            offset_x = (imgWidth - levels[offset_index + 4])
                                    + levels[offset_index + 6];
                            offset_y = (imgHeight - levels[offset_index + 3])
                                    + levels[offset_index + 5];
                            break;
                        default:
                            break;
                    }

                    this.entryIds[0] = offset_x;
                    this.entryIds[1] = offset_y;
                    // The destination is first aligned by the anchor using the possibly swapped
                    // sizes, then shifted by the offsets stored in entryIds[0] and entryIds[1].
                    drawImageRegion(anim_img, levels[offset_index + 1], levels[offset_index + 2],
                            levels[offset_index + (3)], levels[offset_index + (4)], transform,
                            alignHorizontal(dst_x, imgWidth, dst_tag) + this.entryIds[0],
                            alignVertical(dst_y, imgHeight, dst_tag) + this.entryIds[1]);
                }
            } else {
                // -- WHOLE IMAGE --
                Image full_img = ((Image) image);
                // With no frame record, the full image goes to drawRegion and the caller's anchor
                // is passed through unaltered.
                graphics.drawRegion(full_img, 0, 0, full_img.getWidth(), full_img.getHeight(), transform, dst_x, dst_y, dst_tag);
            }
        }

    }

    /**
     * Untransformed drawing. startScene runs only after getImage returns an image, and a
     * sprite slot may still impose its own default transform from composeNone.
     */
    public void drawSprite(int scene, int dst_x, int dst_y, int dst_tag) {
        int bucket = resolveScene(scene);
        int id = sceneIndex[scene];

        Object image = getImage(bucket, scene, columns2);
        if (image != null) {
            startScene(scene, bucket, columns2);
            
            int slot = id - spriteBase;
            int transform = 0;
            if (slot >= 0) {
                transform = composeNone[pageOffsets[slot << 1]];
            }
            int frameId;
            if (slot >= 0) {
                // A slot takes its frame id from the pageOffsets pair; any other scene uses its
                // own id, both less frameBase.
                frameId = pageOffsets[(slot << 1) + 1] - frameBase;
            } else {
                frameId = id - frameBase;
            }
            Image img = ((Image) image);
            if (frameId < 0) {
                // -- DRAW WHOLE IMAGE --
                if (transform == 0) {
                    graphics.drawImage(img, dst_x, dst_y, dst_tag);
                    return;
                }

                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, dst_x, dst_y, dst_tag);
                return;
            }
            
            int k = frameId;
            int imgWidth = sceneWidth(scene);
            int imgHeight = sceneHeight(scene);
            k = frameId;
            k *= 9;
            id = levels[k + 1];// +X

            frameId = levels[k + 2];// +Y
            int wid_full = levels[k + 3];
            int hei_full = levels[k + 4];

            // With a transform, the slot's anchor offsets replace the frame's. For example, slot 2
            // reads extraFrames[16] for x and extraFrames[17] for y.
            dst_x -= transform == 0 ? levels[k + 5] : extraFrames[slot * 6 + 4];

            dst_x = alignHorizontal(dst_x, imgWidth, dst_tag);
            dst_y -= transform == 0 ? levels[k + 6] : extraFrames[slot * 6 + 5];
            dst_y = alignVertical(dst_y, imgHeight, dst_tag);

            drawImageRegion(img, id, frameId, wid_full, hei_full, transform, dst_x, dst_y);
        }
    }

    /**
     * Draws one bitmap glyph and returns the x advance including the font's spacing.
     * fontPairs[fontIndex*2] picks the font record and fontPairs[fontIndex*2+1] scales the start
     * row. If the glyph image is not available, nothing is drawn but charWidth is still
     * returned so that callers keep their layout.
     */
    private int drawGlyph(char ch, int x, int y) {
        int pairIndex = fontIndex * 2;
        int glyphScene = boundsData[(fontPairs[pairIndex]) * 8 + 0];

        int bucket = resolveScene(glyphScene);
        Object image = getImage(bucket, glyphScene, columns2);
        if (image == null) {
            return charWidth(currentFont, ch);
        }

        int one_char_height = boundsData[(fontPairs[pairIndex]) * 8 + 2];

        // Start y is glyph height times the fontPairs multiplier times the record's +6 value; for
        // example, 12 * 2 * 1 puts the glyphs at y 24.
        int char_image_starty = one_char_height
                * fontPairs[pairIndex + 1]
                * boundsData[(fontPairs[pairIndex]) * 8 + 6];
        short[] one_font = fontFrames[fontPairs[pairIndex]];
        int space = fontSpacing(currentFont);

        int imgW = frameData[(bucket) << 1];
        // The glyph record found has its source x at +1 and its width at +2, and -1 means the
        // character is absent.
        int glyph = findGlyph(one_font, ch);
        if (-1 != glyph) {
            int fx = one_font[glyph + 0x1];
            int fw = one_font[glyph + 0x2];
            // Glyph x positions run on past the image width and wrap into rows. With imgW 100 and
            // fx 230 the row is 2, the source x is 30 and the source y is 2 * height + start y.
            int num_in_y = fx / imgW;
            graphics.drawRegion(((Image) image), num_in_y != 0 ? fx % imgW : fx,
                    (num_in_y * one_char_height) + char_image_starty, fw,
                    one_char_height, 0, x, y, 0);
            return fw + space;
        } else {
            // A missing glyph draws nothing but still advances by the record's default width plus
            // spacing.
            return boundsData[(fontPairs[pairIndex]) * 8 + 5] + space;
        }
    }

    /**
     * Anchor 0x10 is TOP and 0x4 is LEFT. A non-top anchor moves y through alignY, and a non-left
     * anchor needs the total width before x can be aligned.
     */
    public void drawChars(char[] chars, int offset, int length, int x, int y, int anchor) {

        if ((anchor & 0x10) != 16) {
            y = alignY(y, anchor, currentFont);

        }

        if (fontIndex < 0) {
            // fontColors may hold a negative marker, in which case the cursor colour is used for
            // the text.
            int font_color = fontColors[currentFont];
            if (font_color < 0) {
                font_color = cursor;
            }
            graphics.setColor(font_color);
            if ((anchor & 0x4) != 0x4) {
                int text_width;
                // A font index beyond the fonts array has no Font object, so the width is summed
                // per character with spacing between characters, as in the bitmap path.
                if (currentFont >= fonts.length) {
                    // no system font for this index: sum the bitmap glyph widths
                    int width = 0;
                    int spacing = fontSpacing(currentFont);
                    for (int i = offset; i < offset + length; i++) {
                        width += charWidth(currentFont, chars[i]) + spacing;
                    }
                    text_width = width - spacing;
                } else {
                    text_width = fonts[currentFont].charsWidth(chars, offset, length);
                }
                x = alignHorizontal(x, text_width, anchor);
            }
            graphics.drawChars(chars, offset, length, x, y, 0);

            return;
        }

        // From here on, offset is the end index, and both loops run from offset - length up to it.
        offset += length;
        int drawed_len = 0;
        /*
         * get the drawed width
         */
        if ((anchor & 0x4) != 0x4) {
            int spacing = fontSpacing(currentFont);
            // Spacing is added after every character and removed once at the end, since no gap
            // trails the last one; widths 5, 6 and 5 with spacing 1 give 18.
            for (int i = offset - length; i < offset; i++) {
                drawed_len += charWidth(currentFont, chars[i]) + spacing;
            }
            drawed_len -= spacing;
            x = alignHorizontal(x, drawed_len, anchor);
        }

        /*
         * do draw full characters string
         */
        drawed_len = 0;
        // drawGlyph returns each glyph's advance, so the running total places the next glyph.
        for (int i = offset - length; i < offset; i++) {
            drawed_len += drawGlyph(chars[i], x + drawed_len, y);
        }
    }

    /**
     * Same anchor rules as drawChars, but for a StringBuffer. On the system-font path, characters
     * are drawn one by one and advanced by the current Graphics font's charWidth, with no extra
     * spacing.
     */
    public void drawText(StringBuffer text, int x, int y, int anchor) {
        final int text_length = text.length();
        int drawed_chars_width = 0;

        if ((anchor & 0x10) != 16) {
            y = alignY(y, anchor, currentFont);
        }

        if (fontIndex < 0) {
            int text_color = fontColors[currentFont];
            if (text_color < 0) {
                text_color = cursor;
            }
            graphics.setColor(text_color);
        }

        if ((anchor & 4) != 4) {
            int interval = fontSpacing(currentFont);
            for (int i = 0; i < text_length; i++) {
                drawed_chars_width += charWidth(currentFont, text.charAt(i)) + interval;
            }
            drawed_chars_width -= interval;
            x = alignHorizontal(x, drawed_chars_width, anchor);
            drawed_chars_width = 0;
        }

        for (int i = 0; i < text_length; i++) {
            if (fontIndex < 0) {
                char cut_char = text.charAt(i);
                graphics.drawChar(cut_char, x + drawed_chars_width, y, 0);
                drawed_chars_width += graphics.getFont().charWidth(cut_char);
            } else {
                drawed_chars_width += drawGlyph(text.charAt(i), x + drawed_chars_width, y);
            }
        }
    }

    /**
     * Nothing happens when length is zero or negative. Unlike drawChars, y is always passed
     * through alignY here, even for a top anchor.
     */
    public void drawSubstringAt(String text, int offset, int length, int x, int y, int anchor) {
        if (length > 0) {
            y = alignY(y, anchor, currentFont);

            if (fontIndex < 0) {
                int textColor = fontColors[currentFont];
                if (textColor < 0) {
                    textColor = cursor;
                }
                graphics.setColor(textColor);

                if ((anchor & 4) != 4) {
                    // Only the requested span is measured, so right and centre anchors align that
                    // span and not the whole string.
                    int length_draw = substringWidth(currentFont, text, offset, length);
                    x = alignHorizontal(x, length_draw, anchor);
                }
                graphics.drawSubstring(text, offset, length, x, y, 0);
            } else {
                // Bitmap fonts go to the six-argument drawString with the y that has already been
                // adjusted.
                drawTextRun(text, offset, length, x, y, anchor);
            }
        }
    }

    /**
     * A null string draws nothing. For bitmap fonts the whole string is handed on as one range;
     * otherwise it is measured for alignment and drawn with the font's colour or cursor.
     */
    public void drawString(String text, int x, int y, int anchor) {
        /*
         * nothing to draw for a null string
         */
        if (text == null) {
            return;
        }

        y = alignY(y, anchor, currentFont);

        if (fontIndex >= 0) {
            drawTextRun(text, 0, text.length(), x, y, anchor);
        } else {
            if ((anchor & 4) != 4) {
                x = alignHorizontal(x, textWidth(currentFont, text), anchor);
            }

            if (0 != 0) {
                graphics.setColor((columnCount < 0) ? currentIndex : columnCount);
                if ((0 & 4) != 0) {
                    graphics.drawString(text, x - 1, y, 0);
                }

                if ((0 & 0x10) != 0) {
                    graphics.drawString(text, x + 1, y, 0);
                }

                if ((0 & 0x20) != 0) {
                    graphics.drawString(text, x, y - 1, 0);
                }

                if ((0 & 0x40) != 0) {
                    graphics.drawString(text, x, y + 1, 0);
                }
            }
            int text_color = fontColors[currentFont];
            if (text_color < 0) {
                text_color = cursor;
            }
            graphics.setColor(text_color);
            graphics.drawString(text, x, y, 0);
        }
    }

    public void showResultMenu(int[] resultList, int resultListSize, String title, String button_text) {
        message = title;
        // Each call replaces any previous menu with a new MenuList sized from fillMode,
        // menuMargin and the screen size; the first row is an empty pair entry.
        menu = new MenuList(0, fillMode, GameCore.getScreenWidth(), GameCore.getScreenHeight() - fillMode - menuMargin, true);
        menu.addItem(MenuItem.createPair("", "", 3, -1));

        boolean isTacticRestrict = false;
        // The points column comes from Car.pointsByPlace only when GameCore.raceIndex is 0 and the
        // stage before GameCore.cupIndex is longer than 3; otherwise Car.finalPointsByPlace is used.
        if (GameCore.raceIndex == 0 && GameCore.cupIndex > 0) {
            isTacticRestrict = GameScreen.racesPerCup[GameCore.cupIndex - 1] > 3;
        }
        final int points[] = isTacticRestrict ? Car.pointsByPlace : Car.finalPointsByPlace;

        // resultListSize must not exceed resultList or the chosen points array. Both StringBuffers
        // are cleared and reused for every row, and each row's text is copied out with toString
        // before the next row starts.
        for (int i = 0; i < resultListSize; i++) {
            labelBuffer.delete(0, labelBuffer.length());
            labelBuffer.append(i + 1).append(". ").append(GameCore.getString(68 + resultList[i]));

            pointsBuffer.delete(0, pointsBuffer.length());
            pointsBuffer.append(points[i]);
            pointsBuffer.append(' ').append(GameCore.getString(156));

            // Only the first three rows get a '/' and a Car.labels suffix.
            if (i < 3) {
                pointsBuffer.append('/').append(Car.labels[i]);
            }
            MenuItem item = MenuItem.createPair(labelBuffer.toString(), pointsBuffer.toString(), 3, -1);
            menu.addItem(item);
        }

        menu.setLabelStrings(new String[]{button_text}, 0, 3);
        
        menu.layoutFixed();
    }

    /**
     * Builds the same kind of menu as showResultMenu. When isList is false the rows are ordered by
     * the score block of row length, and when show_point is false the right-hand column stays
     * empty.
     */
    public void showSelectMenu(int[] resultList, int length, int resultListSize, String title, int focusIndex, boolean show_point, boolean isList) {
        message = title;
        menu = new MenuList(0, fillMode, GameCore.getScreenWidth(), GameCore.getScreenHeight() - fillMode - menuMargin, true);
        int[] chosen = new int[resultListSize];

        menu.addItem(MenuItem.createPair("", "", 3, -1));
        // The full list is built unless length is below 7 and either equals GameCore.cupIndex
        // with GameCore.raceIndex 0 or is greater than GameCore.cupIndex; in that case a single
        // text entry is added instead.
        if (!((length == GameCore.cupIndex && GameCore.raceIndex == 0 || length > GameCore.cupIndex)
                && length < 7)) {
            boolean isTacticRestrict = false;
            if (GameCore.raceIndex == 0 && GameCore.cupIndex > 0) {
                isTacticRestrict = GameScreen.racesPerCup[GameCore.cupIndex - 1] > 3;
            }
            final int points[] = isTacticRestrict ? Car.pointsByPlace : Car.finalPointsByPlace;

            // The scores for row length start at length * Car.typeCount, and the next
            // resultListSize entries are compared.
            int startIndex = length * Car.racerCount;

            for (int i = 0; i < resultListSize; i++) {
                int idx = 0;
                if (isList) {
                    idx = resultList[i];
                } else {
                    // pick the highest value not chosen yet
                    int bestScore = -1;
                    // This is a selection sort by repeated scans. Strict comparison keeps the
                    // lowest index on ties, and values of -1 or less are never picked, leaving idx
                    // at 0. For example, scores 5, 9, 5 give the order 1, 0, 2.
                    for (int k = 0; k < resultListSize; k++) {
                        if (resultList[startIndex + k] <= bestScore) {
                            continue;
                        }
                        boolean available = true;
                        for (int l = 0; l < i; l++) {
                            if (chosen[l] == k) {
                                available = false;
                            }
                        }
                        if (!available) {
                            continue;
                        }
                        idx = k;
                        bestScore = resultList[startIndex + k];
                    }

                    // chosen records the picked index so that later rows skip it.
                    chosen[i] = idx;
                    
                }

                labelBuffer.delete(0, labelBuffer.length());
                labelBuffer.append(i + 1).append(". ").append(GameCore.getString(68 + idx));

                pointsBuffer.delete(0, pointsBuffer.length());
                if (show_point) {
                    // In list mode the points come from the spare table by rank; otherwise they
                    // are the sorted score itself.
                    pointsBuffer.append(isList ? points[i] : resultList[startIndex + idx]);
                    pointsBuffer.append(' ').append(GameCore.getString(156));
                    if (isList && i < 3) {
                        pointsBuffer.append('/').append(Car.labels[i]);
                    }
                }
                MenuItem item = MenuItem.createPair(labelBuffer.toString(), pointsBuffer.toString(), 3, -1);
                menu.addItem(item);
            }
        } else {
            menu.addItem(MenuItem.create(GameCore.getString(212), 3, -1));
        }

        // The menu items come from eventArgs, with focusIndex as the initial focus.
        menu.setLabelIds(eventArgs, focusIndex, 3);
        
        menu.layoutFixed();
    }

    /**
     * Loads image slot. Its bytes are fetched only if the game is paused, the key is bound or the
     * slot is cacheable; otherwise Image.createImage loads the image by name. For cacheable slots,
     * with scene and paletteKey both not -1, the palette is replaced according to paletteKey before
     * the image is decoded. The countPixels argument decides whether the decoded pixel count is
     * added to cacheBytes.
     */
    private static Object loadImage(int slot, int scene, int paletteKey, boolean countPixels) {
        try {
            byte[] data = null;
            GameCore.startTimer();

            int key = imageSlots[slot];
            boolean keyRequested = GameCore.isBundledResources() || GameCore.isRecordStoreResource(key);
            if (keyRequested || cacheable[slot]) {
                data = GameCore.loadResourceBytes(key);
            }

            if (cacheable[slot]) {
                if (!dataLoaded) {
                    unloadScene(scene);
                }

                if (scene != -1 && paletteKey != -1 && cacheable[slot]) {
                    int k = 0;
                    GameCore.startTimer();
                    int dataLength = data.length;
                    // The first pngSignature.length bytes must match the stored signature. A
                    // mismatch ends the scan with paletteStart 0, which skips every palette
                    // change.
                    int sigIndex = pngSignature.length;
                    int paletteStart;
                    scan: {
                        try {
                            while (k < dataLength) {
                                if (--sigIndex >= 0) {
                                    // the signature bytes are stored back to front
                                    if (pngSignature[sigIndex] == data[k]) {
                                        k++;
                                        continue;
                                    }
                                    paletteStart = 0;
                                    GameCore.stopTimer();
                                    break scan;
                                }
                                // "PLTE" chunk
                                if (data[k + 4] == 80 && data[k + 5] == 76 && data[k + 6] == 84 && data[k + 7] == 69) {
                                    paletteStart = k + 8;
                                    GameCore.stopTimer();
                                    break scan;
                                }
                                // skip length, type, data and CRC of this chunk
                                k += 4 + ((((((data[k] & 0xff) << 8) + (data[k + 1] & 0xff) << 8) + (data[k + 2] & 0xff) << 8)
                                        + (data[k + 3] & 0xff) + 8));
                            }
                        } catch (ArrayIndexOutOfBoundsException ignored) {
                        }
                        paletteStart = 0;
                        GameCore.stopTimer();
                    }
                    // When positive, k points at the first data byte of the palette chunk.
                    k = paletteStart;

                    if (k > 0) {
                        // Only the low two bytes of the chunk length are read, so palettes are
                        // assumed shorter than 65536 bytes; a length of 48 means 16 RGB entries.
                        int paletteLength = (data[k - 5] & 0xff) + ((data[k - 6] & 0xff) << 8);
                        int displayDepth = AudioManager.mainScreen.depth;
                        byte palette[] = null;
                        // paletteKey picks the new palette. 0 copies paletteCopy; 152 to 156 merge
                        // entries from resource paletteKey; 241 recolours entries whose first byte
                        // has its high bit clear; 65535 compresses every channel into a narrower
                        // range; any other value copies resource paletteKey directly, limited to
                        // the shorter length.
                        switch (paletteKey) {
                            case 0:
                                System.arraycopy(paletteCopy, 0, data, k, paletteLength);
                                break;

                            case 152:
                            case 153:
                            case 154:
                            case 155:
                            case 156: {
                                palette = GameCore.loadResourceBytes(paletteKey);

                                int count = ((paletteLength <= palette.length) ? paletteLength : palette.length);
                                int dst = k;
                                // The loop reads three bytes per entry, because src is advanced
                                // twice inside the body and once by the loop.
                                for (int src = 0; src < count; src++) {
                                    byte red = palette[src];
                                    byte green = palette[++src];
                                    byte blue = palette[++src];
                                    // entries with all high nibbles set keep the original colour
                                    if (0xf0 != (red & 0xf0) || 0xf0 != (green & 0xf0) || 0xf0 != (blue & 0xf0)) {
                                        data[dst++] = red;
                                        data[dst++] = green;
                                        data[dst++] = blue;
                                    } else {
                                        dst += 3;
                                    }
                                }

                                break;
                            }

                            case 241:
                                for (int pos = k; pos < k + paletteLength;) {
                                    if (0 == (data[pos] & 0x80)) {
                                        data[pos++] = -92;
                                        data[pos++] = 114;
                                        data[pos++] = 74;
                                    } else {
                                        pos += 3;
                                    }
                                }

                                break;

                            case 65535: {
                                int end = k + paletteLength;
                                for (int pos = k; pos < end;) {
                                    int channel = 0xff & data[pos];
                                    // Each channel is scaled and then lifted; for example, red 255
                                    // becomes (255*153 >> 8) + 48 = 200 and red 0 becomes 48.
                                    data[pos++] = (byte) (((channel * 153) >> 8) + 48);

                                    channel = 0xff & data[pos];
                                    data[pos++] = (byte) (((channel * 148) >> 8) + 53);

                                    channel = 0xff & data[pos];
                                    data[pos++] = (byte) (((channel * 160) >> 8) + 62);
                                }

                                break;
                            }

                            default:
                                palette = GameCore.loadResourceBytes(paletteKey);
                                System.arraycopy(palette, 0, data, k, ((paletteLength <= palette.length) ? paletteLength : palette.length));
                                break;
                        }
                        // recompute the CRC of the PLTE chunk (type + data)
                        int crcLength = paletteLength + 4;
                        int typeStart = k - 4;
                        int crcPos = k + paletteLength;
                        // This is the standard reflected CRC-32 table used by PNG, built once from
                        // polynomial 0xEDB88320.
                        if (crcTable == null) {
                            crcTable = new long[256];
                            for (int n = 0; n < 256; n++) {

                                long entry = n;
                                for (int bit = 0; bit < 8; bit++) {
                                    if ((entry & 1L) == 0L) {
                                        entry >>= 1;
                                    } else {
                                        entry = 0xedb88320L ^ entry >> 1;
                                    }
                                }

                                crcTable[n] = entry;
                            }

                        }
                        long crc = 0xffffffffL;
                        for (int i = typeStart; i < typeStart + crcLength; i++) {
                            int tableIndex = (int) (crc ^ data[i]) & 0xff;
                            crc = crcTable[tableIndex] ^ crc >> 8;
                        }

                        // The final XOR gives the CRC, which is then written big-endian over the
                        // old one, so the decoder accepts the edited chunk.
                        int checksum = (int) ((crc ^ 0xffffffffL) & -1L);
                        data[crcPos] = (byte) (checksum >> 24 & 0xff);
                        data[++crcPos] = (byte) (checksum >> 16 & 0xff);
                        data[++crcPos] = (byte) (checksum >> 8 & 0xff);
                        data[++crcPos] = (byte) (checksum & 0xff);
                    }
                }
            }
            // Without loaded bytes the image is loaded by name; with bytes, possibly patched, it
            // is decoded from the array.
            Object image = !keyRequested && !cacheable[slot] ? Image.createImage(GameCore.getResourceName(key)) : Image.createImage(data, 0, data.length);
            if ((image != null) && countPixels) {
                cacheBytes += ((Image) image).getWidth() * ((Image) image).getHeight();
            }

            GameCore.stopTimer();
            if (image == null) {
                // A null result becomes an IOException, and every Throwable in this method leaves
                // through rethrow.
                throw new IOException("Unknown Device IOException");
            } else {
                return image;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private AudioManager[] trails;
    private GameScreen game;
    private static GameListener listener;
    private static Player[] players;
    private static GameListener activeListener;
    private static short[] fontYOffsets;
    private static boolean frameSkip;
    private static long frameAccum;
    private static short[] fontBaselines;
    private static int frameDelta;
    private static int clockMs;
    private static int lastClockMs;
    public static AlertPanel activeResources;
    public static GameCore currentAnimation;
    public static boolean isScreenListener;
    public static boolean hasFocus;
    private long elapsedMs;
    private Object[] entries;
    private boolean hasSaveData;
    private long activeMask;
    private long flagState;
    public boolean enabled;
    public boolean playing;
    public int position;
    public int readIndex;
    
    private void drawImageRegion(final Image img, final int src_x, final int src_y, final int width, final int height, final int transform, final int x_dest, final int y_dest) {
        this.graphics.drawRegion(img, src_x, src_y, width, height, transform, x_dest, y_dest, Graphics.TOP | Graphics.LEFT);
    }
    
    public static void preloadScene(final int scene, final int paletteKey) {
        final int bucket = resolveScene(scene);
        getImage(bucket, scene, paletteKey);
        startScene(scene, bucket, paletteKey);
    }
    
    private static void startScene(final int scene, final int bucket, final int paletteKey) {
        buildSprite(AudioManager.sceneIndex[scene], bucket);
    }
    
    public static void exitApp() {
        Framework.exit();
    }
    
    public static void stopAllSounds() {
        stopAllPlayers();
    }
    
    private void resetCursor() {
        this.depth = 0;
        this.cursor = 0;
    }
   
    // Table encoded as a length character followed by one character per value
    public static int[] parseTable(final int start, final String s) {
        int i = 0;
        final int dataStart = start + 1;
        final char length = s.charAt(start);
        final int[] table = new int[length];
        int pos = dataStart;
        while (i < length) {
            int value = s.charAt(pos++);
            if (value > 32767) {
                value = 32767 - value;
            }
            table[i] = value;
            ++i;
        }
        return table;
    }
    
    public static void enterMenuPage(final AudioManager audioManager, final int state) {
        audioManager.enterDepth(state);
    }
    
    public AudioManager(final GameScreen parent, final Sprite unused) {
        this(parent);
    }
    
    public AudioManager() {
        this.activeFlagsA = AudioManager.clockMs;
    }
    
    public final void setElapsed(final long elapsedMs) {
        this.elapsedMs = elapsedMs;
        this.activeFlagsA = AudioManager.clockMs;
    }
    
    public AudioManager(final int fillMode, final boolean unused) {
        this.eventArgs = parseTable(115,
                "");
        this.fillMode = fillMode;
        this.labelBuffer = new StringBuffer();
        this.pointsBuffer = new StringBuffer();
    }
    
    public AudioManager(final int currentIndex, final int depth) {
        this.currentIndex = currentIndex;
        this.depth = depth;
    }
    
    public AudioManager(final boolean unusedFirst, final boolean unusedSecond, final boolean unusedThird, final boolean unusedFourth, final boolean unusedFifth) {
        this.depth = 16;
        this.entries = new Object[16];
        this.count = 0;
    }
    
    public AudioManager(final boolean unusedFirst, final boolean unusedSecond, final boolean unusedThird, final boolean unusedFourth, final boolean unusedFifth, final boolean unusedSixth, final boolean unusedSeventh) {
        int i = 0;
        this.trails = new AudioManager[AudioManager.trailCount];
        for (; i < AudioManager.trailCount; i++) {
            this.trails[i] = new AudioManager(false, false, false, false, false, false);
        }
        for (int j = 0; j < AudioManager.trailCount; j++) {
            this.trails[j].resetCursor();
        }
        this.currentIndex = -1;
        this.hasSaveData = false;
    }
    
    public static void prepareEntry(final int index) {
        final int[] keys = AudioManager.cacheKeys;
        final int keyIndex = index << 1;
        final int codeIndex = keyIndex + 1;
        final int key = keys[keyIndex];
        if (key >= 0) {
            final int code = AudioManager.cacheKeys[codeIndex];
            if (AudioManager.cacheEntries[index] == null) {
                AudioManager.cacheEntries[index] = new Sprite(key, code, false);
            }
            preloadScene(code, -1);
        }
    }
    
    private static void openUpdateUrl() {
        try {
            platformRequest(Framework.demoUrl);
        }
        catch (Throwable ex) {}
        Framework.exit();
    }
    
    public final int getElapsed() {
        if (this.enabled) {
            return (int) this.elapsedMs + (int) (AudioManager.clockMs - this.activeFlagsA);
        }
        return (int) this.elapsedMs;
    }
    
    public int clipX() {
        return this.graphics.getClipX();
    }
    
    public int clipWidth() {
        return this.graphics.getClipWidth();
    }
    
    public int clipY() {
        return this.graphics.getClipY();
    }
    
    public int clipHeight() {
        return this.graphics.getClipHeight();
    }
    
    public static boolean platformRequest(final String url) throws ConnectionNotFoundException {
        return Framework.instance.platformRequest(url);
    }
    
    private static int resolveScene(final int code) {
        return resolveFrame(AudioManager.sceneIndex[code]);
    }
    
    public static void unloadScene(final int code) {
        releaseSceneImages(code, -2);
    }
    
    public AudioManager(final int currentIndex) {
        this(currentIndex, 0);
    }
    
    public void startAnimation(final boolean loop) {
        startAnimationTransformed(loop, 0);
    }
    
    public static void setLabels(final int sceneKey, final int textKey) {
        setLabelKeys(sceneKey, textKey, false);
    }
    
    public final void resume() {
        if (!this.enabled) {
            this.activeFlagsA = AudioManager.clockMs;
            this.enabled = true;
        }
    }
    
    public void startAnimationTransformed(final boolean enabled, final int count) {
        this.cursor = 0;
        if (!this.playing) {
            this.enabled = enabled;
            this.position = 0;
            this.count = count;
            this.playing = true;
        }
    }
    
    // Appends a timestamped event to the 64-slot ring buffer unless it is full
    private void queueEvent(final int code, final byte type) {
        final long currentTimeMillis = System.currentTimeMillis();
        expireEvents();
        final int next = GameCore.nextRingIndex(this.position);
        if (next != this.readIndex) {
            this.entryIds[this.position] = code;
            this.eventTypes[this.position] = type;
            this.eventTimes[this.position] = currentTimeMillis;
            this.position = next;
        }
    }
    
    public Object elementAt(final int index) {
        if (index >= 0 && index < this.count) {
            return this.entries[index];
        }
        throw new ArrayIndexOutOfBoundsException(new StringBuffer().append("PL vector:  requested ").append(index)
                .append("").append(this.count).toString());
    }
    
    public Object nextElement() {
        if (hasMoreElements()) {
            return this.entries[this.position++];
        }
        throw new NoSuchElementException("PL vector: nextElement()");
    }
    
    public void drawAt(final AudioManager target, final int x, final int y) {
        if (this.playing) {
            AudioManager.cacheEntries[this.currentIndex].drawFrame(target.sprite(), this.depth, this.position, x, y, this.count);
        }
    }
    
    public static void stopIfSinglePlayer() {
        if (AudioManager.players.length == 1) {
            prepareSlot(0);
        }
    }
    
    public final void pause() {
        if (this.enabled) {
            this.elapsedMs = getElapsed();
            this.enabled = false;
        }
    }
    
    // Plays a sound unless it was last started in this same millisecond
    public static void playSoundThrottled(final int sound, final boolean loop) {
        final long currentTimeMillis = System.currentTimeMillis();
        if (AudioManager.lastPlayTimes[sound] + 0 < currentTimeMillis) {
            AudioManager.lastPlayTimes[sound] = currentTimeMillis;
            playSound(sound, loop, false, (byte) 1, false, AudioManager.soundVolume);
        }
    }
    
    public synchronized void playerUpdate(final Player player, final String event, final Object data) {
        if (AudioManager.currentSound >= 0 && event.equals("endOfMedia")) {
            final int slot = slotOf(AudioManager.currentSound);
            if (player == AudioManager.players[slot] && !AudioManager.loopFlags[AudioManager.currentSound]) {
                stopSlot(AudioManager.currentSound, true);
            }
        }
    }
    
    public boolean isKeyActive(final long mask) {
        if ((this.activeMask & mask) == 0L) {
            return false;
        }
        return true;
    }
    
    public boolean hasMoreElements() {
        if (this.position >= this.count) {
            return false;
        }
        return true;
    }
    
    private boolean isSimpleMode() {
        if (this.count != 0 && this.count != 1) {
            return false;
        }
        return true;
    }
    
    private static void clearCurrentSlot(final int slot) {
        if (AudioManager.currentSound == slot) {
            AudioManager.requestedSound = -1;
            AudioManager.currentSound = -1;
        }
    }
    
    public void updateMenu(final int source, final int key) {
        if (this.menu != null) {
            this.menu.update(key);
        }
    }
    
    public void forwardCode(final int key) {
        if (this.menu != null) {
            this.menu.update(key);
        }
    }
    
    // Indices past the system fonts refer to bitmap fonts
    public void setFont(final int font) {
        AudioManager.currentFont = font;
        if ((AudioManager.fontIndex = font - AudioManager.fonts.length) < 0) {
            this.graphics.setFont(AudioManager.fonts[font]);
        }
    }
    
    public static void releaseSceneImages(final int code, final int state) {
        if (code >= 0) {
            evictImage(resolveScene(code), state, 0);
        }
    }
    
    public static void loadFontImage(final int font, final int paletteKey) {
        final int offset = font - AudioManager.fonts.length;
        if (offset >= 0) {
            final short code = AudioManager.boundsData[AudioManager.fontPairs[offset * 2] * 8 + 0];
            getImage(resolveScene(code), code, paletteKey);
        }
    }
    
    private static int fontSpacing(final int font) {
        if (font - AudioManager.fonts.length >= 0) {
            return AudioManager.boundsData[AudioManager.fontPairs[(font - AudioManager.fonts.length) * 2] * 8 + 3];
        }
        return 0;
    }
    
    public static int fontHeight(final int font) {
        if (font >= AudioManager.fonts.length) {
            final int base = AudioManager.fontPairs[(font - AudioManager.fonts.length) * 2] * 8;
            return AudioManager.boundsData[base + 4] + AudioManager.boundsData[base + 2];
        }
        return AudioManager.fonts[font].getHeight() + AudioManager.fontYOffsets[font];
    }
    
    public static int charWidth(final int font, final char c) {
        if (font >= AudioManager.fonts.length) {
            final int offset = (font - AudioManager.fonts.length) * 2;
            final short[] glyphs = AudioManager.fontFrames[AudioManager.fontPairs[offset]];
            final int glyph = findGlyph(glyphs, c);
            if (glyph >= 0) {
                return glyphs[glyph + 2];
            }
            return AudioManager.boundsData[AudioManager.fontPairs[offset] * 8 + 5];
        }
        return AudioManager.fonts[font].charWidth(c);
    }
    
    private static int alignY(final int y, final int anchor, final int font) {
        if ((anchor & 0x40) == 64) {
            if (font < AudioManager.fonts.length) {
                return y - AudioManager.fontBaselines[font];
            }
            return y - AudioManager.boundsData[AudioManager.fontPairs[(font - AudioManager.fonts.length) * 2] * 8 + 7];
        }
        return alignVertical(y, fontHeight(font), anchor);
    }
    
    private static int alignVertical(final int y, final int height, final int anchor) {
        if ((anchor & 0x20) != 32) {
            if ((anchor & 2) != 2 && (anchor & 0x40) != 64) {
                return y;
            }
            return y - height / 2;
        }
        return y - height;
    }
    
    private static int alignHorizontal(final int x, final int width, final int anchor) {
        if ((anchor & 8) != 8) {
            if ((anchor & 1) == 1) {
                return x - width / 2;
            }
            return x;
        }
        return x - width;
    }
    
    private static void playRange(final int[] range, final int paletteKey) {
        for (int i = 0; i < range[1]; i++) {
            preloadScene(range[0] + i, paletteKey);
        }
    }
    
    private static void releaseRange(final int[] range) {
        for (int i = 0; i < range[1]; i++) {
            unloadScene(range[0] + i);
        }
        System.gc();
    }
    
    public static void closeAllPlayers() {
        for (int i = 0; i < AudioManager.soundCount; i++) {
            closePlayer(i);
        }
    }
    
    public static void stopAllPlayers() {
        for (int i = 0; i < AudioManager.soundCount; i++) {
            stopSlot(i, true);
        }
    }
    
    public static void resetAllSlots() {
        for (int i = 0; i < AudioManager.cacheSlots.length; i++) {
            evictImage(i, -2, 0);
        }
    }
    
    private static int resolveFrame(int code) {
        if (code >= AudioManager.spriteBase) {
            code = AudioManager.pageOffsets[(code - AudioManager.spriteBase << 1) + 1];
            if (code >= AudioManager.frameBase) {
                return AudioManager.levels[(code - AudioManager.frameBase) * 9 + 0];
            }
        } else if (code >= AudioManager.frameBase) {
            return AudioManager.levels[(code - AudioManager.frameBase) * 9 + 0];
        }
        return code;
    }
    
    public static int sceneWidth(final int code) {
        final short scene = AudioManager.sceneIndex[code];
        if (scene < AudioManager.spriteBase) {
            if (scene >= AudioManager.frameBase) {
                return AudioManager.levels[(scene - AudioManager.frameBase) * 9 + 7];
            }
            return AudioManager.frameData[scene << 1];
        }
        return AudioManager.extraFrames[(scene - AudioManager.spriteBase) * 6 + 2];
    }
    
    public static int sceneHeight(final int code) {
        final short scene = AudioManager.sceneIndex[code];
        if (scene >= AudioManager.spriteBase) {
            return AudioManager.extraFrames[(scene - AudioManager.spriteBase) * 6 + 3];
        }
        if (scene >= AudioManager.frameBase) {
            return AudioManager.levels[(scene - AudioManager.frameBase) * 9 + 8];
        }
        return AudioManager.frameData[scene * 2 + 1];
    }
    
    public static void setLabelKeys(final int sceneKey, final int textKey, final boolean iconKeys) {
        if ((AudioManager.softKey1 != sceneKey || AudioManager.softKey2 != textKey || AudioManager.iconSoftKeys) && !iconKeys) {
            if (sceneKey >= 0) {
                AudioManager.softKeyText1 = GameCore.getString(sceneKey);
            }
            if (textKey >= 0) {
                AudioManager.softKeyText2 = GameCore.getString(textKey);
            }
        }
        AudioManager.iconSoftKeys = iconKeys;
        AudioManager.softKey1 = sceneKey;
        AudioManager.softKey2 = textKey;
    }
    
    private void updateAudioSwitch() {
        final boolean selected = this.menu.getItem(this.cursor).hasPrevPage();
        final boolean wasVisible = AudioManager.activeResources.soundEnabled;
        final boolean wasEnabled = AudioManager.activeResources.musicEnabled;
        switch (this.menu.getItem(this.cursor).id) {
            case -6:
                AudioManager.activeResources.setMusicEnabled(selected);
                if (!wasEnabled && selected) {
                    if (!wasVisible) {
                        AudioManager.activeResources.soundEnabled = true;
                    }
                    AudioManager.activeResources.playSound(0);
                    if (!wasVisible) {
                        AudioManager.activeResources.soundEnabled = false;
                    }
                }
                break;
            default:
                break;
        }
    }
    
    public void renderFrame(final AudioManager target) {
        if (AudioManager.hasFocus) {
            if (!this.enabled) {
                if (!tryDrawOverlay(target)) {
                    paintFrame(target);
                }
                this.enabled = true;
            }
            return;
        }
        paintFrame(target);
    }
    
    public void pauseApp() {
        if (tryDrawOverlay((AudioManager) null)) {
            this.hasSaveData = false;
            stopAllPlayers();
            AudioManager.hasFocus = true;
        }
        this.enabled = false;
        if (AudioManager.listener != null) {
            AudioManager.listener.onHide();
        }
        if (Framework.demoTimed) {
            Framework.startTime = System.currentTimeMillis();
        }
    }
    
    public void resumeApp() {
        if (!tryDrawOverlay((AudioManager) null)) {
            this.playing = true;
            updateTimer();
            return;
        }
        this.hasSaveData = true;
    }
    
    public void enterStartState() {
        this.currentIndex = 0;
        if (Framework.expired) {
            enterDepth(6);
            return;
        }
        enterDepth(0);
    }
    
    public void onEnter() {
        this.cursor = 0;
        this.currentIndex = 0;
        this.depth = 0;
        setupLabels();
        switch (this.count) {
            case 0:
                this.position = AudioManager.altTables.length + 5;
                break;
            case 1:
                this.position = AudioManager.frameRegions.length + 8;
                if (0 == 0) {
                    this.position += AudioManager.columnTable.length;
                }
                break;
            case 2:
            case 3:
                this.position = AudioManager.columnTable.length + AudioManager.entryTables.length + 21 + AudioManager.animTable.length;
                break;
            default:
                break;
        }
        resetAllSlots();
    }
    
    // Drops queued events older than the configured lifetime
    private void expireEvents() {
        if (this.count != Integer.MAX_VALUE) {
            while (this.readIndex != this.position && this.eventTimes[this.readIndex] + this.count <= System.currentTimeMillis()) {
                applyFlags(false);
            }
        }
    }
    
    private void setupLabels() {
        if (isSimpleMode()) {
            setLabels(-1, -1);
            return;
        }
        if (this.count != 2) {
            setLabels(-1, -1);
            return;
        }
        setLabels(21, -1);
    }
    
    public void onCommand(final int command) {
        switch (command) {
            case -22:
            case 0:
                if (!isSimpleMode() && this.count == 2) {
                    AudioManager.currentAnimation.cancelStart();
                    GameCore.visible = false;
                    this.count = 3;
                    onEnter();
                }
                break;
            default:
                break;
        }
    }
    
    public void keyPressed(final int key) {
        if (!tryDrawOverlay((AudioManager) null) || !AudioManager.hasFocus) {
            queueEvent(key, (byte) 1);
        }
    }
    
    public void keyReleased(final int key) {
        if (tryDrawOverlay((AudioManager) null) && AudioManager.hasFocus) {
            if (1 != 0 && this.hasSaveData) {
                AudioManager.hasFocus = false;
                this.playing = true;
                updateTimer();
            }
            return;
        }
        queueEvent(key, (byte) 2);
    }
    
    public void advanceFrames(final int frames) {
        if (this.playing) {
            final int frameCount = AudioManager.cacheEntries[this.currentIndex].getAnimationDuration(this.depth);
            if (this.enabled) {
                this.position = (this.position + frames) % frameCount;
                return;
            }
            this.position += frames;
            if (this.position >= frameCount) {
                if (this.cursor <= 0) {
                    this.playing = false;
                    return;
                }
                this.cursor--;
                this.position %= frameCount;
            }
        }
    }
    
    // Records a point into the current trail's ring buffer
    public void recordTrail(final int x, final int y, final boolean active) {
        if (active) {
            if (!this.hasSaveData) {
                if (++this.currentIndex >= AudioManager.trailCount) {
                    this.currentIndex = 0;
                }
                this.trails[this.currentIndex].resetCursor();
                this.hasSaveData = true;
            }
            final AudioManager trail = this.trails[this.currentIndex];
            trail.entryIds[trail.cursor] = x;
            trail.eventArgs[trail.cursor] = y;
            if (++trail.cursor >= AudioManager.trailLength) {
                trail.cursor = 0;
            }
            if (trail.cursor == trail.depth && ++trail.depth >= AudioManager.trailLength) {
                trail.depth = 0;
                return;
            }
        } else {
            this.hasSaveData = false;
        }
    }
    
    public void drawTrails(final AudioManager target, final int originX, final int originY) {
        for (int t = 0; t < AudioManager.trailCount; t++) {
            int x = -1;
            final AudioManager trail = this.trails[t];
            final int head = trail.depth;
            int y = -1;
            target.cursor = 0;
            int index = trail.depth;
            while (true) {
                final int prevX = x;
                final int prevY = y;
                if (index == trail.cursor) {
                    break;
                }
                x = (trail.entryIds[index] >> 10) - (originX >> 10);
                y = (trail.eventArgs[index] >> 10) - (originY >> 10);
                if (index != trail.depth) {
                    target.drawLine(prevX, prevY, x, y);
                }
                index++;
                if (index >= AudioManager.trailLength) {
                    index = 0;
                }
            }
        }
    }
    
    public void addElement(final Object element) {
        if (this.count == this.depth) {
            int capacity;
            if (this.depth < 16) {
                capacity = 16;
            } else {
                capacity = this.depth + (this.depth >> 1);
            }
            final Object[] grown = new Object[capacity];
            System.arraycopy(this.entries, 0, grown, 0, this.count);
            this.entries = grown;
            this.depth = capacity;
        }
        this.entries[this.count++] = element;
    }
    
    // Runs one frame and returns the delay before the next one
    public int tick(int time) {
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - AudioManager.lastTickTime - AudioManager.frameAccum > AudioManager.frameDelayMs) {
            AudioManager.frameSkip = true;
        }
        AudioManager.lastTickTime = currentTimeMillis;
        AudioManager.frameAccum = 0L;
        final boolean skipped = AudioManager.frameSkip;
        AudioManager.frameSkip = false;
        AudioManager.frameAccum = 0L;
        if (skipped && !AudioManager.isScreenListener) {
            pauseApp();
            resumeApp();
        }
        if (!AudioManager.hasFocus) {
            if (!this.playing) {
                expireEvents();
                int remaining = this.step;
                while (true) {
                    final int left = remaining;
                    if (this.readIndex == this.position) {
                        break;
                    }
                    remaining = left - 1;
                    if (left <= 0) {
                        break;
                    }
                    applyFlags(true);
                }
                this.activeMask = this.flagState | this.activeFlagsA;
                this.activeFlagsA = 0L;
            } else {
                this.position = 0;
                this.readIndex = 0;
                this.activeFlagsA = 0L;
                this.flagState = 0L;
                this.activeMask = 0L;
                this.playing = false;
            }
            AudioManager.clockMs = time;
            AudioManager.frameDelta = time - AudioManager.lastClockMs;
            AudioManager.lastClockMs = time;
            if (AudioManager.frameDelta > 200) {
                AudioManager.clockMs = time - AudioManager.frameDelta + 200;
                AudioManager.frameDelta = 200;
                time = AudioManager.clockMs;
            }
            this.elapsedMs += AudioManager.frameDelta;
            if (this.elapsedMs <= 1000) {
                this.depth++;
            } else {
                this.depth++;
                this.depth = 0;
                this.elapsedMs -= 1000;
            }
            if (AudioManager.listener != AudioManager.activeListener) {
                if (AudioManager.listener != null) {
                    AudioManager.listener.onLeave();
                    AudioManager.activeResources.reset();
                }
                AudioManager.listener = AudioManager.activeListener;
                this.playing = true;
                if (AudioManager.listener != null) {
                    AudioManager.listener.onEnter();
                    return 0;
                }
            }
            if (AudioManager.listener != null) {
                AudioManager.listener.update(time, AudioManager.frameDelta);
            }
            return 40;
        }
        return 100;
    }

/*
 * Combines several jobs in one class: a drawing context that wraps an LCDUI Graphics and keeps pen
 * state in public fields (fillColor, strokeColor, drawMode, step); a key-event queue that turns
 * key codes into bit masks and passes presses and releases on to the static listener; an image
 * cache; and MIDP audio playback with one Player per slot. initialize must run first, because it
 * loads the sound data, creates the engine, screen and alert objects, checks the key tables and
 * reads volume settings. The constructors build instances that serve as the context passed as gc,
 * as progress screens or as framed panels.
 */

    private static final String[] mimeTypes;

    /**
     * Filled by initialize from seven resources. The resource ids do not run in the same order as
     * the indices.
     */
    public static final byte[][] soundData;

    /**
     * Parallel to keyCodeTable. initialize throws if both arrays exist and their lengths differ.
     */
    public static final long[] keyMaskTable;

    public static final int[] keyCodeTable;

    private static boolean[] loopFlags;

    private static byte[] soundGroups;

    /**
     * Maps a sound index to the player slot that plays it, so several sounds can share one Player.
     */
    private static short[] playerSlots;

    private static String softKeyText2;

    private static short[] mimeIndex;

    /**
     * One head entry per bucket. Slot 4 of the head points to the first cached entry in that
     * bucket.
     */
    private static Object[] cacheSlots;

    private static String softKeyText1;

    /**
     * Sentinel header of the usage list. Entries inserted just after it are the most recently
     * used.
     */
    private static Object[] cache;

    private static int[] soundResourceIds;

    private static long frameStartTime;

    private static boolean iconSoftKeys;

    private static int soundVolume;

    private static int soundLevel;

    /**
     * Replaced by the LongframeThreshold property, clamped to 100..5000.
     */
    private static long frameDelayMs = 600;

    private static int musicLevel;

    private static int softKey1;

    private static int musicVolume;

    private static int softKey2;

    /**
     * Sound whose player was last started. playSound stops it before starting another.
     */
    private static int currentSound;

    /**
     * Last sound passed to playSound, recorded even when playback was skipped.
     */
    private static int requestedSound;

    public static AudioManager mainScreen;

    public static GameScreen currentScreen;

    public static boolean loaded;

    public static int lineHeight;

    /**
     * Bits of pressed keys set by applyFlags. When run is true, a release does not clear them.
     */
    private long activeFlagsA;

    private long[] eventTimes;

    private long[] keyMasks;

    /**
     * Per queue entry: 1 means press, 2 means release. Other values only advance the index.
     */
    private byte[] eventTypes;

    public int step;

    public int offset;

    public int strokeColor;

    public int drawMode;

    public int width;

    public int fillColor;

    /**
     * Consumes the queued event at index readIndex. It ORs the masks of every keyCodeTable entry
     * equal to the event's code, so duplicate codes combine. A press then sets those bits in
     * flagState, and a release clears them. Finally it advances the index with
     * GameCore.nextRingIndex.
     */
    private void applyFlags(boolean run) {
        int id = entryIds[readIndex];
        byte mode = eventTypes[readIndex];
        long mask = 0L;
        // With no code table, mask stays 0, so only the listener forwarding has any effect.
        if (eventArgs != null) {
            for (int i = 0; i < eventArgs.length; i++) {
                if (id == eventArgs[i]) {
                    mask |= keyMasks[i];
                }
            }

        }
        switch (mode) {
            case 1:
                flagState |= mask;
                if (run) {
                    activeFlagsA |= mask;
                    // soft keys are only forwarded while they carry a label
                    if (id != 0
                            && listener != null
                            && (id != -22 || softKey1 >= 0)
                            && (id != -21 || softKey2 >= 0)) {
                        listener.keyPressed(id);
                    }
                }
                break;
            case 2:
                // XOR with -1 is the bitwise complement, so only the released key's bits are
                // cleared.
                flagState &= mask ^ -1L;
                if (run) {
                    if (id != 0 && listener != null) {
                        listener.keyReleased(id);
                    }
                } else {
                    // Without run, the release also removes the bits from activeFlagsA. With run
                    // they stay set there.
                    activeFlagsA &= mask ^ 0xffffffffffffffffL;
                }
                break;
        }
        readIndex = GameCore.nextRingIndex(readIndex);
    }

    /**
     * Clears the screen, then draws a progress bar whose fill is progress/width of the inner bar.
     * Example on 240x320: barY=160, barHeight=20, barX=60, barWidth=120, and the fill is
     * progress*116/width pixels wide. width must be nonzero because it is an integer divisor.
     */
    public void paint(AudioManager gc) {
        gc.drawMode = 1;
        gc.fillColor = 0;
        gc.drawBox(0, 0, GameCore.getScreenWidth(), GameCore.getScreenHeight());
        int progress;
        // count selects which fields add up to the progress value: 0 uses strokeColor+step, 1 adds
        // offset as well, and any other value uses offset+strokeColor.
        switch (count) {
            case 0:
                progress = strokeColor + step;
                break;
            case 1:
                progress = offset + strokeColor + step;
                break;
            default:
                progress = offset + strokeColor;
                break;
        }
        int screenWidth = GameCore.getScreenWidth();
        int barY = GameCore.getScreenHeight() >> 1;
        int barHeight = barY >> 3;
        int barX = screenWidth >> 2;
        int barWidth = screenWidth - barX - barX;
        gc.strokeColor = 7631491;
        gc.drawMode = 2;
        gc.drawBox(barX, barY, barWidth, barHeight);
        gc.drawMode = 1;
        gc.fillRect(barX + 2, barY + 2, progress * (barWidth - 2 - 2) / width, barHeight - 2 - 2);
    }

    public boolean tryDrawOverlay(AudioManager gc) {

        // Returns true when the active listener is not currentScreen or that screen is not
        // playing. The overlay is drawn only when gc is given, so a null gc just queries the
        // state.
        boolean needFade = listener != currentScreen
                || currentScreen == null
                || !currentScreen.isPlaying();

        if (needFade && gc != null) {
            gc.setClip(0, 0, GameCore.getScreenWidth(), GameCore.getScreenHeight());
            gc.fillColor = 4194431;
            gc.drawMode = 1;
            gc.drawBox(0, 0, GameCore.getScreenWidth(), GameCore.getScreenHeight());
            gc.setFont(3);
            gc.drawString(GameCore.getString(239), GameCore.getScreenWidth() >> 1, GameCore.getScreenHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
        }

        return needFade;
    }

    /**
     * Lets the listener paint first, with gc.width reset to 0, and then draws both soft-key labels
     * in font 4 on top. softKey1 sits on the right and softKey2 on the left, and
     * Framework.softkeyReversed mirrors both. With Framework.altSoftKeyLabels the labels come from
     * strings 53 and 286 instead of softKeyText1/2.
     */
    public void paintFrame(AudioManager gc) {
        gc.width = 0;
        if (listener != null) {
            listener.paint(gc);
        }
        gc.setFont(4);
        gc.step = -1;
        if (Framework.altSoftKeyLabels) {
            int anchor;
            if (!Framework.softkeyReversed) {
                anchor = Graphics.RIGHT | Graphics.BOTTOM;
            } else {
                anchor = Graphics.LEFT | Graphics.BOTTOM;
            }
            drawSoftKey(gc, softKey1, GameCore.getString(53), anchor);
            int anchor2;
            if (!Framework.softkeyReversed) {
                anchor2 = Graphics.LEFT | Graphics.BOTTOM;
            } else {
                anchor2 = Graphics.RIGHT | Graphics.BOTTOM;
            }
            drawSoftKey(gc, softKey2, GameCore.getString(286), anchor2);
        } else {
            int anchor;
            if (Framework.softkeyReversed) {
                anchor = Graphics.LEFT | Graphics.BOTTOM;
            } else {
                anchor = Graphics.RIGHT | Graphics.BOTTOM;
            }
            drawSoftKey(gc, softKey1, softKeyText1, anchor);
            int anchor2;
            if (!Framework.softkeyReversed) {
                anchor2 = Graphics.LEFT | Graphics.BOTTOM;
            } else {
                anchor2 = Graphics.RIGHT | Graphics.BOTTOM;
            }
            drawSoftKey(gc, softKey2, softKeyText2, anchor2);
        }
        // Leaves gc.step at -1 whatever the listener or the labels set.
        gc.step = -1;
    }

    /**
     * Uses this panel's fillColor, drawMode, width and count as the frame's x, y, w and h. The
     * GameScreen constructor sets them to 12, 80, 216, 160.
     */
    public void drawContent(AudioManager gc) {
        drawFrame(gc, fillColor, drawMode, width, count);
        try {
            if (Framework.expired) {
                gc.setFont(4);
                gc.drawString(message, GameCore.getScreenWidth() >> 1, drawMode + 5, Graphics.HCENTER | Graphics.TOP);

                gc.drawString(GameCore.getString(284), GameCore.getScreenWidth() >> 1, drawMode + 5 + lineHeight, Graphics.HCENTER | Graphics.TOP);
            }

            if (menu != null) {
                menu.paint(gc.sprite());
            }

        } catch (Exception err) {
            // Any exception while drawing replaces message with the exception text, which is then
            // drawn at y=drawMode.
            message = err.toString();
            gc.drawString(message, GameCore.getScreenWidth() >> 1, drawMode, Graphics.HCENTER | Graphics.TOP);
        }

    }

    public void drawMessage(AudioManager gc) {
        gc.setFont(5);
        gc.drawString(message, 0, drawMode, Graphics.LEFT | Graphics.BOTTOM);
        // Unlike drawContent, no null check here: menu must be set.
        menu.paint(gc.sprite());
    }

    public void copyEntries(Object[] dest) {
        // Copies the first count entries. dest must hold at least count elements.
        System.arraycopy(entries, 0, dest, 0, count);
    }

    public void onHide() {

    }

    public void stopMenuScroll(int arg) {
        menu.stopScroll(arg);
    }

    private AudioManager(boolean unusedFirst, boolean unusedSecond, boolean unusedThird, boolean unusedFourth) {
        // Registers this object as the PlayerListener that playSound attaches to players and
        // closePlayer and stopSlot detach.
        instance = this;
    }

    public static int textWidth(int font, String s) {
        return substringWidth(font, s, 0, s.length());
    }

    // entries form a doubly linked list through slots 0 (previous) and 1 (next)
    private static void insertCacheEntry(Object[] slot) {
        Object[] header = cache;
        Object[] first = (Object[]) header[1];
        slot[1] = first;
        first[0] = slot;
        header[1] = slot;
        slot[0] = header;
    }

    private static void removeCacheEntry(Object[] slot) {
        Object[] prev = (Object[]) slot[0];
        Object[] next = (Object[]) slot[1];
        prev[1] = next;
        next[0] = prev;
    }

    public static void playMusic(int channel, boolean loop) {
        playSound(channel, loop, false, (byte) 2, false, musicVolume);
    }

    public static void setListener(GameListener newListener) {
        activeListener = newListener;
        isScreenListener = newListener instanceof AudioManager;
    }

    public void onLeave() {
        GameCore.visible = false;
    }

    public void disable() {
        enabled = false;
    }

    public void stop() {
        playing = false;
    }

    public AudioManager(boolean unusedFirst, boolean unusedSecond) {
        this(false);
    }

    public AudioManager(boolean unusedFirst, boolean unusedSecond, boolean unusedThird, boolean unusedFourth, boolean unusedFifth, boolean unusedSixth) {
        // Event arrays sized by trailLength, which must be set before this constructor runs.
        entryIds = new int[trailLength];
        eventArgs = new int[trailLength];
        resetCursor();
    }

    public AudioManager(boolean unusedFirst, boolean unusedSecond, boolean unusedThird) {
        entryIds = new int[2];
        width = -1;
        step = -1;
    }

    public AudioManager(int count, boolean unusedFirst, boolean unusedSecond) {
        this.count = -1;
        // width 1 keeps paint's divisor nonzero.
        width = 1;
        this.count = count;
    }

    public AudioManager(boolean unused) {
        // Event queue of 64 entries. Key code, type and time are stored in parallel at the same
        // index.
        count = Integer.MAX_VALUE;
        step = 1;
        entryIds = new int[64];
        eventTypes = new byte[64];
        eventTimes = new long[64];
    }

    private AudioManager(GameScreen screen) {
        this.game = screen;
        // Frame geometry that drawContent passes to drawFrame as x, y, w and h.
        fillColor = 12;
        drawMode = 80;
        width = 216;
        count = 160;
        message = "";
    }

    Sprite sprite() {
        Sprite sprite = new Sprite(false);
        sprite.setGraphics(this.graphics);
        return sprite;
    }

    public void setGraphics(Graphics graphics) {
        // Resets pen state to stroke 0, fill 0, drawMode 2 and step -1. Must run before setClip or
        // any drawing, because those go through graphics.
        this.graphics = graphics;
        strokeColor = 0;
        fillColor = 0;
        drawMode = 2;
        step = -1;
    }

    /**
     * Fills a rounded rectangle in mode 1, then draws three outlines, each inset one more pixel.
     * For (12,80,216,160) the outlines are 216x160 at 12,80, 214x158 at 13,81 and 212x156 at
     * 14,82. gc is left in drawMode 2 with the last stroke color.
     */
    public static void drawFrame(AudioManager gc, int x, int y, int w, int h) {
        gc.drawMode = 1;
        gc.fillColor = 7631491;
        gc.drawRoundBox(x, y, w, h, 4, 4);
        gc.drawMode = 2;
        gc.strokeColor = 0;
        gc.drawRoundBox(x, y, w, h, 4, 4);
        gc.strokeColor = 16776045;
        gc.drawRoundBox(x + 1, y + 1, w - 2, h - 2, 4, 4);
        gc.strokeColor = 16645629;
        gc.drawRoundBox(x + 2, y + 2, w - 4, h - 4, 4, 4);
    }

    public void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    private static void drawSoftKey(AudioManager gc, int key, String text, int anchor) {
        // A negative key index hides the label entirely.
        if (key >= 0) {
            int x;
            if (!iconSoftKeys) {
                x = 4;
            } else {
                x = 0;
            }
            boolean left = anchor == (Graphics.LEFT | Graphics.BOTTOM);
            if (!left) {
                // Right-anchored labels keep the same margin from the right edge. On a 240-wide
                // screen, text goes at x=236 and an icon at x=240.
                x = GameCore.getScreenWidth() - x;
            }
            int horizontal;
            if (!left) {
                horizontal = Graphics.RIGHT;
            } else {
                horizontal = Graphics.LEFT;
            }
            int drawAnchor = horizontal | Graphics.BOTTOM;
            if (!iconSoftKeys) {
                gc.drawString(text, x, GameCore.getScreenHeight(), drawAnchor);
                return;
            }
            gc.drawSprite(key, x, GameCore.getScreenHeight(), drawAnchor);
        }
    }

    private void drawTextRun(String s, int start, int length, int x, int y, int anchor) {
        int advance = 0;
        if ((anchor & Graphics.LEFT) != Graphics.LEFT) {
            // For centred or right anchors, the left edge is computed from the full run width so
            // that characters can be drawn left to right.
            x = alignHorizontal(x, substringWidth(currentFont, s, start, length), anchor);
        }
        int end = length + start;
        for (; start < end; start++) {
            advance += drawGlyph(s.charAt(start), x + advance, y);
        }
    }

    /**
     * Indices below fonts.length use a native Font. Higher indices sum charWidth plus spacing per
     * character and drop the final spacing. Example: three glyphs of width 5 with spacing 1 give
     * 18-1=17. An empty range yields -spacing.
     */
    private static int substringWidth(int font, String s, int start, int length) {
        if (font >= fonts.length) {
            int total = 0;
            int spacing = fontSpacing(font);
            for (int i = start; i < start + length; i++) {
                total += charWidth(font, s.charAt(i)) + spacing;
            }
            return total - spacing;
        }
        return fonts[font].substringWidth(s, start, length);
    }

    // returns the index at which the line starting at start has to be broken
    public static int findLineBreak(String s, int start, int font, int maxWidth) {
        boolean afterAt = false;
        boolean breakAfterWord = false;
        GameCore.startTimer();
        int length = s.length();
        boolean anyBreak = GameCore.isCharWrap();
        boolean inBreak = false;
        boolean hadWord = false;
        int spacing;
        if (font >= fonts.length) {
            spacing = fontSpacing(font);
        } else {
            spacing = 0;
        }
        int breakPos = start;
        int wordStart = start;
        // Starting at -spacing makes n characters cost their widths plus (n-1) spacings, as
        // substringWidth computes.
        int lineWidth = -spacing;
        int result;
        while (true) {
            if (start != length) {
                char ch = s.charAt(start);
                if (ch != '\r' && ch != '\n') {
                    lineWidth += charWidth(font, ch) + spacing;
                    boolean space = (ch & 0xffff) <= 32;
                    if (space || anyBreak || afterAt) {
                        if (hadWord) {
                            breakAfterWord = true;
                        }
                        // Within a run of break characters after a word, breakPos stays on the
                        // first one, so the returned line excludes the trailing spaces.
                        if (!inBreak || !breakAfterWord) {
                            breakPos = start;
                        }
                        inBreak = true;
                    }
                    if (!space) {
                        int nextWordStart;
                        if (inBreak) {
                            nextWordStart = start;
                        } else {
                            nextWordStart = wordStart;
                        }
                        wordStart = nextWordStart;
                        int nextBreakPos;
                        // Until a word has ended at a break point, breakPos follows each
                        // character, so an over-long first word breaks at the overflowing
                        // character.
                        if (breakAfterWord) {
                            nextBreakPos = breakPos;
                        } else {
                            nextBreakPos = start;
                        }
                        breakPos = nextBreakPos;
                        if (lineWidth > maxWidth) {
                            if (!breakAfterWord) {
                                result = start;
                                break;
                            }
                            result = wordStart;
                            break;
                        }
                        hadWord = true;
                        inBreak = false;
                    }
                    afterAt = ch == '@';
                    start++;
                    continue;
                }
                // A line feed or carriage return ends the line there, or at the start of the
                // spaces before it. Example: "ab \n" returns 2.
                if (!inBreak) {
                    return start;
                }
                return breakPos;
            }
            result = start;
            break;
        }
        // An overflow result never equals length, so it is always replaced by breakPos. At the end
        // of the text, trailing spaces are trimmed the same way.
        if (result != length || inBreak) {
            result = breakPos;
        }
        GameCore.stopTimer();
        return result;
    }

    // binary search in a table of (char, value, value) triples
    private static int findGlyph(short[] table, char ch) {
        int high = table.length / 3 - 1;
        int mid = high >> 1;
        int low = 0;
        int pos;
        for (pos = mid * 3; low < high && table[pos] != ch; pos = mid * 3) {
            if (table[pos] > ch) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
            mid = low + high >> 1;
        }
        if (pos >= 0 && pos < table.length && table[pos] == ch) {
            return pos;
        }
        return -1;
    }

    private static int slotOf(int sound) {
        if (sound >= 0) {
            return playerSlots[sound];
        }
        return -1;
    }

    private static synchronized boolean isSlotPlaying(int sound) {
        if (sound >= 0) {
            int slot = slotOf(sound);
            // A looping sound counts as playing even when its player is not in STARTED, as long as
            // it was the last request.
            return players[slot] != null
                    && requestedSound == sound
                    && (loopFlags[sound] || players[slot].getState() == Player.STARTED);
        }

        return false;
    }

    public void updateTimer() {
        if (activeResources != null) {
            activeResources.replayMusic();
        }
        if (Framework.demoTimed) {
            // Adds the time since Framework.startTime to the elapsed total, truncated to int.
            Framework.elapsedTime = (int) (Framework.elapsedTime + (System.currentTimeMillis() - Framework.startTime));
        }

    }

    public void initialize() {
        step = Integer.MAX_VALUE;
        mainScreen = this;
        count = 3000;
        expireEvents();
        lineHeight = fontHeight(4);
        soundData[0] = GameCore.loadResourceBytes(11);
        soundData[1] = GameCore.loadResourceBytes(13);
        soundData[2] = GameCore.loadResourceBytes(12);
        soundData[3] = GameCore.loadResourceBytes(10);
        soundData[4] = GameCore.loadResourceBytes(14);
        soundData[5] = GameCore.loadResourceBytes(16);
        soundData[6] = GameCore.loadResourceBytes(15);
        loaded = false;
        Car.initTables();
        // Keeps a copy of soundData[1] as loaded, taken before any other setup runs.
        paletteCopy = new byte[soundData[1].length];
        System.arraycopy(
                soundData[1], 0, paletteCopy, 0, paletteCopy.length);
        GameCore.initTables();
        if (0 == 0) {
            GameCore.saveState();
        }
        currentAnimation = new GameCore(false, false);
        currentScreen = new GameScreen();
        activeResources = new AlertPanel();
        int[] codes = keyCodeTable;
        long[] masks = keyMaskTable;
        // The check runs only when both tables exist. eventArgs and keyMasks must be parallel for
        // applyFlags.
        if (codes != null && masks != null && codes.length != masks.length) {
            throw new IllegalArgumentException("Keys and values number mismatch");
        }
        eventArgs = codes;
        keyMasks = masks;
        // Both soft keys start hidden, which also blocks forwarding of codes -21 and -22.
        softKey2 = -1;
        softKey1 = -1;
        String property = GameCore.getAppProperty("MusicVolume");
        if (property != null) {
            // Clamped to 30..100, so 20 becomes 30 and 150 becomes 100. Without the property the
            // volume stays 0, and playSound then skips setting the level.
            musicVolume = Math.min(100, Math.max(30, GameCore.parseIntOr(property, 60)));
        }
        property = GameCore.getAppProperty("SoundVolume");
        if (property != null) {
            soundVolume = Math.min(100, Math.max(30, GameCore.parseIntOr(property, 60)));
        }
        property = GameCore.getAppProperty("LongframeThreshold");
        if (property != null) {
            frameDelayMs = Math.min(5000, Math.max(100, GameCore.parseIntOr(property, 600)));
        }
        setListener(new AudioManager(0, false, false));
    }

    // cache entry: 0/1 usage list links, 2 image, 3 key, 4/5 bucket list links
    private static Object[] findCacheEntry(int bucket, int key) {
        Object[] entry = (Object[]) cacheSlots[bucket];
        if (entry[4] != null) {
            while (entry != null) {
                Object entryKey = entry[3];
                if (entryKey != null && (((Integer) entryKey).intValue() == key || key == -2)) {
                    return entry;
                }
                Object next = entry[4];
                if (next != null) {
                    entry = (Object[]) next;
                    continue;
                }
                entry = null;
            }
        }
        return null;
    }

    private static void evictImage(int bucket, int key, int flags) {
        GameCore.startTimer();
        // Only flags 0 evicts. With key -2 it keeps removing entries until the bucket is empty.
        if (flags == 0) {
            do {
                Object[] entry = findCacheEntry(bucket, key);
                if (entry == null) {
                    return;
                }
                Object[] next;
                if (entry[4] != null) {
                    next = (Object[]) entry[4];
                } else {
                    next = null;
                }
                Object[] prev = (Object[]) entry[5];
                if (next != null) {
                    // Unlinks the entry from the bucket chain. prev is never null because the head
                    // or a neighbour is stored in slot 5.
                    next[5] = prev;
                }
                prev[4] = next;
                removeCacheEntry(entry);
                Image image = (Image) entry[2];
                cacheBytes -= image.getWidth() * image.getHeight();
            } while (key == -2);
            GameCore.stopTimer();
        }
    }

    private static Object getImage(int bucket, int id, int key) {
        GameCore.startTimer();
        if (!cacheable[bucket]) {
            // Every id in a non-cacheable bucket uses key -1, so a hit returns whatever image is
            // stored under -1.
            key = -1;
        }
        Object[] entry = findCacheEntry(bucket, key);
        if (entry != null && entry[2] != null) {
            // A hit moves the entry to the front of the usage list.
            removeCacheEntry(entry);
            insertCacheEntry(entry);
        } else {
            Object image;
            try {
                image = loadImage(bucket, id, key, true);
            } catch (Throwable err) {
                // On any failure, including running out of memory, memory is freed and the load is
                // tried once more. A second failure returns null and caches nothing.
                resetAllSlots();
                try {
                    image = loadImage(bucket, id, key, true);
                } catch (Throwable retryErr) {
                    image = null;
                }
            }
            if (image != null) {
                entry = new Object[6];
                entry[2] = image;
                entry[3] = new Integer(key);
                // The new entry goes first in its bucket's chain and first in the usage list.
                Object[] head = (Object[]) cacheSlots[bucket];
                Object[] first;
                if (head[4] != null) {
                    first = (Object[]) head[4];
                } else {
                    first = null;
                }
                entry[4] = first;
                if (first != null) {
                    first[5] = entry;
                }
                head[4] = entry;
                entry[5] = head;
                insertCacheEntry(entry);
            }
        }
        GameCore.stopTimer();
        if (entry != null) {
            return entry[2];
        }
        return null;
    }

    private static synchronized void closePlayer(int sound) {
        int slot = slotOf(sound);
        clearCurrentSlot(sound);
        if (players[slot] != null) {
            try {
                players[slot].removePlayerListener(instance);
                players[slot].close();
            } catch (Exception err) {
            }
            // Clearing the slot makes prepareSlot create a new Player next time.
            players[slot] = null;
        }
    }

    public static synchronized void prepareSlot(int sound) {
        GameCore.startTimer();
        stopAllSounds();
        GameCore.startTimer();
        int slot = slotOf(sound);
        if (players[slot] == null) {
            try {
                // Loads the whole resource into memory or streams it, as
                // GameCore.isBundledResources decides. The MIME type is chosen per slot through
                // mimeIndex.
                if (GameCore.isBundledResources()) {
                    players[slot] = Manager.createPlayer(new ByteArrayInputStream(GameCore.loadResourceBytes(soundResourceIds[slot])), mimeTypes[mimeIndex[slot]]);
                } else {
                    players[slot] = Manager.createPlayer(GameCore.openStream(soundResourceIds[slot]), mimeTypes[mimeIndex[slot]]);
                }
                players[slot].realize();
            } catch (Exception err) {
            }
            GameCore.stopTimer();
        }
        try {
            // Prefetches existing players as well, so a restart begins with the data ready.
            players[slotOf(sound)].prefetch();
        } catch (Exception err) {
        }
        GameCore.stopTimer();
    }

    private static synchronized void stopSlot(int sound, boolean reset) {
        GameCore.startTimer();
        if (sound >= 0) {
            if (reset) {
                clearCurrentSlot(sound);
            }
            int slot = slotOf(sound);
            // Stops the player, rewinds it and deallocates it, but keeps it in its slot for reuse.
            // Each step's failure is ignored separately.
            try {
                if (players[slot] != null) {
                    try {
                        players[slot].removePlayerListener(instance);
                        players[slot].stop();
                    } catch (Exception err) {
                    }
                    try {
                        players[slot].setMediaTime(0L);
                    } catch (Exception err) {
                    }
                }
                if (players[slot] != null) {
                    players[slot].deallocate();
                }
            } catch (Exception err) {
            }
            GameCore.stopTimer();
        }
    }

    private static synchronized void playSound(int channel, boolean loop, boolean pause, byte group, boolean resume, int volume) {
        // Nothing plays while pause is set. Otherwise the sound restarts when resume forces it,
        // when it is not already playing, or when it is current but its loop flag, group or group
        // volume differs. Example: looping music re-requested at 80 instead of 60 restarts. The
        // same settings leave it running.
        if (!pause && (resume || !isSlotPlaying(channel) || (currentSound == channel && (loopFlags[currentSound] != loop || soundGroups[currentSound] != group || (group == 2 && musicLevel != volume) || (group == 1 && soundLevel != volume))))) {
            // Group 2 tracks the music level and group 1 the sound level, so the next call can
            // spot a volume change.
            switch (group) {
                case 2:
                    musicLevel = volume;
                    break;
                case 1:
                    soundLevel = volume;
                    break;
            }
            stopSlot(currentSound, true);
            prepareSlot(channel);
            int slot = slotOf(channel);
            try {
                // The volume is applied only within 1..100. A volume of 0 leaves the player's
                // level unchanged.
                if (volume > 0 && volume <= 100) {
                    Player player = players[slot];
                    try {
                        VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
                        if (volumeControl != null) {
                            volumeControl.setLevel(volume);
                        }
                    } catch (Exception err) {
                    }
                }
                // A loop count of -1 repeats without end, and 1 plays once.
                players[slot].setLoopCount(loop ? -1 : 1);
                players[slot].addPlayerListener(instance);
                currentSound = channel;
                players[slot].start();
            } catch (Exception err) {
            }
        }
        // Recorded even when playback was skipped, so isSlotPlaying and later calls see the latest
        // request.
        loopFlags[channel] = loop;
        soundGroups[channel] = group;
        requestedSound = channel;
    }

/*
 * Runs an options menu made of numbered pages, a staged load/unload sequence that does one unit of
 * work per call, and static readers that unpack track and sprite tables from a DataInputStream
 * into parallel static arrays. enterDepth builds a fresh MenuList for a page, and handleMenuKey
 * turns key codes into cursor moves, option changes, page switches or leaving the menu.
 * update uses count as the phase, columns2 as the step within it and cursor as the index into the
 * current table, so the same instance fields serve both the menu and the loader. loadSpriteTable
 * must run before buildSprite can work, because it fills frameData, levels and pageOffsets and
 * calls buildSprite while reading.
 */
    
    private void enterDepth(final int newDepth)
    {
        if (newDepth != depth)
        {
            switch (depth)
            {
                case 0:
                    columns2 = cursor;
                    break;

                case 2:
                    if (Framework.demoEnabled && cursor == 1 && newDepth != 0)
                    {
                        Framework.expired = true;
                    }

                    break;
            }
        }

        depth = newDepth;

        // Dropping the old menu first means it is no longer referenced while the replacement is
        // allocated.
        if (menu != null)
        {
            menu = null;
        }

        menu = new MenuList(currentIndex, fillMode, columnCount, count);
        cursor = 0;

        switch (depth)
        {
            // On the root page, item ids of 0 or more are page numbers that handleMenuKey passes
            // back to enterDepth, and -2 returns to the previous game state; item 1 appears only
            // when GameCore.soundOptionsEnabled is set. The cursor comes back from columns2 and the
            // selected entry is marked with iconHeight 1.
            case 0:
                menu.setTitle(-1);
                menu.addItem(MenuItem.createAnimated(-2, 176, 8, 3, false, 241));

                if (GameCore.soundOptionsEnabled)
                {
                    menu.addItem(MenuItem.createAnimated(1, 3, 8, 3, false, 241));
                }

                if (0 == 0)
                {
                    menu.addItem(MenuItem.createAnimated(2, 53, 8, 3, false, 241));
                }

                menu.addItem(MenuItem.createAnimated((0 == 0) ? (3) : (-5), 7, 8, 3, false, 241));
                cursor = columns2;
                menu.getItem(cursor).iconHeight = 1;
                menu.slideTo(cursor);
                menu.scrollLocked = true;
                break;

            // A single on/off choice whose pageIndex mirrors activeResources.enabled, 1 for
            // enabled and 0 otherwise; left and right keys change it and updateAudioSwitch applies
            // it.
            case 1:
                menu.setTitle(3);

                final MenuItem menuEntry = MenuItem.createPaged(-6, 13, 4, 3, 241);
                menuEntry.addPage(16);
                menuEntry.addPage(15);
                menuEntry.pageIndex = ((!activeResources.musicEnabled) ? (0) : (1));
                menu.addItem(menuEntry);
                cursor = menu.firstSelectable;
                menu.getItem(cursor).iconHeight = 1;
                menu.slideTo(cursor);
                menu.scrollLocked = true;
                break;

            // A confirmation page with a label and two options; the first option's id is 6 or the
            // action -3 depending on Framework.demoEnabled, and the second, id 0, goes back to the root
            // page.
            case 2:
                menu.setTitle(-1);
                menu.addItem(MenuItem.create(GameCore.getString(177) + "\n" + GameCore.getString(178)));

                if (Framework.demoEnabled)
                {
                    menu.addItem(MenuItem.createAnimated(6, 28, 8, 3, false, 241));
                }
                else
                {
                    menu.addItem(MenuItem.createAnimated(-3, 28, 8, 3, false, 241));
                }

                menu.addItem(MenuItem.createAnimated(0, 29, 8, 3, false, 241));
                // The cursor starts at the index the menu reports in lastSelectable; unlike pages 0
                // and 1, this page does not scroll to it.
                cursor = menu.lastSelectable;
                menu.getItem(cursor).iconHeight = 1;
                break;

            // The same layout as page 2, but the first option is the action -4, which calls
            // Framework.exit.
            case 3:
                menu.setTitle(-1);
                menu.addItem(MenuItem.create(GameCore.getString(179) + "\n" + GameCore.getString(178)));
                menu.addItem(MenuItem.createAnimated(-4, 28, 8, 3, false, 241));
                menu.addItem(MenuItem.createAnimated(0, 29, 8, 3, false, 241));
                cursor = menu.lastSelectable;
                menu.getItem(cursor).iconHeight = 1;
                break;

            // Page 4 is the only page finished with layoutTop instead of layoutAll; its label
            // is formatted with the MIDlet-Version property.
            case 4:
                menu.addItem(MenuItem.create(GameCore.getString(17), 3));
                menu.addItem(MenuItem.create(GameCore.formatMessage(23, new String[]
                {
                    GameCore.getAppProperty("MIDlet-Version"), GameCore.getString(24)
                })));
                break;

            case 5:
                menu.addItem(MenuItem.createLabel(250, 3));
                break;
            case 6:
                menu.setTitle(-1);
                menu.addItem(MenuItem.createLabel(285));
                // Cursor is still 0 here from the reset above, so the first actor is marked.
                menu.getItem(cursor).iconHeight = 1;
                break;
        }

        // The menu's drawY and drawHeight are taken out of fillMode and count for the duration of
        // the call and added back afterwards, so any change the call makes to them carries over.
        // For example, with fillMode 10 and drawY 2 before and 5 after, fillMode goes 10, then 8,
        // then 13.
        fillMode -= menu.drawY;
        count -= menu.drawHeight;

        if (depth == 4)
        {
            menu.layoutTop();
        }
        else
        {
            menu.layoutAll();
        }

        fillMode += menu.drawY;
        count += menu.drawHeight;
    }

    /**
     * Keys are ignored while no menu exists. Each case pairs two or three codes with one action:
     * back, select, previous, next, previous option and next option.
     */
    public void handleMenuKey(final int keyCode)
    {
        if (menu != null)
        {
            switch (keyCode)
            {
                // Back leaves the menu from the root page, ends the game from page 6, and returns
                // to the root page from any other page.
                case -22:
                case 0:
                    switch (depth)
                    {
                        case 0:
                            game.setState(GameScreen.getPreviousState(game));
                            return;

                        case 6:
                            GameScreen.gameOver
                                    = true;
                            game.update();
                            return;
                    }

                    enterDepth(0);
                    return;

                case -21:
                case -20:
                case Canvas.KEY_NUM5:
                    // Negative item ids are actions and the others are page numbers; for example,
                    // selecting root item 2 calls enterDepth(2). Negative ids without a case here,
                    // such as -5 or -6, do nothing.
                    if (menu.hasSelectable())
                    {
                        final int itemId = menu.getItem(cursor).id;

                        if (itemId < 0)
                        {
                            switch (itemId)
                            {
                                case -4:
                                    Framework.exit();
                                    return;

                                case -3:
                                    GameScreen.gameOver
                                            = true;
                                    game.update();
                                    return;

                                case -2:
                                    game.setState(GameScreen.getPreviousState(game));
                                    return;

                                case -1:
                                    openUpdateUrl();
                                    return;
                            }
                        }
                        else
                        {
                            enterDepth(itemId);
                        }

                        return;
                    }

                    // Select on a menu with no actors exits only when both Framework flags are
                    // set.
                    if (Framework.demoEnabled && Framework.expired)
                    {
                        openUpdateUrl();
                    }

                    return;
                case -1:
                case Canvas.KEY_NUM2:
                    // Cursor movement applies only on pages 0 to 3; other pages keep their cursor.
                    switch (depth)
                    {
                        case 0:
                        case 3:
                        case 1:
                        case 2:
                            cursor = menu.prevItem(cursor);
                            break;
                    }

                    break;
                case -2:
                case Canvas.KEY_NUM4:
                    // Option changes go to whichever actor is under the cursor on any page, and
                    // updateAudioSwitch runs after each change.
                    menu.getItem(cursor).prevPage();
                    updateAudioSwitch();
                    return;
                case -6:
                case Canvas.KEY_NUM8:
                    switch (depth)
                    {
                        case 0:
                        case 3:
                        case 1:
                        case 2:
                            cursor = menu.nextItem(cursor);
                            break;
                    }

                    break;
                case -5:
                case Canvas.KEY_NUM6:
                    menu.getItem(cursor).nextPage();
                    updateAudioSwitch();
                    return;
            }
        }
    }

    /**
     * Each call does one unit of work and returns, so the caller must keep calling until a step
     * shows a screen. Steps that walk a table handle one entry per call; when cursor reaches the
     * table length, the entry count is added to depth, cursor goes back to 0 and columns2 moves
     * on. With an altTables of length 3, three calls draw entries 0, 1 and 2, and the third adds 3
     * to depth and moves to step 3.
     */
    public void update(final int time, final int delta)
    {
        setupLabels();
    switch (count)
        {
            case 0:
    switch (columns2)
                {
                    case 0:
                        loadFontImage(5, -1);
                        loadFontImage(5, -1);
                        loadFontImage(4, 245);
                        loadFontImage(3, 241);
                        ++columns2;
                        return;

                    case 1:
                        loadFontImage(5, -1);
                        loadFontImage(5, -1);
                        loadFontImage(4, -1);
                        loadFontImage(3, -1);
                        ++columns2;
                        return;

                    case 2:
                        playRange(altTables[cursor], -1);

                        if (++cursor == altTables.length)
                        {
                            depth += cursor;
                            cursor = 0;
                            ++columns2;
                        }

                        break;

                    case 3:
                        preloadScene(309, -1);
                        preloadScene(308, -1);
                        prepareEntry(19);
                        ++columns2;
                        return;

                    case 4:
                        preloadScene(293, -1);
                        preloadScene(298, -1);
                        ++columns2;
                        return;

                    // This step ends phase 0 by storing the built chain in activeSprite and
                    // showing currentAnimation; it changes neither columns2 nor count.
                    case 5:
                        prepareSlot(3);

                        // The chain is an entry in mode 3 with flags 0 wrapping entries 128 and
                        // 293, followed by entry 298 with flags 0 and a 2000 ms delay, which
                        // carries a new AudioManager.
                        activeSprite = new Sprite(new Sprite(128, 293, false), 0).withMusic(3).withBackground(0).withNext(new Sprite(298, false, false).withBackground(0).withDuration(2000).withNext(new TutorialStage(1)));
                        GameCore.setListener(currentAnimation);
                        return;
                }

                break;

            case 1:
    switch (columns2)
                {
                    case 0:
                        unloadScene(293);
                        unloadScene(298);
                        ++columns2;
                        return;

                    case 1:
                        playRange(frameRegions[cursor], 0);

                        if (++cursor == frameRegions.length)
                        {
                            depth += cursor;
                            cursor = 0;
                            ++columns2;
                            return;
                        }

                        break;

                    case 2:
                        // Five calls preload scene 299 with GameCore.damagePalettes[0] through
                        // damagePalettes[4], so damagePalettes needs at least five entries.
                        preloadScene(299, GameCore.damagePalettes[cursor]);

                        if (++cursor == 5)
                        {
                            depth += cursor;
                            cursor = 0;
                            ++columns2;
                            return;
                        }

                        break;

                    case 3:
                        if (0 == 0)
                        {
                            // The last entry of columnTable shows currentAnimation; columns2 stays
                            // at 3 and cursor is not reset here.
                            playRange(columnTable[cursor], -1);

                            if (++cursor == columnTable.length)
                            {
                                GameCore.setListener(currentAnimation);
                                return;
                            }

                            break;
                        }

                        GameCore.visible = false;
                        count = 2;
                        onEnter();
                        return;
                }

                break;

            // Phase 2 swaps to the game screen: it releases columnTable, draws animTable, ensures
            // cache entries 0 through 20, draws entryTables, and then starts currentScreen with
            // currentAnimation's grid, mode, width and camera row.
            case 2:
    switch (columns2)
                {
                    case 0:
                        releaseRange(columnTable[cursor]);

                        if (++cursor == columnTable.length)
                        {
                            depth += cursor;
                            cursor = 0;
                            ++columns2;
                            return;
                        }

                        break;

                    case 1:
                        playRange(animTable[cursor], -1);

                        if (++cursor == animTable.length)
                        {
                            depth += cursor;
                            cursor = 0;
                            ++columns2;
                            return;
                        }

                        break;

                    case 2:
                        prepareEntry(cursor);

                        if (++cursor == 21)
                        {
                            depth += cursor;
                            cursor = 0;
                            ++columns2;
                            return;
                        }

                        break;

                    case 3:
                        playRange(entryTables[cursor], -1);

                        if (++cursor == entryTables.length)
                        {
                            currentScreen.startGame(currentAnimation.raceType, currentAnimation.gameMode, currentAnimation.trackId, currentAnimation.carCount);
                            setListener(currentScreen);
                            return;
                        }

                        break;
                }

                break;

            // Phase 3 reverses phase 2 step by step and ends by showing currentAnimation again.
            case 3:
    switch (columns2)
                {
                    case 0:
                        releaseRange(entryTables[cursor]);

                        if (++cursor == entryTables.length)
                        {
                            depth += cursor;
                            cursor = 0;
                            ++columns2;
                            return;
                        }

                        break;

                    case 1:
                        releaseRange(animTable[cursor]);

                        if (++cursor == animTable.length)
                        {
                            depth += cursor;
                            cursor = 0;
                            ++columns2;
                            return;
                        }

                        break;
                    // Entries 0 through 20 are visited, but 19 is never flushed, which matches the
                    // separate prepareEntry(19) in phase 0. Each entry's key sits at an odd
                    // index of cacheKeys, so cursor 3 reads index 7; a negative key means there is
                    // nothing to flush.
                    case 2:
                        if (cursor != 19)
                        {
                            final int codeIndex = (cursor << 1) + 1;
                            final int code = cacheKeys[codeIndex];

                            if (code >= 0)
                            {
                                unloadScene(code);
                            }
                        }

                        if (++cursor == 21)
                        {
                            depth += cursor;
                            cursor = 0;
                            ++columns2;
                            return;
                        }

                        break;

                    case 3:
                        playRange(columnTable[cursor], -1);

                        if (++cursor == columnTable.length)
                        {
                            // Collection is requested after the unloads and before the next screen
                            // is shown; System.gc is only a request to the runtime.
                            System.gc();
                            GameCore.setListener(currentAnimation);
                            return;
                        }

                        break;
                }
                break;
        }
    }

    /**
     * Stream layout: u16 count n, then n signed shorts, then u16 count m, then m pairs of (u16,
     * u8). The n-sized arrays and the m-sized arrays line up by index. Any Throwable is rethrown
     * unchanged.
     */
    public static void loadTrackTable(final DataInputStream dis)
    {
        try
        {
            GameCore.startTimer();
            // Because the count is cast to short, a value above 32767 becomes negative, and the
            // array allocation below then throws.
            soundCount = (short) dis.readUnsignedShort();
            playerSlots = new short[soundCount];
            lastPlayTimes = new long[soundCount];

            for (int i = 0; i < soundCount; ++i)
            {
                playerSlots[i] = dis.readShort();
                lastPlayTimes[i] = 0L;
            }

            final int slotCount = dis.readUnsignedShort();
            soundResourceIds = new int[slotCount];
            mimeIndex = new short[slotCount];

            for (int j = 0; j < slotCount; ++j)
            {
                soundResourceIds[j] = dis.readUnsignedShort();
                mimeIndex[j] = (short) dis.readUnsignedByte();
            }

            players = new Player[slotCount];
            soundGroups = new byte[soundCount];
            loopFlags = new boolean[soundCount];
            // The instance is constructed and immediately discarded.
            new AudioManager(false, false, false, false);
            GameCore.stopTimer();
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * The stream sections must arrive in this order: a skipped int, the scene index, slot records,
     * 9-short level records, sprite pairs, font records, font-frame records and a trailing byte
     * block.
     */
    public static void loadSpriteTable(final DataInputStream dis)
    {
        try
        {
            GameCore.startTimer();
            dis.readInt();
            final int sceneCount = dis.readUnsignedShort();
            sceneIndex = new short[sceneCount];

            for (int i = 0; i < sceneCount; ++i)
            {
                sceneIndex[i] = dis.readShort();
            }

            final int slotCount = dis.readUnsignedShort();
            cacheSlots = new Object[slotCount];
            imageSlots = new int[slotCount];
            // Slot j keeps its two shorts at frameData[2j] and frameData[2j+1].
            frameData = new short[slotCount << 1];
            cacheable = new boolean[slotCount];

            for (int j = 0; j < slotCount; ++j)
            {
                cacheSlots[j] = new Object[6];
                imageSlots[j] = dis.readUnsignedShort();
                cacheable[j] = dis.readBoolean();
                frameData[j << 1] = dis.readShort();
                frameData[(j << 1) + 1] = dis.readShort();
            }

            // Ids form three ranges: below frameBase they are slots, from frameBase to spriteBase
            // they are level records (id minus frameBase), and from spriteBase up they are
            // sprites. With 10 slots and 4 level records, ids 0-9 are slots, 10-13 are levels and
            // 14 onward are sprites.
            frameBase = slotCount;
            final int levelCount = dis.readUnsignedShort();
            levels = new short[levelCount * 9];

            for (int k = 0; k < levelCount * 9; ++k)
            {
                levels[k] = dis.readShort();
            }

            cache = new Object[6];
            chainHead = new Object[6];
            // The two 6-slot arrays point at each other before any sprite is read.
            chainHead[0] = cache;
            cache[1] = chainHead;
            spriteBase = frameBase + levelCount;
            final int spriteCount = dis.readUnsignedShort();
            extraFrames = new short[spriteCount * 6];
            pageOffsets = new int[spriteCount << 1];
            int pairIndex = 0;
            int sprite = spriteBase;

            // Each pair holds a u8 index into composeNone and a u16 source id; the embedded
            // assignment stores the id in pageOffsets before buildSprite runs, and buildSprite
            // reads it back from there.
            while (pairIndex < spriteCount << 1)
            {
                pageOffsets[pairIndex++] = dis.readUnsignedByte();
                buildSprite(sprite++, resolveFrame(pageOffsets[pairIndex++] = dis.readUnsignedShort()));
            }

            final int fontCount = dis.readUnsignedShort();
            fonts = new Font[fontCount];
            fontYOffsets = new short[fontCount];
            fontBaselines = new short[fontCount];
            fontColors = new int[fontCount];

            for (int l = 0; l < fontCount; ++l)
            {
                // Java evaluates arguments left to right, so the three bytes are read in face,
                // style, size order.
                fonts[l] = Font.getFont(dis.readByte(), dis.readByte(), dis.readByte());

                fontYOffsets[l] = dis.readShort();
                fontBaselines[l] = dis.readShort();
                fontColors[l] = dis.readInt();
            }

            // Each record holds 8 bounds shorts, then a u16 length, then that many shorts.
            final int bitmapFontCount = dis.readUnsignedShort();
            fontFrames = new short[bitmapFontCount][];
            boundsData = new short[bitmapFontCount * 8];

            for (int i = 0; i < bitmapFontCount; ++i)
            {
                for (int j = 0; j < 8; ++j)
                {
                    boundsData[i * 8 + j] = dis.readShort();
                }

                fontFrames[i] = new short[dis.readUnsignedShort()];

                for (int j = 0; j < fontFrames[i].length; ++j)
                {
                    fontFrames[i][j] = dis.readShort();
                }
            }

            fontPairs = new byte[dis.readUnsignedShort()];
            // readFully throws EOFException if the stream ends before the block is filled.
            dis.readFully(fontPairs);
            GameCore.stopTimer();
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Fills the six-short extraFrames record for sprite from its source id and transform code.
     * It returns early for ids below spriteBase and when slot 0 of the record is already non-zero,
     * so a record is normally built once. A level source copies level fields 3, 4, 7, 8, 5 and 6
     * into record slots 0, 1, 2, 3, 4 and 5; any other source uses frameData entry bucket for both
     * pairs and sets the offsets to 0.
     */
    private static void buildSprite(final int sprite, final int bucket)
    {
        final int slot = sprite - spriteBase;
        final int record = slot * 6;

        if (slot < 0)
        {
            return;
        }

        if (extraFrames[record + 0] != 0)
        {
            return;
        }

        final short width = frameData[bucket << 1];
        final short height = frameData[(bucket << 1) + 1];
        final int transform = composeNone[pageOffsets[(slot << 1) + 0]];
        final int frameId = pageOffsets[(slot << 1) + 1];
        final int level = frameId - frameBase;
        extraFrames[record + 2] = (level >= 0) ? (levels[level * 9 + 7]) : width;
        extraFrames[record + 3] = (level >= 0) ? (levels[level * 9 + 8]) : height;
        extraFrames[record + 0] = (level >= 0) ? (levels[level * 9 + 3]) : width;
        extraFrames[record + 1] = (level >= 0) ? (levels[level * 9 + 4]) : height;
        extraFrames[record + 4] = (level >= 0) ? (levels[level * 9 + 5]) : 0;
        extraFrames[record + 5] = (level >= 0) ? (levels[level * 9 + 6]) : 0;

        // Without a level source, no case matches, but the swap below still follows the transform
        // code. Each negated expression equals b - a - c; for example, with levels fields 8, 4 and
        // 6 equal to 20, 12 and 3, case 1 stores 12 - 20 - 3 = -11 in slot 5.
        switch (level >= 0 ? transform : -1)
        {
            case 1:
                extraFrames[record + 5] = (short) (-(levels[level * 9 + 8] - levels[level * 9 + 4] - -levels[level * 9 + 6]));
                break;

            case 2:
                extraFrames[record + 4] = (short) (-(levels[level * 9 + 7] - levels[level * 9 + 3] - -levels[level * 9 + 5]));
                break;

            case 3:
                extraFrames[record + 4] = (short) (-(levels[level * 9 + 7] - levels[level * 9 + 3] - -levels[level * 9 + 5]));
                extraFrames[record + 5] = (short) (-(levels[level * 9 + 8] - levels[level * 9 + 4] - -levels[level * 9 + 6]));
                break;

            case 4:
                extraFrames[record + 4] = levels[level * 9 + 6];
                extraFrames[record + 5] = levels[level * 9 + 5];
                break;

            case 5:
                extraFrames[record + 4] = (short) (-(levels[level * 9 + 8] - levels[level * 9 + 4] - -levels[level * 9 + 6]));
                extraFrames[record + 5] = levels[level * 9 + 5];
                break;

            case 6:
                extraFrames[record + 4] = levels[level * 9 + 6];
                extraFrames[record + 5] = (short) (-(levels[level * 9 + 7] - levels[level * 9 + 3] - -levels[level * 9 + 5]));
                break;

            case 7:
                extraFrames[record + 4] = (short) (-(levels[level * 9 + 8] - levels[level * 9 + 4] - -levels[level * 9 + 6]));
                extraFrames[record + 5] = (short) (-(levels[level * 9 + 7] - levels[level * 9 + 3] - -levels[level * 9 + 5]));
                break;
        }

        // Quarter-turn transforms swap the horizontal and vertical values.
        if (transform == 5 || transform == 6 || transform == 7 || transform == 4)
        {
            final short oldFrameWidth = extraFrames[record + 0];
            extraFrames[record + 0] = extraFrames[record + 1];
            extraFrames[record + 1] = oldFrameWidth;
            final short oldSceneWidth = extraFrames[record + 2];
            extraFrames[record + 2] = extraFrames[record + 3];
            extraFrames[record + 3] = oldSceneWidth;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
    {
        // The cast is unchecked and erased at run time, so the original Throwable is thrown as is;
        // the RuntimeException return type lets callers write throw rethrow(...), which the
        // compiler treats as ending the branch.
        throw (T) thrown;
    }
    
    /**
     * buildSprite indexes this with the first value of each sprite pair to get its transform code.
     */
    private static final int[] composeNone;
    private static Object[] chainHead;
    /**
     * Phase 3 reads the key for cache entry i at index 2i+1.
     */
    private static int[] cacheKeys;
    public static Sprite activeSprite;
    /**
     * Replaced on every enterDepth call; while it is null, handleMenuKey does nothing.
     */
    private MenuList menu;
    /**
     * Holds the root page's saved cursor for the menu and the current step number for update.
     */
    public int columns2;
    /**
     * Holds the page number in the menu; in update it also counts the table entries finished.
     */
    public int depth;
    /**
     * Holds the phase number for update and is passed to each new menu, which adds its drawHeight
     * to it.
     */
    public int count;
    /**
     * Holds the selected actor's index in the menu and the position within the current table in
     * update.
     */
    public int cursor;
}
