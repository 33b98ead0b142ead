/*
 * A plain Dialog subclass that adds nothing beyond construction with a context.
 */
package cn.vellaza.com.scenemycloud.server.widget;

import android.app.Dialog;
import android.content.Context;

public class BottomMenuDialog extends Dialog {
    public BottomMenuDialog(Context context) {
        super(context);
    }
}
