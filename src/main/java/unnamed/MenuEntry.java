/*
 * Models one menu row whose drawing is picked by an integer kind set in its static factories: 0 is
 * a label beside a sprite that can fly its characters in and scroll when too wide, 1 is padded
 * word-wrapped text with an optional icon, 2 is a label with a selectable option between arrows, 3
 * is a left and right text pair, 5 is a centred image, 6 is a seven-column grid of cells and 7 is
 * an empty spacer, while render also draws a thin bar for kind 4. A factory builds the entry,
 * layout(width) fixes width and height (and the line breaks for kind 1), update(elapsed) advances
 * animation for kinds 0 and 2, and render draws it at a given position. Font, clip and the two
 * style fields of the AudioManager screen are set per entry, and render clears columnCount before
 * it returns.
 */
package unnamed;

public final class MenuEntry {
    private String[] options;
    private String text;
    private String secondaryText;
    private AudioManager optionList;
    /**
     * End index in text of each wrapped line, filled by layout for kind 1 and read back by render
     * in the same order.
     */
    public int[] lineEnds;
    private boolean flyingBack;
    private int fontId;
    private boolean flyingOut;
    private int backColor;
    private boolean reversed;
    /**
     * Marquee state for kind 0: current pixel shift, signed step per frame, and the time the last
     * pause at an end began.
     */
    private int scrollPos;
    private int scrollStep;
    private long pauseStart;
    private AudioManager iconAnimation;
    /**
     * Fly-in state for kind 0, one slot per character of text; maxOffset is the x every character
     * first travels to.
     */
    private int[] speeds;
    private int[] charOffsets;
    private int[] targetOffsets;
    private int maxOffset;
    public int selectedOption;
    public int secondaryWidth;
    private final int kind;
    private int width;
    public int height;
    private int imageId;
    private int iconId;
    private int leftPad, rightPad, topPad, bottomPad;
    private int alignment;
    private int lineHeight;
    public int secondaryOffset;
    public char[] charBuf;
    /**
     * Only optionEntry and scrollerEntry set an id; every other entry keeps Integer.MIN_VALUE.
     */
    public int itemId = Integer.MIN_VALUE;
    /**
     * applyStyle and render kinds 0 and 2 switch style and icon drawing on whether this is above
     * zero; layout kind 4 sets it to centre the bar.
     */
    public int yOffset;
    /**
     * -1 means not yet measured; the first render of a kind 0 entry computes it, and 0 then means
     * the text fits and never scrolls.
     */
    private int scrollRange;
    /**
     * Number of cells in each of the seven grid columns; layout takes the largest for the height.
     */
    private final int[] columnSizes;
    private int selectedColumn;
    private int selectedCell;
    private int cellWidth;
    // Shared buffer for line break positions while laying out text.
    private static final int[] scratchIndices = new int[100];
    // Text drawn blinking: shown for one second, hidden for half a second.
    private static final String blinkText = GameCore.getString(181);
    private static long blinkStart;

    /**
     * Entries made here use alignment 4.
     */
    private MenuEntry(int kind) {
        this(kind, 4);
    }

    public static final MenuEntry textEntry(String text, int fontId) {
        return textEntryWithColor(text, fontId, -1);
    }

    public static final MenuEntry textEntryWithColor(String text, int fontId, int backColor) {
        return paddedTextEntry(text, fontId, backColor, -1);
    }

    public static final MenuEntry pairEntryById(int stringId, String secondaryText, int fontId, int backColor) {
        return pairEntry(GameCore.getString(stringId), secondaryText, fontId, backColor);
    }

    /**
     * reversed starts true and is cleared on the first kind 0 render when the icon offset is
     * positive; lineHeight -1 stays until setFont runs.
     */
    private MenuEntry(int kind, int alignment) {
        this.scrollRange = -1;
        this.scrollStep = 1;
        this.reversed = true;
        this.columnSizes = new int[]{2, 2, 3, 3, 4, 4, 4};
        this.kind = kind;
        this.alignment = alignment;
        this.lineHeight = -1;
    }

