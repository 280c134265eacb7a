package unnamed;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/** One edit of a photo: sets its filter or adjustment on the GPUImage that draws the photo. */
public interface ImageEditor {
    void apply(GPUImage image);
}
