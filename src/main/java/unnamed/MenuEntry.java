package unnamed;

/**
 * One entry of a menu. The kind fixed at construction picks how it is laid out, drawn and updated:
 * 0 scrolling label, 1 wrapped text, 2 option picker, 3 text pair, 4 separator, 5 image, 6 grid, 7
 * blank.
 */
public final class MenuEntry {
    private String[] options;
    private String text;
    private String secondaryText;
    private AudioManager canvas;
    public int[] lineStarts;
    private boolean scrollDone;
    private int fontId;
    private boolean animating;
    private int backColor;
    private boolean reversed;
    private int scrollPos;
    private int scrollStep;
    private long lastTickTime;
    private AudioManager textField;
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
    public int itemId = Integer.MIN_VALUE;
    public int yOffset;
    private int scrollRange;
    private final int[] rowSizes;
    private int selectedRow;
    private int selectedCol;
    private int cellWidth;
    // Shared buffer for line break positions while laying out text.
    private static final int[] scratchIndices = new int[100];
    // Text drawn blinking: shown for one second, hidden for half a second.
    private static final String specialText = GameCore.getString(181);
    /**
     * Shared by every entry, so all entries showing the blinking text blink in step. Zero means
     * the blink cycle has not started.
     */
    private static long specialStart;

    private MenuEntry(int var1) {
        // Entries built this way get alignment 4, which render treats like the default left case.
        this(var1, 4);
    }

    public static final MenuEntry textEntry(String var0, int var1) {
        return textEntryWithWidth(var0, var1, -1);
    }

    public static final MenuEntry textEntryWithWidth(String var0, int var1, int var2) {
        return paddedTextEntry(var0, var1, var2, -1);
    }

    public static final MenuEntry textEntryById(int var0, String var1, int var2, int var3) {
        return pairEntry(GameCore.getString(var0), var1, var2, var3);
    }

    private MenuEntry(int var1, int var2) {
        this.scrollRange = -1;
        this.scrollStep = 1;
        this.reversed = true;
        // Cells per grid column, 22 in all. Layout sizes the grid by the largest value, 4.
        this.rowSizes = new int[]{2, 2, 3, 3, 4, 4, 4};
        this.kind = var1;
        this.alignment = var2;
        // Stays -1 until setFont runs. Layout for kinds 0 and 2 compares height against it.
        this.lineHeight = -1;
    }

    // Moves every character toward its end position; returns true while any is still moving.
    private boolean stepScroll(int var1, int var2) {
        int var3 = 0;

        for(int var4 = 0; var4 < this.text.length(); ++var4) {
            // Direction times speed times elapsed time, divided by 1024. For example speed 700
            // over 50 time units moves 700*50>>10 = 34 pixels.
            this.charOffsets[var4] += var1 * this.speeds[var4] * var2 >> 10;
            // Going forward (1) the end is maxOffset, going back (-1) it is the character's own
            // target. An overshoot is clamped to that end.
            if (var1 * this.charOffsets[var4] >= var1 * (var1 <= 0 ? this.targetOffsets[var4] : this.maxOffset)) {
                ++var3;
                this.charOffsets[var4] = (var1 <= 0 ? this.targetOffsets[var4] : this.maxOffset);
            }
        }

        if (var3 != this.text.length()) {
            return true;
        } else {
            return false;
        }
    }

    public final void previousOption() {
        // Only option pickers change their option, and the index never goes below 0.
        if (this.kind == 2) {
            --this.selectedOption;
            if (this.selectedOption < 0) {
                this.selectedOption = 0;
            }
        }

    }

    public final void nextOption() {
        if (this.kind == 2) {
            // Options are copied only on first use, so the upper clamp needs them present.
            this.ensureOptions();
            ++this.selectedOption;
            if (this.selectedOption >= this.options.length) {
                this.selectedOption = this.options.length - 1;
            }
        }

    }

    private void ensureOptions() {
        if (this.options == null) {
            // Filled once from the entries added by showMessage. Messages added after the first
            // copy are not seen here. At least one showMessage call must come before, or canvas is
            // still null.
            this.options = new String[this.canvas.count];
            this.canvas.copyEntries(this.options);
        }

    }

    private void applyStyle(AudioManager var1) {
        // A positive yOffset draws the entry without the highlight colours.
        if (this.yOffset <= 0) {
            var1.columnCount = 8082743;
            var1.columns2 = this.backColor;
        } else {
            var1.columnCount = 0;
            var1.columns2 = -1;
        }

    }