    // Moves every character toward its end position; returns true while any is still moving.
    private boolean stepScroll(int direction, int elapsed) {
        int arrived = 0;

        for(int i = 0; i < this.text.length(); ++i) {
            // The product is shifted, not divided, so speed is pixels per 1024 ms: speed 700 and
            // 50 ms give 35000 >> 10 = 34 pixels forward, or -35000 >> 10 = -35 backward since the
            // shift rounds down.
            this.charOffsets[i] += direction * this.speeds[i] * elapsed >> 10;
            // Multiplying both sides by direction flips the comparison, so one test catches a
            // character that reached or passed maxOffset when moving right, or its targetOffsets
            // slot when moving left; it is then clamped there.
            if (direction * this.charOffsets[i] >= direction * (direction <= 0 ? this.targetOffsets[i] : this.maxOffset)) {
                ++arrived;
                this.charOffsets[i] = (direction <= 0 ? this.targetOffsets[i] : this.maxOffset);
            }
        }

        if (arrived != this.text.length()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only kind 2 reacts; the index stops at 0 instead of wrapping.
     */
    public final void previousOption() {
        if (this.kind == 2) {
            --this.selectedOption;
            if (this.selectedOption < 0) {
                this.selectedOption = 0;
            }
        }

    }

    /**
     * ensureOptions runs first because the upper bound is the length of the options array.
     */
    public final void nextOption() {
        if (this.kind == 2) {
            this.ensureOptions();
            ++this.selectedOption;
            if (this.selectedOption >= this.options.length) {
                this.selectedOption = this.options.length - 1;
            }
        }

    }

    private void ensureOptions() {
        if (this.options == null) {
            // Filled once from the entries added by addOption. Options added after the first
            // copy are not seen here. At least one addOption call must come before, or optionList
            // is still null.
            this.options = new String[this.optionList.count];
            this.optionList.copyEntries(this.options);
        }

    }

    /**
     * Style is chosen by yOffset: at or below zero the screen gets a fixed columnCount and this
     * entry's backColor, otherwise both are reset to 0 and -1.
     */
    private void applyStyle(AudioManager screen) {
        if (this.yOffset <= 0) {
            screen.columnCount = 8082743;
            screen.columns2 = this.backColor;
        } else {
            screen.columnCount = 0;
            screen.columns2 = -1;
        }

    }

    /**
     * A string is looked up by id when added, so the list holds resolved text.
     */
    public final void addOption(int stringId) {
        if (this.optionList == null) {
            this.optionList = new AudioManager(false, false, false, false, false);
        }

        this.optionList.addElement(GameCore.getString(stringId));
    }

    /**
     * Factories set text (and secondaryText for kind 3) before calling this, since the kind 3
     * branch measures secondaryText with the new font.
     */
    private final void setFont(int fontId) {
        this.lineHeight = AudioManager.fontHeight(fontId);
        AudioManager.textWidth(fontId, this.text);
        this.fontId = fontId;
        if (this.kind == 3) {
            this.secondaryWidth = AudioManager.textWidth(this.fontId, this.secondaryText);
        }

    }

    public final void update(int elapsed) {
        switch (this.kind) {
            case 0:
                // A flyIn entry first runs outward until every character reaches maxOffset, then
                // flyingBack is set and it runs back until all sit at their targetOffsets; entries
                // made without flyIn have both flags false and only animate the icon.
                if (!this.flyingOut) {
                    if (this.flyingBack) {
                        this.flyingBack = this.stepScroll(-1, elapsed);
                    }
                } else {
                    this.flyingOut = this.stepScroll(1, elapsed);
                    if (!this.flyingOut) {
                        this.flyingBack = true;
                    }
                }

                // iconAnimation exists only on entries made by optionEntry and scrollerEntry,
                // which are the only kinds 0 and 2 built here.
                this.iconAnimation.advanceFrames(elapsed);
                return;
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            default:
                return;
            case 2:
                this.iconAnimation.advanceFrames(elapsed);
        }
    }

    /**
     * Kinds 0, 2 and 3 count as interactive; all others, including labels and spacers, do not.
     */
    public final boolean isInteractive() {
        switch (this.kind) {
            case 0:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Looks only at selectedOption, whatever the kind.
     */
    public final boolean canMovePrevious() {
        if (this.selectedOption > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isPair() {
        if (this.kind != 3) {
            return false;
        } else {
            return true;
        }
    }

    public final boolean isText() {
        if (this.kind != 1) {
            return false;
        } else {
            return true;
        }
    }

    public static final MenuEntry labelEntry(String text) {
        return textEntry(text, 3);
    }

    public static final MenuEntry labelEntryById(int stringId) {
        return textEntry(GameCore.getString(stringId), 3);
    }

    public static final MenuEntry labelEntryByIdAndFont(int stringId, int fontId) {
        return textEntry(GameCore.getString(stringId), fontId);
    }

    public static final MenuEntry gridEntry(int column, int cell) {
        MenuEntry entry = new MenuEntry(6, 1);
        entry.selectedColumn = column;
        entry.selectedCell = cell;
        return entry;
    }

    /**
     * layout overwrites width with the value it is given, while its default branch keeps this
     * height.
     */
    public static final MenuEntry blankEntry(int height) {
        MenuEntry entry = new MenuEntry(7);
        entry.height = height;
        entry.width = 0;
        return entry;
    }

    public static final MenuEntry iconEntry(int imageId) {
        MenuEntry entry = new MenuEntry(5);
        entry.imageId = imageId;
        entry.height = AudioManager.sceneHeight(imageId);
        // Height comes from sceneHeight and width from sceneWidth, matching layout case 5.
        entry.width = AudioManager.sceneWidth(imageId);
        return entry;
    }

    public static final MenuEntry pairEntry(String text, String secondaryText, int fontId, int backColor) {
        MenuEntry entry = new MenuEntry(3);
        entry.text = text;
        entry.secondaryText = secondaryText;
        entry.setFont(fontId);
        entry.backColor = backColor;
        return entry;
    }

    /**
     * Adds a 5-pixel pad on every side; iconId -1 means no icon, which render and layout both test
     * for.
     */
    public static final MenuEntry paddedTextEntry(String text, int fontId, int backColor, int iconId) {
        MenuEntry entry = new MenuEntry(1);
        entry.text = text;
        entry.setFont(fontId);
        entry.backColor = backColor;
        entry.leftPad = 5;
        entry.rightPad = 5;
        entry.topPad = 5;
        entry.bottomPad = 5;
        entry.iconId = iconId;
        return entry;
    }

    public static final MenuEntry optionEntry(int itemId, int stringId, int alignment, int fontId, int backColor) {
        MenuEntry entry = new MenuEntry(2, alignment);
        entry.itemId = itemId;
        entry.text = GameCore.getString(stringId);
        entry.setFont(fontId);
        entry.backColor = backColor;
        // Advanced by update and drawn by render in place of sprite 327 while yOffset is above
        // zero.
        entry.iconAnimation = new AudioManager(19);
        entry.iconAnimation.startAnimation(true);
        return entry;
    }

    public static final MenuEntry scrollerEntry(int itemId, int stringId, int var2, int fontId, boolean flyIn, int backColor) {
        // var2 is the alignment here and is reused below only as a loop counter once the
        // constructor has read it.
        MenuEntry entry = new MenuEntry(0, var2);
        entry.itemId = itemId;
        entry.text = GameCore.getString(stringId);
        entry.setFont(fontId);
        entry.backColor = backColor;
        if (flyIn) {
            entry.flyingOut = true;
            entry.flyingBack = false;
            int length = entry.text.length();
            entry.charOffsets = new int[length];
            entry.targetOffsets = new int[length];
            entry.speeds = new int[length];
            // Characters fly out to the screen width minus the width of sprite 327.
            entry.maxOffset = GameCore.getScreenWidth() - AudioManager.sceneWidth(327);
            int targetX = entry.maxOffset;

            // Walks from the last character back, subtracting each width, so each target is where
            // that character starts when the text ends at maxOffset: with maxOffset 200 and widths
            // 6 and 7 for "ab", b gets 193 and a gets 187.
            for(int i = length - 1; i >= 0; --i) {
                entry.charOffsets[i] = 0;
                targetX -= AudioManager.charWidth(fontId, entry.text.charAt(i));
                entry.targetOffsets[i] = targetX;
            }

            // Each later speed is the previous one minus a random remainder below a fifth of it:
            // after 700 the remainder is under 140, so the second speed lies between 561 and 700
            // when the random value is non-negative.
            entry.speeds[0] = 700;

            for(var2 = 1; var2 < length; ++var2) {
                entry.speeds[var2] = entry.speeds[var2 - 1] - RandomUtil.nextNonNegative() % (entry.speeds[var2 - 1] / 5);
            }
        }

        entry.iconAnimation = new AudioManager(19);
        entry.iconAnimation.startAnimation(true);
        return entry;
    }

    public final void render(AudioManager screen, int x, int y) {
        int i;
        int cellY;
        int var6;
        int var7;
        switch (this.kind) {
            case 0:
                // var7 is the vertical centre of the row, used by every kind 0 drawing call.
                var7 = y + (this.height >> 1);
                // While either fly phase runs only the loose characters are drawn; the icon and
                // marquee logic wait until both flags are false.
                if (!this.flyingOut && !this.flyingBack) {
                    screen.setFont(this.fontId);
                    this.applyStyle(screen);
                    int anchor = this.alignment;
                    // The icon sits three quarters of a sprite 327 width from the anchor: a
                    // 20-pixel sprite gives 15, alignment 1 adds half the entry width, and
                    // alignment 8 measures leftward from the right edge.
                    int iconOffset = AudioManager.sceneWidth(327) * 3 >> 2;
                    int left;
                    switch (this.alignment) {
                        case 1:
                            left = x + (this.width >> 1);
                            iconOffset += this.width >> 1;
                            break;
                        case 8:
                            left = x + this.width;
                            iconOffset = -iconOffset;
                            break;
                        default:
                            left = x;
                    }

                    // With yOffset above zero the animation is drawn by its top-left corner, so
                    // half the sprite height is taken off the centre line.
                    if (this.yOffset > 0) {
                        this.iconAnimation.drawAt(screen, left + iconOffset, var7 - (AudioManager.sceneHeight(327) >> 1));
                    } else {
                        screen.drawSprite(327, left + iconOffset, var7, 3);
                    }

                    if (this.scrollRange > 0) {
                        int clipHeight;
                        int clipWidth;
                        int clipY;
                        int clipX;
                        // The shift moves one step per render, but only once a full second has
                        // passed since the last bounce; at each end it is clamped, the pause
                        // restarts and the step reverses. With scrollRange 30 it climbs 0 to 30,
                        // waits a second, then falls back.
                        if (System.currentTimeMillis() - this.pauseStart > 1000L) {
                            this.scrollPos += this.scrollStep;
                            if (this.scrollPos > this.scrollRange) {
                                this.scrollPos = this.scrollRange;
                                this.pauseStart = System.currentTimeMillis();
                                this.scrollStep = -this.scrollStep;
                            } else if (this.scrollPos < 0) {
                                this.scrollPos = 0;
                                this.pauseStart = System.currentTimeMillis();
                                this.scrollStep = -this.scrollStep;
                            }
                        }

                        // The caller's clip is saved so the narrowed text window can be undone
                        // after drawing.
                        clipX = screen.clipX();
                        clipY = screen.clipY();
                        clipWidth = screen.clipWidth();
                        clipHeight = screen.clipHeight();
                        // The text window lies right of the icon when not reversed and left of it
                        // when reversed, so scrolled text never overdraws the icon.
                        if (!this.reversed) {
                            screen.setClip(left + iconOffset + (AudioManager.sceneWidth(327) * 3 >> 2), clipY, this.width + x - (left + iconOffset + (AudioManager.sceneWidth(327) * 3 >> 2)), clipHeight);
                        } else {
                            screen.setClip(x, clipY, left + iconOffset - (AudioManager.sceneWidth(327) * 3 >> 2) - x, clipHeight);
                        }

                        if (!this.text.equals(blinkText)) {
                            if (!this.reversed) {
                                screen.drawString(this.text, left + iconOffset + iconOffset - this.scrollPos, var7, anchor | 2);
                            } else {
                                screen.drawString(this.text, left + iconOffset + iconOffset + this.scrollPos, var7, anchor | 2);
                            }
                        } else {
                            // blinkStart is static, so every entry showing blinkText shares one
                            // timer and blinks in step; 0 means the timer has not started.
                            if (blinkStart == 0L) {
                                blinkStart = System.currentTimeMillis();
                            }

                            long blinkElapsed = System.currentTimeMillis() - blinkStart;
                            // Drawn while up to 1000 ms have passed, hidden after that, and the
                            // timer restarts once 1500 ms is reached.
                            if (blinkElapsed > 1000L) {
                                if (blinkElapsed >= 1500L) {
                                    blinkStart = System.currentTimeMillis();
                                }
                            } else {
                                screen.drawString(this.text, left + iconOffset + iconOffset + this.scrollPos, var7, anchor | 2);
                            }
                        }

                        screen.setClip(clipX, clipY, clipWidth, clipHeight);
                    } else if (this.scrollRange == 0) {
                        if (!this.text.equals(blinkText)) {
                            screen.drawString(this.text, left + iconOffset + iconOffset, var7, anchor | 2);
                        } else {
                            if (blinkStart == 0L) {
                                blinkStart = System.currentTimeMillis();
                            }

                            long blinkElapsed = System.currentTimeMillis() - blinkStart;
                            if (blinkElapsed > 1000L) {
                                if (blinkElapsed >= 1500L) {
                                    blinkStart = System.currentTimeMillis();
                                }
                            } else {
                                screen.drawString(this.text, left + iconOffset + iconOffset, var7, anchor | 2);
                            }
                        }
                    } else {
                        // First draw: work out how far the text has to scroll to be fully visible.
                        if (iconOffset > 0) {
                            this.reversed = false;
                        }

                        if (!this.reversed) {
                            // Overflow is text width plus one and a half sprite widths minus the
                            // entry width: text 120, sprite 20 and width 140 give 120 + 30 - 140 =
                            // 10, then x 5 makes 15. A negative result becomes 0.
                            this.scrollRange = AudioManager.textWidth(this.fontId, this.text) + (AudioManager.sceneWidth(327) * 3 >> 1) - this.width;
                            if (this.scrollRange < 0) {
                                this.scrollRange = 0;
                            } else {
                                this.scrollRange += x;
                            }
                        } else {
                            // Reversed text has only the space left of the icon, so the overflow
                            // is its width minus that space, again clamped at 0 or raised by x.
                            this.scrollRange = AudioManager.textWidth(this.fontId, this.text) - (left + iconOffset - (AudioManager.sceneWidth(327) * 3 >> 2));
                            if (this.scrollRange < 0) {
                                this.scrollRange = 0;
                            } else {
                                this.scrollRange += x;
                            }
                        }
                    }
                } else {
                    // During a fly phase each character is drawn alone at its own offset, and
                    // charBuf is rebuilt from text every frame.
                    screen.setFont(this.fontId);
                    this.charBuf = this.text.toCharArray();

                    for(i = 0; i < this.text.length(); ++i) {
                        screen.drawChars(this.charBuf, i, 1, this.charOffsets[i], var7, 10);
                    }
                }
                break;
            case 1:
                // var6 is the start index of the current line and var7 its height offset below the
                // top pad.
                var6 = 0;
                var7 = 0;
                int lineIndex = 0;
                String var8 = this.text;
                i = var8.length();
                screen.setFont(this.fontId);
                screen.columns2 = this.backColor;
                // The visible band is the clip shrunk by the top and bottom pads; a line is drawn
                // only when it fits wholly inside.
                int clipTop = screen.clipY() + this.topPad;
                int clipBottom = screen.clipY() + screen.clipHeight() - this.bottomPad;
                if (this.iconId != -1) {
                    if (y + this.topPad >= clipTop) {
                        screen.drawSprite(this.iconId, x + this.leftPad, y + this.topPad, 20);
                    }
                }

                while(var6 < i) {
                    int left = this.leftPad;
                    int lineWidth = this.width - this.rightPad - this.leftPad;
                    // Lines starting within the icon height plus twice the top pad are narrowed
                    // and shifted right past the icon, the same test layout uses, so the stored
                    // breaks match the widths drawn here.
                    if (this.iconId != -1 && var7 < AudioManager.sceneHeight(this.iconId) + (this.topPad << 1)) {
                        lineWidth -= this.leftPad + AudioManager.sceneWidth(this.iconId);
                        left += this.leftPad + AudioManager.sceneWidth(this.iconId);
                    }

                    // Needs layout to have run first, since the line breaks come from lineEnds.
                    int lineEnd = this.lineEnds[lineIndex++];
                    int align;
                    // Alignment 1 centres each line in its width and 8 right-aligns it; anything
                    // else draws from the left pad.
                    switch (this.alignment) {
                        case 1:
                            align = 17;
                            left += lineWidth >> 1;
                            break;
                        case 8:
                            align = 24;
                            left += lineWidth;
                            break;
                        default:
                            align = 20;
                    }

                    if (y + this.topPad + var7 >= clipTop && y + this.topPad + var7 + this.lineHeight <= clipBottom) {
                        screen.drawSubstringAt(var8, var6, lineEnd - var6, x + left, y + this.topPad + var7, align);
                    }

                    // The next line starts after the whitespace that follows this break.
                    var6 = GameCore.skipWhitespace(var8, lineEnd);
                    var7 += this.lineHeight;
                }

                screen.columns2 = -1;
                break;
            case 2:
                // options must be built before the selected text is read.
                this.ensureOptions();
                screen.setFont(this.fontId);
                this.applyStyle(screen);
                var7 = y + (this.height >> 1);
                // Alignments 1 and 4 put the icon and label on the left and the option group from
                // five eighths of the width rightward (width 160 gives 80 + 20 = 100); alignment 8
                // mirrors it leftward from half the width.
                switch (this.alignment) {
                    case 1:
                    case 4:
                        if (this.yOffset > 0) {
                            this.iconAnimation.drawAt(screen, x + AudioManager.sceneWidth(327) * 3 / 4, var7 - (AudioManager.sceneHeight(327) >> 1));
                        } else {
                            screen.drawSprite(327, x + AudioManager.sceneWidth(327) * 3 / 4, var7, 3);
                        }

                        screen.drawString(this.text, x + AudioManager.sceneWidth(327) * 3 / 2, var7, 6);
                        var6 = (this.width >> 1) + (this.width >> 3);
                        String optionText;
                        // The left arrow appears only when a previous option exists and the right
                        // arrow only before the last, matching the clamps in previousOption and
                        // nextOption.
                        if (this.selectedOption > 0) {
                            screen.drawSprite(328, var6, var7, 6);
                        }

                        var6 += AudioManager.sceneWidth(328);
                        optionText = this.options[this.selectedOption];
                        screen.drawString(optionText, var6, var7, 6);
                        var6 += AudioManager.textWidth(this.fontId, optionText);
                        if (this.selectedOption < this.options.length - 1) {
                            screen.drawSprite(329, var6, var7, 6);
                        }
                        break;
                    case 8:
                        screen.drawSprite(0, x + this.width - AudioManager.sceneWidth(327) * 3 / 4, y, 24);
                        screen.drawString(this.text, x + this.width - AudioManager.sceneWidth(327) * 3 / 2, var7, 10);
                        var6 = this.width >> 1;
                        if (this.selectedOption < this.options.length - 1) {
                            screen.drawSprite(329, var6, var7, 10);
                        }

                        var6 -= AudioManager.sceneWidth(329);
                        var8 = this.options[this.selectedOption];
                        screen.drawString(var8, var6, var7, 10);
                        var6 -= AudioManager.textWidth(this.fontId, var8);
                        if (this.selectedOption > 0) {
                            screen.drawSprite(328, var6, var7, 10);
                        }
                }

                break;
            case 3:
                screen.setFont(this.fontId);
                this.applyStyle(screen);
                screen.drawString(this.text, x + 5, y, 20);
                // A positive secondaryOffset draws the second text left-anchored that far in from
                // the right margin; otherwise it is right-anchored 5 pixels from the right edge.
                if (this.secondaryOffset > 0) {
                    screen.drawString(this.secondaryText, x + this.width - 5 - this.secondaryOffset, y, 20);
                } else {
                    screen.drawString(this.secondaryText, x + this.width - 5, y, 24);
                }

                screen.columns2 = -1;
                break;
            case 4:
                // A 2-pixel-high bar inset 2 pixels each side, placed at the yOffset that layout
                // computed to centre it.
                screen.fillMode = 1;
                screen.currentIndex = 16777215;
                screen.drawBox(x + 2, y + this.yOffset, this.width - 4, 2);
                break;
            case 5:
                screen.drawSprite(this.imageId, x + (this.width >> 1), y + (this.height >> 1), 3);
                break;
            case 6:
                // Columns start 4 pixels in and step by cellWidth + 4; under each header string
                // from id 267 onward, cells are 7 pixels high and stacked 9 apart.
                var7 = x + 4;
                screen.cursor = 11250110;
                screen.fillMode = 3;
                screen.setFont(3);

                for(var6 = 0; var6 < 7; ++var6) {
                    screen.drawString(GameCore.getString(267 + var6), var7 + (this.cellWidth >> 1), y, 17);
                    cellY = y + (AudioManager.fontHeight(3) + 2);

                    for(int cell = 0; cell < this.columnSizes[var6]; ++cell) {
                        // Cells before the selection are white, the selected cell blinks green.
                        int cellColor = 7631491;
                        if (var6 >= this.selectedColumn) {
                            if (var6 == this.selectedColumn) {
                                if (cell >= this.selectedCell) {
                                    // The selected cell shows green during the first 250 ms of
                                    // every 500 ms and the default colour otherwise.
                                    if (cell == this.selectedCell && GameCore.currentTime() % 500 < 250) {
                                        cellColor = 65280;
                                    }
                                } else {
                                    cellColor = 16777215;
                                }
                            }
                        } else {
                            cellColor = 16777215;
                        }

                        screen.currentIndex = cellColor;
                        screen.drawRoundBox(var7, cellY, this.cellWidth, 7, 4, 4);
                        cellY += 9;
                    }

                    var7 += this.cellWidth + 4;
                }
        }

        // Cleared after every kind so the style set by applyStyle does not carry into the next
        // entry drawn.
        screen.columnCount = 0;
    }

    /**
     * Must run before render: it stores the width for every kind, and kind 1 render reads the line
     * breaks computed here.
     */
    public final void layout(int var1) {
        int var2 = 0;
        int var3 = 0;
        this.width = var1;
        switch (this.kind) {
            case 0:
            case 2:
                // Addition binds before the shift, so this is the average of the two sprite
                // heights (20 and 30 give 25), then raised to lineHeight if the font is taller.
                this.height = AudioManager.sceneHeight(327) + AudioManager.sceneHeight(408) >> 1;
                if (this.height >= this.lineHeight) {
                    var1 = this.height;
                } else {
                    var1 = this.lineHeight;
                }

                this.height = var1;
                return;
            case 1:
                String wrappedText = this.text;
                var1 = wrappedText.length();
                int lineY = 0;

                // Each pass asks findLineBreak for the end of a line that fits the available
                // width, stores it, and restarts after the following whitespace; the text must
                // wrap to no more than 100 lines, the size of scratchIndices.
                while(var2 < var1) {
                    int lineWidth = this.width - this.rightPad - this.leftPad;
                    if (this.iconId != -1 && lineY < AudioManager.sceneHeight(this.iconId) + (this.topPad << 1)) {
                        lineWidth -= this.leftPad + AudioManager.sceneWidth(this.iconId);
                    }

                    var2 = GameCore.skipWhitespace(wrappedText, scratchIndices[var3] = AudioManager.findLineBreak(wrappedText, var2, this.fontId, lineWidth));
                    ++var3;
                    lineY += this.lineHeight;
                }

                this.lineEnds = new int[var3];
                System.arraycopy(scratchIndices, 0, this.lineEnds, 0, var3);
                // Height is the line count times lineHeight plus both pads, so 3 lines of 12 give
                // 36 + 10 = 46, and it is never below the icon height plus leftPad.
                this.height = lineY + (this.topPad + this.bottomPad);
                if (this.iconId != -1 && this.height < AudioManager.sceneHeight(this.iconId) + this.leftPad) {
                    this.height = AudioManager.sceneHeight(this.iconId) + this.leftPad;
                }
                break;
            case 3:
                this.height = this.lineHeight;
                return;
            case 4:
                this.yOffset = this.height - 2 >> 1;
                return;
            case 5:
                this.height = AudioManager.sceneHeight(this.imageId);
                return;
            default:
                return;
            case 6:
                // Seven cells and eight 4-pixel gaps take 7 * cellWidth + 32, so width 176 gives
                // cellWidth 144 / 7 = 20.
                this.cellWidth = (var1 - 32) / 7;

                var3 = this.columnSizes[0];

                for(var2 = 1; var2 < 7; ++var2) {
                    if (this.columnSizes[var2] > var3) {
                        var3 = this.columnSizes[var2];
                    }
                }

                // With the tallest column of n cells this is 9n + 2 plus the font height, the same
                // extent render covers with a header, a 2-pixel gap and n cells 9 apart; n = 4
                // gives 38 plus the font height.
                this.height = 2 * (var3 + 1) + var3 * 7 + AudioManager.fontHeight(3);
                return;
        }

    }
}
