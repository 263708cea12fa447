package unnamed;

import vallevel.Framework;

public final class GameScreen implements GameListener
{
    public static final int keyMapA[] = charsToInts(40,
        "");
    public static final int keyMapB[] = charsToInts(61,
        "");
    public static final int keyMapC[] = charsToInts(8,
        "");
    public static final int keyMapD[] = charsToInts(0,
        "");
    public static final int keyMapE[] = charsToInts(48,
        "");
    public static final int stageLengths[] = charsToInts(17,
        "");

    private boolean finished[];
    public static boolean gameOver;
    public static boolean cheatEnabled;
    public static int currentTick;
    private final AudioManager gameClock = new AudioManager();
    private final AudioManager elapsedTimer = new AudioManager();
    private final AudioManager physicsTimer = new AudioManager();
    private final AudioManager moveTimer = new AudioManager();
    private final AudioManager warningTimer = new AudioManager();
    public Car actors[];
    public StringBuffer clockBuffer;
    private boolean toggle;
    public boolean flashing;
    public Stage board;
    public int levelType;
    public int levelIndex;
    public boolean roundStarted;
    public StringBuffer timeText;
    public StringBuffer countText;
    public int gameType;
    public boolean playerFirst;
    public StringBuffer numberText;
    public int actorCount;
    public int activeCount;
    public int targetIndex[] = new int[Car.typeCount];
    public int stepWidth;
    public int laps[] = new int[Car.typeCount];
    public int stepHeight;
    public int rank[] = new int[Car.typeCount];
    public int swapA;
    public int sortedIndex[] = new int[Car.typeCount];
    public int swapB;
    public int konamiPos;
    public int cheatPosB;
    public int cheatPosC;
    private byte countdown;
    public int mode;
    
    private int state;
    private int previousState;
    private int lastMove;
    public String titleText;
    public String scoreLabel;
    private int lastRank;
    private int stallTicks;    // presses still needed to recover from a stall
    public static int konamiSequence[];
    public static int cheatSequenceB[];
    public static int cheatSequenceC[];
    private int speedBoost;
    private int boostTicks;
    private int drawCount;
    private int pendingTicks;
    private int timeStep;
    private int nextRank;

    static 
    {
        int empty[] = {};

        charsToInts(34,
            "");
        charsToInts(25,
            "");
        konamiSequence = charsToInts(57,
            "");
        cheatSequenceB = charsToInts(4,
            "");
        cheatSequenceC = charsToInts(13,
            "");
    }

    public final boolean hasFinishedLap(int i)
    {
        if(gameType == 1 && laps[i] == 4)
            return true;
        return false;
    }

    private static int nextIndex(int i)
    {
        int j = 0;

        j = Car.boostUnit;
        if(i >= 0)
            i++;
        return i;
    }

    public static int[] charsToInts(int i, String s)
    {
        int j = 0;
        int ai[] = null;
        
        i++;
        j = s.charAt(i - 1);
        ai = new int[j];
        for(int k = 0; k < j; k++)
            ai[k] = s.charAt(i++);
        return ai;
    }

    public final int getTrackTime(int i)
    {
        if(i != 0)
            return tracks[i - 1].getTargetIndex();
        return -1;
    }

    public final Car getActor(int i)
    {
        return actors[i];
    }

    public final int getTargetX(int i)
    {
        if(!GameCore.isTrial())
            return board.pathX[0][i] + board.pathX[0][i + 1] >> 1;
        else
            return -1;
    }

    public final int getTargetY(int i)
    {
        if(!GameCore.isTrial())
            return board.pathY[0][i] + board.pathY[0][i + 1] >> 1;
        else
            return -1;
    }

