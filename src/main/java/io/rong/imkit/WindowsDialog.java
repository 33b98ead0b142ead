/*
 * Shows a full-screen overlay window holding an image that fades from full opacity to 10% over
 * four seconds and then removes itself. All state is static, so at most one overlay exists at a
 * time. The isShown flag turns repeated show calls into no-ops until hideFloatBox removes the
 * view. hideFloatBox runs when the fade ends and may also be called directly.
 */
package io.rong.imkit;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.util.Timer;

public class WindowsDialog {
    /**
     * 显示dialog的View
     */
    private static View mView;

    /**
     * WindowManager对象，用来控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager wm;
    /**
     * 是否已经展示
     */
    private static Boolean isShown = false;

    /**
     * Image view inside the inflated overlay layout that displays the present resource.
     */
    private static ImageView im_present;
    private static Timer timer;
    private static Context mContext;
    /**
     * 悬浮框
     */
    public static void showFloatBox(Context ctx, final int resId) {
        // While an overlay is visible, another call does nothing, and its resId is dropped.
        if (!isShown) {
            mContext = ctx;
            isShown = true;
            wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            // On KitKat and later the overlay uses the toast window type; older releases use the
            // system-alert type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // These flags keep the overlay from taking focus or the input method and let touches
            // outside it reach the windows behind.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  //如果设了此属性，系统会根据窗口是否可以获取焦点来自动设置FLAG_ALT_FOCUSABLE_IM的开启或关闭；如果此次设置了，则总是不开启。
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

            params.format = PixelFormat.TRANSLUCENT;
            //设置悬浮窗口长宽数据
            params.width = WindowManager.LayoutParams.FILL_PARENT;
            params.height = WindowManager.LayoutParams.FILL_PARENT;

            params.gravity = Gravity.CENTER;
            params.x = ctx.getResources().getDisplayMetrics().widthPixels;
            params.y = 0;
            // The layout is inflated with no parent because the window manager adds it directly as
            // a window root.
            mView = LayoutInflater.from(ctx).inflate(R.layout.dialog,
                    null);
            wm.addView(mView, params);
            im_present = (ImageView) mView.findViewById(R.id.im_present);
            // Alpha falls from 1 to 0.1 over 4000 ms, so the image stays faintly visible until the
            // view is removed.
            AlphaAnimation anima = new AlphaAnimation(1, 0.1f);
            anima.setDuration(4 * 1000);
            im_present.startAnimation(anima);
            anima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The chosen resource is set on the image when the fade begins.
                    im_present.setImageResource(resId);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the fade ends the overlay is removed, so each show lasts about four
                    // seconds.
                    hideFloatBox();

                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * 隐藏dialog
     */
    public static void hideFloatBox() {
        // Checking both the flag and the view makes calls before any show, or repeated calls, do
        // nothing.
        if (isShown && null != mView) {
            wm.removeView(mView);
            isShown = false;
            // Clearing the view and the flag lets the next showFloatBox build a fresh overlay.
            mView = null;
        }
    }
}
