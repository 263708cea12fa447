/*
 * Simulates one car on a track using fixed point with ten fractional bits. A caller sets the
 * controls through setControls or readInput and then calls update(dt) each step. Each update
 * integrates steering, speed, sideways slide and spin, tests the four body corners against walls
 * and the body against other cars, and turns contacts into forces, damage, sprite animations and
 * messages. Contacts found in one update are stored in the front and rear contact fields and
 * applied only at the start of the next update; a car collision also writes those fields on the
 * other car. Static tuning tables indexed by car type are filled by initTables and read by the
 * constructor and update, and the draw methods render in screen pixels relative to the track view.
 */
package unnamed;

public final class Car {
    /**
     * Number of damage parts used by pickRepairPart and by the overflow choice in applyTireForce;
     * the constructor sets it to 8 for every slot.
     */
    private final int partCount;
    /**
     * String keys passed to GameCore.getString, indexed by effect number when drawOverlay shows
     * the icon text for the last activated effect.
     */
    private static final int[] iconIds = decodeTable(73, "");
    /**
     * First sprite frame for each car type; drawBody adds the 0..15 heading frame to it.
     */
    private static final int[] frameBases = decodeTable(17, "");
    /**
     * Indices into sprites whose animations the constructor stops and update advances by dt.
     */
    private static final int[] animatedParts = decodeTable(23, "");
    /**
     * String keys for the message shown over slot 0 after a hard hit on another car; one is picked
     * at random.
     */
    private static final int[] pitMessageKeys = decodeTable(58, "");
    /**
     * String keys for the same message shown over any other slot.
     */
    private static final int[] crashMessageKeys = decodeTable(65, "");
    public static final String[] labels = {
        "",
        "",
        ""
    };
    public static final int[][] tables = {
        decodeTable(6, ""),
        decodeTable(0, ""),
        decodeTable(12, "")
    };
    public static final int[] table = decodeTable(43, "");
    /**
     * Per-corner wall results from update, indexed like cornerX. The impact is the absolute
     * velocity component along the ground angle, and X and Y are that impact resolved back along
     * the angle; all three are zero for a corner that hit nothing.
     */
    private int contactX[];
    private int contactY[];
    private int contactImpact[];
    /**
     * Corner offsets from the body centre, rebuilt each update. Entries 0 and 1 are the two front
     * corners, and 2 and 3 are their mirror images at the rear.
     */
    private int cornerX[];
    private int cornerY[];
    /**
     * Set when the front corner pair, or a car collision judged to be at the front, touched
     * something. The next update applies the stored force and clears it; hasSecondContact does the
     * same for the rear.
     */
    private boolean hasFirstContact;
    private boolean hasSecondContact;
    private boolean showingIcon;
    private boolean reverseActive;
    private boolean brakeActive;
    private boolean handbrakeOn;
    private boolean showingMessage;
    private boolean wreckPendingReset;
    /**
     * Scratch flag that update sets from the heading sector to choose which of two mirrored
     * sprites plays.
     */
    private boolean flipSide;
    private int slot;
    /**
     * True while sprites 14 to 17 are stopped. Update uses it to stop them only once, and to start
     * a one-shot sprite only on the first step of a handbrake or effect 2 run.
     */
    private boolean trailsCleared;
    private int carType;
    /**
     * Set to -1, 0 or 1 by setControls or readInput; it multiplies the per-step change of
     * steerAngle.
     */
    private int steerInput;
    private int messageTarget;
    private int messageTimer;
    public int frontX;
    public boolean destroyed;
    /**
     * Scratch space for the car-to-car test, one row per axis holding x, y and the half extent
     * along that axis. Rows 0 and 1 hold the other car's axes with its half length and half width,
     * and rows 2 and 3 hold this car's.
     */
    public int collisionMatrix[][] = new int[4][3];
    /**
     * Accumulated damage in ten-bit units, compared with the matching partCapacities entry by
     * getPartLevel. Slot 0 has eight entries; any other slot has one shared entry.
     */
    public int partLevels[];
    public int frontY;
    public boolean corner1Contact;
    public int rearX;
    public boolean corner0Contact;
    public int rearY;
    public boolean corner3Contact;
    /**
     * Position at the start of update. restorePosition copies these back when a wall contact or a
     * car overlap is found, undoing that step's move.
     */
    public int savedFrontX;
    public boolean corner2Contact;
    public int savedFrontY;
    public boolean anyContact;
    public boolean prevCorner1Contact;
    public int savedRearX;
    public boolean prevCorner0Contact;
    public int savedRearY;
    public boolean prevCorner3Contact;
    /**
     * Speed along the heading, negative when reversing; each update clamps it between -grip and
     * the current speed limit.
     */
    public int forwardSpeed;
    public boolean prevCorner2Contact;
    /**
     * Sideways slide speed, damped toward zero each update and clamped to plus or minus spinLimit.
     */
    public int lateralSpeed;
    public boolean crashedWithCar;
    /**
     * Angle in degrees shifted left by 10, wrapped into 0..0x5a000 (360 << 10) at the end of each
     * update.
     */
    public int heading;
    public boolean collidedFirst;
    public int yawSpeed;
    public int cosHeading;
    public boolean sliding;
    public int sinHeading;
    public boolean lightSliding;
    /**
     * Set at a collision when this car's absolute forward speed times 8 exceeds the other's times
     * 10, that is, when it is over 1.25 times faster; updateSkidMarks requires it before showing a
     * message.
     */
    public boolean dominantContact;
    public int maxForwardSpeed;
    /**
     * Last slot 0 part whose damage level changed, or -1 if none has.
     */
    public int damagedPart;
    /**
     * Slot of the last car this one overlapped, written on both cars of the pair; it stays -1
     * until the first overlap.
     */
    public int nearbyIndex;
    /**
     * World velocity, found by rotating forwardSpeed and lateralSpeed by the heading;
     * speedMagnitude is its length.
     */
    public int velocityX;
    public int velocityY;
    public int speedMagnitude;
    /**
     * Cosine thresholds that drawBody compares against to pick the heading frame. Every
     * constructor call refills them, and all cars share them.
     */
    private static int angleLimits[];
    public static int layoutTable[][];
    public static int minTurnRadii[];
    public static int gripValues[];
    public static int yawRates[];
    public static int lateralGrips[];
    public static int spinDamping[];
    public static int turnDamping[];
    public static int crashThresholds[];
    public static int maxSpeeds[];
    public static int angularDamping[];
    public static int steerAccels[];
    public static int pointsByPlace[];
    public static int bodyHeights[];
    public static int opponentCapacities[];
    public static int frictionRates[];
    public static int racerCount;
    public static int accelRates[];
    public static int playerCapacity;
    public static int bodyWidths[];
    public static int yawLimit;
    public static int steerLimits[];
    public static int maxTurnRadii[];
    public static int damageRate;
    public static int spinLimit;
    public static int dampingRates[];
    public static int finalPointsByPlace[];
    public static int carTypeCount;
    public static int brakeLimits[];
    /**
     * Distance from the rear end to the front end along the heading, copied from bodyWidths for
     * the car type; bodyHeight is the size across the heading.
     */
    public final int bodyWidth;
    public final int bodyHeight;
    /**
     * Current steering angle, clamped each update to plus or minus steerLimits for the car type.
     */
    private int steerAngle;
    private int savedHeading;
    /**
     * Reverse limit: update never lets forwardSpeed go below -grip, and the reverse push aims at
     * that value.
     */
    private int grip;
    /**
     * Scales how far steering at speed pushes lateralSpeed; addDrag raises it.
     */
    private int dragCoeff;
    /**
     * Speed cap used while handbrakeOn or effect 2 is active; owned item 11 raises it.
     */
    private int brakeForce;
    private int topSpeed;
    /**
     * Multiplier on collision damage: 1 normally, 2 under effect 1 or after a hit from a car with
     * effect 1, and 0 under effect 3. It resets to 1 after each contact is applied.
     */
    private int damageFactor;
    /**
     * Damage multipliers in ten-bit form, where 1280 is 1.25. Owned items 3 to 6 set them; they
     * apply only to hits while nearbyIndex is 0 and the matching item is owned.
     */
    private int rearBoost;
    private int frontBoost;
    private int firstContactX;
    private int firstContactY;
    private int secondContactX;
    private int secondContactY;
    private int secondContactImpact;
    private int firstContactImpact;
    /**
     * Contact force projected onto the heading (forwardDot) and onto its perpendicular (sideDot),
     * kept in fields between uses in applyTireForce.
     */
    private int forwardDot;
    private int sideDot;
    private int iconTimer;
    private int iconIndex;
    /**
     * Half the body length along the heading; added to the centre it gives the middle of the front
     * end. cornerSideX and cornerSideY hold half the body width turned 90 degrees.
     */
    private int cornerOffsetX;
    private int cornerOffsetY;
    private int cornerSideX;
    private int cornerSideY;
    /**
     * Four timed effects set by activateEffect. Effect 0 repairs once, 1 doubles damage taken, 2
     * caps speed at brakeForce and drives sprites 14 to 17, and 3 zeroes damage taken. Each effect
     * ends when its timer reaches 10000.
     */
    private boolean pendingEffects[];
    /**
     * Created only for slot 0. Update repairs one part whenever its elapsed count passes 20000,
     * and owned item 13 is what resumes it.
     */
    private AudioManager repairTimer;
    private String messageText;
    /**
     * Sprites 0..3 are front hit marks and 4..7 rear ones, drawn at opposite offsets. Sprites 8
     * and 9 show sideways slides, 10..13 and 18 are damage and wreck overlays, and 14..17 play
     * during the handbrake or effect 2.
     */
    private AudioManager sprites[] = {
        new AudioManager(0), new AudioManager(0), new AudioManager(0), new AudioManager(0), new AudioManager(0), new AudioManager(0), new AudioManager(0), new AudioManager(0), new AudioManager(3), new AudioManager(4), new AudioManager(5), new AudioManager(9), new AudioManager(10), new AudioManager(11), new AudioManager(13, 1), new AudioManager(12, 1), 
        new AudioManager(13, 0), new AudioManager(12, 0), new AudioManager(18)
    };
    private GameScreen track;
    private AudioManager rightTrail;
    /**
     * Damage capacity per part in ten-bit units: eight entries for slot 0 and one for other slots.
     * addCapacity raises them.
     */
    private int partCapacities[];
    private AudioManager leftTrail;
    /**
     * Accumulated dt for each effect since activateEffect; update clears the effect once the timer
     * reaches 10000.
     */
    private int effectTimers[];
    public int stepCounter;
    /**
     * Pixel offset of 0 or 1 that drawBody subtracts from the body's y to make it bob.
     */
    public int bobOffset;

