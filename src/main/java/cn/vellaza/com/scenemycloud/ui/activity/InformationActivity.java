/*
 * Collects birthday, sexual orientation and location for the user's profile and submits them.
 * Tapping each field opens a picker activity for a result, and onActivityResult copies the
 * returned values into the string fields and shows the readable text. The submit button checks
 * birthday, orientation and location in that order. Once all three are set it runs
 * SetUserinfoTask, which posts them with the saved token in the background and hands the reply to
 * a main-thread Handler. A code of 200 opens MainActivity in a fresh task; the skip button instead
 * restarts at HLoginActivity.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.location.City;
import cn.vellaza.com.scenemycloud.location.LocationActivity;
import cn.vellaza.com.scenemycloud.server.utils.NToast;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人资料
 */

public class InformationActivity extends Activity implements View.OnClickListener {
    private TextView tv_birthday;
    private TextView tv_sexy;
    private TextView tv_location;
    private TextView tv_submit_btn;
    private TextView tv_continue_btn;
    /**
     * onActivityResult switches on resultCode, so the birthday picker has to return this value as
     * its result code for the birthday branch to run.
     */
    private static final int BIRTHDAY = 1000;
    private static final int SEX_RESULT = 1001;
    public static final int REQUEST_CITY = 10000;//选择所在地
    public static final int REQUEST_CITY_MULTY = 10001;//选择所在地
    /**
     * Used both as the request code when opening LocationActivity and as the result code
     * onActivityResult expects back from it.
     */
    public static final int RESULT_CITY = 10010;//回传所在地
    public static final int RESULT_CITY_MULTY = 10011;//回传所在地
    public static final String CITY_CODE = "city";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private LinearLayout brith_day_linear;
    private LinearLayout sexual_orientation_linear;
    private LinearLayout location_linear;
    String token = "";
    String SetUserinfoResult;
    /**
     * Birth date from the picker's "day" extra; it stays empty until a birthday is chosen, and
     * while empty it blocks submit.
     */
    String birthday = "";
    /**
     * sexy holds the value returned under the "int" extra and is sent as sexLike; sex is this
     * screen's own extra, which is passed on to the orientation picker.
     */
    String sexy = "", sex = "";
    String area = "";
    String constellation = "";
    String province = "";
    String city = "";
    City resultCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        sex = getIntent().getStringExtra("sex");
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        initView();
        token = sp.getString("token", "");

    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        brith_day_linear = (LinearLayout) findViewById(R.id.brith_day_linear);
        sexual_orientation_linear = (LinearLayout) findViewById(R.id.sexual_orientation_linear);
        location_linear = (LinearLayout) findViewById(R.id.location_linear);
        tv_submit_btn = (TextView) findViewById(R.id.tv_submit_btn);
        tv_continue_btn = (TextView) findViewById(R.id.tv_continue_btn); //暂时不填
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_sexy = (TextView) findViewById(R.id.tv_sexy);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_birthday.setOnClickListener(this);
        tv_sexy.setOnClickListener(this);
        tv_location.setOnClickListener(this);
        tv_submit_btn.setOnClickListener(this);
        tv_continue_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit_btn:
                // area only gates submission: the request sends province and city, not this text.
                area = tv_location.getText().toString().trim();
                // The checks run in a fixed order and stop at the first gap, so the user sees one
                // hint at a time; e.g. with no birthday chosen, the orientation hint is never
                // shown.
                if (TextUtils.isEmpty(birthday)) {
                    NToast.shortToast(this, "破壳日未选择，请前往选择后提交！");
                } else if (TextUtils.isEmpty(sexy)) {
                    NToast.shortToast(this, "请根据您的性取向选择！");
                } else if (TextUtils.isEmpty(area)) {
                    NToast.shortToast(this, "填写所在地能帮助您更快的与身边的陌生人搭讪！");
                } else {
                    new SetUserinfoTask().execute();
                }

                break;
            case   R.id.tv_continue_btn:
                // Clears the whole back stack and starts over at HLoginActivity without saving
                // anything.
                startActivity(new Intent(this, HLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
            case R.id.tv_birthday:
                Intent intent_in = new Intent(this, BirthDayActivity.class);
                startActivityForResult(intent_in, BIRTHDAY);
                break;
            case R.id.tv_sexy:
                Intent intent = new Intent(this, SexualorientationActivity.class);
                // Forwards the sex extra from this activity's own caller to the orientation
                // picker.
                startActivityForResult(intent.putExtra("sex",sex), SEX_RESULT);
                break;

            case R.id.tv_location:
                Intent in = new Intent(this, LocationActivity.class);
                startActivityForResult(in, RESULT_CITY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns RESULT_CANCELED (0), which matches no case here, so its
        // possibly null data is never read.
        switch (resultCode) {
            case BIRTHDAY:
                // The displayed text and the submitted value come from different extras: birthday
                // is only shown, while day and constellation are stored for the request.
                String Mbirthday = data.getStringExtra("birthday");
                constellation = data.getStringExtra("constellation");
                birthday = data.getStringExtra("day");
                tv_birthday.setText(Mbirthday);
                break;
            case SEX_RESULT:
                String sexualorientation = data.getStringExtra("sexualorientation");
                // The value in the "int" extra is what gets submitted; sexualorientation is only
                // shown.
                sexy = data.getStringExtra("int");
                tv_sexy.setText(sexualorientation);
                break;
            case RESULT_CITY:
                resultCity = data.getParcelableExtra(CITY_CODE);
                // A blank province keeps any earlier selection, so province, city and the label
                // stay as they were.
                if (!resultCity.getProvince().equals("")){
                    province = resultCity.getProvince();
                    city = resultCity.getCity();
                    tv_location.setText(resultCity.getProvince() + " " + resultCity.getCity());
                }
                break;
        }
    }

    //完善资料
    class SetUserinfoTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Created on the UI thread together with the task, so handleMessage runs on the main
         * looper and can start activities and show toasts.
         */
        private Handler SetUserinfoHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (!TextUtils.isEmpty(SetUserinfoResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(SetUserinfoResult);
                        // On 200 the app switches to MainActivity with the task cleared and closes
                        // this screen.
                        if (jsonObject.getInt("code") == 200) {
                            startActivity(new Intent(InformationActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();

                        }
                        // The server message is toasted for every code, success included; a
                        // missing message key throws and is swallowed after any navigation has
                        // already started.
                        String message2 = jsonObject.getString("message");
                        Toast.makeText(InformationActivity.this, message2, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HashMap<String, String> map = new HashMap<>();
                // Sends the token with birth, sexLike, constellation, province and city; the
                // free-text area is not part of the request.
                map.put("key", token);
                map.put("birth", birthday);
                map.put("sexLike", sexy);
                map.put("constellation", constellation);
                map.put("province", province);
                map.put("city", city);

                SetUserinfoResult = NativeHttpUtil.post("https://chat.app.example/api.php/User/setPersonInfo", map);
                // The handler is signalled only after SetUserinfoResult has been assigned; a
                // thrown exception skips this, so no toast or navigation follows.
                SetUserinfoHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }
}
