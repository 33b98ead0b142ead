/*
 * StubServer is started and seeded before MainActivity is built. The test then waits for the list
 * to fill, lays out the window by hand and renders it with native graphics.
 */
package cn.vellaza.com.scenemycloud;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import cn.vellaza.com.scenemycloud.ui.activity.MainActivity;
import stubserver.StubServer;

/** Starts the app: the backend stand-in with its seed, then the launcher screen; prints the home list and saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        StubServer.seed();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = null;
        // Polls for up to 15 seconds, idling the main looper every 50 ms so that posted callbacks
        // run, and stops as soon as the adapter holds at least one item.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.listview);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) break;
        }
        View root = activity.getWindow().getDecorView();
        // ListView only makes its child rows during layout, so this exact 1080x1920 pass must come
        // before the children are read, and it matches the bitmap size below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Only rows that fit on screen are children, so this prints the visible names rather than
        // every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.tv_user_name)).getText());
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StubServer.stop();
    }
}