    /**
     * Fills the shared tuning tables, each indexed by car type, plus race-wide constants. The
     * constructor copies from these tables, so they need values before any Car is built. When
     * GameCore.isTrial() is true, the physics tables are not assigned here.
     */
    public static void initTables()
    {
        playerCapacity = 70;
        opponentCapacities = (new int[] {
            200, 210, 240, 250, 270, 280, 300
        });
        carTypeCount = 5;
        racerCount = 8;
        if(!GameCore.isTrial())
        {
            yawLimit = 102400;
            spinLimit = 102400;
            bodyHeights = (new int[] {
                20480, 20480, 20480, 20480, 20480, 20480, 20480, 20480
            });
            bodyWidths = (new int[] {
                36864, 36864, 36864, 36864, 36864, 36864, 36864, 36864
            });
            crashThresholds = (new int[] {
            });
            maxSpeeds = (new int[] {
            });
            steerAccels = (new int[] {
                194560, 194560, 194560, 194560, 194560, 194560, 194560, 194560
            });
            yawRates = (new int[] {
                5120, 5120, 5120, 5120, 5120, 5120, 5120, 5120
            });
            turnDamping = (new int[] {
            });
            lateralGrips = (new int[] {
                1536, 1536, 1536, 1536, 1536, 1536, 1536, 1536
            });
            spinDamping = (new int[] {
                409600, 409600, 409600, 409600, 409600, 409600, 409600, 409600
            });
            gripValues = (new int[] {
                122880, 122880, 122880, 122880, 122880, 122880, 122880, 122880
            });
            angularDamping = (new int[] {
                112640, 112640, 112640, 112640, 112640, 112640, 112640, 112640
            });
            dampingRates = (new int[] {
                286720, 286720, 286720, 286720, 286720, 286720, 286720, 286720
            });
            frictionRates = (new int[] {
                51, 51, 51, 51, 51, 51, 51, 51
            });
            accelRates = (new int[] {
                512000, 512000, 512000, 512000, 256000, 256000, 256000, 256000
            });
            steerLimits = (new int[] {
                30720, 30720, 30720, 30720, 30720, 30720, 30720, 30720
            });
            minTurnRadii = (new int[] {
                307, 307, 307, 307, 307, 307, 307, 307
            });
            maxTurnRadii = (new int[] {
                870, 870, 870, 870, 870, 870, 870, 870
            });
            brakeLimits = (new int[] {
            });
        }
        pointsByPlace = (new int[] {
        });
        finalPointsByPlace = (new int[] {
        });
        layoutTable = (new int[][] {
        });
        damageRate = 5;
    }

    public final void drawTrails(AudioManager screen)
    {
        // Both trails are drawn relative to the current track view.
        leftTrail.drawTrails(screen, track.getViewX(), track.getViewY());
        rightTrail.drawTrails(screen, track.getViewX(), track.getViewY());
    }

    public final void stopBoost()
    {
        // Clears only the handbrake flag; the brake and reverse flags keep their values.
        handbrakeOn = false;
    }

    // Reads a table whose length is the char at offset, followed by that many chars.
    public static int[] decodeTable(int offset, String data)
    {
        // Each char is used as a value from 0 to 65535, so a table holds no negative entries. The
        // string needs at least offset + 1 + length chars.
        int values[] = new int[data.charAt(offset)];
        for(int j = 0; j < values.length; j++)
            values[j] = data.charAt(offset + 1 + j);

        return values;
    }

    public final void drawOverlay(AudioManager screen)
    {
        // Draws the damage and wreck overlays, the message, a damage bar and the effect icon text
        // at the car's screen position.
        int drawX = getScreenX();
        int drawY = getScreenY();
        // Positions are ten-bit, so shifting right by 10 gives pixels. Sprites drawn at +offset
        // sit at the front end of the body.
        int offsetX = cornerOffsetX >> 10;
        int offsetY = cornerOffsetY >> 10;
        sprites[10].drawAt(screen, drawX + offsetX, drawY + offsetY);
        sprites[11].drawAt(screen, drawX, drawY);
        sprites[12].drawAt(screen, drawX + offsetX, drawY + offsetY);
        sprites[13].drawAt(screen, drawX + offsetX, drawY + offsetY);
        sprites[18].drawAt(screen, drawX + offsetX, drawY + offsetY);
        if(showingMessage)
        {
            screen.setFont(3);
            // The message is drawn at the body centre while showingMessage holds, which lasts for
            // 1000 of accumulated dt.
            screen.drawString(messageText, drawX, drawY, 17);
        }
        if(slot != 0)
        {
            int barWidth;
            int barColor;
            if(slot == 0)
            {
                int damage = GameCore.maxValue(getPartLevel(1), GameCore.maxValue(getPartLevel(4), getPartLevel(5))) + GameCore.maxValue(getPartLevel(6), GameCore.maxValue(getPartLevel(3), getPartLevel(2))) + GameCore.maxValue(getPartLevel(0), getPartLevel(7));
                if(!destroyed)
                    barWidth = (24 * damage) / 12;
                else
                    barWidth = 24;
                if(damage >= 3)
                    if(damage >= 6)
                        if(damage >= 9)
                            if(damage >= 12)
                                barColor = 0;
                            else
                                barColor = 16188416;
                        else
                            barColor = 16742912;
                    else
                        barColor = 16764416;
                else
                    barColor = 2736640;
            } else
            {
                // The bar fills in proportion to shared damage. For example, with capacity 204800
                // and level 102400, (24 * 100) / 200 gives 12 pixels; a destroyed car always shows
                // the full 24.
                if(!destroyed)
                    barWidth = (24 * (partLevels[0] >> 10)) / (partCapacities[0] >> 10);
                else
                    barWidth = 24;
                // The bar colour steps with the damage level of 0 to 4 returned by getPartLevel.
                switch(getPartLevel(0))
                {
                case 0:
                    barColor = 2736640;
                    break;

                case 1:
                    barColor = 16764416;
                    break;

                case 2:
                    barColor = 16742912;
                    break;

                case 3:
                    barColor = 16188416;
                    break;

                default:
                    barColor = 0;
                    break;
                }
            }
            // Draws a full-width 24 by 2 box in the level colour, then barWidth pixels in index 0
            // over it, then a one-pixel outline 26 by 4 around both.
            screen.fillMode = 1;
            screen.currentIndex = barColor;
            screen.drawBox(getScreenX() - 12, getScreenY() - 20, 24, 2);
            screen.currentIndex = 0;
            screen.drawBox(getScreenX() - 12, getScreenY() - 20, barWidth, 2);
            screen.fillMode = 2;
            screen.cursor = 0;
            screen.drawBox((getScreenX() - 12) - 1, (getScreenY() - 20) - 1, 26, 4);
            // Effects 1 and 3 each add an outer ring. With both active, the two rings are nested
            // two and three pixels out; with only one, its ring sits two pixels out.
            if(isEffectActive(1) && isEffectActive(3))
            {
                screen.cursor = 16742400;
                screen.drawBox((getScreenX() - 12) - 2, (getScreenY() - 20) - 2, 28, 6);
                screen.cursor = 56999;
                screen.drawBox((getScreenX() - 12) - 3, (getScreenY() - 20) - 3, 30, 8);
            } else
            if(!isEffectActive(1))
            {
                if(isEffectActive(3))
                {
                    screen.cursor = 56999;
                    screen.drawBox((getScreenX() - 12) - 2, (getScreenY() - 20) - 2, 28, 6);
                }
            } else
            {
                screen.cursor = 16742400;
                screen.drawBox((getScreenX() - 12) - 2, (getScreenY() - 20) - 2, 28, 6);
            }
        }
        if(showingIcon)
        {
            screen.setFont(3);
            // Text for the last activated effect, 10 pixels above the centre, shown until
            // iconTimer reaches 3000.
            screen.drawString(GameCore.getString(iconIds[iconIndex]), getScreenX(), getScreenY() - 10, 3);
        }
    }

