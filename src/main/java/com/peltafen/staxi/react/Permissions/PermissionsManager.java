/*
 * Runs a two-stage permission flow for one activity. checkPermission asks the system for whatever
 * is missing. The activity's onRequestPermissionsResult checks again and either finishes or opens
 * the app details screen, and onActivityResult checks once more on return from there. The activity
 * must forward both results, and the request codes 1 and 2 tell the two returns apart. Missing
 * permissions are worked out from the system each time, never from the grantResults passed in.
 */
package com.peltafen.staxi.react.Permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the callback's required permissions. A denial opens the app's settings screen, and
 * the permissions are checked again when it returns; finish() is called once all are granted.
 */
public class PermissionsManager {
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_SETTINGS = 2;
    private final Activity activity;
    private final PermissionsCheckerCallback callback;

    public interface PermissionsCheckerCallback {
        String[] getRequiredPermissions();

        void finish();
    }

    public PermissionsManager(Activity activity, PermissionsCheckerCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private List<String> getMissingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : callback.getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Returns true when every required permission is granted; else asks for the missing ones.
     */
    public boolean checkPermission() {
        List<String> missing = getMissingPermissions();
        if (missing.isEmpty()) {
            return true;
        }
        // An empty required list never reaches this line, because it leaves nothing missing and
        // the method returns true.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        if (getMissingPermissions().isEmpty()) {
            callback.finish();
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            // Nothing more happens until onActivityResult receives REQUEST_SETTINGS.
            activity.startActivityForResult(intent, REQUEST_SETTINGS);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If a permission is still missing on return from settings, checkPermission shows the
        // system dialog again, and the cycle restarts through onRequestPermissionsResult.
        if (requestCode == REQUEST_SETTINGS && checkPermission()) {
            callback.finish();
        }
    }
}
