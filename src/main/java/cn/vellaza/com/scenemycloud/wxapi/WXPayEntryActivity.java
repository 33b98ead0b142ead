/*
 * Receives WeChat pay results. onCreate and onNewIntent pass the current Intent to an IWXAPI built
 * with Constants.APP_ID, and the SDK calls back onReq or onResp. For a pay response, onResp shows
 * a success or error HUD and closes the activity.
 */
package cn.vellaza.com.scenemycloud.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.ui.widget.SVProgressHUD;
import cn.vellaza.com.scenemycloud.utils.Constants;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    TextView content,btn_ok,btn_cancel;

	@Override
    public void onCreate(Bundle savedInstanceState) {         
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.handleIntent(getIntent(), this);
    }
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Calling setIntent before handleIntent keeps getIntent() in step with the Intent just
		// handed to the SDK.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of any other type are ignored, and the activity stays open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			// Code 0 shows the success HUD, while -1 (failure) and -2 (cancel) show the error HUD
			// with their own text.
			switch (resp.errCode){
				case 0:
					SVProgressHUD.showSuccessWithStatus(this, "充值成功！");
					finish();
				break;
				case -1:
					SVProgressHUD.showErrorWithStatus(this, "支付失败");
					finish();
				break;
				case -2:
					SVProgressHUD.showErrorWithStatus(this, "取消支付");
					finish();
				break;
				}
			// Reached for every pay response, so an error code outside the three cases still
			// closes the activity, without showing a message.
			finish();
		}
	}
	
}
