package unnamed;

public final class MenuItem {
    private int fontId;
    private int width;
    private int padLeft;
    private int padRight;
    private int padTop;
    private int padBottom;
    public int itemHeight;
    private int align;
    private int cursorColor;
    private String text;
    private String subText;
    private int imageId;
    private final int type;
    private int lineHeight;
    private boolean animating;
    private Sprite sprite;
    private int iconId;
    public int iconHeight;
    private int[] charEnds;
    private int[] charOffsets;
    private int[] charSpeeds;
    public char[] chars;
    private int maxOffset;
    private String[] pageTexts;
    public int id;
    public int pageIndex;
    private Sprite helpText;
    public int subTextWidth;
    // When positive, the sub text is drawn left-aligned in a column of this width
    public int fixedSubTextWidth;
    private int scrollOffset;
    private int scrollLimit;
    private long lastScrollTime;
    private int scrollDir;
    private boolean scrollRight;
    private int splitIndex;
    public int[] lineBreaks;
    private boolean scrollDone;
    private static final String BLINK_LABEL;
    private static long lastBlinkTime;
    private int marqueeX;
    private int marqueeY;
    private int selRow;
    private int selCol;
    private final int[] columnSpans;
    private int columnWidth;

    private MenuItem(final int type) {
        this(type, 4);
    }
    
    public static final MenuItem create(String text, final int n) {
        return create(text, n, -1);
    }
    
    public static final MenuItem create(String text, final int n, final int n2) {
        return createParagraph(text, n, n2, -1);
    }
    
    public static final MenuItem create(final int n, final String s, final int n2, final int n3) {
        return createPair(GameCore.getString(n), s, n2, n3);
    }
    
    private MenuItem(final int type, final int align) {
        // id stays Integer.MIN_VALUE unless set by createPaged or createAnimated.
        this.id = Integer.MIN_VALUE;
        this.scrollLimit = -1;
        this.scrollDir = 1;
        this.scrollRight = true;
        this.splitIndex = -1;
        // Cell counts of the seven grid columns, labelled by strings 267 to 273.
        this.columnSpans = new int[] { 2, 2, 3, 3, 4, 4, 4 };
        this.type = type;
        this.align = align;
        this.lineHeight = -1;
    }

    public final void scrollUp() {
        if (this.type == 2) {
            --this.pageIndex;
            if (this.pageIndex < 0) {
                this.pageIndex = 0;
            }
        }
    }

    public final void scrollDown() {
        if (this.type == 2) {
            // Loads the pages first, because the clamp needs their count.
            this.ensureLoaded();
            ++this.pageIndex;
            if (this.pageIndex >= this.pageTexts.length) {
                this.pageIndex = this.pageTexts.length - 1;
            }
        }
    }

    /**
     * Pages are copied from helpText once, on first use. setHelp must come before the first paint
     * or scrollDown, and a later setHelp does not change pages already loaded.
     */
    private void ensureLoaded() {
        if (this.pageTexts == null) {
            this.pageTexts = new String[this.helpText.count];
            this.helpText.copyItems(this.pageTexts);
        }
    }

    public final boolean isLabel() {
        return this.type == 3;
    }

    public final boolean hasPrevPage() {
        return this.pageIndex > 0;
    }

    /**
     * Types 0, 2 and 3 can take focus; paragraphs, rules, images, grids and spacers cannot.
     */
    public final boolean isSelectable() {
        switch (this.type) {
        case 0:
        case 2:
        case 3:
            return true;
        default:
            return false;
        }
    }

    public final void onKey(final int n) {
        switch (this.type) {
        case 0:
            // Characters first fly out to maxOffset; once all arrive, scrollDone turns on and they
            // travel back to their charEnds positions.
            if (this.animating) {
                this.animating = this.advanceChars(1, n);
                if (!this.animating) {
                    this.scrollDone = true;
                }
            }
            else if (this.scrollDone) {
                this.scrollDone = this.advanceChars(-1, n);
            }
            this.sprite.updateAnimation(n);
            break;
        case 2:
            this.sprite.updateAnimation(n);
            break;
        }
    }

