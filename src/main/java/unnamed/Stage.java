package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import vallevel.Framework;

// Game stage: map data, state machine, pickup spawning and rendering
public final class Stage implements Listener {

    // Decoded tables
    public static final int[] levelTable = decodeArray(27,
            "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");
    public static final int[] unitTable = decodeArray(61,
            "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");
    public static final int[] normalModeTable = decodeArray(9,
            "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");
    public static final int[] altModeTable = decodeArray(53,
            "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");
    public static final int[] timerTable = decodeArray(14,
            "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");
    public static final int[] waveSizes = decodeArray(45,
            "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");

    // Game phase and flags
    private static int       phase;
    public  static boolean   paused;
    public  static boolean   cheatOn;
    public  static int[]     cheatSeqA;
    public  static int       scrollStep;
    public  static int[]     cheatSeqB;
    public  static int[]     cheatSeqC;
    public  static int       viewCols;
    public  static int       tileCount;
    public  static int       viewRows;

    static {
        decodeArray(35, "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");
        decodeArray(0, "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");
        cheatSeqA = decodeArray(23,
                "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");
        cheatSeqB = decodeArray(57,
                "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");
        cheatSeqC = decodeArray(41,
                "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");
    }

    // Unit and pickup references
    public  Ship[]       units;
    public  int          unitCount;
    private Sprite[][]   sprites;
    private Sprite[]     unitRenderers;
    int[]                slots;
    public  int          waveCount;
    private int[][]      unitPos;
    public  Stage        subStage;
    private Sprite       mainMenu;
    private Sprite       hud;

    // Timing and animation state
    private TutorialStage    phaseTimer;
    public  TutorialStage    gameClock;
    private TutorialStage    waveTimer;
    private TutorialStage    menuTimer;
    private byte         blinkTimer;
    private TutorialStage    idleTimer;
    private TutorialStage    endTimer;
    private byte         countdown;

    // Stage-specific data
    public int           terrainCost;
    public int[]         order;
    private int          lastAction;
    private int          spawnTimer;
    public  int          mode;         // game mode
    public  int          state;
    public  int          movingCount;
    public  int          codeProgressA;
    public  int          codeProgressB;
    public  int          wayId;
    public  int          widthPx;
    public  int          heightPx;
    public  boolean      onPath;
    public  int          remaining;
    public  int          speed;
    public  int          tileBelow;

    // String buffers for HUD text
    public  StringBuffer counterText;
    public  StringBuffer levelText;
    public  StringBuffer timeText;
    public  StringBuffer statusText;
    public  String       labelA;
    public  String       labelB;

    // Map data loaded from resources
    public  int[]        tileTypes;     // tile type per tile id
    public  int[]        tiles;         // tile placement per grid cell
    public  int[]        spawnX;
    public  int[]        unitTarget;    // current waypoint index per unit
    public  int[][]      pathX;         // waypoint x coordinates
    public  int[]        drawOrder;
    public  int[][]      pathY;         // waypoint y coordinates
    public  int[]        unitStartX;
    public  int[]        unitMinY;
    public  int[]        unitData;
    public  int          maxEnemies;

    // Viewport and map constants
    public  int                viewX;
    public  int                viewY;
    public  int                heightLimit;
    public  int                cols;
    public  int                rows;
    public  int                tileX;   // camera x in pixels
    public  int                tileY;   // camera y in pixels
    public  boolean            warning;
    public  int[]              unitState;
    public  int[]              unitOrder;
    public  int                tickRemainder;
    private boolean[]          unitDone;
    public  boolean            roundOver;
    public  boolean            victory;

    public final int getViewX() {
        return subStage.viewX;
    }

    public final int getViewY() {
        return subStage.viewY;
    }

    public static int resumeState(Stage stage) {
        return stage.movingCount;
    }

    private static int adjustIndex(int i) {
        int[] rates = Ship.turnRates;
        return i < 0 ? i : i + 1;
    }

    // Returns true if the stage gameplay has started
    public final boolean isStarted() {
        return this.state > 3;
    }

    // Returns whether unit i has reached state 4 in mode 1
    public final boolean isUnitDone(int i) {
        return mode == 1 && unitState[i] == 4;
    }

    // Returns the tile type at column i, row j, or 0 outside the map
    private int tileAt(int i, int j) {
        if (i <= cols - 1 && i >= 0 && j <= rows - 1 && j >= 0) {
            int offset = i + j * cols;
            return tileTypes[tiles[offset]];
        } else {
            return 0;
        }
    }

