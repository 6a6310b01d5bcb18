/*
 * Decides whether the capture screens may open: on Android 6.0 and later it checks camera,
 * audio-recording and external-storage read and write permissions and asks for every missing one
 * in a single request. It returns true only when all four were already granted, or on older
 * versions.
 */
package com.galbevex.cqptakepictureplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * Tags the request so the answer, delivered to the Activity's permission callback, can be
     * matched to this batch.
     */
    public static final int REQ_PERMISSION_CODE = 0x1000;

    public static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) { //6.0才用动态权限
            int permission ;
            List<String> mPermissionList = new ArrayList<>();

            permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.CAMERA);
            }
            permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            //录音
            permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (mPermissionList.size() != 0) {
                // The context must be an Activity; the array keeps check order, so with only
                // camera and audio missing it is [CAMERA, RECORD_AUDIO].
                ActivityCompat.requestPermissions((Activity) context, mPermissionList.toArray(new String[0]), REQ_PERMISSION_CODE);
                // Returns without waiting for the user's answer, so the caller sees false for this
                // call even if everything is then granted.
                return false;
            }
        }
        return true;
    }
}
