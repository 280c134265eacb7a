/*
 * Puts a subclass's content view above a slot for a bottom bar, and swaps the bar whenever the
 * data behind getDataUri changes. While the fragment is started, a content observer on that URI
 * and its descendants runs onDataChanged on the main thread, which calls updateBar. updateBar asks
 * getBarFlags which bar it wants, then inflates, replaces or removes it and reports each step
 * through onBarCreated and onBarVisibilityChanged. The id of the shown bar is kept between calls,
 * so asking again for the same value does nothing.
 */
package unnamed;

import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brirotix.gallery.R;

/** A screen with a bar below: getBarFlags picks it (0x0400 create, 0x0800 empty, 0 none) on each change. */
public abstract class BarFragment extends Fragment {

    public static final int BAR_CREATE = 0x0400;
    public static final int BAR_EMPTY = 0x0800;

    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            onDataChanged();
        }
    };
    private View contentView;
    private FrameLayout barSlot;
    private View barView;
    private int barId;

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container);

    public abstract Uri getDataUri();

    public abstract boolean hasContent();

    public boolean isEditable() {
        return true;
    }

    public boolean isSelecting() {
        return false;
    }

    public int getBarFlags() {
        return 0;
    }

    public void onBarCreated(View barView, int barId) {
    }

    public void onBarVisibilityChanged(View barView, int barId, boolean shown) {
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setClickable(true);
        contentView = onCreateContentView(inflater, root);
        // A height of 0 with weight 1 gives the content all the space the bar leaves.
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        barSlot = new FrameLayout(inflater.getContext());
        root.addView(barSlot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onDataChanged runs right after registering, so the bar matches data that changed while
        // the fragment was stopped.
        requireContext().getContentResolver().registerContentObserver(getDataUri(), true, observer);
        onDataChanged();
    }

    @Override
    public void onStop() {
        requireContext().getContentResolver().unregisterContentObserver(observer);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // barId is reset together with barView, so the first updateBar on the next view inflates
        // again instead of treating the old id as still shown.
        barView = null;
        barId = 0;
        super.onDestroyView();
    }

    public void onDataChanged() {
        updateBar();
    }

    public void updateBar() {
        int flags = getBarFlags();
        // Before onCreateView barSlot is null and nothing happens, and equal flags keep the
        // current bar; for example, getting flags 0x0400 twice in a row inflates only once.
        if (barSlot == null || flags == barId) {
            return;
        }
        if (barView != null) {
            barSlot.removeView(barView);
            onBarVisibilityChanged(barView, barId, false);
            barView = null;
        }
        // Any nonzero value other than BAR_CREATE inflates the empty-collections layout, and 0
        // leaves the slot empty.
        barId = flags;
        if (flags != 0) {
            barView = LayoutInflater.from(requireContext()).inflate(
                    flags == BAR_CREATE ? R.layout.bar_create_collection : R.layout.bar_empty_collections, barSlot, false);
            barSlot.addView(barView);
            onBarCreated(barView, flags);
            onBarVisibilityChanged(barView, flags, true);
        }
    }
}
