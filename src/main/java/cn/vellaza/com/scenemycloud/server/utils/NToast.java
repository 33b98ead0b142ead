/*
 * Shows a short Toast from literal text or a string resource id; each call creates and shows a new
 * Toast.
 */
package cn.vellaza.com.scenemycloud.server.utils;

import android.content.Context;
import android.widget.Toast;

public class NToast {

    public static void shortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void shortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
