package unnamed;

import com.brirotix.ui.components.FrameLayout;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** An editor's controls: shown over the image while the editor is open, removed when it closes. */
public interface EditorBinder {
    void bind(GPUImageView imageView, FrameLayout overlay);

    void unregister();
}