    /** Checks the tile under a world position and sets onPath and terrainCost accordingly. */
    public boolean updateTerrain(int wx, int wy) {
        int col = (wx >> 10) / 24;
        int row = (wy >> 10) / 24;
        int terrain = this.tileAt(col, row);

        if (terrain == 0) {
            // Empty cell: the value is derived from the neighbouring tiles
            this.onPath = true;
            this.speed = row != 0 ? this.tileAt(col, row - 1) : 0;
            this.tileBelow = row != this.rows - 1 ? this.tileAt(col, row + 1) : 0;
            this.tickRemainder = col != 0 ? this.tileAt(col - 1, row) : 0;
            this.remaining = col != this.cols - 1 ? this.tileAt(col + 1, row) : 0;

            if (this.speed == 0) {
                if (this.tileBelow == 3 && this.remaining == 26 || this.tileBelow == 26 && this.remaining == 4
                        || this.tileBelow == 3 && this.remaining == 4 || this.tileBelow == 19 && this.remaining == 4
                        || this.tileBelow == 3 && this.remaining == 18) {
                    this.terrainCost =
                            (Ship.gridTable[this.tileBelow][0] + Ship.gridTable[this.remaining][0]) >> 1;
                } else if (this.tileBelow == 26 && this.remaining == 26
                        || this.tileBelow == 19 && this.remaining == 18
                        || this.tileBelow == 27 && this.tickRemainder == 27
                        || this.tileBelow == 20 && this.tickRemainder == 21) {
                    this.terrainCost = Ship.gridTable[this.tileBelow][0];
                } else if (this.tileBelow == 5 && this.tickRemainder == 27
                        || this.tileBelow == 27 && this.tickRemainder == 4
                        || this.tileBelow == 5 && this.tickRemainder == 4
                        || this.tileBelow == 20 && this.tickRemainder == 4
                        || this.tileBelow == 5 && this.tickRemainder == 21) {
                    this.terrainCost =
                            (Ship.gridTable[this.tileBelow][0]
                                    + Ship.gridTable[this.tickRemainder][0]) >> 1;
                }
            } else if (this.speed == 3 && this.remaining == 29 || this.speed == 3 && this.remaining == 2
                    || this.speed == 3 && this.remaining == 22) {
                this.terrainCost = (Ship.gridTable[this.remaining][0] + 368640) >> 1;
            } else if (this.speed == 29 && this.remaining == 2
                    || this.speed == 23 && this.remaining == 2) {
                this.terrainCost =
                        (Ship.gridTable[this.speed][0] + Ship.gridTable[this.remaining][0]) >> 1;
            } else if (this.speed == 29 && this.remaining == 29
                    || this.speed == 23 && this.remaining == 22
                    || this.speed == 28 && this.tickRemainder == 28
                    || this.speed == 24 && this.tickRemainder == 25) {
                this.terrainCost = Ship.gridTable[this.speed][0];
            } else if (this.speed == 28 && this.tickRemainder == 2
                    || this.speed == 5 && this.tickRemainder == 28
                    || this.speed == 5 && this.tickRemainder == 2
                    || this.speed == 24 && this.tickRemainder == 2
                    || this.speed == 5 && this.tickRemainder == 25) {
                this.terrainCost =
                        (Ship.gridTable[this.speed][0] + Ship.gridTable[this.tickRemainder][0]) >> 1;
            }
        } else if (terrain == 1) {
            this.terrainCost = -1;
            this.onPath = false;
        } else if (terrain > 5) {
            // Angled tile: the sign of the dot product tells which side of the edge the point is on
            int deltaX = Ship.gridTable[terrain][1];
            int deltaY = Ship.gridTable[terrain][2];
            int dx = wx - ((col * 24 << 10)
                    + GameCore.mulFixed(Ship.gridTable[terrain][3], 24576));
            int dy = wy - ((row * 24 << 10)
                    + GameCore.mulFixed(Ship.gridTable[terrain][4], 24576));
            boolean accept = GameCore.mulFixed(dx, deltaX) + GameCore.mulFixed(dy, deltaY) < 0;
            if (accept) {
                this.onPath = true;
                this.terrainCost = Ship.gridTable[terrain][0];
            } else {
                this.onPath = false;
                this.terrainCost = -1;
            }
        } else {
            this.onPath = true;
            this.terrainCost = Ship.gridTable[terrain][0];
        }

        return this.onPath;
    }

    // Centers the camera on (i, j), advances pickups and spawns new ones over time
    public void update(int i, int j, int k) {
        int tileX, tileY;

        i = this.viewX + i - (this.viewX + (GameCore.getScreenWidth() << 10 >> 1));
        j = this.viewY + j - (this.viewY + (GameCore.getScreenHeight() << 10 >> 1));

        if (i >= 0) {
            if (i + (GameCore.getScreenWidth() << 10) >= this.widthPx) {
                this.viewX = this.widthPx - (GameCore.getScreenWidth() << 10);
            } else {
                this.viewX = i;
            }
        } else {
            this.viewX = 0;
        }

        if (j >= 0) {
            if (j + (GameCore.getScreenHeight() << 10) >= this.heightLimit) {
                this.viewY = this.heightLimit - (GameCore.getScreenHeight() << 10);
            } else {
                this.viewY = j;
            }
        } else {
            this.viewY = 0;
        }

        this.tileX = this.viewX >> 10;
        this.tileY = this.viewY >> 10;

        for (int l = 0; l < this.slots.length; ++l) {
            if (this.slots[l] != -1) {
                this.sprites[l][this.slots[l]].updateAnimation(k);
            }
        }

        if (!GameCore.isTrial()) {
            this.spawnTimer += k;

            if (this.spawnTimer > 14000 && this.waveCount < 6) {
                int unitType = RandomUtil.nextNonNegative() % 4;

                do {
                    tileX = RandomUtil.nextNonNegative() % this.cols;
                    tileY = RandomUtil.nextNonNegative() % this.rows;
                } while (this.tileAt(tileX, tileY) != 1);

                int freeSlot;
                for (freeSlot = 0; this.slots[freeSlot] != -1; ++freeSlot)
                    ;

                this.slots[freeSlot] = unitType;
                this.unitPos[freeSlot][0] = (tileX * 24 + 12) << 10;
                this.unitPos[freeSlot][1] = (tileY * 24 + 12) << 10;
                ++this.waveCount;
                this.spawnTimer = 0;
                this.sprites[freeSlot][unitType].start(true);
            }
        }

        if (this.unitCount >= 3000) {
            this.unitCount = 0;
            phase = (phase + 1) % 2;
        } else {
            this.unitCount += k;
        }
    }

    void drawUnits(Sprite sprite, int[] indices, int[] xs, int[] ys) {
        for (int i = 0; i < indices.length; i++) {
            int type = indices[i];
            int w = Sprite.objectWidth(197 + type);
            int h = Sprite.objectHeight(197 + type);
            int sx = xs[i] - (w >> 1) - this.tileX;
            int sy = ys[i] - (h >> 1) - this.tileY;

            if (sx > -w && sx < GameCore.getScreenWidth() && sy > -h && sy < GameCore.getScreenHeight()) {
                if (type >= 12 && type < 20) {
                    if (phase != 0) {
                        sprite.drawObject(267 + (type - 12), sx, sy, 20);
                    } else {
                        sprite.drawObject(197 + type, sx, sy, 20);
                    }
                } else {
                    sprite.drawObject(197 + type, sx, sy, 20);
                }
            }
        }
    }

