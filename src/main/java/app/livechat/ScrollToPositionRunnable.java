/*
 * A delayed task that scrolls the fragment's chat list so the given adapter position sits at the
 * top edge.
 */
package app.livechat;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ScrollToPositionRunnable implements Runnable {
    public final LiveChatFragment fragment;
    public final int position;

    public ScrollToPositionRunnable(LiveChatFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        // The cast relies on the fragment having installed a LinearLayoutManager, which both
        // onCreateView and LiveChatBindCallback do.
        LinearLayoutManager layoutManager = (LinearLayoutManager) fragment.chatList.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(position, 0);
    }
}
