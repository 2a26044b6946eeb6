/*
 * Gives a button pressed feedback by tinting its background drawable while the finger is down. The
 * tint is cleared on release or cancel. Calling this replaces any touch listener already set on
 * the button.
 */
package cn.cyrenia.mcd.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 按钮按下时变暗，松开后恢复
 */
public class ButtonColorFilter {

    /**
     * An ARGB value: alpha 0x33 (about 20%) over black. With SRC_ATOP it darkens only the pixels
     * the drawable already draws.
     */
    private static final int PRESSED_SHADE = 0x33000000;

    public static void setButtonFocusChanged(Button button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable bg = v.getBackground();
                if (bg != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        bg.setColorFilter(PRESSED_SHADE, PorterDuff.Mode.SRC_ATOP);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        bg.clearColorFilter();
                    }
                }
                // Returning false lets the view's own touch handling run, so clicks and the normal
                // pressed states still happen.
                return false;//不拦截，点击照常
            }
        });
    }
}
