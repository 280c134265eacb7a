package unnamed;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/** One edit of a photo: its filter or adjustment, set on the GPUImage that draws the photo. */
public interface ImageEditor {
    /** A new filter at each call: a GPUImage destroys the filter it no longer draws with. */
    GPUImageFilter createFilter();

    default void apply(GPUImage image) {
        image.setFilter(createFilter());
    }

    /** The edits as one, their filters drawn one after another. */
    static ImageEditor of(List<ImageEditor> edits) {
        return () -> {
            GPUImageFilterGroup group = new GPUImageFilterGroup();
            for (ImageEditor edit : edits) {
                group.addFilter(edit.createFilter());
            }
            return group;
        };
    }
}
