package io.rong.imkit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.ui.widget.DeleteDialog;

// A message dialog with an optional title and up to two buttons.
public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title, message, positive, negative;
        private int messageSize;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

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

        public Builder setMessageSize(int size) {
            messageSize = size;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positive = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negative = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_custom);
            TextView titleView = (TextView) dialog.findViewById(R.id.custom_title);
            titleView.setText(title);
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            TextView messageView = (TextView) dialog.findViewById(R.id.custom_message);
            messageView.setText(message);
            if (messageSize > 0) {
                messageView.setTextSize(messageSize);
            }
            DeleteDialog.bind(dialog, R.id.custom_positive, positive, positiveListener, BUTTON_POSITIVE);
            DeleteDialog.bind(dialog, R.id.custom_negative, negative, negativeListener, BUTTON_NEGATIVE);
            return dialog;
        }
    }
}
