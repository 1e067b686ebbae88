/*
 * Holds a thing and its comment list, shows the list through an inner adapter, and wires a comment
 * box to the thing held when the view is created. The adapter reads the comments field on every
 * call, so setData only has to swap the list and notify for the rows to redraw. The comment box
 * reports a posted comment through a feed adapter whose only job here is to trigger that redraw.
 */
package com.zallavia.app.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.UserParser;
import app.feed2.CommentBox;
import app.feed2.FeedAdapter;
import app.feed2.ItemListCache;

import com.zallavia.app.R;

/**
 * A thing's comments, one row each: the commenter's name over the comment, its markup rendered;
 * below them a comment box that posts a new one.
 */
public class CommentsFragment extends Fragment {
    public ResponseMap thing;
    /**
     * Starts as an empty list so the adapter can count rows before setData runs.
     */
    public ResultList comments = new ResultList();
    public final CommentListAdapter adapter = new CommentListAdapter();

    public void setData(ResponseMap thing, ResultList comments) {
        this.thing = thing;
        this.comments = comments;
        // cached as the thing's comment list, which a posted comment's answer joins
        ItemListCache.instance.putList(ItemListCache.instance.commentLists, thing.getLong("thing_id"), comments);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comments_fragment, container, false);
        ((ListView) view.findViewById(android.R.id.list)).setAdapter(adapter);
        CommentBox box = new CommentBox() {};
        box.setActivity(getActivity());
        box.setThing(thing);
        // This feed adapter is only the box's insert hook: the posted comment is not added to it,
        // the list adapter just redraws from the cached comments list.
        box.setAdapter(new FeedAdapter(getActivity(), thing) {
            @Override
            public void insertItem(int index, ResponseMap item, boolean animated) {
                adapter.notifyDataSetChanged();
            }
        });
        box.setCommentFields((TextView) view.findViewById(R.id.thing_commentbar_edittext), (TextView) view.findViewById(R.id.thing_commentbar_button));
        return view;
    }

    public class CommentListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count follows whichever list setData last set.
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not follow a comment when the list
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows reuse convertView when given; the built-in two-line layout puts the name in
            // text1 and the comment in text2.
            View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            ResponseMap comment = comments.get(position);
            // A comment without a user map shows an empty name; the comment value goes through
            // String.valueOf before its HTML is parsed.
            ResponseMap user = comment.getMap("user");
            ((TextView) row.findViewById(android.R.id.text1)).setText(user != null ? UserParser.getUsername(user) : "");
            ((TextView) row.findViewById(android.R.id.text2)).setText(Html.fromHtml(String.valueOf(comment.get("comment"))));
            return row;
        }
    }
}
