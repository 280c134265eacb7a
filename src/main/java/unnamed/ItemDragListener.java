package unnamed;

import android.view.View;

/** Told when a drag begins on an item's view; true when the drag started. */
public interface ItemDragListener {
    boolean onStartDrag(View view);
}
