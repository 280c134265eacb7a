/*
 * Robolectric tests of BitmapInputFilter's bookkeeping. A bitmap handed in marks a texture upload
 * as pending, and the upload happens on draw. Copy and destroy both leave a filter with no
 * texture, and setRotation rewrites the texture coordinates.
 */
package unnamed;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Robolectric has no GL: GLES20 answers with fake names, so the filter's own state is checked. */
@RunWith(RobolectricTestRunner.class)
public class BitmapInputFilterTest {
    /**
     * Builds a direct float buffer in native byte order, 4 bytes per float, rewound to position 0
     * so reads start at the first value.
     */
    static FloatBuffer buffer(float[] v) {
        FloatBuffer b = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(v).position(0);
        return b;
    }

    @Test
    public void secondInputUploadsOnDrawAndCopyOwnsItsTexture() {
        BitmapInputFilter filter = new BitmapInputFilter("void main() {}");
        // An ALPHA_8 bitmap is flagged as such and marks an upload as pending before any GL setup.
        filter.onBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ALPHA_8));
        assertTrue(filter.isAlpha8 && filter.needsUpload);
        assertEquals(1, filter.initializedFlag);

        filter.ifNeedInit();
        assertTrue(filter.isInitialized());
        // The upload runs in onDraw, which assigns a texture id and clears the pending flag.
        filter.onDraw(1, buffer(new float[8]), buffer(TextureRotationUtil.TEXTURE_NO_ROTATION));
        assertNotEquals(-1, filter.textureId);
        assertFalse(filter.needsUpload);

        // The copy shares the bitmap and shader source but owns no texture yet, so it is
        // uninitialized and must upload on its own first draw.
        BitmapInputFilter copy = (BitmapInputFilter) filter.copy();
        assertSame(filter.bitmap, copy.bitmap);
        assertEquals(filter.fragmentShader, copy.fragmentShader);
        assertEquals(-1, copy.textureId);
        assertTrue(copy.needsUpload);
        assertFalse(copy.isInitialized());

        filter.destroy();
        assertEquals(-1, filter.textureId);
        assertFalse(filter.isInitialized());
    }

    @Test
    public void recycledBitmapIsIgnoredAndRotationSetsCoordinates() {
        BitmapInputFilter filter = new BitmapInputFilter("void main() {}");
        Bitmap recycled = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        // A recycled bitmap is dropped, so nothing is pending and a later draw creates no texture.
        filter.onBitmap(recycled);
        assertNull(filter.bitmap);
        assertFalse(filter.needsUpload);
        filter.onDraw(1, buffer(new float[8]), buffer(new float[8]));
        assertEquals(-1, filter.textureId);

        filter.setRotation(Rotation.ROTATION_90, false, false);
        float[] coords = new float[8];
        filter.textureBuffer.asFloatBuffer().get(coords);
        assertArrayEquals(TextureRotationUtil.TEXTURE_ROTATED_90, coords, 0f);
    }
}
