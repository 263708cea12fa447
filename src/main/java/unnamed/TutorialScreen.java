/*
 * Loading screen that spreads resource loading and unloading over successive onUpdate calls while
 * drawing a progress bar. mode picks the sequence: 0 loads intro assets and builds the intro
 * splash chain, 1 loads navigation objects and then either continues as mode 2 or returns to the
 * menu, 2 loads race assets and starts the race, and 3 releases those assets and returns to the
 * menu. Each table row is {first id, count}. substate selects the phase, stepIndex walks a table
 * or index range, and progress sums the finished phases for the bar. onEnter resets these counters
 * and sets totalSteps as the bar's full length.
 */
package unnamed;

public final class TutorialScreen implements Listener
{
	private  static final int[][] navigationSteps =
		{
		  {0, 1}, 
		  {1, 4}, 
		  {5, 4},
		  {9, 4},
		  {13, 4},
		  {17, 4},
		  {21, 4},
		  {25, 4},
		  {29, 4}
		};
	 private  static final int[][] introSteps =
		 {
		   {197, 3}, 
		   {263, 3}
		 };
	 private  static final int[][] promptSteps =
		 {
			 {179, 17}
		 };	
	 private  static final int[][] hintSteps =
		 {
			 {49, 1}
		 };
	 private  static final int[][] fastHintSteps =
		 {
			 {74, 1}
		 };
	 private  static final int[][] finalSteps =
		 {
		   {33, 16}, 
		   {235, 3}, 
		   {201, 7}, 
		   {209, 4},
		   {171, 1},
		   {100, 70},
		   {223, 5}, 
		   {229, 5},
		   {239, 14},
		   {254, 8},
		   {266, 1}
		 };
	private int stepIndex;
	private int substate;
	/**
	 * Sum of step counts from finished phases; onPaint adds the current stepIndex to it.
	 */
	private int progress;
	/**
	 * Phase selector within the sequence chosen by mode.
	 */
	private int mode = -1;
	/**
	 * Stays 1 for modes outside 0 to 3, which keeps the division in onPaint defined.
	 */
	private int totalSteps = 1;
	
