/*
 * Runnable that puts the comment at the given adapter position at the top of the chat list;
 * reloadMessages posts it to show the message named in the fragment's arguments.
 */
package app.livechat;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ScrollToPositionRunnable2 implements Runnable {
    public final int position;
    public final LiveChatFragment2 fragment;

    public ScrollToPositionRunnable2(LiveChatFragment2 fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        LinearLayoutManager llm = (LinearLayoutManager) (fragment.chatList.getLayoutManager());

        // scroll to the focused comment
        int offset = 0;
        // An offset of 0 aligns the item's top edge with the top of the list.
        llm.scrollToPositionWithOffset(position, offset);
    }
}
