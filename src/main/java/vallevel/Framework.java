package vallevel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.GameCore;
import unnamed.Sprite;

/**
 * MIDlet that sets up the game and drives its frame loop.
 */
public final class Framework extends MIDlet implements Runnable {

    /**
     * Keep-Alive Flag
     */
    private static boolean running = true;
    /**
     * game state
     */
    private static int state;
    /**
     * Time when the game was paused, or 0 while it runs.
     */
    private long pausedAt;
    /**
     * Current time since starting the game.
     */
    private int elapsed;
    /**
     * Time when the game was started.
     */
    private long startMillis = -1;
    /**
     * flag to see if frame was notified
     */
    private static volatile boolean notified = false;
    /**
     * wait lock object
     */
    private static final Object waitLock = new Object();
    public static int frameTime;
    public static String selectedLocale;
    /**
     * flag to see if game is has been destroyed
     */
    private static boolean destroyed;
    public static boolean singleLocale = true;
    public static boolean gameStarted;
    public static int selectedIndex;
    /** hideNotify pauses (8), showNotify calls startApp (2). */
    public static int notifyFlags = 8 | 2;

    public static GameCanvas canvas;
    public static Display display;

    public static Framework instance;
    public static GameCore game;


    private static boolean initialized;

    /**
     * Calculates the amount of time since the game was started.
     */
    private int elapsedMillis() {
        // Narrowed to int, so the count wraps negative after about 24.8 days; startApp moves
        // startMillis forward on resume so paused time is not counted.
        elapsed = (int) (System.currentTimeMillis() - startMillis);
        return elapsed;
    }

    /**
     * Constructs the MIDlet and the game objects.
     */
    public Framework() {
        instance = this;

        pausedAt = 0;

        display = Display.getDisplay( this );

        initialized = false;

        canvas = new GameCanvas();
        canvas.framework = this;


        // State codes: 0 not started, 2 running, 1 paused, 3 destroyed; startApp, pauseGame and
        // destroyGame are the only moves between them.
        state = 0;

        GameCore.loadResources( this );

        game = new GameCore();


    }

    /**
     * Called when the MIDlet is being shutdown to destroy the game.
     */
    public final void destroyApp( boolean unconditional ) {
        destroyGame();
    }

    /**
     * Pauses the game.
     */
    public final void pauseApp() {
        pauseGame( true );
    }

    public final void pauseGame(boolean stopSounds){
        // Same monitor the frame loop holds around updateFrame, so a pause never lands in the
        // middle of a frame update.
        synchronized( canvas ) {
            if( 2 == state ) {
                notified = false;
                Sprite.stopAllIf(stopSounds);
                    if (game != null)
                        game.pauseGame();
                    int queueSize = Sprite.trailLength;
                // A nonzero pausedAt is what makes the frame loop stop updating and block on
                // waitLock.
                pausedAt = System.currentTimeMillis();
                state = 1;
            }
        }
    }

    /**
     * Destroys the base game threads.
     */
    private static void destroyGame() {
        synchronized( canvas ) {
            // Guarded by state 3 so a second call, such as destroyApp after exit, releases sprites
            // only once.
            if( 3 != state ) {
                destroyed = true;
                running = false;
                Sprite.closeAllSounds();
                // Wakes a frame loop that waits while paused, so its thread ends.
                synchronized( waitLock ) {
                    waitLock.notify();
                }
                state = 3;
            }
        }

    }

    /**
     * Starts the application (starts or resumes the base game threads).
     */
    public final void startApp() throws MIDletStateChangeException {
        // Only the first call does setup; a call while paused resumes, and a call while running or
        // destroyed does nothing.
        if( 0 == state ) {
            state = 2;
            startMillis = System.currentTimeMillis();

            display.setCurrent( canvas );

            String reverseProperty = getAppProperty("Glu-Softkey-Reverse");

            // Only the exact string "true" counts; unlike the other flags this value is not
            // trimmed.
            if(reverseProperty != null && reverseProperty.equals("true"))
                    softkeyReversed = true;
                else
                    softkeyReversed = false;

            String s_upsell = getAppProperty("Glu-Upsell-Enabled");
            if(s_upsell != null && s_upsell.equals("true")) {
                upsellUrl = getAppProperty("Glu-Upsell-URL");
                if(upsellUrl != null)
                    upsellEnabled = true;
            }

            String localeProperty = getAppProperty("Glu-Locale");
            // With "multi" the game thread is not started here; the canvas is only refreshed.
            if(localeProperty != null && localeProperty.trim().equals("multi")) {
                singleLocale = false;
                canvas.refresh();
            } else {
                singleLocale = true;
                startGame();
            }

            String s_demo = getAppProperty("Glu-Demo-Enabled");
            if((s_demo != null) && s_demo.trim().equals("true")) {
                    demoUrl = getAppProperty("Glu-Demo-URL");
                    if(demoUrl != null)
                        demoEnabled = true;
            }

            s_demo = getAppProperty("ms-demoLevels");
            if((s_demo != null) && (s_demo.trim().equals("true")) && demoEnabled) demoLevels = true;

            // The duration is parsed even with the demo off; a non-numeric value throws
            // NumberFormatException out of startApp, and zero or less becomes 60.
            s_demo = getAppProperty("ms-demoDuration");
            if(s_demo != null){
                    if(demoEnabled){
                            demoTimed = true;
                    }
                    demoDuration = Integer.parseInt(s_demo.trim());
					if(demoDuration <= 0) demoDuration = 60;
            }

            // An enabled demo with neither limit set falls back to the level limit.
            if(demoEnabled && !demoLevels && !demoTimed){
                    demoLevels = true;
            }

            s_demo = getAppProperty("Glu-Cheat-Enabled");
            if((s_demo != null) && s_demo.trim().equals("true")) cheatEnabled = true;
        }
        else if( 1 == state ) {
            state = 2;

            if (game != null)
                game.resumeGame();

            // Shifts the start by the paused span: started at 1000, paused at 5000, resumed at
            // 8000 gives startMillis 4000, so elapsed reads 4000 as it did at the pause.
            startMillis += (int) (System.currentTimeMillis() - pausedAt);
            pausedAt = 0;

            notified = false;

            // Wakes the frame loop, which sleeps in wait(0) for as long as pausedAt was nonzero.
            if( !notified && !destroyed ) {
                notified = true;
                synchronized( waitLock ) {
                    waitLock.notify();
                }
            }
            return;
        }

    }

