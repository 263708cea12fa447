/*
 * Gates game audio behind two public flags and forwards allowed calls to static methods on Sprite.
 * soundEnabled guards one-shot sounds and musicEnabled guards looping tracks. lastMusic keeps the
 * last looped track so replay can restart it. playMusic, playSound and stopSound ignore negative
 * ids.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

public final class AlertController extends AlertType {
    public boolean soundEnabled;
    public boolean musicEnabled;
    /**
     * Id of the last track looped by playMusic, or -1 for none.
     */
    private int lastMusic;

    /**
     * Loops the sound only while musicEnabled is set, and remembers it for replay.
     */
    public final void playMusic(final int sound) {
        if (this.musicEnabled && sound >= 0) {
            Sprite.playMusic(sound, true);
            this.lastMusic = sound;
        }
    }

    public AlertController() {
        new Sprite(false, false, false);
        this.soundEnabled = false;
        this.musicEnabled = false;
        this.lastMusic = -1;
    }

    /**
     * Clearing lastMusic makes replay a no-op until playMusic runs again.
     */
    public final void stopAll() {
        Sprite.stopAllSounds();
        this.lastMusic = -1;
    }

    public final void reset() {
        this.stopAll();
    }

    public static void preparePlayer(final int sound) {
        Sprite.preparePlayer(sound);
    }

    public final void playSound(final int sound) {
        if (this.soundEnabled && sound >= 0) {
            Sprite.playSound(sound, false);
        }
    }

    public final void stopSound(final int sound) {
        if (sound >= 0) {
            Sprite.stopSound(sound);
        }
    }

    public final void replay() {
        if (this.lastMusic >= 0) {
            this.playMusic(this.lastMusic);
        }
    }

    /**
     * Turning music off runs stopAll first, which also clears lastMusic, so enabling again and
     * calling replay plays nothing until playMusic runs again.
     */
    public final void setMusicEnabled(final boolean musicEnabled) {
        if (!musicEnabled) {
            this.stopAll();
        }
        this.musicEnabled = musicEnabled;
    }
}
