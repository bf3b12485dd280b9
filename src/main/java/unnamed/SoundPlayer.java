/*
 * Wraps one media player for a WAV resource. ShadowGame reads player, volume and enabled directly,
 * and playback there needs enabled == 1.
 */
package unnamed;

import com.dortavex.I_And_My_Shadow.IAndMyShadowMidlet;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundPlayer {

    Player player;
    VolumeControl volume;
    public int enabled = 1;

    public SoundPlayer(IAndMyShadowMidlet midlet) {
    }

    final void loadSound(String name) {
        try {
            // The player is realized and prefetched at load time; on failure the error is printed
            // and player stays null.
            player = Manager.createPlayer(this.getClass().getResourceAsStream(name), "audio/x-wav");
            player.setLoopCount(1);
            player.realize();
            player.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("MediaException in my sound ==>" + e);
        }
    }
}