    final void drawMap(Sprite sprite) {
        Stage sub = this;

        int cx = sub.tileX / 24;
        int cy = sub.tileY / 24;
        int tx = cx * 24 - sub.tileX;
        int ty = cy * 24 - sub.tileY;
        if (cy < 0) {
            cy = 0;
        }

        if (cx < 0) {
            cx = 0;
        }

        for (int ly = cy; ly < cy + Stage.viewRows; ly++) {
            int lx = tx;

            for (int lz = cx; lz < cx + Stage.viewCols; lz++) {
                int cell = ly * sub.cols + lz;

                if (cell >= Stage.tileCount) {
                    break;
                }

                int tile = sub.tiles[cell];
                if (tile != 0 && lx < GameCore.getScreenWidth() && ty < GameCore.getScreenHeight()) {
                    sprite.drawObject(sub.codeProgressA + tile, lx, ty, 20);
                }

                lx += 24;
            }
            ty += 24;
        }

        sub.drawUnits(sprite, sub.unitStartX, sub.unitMinY, sub.unitData);

        for (int idx = 0; idx < sub.slots.length; idx++) {
            if (sub.slots[idx] != -1) {
                Sprite unit = sub.sprites[idx][sub.slots[idx]];
                int[] locs = sub.unitPos[idx];
                unit.drawAnimation(sprite, locs[0] - sub.viewX >> 10, locs[1] - sub.viewY >> 10);
            }
        }
        if (!GameCore.isTrial()) {
            int[] rates = Ship.turnRates;
            if (0 == 2) {
                sprite.color = 16711680;
                sprite.posX = 1;
                for (int m = 0; m < sub.drawOrder[0] >> 1; m++) {
                    int k2 = GameCore.absValue(sub.pathX[0][2 * m] - sub.pathX[0][2 * m + 1]) >> 10;
                    int k3 = GameCore.absValue(sub.pathY[0][2 * m] - sub.pathY[0][2 * m + 1]) >> 10;
                    int l3 = (sub.pathX[0][2 * m] + sub.pathX[0][2 * m + 1] >> 1) - sub.viewX >> 10;
                    int i4 = (sub.pathY[0][2 * m] + sub.pathY[0][2 * m + 1] >> 1) - sub.viewY >> 10;
                    sprite.fillRect(l3 - k2 / 2, i4 - k3 / 2, k2, k3);
                }

                for (int n = 0; n < sub.drawOrder[0]; n += 2) {
                    int l2 = sub.pathX[0][n] - sub.viewX >> 10;
                    int l3 = sub.pathY[0][n] - sub.viewY >> 10;
                    int j4 = sub.pathX[0][n + 1] - sub.viewX >> 10;
                    int i5 = sub.pathY[0][n + 1] - sub.viewY >> 10;
                    sprite.value = 16711680;
                    sprite.posX = 2;
                    sprite.drawBox(GameCore.minValue(l2, j4), GameCore.minValue(l3, i5),
                            GameCore.absValue(l2 - j4), GameCore.absValue(l3 - i5));
                    sprite.color = 16711680;
                    sprite.posX = 1;
                    sprite.fillRect((l2 + j4 >> 1) - 5, (l3 + i5 >> 1) - 5, 10, 10);
                    int j5 = (n + 2) % sub.drawOrder[0];
                    int k5 = sub.pathX[0][j5] - sub.viewX >> 10;
                    int l5 = sub.pathY[0][j5] - sub.viewY >> 10;
                    sprite.drawLine(l2 + j4 >> 1, l3 + i5 >> 1,
                            k5 + (sub.pathX[0][j5 + 1] - sub.viewX >> 10) >> 1,
                            l5 + (sub.pathY[0][j5 + 1] - sub.viewY >> 10) >> 1);
                    sprite.drawString(Integer.toString(n >> 1), l2 + j4 >> 1, l3 + i5 >> 1, 20);
                }

            }
        }
    }

    private final void draw(Sprite sprite) {
        if (this.subStage != null) {
            this.subStage.drawMap(sprite);
        }
        int j = this.unitCount;
        for (int i1 = 0; i1 < this.unitCount; i1++) {
            if (!this.units[i1].isOffscreen()) {
                this.drawOrder[i1 - (this.unitCount - j)] = i1;
            } else {
                this.drawOrder[j - 1] = i1;
                j--;
            }
        }

        for (int j1 = 0; j1 < j - 1; j1++) {
            for (int k1 = j1 + 1; k1 < j; k1++) {
                int l1 = this.drawOrder[j1];
                int i2 = this.drawOrder[k1];

                if (this.units[l1].getCenterY() > this.units[i2].getCenterY()) {
                    this.drawOrder[j1] = i2;
                    this.drawOrder[k1] = l1;
                }
            }
        }

        // viewX holds the number of visible units on the main stage
        this.viewX = j;

        for (int i1 = 0; i1 < this.unitCount; i1++) {
            this.units[i1].renderTrails(sprite);
        }

        for (int l = 0; l < this.viewX; l++) {
            this.units[this.drawOrder[l]].drawBody(sprite);
        }

        if (this.subStage != null) {
            Stage stage = this.subStage;
            stage.drawUnits(sprite, stage.order, stage.unitState,
                    stage.unitOrder);
        }

        for (int i2 = 0; i2 < this.unitCount; i2++) {
            this.units[this.drawOrder[i2]].drawOverlay(sprite);
        }

        for (int l1 = this.viewX; l1 < this.unitCount; l1++) {
            this.units[this.drawOrder[l1]].drawIndicator(sprite);
        }

        if (!GameCore.isTrial()) {
            sprite.drawObject(277, 0, GameCore.getScreenHeight(), 36);

            if (this.units[0].isTriggered(3)) {
                sprite.drawObject(278, 0, GameCore.getScreenHeight(), 36);
            }

            if (this.units != null) {
                this.onPath = !this.onPath;
                int i2 = this.units[0].getSlotLevel(0);

                if (i2 != 4
                        && (!this.phaseTimer.running || this.lastAction != 0 || this.phaseTimer.running
                                && this.onPath)) {
                    sprite.drawObject(279 + 3 * i2, 0, GameCore.getScreenHeight(), 36);
                }

                i2 = this.units[0].getSlotLevel(7);
                if (i2 != 4
                        && (!this.phaseTimer.running || this.lastAction != 7 || this.phaseTimer.running
                                && this.onPath)) {
                    sprite.drawObject(281 + 3 * i2, 0, GameCore.getScreenHeight(), 36);
                }

                i2 = this.units[0].getSlotLevel(4);

                if (i2 < this.units[0].getSlotLevel(5)) {
                    i2 = this.units[0].getSlotLevel(5);
                }

                if (i2 < this.units[0].getSlotLevel(1)) {
                    i2 = this.units[0].getSlotLevel(1);
                }

                if (i2 != 4
                        && (!this.phaseTimer.running || this.lastAction == 0 || this.lastAction == 7
                                || this.phaseTimer.running && this.onPath)) {
                    sprite.drawObject(280 + 3 * i2, 0, GameCore.getScreenHeight(), 36);
                }
            }

            sprite.setFont(1);
            int minutes, seconds, ms;

            if (Framework.demoTimed && this.gameClock.getElapsedMillis() >= Framework.demoDuration * 1000) {
                minutes = Framework.demoDuration / 60;
                seconds = Framework.demoDuration % 60;
                ms = 0;
                Framework.timeUp = true;
            } else {
                minutes = this.gameClock.getElapsedMillis() / 60000;
                seconds = (this.gameClock.getElapsedMillis() % 60000) / 1000;
                ms = (this.gameClock.getElapsedMillis() % 60000) % 1000;
            }

            timeText.delete(0, this.timeText.length());
            this.timeText.append(minutes).append(':').append(seconds / 10).append(seconds % 10).append(':')
                    .append(ms / 100);
            sprite.drawBuffer(this.timeText, 1, 1, 20);
            this.statusText.delete(0, this.statusText.length());
            this.statusText.append(GameCore.getString(278)).append(this.remaining).append('/')
                    .append(this.unitCount - 1);
            sprite.drawBuffer(this.statusText, GameCore.getScreenWidth() - 1, 1, 24);

            if (this.mode == 1) {
                this.counterText.delete(this.labelA.length(), this.counterText.length());
                this.counterText.append(
                        this.unitState[0] <= 3 ? this.unitState[0] : 3);
                this.counterText.append('/').append(3);
                sprite.drawBuffer(this.counterText, 1,
                        1 + Sprite.fontHeight(1), 20);
                this.levelText.delete(this.labelB.length(), this.levelText.length());
                this.levelText.append(this.unitOrder[0] + 1);
                sprite.drawBuffer(this.levelText, GameCore.getScreenWidth() - 1,
                        1 + Sprite.fontHeight(1), 24);
            }
        }
    }

