/*
 * Shows the details of one sale. onCreate reads the intent's "sale_id", shows a loading view and
 * requests the sale. When the request returns, the result is stored in `sale` and bindSale runs.
 * bindSale fills detailLayout with the gallery, the prices, the option spinner, the purchase
 * buttons, the end-time banner and the description, then swaps the loading view for `container`.
 * The buttons call purchase, which reads the `selectedOption` and `optionIds` state that bindSale
 * prepared, sends a cart request and opens the cart screen on success. formatTimeLeft and
 * htmlToText are static helpers used while binding.
 */
package com.zallavia.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import com.zallavia.app.R;
import com.zallavia.app.activities.views.SaleImageGallery;
import com.zallavia.app.activities.views.SaleStatusBanner;
import app.api.request.FancyApi;
import app.ui.util.AppPreferences;
import com.zallavia.app.api.CartResetRequest;
import com.zallavia.app.api.OrderCallback;
import com.zallavia.app.config.FeatureFlags;
import com.zallavia.app.common.ListDecoration;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.data.Analytics;
import app.ui.util.DeviceUtils;
import com.zallavia.app.util.ViewEffects;
import app.ui.util.ViewUtils;
import com.zallavia.app.widgets.NicerProgressDialog;
import com.zallavia.app.widgets.TextButton;
import com.zallavia.app.widgets.TextButton.FocusStyle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

/**
 * Builds its whole view tree in code rather than from a layout resource; bindSale must only run
 * after `sale` has been set by the loader.
 */
public class SaleDetailActivity extends FancyActivity {
  /**
   * Read from the intent; 0 means no sale was passed, and onCreate then finishes at once.
   */
  private int saleId = 0;
  
  /**
   * Stays null until the loader's onResult, so bindSale and purchase can only run after that
   * callback.
   */
  FancyApi.ResponseMap sale = null;
  
  /**
   * The content view; it holds the loading view first and `container` once bindSale finishes.
   */
  LinearLayout rootLayout;
  
  /**
   * Vertical stack with the status banner on top and the scroll view holding detailLayout below
   * it.
   */
  LinearLayout container;
  
  /**
   * Emptied at the start of bindSale, so every bind rebuilds all detail rows from `sale`.
   */
  LinearLayout detailLayout;
  
  /**
   * Created in bindSale and released in onDestroy.
   */
  SaleImageGallery imageGallery;

  boolean isTablet;
  
  float density;
  
  /**
   * Spinner position set by the option listener; purchase uses it as an index into optionIds.
   */
  int selectedOption = 0;
  
  /**
   * Option ids as strings, in spinner order, so a spinner position maps straight to the id sent
   * with the cart request.
   */
  List optionIds = new ArrayList();
  
  /**
   * Banner above the scroll view; it is created hidden and bindSale either fills it or removes it
   * from container.
   */
  SaleStatusBanner statusView;
  
