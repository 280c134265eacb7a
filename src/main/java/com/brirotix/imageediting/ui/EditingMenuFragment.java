/*
 * Menu screen with two entries. The vignette button builds a new VignetteEditor on every tap and
 * applies it through the activity at once. The brightness button asks the parent route fragment to
 * navigate to BrightnessFragment, which applies its own editor when its view is created.
 */
package com.brirotix.imageediting.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brirotix.gallery.R;
import com.brirotix.imageediting.ImageEditingActivity;
import com.brirotix.imageediting.VignetteEditor;

import unnamed.RouteContent;
import unnamed.RouteFragment;

/** The editing menu's first screen: the editors. Vignette applies at once, brightness opens its slider. */
public class EditingMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_editing_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each tap creates a separate editor, so the gradient mask is painted again and a new
        // instance reaches applyEditor every time.
        view.findViewById(R.id.image_editing_vignette).setOnClickListener(v ->
                ((ImageEditingActivity) requireActivity()).applyEditor(new VignetteEditor()));
        view.findViewById(R.id.image_editing_brightness).setOnClickListener(v ->
                ((RouteFragment) requireParentFragment()).navigateTo(
                        new RouteContent(BrightnessFragment.class, null)));
    }
}
