/*
 * Runs one race from setup to result. update(int, int) steps a state machine: it builds the stage
 * (state 2), creates the player car, the opponents and their AI drivers (3), runs a countdown (8),
 * then simulates the race (5), with a pause menu in state 7. While racing, elapsed time is
 * consumed in fixed 30-unit steps, and cars advance through pairs of path points to count laps.
 * Places are then recomputed, pickups are applied and the win or loss is decided. paint reads the
 * same shared arrays to draw the board, cars and HUD, keyPressed drives pausing, stall recovery
 * and key sequences, and update() records points, coins and damage once the round is over.
 */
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
    /**
     * Indexed by GameCore.cupIndex; update() treats each entry as the number of races in that cup
     * and moves to the next cup when raceIndex reaches it.
     */
    public static final int racesPerCup[] = charsToInts(17,
        "");

    /**
     * Set once a destroyed car has been moved to the lowest free place, so that car is demoted
     * only once per race; cleared in startGame.
     */
    private boolean finished[];
    public static boolean gameOver;
    /**
     * Toggled by the third key sequence; while it is set, every race step resets any of the
     * player's part levels above 3000 to 0.
     */
    public static boolean cheatEnabled;
    /**
     * Step length handed to each car and the stage for the fixed step being run; always copied
     * from timeStep.
     */
    public static int currentTick;
    /**
     * Restarted whenever the player's car reports a damaged part and paused after 2000 ms; while
     * it runs, the HUD damage sprite of that part blinks.
     */
    private final AudioManager damageBlinkTimer = new AudioManager();
    /**
     * Race clock shown in the HUD; it runs only in state 5 and stops on pause and at the end of
     * the round.
     */
    private final AudioManager elapsedTimer = new AudioManager();
    /**
     * Every 2000 ms, or whenever it is not running, the AI drivers choose new targets and this
     * timer restarts.
     */
    private final AudioManager retargetTimer = new AudioManager();
    /**
     * In lap races, paces the calls that change boosting according to place; it fires every 2000
     * ms.
     */
    private final AudioManager moveTimer = new AudioManager();
    /**
     * Runs from the end of the round; the continue prompt and the confirm keys only take effect
     * after 5000 ms.
     */
    private final AudioManager endTimer = new AudioManager();
    public Car actors[];
    public StringBuffer clockBuffer;
    private boolean blinkOn;
    public boolean stalled;
    public Stage board;
    public int gameMode;
    public int levelIndex;
    public boolean roundOver;
    public StringBuffer remainingText;
    public StringBuffer lapText;
    public int gameType;
    public boolean victory;
    public StringBuffer positionText;
    public int actorCount;
    public int activeCount;
    /**
     * Per car, the index of the first of two path points whose midpoint is the car's next target;
     * it steps by 2 and wraps at board.drawOrder[0].
     */
    public int targetIndex[] = new int[Car.racerCount];
    public int stepWidth;
    /**
     * Per car, the lap counter; it starts at 1, so a value of 4 means three laps are complete.
     */
    public int laps[] = new int[Car.racerCount];
    public int stepHeight;
    /**
     * Place of each car, where 0 is the leader; sortedIndex holds the inverse, giving the car in
     * each place.
     */
    public int rank[] = new int[Car.racerCount];
    public int swapA;
    public int sortedIndex[] = new int[Car.racerCount];
    public int swapB;
    /**
     * Each counter holds the number of consecutive keys that matched its sequence; a mismatch or a
     * completed third match resets it to 0.
     */
    public int konamiPos;
    public int cheatPosB;
    public int cheatPosC;
    /**
     * Number shown during the countdown, from 3 downwards; racing starts once it drops below 0.
     */
    private byte countdown;
    public int raceType;
    
    /**
     * -1 until startGame runs, then 2 (build stage), 3 (create cars), 8 (countdown), 5 (racing) or
     * 7 (pause menu); states 2 and 3 each last a single update call.
     */
    private int state;
    private int previousState;
    /**
     * Most recent part reported damaged on the player's car; the HUD uses it to choose which
     * damage sprite blinks.
     */
    private int lastDamagedPart;
    public String lapLabel;
    public String positionLabel;
    /**
     * Opponents that are neither wrecked nor finished; in a lap race, reaching zero before the
     * player finishes ends the round as a loss.
     */
    private int racingOpponents;
    private int stallPresses;    // presses still needed to recover from a stall
    public static int konamiSequence[];
    public static int cheatSequenceB[];
    public static int cheatSequenceC[];
    /**
     * Time budget for heading away from the target; reset to 1024 whenever the car faces its
     * target and reduced by each step otherwise.
     */
    private int wrongWayGrace;
    /**
     * The wrong-way warning is drawn while this is positive; it is set to 512 on every step with
     * negative grace, so the warning lingers for about 512 after the player turns back.
     */
    private int wrongWayTicks;
    private int drawCount;
    /**
     * Leftover time below one 30-unit step, carried into the next update so that no time is lost.
     */
    private int pendingTicks;
    /**
     * Step length from startGame; 30720 and 1024000 are 30 and 1000 times 1024, which matches the
     * 30-unit step taken in update.
     */
    private int timeStep;
    /**
     * Lowest place not yet given to a destroyed car; it starts at actorCount and drops by one for
     * each car demoted.
     */
    private int nextRank;

    /**
     * Each sequence is read with charsToInts; keyPressed only ever compares its first three
     * entries, because a counter resets on reaching 3.
     */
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

    /**
     * Only lap races (gameType 1) can be finished, and only with the lap counter at 4, because
     * laps start at 1.
     */
    public final boolean hasFinishedRace(int slot)
    {
        if(gameType == 1 && laps[slot] == 4)
            return true;
        return false;
    }

    /**
     * Maps an AI driver index to the actor slot it controls, so driver 0 drives actor 1; a
     * negative index is returned unchanged.
     */
    private static int nextIndex(int driver)
    {
        int j = 0;

        j = Car.playerCapacity;
        if(driver >= 0)
            driver++;
        return driver;
    }

    /**
     * The character at offset gives the element count, and each of the following characters
     * becomes one int; for example, a count character of value 3 makes the next three characters a
     * three-element array.
     */
    public static int[] charsToInts(int offset, String data)
    {
        int length = 0;
        int values[] = null;
        
        offset++;
        length = data.charAt(offset - 1);
        values = new int[length];
        for(int k = 0; k < length; k++)
            values[k] = data.charAt(offset++);
        return values;
    }

    /**
     * Slot 0 is the player and has no AI driver, so it gets -1; other slots use aiDrivers[slot -
     * 1], which exists only outside trial mode.
     */
    public final int getDriverTarget(int slot)
    {
        if(slot != 0)
            return aiDrivers[slot - 1].getTargetIndex();
        return -1;
    }

    public final Car getActor(int slot)
    {
        return actors[slot];
    }

    /**
     * Midpoint of two consecutive path points; the addition binds before the shift, so points at
     * 100 and 140 give 120. Returns -1 in trial mode.
     */
    public final int getTargetX(int waypoint)
    {
        if(!GameCore.isTrial())
            return board.pathX[0][waypoint] + board.pathX[0][waypoint + 1] >> 1;
        else
            return -1;
    }

    public final int getTargetY(int waypoint)
    {
        if(!GameCore.isTrial())
            return board.pathY[0][waypoint] + board.pathY[0][waypoint + 1] >> 1;
        else
            return -1;
    }

    /**
     * Key sequences are checked first, on every key, and the key is then handled according to the
     * current state.
     */
    public final void keyPressed(int keyCode)
    {
        // Trial mode ignores every key, including the pause keys.
        if(GameCore.isTrial())
            return;
        if(AudioManager.cheatCodesEnabled)
        {
            if(keyCode == konamiSequence[konamiPos])
            {
                konamiPos++;
                // The first sequence destroys every opponent, which the next race step can count
                // as a win if the player's car is intact.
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
            if(keyCode == cheatSequenceB[cheatPosB])
            {
                cheatPosB++;
                if(cheatPosB == 3)
                {
                    // The second sequence destroys the player's car, which the race step turns
                    // into a loss.
                    actors[0].markDestroyed();
                    cheatPosB = 0;
                }
            } else
            {
                cheatPosB = 0;
            }
            if(keyCode == cheatSequenceC[cheatPosC])
            {
                cheatPosC++;
                if(cheatPosC == 3)
                {
                    boolean enable;
                    if(!cheatEnabled)
                        enable = true;
                    else
                        enable = false;
                    cheatEnabled = enable;
                    cheatPosC = 0;
                }
            } else
            {
                cheatPosC = 0;
            }
        }
        // Only states 5, 7 and 8 react to keys; keys pressed in any other state are dropped.
        switch(state)
        {
        case 5:
            switch(keyCode)
            {
            // Key -22 or 0 opens the pause menu through onHide.
            case -22: 
            case 0:
                onHide();
                return;

            // Before the round ends this pauses the game; afterwards it leaves at once, with no
            // 5000 ms wait, either to the demo end page or through update().
            case -21: 
                if(!roundOver)
                {
                    onHide();
                    return;
                }
                if(Framework.demoEnabled)
                {
                    Framework.demoEndShown = true;
                    onHide();
                    AudioManager.enterMenuPage(pauseMenu, 6);
                } else
                {
                    update();
                }
                return;

            // Once the round has been over for more than 5000 ms this confirms the result; before
            // that, while stalled, each press counts toward recovery.
            case -20: 
            case 53:
                if(roundOver && endTimer.getElapsed() > 5000)
                {
                    if(!Framework.demoEnabled)
                    {
                        update();
                    } else
                    {
                        Framework.demoEndShown = true;
                        onHide();
                        AudioManager.enterMenuPage(pauseMenu, 6);
                    }
                    return;
                }
                if(stalled)
                {
                    stallPresses--;
                    boolean stillStalled;
                    if(stallPresses <= 0)
                        stillStalled = false;
                    else
                        stillStalled = true;
                    stalled = stillStalled;
                    if(!stalled)
                    {
                        // All three speeds are cleared before the controls are restored, so the
                        // player's car restarts from rest.
                        actors[0].forwardSpeed = 0;
                        actors[0].lateralSpeed = 0;
                        actors[0].yawSpeed = 0;
                        actors[0].setControls(1027);
                    }
                }
                return;
            }
            return;

        case 7:
            pauseMenu.handleMenuKey(keyCode);
            return;

        // During the countdown only the pause keys are handled.
        case 8:
            switch(keyCode)
            {
            case -22: 
            case 0:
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
        case 5:
            // When the demo time limit has been reached, the demo ends by pausing and opening page
            // 6 of the pause menu; the board is still drawn this frame.
            if(Framework.timeUp)
            {
                Framework.demoEndShown = true;
                onHide();
                AudioManager.enterMenuPage(pauseMenu, 6);
            }
            paintBoard(renderer);
            // After the round ends the result text replaces the wrong-way and stall messages.
            if(roundOver)
            {
                renderer.setFont(4);
                if(victory)
                {
                    victoryAnim.drawAt(renderer, actors[0].getScreenX(), actors[0].getScreenY());
                    // In trial mode the win text appears only in lap races.
                    if(!GameCore.isTrial() || gameType == 1)
                        renderer.drawString(GameCore.getString(253), GameCore.getScreenWidth() >> 1, GameCore.getScreenHeight() >> 2, 17);
                } else
                {
                    renderer.drawString(GameCore.getString(252), GameCore.getScreenWidth() >> 1, GameCore.getScreenHeight() >> 2, 17);
                }
                // The continue prompt appears on the same 5000 ms limit that keyPressed checks
                // before accepting a confirm key.
                if(!GameCore.isTrial() && endTimer.getElapsed() > 5000)
                {
                    renderer.setFont(3);
                    renderer.drawString(GameCore.getString(251), GameCore.getScreenWidth() >> 1, (GameCore.getScreenHeight() >> 1) + AudioManager.fontHeight(4), 17);
                }
                return;
            }
            if(gameType == 1 && wrongWayTicks > 0)
            {
                renderer.setFont(4);
                renderer.drawString(GameCore.getString(171), GameCore.getScreenWidth() / 2, GameCore.getScreenHeight() / 4, 1);
            }
            if(!GameCore.isTrial() && stalled)
            {
                renderer.setFont(4);
                renderer.drawString(GameCore.getString(169), GameCore.getScreenWidth() >> 1, GameCore.getScreenHeight() >> 1, 3);
                renderer.setFont(3);
                renderer.drawString(GameCore.getString(170), GameCore.getScreenWidth() >> 1, (GameCore.getScreenHeight() >> 1) + AudioManager.fontHeight(4), 3);
            }
            break;

        case 7:
            paintBoard(renderer);
            pauseMenu.drawContent(renderer);
            break;

        case 8:
            paintBoard(renderer);
            renderer.setFont(3);
            String countdownText;
            // A countdown of 0 shows string 254 instead of a digit; negative values never reach
            // paint, because update has already switched to state 5.
            if(countdown <= 0)
                countdownText = GameCore.getString(254);
            else
                countdownText = Integer.toString(countdown);
            renderer.drawString(countdownText, GameCore.getScreenWidth() >> 1, GameCore.getScreenHeight() >> 1, 33);
            break;
        }
    }

    /**
     * Called from the confirm keys after the round ends; in game mode 1 it stores the result
     * before handing control onward.
     */
    public final void update()
    {
        if(roundOver)
        {
            if(gameMode == 1)
            {
                // Points go to the cup's row of racerCount entries and also to the row at index 7;
                // for example, with 6 racers in cup 2, the car in slot s gains points at 12 + s
                // and at 42 + s.
                int scoreBase = Car.racerCount * GameCore.cupIndex;
                for(int k = 0; k < actorCount; k++)
                {
                    // The last race of any cup from index 4 onward awards finalPointsByPlace
                    // instead of pointsByPlace.
                    if(GameCore.cupIndex >= 4 && GameCore.raceIndex == racesPerCup[GameCore.cupIndex] - 1)
                    {
                        GameCore.championshipPoints[scoreBase + sortedIndex[k]] += Car.finalPointsByPlace[k];
                        GameCore.championshipPoints[7 * Car.racerCount + sortedIndex[k]] += Car.finalPointsByPlace[k];
                    } else
                    {
                        GameCore.championshipPoints[scoreBase + sortedIndex[k]] += Car.pointsByPlace[k];
                        GameCore.championshipPoints[7 * Car.racerCount + sortedIndex[k]] += Car.pointsByPlace[k];
                    }
                }

                // After the last race of a cup, play moves to the next cup and repairPoints is
                // reset to 120.
                GameCore.raceIndex++;
                if(GameCore.raceIndex == racesPerCup[GameCore.cupIndex])
                {
                    GameCore.cupIndex++;
                    GameCore.raceIndex = 0;
                    GameCore.repairPoints = 120;
                }
                // The player, always in slot 0, earns 500, 250 or 100 coins for first, second or
                // third place.
                if(sortedIndex[0] == 0)
                    GameCore.coinCount += 500;
                if(sortedIndex[1] == 0)
                    GameCore.coinCount += 250;
                if(sortedIndex[2] == 0)
                    GameCore.coinCount += 100;
                // Damage to the player's parts carries over between races of a cup; when a new cup
                // starts (raceIndex 0), it is cleared.
                for(int part = 0; part < 8; part++)
                    if(GameCore.raceIndex != 0)
                        GameCore.partDamage[part] = actors[0].getPartLevel(part);
                    else
                        GameCore.partDamage[part] = 0;

                GameCore.saveState();
            }
            for(int j = 0; j < actorCount; j++)
                actors[j].startBraking();

        }
        if(Framework.demoEndShown)
        {
            Framework.demoEndShown = false;
            Framework.timeUp = false;
        }
        // The listener role passes to a newly built AudioManager(3, false, false) once the result
        // is stored.
        AudioManager.setListener(new AudioManager(3, false, false));
        return;
    }

    public final int getViewY()
    {
        return board.viewY;
    }

    public final int getViewX()
    {
        return board.viewX;
    }

    public static int getPreviousState(GameScreen screen)
    {
        return screen.previousState;
    }

    /**
     * Advances whichever phase is current by delta, then sets the soft-key labels for the
     * resulting state.
     */
    public final void update(int time, int delta)
    {
        int alive = 0;
        int presses = 0;
        
        switch(state)
        {
        case 2:
            // The stage is built from levelIndex alone; the next call creates the cars.
            board = new Stage(levelIndex, null);
            setState(3);
            break;

        case 3:
            // The player takes car type 0, and the opponents cycle through types 1 to carTypeCount
            // - 1; with carTypeCount 4, actors 1 to 5 get types 1, 2, 3, 1, 2.
            actors = new Car[actorCount];
            actors[0] = new Car(0, 0, this, Car.playerCapacity);
            for(int k = 1; k < actorCount; k++)
                actors[k] = new Car((k - 1) % (Car.carTypeCount - 1) + 1, k, this, Car.opponentCapacities[k - 1]);

            if(!GameCore.isTrial())
            {
                // Driver d controls actor d + 1; in trial mode no drivers exist, and every use of
                // them is guarded by isTrial.
                aiDrivers = new Sprite[actorCount - 1];
                for(int driver = 0; driver < actorCount - 1; driver++)
                    aiDrivers[driver] = new Sprite(nextIndex(driver), actorCount, board);

            }
            pendingTicks = 0;
            // The stage is positioned on the player once before the countdown, so the first frames
            // draw the right area.
            if(board != null)
                board.update(actors[0].getCenterX(), actors[0].getCenterY(), delta);
            setState(8);
            break;
    
        case 5:
            // victoryAnim is created only by onEnter, so onEnter must run before the race reaches
            // this state.
            victoryAnim.advanceFrames(delta);
            if(!GameCore.isTrial())
            {
                // New time is combined with the remainder from the last call and consumed in
                // 30-unit steps below.
                int ticks = delta + pendingTicks;
                pendingTicks = 0;
                if(retargetTimer.getElapsed() > 2000 || !retargetTimer.enabled)
                {
                    retargetTimer.setElapsed(0L);
                    retargetTimer.resume();
                    for(int driver = 0; driver < actorCount - 1; driver++)
                        aiDrivers[driver].chooseTarget();

                }
                if(!GameCore.isTrial())
                {
                    for(int driver = 0; driver < actorCount - 1; driver++)
                        actors[nextIndex(driver)].setControls(aiDrivers[driver].getInputMask());

                }
                // Outside lap races every car brakes once the round is over; in lap races each car
                // brakes as soon as it reaches lap 4.
                if(gameType != 1)
                {
                    if(roundOver)
                    {
                        for(int i = 0; i < actorCount; i++)
                            actors[i].startBraking();

                    }
                } else
                {
                    for(int i = 0; i < actorCount; i++)
                        if(laps[i] == 4)
                            actors[i].startBraking();

                }
                // Player input is read only while the car is neither stalled nor finished.
                if(!stalled && !roundOver)
                    actors[0].readInput();
                // Runs one fixed step per 30 units of ticks; for example, 70 units run two steps
                // and carry 10 into pendingTicks. The waypoint checks below run on every pass,
                // including the final pass that takes no step.
                do
                {
                    if(ticks >= 30)
                    {
                        currentTick = timeStep;
                        ticks -= 30;
                        for(int i = 0; i < actorCount; i++)
                        {
                            actors[i].update(currentTick);
                            if(cheatEnabled && i == 0)
                            {
                                for(int part = 0; part < actors[i].partLevels.length; part++)
                                    if(actors[i].partLevels[part] > 3000)
                                        actors[i].partLevels[part] = 0;

                            }
                        }

                        if(board != null)
                            board.update(actors[0].getCenterX(), actors[0].getCenterY(), currentTick);
                    } else
                    {
                        pendingTicks = ticks;
                        ticks = 0;
                    }
                    int pathX[] = board.pathX[0];
                    int pathY[] = board.pathY[0];
                    if(!GameCore.isTrial())
                    {
                        for(int i = 0; i < actorCount; i++)
                        {
                            int waypoint = targetIndex[i];
                            stepWidth = GameCore.absValue(pathX[waypoint] - pathX[waypoint + 1]);
                            stepHeight = GameCore.absValue(pathY[waypoint] - pathY[waypoint + 1]);
                            // A car reaches its target once it is within half the segment's width
                            // and half its height on both axes.
                            if(GameCore.absValue(getTargetX(waypoint) - actors[i].getCenterX()) >= stepWidth >> 1 || GameCore.absValue(getTargetY(waypoint) - actors[i].getCenterY()) >= stepHeight >> 1)
                                continue;
                            // The target advances by one pair of points; wrapping back to 0
                            // completes a lap.
                            targetIndex[i] = (waypoint + 2) % board.drawOrder[0];
                            if(targetIndex[i] == 0)
                                laps[i]++;
                        }

                        if(gameType == 1)
                        {
                            // The dot product of the vector to the target and the car's heading is
                            // negative only when the car faces away from the target.
                            if(GameCore.mulFixed(getTargetX(targetIndex[0]) - actors[0].getCenterX(), actors[0].cosHeading) + GameCore.mulFixed(getTargetY(targetIndex[0]) - actors[0].getCenterY(), actors[0].sinHeading) >= 0)
                                wrongWayGrace = 1024;
                            else
                                wrongWayGrace -= currentTick;
                            if(wrongWayGrace < 0)
                                wrongWayTicks = 512;
                            else
                                wrongWayTicks -= currentTick;
                        }
                    }
                } while(ticks > 0);
                // alive counts opponents that are not wrecked, and racing additionally excludes
                // those that have finished.
                int racing = alive = actorCount - 1;
                for(int i = 1; i < actorCount; i++)
                {
                    boolean wrecked = actors[i].destroyed;
                    if(wrecked)
                        alive--;
                    if(wrecked || hasFinishedRace(i))
                        racing--;
                }

                activeCount = alive;
                racingOpponents = racing;
                if(!roundOver)
                {
                    // Cars still in the race for placing, counting the player only while its car
                    // is intact.
                    int carsLeft;
                    if(!actors[0].destroyed)
                        carsLeft = activeCount + 1;
                    else
                        carsLeft = activeCount;
                    // Each newly destroyed car takes the lowest free place, and the cars between
                    // its old place and that one move up; with 4 cars, destroying the car in place
                    // 1 moves places 2 and 3 to 1 and 2, puts it in place 3 and leaves nextRank at
                    // 3.
                    if(nextRank > 0)
                    {
                        for(int i = 0; i < actorCount; i++)
                            if(actors[i].destroyed && !finished[i])
                            {
                                for(int j = 0; j < actorCount; j++)
                                    if(rank[j] > rank[i] && rank[j] < nextRank)
                                        rank[j]--;

                                rank[i] = --nextRank;
                                finished[i] = true;
                            }

                    }
                    // sortedIndex is rebuilt from rank so that both arrays agree before sorting.
                    for(int i = 0; i < actorCount; i++)
                        sortedIndex[rank[i]] = i;

                    if(gameType == 1)
                    {
                        // Bubble sort of the surviving places, most progress first, using laps *
                        // 100 + targetIndex; this keeps laps first only while waypoint indices
                        // stay below 100.
                        for(int i = carsLeft - 1; i > 0; i--)
                        {
                            for(int j = 0; j < i; j++)
                            {
                                swapA = sortedIndex[j];
                                swapB = sortedIndex[j + 1];
                                if(laps[swapA] * 100 + targetIndex[swapA] < laps[swapB] * 100 + targetIndex[swapB])
                                {
                                    sortedIndex[j] = swapB;
                                    sortedIndex[j + 1] = swapA;
                                }
                            }

                        }

                        for(int i = 0; i < actorCount; i++)
                            rank[sortedIndex[i]] = i;

                    }
                    // Each of the 6 slots holds an effect, or -1 when empty; the first car in
                    // actor order within 15 units on both axes (coordinates shifted right by 10)
                    // takes the pickup and removes it.
                    for(int unit = 0; unit < 6; unit++)
                    {
                        int effect = board.slots[unit];
                        if(effect != -1)
                        {
                            int unitX = board.getPickupX(unit);
                            int unitY = board.getPickupY(unit);
                            for(int i = 0; i < actorCount; i++)
                                if(GameCore.absValue(actors[i].getCenterX() - unitX >> 10) < 15 && GameCore.absValue(actors[i].getCenterY() - unitY >> 10) < 15)
                                {
                                    actors[i].activateEffect(effect);
                                    board.removePickup(unit);
                                    break;
                                }

                        }
                    }

                    // In a lap race, the player reaching lap 4 ends the round and wins only from
                    // first place. Otherwise, with opponents present, losing the player's car is a
                    // loss, destroying every opponent is a win, and in a lap race all opponents
                    // being out first is a loss.
                    if(gameType == 1 && laps[0] == 4)
                    {
                        roundOver = true;
                        boolean won;
                        if(rank[0] == 0)
                            won = true;
                        else
                            won = false;
                        victory = won;
                    } else
                    if(actorCount > 1)
                        if(!actors[0].destroyed)
                        {
                            if(activeCount != 0)
                            {
                                if(gameType == 1 && racingOpponents == 0)
                                {
                                    roundOver = true;
                                    victory = false;
                                    actors[0].startBraking();
                                }
                            } else
                            {
                                roundOver = true;
                                victory = true;
                            }
                        } else
                        {
                            roundOver = true;
                            victory = false;
                        }
                    // Every 2000 ms in a lap race, cars placed ahead of the player get stopBoost
                    // and cars behind get startBoost.
                    if(!roundOver)
                        if(gameType == 1 && (moveTimer.getElapsed() > 2000 || !moveTimer.enabled))
                        {
                            moveTimer.setElapsed(0L);
                            moveTimer.resume();
                            int i = 0;
                            do
                            {
                                if(i >= rank[0])
                                    break;
                                actors[sortedIndex[i]].stopBoost();
                                i++;
                            } while(true);
                            for(int j = rank[0] + 1; j < actorCount; j++)
                                actors[sortedIndex[j]].startBoost();

                        }
                    // At the end of the round the result clock starts and the race clock stops, so
                    // the shown time freezes.
                    if(roundOver)
                    {
                        endTimer.resume();
                        elapsedTimer.pause();
                        if(victory)
                            victoryAnim.startAnimation(true);
                    }
                }
                if(!GameCore.isTrial())
                {
                    // The reported damaged part is consumed here by resetting it to -1, so each
                    // hit is handled once.
                    if(actors[0].damagedPart != -1)
                    {
                        int partLevel = actors[0].getPartLevel(actors[0].damagedPart);
                        lastDamagedPart = actors[0].damagedPart;
                        damageBlinkTimer.setElapsed(0L);
                        damageBlinkTimer.resume();
                        actors[0].damagedPart = -1;
                        // Damage to part 1 or 4 at level 2 or higher stalls the car; recovery
                        // needs 3 to 5 presses, or 1 if ownedItems[10] is 1.
                        if((lastDamagedPart == 1 || lastDamagedPart == 4) && partLevel >= 2)
                        {
                            if(GameCore.ownedItems[10] != 1)
                                presses = 3 + RandomUtil.nextNonNegative() % 3;
                            else
                                presses = 1;
                            stallPresses = presses;
                            stalled = true;
                            actors[0].startBraking();
                        }
                    }
                    if(damageBlinkTimer.enabled && damageBlinkTimer.getElapsed() >= 2000)
                        damageBlinkTimer.pause();
                }
                break;
            }
            break;

        case 7:
            pauseMenu.updateMenu(time, delta);
            break;

        case 8:
            // phaseTimer starts at 5 and counts down once per call. At 1 the countdown timer
            // starts, and each later 400 ms lowers the countdown; from 3, racing starts after four
            // drops, which is 1600 ms.
            if(phaseTimer <= 1)
            {
                if(phaseTimer == 1)
                {
                    countdownTimer.resume();
                    phaseTimer = 0;
                } else
                {
                    if(countdownTimer.getElapsed() >= 400)
                    {
                        countdown--;
                        countdownTimer.setElapsed(0L);
                    }
                    if(countdown < 0)
                    {
                        countdownTimer.pause();
                        // Opponents start at one eighth of their maximum forward speed, while the
                        // player starts from rest.
                        for(int i = 1; i < actorCount; i++)
                            actors[i].forwardSpeed = actors[i].maxForwardSpeed >> 3;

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
        case 5:
        case 8:
            if(!GameCore.isTrial())
                AudioManager.setLabelKeys(291, -1, true);
            break;

        case 7:
            // The second label is hidden on menu depths 1, 4 and 5.
            if(pauseMenu.depth != 1 && pauseMenu.depth != 4 && pauseMenu.depth != 5)
                AudioManager.setLabels(21, 19);
            else
                AudioManager.setLabels(21, -1);
            break;

        default:
            AudioManager.setLabels(-1, -1);
            break;
        }
    }

    /**
     * Resets every per-race field and timer before setState(2), so the next update builds a new
     * stage.
     */
    public final void startGame(int raceType, int gameMode, int levelIndex, int actorCount)
    {
        this.raceType = raceType;
        this.gameMode = gameMode;
        this.levelIndex = levelIndex;
        gameType = Stage.raceTypeOf(this.levelIndex);
        this.actorCount = actorCount;
        racingOpponents = activeCount = actorCount - 1;
        nextRank = actorCount;
        drawCount = this.actorCount;
        roundOver = false;
        stalled = false;
        damageBlinkTimer.pause();
        damageBlinkTimer.setElapsed(0L);
        elapsedTimer.pause();
        elapsedTimer.setElapsed(0L);
        retargetTimer.pause();
        retargetTimer.setElapsed(0L);
        moveTimer.pause();
        moveTimer.setElapsed(0L);
        endTimer.pause();
        endTimer.setElapsed(0L);
        // Setting state to -1 first means setState(2) records -1 as previousState.
        previousState = -1;
        state = -1;
        lastDamagedPart = -1;
        for(int i = 0; i < Car.racerCount; i++)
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
        wrongWayGrace = 1024;
        wrongWayTicks = 0;
        setState(2);
    }

    /**
     * Draws the map, the cars in depth order, the stage objects and, outside trial mode, the HUD.
     */
    private final void paintBoard(AudioManager g)
    {
        int visibleCount = 0;

        if(board != null)
            board.drawMap(g.sprite());
        visibleCount = actorCount;
        // On-screen cars are packed from the front of order and off-screen cars from the back;
        // with actor 1 off-screen among 4, order becomes 0, 2, 3, 1.
        for(int i = 0; i < actorCount; i++)
            if(actors[i].isOffScreen())
                order[--visibleCount] = i;
            else
                order[i - (actorCount - visibleCount)] = i;

        // Visible cars are sorted by ascending centre Y, so cars lower on the screen are drawn
        // later and appear in front.
        for(int i = 0; i < visibleCount - 1; i++)
        {
            for(int j = i + 1; j < visibleCount; j++)
            {
                int first = order[i];
                int second = order[j];
                if(actors[first].getCenterY() > actors[second].getCenterY())
                {
                    order[i] = second;
                    order[j] = first;
                }
            }

        }
        drawCount = visibleCount;
        for(int i = 0; i < actorCount; i++)
            actors[i].drawTrails(g);

        for(int i = 0; i < drawCount; i++)
            actors[order[i]].drawBody(g);

        if(board != null)
            board.drawObjects(g.sprite(), board.order, board.unitState, board.unitOrder);
        for(int i = 0; i < actorCount; i++)
            actors[order[i]].drawOverlay(g);

        // Only off-screen cars, stored after drawCount, get a direction arrow.
        for(int i = drawCount; i < actorCount; i++)
            actors[order[i]].drawDirectionArrow(g);

        if(!GameCore.isTrial())
        {
            g.drawSprite(277, 0, GameCore.getScreenHeight(), 36);
            if(actors[0].isEffectActive(3))
                g.drawSprite(278, 0, GameCore.getScreenHeight(), 36);
            if(actors != null)
            {
                boolean blink;
                // The flag flips on every paint, so a damaged part blinks at half the frame rate
                // while damageBlinkTimer runs.
                if(blinkOn)
                    blink = false;
                else
                    blink = true;
                blinkOn = blink;
                // The front sprite uses part 0, the rear part 7 and the body the highest level of
                // parts 4, 5 and 1; a level of 4 draws no sprite.
                int frontLevel = actors[0].getPartLevel(0);
                if(frontLevel != 4 && (!damageBlinkTimer.enabled || lastDamagedPart != 0 || damageBlinkTimer.enabled && blinkOn))
                    g.drawSprite(279 + 3 * frontLevel, 0, GameCore.getScreenHeight(), 36);
                int rearLevel = actors[0].getPartLevel(7);
                if(rearLevel != 4 && (!damageBlinkTimer.enabled || lastDamagedPart != 7 || damageBlinkTimer.enabled && blinkOn))
                    g.drawSprite(281 + 3 * rearLevel, 0, GameCore.getScreenHeight(), 36);
                int bodyLevel = actors[0].getPartLevel(4);
                if(bodyLevel < actors[0].getPartLevel(5))
                    bodyLevel = actors[0].getPartLevel(5);
                if(bodyLevel < actors[0].getPartLevel(1))
                    bodyLevel = actors[0].getPartLevel(1);
                if(bodyLevel != 4 && (!damageBlinkTimer.enabled || lastDamagedPart == 0 || lastDamagedPart == 7 || damageBlinkTimer.enabled && blinkOn))
                    g.drawSprite(280 + 3 * bodyLevel, 0, GameCore.getScreenHeight(), 36);
            }
            g.setFont(3);
            int minutes;
            int seconds;
            int ms;
            if(Framework.demoTimed && elapsedTimer.getElapsed() >= Framework.demoDuration * 1000)
            {
                minutes = Framework.demoDuration / 60;
                seconds = Framework.demoDuration % 60 / 1000;
                ms = Framework.demoDuration % 60 % 1000;
                Framework.timeUp = true;
            } else
            {
                // The clock shows minutes, two-digit seconds and tenths; 83450 ms shows as 1:23:4.
                minutes = elapsedTimer.getElapsed() / 60000;
                seconds = elapsedTimer.getElapsed() % 60000 / 1000;
                ms = elapsedTimer.getElapsed() % 60000 % 1000;
            }
            clockBuffer.delete(0, clockBuffer.length());
            clockBuffer.append(minutes).append(':').append(seconds / 10).append(seconds % 10).append(':').append(ms / 100);
            g.drawText(clockBuffer, 1, 1, 20);
            remainingText.delete(0, remainingText.length());
            // Shows the opponents still intact out of all opponents.
            remainingText.append(GameCore.getString(278)).append(activeCount).append('/').append(actorCount - 1);
            g.drawText(remainingText, GameCore.getScreenWidth() - 1, 1, 24);
            if(gameType == 1)
            {
                // Only the text after the label is replaced, so the label prefix is built once in
                // the constructor.
                lapText.delete(lapLabel.length(), lapText.length());
                // The lap counter reaches 4 at the finish, but it is displayed clamped to 3 of 3.
                lapText.append(laps[0] > 3 ? 3 : laps[0]);
                lapText.append('/').append(3);
                g.drawText(lapText, 1, AudioManager.fontHeight(3) + 1, 20);
                positionText.delete(positionLabel.length(), positionText.length());
                positionText.append(rank[0] + 1);
                g.drawText(positionText, GameCore.getScreenWidth() - 1, AudioManager.fontHeight(3) + 1, 24);
            }
        }
    }

    /**
     * Runs any entry action for the new state, then records the change.
     */
    public final void setState(int newState)
    {
        switch(newState)
        {
        case 5:
            if(!roundOver)
            {
                // Entering the race from the countdown in a timed demo resets the demo time and
                // the time-up flag.
                if(state == 8 && Framework.demoTimed)
                {
                    System.currentTimeMillis();
                    Framework.demoTicks = Framework.demoDuration * 1000;
                    Framework.timeUp = false;
                }
                elapsedTimer.resume();
            }
            break;

        case 7:
            elapsedTimer.pause();
            countdownTimer.pause();
            AudioManager.stopAllPlayers();
            pauseMenu.enterStartState();
            break;

        case 8:
            countdown = 3;
            phaseTimer = 5;
            break;

        default:
            break;
        }
        // previousState changes only on a real change, while entry actions still run when a state
        // is set again.
        if(newState != state)
        {
            previousState = state;
            state = newState;
        }
    }

    public final void keyReleased(int keyCode)
    {
        switch(state)
        {
        case 7:
            pauseMenu.stopMenuScroll(keyCode);
            break;

        default:
            break;
        }
        return;
    }

    /**
     * States 2 and 3 are setup states; countdown, racing and pause all count as playing.
     */
    public final boolean isPlaying()
    {
        if(state <= 3)
            return false;
        else
            return true;
    }

    /**
     * Outside setup this always enters the pause menu; calling it again while paused runs the
     * pause entry actions again.
     */
    public final void onHide()
    {
        if(isPlaying())
            setState(7);
    }

    public GameScreen()
    {
        finished = new boolean[Car.racerCount];
        countdownTimer = new AudioManager();
        order = new int[Car.racerCount];
        lapLabel = GameCore.getString(247);
        positionLabel = GameCore.getString(246);
        clockBuffer = new StringBuffer();
        remainingText = new StringBuffer();
        // lapText and positionText start with their labels, which paintBoard keeps as a fixed
        // prefix.
        lapText = new StringBuffer(lapLabel);
        positionText = new StringBuffer(positionLabel);
        StringBuffer stringbuffer = new StringBuffer(100);
        state = -1;
        pauseMenu = new AudioManager(this, null);
    }

    private Sprite aiDrivers[];
    private byte phaseTimer;
    private AudioManager countdownTimer;
    private AudioManager pauseMenu;
    private AudioManager victoryAnim;
    /**
     * Creates the countdown timer and the victory animation, both of which update and paint need
     * while racing.
     */
    public final void onEnter()
    {
        countdownTimer = new AudioManager();
        victoryAnim = new AudioManager(7);
    }

    /**
     * Drops both objects, so onEnter must run again before the next race is played.
     */
    public final void onLeave()
    {
        countdownTimer = null;
        victoryAnim = null;
    }

    /**
     * Car draw order: visible cars sorted by depth come first, then off-screen cars.
     */
    private int order[];
}
