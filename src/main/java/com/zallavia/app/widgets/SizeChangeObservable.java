package com.zallavia.app.widgets;

public interface SizeChangeObservable {

    /**
     * Sets the listener notified of size changes.
     */
    public void setOnSizeChangeListener(Listener listener);

    /**
     * Interface to listen for a {@link SizeChangeObservable}.
     */
    public static interface Listener {
        /**
         * Arguments follow View.onSizeChanged: the new size first, then the old one.
         */
        public void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