    public final void keyPressed(int i)
    {
        if(GameCore.isTrial())
            return;
        if(AudioManager.fullScreen)
        {
            if(i == konamiSequence[konamiPos])
            {
                konamiPos++;
                if(konamiPos == 3)
                {
                    for(int k = 1; k < actorCount; k++)
                        actors[k].markDestroyed();

                    konamiPos = 0;
                }
            } else
            {
                konamiPos = 0;
            }
            if(i == cheatSequenceB[cheatPosB])
            {
                cheatPosB++;
                if(cheatPosB == 3)
                {
                    actors[0].markDestroyed();
                    cheatPosB = 0;
                }
            } else
            {
                cheatPosB = 0;
            }
            if(i == cheatSequenceC[cheatPosC])
            {
                cheatPosC++;
                if(cheatPosC == 3)
                {
                    boolean flag2;
                    if(!cheatEnabled)
                        flag2 = true;
                    else
                        flag2 = false;
                    cheatEnabled = flag2;
                    cheatPosC = 0;
                }
            } else
            {
                cheatPosC = 0;
            }
        }
        switch(state)
        {
        case 5: // '\005'
            switch(i)
            {
            case -22: 
            case 0: // '\0'
                onHide();
                return;

            case -21: 
                if(!roundStarted)
                {
                    onHide();
                    return;
                }
                if(Framework.demoEnabled)
                {
                    Framework.demoEndShown = true;
                    onHide();
                    AudioManager.advanceQueue(subScreen, 6);
                } else
                {
                    update();
                }
                return;

            case -20: 
            case 53: // '5'
                if(roundStarted && warningTimer.getElapsed() > 5000)
                {
                    if(!Framework.demoEnabled)
                    {
                        update();
                    } else
                    {
                        Framework.demoEndShown = true;
                        onHide();
                        AudioManager.advanceQueue(subScreen, 6);
                    }
                    return;
                }
                if(flashing)
                {
                    stallTicks--;
                    boolean flag;
                    if(stallTicks <= 0)
                        flag = false;
                    else
                        flag = true;
                    flashing = flag;
                    if(!flashing)
                    {
                        actors[0].forwardSpeed = 0;
                        actors[0].spinSpeed = 0;
                        actors[0].yawSpeed = 0;
                        actors[0].setControls(1027);
                    }
                }
                return;
            }
            return;

        case 7: // '\007'
            subScreen.handleKey2(i);
            return;

        case 8: // '\b'
            switch(i)
            {
            case -22: 
            case 0: // '\0'
                onHide();
                break;
            }
            break;
        }
    }

    public final void paint(AudioManager renderer)
    {
        switch(state)
        {
        case 5: // '\005'
            if(Framework.timeUp)
            {
                Framework.demoEndShown = true;
                onHide();
                AudioManager.advanceQueue(subScreen, 6);
            }
            paintBoard(renderer);
            if(roundStarted)
            {
                renderer.setFont(4);
                if(playerFirst)
                {
                    this.renderer.drawAt(renderer, actors[0].getScreenX(), actors[0].getScreenY());
                    if(!GameCore.isTrial() || gameType == 1)
                        renderer.drawString(GameCore.getString(253), GameCore.getScreenWidth() >> 1, GameCore.getScreenHeight() >> 2, 17);
                } else
                {
                    renderer.drawString(GameCore.getString(252), GameCore.getScreenWidth() >> 1, GameCore.getScreenHeight() >> 2, 17);
                }
                if(!GameCore.isTrial() && warningTimer.getElapsed() > 5000)
                {
                    renderer.setFont(3);
                    renderer.drawString(GameCore.getString(251), GameCore.getScreenWidth() >> 1, (GameCore.getScreenHeight() >> 1) + AudioManager.fontHeight(4), 17);
                }
                return;
            }
            if(gameType == 1 && boostTicks > 0)
            {
                renderer.setFont(4);
                renderer.drawString(GameCore.getString(171), GameCore.getScreenWidth() / 2, GameCore.getScreenHeight() / 4, 1);
            }
            if(!GameCore.isTrial() && flashing)
            {
                renderer.setFont(4);
                renderer.drawString(GameCore.getString(169), GameCore.getScreenWidth() >> 1, GameCore.getScreenHeight() >> 1, 3);
                renderer.setFont(3);
                renderer.drawString(GameCore.getString(170), GameCore.getScreenWidth() >> 1, (GameCore.getScreenHeight() >> 1) + AudioManager.fontHeight(4), 3);
            }
            break;

        case 7: // '\007'
            paintBoard(renderer);
            subScreen.drawContent(renderer);
            break;

        case 8: // '\b'
            paintBoard(renderer);
            renderer.setFont(3);
            String s;
            if(countdown <= 0)
                s = GameCore.getString(254);
            else
                s = Integer.toString(countdown);
            renderer.drawString(s, GameCore.getScreenWidth() >> 1, GameCore.getScreenHeight() >> 1, 33);
            break;
        }
    }

