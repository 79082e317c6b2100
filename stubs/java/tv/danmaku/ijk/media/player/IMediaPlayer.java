// Stand-in for ijkplayer-java (tv.danmaku.ijk.media.player.IMediaPlayer; the player's core is native
// FFmpeg code, not served and not loadable on the JVM): the player interface, with the members the code uses.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    void setVolume(float leftVolume, float rightVolume);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
