/*
 * Holds game tuning values in public static fields shared by the whole program. loadTables fills
 * most of them, so every mutable field reads as 0 or null until it has run once. The three final
 * tables are set when the class loads and do not depend on that call. Most per-column arrays are
 * assigned only outside trial mode, which GameCore.isTrial decides.
 */
package unnamed;

public final class GameTables
{
	/**
	 * Every non-final field here starts at 0 or null. Each keeps that value until loadTables
	 * assigns it.
	 */
	public static int stage;
	public static int rowCount;
	public static int columnCount;
	public static int[] thresholdsA;
	public static int[] baseCosts;
	public static int[] cutoffs;
	public static int[] offsets;
	public static int[] bonusScores;
	public static int[] highScores;
	public static int[] lowerBounds;
	public static int[] multipliers;
	public static int[] spawnIntervals;
	public static int[] durations;
	public static int[] delays;
	public static int[] volumes;
	public static int[] weights;
	public static int[] scales;
	public static int[] limits;
	public static int[] rates;
	public static int[] thresholds;
	public static int[] deltas;
	public static int startingBudget;
	public static int maxBudget;
	public static int totalCapacity;
	public static int[][] itemStats;
	public static int[] pointsPerLevel;
	public static int[] timeouts;
	public static int tierCount;
	public static int threshold;
	public static int[] fieldSizes;
	/**
	 * Three labels, fixed at class load, so they are readable before loadTables runs.
	 */
	public static final String[] prizeLabels = {"$500", "$250", "$100"};
	/**
	 * Across the three groups each index from 0 through 13 appears exactly once. That is the same
	 * index range as the 14 entries of itemPrices.
	 */
	public static final int[][] slotGroups =
	{
		{0, 1, 3, 5, 7}, {9, 2, 4, 6, 8}, {10, 11, 12, 13}
	};

	/**
	 * Fourteen prices, fixed at class load.
	 */
	public static final int[] itemPrices =
	{
		300, 600, 400, 500, 500, 700, 600, 100, 100, 300, 200, 600, 1400, 2800
	};

