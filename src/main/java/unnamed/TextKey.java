package unnamed;

import com.brirotix.gallery.R;

/** Texts that differ by edition, each with its string resource. */
public enum TextKey {
    SETTINGS_SHORTCUT_OPTION_NAME(R.string.settings_shortcut_option_name),
    SETTINGS_SHORTCUT_OPTION_NAME_BRIROTIX(R.string.settings_shortcut_option_name_brirotix);

    public final int resId;

    TextKey(int resId) {
        this.resId = resId;
    }
}
