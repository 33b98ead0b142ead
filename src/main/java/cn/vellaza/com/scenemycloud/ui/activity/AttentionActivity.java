/*
 * Hosts the fragment returned by AttentionFragment.getInstance in the attention_content container,
 * under a back button that closes the screen.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.ui.fragment.AttentionFragment;

/**
 * 我的关注: 显示 AttentionFragment
 */
public class AttentionActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // replace removes any fragment already in that container, so after recreation the
        // container still holds a single fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.attention_content, AttentionFragment.getInstance()).commit();
    }
}
