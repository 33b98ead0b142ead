/*
 * A plain View that only passes its attributes to the superclass and adds no behavior.
 */
package cn.vellaza.com.scenemycloud.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NavigationTabStrip extends View {
    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
