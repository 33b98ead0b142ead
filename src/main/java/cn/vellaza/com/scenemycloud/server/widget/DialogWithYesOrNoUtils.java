/*
 * Shows a modal confirm dialog with a titled message. Only the positive button reaches the
 * callback; the negative button just closes the dialog.
 */
package cn.vellaza.com.scenemycloud.server.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// Asks a yes/no question; "确定" runs the callback's exectEvent().
public class DialogWithYesOrNoUtils {
    /**
     * Stateless shared instance; showDialog keeps nothing between calls.
     */
    private static final DialogWithYesOrNoUtils INSTANCE = new DialogWithYesOrNoUtils();

    /**
     * Implementers must supply all three methods, but showDialog only ever calls exectEvent.
     */
    public interface DialogCallBack {
        void exectEvent();

        void exectEditEvent(String editText);

        void updatePassword(String oldPassword, String newPassword);
    }

    public static DialogWithYesOrNoUtils getInstance() {
        return INSTANCE;
    }

    public void showDialog(Context context, String message, final DialogCallBack callBack) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // callBack must be non-null, since it is dereferenced on the click.
                        callBack.exectEvent();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
