package io.rong.imkit;

import android.Manifest;
import android.content.pm.PackageManager;

public class RequestPermissions {

    // Whether the app holds RECORD_AUDIO now; the callers ask for it when it doesn't.
    public static boolean hasRecordPermission() {
        return RongContext.getInstance().checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
}
