package unnamed;

import vallevel.Framework;

/**
 * Paints each screen and advances its timers, both keyed by screenId.
 */
public final class GameCore implements Listener {

    private static final int[] kerning;
    private static final int[] advances;
    private static final int[] altIcons;
    private static final int[] offsets;
    private static final int[] iconCodes;

    private static final int[] masks;
    private static final int[] primaryIcons;
    public static final int[][] cornerGroups;
    public static final int[][] colorPairs;
    public static final int[] gaps;
    public static final int[] colorTable2;
    private static int animFrame;   // 0-15
    private static int animTick;    // ms since last frame advance

    private static int bgColor;

    private static int clampedFrame;
    private static int mode;
    private static int lineHeight;
    private static int selectedIndex;
    private static int aux;

    public static byte[] buffer;

    public static GameCore instance;

    public static long seed;

    public static boolean cheatEnabled;
    public static boolean loaded;

    public static boolean blinking;
    public static int cycle;
    public static int[] itemOrder;
    public static int bestScore;
    public static int adjustY;
    public static int coinCount;
    public static int armorId;

    private int itemKind;
    private int layoutMode;
    private int blinkBase;
    private int blinkCount;     // 0-16
    private MenuList canvas;
    private Sprite loader;
    private int[] keyArray;
    private long accumulatedTicks;
    private int frameLimit;
    private String detailText;
    private long delay;
    private int attempts;
    private boolean canPause;
    private int counter2;
    private int count;
    private boolean confirmed;

    private int screenId;
    private int afterFrame;

    private int arcLength;
    public int maxTicks;
    public int altMode;
    public int gameMode;

