// Stand-in for android-gif-drawable (pl.droidsonroids.gif.AnimationListener; the served library's native
// decoder can't load on the JVM): listener of the end of each animation loop.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