    public final void drawBody(AudioManager screen)
    {
        int drawX = getScreenX();
        int drawY = getScreenY();
        int offsetX = cornerOffsetX >> 10;
        int offsetY = cornerOffsetY >> 10;
        // Sprites 0..3 go at +offset, the front end, and the rest at -offset, the rear end.
        sprites[0].drawAt(screen, drawX + offsetX, drawY + offsetY);
        sprites[1].drawAt(screen, drawX + offsetX, drawY + offsetY);
        sprites[2].drawAt(screen, drawX + offsetX, drawY + offsetY);
        sprites[3].drawAt(screen, drawX + offsetX, drawY + offsetY);
        sprites[4].drawAt(screen, drawX - offsetX, drawY - offsetY);
        sprites[5].drawAt(screen, drawX - offsetX, drawY - offsetY);
        sprites[6].drawAt(screen, drawX - offsetX, drawY - offsetY);
        sprites[7].drawAt(screen, drawX - offsetX, drawY - offsetY);
        sprites[8].drawAt(screen, drawX - offsetX, drawY - offsetY);
        int baseFrame = 0;
        sprites[9].drawAt(screen, drawX - offsetX, drawY - offsetY);
        int frame = 0;
        sprites[14].drawAt(screen, drawX - offsetX, drawY - offsetY);
        sprites[15].drawAt(screen, drawX - offsetX, drawY - offsetY);
        sprites[16].drawAt(screen, drawX - offsetX, drawY - offsetY);
        sprites[17].drawAt(screen, drawX - offsetX, drawY - offsetY);
        // Pick the body frame (of 16) from the heading.
        for(int step = 0; step < 6; step++)
        {
            // Takes the first step whose limit is at least the absolute cosine. A negative cosine
            // mirrors the base frame to 16 - step, and a negative sine moves it by (4 - step) * 2
            // frames in the cosine's direction, modulo 16. If no limit matches, frame stays 0.
            if(GameCore.absValue(cosHeading) > angleLimits[step])
                continue;
            if(cosHeading < 0)
                baseFrame = 16 - step;
            else
                baseFrame = step;
            int direction;
            if(cosHeading >= 0)
                direction = 1;
            else
                direction = -1;
            if(sinHeading >= 0)
                frame = baseFrame % 16;
            else
                frame = (baseFrame + direction * (4 - step) * 2) % 16;
            break;
        }

        // The bob toggles between 0 and 1 after a random number of steps, and stops once the car
        // is destroyed.
        if(!destroyed && ++stepCounter > RandomUtil.nextInt() % 6)
        {
            bobOffset = bobOffset <= 0 ? 1 : 0;
            stepCounter = 0;
        }
        screen.columns2 = 0;
        // The body sprite is frameBases for the car type plus the heading frame; columns2 is set
        // to 0 only for this draw and then set back to -1.
        screen.drawSprite(frameBases[carType] + frame, getScreenX(), getScreenY() - bobOffset, 3);
        screen.columns2 = -1;
    }

