/*
 * Keeps a flag for whether the bar may show, applying it to its own visibility at once, and wires
 * the clicks and visibility of its child playlist button.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brirotix.gallery.R;

/** The bar of the music player: shown while allowed; the playlist button opens the album. */
public final class MusicPlayerBar extends LinearLayout {

    private boolean canBeVisible = true;

    public MusicPlayerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanBeVisible(boolean canBeVisible) {
        this.canBeVisible = canBeVisible;
        // GONE, not INVISIBLE, so a hidden bar takes no space in the layout.
        setVisibility(canBeVisible ? VISIBLE : GONE);
    }

    public boolean canBeVisible() {
        return canBeVisible;
    }

    public void setOnPlaylistClickListener(View.OnClickListener listener) {
        // The button is looked up on each call, so this works only once the bar's child views are
        // inflated.
        findViewById(R.id.music_player_playlist).setOnClickListener(listener);
    }

    public void setPlaylistVisible(boolean visible) {
        findViewById(R.id.music_player_playlist).setVisibility(visible ? VISIBLE : GONE);
    }
}
