/*
 * Draws filled and outlined shapes, sprite frames and text onto the stored Graphics object, and
 * builds result and selection menus as rows in a fresh GameEngine. Two colour fields are shared by
 * every drawing call: cursor is used for lines, outlines and the default text colour, and
 * currentIndex is used for fills. Sprites resolve through sceneIndex, pageOffsets and the
 * nine-short frame records in levels. Text goes either to system fonts or to bitmap glyphs,
 * depending on whether fontIndex is negative. loadImage fetches image bytes, can rewrite the PNG
 * palette chunk and its CRC in place, and then decodes the Image.
 */
package unnamed;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

import vallevel.Framework;

public final class AudioManager implements Enumeration, PlayerListener, GameListener {
    public static final byte[][] soundData;

    public static final int[][] fontTable;
    private static short[][] fontFrames;

    private static Font[] fonts;

    private static boolean dataLoaded;
    public static byte[] bufferCopy;

    private static short lastCode;
    private static byte[] byteBuffer;

    private static final int[][] frameRegions;
    private static final int[][] altTables;
    private static final int[][] columnTable;
    private static final int[][] animTable;

    public static int menuMargin;

    private int[] entryIds;

    private static final int[] glyphSpans;
    private static final int[] advanceTable;
    private static final int[] keyCodes;
    private static final int[] levels2;
    private static final int[] counts;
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
    private static long[] imageKeys;
    private static final int[] offsets;
    private static final int[] heightTable;
    /**
     * Text colour per font index; a negative entry means "use cursor instead".
     */
    private static int[] fontDepths;
    /**
     * Pairs per sprite slot: the even entry is a key into the transform tables, and the odd entry
     * is a frame id that still has frameBase subtracted.
     */
    private static int[] pageOffsets;
    private static int frameBase;
    /**
     * Negative selects the system-font path in every text method; otherwise fontIndex*2 indexes a
     * pair of bytes in byteBuffer used by drawGlyph.
     */
    private static int fontIndex;
    private static int currentFont;
    private static final int[] flags;

    private static Object[] cacheSlots;
    private static int[] imageSlots;
    private static boolean[] cacheable;
    /**
     * Running total of decoded pixels (width times height), increased by loadImage only when its
     * flag argument is true.
     */
    private static int cacheBytes;
    /**
     * Built lazily on the first palette rewrite and reused afterwards.
     */
    private static long[] crcTable;
    private static final byte[] emptyBytes;

    public int columns2;
    /**
     * Bit 0 requests a fill in currentIndex and bit 1 an outline in cursor, for drawBox,
     * drawRoundBox and drawTriangleBox.
     */
    public int fillMode;
    public int columnCount;
    public int cursor;
    public int depth;
    public int currentIndex;

    private static AudioManager instance;

    private Graphics graphics;

    private GameEngine menu;

    private StringBuffer labelBuffer;

