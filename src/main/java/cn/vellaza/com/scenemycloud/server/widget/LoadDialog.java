/*
 * Caches one ProgressDialog per context in a WeakHashMap, so a context that is no longer
 * referenced can be collected along with its dialog.
 */
package cn.vellaza.com.scenemycloud.server.widget;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

// One "loading" progress dialog per context, shown and dismissed by context.
public class LoadDialog {
    private static final Map<Context, ProgressDialog> DIALOGS = new WeakHashMap<>();

    public static void show(Context context) {
        ProgressDialog dialog = DIALOGS.get(context);
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
            dialog.setCanceledOnTouchOutside(false);
            DIALOGS.put(context, dialog);
        }
        // Calling show twice reuses the cached dialog without showing it again.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss(Context context) {
        // Removing the entry means the next show builds a fresh dialog.
        ProgressDialog dialog = DIALOGS.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
