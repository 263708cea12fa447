package unnamed;

import javax.microedition.lcdui.AlertType;

/**
 * Remembers the last played item so it can be replayed. An index of -1 means none.
 */
public final class AlertPanel extends AlertType {
   private int selectedIndex;
   public boolean clearOnExit;
   public boolean enabled;

   public final void reapplySelection() {
      // Replays the last selection, which still requires the panel to be enabled.
      if (this.selectedIndex >= 0) {
         this.selectItem(this.selectedIndex);
      }

   }

   public final void releaseItem(int var1) {
      if (this.clearOnExit && var1 >= 0) {
         AudioManager.playSoundThrottled(var1, false);
      }

   }

   public final void selectItem(int var1) {
      if (this.enabled && var1 >= 0) {
         AudioManager.playWithVolume(var1, true);
         this.selectedIndex = var1;
      }

   }

   public final void setEnabled(boolean var1) {
      // Disabling stops all players and forgets the selection.
      if (!var1) {
         this.clearAll();
      }

      this.enabled = var1;
   }

   public final void reset() {
      this.clearAll();
   }

   public final void clearAll() {
      AudioManager.stopAllPlayers();
      this.selectedIndex = -1;
   }

   public AlertPanel() {
      new AudioManager(false, false, false, false, false);
      this.clearOnExit = false;
      this.enabled = false;
      this.selectedIndex = -1;
   }
}
