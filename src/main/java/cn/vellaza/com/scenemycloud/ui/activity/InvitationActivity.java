/*
 * Shows an invitation web page and lets the user share an invite link. onCreate reads the invite
 * extra and the stored user id, and builds a share image from the stored portrait. initView then
 * wires the back arrow and the four share buttons and loads the url extra into a
 * JavaScript-enabled WebView. Each share button sends the same title, text, link and image through
 * the share library, differing only in the SHARE_MEDIA platform. umShareListener reports the
 * outcome of each share as a toast.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class InvitationActivity extends Activity implements View.OnClickListener{

    TextView tv_title,tv_share_wxcircle,tv_share_wx,tv_share_qq,tv_share_qqzong;
    ImageView img_more;
    /**
     * url and title come from the launching Intent; IsOpenActivity, for one, passes an invite page
     * and its title.
     */
    String url = "",title;
    /**
     * userid is appended to every share link; it is empty when no login user id has been stored.
     */
    String inviteCode,userid="";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    TextView tv_invitation_code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        inviteCode = getIntent().getStringExtra("inviteCode");
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        userid = sp.getString("loginuserid","");
        // Built before initView so the image is ready when any share button is pressed; its source
        // is the portrait value kept in preferences.
        image = new UMImage(InvitationActivity.this,sp.getString("loginPortrait",""));
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extras are read before initWebView runs, because that method loads url.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        tv_title = (TextView) findViewById(R.id.tv_title);
        img_more = (ImageView) findViewById(R.id.img_more);
        tv_share_wxcircle = (TextView) findViewById(R.id.tv_share_wxcircle);
        tv_share_wx = (TextView) findViewById(R.id.tv_share_wx);
        tv_share_qq = (TextView) findViewById(R.id.tv_share_qq);
        tv_share_qqzong = (TextView) findViewById(R.id.tv_share_qqzong);
        tv_share_wxcircle.setOnClickListener(this);
        tv_share_wx.setOnClickListener(this);
        tv_share_qq.setOnClickListener(this);
        tv_share_qqzong.setOnClickListener(this);
        tv_title.setText(title);

        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebView mWebView = (WebView) findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        // JavaScript is switched on so the loaded page's scripts can run.
        settings.setJavaScriptEnabled(true);
        mWebView.loadUrl(url);
    }

    /**
     * One callback serves all four shares; each outcome is shown as a toast naming the platform,
     * and on error the throwable's message is also logged when one is given.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Toast.makeText(InvitationActivity.this, platform + " 分享成功", Toast
                    .LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(InvitationActivity.this, platform + " 分享失败", Toast
                    .LENGTH_SHORT)
                    .show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(InvitationActivity.this, platform + "取消分享", Toast.LENGTH_SHORT).show();
        }
    };

    UMImage image;
    @Override
    public void onClick(View v) {
        // All four cases build the same share and differ only in setPlatform, so a change to the
        // wording, link or image has to be made in every case.
        switch (v.getId()){
            case R.id.tv_share_wxcircle:
                new ShareAction(InvitationActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withTitle(sp.getString("loginnickname","") + " 邀请你来聊天，聊你想聊！")
                        .withText(sp.getString("loginnickname","") + " 邀请你来聊天，聊你想聊！")
                        .withTargetUrl("http://chat.app.example/wap.php/Share/share?userid="+userid)
                        .withMedia(image)
                        .setCallback(umShareListener)
                        .share();
                break;
            case R.id.tv_share_wx:
                new ShareAction(InvitationActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withTitle(sp.getString("loginnickname","") + " 邀请你来聊天，聊你想聊！")
                        .withText(sp.getString("loginnickname","") + " 邀请你来聊天，聊你想聊！")
                        .withTargetUrl("http://chat.app.example/wap.php/Share/share?userid="+userid)
                        .withMedia(image)
                        .setCallback(umShareListener)
                        .share();
                break;
            case R.id.tv_share_qq:
                new ShareAction(InvitationActivity.this)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .withTitle(sp.getString("loginnickname","") + " 邀请你来聊天，聊你想聊！")
                        .withText(sp.getString("loginnickname","") + " 邀请你来聊天，聊你想聊！")
                        .withTargetUrl("http://chat.app.example/wap.php/Share/share?userid="+userid)
                        .withMedia(image)
                        .setCallback(umShareListener)
                        .share();
                break;
            case R.id.tv_share_qqzong:
                new ShareAction(InvitationActivity.this)
                        .setPlatform(SHARE_MEDIA.QZONE)
                        .withTitle(sp.getString("loginnickname","") + " 邀请你来聊天，聊你想聊！")
                        .withText(sp.getString("loginnickname","") + " 邀请你来聊天，聊你想聊！")
                        .withTargetUrl("http://chat.app.example/wap.php/Share/share?userid="+userid)
                        .withMedia(image)
                        .setCallback(umShareListener)
                        .share();
                break;
        }
    }



}
