/*
 * Lets the user pick a birth date no later than today, starting at 1995-01-01, and returns it to
 * the caller formatted, along with its star sign.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import cn.vellaza.com.scenemycloud.R;

import java.util.Locale;

/**
 * 选择生日, 回传生日和星座
 */
public class BirthDayActivity extends Activity implements View.OnClickListener {
    private static final int BIRTHDAY = 1000;
    /**
     * CONSTELLATIONS[i] is the sign in effect at the start of month i+1, and STARTS[i] is the day
     * the next sign begins in that month, so both arrays must stay in this order.
     */
    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
    // 每月中下一个星座开始的日子
    private static final int[] STARTS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private DatePicker date_picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birth_day);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_submit_btn).setOnClickListener(this);
        date_picker = (DatePicker) findViewById(R.id.date_picker);
        date_picker.setMaxDate(System.currentTimeMillis());
        date_picker.updateDate(1995, 0, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit_btn:
                // DatePicker months are 0-based, so 1 is added before formatting and indexing.
                int month = date_picker.getMonth() + 1;
                int day = date_picker.getDayOfMonth();
                // Locale.US keeps ASCII digits; for example, year 1995, month 1 and day 1 give
                // 1995-01-01.
                String date = String.format(Locale.US, "%d-%02d-%02d", date_picker.getYear(), month, day);
                // March 25 is not before STARTS[2], which is 21, so it gives CONSTELLATIONS[3],
                // while March 10 gives CONSTELLATIONS[2]. December 25 wraps to CONSTELLATIONS[12 %
                // 12], which is index 0.
                String constellation = day < STARTS[month - 1] ? CONSTELLATIONS[month - 1] : CONSTELLATIONS[month % 12];
                setResult(BIRTHDAY, new Intent().putExtra("birthday", date)
                        .putExtra("constellation", constellation).putExtra("day", date));
                finish();
                break;
        }
    }
}