    private int[] eventArgs;
    private StringBuffer labelBuffer2;
    public String message;
    private static int spriteBase;
    private static long frameDelayMs = 600;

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
    public void drawSpriteFrame(int s, int dst_x, int dst_y, int dst_tag, int transform) {
        if (transform == 0) {
            drawSprite(s, dst_x, dst_y, dst_tag);
            return;
        }

        int id = sceneIndex[s];
        int iid = id - spriteBase;
        if (iid >= 0) {
            // Slot n owns pageOffsets[2n] (table key) and pageOffsets[2n+1] (frame id); for
            // example, slot 3 reads entries 6 and 7.
            int key = pageOffsets[iid << 1];

            id = pageOffsets[(iid << 1) + 1];

            // map the requested transform through the tables of this sprite slot
            switch (transform) {
                case 0:
                    transform = keyCodes[key];
                    break;
                case 1:
                    transform = heightTable[key];
                    break;
                case 2:
                    transform = counts[key];
                    break;
                case 3:
                    transform = offsets[key];
                    break;
                case 4:
                    transform = advanceTable[key];
                    break;
                case 5:
                    transform = flags[key];
                    break;
                case 6:
                    transform = levels2[key];
                    break;
                case 7:
                    transform = glyphSpans[key];
                    break;
                default:
                    transform = 0;
                    break;
            }
        }

        int h = resolveScene(s);
        // After subtracting frameBase, a negative id means the scene has no frame record and the
        // whole image is drawn.
        id -= frameBase;

        Object g = acquireEntry(h, s, columns2);
        if (g != null) {
            int imgH = getSceneHeight(s);
            int imgW = getSceneWidth(s);
            // Transforms 4 to 7 are the Sprite rotations by 90 or 270 degrees, so the drawn width
            // and height trade places before alignment and offset maths.
            if (transform == 4
                    || transform == 5
                    || transform == 6
                    || transform == 7) {
                int tmp = imgW;
                imgW = imgH;
                imgH = tmp;
            }

            if (id >= 0) {
                // -- ANIMATION FRAME --
                Image anim_img = ((Image) g);
                // Each frame record is nine shorts long, so frame 2 starts at levels[18].
                int offset_index = id * 9;
                {
                    this.entryIds[1] = 0;
                    this.entryIds[0] = 0;
                    int offset_x = entryIds[0];
                    int offset_y = entryIds[1];
                    // The anchor offset is moved to where the transform carries it. For example,
                    // with transform 2, imgH 40, frame width (+3) 10 and x offset (+5) 3, offset_x
                    // is 40 - 10 + 3 = 33 and offset_y is minus the y offset (+6).
                    switch (transform) {
                        case 1:
                            offset_x = (imgH + levels[offset_index + 5])
                                    - (levels[offset_index + 3]);
                            offset_y = -levels[offset_index + 6];
                            break;
                        case 2:
                            offset_x = (imgH - levels[offset_index + 3])
                                    + levels[offset_index + 5];
                            offset_y = -levels[offset_index + 6];
                            break;
                        case 3:
                            offset_x = (imgH - levels[offset_index + 3])
                                    + levels[offset_index + 5];
                            offset_y = (imgW - levels[offset_index + 4])
                                    + levels[offset_index + 6];
                            break;
                        case 4:
                            offset_x = -levels[offset_index + 6];
                            offset_y = -levels[offset_index + 5];
                            break;
                        case 5:
                            offset_x = (imgH - levels[offset_index + 4])
                                    + levels[offset_index + 6];
                            offset_y = -levels[offset_index + 5];

                            break;
                        case 6:
                            offset_x = -levels[offset_index + 6];
                            offset_y = (imgW - levels[offset_index + 3])
                                    + levels[offset_index + 5];
                            break;
                        case 7:
                            offset_x = (imgH - levels[offset_index + 4])
                                    + levels[offset_index + 6];
                            offset_y = (imgW - levels[offset_index + 3])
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
                            alignY(dst_x, imgH, dst_tag) + this.entryIds[0],
                            alignXByAnchor(dst_y, imgW, dst_tag) + this.entryIds[1]);
                }
            } else {
                // -- WHOLE IMAGE --
                Image full_img = ((Image) g);
                // With no frame record, the full image goes to drawRegion and the caller's anchor
                // is passed through unaltered.
                graphics.drawRegion(full_img, 0, 0, full_img.getWidth(), full_img.getHeight(), transform, dst_x, dst_y, dst_tag);
            }
        }

    }

