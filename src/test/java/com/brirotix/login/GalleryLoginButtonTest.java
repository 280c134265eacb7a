/*
 * Checks that setStyle gives each provider constant its text colour and background colour. styled
 * creates and styles a button and asserts that an icon is present. background reads the fill of
 * its GradientDrawable.
 */
package com.brirotix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import org.robolectric.RuntimeEnvironment;

import com.brirotix.gallery.R;
import com.brirotix.login.migallery.GalleryLoginButton;
import com.brirotix.login.migallery.micromax.MicromaxSso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryLoginButtonTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private GalleryLoginButton styled(int style, boolean isLogin) {
        GalleryLoginButton button = new GalleryLoginButton(context);
        button.setStyle(style, isLogin);
        // Index 0 of getCompoundDrawables is the left drawable, so every style must set a left
        // icon.
        assertNotNull(button.getCompoundDrawables()[0]);
        return button;
    }

    private static int background(GalleryLoginButton button) {
        // The cast fails if the style sets any other background type; getColor returns a
        // ColorStateList, and its default colour is compared.
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void stylesPerProvider() {
        GalleryLoginButton micromax = styled(MicromaxSso.MICROMAX, true);
        assertEquals(context.getColor(R.color.white), micromax.getCurrentTextColor());
        assertEquals(context.getColor(R.color.gallery_login_micromax), background(micromax));

        GalleryLoginButton yu = styled(MicromaxSso.YU, false);
        assertEquals(context.getColor(R.color.gallery_login_yu), background(yu));

        // The value 7 is expected to produce the Google text and background colours.
        GalleryLoginButton google = styled(7, true);
        assertEquals(context.getColor(R.color.black_54), google.getCurrentTextColor());
        assertEquals(context.getColor(R.color.gallery_login_google), background(google));
    }
}
