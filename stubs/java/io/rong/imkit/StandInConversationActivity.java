// Stand-in for the RongCloud SDK: the private conversation screen (peer, sent messages, extension buttons).
package io.rong.imkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class StandInConversationActivity extends Activity {
    private Conversation conversation;
    private InputProvider.ExtendProvider[] providers;
    private LinearLayout messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String targetId = getIntent().getStringExtra("targetId");
        conversation = new Conversation(Conversation.ConversationType.PRIVATE, targetId);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        UserInfo peer = RongIM.userInfo(targetId);
        title.setText(peer != null ? peer.getName() : getIntent().getStringExtra("title"));
        title.setTextSize(20);
        root.addView(title);
        messageList = new LinearLayout(this);
        messageList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(messageList);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        providers = RongIM.extendProviders.get(Conversation.ConversationType.PRIVATE);
        if (providers == null) {
            providers = new InputProvider.ExtendProvider[0];
        }
        for (InputProvider.ExtendProvider provider : providers) {
            Button button = new Button(this);
            button.setText(provider.obtainPluginTitle(this));
            button.setCompoundDrawablesWithIntrinsicBounds(null, provider.obtainPluginDrawable(this), null, null);
            button.setOnClickListener(provider::onPluginClick);
            root.addView(button);
        }
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < providers.length; i++) {
            providers[i].attach(this, conversation, i);
        }
        messageList.removeAllViews();
        // Lists only contents sent through RongIM.sendMessage in this process, as their toString()
        // text; received messages never appear here.
        List<MessageContent> list = RongIM.messages.get(conversation.getTargetId());
        if (list != null) {
            for (MessageContent message : list) {
                TextView text = new TextView(this);
                text.setText(message.toString());
                messageList.addView(text);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int i = (requestCode >> 8) - 1;
        if (i >= 0 && i < providers.length) {
            providers[i].onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }
}
