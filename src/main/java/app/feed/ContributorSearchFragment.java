/*
 * Lets the user pick one contributor, either from the accounts they follow or from a name search,
 * and hands the pick back as the hosting activity's result. onCreateView starts a request for the
 * following list and adds a text watcher. For empty text the watcher shows the following list.
 * Otherwise it shows cached results for the trimmed term, or passes the term to a debouncer whose
 * callback starts a name search. Both lists go through one SearchResultAdapter, whose
 * selectedPosition drives row highlighting and whether the done action is visible, and choosing
 * done packs the selected item into the result intent and finishes the activity.
 */
package app.feed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.FullScreenProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.api.request.FancyApi.UserSearch;
import app.ui.base.FancyFragment;
import app.data.UserParser;
import app.ui.util.AppPreferences;
import app.ui.util.ThrottledDispatcher;

public class ContributorSearchFragment extends FancyFragment {
    public View contentView;
    public ResultList followingList;
    /**
     * Search results keyed by the trimmed search term, so "anna" and "anna " share one entry; the
     * text watcher looks terms up here before searching.
     */
    public HashMap<String, ResultList> searchCache;
    /**
     * Receives each term that has no cached results; its callback starts the actual name search.
     */
    public ThrottledDispatcher<String> searchDebouncer;
    public FancyEditText searchEdit;
    public ListView resultList;
    public SearchResultAdapter resultAdapter;
    public FancyTextView resultLabel;
    public FrameLayout root;
    /**
     * The name search most recently started by the debouncer callback.
     */
    public UserSearch pendingRequest;
    /**
     * Progress dialog shown while the following list loads; null when none is showing.
     */
    public FullScreenProgressDialog spinner;

