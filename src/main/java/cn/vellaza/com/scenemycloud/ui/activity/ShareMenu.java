/*
 * Shows a full-screen popup that shares a chat invitation for one friend to four social targets
 * through the UMeng share SDK. The constructor inflates pop_menu, binds the four share rows and
 * the cancel text, and sets the popup's size and focus. It also builds one UMImage from the
 * friend's portrait. Each row click goes to shareListener, which builds a ShareAction from the
 * friend's name, a link carrying the friend's target id and that image. umShareListener reports
 * the outcome as a toast, and cancel or the surrounding layout dismisses the popup.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.db.Friend;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareMenu extends PopupWindow {

    private View mContentView;
    private LinearLayout mShareWXCircle;
    private LinearLayout mShareWX;
    private LinearLayout mShareQQ;
    private LinearLayout mShareSina;
    private LinearLayout mShareQzone;
    private TextView mCancel;
    private LinearLayout ShareBottom;
   /**
    * Serves both as the host for each ShareAction and as the context for the result toasts.
    */
   Activity mActivity;
    String nickname;
    String userid;
    UMShareAPI mShareAPI;
    UMImage image;
    /**
     * Supplies the name, portrait and target id for every share, and must be non-null because the
     * constructor reads its portrait.
     */
    Friend friend;
    public ShareMenu(Activity context,Friend friend) {
        super(context);
        this.friend=friend;
        mActivity=context;
        mContentView = context.getLayoutInflater().inflate(R.layout.pop_menu, null);
        ShareBottom = (LinearLayout) mContentView.findViewById(R.id.ShareBottom);
        ShareBottom.setBackgroundColor(context.getResources().getColor(R.color.white));
        mShareWXCircle = (LinearLayout) mContentView.findViewById(R.id.ShareWXF);
        mShareWX = (LinearLayout) mContentView.findViewById(R.id.ShareWX);
        mShareQQ = (LinearLayout) mContentView.findViewById(R.id.ShareQQ);
        mShareQzone = (LinearLayout) mContentView.findViewById(R.id.ShareQZone);
        mCancel = (TextView) mContentView.findViewById(R.id.ShareCancle);
        // Each row gets its own shareListener, but the class holds no state and dispatches on the
        // view id, so all four behave the same way.
        mShareWXCircle.setOnClickListener(new shareListener());
        mShareWX.setOnClickListener(new shareListener());
        mShareQQ.setOnClickListener(new shareListener());
        mShareQzone.setOnClickListener(new shareListener());
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // MATCH_PARENT in both directions makes the content fill the window, so a tap anywhere
        // outside the inner panel lands on the outer layout.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusability together with the non-null background drawable lets PopupWindow consume the
        // back key and dismiss itself.
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(mContentView);
        // The image is built once here, so all four platforms share the same portrait, read when
        // the menu is constructed.
        image = new UMImage(context, friend.getPortraitUri());
        // tapping the surrounding layout closes the menu
        mContentView.findViewById(R.id.ShareLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    /**
     * SDK callbacks that toast the platform name followed by a fixed status text; onError also
     * logs the throwable's message when one is given.
     */
    private UMShareListener umShareListener=new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);
            Toast.makeText(mActivity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mActivity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    class shareListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The branches differ only in the SHARE_MEDIA constant, and title and text are the
            // same string. The link appends the friend's target id, so an id of 42 ends the URL
            // with "?userid=42". A view id without a case does nothing.
            switch (view.getId()) {
                case R.id.ShareWXF:
                    new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withTitle(friend.getName()+" 邀请你来聊天，聊你想聊！")
                            .withText(friend.getName()+" 邀请你来聊天，聊你想聊！")
                            .withTargetUrl("http://chat.example/wap.php/Share/share?userid="+friend.getTargetId())
                            .withMedia(image)
                            .setCallback(umShareListener)
                            .share();
                    break;
                case R.id.ShareWX:
                    new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withTitle(friend.getName()+" 邀请你来聊天，聊你想聊！")
                            .withText(friend.getName()+" 邀请你来聊天，聊你想聊！")
                            .withTargetUrl("http://chat.example/wap.php/Share/share?userid="+friend.getTargetId())
                            .withMedia(image)
                            .setCallback(umShareListener)
                            .share();
                    break;
                case R.id.ShareQQ:
                    new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QQ)
                            .withTitle(friend.getName()+" 邀请你来聊天，聊你想聊！")
                            .withText(friend.getName()+" 邀请你来聊天，聊你想聊！")
                            .withTargetUrl("http://chat.example/wap.php/Share/share?userid="+friend.getTargetId())
                            .withMedia(image)
                            .setCallback(umShareListener)
                            .share();
                    break;
                case R.id.ShareQZone:
                    new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QZONE)
                            .withTitle(friend.getName()+" 邀请你来聊天，聊你想聊！")
                            .withText(friend.getName()+" 邀请你来聊天，聊你想聊！")
                            .withTargetUrl("http://chat.example/wap.php/Share/share?userid="+friend.getTargetId())
                            .withMedia(image)
                            .setCallback(umShareListener)
                            .share();
                    break;

            }
        }
    }
}
