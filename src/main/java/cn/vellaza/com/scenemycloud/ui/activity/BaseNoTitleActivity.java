/*
 * Removes the title bar for subclasses. requestWindowFeature must run before any content is set,
 * so it comes before super.onCreate and before any subclass's setContentView.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

// A screen without the window title bar.
public class BaseNoTitleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
