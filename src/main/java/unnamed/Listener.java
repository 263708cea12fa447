package unnamed;

/**
 * Receiver for paint, update, enter, leave, hide and key events.
 */
public interface Listener
{
    public void onPaint( Sprite g );

    public void onUpdate( int time, int delta );

    public void onLeave();

    public void onHide();

    public void onEnter();

    public void onKeyPressed( int keycode );

    public void onKeyReleased( int keycode );
}