    public void onPaint(Sprite sprite) {
        if (canvas == null) return;
        switch (screenId) {
            case 1: {
                drawHighlight(sprite, false);
                canvas.paint(sprite);
                if (cheatEnabled) {
                    sprite.value = 16711680;
                    sprite.drawText("cheat code open", getScreenHeight() >> 1,
                            (getScreenWidth() >> 1) - (getScreenWidth() >> 2), 17);
                }
                return;
            }
            case 21: {
                drawHighlight(sprite, true);
                loader.drawTo(sprite);
                if (detailText != null) {
                    int boxY = 80;
                    int boxH = 216;
                    int boxW = 160;
                    drawFrame(sprite, 12, boxY, boxH, boxW);
                    sprite.setFont(0);
                    sprite.drawText(getString(164), 120, boxY, 1);
                    sprite.drawText(detailText, 120, boxW, 33);
                    sprite.setFont(1);
                    sprite.drawText(getString(165), 120, 240 - mode, 33);
                    sprite.drawText(getString(166), 120, 240, 33);
                }
                return;
            }
            case 22:
                return;
            case 3:
            case 8:
            case 24:
            case 25: {
                drawHighlight(sprite, true);
                sprite.setFont(0);
                sprite.drawText(getString(5), 4, 0, 20);
                canvas.paint(sprite);
                return;
            }
            case 9: {
                drawHighlight(sprite, true);
                sprite.setFont(0);
                sprite.drawText(getString(17), 4, 0, 20);
                canvas.paint(sprite);
                return;
            }
            case 26: {
                drawHighlight(sprite, false);
                sprite.setFont(1);
                // Shows only the limit that applies. When both flags or neither are set, both
                // lines are drawn.
                if (Framework.demoLevels && !Framework.demoTimed) {
                    sprite.drawText("1 " + getString(282), getScreenHeight() >> 1,
                            (getScreenWidth() >> 1) - (getScreenWidth() >> 3), 17);
                    return;
                }
                if (!Framework.demoLevels && Framework.demoTimed) {
                    sprite.drawText(Framework.demoDuration + getString(283), getScreenHeight() >> 1,
                            (getScreenWidth() >> 1) - (getScreenWidth() >> 3), 17);
                    return;
                }
                sprite.drawText(Framework.demoDuration + getString(283), getScreenHeight() >> 1,
                        (getScreenWidth() >> 1) - (getScreenWidth() >> 3), 17);
                sprite.drawText("1 " + getString(282), getScreenHeight() >> 1,
                        (getScreenWidth() >> 1) - (getScreenWidth() >> 5), 17);
                return;
            }
            case 20: {
                // loaded is cleared only while canvas.paint runs. Afterwards it is true whenever
                // demoLevels is set, whatever it held before.
                if (Framework.demoLevels) loaded = false;
                drawHighlight(sprite, true);
                canvas.paint(sprite);
                if (Framework.demoLevels) loaded = true;
                return;
            }
            case 10: {
                drawHighlight(sprite, true);
                if (gameMode == 0) {
                    int contentY = getScreenWidth() / 40;
                    sprite.setFont(0);
                    sprite.drawText(getString(33), getScreenHeight() >> 1, contentY, 17);
                    int spriteY = contentY + lineHeight;
                    int spriteId = altMode == 0 ? primaryIcons[selectedIndex] : altIcons[selectedIndex];
                    // The frame pads the icon by 7 pixels on each side, and the icon is drawn 7
                    // below the frame top.
                    drawFrame(sprite, 7, spriteY, getScreenHeight() - 7 - 7, Sprite.getHeight2(spriteId) + 7 + 7);
                    sprite.drawObject(spriteId, getScreenHeight() >> 1, spriteY + 7, 17);
                }
                canvas.paint(sprite);
                return;
            }
            case 11: {
                drawHighlight(sprite, true);
                drawLayout(sprite, armorId);
                canvas.paint(sprite);
                return;
            }
            case 12: {
                drawHighlight(sprite, true);
                drawLayout(sprite, bestScore);
                canvas.paint(sprite);
                return;
            }
            case 13: {
                drawHighlight(sprite, true);
                drawLayout(sprite, cycle);
                canvas.paint(sprite);
                return;
            }
            case 14: {
                int alignFlags = 16;
                drawHighlight(sprite, true);
                boolean horizontal = isLandscape();
                sprite.setFont(0);
                int title = getScreenWidth() / 40;
                int headerY;
                // Landscape puts the title on the left and the icon on the right in one row. The
                // coin text is then anchored with 32 instead of 16.
                if (horizontal) {
                    sprite.drawObject(310, getScreenHeight(), title, 24);
                    sprite.drawText(getString(211), 0, title, 20);
                    headerY = title + Math.max(lineHeight, Sprite.getHeight2(310));
                    alignFlags = 32;
                } else if (getScreenWidth() > 160) {
                    sprite.drawText(getString(211), getScreenHeight() >> 1, title, 17);
                    int iconY = title + lineHeight;
                    sprite.drawObject(310, getScreenHeight() >> 1, iconY, 17);
                    headerY = iconY + Sprite.getHeight2(310);
                } else {
                    sprite.drawObject(310, getScreenHeight() >> 1, title, 17);
                    sprite.drawText(getString(211), getScreenHeight() >> 1, 0, 17);
                    headerY = title + Sprite.getHeight2(310);
                }
                String coinsText = getString(41) + ": " + "$" + coinCount;
                // The subtraction binds before the shift, so this is (getScreenHeight() - width) /
                // 2, which centres icon 310.
                int drawRow = getScreenHeight() - Sprite.getWidth(310) >> 1;
                sprite.setFont(1);
                sprite.drawText(coinsText, drawRow, headerY, 4 | alignFlags);
                canvas.paint(sprite);
                return;
            }
            case 19: {
                drawHighlight(sprite, true);
                sprite.setFont(0);
                int rowY = getScreenWidth() / 40;
                sprite.drawText(getString(210), getScreenHeight() >> 1, rowY, 17);
                int iconY = rowY + lineHeight;
                sprite.setFont(1);
                int startX = getScreenHeight() - Sprite.getWidth(310) >> 1;
                sprite.drawObject(310, startX, iconY, 20);
                for (int i = 0; i < masks.length; i++) {
                    // the selected item blinks
                    if (i != itemKind || confirmed) {
                        sprite.cursor = colorTable2[itemOrder[i]];
                        sprite.drawObject(masks[i], startX, iconY, 20);
                    }
                }
                int oy = iconY + Sprite.getHeight2(310);
                sprite.cursor = -1;
                // the text scrolls back and forth when it is wider than the screen
                if (frameLimit < 0) {
                    frameLimit = Sprite.textWidth(1, getString(103) + " " + adjustY + " " + getString(104)) - getScreenHeight();
                    if (frameLimit >= 0) {
                        accumulatedTicks = System.currentTimeMillis();
                        attempts = Math.abs(attempts);
                    } else {
                        frameLimit = 0;
                    }
                } else if (frameLimit > 0 && System.currentTimeMillis() - accumulatedTicks > 1000L) {
                    maxTicks -= attempts;
                    if (maxTicks < 0) {
                        // At the far end the offset is clamped to -frameLimit and the step turns
                        // negative, so subtracting it moves the text back.
                        if (maxTicks <= -frameLimit) {
                            maxTicks = -frameLimit;
                            accumulatedTicks = System.currentTimeMillis();
                            attempts = -Math.abs(attempts);
                        }
                    } else {
                        // Back at the start the offset is clamped to 0 and the step turns positive
                        // again.
                        maxTicks = 0;
                        accumulatedTicks = System.currentTimeMillis();
                        attempts = Math.abs(attempts);
                    }
                }
                sprite.drawText(getString(103) + " " + String.valueOf(adjustY) + " " + getString(104), maxTicks, oy, 20);
                canvas.paint(sprite);
                return;
            }
            default: {
                drawHighlight(sprite, false);
                canvas.paint(sprite);
                return;
            }
        }
    }

