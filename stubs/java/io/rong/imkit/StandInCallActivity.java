// Stand-in for the RongCloud SDK: the single audio call screen (whom it calls, hang-up); no call is placed.
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imlib.model.UserInfo;

public class StandInCallActivity extends Activity {
    private RongCallSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String targetId = getIntent().getStringExtra("targetId");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        UserInfo user = RongIM.userInfo(targetId);
        text.setText("正在呼叫 " + targetId + (user != null ? "\n" + user.getName() : ""));
        text.setTextSize(20);
        root.addView(text);
        Button hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(v -> finish());
        root.addView(hangUp);
        setContentView(root);
        // The session's active time is when this screen opens, while the SDK sets it when a call
        // connects.
        session = new RongCallSession(System.currentTimeMillis());
        RongCallClient.getInstance().setCallSession(session);
    }

    @Override
    public void finish() {
        super.finish();
        if (RongCallClient.getInstance().getCallSession() == session) {
            RongCallClient.getInstance().setCallSession(null);
        }
    }
}
