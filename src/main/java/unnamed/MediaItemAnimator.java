/*
 * Animates two float properties of a MediaItemView's state, selectionProgress and dimAmount, with
 * eased animators, and redraws the view on each update. showSelection runs selection from 0 to 1
 * over 300 ms, and a selection run that ends at exactly 1 then runs dim from 0 to 1 over 100 ms.
 * hideSelection runs selection back to 0 and fades dim from 1 to 0 at the same time. Each start
 * call returns at once while its animator is running, so a request made mid-animation is dropped.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.brirotix.ui.mediaitem.MediaItemView;

public final class MediaItemAnimator {

    public ValueAnimator dimAnimator;
    public ValueAnimator selectionAnimator;

    public MediaItemAnimator(final MediaItemView view) {
        dimAnimator = new ValueAnimator();
        dimAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        dimAnimator.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();
            if (value == null) {
                return;
            }
            view.getViewState().dimAmount = value;
            view.invalidate();
        });

        selectionAnimator = new ValueAnimator();
        selectionAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        selectionAnimator.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();
            if (value == null) {
                return;
            }
            view.getViewState().selectionProgress = value;
            view.invalidate();
        });

        selectionAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs at the end of both show and hide runs, but only a run that leaves progress
                // at 1 starts the dim.
                if (isRevealed(view)) {
                    animateDimTo(1f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public final boolean isRevealed(final MediaItemView view) {
        // Exact float comparison; it holds after a finished show, whose last animated value is 1.
        return view.getViewState().selectionProgress == 1;
    }

    public void showSelection() {
        if (selectionAnimator.isRunning()) {
            return;
        }
        selectionAnimator.setFloatValues(0f, 1f);
        selectionAnimator.setDuration(300L);
        selectionAnimator.start();
    }

    public void hideSelection() {
        if (selectionAnimator.isRunning()) {
            return;
        }
        selectionAnimator.setFloatValues(1f, 0f);
        selectionAnimator.setDuration(300L);
        selectionAnimator.start();
        fadeOutDim();
    }

    public void animateDimTo(float dim) {
        if (dimAnimator.isRunning()) {
            return;
        }
        // Always starts from 0 whatever the current dim, so a call made while dim is at 1 drops it
        // to 0 first.
        dimAnimator.setFloatValues(0f, dim);
        dimAnimator.setDuration(100L);
        dimAnimator.start();
    }

    public final void fadeOutDim() {
        if (dimAnimator.isRunning()) {
            return;
        }
        // Starts from 1 whatever the current dim.
        dimAnimator.setFloatValues(1f, 0f);
        dimAnimator.setDuration(100L);
        dimAnimator.start();
    }

    public boolean isDimAnimating() {
        return dimAnimator.isRunning();
    }
}