    public final void showMessage(int var1) {
        if (this.canvas == null) {
            this.canvas = new AudioManager(false, false, false, false, false);
        }

        // Each call adds one choice to the option picker in call order.
        this.canvas.addElement((Object) GameCore.getString(var1));
    }

    private final void setFont(int var1) {
        this.lineHeight = AudioManager.fontHeight(var1);
        // The width of the main text is not kept. Only kind 3 stores a measured width, that of the
        // secondary text.
        AudioManager.textWidth(var1, this.text);
        this.fontId = var1;
        if (this.kind == 3) {
            this.secondaryWidth = AudioManager.textWidth(this.fontId, this.secondaryText);
        }

    }

    public final void update(int var1) {
        switch (this.kind) {
            case 0:
                // Kind 0 runs in phases: characters fly out to maxOffset, then fly back to their
                // targets, then the label is drawn normally.
                if (!this.animating) {
                    if (this.scrollDone) {
                        this.scrollDone = this.stepScroll(-1, var1);
                    }
                } else {
                    this.animating = this.stepScroll(1, var1);
                    if (!this.animating) {
                        // The next update starts moving characters back toward their targets.
                        this.scrollDone = true;
                    }
                }

                this.textField.advanceFrames(var1);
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
                this.textField.advanceFrames(var1);
        }
    }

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

