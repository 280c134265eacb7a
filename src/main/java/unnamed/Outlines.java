/*
 * Gives any view an oval outline that fills its bounds, which the platform uses for the view's
 * shadow and, when clipping is on, its clip.
 */
package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class Outlines {

    private Outlines() {
    }

    public static ViewOutlineProvider create() {
        return new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's size at the moment the outline is asked for, so a square view
                // gets a circle.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        };
    }
}
