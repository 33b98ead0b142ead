/*
 * Lets a user apply to open a paid service, or change its prices, by recording a voice clip,
 * entering a signature, a price and an hour price, and choosing up to two of nine service tags,
 * then sending it all to a server. On creation it reads the token and user id from the "config"
 * preferences and starts GetOpenTask, whose handler fills the form with the stored state and
 * preselects saved tags. Submitting validates the fields, rebuilds a comma-separated tag string
 * from inCartMap, and posts TO_UPLOAD_FILE to the main-thread handler, which starts
 * UploadAudioThread to run a multipart upload through UploadUtil. UploadUtil's listener callbacks
 * only wrap their values in messages for that handler, so JSON parsing and UI changes happen on
 * the main thread. A response code of 200 finishes the activity.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.entity.ChatRoom;
import cn.vellaza.com.scenemycloud.server.utils.NToast;
import cn.vellaza.com.scenemycloud.utils.MediaPlayUtil;
import cn.vellaza.com.scenemycloud.utils.StringUtil;
import cn.vellaza.com.scenemycloud.utils.UploadUtil;

import io.rong.common.RLog;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;
import io.rong.imkit.RequestPermissions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every button and tag view, and as the UploadUtil listener, so
 * upload progress and the final response come back through the callback methods below.
 */
