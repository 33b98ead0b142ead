package cn.vellaza.com.scenemycloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.vellaza.com.scenemycloud.ui.activity.LoadingActivity;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    @Test
    public void showsTheCalledName() {
        Intent intent = new Intent().putExtra("name", "小鹿");
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        assertEquals("小鹿", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
    }
}
