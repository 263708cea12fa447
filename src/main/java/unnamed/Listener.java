package unnamed;

/**
 * Receiver for paint, resize, show and hide, tick and key events.
 */
public interface Listener
{
    public void onPaint( Sprite g );

    public void onSizeChanged( int width, int height );

    public void onShow();

    public void onHide();

    public void onTick();

    public void onKeyPressed( int keycode );

    public void onKeyReleased( int keycode );
}
