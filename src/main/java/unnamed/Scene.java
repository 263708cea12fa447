/*
 * Base class for screens that buffers key input and turns it into bit masks of game events.
 * pressKey and releaseKey use the key's absolute value and queue it with a timestamp in a ring.
 * Each pollDelay call drains up to maxEvents entries through flushEvents and merges their masks
 * into activeMask for isActive, then returns the subclass's wake delay. The static transitioning
 * flag suspends input and repainting while a scene that consumesPaint is animating. updateFrame
 * starts that state, and enter, or a later key release through finishExit, ends it by requesting a
 * queue reset and calling onExit.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

import vallevel.Framework;

public abstract class Scene
{
	public static boolean transitioning = false;
	private boolean transitionDrawn = false;
	private boolean deferredStop = false;
	private int eventKeys[];
	private long eventMasks[];
	public void onEnter()
	{
	}
	public void onTick()
	{
	}
	/**
	 * Called on suspend. A scene that consumes paint enters transition, and transitionDrawn is
	 * cleared so render draws once more.
	 */
	public final void updateFrame()
	{
	   if (consumesPaint ((Sprite) null)) {
		  deferredStop = false;
		  transitioning = true;
	   }
	   transitionDrawn = false;
	   onTick();
	}
	public void onExit()
	{
	}
	private void finishExit()
	{
	   if (deferredStop) {
		  transitioning = false;
		  requestReset();
		  onExit();
	   }
	}
	public final void enter()
	{
	   if (consumesPaint((Sprite) null)) {
		  deferredStop = true;
	   } else {
		  requestReset();
		  onExit();
	   }
	}
	
	public int nextWakeDelay (final int tickElapsed)
	{
		return Integer.MAX_VALUE;
	}
	public static void yieldFrame()
	{
		Thread.yield();
	}
	public static void yieldIdle()
	{
		Thread.yield();
	}	
	public final void setEventMap(int keys[], long values[])
	{
		// Negative keys are made positive in the caller's own array, because pressKey and
		// getEventMask compare absolute values. A null keys array leaves the map empty, so every
		// lookup gives 0.
		if ((keys != null) && (values != null)
			&& (keys.length != values.length))
		{
			throw new IllegalArgumentException("Keys and values number mismatch");
		}
		int index;
		for (index = 0; keys != null && index < keys.length; index++)
		{
			if (keys[index]<0)
			{
				keys[index]=-keys[index]; 
			}
		}
		eventKeys = keys;
		eventMasks = values;
	}
	public final long getEventMask(int key)
	{
		if (eventKeys == null)
		{
			return 0L;
		}
		if (key < 0)
		{
			key=-key;
		}
		long result = 0L;
		// Every matching entry is ORed in, so duplicate keys combine: keys {5, 5} with masks {1,
		// 4} give 5 for key 5.
		for (int index = 0; index < eventKeys.length; index++)
		{
			if (key == eventKeys[index])
			{
				result = result | eventMasks[index];
			}
		}
		return result;
	}
	public final boolean isActive (final long bits)
	{
		return (0L != (activeMask & bits));
	}
	/**
	 * These are the events isActive reports for the current frame, rebuilt by each flush.
	 */
	private long activeMask = 0L;
	/**
	 * These are events pressed during the current flush; they are cleared after each flush.
	 */
	private long heldMask = 0L;
	/**
	 * These are events pressed and not yet released.
	 */
	private long firedMask = 0L;
	/**
	 * MAX_VALUE turns expiry off.
	 */
	private int timeoutMs = Integer.MAX_VALUE;
	public int maxEvents = 1;
	/**
	 * These are parallel ring buffers indexed by queueHead and queueTail; head equal to tail means
	 * empty.
	 */
	private int keyQueue[] = new int[64];
	private byte actionQueue[] = new byte[64];
	private long stampQueue[] = new long[64];
	private int queueHead = 0;
	private int queueTail = 0;
	private boolean resetPending = false;
	public final void reset()
	{
		queueHead = queueTail = 0;
		heldMask = firedMask = activeMask = 0L;
	}
	public final void requestReset()
	{
		resetPending = true;
	}
	public final void setTimeout(final int timeoutMs)
	{
	   this.timeoutMs = timeoutMs;
	   expireEvents();
	}
	private void processEvent (final boolean propagate)
	{
	   final int key = keyQueue[queueHead];
	   final byte action = actionQueue[queueHead];
	   final long bits = getEventMask(key);
	   switch (action) {
		// Setting heldMask too means a press and release handled in the same flush still leave the
		// event active for that frame.
		case 1: // pressed
		   firedMask |= bits;
		   if (propagate) {
			  heldMask |= bits;
			  onKeyPressed(key);
		   }
		   break;
		case 2: // released
		   firedMask &= ~bits;
		   if (propagate) {
			  onKeyReleased(key);
		   } else {
			  heldMask &= ~bits;
		   }
		   break;
	   }
	   queueHead = GameCore.nextRingIndex(queueHead);
	}
	private void expireEvents()
	{
	   if (Integer.MAX_VALUE != timeoutMs) {
		  while ((queueHead != queueTail)
			 && (stampQueue[queueHead] + timeoutMs <= System.currentTimeMillis())) {
			 processEvent(false);
		  }
	   }
	}
	private void enqueue(int key, byte action)
	{
		// The stamp is taken before expiry runs, so it marks the moment of input.
		final long stamp = System.currentTimeMillis();
		expireEvents();
		final int nextTail;
		// If advancing the tail would meet the head, the queue is full and the new event is
		// dropped.
		if ((nextTail = GameCore.nextRingIndex(queueTail)) != queueHead)
		{
			keyQueue[queueTail] = key;
			actionQueue[queueTail] = action;
			stampQueue[queueTail] = stamp;
			queueTail = nextTail;
		}
	}
	private void flushEvents()
	{
	   // A pending reset discards queued input instead of processing it.
	   if (resetPending) {
		  reset();
		  resetPending = false;
	   } else {
		  expireEvents();
		  int remaining = maxEvents;
		  while ((queueHead != queueTail) && (remaining-- > 0)) {
			 processEvent(true);
		  }
		  activeMask = (firedMask | heldMask);
		  heldMask = 0L;
	   }
	}
	public final int pollDelay (final int tickElapsed)
	{
		// During a transition, input stays queued and the caller is asked to poll again in 100 ms.
		if (transitioning)
		{
			return 100;
		}
		flushEvents();
		return nextWakeDelay(tickElapsed);
	}
	public final void render (final Sprite context)
	{
	   if (transitioning) {
		  // During a transition the frame is drawn once, and not at all if consumesPaint takes the
		  // paint.
		  if (!transitionDrawn) {
			 //ensure each scene receives paint callback, 
			 //except during scene animation
			 if (!consumesPaint (context)) {
				draw (context);
			 }
			 transitionDrawn = true;
		  }
	   } else {
		  draw (context);
	   }
	}
	
    public abstract void draw(Sprite context);
    public boolean consumesPaint (final Sprite transition)
	{
		return false;
	}
	public boolean isPausable()
	{
		return true;
	}
	public void onKeyPressed(final int key)
	{
	}
	public final void pressKey(int key)
	{
		if (key < 0)
		{
			key=-key;
		}
		//ignore input during scene animation
		if (!consumesPaint((Sprite) null)
			|| !transitioning)
		{ 
			enqueue(key, (byte) 1);
		}
	}
	public void onKeyReleased(final int key)
	{
	}
	public final void releaseKey(int key)
	{
		if (key < 0)
		{
			key=-key;
		}
		//ignore input during scene animation
		if (!consumesPaint((Sprite) null)
			|| !transitioning)
		{
			enqueue(key, (byte) 2);
		}
		else if (isPausable())
		{
			finishExit();
		}
	}
	public static void quitApp()
	{
		Framework.exit();
	}

	public static final boolean platformRequest(String url)
	   throws ConnectionNotFoundException
	{
	   return Framework.instance.platformRequest(url);
	}
	public void readBytes (final byte[] buffer, final int offset,
		final int length, final int mode, final int resId)
	{
	   final byte[] data = GameCore.loadResourceBytes (resId);
	   // Copies from the start of the resource, stopping at whichever is shorter; a 300-byte
	   // resource with length 256 copies 256 bytes.
	   System.arraycopy(data, 0, buffer, offset, Math.min(data.length, length));
	}
}
