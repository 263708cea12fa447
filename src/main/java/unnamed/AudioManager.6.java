/*
 * Runs an options menu made of numbered pages, a staged load/unload sequence that does one unit of
 * work per call, and static readers that unpack track and sprite tables from a DataInputStream
 * into parallel static arrays. enterDepth builds a fresh GameEngine menu for a page, and
 * handleKey2 turns key codes into cursor moves, option changes, page switches or leaving the menu.
 * update uses count as the phase, columns2 as the step within it and cursor as the index into the
 * current table, so the same instance fields serve both the menu and the loader. loadSpriteTable
 * must run before buildSprite can work, because it fills frameData, levels and pageOffsets and
 * calls buildSprite while reading.
 */
package unnamed;
import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import vallevel.Framework;

/**
 * Instances are also created inside this class and not kept by the shown code, as in the chain
 * built in update phase 0 and at the end of loadTrackTable.
 */
public final class AudioManager implements Enumeration, PlayerListener, GameListener 
{
    
    // === AudioManager - Menu Navigation & Settings ===
    private void enterDepth(final int depth2)
    {
        if (depth2 != depth)
        {
            switch (depth)
            {
                case 0:
                    columns2 = cursor;
                    break;

                case 2:
                    if (Framework.d_2 && cursor == 1 && depth2 != 0)
                    {
                        Framework.h = true;
                    }

                    break;
            }
        }

        depth = depth2;

        // Dropping the old menu first means it is no longer referenced while the replacement is
        // allocated.
        if (menu != null)
        {
            menu = null;
        }

        menu = new GameEngine(currentIndex, fillMode, columnCount, count);
        cursor = 0;

        switch (depth)
        {
            // On the root page, item ids of 0 or more are page numbers that handleKey2 passes back
            // to enterDepth, and -2 returns to the previous game state; item 1 appears only when
            // GameEngine.canSelect is set. The cursor comes back from columns2 and the selected
            // entry is marked with yOffset 1.
            case 0:
                menu.startAnimation(-1);
                menu.addActor(MenuEntry.optionEntry(-2, 176, 8, 3, false, 241));

                if (GameEngine.canSelect)
                {
                    menu.addActor(MenuEntry.optionEntry(1, 3, 8, 3, false, 241));
                }

                if (0 == 0)
                {
                    menu.addActor(MenuEntry.optionEntry(2, 53, 8, 3, false, 241));
                }

                menu.addActor(MenuEntry.optionEntry((0 == 0) ? (3) : (-5), 7, 8, 3, false, 241));
                cursor = columns2;
                menu.getActor(cursor).yOffset = 1;
                menu.scrollToItem(cursor);
                menu.enabled = true;
                break;

            // A single on/off choice whose selectedOption mirrors activeResources.enabled, 1 for
            // enabled and 0 otherwise; left and right keys change it and updateAudioSwitch applies
            // it.
            case 1:
                menu.startAnimation(3);

                final MenuEntry menuEntry = MenuEntry.choiceEntry(-6, 13, 4, 3, 241);
                menuEntry.showMessage(16);
                menuEntry.showMessage(15);
                menuEntry.selectedOption = ((!activeResources.enabled) ? (0) : (1));
                menu.addActor(menuEntry);
                cursor = menu.cachedGrid;
                menu.getActor(cursor).yOffset = 1;
                menu.scrollToItem(cursor);
                menu.enabled = true;
                break;

            // A confirmation page with a label and two options; the first option's id is 6 or the
            // action -3 depending on Framework.d_2, and the second, id 0, goes back to the root
            // page.
            case 2:
                menu.startAnimation(-1);
                menu.addActor(MenuEntry.labelEntry(GameEngine.getString2(177) + "\n" + GameEngine.getString2(178)));

                if (Framework.d_2)
                {
                    menu.addActor(MenuEntry.optionEntry(6, 28, 8, 3, false, 241));
                }
                else
                {
                    menu.addActor(MenuEntry.optionEntry(-3, 28, 8, 3, false, 241));
                }

                menu.addActor(MenuEntry.optionEntry(0, 29, 8, 3, false, 241));
                // The cursor starts at the index the menu reports in menuTexts; unlike pages 0 and
                // 1, this page does not scroll to it.
                cursor = menu.menuTexts;
                menu.getActor(cursor).yOffset = 1;
                break;

            // The same layout as page 2, but the first option is the action -4, which calls
            // Framework.a_2.
            case 3:
                menu.startAnimation(-1);
                menu.addActor(MenuEntry.labelEntry(GameEngine.getString2(179) + "\n" + GameEngine.getString2(178)));
                menu.addActor(MenuEntry.optionEntry(-4, 28, 8, 3, false, 241));
                menu.addActor(MenuEntry.optionEntry(0, 29, 8, 3, false, 241));
                cursor = menu.menuTexts;
                menu.getActor(cursor).yOffset = 1;
                break;

            // Page 4 is the only page finished with showOverlay instead of resumeGame; its label
            // is formatted with the MIDlet-Version property.
            case 4:
                menu.addActor(MenuEntry.textEntry(GameEngine.getString2(17), 3));
                menu.addActor(MenuEntry.labelEntry(GameEngine.formatString(23, new String[]
                {
                    getAppProperty("MIDlet-Version"), GameEngine.getString2(24)
                })));
                break;

            case 5:
                menu.addActor(MenuEntry.labelEntryByIdAndType(250, 3));
                break;
            case 6:
                menu.startAnimation(-1);
                menu.addActor(MenuEntry.labelEntryById(285));
                // Cursor is still 0 here from the reset above, so the first actor is marked.
                menu.getActor(cursor).yOffset = 1;
                break;
        }

        // The menu's mode and gridWidth are taken out of fillMode and count for the duration of
        // the call and added back afterwards, so any change the call makes to them carries over.
        // For example, with fillMode 10 and mode 2 before and 5 after, fillMode goes 10, then 8,
        // then 13.
        fillMode -= menu.mode;
        count -= menu.gridWidth;

        if (depth == 4)
        {
            menu.showOverlay();
        }
        else
        {
            menu.resumeGame();
        }

        fillMode += menu.mode;
        count += menu.gridWidth;
    }

