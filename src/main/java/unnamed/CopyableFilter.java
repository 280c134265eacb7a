package unnamed;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The app's filter base over GPUImage's {@link GPUImageFilter}. It keeps its shaders so that a
 * filter can be copied: a GL program belongs to one GL context, so a filter shown on screen is
 * copied before it draws elsewhere (the offscreen render of a save). It also calls {@link #onDrawArraysAfter()}
 * after each draw call.
 */
public class CopyableFilter extends GPUImageFilter {
    public final String vertexShader;
    public final String fragmentShader;

    public CopyableFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public CopyableFilter(CopyableFilter src) {
        this(src.vertexShader, src.fragmentShader);
    }

    public CopyableFilter copy() {
        return new CopyableFilter(this);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        if (isInitialized()) {
            onDrawArraysAfter();
        }
    }

    /**
     * After the draw call, to undo what {@link #onDrawArraysPre()} bound. The base binds nothing
     * beyond what GPUImageFilter unbinds itself, so it has nothing to undo.
     */
    public void onDrawArraysAfter() {
    }
}