    public static int isRoadTile(int i) {
        return i != 1 && i != 2 && i != 3 && i != 8 ? 0 : 1;
    }

    public final void onTick() {
        this.menuTimer = new TutorialStage();
        this.hud = new Sprite(7);
    }

    public final int getMidX(int i) {
        if (!GameCore.isTrial()) {
            return this.subStage.pathX[0][i] + this.subStage.pathX[0][i + 1] >> 1;
        } else {
            return -1;
        }
    }

    public final int getMidY(int i) {
        if (!GameCore.isTrial()) {
            return this.subStage.pathY[0][i] + this.subStage.pathY[0][i + 1] >> 1;
        } else {
            return -1;
        }
    }

    public final int targetOf(int i) {
        if (i != 0) {
            return this.unitRenderers[i - 1].getTargetIndex();
        } else {
            return -1;
        }
    }


    public final void onSizeChanged(int i, int j) {
        int k;

        switch (this.state) {
            case 2:
                this.subStage = new Stage(this.widthPx, this);
                setState(3);
                break;

            case 3:
                this.units = new Ship[this.unitCount];
                this.units[0] = new Ship(0, 0, this, Ship.capacityStep);

                for (int kIdx = 1; kIdx < this.unitCount; ++kIdx) {
                    this.units[kIdx] = new Ship((kIdx - 1) % (Ship.baseCount - 1) + 1, kIdx, this,
                            Ship.tierValues[kIdx - 1]);
                }

                if (!GameCore.isTrial()) {
                    this.unitRenderers = new Sprite[this.unitCount - 1];
                    for (int kj = 0; kj < this.unitCount - 1; ++kj) {
                        this.unitRenderers[kj] = new Sprite(Stage.adjustIndex(kj), this.unitCount, this);
                    }
                }

                AlertController.playFor(9);
                this.tickRemainder = 0;
                if (this.subStage != null) {
                    this.subStage.update(this.units[0].getCenterX(), this.units[0].getCenterY(), j);
                }

                setState(8);
                break;

            case 5:
                this.hud.updateAnimation(j);
                if (!GameCore.isTrial()) {
                    j += this.tickRemainder;
                    this.tickRemainder = 0;
                    if (this.waveTimer.getElapsedMillis() > 2000 || !this.waveTimer.running) {
                        this.waveTimer.setElapsedTime(0L);
                        this.waveTimer.startTimer();

                        for (int kj = 0; kj < this.unitCount - 1; ++kj) {
                            this.unitRenderers[kj].chooseTarget();
                        }
                    }

                    if (!GameCore.isTrial()) {
                        for (int kk = 0; kk < this.unitCount - 1; ++kk) {
                            this.units[adjustIndex(kk)].applyInput(this.unitRenderers[kk].getDirection());
                        }
                    }
                    if (this.mode != 1) {
                        if (this.roundOver) {
                            for (int kl = 0; kl < this.unitCount; ++kl) {
                                this.units[kl].startBraking();
                            }
                        }
                    } else {
                        for (int kl = 0; kl < this.unitCount; ++kl) {
                            if (this.unitState[kl] == 4) {
                                this.units[kl].startBraking();
                            }
                        }
                    }

                    if (!this.warning && !this.roundOver) {
                        this.units[0].readInput();
                    }
                    do {
                        if (j >= 30) {
                            j -= 30;
                            Stage.scrollStep = this.maxEnemies;
                            int lMinus = 0;
                            for (; lMinus < this.unitCount; ++lMinus) {
                                this.units[lMinus].update(Stage.scrollStep);
                                if (Stage.cheatOn && lMinus == 0) {
                                    for (int ii = 0; ii < this.units[lMinus].levels.length; ii++) {
                                        if (this.units[lMinus].levels[ii] > 3000) {
                                            this.units[lMinus].levels[ii] = 0;
                                        }
                                    }
                                }
                            }

                            if (this.subStage != null) {
                                this.subStage.update(this.units[0].getCenterX(), this.units[0].getCenterY(), Stage.scrollStep);
                            }
                        } else {
                            this.tickRemainder = j;
                            j = 0;
                        }

                        int[] wayX = this.subStage.pathX[0];
                        int[] wayY = this.subStage.pathY[0];
                        if (!GameCore.isTrial()) {
                            for (int l = 0; l < this.unitCount; ++l) {
                                int waypointIdx = this.unitTarget[l];
                                this.tileX = GameCore.absValue(wayX[waypointIdx] - wayX[waypointIdx + 1]);
                                this.wayId = GameCore.absValue(wayY[waypointIdx] - wayY[waypointIdx + 1]);

                                if (GameCore.absValue(this.getMidX(waypointIdx) - this.units[l].getCenterX()) < this.tileX >> 1
                                        && GameCore.absValue(this.getMidY(waypointIdx) - this.units[l].getCenterY()) < this.wayId >> 1) {
                                    this.unitTarget[l] = (waypointIdx + 2) % this.subStage.drawOrder[0];

                                    if (this.unitTarget[l] == 0) {
                                        this.unitState[l]++;
                                    }
                                }
                            }

                            if (this.mode == 1) {
                                if (GameCore.mulFixed(this.getMidX(this.unitTarget[0]) - this.units[0].getCenterX(),
                                        this.units[0].cosH)
                                        + GameCore.mulFixed(this.getMidY(this.unitTarget[0]) - this.units[0].getCenterY(),
                                        this.units[0].sinH) < 0) {
                                    this.speed -= Stage.scrollStep;
                                } else {
                                    this.speed = 1024;
                                }
                                if (this.speed >= 0) {
                                    this.tileY -= Stage.scrollStep;
                                } else {
                                    this.tileY = 512;
                                }

                            }

                        }
                    } while (j > 0);
                    int n = this.unitCount - 1;
                    int m = n;
                    for (int idx = 1; idx < this.unitCount; ++idx) {
                        boolean exploded = this.units[idx].exploded;
                        if (exploded) {
                            --m;
                        }
                        if (exploded || this.isUnitDone(idx)) {
                            --n;
                        }
                    }

                    this.remaining = m;
                    this.viewY = n;
                    if (!this.roundOver) {
                        m = this.units[0].exploded ? this.remaining : this.remaining + 1;
                        if (this.spawnTimer > 0) {
                            for (int dead = 0; dead < this.unitCount; dead++) {
                                if (this.units[dead].exploded && !this.unitDone[dead]) {
                                    for (int l = 0; l < this.unitCount; l++) {
                                        if (this.unitOrder[l] <= this.unitOrder[dead]
                                                || this.unitOrder[l] >= this.spawnTimer) {
                                            continue;
                                        }

                                        this.unitOrder[l]--;
                                    }

                                    this.unitOrder[dead] = --this.spawnTimer;
                                    this.unitDone[dead] = true;
                                }
                            }
                        }

                        for (int i1 = 0; i1 < this.unitCount; i1++) {
                            this.order[this.unitOrder[i1]] = i1;
                        }

                        if (this.mode == 1) {
                            for (int j1 = m - 1; j1 > 0; j1--) {
                                for (int i2 = 0; i2 < j1; i2++) {
                                    this.waveCount = this.order[i2];
                                    this.terrainCost = this.order[i2 + 1];

                                    if (this.unitState[this.waveCount] * 100
                                            + this.unitTarget[this.waveCount] < this.unitState[this.terrainCost]
                                            * 100
                                            + this.unitTarget[this.terrainCost]) {
                                        this.order[i2] = this.terrainCost;
                                        this.order[i2 + 1] = this.waveCount;
                                    }
                                }

                            }

                            for (int j2 = 0; j2 < this.unitCount; j2++) {
                                this.unitOrder[this.order[j2]] = j2;
                            }
                        }

                        for (int j1 = 0; j1 < 6; j1++) {
                            int i2 = this.subStage.slots[j1];

                            if (i2 != -1) {
                                int j2 = this.subStage.getUnitX(j1);
                                int j3 = this.subStage.getUnitY(j1);

                                for (int i3 = 0; i3 < this.unitCount; i3++) {
                                    if (GameCore.absValue(this.units[i3].getCenterX() - j2 >> 10) < 15
                                            && GameCore.absValue(this.units[i3].getCenterY() - j3 >> 10) < 15) {
                                        this.units[i3].trigger(i2);
                                        if (i3 == 0 && GameCore.appDescriptor.soundEnabled && !this.roundOver) {
                                            GameCore.appDescriptor.vibrate(15);
                                        }
                                        this.subStage.removeActor(j1);
                                        break;
                                    }
                                }
                            }
                        }

                        if (this.mode == 1 && this.unitState[0] == 4) {
                            this.roundOver = true;
                            this.victory = this.unitOrder[0] == 0;
                        } else if (this.unitCount > 1) {
                            if (!this.units[0].exploded) {
                                if (this.remaining == 0) {
                                    this.roundOver = true;
                                    this.victory = true;
                                } else if (this.mode == 1 && this.viewY == 0) {
                                    this.roundOver = true;
                                    this.victory = false;
                                    this.units[0].startBraking();
                                }
                            } else {
                                this.roundOver = true;
                                this.victory = false;
                            }
                        }

                        if (!this.roundOver) {
                            if (this.mode == 1
                                    && (this.idleTimer.getElapsedMillis() > 2000 || !this.idleTimer.running)) {
                                this.idleTimer.setElapsedTime(0L);
                                this.idleTimer.startTimer();

                                for (int l1 = 0; l1 < this.unitOrder[0]; l1++) {
                                    this.units[this.order[l1]].stopBoost();
                                }

                                for (int i2 = this.unitOrder[0] + 1; i2 < this.unitCount; i2++) {
                                    this.units[this.order[i2]].startBoost();
                                }
                            }
                        } else {
                            this.endTimer.startTimer();
                            this.gameClock.stopTimer();
                            if (this.victory) {
                                if (!GameCore.isTrial() || this.mode == 1) {
                                    if (GameCore.appDescriptor.soundEnabled) {
                                        GameCore.appDescriptor.vibrate(1);
                                    }
                                }
                                this.hud.start(true);
                            } else if (GameCore.appDescriptor.soundEnabled) {
                                GameCore.appDescriptor.vibrate(2);
                            }
                        }
                    }

                    if (!GameCore.isTrial()) {

                        if (this.units[0].lastAddedSlot != -1) {
                            int kl = this.units[0].getSlotLevel(this.units[0].lastAddedSlot);
                            if (GameCore.appDescriptor.soundEnabled && !this.roundOver) {
                                switch (kl) {
                                    case 1:
                                        GameCore.appDescriptor.vibrate(6);
                                        break;
                                    case 2:
                                        GameCore.appDescriptor.vibrate(7);
                                        break;
                                    case 3:
                                        GameCore.appDescriptor.vibrate(8);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            this.lastAction = this.units[0].lastAddedSlot;
                            this.phaseTimer.setElapsedTime(0L);
                            this.phaseTimer.startTimer();
                            this.units[0].lastAddedSlot = -1;
                            if ((this.lastAction == 1 || this.lastAction == 4) && kl >= 2) {
                                int kk;
                                if (GameCore.angles[10] != 1) {
                                    kk = 3 + RandomUtil.nextNonNegative() % 3;
                                } else {
                                    kk = 1;
                                }

                                this.heightLimit = kk;
                                this.warning = true;
                                this.units[0].startBraking();
                            }
                        }

                        if (this.phaseTimer.running && this.phaseTimer.getElapsedMillis() >= 2000) {
                            this.phaseTimer.stopTimer();
                        }
                    }
                }
                break;

            case 7:
                this.mainMenu.selectAt(i, j);
                break;

            case 8:
                if (this.blinkTimer <= 1) {
                    if (this.blinkTimer == 1) {
                        if (GameCore.appDescriptor.soundEnabled) {
                            GameCore.appDescriptor.vibrate(9);
                        }

                        this.menuTimer.startTimer();
                        this.blinkTimer = 0;
                    } else {
                        if (this.menuTimer.getElapsedMillis() >= 400) {
                            this.countdown--;
                            this.menuTimer.setElapsedTime(0L);
                        }

                        if (this.countdown < 0) {
                            this.menuTimer.stopTimer();

                            for (k = 1; k < this.unitCount; ++k) {
                                this.units[k].forwardVel = this.units[k].sightRange >> 3;
                            }

                            this.setState(5);
                        }
                    }
                } else {
                    --this.blinkTimer;
                }
                break;

            default:
                break;
        }

        switch (this.state) {
            case 5:
            case 8:
                if (!GameCore.isTrial()) {
                    GameCore.setTitleKeys(291, -1, true);
                }
                break;
            case 7:
                if (this.mainMenu.selected != 1 && this.mainMenu.selected != 4 && this.mainMenu.selected != 5) {
                    GameCore.setFlag(21, 19);
                } else {
                    GameCore.setFlag(21, -1);
                }
                break;
            default:
                GameCore.setFlag(-1, -1);
        }
    }

    public final void onPaint(Sprite sprite) {
        switch (this.state) {
            case 5:
                if (Framework.timeUp) {
                    Framework.demoEndShown = true;
                    this.onHide();
                    Sprite.openMenu(this.mainMenu, 6);
                }

                this.draw(sprite);
                if (this.roundOver) {
                    sprite.setFont(1);
                    if (this.victory) {
                        this.hud.drawAnimation(sprite, this.units[0].getGridX(), this.units[0].getGridY());
                        if (!GameCore.isTrial() || this.mode == 1) {
                            sprite.drawString(GameCore.getString(253), GameCore.getScreenWidth() >> 1, GameCore.getScreenHeight() >> 2, 17);
                        }
                    } else {
                        sprite.drawString(GameCore.getString(252), GameCore.getScreenWidth() >> 1, GameCore.getScreenHeight() >> 2, 17);
                    }

                    if (!GameCore.isTrial() && this.endTimer.getElapsedMillis() > 5000) {
                        sprite.setFont(1);
                        sprite.drawString(GameCore.getString(251), GameCore.getScreenWidth() >> 1, (GameCore.getScreenHeight() >> 1) + Sprite.fontHeight(1), 17);
                    }
                } else {
                    if (mode == 1 && this.tileY > 0) {
                        sprite.setFont(1);
                        sprite.drawString(GameCore.getString(171), GameCore.getScreenWidth() / 2, GameCore.getScreenHeight() / 4, 1);
                    }
                    if (!GameCore.isTrial() && this.warning) {
                        sprite.setFont(1);
                        sprite.drawString(GameCore.getString(169), GameCore.getScreenWidth() >> 1, GameCore.getScreenHeight() >> 1, 3);
                        sprite.setFont(1);
                        sprite.drawString(GameCore.getString(170), GameCore.getScreenWidth() >> 1, (GameCore.getScreenHeight() >> 1) + Sprite.fontHeight(1), 3);
                    }
                }
                break;

            case 7:
                this.draw(sprite);
                this.mainMenu.paintMenuScreen(sprite);
                break;

            case 8:
                this.draw(sprite);
                sprite.setFont(1);
                String text = this.countdown > 0 ? Integer.toString(this.countdown) : GameCore.getString(254);

                sprite.drawString(text, GameCore.getScreenWidth() >> 1, GameCore.getScreenHeight() >> 1, 33);
                break;

            default:
                break;
        }

    }

    public final void onKeyPressed(int i) {
        boolean warning = false;

        if (!GameCore.isTrial()) {
            if (GameCore.cheatEnabled) {
                if (i == Stage.cheatSeqA[this.codeProgressA]) {
                    this.codeProgressA++;
                    if (this.codeProgressA == 3) {
                        for (int j = 1; j < this.unitCount; ++j) {
                            this.units[j].explode();
                        }

                        this.codeProgressA = 0;
                    }
                } else {
                    this.codeProgressA = 0;
                }

                if (i == Stage.cheatSeqB[this.codeProgressB]) {
                    this.codeProgressB++;
                    if (this.codeProgressB == 3) {
                        this.units[0].explode();
                        this.codeProgressB = 0;
                    }
                } else {
                    this.codeProgressB = 0;
                }

                if (i == Stage.cheatSeqC[this.cols]) {
                    ++this.cols;
                    if (this.cols == 3) {
                        Stage.cheatOn = !Stage.cheatOn;
                        this.cols = 0;
                    }
                } else {
                    this.cols = 0;
                }
            }
            switch (this.state) {
                case 5:
                    switch (i) {
                        case -7:
                        case 0:
                            this.onHide();
                            return;

                        case -6:    // left soft key
                            if (!this.roundOver) {
                                this.onHide();
                                return;
                            }
                            if (Framework.demoEnabled) {
                                Framework.demoEndShown = true;
                                this.onHide();
                                Sprite.openMenu(this.mainMenu, 6);
                                return;
                            }
                            finishRound();
                            return;

                        case -5:
                        case 53:
                            if (this.roundOver && this.endTimer.getElapsedMillis() > 5000) {
                                if (!Framework.demoEnabled) {
                                    finishRound();
                                    return;
                                }
                                Framework.demoEndShown = true;
                                this.onHide();
                                Sprite.openMenu(this.mainMenu, 6);
                                return;
                            }
                            if (this.warning) {
                                --this.heightLimit;
                                if (this.heightLimit > 0) {
                                    warning = true;
                                } else {
                                    warning = false;
                                }

                                this.warning = warning;
                                if (!this.warning) {
                                    this.units[0].forwardVel = 0;
                                    this.units[0].lateralVel = 0;
                                    this.units[0].angularVel = 0;
                                    this.units[0].applyInput(1027);
                                }
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case 7:
                    this.mainMenu.handleKey(i);
                    return;

                case 8:
                    if (i != -7 && i != 0) {
                        break;
                    }
                    this.onHide();
                    return;

                default:
                    break;
            }
        }

    }

    // Applies the round results and leaves the stage
    public final void finishRound() {
        if (this.roundOver) {
            if (this.heightPx == 1) {
                int base = Ship.reloadTicks * GameCore.difficulty;

                for (int index = 0; index < this.unitCount; ++index) {
                    if (GameCore.difficulty >= 4 && GameCore.counter == waveSizes[GameCore.difficulty] - 1) {
                        GameCore.menuItems[base + this.order[index]] += Ship.pointTable[index];
                        GameCore.menuItems[7 * Ship.reloadTicks + this.order[index]] += Ship.pointTable[index];
                    } else {
                        GameCore.menuItems[base + this.order[index]] += Ship.hullTable[index];
                        GameCore.menuItems[7 * Ship.reloadTicks + this.order[index]] += Ship.hullTable[index];
                    }
                }

                GameCore.counter++;
                if (GameCore.counter == waveSizes[GameCore.difficulty]) {
                    GameCore.difficulty++;
                    GameCore.counter = 0;
                    GameCore.adjustY = 120;
                }

                if (this.order[0] == 0) {
                    GameCore.coinCount += 500;
                }

                if (this.order[1] == 0) {
                    GameCore.coinCount += 250;
                }

                if (this.order[2] == 0) {
                    GameCore.coinCount += 100;
                }

                for (int k = 0; k < 8; k++) {
                    if (GameCore.counter != 0) {
                        GameCore.itemOrder[k] = this.units[0].getSlotLevel(k);
                    } else {
                        GameCore.itemOrder[k] = 0;
                    }
                }
                GameCore.saveState();
            }
            for (int j = 0; j < this.unitCount; j++) {
                this.units[j].startBraking();
            }
        }
        if (Framework.demoEndShown) {
            Framework.demoEndShown = false;
            Framework.timeUp = false;
        }
        GameCore.setListener(new TutorialStage(3));
    }


    public final void onHide() {
        if (this.isStarted()) {
            this.setState(7);
        }

    }

    final void removeActor(int j1) {
        Stage stage = this;
        stage.sprites[j1][stage.slots[j1]]
                .stop();
        stage.slots[j1] = -1;
        stage.waveCount--;
    }

    // Returns the unit at the given index
    public final Ship getShip(int index) {
        return this.units[index];
    }

    public final void onKeyReleased(int i) {
        switch (this.state) {
            case 7:
                this.mainMenu.setMenuScroll(i);
                break;
            default:
                break;
        }

    }

    public int getUnitY(int i) {
        return this.unitPos[i][1];
    }

    public int getUnitX(int i) {
        return this.unitPos[i][0];
    }

    public final void onShow() {
        this.menuTimer = null;
        this.hud = null;
    }

    // Load terrain data from resource files and initialize selected kind of map
    public Stage(int i, Stage stage) {
        this.codeProgressA = -1;
        this.terrainCost = -1;
        switch (i) {
            default:
                break;

            case 0:
            case 4:
            case 5:
                this.lastAction = 57;
                this.wayId = 58;
                this.codeProgressA = 83;
                break;

            case 1:
            case 2:
            case 3:
                this.lastAction = 61;
                this.wayId = 62;
                this.codeProgressA = 83;
                break;

            case 6:
                this.lastAction = 59;
                this.wayId = 60;
                this.codeProgressA = 83;
                break;
        }

        try {
            byte[] abyte = GameCore.loadResourceBytes(this.lastAction);
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);

            try {
                datainputstream.skip(4L);
                datainputstream.skip(4L);
                this.cols = datainputstream.readUnsignedByte();
                this.rows = datainputstream.readUnsignedByte();
                int j = datainputstream.readUnsignedByte();

                this.tileTypes = new int[j];
                int l3;
                for (int k = 0; k < j; ++k) {
                    l3 = datainputstream.readUnsignedByte();
                    this.tileTypes[k] = l3;
                    datainputstream.skip(1L);
                    datainputstream.skip(8L);
                }

                this.tiles = new int[this.cols * this.rows];

                for (int kl = 0; kl < this.rows; kl++) {
                    for (int j4 = 0; j4 < this.cols; ++j4) {
                        this.tiles[j4 + kl * this.cols] = datainputstream.readUnsignedByte();
                    }
                }
            } finally {
                datainputstream.close();
                bytearrayinputstream.close();
            }
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        try {
            byte[] abyte = GameCore.loadResourceBytes(this.wayId);

            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte);

            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);

            try {
                int i3 = datainputstream.readUnsignedByte();
                this.mode = (i3 += datainputstream.readUnsignedByte() << 8) / 3;
                new StringBuffer().append("").append(this.mode).toString();

                this.spawnX = new int[this.mode];
                this.unitTarget = new int[this.mode];
                if (!GameCore.isTrial()) {
                    for (int kk = 0; kk < this.mode; ++kk) {
                        datainputstream.skip(1L);
                        this.spawnX[kk] = datainputstream.readUnsignedByte() * 24 + 12 << 10;
                        this.unitTarget[kk] = datainputstream.readUnsignedByte() * 24 + 12 << 10;
                    }

                    this.codeProgressB = datainputstream.readUnsignedByte();
                    this.drawOrder = new int[1];
                    if (this.codeProgressB > 0) {
                        this.drawOrder[0] = datainputstream.readUnsignedByte();
                        datainputstream.skip(this.codeProgressB - 1);
                    }
                    this.pathX = new int[1][this.drawOrder[0]];
                    this.pathY = new int[1][this.drawOrder[0]];

                    for (int l4 = 0; l4 < this.drawOrder[0]; ++l4) {
                        this.pathX[0][l4] = datainputstream.readUnsignedByte() * 24 + 12 << 10;
                        this.pathY[0][l4] = datainputstream.readUnsignedByte() * 24 + 12 << 10;
                    }
                }
                datainputstream.skip(12);

                int i4 = datainputstream.readUnsignedByte();
                int j4 = datainputstream.readUnsignedByte();

                int total = i4 + (j4 << 8);
                int count = total / 6;

                int[] records = new int[total];

                for (int i5 = 0; i5 < count; i5++) {
                    int base = i5 * 6;
                    records[base + 0] = datainputstream.readUnsignedByte();
                    records[base + 1] = datainputstream.readUnsignedByte();
                    records[base + 2] = datainputstream.readUnsignedByte();
                    records[base + 3] = datainputstream.readUnsignedByte();
                    records[base + 4] = datainputstream.readUnsignedByte();
                    records[base + 5] = datainputstream.readUnsignedByte();
                }

                for (int i5 = 0; i5 < count; i5++) {
                    if (records[i5 * 6 + 1] == 0) {
                        ++this.maxEnemies;
                    }
                }
                int staticIdx = 0;
                int k5 = 0;

                this.movingCount = count - this.maxEnemies;
                this.order = new int[this.movingCount];
                this.unitState = new int[this.movingCount];
                this.unitOrder = new int[this.movingCount];
                this.unitStartX = new int[this.maxEnemies];
                this.unitMinY = new int[this.maxEnemies];
                this.unitData = new int[this.maxEnemies];

                for (int l5 = 0; l5 < count; l5++) {
                    int base = l5 * 6;
                    if (records[base + 1] != 0) {
                        this.order[k5] = records[base];
                        this.unitState[k5] = records[base + 2] + (records[base + 3] << 8);
                        this.unitOrder[k5] = records[base + 4] + (records[base + 5] << 8);
                        ++k5;
                    } else {
                        this.unitStartX[staticIdx] = records[base];
                        this.unitMinY[staticIdx] = records[base + 2] + (records[base + 3] << 8);
                        this.unitData[staticIdx] = records[base + 4] + (records[base + 5] << 8);
                        ++staticIdx;
                    }
                }
            } finally {
                datainputstream.close();
                bytearrayinputstream.close();
            }
        } catch (IOException ioexception1) {
            ioexception1.printStackTrace();
        }
        this.tileX = 0;
        this.tileY = 0;
        this.viewX = 0;
        this.viewY = 0;
        this.state = this.cols * 24;
        this.heightPx = this.rows * 24;
        this.widthPx = this.state << 10;
        this.heightLimit = this.heightPx << 10;
        Stage.viewRows = GameCore.getScreenHeight() / 24 + 2;
        Stage.viewCols = GameCore.getScreenWidth() / 24 + 2;
        Stage.tileCount = this.cols * this.rows;
        this.unitPos = new int[6][6];
        this.slots = new int[6];
        this.waveCount = 0;
        for (int idx = 0; idx < 6; ++idx) {
            this.slots[idx] = -1;
        }
        this.spawnTimer = 0;
        this.sprites = new Sprite[8][];

        this.sprites[0] = new Sprite[]{new Sprite(20, 1), new Sprite(20, 0), new Sprite(20, 2),
                new Sprite(20, 3)};
        this.sprites[1] = new Sprite[]{new Sprite(20, 1), new Sprite(20, 0), new Sprite(20, 2),
                new Sprite(20, 3)};
        this.sprites[2] = new Sprite[]{new Sprite(20, 1), new Sprite(20, 0), new Sprite(20, 2),
                new Sprite(20, 3)};
        this.sprites[3] = new Sprite[]{new Sprite(20, 1), new Sprite(20, 0), new Sprite(20, 2),
                new Sprite(20, 3)};
        this.sprites[4] = new Sprite[]{new Sprite(20, 1), new Sprite(20, 0), new Sprite(20, 2),
                new Sprite(20, 3)};
        this.sprites[5] = new Sprite[]{new Sprite(20, 1), new Sprite(20, 0), new Sprite(20, 2),
                new Sprite(20, 3)};
        this.sprites[6] = new Sprite[]{new Sprite(20, 1), new Sprite(20, 0), new Sprite(20, 2),
                new Sprite(20, 3)};
        this.sprites[7] = new Sprite[]{new Sprite(20, 1), new Sprite(20, 0), new Sprite(20, 2),
                new Sprite(20, 3)};

    }

    public Stage() {
        this.state = -1;
        this.unitTarget = new int[Ship.reloadTicks];
        this.unitState = new int[Ship.reloadTicks];
        this.unitOrder = new int[Ship.reloadTicks];
        this.order = new int[Ship.reloadTicks];
        this.unitDone = new boolean[Ship.reloadTicks];
        this.phaseTimer = new TutorialStage();
        this.gameClock = new TutorialStage();
        this.waveTimer = new TutorialStage();
        this.menuTimer = new TutorialStage();
        this.idleTimer = new TutorialStage();
        this.endTimer = new TutorialStage();
        this.labelA = GameCore.getString(247);
        this.labelB = GameCore.getString(246);
        this.timeText = new StringBuffer();
        this.statusText = new StringBuffer();
        this.counterText = new StringBuffer(this.labelA);
        this.levelText = new StringBuffer(this.labelB);
        new StringBuffer(100);
        this.mainMenu = new Sprite(this, null);
        this.drawOrder = new int[Ship.reloadTicks];
    }

    public final void setState(int i) {
        switch (i) {
            case 5:
                if (!this.roundOver) {
                    if (this.state == 8 && Framework.demoTimed) {
                        System.currentTimeMillis();
                        Framework.demoTicks = Framework.demoDuration * 1000;
                        Framework.timeUp = false;
                    }
                    this.gameClock.startTimer();
                }
                break;

            case 7:
                this.gameClock.stopTimer();
                this.menuTimer.stopTimer();
                Sprite.stopAllSounds();
                this.mainMenu.showMainMenu();
                break;

            case 8:
                this.countdown = 3;
                this.blinkTimer = 5;
                break;

            default:
                break;
        }

        if (i != this.state) {
            this.movingCount = this.state;
            this.state = i;
        }
    }

    public final void startLevel(int i, int j, int k, int l) {
        this.rows = i;
        this.heightPx = j;
        this.widthPx = k;
        this.mode = Stage.isRoadTile(this.widthPx);
        this.unitCount = l;
        this.viewY = this.remaining = l - 1;
        this.spawnTimer = l;
        this.viewX = this.unitCount;
        this.roundOver = false;
        this.warning = false;
        this.phaseTimer.stopTimer();
        this.phaseTimer.setElapsedTime(0L);
        this.gameClock.stopTimer();
        this.gameClock.setElapsedTime(0L);
        this.waveTimer.stopTimer();
        this.waveTimer.setElapsedTime(0L);
        this.idleTimer.stopTimer();
        this.idleTimer.setElapsedTime(0L);
        this.endTimer.stopTimer();
        this.endTimer.setElapsedTime(0L);
        this.movingCount = -1;
        this.state = -1;
        this.lastAction = -1;

        for (i = 0; i < Ship.reloadTicks; ++i) {
            this.unitTarget[i] = 0;
            this.unitState[i] = 1;
            this.unitOrder[i] = i;
            this.unitDone[i] = false;
            this.order[i] = i;
            this.drawOrder[i] = i;
        }

        Stage.paused = false;
        this.maxEnemies = GameCore.divFixed(30720, 1024000);
        this.speed = 1024;
        this.tileY = 0;
        this.setState(2);
    }

    /**
     * Reads a length from the char at pos, then that many following chars as values.
     */
    public static int[] decodeArray(int pos, String encoded) {
        int p = pos + 1;
        char len = encoded.charAt(pos);
        int[] result = new int[len];
        for (int i = 0; i < len; i++) {
            result[i] = encoded.charAt(p++);
        }
        return result;
    }

}
