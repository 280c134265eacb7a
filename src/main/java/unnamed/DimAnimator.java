/*
 * Keeps a dim view's visibility and a shown flag in step. When asked to animate and a factory is
 * set, it plays the factory's animation for the new state at the set duration. Otherwise it only
 * switches visibility. The constructor applies the first state without animation.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

/** Shows and hides a dim view, animated or at once. */
public final class DimAnimator {

    public interface AnimationFactory {
        Animation create(boolean show);
    }

    private final View view;
    private boolean shown;
    private AnimationFactory factory;
    private long duration;

    public DimAnimator(View view, boolean shown) {
        this.view = view;
        this.shown = shown;
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public DimAnimator setAnimation(AnimationFactory factory) {
        this.factory = factory;
        return this;
    }

    public DimAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean show, boolean animate) {
        shown = show;
        // A running animation is cleared first, so a quick show-then-hide does not leave the
        // earlier animation playing over the new state.
        view.clearAnimation();
        if (animate && factory != null) {
            Animation animation = factory.create(show);
            // If setDuration was never called, the duration is 0.
            animation.setDuration(duration);
            view.startAnimation(animation);
        }
        // Visibility follows the new state right away, whether or not an animation was started.
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