    /**
     * lineHeight is set here and used by layout, so this must run before layout. Pair items also
     * cache the sub text width.
     */
    private final void setWidth(final int renderId) {
        this.lineHeight = Sprite.fontHeight(renderId);
        Sprite.textWidth(renderId, this.text);
        this.fontId = renderId;
        if (this.type == 3) {
            this.subTextWidth = Sprite.textWidth(this.fontId, this.subText);
        }
    }

    public final void setHelp(final int n) {
        if (this.helpText == null) {
            this.helpText = new Sprite(false, false, false);
        }
        this.helpText.addItem(GameCore.getString(n));
    }

    /**
     * With no icon height the sprite gets a fixed highlight and the cursor colour; otherwise both
     * are cleared. paint resets selected at the end.
     */
    private void layoutIcon(final Sprite sprite) {
        if (this.iconHeight <= 0) {
            sprite.selected = 13784375;
            sprite.cursor = this.cursorColor;
            return;
        }
        sprite.selected = 0;
        sprite.cursor = -1;
    }

    public final boolean isParagraph() {
        return this.type == 1;
    }

    public static final MenuItem create(final String s) {
        return create(s, 1);
    }
    
    public static final MenuItem createLabel(final int n) {
        return create(GameCore.getString(n), 1);
    }
    
    public static final MenuItem createLabel(final int n, final int n2) {
        return create(GameCore.getString(n), n2);
    }
    
    public static final MenuItem createGrid(final int n, final int n2) {
        final MenuItem menuItem = new MenuItem(6, 1);
        menuItem.selRow = n;
        menuItem.selCol = n2;
        return menuItem;
    }
    
    /**
     * Type 7 draws nothing, and layout leaves its fixed height alone.
     */
    public static final MenuItem createSpacer(final int n) {
        final MenuItem menuItem = new MenuItem(7);
        menuItem.itemHeight = n;
        menuItem.width = 0;
        return menuItem;
    }
    
    /**
     * layout later sets the width to the row width, and paint centres the image in it.
     */
    public static final MenuItem createImage(final int n) {
        final MenuItem menuItem = new MenuItem(5);
        menuItem.imageId = n;
        menuItem.itemHeight = Sprite.objectHeight(n);
        menuItem.width = Sprite.objectWidth(n);
        return menuItem;
    }
    
    public static final MenuItem createPair(final String text, final String subText, final int n, final int cursorColor) {
        final MenuItem menuItem = new MenuItem(3);
        menuItem.text = text;
        menuItem.subText = subText;
        menuItem.setWidth(n);
        menuItem.cursorColor = cursorColor;
        return menuItem;
    }
    
    public static final MenuItem createParagraph(final String text, final int n, final int cursorColor, final int n2) {
        final MenuItem menuItem = new MenuItem(1);
        menuItem.text = text;
        menuItem.setWidth(n);
        menuItem.cursorColor = cursorColor;
        menuItem.padLeft = 5;
        menuItem.padRight = 5;
        menuItem.padTop = 5;
        menuItem.padBottom = 5;
        menuItem.iconId = n2;
        return menuItem;
    }

    public static final MenuItem createPaged(final int id, final int n, final int n2, final int n3, final int cursorColor) {
        final MenuItem menuItem = new MenuItem(2, n2);
        menuItem.id = id;
        menuItem.text = GameCore.getString(n);
        menuItem.setWidth(n3);
        menuItem.cursorColor = cursorColor;
        menuItem.sprite = new Sprite(19);
        menuItem.sprite.start(true);
        return menuItem;
    }

