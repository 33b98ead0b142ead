/*
 * Builds a non-cancelable dialog from the dialog_regist layout with a single button, wired through
 * DeleteDialog.bind.
 */
package cn.vellaza.com.scenemycloud.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import cn.vellaza.com.scenemycloud.R;

// Tells that the registration succeeded.
public class RegistDialog extends Dialog {
    public RegistDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String positive;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positive = text;
            positiveListener = listener;
            return this;
        }

        public RegistDialog create() {
            RegistDialog dialog = new RegistDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_regist);
            // Back and outside touches do not close it, so the button is the only way out; call
            // setPositiveButton before create, because bind hides the button when its text is
            // null.
            dialog.setCancelable(false);
            // Without a listener the tap just dismisses; with one, the listener must dismiss the
            // dialog itself.
            DeleteDialog.bind(dialog, R.id.regist_positive, positive, positiveListener, BUTTON_POSITIVE);
            return dialog;
        }
    }
}
