/*
 * Static helpers that build property animators: several played together, or a vertical slide
 * measured in view heights.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/** Animations of views: several at once, and slides. */
public final class Animators {

    private Animators() {
    }

    public static Animator together(Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        return set;
    }

    public static Animator slide(View view, float from, float to) {
        // Clamped to at least 1 so the division below cannot divide by zero before layout.
        float height = Math.max(1, view.getHeight());
        // start is the visible fraction. For a visible view 200 high moved down by 50, it is 1 -
        // 50/200 = 0.75; a hidden view starts from the from argument instead.
        float start = view.getVisibility() == View.VISIBLE ? 1 - view.getTranslationY() / height : from;
        // Animates translationY from (1 - start) × height to (1 - to) × height, so to = 1 ends in
        // place and to = 0 ends one full height down.
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, (1 - start) * height, (1 - to) * height);
    }
}
