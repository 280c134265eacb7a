/*
 * Tracks a target visibility for one view and moves it there either at once or through an animator
 * that the factory builds for the target. A new request first cancels the running animator. The
 * view stays visible while an animation runs and is set to GONE when a hide ends, unless something
 * cancelled it.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import io.reactivex.functions.Function;

/** Shows and hides a view, animated by the animator its factory makes for the target visibility. */
public final class VisibilityAnimator {

    private final View view;
    private boolean visible;
    private Function<Boolean, Animator> animatorFactory;
    private long duration = 300L;
    private Animator running;

    public VisibilityAnimator(View view, boolean visible) {
        this.view = view;
        this.visible = visible;
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public VisibilityAnimator setAnimatorFactory(Function<Boolean, Animator> animatorFactory) {
        this.animatorFactory = animatorFactory;
        return this;
    }

    public VisibilityAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public View getView() {
        return view;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible, boolean animate) {
        if (running != null) {
            // Cancelling fires onAnimationCancel before onAnimationEnd, so the old listener's flag
            // stops it from hiding a view that the new request wants shown.
            running.cancel();
            running = null;
        }
        this.visible = visible;
        Animator animator = null;
        if (animate && animatorFactory != null) {
            try {
                animator = animatorFactory.apply(visible);
            } catch (Exception e) {
                // A failing factory is logged, and the change falls back to the immediate path.
                Logger.error("VisibilityAnimator", "animator factory failed", e);
            }
        }
        if (animator == null) {
            // Alpha goes back to 1 so that a fade cut short by cancel does not leave the view
            // partly transparent.
            view.setAlpha(1f);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        // The configured duration, 300 ms unless set, replaces whatever duration the factory gave.
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && !VisibilityAnimator.this.visible) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        running = animator;
        // Made visible before starting so that a hide animation has something to show.
        view.setVisibility(View.VISIBLE);
        animator.start();
    }
}
