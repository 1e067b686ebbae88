/*
 * Builds and shows a slide-up share sheet for an item. On the first call, a progress dialog covers
 * a background task. That task inflates the menu, asks the package manager which activities accept
 * plain-text sends, and sorts them. Targets whose class names match a prefix set are kept in a map
 * for the dedicated buttons; every other target becomes a generic tile in extraButtons. Then it
 * adds the fixed primary buttons for the mode and installs ShareLayoutCode. Later calls only
 * update shareItem and shareMode and show the dialog again; the buttons built the first time stay
 * as they are.
 */
package app.search;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.network.NetworkData;
import com.zallavia.app.widgets.CodeLayout;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.SlideUpMenuDialog;

import app.api.request.FancyApi.ResponseMap;
import app.data.StoreItemHelper;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ShareMenu {
  public FancyActivity activity;

  public SlideUpMenuDialog menuDialog;
  public ScrollView menuScroll;
  /**
   * 0 is a thing, 1 a user profile, 2 a mode with its own set of primary buttons, 3 an item with a
   * title and url, and 4 an article. Only modes 0, 1 and 3 add a subject and text to the send
   * intent.
   */
  public int shareMode;
  public ResponseMap shareItem;

  public CodeLayout iconContainer;
  /**
   * Button order in these lists is the order ShareLayoutCode places them in the grid; each button
   * is also a child of iconContainer.
   */
  public ArrayList<View> primaryButtons;
  public ArrayList<View> extraButtons;
  public View separator;
  /**
   * Set only by shareThing, after its menu request.
   */
  public String lastVia;

  public ShareMenu(FancyActivity activity) {
    this.primaryButtons = new ArrayList<View>();
    this.extraButtons = new ArrayList<View>();
    this.separator = null;
    this.lastVia = null;
    this.activity = activity;
  }

  public void shareThing(ResponseMap item, String via) {
    showShareMenu(item, 0);
    // The event is logged and lastVia updated even when showShareMenu returned early.
    NetworkData.trackEvent(activity, "Share", "thing id",
                           String.valueOf(StoreItemHelper.getThingId(item)), "via", via);
    this.lastVia = via;
  }

  public void shareArticle(ResponseMap item) {
    showShareMenu(item, 4);
    NetworkData.trackEvent(activity, "Share", "article id", String.valueOf(a.g.a.b.d.l.u.NavigationHelper.getArticleId(item)));
  }

  public void showShareMenu(ResponseMap item, int mode) {
    // Early exits
    if (item == null) return;
    Dialog shownDialog = menuDialog;
    // A second request while the sheet is open is ignored, so shareItem and shareMode are not
    // replaced under the open menu.
    if (shownDialog != null && shownDialog.isShowing()) return;

    // Global state initialization
    shareItem = item;
    shareMode = mode;

    // The dialog is created only once; menuDialog being non-null marks that setup has started.
    if (menuDialog == null) {
      final FullScreenProgressDialog progress = FullScreenProgressDialog.show(activity, null);

      menuDialog = new SlideUpMenuDialog(activity);

      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          // Inflates the share menu layout
          menuDialog.setMenuView(2131493136, new ShareDragAdapter(ShareMenu.this));
          View contentView = menuDialog.getMenuView();

          menuScroll = (ScrollView) contentView.findViewById(R.id.share_dialog_scrollview);
          iconContainer = (CodeLayout) contentView.findViewById(R.id.share_dialog_icon_container);

          // The names are matched as prefixes of activity class names. A match files the target in
          // the whitelist map under that prefix instead of making a generic tile.
          HashSet<String> blacklist = new HashSet<String>();
          blacklist.add("com.facebook.composer");
          blacklist.add("com.google.android.apps.plus");
          blacklist.add("com.twitter");
          blacklist.add("com.google.android.apps.docs.app.SendTextToClipboardActivity");
          HashMap<String, ActivityInfo> whitelist = new HashMap<String, ActivityInfo>();

          Intent sendIntent = new Intent(Intent.ACTION_SEND);
          sendIntent.setType("text/plain");
          if (shareMode == 0) {
            sendIntent.putExtra(sendIntent.EXTRA_SUBJECT, (String) shareItem.get("name"));
            // The shared link is the item url plus a ref parameter holding the stored username.
            String text = (String) shareItem.get("url") + "?ref=" + AppPreferences.getInstance(activity).getUsername();
            sendIntent.putExtra(sendIntent.EXTRA_TEXT, text);
          }
          else if (shareMode == 1) {
            // Falls back to the username as subject when no full name is present; the username
            // also forms the profile link path.
            String name = (String)shareItem.get("fullname");
            if (name == null) name = (String)shareItem.get("username");
            sendIntent.putExtra(sendIntent.EXTRA_SUBJECT, name);
            String text = "http://shop.example/" + (String) shareItem.get("username");
            sendIntent.putExtra(sendIntent.EXTRA_TEXT, text);
          }
          else if (shareMode == 3) {
            sendIntent.putExtra(sendIntent.EXTRA_SUBJECT, (String) shareItem.get("title"));
            String text = (String) shareItem.get("url");
            sendIntent.putExtra(sendIntent.EXTRA_TEXT, text);
          }

          PackageManager pm = activity.getPackageManager();
          if (pm != null) {
            List<ResolveInfo> activities = pm.queryIntentActivities(sendIntent, 0);
            if (!activities.isEmpty()) {
              // Iterates backwards so each removal shifts only entries already checked.
              for (int i = activities.size() - 1; i >= 0; i--) {
                ResolveInfo info = activities.get(i);
                if ((info.activityInfo.packageName.equals("com.zallavia.app"))
                          || (info.activityInfo.name.equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity"))) {
                  activities.remove(i);
                }
              }

              // Sorting happens before tiles are built, so the extra buttons appear in the
              // comparator's order.
              Collections.sort(activities, new ResolveInfoComparator(ShareMenu.this, pm));

              ResolveInfo[] arr = activities.toArray(new ResolveInfo[activities.size()]);
              for (int i = 0; i < arr.length; i++) {
                ResolveInfo info = arr[i];

                if (info.activityInfo == null) continue;

                String packageName = null;
                String name = info.activityInfo.name;
                if (name != null) {
                  // The first matching prefix found decides the key. If several targets match the
                  // same prefix, the last one in sorted order overwrites the others in the map.
                  for (String check : blacklist) {
                    if (name.startsWith(check)) {
                      packageName = check;
                      break;
                    }
                  }
                }
                if (packageName != null) {
                  whitelist.put(packageName, info.activityInfo);
                }
                else {
                  buildButton(info.activityInfo.loadIcon(pm), info.activityInfo.loadLabel(pm), extraButtons, new ShareTargetClickListener(ShareMenu.this, info));
                }
              }
            }
          }

          // Setup buttons
          if (shareMode == 2) {
            // Mode 2 gets four primary buttons, with handlers that differ from the other modes.
            // The others get five, plus an embed button in mode 0, for six.
            createButton(2131231533, 2131756161, primaryButtons, new ComposerShareClickListener(ShareMenu.this, whitelist));
            createButton(2131231534, 2131756162, primaryButtons, new BuyClickListener(ShareMenu.this));
            createButton(2131231536, 2131756165, primaryButtons, new ShareTwitterClick(ShareMenu.this, whitelist));
            createButton(2131231535, 2131756164, primaryButtons, new ShareTumblrClick(ShareMenu.this, whitelist));
          }
          else {
            createButton(2131231533, 2131756161, primaryButtons, new ShareClickListener(ShareMenu.this));
            createButton(2131231534, 2131756162, primaryButtons, new ShareClickListener2(ShareMenu.this));
            createButton(2131231536, 2131756165, primaryButtons, new TwitterShareListener(ShareMenu.this, whitelist));
            createButton(2131231535, 2131756164, primaryButtons, new TumblrShareListener(ShareMenu.this, whitelist));
            createButton(2131231531, 2131756159, primaryButtons, new ClipboardShareListener(ShareMenu.this));

            if (shareMode == 0) {
              createButton(2131231532, 2131756160, primaryButtons, new EmbedClickListener(ShareMenu.this));
            }
          }
          // The separator is created only when generic targets exist; ShareLayoutCode then places
          // it between the two groups.
          if (extraButtons.size() > 0) {
            separator = new View(activity);
            separator.setBackgroundColor(0xFFebebeb);
            iconContainer.addView(separator);
          }

          // Layout code for iconContainer

          Resources res = activity.getResources();
          // Both paddings read the same dimension, so top and side spacing of the grid are equal.
          final int topPadding    = res.getDimensionPixelOffset(2131165250);
          final int sidePadding   = res.getDimensionPixelOffset(2131165250);
          final int cellWidth     = res.getDimensionPixelOffset(2131165184);
          final int cellHeight    = res.getDimensionPixelOffset(2131165368);
          final int interiorWidth = res.getDimensionPixelOffset(2131165354);
          final int interiorHeight= res.getDimensionPixelOffset(2131165216);

          // The interior width and height dimensions become the column gap and row gap of the
          // grid.
          iconContainer.setLayoutCode(new ShareLayoutCode(ShareMenu.this, sidePadding, interiorWidth, cellWidth, topPadding, cellHeight, interiorHeight));
          return null;
        }

        @Override
        protected void onPostExecute(Void result) {
          // Final show with results
          progress.dismiss();
          // onPostExecute runs on the main thread once the background setup has finished,
          // replacing the progress dialog with the menu.
          menuDialog.show();
        }
      }.execute();
    }
    else {
      menuDialog.show();
    }
  }

  /**
   * Resolves a drawable and string resource, then delegates to buildButton with the same list and
   * listener.
   */
  public final View createButton(int icon, int label, ArrayList<View> targetList, View.OnClickListener listener) {
    Resources res = activity.getResources();
    return buildButton(res.getDrawable(icon), res.getString(label), targetList, listener);
  }

  /**
   * Builds a vertical tile, an icon over a one-line label, and appends it to targetList and to
   * iconContainer. iconContainer must already be set, which happens during the first menu setup.
   */
  public final View buildButton(Drawable icon, CharSequence label, ArrayList<View> targetList, View.OnClickListener listener) {
    Resources res = activity.getResources();

    LinearLayout view = new LinearLayout(activity);
    view.setOrientation(LinearLayout.VERTICAL);
    view.setBackgroundResource(2131230919);
    view.setFocusable(true);
    view.setClickable(true);
    // Equal 4 dp padding on all sides keeps the icon and label inside the pressable background.
    view.setPadding(DeviceUtils.dpToPx(4), DeviceUtils.dpToPx(4), DeviceUtils.dpToPx(4), DeviceUtils.dpToPx(4));
    view.setOnClickListener(listener);

    ImageView image = new ImageView(activity);
    image.setImageDrawable(icon);
    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    // A height of 0 with weight 1 lets the icon fill whatever height the label leaves, since
    // ShareLayoutCode gives every tile a fixed cell size.
    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
    imageParams.gravity = Gravity.CENTER_HORIZONTAL;
    imageParams.bottomMargin = res.getDimensionPixelSize(2131165200);
    view.addView(image, imageParams);

    TextView text = new FancyTextView(activity);
    text.setTextColor(0xFF4C5159);
    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(2131165785));
    text.setText(label);
    text.setSingleLine(true);
    text.setEllipsize(TextUtils.TruncateAt.END);
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    textParams.gravity = Gravity.CENTER_HORIZONTAL;
    view.addView(text, textParams);

    // The list controls the tile's place in the grid, while adding it to iconContainer is what
    // makes it measured and drawn.
    targetList.add(view);
    iconContainer.addView(view);

    return view;
  }
}
