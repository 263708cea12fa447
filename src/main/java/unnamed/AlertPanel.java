/*
 * Passes sound and music requests to AudioManager only while the matching public flag is on and a
 * non-negative id is given. It also keeps the last music id so replayMusic can restart it; -1
 * means there is nothing to replay. clearAll and reset call AudioManager.stopAllPlayers and forget
 * the track without changing either flag.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

public final class AlertPanel extends AlertType {
   private int lastMusic;
   public boolean soundEnabled;
   public boolean musicEnabled;

   public final void replayMusic() {
      if (this.lastMusic >= 0) {
         this.playMusic(this.lastMusic);
      }

   }

   public final void playSound(int sound) {
      if (this.soundEnabled && sound >= 0) {
         AudioManager.playSoundThrottled(sound, false);
      }

   }

   public final void playMusic(int sound) {
      if (this.musicEnabled && sound >= 0) {
         AudioManager.playMusic(sound, true);
         this.lastMusic = sound;
      }

   }

   /**
    * Turning music off stops the players and sets lastMusic to -1, so a later replayMusic does
    * nothing until playMusic runs again.
    */
   public final void setMusicEnabled(boolean enabled) {
      if (!enabled) {
         this.clearAll();
      }

      this.musicEnabled = enabled;
   }

   public final void reset() {
      this.clearAll();
   }

   public final void clearAll() {
      AudioManager.stopAllPlayers();
      this.lastMusic = -1;
   }

   public AlertPanel() {
      new AudioManager(false, false, false, false, false);
      this.soundEnabled = false;
      this.musicEnabled = false;
      this.lastMusic = -1;
   }
}
