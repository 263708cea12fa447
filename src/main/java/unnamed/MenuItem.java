/*
 * Models one row of a menu whose kind is fixed by the type code: an animated label with a cursor
 * object (0), a word-wrapped paragraph (1), a paged selector (2), a text with a right-side sub
 * text (3), a thin bar (4), an image (5), a grid of cells (6) and a spacer (7). Static factories
 * build each kind and set its font, which fixes lineHeight. layout(width) must run before paint,
 * because it stores width, computes itemHeight and, for paragraphs, the lineBreaks that paint
 * reads. update(delta) advances the character fly-out of type 0 and the cursor animation of types
 * 0 and 2. paint then draws the row at a given position and also keeps per-item state: it measures
 * the scroll limit on its first call and moves the marquee on later calls.
 */
package unnamed;

public final class MenuItem {
    private int fontId;
    private int width;
    private int padLeft;
    private int padRight;
    private int padTop;
    private int padBottom;
    /**
     * Row height in pixels, filled in by layout for most types; a spacer sets it when created and
     * layout leaves it alone.
     */
    public int itemHeight;
    private int align;
    private int cursorColor;
    private String text;
    private String subText;
    private int imageId;
    /**
     * Kind code that selects the branch in paint, layout, update and isSelectable.
     */
    private final int type;
    /**
     * -1 until setFont runs; for types 0 and 2 layout uses it as the minimum row height.
     */
    private int lineHeight;
    private boolean animating;
    private Sprite sprite;
    private int iconId;
    /**
     * Has two uses. For types 0, 2 and 3 a positive value makes applyHighlight clear the
     * highlight, and types 0 and 2 then draw the cursor as the sprite animation instead of object
     * 327. For type 4, layout stores the bar's vertical offset in it.
     */
    public int iconHeight;
    /**
     * charEnds, charOffsets and charSpeeds hold one entry per character of text, and only
     * createAnimated with animating set allocates them.
     */
    private int[] charEnds;
    private int[] charOffsets;
    private int[] charSpeeds;
    /**
     * Rebuilt from text on each paint while the characters are moving.
     */
    public char[] chars;
    /**
     * Outward target x of every flying character, equal to the screen width minus the width of
     * object 327.
     */
    private int maxOffset;
    /**
     * Stays null until ensureLoaded copies the pages out of pageList.
     */
    private String[] pageTexts;
    public int id;
    /**
     * Kept between 0 and the last page by prevPage and nextPage.
     */
    public int pageIndex;
    private Sprite pageList;
    public int subTextWidth;
    // When positive, the sub text is drawn left-aligned in a column of this width
    public int fixedSubTextWidth;
    /**
     * scrollOffset moves back and forth between 0 and scrollLimit, scrollDir is its step of +1 or
     * -1, and lastScrollTime is when it last turned around.
     */
    private int scrollOffset;
    /**
     * -1 means not measured yet: the next paint of a type 0 or 3 row computes it and draws no text
     * on that pass. 0 means the text fits and is drawn still, and a positive value is the largest
     * scroll offset.
     */
    private int scrollLimit;
    private long lastScrollTime;
    private int scrollDir;
    /**
     * Stays true only for type 0 rows aligned with 8; paint sets it false for every other
     * alignment.
     */
    private boolean scrollRight;
    /**
     * Index where the fixed prefix of a type 3 text ends; -1 until measured, and values of 0 or
     * less mean the whole text scrolls.
     */
    private int splitIndex;
    /**
     * End index of each wrapped paragraph line, as returned by Sprite.measureLine.
     */
    public int[] lineBreaks;
    private boolean returning;
    /**
     * A type 0 text equal to this string blinks instead of staying drawn.
     */
    private static final String BLINK_LABEL;
    /**
     * Shared by every blinking row, so all of them blink in step.
     */
    private static long lastBlinkTime;
    /**
     * Left edge and width of the clip that the scrolling part of a type 3 text is drawn in.
     */
    private int marqueeX;
    private int marqueeWidth;
    /**
     * Grid selection: index of the current column and of the current cell within it.
     */
    private int currentColumn;
    private int currentCell;
    /**
     * Number of cells in each of the seven grid columns.
     */
    private final int[] columnSpans;
    private int columnWidth;

