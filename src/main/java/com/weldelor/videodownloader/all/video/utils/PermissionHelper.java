/*
 * Checks external storage permissions for an activity and asks for any that are missing. Each
 * check returns true only when access is already granted. False means a request was started, and
 * the answer arrives later through the activity's permission-result callback. The read-and-write
 * pair goes through EasyPermissions with request code 1. The write-only path uses the platform
 * check and is skipped below Android M.
 */
package com.weldelor.videodownloader.all.video.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionHelper {
    @AfterPermissionGranted(1)
    public static boolean checkStoragePermissions(Activity activity) {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            // Already have permission, do the thing
            return true;
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(activity, "Need Permission", 1, perms);
            return false;
        }
    }

    public static boolean checkWritePermission(Activity activity, int requestCode) {

        // Below API 23 storage permissions are granted at install time, so no runtime check is
        // needed.
        if (!isRuntimePermissionRequired())
            return true;

        return checkOrRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity, requestCode);
    }

    private static boolean checkOrRequestPermission(String perm, Activity activity, int requestCode) {

        int permissionValue = ContextCompat.checkSelfPermission(activity, perm);

        if (permissionValue != PackageManager.PERMISSION_GRANTED) {
            // The caller's request code comes back in the result callback to identify this
            // request.
            ActivityCompat.requestPermissions(activity, new String[]{perm}, requestCode);
            return false;
        } else {
            return true;
        }
    }

    private static boolean isRuntimePermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
