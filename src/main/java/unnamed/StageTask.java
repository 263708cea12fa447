/*
 * Runs one loading or unloading step per onUpdate call for one of four modes, while onPaint draws
 * a progress bar of the steps done against totalSteps. onEnter must run first, since it resets the
 * counters and sets totalSteps. Mode 0 loads fonts, extraRanges and intro images, then builds an
 * intro scene whose chain ends in a new StageTask(1). Mode 1 loads menuRanges, then loads
 * fillRanges or switches itself to mode 2. Mode 2 frees fillRanges and loads the race data before
 * starting the level. Mode 3 frees that data and restores fillRanges.
 */
package unnamed;

public final class StageTask implements Listener {
	// resource ranges as {first index, count}
	private static final int[][] menuRanges = new int[][] {
		{0, 1},
		{1, 4},  {5, 4},  {9, 4},  {13,4},
		{17,4},  {21,4},  {25,4},  {29,4}
	};
	private static final int[][] extraRanges = new int[][] {
		{261,3 }, {331,3}
	};
	private static final int[][] fillRanges = new int[][]{
		{243,17},
	};
	/**
	 * Only one of singleA and singleB is used per pass, chosen by isDisabled().
	 */
	private static final int[][] singleA = new int[][] {
		{97, 1}
	};
	private static final int[][] singleB = new int[][] {
		{122,1}
	};
	private static final int[][] bulkRanges = new int[][] {
		{33, 16},{65, 16}, {81, 16}, {49, 16},
		{220,15},
		{303,3},
		{282,3}, {286,4},
		{269,7},
		{277,4},
		{234,1},
		{148,70},
		{291,5}, {297,5},
		{307,14},
		{265,3},
		{322,8},
		{334,1},
	};

	private int itemIndex; //index in active ranges
	private int phase; //current phase of the active mode
	private int completedSteps; //cumulative offset for items iterated in previous phases

	/**
	 * Only modes 0 to 3 are handled; any other value makes onEnter, onUpdate and onKeyPressed do
	 * nothing.
	 */
	private int mode = -1;
	/**
	 * Starting at 1 keeps the division in onPaint defined when a mode leaves it unchanged.
	 */
	private int totalSteps = 1; //precalculated total step count for progress bar
	
	private boolean isValidMode() {
		return mode == 0 || mode == 1;
	}
	
	public StageTask(int mode) {
		this.mode = mode;
	}

	private static boolean isDisabled() {
		return (Stage.raceTypeOf(GameCore.menu.trackId) == 0);
	}

	public final void onEnter() {
		itemIndex = phase = completedSteps = 0;
		selectScreen();

		// total step count for the progress bar
		switch (mode) {
		case 0:
			// Two extra ranges plus five other phases give 7.
			totalSteps = (extraRanges.length + 5);
			break;
		case 1:
			// Nine menu ranges plus 2, plus one fill range when the menu is not skipped, gives 12.
			totalSteps = menuRanges.length + 2;
			if (!GameCore.shouldSkipMenu()) {
				totalSteps += fillRanges.length;
			}
			break;
		case 2:
		case 3:
			// 1 fill range + 18 bulk ranges + 21 animations + 1 single range = 41 steps.
			totalSteps = fillRanges.length + bulkRanges.length + 21 + (isDisabled() ? singleB.length : singleA.length);
			break;
		default:
			break;
		}

		Sprite.releaseAllImages();
	}

	private void selectScreen() {
		if (isValidMode()) {
			GameCore.setSoftKeys(-1, -1);
		} else if (mode == 2) {
			// Only mode 2 shows a soft key, matching onKeyPressed where only mode 2 reacts to -7
			// or -11.
			GameCore.setSoftKeys(21, -1);
		} else {
			GameCore.setSoftKeys(-1, -1);
		}
	}

	public final void onLeave() {
		GameCore.visible = false;
	}

	public final void onHide() {
	}