    public static final MenuItem createAnimated(final int id, final int n, final int n2, final int n3, final boolean animating, final int cursorColor) {
        final MenuItem menuItem = new MenuItem(0, n2);
        menuItem.id = id;
        menuItem.text = GameCore.getString(n);
        menuItem.setWidth(n3);
        menuItem.cursorColor = cursorColor;
        if (animating) {
            menuItem.animating = true;
            menuItem.scrollDone = false;
            final int length = menuItem.text.length();
            menuItem.charOffsets = new int[length];
            menuItem.charEnds = new int[length];
            menuItem.charSpeeds = new int[length];
            int maxOffset = GameCore.getScreenWidth() - Sprite.objectWidth(327);
            menuItem.maxOffset = maxOffset;
            // Walks from the last character back, so the text's right edge sits at maxOffset. With
            // maxOffset 200 and a last character 8 px wide, charEnds[last] is 192.
            for (int i = length - 1; i >= 0; --i) {
                final int[] charOffsets = menuItem.charOffsets;
                final int n4 = i;
                charOffsets[n4] = 0;
                final int[] charEnds = menuItem.charEnds;
                final int n5 = i;
                maxOffset -= Sprite.charWidth(n3, menuItem.text.charAt(i));
                charEnds[n5] = maxOffset;
            }
            // Each later character's speed is derived from the one before it, so the letters move
            // at different rates and arrive at different times.
            menuItem.charSpeeds[0] = 700;
            for (int j = 1; j < length; ++j) {
                menuItem.charSpeeds[j] = menuItem.charSpeeds[j - 1] - RandomUtil.nextInt() % (menuItem.charSpeeds[j - 1] / 5);
            }
        }
        menuItem.sprite = new Sprite(19);
        menuItem.sprite.start(true);
        return menuItem;
    }