  private void bindSale() { 
    detailLayout.removeAllViews();
    
    // subscription sellers get neither the group gift button nor google checkout
    boolean isSubscription = false;
    // Any failure reading the seller, such as a missing key or a wrong type, is swallowed and
    // leaves isSubscription false, so the group gift button still shows.
    try { 
      FancyApi.ResponseMap seller = (FancyApi.ResponseMap) sale.get("seller");
      int sellerId = seller.getInt("id");
      String sellerName = seller.getString("username");
      // The name test is case-insensitive through toLowerCase, so a username like
      // "MySubscriptionShop" matches.
      if (sellerId == 3063925 || sellerName.toLowerCase().contains("subscription")) { 
        isSubscription = true;
      }
    } catch (Throwable e) { 
    }
    
    if (isSubscription == false) {
      final boolean phone = DeviceUtils.isTablet() == false;
      // Same value as the density field; this local shadows it for the action bar sizes below.
      float density = getResources().getDisplayMetrics().density;
      // Height is 30dp on phones and 36dp on tablets, rounded to pixels; at density 2 this is
      // 30*2+0.5 = 60.5, which truncates to 60px.
      final ActionBar.LayoutParams params = new ActionBar.LayoutParams(
          ActionBar.LayoutParams.WRAP_CONTENT, phone ? (int)(30*density+0.5f) : (int)(36*density+0.5f));
      params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
      params.leftMargin = params.rightMargin = (int) (12*density+0.5f);
      
      LinearLayout groupGiftLayout = new LinearLayout(this);
      groupGiftLayout.setGravity(Gravity.CENTER);
      groupGiftLayout.setOrientation(LinearLayout.HORIZONTAL);
      groupGiftLayout.setBackgroundResource(R.drawable.button_plain_dark);
      int lpadding = (int) ((phone ? 7 : 10)*density + 0.5f);
      groupGiftLayout.setPadding(lpadding, 0, lpadding, 0);
      
      ImageView giftIcon = new ImageView(this);
      giftIcon.setScaleType(ScaleType.FIT_XY);
      giftIcon.setImageResource(R.drawable.menu_icon_gift);
      TextView title = new TextView(this);
      title.setTextSize(phone ? 13 : 15);
      title.setTextColor(Color.WHITE);
      title.setText(R.string.groupgift_title);
      
      int giftIconSize = (int) ((phone ? 25 : 30)*density+0.5f);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(giftIconSize, giftIconSize);
      lp.rightMargin = (int) (5*density+0.5f);
      groupGiftLayout.addView(giftIcon, lp);
      groupGiftLayout.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      
      ViewEffects.applyEffect(groupGiftLayout, "lighten");
      
      // Puts the group gift button at the right of the action bar as its custom view.
      getSupportActionBar().setCustomView(groupGiftLayout, params);
      getSupportActionBar().setDisplayShowCustomEnabled(true);
      groupGiftLayout.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public final void onClick(View v) {
          Intent intent = new Intent(SaleDetailActivity.this, GroupGiftCreateActivity.class);
          // The whole sale goes along as bytes so the group gift screen does not have to load it
          // again.
          intent.putExtra("sale", sale.toBytes());
          startActivity(intent);
        }
      });
    }
    
    // Text scale factor; on phones the 19sp price becomes 15.2sp and the 16sp description becomes
    // 12.8sp.
    final float size = isTablet ? 1f : 0.8f;
    
    getSupportActionBar().setTitle(sale.getString("title"));
    
    FancyApi.ResultList images = (FancyApi.ResultList) sale.get("images");
    imageGallery = new SaleImageGallery(this, images, sale.getString("title"));
    ViewUtils.setFill(imageGallery, true, false);
    // The cast requires the gallery's layout params to already be LinearLayout params; the margins
    // are then set on that same object.
    LinearLayout.LayoutParams gallerylp = (android.widget.LinearLayout.LayoutParams) imageGallery.getLayoutParams();
    // Uses the density field and truncates instead of rounding, unlike the action bar sizes.
    gallerylp.topMargin = (int) (5*density);
    gallerylp.bottomMargin = (int) (11*density);
    // add pager view first
    detailLayout.addView(imageGallery);
    
    View line = ViewEffects.createDivider(this, Color.parseColor("#f0f0f0"), 12, 6);
    detailLayout.addView(line);

    // String.valueOf accepts numeric or string values alike; a missing key gives the text "null".
    String dealPrice = String.valueOf(sale.get("deal_price"));
    String retailPrice = String.valueOf(sale.get("retail_price"));
    // currency_type is required here, because equalsIgnoreCase is called on it below.
    String currency = (String) sale.get("currency_type");
    
    // add price display
    SpannableStringBuilder sb = new SpannableStringBuilder(); 
    // add first row, for price, add to cart and google buy button
    LinearLayout priceLayout = new LinearLayout(this);
    priceLayout.setOrientation(LinearLayout.HORIZONTAL);
    priceLayout.setGravity(Gravity.CENTER);
    
    // add second row, add to cart and options spinner
    LinearLayout priceLayout2 = new LinearLayout(this);
    priceLayout2.setOrientation(LinearLayout.HORIZONTAL);
    priceLayout2.setGravity(Gravity.CENTER);
    
    TextView priceTextView = new TextView(this);
    sb.clear();
    // Only USD gets a "$" prefix; deal price 19.99 in USD shows as "$19.99 USD", with only
    // "$19.99" in bold italic since the span is set before the currency is appended.
    if (currency.equalsIgnoreCase("USD") == true) { 
      sb.append("$");
    }
    sb.append(dealPrice);
    sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.append(" ").append(currency); 
    // Compares the price strings, not numbers, so "20" and "20.0" count as different and the
    // retail line is shown.
    if (dealPrice.equals(retailPrice) == false) { 
      sb.append("\n");
      // `at` marks where the second line starts, so the grey, smaller and struck-through spans
      // cover only the retail part.
      int at = sb.length();
      if (currency.equalsIgnoreCase("USD") == true) { 
        sb.append("$");
      }
      sb.append(retailPrice);
      sb.append(" ").append(getString(R.string.sale_detail_retail_price));
      sb.setSpan(new ForegroundColorSpan(0xffababab), at, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      sb.setSpan(new RelativeSizeSpan(0.9f), at, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      sb.setSpan(new StrikethroughSpan(), at, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    priceTextView.setText(sb);
    priceTextView.setTextColor(Color.parseColor("#505359"));
    priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size*19);
    ViewUtils.setFill(priceTextView, false, false);
    
    // Weight 1 lets the price take the spare width, which pushes any button in the same row to the
    // right.
    LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) priceTextView.getLayoutParams();
    lp.weight = 1;
    priceTextView.setLayoutParams(lp);
    
    priceLayout.addView(priceTextView);
    ViewUtils.setPaddingDp(priceTextView, 8, 8, 8, 8);
    
    final Spinner optionSpinner = new Spinner(this);
    optionSpinner.setPrompt("Options");
    LinearLayout.LayoutParams spinnerlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

    // -2 is WRAP_CONTENT; on tablets the spinner keeps its natural width, while on phones it
    // shares the row by weight.
    if (isTablet == true) { 
      spinnerlp.width = -2;
    } else {
      spinnerlp.weight = 1;
    }
    priceLayout2.addView(optionSpinner, spinnerlp);

    // Spacer between the spinner and the cart button; it fills the spare space on tablets and is a
    // fixed 20dp gap on phones.
    View emptyView = new View(this); 
    LinearLayout.LayoutParams emptylp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    if (isTablet == true) { 
      emptylp.weight = 1;
    } else {
      emptylp.width = (int) (20*density+0.5f);
    }
    priceLayout2.addView(emptyView, emptylp);
    // add first row
    boolean buyerShown = false;
    // google checkout
    if (FeatureFlags.googleCheckoutEnabled && isSubscription == false) {
      // If dealPrice does not parse, itemPrice stays 0.0, which passes the limit below and shows
      // the button.
      double itemPrice = 0.0;
      try {
        itemPrice = Double.valueOf(dealPrice);
      } catch (Throwable e) {}
      // The Google button appears only for deal prices under 1800.0; showing it sets buyerShown,
      // which later moves the cart button to the second row.
      if (itemPrice < 1800.0) { 
        buyerShown = true;
        ImageView buyWithGoogle = new ImageView(SaleDetailActivity.this);
        buyWithGoogle.setImageResource(R.drawable.buy_now_with_google);
        buyWithGoogle.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            purchase(true);
          }
        });
        ViewUtils.setFill(buyWithGoogle, false, false);
        priceLayout.addView(buyWithGoogle);
      }
    }
    // add cart btn
    TextButton addCartBtn = new TextButton(SaleDetailActivity.this);
    addCartBtn.setBackgroundResource(R.drawable.button_border_green);
    addCartBtn.setTextColor(Color.parseColor("#ffffff"));
    addCartBtn.setGravity(Gravity.CENTER);
    addCartBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    addCartBtn.setFocusStyle(FocusStyle.LIGHTEN);
    addCartBtn.setText(R.string.sale_cart_add_button);
    // now add listener
    addCartBtn.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public final void onClick(View v) {
        purchase(false);
      }
    });
    
    ViewUtils.setPaddingDp(addCartBtn, 16, 8, 16, 8);
    
    // The selection is reset before the spinner is rebuilt, so purchase starts from the first
    // listed option.
    selectedOption = 0;
    // get options
    FancyApi.ResultList options = (FancyApi.ResultList) sale.get("options");
    if (options != null && options.size() > 0) { 
      ArrayAdapter spinnerAdapter = new ArrayAdapter(SaleDetailActivity.this);
      spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
      // add options to adapter
      int[] qs = new int[options.size()];
      for (int i = 0; i < options.size(); i++) { 
        FancyApi.ResponseMap opt = options.get(i);
        String id = String.valueOf(opt.get("id"));
        // The quantity must come back as an Integer for this cast.
        qs[i] = (Integer) opt.get("quantity");
        if (qs[i] != 0) { 
          spinnerAdapter.add(String.valueOf(opt.get("value")));
          // add options id
          optionIds.add(id);
        }
      }
      optionSpinner.setAdapter(spinnerAdapter);
      optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        
        @Override
        public final void onItemSelected(int position) {
          selectedOption = position;
        }

        @Override
        public final void onNothingSelected() {
        }
      });
    } else {
      // With no options the spinner is hidden and the spacer takes the spare width by weight.
      optionSpinner.setVisibility(View.GONE);
      // ok, the sale item has no options, then we just display add-to-cart button stand alone
      // resize the empty view
      emptylp.weight = 1;
      // according to the sale quantity, determine where disable the button or not
      int q = sale.containsKey("quantity") ? (Integer)sale.get("quantity") : 0;
      if (q == 0) {
        addCartBtn.setEnabled(false);
      }
    }
    
    ViewUtils.setFill(priceLayout, true, false);
    
    detailLayout.addView(priceLayout);
    
    LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    clp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    clp.rightMargin = (int) (4*density+0.5f);
    // The cart button sits in the price row only when neither the Google button nor the spinner
    // shows; otherwise it goes in the second row, which is added below the first.
    if (buyerShown == false && optionSpinner.getVisibility() == View.GONE) {
      priceLayout.addView(addCartBtn, clp); 
    } else {
      priceLayout2.addView(addCartBtn, clp); 
      detailLayout.addView(priceLayout2);
    }
    
    sb.clear();
    // The limit is 7 days in seconds (604800), so only sales ending within a week get a countdown.
    String endString = formatTimeLeft(this, (String) sale.get("end_date"), 7 * 86400);
    // Null means no end date, an end more than a week away, or an unparsable date; in each case
    // the banner is taken out of container.
    if (endString == null) {
      statusView.setIconVisible(false);
      statusView.setText(getString(R.string.invite_your_link));
      container.removeView(statusView);
    } else if (endString.equals("ENDED")) {
      sb.append(getString(R.string.sale_detail_sale_ended));
      sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      statusView.setText(sb);
    } else {
      sb.append(getString(R.string.sale_detail_ends_in)).append(" ");
      int at = sb.length();
      sb.append(endString);
      sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), at, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      statusView.setText(sb);
    }
    
    line = ViewEffects.createDivider(this, Color.parseColor("#f0f0f0"), 6, 12);
    detailLayout.addView(line);
    
    // add description
    TextView textView = new TextView(this);
    textView.setTextColor(Color.parseColor("#333333"));
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size*16);
    textView.setLineSpacing(0, 1.3f);
    textView.setText(htmlToText(sale.getString("description")));
    ViewUtils.setFill(textView, true, false);
    ViewUtils.setPaddingDp(textView, 8, 4, 8, 4);
    detailLayout.addView(textView);
    
    // final check if the product is still available for sale
    Boolean ava = (Boolean) sale.get("available_for_sale");
    // When the sale is flagged unavailable, the cart button is disabled and the banner is removed
    // from container.
    if (ava == false) { 
      // disable add-cart button and remove the end-time banner
      container.removeView(statusView);
      addCartBtn.setEnabled(false);
      statusView.setIconVisible(false);
      statusView.setText("Oops, This item is not available for sale");
    }
    
    // The banner was created GONE in onCreate; it only appears if it is still inside container.
    statusView.setVisibility(View.VISIBLE);
    
    // all finished
    rootLayout.removeAllViews();
    rootLayout.addView(container);
  }
  
  public SaleDetailActivity() {
  }

  /**
   * instantOrder is true from the Google button and false from the add-to-cart button; it is
   * passed to the request and decides the "instantbuy" extra.
   */
  private void purchase(final boolean instantOrder) {
    final int seller = (Integer) ((FancyApi.ResponseMap) sale.get("seller")).get("id");
    int sale_id = sale.getInt("sale_id");
    int option = 0;
    // When no option with stock was listed, option id 0 is sent.
    if (optionIds.size() > 0) { 
      option = Integer.parseInt((String)optionIds.get(selectedOption)); 
    }
    AppPreferences session = AppPreferences.getInstance(SaleDetailActivity.this);
    // The progress dialog stays up until onError or onSuccess dismisses it.
    final NicerProgressDialog dialog = NicerProgressDialog.show(SaleDetailActivity.this);
    CartResetRequest cartRequest = new CartResetRequest(this);
    cartRequest.setParams(seller, sale_id, option,
        session.getSessionKey(), instantOrder);
    cartRequest.execute(new OrderCallback() {
      
      @Override
      public void onError(String errorString) {
        dialog.dismiss();
        Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
      }
      
      @Override
      public void onSuccess(FancyApi.ResultList entries, long totalCount) {
        dialog.dismiss();
        Intent intent = new Intent(SaleDetailActivity.this, SaleCartActivity.class);
        intent.putExtra("carts", entries.serialize());
        if (instantOrder == true) {
          // For instant orders the cart screen gets the seller id as the "instantbuy" extra.
          intent.putExtra("instantbuy", seller);
        }
        startActivity(intent);
      }
      
      @Override
      public void onCancel() {
      }
    });
  }
  
  @Override
  public String toString() {
    // Appends the sale id, such as " 42", to the default object text.
    return super.toString() + " " + saleId;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    isTablet = DeviceUtils.isTablet();
    density = getResources().getDisplayMetrics().density;
    
    // A missing extra reads as 0 and the activity finishes at once.
    saleId = getIntent().getIntExtra("sale_id", 0);
    
    if (saleId == 0) { 
      finish();
      return ;
    }
    
    ActionBar bar = getSupportActionBar();
    bar.setDisplayShowHomeEnabled(true);
    bar.setDisplayShowTitleEnabled(true);
    bar.setDisplayHomeAsUpEnabled(true);
    
    // The intent's title shows while loading; bindSale later replaces it with the sale title.
    if (getIntent().hasExtra("title")) {
      bar.setTitle(getIntent().getStringExtra("title"));
    } else { 
      bar.setTitle(R.string.sale_detail_title);
    }
    
    // add status view
    statusView = new SaleStatusBanner(this);
    statusView.setVisibility(View.GONE);
    
    container = new LinearLayout(this);
    container.setOrientation(LinearLayout.VERTICAL);
    
    ViewUtils.setFill(statusView, true, false);
    container.addView(statusView);
    
    ScrollView scrollView = new ScrollView(this);
    scrollView.setBackgroundColor(Color.parseColor("#dfe0e0"));
    
    // Draws the ListDecoration over the card after the normal drawing, sized to the layout's
    // current width and height.
    detailLayout = new LinearLayout(this) {
      ListDecoration drawer = new ListDecoration(getContext());
      @Override
      protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawer.draw(canvas, getWidth(), getHeight());
      }
    };
    detailLayout.setOrientation(LinearLayout.VERTICAL);
    detailLayout.setBackgroundColor(Color.WHITE);
    ViewUtils.setPaddingDp(detailLayout, 11, 11, 11, 11);
    ViewUtils.setFill(detailLayout, true, true);
    
    // Adds the outer padding around the white detail card inside the scroll view.
    LinearLayout container2 = new LinearLayout(this);
    container2.setOrientation(LinearLayout.VERTICAL);
    
    ViewUtils.setPaddingDp(container2, 11, 10, 11, 10);
    container2.addView(detailLayout);
    
    scrollView.addView(container2);
    
    ViewUtils.setFill(scrollView, true, true);
    container.addView(scrollView);
    ViewUtils.setFill(container, true, true);
    
    rootLayout = new LinearLayout(this);
    rootLayout.setGravity(Gravity.CENTER_VERTICAL);
    View loadingView = ViewEffects.createLoadingView(SaleDetailActivity.this);
    ViewUtils.setFill(loadingView, true, true);
    rootLayout.addView(loadingView);
    
    setContentView(rootLayout);
    
    // On success the sale is stored and bound; on error a toast shows the message and the screen
    // closes.
    FancyApi.SaleInfo loader = new FancyApi.SaleInfo(this, saleId);
    loader.execute(new FancyApi.ApiListener() {
      
      @Override
      public final void onError(String errorString) {
        Toast.makeText(SaleDetailActivity.this, errorString, Toast.LENGTH_LONG).show();
        finish();
      }
      
      @Override
      public final void onResult(FancyApi.ResponseMap returnData) {
        sale = returnData;
        bindSale();
      }
      
      @Override
      public final void onCancel() {}
    });

    // The page view is tracked at creation with the sale id in the path, before the load has
    // returned.
    Analytics.trackPageView("/sales/" + saleId, this);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
    // The action bar home arrow navigates up instead of using the default handling.
    case android.R.id.home: {
      navigateUp();
      return true;
    }
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onDestroy() {
    // The gallery is null when the sale never loaded, for example after an error or an early
    // finish.
    if (imageGallery != null) {
      imageGallery.release();
    }
    
    super.onDestroy();
  }
  
  /**
   * Converts HTML to styled text and trims the leading and trailing newlines that block tags can
   * leave; text such as "\nHi\n\n" becomes "Hi".
   */
  public static CharSequence htmlToText(String html) {
    Spanned spanned = Html.fromHtml(html);
    int lpos = 0;
    int rpos = spanned.length();
    while (lpos < spanned.length() && spanned.charAt(lpos) == '\n') lpos++;
    while (rpos > lpos && spanned.charAt(rpos-1) == '\n') rpos--;
    // Empty or all-newline text is returned untouched; for "\n\n", lpos reaches 2, equal to the
    // length.
    if (rpos <= lpos || lpos >= spanned.length()) {
      return spanned;
    }
    // subSequence keeps the spans inside the trimmed range.
    return spanned.subSequence(lpos, rpos);
  }
  
  /**
   * Returns null, the marker "ENDED", or a localized countdown of at most two adjacent units, such
   * as days and hours.
   */
  public static String formatTimeLeft(Context context,
      String timestamp,
      int limit) {
    String ts = null;
    
    try {
      Resources res = context.getResources();
      
      if (timestamp == null) {
        return null;
      }
      // The timestamp is read as UTC in "yyyy-MM-dd HH:mm:ss" form.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      Date due = format.parse(timestamp);
      Date now = new Date();
      
      // Whole seconds left, truncated, so less than one remaining second gives 0 and counts as
      // ended.
      int delta = (int) ((due.getTime() - now.getTime())/(1000));
      if (delta <= 0) {
        ts = "ENDED";
      } else if (delta >= limit) {
        ts = null;
      } else {
        StringBuilder ds = new StringBuilder();
        ds.append(due.toString()).append(" delta = ").append(delta);

        StringBuilder days = new StringBuilder();
        
        // Splits the seconds into units; 90061 gives day 1, hour 1, minute 1 and second 1, which
        // displays as one day and one hour.
        int second = delta % 60;
        int minute = (delta / 60) % 60;
        int hour = (delta / 3600) % 24;
        int day = (delta / 3600) / 24;
        
        ds = new StringBuilder();
        ds.append("remaining ").append(day)
            .append(", ").append(hour)
            .append(", ").append(minute)
            .append(", ").append(second);
        
        // The largest non-zero unit is always shown, and the next unit only when it is above zero;
        // 2 days and 0 hours shows just the days.
        if (day > 0) {
          int d = day;
          // The count is passed both to pick the plural form and as the format argument.
          days.append(res.getQuantityString(R.plurals.sale_time_day, d, d));
          
          if (hour > 0) {
            days.append(", ");
            d = hour;
            days.append(res.getQuantityString(R.plurals.sale_time_hour, d, d));
          }
        } else if (hour > 0) {
          int d = hour;
          days.append(res.getQuantityString(R.plurals.sale_time_hour, d, d));
          
          if (minute > 0) {
            days.append(", ");
            d = minute;
            days.append(res.getQuantityString(R.plurals.sale_time_minute, d, d));
          }
        } else if (minute > 0) {
          int d = minute;
          days.append(res.getQuantityString(R.plurals.sale_time_minute, d, d));
          
          if (second > 0) {
            days.append(", ");
            d = second;
            days.append(res.getQuantityString(R.plurals.sale_time_second, d, d));
          }
        } else {
          // Only seconds remain here; delta is positive, so second is at least 1.
          int d = second;
          days.append(res.getQuantityString(R.plurals.sale_time_second, d, d));
        }
        
        ts = days.toString();
      }
    } catch (ParseException e) {
      e.printStackTrace();
      ts = null;
    }
    
    return ts;
  }
}