    /**
     * Advances the car by one step of dt. It applies contacts stored by the last step, runs effect
     * timers, integrates steering, speed, slide and spin, moves the body, and records new wall or
     * car contacts for the next call. It then updates trails, repairs and sprite animations.
     */
    public final void update(int dt)
    {
        // The snapshot lets restorePosition undo this step if a wall or another car is hit.
        savedFrontX = frontX;
        savedFrontY = frontY;
        savedRearX = rearX;
        savedRearY = rearY;
        savedHeading = heading;
        // Contacts recorded by the previous update, or written onto this car during another car's
        // update, are applied now and then cleared.
        if(hasFirstContact)
        {
            applyTireForce(true, firstContactX, firstContactY, firstContactImpact);
            updateSkidMarks(true, firstContactX, firstContactY);
            hasFirstContact = false;
            corner0Contact = false;
            corner1Contact = false;
            firstContactX = -1;
            firstContactY = -1;
            firstContactImpact = -1;
            damageFactor = 1;
            sliding = false;
            lightSliding = false;
        }
        if(hasSecondContact)
        {
            applyTireForce(false, secondContactX, secondContactY, secondContactImpact);
            updateSkidMarks(false, secondContactX, secondContactY);
            hasSecondContact = false;
            corner2Contact = false;
            corner3Contact = false;
            secondContactX = -1;
            secondContactY = -1;
            secondContactImpact = -1;
            damageFactor = 1;
            sliding = false;
            lightSliding = false;
        }
        // Spin and slide from the applied forces are capped before they are used.
        if(yawSpeed > yawLimit)
            yawSpeed = yawLimit;
        if(yawSpeed < -yawLimit)
            yawSpeed = -yawLimit;
        if(lateralSpeed > spinLimit)
            lateralSpeed = spinLimit;
        if(lateralSpeed < -spinLimit)
            lateralSpeed = -spinLimit;
        // Corner contacts from the last update. While any was set, the drive and reverse push
        // below is skipped, though braking still slows the car.
        boolean touching = prevCorner1Contact || prevCorner0Contact || prevCorner3Contact || prevCorner2Contact;
        anyContact = false;
        prevCorner1Contact = false;
        prevCorner0Contact = false;
        prevCorner3Contact = false;
        prevCorner2Contact = false;
        crashedWithCar = false;
        collidedFirst = false;
        // Effect timers grow only while below 10000; the step that finds the timer at or past it
        // resets the timer and ends the effect.
        for(int k = 0; k < pendingEffects.length; k++)
        {
            if(!pendingEffects[k])
                continue;
            if(effectTimers[k] < 10000)
            {
                switch(k)
                {
                // Repair is one-shot and clears its flag at once: slot 0 fixes its most damaged
                // part, and other slots their shared pool.
                case 0:
                    if(slot == 0)
                        repairPart(pickRepairPart());
                    else
                        repairPart(0);
                    pendingEffects[k] = false;
                    break;

                case 1:
                    // Effect 3 wins over effect 1 because it sets the factor to 0 later in the
                    // same loop, or blocks this branch if already pending.
                    if(!pendingEffects[3])
                        damageFactor = 2;
                    break;

                case 3:
                    damageFactor = 0;
                    break;
                }
                effectTimers[k] += dt;
            } else
            {
                effectTimers[k] = 0;
                pendingEffects[k] = false;
            }
        }

        if(showingIcon)
        {
            iconTimer += dt;
            showingIcon = iconTimer < 3000;
        }
        // 0xfa000 is 1000 << 10, so dtScale is dt as a fraction of 1000 in the ten-bit format;
        // every rate below is multiplied by it.
        int dtScale = GameCore.divFixed(dt << 10, 0xfa000);
        int reverseLimit = grip;
        int steerTarget = 0;
        // With no steering input the angle snaps straight back to 0. With input it moves by
        // steerAccels times dtScale per step before being clamped.
        if(steerInput != 0)
            steerTarget = steerAngle + steerInput * GameCore.mulFixed(steerAccels[carType], dtScale);
        steerAngle = steerTarget;
        int maxSteer = steerLimits[carType];
        steerAngle = GameCore.minValue(steerAngle, maxSteer);
        steerAngle = GameCore.maxValue(steerAngle, -maxSteer);
        int speedLimit = maxForwardSpeed;
        // The handbrake and, outside trial mode, effect 2 replace the speed cap with brakeForce.
        if(handbrakeOn)
            speedLimit = brakeForce;
        if(!GameCore.isTrial() && isEffectActive(2))
            speedLimit = brakeForce;
        // Both ratios are ten-bit, so 1024 means at the cap or at full lock.
        int speedRatio = GameCore.divFixed(forwardSpeed, speedLimit);
        int steerRatio = GameCore.divFixed(steerAngle, maxSteer);
        // Braking, or being destroyed, slows the car toward zero by accelRates times dtScale.
        if(brakeActive || destroyed)
        {
            int accel = accelRates[carType];
            // The deceleration is quartered unless this is slot 0 and track.stalled is set.
            if(slot != 0 || !track.stalled)
                accel >>= 2;
            int speedSign = GameCore.sign(forwardSpeed);
            forwardSpeed -= speedSign * GameCore.mulFixed(accel, dtScale);
            // The speed is clamped at zero so braking never reverses the car's direction.
            forwardSpeed = speedSign <= 0 ? GameCore.minValue(forwardSpeed, 0) : GameCore.maxValue(forwardSpeed, 0);
        } else
        if(!touching)
            if(reverseActive)
            {
                // The push is accel times -(forwardSpeed + grip) / grip. At forwardSpeed 0 it is
                // the full -accel, and it fades to zero as forwardSpeed reaches -grip.
                int accel = forwardSpeed >= 0 ? accelRates[carType] : topSpeed;
                int targetReverse = GameCore.mulFixed(accel, -GameCore.divFixed(forwardSpeed + reverseLimit, reverseLimit));
                forwardSpeed += GameCore.mulFixed(targetReverse, dtScale);
            } else
            {
                // Forward drive fades linearly with speedRatio: at half the cap (512) half of
                // topSpeed is applied, and at the cap none.
                int accel = GameCore.mulFixed(topSpeed, 1024 - speedRatio);
                forwardSpeed += GameCore.mulFixed(accel, dtScale);
            }
        int yawAdjust = 0;
        if(steerAngle != 0)
        {
            // The turn radius grows with speed and shrinks with lock. With radii 307 and 870, half
            // speed (512) at full lock (1024) gives 307 + 563 / 2, about 588, and yaw is
            // forwardSpeed divided by that radius.
            int turnRadius = minTurnRadii[carType] + GameCore.divFixed(GameCore.mulFixed(GameCore.absValue(speedRatio), maxTurnRadii[carType] - minTurnRadii[carType]), GameCore.absValue(steerRatio));
            yawAdjust = GameCore.sign(steerAngle) * GameCore.divFixed(GameCore.absValue(forwardSpeed), turnRadius);
        }
        // Steering at speed pushes lateralSpeed sideways by dragCoeff; the push is halved when
        // reversing.
        int slipFactor = GameCore.mulFixed(speedRatio, steerRatio);
        int spinDelta = GameCore.mulFixed(GameCore.mulFixed(dragCoeff, slipFactor), dtScale);
        if(forwardSpeed < 0)
            spinDelta >>= 1;
        lateralSpeed -= spinDelta;
        int signSpin = GameCore.sign(lateralSpeed);
        // Damping moves lateralSpeed toward zero and stops at zero rather than crossing it.
        lateralSpeed -= signSpin * GameCore.mulFixed(angularDamping[carType], dtScale);
        lateralSpeed = signSpin > 0 ? GameCore.maxValue(lateralSpeed, 0) : GameCore.minValue(lateralSpeed, 0);
        // Sliding sideways takes away forward speed in proportion to frictionRates.
        int sideSlip = GameCore.mulFixed(GameCore.absValue(lateralSpeed), frictionRates[carType]);
        forwardSpeed -= GameCore.mulFixed(sideSlip, dtScale);
        // The clamps run after every speed change so the limits hold even after slide losses.
        forwardSpeed = GameCore.minValue(forwardSpeed, speedLimit);
        forwardSpeed = GameCore.maxValue(forwardSpeed, -reverseLimit);
        heading += GameCore.mulFixed(yawAdjust, dtScale);
        cosHeading = GameCore.cos(heading);
        sinHeading = GameCore.sin(heading);
        // The rear end moves by the heading-rotated velocity, and the front is then placed
        // bodyWidth ahead, which keeps the body length fixed.
        rearX += GameCore.mulFixed(GameCore.mulFixed(forwardSpeed, cosHeading), dtScale) - GameCore.mulFixed(GameCore.mulFixed(lateralSpeed, sinHeading), dtScale);
        rearY += GameCore.mulFixed(GameCore.mulFixed(forwardSpeed, sinHeading), dtScale) + GameCore.mulFixed(GameCore.mulFixed(lateralSpeed, cosHeading), dtScale);
        frontX = rearX + GameCore.mulFixed(bodyWidth, cosHeading);
        frontY = rearY + GameCore.mulFixed(bodyWidth, sinHeading);
        // Spin turns the car about its centre and decays by spinDamping toward zero without
        // crossing it.
        if(yawSpeed != 0)
        {
            heading += GameCore.mulFixed(yawSpeed, dtScale);
            cosHeading = GameCore.cos(heading);
            sinHeading = GameCore.sin(heading);
            int signYaw = GameCore.sign(yawSpeed);
            yawSpeed -= signYaw * GameCore.mulFixed(spinDamping[carType], dtScale);
            yawSpeed = signYaw > 0 ? GameCore.maxValue(yawSpeed, 0) : GameCore.minValue(yawSpeed, 0);
            frontX = getCenterX() + GameCore.mulFixed(bodyWidth >> 1, cosHeading);
            frontY = getCenterY() + GameCore.mulFixed(bodyWidth >> 1, sinHeading);
            rearX = getCenterX() - GameCore.mulFixed(bodyWidth >> 1, cosHeading);
            rearY = getCenterY() - GameCore.mulFixed(bodyWidth >> 1, sinHeading);
        }
        // Keep the heading within 0..360 degrees in fixed point.
        heading %= 0x5a000;
        if(heading < 0)
            heading += 0x5a000;
        // The corner offsets are derived from the final heading of this step, so drawing and the
        // wall tests share the same geometry.
        cornerOffsetX = GameCore.mulFixed(bodyWidth >> 1, cosHeading);
        cornerOffsetY = GameCore.mulFixed(bodyWidth >> 1, sinHeading);
        cornerSideX = GameCore.mulFixed(bodyHeight >> 1, -sinHeading);
        cornerSideY = GameCore.mulFixed(bodyHeight >> 1, cosHeading);
        // World velocity and its length feed both the wall impacts and the car collision impulse.
        velocityX = GameCore.mulFixed(forwardSpeed, cosHeading) - GameCore.mulFixed(lateralSpeed, sinHeading);
        velocityY = GameCore.mulFixed(forwardSpeed, sinHeading) + GameCore.mulFixed(lateralSpeed, cosHeading);
        speedMagnitude = GameCore.mulFixed(velocityX, velocityX) + GameCore.mulFixed(velocityY, velocityY);
        speedMagnitude = speedMagnitude != 0 ? GameCore.sqrtFixed(speedMagnitude) : 0;
        // Corners 0 and 1 are front-end plus and minus the half width, and corners 2 and 3 are
        // their negatives at the rear.
        cornerX[0] = cornerOffsetX + cornerSideX;
        cornerY[0] = cornerOffsetY + cornerSideY;
        cornerX[1] = cornerOffsetX - cornerSideX;
        cornerY[1] = cornerOffsetY - cornerSideY;
        cornerX[2] = -cornerX[1];
        cornerY[2] = -cornerY[1];
        cornerX[3] = -cornerX[0];
        cornerY[3] = -cornerY[0];
        for(int c = 0; c < 4; c++)
        {
            // A corner inside a wall records the absolute speed into the wall along the angle that
            // track.board.terrainCost holds after the call.
            if(track.board.checkWallHit(getCenterX() + cornerX[c], getCenterY() + cornerY[c]))
            {
                int cosGround = GameCore.cos(track.board.terrainCost);
                int sinGround = GameCore.sin(track.board.terrainCost);
                contactImpact[c] = GameCore.absValue(GameCore.mulFixed(velocityX, cosGround) + GameCore.mulFixed(velocityY, sinGround));
                contactX[c] = GameCore.mulFixed(contactImpact[c], cosGround);
                contactY[c] = GameCore.mulFixed(contactImpact[c], sinGround);
                switch(c)
                {
                case 0:
                    corner0Contact = true;
                    break;

                case 1:
                    corner1Contact = true;
                    break;

                case 2:
                    corner2Contact = true;
                    break;

                case 3:
                    corner3Contact = true;
                    break;
                }
            } else
            {
                contactX[c] = 0;
                contactY[c] = 0;
                contactImpact[c] = 0;
            }
        }

        // The sum is halved only when both corners of the pair hit. For example, contactX values
        // of 3000 and 5000 give 4000, while 3000 and 0 stay at 3000.
        if(corner0Contact || corner1Contact)
        {
            firstContactX = contactX[0] + contactX[1];
            if(contactX[0] * contactX[1] != 0)
                firstContactX >>= 1;
            firstContactY = contactY[0] + contactY[1];
            if(contactY[0] * contactY[1] != 0)
                firstContactY >>= 1;
            firstContactImpact = contactImpact[0] + contactImpact[1];
            if(contactImpact[0] * contactImpact[1] != 0)
                firstContactImpact >>= 1;
            hasFirstContact = true;
        }
        if(corner2Contact || corner3Contact)
        {
            secondContactX = contactX[2] + contactX[3];
            if(contactX[2] * contactX[3] != 0)
                secondContactX >>= 1;
            secondContactY = contactY[2] + contactY[3];
            if(contactY[2] * contactY[3] != 0)
                secondContactY >>= 1;
            secondContactImpact = contactImpact[2] + contactImpact[3];
            if(contactImpact[2] * contactImpact[3] != 0)
                secondContactImpact >>= 1;
            hasSecondContact = true;
        }
        // Here 1536 is 1.5 in ten-bit form. A speed above crashThresholds sets sliding, and a
        // speed between two thirds of it and the threshold sets lightSliding; these choose the hit
        // sprites when the contact is applied.
        if(GameCore.mulFixed(speedMagnitude, 1024) > crashThresholds[carType])
            sliding = true;
        else
        if(GameCore.mulFixed(speedMagnitude, 1536) > crashThresholds[carType])
            lightSliding = true;
        // These copies survive into the next update and decide whether it may accelerate.
        prevCorner1Contact = corner1Contact;
        prevCorner0Contact = corner0Contact;
        prevCorner3Contact = corner3Contact;
        prevCorner2Contact = corner2Contact;
        // anyContact reflects wall contact only, because the car test below runs only when it is
        // false.
        anyContact = hasFirstContact || hasSecondContact;
        // Scans the other actors starting just after this slot and stops at the first overlap. For
        // example, with 8 actors and slot 6, the order is 7, 0, 1, ..., 5.
        if(!anyContact)
        {
            for(int offset = 1; offset < track.actorCount; offset++)
            {
                int index = (slot + offset) % track.actorCount;
                Car other = track.actors[index];
                // Each row holds an axis direction and the half size along it: the other car's
                // length and width axes, then this car's.
                collisionMatrix[0][0] = other.cosHeading;
                collisionMatrix[1][0] = -other.sinHeading;
                collisionMatrix[2][0] = cosHeading;
                collisionMatrix[3][0] = -sinHeading;
                collisionMatrix[0][1] = other.sinHeading;
                collisionMatrix[1][1] = other.cosHeading;
                collisionMatrix[2][1] = sinHeading;
                collisionMatrix[3][1] = cosHeading;
                collisionMatrix[0][2] = other.bodyWidth >> 1;
                collisionMatrix[1][2] = other.bodyHeight >> 1;
                collisionMatrix[2][2] = bodyWidth >> 1;
                collisionMatrix[3][2] = bodyHeight >> 1;
                boolean overlapping = false;
                int axis;
                // Separating axis test over both cars' axes.
                for(axis = 0; axis < 4; axis++)
                {
                    // The test projects one car's corners onto the axis and adds the other car's
                    // half size along its own axis. The cars are apart on that axis when this sum
                    // is less than the projected distance between centres.
                    int cornerSpan = axis >= 2 ? other.dotWithCorners(collisionMatrix[axis][0], collisionMatrix[axis][1]) : dotWithCorners(collisionMatrix[axis][0], collisionMatrix[axis][1]);
                    if((cornerSpan + collisionMatrix[axis][2]) - GameCore.absValue(GameCore.mulFixed(getCenterX() - other.getCenterX(), collisionMatrix[axis][0]) + GameCore.mulFixed(getCenterY() - other.getCenterY(), collisionMatrix[axis][1])) < 0)
                        break;
                }

                // Surviving all four axes means the boxes overlap, and both cars record each
                // other's slot.
                if(axis == 4)
                {
                    overlapping = true;
                    nearbyIndex = index;
                    other.nearbyIndex = slot;
                }
                if(!overlapping)
                    continue;
                // This car goes back to its position before the move, then the impulse is built
                // from the relative velocity along the unit line between the centres.
                restorePosition();
                Car contactCar = track.actors[nearbyIndex];
                int myForward = GameCore.absValue(forwardSpeed);
                int otherForward = GameCore.absValue(contactCar.forwardSpeed);
                int speedSum = myForward + otherForward;
                int deltaX = getCenterX() - contactCar.getCenterX();
                int deltaY = getCenterY() - contactCar.getCenterY();
                int distSq = GameCore.mulFixed(deltaX, deltaX) + GameCore.mulFixed(deltaY, deltaY);
                int dist = distSq != 0 ? GameCore.sqrtFixed(distSq) : 0;
                int nx = dist != 0 ? GameCore.divFixed(deltaX, dist) : 0;
                int ny = dist != 0 ? GameCore.divFixed(deltaY, dist) : 0;
                // Both cars receive the same impulse with opposite signs, so each is pushed away
                // from the other.
                int impulse = GameCore.absValue(GameCore.mulFixed(velocityX - contactCar.velocityX, nx) + GameCore.mulFixed(velocityY - contactCar.velocityY, ny));
                int impulseX = -GameCore.mulFixed(impulse, nx);
                int impulseY = -GameCore.mulFixed(impulse, ny);
                // The sign of the product of the heading with the vector toward the other car
                // picks the contact end. The hit counts as rear when the other car is not ahead,
                // and as front otherwise.
                if((-deltaX * cosHeading - deltaY * sinHeading) <= 0)
                {
                    secondContactX = -impulseX;
                    secondContactY = -impulseY;
                    secondContactImpact = -impulse;
                    hasSecondContact = true;
                    if(speedSum > 0 && !contactCar.destroyed)
                        GameCore.divFixed(GameCore.absValue(contactCar.forwardSpeed), speedSum);
                } else
                {
                    firstContactX = -impulseX;
                    firstContactY = -impulseY;
                    firstContactImpact = -impulse;
                    hasFirstContact = true;
                    if(speedSum > 0 && !contactCar.destroyed)
                        GameCore.divFixed(GameCore.absValue(contactCar.forwardSpeed), speedSum);
                }
                crashedWithCar = true;
                collidedFirst = hasFirstContact;
                // dominantContact means over 1.25 times faster in forward speed; at most one car
                // of the pair can have it.
                dominantContact = myForward * 8 > otherForward * 10;
                // For the other car, delta points toward this car, so a positive product with its
                // heading puts this car ahead of it and makes the hit a front contact.
                if((deltaX * contactCar.cosHeading + deltaY * contactCar.sinHeading) > 0)
                {
                    contactCar.firstContactX = impulseX;
                    contactCar.firstContactY = impulseY;
                    contactCar.firstContactImpact = impulse;
                    contactCar.hasFirstContact = true;
                    if(speedSum > 0 && !destroyed)
                        GameCore.divFixed(GameCore.absValue(forwardSpeed), speedSum);
                } else
                {
                    contactCar.secondContactX = impulseX;
                    contactCar.secondContactY = impulseY;
                    contactCar.secondContactImpact = impulse;
                    contactCar.hasSecondContact = true;
                    if(speedSum > 0 && !destroyed)
                        GameCore.divFixed(GameCore.absValue(forwardSpeed), speedSum);
                }
                contactCar.crashedWithCar = true;
                contactCar.collidedFirst = contactCar.hasFirstContact;
                contactCar.dominantContact = otherForward * 8 > myForward * 10;
                // Each car's slide flags come from its speed relative to the other's: over 1.5
                // times faster sets sliding, and over 1 times faster sets lightSliding.
                if(speedMagnitude > GameCore.mulFixed(contactCar.speedMagnitude, 1536))
                    sliding = true;
                else
                if(speedMagnitude > GameCore.mulFixed(contactCar.speedMagnitude, 1024))
                    lightSliding = true;
                if(contactCar.speedMagnitude > GameCore.mulFixed(speedMagnitude, 1536))
                    contactCar.sliding = true;
                else
                if(contactCar.speedMagnitude > GameCore.mulFixed(speedMagnitude, 1024))
                    contactCar.lightSliding = true;
                // Effect 1 doubles the damage the other car takes unless that car has effect 3,
                // and the same rule applies in reverse.
                if(!contactCar.isEffectActive(3) && isEffectActive(1))
                    contactCar.damageFactor = 2;
                if(!isEffectActive(3) && contactCar.isEffectActive(1))
                    damageFactor = 2;
                // Only one car overlap is handled per update.
                break;
            }

        } else
        {
            // A wall contact undoes this step's move completely.
            restorePosition();
        }
        // Wheel points sit 5 pixels behind the rear end and 5 pixels to each side; a point is
        // marked when the car slides sideways.
        leftTrail.recordTrail(rearX + GameCore.mulFixed(5120, -cosHeading - sinHeading), rearY + GameCore.mulFixed(5120, -sinHeading + cosHeading), lateralSpeed != 0);
        rightTrail.recordTrail(rearX + GameCore.mulFixed(5120, -cosHeading + sinHeading), rearY + GameCore.mulFixed(5120, -sinHeading - cosHeading), lateralSpeed != 0);
        // Only slot 0 has a repairTimer. It repairs the most damaged part every 20000 of elapsed
        // count and pauses its effect once the round is over.
        if(repairTimer != null && repairTimer.getElapsed() > 20000)
            if(!track.roundOver)
            {
                repairPart(pickRepairPart());
                repairTimer.setElapsed(0L);
            }
        for(int i = 0; i < animatedParts.length; i++)
            sprites[animatedParts[i]].advanceFrames(dt);

        // The message stays visible until 1000 of dt has passed since it was set.
        if(showingMessage)
            showingMessage = (messageTimer += dt) < 1000;
        // The one-shot wreck sprite 10 starts once per destruction; sprites 11 and 18 are
        // restarted on every update.
        if(destroyed)
        {
            if(wreckPendingReset)
            {
                sprites[10].startAnimation(false);
                wreckPendingReset = false;
            }
            sprites[11].startAnimation(true);
            sprites[18].startAnimation(true);
        }
        // A strong slide picks sprite 8 or 9 and a frame from the heading sector of 23 degrees.
        // For example, a heading of 90 << 10 gives 90 / 23 = 3, so sprite 8 plays with frame 1 or
        // 2 depending on the slide direction.
        if(GameCore.absValue(lateralSpeed) > (spinLimit >> 1))
        {
            int frame;
            switch((heading >> 10) / 23)
            {
            case 1:
            case 2:
                flipSide = true;
                frame = lateralSpeed < 0 ? 2 : 1;
                break;

            case 3:
            case 4:
                flipSide = false;
                frame = lateralSpeed < 0 ? 2 : 1;
                break;

            case 5:
            case 6:
                flipSide = true;
                frame = lateralSpeed < 0 ? 3 : 2;
                break;

            case 7:
            case 8:
                flipSide = false;
                frame = lateralSpeed < 0 ? 3 : 2;
                break;

            case 9:
            case 10:
                flipSide = true;
                frame = lateralSpeed < 0 ? 0 : 3;
                break;

            case 11:
            case 12:
                flipSide = false;
                frame = lateralSpeed < 0 ? 0 : 3;
                break;

            case 13:
            case 14:
                flipSide = true;
                frame = lateralSpeed < 0 ? 1 : 0;
                break;

            default:
                flipSide = false;
                frame = lateralSpeed < 0 ? 1 : 0;
                break;
            }
            if(!flipSide)
            {
                sprites[9].stop();
                sprites[8].startAnimationTransformed(false, frame);
            } else
            {
                sprites[8].stop();
                sprites[9].startAnimationTransformed(false, frame);
            }
        }
        // Without the handbrake or effect 2, the four sprites are stopped once and nothing more
        // runs this step.
        if(!handbrakeOn && !isEffectActive(2))
        {
            if(!trailsCleared)
            {
                sprites[17].stop();
                sprites[16].stop();
                sprites[15].stop();
                sprites[14].stop();
                trailsCleared = true;
            }
            return;
        }
        int frame;
        // The same sector split as the slide sprites, but with its own frame and side for the
        // handbrake sprites.
        switch((heading >> 10) / 23)
        {
        case 1:
        case 2:
            frame = 1;
            flipSide = false;
            break;

        case 3:
        case 4:
            frame = 2;
            flipSide = true;
            break;

        case 5:
        case 6:
            flipSide = false;
            frame = 2;
            break;

        case 7:
        case 8:
            frame = 3;
            flipSide = true;
            break;

        case 9:
        case 10:
            flipSide = false;
            frame = 3;
            break;

        case 11:
        case 12:
            flipSide = true;
            frame = 0;
            break;

        case 13:
        case 14:
            frame = 0;
            flipSide = false;
            break;

        default:
            frame = 1;
            flipSide = true;
            break;
        }
        // The first step of a run starts one-shot sprite 16 or 17 and returns.
        if(trailsCleared)
        {
            if(flipSide)
            {
                sprites[17].stop();
                sprites[16].startAnimationTransformed(false, frame);
            } else
            {
                sprites[16].stop();
                sprites[17].startAnimationTransformed(false, frame);
            }
            trailsCleared = false;
            return;
        }
        // Once both start-up sprites have finished, looping sprite 14 or 15 takes over, started
        // with true as the first argument.
        if(!sprites[17].enabled && !sprites[16].enabled)
            if(!flipSide)
            {
                sprites[14].stop();
                sprites[15].startAnimationTransformed(true, frame);
            } else
            {
                sprites[15].stop();
                sprites[14].startAnimationTransformed(true, frame);
            }
    }

