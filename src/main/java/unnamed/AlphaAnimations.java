/*
 * Creates alpha animations; fade does not use its view argument.
 */
package unnamed;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class AlphaAnimations {

    private AlphaAnimations() {
    }

    public static Animation fade(View view, float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        // Fill-after keeps the end alpha once the animation stops, instead of restoring the view's
        // alpha.
        animation.setFillAfter(true);
        return animation;
    }
}