    /**
     * Untransformed drawing. startScene runs only after acquireEntry returns an image, and a
     * sprite slot may still impose its own default transform from keyCodes.
     */
    public void drawSprite(int s, int dst_x, int dst_y, int dst_tag) {
        int h = resolveScene(s);
        int id = sceneIndex[s];

        Object g = acquireEntry(h, s, columns2);
        if (g != null) {
            startScene(s, h, columns2);
            
            int slot = id - spriteBase;
            int transform = 0;
            if (slot >= 0) {
                transform = keyCodes[pageOffsets[slot << 1]];
            }
            int iid;
            if (slot >= 0) {
                // A slot takes its frame id from the pageOffsets pair; any other scene uses its
                // own id, both less frameBase.
                iid = pageOffsets[(slot << 1) + 1] - frameBase;
            } else {
                iid = id - frameBase;
            }
            Image img = ((Image) g);
            if (iid < 0) {
                // -- DRAW WHOLE IMAGE --
                if (transform == 0) {
                    graphics.drawImage(img, dst_x, dst_y, dst_tag);
                    return;
                }

                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, dst_x, dst_y, dst_tag);
                return;
            }
            
            int k = iid;
            int imgH = getSceneHeight(s);
            int imgW = getSceneWidth(s);
            k = iid;
            k *= 9;
            id = levels[k + 1];// +X

            iid = levels[k + 2];// +Y
            int wid_full = levels[k + 3];
            int hei_full = levels[k + 4];

            // With a transform, the slot's anchor offsets replace the frame's. For example, slot 2
            // reads extraFrames[16] for x and extraFrames[17] for y.
            dst_x -= transform == 0 ? levels[k + 5] : extraFrames[slot * 6 + 4];

            dst_x = alignY(dst_x, imgH, dst_tag);
            dst_y -= transform == 0 ? levels[k + 6] : extraFrames[slot * 6 + 5];
            dst_y = alignXByAnchor(dst_y, imgW, dst_tag);

            drawImageRegion(img, id, iid, wid_full, hei_full, transform, dst_x, dst_y);
        }
    }

    /**
     * Draws one bitmap glyph and returns the x advance including the font's spacing.
     * byteBuffer[fontIndex*2] picks the font record and byteBuffer[fontIndex*2+1] scales the start
     * row. If the glyph image is not available, nothing is drawn but getCharWidth is still
     * returned so that callers keep their layout.
     */
    private int drawGlyph(char ch, int x, int y) {
        int i = fontIndex * 2;
        int type = boundsData[(byteBuffer[i]) * 8 + 0];

        int h = resolveScene(type);
        Object g = acquireEntry(h, type, columns2);
        if (g == null) {
            return getCharWidth(currentFont, ch);
        }

        int one_char_height = boundsData[(byteBuffer[i]) * 8 + 2];

        // Start y is glyph height times the byteBuffer multiplier times the record's +6 value; for
        // example, 12 * 2 * 1 puts the glyphs at y 24.
        int char_image_starty = one_char_height
                * byteBuffer[i + 1]
                * boundsData[(byteBuffer[i]) * 8 + 6];
        short[] one_font = fontFrames[byteBuffer[i]];
        int space = getGlyphSpacing(currentFont);

        int imgW = frameData[(h) << 1];
        // The glyph record found has its source x at +1 and its width at +2, and -1 means the
        // character is absent.
        int tmp = binarySearchChar(one_font, ch);
        if (-1 != tmp) {
            int fx = one_font[tmp + 0x1];
            int fw = one_font[tmp + 0x2];
            // Glyph x positions run on past the image width and wrap into rows. With imgW 100 and
            // fx 230 the row is 2, the source x is 30 and the source y is 2 * height + start y.
            int num_in_y = fx / imgW;
            graphics.drawRegion(((Image) g), num_in_y != 0 ? fx % imgW : fx,
                    (num_in_y * one_char_height) + char_image_starty, fw,
                    one_char_height, 0, x, y, 0);
            return fw + space;
        } else {
            // A missing glyph draws nothing but still advances by the record's default width plus
            // spacing.
            return boundsData[(byteBuffer[i]) * 8 + 5] + space;
        }
    }

    /**
     * Anchor 0x10 is TOP and 0x4 is LEFT. A non-top anchor moves y through alignX, and a non-left
     * anchor needs the total width before x can be aligned.
     */
    public void drawChars(char[] chars, int offset, int length, int x, int y, int anchor) {

        if ((anchor & 0x10) != 16) {
            y = alignX(y, anchor, currentFont);

        }

        if (fontIndex < 0) {
            // fontDepths may hold a negative marker, in which case the cursor colour is used for
            // the text.
            int font_color = fontDepths[currentFont];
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
                    int spacing = getGlyphSpacing(currentFont);
                    for (int i = offset; i < offset + length; i++) {
                        width += getCharWidth(currentFont, chars[i]) + spacing;
                    }
                    text_width = width - spacing;
                } else {
                    text_width = fonts[currentFont].charsWidth(chars, offset, length);
                }
                x = alignY(x, text_width, anchor);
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
            int scale_height = getGlyphSpacing(currentFont);
            // Spacing is added after every character and removed once at the end, since no gap
            // trails the last one; widths 5, 6 and 5 with spacing 1 give 18.
            for (int i = offset - length; i < offset; i++) {
                drawed_len += getCharWidth(currentFont, chars[i]) + scale_height;
            }
            drawed_len -= scale_height;
            x = alignY(x, drawed_len, anchor);
        }

        /*
         * do draw full characters string
         */
        drawed_len = 0;
        // drawGlyph returns each glyph's advance, so the running total places the next glyph.
        for (int x1 = offset - length; x1 < offset; x1++) {
            drawed_len += drawGlyph(chars[x1], x + drawed_len, y);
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
            y = alignX(y, anchor, currentFont);
        }

        if (fontIndex < 0) {
            int text_color = fontDepths[currentFont];
            if (text_color < 0) {
                text_color = cursor;
            }
            graphics.setColor(text_color);
        }

        if ((anchor & 4) != 4) {
            int interval = getGlyphSpacing(currentFont);
            for (int i = 0; i < text_length; i++) {
                drawed_chars_width += getCharWidth(currentFont, text.charAt(i)) + interval;
            }
            drawed_chars_width -= interval;
            x = alignY(x, drawed_chars_width, anchor);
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
     * through alignX here, even for a top anchor.
     */
    public void drawSubstringAt(String text, int offset, int length, int x, int y, int anchor) {
        if (length > 0) {
            y = alignX(y, anchor, currentFont);

            if (fontIndex < 0) {
                int textColor = fontDepths[currentFont];
                if (textColor < 0) {
                    textColor = cursor;
                }
                graphics.setColor(textColor);

                if ((anchor & 4) != 4) {
                    // Only the requested span is measured, so right and centre anchors align that
                    // span and not the whole string.
                    int length_draw = measureSpan(currentFont, text, offset, length);
                    x = alignY(x, length_draw, anchor);
                }
                graphics.drawSubstring(text, offset, length, x, y, 0);
            } else {
                // Bitmap fonts go to the six-argument drawString with the y that has already been
                // adjusted.
                drawString(text, offset, length, x, y, anchor);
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

        y = alignX(y, anchor, currentFont);

        if (fontIndex >= 0) {
            drawString(text, 0, text.length(), x, y, anchor);
        } else {
            if ((anchor & 4) != 4) {
                x = alignY(x, measureText(currentFont, text), anchor);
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
            int text_color = fontDepths[currentFont];
            if (text_color < 0) {
                text_color = cursor;
            }
            graphics.setColor(text_color);
            graphics.drawString(text, x, y, 0);
        }
    }

    public void showResultMenu(int[] resultList, int resultListSize, String code, String button_text) {
        message = code;
        // Each call replaces any previous menu with a new GameEngine sized from fillMode,
        // menuMargin and the screen size; the first row is an empty pair entry.
        menu = new GameEngine(0, fillMode, getScreenHeight(), getScreenWidth() - fillMode - menuMargin, true);
        menu.addActor(MenuEntry.pairEntry("", "", 3, -1));

        boolean isTacticRestrict = false;
        // The points column comes from Car.spareTable only when baValue is 0 and the stage before
        // aqValue is longer than 3; otherwise Car.spareList is used.
        if (GameEngine.baValue == 0 && GameEngine.aqValue > 0) {
            isTacticRestrict = GameScreen.stageLengths[GameEngine.aqValue - 1] > 3;
        }
        final int gw[] = isTacticRestrict ? Car.spareTable : Car.spareList;

        // resultListSize must not exceed resultList or the chosen points array. Both StringBuffers
        // are cleared and reused for every row, and each row's text is copied out with toString
        // before the next row starts.
        for (int i = 0; i < resultListSize; i++) {
            labelBuffer.delete(0, labelBuffer.length());
            labelBuffer.append(i + 1).append(". ").append(GameEngine.getText(68 + resultList[i]));

            labelBuffer2.delete(0, labelBuffer2.length());
            labelBuffer2.append(gw[i]);
            labelBuffer2.append(' ').append(GameEngine.getText(156));

            // Only the first three rows get a '/' and a Car.labels suffix.
            if (i < 3) {
                labelBuffer2.append('/').append(Car.labels[i]);
            }
            MenuEntry e = MenuEntry.pairEntry(labelBuffer.toString(), labelBuffer2.toString(), 3, -1);
            menu.addActor(e);
        }

        menu.setItems(new String[]{button_text}, 0, 3);
        
        menu.hideOverlay();
    }

    /**
     * Builds the same kind of menu as showResultMenu. When isList is false the rows are ordered by
     * the score block of row length, and when show_point is false the right-hand column stays
     * empty.
     */
    public void showSelectMenu(int[] resultList, int length, int resultListSize, String menu_text, int focusIndex, boolean show_point, boolean isList) {
        message = menu_text;
        menu = new GameEngine(0, fillMode, getScreenHeight(), getScreenWidth() - fillMode - menuMargin, true);
        int[] chosen = new int[resultListSize];

        menu.addActor(MenuEntry.pairEntry("", "", 3, -1));
        // The full list is built unless length is below 7 and either equals aqValue with baValue 0
        // or is greater than aqValue; in that case a single text entry is added instead.
        if (!((length == GameEngine.aqValue && GameEngine.baValue == 0 || length > GameEngine.aqValue)
                && length < 7)) {
            boolean isTacticRestrict = false;
            if (GameEngine.baValue == 0 && GameEngine.aqValue > 0) {
                isTacticRestrict = GameScreen.stageLengths[GameEngine.aqValue - 1] > 3;
            }
            final int gw[] = isTacticRestrict ? Car.spareTable : Car.spareList;

            // The scores for row length start at length * Car.typeCount, and the next
            // resultListSize entries are compared.
            int startIndex = length * Car.typeCount;

            for (int i = 0; i < resultListSize; i++) {
                int idx = 0;
                if (isList) {
                    idx = resultList[i];
                } else {
                    // pick the highest value not chosen yet
                    int j = -1;
                    // This is a selection sort by repeated scans. Strict comparison keeps the
                    // lowest index on ties, and values of -1 or less are never picked, leaving idx
                    // at 0. For example, scores 5, 9, 5 give the order 1, 0, 2.
                    for (int k = 0; k < resultListSize; k++) {
                        if (resultList[startIndex + k] <= j) {
                            continue;
                        }
                        boolean flag = true;
                        for (int l = 0; l < i; l++) {
                            if (chosen[l] == k) {
                                flag = false;
                            }
                        }
                        if (!flag) {
                            continue;
                        }
                        idx = k;
                        j = resultList[startIndex + k];
                    }

                    // chosen records the picked index so that later rows skip it.
                    chosen[i] = idx;
                    
                }

                labelBuffer.delete(0, labelBuffer.length());
                labelBuffer.append(i + 1).append(". ").append(GameEngine.getText(68 + idx));

                labelBuffer2.delete(0, labelBuffer2.length());
                if (show_point) {
                    // In list mode the points come from the spare table by rank; otherwise they
                    // are the sorted score itself.
                    labelBuffer2.append(isList ? gw[i] : resultList[startIndex + idx]);
                    labelBuffer2.append(' ').append(GameEngine.getText(156));
                    if (isList && i < 3) {
                        labelBuffer2.append('/').append(Car.labels[i]);
                    }
                }
                MenuEntry e = MenuEntry.pairEntry(labelBuffer.toString(), labelBuffer2.toString(), 3, -1);
                menu.addActor(e);
            }
        } else {
            menu.addActor(MenuEntry.textEntryWithWidth(GameEngine.getText(212), 3, -1));
        }

        // The menu items come from eventArgs, with focusIndex as the initial focus.
        menu.setItemsById(eventArgs, focusIndex, 3);
        
        menu.hideOverlay();
    }

    /**
     * Loads image i. Its bytes are fetched only if the game is paused, the key is bound or the
     * slot is cacheable; otherwise ImageLoader loads the image by name. For cacheable slots, with
     * index and j both not -1, the palette is replaced according to j before the image is decoded.
     * The flag argument decides whether the decoded pixel count is added to cacheBytes.
     */
    private static Object loadImage(int i, int index, int j, boolean flag) {
        try {
            byte[] data = null;
            startTimer();

            int key = imageSlots[i];
            boolean keyRequested = GameEngine.isPaused() || GameEngine.isKeyBound(key);
            if (keyRequested || cacheable[i]) {
                data = GameEngine.loadResource(key);
            }

            if (cacheable[i]) {
                if (!dataLoaded) {
                    flushItem(index);
                }

                if (index != -1 && j != -1 && cacheable[i]) {
                    int k = 0;
                    startTimer();
                    int dataLength = data.length;
                    // The first emptyBytes.length bytes must match the stored signature. A
                    // mismatch ends the scan with paletteStart 0, which skips every palette
                    // change.
                    int sigIndex = emptyBytes.length;
                    int paletteStart;
                    scan: {
                        try {
                            while (k < dataLength) {
                                if (--sigIndex >= 0) {
                                    // the signature bytes are stored back to front
                                    if (emptyBytes[sigIndex] == data[k]) {
                                        k++;
                                        continue;
                                    }
                                    paletteStart = 0;
                                    stopTimer();
                                    break scan;
                                }
                                // "PLTE" chunk
                                if (data[k + 4] == 80 && data[k + 5] == 76 && data[k + 6] == 84 && data[k + 7] == 69) {
                                    paletteStart = k + 8;
                                    stopTimer();
                                    break scan;
                                }
                                // skip length, type, data and CRC of this chunk
                                k += 4 + ((((((data[k] & 0xff) << 8) + (data[k + 1] & 0xff) << 8) + (data[k + 2] & 0xff) << 8)
                                        + (data[k + 3] & 0xff) + 8));
                            }
                        } catch (ArrayIndexOutOfBoundsException ignored) {
                        }
                        paletteStart = 0;
                        stopTimer();
                    }
                    // When positive, k points at the first data byte of the palette chunk.
                    k = paletteStart;

                    if (k > 0) {
                        // Only the low two bytes of the chunk length are read, so palettes are
                        // assumed shorter than 65536 bytes; a length of 48 means 16 RGB entries.
                        int y1 = (data[k - 5] & 0xff) + ((data[k - 6] & 0xff) << 8);
                        int displayDepth = Framework.audioManager.depth;
                        byte data1[] = null;
                        // j picks the new palette. 0 copies bufferCopy; 152 to 156 merge entries
                        // from resource j; 241 recolours entries whose first byte has its high bit
                        // clear; 65535 compresses every channel into a narrower range; any other
                        // value copies resource j directly, limited to the shorter length.
                        switch (j) {
                            case 0:
                                System.arraycopy(bufferCopy, 0, data, k, y1);
                                break;

                            case 152:
                            case 153:
                            case 154:
                            case 155:
                            case 156: {
                                data1 = GameEngine.loadResource(j);

                                int count = ((y1 <= data1.length) ? y1 : data1.length);
                                int dst = k;
                                // The loop reads three bytes per entry, because k1 is advanced
                                // twice inside the body and once by the loop.
                                for (int k1 = 0; k1 < count; k1++) {
                                    byte byte0 = data1[k1];
                                    byte byte1 = data1[++k1];
                                    byte byte2 = data1[++k1];
                                    // entries with all high nibbles set keep the original colour
                                    if (0xf0 != (byte0 & 0xf0) || 0xf0 != (byte1 & 0xf0) || 0xf0 != (byte2 & 0xf0)) {
                                        data[dst++] = byte0;
                                        data[dst++] = byte1;
                                        data[dst++] = byte2;
                                    } else {
                                        dst += 3;
                                    }
                                }

                                break;
                            }

                            case 241:
                                for (int l1 = k; l1 < k + y1;) {
                                    if (0 == (data[l1] & 0x80)) {
                                        data[l1++] = -92;
                                        data[l1++] = 114;
                                        data[l1++] = 74;
                                    } else {
                                        l1 += 3;
                                    }
                                }

                                break;

                            case 65535: {
                                int l3 = k + y1;
                                for (int j2 = k; j2 < l3;) {
                                    int k2 = 0xff & data[j2];
                                    // Each channel is scaled and then lifted; for example, red 255
                                    // becomes (255*153 >> 8) + 48 = 200 and red 0 becomes 48.
                                    data[j2++] = (byte) (((k2 * 153) >> 8) + 48);

                                    k2 = 0xff & data[j2];
                                    data[j2++] = (byte) (((k2 * 148) >> 8) + 53);

                                    k2 = 0xff & data[j2];
                                    data[j2++] = (byte) (((k2 * 160) >> 8) + 62);
                                }

                                break;
                            }

                            default:
                                data1 = GameEngine.loadResource(j);
                                System.arraycopy(data1, 0, data, k, ((y1 <= data1.length) ? y1 : data1.length));
                                break;
                        }
                        // recompute the CRC of the PLTE chunk (type + data)
                        int i2 = y1 + 4;
                        int i4 = k - 4;
                        int i5 = k + y1;
                        // This is the standard reflected CRC-32 table used by PNG, built once from
                        // polynomial 0xEDB88320.
                        if (crcTable == null) {
                            crcTable = new long[256];
                            for (int i3 = 0; i3 < 256; i3++) {

                                long l2 = i3;
                                for (int l4 = 0; l4 < 8; l4++) {
                                    if ((l2 & 1L) == 0L) {
                                        l2 >>= 1;
                                    } else {
                                        l2 = 0xedb88320L ^ l2 >> 1;
                                    }
                                }

                                crcTable[i3] = l2;
                            }

                        }
                        long l5 = 0xffffffffL;
                        for (int j5 = i4; j5 < i4 + i2; j5++) {
                            int j3 = (int) (l5 ^ (long) data[j5]) & 0xff;
                            l5 = crcTable[j3] ^ l5 >> 8;
                        }

                        // The final XOR gives the CRC, which is then written big-endian over the
                        // old one, so the decoder accepts the edited chunk.
                        int j4 = (int) ((l5 ^ 0xffffffffL) & -1L);
                        data[i5] = (byte) (j4 >> 24 & 0xff);
                        data[++i5] = (byte) (j4 >> 16 & 0xff);
                        data[++i5] = (byte) (j4 >> 8 & 0xff);
                        data[++i5] = (byte) (j4 & 0xff);
                    }
                }
            }
            // Without loaded bytes the image is loaded by name; with bytes, possibly patched, it
            // is decoded from the array.
            Object obj = !keyRequested && !cacheable[i] ? (Object) (ImageLoader.load(GameEngine.getString(key))) : (Object) (Image.createImage(data, 0, data.length));
            if ((obj != null) && flag) {
                cacheBytes += ((Image) obj).getWidth() * ((Image) obj).getHeight();
            }

            stopTimer();
            if (obj == null) {
                // A null result becomes an IOException, and every Throwable in this method leaves
                // through rethrow$.
                throw new IOException("Unknown Device IOException");
            } else {
                return obj;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
}
