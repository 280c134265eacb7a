/*
 * Gives every activity a permission flow: it finds which of the asked permissions are not granted,
 * may explain them in a dialog, requests the rest, and reports back through the
 * onPermissionsChecked hook, whose default does nothing. It also forwards each activity result to
 * all fragments, nested ones included, and can reset the action bar view found by id.
 */
package com.brirotix.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;

import java.util.ArrayList;
import java.util.List;

/** Base of the app's activities: startup permissions, asked with a rationale. */
public class AppActivity extends FragmentActivity {

    /**
     * Lite asks only for read access; full adds write access and the camera.
     */
    public static final String[] LITE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] FULL_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    public void resetToolbar() {
        android.view.View bar = findViewById(R.id.action_bar);
        if (bar instanceof unnamed.ActionBarBase) {
            ((unnamed.ActionBarBase) bar).reset();
            ((unnamed.ActionBarBase) bar).clearActions();
        }
    }

    public void requestPermission(String permission) {
        // A single permission, with no rationale dialog.
        requestPermissionsWithRationale(new String[] {permission}, null, false);
    }

    public void requestPermissionsWithRationale(String[] permissions, String rationale, boolean showRationale) {
        final List<String> missing = new ArrayList<>();
        boolean explain = false;
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // explain turns true if any missing permission wants a rationale; that question is
                // only asked on API 23 and up.
                explain |= Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && shouldShowRequestPermissionRationale(permission);
            }
        }
        // Nothing missing, or a platform before API 23 where permissions are granted at install,
        // goes straight to the hook with no request.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionsChecked();
            return;
        }
        final String[] request = missing.toArray(new String[0]);
        // The dialog shows only when the caller asks for it, a rationale text exists and the
        // system says one is due; OK then makes the request, while cancelling skips it and goes
        // straight to the hook.
        if (showRationale && explain && rationale != null) {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (d, w) -> requestPermissions(request, R.id.permissions_request_id))
                    .setOnCancelListener(d -> onPermissionsChecked())
                    .show();
        } else {
            requestPermissions(request, R.id.permissions_request_id);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The hook runs whether or not the permissions were granted, so it must check them itself.
        if (requestCode == R.id.permissions_request_id) {
            onPermissionsChecked();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchActivityResult(getSupportFragmentManager(), requestCode, resultCode, data);
    }

    /**
     * Depth-first: each fragment gets the result, then its child fragments, recursively.
     */
    private static void dispatchActivityResult(FragmentManager fm, int requestCode, int resultCode, Intent data) {
        for (Fragment fragment : fm.getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
            dispatchActivityResult(fragment.getChildFragmentManager(), requestCode, resultCode, data);
        }
    }

    public void onPermissionsChecked() {
    }
}
