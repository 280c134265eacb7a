/*
 * Route fragment for the image-editing menu root: its route content comes from the route factory,
 * its view is inflated from the menu root layout, and its route name is set after the base route
 * setup.
 */
package com.brirotix.imageediting.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirotix.gallery.R;

import unnamed.RouteContent;
import unnamed.RouteFactory;
import unnamed.RouteFragment;

public class MenuRootFragment extends RouteFragment {
    @Override
    public RouteContent createRouteContent() {
        return RouteFactory.createMenuRoot();
    }
    
    @Override
    public void setupRoute() {
        super.setupRoute();
        // Runs after super.setupRoute, so this name replaces any name the base setup assigns.
        setRouteName("com.brirotix.app.AppFragment.ROUTE_FRAGMENT");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_editing_menu_root, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
