package unnamed;

import com.brirotix.gallery.R;

/** Styleable attribute sets, indexed in their declaration order (values/login.xml). */
public final class ResStyleable {
    public static final int[] OnboardingPhotoLayout_Layout = R.styleable.OnboardingPhotoLayout_Layout;

    private ResStyleable() {
    }
}