    // Draws the three labelled key boxes with their arrows and the animated preview box.
    private void drawLayout(Sprite sprite, int colorIdx) {
        // Box width starts at 80 and widens to fit the longest of the three labels plus 4 pixels
        // of padding on each side.
        int s = 80;
        for (int i = 0; i < 3; i++) {
            s = Math.max(s, Sprite.textWidth(1, getString(keyArray[i])) + 2 * 4);
        }
        // The left edge sits at a quarter of the space left after two boxes: with a height of 240
        // and s of 80 that is 20.
        int layoutX = (getScreenHeight() - s - s) >> 2;
        int layoutY = (getScreenWidth() - 80) >> 1;

        drawFrame(sprite, layoutX, layoutY, s, 80);

        int seg = 40;
        int topNext, bottomNext;
        // layoutMode 2 stacks both extra boxes above the centre box, 0 stacks both below, and any
        // other value puts one above and one below.
        if (layoutMode == 2) {
            bottomNext = (layoutY - seg) - Sprite.getHeight2(324) - 4;
            topNext = (bottomNext - seg) - 2;
        } else if (layoutMode == 0) {
            topNext = (layoutY + 80) + Sprite.getHeight2(324) + 4;
            bottomNext = topNext + seg + 2;
        } else {
            topNext = (layoutY - seg) - Sprite.getHeight2(324) - 4;
            bottomNext = (layoutY + 80) + Sprite.getHeight2(324) + 4;
        }

        drawFrame(sprite, layoutX, topNext, s, seg);
        drawFrame(sprite, layoutX, bottomNext, s, seg);

        sprite.posX = 1;
        sprite.color = colorPairs[colorIdx][1];
        sprite.fillOrDrawRect(layoutX + (s >> 2), layoutY + 20, s >> 1, 40);
        sprite.color = colorPairs[colorIdx][0];
        sprite.fillOrDrawRect(layoutX + (s >> 2) + 4, layoutY + 20 + 4, (s >> 1) - 8, 32);

        sprite.drawObject(328, layoutX - 2, layoutY + 40, 10);
        sprite.drawObject(329, layoutX + s + 2, layoutY + 40, 6);

        // The up arrow is drawn only when a box sits above, and the down arrow only when one sits
        // below.
        if (layoutMode != 0) {
            sprite.drawObject(324, layoutX + (s >> 1), layoutY - 2, 33);
        }
        if (layoutMode != 2) {
            sprite.drawObject(325, layoutX + (s >> 1), layoutY + 80 + 2, 17);
        }
        sprite.setFont(1);
        int first, third, second;
        // Picks which key label goes in the top, bottom and centre boxes for each layout.
        if (layoutMode == 0) {
            first = 1;
            third = 0;
            second = 2;
        } else if (layoutMode == 1) {
            first = 0;
            third = 1;
            second = 2;
        } else {
            first = 0;
            third = 2;
            second = 1;
        }
        sprite.drawText(getString(keyArray[first]), layoutX + (s >> 1), topNext + 20, 3);
        sprite.drawText(getString(keyArray[second]), layoutX + (s >> 1), bottomNext + 20, 3);
        sprite.drawText(getString(keyArray[third]), layoutX + (s >> 1), layoutY + 40, 3);

        int scoreX = (getScreenHeight() - layoutX) - s;
        // When the screen cannot hold two boxes side by side, the preview box goes right after the
        // first one and falls back to the base width of 80.
        if (getScreenHeight() <= s * 2) {
            scoreX = s + 1;
            s = 80;
        }

        drawFrame(sprite, scoreX, layoutY, s, 80);
        sprite.cursor = 0;
        // animFrame stays in 0..15, so this picks one of 16 consecutive objects.
        sprite.drawObject(0 + animFrame, scoreX + (s >> 1), layoutY + 40, 3);

        sprite.cursor = -1;
        if (blinking) {
            sprite.drawText(getString(110), scoreX + (s >> 1), layoutY + 2, 17);
        }
        sprite.setFont(1);
        int labelY = layoutY + 82;
        sprite.drawText(getString(109) + ": ", scoreX, labelY, 20);
        sprite.drawText(getString(gaps[colorIdx]), scoreX + 10, labelY + mode, 20);
        sprite.setFont(0);
        sprite.drawText(getString(209), getScreenHeight() - 10, getScreenWidth() / 40, 24);
    }

