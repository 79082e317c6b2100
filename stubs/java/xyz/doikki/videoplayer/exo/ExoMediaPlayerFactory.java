// Stand-in for dkplayer's player-exo module (xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory): the served
// player-exo needs ExoPlayer 2.18, which no registry here serves. Without ExoPlayer the factory hands out
// dkplayer's own player on the platform MediaPlayer (AndroidMediaPlayer, from the served dkplayer-java).
package xyz.doikki.videoplayer.exo;

import android.content.Context;

import xyz.doikki.videoplayer.player.AndroidMediaPlayer;
import xyz.doikki.videoplayer.player.PlayerFactory;

public class ExoMediaPlayerFactory extends PlayerFactory<AndroidMediaPlayer> {

    public static ExoMediaPlayerFactory create() {
        return new ExoMediaPlayerFactory();
    }

    @Override
    public AndroidMediaPlayer createPlayer(Context context) {
        return new AndroidMediaPlayer(context);
    }
}
