/*
 * Builds fade animators that continue from the current alpha of a visible view, so an interrupted
 * fade doesn't jump.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/** Fade animations of a view's alpha. */
public final class FadeAnimators {

    private FadeAnimators() {
    }

    public static Animator create(View view, float from, float to) {
        // Example: a visible view at alpha 0.4 with create(v, 0, 1) animates 0.4 to 1.
        float start = view.getVisibility() == View.VISIBLE ? view.getAlpha() : from;
        return ObjectAnimator.ofFloat(view, View.ALPHA, start, to);
    }
}
