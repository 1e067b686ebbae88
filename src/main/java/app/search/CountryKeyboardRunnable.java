/*
 * Posted to the city field after a country pick, it opens the soft keyboard on that field using
 * the listener's input manager.
 */
package app.search;

public class CountryKeyboardRunnable implements Runnable {
    public final CountrySelectListener listener;

    public CountryKeyboardRunnable(CountrySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.inputMethodManager.showSoftInput(listener.outer.cityField, 0);

    }
}
