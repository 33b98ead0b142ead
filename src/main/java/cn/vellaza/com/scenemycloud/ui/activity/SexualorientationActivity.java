/*
 * Lets the user pick one of three text options and hands the choice back to the calling screen.
 * onCreate reads the "sex" extra, and initView wires the three views to this listener and may
 * relabel the middle one. onClick returns the tapped view's current label and its index "0", "1"
 * or "2" under result code 1001, then closes the screen.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;

public class SexualorientationActivity extends Activity implements View.OnClickListener{
    private TextView tv_like_isomerism,tv_like_lesbian,tv_like_evidence;
    /**
     * Result code passed to setResult for every choice, so the caller checks for 1001 rather than
     * RESULT_OK.
     */
    private static final  int SEX_RESULT=1001;
    String sex="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sexualorientation);
        sex = getIntent().getStringExtra("sex");
        initView();

    }


    private void initView() {
        tv_like_isomerism = (TextView) findViewById(R.id.tv_like_isomerism);
        tv_like_lesbian = (TextView) findViewById(R.id.tv_like_lesbian);
        tv_like_evidence = (TextView) findViewById(R.id.tv_like_evidence);
        tv_like_isomerism.setOnClickListener(this);
        tv_like_lesbian.setOnClickListener(this);
        tv_like_evidence.setOnClickListener(this);
        // Only the exact string "man" changes the middle label, and the returned
        // "sexualorientation" text is read from the label at click time, so the relabelled text is
        // what the caller receives.
        if (sex.equals("man")) {
        tv_like_lesbian.setText("我是玻璃");
        }

    }

    @Override
    public void onClick(View view) {
        Intent intent=new Intent();
        // Each branch pairs the label text with a fixed index string, so the index stays stable
        // even when the label was changed; for example, tapping the middle view always returns
        // "1".
        switch (view.getId()) {
            case R.id.tv_like_isomerism:
                    intent.putExtra("sexualorientation",tv_like_isomerism.getText().toString());
                    intent.putExtra("int","0");
                    setResult(SEX_RESULT,intent);
                    finish();
                break;
            case R.id.tv_like_lesbian:
                    intent.putExtra("sexualorientation",tv_like_lesbian.getText().toString());
                    intent.putExtra("int","1");
                    setResult(SEX_RESULT,intent);
                    finish();
                break;
            case R.id.tv_like_evidence:
                intent.putExtra("sexualorientation",tv_like_evidence.getText().toString());
                intent.putExtra("int","2");
                setResult(SEX_RESULT,intent);
                finish();
                break;
            default:
                break;
        }
    }
}