    /**
     * Starts the game.
     */

    public static void startGame() {
        gameStarted = true;
        if (selectedLocale == null)
            GameCore.setLocale(GameCore.getDefaultLocale());
        else
            GameCore.setLocale(selectedLocale);

        // The frame loop runs on its own thread through run().
        new Thread(instance).start();
    };





    public static void renderFrame(Sprite event){
	    // Events arriving before game.initialize has finished are dropped.
	    if (Framework.initialized)
            game.renderFrame(event);
    }

    /**
     * Initializes the game and runs the frame loop until the game is destroyed.
     */
    public final void run() {

		try
		{
            Sprite.preloadSingleSound();
            game.initialize();

            initialized = true;
        } catch (Exception e)
		{
            // After a failed initialize the thread ends with no frames run, and initialized stays
            // false so renderFrame keeps dropping events.
            e.printStackTrace();

            return;
        }

        int delay = Integer.MAX_VALUE;
        int frameStart = 0;

        try {
            while( true ) {
                if( 0 != pausedAt ) {

                    // While paused, wait with no timeout until startApp notifies waitLock.
                    delay = Integer.MAX_VALUE;

                } else {
                    frameStart = elapsedMillis();

                    notified = false;

                    int time;
                    synchronized(canvas) {
                        time = game.updateFrame(frameStart);
                    }
                
                    if(!destroyed) {
                        canvas.refresh();
                    }
                    // updateFrame gives the wanted wait in milliseconds before the next frame, or
                    // Integer.MAX_VALUE to sleep until notified.
                    delay = time;

                    if( Integer.MAX_VALUE != delay ) {
                        // Time spent updating and refreshing comes off the wait: asked for 50 and
                        // spent 20, the loop waits 30; an overrun clamps to 0, which becomes a 1
                        // ms wait below.
                        delay = delay - ( elapsedMillis() - frameStart );
                        if( delay < 0 ) {
                            delay = 0;
                        }
                        notified = ( delay <= -1 );
					}

                }
			
                // Checked after each pass, so destroyGame ends the loop once the thread next gets
                // here.
                if( !running ) {
                    break;
                }
				
				if( notified || delay <= -1 ) {
					Thread.yield();
					continue;
				}

				if( 0 == delay ) {
				//Calling wait(0) would make the thread wait indefinitely.
					delay = 1 ;
				} else if( Integer.MAX_VALUE == delay ) {
				//Wait until notified.
					delay = 0;
				}

                // A resume or exit that came after the checks above has already notified, so the
                // wait is skipped.
                synchronized( waitLock ) {
                    if( running && !notified )
                        waitLock.wait( delay );
                }

            }
        } catch( Throwable ex ) {
            ex.printStackTrace();
        }

        return ;
    }

    /**
     * notifyDestroyed does not call destroyApp, so the game is released here first.
     */
    public static void exit(){

        destroyGame();
        instance.notifyDestroyed();

    }

    public static boolean softkeyReversed = false;
    public static boolean upsellEnabled = false;
    public static String upsellUrl = null;

    public static boolean demoEnabled = false;
    public static boolean demoLevels = false;
    public static boolean demoTimed = false;
    public static boolean cheatEnabled = false;

    public static int frameLimit = 10;

    public static boolean flagG;
    public static boolean altSoftKeyLabels = false;
    public static int demoTicks = 0;
    public static int demoDuration = 0;
    public static long startTime = 0;
    public static int elapsedTime;



    public static String demoUrl = null;
    /** Set once a demo race was quit or timed out; later pauses then lead to demoUrl. */
    public static boolean expired;
    public static boolean timeUp;
    public static boolean demoEndShown;



}
