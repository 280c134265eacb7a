/*
 * Button that restyles itself for a login provider. setStyle picks the background, left icon, text
 * colour and label from a style code, and the icon is drawn at its intrinsic size. The three
 * constructors only forward to the base button.
 */
package com.brirotix.login.migallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.Button;

import unnamed.ColorUtils;
import unnamed.DrawableUtils;

public final class GalleryLoginButton extends Button {
    public GalleryLoginButton(Context context) {
        super(context);
    }

    public GalleryLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setDrawableLeft(int drawableRes) {
        Drawable drawable = DrawableUtils.getDrawable(getContext(), drawableRes);
        // Passing null for the other three sides clears any top, right or bottom drawable that was
        // set before.
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    // 0 = Micromax, 1 = Yu, anything else = Google
    public void setStyle(int style, boolean isLogin) {
        // Styles 0 and 1 differ only in background and icon. Both use white text and use isLogin
        // to choose between the log-in and continue labels.
        switch (style) {
            case 0:
                setBackgroundResource(R.drawable.gallery_login_button_micromax);
                setDrawableLeft(R.drawable.i_24_logos_micromax_white);
                setTextColor(ColorUtils.getColor(getContext(), R.color.white));
                if (isLogin) {
                    setText(R.string.gallery_login_button_log_in);
                } else {
                    setText(R.string.gallery_login_button_continue);
                }
                break;
            case 1:
                setBackgroundResource(R.drawable.gallery_login_button_yu);
                setDrawableLeft(R.drawable.i_24_logos_yu_white);
                setTextColor(ColorUtils.getColor(getContext(), R.color.white));
                if (isLogin) {
                    setText(R.string.gallery_login_button_log_in);
                } else {
                    setText(R.string.gallery_login_button_continue);
                }
                break;
            // Any other value, negatives included, lands here. This branch ignores isLogin and
            // always shows the Google label in dark text.
            default:
                setBackgroundResource(R.drawable.gallery_login_button_google);
                setDrawableLeft(R.drawable.i_24_logos_google_color);
                setTextColor(ColorUtils.getColor(getContext(), R.color.black_54));
                setText(R.string.gallery_login_button_google);
                break;
        }
    }
}
