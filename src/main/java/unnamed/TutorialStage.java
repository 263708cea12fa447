/*
 * Runs a staged resource load or unload, one small step per advance call, while draw shows a
 * progress bar of the steps done. state picks the sequence: 0 and 1 end at GameCore.menu, 2 ends by
 * starting GameCore.race, and 3 unloads what 2 loaded and then returns to the menu. phase marks
 * the current part of that sequence. stepIndex walks through a tile table or an id count, and when
 * it finishes, its total moves into completedCount and the next phase begins. reset must run after
 * state changes so that totalSteps matches the sequence the bar divides by.
 */
package unnamed;

/**
 * Loading screen: loads and unloads resources step by step depending on its state, draws a
 * progress bar and switches to the next screen once all steps are done.
 */
public final class TutorialStage implements Listener {

	/**
	 * Each row is {first id, count}; one advance step loads or unloads one row.
	 */
	private static final int[][] introTiles = { { 0, 4 }, { 4, 4 }, { 8, 4 }, { 12, 4 } };
	private static final int[][] phaseTiles = { { 327, 3 }, { 406, 3 } };
	private static final int[][] bridgeTiles = { { 301, 25 } };
	private static final int[][] doorTiles = { { 80, 2 }, { 82, 2 } };
	private static final int[][] finalTiles = { { 16, 16 }, { 48, 16 }, { 64, 16 }, { 32, 16 }, { 277, 15 }, { 378, 3 }, { 357, 3 },
			{ 361, 4 }, { 331, 7 }, { 339, 4 }, { 291, 1 }, { 197, 78 }, { 366, 5 }, { 372, 5 }, { 382, 14 }, { 397, 8 }, { 409, 1 },
			{ 348, 8 }, { 344, 3 } };

	private int state;
	/**
	 * Position within the current phase; set back to 0 whenever a phase ends.
	 */
	private int stepIndex;
	private int phase;
	/**
	 * Denominator of the progress bar, set by reset; the state constructor leaves it at 1.
	 */
	private int totalSteps;
	/**
	 * Steps finished in earlier phases, added to stepIndex for the progress bar.
	 */
	private int completedCount;
	/**
	 * elapsedTime holds the total at the last stop, and startTime is the moment counting last
	 * resumed.
	 */
	private long startTime;
	private long elapsedTime;
	public boolean running;

	/** Loads every id of the range {start, count} with the given value. */
	private static void loadTileRange(final int[] range, final int value) {
		for (int i = 0; i < range[1]; ++i) {
			Sprite.preloadObject(range[0] + i, value);
		}
	}

	/** Unloads every id of the range {start, count}, then runs the garbage collector. */
	private static void unloadTileRange(final int[] range) {
		for (int i = 0; i < range[1]; ++i) {
			Sprite.unloadObject(range[0] + i);
		}
		System.gc();
	}

	private boolean isEarlyState() {
		return this.state == 0 || this.state == 1;
	}

	public void startTimer() {
		if (!this.running) {
			this.startTime = GameCore.currentTime();
			this.running = true;
		}
	}

	public void stopTimer() {
		if (this.running) {
			this.elapsedTime = this.getElapsedMillis();
			this.running = false;
		}
	}

	/**
	 * While running, adds the time since startTime to the stored total; for example, elapsedTime
	 * 1000 and 300 ms since the start give 1300. Each part is cast to int separately.
	 */
	public int getElapsedMillis() {
		if (this.running)
			return (int) this.elapsedTime + (int) (GameCore.currentTime() - this.startTime);

		return (int) this.elapsedTime;
	}

	/**
	 * Only state 2 shows a soft key (21); every other state clears both.
	 */
	private void updateSoftKeys() {
		if (this.isEarlyState()) {
			GameCore.setSoftKeys(-1, -1);
		} else if (this.state == 2) {
			GameCore.setSoftKeys(21, -1);
		} else {
			GameCore.setSoftKeys(-1, -1);
		}
	}

	/**
	 * Restarts counting from now, so a running timer continues from ms.
	 */
	public void setElapsedTime(final long ms) {
		this.elapsedTime = ms;
		this.startTime = GameCore.currentTime();
	}

	public TutorialStage() {
		this.startTime = GameCore.currentTime();
	}

	public final void onLeave() {
		GameCore.visible = false;
	}

	public final void onHide() {
	}

	public final void onKeyReleased(final int keyCode) {
	}

	public TutorialStage(final int state) {
		this.state = -1;
		this.totalSteps = 1;
		this.state = state;
	}

