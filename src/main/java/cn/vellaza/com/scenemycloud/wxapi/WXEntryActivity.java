/*
 * Receives responses that the WeChat SDK delivers to the app. onCreate builds an IWXAPI with
 * Constants.APP_ID and passes it the launching Intent, and the SDK then calls onReq or onResp on
 * this activity. onResp logs and toasts the name of the response's error code, then closes the
 * activity.
 */
package cn.vellaza.com.scenemycloud.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.utils.Constants;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	/**
	 * Passed as the duration argument of every Toast shown in onResp.
	 */
	private int TOAST_TIME = 10000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The third argument, true, turns on signature checking. The API object is built from the
		// application context rather than from this activity.
		IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), Constants.APP_ID, true);
		api.handleIntent(this.getIntent(), this);
	}

	/**
	 * Only calls super; the new Intent is neither stored nor handed to the SDK. Only the Intent
	 * seen in onCreate reaches the callbacks.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Codes -5 through 0 each log and toast the BaseResp.ErrCode name printed in their text.
		// Any other value shows nothing.
		switch (resp.errCode) {
			case -5:
				Log.i("main","code=BaseResp.ErrCode.ERR_UNSUPPORT");
				Toast.makeText(this, "code=BaseResp.ErrCode.ERR_UNSUPPORT", TOAST_TIME).show();
				break;
			case -4:
				Log.i("main","code=BaseResp.ErrCode.ERR_AUTH_DENIED");
				Toast.makeText(this, "code=BaseResp.ErrCode.ERR_AUTH_DENIED", TOAST_TIME).show();
				break;
			case -3:
				Toast.makeText(this, "code=BaseResp.ErrCode.ERR_SENT_FAILED", TOAST_TIME).show();
				Log.i("main","code=BaseResp.ErrCode.ERR_SENT_FAILED");
				break;
			case -2:
				Log.i("main","code=BaseResp.ErrCode.ERR_USER_CANCEL");
				Toast.makeText(this, "code=BaseResp.ErrCode.ERR_USER_CANCEL", TOAST_TIME).show();
				break;
			case -1:
				Log.i("main","code=BaseResp.ErrCode.ERR_COMM");
				Toast.makeText(this, "code=BaseResp.ErrCode.ERR_COMM", TOAST_TIME).show();
				break;
			case 0:
				Toast.makeText(this, "code=BaseResp.ErrCode.ERR_OK", TOAST_TIME).show();
				Log.i("main","code=BaseResp.ErrCode.ERR_OK");
				break;
		}
		// Runs after every response whatever its code, so the activity never outlives one onResp
		// call.
		finish();
	}
}
