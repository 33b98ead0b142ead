/*
 * Presents a small prompt with two choices: cancel closes it, and the other option opens the login
 * screen.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;

public class LoginPopActivity extends Activity{

    TextView tv_cancle;
    LinearLayout normal_linear;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pop);
        tv_cancle = (TextView)findViewById(R.id.tv_cancle);
        normal_linear = (LinearLayout)findViewById(R.id.normal_linear);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        normal_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task.
                // The login screen becomes the only one, so Back cannot return to earlier screens.
                startActivity(new Intent(LoginPopActivity.this, HLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        });
    }
}
