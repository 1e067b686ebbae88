/*
 * Each edit of the input field cancels the previous search and clears the list. Unless the trimmed
 * text is empty, it then starts a new vanity number search for that text, with this fragment as
 * both the text watcher and the search's listener. Each result replaces the list with the
 * usernames found, while errors and cancels leave it as it is.
 */
package com.zallavia.app.activities.vanity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import app.api.request.FancyApi.PageCursors;
import app.api.request.FancyApi.PagedListener;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.api.request.FancyApi.VanityNumberSearch;
import app.ui.base.FancyFragment;

import com.zallavia.app.R;

/**
 * Searches the users' vanity numbers by the digits typed and lists the matching names.
 */
public class VanityNumberFragment extends FancyFragment implements TextWatcher, PagedListener<Long> {
    public ArrayAdapter<String> adapter;
    public VanityNumberSearch request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_vanity_number, container, false);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) root.findViewById(R.id.vanity_number_list)).setAdapter(adapter);
        ((EditText) root.findViewById(R.id.vanity_number_input)).addTextChangedListener(this);
        return root;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cancels the older search first so only the search for the latest input is left running.
        if (request != null) request.cancel();
        adapter.clear();
        String digits = s.toString().trim();
        // An empty field leaves the list cleared and starts no request, and request still refers
        // to the cancelled one.
        if (digits.isEmpty()) return;
        request = new VanityNumberSearch(getActivity(), null, digits);
        request.start(this);
    }

    @Override
    public void onResult(ResultList result, PageCursors<Long> cursors) {
        // Clears before adding so each result replaces the list rather than adding to it.
        adapter.clear();
        for (ResponseMap item : result) adapter.add(item.getString("username"));
    }

    @Override
    public void onError(String message) { }

    @Override
    public void onCancel() { }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int before, int count, int after) { }
}
