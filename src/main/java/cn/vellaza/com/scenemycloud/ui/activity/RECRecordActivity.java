/*
 * Records a voice clip while the user holds a button, lets them play it back or record again, and
 * returns the file path and length to the calling activity. VoiceTouch drives the take. A press
 * points a MediaRecorder at a new AMR-NB file and starts a one-second runnable that updates the
 * clock. A release computes whole seconds, calls stopRecord and Base64-encodes the file into
 * mVoiceData for playback. The runnable stops the take itself at 120 seconds and sets isStop so
 * the later release only switches panels. Dragging up while held marks the take cancelled, and the
 * release then deletes its file.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.utils.MediaPlayUtil;
import cn.vellaza.com.scenemycloud.utils.StringUtil;

import io.rong.imkit.RequestPermissions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Uses Activity.onClick for the play, re-record and submit buttons. The record button has its own
 * touch listener.
 */
public class RECRecordActivity extends Activity implements View.OnClickListener {
    /**
     * Path of the current take. Each press sets a new path, and deleteSoundFileUnSend sets it to
     * "" once the file is deleted.
     */
    private String mSoundPath = "";

    /**
     * Created on the first press. stopRecord and ACTION_CANCEL release it and set it to null, so a
     * later press normally builds a fresh recorder.
     */
    private MediaRecorder mRecorder;

    /**
     * Wall-clock start of the take. Both the timer runnable and ACTION_UP subtract it from the
     * current time.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Whole seconds of the last take, truncated, so 1999 ms gives 1. stopRecord reads it to reject
     * takes under a second.
     */
    private int mTime;
    /**
     * Y of the press in the button's own coordinates, the reference point for the drag-to-cancel
     * distances.
     */
    private float downY;

    /**
     * Set by an upward drag, a too-short take, a failed stop() or ACTION_CANCEL. On release, a
     * true value deletes the take.
     */
    private boolean isCanceled = false;
    /**
     * Base64 text of the last encoded take. It stays null until the first take is encoded, and the
     * play button checks this.
     */
    private String mVoiceData;

    /**
     * Built by initScaleAnim on each press and set back to null when recording stops or is
     * cancelled.
     */
    private ScaleAnimation mScaleBigAnimation;
    private ScaleAnimation mScaleLittleAnimation;
    private ImageView iv_play_btn;
    private LinearLayout record_or_submit_linear;
    private RelativeLayout record_relatve;
    private TextView tv_recording_btn;
    private TextView tv_re_recording_btn;
    private TextView tv_submit_upload_btn;
    private TextView tv_recording_time;
    private TextView tv_recording;

    private MediaPlayUtil mMediaPlayUtil;
    /**
     * Ends with a slash so that a file name can be appended directly.
     */
    private String dataPath;
    // 请求码
    static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 100;
    /**
     * Passed to setResult on submit, so the caller sees result code 1 rather than RESULT_OK.
     */
    private final int OPEN_RECORD_RESULR = 1;
    /**
     * Last clock text written by the timer. stopRecord shows it again for a kept take.
     */
    String timeText;

