/*
 * Turns the search dialog's state into a list of Row objects and serves them as a BaseAdapter.
 * showHistory, showSuggestion and showLoading each clear rows, rebuild them from their inputs and
 * notify the list. showingHistory records whether the history view is current, so the history,
 * recently viewed and trend setters rebuild only then. getView binds one layout for every row kind
 * and routes taps, plus the side action on history rows and on the recent-searches header, to the
 * listener by row type.
 */
package com.zallavia.app.widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallavia.app.R;

import java.util.ArrayList;
import java.util.List;

import app.api.request.FancyApi.ResponseMap;
import app.data.Store;

/**
 * The search dialog's list. With nothing typed it shows the recent searches (each with a delete
 * action, under a header that clears them all), the recently viewed things and the trends; with a
 * word typed it shows the keyword, user and seller suggestions for it; a loading row while waiting.
 */
public class SearchListAdapter extends BaseAdapter {

    public interface OnSearchAdapterListener {
        void onSearch(String searchKey);

        void onDeleteHistory(String searchKey);

        void onClearHistory();

        void onUserClick(ResponseMap user);

        void onSellerClick(ResponseMap seller);

        void onTrendClick(ResponseMap trend);
    }

    /**
     * Row kinds read in getView; a HEADER directly followed by a HISTORY row is the one that gets
     * the clear-all action.
     */
    static final int LOADING = 0, HEADER = 1, HISTORY = 2, THING = 3, TREND = 4, KEYWORD = 5, USER = 6, SELLER = 7;

    /** One row: its kind, its label and what a tap hands on. */
    static final class Row {
        final int type;
        final String text;
        /**
         * The keyword String for HISTORY and KEYWORD rows, the ResponseMap for THING, TREND, USER
         * and SELLER rows, and null for LOADING and HEADER rows.
         */
        final Object item;

        Row(int type, String text, Object item) {
            this.type = type;
            this.text = text;
            this.item = item;
        }
    }

    public final Activity activity;
    public final LayoutInflater inflater;
    public OnSearchAdapterListener listener;
    /**
     * Newest first: addHistory moves a keyword to index 0.
     */
    public final ArrayList<String> history = new ArrayList<String>();
    public List<ResponseMap> recentlyViewed;
    public List<ResponseMap> trendings;
    final ArrayList<Row> rows = new ArrayList<Row>();
    /**
     * Set true only by showHistory; showLoading and showSuggestion set it false, so later history
     * or trend updates do not replace a suggestion or loading list.
     */
    boolean showingHistory;

