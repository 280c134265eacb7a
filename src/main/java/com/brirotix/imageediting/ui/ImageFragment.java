/*
 * Hosts an editable image view and an overlay layer, which onViewCreated looks up and sets to
 * centre-inside scaling on a white background. Callers can then load an image file together with a
 * list of editors, push single editors onto the view's GPU image, hand both views to an editor
 * binder, and listen for image loads. applyEditor, loadImageWithEditors and setImageLoadedListener
 * dereference mImageView, so they must not run before onViewCreated.
 */
package com.brirotix.imageediting.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppFragment;
import unnamed.EditorBinder;
import unnamed.ImageEditor;
import unnamed.ImageViewOptions;
import unnamed.ViewFinder;

public class ImageFragment extends AppFragment {
    public EditingImageView mImageView;
    public FrameLayout mOverlayLayout;
    
    public void applyEditor(ImageEditor editor) {
        editor.apply(mImageView.getGPUImage());
    }
    
    public void loadImageWithEditors(String path, final List<ImageEditor> entries) {
        // The list is copied before the load callback captures it, so later changes to the
        // caller's list do not change which editors are re-applied when the image finishes
        // loading.
        final List<ImageEditor> edits = new ArrayList<>(entries);
        
        // Re-apply every editor once the image has been loaded
        mImageView.setImage(new File(path), image -> ImageEditor.of(edits).apply(image));
    }
    
    public void bindViews(EditorBinder binder) {
        // Both fields are passed as they stand, so before onViewCreated the binder receives nulls.
        binder.bind(mImageView, mOverlayLayout);
    }
    
    public void setImageLoadedListener(ImageViewOptions.OnImageLoadedListener l) {
        mImageView.setOnImageLoadedListener(l);
    }
    
    public void detachEditor(EditorBinder binder) {
        // Only the binder is told to unregister; the image view and overlay keep whatever state
        // the editors left on them.
        binder.unregister();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_editing_main, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Image View */
        mImageView = ViewFinder.find(view, R.id.image_editing_main_image);
        
        mOverlayLayout = ViewFinder.find(view, R.id.editing_overlay);
        mImageView.setScaleType(ImageViewOptions.ScaleType.CENTER_INSIDE);
        mImageView.setBackgroundColor(1.0f, 1.0f, 1.0f);
    }
}