    /**
     * Builds a car at its grid spawn point, pointed at the race's start heading. For slot 0 it
     * also applies owned upgrades and restores saved part damage. The static tables must already
     * be filled.
     */
    public Car(int carType, int slot, GameScreen track, int capacity)
    {
        contactX = new int[4];
        contactY = new int[4];
        contactImpact = new int[4];
        cornerX = new int[4];
        cornerY = new int[4];
        // The limits are parsed on every construction and stored in the shared static array.
        angleLimits = (new int[] {
            GameCore.parseFixed(""), GameCore.parseFixed(""), GameCore.parseFixed(""), GameCore.parseFixed(""), GameCore.parseFixed(""), GameCore.parseFixed("")
        });
        this.track = track;
        this.carType = carType;
        this.slot = slot;
        pendingEffects = new boolean[4];
        effectTimers = new int[4];
        bodyWidth = bodyWidths[this.carType];
        bodyHeight = bodyHeights[this.carType];
        // Slot 0 gets a separate capacity for each of eight parts; other slots get one pool,
        // although partCount is 8 for both.
        if(this.slot == 0)
        {
            partCount = 8;
            partCapacities = new int[8];
            for(int part = 0; part < 8; part++)
                partCapacities[part] = capacity << 10;

        } else
        {
            partCount = 8;
            partCapacities = new int[1];
            partCapacities[0] = capacity << 10;
        }
        grip = gripValues[this.carType];
        maxForwardSpeed = crashThresholds[this.carType];
        brakeForce = brakeLimits[this.carType];
        topSpeed = maxSpeeds[this.carType];
        dragCoeff = dampingRates[this.carType];
        // Spawn points form a grid of board.mode columns. For example, with mode 4, slot 5 is in
        // column 1 of row 1, so both coordinates get 10240 added to that column's start point.
        int rowOffset = (this.slot / this.track.board.mode) * 10240;
        frontX = rowOffset + this.track.board.spawnX[this.slot % this.track.board.mode];
        frontY = rowOffset + this.track.board.unitTarget[this.slot % this.track.board.mode];
        forwardSpeed = 0;
        lateralSpeed = 0;
        yawSpeed = 0;
        steerAngle = 0;
        steerInput = 0;
        brakeActive = false;
        reverseActive = false;
        speedMagnitude = 0;
        damageFactor = 1;
        // Any race type other than 0 starts at 330 degrees, and type 0 at 90.
        if(this.track.raceType != 0)
            heading = GameCore.toFixed(330);
        else
            heading = GameCore.toFixed(90);
        cosHeading = GameCore.cos(heading);
        sinHeading = GameCore.sin(heading);
        // Only the front is given by the board, so the rear is placed one body length behind it.
        rearX = frontX - GameCore.mulFixed(bodyWidth, cosHeading);
        rearY = frontY - GameCore.mulFixed(bodyWidth, sinHeading);
        int locks[] = GameCore.ownedItems;
        rearBoost = 1;
        frontBoost = 1;
        if(this.slot == 0)
        {
            partLevels = new int[8];
            for(int part = 0; part < 8; part++)
                partLevels[part] = 0;

            repairTimer = new AudioManager();
            // Each owned item adds capacity, drag, brake force or damage multipliers, or starts
            // the repair timer.
            for(int i = 0; i < locks.length; i++)
                if(locks[i] == 1)
                    switch(i)
                    {
                    case 0:
                        addCapacity(1, 100);
                        break;

                    case 1:
                        addCapacity(0, 25);
                        break;

                    case 2:
                        addCapacity(7, 25);
                        break;

                    case 3:
                    case 4:
                        frontBoost = 1280;
                        break;

                    case 5:
                    case 6:
                        rearBoost = 1280;
                        break;

                    case 7:
                    case 8:
                        addDrag(30);
                        break;

                    case 9:
                        addCapacity(5, 100);
                        break;

                    case 11:
                        // Adds 25 percent of the base brake value: (25 << 10) / 102400 is 0.25 in
                        // ten-bit form.
                        brakeForce += GameCore.mulFixed(brakeLimits[this.carType], GameCore.divFixed(25 << 10, 102400));
                        break;

                    case 12:
                        addCapacity(0, 300);
                        addDrag(50);
                        break;

                    case 13:
                        repairTimer.resume();
                        break;
                    }

            // Outside game mode 0, saved levels become exact quarters of capacity. For example,
            // with capacity 71680 and a saved level of 2, the part gets 2 * 17920 = 35840, which
            // getPartLevel reads back as 2.
            int savedLevels[] = GameCore.partDamage;
            if(this.track.gameMode != 0)
            {
                for(int part = 0; part < 8; part++)
                    partLevels[part] = savedLevels[part] * (partCapacities[part] / 4);

            }
        } else
        {
            partLevels = new int[1];
            partLevels[0] = 0;
        }
        // wreckPendingReset lets the first destroyed update start sprite 10 once, and
        // trailsCleared matches the stopped sprites.
        wreckPendingReset = true;
        flipSide = true;
        trailsCleared = true;
        destroyed = false;
        damagedPart = -1;
        nearbyIndex = -1;
        for(int i = 0; i < animatedParts.length; i++)
            sprites[animatedParts[i]].stop();

        for(int effect = 0; effect < 4; effect++)
        {
            pendingEffects[effect] = false;
            effectTimers[effect] = 0;
        }

        iconTimer = 0;
        showingIcon = false;
        // Each trail records wheel points in update and draws them in drawTrails.
        leftTrail = new AudioManager(false, false, false, false, false, false, false);
        rightTrail = new AudioManager(false, false, false, false, false, false, false);
    }

