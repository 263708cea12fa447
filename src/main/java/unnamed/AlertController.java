package unnamed;

import javax.microedition.lcdui.AlertType;

public final class AlertController extends AlertType {
    public boolean soundEnabled;
    public boolean vibrateEnabled;
    private int lastMusic;

    /**
     * Loops the sound only while vibrateEnabled is set, and remembers it for replay.
     */
    public final void playTone(final int sound) {
        if (this.vibrateEnabled && sound >= 0) {
            Sprite.playMusic(sound, true);
            this.lastMusic = sound;
        }
    }

    public AlertController() {
        new Sprite(false, false, false);
        this.soundEnabled = false;
        this.vibrateEnabled = false;
        this.lastMusic = -1;
    }

    /**
     * Clearing lastMusic makes replay a no-op until playTone runs again.
     */
    public final void stopAll() {
        Sprite.stopAllSounds();
        this.lastMusic = -1;
    }

    public final void reset() {
        this.stopAll();
    }

    public static void playFor(final int sound) {
        Sprite.preparePlayer(sound);
    }

    public final void vibrate(final int sound) {
        if (this.soundEnabled && sound >= 0) {
            Sprite.playSound(sound, false);
        }
    }

    public final void flash(final int sound) {
        if (sound >= 0) {
            Sprite.stopSound(sound);
        }
    }

    public final void replay() {
        if (this.lastMusic >= 0) {
            this.playTone(this.lastMusic);
        }
    }

    /**
     * Disabling stops playback and clears the remembered value before the flag is cleared.
     */
    public final void setEnabled(final boolean vibrateEnabled) {
        if (!vibrateEnabled) {
            this.stopAll();
        }
        this.vibrateEnabled = vibrateEnabled;
    }
}
