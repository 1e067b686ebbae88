/*
 * Shows a settings row built from R.layout.settings_profile, with a name and an avatar taken from
 * fields set beforehand. The setters only store values, which appear the next time the preference
 * binds its view. The avatar is hidden for a null or empty URL and reloaded only when the URL
 * differs from the image view's.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallavia.app.R;

import android.view.LayoutInflater;
import org.holoeverywhere.preference.Preference;

public class ProfilePreference extends Preference {
		
	private final static String TAG = "ProfilePreference";
	private CharSequence mText = null;
	private String mImageUrl = null;
	
	public ProfilePreference(Context context) {
		super(context);
	}

	public ProfilePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfilePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The parent supplies layout params only; the preference system attaches the row itself.
		View v = inflater.inflate(R.layout.settings_profile, parent, false);
		return v;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		TextView t = (TextView) view.findViewById(R.id.username);
		FancyImageView img = (FancyImageView) view.findViewById(R.id.avatar);

		t.setText(mText);
		
		if (mImageUrl != null && mImageUrl.length() > 0) {
			img.setVisibility(View.VISIBLE);
			
			// Rebinding with the same URL keeps the loaded image instead of resetting it.
			if (!mImageUrl.equals(img.getImageUrl())) {
				img.reset();
				img.setCornerRadius(3);
				img.setImageUrl(mImageUrl);
			}
		} else {
			img.setVisibility(View.GONE);
		}
	}
	
	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}
	
	public void setText(CharSequence text) {
		mText = text;
	}
	
}
