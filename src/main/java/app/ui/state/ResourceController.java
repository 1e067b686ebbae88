/*
 * Declares seven callbacks with no results: starting, preparing, showing and hiding resources,
 * hiding dialogs, scrolling to the top, and repositioning a top attachable.
 */
package app.ui.state;

public interface ResourceController {
	void startManageResources();
	void scrollToTop();
	void prepareResources();
	void showResources();
	void hideDialogs();
	void hideResources();
	void repositionTopAttachable(boolean state);

}
