/*
 * Shows a group gift guide with a video tile that opens an external link when tapped. On phones it
 * halves the frame's padding and shrinks the tile to fit the screen's shorter side at a 16:9
 * shape; on tablets it only turns off overscroll on the scroller. A touch listener darkens the
 * tile's background while pressed and restores it on release or cancel, without consuming the
 * touch.
 */
package com.zallavia.app.activities;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.common.Main;
import app.ui.util.DeviceUtils;
import app.ui.util.ViewUtils;

public class GroupGiftGuideActivity extends FancyActivity implements View.OnClickListener {

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    ActionBar ab = getSupportActionBar();
    ab.setDisplayShowHomeEnabled(true);
    ab.setDisplayShowTitleEnabled(true);
    ab.setDisplayHomeAsUpEnabled(true);

    ab.setTitle(getText(R.string.groupgift_title));

    setContentView(R.layout.groupgift_guide);

    boolean isTablet = DeviceUtils.isTablet();
    float density = getResources().getDisplayMetrics().density;

    // Get the video thing, and customize layout
    final ViewGroup video = (ViewGroup) findViewById(R.id.groupgift_video);
    if (!isTablet) {
      View root = findViewById(R.id.groupgift_frame);
      // Half the left padding is applied to all four sides.
      int pad = root.getPaddingLeft() / 2;
      root.setPadding(pad, pad, pad, pad);
      Display display = getWindowManager().getDefaultDisplay();
      // The shorter screen side, so the cap is the same in either orientation.
      int screenWidth = Math.min(display.getWidth(), display.getHeight());
      ViewGroup.LayoutParams layoutParams = video.getLayoutParams();
      // Traced: a shorter side of 720 and pad 16 give a cap of 720 - 96 = 624; a tile 800 wide
      // becomes 624 by 351 (624 * 9 / 16), and its first child becomes a 117 square, a third of
      // that height. A MATCH_PARENT or WRAP_CONTENT width is negative and is never capped.
      if (layoutParams.width > screenWidth - pad*6) {
        layoutParams.width = screenWidth - pad*6;
        layoutParams.height = layoutParams.width * 9 / 16;
        int iconWidth = layoutParams.height/3;
        layoutParams = video.getChildAt(0).getLayoutParams();
        layoutParams.height = iconWidth;
        layoutParams.width = iconWidth;
      }
    }
    else {
      // remove overscroll
      ViewUtils.removeOverscroll(findViewById(R.id.scroller));
    }

    video.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Tiles without a background get no press color.
        if (v.getBackground() != null) {
          switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
              v.setBackgroundColor(0xff666666);
              v.invalidate();
              break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
              v.setBackgroundColor(0xff000000);
              v.invalidate();
              break;
          }
        }
        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false;
      }
    });

    video.setOnClickListener(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {
      case android.R.id.home:
        navigateUp();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View v) {
    Main.openUrl(GroupGiftGuideActivity.this, "http://www.youtube.com/watch?v=RfKSAuPYOkY");
  }
}
