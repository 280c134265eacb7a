/*
 * Builds a vertical header, centred horizontally, whose children stack in the order added: a
 * square avatar frame, then the name, e-mail and edit-avatar texts. The avatar frame holds an
 * image and, drawn over it, a text with the shown name's first letter; setUserName decides whether
 * that letter covers the image. The e-mail is kept in a field as well as shown, so getUserEmail
 * returns exactly what setUserEmail was last given.
 */
package com.brirotix.accountsettings.items.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotix.gallery.R;

/** The account header: avatar (or the name's initial), name, e-mail and the edit-avatar action. */
public class AccountSettingsUserInfoView extends LinearLayout {
    private final ImageView avatarImage;
    private final TextView avatarInitial;
    private final TextView nameText;
    private final TextView emailText;
    private final TextView editAvatarButton;
    private String userEmail;

    public AccountSettingsUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // One pixel size serves the frame and both its layers, so the letter is centred over the
        // whole image square.
        int size = getResources().getDimensionPixelSize(R.dimen.account_settings_avatar_size);
        FrameLayout avatar = new FrameLayout(context);
        avatar.setBackgroundResource(R.color.account_settings_avatar_background);
        avatarImage = new ImageView(context);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarInitial = new TextView(context);
        avatarInitial.setGravity(Gravity.CENTER);
        avatar.addView(avatarImage, new FrameLayout.LayoutParams(size, size));
        avatar.addView(avatarInitial, new FrameLayout.LayoutParams(size, size));
        addView(avatar, new LayoutParams(size, size));
        nameText = addText(context, R.id.account_user_name);
        emailText = addText(context, R.id.account_user_email);
        editAvatarButton = addText(context, R.id.account_edit_avatar);
        editAvatarButton.setText(R.string.account_settings_edit_avatar);
        editAvatarButton.setTextColor(getResources().getColor(R.color.account_settings_user_info_link, null));
    }

    /**
     * Each text gets a fixed id and white colour and is appended, so the call order in the
     * constructor decides the vertical order.
     */
    private TextView addText(Context context, int id) {
        TextView text = new TextView(context);
        text.setId(id);
        text.setTextColor(getResources().getColor(android.R.color.white, null));
        addView(text);
        return text;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String email) {
        userEmail = email;
        emailText.setText(email);
    }

    /**
     * Prefers displayName and falls back to name when displayName is null or empty; for example
     * ("", "maria", false) shows "maria" with a visible letter "M", and an empty result gives no
     * letter.
     */
    public void setUserName(String displayName, String name, boolean avatarAvailable) {
        String shown = TextUtils.isEmpty(displayName) ? name : displayName;
        nameText.setText(shown);
        avatarInitial.setText(TextUtils.isEmpty(shown) ? "" : shown.substring(0, 1).toUpperCase());
        avatarInitial.setVisibility(avatarAvailable ? View.GONE : View.VISIBLE);
    }

    /**
     * source is kept only as the image's content description; a null bitmap clears the image.
     */
    public void setAvatarImage(String source, Bitmap bitmap) {
        avatarImage.setImageBitmap(bitmap);
        avatarImage.setContentDescription(source);
    }

    public void setEditAvatarEnabled(boolean enabled) {
        editAvatarButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnEditAvatarClickListener(OnClickListener listener) {
        editAvatarButton.setOnClickListener(listener);
    }

    /**
     * Sets alpha on each direct child rather than on the header itself.
     */
    public void setComponentsAlpha(float alpha) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(alpha);
        }
    }
}
