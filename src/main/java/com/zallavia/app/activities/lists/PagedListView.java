package com.zallavia.app.activities.lists;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.api.request.FancyApi;

import com.zallavia.app.activities.pages.StoreTabPage;

/**
 * A tab page listing users a page at a time: the listener says what to load for each page,
 * through the loader it is handed, and the next page loads when the list's end shows.
 */
public class PagedListView extends ListView implements StoreTabPage {
    public interface OnPrepareDataListener {
        void onPrepareData(ListDataLoader overrideLoader, long nextToken);
    }

    /** Loads one page of a store's users into the list. */
    public class ListDataLoader {
        public void loadStoreContributors(int storeId, int cursor) {
            load(new FancyApi.SellerContributors(getContext(), storeId, cursor));
        }

        public void loadStoreFollowers(int storeId, int cursor) {
            load(new FancyApi.SellerFollowers(getContext(), storeId, (long) cursor));
        }
    }

    private final ArrayAdapter<String> adapter;
    private OnPrepareDataListener listener;
    private String tabKey;
    private boolean loading;
    private boolean started;
    private Long nextCursor;

    public PagedListView(Context context) {
        super(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (started && !loading && nextCursor != null && first + visible >= total) {
                    prepare(nextCursor);
                }
            }
        });
    }

    public void setOnPrepareDataListener(OnPrepareDataListener listener) {
        this.listener = listener;
    }

    /** Rows answer a long press (their context menu) when enabled. */
    public void setPopupMenuEnabled(boolean enabled) {
        setLongClickable(enabled);
    }

    @Override
    public String getTabKey() {
        return tabKey;
    }

    @Override
    public void setTabKey(String key) {
        tabKey = key;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void activate() {
        if (!started) {
            started = true;
            prepare(0);
        }
    }

    @Override
    public void onShown() {
        activate();
    }

    private void prepare(long token) {
        if (listener != null) {
            loading = true;
            listener.onPrepareData(new ListDataLoader(), token);
        }
    }

    private void load(FancyApi.PagedRequest<Long> request) {
        request.start(new FancyApi.PagedListener<Long>() {
            @Override
            public void onResult(FancyApi.ResultList result, FancyApi.PageCursors<Long> cursors) {
                for (FancyApi.ResponseMap user : result) {
                    adapter.add(user.getString("fullname", user.getString("username", "")));
                }
                nextCursor = cursors.nextCursor != null && cursors.nextCursor > 0 ? cursors.nextCursor : null;
                loading = false;
            }

            @Override
            public void onError(String message) {
                loading = false;
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                loading = false;
            }
        });
    }
}
