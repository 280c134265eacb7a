package unnamed;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/** Options of the editing image view: how the photo is scaled, and the call once one is shown. */
public final class ImageViewOptions {

    private ImageViewOptions() {
    }

    public enum ScaleType {
        CENTER_INSIDE,
        CENTER_CROP;

        public GPUImage.ScaleType toGPUImage() {
            return GPUImage.ScaleType.valueOf(name());
        }
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(GPUImage image);
    }
}