	/**
	 * Assigns the tables in place, replacing the arrays from any earlier call. It calls
	 * GameCore.isTrial and GameCore.cos and GameCore.sin, so GameCore must be ready for those
	 * calls first.
	 */
	public static void loadTables()
	{
		threshold = 70;
		// Seven sizes in ascending order.
		fieldSizes = new int[]
		{
			200, 210, 240, 250, 270, 280, 300
		};
		rowCount = 5;
		columnCount = 8;
		// In trial mode this whole block is skipped. The per-column arrays and the budget fields
		// then keep whatever they held before, which is null or 0 if nothing was ever loaded. Code
		// reading them in trial mode must allow for that.
		if (!GameCore.isTrial())
		{
			stage = 0;

			startingBudget = 102400;
			maxBudget = 102400;

			// This and each later array in the block has eight entries, matching the columnCount
			// of 8 set above.
			baseCosts = new int[]
			{
				20480, 20480, 20480, 20480, 20480, 20480, 20480, 20480
			};

			thresholdsA = new int[]
			{
				36864, 36864, 36864, 36864, 36864, 36864, 36864, 36864
			};

			cutoffs = new int[]
			{
				174080, 174080, 174080, 184320, 184320, 184320, 189440, 189440
			};

			lowerBounds = new int[]
			{
				153600, 148480, 153600, 158720, 158720, 163840, 163840, 163840
			};

			volumes = new int[]
			{
				194560, 194560, 194560, 194560, 194560, 194560, 194560, 194560
			};

			thresholds = new int[]
			{
				5120, 5120, 5120, 5120, 5120, 5120, 5120, 5120
			};

			rates = new int[]
			{
				620, 620, 634, 620, 634, 634, 620, 634
			};

			deltas = new int[]
			{
				1536, 1536, 1536, 1536, 1536, 1536, 1536, 1536
			};

			durations = new int[]
			{
				409600, 409600, 409600, 409600, 409600, 409600, 409600, 409600
			};

			offsets = new int[]
			{
				122880, 122880, 122880, 122880, 122880, 122880, 122880, 122880
			};

			delays = new int[]
			{
				112640, 112640, 112640, 112640, 112640, 112640, 112640, 112640
			};

			spawnIntervals = new int[]
			{
				286720, 286720, 286720, 286720, 286720, 286720, 286720, 286720
			};

			multipliers = new int[]
			{
				51, 51, 51, 51, 51, 51, 51, 51
			};

			// The first four columns get 512000 and the last four get half of that, 256000.
			highScores = new int[]
			{
				512000, 512000, 512000, 512000, 256000, 256000, 256000, 256000
			};

			weights = new int[]
			{
				30720, 30720, 30720, 30720, 30720, 30720, 30720, 30720
			};

			scales = new int[]
			{
				307, 307, 307, 307, 307, 307, 307, 307
			};

			limits = new int[]
			{
				870, 870, 870, 870, 870, 870, 870, 870
			};

			// Unlike most arrays in this block, these values differ per column.
			bonusScores = new int[]
			{
				225280, 215040, 225280, 235520, 230400, 240640, 245760, 250880
			};
		}

		// Falls by one per index, from 5 at index 0 to 0 at index 5. It stays 0 through index 9,
		// so indices 0 to 9 are readable.
		pointsPerLevel = new int[]
		{
			5, 4, 3, 2, 1, 0, 0, 0, 0, 0
		};

		// Non-increasing over ten entries, reaching 0 at indices 8 and 9.
		timeouts = new int[]
		{
			20, 15, 11, 8, 6, 5, 4, 3, 0, 0
		};

		// Rows 0 and 1 have only three entries, so any read of fields 3 and 4 must skip them. From
		// row 6 on, each row stores an angle with its GameCore.cos and GameCore.sin, computed once
		// here.
		itemStats = new int[][]
		{
			{
				0, 0, 0
			},
			{
				-1, -1, -1
			},
			{
				276480, 0, -1024, 512, 0
			},
			{
				0, 1024, 0, 1024, 512
			},
			{
				92160, 0, 1024, 512, 1024
			},
			{
				184320, -1024, 0, 0, 512
			},
			{
				73728, GameCore.cos(73728), GameCore.sin(73728), 512, 850
			},

			{
				73728, GameCore.cos(73728), GameCore.sin(73728), 512, 510
			},

			{
				73728, GameCore.cos(73728), GameCore.sin(73728), 512, 170
			},

			{
				110592, GameCore.cos(110592), GameCore.sin(110592), 512, 170
			},

			{
				110592, GameCore.cos(110592), GameCore.sin(110592), 512, 510
			},

			{
				110592, GameCore.cos(110592), GameCore.sin(110592), 512, 850
			},

			{
				294912, GameCore.cos(294912), GameCore.sin(294912), 512, 170
			},

			{
				294912, GameCore.cos(294912), GameCore.sin(294912), 512, 510
			},

			{
				294912, GameCore.cos(294912), GameCore.sin(294912), 512, 850
			},

			{
				258048, GameCore.cos(258048), GameCore.sin(258048), 512, 850
			},

			{
				258048, GameCore.cos(258048), GameCore.sin(258048), 512, 510
			},

			{
				258048, GameCore.cos(258048), GameCore.sin(258048), 512, 170
			},

			{
				65536, GameCore.cos(65536), GameCore.sin(65536), 512, 768
			},

			{
				65536, GameCore.cos(65536), GameCore.sin(65536), 512, 256
			},

			{
				118784, GameCore.cos(118784), GameCore.sin(118784), 512, 256
			},

			{
				118784, GameCore.cos(118784), GameCore.sin(118784), 512, 768
			},

			{
				304128, GameCore.cos(304128), GameCore.sin(304128), 512, 256
			},

			{
				304128, GameCore.cos(304128), GameCore.sin(304128), 512, 768
			},

			{
				249856, GameCore.cos(249856), GameCore.sin(249856), 512, 768
			},

			{
				249856, GameCore.cos(249856), GameCore.sin(249856), 512, 256
			},

			{
				46080, GameCore.cos(46080), GameCore.sin(46080), 512, 512
			},

			{
				138240, GameCore.cos(138240), GameCore.sin(138240), 512, 512
			},

			{
				230400, GameCore.cos(230400), GameCore.sin(230400), 512, 512
			},

			{
				322560, GameCore.cos(322560), GameCore.sin(322560), 512, 512
			}
		};

		// Assigned last, after the itemStats rows, so it is set only once every cos and sin call
		// above has returned.
		tierCount = 5;
	}
}
