package unnamed;

import javax.microedition.lcdui.AlertType;

public final class AlertController extends AlertType {
    public boolean soundEnabled;
    public boolean vibrateEnabled;
    private int lastValue;

    /**
     * Loops the sound only while vibrateEnabled is set, and remembers it for replay.
     */
    public final void playTone(final int n) {
        if (this.vibrateEnabled && n >= 0) {
            Sprite.playMusic(n, true);
            this.lastValue = n;
        }
    }

    public AlertController() {
        new Sprite(false, false, false);
        this.soundEnabled = false;
        this.vibrateEnabled = false;
        this.lastValue = -1;
    }

    /**
     * Clearing lastValue makes replay a no-op until playTone runs again.
     */
    public final void stopAll() {
        Sprite.stopAllSounds();
        this.lastValue = -1;
    }

    public final void reset() {
        this.stopAll();
    }

    public static void playFor(final int n) {
        Sprite.preparePlayer(n);
    }

    public final void vibrate(final int n) {
        if (this.soundEnabled && n >= 0) {
            Sprite.playSound(n, false);
        }
    }

    public final void flash(final int n) {
        if (n >= 0) {
            Sprite.stopSound(n);
        }
    }

    public final void replay() {
        if (this.lastValue >= 0) {
            this.playTone(this.lastValue);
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