    public final void paint(final Sprite sprite, final int n, int n2) {
        switch (this.type) {
        case 1: {
            final String text = this.text;
            final int length = text.length();
            sprite.setFont(this.fontId);
            sprite.cursor = this.cursorColor;
            int i = 0;
            int n3 = 0;
            final int n4 = sprite.getClipY() + this.padTop;
            final int n5 = sprite.getClipY() + sprite.getClipHeight() - this.padBottom;
            // The icon is drawn only if its top lies inside the clip.
            if (this.iconId != -1 && n2 + this.padTop >= n4) {
                sprite.drawObject(this.iconId, n + this.padLeft, n2 + this.padTop, 4 | 0x10);
            }
            int n6 = 0;
            while (i < length) {
                int n7 = this.padLeft;
                int n8 = this.width - this.padRight - this.padLeft;
                // Lines level with the icon are narrowed and indented by padLeft plus the icon
                // width. This test must match the one in layout, or lineBreaks will not match the
                // widths drawn.
                if (this.iconId != -1 && n3 < this.padTop + this.padTop + Sprite.objectHeight(this.iconId)) {
                    n8 -= this.padLeft + Sprite.objectWidth(this.iconId);
                    n7 += this.padLeft + Sprite.objectWidth(this.iconId);
                }
                final int n9 = n6 + 1;
                // lineBreaks comes from layout, so layout must run, at the same width, before the
                // first paint and after any text change.
                final int n10 = this.lineBreaks[n6];
                int n11;
                switch (this.align) {
                case 1: {
                    n11 = 1 | 0x10;
                    n7 += n8 >> 1;
                    break;
                }
                case 8: {
                    n11 = 8 | 0x10;
                    n7 += n8;
                    break;
                }
                default: {
                    n11 = 4 | 0x10;
                    break;
                }
                }
                // Only lines that lie wholly inside the clip, less padding, are drawn; a partly
                // visible line is skipped.
                if (n2 + this.padTop + n3 >= n4 && n2 + this.padTop + n3 + this.lineHeight <= n5) {
                    sprite.drawSubstring(text, i, n10 - i, n + n7, n2 + this.padTop + n3, n11);
                }
                i = GameCore.skipWhitespace(text, n10);
                n3 += this.lineHeight;
                n6 = n9;
            }
            sprite.cursor = -1;
            break;
        }
        case 0: {
            n2 += this.itemHeight >> 1;
            if (this.animating || this.scrollDone) {
                sprite.setFont(this.fontId);
                int i = 0;
                this.chars = this.text.toCharArray();
                while (i < this.text.length()) {
                    sprite.drawChars(this.chars, i, 1, this.charOffsets[i], n2, 10);
                    ++i;
                }
                break;
            }
            sprite.setFont(this.fontId);
            this.layoutIcon(sprite);
            int n12 = this.align;
            // Icon centre sits 3/4 of object 327's width in from the anchor and text starts at
            // twice that. A 16 px icon gives 12 and 24; for align 8 both mirror to the left.
            int start = (Sprite.objectWidth(327) * 3 >> 2);
            int n13;
            switch (this.align) {
            case 1: {
                n13 = n + (this.width >> 1);
                break;
            }
            case 8: {
                n13 = n + this.width;
                start = -start;
                break;
            }
            default: {
                n13 = n;
                break;
            }
            }
            if (this.iconHeight > 0) {
                this.sprite.drawAnimation(sprite, n13 + start, n2 - (Sprite.objectHeight(327) >> 1));
            }
            else {
                sprite.drawObject(327, n13 + start, n2, 3);
            }
            // A scrollLimit of -1 means not yet measured; the first paint measures it below. Zero
            // means the text fits and is drawn still; a positive value scrolls it.
            if (this.scrollLimit > 0) {
                // Scrolls one pixel per paint once a second has passed since the last turn.
                // Reaching either end resets the timer and reverses, so the text rests a second at
                // each end.
                if (System.currentTimeMillis() - this.lastScrollTime > 1000L) {
                    this.scrollOffset += this.scrollDir;
                    if (this.scrollOffset <= this.scrollLimit) {
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                            this.lastScrollTime = System.currentTimeMillis();
                            this.scrollDir = -this.scrollDir;
                        }
                    }
                    else {
                        this.scrollOffset = this.scrollLimit;
                        this.lastScrollTime = System.currentTimeMillis();
                        this.scrollDir = -this.scrollDir;
                    }
                }
                final int clipX = sprite.getClipX();
                final int clipY = sprite.getClipY();
                final int clipWidth = sprite.getClipWidth();
                final int clipHeight = sprite.getClipHeight();
                // Left-to-right text is clipped from just after the icon to the item's right edge;
                // right-aligned text is clipped from the item's left edge to the icon's left side.
                if (!this.scrollRight) {
                    sprite.setClip(n13 + start + (Sprite.objectWidth(327) * 3 >> 2), clipY, this.width + n - (n13 + start + (Sprite.objectWidth(327) * 3 >> 2)), clipHeight);
                }
                else {
                    sprite.setClip(n, clipY, n13 + start - (Sprite.objectWidth(327) * 3 >> 2) - n, clipHeight);
                }
                // The BLINK_LABEL text shows for 1000 ms, hides until 1500 ms, then the cycle
                // restarts. lastBlinkTime is static, so every item with this label blinks in step.
                if (!this.text.equals(BLINK_LABEL)) {
                    if (this.scrollRight) {
                        sprite.drawString(this.text, n13 + start + start + this.scrollOffset, n2, 2 | n12);
                    }
                    else {
                        sprite.drawString(this.text, n13 + start + start - this.scrollOffset, n2, 2 | n12);
                    }
                }
                else {
                    if (lastBlinkTime == 0L) {
                        lastBlinkTime = System.currentTimeMillis();
                    }
                    final long n14 = System.currentTimeMillis() - lastBlinkTime;
                    if (n14 <= 1000L) {
                        sprite.drawString(this.text, n13 + start + start + (this.scrollRight ? this.scrollOffset : -this.scrollOffset), n2, 2 | n12);
                    }
                    else if (n14 >= 1500L) {
                        lastBlinkTime = System.currentTimeMillis();
                    }
                }
                sprite.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            else if (this.scrollLimit == 0) {
                if (!this.text.equals(BLINK_LABEL)) {
                    sprite.drawString(this.text, n13 + start + start, n2, 2 | n12);
                }
                else {
                    if (lastBlinkTime == 0L) {
                        lastBlinkTime = System.currentTimeMillis();
                    }
                    final long n15 = System.currentTimeMillis() - lastBlinkTime;
                    if (n15 <= 1000L) {
                        sprite.drawString(this.text, n13 + start + start, n2, 2 | n12);
                    }
                    else if (n15 >= 1500L) {
                        lastBlinkTime = System.currentTimeMillis();
                    }
                }
            }
            else {
                // start is positive for every alignment but 8, so scrollRight stays true only for
                // right-aligned items.
                if (start > 0) {
                    this.scrollRight = false;
                }
                if (this.scrollRight) {
                    this.scrollLimit = Sprite.textWidth(this.fontId, this.text) - (n13 + start - (Sprite.objectWidth(327) * 3 >> 2));
                    if (this.scrollLimit < 0) {
                        this.scrollLimit = 0;
                    }
                    else {
                        this.scrollLimit += n;
                    }
                }
                else {
                    // Overflow past the item's width, counting the icon column of 1.5 widths of
                    // object 327. For example, text 150, width 120 and icon width 16 give 150 + 24
                    // - 120 = 54, plus the item's x.
                    this.scrollLimit = Sprite.textWidth(this.fontId, this.text) + (Sprite.objectWidth(327) * 3 >> 1) - this.width;
                    if (this.scrollLimit >= 0) {
                        this.scrollLimit += n;
                    }
                    else {
                        this.scrollLimit = 0;
                    }
                }
            }
            break;
        }
        case 2: {
            this.ensureLoaded();
            sprite.setFont(this.fontId);
            this.layoutIcon(sprite);
            n2 += this.itemHeight >> 1;
            switch (this.align) {
            case 1:
            case 4: {
                if (this.iconHeight > 0) {
                    this.sprite.drawAnimation(sprite, n + Sprite.objectWidth(327) * 3 / 4, n2 - (Sprite.objectHeight(327) >> 1));
                }
                else {
                    sprite.drawObject(327, n + Sprite.objectWidth(327) * 3 / 4, n2, 3);
                }
                sprite.drawString(this.text, n + Sprite.objectWidth(327) * 3 / 2, n2, 2 | 4);
                // Page selector starts at 5/8 of the width: width 160 gives 80 + 20 = 100. The
                // arrow's width is reserved even when it is hidden, so the page text does not
                // shift.
                int n16 = (this.width >> 1) + (this.width >> 3);
                if (this.pageIndex > 0) {
                    sprite.drawObject(328, n16, n2, 2 | 4);
                }
                n16 += Sprite.objectWidth(328);
                final String s = this.pageTexts[this.pageIndex];
                sprite.drawString(s, n16, n2, 2 | 4);
                n16 += Sprite.textWidth(this.fontId, s);
                if (this.pageIndex < this.pageTexts.length - 1) {
                    sprite.drawObject(329, n16, n2, 2 | 4);
                    break;
                }
                break;
            }
            case 8: {
                sprite.drawObject(0, n + this.width - Sprite.objectWidth(327) * 3 / 4, n2 - (this.itemHeight >> 1), 8 | 0x10);
                sprite.drawString(this.text, n + this.width - Sprite.objectWidth(327) * 3 / 2, n2, 2 | 8);
                // Mirror of the left layout, built leftward from half the width; the next-page
                // arrow's width is always reserved.
                int n17 = this.width >> 1;
                if (this.pageIndex < this.pageTexts.length - 1) {
                    sprite.drawObject(329, n17, n2, 2 | 8);
                }
                n17 -= Sprite.objectWidth(329);
                final String s2 = this.pageTexts[this.pageIndex];
                sprite.drawString(s2, n17, n2, 2 | 8);
                n17 -= Sprite.textWidth(this.fontId, s2);
                if (this.pageIndex <= 0) {
                    break;
                }
                sprite.drawObject(328, n17, n2, 2 | 8);
                break;
            }
            }
            break;
        }
        case 3: {
            sprite.setFont(this.fontId);
            this.layoutIcon(sprite);
            if (this.scrollLimit > 0) {
                if (System.currentTimeMillis() - this.lastScrollTime > 1000L) {
                    this.scrollOffset += this.scrollDir;
                    if (this.scrollOffset <= this.scrollLimit) {
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                            this.lastScrollTime = System.currentTimeMillis();
                            this.scrollDir = -this.scrollDir;
                        }
                    }
                    else {
                        this.scrollOffset = this.scrollLimit;
                        this.lastScrollTime = System.currentTimeMillis();
                        this.scrollDir = -this.scrollDir;
                    }
                }
                final int clipX2 = sprite.getClipX();
                final int clipY2 = sprite.getClipY();
                final int clipWidth2 = sprite.getClipWidth();
                final int clipHeight2 = sprite.getClipHeight();
                sprite.setClip(this.marqueeX, clipY2, this.marqueeY, clipHeight2);
                if (this.splitIndex > 0) {
                    sprite.drawString(this.text.substring(this.splitIndex), this.marqueeX - this.scrollOffset, n2, 4 | 0x10);
                    sprite.setClip(clipX2, clipY2, clipWidth2, clipHeight2);
                    sprite.drawString(this.text.substring(0, this.splitIndex), n + 5, n2, 4 | 0x10);
                }
                else {
                    sprite.drawString(this.text, this.marqueeX - this.scrollOffset, n2, 4 | 0x10);
                    sprite.setClip(clipX2, clipY2, clipWidth2, clipHeight2);
                }
            }
            else if (this.scrollLimit == 0) {
                sprite.drawString(this.text, n + 5, n2, 4 | 0x10);
            }
            else {
                final int textWidth = Sprite.textWidth(this.fontId, this.text);
                final int n18 = this.width - 5 - 5;
                int n19;
                if (this.fixedSubTextWidth > 0) {
                    n19 = this.fixedSubTextWidth;
                }
                else {
                    n19 = Sprite.textWidth(this.fontId, this.subText);
                }
                // Room for the text is the width less 5 px padding on each side and the sub text
                // column. Width 140 and a 30 px sub text leave 100, so a 130 px text gives a limit
                // of 30 plus the item's x.
                this.scrollLimit = textWidth - (n18 - n19);
                if (this.scrollLimit >= 0) {
                    this.scrollLimit += n;
                    // A prefix up to and including the first '.' stays fixed at n + 5, and only
                    // the rest scrolls, inside a clip starting after the prefix. A dot at index 0
                    // gives no split.
                    this.splitIndex = this.text.indexOf(".");
                    this.marqueeX = n + 5;
                    final int n20 = this.width - 5 - 5;
                    int n21;
                    if (this.fixedSubTextWidth <= 0) {
                        n21 = Sprite.textWidth(this.fontId, this.subText);
                    }
                    else {
                        n21 = this.fixedSubTextWidth;
                    }
                    // marqueeY holds the clip width, not a y position.
                    this.marqueeY = n20 - n21;
                    if (this.splitIndex > 0) {
                        ++this.splitIndex;
                        this.marqueeX += Sprite.textWidth(this.fontId, this.text.substring(0, this.splitIndex));
                        this.marqueeY -= Sprite.textWidth(this.fontId, this.text.substring(0, this.splitIndex));
                    }
                }
                else {
                    this.scrollLimit = 0;
                }
            }
            // A positive fixedSubTextWidth left-aligns the sub text in a fixed column; otherwise
            // it is right-aligned 5 px from the edge.
            if (this.fixedSubTextWidth > 0) {
                sprite.drawString(this.subText, n + this.width - 5 - this.fixedSubTextWidth, n2, 4 | 0x10);
            }
            else {
                sprite.drawString(this.subText, n + this.width - 5, n2, 8 | 0x10);
            }
            sprite.cursor = -1;
            break;
        }
        case 4: {
            sprite.posX = 1;
            sprite.color = 16777215;
            sprite.drawBox(n + 2, n2 + this.iconHeight, this.width - 4, 2);
            break;
        }
        case 5: {
            sprite.drawObject(this.imageId, n + (this.width >> 1), n2 + (this.itemHeight >> 1), 3);
            break;
        }
        case 6: {
            int n22 = n + 4;
            sprite.value = 7631491;
            sprite.posX = 3;
            sprite.setFont(1);
            for (int i = 0; i < 7; ++i) {
                sprite.drawString(GameCore.getString(267 + i), n22 + (this.columnWidth >> 1), n2, 0x10 | 1);
                int n23 = n2 + (Sprite.fontHeight(1) + 2);
                for (int j = 0; j < this.columnSpans[i]; ++j) {
                    int color = 3815746;
                    // Columns are indexed by selRow and cells by selCol. Cells before the
                    // selection are filled; the selected cell flashes on half of each 500-frame
                    // period.
                    if (i < this.selRow || (i == this.selRow && j < this.selCol)) {
                        color = 16777215;
                    }
                    else if (i == this.selRow && j == this.selCol && GameCore.currentTime() % 500 < 250) {
                        color = 65280;
                    }
                    sprite.color = color;
                    sprite.drawRoundBox(n22, n23, this.columnWidth, 7, 4, 4);
                    n23 += 9;
                }
                n22 += this.columnWidth + 4;
            }
            break;
        }
        }
        sprite.selected = 0;
    }

    public final void layout(final int width) {
        this.width = width;
        switch (this.type) {
        case 2:
        case 0: {
            // Addition binds before the shift, so this is the mean of the two heights: 20 and 30
            // give 25. It is never less than one text line.
            this.itemHeight = Sprite.objectHeight(327) + Sprite.objectHeight(408) >> 1;
            if (this.itemHeight < this.lineHeight) {
                this.itemHeight = this.lineHeight;
                break;
            }
            break;
        }
        case 4: {
            // Centres the 2 px rule: itemHeight 10 gives 4, leaving 4 px above and below.
            this.iconHeight = this.itemHeight - 2 >> 1;
            break;
        }
        case 6: {
            // 4 px left margin plus a 4 px gap after each of 7 columns uses 32 px; width 200 gives
            // columns of 24.
            this.columnWidth = (width - 32) / 7;
            int n = this.columnSpans[0];
            for (int i = 1; i < 7; ++i) {
                if (this.columnSpans[i] > n) {
                    n = this.columnSpans[i];
                }
            }
            // The tallest column sets the height: header, 2 px gap, then 9 px per cell (7 px cell,
            // 2 px gap). With 4 cells that is 38 px below the header.
            this.itemHeight = Sprite.fontHeight(1) + 2 * (n + 1) + 7 * n;
            break;
        }
        case 5: {
            this.itemHeight = Sprite.objectHeight(this.imageId);
            break;
        }
        case 3: {
            this.itemHeight = this.lineHeight;
            break;
        }
        case 1: {
            final String text = this.text;
            int n3 = 0;
            final int length = text.length();
            int i = 0;
            int n4 = 0;
            while (i < length) {
                int n5 = width - this.padRight - this.padLeft;
                if (this.iconId != -1 && n3 < this.padTop + this.padTop + Sprite.objectHeight(this.iconId)) {
                    n5 -= this.padLeft + Sprite.objectWidth(this.iconId);
                }
                // breakBuffer is a shared static of 100 entries, so a paragraph cannot exceed 100
                // lines. Each break is copied out into lineBreaks below.
                MenuItem.breakBuffer[n4] = Sprite.measureLine(text, i, this.fontId, n5);
                i = GameCore.skipWhitespace(text, MenuItem.breakBuffer[n4]);
                n3 += this.lineHeight;
                ++n4;
            }
            this.lineBreaks = new int[n4];
            System.arraycopy(MenuItem.breakBuffer, 0, this.lineBreaks, 0, n4);
            // Lines times lineHeight plus padding: 3 lines of 12 px give 36 + 10 = 46. A taller
            // icon raises this to the icon height plus padLeft.
            this.itemHeight = n3 + (this.padTop + this.padBottom);
            if (this.iconId != -1 && this.itemHeight < Sprite.objectHeight(this.iconId)) {
                this.itemHeight = Sprite.objectHeight(this.iconId) + this.padLeft;
                break;
            }
            break;
        }
        }
    }

    /**
     * Steps every character one frame; n is +1 (outward, to maxOffset) or -1 (back, to each
     * charEnds entry), and n2 scales the step. A character reaching its target is clamped there.
     * Returns true while any character is still short of it.
     */
    private boolean advanceChars(final int n, final int n2) {
        int n3 = 0;
        for (int i = 0; i < this.text.length(); ++i) {
            final int[] charOffsets = this.charOffsets;
            final int n4 = i;
            // Speed is pixels per 1024 units of n2: speed 700 with n2 = 50 moves 700*50>>10 = 34
            // px; with n = -1 the shift rounds down, giving -35.
            charOffsets[n4] += n * this.charSpeeds[i] * n2 >> 10;
            if (n * this.charOffsets[i] >= n * ((n <= 0) ? this.charEnds[i] : this.maxOffset)) {
                ++n3;
                this.charOffsets[i] = ((n <= 0) ? this.charEnds[i] : this.maxOffset);
            }
        }
        return n3 != this.text.length();
    }

    static {
        int[] palette = { 2736640, 16764416, 16742912, 16188416, 0 };
        BLINK_LABEL = GameCore.getString(181);

        breakBuffer = new int[100];
    }

    private static final int[] breakBuffer;
}
