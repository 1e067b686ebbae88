/*
 * Updates the search bar on each keystroke. Empty text dims the search icon, shows the voice
 * button, hides the clear icon and shows history. Otherwise the icons are reversed, and the
 * trimmed query is either answered from the owner's result cache or marked as loading and handed
 * to the debouncer.
 */
package app.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.view.View;

import com.zallavia.app.R;

import app.api.request.FancyApi.ResponseMap;

public class SearchQueryWatcher implements TextWatcher {
  public final SearchDialog2 owner;
  public final ImageView clearIcon;

  public SearchQueryWatcher(SearchDialog2 owner, ImageView imageView) {
    this.owner = owner;
    this.clearIcon = imageView;
  }

  @Override
  public void afterTextChanged(Editable editable) {

  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    ImageView searchIcon = (ImageView)owner.contentView.findViewById(R.id.search_icon);
    ImageView voiceButton  = (ImageView)owner.contentView.findViewById(com.zallavia.app.R.id.search_voice_btn);
    String query;
    // Only a zero-length text counts as empty; a text of only spaces takes the other branch, with
    // a trimmed query of "".
    if ((charSequence == null) || (charSequence.length() == 0))
    {
      // An alpha of 102 out of 255 draws the icon at 40% opacity; 255 below restores it fully.
      searchIcon.getDrawable().setAlpha(102);
      voiceButton.setVisibility(View.VISIBLE);
      this.clearIcon.setVisibility(View.GONE);
      owner.adapter.showHistory();
      return;
    }
    else {
      searchIcon.getDrawable().setAlpha(255);
      voiceButton.setVisibility(View.GONE);
      this.clearIcon.setVisibility(View.VISIBLE);
    }

    query = charSequence.toString();
    if (query == null) {
      owner.adapter.showHistory();
    } else {
      // Use a cached result when available, otherwise load it
      String trimmed = query.trim();
      // The cache key is the trimmed query, so "shoes " and "shoes" share one cached response.
      ResponseMap cached = owner.resultCache.get(trimmed);
      if (cached != null) {
        owner.showSuggestions(cached);
      } else {
        // On a cache miss the adapter shows loading right away, while the debouncer decides when
        // the actual lookup runs.
        owner.adapter.showLoading();
        owner.debouncer.dispatch(trimmed);
      }
    }
  }
}
