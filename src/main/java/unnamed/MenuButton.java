/*
 * Shows a full-screen splash with an optional background, centred icon and sprite animation, then
 * hands control to a chained listener once a time limit passes. The setters return this, so a
 * chain of splashes can be built in one expression. onEnter clears the soft keys and may start
 * music. onUpdate adds the clamped elapsed time to clientTime and switches to nextWidget after it
 * exceeds switchTime. onPaint draws the animation frame at clientTime.
 */
package unnamed;

import vallevel.Framework;

/**
 * Widget that paints a background, a centred icon and/or a sprite animation, and shows nextWidget
 * once clientTime passes switchTime.
 */
public final class MenuButton implements Listener
{
	private Sprite sprite;
	private int frameIndex;
	private int iconId = -1;
	private int backgroundId = -1;
	private int actionId = -1;
	private int switchTime = -1;
	private int clientTime = 0;
	/**
	 * This is the last valid animation time; onPaint clamps clientTime to it so the animation
	 * holds its final frame.
	 */
	private int lastFrame;
	private Listener nextWidget;
	public MenuButton(final Sprite sprite, final int frameIndex)
	{
		this.sprite = sprite;
		this.frameIndex = frameIndex;
		// Without a sprite, switchTime stays -1 unless setSwitchTime is called, so the first advance
		// moves on.
		lastFrame = switchTime = sprite.getAnimationDuration(frameIndex) - 1;
	}
	public MenuButton(final int iconId)
	{
		this.iconId = iconId;
	}
	public final MenuButton setBackground (final int backgroundId) 
	{
	   this.backgroundId = backgroundId;
	   return this;
	}
	public final MenuButton setMusicId (final int actionId) 
	{
	   this.actionId = actionId;
			return this;
	}
	public final MenuButton setSwitchTime (final int switchTime)
	{
	   // Restarting clientTime makes the countdown run from this call; with switchTime 2000 and
	   // 100 ms updates, clientTime reaches 2100 after 21 updates and the 22nd update switches.
	   clientTime = 0;
	   this.switchTime = switchTime;
	   return this;
	}
	public final MenuButton setNext (final Listener next) 
	{
	   nextWidget = next;
	   return this;
	}
	public final void onEnter() 
	{
	   GameCore.setSoftKeys(-1, -1);
	   
	   if (actionId>=0 && GameCore.soundSettings.musicEnabled)
		   Sprite.playMusic (actionId, false);
	}
	public final void onHide() 
	{
	}
	public final void onUpdate(int time, int elapsed) 
	{ 
	   // Capping each step at 100 ms keeps a long stall from jumping the timer past the splash.
	   if (elapsed > 100) elapsed = 100;
	   
	   // The test runs before the increment, so the handoff comes one update after the limit is
	   // crossed.
	   if (this.clientTime > switchTime) 
	   {
		   GameCore.setListener (nextWidget);
	   }
	   this.clientTime += elapsed; 
	} 
    public final void onPaint(Sprite context)
	{
	   final int displayW = GameCore.getScreenWidth(),
		  displayH = GameCore.getScreenHeight();
	   if (backgroundId >= 0)
	   {
		  context.color = backgroundId;
		  context.posX = 1;
		  context.drawBox(0, 0, displayW, displayH);
	   }
	   final int camX = (displayW >> 1), camY = (displayH >> 1);
	   if (iconId >= 0) {
		   if (Framework.demoEnabled)
		   {
			   context.drawObject(iconId, camX, camY, 3);
			   if (iconId == 177)
			   {
				   context.value=0xFFFFFF;
				   context.drawString(GameCore.getString(279),
						   camX, camY + (camY>> 2), 
						   17);
			   }
		   }
		   else
		   context.drawObject(iconId, camX, camY, 3);
	   }

	   if (sprite != null) {
       	// Clamping to lastFrame keeps the frame time inside the animation's range.
       	sprite.drawFrame(context, frameIndex,
       		clientTime > lastFrame ? lastFrame : clientTime, 
           			camX, camY, 0);
	   }
	}
	public final void onLeave() 
	{
	}
	public final void onKeyPressed(int key) 
	{
	}
	public final void onKeyReleased(int key) 
	{
	}
}
