package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import vallevel.Framework;

// Game stage: map data, state machine, pickup spawning and rendering
public final class Stage implements Listener {

    // Decoded tables
    public static final int[] cupTracks = decodeArray(27,
            "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");
    public static final int[] cupTrackNames = decodeArray(61,
            "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");
    public static final int[] derbyCarCounts = decodeArray(9,
            "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");
    public static final int[] lapRaceCarCounts = decodeArray(53,
            "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");
    public static final int[] cupCarCounts = decodeArray(14,
            "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");
    public static final int[] racesPerCup = decodeArray(45,
            "\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0004\u0006\u0006\u0006\u0006\u0008\u0004\u0005\u0005\u0006\u0006\u0007\u0008\u0008\u0003\u0039\u0030\u0039\u0007\u0000\u0003\u0004\u0002\u0006\u0001\u0005\u0005\u0000\u0000\u0000\u0000\u0000\u0003\u0031\u0030\u0031\u0007\u0002\u0002\u0003\u0003\u0004\u0004\u0004\u0003\u0006\u0006\u0006\u0003\u0037\u0030\u0037\u0007\u00a0\u009d\u00a1\u009e\u00a2\u009f\u00a3");

    // Game phase and flags
    private static int       phase;
    public  static boolean   raceQuit;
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
    private Sprite[]     aiDrivers;
    int[]                slots;
    public  int          waveCount;
    private int[][]      pickupPos;
    public  Stage        subStage;
    private Sprite       mainMenu;
    private Sprite       victoryAnim;

    // Timing and animation state
    private TutorialStage    phaseTimer;
    public  TutorialStage    gameClock;
    private TutorialStage    retargetTimer;
    private TutorialStage    countdownTimer;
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
    public  StringBuffer lapText;
    public  StringBuffer positionText;
    public  StringBuffer timeText;
    public  StringBuffer remainingText;
    public  String       lapLabel;
    public  String       positionLabel;

    // Map data loaded from resources
    public  int[]        tileTypes;     // tile type per tile id
    public  int[]        tiles;         // tile placement per grid cell
    public  int[]        spawnX;
    public  int[]        unitTarget;    // current waypoint index per unit
    public  int[][]      pathX;         // waypoint x coordinates
    public  int[]        drawOrder;
    public  int[][]      pathY;         // waypoint y coordinates
    public  int[]        staticTypes;
    public  int[]        staticX;
    public  int[]        staticY;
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

    public static int previousState(Stage stage) {
        return stage.movingCount;
    }

    private static int shipIndexOf(int aiIndex) {
        int[] heights = Ship.heights;
        return aiIndex < 0 ? aiIndex : aiIndex + 1;
    }

    // Returns true if the stage gameplay has started
    public final boolean isStarted() {
        return this.state > 3;
    }

    // Returns whether unit i has reached state 4 in mode 1
    public final boolean isUnitDone(int i) {
        return mode == 1 && unitState[i] == 4;
    }

    // Returns the tile type at (col, row), or 0 outside the map
    private int tileAt(int col, int row) {
        if (col <= cols - 1 && col >= 0 && row <= rows - 1 && row >= 0) {
            int offset = col + row * cols;
            return tileTypes[tiles[offset]];
        } else {
            return 0;
        }
    }