    public final boolean canMovePrevious() {
        if (this.selectedOption > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isLabel() {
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

    public static final MenuEntry labelEntry(String var0) {
        // The second argument is the font id, so labels use font 3.
        return textEntry(var0, 3);
    }

    public static final MenuEntry labelEntryById(int var0) {
        return textEntry(GameCore.getString(var0), 3);
    }

    public static final MenuEntry labelEntryByIdAndType(int var0, int var1) {
        return textEntry(GameCore.getString(var0), var1);
    }

    public static final MenuEntry gridEntry(int var0, int var1) {
        MenuEntry var2 = new MenuEntry(6, 1);
        var2.selectedRow = var0;
        var2.selectedCol = var1;
        return var2;
    }

    public static final MenuEntry blankEntry(int var0) {
        MenuEntry var1 = new MenuEntry(7);
        var1.height = var0;
        var1.width = 0;
        return var1;
    }

    public static final MenuEntry iconEntry(int var0) {
        MenuEntry var1 = new MenuEntry(5);
        var1.imageId = var0;
        var1.height = AudioManager.sceneHeight(var0);
        // Height comes from getSceneWidth and width from getSceneHeight, matching layout case 5.
        var1.width = AudioManager.sceneWidth(var0);
        return var1;
    }

    public static final MenuEntry pairEntry(String var0, String var1, int var2, int var3) {
        MenuEntry var4 = new MenuEntry(3);
        var4.text = var0;
        var4.secondaryText = var1;
        var4.setFont(var2);
        var4.backColor = var3;
        return var4;
    }

    /**
     * An iconId of -1 means no icon. All four paddings are 5 pixels.
     */
    public static final MenuEntry paddedTextEntry(String var0, int var1, int var2, int var3) {
        MenuEntry var4 = new MenuEntry(1);
        var4.text = var0;
        var4.setFont(var1);
        var4.backColor = var2;
        var4.leftPad = 5;
        var4.rightPad = 5;
        var4.topPad = 5;
        var4.bottomPad = 5;
        var4.iconId = var3;
        return var4;
    }

    public static final MenuEntry optionEntry(int var0, int var1, int var2, int var3, int var4) {
        MenuEntry var5 = new MenuEntry(2, var2);
        var5.itemId = var0;
        var5.text = GameCore.getString(var1);
        var5.setFont(var3);
        var5.backColor = var4;
        var5.textField = new AudioManager(19);
        var5.textField.startAnimation(true);
        return var5;
    }

    public static final MenuEntry scrollerEntry(int var0, int var1, int var2, int var3, boolean var4, int var5) {
        MenuEntry var6 = new MenuEntry(0, var2);
        var6.itemId = var0;
        var6.text = GameCore.getString(var1);
        var6.setFont(var3);
        var6.backColor = var5;
        if (var4) {
            var6.animating = true;
            var6.scrollDone = false;
            // All three arrays have one slot per character, so the text must not change
            // afterwards.
            int var7 = var6.text.length();
            var6.charOffsets = new int[var7];
            var6.targetOffsets = new int[var7];
            var6.speeds = new int[var7];
            var6.maxOffset = GameCore.getScreenWidth() - AudioManager.sceneWidth(327);
            int var8 = var6.maxOffset;

            // Filled right to left, so each target is maxOffset minus the widths of that character
            // and all after it. The text ends flush at maxOffset.
            for(int var9 = var7 - 1; var9 >= 0; --var9) {
                var6.charOffsets[var9] = 0;
                var8 -= AudioManager.charWidth(var3, var6.text.charAt(var9));
                var6.targetOffsets[var9] = var8;
            }

            var6.speeds[0] = 700;

            for(var2 = 1; var2 < var7; ++var2) {
                // Each speed differs from the previous one by less than a fifth of it, so the
                // characters arrive at different times.
                var6.speeds[var2] = var6.speeds[var2 - 1] - RandomUtil.nextNonNegative() % (var6.speeds[var2 - 1] / 5);
            }
        }

        var6.textField = new AudioManager(19);
        var6.textField.startAnimation(true);
        return var6;
    }

    public final void render(AudioManager screen, int x, int y) {
        int i;
        int var5;
        int var6;
        int var7;
        switch (this.kind) {
            case 0:
                var7 = y + (this.height >> 1);
                // Drawn per character while any scroll phase is running. Otherwise the label is
                // drawn as one string.
                if (!this.animating && !this.scrollDone) {
                    screen.setFont(this.fontId);
                    this.applyStyle(screen);
                    int var81 = this.alignment;
                    int var9 = AudioManager.sceneWidth(327) * 3 >> 2;
                    int left;
                    switch (this.alignment) {
                        case 1:
                            left = x + (this.width >> 1);
                            var9 += this.width >> 1;
                            break;
                        case 8:
                            left = x + this.width;
                            // For right alignment the sprite offset points left of the right edge.
                            var9 = -var9;
                            break;
                        default:
                            left = x;
                    }

                    if (this.yOffset > 0) {
                        this.textField.drawAt(screen, left + var9, var7 - (AudioManager.sceneHeight(327) >> 1));
                    } else {
                        screen.drawSprite(327, left + var9, var7, 3);
                    }

                    if (this.scrollRange > 0) {
                        int var93;
                        int i2;
                        int i3;
                        int i5;
                        // The position steps one pixel per frame until it reaches either end.
                        // There it pauses for a second and reverses.
                        if (System.currentTimeMillis() - this.lastTickTime > 1000L) {
                            this.scrollPos += this.scrollStep;
                            if (this.scrollPos > this.scrollRange) {
                                this.scrollPos = this.scrollRange;
                                this.lastTickTime = System.currentTimeMillis();
                                this.scrollStep = -this.scrollStep;
                            } else if (this.scrollPos < 0) {
                                this.scrollPos = 0;
                                this.lastTickTime = System.currentTimeMillis();
                                this.scrollStep = -this.scrollStep;
                            }
                        }

                        i5 = screen.clipX();
                        i3 = screen.clipY();
                        i2 = screen.clipWidth();
                        var93 = screen.clipHeight();
                        if (!this.reversed) {
                            // Clips the text to the area beside the sprite so the scrolled part
                            // outside stays hidden. The saved clip is put back afterwards.
                            screen.setClip(left + var9 + (AudioManager.sceneWidth(327) * 3 >> 2), i3, this.width + x - (left + var9 + (AudioManager.sceneWidth(327) * 3 >> 2)), var93);
                        } else {
                            screen.setClip(x, i3, left + var9 - (AudioManager.sceneWidth(327) * 3 >> 2) - x, var93);
                        }

                        if (!this.text.equals(specialText)) {
                            if (!this.reversed) {
                                screen.drawString(this.text, left + var9 + var9 - this.scrollPos, var7, var81 | 2);
                            } else {
                                screen.drawString(this.text, left + var9 + var9 + this.scrollPos, var7, var81 | 2);
                            }
                        } else {
                            if (specialStart == 0L) {
                                specialStart = System.currentTimeMillis();
                            }

                            long var102 = System.currentTimeMillis() - specialStart;
                            if (var102 > 1000L) {
                                if (var102 >= 1500L) {
                                    specialStart = System.currentTimeMillis();
                                }
                            } else {
                                screen.drawString(this.text, left + var9 + var9 + this.scrollPos, var7, var81 | 2);
                            }
                        }

                        screen.setClip(i5, i3, i2, var93);
                    } else if (this.scrollRange == 0) {
                        if (!this.text.equals(specialText)) {
                            screen.drawString(this.text, left + var9 + var9, var7, var81 | 2);
                        } else {
                            if (specialStart == 0L) {
                                specialStart = System.currentTimeMillis();
                            }

                            long var99 = System.currentTimeMillis() - specialStart;
                            if (var99 > 1000L) {
                                if (var99 >= 1500L) {
                                    specialStart = System.currentTimeMillis();
                                }
                            } else {
                                screen.drawString(this.text, left + var9 + var9, var7, var81 | 2);
                            }
                        }
                    } else {
                        // First draw: work out how far the text has to scroll to be fully visible.
                        if (var9 > 0) {
                            this.reversed = false;
                        }

                        if (!this.reversed) {
                            this.scrollRange = AudioManager.textWidth(this.fontId, this.text) + (AudioManager.sceneWidth(327) * 3 >> 1) - this.width;
                            if (this.scrollRange < 0) {
                                this.scrollRange = 0;
                            } else {
                                this.scrollRange += x;
                            }
                        } else {
                            this.scrollRange = AudioManager.textWidth(this.fontId, this.text) - (left + var9 - (AudioManager.sceneWidth(327) * 3 >> 2));
                            if (this.scrollRange < 0) {
                                this.scrollRange = 0;
                            } else {
                                this.scrollRange += x;
                            }
                        }
                    }
                } else {
                    screen.setFont(this.fontId);
                    this.charBuf = this.text.toCharArray();

                    for(i = 0; i < this.text.length(); ++i) {
                        screen.drawChars(this.charBuf, i, 1, this.charOffsets[i], var7, 10);
                    }
                }
                break;
            case 1:
                var6 = 0;
                var7 = 0;
                int lineIndex = 0;
                String var8 = this.text;
                i = var8.length();
                screen.setFont(this.fontId);
                screen.columns2 = this.backColor;
                int var91 = screen.clipY() + this.topPad;
                int i1 = screen.clipY() + screen.clipHeight() - this.bottomPad;
                if (this.iconId != -1) {
                    if (y + this.topPad >= var91) {
                        screen.drawSprite(this.iconId, x + this.leftPad, y + this.topPad, 20);
                    }
                }

                while(var6 < i) {
                    int left = this.leftPad;
                    int lineWidth = this.width - this.rightPad - this.leftPad;
                    // Lines beside the icon are narrowed by the icon width plus one left padding.
                    // This must match layout, or the stored line breaks will not fit.
                    if (this.iconId != -1 && var7 < AudioManager.sceneHeight(this.iconId) + (this.topPad << 1)) {
                        lineWidth -= this.leftPad + AudioManager.sceneWidth(this.iconId);
                        left += this.leftPad + AudioManager.sceneWidth(this.iconId);
                    }

                    // Needs layout to have run first, since the line breaks come from lineStarts.
                    int lineEnd = this.lineStarts[lineIndex++];
                    int align;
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

                    // Only lines that fit fully between the clip edges, after padding, are drawn.
                    // Partly visible lines are skipped.
                    if (y + this.topPad + var7 >= var91 && y + this.topPad + var7 + this.lineHeight <= i1) {
                        screen.drawSubstringAt(var8, var6, lineEnd - var6, x + left, y + this.topPad + var7, align);
                    }

                    var6 = GameCore.skipWhitespace(var8, lineEnd);
                    var7 += this.lineHeight;
                }

                screen.columns2 = -1;
                break;
            case 2:
                this.ensureOptions();
                screen.setFont(this.fontId);
                this.applyStyle(screen);
                var7 = y + (this.height >> 1);
                switch (this.alignment) {
                    case 1:
                    case 4:
                        if (this.yOffset > 0) {
                            this.textField.drawAt(screen, x + AudioManager.sceneWidth(327) * 3 / 4, var7 - (AudioManager.sceneHeight(327) >> 1));
                        } else {
                            screen.drawSprite(327, x + AudioManager.sceneWidth(327) * 3 / 4, var7, 3);
                        }

                        screen.drawString(this.text, x + AudioManager.sceneWidth(327) * 3 / 2, var7, 6);
                        // Option text starts five eighths of the way across the entry.
                        var6 = (this.width >> 1) + (this.width >> 3);
                        String var92;
                        // The left arrow shows only when there is an earlier option, and the right
                        // arrow only when there is a later one.
                        if (this.selectedOption > 0) {
                            screen.drawSprite(328, var6, var7, 6);
                        }

                        var6 += AudioManager.sceneWidth(328);
                        // selectedOption must lie within the copied options.
                        var92 = this.options[this.selectedOption];
                        screen.drawString(var92, var6, var7, 6);
                        var6 += AudioManager.textWidth(this.fontId, var92);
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
                // A positive secondaryOffset sets where the secondary text starts, counted from
                // the right edge. Otherwise that text is right-aligned to the edge.
                if (this.secondaryOffset > 0) {
                    screen.drawString(this.secondaryText, x + this.width - 5 - this.secondaryOffset, y, 20);
                } else {
                    screen.drawString(this.secondaryText, x + this.width - 5, y, 24);
                }

                screen.columns2 = -1;
                break;
            case 4:
                screen.fillMode = 1;
                screen.currentIndex = 16777215;
                // A 2-pixel bar, vertically centred by the yOffset set in layout.
                screen.drawBox(x + 2, y + this.yOffset, this.width - 4, 2);
                break;
            case 5:
                screen.drawSprite(this.imageId, x + (this.width >> 1), y + (this.height >> 1), 3);
                break;
            case 6:
                var7 = x + 4;
                screen.cursor = 11250110;
                screen.fillMode = 3;
                screen.setFont(3);

                // One column per heading string, resource ids 267 to 273.
                for(var6 = 0; var6 < 7; ++var6) {
                    screen.drawString(GameCore.getString(267 + var6), var7 + (this.cellWidth >> 1), y, 17);
                    var5 = y + (AudioManager.fontHeight(3) + 2);

                    for(int var101 = 0; var101 < this.rowSizes[var6]; ++var101) {
                        // Cells before the selection are white, the selected cell blinks green.
                        int var10 = 7631491;
                        if (var6 >= this.selectedRow) {
                            if (var6 == this.selectedRow) {
                                if (var101 >= this.selectedCol) {
                                    if (var101 == this.selectedCol && GameCore.currentTime() % 500 < 250) {
                                        var10 = '\uff00';
                                    }
                                } else {
                                    var10 = 16777215;
                                }
                            }
                        } else {
                            var10 = 16777215;
                        }

                        screen.currentIndex = var10;
                        screen.drawRoundBox(var7, var5, this.cellWidth, 7, 4, 4);
                        // Each cell is 7 pixels high with a 2-pixel gap.
                        var5 += 9;
                    }

                    var7 += this.cellWidth + 4;
                }
        }

        // Clears any style set by applyStyle so later drawing is not affected.
        screen.columnCount = 0;
    }

    public final void layout(int var1) {
        int var2 = 0;
        int var3 = 0;
        this.width = var1;
        switch (this.kind) {
            case 0:
            case 2:
                // Addition binds before the shift, so this is the average of both sprite sizes.
                // For example 20 and 30 give 25.
                this.height = AudioManager.sceneHeight(327) + AudioManager.sceneHeight(408) >> 1;
                if (this.height >= this.lineHeight) {
                    var1 = this.height;
                } else {
                    var1 = this.lineHeight;
                }

                this.height = var1;
                return;
            case 1:
                String var4 = this.text;
                var1 = var4.length();
                int lineY = 0;

                while(var2 < var1) {
                    int var5 = this.width - this.rightPad - this.leftPad;
                    if (this.iconId != -1 && lineY < AudioManager.sceneHeight(this.iconId) + (this.topPad << 1)) {
                        var5 -= this.leftPad + AudioManager.sceneWidth(this.iconId);
                    }

                    // scratchIndices holds 100 line breaks, so wrapped text is limited to 100
                    // lines.
                    var2 = GameCore.skipWhitespace(var4, scratchIndices[var3] = AudioManager.findLineBreak(var4, var2, this.fontId, var5));
                    ++var3;
                    lineY += this.lineHeight;
                }

                this.lineStarts = new int[var3];
                System.arraycopy(scratchIndices, 0, this.lineStarts, 0, var3);
                this.height = lineY + (this.topPad + this.bottomPad);
                // With an icon the entry is at least as tall as the icon plus one left padding.
                if (this.iconId != -1 && this.height < AudioManager.sceneHeight(this.iconId) + this.leftPad) {
                    this.height = AudioManager.sceneHeight(this.iconId) + this.leftPad;
                }
                break;
            case 3:
                this.height = this.lineHeight;
                return;
            case 4:
                // Centres the 2-pixel bar. For example a height of 10 gives an offset of 4.
                this.yOffset = this.height - 2 >> 1;
                return;
            case 5:
                this.height = AudioManager.sceneHeight(this.imageId);
                return;
            default:
                return;
            case 6:
                // Seven columns and eight 4-pixel gaps. For example a width of 200 gives cells 24
                // pixels wide.
                this.cellWidth = (var1 - 32) / 7;

                var3 = this.rowSizes[0];

                for(var2 = 1; var2 < 7; ++var2) {
                    if (this.rowSizes[var2] > var3) {
                        var3 = this.rowSizes[var2];
                    }
                }

                // With the tallest column of 4 cells: 10 pixels of gaps plus 28 pixels of cells
                // plus one line of heading text.
                this.height = 2 * (var3 + 1) + var3 * 7 + AudioManager.fontHeight(3);
                return;
        }

    }
}
