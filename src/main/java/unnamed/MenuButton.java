package unnamed;

import vallevel.Framework;

/**
 * Widget that paints a background, a centred icon and/or a sprite animation, and shows nextWidget
 * once clientTime passes maxFrame.
 */
public final class MenuButton implements Widget
{
	private Sprite sprite;
	private int frameIndex;
	private int iconId = -1;
	private int backgroundId = -1;
	private int actionId = -1;
	private int maxFrame = -1;
	private int clientTime = 0;
	private int lastFrame;
	private Widget nextWidget;
	public MenuButton(final Sprite sprite, final int frameIndex)
	{
		this.sprite = sprite;
		this.frameIndex = frameIndex;
		// Without a sprite, maxFrame stays -1 unless setLastFrame is called, so the first advance
		// moves on.
		lastFrame = maxFrame = sprite.frameCount(frameIndex) - 1;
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
	public final MenuButton setActionId (final int actoinId) 
	{
	   this.actionId = actoinId;
			return this;
	}
	/**
	 * Sets the switch threshold in accumulated ms and restarts the count. lastFrame is unchanged.
	 */
	public final MenuButton setLastFrame (final int maxFrame)
	{
	   clientTime = 0;
	   this.maxFrame = maxFrame;
	   return this;
	}
	public final MenuButton setNext (final Widget next) 
	{
	   nextWidget = next;
	   return this;
	}
	public final void onEnter() 
	{
	   Director.setSoftkeys(-1, -1);
	   
	   if (actionId>=0 && Director.options.enabled)
		   Platform.setEnabled (actionId, false);
	}
	public final void onPause() 
	{
	}
	public final void advance(int clientTime, int elapsed) 
	{ 
	   // A long stall advances the count by at most 100 ms.
	   if (elapsed > 100) elapsed = 100;
	   
	   // Checked before adding, so the switch happens one advance after the threshold is crossed.
	   if (this.clientTime > maxFrame) 
	   {
		   Director.show (nextWidget);
	   }
	   this.clientTime += elapsed; 
	} 
    public final void paint(RenderContext context)
	{
	   final int displayW = Scene.getCanvasWidth(),
		  displayH = Scene.getCanvasHeight();
	   if (backgroundId >= 0)
	   {
		  context.backgroundImage = backgroundId;
		  context.fillMode = 1;
		  context.fillRect(0, 0, displayW, displayH);
	   }
	   final int camX = (displayW >> 1), camY = (displayH >> 1);
	   if (iconId >= 0) {
		   if (Framework.demoEnabled)
		   {
			   context.drawImage(iconId, camX, camY, 3);
			   if (iconId == 177)
			   {
				   context.color=0xFFFFFF;
				   context.drawText(Strings.get(279),
						   camX, camY + (camY>> 2), 
						   17);
			   }
		   }
		   else
		   context.drawImage(iconId, camX, camY, 3);
	   }

	   if (sprite != null) {
       	// The accumulated time is used as the frame index, held at lastFrame once past it.
       	sprite.paintFrame(context, frameIndex,
       		clientTime > lastFrame ? lastFrame : clientTime, 
           			camX, camY, 0);
	   }
	}
	public final void onExit() 
	{
	}
	public final void onKeyPressed(int key) 
	{
	}
	public final void onKeyReleased(int key) 
	{
	}
}
