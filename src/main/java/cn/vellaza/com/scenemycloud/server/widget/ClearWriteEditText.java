/*
 * Keeps a clear icon in the right compound-drawable slot in step with focus and text. Text changes
 * and focus changes both call updateClear, and a tap on that right edge empties the text, which in
 * turn hides the icon.
 */
package cn.vellaza.com.scenemycloud.server.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import cn.vellaza.com.scenemycloud.R;

// An EditText with a clear button at its right end while it holds text and has focus.
public class ClearWriteEditText extends EditText implements TextWatcher {
    private final Drawable clear;

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear = getResources().getDrawable(R.drawable.widget_clear);
        // The icon is sized to 18dp, so a density of 2.0 gives 36 by 36 pixels. Bounds must be set
        // because setCompoundDrawables uses the drawable's own bounds.
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        clear.setBounds(0, 0, size, size);
        addTextChangedListener(this);
        updateClear();
    }

    private void updateClear() {
        Drawable[] d = getCompoundDrawables();
        // The null check covers calls made before the constructor assigns clear. The left, top and
        // bottom drawables from the layout are kept.
        boolean show = clear != null && hasFocus() && length() > 0;
        setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable. getTotalPaddingRight includes the icon width, so only a
        // release over the icon or its padding clears the text, and that event is consumed.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClear();
    }

    public void setShakeAnimation() {
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        // Moves 10 pixels sideways and back five times within 500 ms, one cycle every 100 ms.
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(500);
        startAnimation(shake);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClear();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