    public final void update()
    {
        if(roundStarted)
        {
            if(levelType == 1)
            {
                int i = Car.typeCount * GameCore.difficulty;
                for(int k = 0; k < actorCount; k++)
                {
                    if(GameCore.difficulty >= 4 && GameCore.counter == stageLengths[GameCore.difficulty] - 1)
                    {
                        GameCore.menuItems[i + sortedIndex[k]] += Car.spareList[k];
                        GameCore.menuItems[7 * Car.typeCount + sortedIndex[k]] += Car.spareList[k];
                    } else
                    {
                        GameCore.menuItems[i + sortedIndex[k]] += Car.spareTable[k];
                        GameCore.menuItems[7 * Car.typeCount + sortedIndex[k]] += Car.spareTable[k];
                    }
                }

                GameCore.counter++;
                if(GameCore.counter == stageLengths[GameCore.difficulty])
                {
                    GameCore.difficulty++;
                    GameCore.counter = 0;
                    GameCore.adjustY = 120;
                }
                if(sortedIndex[0] == 0)
                    GameCore.coinCount += 500;
                if(sortedIndex[1] == 0)
                    GameCore.coinCount += 250;
                if(sortedIndex[2] == 0)
                    GameCore.coinCount += 100;
                for(int l = 0; l < 8; l++)
                    if(GameCore.counter != 0)
                        GameCore.itemOrder[l] = actors[0].getPartLevel(l);
                    else
                        GameCore.itemOrder[l] = 0;

                GameCore.saveState();
            }
            for(int j = 0; j < actorCount; j++)
                actors[j].applyReverse();

        }
        if(Framework.demoEndShown)
        {
            Framework.demoEndShown = false;
            Framework.timeUp = false;
        }
        AudioManager.setListener((GameListener) new AudioManager(3, false, false));
        return;
    }

    public final int getBoardStatus()
    {
        return board.viewY;
    }

    public final int getBoardScore()
    {
        return board.viewX;
    }

    public static int getPreviousState(GameScreen screen)
    {
        return screen.previousState;
    }

