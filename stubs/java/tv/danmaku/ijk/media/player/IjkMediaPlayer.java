// Stand-in for ijkplayer-java (tv.danmaku.ijk.media.player.IjkMediaPlayer; native FFmpeg core, not served and
// not loadable on the JVM). There are no native libraries to load or profile here, so those static calls do
// nothing; the player keeps its volume and plays nothing.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer implements IMediaPlayer {
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
    }
}
