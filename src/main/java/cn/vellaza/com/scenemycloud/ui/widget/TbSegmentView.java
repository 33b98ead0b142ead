/*
 * A plain View that only passes its attributes to the superclass and adds nothing more.
 */
package cn.vellaza.com.scenemycloud.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TbSegmentView extends View {
    public TbSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