    /**
     * Fills dest from offset according to sourceId: 0 copies from buffer, 152 to 156 overlay a
     * resource, 65535 recolours dest in place, and any other id copies a resource.
     */
    public final void copyPixels(byte[] dest, int offset, int maxLen, int unused, int sourceId) {
        // Arrow-form cases never fall through, so exactly one branch runs for each sourceId.
        switch (sourceId) {
            case 0 -> System.arraycopy(buffer, 0, dest, offset, maxLen);
            case 152, 153, 154, 155, 156 -> {
                // triples whose three bytes all have the high nibble set leave the destination untouched
                byte[] swapped = loadResourceBytes(sourceId);
                int limit = maxLen;
                // Copies no more than the resource holds, even when the caller asks for more.
                if (limit > swapped.length) limit = swapped.length;
                int read = 0;
                while (read < limit) {
                    byte r = swapped[read++];
                    byte g = swapped[read++];
                    byte b = swapped[read++];
                    // A skipped triple still advances offset by 3, so every later triple lands at
                    // its matching position.
                    if ((r & 0xF0) == 0xF0 && (g & 0xF0) == 0xF0 && (b & 0xF0) == 0xF0) {
                        offset += 3;
                    } else {
                        dest[offset++] = r;
                        dest[offset++] = g;
                        dest[offset++] = b;
                    }
                }
            }
            case 65535 -> {  // recolours the given range in place
                int limit = offset + maxLen;
                // The loop works on whole triples, so maxLen is taken as a multiple of 3.
                while (offset < limit) {
                    // Each channel is scaled down and lifted into a narrower band. The first maps
                    // 0..255 to 48..200 (255*153>>8 = 152, plus 48), the second to 53..200 and the
                    // third to 62..221.
                    byte half = (byte) (((dest[offset] & 0xFF) * 153 >> 8) + 48);
                    byte third = (byte) (((dest[offset + 1] & 0xFF) * 148 >> 8) + 53);
                    byte point = (byte) (((dest[offset + 2] & 0xFF) * 160 >> 8) + 62);
                    dest[(offset += 3) - 3] = half;
                    dest[offset - 2] = third;
                    dest[offset - 1] = point;
                }
            }
            default -> {
                byte[] swapped = loadResourceBytes(sourceId);
                System.arraycopy(swapped, 0, dest, offset, Math.min(swapped.length, maxLen));
            }
        }
    }