    /**
     * Turns a stored contact at the front or rear into changes of spin, slide and forward speed.
     * Unless the car is no longer racing, it then adds damage to a part or to the shared pool and
     * may destroy the car.
     */
    private void applyTireForce(boolean front, int forceX, int forceY, int impact)
    {
        // The force is split into a component along the heading and one across it, and lengthwise
        // records which component is larger.
        forwardDot = GameCore.mulFixed(forceX, cosHeading) + GameCore.mulFixed(forceY, sinHeading);
        sideDot = GameCore.mulFixed(forceX, sinHeading) - GameCore.mulFixed(forceY, cosHeading);
        boolean lengthwise = GameCore.absValue(forwardDot) > GameCore.absValue(sideDot);
        // Each component is raised to at least 20480 in size, keeping its sign, so even light
        // touches move the car.
        if(GameCore.absValue(forwardDot) < 20480)
            forwardDot = GameCore.sign(forwardDot) * 20480;
        if(GameCore.absValue(sideDot) < 20480)
            sideDot = GameCore.sign(sideDot) * 20480;
        // A sideways force turns the car one way at the front and the opposite way at the rear.
        yawSpeed += front ? -GameCore.mulFixed(sideDot, yawRates[carType]) : GameCore.mulFixed(sideDot, yawRates[carType]);
        lateralSpeed -= GameCore.mulFixed(sideDot, turnDamping[carType]);
        forwardSpeed += GameCore.mulFixed(forwardDot, lateralGrips[carType]);
        // Slot 0 always takes damage. Other slots take none while anyContact is still true from a
        // wall contact in the last update.
        if((slot == 0 || (slot != 0 && !anyContact)) && !track.roundOver)
        {
            // 204800 is 200 << 10, so damage is impact * damageRate / 200. For example, an impact
            // of 40960 with damageRate 5 gives 40 * 5 / 200 = 1, that is 1024.
            int damage = GameCore.divFixed(GameCore.mulFixed(GameCore.absValue(impact), damageRate << 10), 204800);
            // Upgrade multipliers apply only when the last overlapped car was slot 0. Sideways
            // hits use frontBoost with item 3 at the front or item 4 at the rear; lengthwise hits
            // use rearBoost with item 5 at the front or item 6 at the rear.
            if(nearbyIndex == 0)
                if(!lengthwise)
                {
                    if(front)
                    {
                        if(GameCore.ownedItems[3] == 1)
                            damage = GameCore.mulFixed(damage, frontBoost);
                    } else
                    if(GameCore.ownedItems[4] == 1)
                        damage = GameCore.mulFixed(damage, frontBoost);
                } else
                if(!front)
                {
                    if(GameCore.ownedItems[6] == 1)
                        damage = GameCore.mulFixed(damage, rearBoost);
                } else
                if(GameCore.ownedItems[5] == 1)
                    damage = GameCore.mulFixed(damage, rearBoost);
            damage *= damageFactor;
            if(isActive() && !GameCore.isTrial())
            {
                if(slot == 0)
                {
                    int part;
                    // Front hits go to part 0 and rear hits to part 7.
                    if(!front)
                        part = 7;
                    else
                        part = 0;
                    // A fully damaged part passes the damage on to a random other part.
                    if(partLevels[part] >= partCapacities[part])
                        if(lengthwise)
                            part = (RandomUtil.nextNonNegative() % ((partCount >> 1) - 1) + 1) + (front ? 0 : (partCount >> 1) - 1);
                        else
                            part = RandomUtil.nextNonNegative() % (partCount - 2) + 1;
                    // When the damage level changes, a level of 2 on parts 1, 4 or 5 starts sprite
                    // 12 and a level of 3 starts sprite 13.
                    int oldLevel = getPartLevel(part);
                    partLevels[part] += damage;
                    if(oldLevel != getPartLevel(part))
                    {
                        damagedPart = part;
                        if(damagedPart == 1 || damagedPart == 4 || damagedPart == 5)
                            if(getPartLevel(damagedPart) != 2)
                            {
                                if(getPartLevel(damagedPart) == 3)
                                    sprites[13].startAnimation(false);
                            } else
                            {
                                sprites[12].startAnimation(false);
                            }
                    }
                    // A part never holds more than its capacity. The car is destroyed when any of
                    // parts 1, 4 or 5 reaches level 4.
                    partLevels[part] = GameCore.minValue(partLevels[part], partCapacities[part]);
                    if(getPartLevel(1) == 4 || getPartLevel(4) == 4 || getPartLevel(5) == 4)
                        markDestroyed();
                } else
                {
                    // Other slots are destroyed only when the pool goes strictly over capacity;
                    // the level is then pinned at capacity.
                    partLevels[0] += damage;
                    if(partLevels[0] > partCapacities[0])
                    {
                        partLevels[0] = partCapacities[0];
                        markDestroyed();
                    }
                }
            }
        }
        if(false && nearbyIndex == 0)
            markDestroyed();
    }