    /**
     * Rows built through this constructor get the default alignment 4.
     */
    private MenuItem(final int type) {
        this(type, 4);
    }
    
    /**
     * Every create(String, ...) overload ends in createParagraph, so these rows are type 1, and
     * they use font 1, cursor color -1 and no icon when those arguments are left out.
     */
    public static final MenuItem create(String text, final int font) {
        return create(text, font, -1);
    }
    
    public static final MenuItem create(String text, final int font, final int cursorColor) {
        return createParagraph(text, font, cursorColor, -1);
    }
    
    /**
     * Builds a type 3 pair from a string id and a sub text.
     */
    public static final MenuItem create(final int textId, final String subText, final int font, final int cursorColor) {
        return createPair(GameCore.getString(textId), subText, font, cursorColor);
    }
    
    private MenuItem(final int type, final int align) {
        // id stays Integer.MIN_VALUE unless createPaged or createAnimated assigns one.
        this.id = Integer.MIN_VALUE;
        this.scrollLimit = -1;
        this.scrollDir = 1;
        this.scrollRight = true;
        this.splitIndex = -1;
        this.columnSpans = new int[] { 2, 2, 3, 3, 4, 4, 4 };
        this.type = type;
        this.align = align;
        // Marks the font as not set yet; the factories call setFont right after this.
        this.lineHeight = -1;
    }

    /**
     * Only paged rows react; stepping back from page 0 stays on page 0.
     */
    public final void prevPage() {
        if (this.type == 2) {
            --this.pageIndex;
            if (this.pageIndex < 0) {
                this.pageIndex = 0;
            }
        }
    }

    /**
     * Loads the pages first, because the clamp to the last page needs their count.
     */
    public final void nextPage() {
        if (this.type == 2) {
            this.ensureLoaded();
            ++this.pageIndex;
            if (this.pageIndex >= this.pageTexts.length) {
                this.pageIndex = this.pageTexts.length - 1;
            }
        }
    }

    /**
     * Pages are copied from pageList once, on first use. addPage must come before the first paint
     * or nextPage, and a later addPage does not change pages already loaded.
     */
    private void ensureLoaded() {
        if (this.pageTexts == null) {
            this.pageTexts = new String[this.pageList.count];
            this.pageList.copyItems(this.pageTexts);
        }
    }

    public final boolean isPair() {
        return this.type == 3;
    }

    public final boolean hasPrevPage() {
        return this.pageIndex > 0;
    }

    /**
     * Only animated labels, paged selectors and pairs can be selected; paragraphs, bars, images,
     * grids and spacers cannot.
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

    /**
     * Only types 0 and 2 own a sprite, so any other type does nothing here.
     */
    public final void update(final int delta) {
        switch (this.type) {
        case 0:
            // Characters first fly out to maxOffset; once all arrive, returning turns on and they
            // travel back to their charEnds positions.
            if (this.animating) {
                this.animating = this.advanceChars(1, delta);
                if (!this.animating) {
                    this.returning = true;
                }
            }
            else if (this.returning) {
                this.returning = this.advanceChars(-1, delta);
            }
            this.sprite.updateAnimation(delta);
            break;
        case 2:
            this.sprite.updateAnimation(delta);
            break;
        }
    }

    /**
     * Sets lineHeight from the font; pairs also measure their sub text here so the width is known
     * before layout.
     */
    private final void setFont(final int font) {
        this.lineHeight = Sprite.fontHeight(font);
        Sprite.textWidth(font, this.text);
        this.fontId = font;
        if (this.type == 3) {
            this.subTextWidth = Sprite.textWidth(this.fontId, this.subText);
        }
    }

    /**
     * The first call creates pageList; each call appends the looked-up string as the next page.
     */
    public final void addPage(final int textId) {
        if (this.pageList == null) {
            this.pageList = new Sprite(false, false, false);
        }
        this.pageList.addItem(GameCore.getString(textId));
    }

