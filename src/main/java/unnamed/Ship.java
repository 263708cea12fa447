package unnamed;

public final class Ship
{
    public static final String[] labels =
    {
        "", "", ""
    };

    public static final int[][] lookupTables = {
            unpackInts(6, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6"),
            unpackInts(0, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6"),
            unpackInts(12, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6")};

    public static final int[] baseTable = unpackInts(43, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6");

    private static final int[] messageIds = unpackInts(66, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6");

    private static final int[] frameIds = unpackInts(37, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6");

    private static final int[] slotIndices = unpackInts(17, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6");

    private static final int[] warningPhrases = unpackInts(71, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6");

    private static final int[] alertPhrases = unpackInts(58, "\u0005\u0009\u0002\u0004\u0006\u0008\u0005\u0000\u0001\u0003\u0005\u0007\u0004\n\u000b\u000c\r\u0013\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0005\u0000\u0010\u0020\u0030\u0040\u000e\u012c\u0258\u0190\u01f4\u01f4\u02bc\u0258\u0064\u0064\u012c\u00c8\u0258\u0578\u0af0\u0007\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u0004\u00bd\u00be\u00bf\u00c0\u0006\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6");

    private final int slotCount;

    public final int width;

    public final int height;

    private static long lastAlarmTime;

    private static int[] thresholds;

    public static int[][] gridTable;
    public static int[] torqueTable;
    public static int[] dragTable;
    public static int[] thrustTable;
    public static int[] accelRates;
    public static int[] sizes;
    public static int[] pointTable;
    public static int[] minTurnTable;
    public static int[] maxRange;
    public static int[] smokeTable;
    public static int[] tierValues;
    public static int[] hullTable;
    public static int[] turretRates;
    public static int[] dampingTable;
    public static int[] sightRanges;
    public static int[] maxTurnTable;
    public static int baseCount;
    public static int[] slowRates;
    public static int maxLinearSpeed;
    public static int[] rollRates;
    public static int capacityStep;
    public static int[] steerRates;
    public static int maxAngularSpeed;
    public static int[] coolRates;
    public static int reloadTicks;
    public static int damageScale;
    public static int[] brakeTable;
    public static int[] turnRates;

    private int spin;
    private int prevHeading;
    private int turnRate;
    private int dragCoef;
    private int thrustLimit;
    private int brakeLimit;
    private int damageMult;
    private int rightBoost;
    private int leftBoost;
    private int hitXA;
    private int hitYA;
    private int hitXB;
    private int hitYB;
    private int hitDistB;
    private int hitDistA;
    private int forwardProj;
    private int sideProj;
    private int flashTimer;
    private int alertedSlot;
    private int halfWidthX;
    private int halfWidthY;
    private int halfHeightX;
    private int halfHeightZ;
    private Stage stage;
    private Sprite leftTrail;
    private TutorialStage idleTimer;
    private String popupText;
    private Sprite[] sprites;
    private boolean[] triggered;
    private Sprite rightTrail;
    private int[] capacities;
    private int[] triggerTimers;
    private int[] cornerVX = new int[4];
    private int[] cornerVY = new int[4];
    private int[] cornerDist = new int[4];
    private int[] cornerX = new int[4];
    private int[] cornerY = new int[4];
    private boolean hasPairA;
    private boolean hasPairB;
    private boolean flashing;
    private boolean turnLeft;
    private boolean braking;
    private boolean turnRight;
    private boolean popupActive;
    private boolean explodeReset;
    private boolean swapSprites;
    private int index;
    private boolean resetFlag;
    private int typeIndex;
    private int turnDir;
    private int popupTarget;
    private int popupAge;

    public int[] levels;
    public int maxX;
    public boolean exploded;
    public int[][] tmpCorners = new int[4][3];
    public int maxY;
    public boolean cornerOneHit;
    public int minX;
    public boolean cornerZeroHit;
    public int minY;
    public boolean cornerThreeHit;
    public int prevMaxX;
    public boolean cornerTwoHit;
    public int prevMaxY;
    public boolean anyContact;
    public int prevMinX;
    public boolean cornerOneNow;
    public int prevMinY;
    public boolean cornerZeroNow;
    public int forwardVel;
    public boolean cornerThreeNow;
    public int lateralVel;
    public boolean cornerTwoNow;
    public boolean pairFound;
    public int heading;
    public int angularVel;
    public boolean pairActive;
    public int cosH;
    public boolean dangerNear;
    public int sinH;
    public boolean dangerFar;
    public boolean threatening;
    public int sightRange;
    public int lastAddedSlot;
    public int partnerIndex;
    public int worldVelX;
    public int worldVelY;
    public int speedSq;
    public int blinkTimer;
    public int blinkState;

    private void savePrevious()
    {
        minX = prevMinX;
        minY = prevMinY;
        maxX = prevMaxX;
        maxY = prevMaxY;
        heading = prevHeading;
    }

    // Reads a run of chars whose length is the char at the given offset.
    public static int[] unpackInts(int i, String s)
    {
        char length = s.charAt(i);
        int[] a = new int[length];
        i++;
        for (int j = 0; j < length; j++)
        {
            a[j] = s.charAt(i++);
        }
        return a;
    }

    public final void renderTrails(Sprite gfx)
    {
        leftTrail.drawTrails(gfx, stage.getViewX(), stage.getViewY());
        rightTrail.drawTrails(gfx, stage.getViewX(), stage.getViewY());
    }

    private int cornerDistance(int i, int j)
    {
        return GameCore.absValue(GameCore.mulFixed(halfWidthX, i) + GameCore.mulFixed(halfWidthY, j)) + GameCore.absValue(GameCore.mulFixed(halfHeightX, i) + GameCore.mulFixed(halfHeightZ, j));
    }

    public final boolean isTriggered(int i)
    {
        return triggered[i];
    }

    public final int getCenterX()
    {
        return maxX + minX >> 1;
    }

    public final int getCenterY()
    {
        return maxY + minY >> 1;
    }

    public final int getGridY()
    {
        return (maxY + minY >> 1) - stage.getViewY() >> 10;
    }

    public final int getGridX()
    {
        return (maxX + minX >> 1) - stage.getViewX() >> 10;
    }

    public final void startBoost()
    {
        braking = false;
        turnRight = true;
    }

    public final void stopBoost()
    {
        turnRight = false;
    }

    public final void startBraking()
    {
        braking = true;
        turnRight = false;
        turnLeft = true;
    }

    public static void initTables()
    {
        capacityStep = 70;
        tierValues = new int[] {200, 210, 240, 250, 270, 280, 300};
        baseCount = 5;
        reloadTicks = 8;
        if(!GameCore.isTrial())
        {
            maxLinearSpeed = 102400;
            maxAngularSpeed = 102400;
            turnRates = new int[] {20480, 20480, 20480, 20480, 20480, 20480, 20480, 20480};
            sizes = new int[] {36864, 36864, 36864, 36864, 36864, 36864, 36864, 36864};
            sightRanges = new int[] {174080, 174080, 174080, 184320, 184320, 184320, 189440, 189440};
            coolRates = new int[] {153600, 148480, 153600, 158720, 158720, 163840, 163840, 163840};
            brakeTable = new int[] {194560, 194560, 194560, 194560, 194560, 194560, 194560, 194560};
            steerRates = new int[] {5120, 5120, 5120, 5120, 5120, 5120, 5120, 5120};
            slowRates = new int[] {620, 620, 634, 620, 634, 634, 620, 634};
            accelRates = new int[] {1536, 1536, 1536, 1536, 1536, 1536, 1536, 1536};
            maxRange = new int[] {409600, 409600, 409600, 409600, 409600, 409600, 409600, 409600};
            turretRates = new int[] {122880, 122880, 122880, 122880, 122880, 122880, 122880, 122880};
            rollRates = new int[] {112640, 112640, 112640, 112640, 112640, 112640, 112640, 112640};
            dragTable = new int[] {286720, 286720, 286720, 286720, 286720, 286720, 286720, 286720};
            dampingTable = new int[] {51, 51, 51, 51, 51, 51, 51, 51};
            thrustTable = new int[] {512000, 512000, 512000, 512000, 256000, 256000, 256000, 256000};
            torqueTable = new int[] {30720, 30720, 30720, 30720, 30720, 30720, 30720, 30720};
            minTurnTable = new int[] {307, 307, 307, 307, 307, 307, 307, 307};
            maxTurnTable = new int[] {870, 870, 870, 870, 870, 870, 870, 870};
            smokeTable = new int[] {225280, 215040, 225280, 235520, 230400, 240640, 245760, 250880};
        }
        hullTable = new int[] {5, 4, 3, 2, 1, 0, 0, 0, 0, 0};
        pointTable = new int[] {20, 15, 11, 8, 6, 5, 4, 3, 0, 0};
        gridTable = new int[][] {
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
        if(getGridX() < -30 || getGridX() > GameCore.getScreenWidth() + 30 || getGridY() < -30 || getGridY() > GameCore.getScreenHeight() + 30)
            return true;
        else
            return false;
    }

    public final int getSlotLevel(int i)
    {
        int j;
        int k;
        if(index != 0)
        {
            j = capacities[0];
            k = levels[0] * 4;
        } else
        {
            j = capacities[i];
            k = levels[i] * 4;
        }
        if(k >= j)
            if(k >= 2 * j)
            {
                if(k >= 3 * j)
                {
                    if(k >= 4 * j)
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
    private int hitDirection(int i, int j)
    {
        int angle = GameCore.atan2(j, i);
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
            turnLeft = false;
            turnRight = false;
            break;

        case 2:
            braking = false;
            turnLeft = true;
            break;

        case 3:
            braking = false;
            turnLeft = false;
            break;

        case 4:
            braking = false;
            turnLeft = false;
            turnRight = true;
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

    public Ship(int i, int j, Stage battle, int num)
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
        typeIndex = i;
        index = j;
        triggered = new boolean[4];
        triggerTimers = new int[4];
        width = sizes[typeIndex];
        height = turnRates[typeIndex];
        if(index == 0)
        {
            slotCount = 8;
            capacities = new int[8];
            for(int k = 0; k < 8; k++)
                capacities[k] = num << 10;

        } else
        {
            slotCount = 8;
            capacities = new int[1];
            capacities[0] = num << 10;
        }
        turnRate = turretRates[typeIndex];
        sightRange = sightRanges[typeIndex];
        thrustLimit = smokeTable[typeIndex];
        brakeLimit = coolRates[typeIndex];
        dragCoef = dragTable[typeIndex];

        int yOff = index / stage.subStage.mode * 10240;
        maxX = yOff + stage.subStage.spawnX[index % stage.subStage.mode];
        maxY = yOff + stage.subStage.unitTarget[index % stage.subStage.mode];

        forwardVel = 0;
        lateralVel = 0;
        angularVel = 0;
        spin = 0;
        turnDir = 0;
        braking = false;
        turnLeft = false;
        speedSq = 0;
        damageMult = 1;

        if(stage.rows == 0)
            heading = GameCore.toFixed(90);
        else
            heading = GameCore.toFixed(330);

        cosH = GameCore.cos(heading);
        sinH = GameCore.sin(heading);
        minX = maxX - GameCore.mulFixed(width, cosH);
        minY = maxY - GameCore.mulFixed(width, sinH);

        int[] owned = GameCore.angles;
        rightBoost = 1;
        leftBoost = 1;
        if(index == 0)
        {
            int i1 = 0;
            levels = new int[8];
            for(; i1 < 8; i1++)
                levels[i1] = 0;

            idleTimer = new TutorialStage();
            for(i1 = 0; i1 < owned.length; i1++)
            {
                if(owned[i1] != 1)
                    continue;
                switch(i1)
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
                    leftBoost = 1280;
                    break;

                case 5:
                case 6:
                    rightBoost = 1280;
                    break;

                case 7:
                case 8:
                    addDamping(30);
                    break;

                case 9:
                    addCapacity(5, 100);
                    break;

                case 11:
                    thrustLimit += GameCore.mulFixed(smokeTable[typeIndex], GameCore.divFixed(25 << 10, 102400));
                    break;

                case 12:
                    addCapacity(0, 300);
                    addDamping(50);
                    break;

                case 13:
                    idleTimer.startTimer();
                    break;

                default:
                    break;
                }
            }

            int[] order = GameCore.itemOrder;
            if(battle.heightPx != 0)
            {
                for(int k = 0; k < 8; k++)
                    levels[k] = order[k] * (capacities[k] / 4);
            }
        } else
        {
            levels = new int[1];
            levels[0] = 0;
        }

        explodeReset = true;
        swapSprites = true;
        resetFlag = true;

        exploded = false;
        lastAddedSlot = -1;
        partnerIndex = -1;

        int k = 0;
        for(; k < slotIndices.length; k++)
            sprites[slotIndices[k]].stop();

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

    private int pickLoudestSlot()
    {
        int j = 0;
        int k = getSlotLevel(0);
        int count = 1;
        for(int i = 1; i < slotCount; i++)
        {
            int l = getSlotLevel(i);
            if(l <= k)
            {
                if(l == k)
                {
                    count++;
                    if(RandomUtil.nextNonNegative() % count == 0)
                        j = i;
                }
            } else
            {
                count = 1;
                j = i;
                k = l;
            }
        }
        return j;
    }

    private void applyCollision(boolean flag, int force, int fx, int amount)
    {
        forwardProj = GameCore.mulFixed(force, cosH) + GameCore.mulFixed(fx, sinH);
        sideProj = GameCore.mulFixed(force, sinH) - GameCore.mulFixed(fx, cosH);
        int direction = GameCore.absValue(forwardProj) <= GameCore.absValue(sideProj) ? 0 : 1;
        if(GameCore.absValue(forwardProj) < 20480)
            forwardProj = GameCore.sign(forwardProj) * 20480;
        if(GameCore.absValue(sideProj) < 20480)
            sideProj = GameCore.sign(sideProj) * 20480;
        angularVel += flag ? -GameCore.mulFixed(sideProj, steerRates[typeIndex]) : GameCore.mulFixed(sideProj, steerRates[typeIndex]);
        lateralVel -= GameCore.mulFixed(sideProj, slowRates[typeIndex]);
        forwardVel += GameCore.mulFixed(forwardProj, accelRates[typeIndex]);
        if((index == 0 || index != 0 && !anyContact) && !stage.roundOver)
        {
            int damage = GameCore.divFixed(GameCore.mulFixed(GameCore.absValue(amount), damageScale << 10), 204800);
            if(partnerIndex == 0)
            {
                if(direction == 0)
                {
                    if(flag)
                    {
                        if(GameCore.angles[3] == 1)
                            damage = GameCore.mulFixed(damage, leftBoost);
                    } else
                    if(GameCore.angles[4] == 1)
                        damage = GameCore.mulFixed(damage, leftBoost);
                } else
                if(!flag)
                {
                    if(GameCore.angles[6] == 1)
                        damage = GameCore.mulFixed(damage, rightBoost);
                } else
                if(GameCore.angles[5] == 1)
                    damage = GameCore.mulFixed(damage, rightBoost);
            }
            damage *= damageMult;
            if(canAct() && !GameCore.isTrial())
            {
                if(index == 0)
                {
                    int slot;
                    if(!flag)
                        slot = 7;
                    else
                        slot = 0;
                    if(levels[slot] >= capacities[slot])
                        if(direction != 0)
                        {
                            slot = (RandomUtil.nextNonNegative() % ((slotCount >> 1) - 1)) + 1;
                            slot += flag ? 0 : (slotCount >> 1) - 1;
                        } else
                        {
                            slot = (RandomUtil.nextNonNegative() % (slotCount - 2)) + 1;
                        }
                    int level1 = getSlotLevel(slot);
                    levels[slot] += damage;
                    if(level1 != getSlotLevel(slot))
                    {
                        lastAddedSlot = slot;
                        if(lastAddedSlot == 1 || lastAddedSlot == 4 || lastAddedSlot == 5)
                            if(getSlotLevel(lastAddedSlot) == 2)
                            {
                                sprites[12].start(false);
                            } else
                            if(getSlotLevel(lastAddedSlot) == 3)
                            {
                                sprites[13].start(false);
                            }
                    }
                    levels[slot] = GameCore.minValue(levels[slot], capacities[slot]);
                    if(getSlotLevel(1) == 4 || getSlotLevel(4) == 4 || getSlotLevel(5) == 4)
                        explode();
                } else
                {
                    levels[0] += damage;
                    if(levels[0] > capacities[0])
                    {
                        levels[0] = capacities[0];
                        explode();
                    }
                }
            }
        }
        if(0 != 0 && partnerIndex == 0)
            explode();
    }

    private void updateSpriteEffects(boolean flag, int i, int j)
    {
        if(isTriggered(1))
        {
            sprites[13].start(false);
            dangerNear = false;
            dangerFar = false;
        }
        if(dangerNear)
        {
            int dir = hitDirection(i, j);
            if(flag)
                sprites[anyContact ? 1 : 3].start2(false, dir);
            else
                sprites[anyContact ? 5 : 7].start2(false, dir);
            if(!anyContact && (index == 0 || partnerIndex == 0) && canAct())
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
        if(dangerFar)
        {
            int dir = hitDirection(i, j);
            if(!flag)
                sprites[anyContact ? 4 : 6].start2(false, dir);
            else
                sprites[anyContact ? 0 : 2].start2(false, dir);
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
            explodeReset = true;
            exploded = true;
            startBraking();
        }
    }

    public final void trigger(int i)
    {
        if(canAct())
        {
            triggered[i] = true;
            triggerTimers[i] = 0;
            flashing = true;
            flashTimer = 0;
            alertedSlot = i;
        }
    }

    private void addDamping(int i)
    {
        dragCoef += GameCore.mulFixed(dragTable[typeIndex], GameCore.divFixed(i << 10, 102400));
    }

    private void addCapacity(int i, int j)
    {
        capacities[i] += GameCore.mulFixed(capacityStep << 10, GameCore.divFixed(j << 10, 102400));
    }

    public final void readInput()
    {
        if(!GameCore.isTrial())
        {
            boolean key1 = GameCore.instance.isHeld(1L);
            boolean key2 = GameCore.instance.isHeld(2);
            boolean key4 = GameCore.instance.isHeld(4);
            boolean key8 = GameCore.instance.isHeld(8);
            turnLeft = key2 && !key1;
            turnRight = key1 && !key2;
            if(key4 != key8)
                turnDir = !key4 ? 1 : -1;
            else
                turnDir = 0;
        }
    }

    private void decayLevel(int i)
    {
        if(index == 0)
        {
            int level = getSlotLevel(i) - 1;
            if(level < 0)
                level = 0;
            levels[i] = GameCore.mulFixed(level << 10, capacities[i] / 4);
            return;
        }
        levels[0] -= capacities[0] >> 5;
        if(levels[0] < 0)
            levels[0] = 0;
    }

    public final void drawOverlay(Sprite gfx)
    {
        int k = getGridX();
        int l = getGridY();
        int l1 = halfWidthX >> 10;
        int i2 = halfWidthY >> 10;

        sprites[10].drawAnimation(gfx, k + l1, l + i2);
        sprites[11].drawAnimation(gfx, k, l);
        sprites[12].drawAnimation(gfx, k + l1, l + i2);
        sprites[13].drawAnimation(gfx, k + l1, l + i2);
        sprites[18].drawAnimation(gfx, k + l1, l + i2);

        if(popupActive)
        {
            gfx.setFont(1);
            gfx.drawString(popupText, k, l, 17);
        }
        if(index != 0)
        {
            int i;
            int color;
            if(index == 0)
            {
                int k1 = GameCore.maxValue(getSlotLevel(1), GameCore.maxValue(getSlotLevel(4), getSlotLevel(5))) + GameCore.maxValue(getSlotLevel(6), GameCore.maxValue(getSlotLevel(3), getSlotLevel(2))) + GameCore.maxValue(getSlotLevel(0), getSlotLevel(7));
                if(!exploded)
                    i = (k1 * 24) / 12;
                else
                    i = 24;
                if(k1 >= 3)
                    if(k1 >= 6)
                        if(k1 >= 9)
                        {
                            if(k1 >= 12)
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
                    i = ((levels[0] >> 10) * 24) / (capacities[0] >> 10);
                else
                    i = 24;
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
            gfx.drawBox(getGridX() - 12, getGridY() - 20, 24, 2);
            gfx.color = 0;
            gfx.drawBox(getGridX() - 12, getGridY() - 20, i, 2);
            gfx.posX = 2;
            gfx.value = 0;
            gfx.drawBox(getGridX() - 12 - 1, getGridY() - 20 - 1, 26, 4);

            if(this.isTriggered(1) && this.isTriggered(3)){
                gfx.value = 0xff7800;
                gfx.drawBox(getGridX() - 12 - 2, getGridY() - 20 - 2, 28, 6);

                gfx.value = 0x00dea7;
                gfx.drawBox(getGridX() - 12 - 3, getGridY() - 20 - 3, 30, 8);
            } else if(this.isTriggered(3)) {
                if(!this.isTriggered(1)) {
                    gfx.value = 0x00dea7;
                    gfx.drawBox(getGridX() - 12 - 2, getGridY() - 20 - 2, 28, 6);
                } else {
                    gfx.value = 0xff7800;
                    gfx.drawBox(getGridX() - 12 - 2, getGridY() - 20 - 2, 28, 6);
                }
            } else if(this.isTriggered(1)) {
                gfx.value = 0xff7800;
                gfx.drawBox(getGridX() - 12 - 2, getGridY() - 20 - 2, 28, 6);
            }
        }
        if(flashing)
        {
            gfx.setFont(1);
            gfx.drawString(GameCore.getString(messageIds[alertedSlot]), getGridX(), getGridY() - 10, 3);
        }
    }

    public final void drawBody(Sprite gfx)
    {
        int i = 0;
        int j = getGridX();
        int k = getGridY();
        int l = halfWidthX >> 10;
        int i1 = halfWidthY >> 10;
        sprites[0].drawAnimation(gfx, j + l, k + i1);
        sprites[1].drawAnimation(gfx, j + l, k + i1);
        sprites[2].drawAnimation(gfx, j + l, k + i1);
        sprites[3].drawAnimation(gfx, j + l, k + i1);
        sprites[4].drawAnimation(gfx, j - l, k - i1);
        sprites[5].drawAnimation(gfx, j - l, k - i1);
        sprites[6].drawAnimation(gfx, j - l, k - i1);
        sprites[7].drawAnimation(gfx, j - l, k - i1);

        sprites[8].drawAnimation(gfx, j - l, k - i1);
        sprites[9].drawAnimation(gfx, j - l, k - i1);

        sprites[14].drawAnimation(gfx, j - l, k - i1);
        sprites[15].drawAnimation(gfx, j - l, k - i1);

        sprites[16].drawAnimation(gfx, j - l, k - i1);
        sprites[17].drawAnimation(gfx, j - l, k - i1);

        // Choose the hull frame for the current heading.
        for(int j1 = 0; j1 < 6; j1++)
            if(GameCore.absValue(cosH) > thresholds[j1]){
                continue;
            } else{
                int k1;
                if(cosH < 0){
                    k1 = 16 - j1;
                }else{
                    k1 = j1;
                }

                int s = 1;

                if(cosH < 0)
                {
                    s = -1;
                }
                if(sinH < 0)
                {
                    i = (k1 + (s * (4 - j1) * 2)) % 16;
                } else
                {
                    i = k1 % 16;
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
        gfx.drawObject(frameIds[typeIndex] + i, getGridX(), getGridY() - blinkState, 3);
        gfx.cursor = -1;
    }

    public final void drawIndicator(Sprite gfx)
    {
        int k = GameCore.getScreenWidth();
        int l = k >> 1;
        int i1 = GameCore.getScreenHeight();
        int j1 = i1 >> 1;
        int k1 = getGridX() - l;
        int l1 = getGridY() - j1;
        int i2 = k1 >= 0 ? k1 : -k1;
        int j2 = l1 >= 0 ? l1 : -l1;
        gfx.posX = 1;

        int size = 6;

        if(!exploded)
        {
            if(this.stage.isUnitDone(index))
            {
                gfx.color = 0xc000ff;
            } else
            {
                int freq = 255;
                int tSize = (i2 * j1) + (j2 * l);
                int radius = (i1 * l);

                // Every further screen step shrinks the arrow and dims it.
                while(true){
                    tSize = tSize - radius;
                    if(tSize <= 0){
                        break;
                    }

                    if(size != 2)
                    {
                        size--;
                    }

                    freq -= freq >> 2;
                }

                int shade = freq;
                gfx.color = shade * 257 * 256 + 128;
            }
        } else
        {
            gfx.color = 0;
        }

        int res = 0;
        if (i2 * i1 <= k * j2)
        {
            res = 0;
        } else
        {
            res = 1;
        }

        int drawCircle = res;

        int l2 = Sprite.objectWidth(277);
        int i3 = Sprite.objectHeight(277);
        if(drawCircle != 0)
        {
            int yPos = (l1 * l) / i2 + j1;
            int k2;
            if(yPos <= i1 - i3)
            {
                k2 = 0;
            } else
            {
                k2 = l2;
            }
            int x1;
            if(k1 >= 0)
            {
                x1 = k - 1 - size;
            } else
            {
                x1 = k2 + size;
            }
            int x2;
            if(k1 >= 0)
            {
                x2 = k - 1;
            } else
            {
                x2 = k2;
            }
            gfx.drawTriangle(x1, yPos - size, x1, yPos + size, x2, yPos);
        } else
        {
            int xPos = (k1 * j1) / j2 + l;
            int i4;
            if(xPos >= l2)
            {
                i4 = 0;
            } else
            {
                i4 = i3;
            }
            int y1;
            if(l1 >= 0)
            {
                y1 = i1 - i4 - size;
            } else
            {
                y1 = size;
            }
            int y2;
            if(l1 >= 0)
            {
                y2 = i1 - i4;
            } else
            {
                y2 = 0;
            }
            gfx.drawTriangle(xPos - size, y1, xPos + size, y1, xPos, y2);
        }
    }

    public final void update(int frameDelta)
    {
        prevMinX = minX;
        prevMinY = minY;
        prevMaxX = maxX;
        prevMaxY = maxY;
        prevHeading = heading;
        if(hasPairA)
        {
            applyCollision(true, hitXA, hitYA, hitDistA);
            updateSpriteEffects(true, hitXA, hitYA);
            hasPairA = false;
            cornerZeroHit = false;
            cornerOneHit = false;
            hitXA = -1;
            hitYA = -1;
            hitDistA = -1;
            damageMult = 1;
            dangerNear = false;
            dangerFar = false;
        }
        if(hasPairB)
        {
            applyCollision(false, hitXB, hitYB, hitDistB);
            updateSpriteEffects(false, hitXB, hitYB);
            hasPairB = false;
            cornerTwoHit = false;
            cornerThreeHit = false;
            hitXB = -1;
            hitYB = -1;
            hitDistB = -1;
            damageMult = 1;
            dangerNear = false;
            dangerFar = false;
        }
        if(angularVel > maxLinearSpeed)
            angularVel = maxLinearSpeed;
        if(angularVel < -maxLinearSpeed)
            angularVel = -maxLinearSpeed;
        if(lateralVel > maxAngularSpeed)
            lateralVel = maxAngularSpeed;
        if(lateralVel < -maxAngularSpeed)
            lateralVel = -maxAngularSpeed;
        boolean flag1 = cornerOneNow || cornerZeroNow || cornerThreeNow || cornerTwoNow;
        anyContact = false;
        cornerOneNow = false;
        cornerZeroNow = false;
        cornerThreeNow = false;
        cornerTwoNow = false;
        pairFound = false;
        pairActive = false;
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
                            decayLevel(pickLoudestSlot());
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

        int i = GameCore.divFixed(frameDelta << 10, 0xfa000);
        int j = turnRate;

        int k;
        if(turnDir != 0)
            k = spin + turnDir * GameCore.mulFixed(brakeTable[typeIndex], i);
        else
            k = 0;
        spin = k;
        int l = torqueTable[typeIndex];

        spin = GameCore.minValue(spin, l);
        spin = GameCore.maxValue(spin, -l);
        int maxSpeed = turnRight ? thrustLimit : sightRange;

        if(!GameCore.isTrial())
            if(isTriggered(2))
                maxSpeed = thrustLimit;
        int i1 = GameCore.divFixed(forwardVel, maxSpeed);
        int j1 = GameCore.divFixed(spin, l);
        if(braking || exploded)
        {
            int i2 = thrustTable[typeIndex];
            if(index != 0 || !this.stage.warning)
                i2 >>= 2;
            int k2 = GameCore.sign(forwardVel);
            forwardVel -= k2 * GameCore.mulFixed(i2, i);
            forwardVel = k2 <= 0 ? GameCore.minValue(forwardVel, 0) : GameCore.maxValue(forwardVel, 0);
        } else
        if(!flag1)
            if(turnLeft)
            {
                int j3 = forwardVel >= 0 ? thrustTable[typeIndex] : brakeLimit;
                int l3 = GameCore.mulFixed(j3, -GameCore.divFixed(j + forwardVel, j));
                forwardVel += GameCore.mulFixed(l3, i);
            } else
            {
                int k3 = GameCore.mulFixed(brakeLimit, 1024 - i1);
                forwardVel += GameCore.mulFixed(k3, i);
            }
        int k1 = 0;
        if(spin != 0)
        {
            int l2 = minTurnTable[typeIndex] + GameCore.divFixed(GameCore.mulFixed(GameCore.absValue(i1), maxTurnTable[typeIndex] - minTurnTable[typeIndex]), GameCore.absValue(j1));
            k1 = GameCore.sign(spin) * GameCore.divFixed(GameCore.absValue(forwardVel), l2);
        }
        int l1 = GameCore.mulFixed(i1, j1);
        int i4 = GameCore.mulFixed(GameCore.mulFixed(dragCoef, l1), i);
        if(forwardVel < 0)
            i4 >>= 1;
        lateralVel -= i4;
        int j4 = GameCore.sign(lateralVel);
        lateralVel -= j4 * GameCore.mulFixed(rollRates[typeIndex], i);
        lateralVel = j4 <= 0 ? GameCore.minValue(lateralVel, 0) : GameCore.maxValue(lateralVel, 0);
        int k4 = GameCore.mulFixed(GameCore.absValue(lateralVel), dampingTable[typeIndex]);
        forwardVel -= GameCore.mulFixed(k4, i);
        forwardVel = GameCore.minValue(forwardVel, maxSpeed);
        forwardVel = GameCore.maxValue(forwardVel, -j);
        heading += GameCore.mulFixed(k1, i);
        cosH = GameCore.cos(heading);
        sinH = GameCore.sin(heading);
        minX += GameCore.mulFixed(GameCore.mulFixed(forwardVel, cosH), i);
        minX -= GameCore.mulFixed(GameCore.mulFixed(lateralVel, sinH), i);
        minY += GameCore.mulFixed(GameCore.mulFixed(forwardVel, sinH), i);
        minY += GameCore.mulFixed(GameCore.mulFixed(lateralVel, cosH), i);
        maxX = minX + GameCore.mulFixed(width, cosH);
        maxY = minY + GameCore.mulFixed(width, sinH);
        if(angularVel != 0)
        {
            heading += GameCore.mulFixed(angularVel, i);
            cosH = GameCore.cos(heading);
            sinH = GameCore.sin(heading);
            int l4 = GameCore.sign(angularVel);
            angularVel -= l4 * GameCore.mulFixed(maxRange[typeIndex], i);
            angularVel = l4 <= 0 ? GameCore.minValue(angularVel, 0) : GameCore.maxValue(angularVel, 0);
            maxX = getCenterX() + GameCore.mulFixed(width >> 1, cosH);
            maxY = getCenterY() + GameCore.mulFixed(width >> 1, sinH);
            minX = getCenterX() - GameCore.mulFixed(width >> 1, cosH);
            minY = getCenterY() - GameCore.mulFixed(width >> 1, sinH);
        }
        heading %= 0x5a000;
        if(heading < 0)
            heading += 0x5a000;
        halfWidthX = GameCore.mulFixed(width >> 1, cosH);
        halfWidthY = GameCore.mulFixed(width >> 1, sinH);
        halfHeightX = GameCore.mulFixed(height >> 1, -sinH);
        halfHeightZ = GameCore.mulFixed(height >> 1, cosH);
        worldVelX = GameCore.mulFixed(forwardVel, cosH) - GameCore.mulFixed(lateralVel, sinH);
        worldVelY = GameCore.mulFixed(forwardVel, sinH) + GameCore.mulFixed(lateralVel, cosH);
        speedSq = GameCore.mulFixed(worldVelX, worldVelX) + GameCore.mulFixed(worldVelY, worldVelY);
        int i5;
        if(speedSq != 0)
            i5 = GameCore.integerSqrt(speedSq);
        else
            i5 = 0;
        speedSq = i5;
        cornerX[0] = halfWidthX + halfHeightX;
        cornerY[0] = halfWidthY + halfHeightZ;
        cornerX[1] = halfWidthX - halfHeightX;
        cornerY[1] = halfWidthY - halfHeightZ;
        cornerX[2] = -cornerX[1];
        cornerY[2] = -cornerY[1];
        cornerX[3] = -cornerX[0];
        cornerY[3] = -cornerY[0];
        for(int j5 = 0; j5 < 4; j5++)
            if(stage.subStage.updateTerrain(getCenterX() + cornerX[j5], getCenterY() + cornerY[j5]))
            {
                int k5 = GameCore.cos(this.stage.subStage.terrainCost);
                int i6 = GameCore.sin(this.stage.subStage.terrainCost);
                cornerDist[j5] = GameCore.absValue(GameCore.mulFixed(worldVelX, k5) + GameCore.mulFixed(worldVelY, i6));
                cornerVX[j5] = GameCore.mulFixed(cornerDist[j5], k5);
                cornerVY[j5] = GameCore.mulFixed(cornerDist[j5], i6);
                switch(j5)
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
                cornerVX[j5] = 0;
                cornerVY[j5] = 0;
                cornerDist[j5] = 0;
            }

        if(cornerZeroHit || cornerOneHit)
        {
            hitXA = cornerVX[0] + cornerVX[1];
            if(cornerVX[0] * cornerVX[1] != 0)
                hitXA >>= 1;
            hitYA = cornerVY[0] + cornerVY[1];
            if(cornerVY[0] * cornerVY[1] != 0)
                hitYA >>= 1;
            hitDistA = cornerDist[0] + cornerDist[1];
            if(cornerDist[0] * cornerDist[1] != 0)
                hitDistA >>= 1;
            hasPairA = true;
        }
        if(cornerTwoHit || cornerThreeHit)
        {
            hitXB = cornerVX[2] + cornerVX[3];
            if(cornerVX[2] * cornerVX[3] != 0)
                hitXB >>= 1;
            hitYB = cornerVY[2] + cornerVY[3];
            if(cornerVY[2] * cornerVY[3] != 0)
                hitYB >>= 1;
            hitDistB = cornerDist[2] + cornerDist[3];
            if(cornerDist[2] * cornerDist[3] != 0)
                hitDistB >>= 1;
            hasPairB = true;
        }
        if(GameCore.mulFixed(speedSq, 1024) > sightRanges[typeIndex])
            dangerNear = true;
        else
        if(GameCore.mulFixed(speedSq, 1536) > sightRanges[typeIndex])
            dangerFar = true;
        boolean flag2;
        cornerOneNow = cornerOneHit;
        cornerZeroNow = cornerZeroHit;
        cornerThreeNow = cornerThreeHit;
        cornerTwoNow = cornerTwoHit;
        flag2 = hasPairA || hasPairB;
        anyContact = flag2;
        if(!flag2)
        {
            // Separating-axis test against every other unit.
            int l5 = 1;
            do
            {
                if(l5 >= stage.unitCount)
                    break;
                flag2 = false;
                int k6 = (index + l5) % stage.unitCount;
                Ship cu1 = stage.units[k6];
                tmpCorners[0][0] = cu1.cosH;
                tmpCorners[1][0] = -cu1.sinH;
                tmpCorners[2][0] = cosH;
                tmpCorners[3][0] = -sinH;
                tmpCorners[0][1] = cu1.sinH;
                tmpCorners[1][1] = cu1.cosH;
                tmpCorners[2][1] = sinH;
                tmpCorners[3][1] = cosH;
                tmpCorners[0][2] = cu1.width >> 1;
                tmpCorners[1][2] = cu1.height >> 1;
                tmpCorners[2][2] = width >> 1;
                tmpCorners[3][2] = height >> 1;
                int i7 = 0;
                do
                {
                    if(i7 >= 4)
                        break;
                    int j7 = i7 >= 2 ? cu1.cornerDistance(tmpCorners[i7][0], tmpCorners[i7][1]) : cornerDistance(tmpCorners[i7][0], tmpCorners[i7][1]);
                    int k7 = j7 + tmpCorners[i7][2];
                    int l7 = getCenterX() - cu1.getCenterX();
                    int i8 = getCenterY() - cu1.getCenterY();
                    int j8 = GameCore.absValue(GameCore.mulFixed(l7, tmpCorners[i7][0]) + GameCore.mulFixed(i8, tmpCorners[i7][1]));
                    if(k7 - j8 < 0)
                        break;
                    i7++;
                } while(true);
                if(i7 == 4)
                {
                    flag2 = true;
                    partnerIndex = k6;
                    cu1.partnerIndex = index;
                }
                if(flag2)
                {
                    savePrevious();
                    Ship cu2 = stage.units[partnerIndex];
                    int k8 = GameCore.absValue(forwardVel);
                    int l8 = GameCore.absValue(cu2.forwardVel);
                    int i9 = getCenterX() - cu2.getCenterX();
                    int j9 = getCenterY() - cu2.getCenterY();
                    int k9 = GameCore.mulFixed(i9, i9) + GameCore.mulFixed(j9, j9);
                    int l9 = k8 + l8;
                    int i10;
                    if(k9 != 0)
                        i10 = GameCore.integerSqrt(k9);
                    else
                        i10 = 0;
                    int j10 = i10;
                    int k10 = j10 != 0 ? GameCore.divFixed(i9, j10) : 0;
                    int l10 = j10 != 0 ? GameCore.divFixed(j9, j10) : 0;
                    int i11 = GameCore.mulFixed(worldVelX - cu2.worldVelX, k10) + GameCore.mulFixed(worldVelY - cu2.worldVelY, l10);
                    i11 = GameCore.absValue(i11);
                    int j11 = -GameCore.mulFixed(i11, k10);
                    int k11 = -GameCore.mulFixed(i11, l10);
                    int i12 = -(i9 * cosH + j9 * sinH);

                    if(i12 <= 0)
                    {
                        hitXB = -j11;
                        hitYB = -k11;
                        hitDistB = -i11;
                        hasPairB = true;
                        if(l9 > 0 && !cu2.exploded)
                            GameCore.divFixed(GameCore.absValue(cu2.forwardVel), l9);
                    } else
                    {
                        hitXA = -j11;
                        hitYA = -k11;
                        hitDistA = -i11;
                        hasPairA = true;
                        if(l9 > 0 && !cu2.exploded)
                            GameCore.divFixed(GameCore.absValue(cu2.forwardVel), l9);
                    }
                    pairFound = true;
                    pairActive = hasPairA;
                    threatening = k8 * 8 > l8 * 10;

                    i12 = i9 * cu2.cosH + j9 * cu2.sinH;

                    if(i12 > 0)
                    {
                        cu2.hitXA = j11;
                        cu2.hitYA = k11;
                        cu2.hitDistA = i11;
                        cu2.hasPairA = true;
                        if(l9 > 0 && !exploded)
                            GameCore.divFixed(GameCore.absValue(forwardVel), l9);
                    } else
                    {
                        cu2.hitXB = j11;
                        cu2.hitYB = k11;
                        cu2.hitDistB = i11;
                        cu2.hasPairB = true;
                        if(l9 > 0 && !exploded)
                            GameCore.divFixed(GameCore.absValue(forwardVel), l9);
                    }
                    cu2.pairFound = true;
                    cu2.pairActive = cu2.hasPairA;
                    cu2.threatening = l8 * 8 > k8 * 10;
                    if(speedSq > GameCore.mulFixed(cu2.speedSq, 1536))
                        dangerNear = true;
                    else
                    if(speedSq > GameCore.mulFixed(cu2.speedSq, 1024))
                        dangerFar = true;
                    if(cu2.speedSq > GameCore.mulFixed(speedSq, 1536))
                        cu2.dangerNear = true;
                    else
                    if(cu2.speedSq > GameCore.mulFixed(speedSq, 1024))
                        cu2.dangerFar = true;
                    if(!cu2.isTriggered(3) && isTriggered(1))
                        cu2.damageMult = 2;
                    if(!isTriggered(3) && cu2.isTriggered(1))
                        damageMult = 2;
                    break;
                }
                l5++;
            } while(true);
        }
        else{
            savePrevious();
        }
        leftTrail.enqueue(minX + GameCore.mulFixed(5120, -cosH - sinH), this.minY + GameCore.mulFixed(5120, -sinH + cosH), lateralVel != 0);
        rightTrail.enqueue(minX + GameCore.mulFixed(5120, -cosH + sinH), this.minY + GameCore.mulFixed(5120, -sinH - cosH), lateralVel != 0);
        if(idleTimer != null && idleTimer.getElapsedMillis() > 20000 && !this.stage.roundOver)
        {
            decayLevel(pickLoudestSlot());
            idleTimer.setElapsedTime(0L);
        }
        for(int m = 0; m < slotIndices.length; m++)
            sprites[slotIndices[m]].updateAnimation(frameDelta);

        if(popupActive)
            popupActive = (popupAge += frameDelta) < 1000;
        if(exploded)
        {
            if(explodeReset)
            {
                sprites[10].start(false);
                explodeReset = false;
            }
            sprites[11].start(true);
            sprites[18].start(true);
        }
        if(GameCore.absValue(lateralVel) > maxAngularSpeed >> 1)
        {
            if(GameCore.currentTime() > lastAlarmTime + 1200 && GameCore.absValue(lateralVel) > maxAngularSpeed * 5 / 6)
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
                sprites[9].start2(false, frame);
            } else
            {
                sprites[9].stop();
                sprites[8].start2(false, frame);
            }
        }
        if(turnRight || isTriggered(2))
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
            if(!resetFlag)
            {
                if(!sprites[17].active && !sprites[16].active)
                    if(!swapSprites)
                    {
                        sprites[14].stop();
                        sprites[15].start2(true, frame);
                    } else
                    {
                        sprites[15].stop();
                        sprites[14].start2(true, frame);
                    }
            } else
            {
                if(swapSprites)
                {
                    sprites[17].stop();
                    sprites[16].start2(false, frame);
                } else
                {
                    sprites[16].stop();
                    sprites[17].start2(false, frame);
                }
                resetFlag = false;
            }
        } else
        if(!resetFlag)
        {
            sprites[17].stop();
            sprites[16].stop();
            sprites[15].stop();
            sprites[14].stop();
            resetFlag = true;
        }
    }
}
