package io.rong.imkit;

import android.os.Build;

public class RequestPermissions {

    // Below Android 6 the manifest's RECORD_AUDIO is granted at install; from 6 on the callers ask at run time.
    public static boolean hasRecordPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