    /**
     * duration is elapsed milliseconds. It feeds animTick, count and counter2.
     */
    public void onSizeChanged(int tick, int duration) {
        if (canvas == null) return;

        canvas.scroll(duration);
        if (loader != null) {
            loader.setMenuCursor(duration);
        }
        switch (screenId) {
            case 11, 12, 13: {
                animTick += duration;
                // The frame advances at most once per call, after more than 100 ms. Leftover time
                // is dropped, not carried over, and the index stays in 0..15.
                if (animTick > 100) {
                    animFrame = (animFrame + 1) % 16;
                    animTick = 0;
                }
                break;
            }
            case 19: {
                if (0 == 0) {
                    count += duration;
                    // This toggle drives the blinking of the selected item on screen 19.
                    if (count > 250) {
                        confirmed = !confirmed;
                        count = 0;
                    }
                    // counter2 wraps to 0 once it reaches 2000.
                    if (counter2 >= 2000) {
                        counter2 = 0;
                    } else {
                        counter2 += duration;
                    }
                }
                break;
            }
            default:
                break;
        }

        if (blinking) {
            // blinkCount counts calls, not milliseconds, so a blink lasts 16 updates whatever
            // their duration. The modulo keeps the played index in 0..15.
            blinkCount++;
            Sprite.playPlayer(0 + (blinkBase + blinkCount) % 16, 0);
            Sprite.playAt(0 + (blinkBase + blinkCount) % 16, 0);
            if (blinkCount == 16) {
                blinking = false;
                blinkCount = 0;
            }
        }

        // Chooses the setFlag pair for the current screen. Unlisted screens use 21 and 19.
        switch (screenId) {
            case 1:
            case 23:
                setFlag(7, 19);
                return;
            case 3:
            case 8:
            case 9:
            case 15:
            case 18:
            case 24:
            case 25:
                setFlag(21, -1);
                return;
            case 5:
                setFlag(21, canvas.getItem(arcLength).kind == 30 ? 19 : -1);
                return;
            case 11:
            case 12:
            case 13:
                setFlag(-1, 38);
                return;
            case 14:
                if (0 == 0) {
                    setFlag(21, 78);
                }
                break;
            case 17:
                if (0 == 0) {
                    setFlag(21, 93);
                    return;
                }
                break;
            case 19:
                if (0 == 0) {
                    setFlag(21, canUseSlot(itemKind) ? 240 : -1);
                    return;
                }
                break;
            case 21:
                if (afterFrame != 2) {
                    if (canPause) {
                        setFlag(21, 180);
                        return;
                    }
                    setFlag(-1, 180);
                    return;
                }
                setFlag(21, -1);
                return;
            case 31:
                setFlag(-1, 180);
                return;
            case 32:
            case 33:
            case 34:
                setFlag(7, 180);
                return;
            default:
                setFlag(21, 19);
                return;
        }
    }
}