	private boolean isEarlyMode()
	{
	   return ((mode == 0) || (mode == 1));
	}
	public TutorialScreen(int mode)
	{
		this.mode = mode;
	}
	private static boolean isFastDevice ()
	{
		return (0 == Stage.raceTypeOf(GameCore.menu.trackId));
	}
	public final void onEnter()
	{
		stepIndex = 0;
		substate = 0;
		progress = 0;
		updateNextState();
		switch (mode)
		{
			case 0:
				// The intro's two rows plus 5 give 7 units.
				totalSteps = introSteps.length + 5;
				break;
			case 1:
				// 9 navigation rows plus 2 give 11, or 12 when the prompt rows will also load.
				totalSteps = navigationSteps.length + 2;
				if (!GameCore.shouldSkipMenu())
				{
					totalSteps += promptSteps.length;
				}
				break;
			case 2:
			case 3:
				// 1 prompt row, 11 final rows, 21 animations and 1 hint row give 34.
				totalSteps = promptSteps.length + finalSteps.length + 21 +
					(isFastDevice() ?
					fastHintSteps : hintSteps).length;
				break;
		}
		Sprite.releaseAllImages();
	}
	private void updateNextState()
	{
		// Only mode 2 shows a soft key, which matches onKeyPressed acting only in mode 2.
		if (isEarlyMode())
		{
			GameCore.setSoftKeys(-1, -1);
		}
		else if (mode == 2)
		{
			GameCore.setSoftKeys(21, -1);
		}
		else
		{
			GameCore.setSoftKeys(-1, -1);
		}
	}
	public final void onLeave()
	{
		GameCore.visible=false;
	}
	public final void onHide()
	{
	}
	public final void onUpdate(final int clientTime, final int elapsed)
	{
		updateNextState();
		switch (mode)
		{
			case 0:
				switch (substate)
				{
					case 0: 
						substate++;
						break;
					case 1: 
					   substate++;
						break;
					case 2: 
						// One row is handled per update, so each onUpdate does a bounded amount of
						// loading.
						setRange(introSteps[stepIndex]);
						stepIndex++;
						if (stepIndex == introSteps.length)
						{
							progress += stepIndex;
							stepIndex = 0;
							substate++;
						}
						break;
					case 3: 
					   Sprite.preload(186);
						Sprite.loadAnimation(19);
						substate++;
						break;
					case 4: 
					   Sprite.preload(172);
					   Sprite.preload(177);
						substate++;
						break;
					case 5: 
					   Sprite.preparePlayer(3);
					   // The music splash is followed by icon 177 for 2000 ms, and then by a mode
					   // 1 loader.
					   GameCore.introScene = new MenuButton(new Sprite(45, 172, false), 0)
					     .setMusicId(3).setBackground(0)
					     .setNext (new MenuButton(177)
					      .setBackground(0).setSwitchTime(2000)
					        .setNext (new TutorialScreen (1)));
					   GameCore.setListener (GameCore.menu);
						break;
				}
				break;
			case 1:
				switch (substate)
				{
					case 0: 
					   Sprite.unloadObject(172);
					   Sprite.unloadObject(177);
						substate++;
						break;
					case 1: 
					   setRangeValue(navigationSteps[stepIndex], 0);
						stepIndex++;
						if (stepIndex == navigationSteps.length)
						{
							progress += stepIndex;
							stepIndex = 0;
							substate++;
						}
						break;
					case 2: 
					   if (GameCore.shouldSkipMenu())
						{
						   // Re-entering as mode 2 resets the counters and totalSteps, so this
						   // same screen goes straight on to race loading.
						   onLeave();
							 mode = 2;
							 onEnter();
						}
						else
						{
							setRange(promptSteps[stepIndex]);
							stepIndex++;
							if (stepIndex == promptSteps.length)
							{
							   GameCore.setListener (GameCore.menu);
							}
						}
						break;
				}
				break;
			case 2:
				switch (substate)
				{
					case 0:
						// Prompt objects are freed before race assets load; mode 3 reloads them at
						// the end.
						clearRange(promptSteps[stepIndex]);
						stepIndex++;
						if (stepIndex == promptSteps.length)
						{
							progress += stepIndex;
							stepIndex = 0;
							substate++;
						}
						break;
					case 1: 
						boolean fastDevice = isFastDevice();
						setRange(fastDevice ?
						   fastHintSteps[stepIndex] : hintSteps[stepIndex]);
						stepIndex++;
						if (stepIndex == (fastDevice ?
						   fastHintSteps.length:hintSteps.length))
						{
							progress += stepIndex;
							stepIndex = 0;
							substate++;
						}
						break;
					case 2: 
						// Calls Sprite.loadAnimation for indices 0 to 20.
						Sprite.loadAnimation(stepIndex);
						stepIndex++;
						if (stepIndex == 21)
						{
							progress += stepIndex;
							stepIndex = 0;
							substate++;
						}
						break;
					case 3: 
						setRange(finalSteps[stepIndex]);
						stepIndex++;
						if (stepIndex == (finalSteps.length))
						{
						   // The race starts only after the last final row has loaded, using the
						   // menu's current selections.
						   GameCore.race.startLevel (GameCore.menu.raceType,
						      GameCore.menu.gameMode, GameCore.menu.trackId,
						         GameCore.menu.carCount);
						   GameCore.setListener (GameCore.race);
						}
						break;
				}
				break;
			case 3:
				switch (substate)
				{
					case 0: 
						// Mode 3 releases what mode 2 loaded: final rows, then hints, then
						// animations.
						clearRange(finalSteps[stepIndex]);
						stepIndex++;
						if (stepIndex == finalSteps.length)
						{
							progress += stepIndex;
							stepIndex = 0;
							substate++;
						}
						break;
					case 1: 
						boolean fastDevice = isFastDevice();
						clearRange(fastDevice ?
						   fastHintSteps[stepIndex] : hintSteps[stepIndex]);
						stepIndex++;
						if (stepIndex == (fastDevice ?
							fastHintSteps.length : hintSteps.length))
						{
							progress += stepIndex;
							stepIndex = 0;
							substate++;
						}
						break;
					case 2: 
						// Index 19 is not released here; mode 0 loads it separately.
						if (stepIndex != 19)
						{
							Sprite.unloadAnimation(stepIndex);
						}
						stepIndex++;
						if (stepIndex == 21)
						{
							progress += stepIndex;
							stepIndex = 0;
							substate++;
						}
						break;
					case 3: 
						// This restores the prompt objects that mode 2 cleared before the menu
						// returns.
						setRange(promptSteps[stepIndex]);
						stepIndex++;
						if (stepIndex == promptSteps.length)
						{

						   System.gc();
						   GameCore.setListener (GameCore.menu);
						}
						break;
				}
				break;
		}
	}
	/**
	 * Loads ids range[0] to range[0]+range[1]-1 with the given key; setRange passes -1.
	 */
	private static void setRangeValue(final int range[], final int key)
	{
		for (int index = 0; index < range[1]; index++)
		{
		   Sprite.preloadObject(range[0] + index, key);
		}
	}
	private final void setRange(final int range[])
	{
		setRangeValue(range, -1);
	}
	private static void clearRange(final int range[])
	{
		for (int index = 0; index < range[1]; index++)
		{
		   Sprite.unloadObject(range[0] + index);
		}
		// Garbage collection runs after each row so freed objects are reclaimed before the next
		// step.
		System.gc();
	}
	public final void onPaint(Sprite context)
	{
	  context.posX = 1;
      context.color = 0x000000;
	  context.drawBox(0, 0, GameCore.getScreenWidth(), GameCore.getScreenHeight());	  
       int stepsDone;
		switch (mode)
		{
		   case 0: stepsDone = stepIndex + substate; break;
			case 1: stepsDone = progress + stepIndex + substate; break;
			// In mode 2 with progress 12 and stepIndex 5, stepsDone is 17.
			default: stepsDone = progress + stepIndex; break;
		}
		 final int displayW = GameCore.getScreenWidth(),
		   marginX = (displayW >> 2);
		 final int posX = marginX, posY = (GameCore.getScreenHeight() >> 1),
			 pad = 2, barH = (posY >> 3),
			 barW = displayW - marginX - marginX,
			 progressW = ((stepsDone * (barW - pad - pad)) / totalSteps);	
	      context.value = 0x747283;
	      context.posX = 2;
	      context.drawBox(posX, posY, barW, barH);
	      context.posX = 1;
	      context.fillRect(posX + pad, posY + pad, progressW, barH - pad - pad);
	}
	public final void onKeyPressed(int key)
	{
	   switch (key) {
		// Keys 0 and 22 cancel race loading in mode 2 by switching this screen to mode 3, which
		// unloads what has been loaded.
		case 0:
		case 22:
		   if (isEarlyMode()) {
			  return;
		   } else if (mode == 2) {
			  GameCore.menu.cancelStart();
			  onLeave();
			  mode = 3;
			  onEnter();
		   }
		   break;
	   }
	}
	public final void onKeyReleased(int key)
	{
	}
}