public class MineOpenRecordActivity extends Activity implements
		android.view.View.OnClickListener, UploadUtil.OnUploadProcessListener {
	private TextView tv_record_btn, tv_play_btn, tv_record_transcribe_btn,
			tv_open_ychat_btn;
	private EditText edit_sign, edit_price;
	EditText edit_hour_price;
	TextView tv_change_price_btn,tv_change_ychat_btn;
	private RelativeLayout open, opening;
	RelativeLayout change_price;
	private LinearLayout fail_linear;
	TextView tv_normal, tv_check, tv_check_sign, tv_service_1, tv_service_2,
			tv_service_3, tv_service_4, tv_service_5, tv_service_6,
			tv_service_7, tv_service_8, tv_service_9, tv_elevle,tv_scuess;
	LinearLayout price_linear,apply_reason_linear,information_linear;
	EditText edit_apply, edit_code;
	 private LinearLayout invitation_linear;

	public static final int TO_SELECT_PHOTO = 3;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Compared against the resultCode, not the requestCode, in onActivityResult, so the recording
	 * screen must return 1 as its result code for the recording to be picked up.
	 */
	private final int OPEN_RECORD_RESULR = 1;
	/**
	 * Likewise compared against the resultCode in onActivityResult; the signature screen must
	 * return 16 for its "sign" extra to be copied into the signature field.
	 */
	private final int SIGN_RESULR = 16;
	/**
	 * The five message codes 1, 2, 4, 5 and 6 must stay distinct because they share one switch in
	 * the handler; TO_UPLOAD_FILE and UPLOAD_FILE_DONE below take 1 and 2.
	 */
	private final static int UPLOAD_INIT_PROCESS = 4;
	private final static int UPLOAD_IN_PROCESS = 5;
	private final static int UPLOAD_END_PROCESS = 6;
	private MediaPlayUtil mMediaPlayUtil;
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; // 上传服务器响应返回
	/**
	 * Raw response bodies written by the background tasks and read by their handlers on the main
	 * thread; the handlers skip parsing when a body is empty.
	 */
	String RecordResult,GetOpenResult,ChangepriceResult;
	
	 private MediaPlayer mediaPlayer;
	String openApply,MessageId,MessageTitle;
	/**
	 * Holds the server's stored audio URL after GetOpenTask. A new local recording resets it to
	 * "", so the play button switches to the base64 data in mVoiceData.
	 */
	String userAudio = "";
	String inviteCode;
	 String audioSecond = "";
	String userid, token = "";
	private String mVoiceData = "";
	/**
	 * Local file path of the newest recording. Both submit paths refuse to upload while it is
	 * empty, and toUploadFile sends nothing while it is null.
	 */
	String voicepath;
	String mSign;
	String mPrice;
	 String hourPrice;
	 String sign = "";
	 String isopen;
	 int second = 0;
	 String gradePrice;
	 String grade;
	 String price = "";
	 String service_type;

	// 已选中的服务标签
	private HashMap<String, Boolean> inCartMap = new HashMap<String, Boolean>();
	/**
	 * One toggle flag per tag view, flipped on every click of that view, including a click whose
	 * selection is refused because two tags are already chosen.
	 */
	boolean isService_1 = false;
	boolean isService_2 = false;
	boolean isService_3 = false;
	boolean isService_4 = false;
	boolean isService_5 = false;
	boolean isService_6 = false;
	boolean isService_7 = false;
	boolean isService_8 = false;
	boolean isService_9 = false;
	/**
	 * Position (0 to 8) of the most recently selected tag, or -1. The submit paths require an
	 * apply reason when it is above 3, that is, after the fifth through ninth tags.
	 */
	int index = -1;
	String information ="";
	ChatRoom chatRoom;
	/**
	 * Filled in onCreate with nine ChatRoom entries whose ids are "0" to "8"; these ids are the
	 * keys of inCartMap and the values joined into tags.
	 */
	private ArrayList<ChatRoom> imgList = new ArrayList<ChatRoom>();
	static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 100;
	String Apply_reason = "";
	 String title="";
	 String id = "";
	int count=0;
	String tags="";
	String reason="";
	String tag_1="";
	String tag_2="";
	// 进度条的当前刻度值
	int mnProgress = 0;

	/**
	 * Created on the main thread in the field initializer, so it is bound to the main looper and
	 * every case below runs on the UI thread, even when the message is sent from the upload
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case TO_UPLOAD_FILE:// 开始上传文件

				// The upload does network I/O, so it runs on its own thread instead of inside this
				// handler on the main thread.
				new UploadAudioThread().start();

				break;
			case UPLOAD_FILE_DONE: // 上传文件返回
				// Concatenating with "" turns a null obj into the text "null", which then fails
				// JSON parsing and lands in the catch block instead of throwing a
				// NullPointerException here.
				String result = msg.obj + "";
				JSONObject response = null;
				try {
					response = new JSONObject(result);
					// Only code 200 clears the tag selection and closes the screen; the server's
					// message is shown as a toast in every parsed case, success or not.
					if (response.getInt("code") == 200) {
						inCartMap.clear();
						finish();
					}

					String message = response.getString("message");
					Toast.makeText(MineOpenRecordActivity.this, message,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case UPLOAD_INIT_PROCESS: // 处理进度initUpload_handler
				// arg1 carries the total file size that initUpload passed in.
				mnProgress = msg.arg1;

				break;
			case UPLOAD_IN_PROCESS:
				// 正在传输
				Log.e("setProgress", msg.arg1 + "%");

				break;
			case UPLOAD_END_PROCESS:

				// Hands the uploaded file's URL back to the caller as the activity result, reusing
				// the launching intent with a "url" extra added.
				String url = msg.obj.toString();
				Intent lastIntent = getIntent();
				lastIntent.putExtra("url", url);
				MineOpenRecordActivity.this.setResult(RESULT_OK, lastIntent);

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_open_record);

	
		// The token read here is sent as the "key" parameter of every request in this class; an
		// empty default is used when none is stored.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = sp.edit();
		mediaPlayer = new MediaPlayer();

		token = sp.getString("token", "");
		userid = sp.getString("loginuserid", "");

		initView();
		// The task's handler reads imgList, which is filled just below; this is safe because the
		// handler's message can only be processed on the main thread after onCreate returns.
		new GetOpenTask().execute();
		
		for (int i = 0; i < 9; i++) {
			chatRoom = new ChatRoom();
			chatRoom.setId(i + "");
			imgList.add(chatRoom);
		}
		
		// Chooses the layout mode: "1" shows the information panel and hides price editing, "2"
		// shows price editing and hides the information and failure panels; any other value leaves
		// the layout as inflated.
		information = getIntent().getStringExtra("information");
		if(information.equals("1")){
			title = getIntent().getStringExtra("title");
			 TextView title_text = (TextView) findViewById(R.id.tv_title);
			 title_text.setText(title);
			information_linear.setVisibility(View.VISIBLE);
			price_linear.setVisibility(View.GONE);
			change_price.setVisibility(View.GONE);
			opening.setVisibility(View.VISIBLE);
			
		}else if(information.equals("2")){
			title = getIntent().getStringExtra("title");
			TextView title_text = (TextView) findViewById(R.id.tv_title);
			title_text.setText(title);
			information_linear.setVisibility(View.GONE);
			price_linear.setVisibility(View.VISIBLE);
			change_price.setVisibility(View.VISIBLE);
			opening.setVisibility(View.GONE);
			fail_linear.setVisibility(View.GONE);
		}
	}

	/**
	 * Plays a path or URL asynchronously: reset lets the single player be reused after an earlier
	 * playback, and start is called only once prepareAsync reports readiness, so the UI thread is
	 * not blocked while a remote file loads.
	 */
	public void play(String path) {
		if (mediaPlayer != null) {

			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				mediaPlayer.prepareAsync();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Pauses without checking the state; callers only reach this after isPlaying returned true.
	 */
	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();

		}
	}

	/**
	 * Stops only while playing, so calling it on an idle or prepared player does nothing.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();

			}
		}
	}

	/**
	 * Binds every view by id and registers this activity as the click listener; onClick's switch
	 * depends on these registrations, and a view not registered here never reaches it.
	 */
	private void initView() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				MineOpenRecordActivity.this.finish();
			}
		});
		
		open = (RelativeLayout) findViewById(R.id.open);
		opening = (RelativeLayout) findViewById(R.id.opening);
		change_price = (RelativeLayout) findViewById(R.id.change_price);
		apply_reason_linear = (LinearLayout) findViewById(R.id.apply_reason_linear);
		information_linear = (LinearLayout) findViewById(R.id.information_linear);
		price_linear = (LinearLayout) findViewById(R.id.price_linear);
		tv_change_ychat_btn = (TextView) findViewById(R.id.tv_change_ychat_btn);
		tv_change_price_btn = (TextView) findViewById(R.id.tv_change_price_btn);
		tv_check_sign = (TextView) findViewById(R.id.tv_check_sign);
		tv_service_1 = (TextView) findViewById(R.id.tv_service_1);
		tv_service_2 = (TextView) findViewById(R.id.tv_service_2);
		tv_service_3 = (TextView) findViewById(R.id.tv_service_3);
		tv_service_4 = (TextView) findViewById(R.id.tv_service_4);
		tv_service_5 = (TextView) findViewById(R.id.tv_service_5);
		tv_service_6 = (TextView) findViewById(R.id.tv_service_6);
		tv_service_7 = (TextView) findViewById(R.id.tv_service_7);
		tv_service_8 = (TextView) findViewById(R.id.tv_service_8);
		tv_service_9 = (TextView) findViewById(R.id.tv_service_9);
		edit_apply = (EditText) findViewById(R.id.edit_apply);
		tv_normal = (TextView) findViewById(R.id.tv_normal);
		tv_elevle = (TextView) findViewById(R.id.tv_elevle);
		edit_code = (EditText) findViewById(R.id.edit_code);
		fail_linear = (LinearLayout) findViewById(R.id.fail_linear);
		invitation_linear = (LinearLayout)findViewById(R.id.invitation_linear);
		tv_scuess = (TextView) findViewById(R.id.tv_scuess);
		tv_record_btn = (TextView) findViewById(R.id.tv_record_btn);
		tv_play_btn = (TextView) findViewById(R.id.tv_play_btn);
		tv_record_transcribe_btn = (TextView) findViewById(R.id.tv_record_transcribe_btn);
		tv_open_ychat_btn = (TextView) findViewById(R.id.tv_open_ychat_btn);
		tv_check = (TextView) findViewById(R.id.tv_check);
		edit_price = (EditText) findViewById(R.id.edit_price);
		edit_hour_price = (EditText) findViewById(R.id.edit_hour_price);
		edit_sign = (EditText) findViewById(R.id.edit_sign);

		tv_record_btn.setOnClickListener(this);
		tv_play_btn.setOnClickListener(this);
		tv_record_transcribe_btn.setOnClickListener(this);
		tv_open_ychat_btn.setOnClickListener(this);
		tv_change_ychat_btn.setOnClickListener(this);
		fail_linear.setOnClickListener(this);
		tv_check.setOnClickListener(this);
		tv_check_sign.setOnClickListener(this);
		tv_service_1.setOnClickListener(this);
		tv_service_2.setOnClickListener(this);
		tv_service_3.setOnClickListener(this);
		tv_service_4.setOnClickListener(this);
		tv_service_5.setOnClickListener(this);
		tv_service_6.setOnClickListener(this);
		tv_service_7.setOnClickListener(this);
		tv_service_8.setOnClickListener(this);
		tv_service_9.setOnClickListener(this);

		// MediaPlayUtil is a shared singleton that plays the base64-decoded local recording,
		// separate from the activity's own MediaPlayer, which streams the server copy.
		mMediaPlayUtil = MediaPlayUtil.getInstance();
		
		tv_change_price_btn.setOnClickListener(this);

	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Playback is stopped before release, and the field is nulled so that play, pause and stop
    	// skip their work if called after destruction.
    	if(mediaPlayer.isPlaying()){
    	    stop();
    	}
    	mediaPlayer.release();
    	mediaPlayer = null;
    	// The shared player outlives this activity, so a clip it started here would keep playing
    	// unless it is stopped now.
    	if(mMediaPlayUtil.isPlaying()){
    	    mMediaPlayUtil.stop();
    	}
    }
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		// Opens the audit detail page for the message id that GetOpenTask loaded.
		case R.id.fail_linear:
			intent = new Intent(MineOpenRecordActivity.this, AuditActivity.class);
			intent.putExtra("id", MessageId);
			startActivity(intent);
			
			break;
		case R.id.tv_record_btn:
			startActivityForResult(new Intent(MineOpenRecordActivity.this,
					RECRecordActivity.class), OPEN_RECORD_RESULR);
			break;
		case R.id.tv_play_btn:
			// A non-empty userAudio means the server copy is current, so the activity's own player
			// toggles between pause and start on it; otherwise the local recording from mVoiceData
			// is toggled on the shared player.
			if(!userAudio.equals("")){
				Toast.makeText(MineOpenRecordActivity.this,
						"您的音频文件不存在，请重新录制上传！",
						Toast.LENGTH_SHORT).show();
				// 开始或暂停播放
				if (mediaPlayer.isPlaying()) {
					pause();
				} else {
					play(userAudio);
				}
			}else if (mVoiceData != null) {
				if (mMediaPlayUtil.isPlaying()) {
					mMediaPlayUtil.stop();
				} else {
					mMediaPlayUtil.play(StringUtil.decoderBase64File(mVoiceData));
				}

			} else {
				Toast.makeText(MineOpenRecordActivity.this,
						"您还没有录制语音，先取尝试录制吧！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_record_transcribe_btn:
			// With permission the recorder opens at once. Otherwise, when the system says a
			// rationale should be shown, the request goes straight out; in the other case a dialog
			// explains it first, and cancelling it closes this activity.
			if (RequestPermissions.hasRecordPermission()) {
				startActivityForResult(new Intent(MineOpenRecordActivity.this,
						RECRecordActivity.class), OPEN_RECORD_RESULR);
			} else {
				int hasPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
				if (hasPermission != PackageManager.PERMISSION_GRANTED) {
					if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
						requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO },
								REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
					else {
						String content = getResources().getString(R.string.rc_permission_grant_needed) +
								getResources().getString(R.string.rc_permission_microphone);
						new AlertDialog.Builder(this)
								.setMessage(content)
								.setPositiveButton(R.string.rc_confirm, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO },
												REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

									}
								})
								.setNegativeButton(R.string.rc_cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								})
								.create().show();
					}
				}
			}
			break;
		case R.id.tv_check_sign:
			startActivityForResult(new Intent(MineOpenRecordActivity.this,
					SignActivity.class), SIGN_RESULR);
			break;
		// Each tag view has its own handler, which applies the two-tag limit and updates
		// inCartMap, index and the view's look.
		case R.id.tv_service_1:
			Service_1(tv_service_1);
			break;
		case R.id.tv_service_2:
			Service_2(tv_service_2);
			break;
		case R.id.tv_service_3:
			Service_3(tv_service_3);
			break;
		case R.id.tv_service_4:
			Service_4(tv_service_4);
			break;
		case R.id.tv_service_5:
			Service_5(tv_service_5);
			
			break;
		case R.id.tv_service_6:
			Service_6(tv_service_6);
			
			break;
		case R.id.tv_service_7:
			Service_7(tv_service_7);
			
			break;
		case R.id.tv_service_8:
			Service_8(tv_service_8);
			
			break;
		case R.id.tv_service_9:
			Service_9(tv_service_9);
			
			break;

		case R.id.tv_check:
			startActivity(new Intent(MineOpenRecordActivity.this,
					NewGuidanceActivity.class).putExtra("url",
					"http://api.example/wap.php/Share/grade")
					.putExtra("title", "会员等级"));
			break;
		case R.id.tv_change_price_btn:
			// Same price checks as the open path, then ChangepriceTask posts only the key and both
			// prices, with no audio and no tags.
			mPrice = edit_price.getText().toString().trim();
			hourPrice = edit_hour_price.getText().toString().trim();
			if (TextUtils.isEmpty(mPrice)) {
				NToast.shortToast(MineOpenRecordActivity.this, "请填写花鹿价格！");
				return;
			}
			if (TextUtils.isEmpty(hourPrice)) {
				NToast.shortToast(MineOpenRecordActivity.this, "请填写小时单价格！");
				return;
			}
			// The hour price must lie between 30 and 60 times the price, both ends included. For a
			// price of 2 the allowed range is 60 to 120, so 120 passes and 121 or 59 is rejected.
			if(Integer.parseInt(hourPrice)< Integer.parseInt(mPrice)*30||Integer.parseInt(hourPrice) > Integer.parseInt(mPrice)*60){
				NToast.shortToast(MineOpenRecordActivity.this, "小时单价格不符合！");
				return;
			}	
			new ChangepriceTask().execute();
			break;
		case R.id.tv_open_ychat_btn:
			mSign = edit_sign.getText().toString().trim();
			mPrice = edit_price.getText().toString().trim();
			hourPrice = edit_hour_price.getText().toString().trim();
			Apply_reason = edit_apply.getText().toString().trim();
			
			// 每次提交重新拼接选中的标签
			count = 0;
			tags = "";
			for (int i = 0; i < imgList.size(); i++) {

				Boolean tag = inCartMap.get(imgList.get(i).getId());
				if (tag != null && tag) {

					chatRoom = imgList.get(i);
					count++;
					if(count==1){
						tags = chatRoom.getId();
					}
					if(count>1){
						tags = tags+","+chatRoom.getId();
					}
					
				}
			}

			// Checks run in this order and the first failure returns with a toast, so only one
			// message is shown per tap.
			if(TextUtils.isEmpty(voicepath)){
				NToast.shortToast(MineOpenRecordActivity.this, "没有音频文件上传，请先前往录制音频！");
				return;
			}
			if (TextUtils.isEmpty(mSign)) {
				NToast.shortToast(MineOpenRecordActivity.this,
						"请输入您的个性签名,这样会有更多人关注你哦");
				return;
			}
			// Stops the local preview so it is not still playing while the same file is being
			// uploaded.
			if (mMediaPlayUtil.isPlaying()) {
				mMediaPlayUtil.stop();
			}
			// index above 3 means one of the fifth to ninth tags was the last one selected; those
			// tags reveal the apply reason panel, and a reason is then required.
			if(index>3){
			     if(TextUtils.isEmpty(Apply_reason)){
			    	 NToast.shortToast(MineOpenRecordActivity.this, "请输入您的申请理由");
					return;
			    }
			}
			if (TextUtils.isEmpty(mPrice)) {
				NToast.shortToast(MineOpenRecordActivity.this,
						"请填写花鹿价格！");
				return;
			}
			if (TextUtils.isEmpty(hourPrice)) {
				NToast.shortToast(MineOpenRecordActivity.this,
						"请填写小时单价格！");

				return;
			}
			if(Integer.parseInt(hourPrice)< Integer.parseInt(mPrice)*30||Integer.parseInt(hourPrice) > Integer.parseInt(mPrice)*60){
				NToast.shortToast(MineOpenRecordActivity.this, "小时单价格不符合！");
				return;
			}	
			// Sends a message rather than calling toUploadFile directly, so the upload thread is
			// started from the handler on the main thread.
			handler.sendEmptyMessage(TO_UPLOAD_FILE);
			break;
		case R.id.tv_change_ychat_btn:
			 // The change path skips the price checks and clears both price fields, so
			 // toUploadFile sends empty price and hourPrice values along with the audio,
			 // signature, tags and reason.
			 mPrice = "";
			mSign = edit_sign.getText().toString().trim();
			 hourPrice = "";
			Apply_reason = edit_apply.getText().toString().trim();
			
			// 每次提交重新拼接选中的标签
			count = 0;
			tags = "";
			// Same tag rebuild as the open path, using a local ChatRoom instead of the field.
			for (int i = 0; i < imgList.size(); i++) {

				Boolean tag = inCartMap.get(imgList.get(i).getId());
				if (tag != null && tag) {

					 ChatRoom chatRoom = imgList.get(i);
					count++;
					if(count==1){
						tags = chatRoom.getId();
					}
					if(count>1){
						tags = tags+","+chatRoom.getId();
					}
					
				}
			}
			
			if(index > 3){
				     if(TextUtils.isEmpty(Apply_reason)){
				    	 NToast.shortToast(MineOpenRecordActivity.this, "请输入您的申请理由");
						return;
				    }
			}
			// Unlike the open path, the reason check comes before the audio check here, so a
			// missing reason is reported first.
			if(TextUtils.isEmpty(voicepath)){
				NToast.shortToast(MineOpenRecordActivity.this, "没有音频文件上传，请先前往录制音频！");
				return;
			}
			if (mMediaPlayUtil.isPlaying()) {
				mMediaPlayUtil.stop();
			}
			handler.sendEmptyMessage(TO_UPLOAD_FILE);
			break;

		default:
			break;
		}
	}

	/**
	 * Toggles the first tag (id "0"). Selecting adds it only while fewer than two tags are held,
	 * otherwise a toast is shown and nothing is added. Deselecting removes its id if present and
	 * resets the view's look.
	 */
	private void Service_1(TextView textview) {
		isService_1 = !isService_1;
		if (isService_1) {
			if (inCartMap.size() < 2) {
				index = 0;
				inCartMap.put(imgList.get(0).getId(), true);
				markChosen(textview);
			} else {
				NToast.shortToast(MineOpenRecordActivity.this, "最多只能同时选择2个");
			}

		} else {
			// The loop removes the id only when it is present and true, so deselecting a tag that
			// was never added leaves inCartMap unchanged.
			if (inCartMap.size() != 0) {
				for (int i = 0; i < imgList.size(); i++) {

					Boolean tag = inCartMap.get(imgList.get(i).getId());
					if (tag != null && tag) {

						ChatRoom chatRoom = imgList.get(i);
						if (chatRoom.getId().equals("0")) {
							inCartMap.remove(imgList.get(0).getId());
						}
					}
				}
			}

			markUnchosen(textview);
		}
	}

	/**
	 * Same toggle as Service_1 for the second tag, id "1" and index 1.
	 */
	private void Service_2(TextView textview) {
		isService_2 = !isService_2;
		if (isService_2) {
			if (inCartMap.size() < 2) {
				index = 1;
				inCartMap.put(imgList.get(1).getId(), true);
				markChosen(textview);
			} else {
				NToast.shortToast(MineOpenRecordActivity.this, "最多只能同时选择2个");
			}

		} else {
			if (inCartMap.size() != 0) {
				for (int i = 0; i < imgList.size(); i++) {

					Boolean tag = inCartMap.get(imgList.get(i).getId());
					if (tag != null && tag) {

						ChatRoom chatRoom = imgList.get(i);
						if (chatRoom.getId().equals("1")) {
							inCartMap.remove(imgList.get(1).getId());
						}
					}
				}
			}

			markUnchosen(textview);
		}
	}

	/**
	 * Same toggle as Service_1 for the third tag, id "2" and index 2.
	 */
	private void Service_3(TextView textview) {
		isService_3 = !isService_3;
		if (isService_3) {
			if (inCartMap.size() < 2) {
				index = 2;
				inCartMap.put(imgList.get(2).getId(), true);
				markChosen(textview);
			} else {
				NToast.shortToast(MineOpenRecordActivity.this, "最多只能同时选择2个");
			}

		} else {
			if (inCartMap.size() != 0) {
				for (int i = 0; i < imgList.size(); i++) {

					Boolean tag = inCartMap.get(imgList.get(i).getId());
					if (tag != null && tag) {

						ChatRoom chatRoom = imgList.get(i);
						if (chatRoom.getId().equals("2")) {
							inCartMap.remove(imgList.get(2).getId());
						}
					}
				}
			}

			markUnchosen(textview);
		}
	}

	/**
	 * Same toggle as Service_1 for the fourth tag, id "3" and index 3, which does not yet require
	 * an apply reason.
	 */
	private void Service_4(TextView textview) {
		isService_4 = !isService_4;
		if (isService_4) {
			if (inCartMap.size() < 2) {
				index = 3;
				inCartMap.put(imgList.get(3).getId(), true);
				markChosen(textview);
			} else {
				NToast.shortToast(MineOpenRecordActivity.this, "最多只能同时选择2个");
			}

		} else {
			if (inCartMap.size() != 0) {
				for (int i = 0; i < imgList.size(); i++) {

					Boolean tag = inCartMap.get(imgList.get(i).getId());
					if (tag != null && tag) {

						ChatRoom chatRoom = imgList.get(i);
						if (chatRoom.getId().equals("3")) {
							inCartMap.remove(imgList.get(3).getId());
						}
					}
				}
			}

			markUnchosen(textview);
		}
	}

	/**
	 * Fifth tag, id "4". Unlike the first four, selecting it also shows the apply reason panel and
	 * sets index to 4, which makes a reason mandatory on submit.
	 */
	private void Service_5(TextView textview) {
		isService_5 = !isService_5;
		if (isService_5) {
			if (inCartMap.size() < 2) {
				index = 4;
				apply_reason_linear.setVisibility(View.VISIBLE);
				inCartMap.put(imgList.get(4).getId(), true);
				markChosen(textview);
			} else {
				NToast.shortToast(MineOpenRecordActivity.this, "最多只能同时选择2个");
			}

		} else {
			// The size is read before this tag is removed, so the panel is hidden and index reset
			// only when at most one tag was held. With two held, the panel stays visible and index
			// keeps its value.
			if (inCartMap.size() < 2) {
				apply_reason_linear.setVisibility(View.GONE);
				index = -1;
			}
			if (inCartMap.size() != 0) {
				for (int i = 0; i < imgList.size(); i++) {

					Boolean tag = inCartMap.get(imgList.get(i).getId());
					if (tag != null && tag) {

						ChatRoom chatRoom = imgList.get(i);
						if (chatRoom.getId().equals("4")) {
							inCartMap.remove(imgList.get(4).getId());
						}
					}
				}
			}

			markUnchosen(textview);
		}
	}

	/**
	 * Same as Service_5 for the sixth tag: id "5", index 5, and it shows the reason panel.
	 */
	private void Service_6(TextView textview) {
		isService_6 = !isService_6;
		if (isService_6) {
			if (inCartMap.size() < 2) {
				index = 5;
				apply_reason_linear.setVisibility(View.VISIBLE);
				inCartMap.put(imgList.get(5).getId(), true);
				markChosen(textview);
			} else {
				NToast.shortToast(MineOpenRecordActivity.this, "最多只能同时选择2个");
			}

		} else {
			if (inCartMap.size() < 2) {
				apply_reason_linear.setVisibility(View.GONE);
				index = -1;
			}
			if (inCartMap.size() != 0) {
				for (int i = 0; i < imgList.size(); i++) {

					Boolean tag = inCartMap.get(imgList.get(i).getId());
					if (tag != null && tag) {

						ChatRoom chatRoom = imgList.get(i);
						if (chatRoom.getId().equals("5")) {
							inCartMap.remove(imgList.get(5).getId());
						}
					}
				}
			}

			markUnchosen(textview);
		}
	}

	/**
	 * Same as Service_5 for the seventh tag: id "6", index 6, and it shows the reason panel.
	 */
	private void Service_7(TextView textview) {
		isService_7 = !isService_7;
		if (isService_7) {
			if (inCartMap.size() < 2) {
				index = 6;
				apply_reason_linear.setVisibility(View.VISIBLE);
				inCartMap.put(imgList.get(6).getId(), true);
				markChosen(textview);
			} else {
				NToast.shortToast(MineOpenRecordActivity.this, "最多只能同时选择2个");
			}

		} else {
			if (inCartMap.size() < 2) {
				apply_reason_linear.setVisibility(View.GONE);
				index = -1;
			}
			if (inCartMap.size() != 0) {
				for (int i = 0; i < imgList.size(); i++) {

					Boolean tag = inCartMap.get(imgList.get(i).getId());
					if (tag != null && tag) {

						ChatRoom chatRoom = imgList.get(i);
						if (chatRoom.getId().equals("6")) {
							inCartMap.remove(imgList.get(6).getId());
						}
					}
				}
			}

			markUnchosen(textview);
		}
	}

	/**
	 * Same as Service_5 for the eighth tag: id "7", index 7, and it shows the reason panel.
	 */
	private void Service_8(TextView textview) {
		isService_8 = !isService_8;
		if (isService_8) {
			if (inCartMap.size() < 2) {
				index = 7;
				apply_reason_linear.setVisibility(View.VISIBLE);
				inCartMap.put(imgList.get(7).getId(), true);
				markChosen(textview);
			} else {
				NToast.shortToast(MineOpenRecordActivity.this, "最多只能同时选择2个");
			}

		} else {
			if (inCartMap.size() < 2) {
				apply_reason_linear.setVisibility(View.GONE);
				index = -1;
			}
			if (inCartMap.size() != 0) {
				for (int i = 0; i < imgList.size(); i++) {

					Boolean tag = inCartMap.get(imgList.get(i).getId());
					if (tag != null && tag) {

						ChatRoom chatRoom = imgList.get(i);
						if (chatRoom.getId().equals("7")) {
							inCartMap.remove(imgList.get(7).getId());
						}
					}
				}
			}

			markUnchosen(textview);
		}
	}

	/**
	 * Same as Service_5 for the ninth tag: id "8", index 8, and it shows the reason panel.
	 */
	private void Service_9(TextView textview) {
		isService_9 = !isService_9;
		if (isService_9) {
			if (inCartMap.size() < 2) {
				index = 8;
				apply_reason_linear.setVisibility(View.VISIBLE);
				inCartMap.put(imgList.get(8).getId(), true);
				markChosen(textview);
			} else {
				NToast.shortToast(MineOpenRecordActivity.this, "最多只能同时选择2个");
			}

		} else {
			if (inCartMap.size() < 2) {
				apply_reason_linear.setVisibility(View.GONE);
				index = -1;
			}
			if (inCartMap.size() != 0) {
				for (int i = 0; i < imgList.size(); i++) {

					Boolean tag = inCartMap.get(imgList.get(i).getId());
					if (tag != null && tag) {

						ChatRoom chatRoom = imgList.get(i);
						if (chatRoom.getId().equals("8")) {
							inCartMap.remove(imgList.get(8).getId());
						}
					}
				}
			}

			markUnchosen(textview);
		}
	}
	/**
	 * Restores the gray unselected look; it does not touch inCartMap, which the callers update
	 * themselves.
	 */
	private void markUnchosen(TextView tv_service) {
		tv_service
				.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
		tv_service.setTextColor(0xff999999);
	}

	/**
	 * Besides the highlight, stores the URL-encoded label of the most recently chosen view in
	 * service_type. UTF-8 is always supported in Java, so the catch branch does not run in
	 * practice.
	 */
	private void markChosen(TextView tv_service) {

		tv_service.setTextColor(Color.WHITE);
		tv_service.setBackgroundResource(R.drawable.textview_background_style);
		try {
			service_type = URLEncoder.encode(
					tv_service.getText().toString().trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dispatches on resultCode, so both child screens must return their own distinct result codes
	 * for the right branch to run.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == OPEN_RECORD_RESULR) {
			// A new recording replaces any server copy: userAudio is cleared, so playback and
			// upload use this local file, and its base64 form is kept in mVoiceData for the
			// preview player.
			voicepath = data.getStringExtra("voice");
			second = data.getIntExtra("second", 0);
			userAudio = "";
			audioSecond = "0";

			try {
				mVoiceData = StringUtil.encodeBase64File(voicepath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Swaps the first-record button for the play and re-record buttons once a recording
			// exists.
			tv_record_btn.setVisibility(View.GONE);
			tv_play_btn.setVisibility(View.VISIBLE);
			tv_record_transcribe_btn.setVisibility(View.VISIBLE);
		} else if (resultCode == SIGN_RESULR) {
			mSign = data.getStringExtra("sign");
			edit_sign.setText(mSign);
		}

	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Called by UploadUtil when the upload finishes; the response body and code go to the
		// handler, so the JSON is parsed on the main thread.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);

	}

	// 上传服务器内部调用
	private void toUploadFile() {
		// Runs on UploadAudioThread. It sends the recording under the multipart key "audio"
		// together with the current form state, so the fields must be set before TO_UPLOAD_FILE is
		// posted.
		if (voicepath != null) {
			String fileKey = "audio";
			UploadUtil uploadUtil = UploadUtil.getInstance();
			// Registering this activity routes initUpload, onUploadProcess and onUploadDone back
			// here, where each one forwards its values to the handler.
			uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

			Map<String, String> params = new HashMap<String, String>();

			params.put("key", token);
			params.put("price", mPrice);
			params.put("words", mSign);
			params.put("second", "" + second);
			params.put("hourPrice", hourPrice);
			params.put("tags", tags);
			params.put("reason", Apply_reason);
			// The invite code is read from its field at upload time, not when the submit button is
			// pressed.
			params.put("invite", edit_code.getText().toString().trim());
			uploadUtil.uploadFile(voicepath, fileKey,
					"https://api.example/api.php/User/open", params);
		}

	}

	@Override
	public void onUploadProcess(int uploadSize) {
		// Only logged by the handler, as a percentage value.
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);

	}

	@Override
	public void initUpload(int fileSize) {
		// The total size ends up in mnProgress through the handler.
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);

	}

	// 上传音频文件的线程
	private class UploadAudioThread extends Thread {
		/**
		 * Wraps toUploadFile so that the blocking upload stays off the UI thread.
		 */
		@Override
		public void run() {
			toUploadFile();
		}
	}
	/**
	 * Posts the new prices and reports the outcome through changePriceHandler. doInBackground
	 * stores the body in an activity field, and the handler reads it back on the main thread.
	 */
	class ChangepriceTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// 上传到服务器
				HashMap<String, String> param = new HashMap<String, String>();

				
				param.put("key", token);
				param.put("price", mPrice);
				param.put("hourPrice", hourPrice);
				
				ChangepriceResult = NativeHttpUtil.post(
						"https://api.example/api.php/User/updatePrice", param);
				// Sent after the post returns. When an exception is thrown this message is never
				// sent, so the user sees no response.
				changePriceHandler.sendEmptyMessage(1);

				return true;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

		/**
		 * The handler is a field of the task, which is created on the main thread in onClick, so
		 * it is bound to the main looper and can touch views.
		 */
		@SuppressLint("HandlerLeak")
		private Handler changePriceHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				if (!TextUtils.isEmpty(ChangepriceResult)) {

					JSONObject response = null;
					try {
						response = new JSONObject(
								ChangepriceResult);
						// Code 200 clears the selection and closes the screen; the server message
						// is shown in either case.
						if (response.getInt("code") == 200) {
							inCartMap.clear();
							finish();
						
						

						}

						String message = response.getString("message");
						Toast.makeText(MineOpenRecordActivity.this, message,
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

		};
	}
	/**
	 * Posts the same form fields as the upload, except the audio file and invite code, as a plain
	 * request to the open endpoint, then parses the result the same way as ChangepriceTask.
	 */
	class RecordTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// 上传到服务器
				HashMap<String, String> param = new HashMap<String, String>();

				
				param.put("key", token);
				param.put("price", mPrice);
				param.put("words", mSign);
				param.put("hourPrice", hourPrice);
				param.put("tags", tags);
				param.put("reason", Apply_reason);
				RecordResult = NativeHttpUtil.post(
						"https://api.example/api.php/User/open", param);
				// The handler receives a message only after a successful post; the shared
				// RecordResult field carries the body.
				recordHandler.sendEmptyMessage(1);

				return true;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

		@SuppressLint("HandlerLeak")
		private Handler recordHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				if (!TextUtils.isEmpty(RecordResult)) {

					JSONObject response = null;
					try {
						response = new JSONObject(
								RecordResult);
						if (response.getInt("code") == 200) {
							inCartMap.clear();
							finish();
						
						

						}

						String message = response.getString("message");
						Toast.makeText(MineOpenRecordActivity.this, message,
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

		};
	}
	/**
	 * Loads the user's current open state. Its handler copies the stored signature, prices, audio
	 * URL, tags and review status into fields and views, and chooses between the open layout and
	 * the change-price layout.
	 */
	class GetOpenTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// 获取开通信息
				HashMap<String, String> param = new HashMap<String, String>();

				
				param.put("key", token);
				GetOpenResult = NativeHttpUtil.post(
						"https://api.example/api.php/User/beforeOpen", param);
				// The handler was created when the task was constructed in onCreate on the main
				// thread, so the parsing below runs there after onCreate returns.
				GetOpenHandler.sendEmptyMessage(1);

				return true;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

		@SuppressLint("HandlerLeak")
		private Handler GetOpenHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				if (!TextUtils.isEmpty(GetOpenResult)) {

					JSONObject response = null;
					JSONObject data = null;
					JSONObject info = null;

					try {
						response = new JSONObject(GetOpenResult);
						RLog.e("GetOpenResult////.........",
								"GetOpenResult=" + GetOpenResult);
						// Non-200 responses change nothing. Within the 200 path, a missing key
						// makes getString or getJSONObject throw JSONException, which stops all
						// the updates that follow.
						if (response.getInt("code") == 200) {
							data = response.getJSONObject("data");
							openApply = data.getString("openApply");
							info = data.getJSONObject("openMessage");
							MessageId = info.getString("id");
							MessageTitle = info.getString("title");
							// info is reused: after the message id and title are read, it points
							// to the "openInfo" object that holds the profile values.
							info = data.getJSONObject("openInfo");
							gradePrice = info.getString("gradePrice");
							sign = info.getString("userWords");
							grade = info.getString("gradeText");
							price = info.getString("price");
							hourPrice = info.getString("hourPrice");
							userAudio = info.getString("userAudio");
							audioSecond = info.getString("audioSecond");
							isopen = info.getString("open");
							reason = info.getString("reason");
							tag_1 = info.getString("tag_1");
							tag_2 = info.getString("tag_2");
							
							tv_elevle.setText("*您当前的会员等级为" + grade + "级，最高设置为"
									+ gradePrice + "H币/分钟");
							// tag_1 and tag_2 are tag ids "0" to "8", mapped to the matching view.
							// For example, "4" selects the fifth tag, shows the reason panel and
							// fills it with the stored reason. Any other value selects nothing.
							if(tag_1.equals("0")){
								inCartMap.put(imgList.get(0).getId(), true);
								markChosen(tv_service_1);
							}else if(tag_1.equals("1")){
								inCartMap.put(imgList.get(1).getId(), true);
								markChosen(tv_service_2);
							}else if(tag_1.equals("2")){
								inCartMap.put(imgList.get(2).getId(), true);
								markChosen(tv_service_3);
							}else if(tag_1.equals("3")){
								inCartMap.put(imgList.get(3).getId(), true);
								markChosen(tv_service_4);
							}else if(tag_1.equals("4")){
								inCartMap.put(imgList.get(4).getId(), true);
								markChosen(tv_service_5);
								apply_reason_linear.setVisibility(View.VISIBLE);
								edit_apply.setText(reason);
							}else if(tag_1.equals("5")){
								inCartMap.put(imgList.get(5).getId(), true);
								markChosen(tv_service_6);
								apply_reason_linear.setVisibility(View.VISIBLE);
								edit_apply.setText(reason);
							}else if(tag_1.equals("6")){
								inCartMap.put(imgList.get(6).getId(), true);
								markChosen(tv_service_7);
								apply_reason_linear.setVisibility(View.VISIBLE);
								edit_apply.setText(reason);
							}else if(tag_1.equals("7")){
								inCartMap.put(imgList.get(7).getId(), true);
								markChosen(tv_service_8);
								apply_reason_linear.setVisibility(View.VISIBLE);
								edit_apply.setText(reason);
							}else if(tag_1.equals("8")){
								inCartMap.put(imgList.get(8).getId(), true);
								markChosen(tv_service_9);
								apply_reason_linear.setVisibility(View.VISIBLE);
								edit_apply.setText(reason);
							}
							
							// Handled independently of tag_1, so if both name the same id the map
							// still holds a single entry.
							if(tag_2.equals("0")){
								inCartMap.put(imgList.get(0).getId(), true);
								markChosen(tv_service_1);
							}else if(tag_2.equals("1")){
								inCartMap.put(imgList.get(1).getId(), true);
								markChosen(tv_service_2);
							}else if(tag_2.equals("2")){
								inCartMap.put(imgList.get(2).getId(), true);
								markChosen(tv_service_3);
							}else if(tag_2.equals("3")){
								inCartMap.put(imgList.get(3).getId(), true);
								markChosen(tv_service_4);
							}else if(tag_2.equals("4")){
								inCartMap.put(imgList.get(4).getId(), true);
								markChosen(tv_service_5);
								apply_reason_linear.setVisibility(View.VISIBLE);
								edit_apply.setText(reason);
							}else if(tag_2.equals("5")){
								inCartMap.put(imgList.get(5).getId(), true);
								markChosen(tv_service_6);
								apply_reason_linear.setVisibility(View.VISIBLE);
								edit_apply.setText(reason);
							}else if(tag_2.equals("6")){
								inCartMap.put(imgList.get(6).getId(), true);
								markChosen(tv_service_7);
								apply_reason_linear.setVisibility(View.VISIBLE);
								edit_apply.setText(reason);
							}else if(tag_2.equals("7")){
								inCartMap.put(imgList.get(7).getId(), true);
								markChosen(tv_service_8);
								apply_reason_linear.setVisibility(View.VISIBLE);
								edit_apply.setText(reason);
							}else if(tag_2.equals("8")){
								inCartMap.put(imgList.get(8).getId(), true);
								markChosen(tv_service_9);
								apply_reason_linear.setVisibility(View.VISIBLE);
								edit_apply.setText(reason);
							}

							// "1" means the service is already open: the stored values fill the
							// form, the change-price panel replaces the open panel, and the
							// invitation row is hidden.
							if (isopen.equals("1")) {
								
								edit_hour_price.setText(hourPrice);
								edit_sign.setText(sign);
								edit_price.setText(price);
								// An open apply of "1" shows the pending banner with taps
								// disabled; otherwise a non-empty message title is shown in the
								// banner, which stays tappable and opens the audit page.
								if(openApply.equals("1")){
									
									fail_linear.setVisibility(View.VISIBLE);
									tv_normal.setText("正在审核中....");
									fail_linear.setEnabled(false);
								}else if(!MessageTitle.equals("")){
									
									fail_linear.setVisibility(View.VISIBLE);
									tv_normal.setText(MessageTitle);
								}
								
								// With no stored audio only the record button is shown; otherwise
								// the play and re-record buttons replace it.
								if(userAudio.equals("")){
									tv_record_btn.setVisibility(View.VISIBLE);
									tv_play_btn.setVisibility(View.GONE);
									tv_record_transcribe_btn.setVisibility(View.GONE);
								}else{
									tv_record_btn.setVisibility(View.GONE);
									tv_play_btn.setVisibility(View.VISIBLE);
									tv_record_transcribe_btn.setVisibility(View.VISIBLE);
								}
								change_price.setVisibility(View.VISIBLE);
								open.setVisibility(View.GONE);
								invitation_linear.setVisibility(View.GONE);
							} else {
								// For an account that is not yet open, a pending application also
								// disables the open button and restyles it so it cannot be
								// submitted again.
								if(openApply.equals("1")){
									fail_linear.setVisibility(View.VISIBLE);
									tv_normal.setText("正在审核中....");
									fail_linear.setEnabled(false);
									tv_open_ychat_btn.setEnabled(false);
									tv_open_ychat_btn.setText("正在审核中....");
									tv_open_ychat_btn.setBackgroundResource(R.drawable.textview_darkgray_style);
								}else{
									if(!MessageTitle.equals("")){
									fail_linear.setVisibility(View.VISIBLE);
									tv_normal.setText(MessageTitle);
									}
									// Re-enables the open button when no application is pending.
									tv_open_ychat_btn.setEnabled(true);
								}
								
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

		};
	}
}