    /**
     * Starts the hit sprite that matches the slide strength and the force direction, and for hard
     * car hits involving slot 0 may show a message.
     */
    private void updateSkidMarks(boolean front, int forceX, int forceY)
    {
        // Effect 1 plays sprite 13 and suppresses the hit sprites below.
        if(isEffectActive(1))
        {
            sprites[13].startAnimation(false);
            sliding = false;
            lightSliding = false;
        }
        if(sliding)
        {
            int frame = pickSpriteFrame(forceX, forceY);
            // anyContact, as left by the last update, selects between two sprite variants at each
            // end; it is true after a wall contact.
            if(!front)
                sprites[!anyContact ? 7 : 5].startAnimationTransformed(false, frame);
            else
                sprites[anyContact ? 1 : 3].startAnimationTransformed(false, frame);
            // A message needs no wall contact, slot 0 on one side of the hit, and this car still
            // racing.
            if(!anyContact && (slot == 0 || nearbyIndex == 0) && isActive())
            {
                Car car = track.actors[nearbyIndex];
                int ownSlot = slot;
                // No message is shown if the hit car is out, has a damage factor of 0, or is
                // already showing a message aimed at this slot.
                boolean canTaunt = car.isActive() && car.damageFactor != 0 && (!car.showingMessage || car.messageTarget != ownSlot);
                if(canTaunt && dominantContact)
                {
                    messageTarget = nearbyIndex;
                    messageTimer = 0;
                    if(slot == 0)
                    {
                        // An already visible message keeps its text but gets its timer reset.
                        if(!showingMessage)
                            messageText = GameCore.getString(pitMessageKeys[RandomUtil.nextNonNegative() % pitMessageKeys.length]);
                    } else
                    if(!showingMessage)
                        messageText = GameCore.getString(crashMessageKeys[RandomUtil.nextNonNegative() % crashMessageKeys.length]);
                    showingMessage = true;
                }
            }
        } else
        if(lightSliding)
        {
            // A light slide uses the other four hit sprites.
            int frame = pickSpriteFrame(forceX, forceY);
            if(front)
                sprites[anyContact ? 0 : 2].startAnimationTransformed(false, frame);
            else
                sprites[!anyContact ? 6 : 4].startAnimationTransformed(false, frame);
        }
    }

    /**
     * Destruction is one-way and runs once; it also locks the car into braking.
     */
    public final void markDestroyed()
    {
        if(!destroyed)
        {
            wreckPendingReset = true;
            destroyed = true;
            startBraking();
        }
    }

    /**
     * The centre is the midpoint of the front and rear ends, in ten-bit world units.
     */
    public final int getCenterX()
    {
        return (frontX + rearX) >> 1;
    }

    public final int getCenterY()
    {
        return (frontY + rearY) >> 1;
    }

    public final int getScreenY()
    {
        // Subtraction binds tighter than the shift, so the view offset is removed before
        // converting to pixels.
        return ((frontY + rearY) >> 1) - track.getViewY() >> 10;
    }

    public final int getScreenX()
    {
        return ((frontX + rearX) >> 1) - track.getViewX() >> 10;
    }

    /**
     * Does nothing for a car that has finished, is destroyed, or is in a round that is over.
     * Otherwise it restarts the effect's timer and shows its icon text.
     */
    public final void activateEffect(int effect)
    {
        if(isActive())
        {
            pendingEffects[effect] = true;
            effectTimers[effect] = 0;
            showingIcon = true;
            iconTimer = 0;
            iconIndex = effect;
        }
    }

    public final boolean isEffectActive(int effect)
    {
        return pendingEffects[effect];
    }

    /**
     * Half extent of this body projected on an axis: the absolute projection of the half length
     * plus the absolute projection of the half width.
     */
    private int dotWithCorners(int axisX, int axisY)
    {
        return GameCore.absValue(GameCore.mulFixed(cornerOffsetX, axisX) + GameCore.mulFixed(cornerOffsetY, axisY)) + GameCore.absValue(GameCore.mulFixed(cornerSideX, axisX) + GameCore.mulFixed(cornerSideY, axisY));
    }

    /**
     * The low byte selects brake (1), reverse (2), drive (3) or handbrake (4), and bits 8 to 15
     * select steering. For example, 0x0201 brakes and sets steerInput to 1; any other value leaves
     * that part of the state unchanged.
     */
    public final void setControls(int controls)
    {
        int steerBits = 0xff00 & controls;
        switch(0xff & controls)
        {
        case 1:
            brakeActive = true;
            reverseActive = false;
            handbrakeOn = false;
            break;

        case 2:
            brakeActive = false;
            reverseActive = true;
            break;

        case 3:
            brakeActive = false;
            reverseActive = false;
            break;

        case 4:
            brakeActive = false;
            reverseActive = false;
            handbrakeOn = true;
            break;
        }
        switch(steerBits)
        {
        case 256:
            steerInput = -1;
            break;

        case 512:
            steerInput = 1;
            break;

        case 1024:
            steerInput = 0;
            break;
        }
    }