	/**
	 * Cancel (-7 or 0) is honoured only in state 2. It cancels the menu's pending start, unlocks
	 * input and switches this stage to unload sequence 3 from its first step.
	 */
	public final void onKeyPressed(final int keyCode) {
		switch (keyCode) {
			case -7: case 0: {
				if (!this.isEarlyState()) {
					if (this.state == 2) {
						GameCore.menu.cancelStart();
						GameCore.visible = false;
						this.state = 3;
						this.onEnter();
					}
				}
				break;
			}

			default: {
				break;
			}
		}
	}

	public final void onPaint(final Sprite render) {
		render.posX = 1;
		render.color = 0;
		render.drawBox(0, 0, GameCore.getScreenWidth(), GameCore.getScreenHeight());

		// States 0 and 1 count completedCount plus stepIndex plus phase, and states 2 and 3 use
		// completedCount plus stepIndex.
		final int progress;
		switch (this.state) {

			case 0: progress = this.completedCount + this.stepIndex + this.phase; break;

			case 1: progress = this.completedCount + this.stepIndex + this.phase; break;

			default: progress = this.completedCount + this.stepIndex; break;
		}

		final int screenWidth = GameCore.getScreenWidth();
		final int barX = screenWidth >> 2;
		final int barY = GameCore.getScreenHeight() >> 1;
		// The bar is one sixteenth of the screen height tall and starts at its vertical centre.
		final int barHeight = barY >> 3;

		render.value = 0x747283;
		render.posX = 2;
		// The bar spans the middle half of the width with a 2-pixel inset: for width 240, barX is
		// 60, the outline 120 and the inside 116, so progress 3 of totalSteps 7 fills 3 * 116 / 7
		// = 49 pixels.
		final int barInnerWidth = screenWidth - barX - barX - 2 - 2;
		render.drawBox(barX, barY, screenWidth - barX - barX, barHeight);

		render.posX = 1;
		render.fillRect(barX + 2, barY + 2, progress * barInnerWidth / this.totalSteps, barHeight - 2 - 2);
	}