    /**
     * Keys are ignored while no menu exists. Each case pairs two or three codes with one action:
     * back, select, previous, next, previous option and next option.
     */
    public void handleKey2(final int keyCode)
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
                case 53:
                    // Negative item ids are actions and the others are page numbers; for example,
                    // selecting root item 2 calls enterDepth(2). Negative ids without a case here,
                    // such as -5 or -6, do nothing.
                    if (menu.hasActors())
                    {
                        final int itemId = menu.getActor(cursor).itemId;

                        if (itemId < 0)
                        {
                            switch (itemId)
                            {
                                case -4:
                                    Framework.a_2();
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
                                    exitAfterUrl();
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
                    if (Framework.d_2 && Framework.h)
                    {
                        exitAfterUrl();
                    }

                    return;
                case -1:
                case 50:
                    // Cursor movement applies only on pages 0 to 3; other pages keep their cursor.
                    switch (depth)
                    {
                        case 0:
                        case 3:
                        case 1:
                        case 2:
                            cursor = menu.prevActor(cursor);
                            break;
                    }

                    break;
                case -2:
                case 52:
                    // Option changes go to whichever actor is under the cursor on any page, and
                    // updateAudioSwitch runs after each change.
                    menu.getActor(cursor).previousOption();
                    updateAudioSwitch();
                    return;
                case -6:
                case 56:
                    switch (depth)
                    {
                        case 0:
                        case 3:
                        case 1:
                        case 2:
                            cursor = menu.nextActor(cursor);
                            break;
                    }

                    break;
                case -5:
                case 54:
                    menu.getActor(cursor).nextOption();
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
    public void update(final int i, final int j)
    {
        clearPending2();
    switch (count)
        {
            case 0:
    switch (columns2)
                {
                    case 0:
                        drawGlyphAt(5, -1);
                        drawGlyphAt(5, -1);
                        drawGlyphAt(4, 245);
                        drawGlyphAt(3, 241);
                        ++columns2;
                        return;

                    case 1:
                        drawGlyphAt(5, -1);
                        drawGlyphAt(5, -1);
                        drawGlyphAt(4, -1);
                        drawGlyphAt(3, -1);
                        ++columns2;
                        return;

                    case 2:
                        drawRange(altTables[cursor], -1);

                        if (++cursor == altTables.length)
                        {
                            depth += cursor;
                            cursor = 0;
                            ++columns2;
                        }

                        break;

                    case 3:
                        playEffect(309, -1);
                        playEffect(308, -1);
                        ensureCacheEntry(19);
                        ++columns2;
                        return;

                    case 4:
                        playEffect(293, -1);
                        playEffect(298, -1);
                        ++columns2;
                        return;

                    // This step ends phase 0 by storing the built chain in activeSprite and
                    // showing currentAnimation; it changes neither columns2 nor count.
                    case 5:
                        prepareSlot(3);

                        // The chain is an entry in mode 3 with flags 0 wrapping entries 128 and
                        // 293, followed by entry 298 with flags 0 and a 2000 ms delay, which
                        // carries a new AudioManager.
                        final CacheEntry cacheEntry = new CacheEntry(new CacheEntry(128, 293), 0).withMode(3).withFlags(0).append(new CacheEntry(298).withFlags(0).withDelay(2000).attach(new AudioManager(1, false, false)));

                        activeSprite = cacheEntry;
                        show(currentAnimation);
                        return;
                }

                break;

            case 1:
    switch (columns2)
                {
                    case 0:
                        flushItem(293);
                        flushItem(298);
                        ++columns2;
                        return;

                    case 1:
                        drawRange(frameRegions[cursor], 0);

                        if (++cursor == frameRegions.length)
                        {
                            depth += cursor;
                            cursor = 0;
                            ++columns2;
                            return;
                        }

                        break;

                    case 2:
                        // Five calls play effect 299 with GameEngine.colors[0] through colors[4],
                        // so colors needs at least five entries.
                        playEffect(299, GameEngine.colors[cursor]);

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
                            drawRange(columnTable[cursor], -1);

                            if (++cursor == columnTable.length)
                            {
                                show(currentAnimation);
                                return;
                            }

                            break;
                        }

                        GameEngine.blinking = false;
                        count = 2;
                        initLayout();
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
                        drawRange(animTable[cursor], -1);

                        if (++cursor == animTable.length)
                        {
                            depth += cursor;
                            cursor = 0;
                            ++columns2;
                            return;
                        }

                        break;

                    case 2:
                        ensureCacheEntry(cursor);

                        if (++cursor == 21)
                        {
                            depth += cursor;
                            cursor = 0;
                            ++columns2;
                            return;
                        }

                        break;

                    case 3:
                        drawRange(entryTables[cursor], -1);

                        if (++cursor == entryTables.length)
                        {
                            currentScreen.startGame(currentAnimation.cachedGrid, currentAnimation.mode, currentAnimation.gridWidth, currentAnimation.cameraRow);
                            show(currentScreen);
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
                    // separate ensureCacheEntry(19) in phase 0. Each entry's key sits at an odd
                    // index of cacheKeys, so cursor 3 reads index 7; a negative key means there is
                    // nothing to flush.
                    case 2:
                        if (cursor != 19)
                        {
                            final int n2 = (cursor << 1) + 1;
                            final int n3 = cacheKeys[n2];

                            if (n3 >= 0)
                            {
                                flushItem(n3);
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
                        drawRange(columnTable[cursor], -1);

                        if (++cursor == columnTable.length)
                        {
                            // Collection is requested after the unloads and before the next screen
                            // is shown; System.gc is only a request to the runtime.
                            System.gc();
                            show(currentAnimation);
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
            startTimer();
            // Because the count is cast to short, a value above 32767 becomes negative, and the
            // array allocation below then throws.
            lastCode = (short) dis.readUnsignedShort();
            shortValues = new short[lastCode];
            imageKeys = new long[lastCode];

            for (int i = 0; i < lastCode; ++i)
            {
                shortValues[i] = dis.readShort();
                imageKeys[i] = 0L;
            }

            final int unsignedShort = dis.readUnsignedShort();
            ints = new int[unsignedShort];
            mimeIndex = new short[unsignedShort];

            for (int j = 0; j < unsignedShort; ++j)
            {
                ints[j] = dis.readUnsignedShort();
                mimeIndex[j] = (short) dis.readUnsignedByte();
            }

            players = new Player[unsignedShort];
            buffer = new byte[lastCode];
            activeFlags = new boolean[lastCode];
            // The instance is constructed and immediately discarded.
            new AudioManager(false, false, false, false);
            stopTimer();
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
            startTimer();
            dis.readInt();
            final int unsignedShort = dis.readUnsignedShort();
            sceneIndex = new short[unsignedShort];

            for (int i = 0; i < unsignedShort; ++i)
            {
                sceneIndex[i] = dis.readShort();
            }

            final int unsignedShort2 = dis.readUnsignedShort();
            cacheSlots = new Object[unsignedShort2];
            imageSlots = new int[unsignedShort2];
            // Slot j keeps its two shorts at frameData[2j] and frameData[2j+1].
            frameData = new short[unsignedShort2 << 1];
            cacheable = new boolean[unsignedShort2];

            for (int j = 0; j < unsignedShort2; ++j)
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
            frameBase = unsignedShort2;
            final int unsignedShort3 = dis.readUnsignedShort();
            levels = new short[unsignedShort3 * 9];

            for (int k = 0; k < unsignedShort3 * 9; ++k)
            {
                levels[k] = dis.readShort();
            }

            cache = new Object[6];
            chainHead = new Object[6];
            // The two 6-slot arrays point at each other before any sprite is read.
            chainHead[0] = cache;
            cache[1] = chainHead;
            spriteBase = frameBase + unsignedShort3;
            final int unsignedShort4 = dis.readUnsignedShort();
            extraFrames = new short[unsignedShort4 * 6];
            pageOffsets = new int[unsignedShort4 << 1];
            int n2 = 0;
            int n3 = spriteBase;

            // Each pair holds a u8 index into keyCodes and a u16 source id; the embedded
            // assignment stores the id in pageOffsets before buildSprite runs, and buildSprite
            // reads it back from there.
            while (n2 < unsignedShort4 << 1)
            {
                pageOffsets[n2++] = dis.readUnsignedByte();
                final int spriteIndex = n3++;
                buildSprite(spriteIndex, resolveSlot(pageOffsets[n2++] = dis.readUnsignedShort()));
            }

            final int unsignedShort5 = dis.readUnsignedShort();
            fonts = new Font[unsignedShort5];
            ascents = new short[unsignedShort5];
            angles = new short[unsignedShort5];
            fontDepths = new int[unsignedShort5];

            for (int l = 0; l < unsignedShort5; ++l)
            {
                // Java evaluates arguments left to right, so the three bytes are read in face,
                // style, size order.
                fonts[l] = Font.getFont(dis.readByte(), dis.readByte(), dis.readByte());

                ascents[l] = dis.readShort();
                angles[l] = dis.readShort();
                fontDepths[l] = dis.readInt();
            }

            // Each record holds 8 bounds shorts, then a u16 length, then that many shorts.
            final int unsignedShort6 = dis.readUnsignedShort();
            fontFrames = new short[unsignedShort6][];
            boundsData = new short[unsignedShort6 * 8];

            for (int n4 = 0; n4 < unsignedShort6; ++n4)
            {
                for (int n5 = 0; n5 < 8; ++n5)
                {
                    boundsData[n4 * 8 + n5] = dis.readShort();
                }

                final short[][] array = fontFrames;
                final int n6 = n4;
                final short[] array2 = new short[dis.readUnsignedShort()];
                array[n6] = array2;

                for (int n7 = 0; n7 < fontFrames[n4].length; ++n7)
                {
                    fontFrames[n4][n7] = dis.readShort();
                }
            }

            byteBuffer = new byte[dis.readUnsignedShort()];
            // readFully throws EOFException if the stream ends before the block is filled.
            dis.readFully(byteBuffer);
            stopTimer();
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Fills the six-short extraFrames record for sprite n from its source id and transform code.
     * It returns early for ids below spriteBase and when slot 0 of the record is already non-zero,
     * so a record is normally built once. A level source copies level fields 3, 4, 7, 8, 5 and 6
     * into record slots 0, 1, 2, 3, 4 and 5; any other source uses frameData entry n2 for both
     * pairs and sets the offsets to 0.
     */
    private static void buildSprite(final int n, final int n2)
    {
        final int n3 = n - spriteBase;
        final int n4 = n3 * 6;

        if (n3 < 0)
        {
            return;
        }

        if (extraFrames[n4 + 0] != 0)
        {
            return;
        }

        final short n5 = frameData[n2 << 1];
        final short n6 = frameData[(n2 << 1) + 1];
        final int n7 = keyCodes[pageOffsets[(n3 << 1) + 0]];
        final int n8 = pageOffsets[(n3 << 1) + 1];
        final int n9 = n8 - frameBase;
        extraFrames[n4 + 2] = (short) ((n9 >= 0) ? (levels[n9 * 9 + 7]) : n5);
        extraFrames[n4 + 3] = (short) ((n9 >= 0) ? (levels[n9 * 9 + 8]) : n6);
        extraFrames[n4 + 0] = (short) ((n9 >= 0) ? (levels[n9 * 9 + 3]) : n5);
        extraFrames[n4 + 1] = (short) ((n9 >= 0) ? (levels[n9 * 9 + 4]) : n6);
        extraFrames[n4 + 4] = (short) ((n9 >= 0) ? (levels[n9 * 9 + 5]) : 0);
        extraFrames[n4 + 5] = (short) ((n9 >= 0) ? (levels[n9 * 9 + 6]) : 0);

        // Without a level source, no case matches, but the swap below still follows the transform
        // code. Each negated expression equals b - a - c; for example, with levels fields 8, 4 and
        // 6 equal to 20, 12 and 3, case 1 stores 12 - 20 - 3 = -11 in slot 5.
        switch (n9 >= 0 ? n7 : -1)
        {
            case 1:
                extraFrames[n4 + 5] = (short) (-(levels[n9 * 9 + 8] - levels[n9 * 9 + 4] - -levels[n9 * 9 + 6]));
                break;

            case 2:
                extraFrames[n4 + 4] = (short) (-(levels[n9 * 9 + 7] - levels[n9 * 9 + 3] - -levels[n9 * 9 + 5]));
                break;

            case 3:
                extraFrames[n4 + 4] = (short) (-(levels[n9 * 9 + 7] - levels[n9 * 9 + 3] - -levels[n9 * 9 + 5]));
                extraFrames[n4 + 5] = (short) (-(levels[n9 * 9 + 8] - levels[n9 * 9 + 4] - -levels[n9 * 9 + 6]));
                break;

            case 4:
                extraFrames[n4 + 4] = levels[n9 * 9 + 6];
                extraFrames[n4 + 5] = levels[n9 * 9 + 5];
                break;

            case 5:
                extraFrames[n4 + 4] = (short) (-(levels[n9 * 9 + 8] - levels[n9 * 9 + 4] - -levels[n9 * 9 + 6]));
                extraFrames[n4 + 5] = levels[n9 * 9 + 5];
                break;

            case 6:
                extraFrames[n4 + 4] = levels[n9 * 9 + 6];
                extraFrames[n4 + 5] = (short) (-(levels[n9 * 9 + 7] - levels[n9 * 9 + 3] - -levels[n9 * 9 + 5]));
                break;

            case 7:
                extraFrames[n4 + 4] = (short) (-(levels[n9 * 9 + 8] - levels[n9 * 9 + 4] - -levels[n9 * 9 + 6]));
                extraFrames[n4 + 5] = (short) (-(levels[n9 * 9 + 7] - levels[n9 * 9 + 3] - -levels[n9 * 9 + 5]));
                break;
        }

        // Quarter-turn transforms swap the horizontal and vertical values.
        if (n7 == 5 || n7 == 6 || n7 == 7 || n7 == 4)
        {
            final short n10 = extraFrames[n4 + 0];
            extraFrames[n4 + 0] = extraFrames[n4 + 1];
            extraFrames[n4 + 1] = n10;
            final short n11 = extraFrames[n4 + 2];
            extraFrames[n4 + 2] = extraFrames[n4 + 3];
            extraFrames[n4 + 3] = n11;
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
    
    private static final int[][] frameRegions;
    private static final int[][] altTables;
    private static final int[][] columnTable;
    private static final int[][] animTable;
    private static final int[] offsets;
    private static final int[][] entryTables;
    private static final int[] heightTable;
    private static final int[] advanceTable;
    /**
     * buildSprite indexes this with the first value of each sprite pair to get its transform code.
     */
    private static final int[] keyCodes;
    private static final int[] levels2;
    private GameScreen game;
    private static boolean[] activeFlags;
    private static byte[] buffer;
    private static short[][] fontFrames;
    private static Font[] fonts;
    private static long[] imageKeys;
    private static short[] shortValues;
    private static short lastCode;
    private static Player[] players;
    private static byte[] byteBuffer;
    private static short[] mimeIndex;
    private static Object[] cacheSlots;
    private static boolean[] cacheable;
    private static short[] ascents;
    private static Object[] cache;
    private static int[] ints;
    private static short[] boundsData;
    private static Object[] chainHead;
    private static short[] frameData;
    private static short[] levels;
    private static short[] sceneIndex;
    private static long frameDelayMs = 600L;
    /**
     * Phase 3 reads the key for cache entry i at index 2i+1.
     */
    private static int[] cacheKeys;
    /**
     * Six shorts per sprite, indexed by id minus spriteBase.
     */
    private static short[] extraFrames;
    private static int[] imageSlots;
    private static short[] angles;
    private static int[] fontDepths;
    private static int spriteBase;
    private static int clockMs;
    private static int[] pageOffsets;
    private static int defaultLimit;
    private static int frameBase;
    private static int currentSlot;
    public static CacheEntry activeSprite;
    public static AlertPanel activeResources;
    public static GameScreen currentScreen;
    public static GameEngine currentAnimation;
    /**
     * Replaced on every enterDepth call; while it is null, handleKey2 does nothing.
     */
    private GameEngine menu;
    /**
     * Holds the root page's saved cursor for the menu and the current step number for update.
     */
    public int columns2;
    /**
     * Holds the page number in the menu; in update it also counts the table entries finished.
     */
    public int depth;
    /**
     * Holds the phase number for update and is passed to each new menu, which adds its gridWidth
     * to it.
     */
    public int count;
    /**
     * Holds the selected actor's index in the menu and the position within the current table in
     * update.
     */
    public int cursor;
    public int fillMode;
    public int columnCount;
    public int currentIndex;
}
