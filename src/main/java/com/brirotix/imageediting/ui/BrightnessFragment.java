/*
 * Hosts the brightness slider. Once its view exists, it applies its single BrightnessEditor
 * through the activity and binds the image fragment's views to it. When the view is destroyed, it
 * detaches that same editor. The done button asks the parent route fragment to handle back.
 */
package com.brirotix.imageediting.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brirotix.gallery.R;
import com.brirotix.imageediting.BrightnessEditor;
import com.brirotix.imageediting.ImageEditingActivity;

import unnamed.RouteFragment;

/** The brightness screen of the editing menu: its slider shows over the photo while it is open. */
public class BrightnessFragment extends Fragment {
    public final BrightnessEditor editor = new BrightnessEditor();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_editing_adjust, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageEditingActivity activity = (ImageEditingActivity) requireActivity();
        // Apply and bind run on every view creation and are paired with the detach in
        // onDestroyView. The final field keeps the editor instance the same across both calls.
        activity.applyEditor(editor);
        activity.getImageFragment().bindViews(editor);
        view.findViewById(R.id.image_editing_done).setOnClickListener(v ->
                ((RouteFragment) requireParentFragment()).handleBackPressed());
    }

    @Override
    public void onDestroyView() {
        ((ImageEditingActivity) requireActivity()).getImageFragment().detachEditor(editor);
        super.onDestroyView();
    }
}
