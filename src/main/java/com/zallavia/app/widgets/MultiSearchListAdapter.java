package com.zallavia.app.widgets;

import android.app.Activity;
import android.view.LayoutInflater;

import java.util.List;

import app.api.request.FancyApi.ResponseMap;

/** The search list of the full-screen search dialog: suggestions come without the typed word. */
public class MultiSearchListAdapter extends SearchListAdapter {

    public MultiSearchListAdapter(Activity activity, LayoutInflater inflater) {
        super(activity, inflater);
    }

    public void setOnSearchAdapterListener(OnSearchAdapterListener listener) {
        setListener(listener);
    }

    public void showSuggestion(List<String> keywords, List<ResponseMap> users, List<ResponseMap> sellers) {
        showSuggestion(null, keywords, users, sellers);
    }
}
