package unnamed;

public final class Ship
{
    public static final String[] prizeLabels =
    {
        "", "", ""
    };

    public static final int[][] lookupTables = {
            unpackInts(6, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6"),
            unpackInts(0, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6"),
            unpackInts(12, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6")};

    public static final int[] itemPrices = unpackInts(43, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6");

    private static final int[] messageIds = unpackInts(66, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6");

    private static final int[] frameIds = unpackInts(37, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6");

    private static final int[] animatedSprites = unpackInts(17, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6");

    private static final int[] warningPhrases = unpackInts(71, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6");

    private static final int[] alertPhrases = unpackInts(58, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6");

    private final int slotCount;

    public final int width;

    public final int height;

    private static long lastAlarmTime;

    private static int[] thresholds;

    public static int[][] tileShapes;
    public static int[] maxSteerAngles;
    public static int[] dragTable;
    public static int[] brakeRates;
    public static int[] hitForwardRates;
    public static int[] widths;
    public static int[] finalPointsByPlace;
    public static int[] minTurnTable;
    public static int[] angularDecays;
    public static int[] boostSpeeds;
    public static int[] opponentCapacities;
    public static int[] pointsByPlace;
    public static int[] reverseSpeeds;
    public static int[] dampingTable;
    public static int[] topSpeeds;
    public static int[] maxTurnTable;
    public static int carTypeCount;
    public static int[] hitLateralRates;
    public static int maxAngularVel;
    public static int[] lateralDecays;
    public static int playerCapacity;
    public static int[] hitAngularRates;
    public static int maxLateralVel;
    public static int[] accelerations;
    public static int racerCount;
    public static int damageScale;
    public static int[] steerSpeeds;
    public static int[] heights;

    private int steerAngle;
    private int prevHeading;
    private int reverseSpeed;
    private int dragCoef;
    private int boostSpeed;
    private int acceleration;
    private int damageMult;
    private int endHitFactor;
    private int sideHitFactor;
    private int frontHitX;
    private int frontHitY;
    private int rearHitX;
    private int rearHitY;
    private int rearImpact;
    private int frontImpact;
    private int forwardProj;
    private int sideProj;
    private int flashTimer;
    private int lastPickup;
    private int halfWidthX;
    private int halfWidthY;
    private int halfHeightX;
    private int halfHeightY;
    private Stage stage;
    private Sprite leftTrail;
    private TutorialStage repairTimer;
    private String popupText;
    private Sprite[] sprites;
    private boolean[] triggered;
    private Sprite rightTrail;
    private int[] capacities;
    private int[] triggerTimers;
    private int[] cornerVX = new int[4];
    private int[] cornerVY = new int[4];
    private int[] cornerImpact = new int[4];
    private int[] cornerX = new int[4];
    private int[] cornerY = new int[4];
    private boolean hasFrontHit;
    private boolean hasRearHit;
    private boolean flashing;
    private boolean reversing;
    private boolean braking;
    private boolean boosting;
    private boolean popupActive;
    private boolean explosionPending;
    private boolean swapSprites;
    private int index;
    private boolean boostEffectOff;
    private int typeIndex;
    private int turnDir;
    private int popupTarget;
    private int popupAge;

    public int[] slotDamage;
    public int frontX;
    public boolean exploded;
    public int[][] axes = new int[4][3];
    public int frontY;
    public boolean cornerOneHit;
    public int rearX;
    public boolean cornerZeroHit;
    public int rearY;
    public boolean cornerThreeHit;
    public int prevFrontX;
    public boolean cornerTwoHit;
    public int prevFrontY;
    public boolean hitWall;
    public int prevRearX;
    public boolean cornerOneNow;
    public int prevRearY;
    public boolean cornerZeroNow;
    public int forwardVel;
    public boolean cornerThreeNow;
    public int lateralVel;
    public boolean cornerTwoNow;
    public boolean hitCar;
    public int heading;
    public int angularVel;
    public boolean hitCarFront;
    public int cosH;
    public boolean hardHit;
    public int sinH;
    public boolean lightHit;
    public boolean threatening;
    public int topSpeed;
    public int lastDamagedSlot;
    public int partnerIndex;
    public int worldVelX;
    public int worldVelY;
    public int speedSq;
    public int blinkTimer;
    public int blinkState;

    private void restorePrevious()
    {
        rearX = prevRearX;
        rearY = prevRearY;
        frontX = prevFrontX;
        frontY = prevFrontY;
        heading = prevHeading;
    }

    // Reads a run of chars whose length is the char at the given offset.
    public static int[] unpackInts(int offset, String data)
    {
        char length = data.charAt(offset);
        int[] values = new int[length];
        offset++;
        for (int j = 0; j < length; j++)
        {
            values[j] = data.charAt(offset++);
        }
        return values;
    }

    public final void renderTrails(Sprite gfx)
    {
        leftTrail.drawTrails(gfx, stage.getViewX(), stage.getViewY());
        rightTrail.drawTrails(gfx, stage.getViewX(), stage.getViewY());
    }

    private int cornerDistance(int axisX, int axisY)
    {
        return GameCore.absValue(GameCore.mulFixed(halfWidthX, axisX) + GameCore.mulFixed(halfWidthY, axisY)) + GameCore.absValue(GameCore.mulFixed(halfHeightX, axisX) + GameCore.mulFixed(halfHeightY, axisY));
    }

    public final boolean isTriggered(int pickupType)
    {
        return triggered[pickupType];
    }

    public final int getCenterX()
    {
        return frontX + rearX >> 1;
    }

    public final int getCenterY()
    {
        return frontY + rearY >> 1;
    }

    public final int getScreenY()
    {
        return (frontY + rearY >> 1) - stage.getViewY() >> 10;
    }

    public final int getScreenX()
    {
        return (frontX + rearX >> 1) - stage.getViewX() >> 10;
    }

    public final void startBoost()
    {
        braking = false;
        boosting = true;
    }

    public final void stopBoost()
    {
        boosting = false;
    }

    public final void startBraking()
    {
        braking = true;
        boosting = false;
        reversing = true;
    }

    public static void initTables()
    {
        playerCapacity = 70;
        opponentCapacities = new int[] {200, 210, 240, 250, 270, 280, 300};
        carTypeCount = 5;
        racerCount = 8;
        if(!GameCore.isTrial())
        {
            maxAngularVel = 102400;
            maxLateralVel = 102400;
            heights = new int[] {20480, 20480, 20480, 20480, 20480, 20480, 20480, 20480};
            widths = new int[] {36864, 36864, 36864, 36864, 36864, 36864, 36864, 36864};
            topSpeeds = new int[] {174080, 174080, 174080, 184320, 184320, 184320, 189440, 189440};
            accelerations = new int[] {153600, 148480, 153600, 158720, 158720, 163840, 163840, 163840};
            steerSpeeds = new int[] {194560, 194560, 194560, 194560, 194560, 194560, 194560, 194560};
            hitAngularRates = new int[] {5120, 5120, 5120, 5120, 5120, 5120, 5120, 5120};
            hitLateralRates = new int[] {620, 620, 634, 620, 634, 634, 620, 634};
            hitForwardRates = new int[] {1536, 1536, 1536, 1536, 1536, 1536, 1536, 1536};
            angularDecays = new int[] {409600, 409600, 409600, 409600, 409600, 409600, 409600, 409600};
            reverseSpeeds = new int[] {122880, 122880, 122880, 122880, 122880, 122880, 122880, 122880};
            lateralDecays = new int[] {112640, 112640, 112640, 112640, 112640, 112640, 112640, 112640};
            dragTable = new int[] {286720, 286720, 286720, 286720, 286720, 286720, 286720, 286720};
            dampingTable = new int[] {51, 51, 51, 51, 51, 51, 51, 51};
            brakeRates = new int[] {512000, 512000, 512000, 512000, 256000, 256000, 256000, 256000};
            maxSteerAngles = new int[] {30720, 30720, 30720, 30720, 30720, 30720, 30720, 30720};
            minTurnTable = new int[] {307, 307, 307, 307, 307, 307, 307, 307};
            maxTurnTable = new int[] {870, 870, 870, 870, 870, 870, 870, 870};
            boostSpeeds = new int[] {225280, 215040, 225280, 235520, 230400, 240640, 245760, 250880};
        }
        pointsByPlace = new int[] {5, 4, 3, 2, 1, 0, 0, 0, 0, 0};
        finalPointsByPlace = new int[] {20, 15, 11, 8, 6, 5, 4, 3, 0, 0};
        tileShapes = new int[][] {
            {0, 0, 0},
            {-1, -1, -1},
            {276480, 0, -1024, 512, 0},
            {0, 1024, 0, 1024, 512},
            {92160, 0, 1024, 512, 1024},
            {184320, -1024, 0, 0, 512},
            {73728, GameCore.cos(73728), GameCore.sin(73728), 512, 850},
            {73728, GameCore.cos(73728), GameCore.sin(73728), 512, 510},
            {73728, GameCore.cos(73728), GameCore.sin(73728), 512, 170},
            {110592, GameCore.cos(110592), GameCore.sin(110592), 512, 170},
            {110592, GameCore.cos(110592), GameCore.sin(110592), 512, 510},
            {110592, GameCore.cos(110592), GameCore.sin(110592), 512, 850},
            {294912, GameCore.cos(294912), GameCore.sin(294912), 512, 170},
            {294912, GameCore.cos(294912), GameCore.sin(294912), 512, 510},
            {294912, GameCore.cos(294912), GameCore.sin(294912), 512, 850},
            {258048, GameCore.cos(258048), GameCore.sin(258048), 512, 850},
            {258048, GameCore.cos(258048), GameCore.sin(258048), 512, 510},
            {258048, GameCore.cos(258048), GameCore.sin(258048), 512, 170},
            {65536, GameCore.cos(65536), GameCore.sin(65536), 512, 768},
            {65536, GameCore.cos(65536), GameCore.sin(65536), 512, 256},
            {118784, GameCore.cos(118784), GameCore.sin(118784), 512, 256},
            {118784, GameCore.cos(118784), GameCore.sin(118784), 512, 768},
            {304128, GameCore.cos(304128), GameCore.sin(304128), 512, 256},
            {304128, GameCore.cos(304128), GameCore.sin(304128), 512, 768},
            {249856, GameCore.cos(249856), GameCore.sin(249856), 512, 768},
            {249856, GameCore.cos(249856), GameCore.sin(249856), 512, 256},
            {46080, GameCore.cos(46080), GameCore.sin(46080), 512, 512},
            {138240, GameCore.cos(138240), GameCore.sin(138240), 512, 512},
            {230400, GameCore.cos(230400), GameCore.sin(230400), 512, 512},
            {322560, GameCore.cos(322560), GameCore.sin(322560), 512, 512}
        };
        damageScale = 5;
    }

    public final boolean isOffscreen()
    {
        if(getScreenX() < -30 || getScreenX() > GameCore.getScreenWidth() + 30 || getScreenY() < -30 || getScreenY() > GameCore.getScreenHeight() + 30)
            return true;
        else
            return false;
    }

    public final int getSlotLevel(int slot)
    {
        int capacity;
        int scaledLevel;
        if(index != 0)
        {
            capacity = capacities[0];
            scaledLevel = slotDamage[0] * 4;
        } else
        {
            capacity = capacities[slot];
            scaledLevel = slotDamage[slot] * 4;
        }
        if(scaledLevel >= capacity)
            if(scaledLevel >= 2 * capacity)
            {
                if(scaledLevel >= 3 * capacity)
                {
                    if(scaledLevel >= 4 * capacity)
                        return 4;
                    else
                        return 3;
                } else
                {
                    return 2;
                }
            } else
            {
                return 1;
            }
        return 0;
    }

    // Picks one of eight sprite directions for a hit, relative to the heading.
    private int hitDirection(int hitX, int hitY)
    {
        int angle = GameCore.atan2(hitY, hitX);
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
            return heading >= angle - 184320 ? 2 : 6;

        default:
            return heading - 184320 >= angle ? 3 : 7;
        }
    }

    public final void applyInput(int flags)
    {
        int dir = 0xff00 & flags;
        switch(0xff & flags)
        {
        case 1:
            braking = true;
            reversing = false;
            boosting = false;
            break;

        case 2:
            braking = false;
            reversing = true;
            break;

        case 3:
            braking = false;
            reversing = false;
            break;

        case 4:
            braking = false;
            reversing = false;
            boosting = true;
            break;

        default:
            break;
        }
        switch(dir)
        {
        case 256:
            turnDir = -1;
            break;

        case 512:
            turnDir = 1;
            break;

        case 1024:
            turnDir = 0;
            break;

        default:
            break;
        }
    }

    public Ship(int type, int unitIndex, Stage battle, int capacity)
    {
        sprites = new Sprite[] {
            new Sprite(0),
            new Sprite(0),
            new Sprite(0),
            new Sprite(0),
            new Sprite(0),
            new Sprite(0),
            new Sprite(0),
            new Sprite(0),
            new Sprite(3),
            new Sprite(4),
            new Sprite(5),
            new Sprite(9),
            new Sprite(10),
            new Sprite(11),
            new Sprite(13, 1),
            new Sprite(12, 1),
            new Sprite(13, 0),
            new Sprite(12, 0),
            new Sprite(18)
        };
        thresholds = new int[] {GameCore.parseFixed("0.1951"), GameCore.parseFixed("0.5556"), GameCore.parseFixed("0.8315"), GameCore.parseFixed("0.9808"), GameCore.parseFixed("1.0"), GameCore.parseFixed("1.0")};

        stage = battle;
        typeIndex = type;
        index = unitIndex;
        triggered = new boolean[4];
        triggerTimers = new int[4];
        width = widths[typeIndex];
        height = heights[typeIndex];
        if(index == 0)
        {
            slotCount = 8;
            capacities = new int[8];
            for(int k = 0; k < 8; k++)
                capacities[k] = capacity << 10;

        } else
        {
            slotCount = 8;
            capacities = new int[1];
            capacities[0] = capacity << 10;
        }
        reverseSpeed = reverseSpeeds[typeIndex];
        topSpeed = topSpeeds[typeIndex];
        boostSpeed = boostSpeeds[typeIndex];
        acceleration = accelerations[typeIndex];
        dragCoef = dragTable[typeIndex];

        int rowOffset = index / stage.subStage.mode * 10240;
        frontX = rowOffset + stage.subStage.spawnX[index % stage.subStage.mode];
        frontY = rowOffset + stage.subStage.unitTarget[index % stage.subStage.mode];

        forwardVel = 0;
        lateralVel = 0;
        angularVel = 0;
        steerAngle = 0;
        turnDir = 0;
        braking = false;
        reversing = false;
        speedSq = 0;
        damageMult = 1;

        if(stage.rows == 0)
            heading = GameCore.toFixed(90);
        else
            heading = GameCore.toFixed(330);

        cosH = GameCore.cos(heading);
        sinH = GameCore.sin(heading);
        rearX = frontX - GameCore.mulFixed(width, cosH);
        rearY = frontY - GameCore.mulFixed(width, sinH);

        int[] ownedItems = GameCore.ownedItems;
        endHitFactor = 1;
        sideHitFactor = 1;
        if(index == 0)
        {
            int i = 0;
            slotDamage = new int[8];
            for(; i < 8; i++)
                slotDamage[i] = 0;

            repairTimer = new TutorialStage();
            for(i = 0; i < ownedItems.length; i++)
            {
                if(ownedItems[i] != 1)
                    continue;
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
                    sideHitFactor = 1280;
                    break;

                case 5:
                case 6:
                    endHitFactor = 1280;
                    break;

                case 7:
                case 8:
                    addDamping(30);
                    break;

                case 9:
                    addCapacity(5, 100);
                    break;

                case 11:
                    boostSpeed += GameCore.mulFixed(boostSpeeds[typeIndex], GameCore.divFixed(25 << 10, 102400));
                    break;

                case 12:
                    addCapacity(0, 300);
                    addDamping(50);
                    break;

                case 13:
                    repairTimer.startTimer();
                    break;

                default:
                    break;
                }
            }

            int[] savedLevels = GameCore.partDamage;
            if(battle.heightPx != 0)
            {
                for(int k = 0; k < 8; k++)
                    slotDamage[k] = savedLevels[k] * (capacities[k] / 4);
            }
        } else
        {
            slotDamage = new int[1];
            slotDamage[0] = 0;
        }

        explosionPending = true;
        swapSprites = true;
        boostEffectOff = true;

        exploded = false;
        lastDamagedSlot = -1;
        partnerIndex = -1;

        int k = 0;
        for(; k < animatedSprites.length; k++)
            sprites[animatedSprites[k]].stop();

        for(k = 0; k < 4; k++)
        {
            triggered[k] = false;
            triggerTimers[k] = 0;
        }

        flashTimer = 0;
        flashing = false;

        leftTrail = new Sprite();
        rightTrail = new Sprite();
    }

    private int pickWorstSlot()
    {
        int worstSlot = 0;
        int worstLevel = getSlotLevel(0);
        int count = 1;
        for(int i = 1; i < slotCount; i++)
        {
            int level = getSlotLevel(i);
            if(level <= worstLevel)
            {
                if(level == worstLevel)
                {
                    count++;
                    if(RandomUtil.nextNonNegative() % count == 0)
                        worstSlot = i;
                }
            } else
            {
                count = 1;
                worstSlot = i;
                worstLevel = level;
            }
        }
        return worstSlot;
    }

    private void applyCollision(boolean front, int hitX, int hitY, int impact)
    {
        forwardProj = GameCore.mulFixed(hitX, cosH) + GameCore.mulFixed(hitY, sinH);
        sideProj = GameCore.mulFixed(hitX, sinH) - GameCore.mulFixed(hitY, cosH);
        int direction = GameCore.absValue(forwardProj) <= GameCore.absValue(sideProj) ? 0 : 1;
        if(GameCore.absValue(forwardProj) < 20480)
            forwardProj = GameCore.sign(forwardProj) * 20480;
        if(GameCore.absValue(sideProj) < 20480)
            sideProj = GameCore.sign(sideProj) * 20480;
        angularVel += front ? -GameCore.mulFixed(sideProj, hitAngularRates[typeIndex]) : GameCore.mulFixed(sideProj, hitAngularRates[typeIndex]);
        lateralVel -= GameCore.mulFixed(sideProj, hitLateralRates[typeIndex]);
        forwardVel += GameCore.mulFixed(forwardProj, hitForwardRates[typeIndex]);
        if((index == 0 || index != 0 && !hitWall) && !stage.roundOver)
        {
            int damage = GameCore.divFixed(GameCore.mulFixed(GameCore.absValue(impact), damageScale << 10), 204800);
            if(partnerIndex == 0)
            {
                if(direction == 0)
                {
                    if(front)
                    {
                        if(GameCore.ownedItems[3] == 1)
                            damage = GameCore.mulFixed(damage, sideHitFactor);
                    } else
                    if(GameCore.ownedItems[4] == 1)
                        damage = GameCore.mulFixed(damage, sideHitFactor);
                } else
                if(!front)
                {
                    if(GameCore.ownedItems[6] == 1)
                        damage = GameCore.mulFixed(damage, endHitFactor);
                } else
                if(GameCore.ownedItems[5] == 1)
                    damage = GameCore.mulFixed(damage, endHitFactor);
            }
            damage *= damageMult;
            if(canAct() && !GameCore.isTrial())
            {
                if(index == 0)
                {
                    int slot;
                    if(!front)
                        slot = 7;
                    else
                        slot = 0;
                    if(slotDamage[slot] >= capacities[slot])
                        if(direction != 0)
                        {
                            slot = (RandomUtil.nextNonNegative() % ((slotCount >> 1) - 1)) + 1;
                            slot += front ? 0 : (slotCount >> 1) - 1;
                        } else
                        {
                            slot = (RandomUtil.nextNonNegative() % (slotCount - 2)) + 1;
                        }
                    int oldLevel = getSlotLevel(slot);
                    slotDamage[slot] += damage;
                    if(oldLevel != getSlotLevel(slot))
                    {
                        lastDamagedSlot = slot;
                        if(lastDamagedSlot == 1 || lastDamagedSlot == 4 || lastDamagedSlot == 5)
                            if(getSlotLevel(lastDamagedSlot) == 2)
                            {
                                sprites[12].start(false);
                            } else
                            if(getSlotLevel(lastDamagedSlot) == 3)
                            {
                                sprites[13].start(false);
                            }
                    }
                    slotDamage[slot] = GameCore.minValue(slotDamage[slot], capacities[slot]);
                    if(getSlotLevel(1) == 4 || getSlotLevel(4) == 4 || getSlotLevel(5) == 4)
                        explode();
                } else
                {
                    slotDamage[0] += damage;
                    if(slotDamage[0] > capacities[0])
                    {
                        slotDamage[0] = capacities[0];
                        explode();
                    }
                }
            }
        }
        if(0 != 0 && partnerIndex == 0)
            explode();
    }

    private void updateSpriteEffects(boolean front, int hitX, int hitY)
    {
        if(isTriggered(1))
        {
            sprites[13].start(false);
            hardHit = false;
            lightHit = false;
        }
        if(hardHit)
        {
            int dir = hitDirection(hitX, hitY);
            if(front)
                sprites[hitWall ? 1 : 3].start(false, dir);
            else
                sprites[hitWall ? 5 : 7].start(false, dir);
            if(!hitWall && (index == 0 || partnerIndex == 0) && canAct())
            {
                Ship other = stage.units[partnerIndex];
                int myIndex = index;
                boolean canTaunt = other.canAct() && other.damageMult != 0 && (!other.popupActive || other.popupTarget != myIndex);
                if(canTaunt && threatening)
                {
                    popupTarget = partnerIndex;
                    popupAge = 0;
                    if(index != 0)
                    {
                        if(!popupActive)
                            popupText = GameCore.getString(alertPhrases[RandomUtil.nextNonNegative() % alertPhrases.length]);
                    } else
                    if(!popupActive)
                        popupText = GameCore.getString(warningPhrases[RandomUtil.nextNonNegative() % warningPhrases.length]);
                    popupActive = true;
                }
            }
        } else
        if(lightHit)
        {
            int dir = hitDirection(hitX, hitY);
            if(!front)
                sprites[hitWall ? 4 : 6].start(false, dir);
            else
                sprites[hitWall ? 0 : 2].start(false, dir);
        }
    }

    private boolean canAct()
    {
        if(!stage.isUnitDone(index) && !exploded && !stage.roundOver)
            return true;
        else
            return false;
    }

    public final void explode()
    {
        if(!exploded)
        {
            explosionPending = true;
            exploded = true;
            startBraking();
        }
    }

    public final void trigger(int pickupType)
    {
        if(canAct())
        {
            triggered[pickupType] = true;
            triggerTimers[pickupType] = 0;
            flashing = true;
            flashTimer = 0;
            lastPickup = pickupType;
        }
    }

    private void addDamping(int percent)
    {
        dragCoef += GameCore.mulFixed(dragTable[typeIndex], GameCore.divFixed(percent << 10, 102400));
    }

    private void addCapacity(int slot, int percent)
    {
        capacities[slot] += GameCore.mulFixed(playerCapacity << 10, GameCore.divFixed(percent << 10, 102400));
    }

    public final void readInput()
    {
        if(!GameCore.isTrial())
        {
            boolean upHeld = GameCore.instance.isHeld(1L);
            boolean downHeld = GameCore.instance.isHeld(2);
            boolean leftHeld = GameCore.instance.isHeld(4);
            boolean rightHeld = GameCore.instance.isHeld(8);
            reversing = downHeld && !upHeld;
            boosting = upHeld && !downHeld;
            if(leftHeld != rightHeld)
                turnDir = !leftHeld ? 1 : -1;
            else
                turnDir = 0;
        }
    }

    private void decayLevel(int slot)
    {
        if(index == 0)
        {
            int level = getSlotLevel(slot) - 1;
            if(level < 0)
                level = 0;
            slotDamage[slot] = GameCore.mulFixed(level << 10, capacities[slot] / 4);
            return;
        }
        slotDamage[0] -= capacities[0] >> 5;
        if(slotDamage[0] < 0)
            slotDamage[0] = 0;
    }

    public final void drawOverlay(Sprite gfx)
    {
        int x = getScreenX();
        int y = getScreenY();
        int offsetX = halfWidthX >> 10;
        int offsetY = halfWidthY >> 10;

        sprites[10].drawAnimation(gfx, x + offsetX, y + offsetY);
        sprites[11].drawAnimation(gfx, x, y);
        sprites[12].drawAnimation(gfx, x + offsetX, y + offsetY);
        sprites[13].drawAnimation(gfx, x + offsetX, y + offsetY);
        sprites[18].drawAnimation(gfx, x + offsetX, y + offsetY);

        if(popupActive)
        {
            gfx.setFont(1);
            gfx.drawString(popupText, x, y, 17);
        }
        if(index != 0)
        {
            int barWidth;
            int color;
            if(index == 0)
            {
                int damageSum = GameCore.maxValue(getSlotLevel(1), GameCore.maxValue(getSlotLevel(4), getSlotLevel(5))) + GameCore.maxValue(getSlotLevel(6), GameCore.maxValue(getSlotLevel(3), getSlotLevel(2))) + GameCore.maxValue(getSlotLevel(0), getSlotLevel(7));
                if(!exploded)
                    barWidth = (damageSum * 24) / 12;
                else
                    barWidth = 24;
                if(damageSum >= 3)
                    if(damageSum >= 6)
                        if(damageSum >= 9)
                        {
                            if(damageSum >= 12)
                                color = 0;
                            else
                                color = 0xf70400;
                        }
                        else
                        {
                            color = 0xff7a00;
                        }
                    else
                    {
                        color = 0xffce00;
                    }
                else
                {
                    color = 0x29c200;
                }
            }
            else
            {
                if(!exploded)
                    barWidth = ((slotDamage[0] >> 10) * 24) / (capacities[0] >> 10);
                else
                    barWidth = 24;
                switch(getSlotLevel(0))
                {
                case 0:
                    color = 0x29c200;
                    break;

                case 1:
                    color = 0xffce00;
                    break;

                case 2:
                    color = 0xff7a00;
                    break;

                case 3:
                    color = 0xf70400;
                    break;

                default:
                    color = 0;
                    break;
                }
            }
            gfx.posX = 1;
            gfx.color = color;
            gfx.drawBox(getScreenX() - 12, getScreenY() - 20, 24, 2);
            gfx.color = 0;
            gfx.drawBox(getScreenX() - 12, getScreenY() - 20, barWidth, 2);
            gfx.posX = 2;
            gfx.value = 0;
            gfx.drawBox(getScreenX() - 12 - 1, getScreenY() - 20 - 1, 26, 4);

            if(this.isTriggered(1) && this.isTriggered(3)){
                gfx.value = 0xff7800;
                gfx.drawBox(getScreenX() - 12 - 2, getScreenY() - 20 - 2, 28, 6);

                gfx.value = 0x00dea7;
                gfx.drawBox(getScreenX() - 12 - 3, getScreenY() - 20 - 3, 30, 8);
            } else if(this.isTriggered(3)) {
                if(!this.isTriggered(1)) {
                    gfx.value = 0x00dea7;
                    gfx.drawBox(getScreenX() - 12 - 2, getScreenY() - 20 - 2, 28, 6);
                } else {
                    gfx.value = 0xff7800;
                    gfx.drawBox(getScreenX() - 12 - 2, getScreenY() - 20 - 2, 28, 6);
                }
            } else if(this.isTriggered(1)) {
                gfx.value = 0xff7800;
                gfx.drawBox(getScreenX() - 12 - 2, getScreenY() - 20 - 2, 28, 6);
            }
        }
        if(flashing)
        {
            gfx.setFont(1);
            gfx.drawString(GameCore.getString(messageIds[lastPickup]), getScreenX(), getScreenY() - 10, 3);
        }
    }

    public final void drawBody(Sprite gfx)
    {
        int frame = 0;
        int x = getScreenX();
        int y = getScreenY();
        int offsetX = halfWidthX >> 10;
        int offsetY = halfWidthY >> 10;
        sprites[0].drawAnimation(gfx, x + offsetX, y + offsetY);
        sprites[1].drawAnimation(gfx, x + offsetX, y + offsetY);
        sprites[2].drawAnimation(gfx, x + offsetX, y + offsetY);
        sprites[3].drawAnimation(gfx, x + offsetX, y + offsetY);
        sprites[4].drawAnimation(gfx, x - offsetX, y - offsetY);
        sprites[5].drawAnimation(gfx, x - offsetX, y - offsetY);
        sprites[6].drawAnimation(gfx, x - offsetX, y - offsetY);
        sprites[7].drawAnimation(gfx, x - offsetX, y - offsetY);

        sprites[8].drawAnimation(gfx, x - offsetX, y - offsetY);
        sprites[9].drawAnimation(gfx, x - offsetX, y - offsetY);

        sprites[14].drawAnimation(gfx, x - offsetX, y - offsetY);
        sprites[15].drawAnimation(gfx, x - offsetX, y - offsetY);

        sprites[16].drawAnimation(gfx, x - offsetX, y - offsetY);
        sprites[17].drawAnimation(gfx, x - offsetX, y - offsetY);

        // Choose the hull frame for the current heading.
        for(int i = 0; i < 6; i++)
            if(GameCore.absValue(cosH) > thresholds[i]){
                continue;
            } else{
                int baseFrame;
                if(cosH < 0){
                    baseFrame = 16 - i;
                }else{
                    baseFrame = i;
                }

                int sign = 1;

                if(cosH < 0)
                {
                    sign = -1;
                }
                if(sinH < 0)
                {
                    frame = (baseFrame + (sign * (4 - i) * 2)) % 16;
                } else
                {
                    frame = baseFrame % 16;
                }

                break;
            }

        if(!exploded)
        {
            blinkTimer++;
            if(blinkTimer > (RandomUtil.nextInt() % 6))
            {
                blinkState = blinkState > 0 ? 0 : 1;
                blinkTimer = 0;
            }
        }
        gfx.cursor = 0;
        gfx.drawObject(frameIds[typeIndex] + frame, getScreenX(), getScreenY() - blinkState, 3);
        gfx.cursor = -1;
    }

    public final void drawIndicator(Sprite gfx)
    {
        int screenWidth = GameCore.getScreenWidth();
        int halfWidth = screenWidth >> 1;
        int screenHeight = GameCore.getScreenHeight();
        int halfHeight = screenHeight >> 1;
        int dx = getScreenX() - halfWidth;
        int dy = getScreenY() - halfHeight;
        int absDx = dx >= 0 ? dx : -dx;
        int absDy = dy >= 0 ? dy : -dy;
        gfx.posX = 1;

        int size = 6;

        if(!exploded)
        {
            if(this.stage.isUnitDone(index))
            {
                gfx.color = 0xc000ff;
            } else
            {
                int brightness = 255;
                int reach = (absDx * halfHeight) + (absDy * halfWidth);
                int screenStep = (screenHeight * halfWidth);

                // Every further screen step shrinks the arrow and dims it.
                while(true){
                    reach = reach - screenStep;
                    if(reach <= 0){
                        break;
                    }

                    if(size != 2)
                    {
                        size--;
                    }

                    brightness -= brightness >> 2;
                }

                gfx.color = brightness * 257 * 256 + 128;
            }
        } else
        {
            gfx.color = 0;
        }

        int edge = 0;
        if (absDx * screenHeight <= screenWidth * absDy)
        {
            edge = 0;
        } else
        {
            edge = 1;
        }

        int onSideEdge = edge;

        int iconWidth = Sprite.objectWidth(277);
        int iconHeight = Sprite.objectHeight(277);
        if(onSideEdge != 0)
        {
            int yPos = (dy * halfWidth) / absDx + halfHeight;
            int leftInset;
            if(yPos <= screenHeight - iconHeight)
            {
                leftInset = 0;
            } else
            {
                leftInset = iconWidth;
            }
            int x1;
            if(dx >= 0)
            {
                x1 = screenWidth - 1 - size;
            } else
            {
                x1 = leftInset + size;
            }
            int x2;
            if(dx >= 0)
            {
                x2 = screenWidth - 1;
            } else
            {
                x2 = leftInset;
            }
            gfx.drawTriangle(x1, yPos - size, x1, yPos + size, x2, yPos);
        } else
        {
            int xPos = (dx * halfHeight) / absDy + halfWidth;
            int bottomInset;
            if(xPos >= iconWidth)
            {
                bottomInset = 0;
            } else
            {
                bottomInset = iconHeight;
            }
            int y1;
            if(dy >= 0)
            {
                y1 = screenHeight - bottomInset - size;
            } else
            {
                y1 = size;
            }
            int y2;
            if(dy >= 0)
            {
                y2 = screenHeight - bottomInset;
            } else
            {
                y2 = 0;
            }
            gfx.drawTriangle(xPos - size, y1, xPos + size, y1, xPos, y2);
        }
    }

    public final void update(int frameDelta)
    {
        prevRearX = rearX;
        prevRearY = rearY;
        prevFrontX = frontX;
        prevFrontY = frontY;
        prevHeading = heading;
        if(hasFrontHit)
        {
            applyCollision(true, frontHitX, frontHitY, frontImpact);
            updateSpriteEffects(true, frontHitX, frontHitY);
            hasFrontHit = false;
            cornerZeroHit = false;
            cornerOneHit = false;
            frontHitX = -1;
            frontHitY = -1;
            frontImpact = -1;
            damageMult = 1;
            hardHit = false;
            lightHit = false;
        }
        if(hasRearHit)
        {
            applyCollision(false, rearHitX, rearHitY, rearImpact);
            updateSpriteEffects(false, rearHitX, rearHitY);
            hasRearHit = false;
            cornerTwoHit = false;
            cornerThreeHit = false;
            rearHitX = -1;
            rearHitY = -1;
            rearImpact = -1;
            damageMult = 1;
            hardHit = false;
            lightHit = false;
        }
        if(angularVel > maxAngularVel)
            angularVel = maxAngularVel;
        if(angularVel < -maxAngularVel)
            angularVel = -maxAngularVel;
        if(lateralVel > maxLateralVel)
            lateralVel = maxLateralVel;
        if(lateralVel < -maxLateralVel)
            lateralVel = -maxLateralVel;
        boolean wasInContact = cornerOneNow || cornerZeroNow || cornerThreeNow || cornerTwoNow;
        hitWall = false;
        cornerOneNow = false;
        cornerZeroNow = false;
        cornerThreeNow = false;
        cornerTwoNow = false;
        hitCar = false;
        hitCarFront = false;
        for(int i = 0; i < triggered.length; i++)
            if(triggered[i])
            {
                if(triggerTimers[i] < 10000)
                {
                    switch(i)
                    {
                    case 0:
                        if(index == 0)
                        {
                            decayLevel(pickWorstSlot());
                        } else
                        {
                            decayLevel(0);
                        }
                        triggered[i] = false;
                        break;

                    case 1:
                        if(!triggered[3])
                            damageMult = 2;
                        break;

                    case 3:
                        damageMult = 0;
                        break;

                    default:
                        break;
                    }
                    triggerTimers[i] += frameDelta;
                } else
                {
                    triggerTimers[i] = 0;
                    triggered[i] = false;
                }
            }

        if(flashing)
        {
            flashTimer += frameDelta;
            flashing = flashTimer < 3000;
        }

        int dt = GameCore.divFixed(frameDelta << 10, 0xfa000);
        int maxReverse = reverseSpeed;

        int nextSteerAngle;
        if(turnDir != 0)
            nextSteerAngle = steerAngle + turnDir * GameCore.mulFixed(steerSpeeds[typeIndex], dt);
        else
            nextSteerAngle = 0;
        steerAngle = nextSteerAngle;
        int maxSteer = maxSteerAngles[typeIndex];

        steerAngle = GameCore.minValue(steerAngle, maxSteer);
        steerAngle = GameCore.maxValue(steerAngle, -maxSteer);
        int maxSpeed = boosting ? boostSpeed : topSpeed;

        if(!GameCore.isTrial())
            if(isTriggered(2))
                maxSpeed = boostSpeed;
        int speedRatio = GameCore.divFixed(forwardVel, maxSpeed);
        int steerRatio = GameCore.divFixed(steerAngle, maxSteer);
        if(braking || exploded)
        {
            int brakeRate = brakeRates[typeIndex];
            if(index != 0 || !this.stage.warning)
                brakeRate >>= 2;
            int forwardSign = GameCore.sign(forwardVel);
            forwardVel -= forwardSign * GameCore.mulFixed(brakeRate, dt);
            forwardVel = forwardSign <= 0 ? GameCore.minValue(forwardVel, 0) : GameCore.maxValue(forwardVel, 0);
        } else
        if(!wasInContact)
            if(reversing)
            {
                int rate = forwardVel >= 0 ? brakeRates[typeIndex] : acceleration;
                int accel = GameCore.mulFixed(rate, -GameCore.divFixed(maxReverse + forwardVel, maxReverse));
                forwardVel += GameCore.mulFixed(accel, dt);
            } else
            {
                int accel = GameCore.mulFixed(acceleration, 1024 - speedRatio);
                forwardVel += GameCore.mulFixed(accel, dt);
            }
        int yawRate = 0;
        if(steerAngle != 0)
        {
            int turnRadius = minTurnTable[typeIndex] + GameCore.divFixed(GameCore.mulFixed(GameCore.absValue(speedRatio), maxTurnTable[typeIndex] - minTurnTable[typeIndex]), GameCore.absValue(steerRatio));
            yawRate = GameCore.sign(steerAngle) * GameCore.divFixed(GameCore.absValue(forwardVel), turnRadius);
        }
        int turnAmount = GameCore.mulFixed(speedRatio, steerRatio);
        int drift = GameCore.mulFixed(GameCore.mulFixed(dragCoef, turnAmount), dt);
        if(forwardVel < 0)
            drift >>= 1;
        lateralVel -= drift;
        int lateralSign = GameCore.sign(lateralVel);
        lateralVel -= lateralSign * GameCore.mulFixed(lateralDecays[typeIndex], dt);
        lateralVel = lateralSign <= 0 ? GameCore.minValue(lateralVel, 0) : GameCore.maxValue(lateralVel, 0);
        int lateralDrag = GameCore.mulFixed(GameCore.absValue(lateralVel), dampingTable[typeIndex]);
        forwardVel -= GameCore.mulFixed(lateralDrag, dt);
        forwardVel = GameCore.minValue(forwardVel, maxSpeed);
        forwardVel = GameCore.maxValue(forwardVel, -maxReverse);
        heading += GameCore.mulFixed(yawRate, dt);
        cosH = GameCore.cos(heading);
        sinH = GameCore.sin(heading);
        rearX += GameCore.mulFixed(GameCore.mulFixed(forwardVel, cosH), dt);
        rearX -= GameCore.mulFixed(GameCore.mulFixed(lateralVel, sinH), dt);
        rearY += GameCore.mulFixed(GameCore.mulFixed(forwardVel, sinH), dt);
        rearY += GameCore.mulFixed(GameCore.mulFixed(lateralVel, cosH), dt);
        frontX = rearX + GameCore.mulFixed(width, cosH);
        frontY = rearY + GameCore.mulFixed(width, sinH);
        if(angularVel != 0)
        {
            heading += GameCore.mulFixed(angularVel, dt);
            cosH = GameCore.cos(heading);
            sinH = GameCore.sin(heading);
            int angularSign = GameCore.sign(angularVel);
            angularVel -= angularSign * GameCore.mulFixed(angularDecays[typeIndex], dt);
            angularVel = angularSign <= 0 ? GameCore.minValue(angularVel, 0) : GameCore.maxValue(angularVel, 0);
            frontX = getCenterX() + GameCore.mulFixed(width >> 1, cosH);
            frontY = getCenterY() + GameCore.mulFixed(width >> 1, sinH);
            rearX = getCenterX() - GameCore.mulFixed(width >> 1, cosH);
            rearY = getCenterY() - GameCore.mulFixed(width >> 1, sinH);
        }
        heading %= 0x5a000;
        if(heading < 0)
            heading += 0x5a000;
        halfWidthX = GameCore.mulFixed(width >> 1, cosH);
        halfWidthY = GameCore.mulFixed(width >> 1, sinH);
        halfHeightX = GameCore.mulFixed(height >> 1, -sinH);
        halfHeightY = GameCore.mulFixed(height >> 1, cosH);
        worldVelX = GameCore.mulFixed(forwardVel, cosH) - GameCore.mulFixed(lateralVel, sinH);
        worldVelY = GameCore.mulFixed(forwardVel, sinH) + GameCore.mulFixed(lateralVel, cosH);
        speedSq = GameCore.mulFixed(worldVelX, worldVelX) + GameCore.mulFixed(worldVelY, worldVelY);
        int speed;
        if(speedSq != 0)
            speed = GameCore.sqrtFixed(speedSq);
        else
            speed = 0;
        speedSq = speed;
        cornerX[0] = halfWidthX + halfHeightX;
        cornerY[0] = halfWidthY + halfHeightY;
        cornerX[1] = halfWidthX - halfHeightX;
        cornerY[1] = halfWidthY - halfHeightY;
        cornerX[2] = -cornerX[1];
        cornerY[2] = -cornerY[1];
        cornerX[3] = -cornerX[0];
        cornerY[3] = -cornerY[0];
        for(int corner = 0; corner < 4; corner++)
            if(stage.subStage.checkWallHit(getCenterX() + cornerX[corner], getCenterY() + cornerY[corner]))
            {
                int normalX = GameCore.cos(this.stage.subStage.terrainCost);
                int normalY = GameCore.sin(this.stage.subStage.terrainCost);
                cornerImpact[corner] = GameCore.absValue(GameCore.mulFixed(worldVelX, normalX) + GameCore.mulFixed(worldVelY, normalY));
                cornerVX[corner] = GameCore.mulFixed(cornerImpact[corner], normalX);
                cornerVY[corner] = GameCore.mulFixed(cornerImpact[corner], normalY);
                switch(corner)
                {
                case 0:
                    cornerZeroHit = true;
                    break;

                case 1:
                    cornerOneHit = true;
                    break;

                case 2:
                    cornerTwoHit = true;
                    break;

                case 3:
                    cornerThreeHit = true;
                    break;
                }
            } else
            {
                cornerVX[corner] = 0;
                cornerVY[corner] = 0;
                cornerImpact[corner] = 0;
            }

        if(cornerZeroHit || cornerOneHit)
        {
            frontHitX = cornerVX[0] + cornerVX[1];
            if(cornerVX[0] * cornerVX[1] != 0)
                frontHitX >>= 1;
            frontHitY = cornerVY[0] + cornerVY[1];
            if(cornerVY[0] * cornerVY[1] != 0)
                frontHitY >>= 1;
            frontImpact = cornerImpact[0] + cornerImpact[1];
            if(cornerImpact[0] * cornerImpact[1] != 0)
                frontImpact >>= 1;
            hasFrontHit = true;
        }
        if(cornerTwoHit || cornerThreeHit)
        {
            rearHitX = cornerVX[2] + cornerVX[3];
            if(cornerVX[2] * cornerVX[3] != 0)
                rearHitX >>= 1;
            rearHitY = cornerVY[2] + cornerVY[3];
            if(cornerVY[2] * cornerVY[3] != 0)
                rearHitY >>= 1;
            rearImpact = cornerImpact[2] + cornerImpact[3];
            if(cornerImpact[2] * cornerImpact[3] != 0)
                rearImpact >>= 1;
            hasRearHit = true;
        }
        if(GameCore.mulFixed(speedSq, 1024) > topSpeeds[typeIndex])
            hardHit = true;
        else
        if(GameCore.mulFixed(speedSq, 1536) > topSpeeds[typeIndex])
            lightHit = true;
        boolean colliding;
        cornerOneNow = cornerOneHit;
        cornerZeroNow = cornerZeroHit;
        cornerThreeNow = cornerThreeHit;
        cornerTwoNow = cornerTwoHit;
        colliding = hasFrontHit || hasRearHit;
        hitWall = colliding;
        if(!colliding)
        {
            // Separating-axis test against every other unit.
            int offset = 1;
            do
            {
                if(offset >= stage.unitCount)
                    break;
                colliding = false;
                int otherIndex = (index + offset) % stage.unitCount;
                Ship other = stage.units[otherIndex];
                axes[0][0] = other.cosH;
                axes[1][0] = -other.sinH;
                axes[2][0] = cosH;
                axes[3][0] = -sinH;
                axes[0][1] = other.sinH;
                axes[1][1] = other.cosH;
                axes[2][1] = sinH;
                axes[3][1] = cosH;
                axes[0][2] = other.width >> 1;
                axes[1][2] = other.height >> 1;
                axes[2][2] = width >> 1;
                axes[3][2] = height >> 1;
                int axis = 0;
                do
                {
                    if(axis >= 4)
                        break;
                    int projected = axis >= 2 ? other.cornerDistance(axes[axis][0], axes[axis][1]) : cornerDistance(axes[axis][0], axes[axis][1]);
                    int reach = projected + axes[axis][2];
                    int dx = getCenterX() - other.getCenterX();
                    int dy = getCenterY() - other.getCenterY();
                    int separation = GameCore.absValue(GameCore.mulFixed(dx, axes[axis][0]) + GameCore.mulFixed(dy, axes[axis][1]));
                    if(reach - separation < 0)
                        break;
                    axis++;
                } while(true);
                if(axis == 4)
                {
                    colliding = true;
                    partnerIndex = otherIndex;
                    other.partnerIndex = index;
                }
                if(colliding)
                {
                    restorePrevious();
                    Ship partner = stage.units[partnerIndex];
                    int mySpeed = GameCore.absValue(forwardVel);
                    int partnerSpeed = GameCore.absValue(partner.forwardVel);
                    int dx = getCenterX() - partner.getCenterX();
                    int dy = getCenterY() - partner.getCenterY();
                    int distSq = GameCore.mulFixed(dx, dx) + GameCore.mulFixed(dy, dy);
                    int speedSum = mySpeed + partnerSpeed;
                    int root;
                    if(distSq != 0)
                        root = GameCore.sqrtFixed(distSq);
                    else
                        root = 0;
                    int dist = root;
                    int normalX = dist != 0 ? GameCore.divFixed(dx, dist) : 0;
                    int normalY = dist != 0 ? GameCore.divFixed(dy, dist) : 0;
                    int impact = GameCore.mulFixed(worldVelX - partner.worldVelX, normalX) + GameCore.mulFixed(worldVelY - partner.worldVelY, normalY);
                    impact = GameCore.absValue(impact);
                    int impulseX = -GameCore.mulFixed(impact, normalX);
                    int impulseY = -GameCore.mulFixed(impact, normalY);
                    int along = -(dx * cosH + dy * sinH);

                    if(along <= 0)
                    {
                        rearHitX = -impulseX;
                        rearHitY = -impulseY;
                        rearImpact = -impact;
                        hasRearHit = true;
                        if(speedSum > 0 && !partner.exploded)
                            GameCore.divFixed(GameCore.absValue(partner.forwardVel), speedSum);
                    } else
                    {
                        frontHitX = -impulseX;
                        frontHitY = -impulseY;
                        frontImpact = -impact;
                        hasFrontHit = true;
                        if(speedSum > 0 && !partner.exploded)
                            GameCore.divFixed(GameCore.absValue(partner.forwardVel), speedSum);
                    }
                    hitCar = true;
                    hitCarFront = hasFrontHit;
                    threatening = mySpeed * 8 > partnerSpeed * 10;

                    along = dx * partner.cosH + dy * partner.sinH;

                    if(along > 0)
                    {
                        partner.frontHitX = impulseX;
                        partner.frontHitY = impulseY;
                        partner.frontImpact = impact;
                        partner.hasFrontHit = true;
                        if(speedSum > 0 && !exploded)
                            GameCore.divFixed(GameCore.absValue(forwardVel), speedSum);
                    } else
                    {
                        partner.rearHitX = impulseX;
                        partner.rearHitY = impulseY;
                        partner.rearImpact = impact;
                        partner.hasRearHit = true;
                        if(speedSum > 0 && !exploded)
                            GameCore.divFixed(GameCore.absValue(forwardVel), speedSum);
                    }
                    partner.hitCar = true;
                    partner.hitCarFront = partner.hasFrontHit;
                    partner.threatening = partnerSpeed * 8 > mySpeed * 10;
                    if(speedSq > GameCore.mulFixed(partner.speedSq, 1536))
                        hardHit = true;
                    else
                    if(speedSq > GameCore.mulFixed(partner.speedSq, 1024))
                        lightHit = true;
                    if(partner.speedSq > GameCore.mulFixed(speedSq, 1536))
                        partner.hardHit = true;
                    else
                    if(partner.speedSq > GameCore.mulFixed(speedSq, 1024))
                        partner.lightHit = true;
                    if(!partner.isTriggered(3) && isTriggered(1))
                        partner.damageMult = 2;
                    if(!isTriggered(3) && partner.isTriggered(1))
                        damageMult = 2;
                    break;
                }
                offset++;
            } while(true);
        }
        else{
            restorePrevious();
        }
        leftTrail.addTrailPoint(rearX + GameCore.mulFixed(5120, -cosH - sinH), this.rearY + GameCore.mulFixed(5120, -sinH + cosH), lateralVel != 0);
        rightTrail.addTrailPoint(rearX + GameCore.mulFixed(5120, -cosH + sinH), this.rearY + GameCore.mulFixed(5120, -sinH - cosH), lateralVel != 0);
        if(repairTimer != null && repairTimer.getElapsedMillis() > 20000 && !this.stage.roundOver)
        {
            decayLevel(pickWorstSlot());
            repairTimer.setElapsedTime(0L);
        }
        for(int m = 0; m < animatedSprites.length; m++)
            sprites[animatedSprites[m]].updateAnimation(frameDelta);

        if(popupActive)
            popupActive = (popupAge += frameDelta) < 1000;
        if(exploded)
        {
            if(explosionPending)
            {
                sprites[10].start(false);
                explosionPending = false;
            }
            sprites[11].start(true);
            sprites[18].start(true);
        }
        if(GameCore.absValue(lateralVel) > maxLateralVel >> 1)
        {
            if(GameCore.currentTime() > lastAlarmTime + 1200 && GameCore.absValue(lateralVel) > maxLateralVel * 5 / 6)
            {
                lastAlarmTime = GameCore.currentTime();
            }
            int frame;
            switch((heading >> 10) / 23)
            {
            case 1:
            case 2:
                swapSprites = true;
                frame = lateralVel >= 0 ? 1 : 2;
                break;

            case 3:
            case 4:
                swapSprites = false;
                frame = lateralVel >= 0 ? 1 : 2;
                break;

            case 5:
            case 6:
                swapSprites = true;
                frame = lateralVel < 0 ? 3 : 2;
                break;

            case 7:
            case 8:
                swapSprites = false;
                frame = lateralVel >= 0 ? 2 : 3;
                break;

            case 9:
            case 10:
                swapSprites = true;
                frame = lateralVel >= 0 ? 3 : 0;
                break;

            case 11:
            case 12:
                swapSprites = false;
                frame = lateralVel < 0 ? 0 : 3;
                break;

            case 13:
            case 14:
                swapSprites = true;
                frame = lateralVel < 0 ? 1 : 0;
                break;

            default:
                swapSprites = false;
                frame = lateralVel < 0 ? 1 : 0;
                break;
            }
            if(swapSprites)
            {
                sprites[8].stop();
                sprites[9].start(false, frame);
            } else
            {
                sprites[9].stop();
                sprites[8].start(false, frame);
            }
        }
        if(boosting || isTriggered(2))
        {
            int frame;
            switch((heading >> 10) / 23)
            {
            case 1:
            case 2:
                swapSprites = false;
                frame = 1;
                break;

            case 3:
            case 4:
                swapSprites = true;
                frame = 2;
                break;

            case 5:
            case 6:
                swapSprites = false;
                frame = 2;
                break;

            case 7:
            case 8:
                swapSprites = true;
                frame = 3;
                break;

            case 9:
            case 10:
                swapSprites = false;
                frame = 3;
                break;

            case 11:
            case 12:
                swapSprites = true;
                frame = 0;
                break;

            case 13:
            case 14:
                swapSprites = false;
                frame = 0;
                break;

            default:
                swapSprites = true;
                frame = 1;
                break;
            }
            if(!boostEffectOff)
            {
                if(!sprites[17].active && !sprites[16].active)
                    if(!swapSprites)
                    {
                        sprites[14].stop();
                        sprites[15].start(true, frame);
                    } else
                    {
                        sprites[15].stop();
                        sprites[14].start(true, frame);
                    }
            } else
            {
                if(swapSprites)
                {
                    sprites[17].stop();
                    sprites[16].start(false, frame);
                } else
                {
                    sprites[16].stop();
                    sprites[17].start(false, frame);
                }
                boostEffectOff = false;
            }
        } else
        if(!boostEffectOff)
        {
            sprites[17].stop();
            sprites[16].stop();
            sprites[15].stop();
            sprites[14].stop();
            boostEffectOff = true;
        }
    }
}
