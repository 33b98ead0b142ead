/*
 * Shows a static screen from the activity_invitation__open layout, with no logic beyond setting
 * the content view.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.vellaza.com.scenemycloud.R;

/**
 * 其他页面邀请开通页面
 */

public class Invitation_OpenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation__open);
    }
}