    /**
     * Swaps in a new result list, clearing the selection first because a kept position would point
     * at a different row in the new list. A null list leaves an empty list in the adapter, so
     * getCount reports 0, and the label keeps its previous text.
     */
    public final void showSearchResults(ResultList results) {
        clearSelection();
        if (results != null) {
            this.resultAdapter.results = results;
            this.resultAdapter.notifyDataSetChanged();
            this.resultLabel.setText(R.string.search_results_label);
            return;
        }
        this.resultAdapter.results = null;
        this.resultAdapter.results = new ResultList();
        this.resultAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the followed accounts; the text watcher calls this whenever the search text is empty.
     */
    public void showFollowing() {
        clearSelection();
        this.resultAdapter.results = this.followingList;
        this.resultLabel.setText(R.string.select_from_following_label);
        this.resultAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the selection to none and rebuilds the options menu so onPrepareOptionsMenu hides
     * done; the null check covers calls made while the fragment is detached.
     */
    private void clearSelection() {
        this.resultAdapter.selectedPosition = -1;
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public String getActionBarTitle(Resources resources, Bundle args) {
        return resources.getString(R.string.action_add_contributor);
    }

    /**
     * Dismisses the current progress dialog and forgets it, so a later load can open a new one.
     */
    public void hideSpinner() {
        FullScreenProgressDialog fullScreenProgressDialog = this.spinner;
        fullScreenProgressDialog.dismiss();
        this.spinner = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Visibility of this item is decided in onPrepareOptionsMenu, which shows it only while a
        // row is selected.
        MenuItem done = menu.add(0, R.id.done, 0, R.string.done);
        done.setIcon(R.drawable.ic_check_24dp);
        done.setShowAsAction(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment's menu callbacks are not invoked and the done action never
        // appears.
        setHasOptionsMenu(true);
        // A fresh cache is made each time the view is created, so terms searched before a view
        // rebuild are fetched again.
        this.searchCache = new HashMap<>();
        this.root = new FrameLayout(getActivity());
        this.root.setId(R.id.fancy_fragment_root);
        this.contentView = inflater.inflate(R.layout.select_contributor_view, (ViewGroup) null);
        this.root.addView(this.contentView, -1, -1);
        this.searchEdit = (FancyEditText) this.root.findViewById(R.id.search_contributors);
        // Text changes route to the following list, cached results or the debouncer; a
        // whitespace-only entry such as "  " trims to "" and still goes through the cache and
        // debouncer rather than back to the following list.
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() == 0) {
                    ContributorSearchFragment.this.showFollowing();
                } else {
                    ContributorSearchFragment fragment = ContributorSearchFragment.this;
                    String term = s.toString();
                    if (term == null) {
                        fragment.showFollowing();
                    } else {
                        // Cached results are shown at once; otherwise the search is debounced.
                        String term2 = term.trim();
                        ResultList searchResult = fragment.searchCache.get(term2);
                        if (searchResult != null) {
                            fragment.showSearchResults(searchResult);
                        } else {
                            // On a cache miss the current rows stay visible until the search
                            // answers; only a redraw is requested here.
                            fragment.resultAdapter.notifyDataSetChanged();
                            fragment.searchDebouncer.dispatch(term2);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.resultLabel = (FancyTextView) this.root.findViewById(R.id.label_search_result);
        this.resultList = (ListView) this.root.findViewById(R.id.search_result);
        this.resultAdapter = new SearchResultAdapter();
        this.resultList.setAdapter(this.resultAdapter);
        // Loads the accounts the current user follows; the query carries the stored user id, and
        // LoadCallback receives the outcome.
        UserSearch request = new UserSearch(getContext());
        int myId = AppPreferences.getInstance(getContext()).getUserId();
        request.url = "https://api.catalog.example/v1/users/following";
        request.jsonKey = "following";
        request.query = "&user_id=" + myId + "&filter_messages_permission=false&thumbnail=160";
        // Guarded so a dialog that is already showing is not replaced and lost.
        if (this.spinner == null) {
            this.spinner = FullScreenProgressDialog.show(getActivity());
        }
        request.start(new LoadCallback(this));
        // The callback runs for each dispatched term; the isAdded check skips it once the fragment
        // is detached, when getActivity would return null.
        this.searchDebouncer = new ThrottledDispatcher<>(300L, new ThrottledDispatcher.ValueCallback() {
            @Override
            public void accept(Object value) {
                String term = (String) value;
                if (ContributorSearchFragment.this.isAdded()) {
                    ContributorSearchFragment fragment = ContributorSearchFragment.this;
                    UserSearch searchRequest = new UserSearch(fragment.getActivity());
                    // Recorded before start so the fragment holds the newest search;
                    // ToggleRequestCallback gets both the request and its term.
                    fragment.pendingRequest = searchRequest;
                    searchRequest.searchByName(term, 0L);
                    searchRequest.start(new ToggleRequestCallback(fragment, searchRequest, term));
                }
            }
        });
        return this.root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            // Reached only with a selection, since onPrepareOptionsMenu hides done while
            // selectedPosition is -1; the index refers to whichever list is shown now.
            ResponseMap item2 = this.resultAdapter.results.get(this.resultAdapter.selectedPosition);
            Intent intent = new Intent();
            // contributor_id is the extra that ListEditFragment.onActivityResult reads, and the
            // whole item also travels as bytes under contributor.
            intent.putExtra("contributor_id", UserParser.getUserId(item2));
            intent.putExtra("contributor", item2.toBytes());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Done is offered only while a row is selected; clearSelection and row clicks rebuild the
        // menu so this runs again.
        menu.findItem(R.id.done).setVisible(this.resultAdapter.selectedPosition != -1);
    }

    /**
     * Backs the list for both following and search results; a null results list counts as empty,
     * and selectedPosition is -1 when nothing is chosen.
     */
    public class SearchResultAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public ArrayList<ResponseMap> results;
        public int selectedPosition = -1;

        public SearchResultAdapter() {
        }

        @Override
        public int getCount() {
            ArrayList<ResponseMap> arrayList = this.results;
            if (arrayList != null) {
                return arrayList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            ArrayList<ResponseMap> arrayList = this.results;
            if (arrayList != null) {
                return arrayList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; every row reports 0.
            return 0L;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SearchViewHolder viewHolder;
            // The inflater is fetched on first use because the adapter is built without a context.
            if (this.inflater == null) {
                this.inflater = ContributorSearchFragment.this.getActivity().getLayoutInflater();
            }
            View v = convertView;
            // New rows get a view holder stored in their tag; recycled rows reuse theirs and skip
            // the lookups.
            if (v == null) {
                v = this.inflater.inflate(R.layout.list_item_explore_interest, (ViewGroup) null);
                viewHolder = new SearchViewHolder();
                viewHolder.icon = (FancyImageView) v.findViewById(R.id.list_item_icon);
                viewHolder.title = (FancyTextView) v.findViewById(16908308);
                viewHolder.subtitle = (FancyTextView) v.findViewById(16908309);
                viewHolder.check = (ImageView) v.findViewById(16908294);
                v.setTag(viewHolder);
            } else {
                viewHolder = (SearchViewHolder) v.getTag();
            }
            final ResponseMap data = this.results != null ? this.results.get(position) : null;
            viewHolder.icon.setImageUrl(UserParser.getOriginalOrImageUrl(data));
            viewHolder.title.setText(UserParser.getFullname(data));
            viewHolder.subtitle.setText(UserParser.getUsername(data));
            // Highlight and plain styling are both set explicitly because a recycled row may still
            // carry the look of the row it showed before.
            if (position == this.selectedPosition) {
                viewHolder.icon.setColorFilter(Color.parseColor("#5b799a"), PorterDuff.Mode.SCREEN);
            } else {
                viewHolder.icon.clearColorFilter();
            }
            viewHolder.title.setTextColor(position == this.selectedPosition ? Color.parseColor("#418fdf") : Color.parseColor("#2f333b"));
            viewHolder.subtitle.setTextColor(position == this.selectedPosition ? Color.parseColor("#418fdf") : Color.parseColor("#2f333b"));
            viewHolder.check.setVisibility(position == this.selectedPosition ? 0 : 4);
            v.requestLayout();
            // A tap selects this row: tapping the fourth row sets selectedPosition to 3, rebuilds
            // the menu so done appears, and redraws so the previous highlight is cleared.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    SearchResultAdapter.this.selectedPosition = position;
                    SearchResultAdapter.this.getOuterFragment().getActivity().supportInvalidateOptionsMenu();
                    SearchResultAdapter.this.notifyDataSetChanged();
                }
            });
            return v;
        }

        final ContributorSearchFragment getOuterFragment() {
            return ContributorSearchFragment.this;
        }

        public class SearchViewHolder {
            public FancyImageView icon;
            public ImageView check;
            public FancyTextView subtitle;
            public FancyTextView title;
        }
    }
}