    /**
     * Used by markDestroyed; it sets both brakeActive and reverseActive, and update handles
     * brakeActive first.
     */
    public final void startBraking()
    {
        brakeActive = true;
        handbrakeOn = false;
        reverseActive = true;
    }

    /**
     * Turns on the speed cap of brakeForce and releases the brake; reverseActive is left as it is.
     */
    public final void startBoost()
    {
        brakeActive = false;
        handbrakeOn = true;
    }

    /**
     * The speeds are kept, so the car keeps its velocity after being put back.
     */
    private void restorePosition()
    {
        rearX = savedRearX;
        rearY = savedRearY;
        frontX = savedFrontX;
        frontY = savedFrontY;
        heading = savedHeading;
    }

    /**
     * Adds a percentage of the car type's base value: amount << 10 divided by 102400 is amount /
     * 100 in ten-bit form.
     */
    private void addDrag(int amount)
    {
        dragCoeff += GameCore.mulFixed(dampingRates[carType], GameCore.divFixed(amount << 10, 102400));
    }

    /**
     * Adds a percentage of playerCapacity. For example, 25 adds a quarter of 71680, which is
     * 17920.
     */
    private void addCapacity(int part, int amount)
    {
        partCapacities[part] += GameCore.mulFixed(playerCapacity << 10, GameCore.divFixed(amount << 10, 102400));
    }

    /**
     * Allows a margin of 30 pixels beyond each screen edge.
     */
    public final boolean isOffScreen()
    {
        return getScreenX() < -30 || getScreenX() > GameCore.getScreenWidth() + 30 || getScreenY() < -30 || getScreenY() > GameCore.getScreenHeight() + 30;
    }

    /**
     * A car stops counting as active once it finishes, is destroyed, or the round ends.
     */
    private boolean isActive()
    {
        return !track.hasFinishedRace(slot) && !destroyed && !track.roundOver;
    }

    // Returns the most damaged part, choosing randomly among ties.
    private int pickRepairPart()
    {
        int ties = 1;
        int bestLevel = getPartLevel(0);
        int bestPart = 0;
        for(int part = 1; part < partCount; part++)
        {
            int level = getPartLevel(part);
            if(level <= bestLevel)
            {
                if(level == bestLevel)
                {
                    ties++;
                    // The k-th tie replaces the current choice with chance 1/k, so each tied part
                    // is equally likely. For example, with three tied parts each ends up with a
                    // one-third chance.
                    if(RandomUtil.nextNonNegative() % ties == 0)
                        bestPart = part;
                }
                continue;
            }
            bestLevel = level;
            bestPart = part;
            ties = 1;
        }

        return bestPart;
    }

    /**
     * Slot 0 drops the part one level and sets it to exactly that many quarters of capacity, so
     * level 3 becomes half capacity. Other slots remove 1/32 of capacity; both stop at zero.
     */
    private void repairPart(int part)
    {
        if(slot == 0)
        {
            int level = getPartLevel(part) - 1;
            if(level < 0)
                level = 0;
            partLevels[part] = GameCore.mulFixed(level << 10, partCapacities[part] / 4);
            return;
        }
        partLevels[0] -= partCapacities[0] >> 5;
        if(partLevels[0] < 0)
            partLevels[0] = 0;
    }

    /**
     * Maps damage to 0..4 by comparing four times the level with multiples of capacity. For
     * example, with capacity 102400 and a level of 60000, 240000 is at least 204800 but below
     * 307200, giving 2. Other slots always read their single pool.
     */
    public final int getPartLevel(int part)
    {
        int capacity;
        int scaled;
        if(slot != 0)
        {
            capacity = partCapacities[0];
            scaled = partLevels[0] * 4;
        } else
        {
            capacity = partCapacities[part];
            scaled = partLevels[part] * 4;
        }
        if(scaled >= capacity)
            if(scaled >= 2 * capacity)
                if(scaled >= 3 * capacity)
                    if(scaled < 4 * capacity)
                        return 3;
                    else
                        return 4;
                else
                    return 2;
            else
                return 1;
        else
            return 0;
    }

    /**
     * Polls key bits 1, 2, 4 and 8 outside trial mode. Pressing both keys of a pair cancels them,
     * and brakeActive is left as it is.
     */
    public final void readInput()
    {
        if(!GameCore.isTrial())
        {
            boolean key1 = AudioManager.mainScreen.isKeyActive(1L);
            boolean key2 = AudioManager.mainScreen.isKeyActive(2);
            boolean key4 = AudioManager.mainScreen.isKeyActive(4);
            boolean key8 = AudioManager.mainScreen.isKeyActive(8);
            reverseActive = key2 && !key1;
            handbrakeOn = key1 && !key2;
            steerInput = key4 == key8 ? 0 : key4 ? -1 : 1;
        }
    }

    /**
     * Draws a triangle on the screen edge pointing toward the car from the screen centre.
     */
    public final void drawDirectionArrow(AudioManager screen)
    {
        int screenWidth = GameCore.getScreenWidth();
        int screenHeight = GameCore.getScreenHeight();
        int halfWidth = screenWidth >> 1;
        int dispX = getScreenX() - halfWidth;
        int halfHeight = screenHeight >> 1;
        int dispY = getScreenY() - halfHeight;
        int absDispX = dispX >= 0 ? dispX : -dispX;
        int absDispY = dispY >= 0 ? dispY : -dispY;
        int arrowHalfSize = 6;
        screen.fillMode = 1;
        if(!destroyed)
        {
            if(!track.hasFinishedRace(slot))
            {
                // The arrow shrinks and darkens the farther the car is off screen.
                int brightness = 255;
                // Each whole step of distance beyond the edge shrinks the half size by 1, down to
                // 2, and cuts brightness by a quarter: 255, then 192, then 144.
                int maxDist = screenHeight * halfWidth;
                int curDist = absDispX * halfHeight + absDispY * halfWidth;
                while(true)
                {
                    curDist -= maxDist;
                    if(curDist <= 0)
                        break;
                    if(arrowHalfSize != 2)
                        arrowHalfSize--;
                    brightness -= brightness >> 2;
                }
                // Multiplying by 65792 copies brightness into the second and third bytes, and the
                // low byte is set to 128.
                screen.currentIndex = brightness * 65792 + 128;
            } else
            {
                screen.currentIndex = 12583167;
            }
        } else
        {
            screen.currentIndex = 0;
        }
        // Compares the offset's slope with the screen's aspect to choose between a left or right
        // edge and a top or bottom edge.
        boolean isHorizontal = (absDispX * screenHeight) > (screenWidth * absDispY);
        int hudLeftEdge = AudioManager.sceneWidth(277);
        int hudRightEdge = AudioManager.sceneHeight(277);
        if(isHorizontal)
        {
            // Projects the direction onto the side edge; the HUD sizes move the tip inward where
            // it would overlap the HUD.
            int arrowY = dispY * halfWidth / absDispX + halfHeight;
            int arrowTipX = arrowY <= screenHeight - hudRightEdge ? 0 : hudLeftEdge;
            int arrowBaseX = dispX < 0 ? arrowTipX + arrowHalfSize : screenWidth - 1 - arrowHalfSize;
            if(dispX >= 0)
                arrowTipX = screenWidth - 1;
            screen.drawTriangleBox(arrowBaseX, arrowY - arrowHalfSize, arrowBaseX, arrowY + arrowHalfSize, arrowTipX, arrowY);
            return;
        }
        // Projects the direction onto the top or bottom edge, raising the bottom arrow above the
        // HUD when it is left of hudLeftEdge.
        int arrowX = dispX * halfHeight / absDispY + halfWidth;
        int notchOffset = arrowX < hudLeftEdge ? hudRightEdge : 0;
        int arrowBaseY = dispY < 0 ? arrowHalfSize : screenHeight - notchOffset - arrowHalfSize;
        int arrowTipY = dispY >= 0 ? screenHeight - notchOffset : 0;
        screen.drawTriangleBox(arrowX - arrowHalfSize, arrowBaseY, arrowX + arrowHalfSize, arrowBaseY, arrowX, arrowTipY);
    }

    /**
     * Picks one of eight hit-sprite frames from the force angle in 45-degree pairs and from which
     * side of it the heading lies; 184320 is 180 << 10.
     */
    private int pickSpriteFrame(int forceX, int forceY)
    {
        int angle = GameCore.atan2(forceY, forceX);
        switch((angle >> 10) / 45)
        {
        case 1:
        case 2:
            return heading - 184320 < angle ? 4 : 0;

        case 3:
        case 4:
            return heading <= angle ? 1 : 5;

        case 5:
        case 6:
            return heading < angle - 184320 ? 6 : 2;
        }
        return heading - 184320 < angle ? 7 : 3;
    }
}
