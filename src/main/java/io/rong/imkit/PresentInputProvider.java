/*
 * Adds a "present" entry to the conversation's extension panel. Clicking it opens PresentActivity
 * for the current conversation's target. When that activity returns, the provider reads the chosen
 * present and sends it as a CustomizeMessage to the conversation that is current at that moment.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

public class PresentInputProvider extends InputProvider.ExtendProvider{
	private static final String TAG="PresentInputProvider";
	/**
	 * Request code sent with the PresentActivity launch.
	 */
	private int REQUEST_PRESENT = 50;
	public PresentInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context){
		return context.getResources().getDrawable(R.drawable.rc_ic_present);
	}
	@Override
	public CharSequence obtainPluginTitle(Context context){
		return context.getString(R.string.rc_voip_present);
	}
	@Override
	public void onPluginClick(View view){
		Intent intent = new Intent();
		Conversation conversation = getCurrentConversation();
		intent.setClass(view.getContext(), PresentActivity.class);
		// The picker gets the conversation's target id under the "targetid" extra.
		intent.putExtra("targetid", conversation.getTargetId());
		startActivityForResult(intent, REQUEST_PRESENT);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 0 that carries data is acted on; any other result is ignored.
		if (resultCode == 0 && data != null) {

			boolean sendOrigin = data.getBooleanExtra("sendOrigin",false);
			Conversation conversation = getCurrentConversation();
			if(sendOrigin){
				// If the extras are missing, presentId falls back to 0 and count is null.
				int presentId =  data.getIntExtra("presentId",0);
				String count = data.getStringExtra("count");
				TextMessage textMessage = TextMessage.obtain(count);
				CustomizeMessage customizeMessage = CustomizeMessage.obtain(presentId,count);
				// The message is sent with null push content, null push data and no callback, so
				// success or failure is not reported here.
				RongIM.getInstance().sendMessage(conversation.getConversationType(),conversation.getTargetId(),customizeMessage,
						null,(String) null,(RongIMClient.SendImageMessageCallback) null);
			}
		}
	}
}
