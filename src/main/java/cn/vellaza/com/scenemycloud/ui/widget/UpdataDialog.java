/*
 * Collects a title, version, size, message and one button with the Builder; create then sets the
 * dialog_updata layout, fills its four text views and wires the button through DeleteDialog.bind.
 * Every setter returns the Builder, so calls can be chained in any order before create.
 */
package cn.vellaza.com.scenemycloud.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;

// Offers a new app version: title, version, size, release notes and an update button.
public class UpdataDialog extends Dialog {
    public UpdataDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title, message, versionSize, version, positive;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setVersionSize(String versionSize) {
            this.versionSize = versionSize;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positive = text;
            positiveListener = listener;
            return this;
        }

        public UpdataDialog create() {
            UpdataDialog dialog = new UpdataDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // requestWindowFeature has to precede setContentView; a text field that was never set
            // passes null to setText, which TextView shows as empty.
            dialog.setContentView(R.layout.dialog_updata);
            ((TextView) dialog.findViewById(R.id.updata_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.updata_version)).setText(version);
            ((TextView) dialog.findViewById(R.id.updata_size)).setText(versionSize);
            ((TextView) dialog.findViewById(R.id.updata_message)).setText(message);
            // A null button text hides the button; with a listener, the tap no longer dismisses
            // the dialog on its own.
            DeleteDialog.bind(dialog, R.id.updata_positive, positive, positiveListener, BUTTON_POSITIVE);
            // The dialog stays cancelable, so the back key closes it without a button tap.
            return dialog;
        }
    }
}
