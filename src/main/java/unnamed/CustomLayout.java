/*
 * Builds a row of an avatar image and a count badge in code; the avatar comes from
 * SettingsRepository and the badge hides at zero.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotix.gallery.R;

/** The tablet's sidebar layout in the action bar: the account's avatar and a badge count. */
public final class CustomLayout extends LinearLayout {

    public final ImageView avatar;
    public final TextView badge;

    public CustomLayout(Context context) {
        super(context);
        avatar = new ImageView(context);
        badge = new TextView(context);
        addView(avatar);
        addView(badge);
        // Both setters run at construction, so the avatar is loaded and the badge starts hidden.
        updateAvatar();
        setBadgeCount(0);
    }

    public void setBadgeCount(int count) {
        badge.setText(String.valueOf(count));
        // Zero or negative counts hide the badge entirely instead of showing 0.
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public void updateAvatar() {
        Bitmap bitmap = SettingsRepository.get(getContext()).getAvatar(R.dimen.avatar_size_small);
        // With no stored avatar the image is cleared.
        avatar.setImageDrawable(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null);
    }
}
