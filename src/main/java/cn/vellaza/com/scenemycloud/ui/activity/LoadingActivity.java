/*
 * Shows a spinning loading image with the nickname passed in the "name" extra. It closes itself
 * after five seconds or when the skip text is tapped, using a main-thread Handler to schedule the
 * timed finish.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;

public class LoadingActivity extends Activity {

    private Handler handler = new Handler();
    ImageView iv_loading;
    TextView tv_jump_btn,tv_name;
    private RotateAnimation mRotateAnimation;
    private int resBigLoading = R.drawable.rotating_1;
    String nickName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        nickName = getIntent().getStringExtra("name");
        initView();
        init();
    }

    private void init() {
        // One turn about the image's centre each second, linear and repeating forever, so the spin
        // speed stays constant.
        mRotateAnimation = new RotateAnimation(0f,359f,Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        iv_loading.setImageResource(resBigLoading);
        // Any animation already on the view is cleared first, so only this rotation runs.
        clearAnimations();
        iv_loading.startAnimation(mRotateAnimation);
        // Fires 5000 ms after setup whether or not the user has already skipped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);
        // A missing extra leaves nickName null, which TextView shows as empty text.
        tv_name.setText(nickName);
    }

    private void initView() {
        iv_loading = (ImageView)findViewById(R.id.iv_loading);
        tv_jump_btn = (TextView)findViewById(R.id.tv_jump_btn);
        tv_name = (TextView)findViewById(R.id.tv_name);

        tv_jump_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void clearAnimations() {
        iv_loading.clearAnimation();
    }
}
