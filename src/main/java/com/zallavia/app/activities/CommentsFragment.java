package com.zallavia.app.activities;

import android.os.Bundle;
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

/**
 * A thing's comments, one row each: the commenter's name over the comment text.
 */
public class CommentsFragment extends Fragment {
    public ResponseMap thing;
    public ResultList comments = new ResultList();
    public final CommentListAdapter adapter = new CommentListAdapter();

    public void setData(ResponseMap thing, ResultList comments) {
        this.thing = thing;
        this.comments = comments;
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        return list;
    }

    public class CommentListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            ResponseMap comment = (ResponseMap) comments.get(position);
            ResponseMap user = comment.getMap("user");
            ((TextView) row.findViewById(android.R.id.text1)).setText(user != null ? UserParser.getUsername(user) : "");
            ((TextView) row.findViewById(android.R.id.text2)).setText((String) comment.get("comment"));
            return row;
        }
    }
}