    /**
     * Without an icon height the row gets a highlight and the cursor color; with one, both are
     * turned off. paint resets selected to 0 after drawing.
     */
    private void applyHighlight(final Sprite sprite) {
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

    public static final MenuItem create(final String text) {
        return create(text, 1);
    }
    
    public static final MenuItem createLabel(final int textId) {
        return create(GameCore.getString(textId), 1);
    }
    
    public static final MenuItem createLabel(final int textId, final int font) {
        return create(GameCore.getString(textId), font);
    }
    
    /**
     * Builds a centered grid whose selection is given as a column index and a cell index.
     */
    public static final MenuItem createGrid(final int column, final int cell) {
        final MenuItem menuItem = new MenuItem(6, 1);
        menuItem.currentColumn = column;
        menuItem.currentCell = cell;
        return menuItem;
    }
    
    /**
     * Type 7 has no branch in paint or layout, so it only takes up height pixels of vertical
     * space.
     */
    public static final MenuItem createSpacer(final int height) {
        final MenuItem menuItem = new MenuItem(7);
        menuItem.itemHeight = height;
        menuItem.width = 0;
        return menuItem;
    }
    
    /**
     * Sizes the row from the image object itself; layout later sets the height again from the same
     * object.
     */
    public static final MenuItem createImage(final int imageId) {
        final MenuItem menuItem = new MenuItem(5);
        menuItem.imageId = imageId;
        menuItem.itemHeight = Sprite.objectHeight(imageId);
        menuItem.width = Sprite.objectWidth(imageId);
        return menuItem;
    }
    
    public static final MenuItem createPair(final String text, final String subText, final int font, final int cursorColor) {
        final MenuItem menuItem = new MenuItem(3);
        menuItem.text = text;
        menuItem.subText = subText;
        menuItem.setFont(font);
        menuItem.cursorColor = cursorColor;
        return menuItem;
    }
    
    /**
     * Paragraphs get 5 pixels of padding on every side; an iconId of -1 means no icon.
     */
    public static final MenuItem createParagraph(final String text, final int font, final int cursorColor, final int iconId) {
        final MenuItem menuItem = new MenuItem(1);
        menuItem.text = text;
        menuItem.setFont(font);
        menuItem.cursorColor = cursorColor;
        menuItem.padLeft = 5;
        menuItem.padRight = 5;
        menuItem.padTop = 5;
        menuItem.padBottom = 5;
        menuItem.iconId = iconId;
        return menuItem;
    }

    /**
     * A paged selector shows text on the left and the current page on the right; pages come from
     * addPage calls made afterwards.
     */
    public static final MenuItem createPaged(final int id, final int textId, final int align, final int font, final int cursorColor) {
        final MenuItem menuItem = new MenuItem(2, align);
        menuItem.id = id;
        menuItem.text = GameCore.getString(textId);
        menuItem.setFont(font);
        menuItem.cursorColor = cursorColor;
        menuItem.sprite = new Sprite(19);
        menuItem.sprite.start(true);
        return menuItem;
    }

    /**
     * With animating set, the characters start at x 0, fly out to maxOffset and then come back to
     * charEnds; without it the label is drawn still straight away.
     */
    public static final MenuItem createAnimated(final int id, final int textId, final int align, final int font, final boolean animating, final int cursorColor) {
        final MenuItem menuItem = new MenuItem(0, align);
        menuItem.id = id;
        menuItem.text = GameCore.getString(textId);
        menuItem.setFont(font);
        menuItem.cursorColor = cursorColor;
        if (animating) {
            menuItem.animating = true;
            menuItem.returning = false;
            final int length = menuItem.text.length();
            menuItem.charOffsets = new int[length];
            menuItem.charEnds = new int[length];
            menuItem.charSpeeds = new int[length];
            // Targets are set from the last character to the first, so the text ends at maxOffset.
            // Example: maxOffset 224 and text "AB" with widths 8 and 10 give charEnds of 206 and
            // 214.
            int maxOffset = GameCore.getScreenWidth() - Sprite.objectWidth(327);
            menuItem.maxOffset = maxOffset;
            for (int i = length - 1; i >= 0; --i) {
                menuItem.charOffsets[i] = 0;
                final int[] charEnds = menuItem.charEnds;
                maxOffset -= Sprite.charWidth(font, menuItem.text.charAt(i));
                charEnds[i] = maxOffset;
            }
            // Each later character's speed is the previous one minus nextInt() % (previous / 5).
            // From 700 the modulus is 140, so a non-negative draw gives a speed between 561 and
            // 700.
            menuItem.charSpeeds[0] = 700;
            for (int j = 1; j < length; ++j) {
                menuItem.charSpeeds[j] = menuItem.charSpeeds[j - 1] - RandomUtil.nextInt() % (menuItem.charSpeeds[j - 1] / 5);
            }
        }
        menuItem.sprite = new Sprite(19);
        menuItem.sprite.start(true);
        return menuItem;
    }

    /**
     * Draws the row with its top-left at x, y; types 0, 2 and 3 move y to the row's vertical
     * middle first. Anything the row sets on the sprite is reset at the end: selected always, and
     * cursor by types 1 and 3.
     */
    public final void paint(final Sprite sprite, final int x, int y) {
        switch (this.type) {
        case 1: {
            final String text = this.text;
            final int length = text.length();
            sprite.setFont(this.fontId);
            sprite.cursor = this.cursorColor;
            int i = 0;
            int lineY = 0;
            // Only lines that fit fully between the padded top and bottom of the clip are drawn,
            // so a paragraph scrolled partly out of view never shows a cut line.
            final int clipTop = sprite.getClipY() + this.padTop;
            final int clipBottom = sprite.getClipY() + sprite.getClipHeight() - this.padBottom;
            // The icon is drawn only if its top is not above the padded clip top.
            if (this.iconId != -1 && y + this.padTop >= clipTop) {
                sprite.drawObject(this.iconId, x + this.padLeft, y + this.padTop, 4 | 0x10);
            }
            int line = 0;
            while (i < length) {
                int lineX = this.padLeft;
                int lineWidth = this.width - this.padRight - this.padLeft;
                // Lines next to the icon, that is lines starting above two top paddings plus the
                // icon height, are narrowed and moved right by padLeft plus the icon width. layout
                // uses the same test, so the stored breaks match these widths.
                if (this.iconId != -1 && lineY < this.padTop + this.padTop + Sprite.objectHeight(this.iconId)) {
                    lineWidth -= this.padLeft + Sprite.objectWidth(this.iconId);
                    lineX += this.padLeft + Sprite.objectWidth(this.iconId);
                }
                final int nextLine = line + 1;
                final int lineEnd = this.lineBreaks[line];
                int anchor;
                switch (this.align) {
                // Centered lines start half the line width in, and lines aligned with 8 are
                // anchored at the full width.
                case 1: {
                    anchor = 1 | 0x10;
                    lineX += lineWidth >> 1;
                    break;
                }
                case 8: {
                    anchor = 8 | 0x10;
                    lineX += lineWidth;
                    break;
                }
                default: {
                    anchor = 4 | 0x10;
                    break;
                }
                }
                if (y + this.padTop + lineY >= clipTop && y + this.padTop + lineY + this.lineHeight <= clipBottom) {
                    sprite.drawSubstring(text, i, lineEnd - i, x + lineX, y + this.padTop + lineY, anchor);
                }
                // The next line starts after the whitespace that follows this line's break.
                i = GameCore.skipWhitespace(text, lineEnd);
                lineY += this.lineHeight;
                line = nextLine;
            }
            sprite.cursor = -1;
            break;
        }
        case 0: {
            y += this.itemHeight >> 1;
            // While the characters are moving, each one is drawn alone at its own x offset and the
            // cursor and the text stay hidden.
            if (this.animating || this.returning) {
                sprite.setFont(this.fontId);
                int i = 0;
                this.chars = this.text.toCharArray();
                while (i < this.text.length()) {
                    sprite.drawChars(this.chars, i, 1, this.charOffsets[i], y, 10);
                    ++i;
                }
                break;
            }
            sprite.setFont(this.fontId);
            this.applyHighlight(sprite);
            int textAlign = this.align;
            // The cursor sits at anchorX + start and the text at anchorX + 2*start. Example:
            // object 327 is 16 wide and align is 4, so start is 12 and the cursor is at x+12 while
            // the text is at x+24. Align 8 mirrors this to the left.
            int start = (Sprite.objectWidth(327) * 3 >> 2);
            int anchorX;
            switch (this.align) {
            case 1: {
                anchorX = x + (this.width >> 1);
                break;
            }
            case 8: {
                anchorX = x + this.width;
                start = -start;
                break;
            }
            default: {
                anchorX = x;
                break;
            }
            }
            if (this.iconHeight > 0) {
                this.sprite.drawAnimation(sprite, anchorX + start, y - (Sprite.objectHeight(327) >> 1));
            }
            else {
                sprite.drawObject(327, anchorX + start, y, 3);
            }
            // After each turn the text pauses for one second, then moves one pixel per paint until
            // it reaches 0 or scrollLimit and turns again.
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
                final int clipX = sprite.getClipX();
                final int clipY = sprite.getClipY();
                final int clipWidth = sprite.getClipWidth();
                final int clipHeight = sprite.getClipHeight();
                // The clip runs from the text start to the right edge of the row, or, when
                // scrollRight is set, from x to just left of the cursor.
                if (!this.scrollRight) {
                    sprite.setClip(anchorX + start + (Sprite.objectWidth(327) * 3 >> 2), clipY, this.width + x - (anchorX + start + (Sprite.objectWidth(327) * 3 >> 2)), clipHeight);
                }
                else {
                    sprite.setClip(x, clipY, anchorX + start - (Sprite.objectWidth(327) * 3 >> 2) - x, clipHeight);
                }
                if (!this.text.equals(BLINK_LABEL)) {
                    if (this.scrollRight) {
                        sprite.drawString(this.text, anchorX + start + start + this.scrollOffset, y, 2 | textAlign);
                    }
                    else {
                        sprite.drawString(this.text, anchorX + start + start - this.scrollOffset, y, 2 | textAlign);
                    }
                }
                else {
                    // Blinking text shows for the first 1000 ms of a cycle, stays hidden until
                    // 1500 ms, and then a new cycle starts.
                    if (lastBlinkTime == 0L) {
                        lastBlinkTime = System.currentTimeMillis();
                    }
                    final long elapsed = System.currentTimeMillis() - lastBlinkTime;
                    if (elapsed <= 1000L) {
                        sprite.drawString(this.text, anchorX + start + start + (this.scrollRight ? this.scrollOffset : -this.scrollOffset), y, 2 | textAlign);
                    }
                    else if (elapsed >= 1500L) {
                        lastBlinkTime = System.currentTimeMillis();
                    }
                }
                // Puts back the caller's clip, which the marquee narrowed.
                sprite.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            else if (this.scrollLimit == 0) {
                if (!this.text.equals(BLINK_LABEL)) {
                    sprite.drawString(this.text, anchorX + start + start, y, 2 | textAlign);
                }
                else {
                    if (lastBlinkTime == 0L) {
                        lastBlinkTime = System.currentTimeMillis();
                    }
                    final long elapsed = System.currentTimeMillis() - lastBlinkTime;
                    if (elapsed <= 1000L) {
                        sprite.drawString(this.text, anchorX + start + start, y, 2 | textAlign);
                    }
                    else if (elapsed >= 1500L) {
                        lastBlinkTime = System.currentTimeMillis();
                    }
                }
            }
            else {
                // start is positive for every alignment except 8.
                if (start > 0) {
                    this.scrollRight = false;
                }
                if (this.scrollRight) {
                    // For text aligned with 8, the limit is how far the text width goes past the
                    // room left of the cursor, plus x.
                    this.scrollLimit = Sprite.textWidth(this.fontId, this.text) - (anchorX + start - (Sprite.objectWidth(327) * 3 >> 2));
                    if (this.scrollLimit < 0) {
                        this.scrollLimit = 0;
                    }
                    else {
                        this.scrollLimit += x;
                    }
                }
                else {
                    // Otherwise the limit is text width plus 1.5 cursor widths minus row width,
                    // plus x. Example: text 200 wide, cursor 16 wide and row 176 wide give 200 +
                    // 24 - 176 = 48.
                    this.scrollLimit = Sprite.textWidth(this.fontId, this.text) + (Sprite.objectWidth(327) * 3 >> 1) - this.width;
                    if (this.scrollLimit >= 0) {
                        this.scrollLimit += x;
                    }
                    else {
                        this.scrollLimit = 0;
                    }
                }
            }
            break;
        }
        case 2: {
            // Pages load on the first paint if nextPage has not loaded them already.
            this.ensureLoaded();
            sprite.setFont(this.fontId);
            this.applyHighlight(sprite);
            y += this.itemHeight >> 1;
            switch (this.align) {
            case 1:
            case 4: {
                if (this.iconHeight > 0) {
                    this.sprite.drawAnimation(sprite, x + Sprite.objectWidth(327) * 3 / 4, y - (Sprite.objectHeight(327) >> 1));
                }
                else {
                    sprite.drawObject(327, x + Sprite.objectWidth(327) * 3 / 4, y, 3);
                }
                sprite.drawString(this.text, x + Sprite.objectWidth(327) * 3 / 2, y, 2 | 4);
                // The page label starts at five eighths of the row width. Room for the left arrow
                // 328 is always reserved, but the arrow is drawn only when there is an earlier
                // page; the right arrow 329 is drawn only when a later page exists.
                int pageX = (this.width >> 1) + (this.width >> 3);
                if (this.pageIndex > 0) {
                    sprite.drawObject(328, pageX, y, 2 | 4);
                }
                pageX += Sprite.objectWidth(328);
                final String pageText = this.pageTexts[this.pageIndex];
                sprite.drawString(pageText, pageX, y, 2 | 4);
                pageX += Sprite.textWidth(this.fontId, pageText);
                if (this.pageIndex < this.pageTexts.length - 1) {
                    sprite.drawObject(329, pageX, y, 2 | 4);
                    break;
                }
                break;
            }
            case 8: {
                sprite.drawObject(0, x + this.width - Sprite.objectWidth(327) * 3 / 4, y - (this.itemHeight >> 1), 8 | 0x10);
                sprite.drawString(this.text, x + this.width - Sprite.objectWidth(327) * 3 / 2, y, 2 | 8);
                // Mirror of the layout above: it goes leftward from half the row width, drawing
                // the right arrow, then the page, then the left arrow.
                int pageX = this.width >> 1;
                if (this.pageIndex < this.pageTexts.length - 1) {
                    sprite.drawObject(329, pageX, y, 2 | 8);
                }
                pageX -= Sprite.objectWidth(329);
                final String pageText = this.pageTexts[this.pageIndex];
                sprite.drawString(pageText, pageX, y, 2 | 8);
                pageX -= Sprite.textWidth(this.fontId, pageText);
                if (this.pageIndex <= 0) {
                    break;
                }
                sprite.drawObject(328, pageX, y, 2 | 8);
                break;
            }
            }
            break;
        }
        case 3: {
            sprite.setFont(this.fontId);
            this.applyHighlight(sprite);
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
                final int clipX = sprite.getClipX();
                final int clipY = sprite.getClipY();
                final int clipWidth = sprite.getClipWidth();
                final int clipHeight = sprite.getClipHeight();
                // The scrolling part is clipped to the marquee column. The fixed prefix is drawn
                // after the clip is put back, so the marquee clip never cuts it.
                sprite.setClip(this.marqueeX, clipY, this.marqueeWidth, clipHeight);
                if (this.splitIndex > 0) {
                    sprite.drawString(this.text.substring(this.splitIndex), this.marqueeX - this.scrollOffset, y, 4 | 0x10);
                    sprite.setClip(clipX, clipY, clipWidth, clipHeight);
                    sprite.drawString(this.text.substring(0, this.splitIndex), x + 5, y, 4 | 0x10);
                }
                else {
                    sprite.drawString(this.text, this.marqueeX - this.scrollOffset, y, 4 | 0x10);
                    sprite.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            }
            else if (this.scrollLimit == 0) {
                sprite.drawString(this.text, x + 5, y, 4 | 0x10);
            }
            else {
                // First paint: the limit is how far the text goes past the space left beside the
                // sub text. Example: row 200, text 150 and sub text 60 give 150 - (190 - 60) = 20,
                // plus x.
                final int textWidth = Sprite.textWidth(this.fontId, this.text);
                final int innerWidth = this.width - 5 - 5;
                int subWidth;
                if (this.fixedSubTextWidth > 0) {
                    subWidth = this.fixedSubTextWidth;
                }
                else {
                    subWidth = Sprite.textWidth(this.fontId, this.subText);
                }
                this.scrollLimit = textWidth - (innerWidth - subWidth);
                if (this.scrollLimit >= 0) {
                    this.scrollLimit += x;
                    // A prefix up to and including the first '.' stays fixed at x + 5, and only
                    // the rest scrolls, inside a clip starting after the prefix. A dot at index 0
                    // gives no split.
                    this.splitIndex = this.text.indexOf(".");
                    this.marqueeX = x + 5;
                    final int clipInnerWidth = this.width - 5 - 5;
                    int clipSubWidth;
                    if (this.fixedSubTextWidth <= 0) {
                        clipSubWidth = Sprite.textWidth(this.fontId, this.subText);
                    }
                    else {
                        clipSubWidth = this.fixedSubTextWidth;
                    }
                    // marqueeWidth holds the clip width, not a y position.
                    this.marqueeWidth = clipInnerWidth - clipSubWidth;
                    if (this.splitIndex > 0) {
                        // Takes the dot into the prefix, then moves the marquee column right by
                        // the prefix width and makes it narrower by the same amount.
                        ++this.splitIndex;
                        this.marqueeX += Sprite.textWidth(this.fontId, this.text.substring(0, this.splitIndex));
                        this.marqueeWidth -= Sprite.textWidth(this.fontId, this.text.substring(0, this.splitIndex));
                    }
                }
                else {
                    this.scrollLimit = 0;
                }
            }
            // A fixed sub text width aligns the sub text on the left of its column; otherwise its
            // right edge sits 5 pixels inside the row.
            if (this.fixedSubTextWidth > 0) {
                sprite.drawString(this.subText, x + this.width - 5 - this.fixedSubTextWidth, y, 4 | 0x10);
            }
            else {
                sprite.drawString(this.subText, x + this.width - 5, y, 8 | 0x10);
            }
            sprite.cursor = -1;
            break;
        }
        case 4: {
            sprite.posX = 1;
            sprite.color = 16777215;
            // A bar 2 pixels thick, inset 2 pixels at each side, drawn iconHeight below the top so
            // that layout can center it.
            sprite.drawBox(x + 2, y + this.iconHeight, this.width - 4, 2);
            break;
        }
        case 5: {
            // The image is centered in the row.
            sprite.drawObject(this.imageId, x + (this.width >> 1), y + (this.itemHeight >> 1), 3);
            break;
        }
        case 6: {
            // Each of the seven columns shows a label string (ids 267 to 273) above a stack of
            // columnSpans[i] boxes, each 7 pixels high and 9 pixels apart. Columns are 4 pixels
            // apart, and the first starts 4 pixels in.
            int columnX = x + 4;
            sprite.value = 7631491;
            sprite.posX = 3;
            sprite.setFont(1);
            for (int i = 0; i < 7; ++i) {
                sprite.drawString(GameCore.getString(267 + i), columnX + (this.columnWidth >> 1), y, 0x10 | 1);
                int cellY = y + (Sprite.fontHeight(1) + 2);
                for (int j = 0; j < this.columnSpans[i]; ++j) {
                    int color = 3815746;
                    // Columns are indexed by currentColumn and cells by currentCell. Cells before
                    // the selection are filled; the selected cell flashes on half of each 500-frame
                    // period.
                    if (i < this.currentColumn || (i == this.currentColumn && j < this.currentCell)) {
                        color = 16777215;
                    }
                    else if (i == this.currentColumn && j == this.currentCell && GameCore.currentTime() % 500 < 250) {
                        color = 65280;
                    }
                    sprite.color = color;
                    sprite.drawRoundBox(columnX, cellY, this.columnWidth, 7, 4, 4);
                    cellY += 9;
                }
                columnX += this.columnWidth + 4;
            }
            break;
        }
        }
        // Clears the highlight that applyHighlight may have set, so the next row starts without
        // it.
        sprite.selected = 0;
    }

    /**
     * Must run before paint and again whenever the width changes, because paragraph breaks, grid
     * column widths and the marquee space all depend on it.
     */
    public final void layout(final int width) {
        this.width = width;
        switch (this.type) {
        case 2:
        case 0: {
            // The shift binds after the addition, so this is the average height of objects 327 and
            // 408. Example: 20 and 30 give 25, raised to lineHeight if the font is taller.
            this.itemHeight = Sprite.objectHeight(327) + Sprite.objectHeight(408) >> 1;
            if (this.itemHeight < this.lineHeight) {
                this.itemHeight = this.lineHeight;
                break;
            }
            break;
        }
        case 4: {
            // Centers the 2-pixel bar. Example: itemHeight 10 gives an offset of 4.
            this.iconHeight = this.itemHeight - 2 >> 1;
            break;
        }
        case 6: {
            // Eight 4-pixel gaps (one before each of the seven columns and one after the last)
            // take 32 pixels. Example: width 200 gives columns 24 wide.
            this.columnWidth = (width - 32) / 7;
            int maxSpan = this.columnSpans[0];
            for (int i = 1; i < 7; ++i) {
                if (this.columnSpans[i] > maxSpan) {
                    maxSpan = this.columnSpans[i];
                }
            }
            // With the tallest column of 4 cells this is the font height plus 10 plus 28 pixels.
            this.itemHeight = Sprite.fontHeight(1) + 2 * (maxSpan + 1) + 7 * maxSpan;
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
            int lineY = 0;
            final int length = text.length();
            int i = 0;
            int lineCount = 0;
            while (i < length) {
                int lineWidth = width - this.padRight - this.padLeft;
                if (this.iconId != -1 && lineY < this.padTop + this.padTop + Sprite.objectHeight(this.iconId)) {
                    lineWidth -= this.padLeft + Sprite.objectWidth(this.iconId);
                }
                // measureLine returns where a line that fits lineWidth ends. The shared
                // breakBuffer holds up to 100 line ends as scratch, and only lineCount of them are
                // copied out below.
                MenuItem.breakBuffer[lineCount] = Sprite.measureLine(text, i, this.fontId, lineWidth);
                i = GameCore.skipWhitespace(text, MenuItem.breakBuffer[lineCount]);
                lineY += this.lineHeight;
                ++lineCount;
            }
            this.lineBreaks = new int[lineCount];
            System.arraycopy(MenuItem.breakBuffer, 0, this.lineBreaks, 0, lineCount);
            this.itemHeight = lineY + (this.padTop + this.padBottom);
            // If the text is shorter than the icon, the row becomes the icon height plus padLeft.
            if (this.iconId != -1 && this.itemHeight < Sprite.objectHeight(this.iconId)) {
                this.itemHeight = Sprite.objectHeight(this.iconId) + this.padLeft;
                break;
            }
            break;
        }
        }
    }

    /**
     * Steps every character one frame; direction is +1 (outward, to maxOffset) or -1 (back, to
     * each charEnds entry), and delta scales the step. A character reaching its target is clamped
     * there. Returns true while any character is still short of it.
     */
    private boolean advanceChars(final int direction, final int delta) {
        int arrived = 0;
        for (int i = 0; i < this.text.length(); ++i) {
            // Speed is pixels per 1024 units of delta: speed 700 with delta = 50 moves 700*50>>10 =
            // 34 px; with direction = -1 the shift rounds down, giving -35.
            this.charOffsets[i] += direction * this.charSpeeds[i] * delta >> 10;
            // Multiplying both sides by direction flips the test when returning, so the same line
            // checks reaching maxOffset on the way out and reaching charEnds[i] on the way back.
            if (direction * this.charOffsets[i] >= direction * ((direction <= 0) ? this.charEnds[i] : this.maxOffset)) {
                ++arrived;
                this.charOffsets[i] = ((direction <= 0) ? this.charEnds[i] : this.maxOffset);
            }
        }
        // Returns false only once every character has reached its target.
        return arrived != this.text.length();
    }

    static {
        int[] palette = { 2736640, 16764416, 16742912, 16188416, 0 };
        // Looked up once when the class loads and compared with equals against the text of type 0
        // rows.
        BLINK_LABEL = GameCore.getString(181);

        // Scratch space used by layout of every paragraph row, since all rows share this one
        // static array.
        breakBuffer = new int[100];
    }

    private static final int[] breakBuffer;
}
