/*
 * Callbacks that receive forwarded key presses, key releases and paint requests.
 */
package unnamed;

public interface GameListener {

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void paint(AudioManager gc);

    void update(int time, int delta);

    void onEnter();

    void onLeave();

    void onHide();
}
