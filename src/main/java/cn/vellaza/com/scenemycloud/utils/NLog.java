package cn.vellaza.com.scenemycloud.utils;

import android.util.Log;

public class NLog {
    private static final String TAG = "scenemycloud";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
