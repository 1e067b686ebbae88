/*
 * Shows one line per user, the full name or else the username, while keeping the matching response
 * maps in users at the same indexes so a long press can act on that row's user. Each page goes
 * through prepare, which asks the listener to pick a query through a fresh ListDataLoader; the
 * request's result appends rows and stores the next cursor. A generation counter drops answers
 * from requests started before the latest load(), and the loading flag keeps the scroll listener
 * from asking for a page twice.
 */
package com.zallavia.app.activities.lists;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.api.request.FancyApi;
import app.data.UserParser;
import app.feed2.FriendsLoader;

import com.zallavia.app.activities.pages.StoreTabPage;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab page listing users a page at a time: the listener says what to load for each page,
 * through the loader it is handed, and the next page loads when the list's end shows.
 */
public class PagedListView extends ListView implements StoreTabPage {
    /**
     * nextToken is 0 for the first page and otherwise the cursor the previous page returned.
     */
    public interface OnPrepareDataListener {
        void onPrepareData(ListDataLoader overrideLoader, long nextToken);

        /** A friends list needs the network's account linked first. */
        default void onLinkRequired() {
        }
    }

    /** Loads one page of a store's users into the list. */
    public class ListDataLoader {
        /**
         * Each load method builds one request and hands it to the outer load, which tags it with
         * the current generation.
         */
        public void loadStoreContributors(int storeId, int cursor) {
            load(new FancyApi.SellerContributors(getContext(), storeId, cursor));
        }

        public void loadStoreFollowers(int storeId, int cursor) {
            load(new FancyApi.SellerFollowers(getContext(), storeId, (long) cursor));
        }

        public void loadFollowers(int userId, int cursor) {
            loadUsers(new FriendsLoader(getContext(), FriendsLoader.MODE_FOLLOWERS, userId), "", cursor);
        }

        public void loadFollowing(int userId, int cursor) {
            loadUsers(new FriendsLoader(getContext(), FriendsLoader.MODE_FOLLOWING, userId), "", cursor);
        }

        public void loadSocialFriends(String provider) {
            // A failed request now calls the listener's onLinkRequired instead of showing a toast;
            // nothing clears the flag, so later requests of this list behave the same way.
            linkOnError = true;
            loadUsers(new FriendsLoader(getContext(), FriendsLoader.MODE_FB), provider, 0);
        }

        public void loadGoogleFriends(String token) {
            linkOnError = true;
            // The first page of friends for the google-oauth2 provider, with the token added to
            // the request's query string.
            FancyApi.PagedRequest<Long> request = new FriendsLoader(getContext(), FriendsLoader.MODE_FB)
                    .createLoader(getContext(), FriendsLoader.MODE_FB, 0, "google-oauth2", null);
            request.extraQuery = "&token=" + token;
            load(request);
        }

        public void loadEmailFriends(String[] emails) {
            FriendsLoader loader = new FriendsLoader(getContext(), FriendsLoader.MODE_CONTACTS);
            // Set before loadUsers builds the request from this same loader.
            loader.emails = emails;
            loadUsers(loader, "", 0);
        }

        public void loadSearch(String name, long page) {
            loadUsers(new FriendsLoader(getContext(), FriendsLoader.MODE_SEARCH), name, page);
        }

        public void loadSuggestions(long page) {
            loadUsers(new FriendsLoader(getContext(), FriendsLoader.MODE_SUGGESTED), "", page);
        }

        private void loadUsers(FriendsLoader loader, String name, long cursor) {
            // The request uses the loader's own feed type and id, with name as the search text or
            // provider and cursor as the page.
            load(loader.createLoader(getContext(), loader.feedType, loader.feedId, name, cursor));
        }
    }

    private final ArrayAdapter<String> adapter;
    /**
     * Grows with the adapter in onResult and clears with it in load(), so index i here is row i of
     * the list.
     */
    private final List<FancyApi.ResponseMap> users = new ArrayList<FancyApi.ResponseMap>();
    private boolean linkOnError;
    private OnPrepareDataListener listener;
    private String tabKey;
    private boolean loading;
    private boolean started;
    /**
     * Bumped by every load(); a request remembers the value it started with, and its callbacks
     * return early once the value has moved on.
     */
    private int generation;
    /**
     * Null before the first page arrives and after a page reports no positive cursor; null stops
     * the scroll listener from asking for more.
     */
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
                // Fires when the last row shows: first 40, visible 10 and total 50 give 50 >= 50
                // and load the next page, provided loading has begun and no request is in flight.
                if (started && !loading && nextCursor != null && first + visible >= total) {
                    prepare(nextCursor);
                }
            }
        });
    }

    public void setOnPrepareDataListener(OnPrepareDataListener listener) {
        this.listener = listener;
    }

    /** Rows answer a long press when enabled: it follows the row's user, or unfollows one followed. */
    public void setPopupMenuEnabled(boolean enabled) {
        setLongClickable(enabled);
        // A null listener when disabled removes any earlier long-press handler.
        setOnItemLongClickListener(!enabled ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FancyApi.ResponseMap user = users.get(position);
                // Follows a user not followed and unfollows one followed; returning true consumes
                // the press.
                UserParser.toggleFollow(getContext(), user, !UserParser.isFollowing(user), null);
                return true;
            }
        });
    }

    /** Loads the list again from its first page. */
    public void load() {
        adapter.clear();
        users.clear();
        // Requests still in flight from the earlier pages stop counting, so their results cannot
        // land in the cleared list.
        generation++;
        nextCursor = null;
        started = true;
        prepare(0);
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
        // Only the first call starts a page, unless load() already did; later calls keep the rows
        // loaded.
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
        // Without a listener nothing is requested and loading stays false.
        if (listener != null) {
            // Cleared only by a request's callback, so a listener that starts no request leaves
            // the scroll listener from loading further pages.
            loading = true;
            listener.onPrepareData(new ListDataLoader(), token);
        }
    }

    private void load(FancyApi.PagedRequest<Long> request) {
        final int requestGeneration = generation;
        request.start(new FancyApi.PagedListener<Long>() {
            @Override
            public void onResult(FancyApi.ResultList result, FancyApi.PageCursors<Long> cursors) {
                if (requestGeneration != generation) {
                    return;
                }
                for (FancyApi.ResponseMap user : result) {
                    users.add(user);
                    adapter.add(user.getString("fullname", user.getString("username", "")));
                }
                // A missing, zero or negative next cursor ends paging: a nextCursor of 0 becomes
                // null.
                nextCursor = cursors.nextCursor != null && cursors.nextCursor > 0 ? cursors.nextCursor : null;
                loading = false;
            }

            @Override
            public void onError(String message) {
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;
                // After a social or Google friends load, an error becomes a link request for the
                // listener instead of a toast.
                if (linkOnError && listener != null) {
                    listener.onLinkRequired();
                    return;
                }
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                if (requestGeneration != generation) {
                    return;
                }
                // nextCursor is unchanged, so the next scroll to the end asks for the same page
                // again.
                loading = false;
            }
        });
    }
}