    public final void update(int key, int delta)
    {
        int i = 0;
        int step = 0;
        
        switch(state)
        {
        case 2: // '\002'
            board = new Stage(levelIndex, null);
            setState(3);
            break;

        case 3: // '\003'
            actors = new Car[actorCount];
            actors[0] = new Car(0, 0, this, Car.boostUnit);
            for(int k = 1; k < actorCount; k++)
                actors[k] = new Car((k - 1) % (Car.unusedLimit - 1) + 1, k, this, Car.speedSteps[k - 1]);

            if(!GameCore.isTrial())
            {
                tracks = new Sprite[actorCount - 1];
                for(int l = 0; l < actorCount - 1; l++)
                    tracks[l] = new Sprite(nextIndex(l), actorCount, board);

            }
            pendingTicks = 0;
            if(board != null)
                board.update(actors[0].getCenterX(), actors[0].getCenterY(), delta);
            setState(8);
            break;
    
        case 5: // '\005'
            renderer.advanceFrames(delta);
            if(!GameCore.isTrial())
            {
                int j = delta + pendingTicks;
                pendingTicks = 0;
                if(physicsTimer.getElapsed() > 2000 || !physicsTimer.enabled)
                {
                    physicsTimer.setElapsed(0L);
                    physicsTimer.resume();
                    for(int i1 = 0; i1 < actorCount - 1; i1++)
                        tracks[i1].chooseTarget();

                }
                if(!GameCore.isTrial())
                {
                    for(int k1 = 0; k1 < actorCount - 1; k1++)
                        actors[nextIndex(k1)].setControls(tracks[k1].getDirection());

                }
                if(gameType != 1)
                {
                    if(roundStarted)
                    {
                        for(int j1 = 0; j1 < actorCount; j1++)
                            actors[j1].applyReverse();

                    }
                } else
                {
                    for(int l1 = 0; l1 < actorCount; l1++)
                        if(laps[l1] == 4)
                            actors[l1].applyReverse();

                }
                if(!flashing && !roundStarted)
                    actors[0].readInput();
                do
                {
                    if(j >= 30)
                    {
                        currentTick = timeStep;
                        j -= 30;
                        for(int i2 = 0; i2 < actorCount; i2++)
                        {
                            actors[i2].update(currentTick);
                            if(cheatEnabled && i2 == 0)
                            {
                                for(int i3 = 0; i3 < actors[i2].partLevels.length; i3++)
                                    if(actors[i2].partLevels[i3] > 3000)
                                        actors[i2].partLevels[i3] = 0;

                            }
                        }

                        if(board != null)
                            board.update(actors[0].getCenterX(), actors[0].getCenterY(), currentTick);
                    } else
                    {
                        pendingTicks = j;
                        j = 0;
                    }
                    int ai[] = board.pathX[0];
                    int ai1[] = board.pathY[0];
                    if(!GameCore.isTrial())
                    {
                        for(int j2 = 0; j2 < actorCount; j2++)
                        {
                            int k2 = targetIndex[j2];
                            stepWidth = GameCore.absValue(ai[k2] - ai[k2 + 1]);
                            stepHeight = GameCore.absValue(ai1[k2] - ai1[k2 + 1]);
                            if(GameCore.absValue(getTargetX(k2) - actors[j2].getCenterX()) >= stepWidth >> 1 || GameCore.absValue(getTargetY(k2) - actors[j2].getCenterY()) >= stepHeight >> 1)
                                continue;
                            targetIndex[j2] = (k2 + 2) % board.drawOrder[0];
                            if(targetIndex[j2] == 0)
                                laps[j2]++;
                        }

                        if(gameType == 1)
                        {
                            if(GameCore.mulFixed(getTargetX(targetIndex[0]) - actors[0].getCenterX(), actors[0].cosHeading) + GameCore.mulFixed(getTargetY(targetIndex[0]) - actors[0].getCenterY(), actors[0].sinHeading) >= 0)
                                speedBoost = 1024;
                            else
                                speedBoost -= currentTick;
                            if(speedBoost < 0)
                                boostTicks = 512;
                            else
                                boostTicks -= currentTick;
                        }
                    }
                } while(j > 0);
                int k = i = actorCount - 1;
                for(int l2 = 1; l2 < actorCount; l2++)
                {
                    boolean flag = actors[l2].destroyed;
                    if(flag)
                        i--;
                    if(flag || hasFinishedLap(l2))
                        k--;
                }

                activeCount = i;
                lastRank = k;
                if(!roundStarted)
                {
                    int i3;
                    if(!actors[0].destroyed)
                        i3 = activeCount + 1;
                    else
                        i3 = activeCount;
                    if(nextRank > 0)
                    {
                        for(int j3 = 0; j3 < actorCount; j3++)
                            if(actors[j3].destroyed && !finished[j3])
                            {
                                for(int k3 = 0; k3 < actorCount; k3++)
                                    if(rank[k3] > rank[j3] && rank[k3] < nextRank)
                                        rank[k3]--;

                                rank[j3] = --nextRank;
                                finished[j3] = true;
                            }

                    }
                    for(int l3 = 0; l3 < actorCount; l3++)
                        sortedIndex[rank[l3]] = l3;

                    if(gameType == 1)
                    {
                        for(int i4 = i3 - 1; i4 > 0; i4--)
                        {
                            for(int j4 = 0; j4 < i4; j4++)
                            {
                                swapA = sortedIndex[j4];
                                swapB = sortedIndex[j4 + 1];
                                if(laps[swapA] * 100 + targetIndex[swapA] < laps[swapB] * 100 + targetIndex[swapB])
                                {
                                    sortedIndex[j4] = swapB;
                                    sortedIndex[j4 + 1] = swapA;
                                }
                            }

                        }

                        for(int k4 = 0; k4 < actorCount; k4++)
                            rank[sortedIndex[k4]] = k4;

                    }
                    for(int l4 = 0; l4 < 6; l4++)
                    {
                        int k5 = board.slots[l4];
                        if(k5 != -1)
                        {
                            int l5 = board.getUnitX(l4);
                            int i6 = board.getUnitY(l4);
                            for(int j6 = 0; j6 < actorCount; j6++)
                                if(GameCore.absValue(actors[j6].getCenterX() - l5 >> 10) < 15 && GameCore.absValue(actors[j6].getCenterY() - i6 >> 10) < 15)
                                {
                                    actors[j6].activateEffect(k5);
                                    board.removeActor(l4);
                                    break;
                                }

                        }
                    }

                    if(gameType == 1 && laps[0] == 4)
                    {
                        roundStarted = true;
                        boolean flag1;
                        if(rank[0] == 0)
                            flag1 = true;
                        else
                            flag1 = false;
                        playerFirst = flag1;
                    } else
                    if(actorCount > 1)
                        if(!actors[0].destroyed)
                        {
                            if(activeCount != 0)
                            {
                                if(gameType == 1 && lastRank == 0)
                                {
                                    roundStarted = true;
                                    playerFirst = false;
                                    actors[0].applyReverse();
                                }
                            } else
                            {
                                roundStarted = true;
                                playerFirst = true;
                            }
                        } else
                        {
                            roundStarted = true;
                            playerFirst = false;
                        }
                    if(!roundStarted)
                        if(gameType == 1 && (moveTimer.getElapsed() > 2000 || !moveTimer.enabled))
                        {
                            moveTimer.setElapsed(0L);
                            moveTimer.resume();
                            int k7 = 0;
                            do
                            {
                                if(k7 >= rank[0])
                                    break;
                                actors[sortedIndex[k7]].releaseHandbrake();
                                k7++;
                            } while(true);
                            for(int j7 = rank[0] + 1; j7 < actorCount; j7++)
                                actors[sortedIndex[j7]].applyBrake();

                        }
                    if(roundStarted)
                    {
                        warningTimer.resume();
                        elapsedTimer.pause();
                        if(playerFirst)
                            renderer.startAnimation(true);
                    }
                }
                if(!GameCore.isTrial())
                {
                    if(actors[0].lastPitPart != -1)
                    {
                        int l6 = actors[0].getPartLevel(actors[0].lastPitPart);
                        lastMove = actors[0].lastPitPart;
                        gameClock.setElapsed(0L);
                        gameClock.resume();
                        actors[0].lastPitPart = -1;
                        if((lastMove == 1 || lastMove == 4) && l6 >= 2)
                        {
                            if(GameCore.angles[10] != 1)
                                step = 3 + RandomUtil.nextNonNegative() % 3;
                            else
                                step = 1;
                            stallTicks = step;
                            flashing = true;
                            actors[0].applyReverse();
                        }
                    }
                    if(gameClock.enabled && gameClock.getElapsed() >= 2000)
                        gameClock.pause();
                }
                break;
            }
            break;

        case 7: // '\007'
            subScreen.forwardKey(key, delta);
            break;

        case 8: // '\b'
            if(phaseTimer <= 1)
            {
                if(phaseTimer == 1)
                {
                    pauseTimer.resume();
                    phaseTimer = 0;
                } else
                {
                    if(pauseTimer.getElapsed() >= 400)
                    {
                        countdown--;
                        pauseTimer.setElapsed(0L);
                    }
                    if(countdown < 0)
                    {
                        pauseTimer.pause();
                        for(int j5 = 1; j5 < actorCount; j5++)
                            actors[j5].forwardSpeed = actors[j5].slipLimit >> 3;

                        setState(5);
                    }
                }
            } else
            {
                phaseTimer--;
            }
            break;

        default:
            break;
        }
        switch(state)
        {
        case 5: // '\005'
        case 8: // '\b'
            if(!GameCore.isTrial())
                AudioManager.setLabelKeys(291, -1, true);
            break;

        case 7: // '\007'
            if(subScreen.depth != 1 && subScreen.depth != 4 && subScreen.depth != 5)
                AudioManager.setLabels(21, 19);
            else
                AudioManager.setLabels(21, -1);
            break;

        default:
            AudioManager.setLabels(-1, -1);
            break;
        }
    }

