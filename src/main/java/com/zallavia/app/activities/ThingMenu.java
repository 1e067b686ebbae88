package com.zallavia.app.activities;

import android.app.Activity;
import android.content.Intent;

import app.api.request.FancyApi.ResponseMap;
import app.feed2.FeedSource;

/**
 * The comment button's menu of a thing shown full screen: opens the thing's comments.
 */
public class ThingMenu {
	final Activity activity;

	public ThingMenu(Activity activity) {
		this.activity = activity;
	}

	public void show(ResponseMap thing, int index, FeedSource store) {
		activity.startActivity(new Intent(activity, CommentsActivity.class).putExtra("thing", thing.toBytes()));
	}
}
