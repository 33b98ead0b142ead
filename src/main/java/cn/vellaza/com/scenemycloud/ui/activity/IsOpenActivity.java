/*
 * Entry screen for opening the service: onCreate reads the stored user id and binds four text
 * buttons and a back arrow. The invitation button opens InvitationActivity with a page address
 * built from the user id. Two buttons open MineOpenRecordActivity with an "information" value and
 * a title, and the last opens ChannelActivity.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;

/**
 * 是否开通
 */

public class IsOpenActivity extends Activity {
    TextView information_tv, price_tv,lable_tv,tv_invitation_btn;
    String userid;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_is_open);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Empty when no login user id is stored, in which case the invite page path ends without
        // an id.
        userid = sp.getString("loginuserid","");
        information_tv = (TextView) findViewById(R.id.information_tv);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        price_tv = (TextView) findViewById(R.id.price_tv);
        lable_tv = (TextView) findViewById(R.id.lable_tv);
        tv_invitation_btn = (TextView) findViewById(R.id.tv_invitation_btn);
        tv_invitation_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url extra is the invite code page with userid appended as a final path
                // segment; InvitationActivity loads it in its WebView and shows the given title.
                startActivity(new Intent(IsOpenActivity.this,InvitationActivity.class).putExtra("url", "http://chat.app.example/wap.php/Share/invite_code/userid/" + userid).putExtra("title", "邀请好友开通"));
            }
        });
        information_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button and the price button open the same MineOpenRecordActivity and differ
                // only in the information value ("1" here, "2" there) and the title.
                startActivity(new Intent(IsOpenActivity.this, MineOpenRecordActivity.class).putExtra("information", "1").putExtra("title", "认证资料"));
            }
        });
        price_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IsOpenActivity.this, MineOpenRecordActivity.class).putExtra("information", "2").putExtra("title", "花鹿价格"));
            }
        });
        lable_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IsOpenActivity.this, ChannelActivity.class));
            }
        });


    }
}