    public final void startGame(int mode, int levelType, int levelIndex, int actorCount)
    {
        this.mode = mode;
        this.levelType = levelType;
        this.levelIndex = levelIndex;
        gameType = Stage.isRoadTile(this.levelIndex);
        this.actorCount = actorCount;
        lastRank = activeCount = actorCount - 1;
        nextRank = actorCount;
        drawCount = this.actorCount;
        roundStarted = false;
        flashing = false;
        gameClock.pause();
        gameClock.setElapsed(0L);
        elapsedTimer.pause();
        elapsedTimer.setElapsed(0L);
        physicsTimer.pause();
        physicsTimer.setElapsed(0L);
        moveTimer.pause();
        moveTimer.setElapsed(0L);
        warningTimer.pause();
        warningTimer.setElapsed(0L);
        previousState = -1;
        state = -1;
        lastMove = -1;
        for(int i = 0; i < Car.typeCount; i++)
        {
            targetIndex[i] = 0;
            laps[i] = 1;
            rank[i] = i;
            finished[i] = false;
            sortedIndex[i] = i;
            order[i] = i;
        }

        gameOver = false;
        timeStep = GameCore.divFixed(30720, 1024000);
        speedBoost = 1024;
        boostTicks = 0;
        setState(2);
    }

    private final void paintBoard(AudioManager g)
    {
        int cloudFrame = 0;

        if(board != null)
            board.drawMap(g.sprite());
        cloudFrame = actorCount;
        for(int i = 0; i < actorCount; i++)
            if(actors[i].isOffScreen())
                order[--cloudFrame] = i;
            else
                order[i - (actorCount - cloudFrame)] = i;

        for(int l = 0; l < cloudFrame - 1; l++)
        {
            for(int i1 = l + 1; i1 < cloudFrame; i1++)
            {
                int k1 = order[l];
                int l1 = order[i1];
                if(actors[k1].getCenterY() > actors[l1].getCenterY())
                {
                    order[l] = l1;
                    order[i1] = k1;
                }
            }

        }
        drawCount = cloudFrame;
        for(int k = 0; k < actorCount; k++)
            actors[k].drawTrails(g);

        for(int j1 = 0; j1 < drawCount; j1++)
            actors[order[j1]].drawParts(g);

        if(board != null)
            board.drawUnits(g.sprite(), board.order, board.unitState, board.unitOrder);
        for(int i2 = 0; i2 < actorCount; i2++)
            actors[order[i2]].drawCar(g);

        for(int k2 = drawCount; k2 < actorCount; k2++)
            actors[order[k2]].drawDirectionArrow(g);

        if(!GameCore.isTrial())
        {
            g.drawSprite(277, 0, GameCore.getScreenHeight(), 36);
            if(actors[0].isEffectActive(3))
                g.drawSprite(278, 0, GameCore.getScreenHeight(), 36);
            if(actors != null)
            {
                boolean flag1;
                if(toggle)
                    flag1 = false;
                else
                    flag1 = true;
                toggle = flag1;
                int l2 = actors[0].getPartLevel(0);
                if(l2 != 4 && (!gameClock.enabled || lastMove != 0 || gameClock.enabled && toggle))
                    g.drawSprite(279 + 3 * l2, 0, GameCore.getScreenHeight(), 36);
                int i3 = actors[0].getPartLevel(7);
                if(i3 != 4 && (!gameClock.enabled || lastMove != 7 || gameClock.enabled && toggle))
                    g.drawSprite(281 + 3 * i3, 0, GameCore.getScreenHeight(), 36);
                int j3 = actors[0].getPartLevel(4);
                if(j3 < actors[0].getPartLevel(5))
                    j3 = actors[0].getPartLevel(5);
                if(j3 < actors[0].getPartLevel(1))
                    j3 = actors[0].getPartLevel(1);
                if(j3 != 4 && (!gameClock.enabled || lastMove == 0 || lastMove == 7 || gameClock.enabled && toggle))
                    g.drawSprite(280 + 3 * j3, 0, GameCore.getScreenHeight(), 36);
            }
            g.setFont(3);
            int j2;
            int k3;
            int l3;
            if(Framework.demoTimed && elapsedTimer.getElapsed() >= Framework.demoDuration * 1000)
            {
                j2 = Framework.demoDuration / 60;
                k3 = Framework.demoDuration % 60 / 1000;
                l3 = Framework.demoDuration % 60 % 1000;
                Framework.timeUp = true;
            } else
            {
                j2 = elapsedTimer.getElapsed() / 60000;
                k3 = elapsedTimer.getElapsed() % 60000 / 1000;
                l3 = elapsedTimer.getElapsed() % 60000 % 1000;
            }
            clockBuffer.delete(0, clockBuffer.length());
            clockBuffer.append(j2).append(':').append(k3 / 10).append(k3 % 10).append(':').append(l3 / 100);
            g.drawText(clockBuffer, 1, 1, 20);
            timeText.delete(0, timeText.length());
            timeText.append(GameCore.getString(278)).append(activeCount).append('/').append(actorCount - 1);
            g.drawText(timeText, GameCore.getScreenWidth() - 1, 1, 24);
            if(gameType == 1)
            {
                countText.delete(titleText.length(), countText.length());
                countText.append(laps[0] > 3 ? 3 : laps[0]);
                countText.append('/').append(3);
                g.drawText(countText, 1, AudioManager.fontHeight(3) + 1, 20);
                numberText.delete(scoreLabel.length(), numberText.length());
                numberText.append(rank[0] + 1);
                g.drawText(numberText, GameCore.getScreenWidth() - 1, AudioManager.fontHeight(3) + 1, 24);
            }
        }
    }

