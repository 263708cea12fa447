package unnamed;

/**
 * Staged work spread over ticks, one batch per advance, shown as a progress bar.
 */
public final class TutorialScreen implements Widget
{
	/**
	 * Each row is {first id, count}; {5, 4} covers ids 5 to 8.
	 */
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
	private int progress;
	private int mode = -1;
	/**
	 * Divisor for the progress bar. It must count the same steps later added to progress; mode 0
	 * gives 2 + 5 = 7.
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
		return (0 == DeviceInfo.speedClass(Director.gameState.width));
	}
	/**
	 * Also rerun when the mode switches in place (1 to 2, 2 to 3), which restarts every counter.
	 */
	public final void onEnter()
	{
		stepIndex = 0;
		substate = 0;
		progress = 0;
		updateNextState();
		switch (mode)
		{
			case 0:
				totalSteps = introSteps.length + 5;
				break;
			case 1:
				totalSteps = navigationSteps.length + 2;
				if (!Director.isLoaded())
				{
					totalSteps += promptSteps.length;
				}
				break;
			case 2:
			case 3:
				totalSteps = promptSteps.length + finalSteps.length + 21 +
					(isFastDevice() ?
					fastHintSteps : hintSteps).length;
				break;
		}
		RenderContext.preload();
	}
	private void updateNextState()
	{
		if (isEarlyMode())
		{
			Director.setSoftkeys(-1, -1);
		}
		else if (mode == 2)
		{
			Director.setSoftkeys(21, -1);
		}
		else
		{
			Director.setSoftkeys(-1, -1);
		}
	}
	public final void onExit()
	{
		GameState.tutorialActive=false;
	}
	public final void onPause()
	{
	}
	public final void advance(final int clientTime, final int elapsed)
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
						pressKeysOnce(introSteps[stepIndex]);
						stepIndex++;
						if (stepIndex == introSteps.length)
						{
							progress += stepIndex;
							stepIndex = 0;
							substate++;
						}
						break;
					case 3: 
					   RenderContext.load(186);
						Keypad.press(19);
						substate++;
						break;
					case 4: 
					   RenderContext.load(172);
					   RenderContext.load(177);
						substate++;
						break;
					case 5: 
					   Platform.playSound(3);
					   Widget home = new MenuButton(new Sprite(45, 172), 0)
					     .setActionId(3).setBackground(0)
					     .setNext (new MenuButton(177)
					      .setBackground(0).setLastFrame(2000)
					        .setNext (new TutorialScreen (1)));
					   
					   // Chain: sprite button, then icon button for 2000 ms, then a new screen in
					   // mode 1.
					   Director.overlay = home;
					   Director.show (Director.gameState);
						break;
				}
				break;
			case 1:
				switch (substate)
				{
					case 0: 
					   RenderContext.unload(172);
					   RenderContext.unload(177);
						substate++;
						break;
					case 1: 
					   pressKeys(navigationSteps[stepIndex], 0);
						stepIndex++;
						if (stepIndex == navigationSteps.length)
						{
							progress += stepIndex;
							stepIndex = 0;
							substate++;
						}
						break;
					case 2: 
					   // If already loaded, switches to mode 2 in place.
					   if (Director.isLoaded())
						{
						   onExit();
							 mode = 2;
							 onEnter();
						}
						else
						{
							pressKeysOnce(promptSteps[stepIndex]);
							stepIndex++;
							if (stepIndex == promptSteps.length)
							{
							   Director.show (Director.gameState);
							}
						}
						break;
				}
				break;
			case 2:
				switch (substate)
				{
					case 0:
						releaseKeys(promptSteps[stepIndex]);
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
						pressKeysOnce(fastDevice ?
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
						// Calls Keypad.press for indices 0 to 20.
						Keypad.press(stepIndex);
						stepIndex++;
						if (stepIndex == 21)
						{
							progress += stepIndex;
							stepIndex = 0;
							substate++;
						}
						break;
					case 3: 
						pressKeysOnce(finalSteps[stepIndex]);
						stepIndex++;
						if (stepIndex == (finalSteps.length))
						{
						   Director.nextScreen.setBounds (Director.gameState.x,
						      Director.gameState.y, Director.gameState.width,
						         Director.gameState.height);
						   Director.show (Director.nextScreen);
						}
						break;
				}
				break;
			case 3:
				switch (substate)
				{
					case 0: 
						releaseKeys(finalSteps[stepIndex]);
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
						releaseKeys(fastDevice ?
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
						// Index 19 is not released here; mode 0 presses it separately.
						if (stepIndex != 19)
						{
							Keypad.release(stepIndex);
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
						pressKeysOnce(promptSteps[stepIndex]);
						stepIndex++;
						if (stepIndex == promptSteps.length)
						{

						   System.gc();
						   Director.show (Director.gameState);
						}
						break;
				}
				break;
		}
	}
	/**
	 * Loads ids values[0] to values[0]+values[1]-1 with the given duration; pressKeysOnce passes
	 * -1.
	 */
	private static void pressKeys(final int values[], final int duration)
	{
		for (int index = 0; index < values[1]; index++)
		{
		   RenderContext.load(values[0] + index, duration);
		}
	}
	private final void pressKeysOnce(final int values[])
	{
		pressKeys(values, -1);
	}
	private static void releaseKeys(final int values[])
	{
		for (int index = 0; index < values[1]; index++)
		{
		   RenderContext.unload(values[0] + index);
		}
		// Runs after every batch unload.
		System.gc();
	}
	public final void paint(RenderContext context)
	{
	  context.fillMode = 1;
      context.color = 0x000000;
	  context.fillRect(0, 0, Scene.getCanvasWidth(), Scene.getCanvasHeight());	  
       int value;
		switch (mode)
		{
		   case 0: value = stepIndex + substate; break;
			case 1: value = progress + stepIndex + substate; break;
			default: value = progress + stepIndex; break;
		}
		 final int displayW = Scene.getCanvasWidth(),
		   marginX = (displayW >> 2);
		 // Example on a 176x205 canvas: margin 44, bar 88x12 at y 102, inner width 84. A value of
		 // 3 out of 7 fills 36 px.
		 final int posX = marginX, posY = (Scene.getCanvasHeight() >> 1),
			 pad = 2, barH = (posY >> 3),
			 barW = displayW - marginX - marginX,
			 progressW = ((value * (barW - pad - pad)) / totalSteps);	
	      context.color = 0x747283;
	      context.fillMode = 2;
	      context.fillRect(posX, posY, barW, barH);
	      context.fillMode = 1;
	      context.fillBar(posX + pad, posY + pad, progressW, barH - pad - pad);
	}
	public final void onKeyPressed(int key)
	{
	   switch (key) {
		case 0:
		// In mode 2 these keys reset the game state and switch to mode 3. They are ignored in
		// modes 0 and 1.
		case 22:
		   if (isEarlyMode()) {
			  return;
		   } else if (mode == 2) {
			  Director.gameState.reset();
			  onExit();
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
