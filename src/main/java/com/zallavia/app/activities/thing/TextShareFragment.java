/*
 * A form for adding a thing from a link: the view fills the url field from an optional "url"
 * argument, and Add gets a request from newRequest, sets its endpoint, url and name, and posts it.
 * Subclasses override newRequest to change the request type, and returning null stops the add. On
 * success the new thing opens and the activity finishes; on error or cancel the button is enabled
 * again.
 */
package com.zallavia.app.activities.thing;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.api.request.FancyApi;
import app.parser.ActivityParser;
import app.ui.base.FancyFragment;

import com.zallavia.app.R;

/**
 * Adds a thing from a link shared to the app: the link (argument "url", or typed in), a name, and
 * Add, which posts them and opens the new thing.
 */
public class TextShareFragment extends FancyFragment {
    public EditText urlEdit;
    public EditText nameEdit;
    public Button addButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_thing, container, false);
        urlEdit = (EditText) view.findViewById(R.id.add_thing_url);
        nameEdit = (EditText) view.findViewById(R.id.add_thing_name);
        addButton = (Button) view.findViewById(R.id.add_thing_button);
        Bundle args = getArguments();
        // Both checks are needed: getArguments is null when no arguments were set, and an absent
        // key leaves the field empty.
        if (args != null && args.getString("url") != null) urlEdit.setText(args.getString("url"));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add();
            }
        });
        return view;
    }

    /** The request that adds the thing: a plain form here, or null when it can not be made. */
    public FancyApi.ApiRequest newRequest() {
        return new FancyApi.PostRequest(getActivity());
    }

    public void add() {
        String url = urlEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        FancyApi.ApiRequest request = newRequest();
        // A null request means none could be built (ImageShareFragment, for example, after a
        // failed copy), so nothing is sent and the button stays enabled.
        if (request == null) return;
        request.url = "https://api.shop.example/v1/things/add";
        request.params = new String[] { "url:" + url, "name:" + name };
        request.jsonKey = "thing";
        // Disabled while the request runs so repeated taps can't post twice; onError and onCancel
        // turn it back on.
        addButton.setEnabled(false);
        request.start(new FancyApi.ApiListener() {
            @Override
            public void onResult(FancyApi.ResponseMap thing) {
                Activity activity = getActivity();
                // The fragment may have been detached while the request ran, and then there is
                // nothing to open or finish.
                if (activity == null) return;
                ActivityParser.openActivity(activity, thing);
                activity.finish();
            }

            @Override
            public void onError(String message) {
                if (getActivity() == null) return;
                addButton.setEnabled(true);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                addButton.setEnabled(true);
            }
        });
    }
}
