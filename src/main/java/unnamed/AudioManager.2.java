package unnamed;
import java.util.Enumeration;
import javax.microedition.media.PlayerListener;

public final class AudioManager implements Enumeration, PlayerListener, ScreenListener
{
        private static final int[][] frameRegions;
        private static final String[] labels;
        private static final int[][] altTables;
        private static final int[][] columnTable;
        private static final int[][] animTable;
        private static final int[] offsets;
        private static final int[][] entryTables;
        private static final int[] heightTable;
        private static final byte[] emptyBytes;
        private static final int[] glyphSpans;
        private static final int[] advanceTable;
        private static final int[] keyCodes;
        private static final int[] levels2;
        private static final int[] counts;
        private static final int[] flags;
        public static final byte[][] soundData;
        public static final long[] durations;
        public static final int[][] fontTable;
        public static final int[] colors;
        private static CacheEntry[] cacheEntries;
        private static long elapsedTime;
        private static int defaultVolume;
        private static boolean dataLoaded;
        private static int counter;
        private static int[] cacheKeys;
        private static int fontIndex;
        private static int index;
        private static int defaultLimit;
        private static int currentSlot;
        private static int currentSlotPrev;
        public static int columns;
        public static int bonus;

        static {
            elapsedTime = Long.MAX_VALUE;
            soundData = new byte[7][];
            fontTable = new int[][]{
                    parseTable(64,
                            ""),
                    parseTable(67,
                            ""),
                    parseTable(70,
                            ""),
                    parseTable(73,
                            "")
            };
            colors = parseTable(106,
                    "");
            durations = new long[]{
                    
            };
            offsets = parseTable(32,
                    "");
            flags = parseTable(40,
                    "");
            levels2 = parseTable(48,
                    "");
            counts = parseTable(24,
                    "");
            heightTable = parseTable(8,
                    "");
            glyphSpans = parseTable(16,
                    "");
            advanceTable = parseTable(0, "");
            emptyBytes = new byte[]{
                    
            };
            fontIndex = -1;
            keyCodes = parseTable(56,
                    "");
            dataLoaded = true;
            defaultVolume = 60;
            defaultLimit = 60;
            index = -1;
            counter = -1;
            currentSlotPrev = -1;
            currentSlot = -1;
            labels = new String[]{
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            ""
            };
            frameRegions = new int[][]{
                    parseTable(103,
                            ""),
                    parseTable(85,
                            ""),
                    parseTable(94,
                            ""),
                    parseTable(91,
                            "")
            };
            altTables = new int[][]{
                    parseTable(124,
                            ""),
                    parseTable(127,
                            "")
            };
            columnTable = new int[][]{
                    parseTable(130,
                            "")
            };
            animTable = new int[][]{
                    parseTable(79,
                            ""),
                    parseTable(97,
                            "")
            };
            entryTables = new int[][]{
                    parseTable(100,
                            ""),
                    parseTable(76,
                            ""),
                    parseTable(88,
                            ""),
                    parseTable(82,
                            ""),
                    parseTable(154,
                            ""),
                    parseTable(160,
                            ""),
                    parseTable(169,
                            ""),
                    parseTable(157,
                            ""),
                    parseTable(166,
                            ""),
                    parseTable(136,
                            ""),
                    parseTable(145,
                            ""),
                    parseTable(142,
                            ""),
                    parseTable(139,
                            ""),
                    parseTable(175,
                            ""),
                    parseTable(151,
                            ""),
                    parseTable(172,
                            ""),
                    parseTable(163,
                            ""),
                    parseTable(133,
                            ""),
                    parseTable(148,
                            "")
            };
            cacheEntries = new CacheEntry[21];
            cacheKeys = parseTable(178,
                    "");
            columns = 4;
            bonus = 60;
        }
    }
