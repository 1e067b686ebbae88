package com.zallavia.app.util;

import android.view.MotionEvent;
import android.view.View;

/** Touch feedback: the touched view is drawn lighter ("lighten") or darker while pressed. */
public class TouchEffectListener implements View.OnTouchListener {
    private final String effect;

    public TouchEffectListener(String effect) {
        this.effect = effect;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && view.getForeground() == null) {
            ViewEffects.applyEffect(view, effect);
        }
        return false;
    }
}
