/*
 * Callbacks that receive forwarded key presses, key releases and paint requests.
 */
package unnamed;

public interface GameListener {

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void paint(AudioManager gc);
}
