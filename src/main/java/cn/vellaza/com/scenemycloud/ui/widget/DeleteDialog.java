/*
 * Builds a bottom-anchored, full-width dialog from the dialog_delete layout with three button
 * slots. The Builder only records the text and listener for each slot. create sets the content and
 * passes each pair to bind, which hides a slot without text and wires the rest. RegistDialog and
 * UpdataDialog also use the static bind for their buttons.
 */
package cn.vellaza.com.scenemycloud.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;

// A bottom menu of up to three choices (e.g. report / blacklist / cancel).
public class DeleteDialog extends Dialog {
    public DeleteDialog(Context context) {
        super(context);
    }

    // Shows text on button (or hides it when text is null); a tap calls listener with (dialog, which).
    public static void bind(final Dialog dialog, int id, String text, final DialogInterface.OnClickListener listener, final int which) {
        // The id must name a TextView in the dialog's content, so bind is called after
        // setContentView.
        TextView button = (TextView) dialog.findViewById(id);
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is given, the tap does not dismiss the dialog; the listener has
                // to do that itself.
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private String positive, blacklist, negative;
        private DialogInterface.OnClickListener positiveListener, blacklistListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positive = text;
            positiveListener = listener;
            return this;
        }

        public Builder setBlacklistButton(String text, DialogInterface.OnClickListener listener) {
            blacklist = text;
            blacklistListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negative = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Slots map to which values as positive to BUTTON_POSITIVE, blacklist to BUTTON_NEUTRAL
         * and negative to BUTTON_NEGATIVE, so one listener can serve all three by checking which.
         */
        public DeleteDialog create() {
            DeleteDialog dialog = new DeleteDialog(context);
            // requestWindowFeature must come before setContentView, which is why it is the first
            // call here.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_delete);
            bind(dialog, R.id.delete_positive, positive, positiveListener, BUTTON_POSITIVE);
            bind(dialog, R.id.delete_blacklist, blacklist, blacklistListener, BUTTON_NEUTRAL);
            bind(dialog, R.id.delete_negative, negative, negativeListener, BUTTON_NEGATIVE);
            // Window gravity and width are set after the content, giving a sheet along the bottom
            // edge as wide as the screen.
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }
}
