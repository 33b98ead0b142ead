// Stand-in for the RongCloud SDK: extension providers shown as buttons on the stand-in conversation screen.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

public abstract class InputProvider {
    public abstract static class ExtendProvider {
        private Activity screen;
        private Conversation conversation;
        private int index;

        public ExtendProvider(RongContext context) {
        }

        public abstract Drawable obtainPluginDrawable(Context context);

        public abstract CharSequence obtainPluginTitle(Context context);

        public abstract void onPluginClick(View view);

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public Conversation getCurrentConversation() {
            return conversation;
        }

        // The screen gets the result under ((index + 1) << 8 | requestCode) and hands it back here.
        public void startActivityForResult(Intent intent, int requestCode) {
            screen.startActivityForResult(intent, (index + 1) << 8 | requestCode & 0xff);
        }

        public void attach(Activity screen, Conversation conversation, int index) {
            this.screen = screen;
            this.conversation = conversation;
            this.index = index;
        }
    }
}
