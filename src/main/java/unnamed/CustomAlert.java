package unnamed;

import javax.microedition.lcdui.AlertType;

final public class CustomAlert extends AlertType {

    private int selectedIndex;
    public boolean enabled;
    public boolean active;

    public CustomAlert() {
        // instance is discarded; created only for its constructor's effects
        new Sprite(false, false, false);
        this.enabled = false;
        this.active = false;
        // -1 means no selection, and reselect skips negative indices.
        this.selectedIndex = -1;
    }

    public final void clearSelection() {
        Sprite.stopAllSounds();
        this.selectedIndex = -1;
    }

    public final void reselect() {
        if (selectedIndex >= 0) {
            // This replays the last recorded index, but select marks it only while active is set.
            select(selectedIndex);
        }
    }

    public final void reset() {
        this.clearSelection();
    }

    public final void pulse(int index) {
        if (enabled) {
            if (index < 0) {
                return;
            }
            Sprite.playSound(index, false);
        }
    }

    public final void select(int index) {
        if (active) {
            if (index < 0) {
                return;
            }
            Sprite.playMusic(index, true);
            selectedIndex = index;
        }
    }

    public final void setActive(boolean value) {
        // Deactivating clears the selection first, so a later reselect has nothing to replay.
        if (value == false) {
            this.clearSelection();
        }
        this.active = value;
    }
}