    public final void setState(int newState)
    {
        switch(newState)
        {
        case 5: // '\005'
            if(!roundStarted)
            {
                if(state == 8 && Framework.demoTimed)
                {
                    System.currentTimeMillis();
                    Framework.demoTicks = Framework.demoDuration * 1000;
                    Framework.timeUp = false;
                }
                elapsedTimer.resume();
            }
            break;

        case 7: // '\007'
            elapsedTimer.pause();
            pauseTimer.pause();
            AudioManager.stopAllPlayers();
            subScreen.enterStartState();
            break;

        case 8: // '\b'
            countdown = 3;
            phaseTimer = 5;
            break;

        default:
            break;
        }
        if(newState != state)
        {
            previousState = state;
            state = newState;
        }
    }

    public final void keyReleased(int eventType)
    {
        switch(state)
        {
        case 7: // '\007'
            subScreen.updateContent(eventType);
            break;

        default:
            break;
        }
        return;
    }

    public final boolean isPlaying()
    {
        if(state <= 3)
            return false;
        else
            return true;
    }

    public final void onHide()
    {
        if(isPlaying())
            setState(7);
    }

    public GameScreen()
    {
        finished = new boolean[Car.typeCount];
        pauseTimer = new AudioManager();
        order = new int[Car.typeCount];
        titleText = GameCore.getString(247);
        scoreLabel = GameCore.getString(246);
        clockBuffer = new StringBuffer();
        timeText = new StringBuffer();
        countText = new StringBuffer(titleText);
        numberText = new StringBuffer(scoreLabel);
        StringBuffer stringbuffer = new StringBuffer(100);
        state = -1;
        subScreen = new AudioManager(this, null);
    }

    private Sprite tracks[];
    private byte phaseTimer;
    private AudioManager pauseTimer;
    private AudioManager subScreen;
    private AudioManager renderer;
    public final void onEnter()
    {
        pauseTimer = new AudioManager();
        renderer = new AudioManager(7);
    }

    public final void onLeave()
    {
        pauseTimer = null;
        renderer = null;
    }

    private int order[];
}
