package cn.vellaza.com.scenemycloud.utils;

import android.view.Gravity;

import cn.vellaza.com.scenemycloud.R;

public class SVProgressHUDAnimateUtil {
    /**
     * Returned when no animation resource matches the gravity.
     */
    private static final int INVALID = -1;
    /**
     * Get animation resource for given gravity
     *
     * @param gravity     can be Gravity.CENTER, Gravity.TOP and Gravity.BOTTOM
     * @param inAnimation true for in animation, false for out animation
     * @return the animation resource id, or -1 for any other gravity
     */
    public static int getAnimationResource(int gravity, boolean inAnimation) {
        // The whole gravity value is compared, so combined flags such as Gravity.TOP |
        // Gravity.CENTER_HORIZONTAL match no case and yield INVALID.
        switch (gravity) {
            case Gravity.CENTER:
                // Center uses fades, while top and bottom use slides from that edge.
                return inAnimation ? R.anim.svfade_in_center : R.anim.svfade_out_center;
            case Gravity.TOP:
                return inAnimation ? R.anim.svslide_in_top : R.anim.svslide_out_top;
            case Gravity.BOTTOM:
                return inAnimation ? R.anim.svslide_in_bottom : R.anim.svslide_out_bottom;
        }
        return INVALID;
    }
}
