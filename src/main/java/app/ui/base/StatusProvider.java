package app.ui.base;

/**
 * A view told by its scrolling parent whether any part of it is on screen.
 */
public interface StatusProvider {
    void onViewVisible();

    void onViewInvisible();
}
