/*
 * Hosts three tabs in one container. Each tab TextView routes to onClick, which gets that tab's
 * fragment from its getInstance method. It then recolors the labels so only the clicked one is
 * highlighted and replaces whatever fragment is in main_content. onCreate calls onClick with the
 * home tab so the first screen already has content.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.ui.fragment.AttentionFragment;
import cn.vellaza.com.scenemycloud.ui.fragment.HomesFragment;
import cn.vellaza.com.scenemycloud.ui.fragment.MineCenterFragment;

/**
 * 主页：首页、关注、我的 三个标签
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private TextView tv_tab_home, tv_tab_attention, tv_tab_mine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv_tab_home = (TextView) findViewById(R.id.tv_tab_home);
        tv_tab_attention = (TextView) findViewById(R.id.tv_tab_attention);
        tv_tab_mine = (TextView) findViewById(R.id.tv_tab_mine);
        tv_tab_home.setOnClickListener(this);
        tv_tab_attention.setOnClickListener(this);
        tv_tab_mine.setOnClickListener(this);
        // Selecting the home tab directly fills the container and sets the label colors before the
        // user taps anything.
        onClick(tv_tab_home);
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        switch (v.getId()) {
            case R.id.tv_tab_attention:
                fragment = AttentionFragment.getInstance();
                break;
            case R.id.tv_tab_mine:
                fragment = MineCenterFragment.getInstance();
                break;
            // Any id not matched above, including the home tab's, falls through to the home
            // fragment.
            default:
                fragment = HomesFragment.getInstance();
                break;
        }
        // The clicked view itself is compared, not its id. The clicked tab gets the first color
        // and the other two get the second.
        tv_tab_home.setTextColor(v == tv_tab_home ? 0xFFFF4D8D : 0xff999999);
        tv_tab_attention.setTextColor(v == tv_tab_attention ? 0xFFFF4D8D : 0xff999999);
        tv_tab_mine.setTextColor(v == tv_tab_mine ? 0xFFFF4D8D : 0xff999999);
        // replace removes the fragment currently in the container, so only one tab's fragment is
        // attached at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
    }
}