	public final void onUpdate(final int time, final int delta) {
		// Soft keys are set again on every step, before the state's work.
		this.updateSoftKeys();

		switch (this.state) {
			case 0: {
				// Phases 0 and 1 only count a step each, so the bar moves before any loading is
				// done.
				switch (this.phase) {
					case 0: this.phase += 1; break;

					case 1: this.phase += 1; break;

					case 2: {
						loadTileRange(phaseTiles[this.stepIndex], -1);
						this.stepIndex += 1;
						if (this.stepIndex == phaseTiles.length) {
							this.completedCount += this.stepIndex;
							this.stepIndex = 0;
							this.phase += 1;
						}
						return;
					}

					case 3: {
						// Sound 19 is loaded here, and it is the one sound that state 3 leaves
						// loaded.
						Sprite.preload(309);
						Sprite.preload(308);
						Sprite.loadAnimation(19);
						this.phase += 1;
						break;
					}

					case 4: {
						Sprite.preload(293);
						Sprite.preload(298);
						this.phase += 1;
						break;
					}

					case 5: {
						Sprite.preparePlayer(3);
						// The last Sprite of this intro chain leads to a new TutorialStage(1), so
						// sequence 1 follows the intro; phase is not advanced because the screen
						// changes here.
						GameCore.introScene = new Sprite(new Sprite(128, 293, false), 0)
								.withMusic(3)
								.withBackground(0)
								.withNext(new Sprite(298, false, false).withBackground(0).withDuration(2000)
										.withNext(new TutorialStage(1)));
						GameCore
								.setListener(GameCore.menu);
						break;
					}
				}
				break;
			}

			case 1: {
				switch (this.phase) {
					case 0: {
						Sprite.unloadObject(293);
						Sprite.unloadObject(298);
						this.phase += 1;
						break;
					}

					case 1: {
						loadTileRange(introTiles[this.stepIndex], 0);
						this.stepIndex += 1;
						if (this.stepIndex == introTiles.length) {
							this.completedCount += this.stepIndex;
							this.stepIndex = 0;
							this.phase += 1;
						}
						return;
					}

					case 2: {
						// Loads id 299 once for each of GameCore.damagePalettes[0] to [4]; the phase ends
						// after five entries.
						Sprite.preloadObject(299, GameCore.damagePalettes[this.stepIndex]);
						this.stepIndex += 1;
						if (this.stepIndex == 5) {
							this.completedCount += this.stepIndex;
							this.stepIndex = 0;
							this.phase += 1;
						}
						return;
					}

					case 3: {
						// When GameCore.shouldSkipMenu is true, the bridge tiles and the menu are
						// skipped and the stage goes straight on to sequence 2; reset then
						// recomputes totalSteps for that sequence.
						if (!GameCore.shouldSkipMenu()) {
							loadTileRange(bridgeTiles[this.stepIndex], -1);
							this.stepIndex += 1;
							if (this.stepIndex == bridgeTiles.length)
								GameCore.setListener(GameCore.menu);
						} else {
							GameCore.visible = false;
							this.state = 2;
							this.onEnter();
						}
						break;
					}
				}

				break;
			}

			case 2: {
				switch (this.phase) {
					case 0: {
						unloadTileRange(bridgeTiles[this.stepIndex]);
						this.stepIndex += 1;
						if (this.stepIndex == bridgeTiles.length) {
							this.completedCount += this.stepIndex;
							this.stepIndex = 0;
							this.phase += 1;
						}
						return;
					}

					case 1: {
						loadTileRange(doorTiles[this.stepIndex], -1);
						this.stepIndex += 1;
						if (this.stepIndex == doorTiles.length) {
							this.completedCount += this.stepIndex;
							this.stepIndex = 0;
							this.phase += 1;
						}
						return;
					}

					case 2: {
						// Loads sounds 0 to 20, one per call; 21 matches the count that reset adds
						// for states 2 and 3.
						Sprite.loadAnimation(this.stepIndex);
						this.stepIndex += 1;
						if (this.stepIndex == 21) {
							this.completedCount += this.stepIndex;
							this.stepIndex = 0;
							this.phase += 1;
						}
						return;
					}

					case 3: {
						loadTileRange(finalTiles[this.stepIndex], -1);
						this.stepIndex += 1;
						if (this.stepIndex == finalTiles.length) {
							// Once every finalTiles row is loaded, starts the game with the
							// choices held by GameCore.menu.
							GameCore.race.startLevel(GameCore.menu.raceType, GameCore.menu.gameMode, GameCore.menu.trackId, GameCore.menu.carCount);
							GameCore.setListener(GameCore.race);
						}
						break;
					}
				}

				break;
			}

			case 3: {
				switch (this.phase) {
					case 0: {
						// Undoes state 2 in reverse order: final tiles, then door tiles, then
						// sounds, and finally reloads the bridge tiles before returning to the
						// menu.
						unloadTileRange(finalTiles[this.stepIndex]);
						this.stepIndex += 1;
						if (this.stepIndex == finalTiles.length) {
							this.completedCount += this.stepIndex;
							this.stepIndex = 0;
							this.phase += 1;
						}
						return;
					}

					case 1: {
						unloadTileRange(doorTiles[this.stepIndex]);
						this.stepIndex += 1;
						if (this.stepIndex == doorTiles.length) {
							this.completedCount += this.stepIndex;
							this.stepIndex = 0;
							this.phase += 1;
						}
						return;
					}

					case 2: {
						// sound 19 stays loaded
						if (this.stepIndex != 19)
							Sprite.unloadAnimation(this.stepIndex);
						this.stepIndex += 1;
						if (this.stepIndex == 21) {
							this.completedCount += this.stepIndex;
							this.stepIndex = 0;
							this.phase += 1;
						}
						return;
					}

					case 3: {
						loadTileRange(bridgeTiles[this.stepIndex], -1);
						this.stepIndex += 1;
						if (this.stepIndex == bridgeTiles.length) {
							System.gc();
							GameCore.setListener(GameCore.menu);
						}
						break;
					}
				}

				break;
			}
		}
	}

	public final void onEnter() {
		this.stepIndex = 0;
		this.phase = 0;
		this.completedCount = 0;
		this.updateSoftKeys();

		switch (this.state) {
			// State 0 totals 2 + 5 = 7 steps. State 1 totals 4 + 8 = 12, plus 1 for the bridge
			// unless the menu is skipped. States 2 and 3 total 1 + 19 + 21 + 2 = 43.
			case 0: this.totalSteps = phaseTiles.length + 5; break;

			case 1: {
				this.totalSteps = introTiles.length + 8;
				if (!GameCore.shouldSkipMenu())
					this.totalSteps += bridgeTiles.length;
				break;
			}

			case 2: case 3:
				this.totalSteps = bridgeTiles.length + finalTiles.length + 21 + doorTiles.length;
				break;
		}

		// The cache is released on every reset, before the first step of the new sequence.
		Sprite.releaseAllImages();
	}
}
