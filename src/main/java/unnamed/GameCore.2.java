package unnamed;

public final class GameCore implements Listener {
    private static final int[] kerning;
    private static final int[][] frameTables;
    private static final int[] advances;
    private static final int[] altIcons;
    private static final int[] offsets;
    private static final int[] iconCodes;
    private static final int[] colors;
    private static final int[] lengths;
    private static final int[] masks;
    private static final int[] hintIds;
    private static final int[] primaryIcons;
    public static final long[] keyValues;
    public static final int[] colorTable;
    public static final int[][] cornerGroups;
    public static final byte[][] frameBuffers;
    public static final int[][] colorPairs;
    public static final int[][] altTables;
    public static final int[] gaps;
    public static final int[] colorTable2;
    private static long deadline;
    private static long deadline2;
    private static int aux;
    public static boolean loaded;
    public static int[] cheatSequence;

    // Tables are decoded in this order; later decodes may rely on earlier ones.
    static {
        kerning = readIntArray(68, "");
        advances = readIntArray(73, "");
        altIcons = readIntArray(93, "");
        primaryIcons = readIntArray(124, "");
        offsets = readIntArray(129, "");
        iconCodes = readIntArray(133, "");
        colorPairs = new int[][]{new int[]{16711680, 7734032}, readIntArray(156, ""), new int[]{16731847, 10498429}, new int[]{3783168, 2388992}, new int[]{16771584, 10523136}, new int[]{16739115, 12928276}, new int[]{7878022, 7022463}};
        gaps = readIntArray(55, "");
        cheatSequence = readIntArray(5, "");
        colors = readIntArray(35, "");
        hintIds = readIntArray(11, "");
        lengths = readIntArray(26, "");
        frameTables = new int[][]{readIntArray(0, ""), readIntArray(63, ""), readIntArray(63, ""), readIntArray(0, ""), readIntArray(50, ""), readIntArray(63, ""), readIntArray(0, ""), readIntArray(0, "")};
        masks = readIntArray(97, "");
        loaded = true;
        altTables = new int[][]{readIntArray(144, ""), readIntArray(138, ""), readIntArray(159, ""), readIntArray(112, ""), readIntArray(150, ""), readIntArray(165, ""), readIntArray(118, ""), readIntArray(171, "")};
        colorTable2 = readIntArray(106, "");
        deadline = 0x258;
        deadline2 = Long.MAX_VALUE;
        frameBuffers = new byte[7][];
        cornerGroups = new int[][]{readIntArray(77, ""), readIntArray(86, ""), readIntArray(83, ""), readIntArray(80, "")};
        colorTable = new int[]{};
        keyValues = new long[]{};
    }
}