    /**
     * Targets API 23 because checkSelfPermission and requestPermissions exist from there. When
     * microphone access is missing and a rationale is due, the system prompt is shown directly.
     * Otherwise a dialog explains the need first: confirm requests the permission and cancel
     * closes the screen.
     */
    @Override
    @TargetApi(23)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recrecord);
        initSoundData();
        initView();
        if (!RequestPermissions.hasRecordPermission()) {
            int hasPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                boolean shouldshow = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
                if (shouldshow) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                } else {
                    String contentMsg = getResources().getString(R.string.rc_permission_grant_needed) + getResources().getString(R.string.rc_permission_microphone);
                    AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(contentMsg)
                            .setPositiveButton(R.string.rc_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                }
                            })
                            .setNegativeButton(R.string.rc_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .create();
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Creates the Sounds directory under the external storage root, including parent folders, if
     * it is absent. It then takes the shared MediaPlayUtil instance used for playback.
     */
    public void initSoundData() {
        dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AsRecrod/Sounds/";
        File file = new File(dataPath);

        if (!file.exists()) {
            file.mkdirs();
        }
        mMediaPlayUtil = MediaPlayUtil.getInstance();
    }

    /**
     * Builds a 14-digit yyyyMMddHHmmss timestamp followed by a random 0–999 suffix with no
     * padding. A suffix of 7 therefore gives a 15-digit name, and 734 gives 17 digits.
     */
    public String getRandomFileName() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        Date curDate = new Date(System.currentTimeMillis());//获取系统当前时间
        String timestamp = simpleDateFormat.format(curDate);
        Random rand = new Random(); //生成随机数
        int suffix = rand.nextInt(1000);
        return timestamp + suffix; // 当前时间加上随机数作为语音命名
    }


    /**
     * The back icon closes the screen. The record button gets VoiceTouch, so press, drag and
     * release control the recording rather than clicks.
     */
    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_play_btn = (ImageView) findViewById(R.id.iv_play_btn);
        tv_recording = (TextView) findViewById(R.id.tv_recording);
        record_relatve = (RelativeLayout) findViewById(R.id.record_relatve);
        tv_recording_btn = (TextView) findViewById(R.id.tv_recording_btn);
        record_or_submit_linear = (LinearLayout) findViewById(R.id.record_or_submit_linear);
        tv_re_recording_btn = (TextView) findViewById(R.id.tv_re_recording_btn);
        tv_submit_upload_btn = (TextView) findViewById(R.id.tv_submit_upload_btn);
        tv_recording_time = (TextView) findViewById(R.id.tv_recording_time);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_play_btn.setOnClickListener(this);
        tv_re_recording_btn.setOnClickListener(this);
        tv_submit_upload_btn.setOnClickListener(this);
        tv_recording_btn.setOnTouchListener(new VoiceTouch());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play_btn:
                // Play toggles: it stops a running playback, or otherwise hands the decoded form
                // of mVoiceData to the player.
                if (mVoiceData != null) {

                    if (mMediaPlayUtil.isPlaying()) {
                        mMediaPlayUtil.stop();
                    } else {
                        mMediaPlayUtil.play(StringUtil.decoderBase64File(mVoiceData));
                    }
                } else {
                    Toast.makeText(this, "您还没有录制语音，先取尝试录制吧！", Toast.LENGTH_SHORT).show();
                }

                break;
            // Only swaps the panels back to the record button. The previous path and data stay
            // until the next press replaces mSoundPath.
            case R.id.tv_re_recording_btn:
                record_relatve.setVisibility(View.VISIBLE);
                record_or_submit_linear.setVisibility(View.GONE);
                break;
            case R.id.tv_submit_upload_btn:
                // Stops playback before leaving so the player does not keep playing after the
                // screen closes.
                if (mMediaPlayUtil.isPlaying()) {
                    mMediaPlayUtil.stop();
                }
               // Returns the file path and whole seconds with result code OPEN_RECORD_RESULR. After
               // a cancelled or too-short take, the path is "" and the seconds are 0.
               Intent intent = new Intent();
                intent.putExtra("voice",mSoundPath);
                intent.putExtra("second",mTime);
                setResult(OPEN_RECORD_RESULR,intent);
                finish();



                break;

        }
    }

    /**
     * Handles the hold-to-record gesture. Returning true for every event keeps the whole gesture,
     * including the release, on this button.
     */
    class VoiceTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    // A new take starts neither cancelled nor stopped by the time limit.
                    isCanceled = false;
                    isStop = false;
                    // Each press gets its own file, so a new take never overwrites an earlier
                    // file.
                    mSoundPath = dataPath + getRandomFileName() + ".amr";
                    //点击的时候重置路径，保证一次录音只有一条语音
                    if (mRecorder != null) {
                        // reset makes a recorder that is still alive reusable. After a normal stop
                        // the field is null, and a new recorder is created instead.
                        mRecorder.reset();
                    } else {
                        mRecorder = new MediaRecorder();
                    }
                    // MediaRecorder needs the source, then the output format, then the output file
                    // and encoder, all before prepare.
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    mRecorder.setOutputFile(mSoundPath);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    // A prepare failure is only logged. start then throws inside the next try, so
                    // the clock is not started and the timer is not posted.
                    try {
                        mRecorder.prepare();
                    } catch (IOException e) {
                        Log.i("recoder", "prepare() failed-Exception-" + e.toString());
                    }
                    try {
                        mRecorder.start();
                        mStartTime = System.currentTimeMillis();
                        tv_recording_time.setText("00:00");
                        // The first tick runs one second after the take starts, and the runnable
                        // reposts itself after that.
                        mHandler.postDelayed(runnable,1000);
                    } catch (Exception e) {//防止用户拒绝录音后，崩溃
                        Log.i("recoder", "prepare() failed-Exception-" + e.toString());
                    }
                    initScaleAnim();

                    break;
                case MotionEvent.ACTION_UP:

                    // isStop means the timer already stopped and encoded the take at the limit. A
                    // release then only shows the submit panel and resets the clock.
                    if (!isStop){
                        mEndTime = System.currentTimeMillis();
                        // Integer division truncates, so a 2600 ms hold gives 2 seconds.
                        mTime = (int) ((mEndTime - mStartTime) / 1000);
                        // stopRecord may mark the take cancelled when it is too short or stop
                        // fails, so isCanceled is checked only after this call.
                        stopRecord();
                        try {
                            // Encoding happens before the cancel check, while the file still
                            // exists.
                            mVoiceData = StringUtil.encodeBase64File(mSoundPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isCanceled) {
                            deleteSoundFileUnSend();
                            tv_recording_time.setText("00:00");
                            record_or_submit_linear.setVisibility(View.GONE);
                            record_relatve.setVisibility(View.VISIBLE);
                        } else {
                            record_or_submit_linear.setVisibility(View.VISIBLE);
                            record_relatve.setVisibility(View.GONE);
                        }
                    }else {
                        record_or_submit_linear.setVisibility(View.VISIBLE);
                        record_relatve.setVisibility(View.GONE);
                        tv_recording_time.setText("00:00");
                    }

                    break;
                // The system took over the gesture. The timer is removed and the recorder released
                // without stop(), and the take is marked cancelled. The panels are left as they
                // were.
                case MotionEvent.ACTION_CANCEL:
                    Log.i("record_test", "权限影响录音录音");
                    mHandler.removeCallbacks(runnable);
                    if(mRecorder != null) {
                        mRecorder.release();
                        mRecorder=null;
                        System.gc();
                    }
                    isCanceled = true;
                    mScaleBigAnimation = null;
                    mScaleLittleAnimation = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Worked example with downY 500: moveY 380 gives 120 and cancels, moveY 490
                    // gives 10 and restores, and moveY 450 gives 50 and keeps the previous state.
                    float moveY = event.getY();

                    // This works like a hysteresis band: dragging up more than 100 px cancels,
                    // coming back within 20 px restores, and positions in between keep the
                    // previous state. isCanceled is cleared here and when a press starts.
                    if(downY - moveY > 100) { //上滑大于100px后 取消发送
                        isCanceled = true;
                    }
                    if(downY - moveY < 20) { //上下滑动小于20px后 恢复发送
                        isCanceled = false;
                    }

                    break;
            }
            return true;
        }
    }


    /**
     * Shared by the release path and the timer's limit path. Both set mTime before calling. It
     * chooses between discarding and keeping the take, then stops, resets and releases the
     * recorder and removes pending ticks.
     */
    public void stopRecord() {
        mScaleBigAnimation = null;
        mScaleLittleAnimation = null;
        // Under one whole second, meaning less than 1000 ms held. The file is deleted and the take
        // is marked cancelled.
        if (mTime < 1) {
            deleteSoundFileUnSend();
            isCanceled = true;
            Toast.makeText(this, "录音时间太短，长按开始录音", Toast.LENGTH_SHORT).show();
        }else {
            // For a kept take, shows the submit panel and the final clock text from the last tick.
            tv_recording.setVisibility(View.VISIBLE);
            record_or_submit_linear.setVisibility(View.VISIBLE);
            record_relatve.setVisibility(View.GONE);
            tv_recording_time.setText(timeText);
        }

        try {
            // stop() throws when no audio data was captured, for example on a very short press.
            // The take is then marked cancelled. reset runs only if stop succeeds.
            mRecorder.stop();
            mRecorder.reset();
        } catch (Exception e) {
            Log.i("recoder","stop() failed");
            isCanceled = true;
            tv_recording_time.setText("");
            Toast.makeText(this, "录音发生错误,请重新录音", Toast.LENGTH_LONG).show();
        }

        // Without this, a tick already posted would run after the recorder is released and keep
        // reposting itself.
        mHandler.removeCallbacks(runnable);
        if(mRecorder != null) {
            mRecorder.release();
            mRecorder=null;
            System.gc();
        }

    }

    /**
     * Set only by the timer at the limit and cleared on each press. The release handler reads it
     * so stop is not run a second time.
     */
    boolean isStop;
    /**
     * Created in a field initializer on the main thread, so it is bound to the main looper. Posted
     * runnables can therefore touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
        }
    };

    /**
     * Each tick computes elapsed whole seconds and shows mm:ss, so 75 s shows as 01:15. At 3600 s
     * or more the hours are added, so 3700 s would show as 1:01:40.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            // handler自带方法实现定时器

            try {
                long endTime =  System.currentTimeMillis();
                int time = (int) ((endTime - mStartTime)/1000);
                if (time >= 3600) {
                     timeText = String.format("%d:%02d:%02d",
                            time / 3600,time%3600/60, time%60);
                }else {
                     timeText = String.format("%02d:%02d",
                            time % 3600 / 60, time % 60);
                }
                   tv_recording_time.setText(timeText);
                     // The tick where 120 or more seconds have passed ends the take. isStop is set
                     // before stopRecord so the coming release skips its own stop. The file is
                     // encoded here instead.
                     if (time > 119) {
                         //语音最大为120秒,关闭麦克风;
                         isStop = true;
                         mTime = time;
                         stopRecord();
                         Toast.makeText(RECRecordActivity.this, "时间过长", Toast.LENGTH_SHORT).show();
                         mVoiceData = StringUtil.encodeBase64File(mSoundPath);
                    }else {
                         // Reposts only below the limit, which keeps exactly one pending tick per
                         // running take.
                         mHandler.postDelayed(this, 1000);
                         isStop = false;
                     }



            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    public void startAnim() {

    }


    /**
     * The big animation scales from 1.0 to 1.3 and the little one from 1.3 back to 1.0. Both pivot
     * on the view's centre over 700 ms.
     */
    public void initScaleAnim() {

        mScaleBigAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        mScaleBigAnimation.setDuration(700);
        mScaleLittleAnimation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        mScaleLittleAnimation.setDuration(700);
    }



    /**
     * Sets mTime to 0 even when there is no file, so a submit after a discarded take reports zero
     * seconds. mSoundPath is cleared only if the delete call does not throw.
     */
    public void deleteSoundFileUnSend() {
        // Clearing mSoundPath makes a second call a no-op and leaves "" as the path returned on
        // submit.
        mTime = 0;
        if (!"".equals(mSoundPath)) {
            try {
                File file = new File(mSoundPath);
                file.delete();
                mSoundPath = "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
