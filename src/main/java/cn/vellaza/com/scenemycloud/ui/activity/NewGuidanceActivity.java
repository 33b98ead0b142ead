/*
 * Shows a web page inside the app, with the caller supplying the header text through the "title"
 * extra and the page through the "url" extra. JavaScript is enabled for the page, and a plain
 * WebViewClient is set so link navigation stays inside this WebView.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;

/**
 * 网页: 在线客服, 新手指导, 会员等级
 */
public class NewGuidanceActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_guidance);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        WebView mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, tapping a link would hand the URL to another app instead of
        // loading it here.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