	// each call performs one loading step of the current mode
	public final void onUpdate(int time, int delta) {
		// Re-applied on every update so the soft keys follow a mode change made by onKeyPressed or
		// by the skip in mode 1.
		selectScreen();
		switch (mode) {
		case 0:
			switch (phase) {
			case 0:
				Sprite.loadFont(0, -1);
				Sprite.loadFont(0, -1);
				Sprite.loadFont(1, -1);
				Sprite.loadFont(1, -1);
				phase++;
				break;
			case 1:
				Sprite.loadFont(0, -1);
				Sprite.loadFont(0, -1);
				Sprite.loadFont(1, -1);
				Sprite.loadFont(1, -1);
				phase++;
				break;
			case 2:
				// One range per call; after the last one its count moves into completedSteps and
				// the phase advances, a pattern the later phases repeat.
				setRange(extraRanges[itemIndex]);
				itemIndex++;
				if (itemIndex == extraRanges.length) {
					completedSteps += itemIndex;
					itemIndex = 0;
					phase++;
				}
				break;
			case 3:
				Sprite.preload(252);
				Sprite.preload(250);
				Sprite.loadAnimation(19);
				phase++;
				break;
			case 4:
				Sprite.preload(236);
				Sprite.preload(241);
				phase++;
				break;
			case 5:
				Sprite.preparePlayer(3);
				// The chain plays the intro, then image 241 for 2000 ms, then a StageTask(1), so
				// mode 1 runs after the intro.
				GameCore.introScene = new Sprite(new Sprite(86, 236, false), 0)
				.withMusic(3)
				.withBackground(0)
				.withNext(new Sprite(241, false, false)
						.withBackground(0)
						.withDuration(2000)
						.withNext(new StageTask(1))
						);
				GameCore.setListener(GameCore.menu);
				break;
			}
			break;
		case 1:
			switch (phase) {
			case 0:
				Sprite.unloadObject(236);
				Sprite.unloadObject(241);
				phase++;
				break;		
			case 1:
				setRangeValue(menuRanges[itemIndex], 0);
				itemIndex++;
				if (itemIndex == menuRanges.length) {
					completedSteps += itemIndex;
					itemIndex = 0;
					phase++;
				}
				break;
			case 2:
				// Skipping re-enters this task as mode 2: onEnter resets the counters and
				// recomputes totalSteps, so the bar starts again from zero.
				if (GameCore.shouldSkipMenu()) {
					onLeave();
					mode = 2;
					onEnter();
					break;	
				} else {
					setRange(fillRanges[itemIndex]);
					itemIndex++;
					if (itemIndex == fillRanges.length) {
						GameCore.setListener(GameCore.menu);
					}
				}
				break;
			}
			break;
		case 2:
			switch (phase) {
			case 0:
				clearRange(fillRanges[itemIndex]);
				itemIndex++;
				if (itemIndex == fillRanges.length) {
					completedSteps += itemIndex;
					itemIndex = 0;
					phase++;
				}
				break;
			case 1:
				boolean disabled = isDisabled();
				// isDisabled() is checked again on every call, so the track's race type picks the
				// array each step.
				setRange(disabled ? singleB[itemIndex] : singleA[itemIndex]);
				itemIndex++;
				if (itemIndex == (disabled ? singleB.length : singleA.length)) {
					completedSteps += itemIndex;
					itemIndex = 0;
					phase++;
				}
				break;
			case 2:
				// Animations 0 to 20 are loaded one per call, matching the 21 in totalSteps.
				Sprite.loadAnimation(itemIndex);
				itemIndex++;
				if (itemIndex == 21) {
					completedSteps += itemIndex;
					itemIndex = 0;
					phase++;
				}
				break;
			case 3:
				setRange(bulkRanges[itemIndex]);
				itemIndex++;
				if (itemIndex == bulkRanges.length) {
					// After the last bulk range, the level starts with the menu's choices and the
					// race takes over updates.
					GameCore.race.startLevel(GameCore.menu.raceType, GameCore.menu.gameMode, GameCore.menu.trackId, GameCore.menu.carCount);
					GameCore.setListener(GameCore.race);
				}
				break;
			}
			break;
		case 3:
			switch (phase) {
			case 0:
				clearRange(bulkRanges[itemIndex]);
				itemIndex++;
				if (itemIndex == bulkRanges.length) {
					completedSteps += itemIndex;
					itemIndex = 0;
					phase++;
					break;
				}
				break;
			case 1:
				boolean disabled = isDisabled();
				clearRange(disabled ? singleB[itemIndex] : singleA[itemIndex]);
				itemIndex++;
				if (itemIndex == (disabled ? singleB.length : singleA.length)) {
					completedSteps += itemIndex;
					itemIndex = 0;
					phase++;
					break;
				}
				break;
			case 2:
				if (itemIndex != 19) { //cell 19 stays loaded
					Sprite.unloadAnimation(itemIndex);
				}
				itemIndex++;
				if (itemIndex == 21) {
					completedSteps += itemIndex;
					itemIndex = 0;
					phase++;
					break;
				}
				break;
			case 3:
				setRange(fillRanges[itemIndex]);
				itemIndex++;
				if (itemIndex == fillRanges.length) {
					System.gc();
					GameCore.setListener(GameCore.menu);
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	private static void setRangeValue(int[] range, int fillValue) {
		for (int i = 0; i < range[1]; i++) {
			Sprite.preloadObject(range[0]+i, fillValue);
		}
	}
	// loads a range with the default value -1
	private final void setRange(int[] range) {
		setRangeValue(range, -1);
	}
	private static void clearRange(int[] range) {
		for (int i = 0; i < range[1]; i++) {
			Sprite.unloadObject(range[0]+i);
		}
		System.gc();
	}

	public final void onPaint(Sprite g) {
		g.posX = 1;
		g.color = 0x000000;
		g.drawBox(0, 0, GameCore.getScreenWidth(), GameCore.getScreenHeight());
		int progress;
		switch (mode) {
		case 1:
			// Mode 1 also adds phase, so its unload step counts; mode 0 uses only itemIndex plus
			// phase.
			progress = completedSteps + itemIndex + phase;
			break;
		case 0:
			progress = itemIndex + phase;
			break;
		default:
			progress = completedSteps + itemIndex;
			break;
		}
		final int width = GameCore.getScreenWidth();
		final int fullWidth = width, marginX = width>>2;
		final int top = GameCore.getScreenHeight()>>1;
		// For a 320 px screen, top is 160 and barHeight is 160 >> 3 = 20.
		int barHeight = top>>3;
		// progress bar background
		g.value = 0x747283;
		g.posX = 2;
		g.drawBox(marginX, top, fullWidth-marginX-marginX, barHeight);

		g.posX = 1;
		// The inner width is scaled by progress/totalSteps, multiplying first so integer division
		// keeps precision; a 240 px width gives 116 px inner, and 20 of 41 steps gives 2320 / 41 =
		// 56 px.
		g.fillRect(marginX+2, top+2, (fullWidth-marginX-marginX-2-2) * progress/totalSteps, barHeight-2-2);
	}

	public final void onKeyPressed(int key) {
		switch (key) {
		case -11:
		case -7:
			// In mode 2, cancelling restarts the task as mode 3 so the data loaded so far is freed
			// again; mode 3 ignores these keys.
			if (isValidMode()) {
				break;
			} else if (mode == 2) {
				GameCore.menu.cancelStart();
				onLeave();
				mode = 3;
				onEnter();
			}
			break;
		}
	}
	public final void onKeyReleased(int key) {
	}
}
