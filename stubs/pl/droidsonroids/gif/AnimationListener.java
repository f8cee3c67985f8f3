/*
 * Stand-in for AnimationListener of the android-gif-drawable library (see GifDrawable for why the
 * library itself is not used): told on the main thread each time a loop of the animation ends.
 */
package pl.droidsonroids.gif;

public interface AnimationListener {
    /**
     * @param loopNumber 0-based number of the loop that has just ended
     */
    void onAnimationCompleted(int loopNumber);
}
