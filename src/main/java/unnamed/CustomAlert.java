package unnamed;

import javax.microedition.lcdui.AlertType;

final public class CustomAlert extends AlertType {

    private int lastMusic;
    public boolean soundEnabled;
    public boolean musicEnabled;

    public CustomAlert() {
        // instance is discarded; created only for its constructor's effects
        new Sprite(false, false, false);
        this.soundEnabled = false;
        this.musicEnabled = false;
        // -1 means no selection, and replay skips negative indices.
        this.lastMusic = -1;
    }

    public final void stopAll() {
        Sprite.stopAllSounds();
        this.lastMusic = -1;
    }

    public final void replay() {
        if (lastMusic >= 0) {
            // This replays the last recorded index, but playMusic marks it only while
            // musicEnabled is set.
            playMusic(lastMusic);
        }
    }

    public final void reset() {
        this.stopAll();
    }

    public final void playSound(int sound) {
        if (soundEnabled) {
            if (sound < 0) {
                return;
            }
            Sprite.playSound(sound, false);
        }
    }

    public final void playMusic(int sound) {
        if (musicEnabled) {
            if (sound < 0) {
                return;
            }
            Sprite.playMusic(sound, true);
            lastMusic = sound;
        }
    }

    public final void setMusicEnabled(boolean enabled) {
        // Deactivating clears the selection first, so a later replay has nothing to replay.
        if (enabled == false) {
            this.stopAll();
        }
        this.musicEnabled = enabled;
    }
}