    /** Checks the tile under a world position and sets onPath and terrainCost accordingly. */
    public boolean checkWallHit(int wx, int wy) {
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
                            (Ship.tileShapes[this.tileBelow][0] + Ship.tileShapes[this.remaining][0]) >> 1;
                } else if (this.tileBelow == 26 && this.remaining == 26
                        || this.tileBelow == 19 && this.remaining == 18
                        || this.tileBelow == 27 && this.tickRemainder == 27
                        || this.tileBelow == 20 && this.tickRemainder == 21) {
                    this.terrainCost = Ship.tileShapes[this.tileBelow][0];
                } else if (this.tileBelow == 5 && this.tickRemainder == 27
                        || this.tileBelow == 27 && this.tickRemainder == 4
                        || this.tileBelow == 5 && this.tickRemainder == 4
                        || this.tileBelow == 20 && this.tickRemainder == 4
                        || this.tileBelow == 5 && this.tickRemainder == 21) {
                    this.terrainCost =
                            (Ship.tileShapes[this.tileBelow][0]
                                    + Ship.tileShapes[this.tickRemainder][0]) >> 1;
                }
            } else if (this.speed == 3 && this.remaining == 29 || this.speed == 3 && this.remaining == 2
                    || this.speed == 3 && this.remaining == 22) {
                this.terrainCost = (Ship.tileShapes[this.remaining][0] + 368640) >> 1;
            } else if (this.speed == 29 && this.remaining == 2
                    || this.speed == 23 && this.remaining == 2) {
                this.terrainCost =
                        (Ship.tileShapes[this.speed][0] + Ship.tileShapes[this.remaining][0]) >> 1;
            } else if (this.speed == 29 && this.remaining == 29
                    || this.speed == 23 && this.remaining == 22
                    || this.speed == 28 && this.tickRemainder == 28
                    || this.speed == 24 && this.tickRemainder == 25) {
                this.terrainCost = Ship.tileShapes[this.speed][0];
            } else if (this.speed == 28 && this.tickRemainder == 2
                    || this.speed == 5 && this.tickRemainder == 28
                    || this.speed == 5 && this.tickRemainder == 2
                    || this.speed == 24 && this.tickRemainder == 2
                    || this.speed == 5 && this.tickRemainder == 25) {
                this.terrainCost =
                        (Ship.tileShapes[this.speed][0] + Ship.tileShapes[this.tickRemainder][0]) >> 1;
            }
        } else if (terrain == 1) {
            this.terrainCost = -1;
            this.onPath = false;
        } else if (terrain > 5) {
            // Angled tile: the sign of the dot product tells which side of the edge the point is on
            int deltaX = Ship.tileShapes[terrain][1];
            int deltaY = Ship.tileShapes[terrain][2];
            int dx = wx - ((col * 24 << 10)
                    + GameCore.mulFixed(Ship.tileShapes[terrain][3], 24576));
            int dy = wy - ((row * 24 << 10)
                    + GameCore.mulFixed(Ship.tileShapes[terrain][4], 24576));
            boolean accept = GameCore.mulFixed(dx, deltaX) + GameCore.mulFixed(dy, deltaY) < 0;
            if (accept) {
                this.onPath = true;
                this.terrainCost = Ship.tileShapes[terrain][0];
            } else {
                this.onPath = false;
                this.terrainCost = -1;
            }
        } else {
            this.onPath = true;
            this.terrainCost = Ship.tileShapes[terrain][0];
        }

        return this.onPath;
    }

    // Centers the camera on (i, j), advances pickups and spawns new ones over time
    public void update(int x, int y, int delta) {
        int col, row;

        x = this.viewX + x - (this.viewX + (GameCore.getScreenWidth() << 10 >> 1));
        y = this.viewY + y - (this.viewY + (GameCore.getScreenHeight() << 10 >> 1));

        if (x >= 0) {
            if (x + (GameCore.getScreenWidth() << 10) >= this.widthPx) {
                this.viewX = this.widthPx - (GameCore.getScreenWidth() << 10);
            } else {
                this.viewX = x;
            }
        } else {
            this.viewX = 0;
        }

        if (y >= 0) {
            if (y + (GameCore.getScreenHeight() << 10) >= this.heightLimit) {
                this.viewY = this.heightLimit - (GameCore.getScreenHeight() << 10);
            } else {
                this.viewY = y;
            }
        } else {
            this.viewY = 0;
        }

        this.tileX = this.viewX >> 10;
        this.tileY = this.viewY >> 10;

        for (int slot = 0; slot < this.slots.length; ++slot) {
            if (this.slots[slot] != -1) {
                this.sprites[slot][this.slots[slot]].updateAnimation(delta);
            }
        }

        if (!GameCore.isTrial()) {
            this.spawnTimer += delta;

            if (this.spawnTimer > 14000 && this.waveCount < 6) {
                int pickupType = RandomUtil.nextNonNegative() % 4;

                do {
                    col = RandomUtil.nextNonNegative() % this.cols;
                    row = RandomUtil.nextNonNegative() % this.rows;
                } while (this.tileAt(col, row) != 1);

                int freeSlot;
                for (freeSlot = 0; this.slots[freeSlot] != -1; ++freeSlot)
                    ;

                this.slots[freeSlot] = pickupType;
                this.pickupPos[freeSlot][0] = (col * 24 + 12) << 10;
                this.pickupPos[freeSlot][1] = (row * 24 + 12) << 10;
                ++this.waveCount;
                this.spawnTimer = 0;
                this.sprites[freeSlot][pickupType].start(true);
            }
        }

        if (this.unitCount >= 3000) {
            this.unitCount = 0;
            phase = (phase + 1) % 2;
        } else {
            this.unitCount += delta;
        }
    }

    void drawObjects(Sprite sprite, int[] types, int[] xs, int[] ys) {
        for (int i = 0; i < types.length; i++) {
            int type = types[i];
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

        int startCol = sub.tileX / 24;
        int startRow = sub.tileY / 24;
        int startX = startCol * 24 - sub.tileX;
        int y = startRow * 24 - sub.tileY;
        if (startRow < 0) {
            startRow = 0;
        }

        if (startCol < 0) {
            startCol = 0;
        }

        for (int row = startRow; row < startRow + Stage.viewRows; row++) {
            int x = startX;

            for (int col = startCol; col < startCol + Stage.viewCols; col++) {
                int cell = row * sub.cols + col;

                if (cell >= Stage.tileCount) {
                    break;
                }

                int tile = sub.tiles[cell];
                if (tile != 0 && x < GameCore.getScreenWidth() && y < GameCore.getScreenHeight()) {
                    sprite.drawObject(sub.codeProgressA + tile, x, y, 20);
                }

                x += 24;
            }
            y += 24;
        }

        sub.drawObjects(sprite, sub.staticTypes, sub.staticX, sub.staticY);

        for (int idx = 0; idx < sub.slots.length; idx++) {
            if (sub.slots[idx] != -1) {
                Sprite pickup = sub.sprites[idx][sub.slots[idx]];
                int[] pos = sub.pickupPos[idx];
                pickup.drawAnimation(sprite, pos[0] - sub.viewX >> 10, pos[1] - sub.viewY >> 10);
            }
        }
        if (!GameCore.isTrial()) {
            int[] heights = Ship.heights;
            if (0 == 2) {
                sprite.color = 16711680;
                sprite.posX = 1;
                for (int m = 0; m < sub.drawOrder[0] >> 1; m++) {
                    int boxWidth = GameCore.absValue(sub.pathX[0][2 * m] - sub.pathX[0][2 * m + 1]) >> 10;
                    int boxHeight = GameCore.absValue(sub.pathY[0][2 * m] - sub.pathY[0][2 * m + 1]) >> 10;
                    int centerX = (sub.pathX[0][2 * m] + sub.pathX[0][2 * m + 1] >> 1) - sub.viewX >> 10;
                    int centerY = (sub.pathY[0][2 * m] + sub.pathY[0][2 * m + 1] >> 1) - sub.viewY >> 10;
                    sprite.fillRect(centerX - boxWidth / 2, centerY - boxHeight / 2, boxWidth, boxHeight);
                }

                for (int n = 0; n < sub.drawOrder[0]; n += 2) {
                    int x1 = sub.pathX[0][n] - sub.viewX >> 10;
                    int y1 = sub.pathY[0][n] - sub.viewY >> 10;
                    int x2 = sub.pathX[0][n + 1] - sub.viewX >> 10;
                    int y2 = sub.pathY[0][n + 1] - sub.viewY >> 10;
                    sprite.value = 16711680;
                    sprite.posX = 2;
                    sprite.drawBox(GameCore.minValue(x1, x2), GameCore.minValue(y1, y2),
                            GameCore.absValue(x1 - x2), GameCore.absValue(y1 - y2));
                    sprite.color = 16711680;
                    sprite.posX = 1;
                    sprite.fillRect((x1 + x2 >> 1) - 5, (y1 + y2 >> 1) - 5, 10, 10);
                    int next = (n + 2) % sub.drawOrder[0];
                    int nextX = sub.pathX[0][next] - sub.viewX >> 10;
                    int nextY = sub.pathY[0][next] - sub.viewY >> 10;
                    sprite.drawLine(x1 + x2 >> 1, y1 + y2 >> 1,
                            nextX + (sub.pathX[0][next + 1] - sub.viewX >> 10) >> 1,
                            nextY + (sub.pathY[0][next + 1] - sub.viewY >> 10) >> 1);
                    sprite.drawString(Integer.toString(n >> 1), x1 + x2 >> 1, y1 + y2 >> 1, 20);
                }

            }
        }
    }

    private final void draw(Sprite sprite) {
        if (this.subStage != null) {
            this.subStage.drawMap(sprite);
        }
        int visibleCount = this.unitCount;
        for (int i = 0; i < this.unitCount; i++) {
            if (!this.units[i].isOffscreen()) {
                this.drawOrder[i - (this.unitCount - visibleCount)] = i;
            } else {
                this.drawOrder[visibleCount - 1] = i;
                visibleCount--;
            }
        }

        for (int i = 0; i < visibleCount - 1; i++) {
            for (int j = i + 1; j < visibleCount; j++) {
                int first = this.drawOrder[i];
                int second = this.drawOrder[j];

                if (this.units[first].getCenterY() > this.units[second].getCenterY()) {
                    this.drawOrder[i] = second;
                    this.drawOrder[j] = first;
                }
            }
        }

        // viewX holds the number of visible units on the main stage
        this.viewX = visibleCount;

        for (int i = 0; i < this.unitCount; i++) {
            this.units[i].renderTrails(sprite);
        }

        for (int i = 0; i < this.viewX; i++) {
            this.units[this.drawOrder[i]].drawBody(sprite);
        }

        if (this.subStage != null) {
            Stage stage = this.subStage;
            stage.drawObjects(sprite, stage.order, stage.unitState,
                    stage.unitOrder);
        }

        for (int i = 0; i < this.unitCount; i++) {
            this.units[this.drawOrder[i]].drawOverlay(sprite);
        }

        for (int i = this.viewX; i < this.unitCount; i++) {
            this.units[this.drawOrder[i]].drawIndicator(sprite);
        }

        if (!GameCore.isTrial()) {
            sprite.drawObject(277, 0, GameCore.getScreenHeight(), 36);

            if (this.units[0].isTriggered(3)) {
                sprite.drawObject(278, 0, GameCore.getScreenHeight(), 36);
            }

            if (this.units != null) {
                this.onPath = !this.onPath;
                int level = this.units[0].getSlotLevel(0);

                if (level != 4
                        && (!this.phaseTimer.running || this.lastAction != 0 || this.phaseTimer.running
                                && this.onPath)) {
                    sprite.drawObject(279 + 3 * level, 0, GameCore.getScreenHeight(), 36);
                }

                level = this.units[0].getSlotLevel(7);
                if (level != 4
                        && (!this.phaseTimer.running || this.lastAction != 7 || this.phaseTimer.running
                                && this.onPath)) {
                    sprite.drawObject(281 + 3 * level, 0, GameCore.getScreenHeight(), 36);
                }

                level = this.units[0].getSlotLevel(4);

                if (level < this.units[0].getSlotLevel(5)) {
                    level = this.units[0].getSlotLevel(5);
                }

                if (level < this.units[0].getSlotLevel(1)) {
                    level = this.units[0].getSlotLevel(1);
                }

                if (level != 4
                        && (!this.phaseTimer.running || this.lastAction == 0 || this.lastAction == 7
                                || this.phaseTimer.running && this.onPath)) {
                    sprite.drawObject(280 + 3 * level, 0, GameCore.getScreenHeight(), 36);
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
            this.remainingText.delete(0, this.remainingText.length());
            this.remainingText.append(GameCore.getString(278)).append(this.remaining).append('/')
                    .append(this.unitCount - 1);
            sprite.drawBuffer(this.remainingText, GameCore.getScreenWidth() - 1, 1, 24);

            if (this.mode == 1) {
                this.lapText.delete(this.lapLabel.length(), this.lapText.length());
                this.lapText.append(
                        this.unitState[0] <= 3 ? this.unitState[0] : 3);
                this.lapText.append('/').append(3);
                sprite.drawBuffer(this.lapText, 1,
                        1 + Sprite.fontHeight(1), 20);
                this.positionText.delete(this.positionLabel.length(), this.positionText.length());
                this.positionText.append(this.unitOrder[0] + 1);
                sprite.drawBuffer(this.positionText, GameCore.getScreenWidth() - 1,
                        1 + Sprite.fontHeight(1), 24);
            }
        }
    }

    public static int raceTypeOf(int track) {
        return track != 1 && track != 2 && track != 3 && track != 8 ? 0 : 1;
    }

    public final void onEnter() {
        this.countdownTimer = new TutorialStage();
        this.victoryAnim = new Sprite(7);
    }

    public final int getMidX(int waypointIdx) {
        if (!GameCore.isTrial()) {
            return this.subStage.pathX[0][waypointIdx] + this.subStage.pathX[0][waypointIdx + 1] >> 1;
        } else {
            return -1;
        }
    }

    public final int getMidY(int waypointIdx) {
        if (!GameCore.isTrial()) {
            return this.subStage.pathY[0][waypointIdx] + this.subStage.pathY[0][waypointIdx + 1] >> 1;
        } else {
            return -1;
        }
    }

    public final int targetOf(int index) {
        if (index != 0) {
            return this.aiDrivers[index - 1].getTargetIndex();
        } else {
            return -1;
        }
    }


    public final void onUpdate(int time, int delta) {
        int k;

        switch (this.state) {
            case 2:
                this.subStage = new Stage(this.widthPx, this);
                setState(3);
                break;

            case 3:
                this.units = new Ship[this.unitCount];
                this.units[0] = new Ship(0, 0, this, Ship.playerCapacity);

                for (int i = 1; i < this.unitCount; ++i) {
                    this.units[i] = new Ship((i - 1) % (Ship.carTypeCount - 1) + 1, i, this,
                            Ship.opponentCapacities[i - 1]);
                }

                if (!GameCore.isTrial()) {
                    this.aiDrivers = new Sprite[this.unitCount - 1];
                    for (int i = 0; i < this.unitCount - 1; ++i) {
                        this.aiDrivers[i] = new Sprite(Stage.shipIndexOf(i), this.unitCount, this);
                    }
                }

                AlertController.preparePlayer(9);
                this.tickRemainder = 0;
                if (this.subStage != null) {
                    this.subStage.update(this.units[0].getCenterX(), this.units[0].getCenterY(), delta);
                }

                setState(8);
                break;

            case 5:
                this.victoryAnim.updateAnimation(delta);
                if (!GameCore.isTrial()) {
                    delta += this.tickRemainder;
                    this.tickRemainder = 0;
                    if (this.retargetTimer.getElapsedMillis() > 2000 || !this.retargetTimer.running) {
                        this.retargetTimer.setElapsedTime(0L);
                        this.retargetTimer.startTimer();

                        for (int i = 0; i < this.unitCount - 1; ++i) {
                            this.aiDrivers[i].chooseTarget();
                        }
                    }

                    if (!GameCore.isTrial()) {
                        for (int i = 0; i < this.unitCount - 1; ++i) {
                            this.units[shipIndexOf(i)].applyInput(this.aiDrivers[i].getInputMask());
                        }
                    }
                    if (this.mode != 1) {
                        if (this.roundOver) {
                            for (int i = 0; i < this.unitCount; ++i) {
                                this.units[i].startBraking();
                            }
                        }
                    } else {
                        for (int i = 0; i < this.unitCount; ++i) {
                            if (this.unitState[i] == 4) {
                                this.units[i].startBraking();
                            }
                        }
                    }

                    if (!this.warning && !this.roundOver) {
                        this.units[0].readInput();
                    }
                    do {
                        if (delta >= 30) {
                            delta -= 30;
                            Stage.scrollStep = this.maxEnemies;
                            int i = 0;
                            for (; i < this.unitCount; ++i) {
                                this.units[i].update(Stage.scrollStep);
                                if (Stage.cheatOn && i == 0) {
                                    for (int j = 0; j < this.units[i].slotDamage.length; j++) {
                                        if (this.units[i].slotDamage[j] > 3000) {
                                            this.units[i].slotDamage[j] = 0;
                                        }
                                    }
                                }
                            }

                            if (this.subStage != null) {
                                this.subStage.update(this.units[0].getCenterX(), this.units[0].getCenterY(), Stage.scrollStep);
                            }
                        } else {
                            this.tickRemainder = delta;
                            delta = 0;
                        }

                        int[] wayX = this.subStage.pathX[0];
                        int[] wayY = this.subStage.pathY[0];
                        if (!GameCore.isTrial()) {
                            for (int i = 0; i < this.unitCount; ++i) {
                                int waypointIdx = this.unitTarget[i];
                                this.tileX = GameCore.absValue(wayX[waypointIdx] - wayX[waypointIdx + 1]);
                                this.wayId = GameCore.absValue(wayY[waypointIdx] - wayY[waypointIdx + 1]);

                                if (GameCore.absValue(this.getMidX(waypointIdx) - this.units[i].getCenterX()) < this.tileX >> 1
                                        && GameCore.absValue(this.getMidY(waypointIdx) - this.units[i].getCenterY()) < this.wayId >> 1) {
                                    this.unitTarget[i] = (waypointIdx + 2) % this.subStage.drawOrder[0];

                                    if (this.unitTarget[i] == 0) {
                                        this.unitState[i]++;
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
                    } while (delta > 0);
                    int racingCount = this.unitCount - 1;
                    int aliveCount = racingCount;
                    for (int idx = 1; idx < this.unitCount; ++idx) {
                        boolean exploded = this.units[idx].exploded;
                        if (exploded) {
                            --aliveCount;
                        }
                        if (exploded || this.isUnitDone(idx)) {
                            --racingCount;
                        }
                    }

                    this.remaining = aliveCount;
                    this.viewY = racingCount;
                    if (!this.roundOver) {
                        aliveCount = this.units[0].exploded ? this.remaining : this.remaining + 1;
                        if (this.spawnTimer > 0) {
                            for (int dead = 0; dead < this.unitCount; dead++) {
                                if (this.units[dead].exploded && !this.unitDone[dead]) {
                                    for (int i = 0; i < this.unitCount; i++) {
                                        if (this.unitOrder[i] <= this.unitOrder[dead]
                                                || this.unitOrder[i] >= this.spawnTimer) {
                                            continue;
                                        }

                                        this.unitOrder[i]--;
                                    }

                                    this.unitOrder[dead] = --this.spawnTimer;
                                    this.unitDone[dead] = true;
                                }
                            }
                        }

                        for (int i = 0; i < this.unitCount; i++) {
                            this.order[this.unitOrder[i]] = i;
                        }

                        if (this.mode == 1) {
                            for (int last = aliveCount - 1; last > 0; last--) {
                                for (int i = 0; i < last; i++) {
                                    this.waveCount = this.order[i];
                                    this.terrainCost = this.order[i + 1];

                                    if (this.unitState[this.waveCount] * 100
                                            + this.unitTarget[this.waveCount] < this.unitState[this.terrainCost]
                                            * 100
                                            + this.unitTarget[this.terrainCost]) {
                                        this.order[i] = this.terrainCost;
                                        this.order[i + 1] = this.waveCount;
                                    }
                                }

                            }

                            for (int i = 0; i < this.unitCount; i++) {
                                this.unitOrder[this.order[i]] = i;
                            }
                        }

                        for (int slot = 0; slot < 6; slot++) {
                            int pickupType = this.subStage.slots[slot];

                            if (pickupType != -1) {
                                int pickupX = this.subStage.getPickupX(slot);
                                int pickupY = this.subStage.getPickupY(slot);

                                for (int i = 0; i < this.unitCount; i++) {
                                    if (GameCore.absValue(this.units[i].getCenterX() - pickupX >> 10) < 15
                                            && GameCore.absValue(this.units[i].getCenterY() - pickupY >> 10) < 15) {
                                        this.units[i].trigger(pickupType);
                                        if (i == 0 && GameCore.soundSettings.soundEnabled && !this.roundOver) {
                                            GameCore.soundSettings.playSound(15);
                                        }
                                        this.subStage.removePickup(slot);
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

                                for (int i = 0; i < this.unitOrder[0]; i++) {
                                    this.units[this.order[i]].stopBoost();
                                }

                                for (int i = this.unitOrder[0] + 1; i < this.unitCount; i++) {
                                    this.units[this.order[i]].startBoost();
                                }
                            }
                        } else {
                            this.endTimer.startTimer();
                            this.gameClock.stopTimer();
                            if (this.victory) {
                                if (!GameCore.isTrial() || this.mode == 1) {
                                    if (GameCore.soundSettings.soundEnabled) {
                                        GameCore.soundSettings.playSound(1);
                                    }
                                }
                                this.victoryAnim.start(true);
                            } else if (GameCore.soundSettings.soundEnabled) {
                                GameCore.soundSettings.playSound(2);
                            }
                        }
                    }

                    if (!GameCore.isTrial()) {

                        if (this.units[0].lastDamagedSlot != -1) {
                            int level = this.units[0].getSlotLevel(this.units[0].lastDamagedSlot);
                            if (GameCore.soundSettings.soundEnabled && !this.roundOver) {
                                switch (level) {
                                    case 1:
                                        GameCore.soundSettings.playSound(6);
                                        break;
                                    case 2:
                                        GameCore.soundSettings.playSound(7);
                                        break;
                                    case 3:
                                        GameCore.soundSettings.playSound(8);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            this.lastAction = this.units[0].lastDamagedSlot;
                            this.phaseTimer.setElapsedTime(0L);
                            this.phaseTimer.startTimer();
                            this.units[0].lastDamagedSlot = -1;
                            if ((this.lastAction == 1 || this.lastAction == 4) && level >= 2) {
                                int pressesNeeded;
                                if (GameCore.ownedItems[10] != 1) {
                                    pressesNeeded = 3 + RandomUtil.nextNonNegative() % 3;
                                } else {
                                    pressesNeeded = 1;
                                }

                                this.heightLimit = pressesNeeded;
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
                this.mainMenu.updateMenuScreen(time, delta);
                break;

            case 8:
                if (this.blinkTimer <= 1) {
                    if (this.blinkTimer == 1) {
                        if (GameCore.soundSettings.soundEnabled) {
                            GameCore.soundSettings.playSound(9);
                        }

                        this.countdownTimer.startTimer();
                        this.blinkTimer = 0;
                    } else {
                        if (this.countdownTimer.getElapsedMillis() >= 400) {
                            this.countdown--;
                            this.countdownTimer.setElapsedTime(0L);
                        }

                        if (this.countdown < 0) {
                            this.countdownTimer.stopTimer();

                            for (k = 1; k < this.unitCount; ++k) {
                                this.units[k].forwardVel = this.units[k].topSpeed >> 3;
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
                    GameCore.setSoftKeys(291, -1, true);
                }
                break;
            case 7:
                if (this.mainMenu.selected != 1 && this.mainMenu.selected != 4 && this.mainMenu.selected != 5) {
                    GameCore.setSoftKeys(21, 19);
                } else {
                    GameCore.setSoftKeys(21, -1);
                }
                break;
            default:
                GameCore.setSoftKeys(-1, -1);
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
                        this.victoryAnim.drawAnimation(sprite, this.units[0].getScreenX(), this.units[0].getScreenY());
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

    public final void onKeyPressed(int keyCode) {
        boolean keepWarning = false;

        if (!GameCore.isTrial()) {
            if (GameCore.cheatEnabled) {
                if (keyCode == Stage.cheatSeqA[this.codeProgressA]) {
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

                if (keyCode == Stage.cheatSeqB[this.codeProgressB]) {
                    this.codeProgressB++;
                    if (this.codeProgressB == 3) {
                        this.units[0].explode();
                        this.codeProgressB = 0;
                    }
                } else {
                    this.codeProgressB = 0;
                }

                if (keyCode == Stage.cheatSeqC[this.cols]) {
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
                    switch (keyCode) {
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
                        case Canvas.KEY_NUM5:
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
                                    keepWarning = true;
                                } else {
                                    keepWarning = false;
                                }

                                this.warning = keepWarning;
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
                    this.mainMenu.handleKey(keyCode);
                    return;

                case 8:
                    if (keyCode != -7 && keyCode != 0) {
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
                int base = Ship.racerCount * GameCore.cupIndex;

                for (int index = 0; index < this.unitCount; ++index) {
                    if (GameCore.cupIndex >= 4 && GameCore.raceIndex == racesPerCup[GameCore.cupIndex] - 1) {
                        GameCore.championshipPoints[base + this.order[index]] += Ship.finalPointsByPlace[index];
                        GameCore.championshipPoints[7 * Ship.racerCount + this.order[index]] += Ship.finalPointsByPlace[index];
                    } else {
                        GameCore.championshipPoints[base + this.order[index]] += Ship.pointsByPlace[index];
                        GameCore.championshipPoints[7 * Ship.racerCount + this.order[index]] += Ship.pointsByPlace[index];
                    }
                }

                GameCore.raceIndex++;
                if (GameCore.raceIndex == racesPerCup[GameCore.cupIndex]) {
                    GameCore.cupIndex++;
                    GameCore.raceIndex = 0;
                    GameCore.repairPoints = 120;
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
                    if (GameCore.raceIndex != 0) {
                        GameCore.partDamage[k] = this.units[0].getSlotLevel(k);
                    } else {
                        GameCore.partDamage[k] = 0;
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

    final void removePickup(int slot) {
        Stage stage = this;
        stage.sprites[slot][stage.slots[slot]]
                .stop();
        stage.slots[slot] = -1;
        stage.waveCount--;
    }

    // Returns the unit at the given index
    public final Ship getShip(int index) {
        return this.units[index];
    }

    public final void onKeyReleased(int keyCode) {
        switch (this.state) {
            case 7:
                this.mainMenu.stopMenuScroll(keyCode);
                break;
            default:
                break;
        }

    }

    public int getPickupY(int slot) {
        return this.pickupPos[slot][1];
    }

    public int getPickupX(int slot) {
        return this.pickupPos[slot][0];
    }

    public final void onLeave() {
        this.countdownTimer = null;
        this.victoryAnim = null;
    }

    // Load terrain data from resource files and initialize selected kind of map
    public Stage(int track, Stage stage) {
        this.codeProgressA = -1;
        this.terrainCost = -1;
        switch (track) {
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
            byte[] data = GameCore.loadResourceBytes(this.lastAction);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(byteStream);

            try {
                in.skip(4L);
                in.skip(4L);
                this.cols = in.readUnsignedByte();
                this.rows = in.readUnsignedByte();
                int typeCount = in.readUnsignedByte();

                this.tileTypes = new int[typeCount];
                int tileType;
                for (int k = 0; k < typeCount; ++k) {
                    tileType = in.readUnsignedByte();
                    this.tileTypes[k] = tileType;
                    in.skip(1L);
                    in.skip(8L);
                }

                this.tiles = new int[this.cols * this.rows];

                for (int row = 0; row < this.rows; row++) {
                    for (int col = 0; col < this.cols; ++col) {
                        this.tiles[col + row * this.cols] = in.readUnsignedByte();
                    }
                }
            } finally {
                in.close();
                byteStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            byte[] data = GameCore.loadResourceBytes(this.wayId);

            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);

            DataInputStream in = new DataInputStream(byteStream);

            try {
                int spawnBytes = in.readUnsignedByte();
                this.mode = (spawnBytes += in.readUnsignedByte() << 8) / 3;
                new StringBuffer().append("").append(this.mode).toString();

                this.spawnX = new int[this.mode];
                this.unitTarget = new int[this.mode];
                if (!GameCore.isTrial()) {
                    for (int i = 0; i < this.mode; ++i) {
                        in.skip(1L);
                        this.spawnX[i] = in.readUnsignedByte() * 24 + 12 << 10;
                        this.unitTarget[i] = in.readUnsignedByte() * 24 + 12 << 10;
                    }

                    this.codeProgressB = in.readUnsignedByte();
                    this.drawOrder = new int[1];
                    if (this.codeProgressB > 0) {
                        this.drawOrder[0] = in.readUnsignedByte();
                        in.skip(this.codeProgressB - 1);
                    }
                    this.pathX = new int[1][this.drawOrder[0]];
                    this.pathY = new int[1][this.drawOrder[0]];

                    for (int i = 0; i < this.drawOrder[0]; ++i) {
                        this.pathX[0][i] = in.readUnsignedByte() * 24 + 12 << 10;
                        this.pathY[0][i] = in.readUnsignedByte() * 24 + 12 << 10;
                    }
                }
                in.skip(12);

                int low = in.readUnsignedByte();
                int high = in.readUnsignedByte();

                int total = low + (high << 8);
                int count = total / 6;

                int[] records = new int[total];

                for (int i = 0; i < count; i++) {
                    int base = i * 6;
                    records[base + 0] = in.readUnsignedByte();
                    records[base + 1] = in.readUnsignedByte();
                    records[base + 2] = in.readUnsignedByte();
                    records[base + 3] = in.readUnsignedByte();
                    records[base + 4] = in.readUnsignedByte();
                    records[base + 5] = in.readUnsignedByte();
                }

                for (int i = 0; i < count; i++) {
                    if (records[i * 6 + 1] == 0) {
                        ++this.maxEnemies;
                    }
                }
                int staticIdx = 0;
                int movingIdx = 0;

                this.movingCount = count - this.maxEnemies;
                this.order = new int[this.movingCount];
                this.unitState = new int[this.movingCount];
                this.unitOrder = new int[this.movingCount];
                this.staticTypes = new int[this.maxEnemies];
                this.staticX = new int[this.maxEnemies];
                this.staticY = new int[this.maxEnemies];

                for (int i = 0; i < count; i++) {
                    int base = i * 6;
                    if (records[base + 1] != 0) {
                        this.order[movingIdx] = records[base];
                        this.unitState[movingIdx] = records[base + 2] + (records[base + 3] << 8);
                        this.unitOrder[movingIdx] = records[base + 4] + (records[base + 5] << 8);
                        ++movingIdx;
                    } else {
                        this.staticTypes[staticIdx] = records[base];
                        this.staticX[staticIdx] = records[base + 2] + (records[base + 3] << 8);
                        this.staticY[staticIdx] = records[base + 4] + (records[base + 5] << 8);
                        ++staticIdx;
                    }
                }
            } finally {
                in.close();
                byteStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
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
        this.pickupPos = new int[6][6];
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
        this.unitTarget = new int[Ship.racerCount];
        this.unitState = new int[Ship.racerCount];
        this.unitOrder = new int[Ship.racerCount];
        this.order = new int[Ship.racerCount];
        this.unitDone = new boolean[Ship.racerCount];
        this.phaseTimer = new TutorialStage();
        this.gameClock = new TutorialStage();
        this.retargetTimer = new TutorialStage();
        this.countdownTimer = new TutorialStage();
        this.idleTimer = new TutorialStage();
        this.endTimer = new TutorialStage();
        this.lapLabel = GameCore.getString(247);
        this.positionLabel = GameCore.getString(246);
        this.timeText = new StringBuffer();
        this.remainingText = new StringBuffer();
        this.lapText = new StringBuffer(this.lapLabel);
        this.positionText = new StringBuffer(this.positionLabel);
        new StringBuffer(100);
        this.mainMenu = new Sprite(this, null);
        this.drawOrder = new int[Ship.racerCount];
    }

    public final void setState(int newState) {
        switch (newState) {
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
                this.countdownTimer.stopTimer();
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

        if (newState != this.state) {
            this.movingCount = this.state;
            this.state = newState;
        }
    }

    public final void startLevel(int i, int gameMode, int track, int shipCount) {
        this.rows = i;
        this.heightPx = gameMode;
        this.widthPx = track;
        this.mode = Stage.raceTypeOf(this.widthPx);
        this.unitCount = shipCount;
        this.viewY = this.remaining = shipCount - 1;
        this.spawnTimer = shipCount;
        this.viewX = this.unitCount;
        this.roundOver = false;
        this.warning = false;
        this.phaseTimer.stopTimer();
        this.phaseTimer.setElapsedTime(0L);
        this.gameClock.stopTimer();
        this.gameClock.setElapsedTime(0L);
        this.retargetTimer.stopTimer();
        this.retargetTimer.setElapsedTime(0L);
        this.idleTimer.stopTimer();
        this.idleTimer.setElapsedTime(0L);
        this.endTimer.stopTimer();
        this.endTimer.setElapsedTime(0L);
        this.movingCount = -1;
        this.state = -1;
        this.lastAction = -1;

        for (i = 0; i < Ship.racerCount; ++i) {
            this.unitTarget[i] = 0;
            this.unitState[i] = 1;
            this.unitOrder[i] = i;
            this.unitDone[i] = false;
            this.order[i] = i;
            this.drawOrder[i] = i;
        }

        Stage.raceQuit = false;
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
