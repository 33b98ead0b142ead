/*
 * Builds a rounded, colored text label prefixed with a symbol for info, success or error and shows
 * it as a centered custom-view Toast. The three public methods differ only in symbol and
 * background color, and all go through show. show starts one animation on the view right away and
 * schedules another on the same view after 1700 ms.
 */
package cn.vellaza.com.scenemycloud.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.utils.SVProgressHUDAnimateUtil;

// A short status overlay (about 2 s) in the middle of the screen, faded in and out. It is shown
// as a toast so that it stays up when the calling screen finishes right away.
public class SVProgressHUD {
    public enum SVProgressHUDMaskType {
        None
    }

    public static void showInfoWithStatus(Context context, String status, SVProgressHUDMaskType maskType) {
        show(context, "ⓘ " + status, 0xcc333333);
    }

    public static void showSuccessWithStatus(Context context, String status) {
        show(context, "✓ " + status, 0xcc2e7d32);
    }

    public static void showErrorWithStatus(Context context, String status) {
        show(context, "✕ " + status, 0xccc62828);
    }

    private static void show(Context context, String text, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        final TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(15);
        // Padding and corner radius are given in dp and scaled by density, for example 16 × 2.0 =
        // 32 px on a density-2 screen.
        int pad = (int) (16 * density);
        view.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(8 * density);
        view.setBackground(background);
        view.startAnimation(AnimationUtils.loadAnimation(context, SVProgressHUDAnimateUtil.getAnimationResource(Gravity.CENTER, true)));
        final Animation out = AnimationUtils.loadAnimation(context, SVProgressHUDAnimateUtil.getAnimationResource(Gravity.CENTER, false));
        // Fill-after keeps the view in the closing animation's end state until the toast is
        // removed.
        out.setFillAfter(true);
        // Starting at 1700 ms leaves the closing animation time to run before the short toast,
        // about 2000 ms, goes away.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(out);
            }
        }, 1700);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
