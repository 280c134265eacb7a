/*
 * Builds a vignette effect. The constructor paints a 256×256 radial gradient into an alpha-only
 * bitmap and hands it to a two-input filter. That filter's fragment shader multiplies each pixel's
 * RGB by the mask's alpha at the same spot. createFilter then returns copy() of that prepared
 * filter, so the mask is drawn once per editor.
 */
package com.brirotix.imageediting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import unnamed.BitmapInputFilter;
import unnamed.ImageEditor;

/** Darkens the photo towards its edges through an ALPHA_8 mask, the filter's second input. */
public class VignetteEditor implements ImageEditor {
    /**
     * Only rgb is scaled and alpha passes through. While the uniform initialized is not 1, the
     * mask reads as 1.0 and colours stay unchanged.
     */
    static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform int initialized;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float mask = initialized == 1 ? texture2D(inputImageTexture2, textureCoordinate2).a : 1.0;\n"
            + "    gl_FragColor = vec4(color.rgb * mask, color.a);\n"
            + "}";
    static final int MASK_SIZE = 256;

    public final BitmapInputFilter filter = new BitmapInputFilter(SHADER);

    public VignetteEditor() {
        Bitmap mask = Bitmap.createBitmap(MASK_SIZE, MASK_SIZE, Bitmap.Config.ALPHA_8);
        Paint paint = new Paint();
        // The centre is (128,128) and the radius is 256×0.71 ≈ 181.8 px, just past the corner
        // distance of about 181.0. Alpha runs from 255 (factor 1.0) in the middle to about 0x50
        // (factor 80/255 ≈ 0.31) at the corners. CLAMP keeps any pixel beyond the radius at the
        // edge colour.
        paint.setShader(new RadialGradient(MASK_SIZE / 2f, MASK_SIZE / 2f, MASK_SIZE * 0.71f,
                0xFF000000, 0x50000000, Shader.TileMode.CLAMP));
        new Canvas(mask).drawRect(0, 0, MASK_SIZE, MASK_SIZE, paint);
        // The mask has to be set before createFilter is called, because that method's result comes
        // from this filter.
        filter.onBitmap(mask);
    }

    @Override
    public GPUImageFilter createFilter() {
        return filter.copy();
    }
}
