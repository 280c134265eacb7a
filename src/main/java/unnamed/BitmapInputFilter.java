/*
 * Feeds a second image into a GPU filter's shader as a texture on unit 3, next to the main input,
 * with its own texture-coordinate attribute. onBitmap stores the bitmap, marks it for upload and
 * sets the "initialized" uniform. On the next onDraw, uploadBitmap is queued through runOnDraw.
 * Around each draw, onDrawArraysPre binds the texture and its coordinates and onDrawArraysAfter
 * unbinds them. onInit must run before the GL locations are usable, and deleteTexture, also
 * reached through onDestroy, frees the texture.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class BitmapInputFilter extends CopyableFilter implements BitmapCallback {

    /**
     * Filled by onInit from the linked program: the "inputTextureCoordinate2" attribute, the
     * "inputImageTexture2" sampler and the "initialized" uniform.
     */
    public int texCoord2Location,
            texture2Location,
            initializedLocation;
    /**
     * Value pushed into the "initialized" uniform; it is 0 until onBitmap first runs, then 1.
     */
    public int initializedFlag = 0;
    /**
     * GL texture name created by uploadBitmap; -1 means no texture has been uploaded yet.
     */
    public int textureId = -1;
    public Bitmap bitmap;

    /**
     * Direct, native-order buffer holding the 8 floats (u,v for 4 vertices) built by setRotation
     * and handed to glVertexAttribPointer.
     */
    public ByteBuffer textureBuffer;

    /**
     * Set by onBitmap and cleared by onDraw when it queues an upload, so one bitmap change causes
     * one upload.
     */
    public boolean needsUpload = false;
    /**
     * Tracks the last non-null bitmap's config; passing null to onBitmap leaves it unchanged.
     */
    public boolean isAlpha8 = false;

    /**
     * The copy starts with textureId -1, so it does not share the source's texture. Instead it
     * gets the same Bitmap object through onBitmap and uploads its own texture on its first draw.
     */
    public BitmapInputFilter(BitmapInputFilter src) {
        super(src);
        setRotation(Rotation.NORMAL, false, false);
        onBitmap(src.bitmap);
    }

    @Override
    public CopyableFilter copy() {
        return new BitmapInputFilter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deleteTexture();
    }

    public BitmapInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        setRotation(Rotation.NORMAL, false, false);
    }

    public void deleteTexture() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
            // -1 marks "no texture". onDrawArraysPre and onDrawArraysAfter skip all binding while it is set.
            textureId = -1;
        }
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        // An upload is queued when there is a live bitmap and either no texture exists or the
        // bitmap was replaced. Example: after onBitmap with textureId 5, needsUpload is true, so
        // the bitmap is re-uploaded.
        if(bitmap != null && !bitmap.isRecycled() && (this.textureId == -1 || needsUpload)) {
            // Cleared before queuing so frames drawn before the runnable runs do not queue it
            // again.
            needsUpload = false;
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    uploadBitmap(bitmap);
                }
            });
        }
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        if (textureId != -1) {
            GLES20.glEnableVertexAttribArray(texCoord2Location);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // The sampler is set to 3 to match GL_TEXTURE3, the unit the texture was bound on just
            // above.
            GLES20.glUniform1i(texture2Location, 3);

            ((Buffer) textureBuffer).position(0);
            GLES20.glVertexAttribPointer(texCoord2Location, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        }
    }

    @Override
    public void onDrawArraysAfter() {
        super.onDrawArraysAfter();
        if (textureId != -1) {
            GLES20.glDisableVertexAttribArray(texCoord2Location);
            // Unit 3 is selected again before unbinding so the zero binding clears that unit and
            // not whichever one the superclass left active.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations can only be queried after super.onInit has created the program; setInteger
        // then pushes whatever flag onBitmap already set.
        initializedLocation = GLES20.glGetUniformLocation(getProgram(), "initialized");
        setInteger(initializedLocation, initializedFlag);
        texCoord2Location = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        texture2Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        // A bitmap given before initialization is passed through onBitmap again, so the flag is
        // pushed now that the program exists and an upload is marked.
        if(bitmap != null && !bitmap.isRecycled()) {
            onBitmap(bitmap);
        }
    }

    /**
     * The default vertex shader passes both coordinate sets through unchanged. The fragment shader
     * is expected to declare "inputImageTexture2" and "initialized" for the locations looked up in
     * onInit.
     */
    public BitmapInputFilter(String fragmentShader) {
        this("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}", fragmentShader);
    }

    /**
     * Null or recycled bitmaps are skipped. OpenGlUtils.loadTexture gets the current id so it can
     * reuse an existing texture. Passing false leaves the bitmap unrecycled, so it can be uploaded
     * again later or by a copy.
     */
    public final void uploadBitmap(Bitmap bitmap) {
        if(bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // Unit 3 is made active so the bind inside loadTexture lands on the unit the sampler
        // reads.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // ALPHA_8 rows are not 4-byte aligned, so relax the unpack alignment while uploading
        if(isAlpha8) {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        }
        this.textureId = OpenGlUtils.loadTexture(bitmap, textureId, false);
        // Alignment goes back to the GL default of 4 so later uploads of other formats are
        // unaffected.
        if(isAlpha8) {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
        }
    }

    public void setRotation(final Rotation rotation,
                            final boolean flipHorizontal, final boolean flipVertical) {

        // getRotation yields 8 floats, so 4 * 8 = 32 bytes are allocated. flip leaves the float
        // view at position 0 with limit 8. The byte buffer is stored and shares its contents with
        // that view.
        float[] rotatedTex = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);

        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 8);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(rotatedTex);
        ((Buffer) floatBuffer).flip();
        textureBuffer = byteBuffer;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        // A recycled bitmap is ignored entirely. Null is accepted: it clears the stored bitmap so
        // onDraw stops uploading, but any existing texture is kept.
        if(bitmap != null && bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        if(bitmap != null && !bitmap.isRecycled()) {
            isAlpha8 = this.bitmap.getConfig() == Bitmap.Config.ALPHA_8;
        }
        // Both are set even for null, so the uniform reports 1 once onBitmap has been called at
        // all.
        needsUpload = true;
        initializedFlag = 1;
        // Before initialization the value is only stored; onInit pushes it later.
        if(isInitialized()) {
            setInteger(initializedLocation, initializedFlag);
        }
    }
}