    public SearchListAdapter(Activity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    public OnSearchAdapterListener getListener() {
        return listener;
    }

    public void setListener(OnSearchAdapterListener listener) {
        this.listener = listener;
    }

    public int getHistorySize() {
        return history.size();
    }

    public void setHistory(List<String> list) {
        history.clear();
        // A null list just leaves the history empty.
        if (list != null) history.addAll(list);
        if (showingHistory) showHistory();
    }

    public void addHistory(String keyword) {
        // Removing before inserting moves a repeat to the front instead of listing it twice:
        // ["a","b"] plus "b" gives ["b","a"].
        history.remove(keyword);
        history.add(0, keyword);
        if (showingHistory) showHistory();
    }

    public void deleteHistory(String keyword) {
        history.remove(keyword);
        if (showingHistory) showHistory();
    }

    public void clearHistory() {
        // Goes through setHistory, so the list is rebuilt only while history is showing.
        setHistory(null);
    }

    public void setRecentlyViewedThings(List<ResponseMap> things) {
        recentlyViewed = things;
        if (showingHistory) showHistory();
    }

    public void setTrendings(List<ResponseMap> trends) {
        trendings = trends;
        if (showingHistory) showHistory();
    }

    public void showLoading() {
        showingHistory = false;
        rows.clear();
        // One LOADING row replaces whatever was listed.
        rows.add(new Row(LOADING, activity.getString(R.string.main_search_loading), null));
        notifyDataSetChanged();
    }

    public void showHistory() {
        showingHistory = true;
        rows.clear();
        // Sections come in this order: recent searches, recently viewed, trending; each header is
        // added only when its list is non-empty, so with all three empty the list has no rows.
        if (!history.isEmpty()) {
            rows.add(new Row(HEADER, activity.getString(R.string.search_recent), null));
            for (String keyword : history) rows.add(new Row(HISTORY, keyword, keyword));
        }
        if (recentlyViewed != null && !recentlyViewed.isEmpty()) {
            rows.add(new Row(HEADER, activity.getString(R.string.search_recently_viewed), null));
            for (ResponseMap thing : recentlyViewed) rows.add(new Row(THING, thing.getString("name"), thing));
        }
        if (trendings != null && !trendings.isEmpty()) {
            rows.add(new Row(HEADER, activity.getString(R.string.search_trending), null));
            for (ResponseMap trend : trendings) rows.add(new Row(TREND, trendLabel(trend), trend));
        }
        notifyDataSetChanged();
    }

    public void clearSuggestion() {
        // With every argument null, no rows are added, not even the typed-word fallback.
        showSuggestion(null, null, null, null);
    }

    public void showSuggestion(String keyword, List<String> keywords, List<ResponseMap> users, List<ResponseMap> sellers) {
        showingHistory = false;
        rows.clear();
        if (keywords != null) for (String k : keywords) rows.add(new Row(KEYWORD, k, k));
        if (users != null) for (ResponseMap user : users) rows.add(new Row(USER, user.getString("fullname"), user));
        if (sellers != null) for (ResponseMap seller : sellers) rows.add(new Row(SELLER, seller.getString("brand_name"), seller));
        // When nothing came back, the typed word itself is the single KEYWORD row: "lamp" with
        // empty lists gives one row "lamp" that searches for it.
        if (rows.isEmpty() && keyword != null) rows.add(new Row(KEYWORD, keyword, keyword));
        notifyDataSetChanged();
    }

    /**
     * The label depends on the type of "object": a String is used as is, a Store gives its brand
     * name, and a map gives "title" if present, else "name"; anything else gives an empty label.
     */
    static String trendLabel(ResponseMap trend) {
        Object object = trend.get("object");
        if (object instanceof String) return (String) object;
        if (object instanceof Store) return ((Store) object).getBrand_name();
        if (object instanceof ResponseMap) {
            ResponseMap map = (ResponseMap) object;
            return map.containsKey("title") ? map.getString("title") : map.getString("name");
        }
        return "";
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position).item;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a row across rebuilds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Row row = rows.get(position);
        // Every row kind uses the same layout, so any recycled view can be rebound; each field and
        // listener is reset below.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.search_list_item, parent, false);
        ((TextView) view.findViewById(R.id.search_keyword_text)).setText(row.text);
        TextView action = (TextView) view.findViewById(R.id.search_keyword_cancel);
        // True only for a header immediately followed by a history row, which is the
        // recent-searches header because history rows come only after it.
        boolean clears = row.type == HEADER && position + 1 < rows.size() && rows.get(position + 1).type == HISTORY;
        // Visibility is set on every bind because a recycled view may carry the previous row's
        // action.
        action.setVisibility(row.type == HISTORY || clears ? View.VISIBLE : View.GONE);
        action.setText(clears ? R.string.search_clear_all : R.string.search_delete);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a listener is set.
                if (listener == null) return;
                // A history row deletes its own keyword; the only other row with a visible action
                // is the header, which clears all history.
                if (row.type == HISTORY) listener.onDeleteHistory((String) row.item);
                else listener.onClearHistory();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                // LOADING and HEADER rows fall to the default and do nothing on tap.
                switch (row.type) {
                    case HISTORY:
                    case KEYWORD:
                        listener.onSearch((String) row.item);
                        break;
                    case USER:
                        listener.onUserClick((ResponseMap) row.item);
                        break;
                    case SELLER:
                        listener.onSellerClick((ResponseMap) row.item);
                        break;
                    case TREND:
                        listener.onTrendClick((ResponseMap) row.item);
                        break;
                    case THING: {
                        // A recently viewed thing is wrapped as a trend of type "thing" whose
                        // object is the thing's map, so it reaches onTrendClick like a real trend.
                        ResponseMap trend = new ResponseMap();
                        trend.put("type", "thing");
                        trend.put("object", row.item);
                        listener.onTrendClick(trend);
                        break;
                    }
                    default:
                }
            }
        });
        return view;
    }
}
