/*
 * Holds one full-size list whose rows show each thing's name, with the thing maps kept in things
 * at matching indexes so a tap can build that thing's intent. The first activate or onShown
 * requests one feed page filtered to the store's seller id and appends its things; started keeps
 * every later call from requesting again, and the shown code asks for no further pages.
 */
package com.zallavia.app.activities.pages;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.api.request.FancyApi;
import app.parser.ActivityParser;

import com.zallavia.app.common.User;
import com.zallavia.app.network.ThingProvider.FeedType;

/**
 * The store tab of the things in a store: one row a thing, loaded when the tab is first shown; a
 * tap on a row opens its thing.
 */
public class StoreFancydFragment extends FrameLayout implements StoreTabPage {
    private final User store;
    private final ArrayAdapter<String> adapter;
    /**
     * Grows together with the adapter in onResult, so position n in the list is things.get(n).
     */
    private final FancyApi.ResultList things = new FancyApi.ResultList();
    private String tabKey;
    private FeedType feedType = FeedType.STORE_COLLECTION;
    private boolean started;

    public StoreFancydFragment(Context context, User store) {
        super(context);
        this.store = store;
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped row's thing through ActivityParser's thing intent, passing -1
                // and null for its other two arguments.
                getContext().startActivity(ActivityParser.newThingIntent(getContext(), things.get(position), -1, null));
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The kind of feed the tab stands for (the store's collection). */
    public void setFeedType(FeedType feedType) {
        this.feedType = feedType;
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
    public void onShown() {
        activate();
    }

    @Override
    public void activate() {
        if (started) {
            return;
        }
        // Set before the request starts, so a call while the first page loads returns at once; a
        // failed load is not tried again by later calls.
        started = true;
        FancyApi.ThingFeed feed = new FancyApi.ThingFeed(getContext());
        // Limits the feed to this store by appending its seller id to the query, e.g. store id 42
        // gives "&seller_id=42".
        feed.configure("&seller_id=" + store.getId(), 20, null);
        feed.start(new FancyApi.PagedListener<Long>() {
            @Override
            public void onResult(FancyApi.ResultList things, FancyApi.PageCursors<Long> cursors) {
                for (FancyApi.ResponseMap thing : things) {
                    // The outer field is named in full because the callback's parameter has the
                    // same name.
                    StoreFancydFragment.this.things.add(thing);
                    adapter.add(thing.getString("name", ""));
                }
            }

            @Override
            public void onError(String message) {
                // On error the list stays empty, started stays true, and the message shows as a
                // long toast.
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
