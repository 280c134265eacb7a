package unnamed;

import android.view.animation.AlphaAnimation;

/** A fade in of the given length. */
public class FadeAnimation extends AlphaAnimation {

    public FadeAnimation(long duration) {
        super(0f, 1f);
        setDuration(duration);
    }
}
