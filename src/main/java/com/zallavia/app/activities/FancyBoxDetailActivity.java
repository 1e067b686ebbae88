/*
 * Shows the details of one subscription box picked from a serialized list passed in the launching
 * intent, lets the user choose a price option and categories, and submits a cart request. onCreate
 * decodes the extras, picks a default box, shows a spinner layout and asks SaleInfo for the sale
 * item. Only when that result arrives is the detail layout inflated and every listener wired. The
 * fields selectedFancyBox and categoryChecked are shared by the price dialog, the category dialog
 * and the subscribe button, so whatever the dialogs last set is what gets sent. A successful cart
 * response opens SaleCartActivity and closes this screen.
 */
package com.zallavia.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.CartItemRequest;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.api.request.FancyApi.SaleInfo;
import app.api.request.ImageLoader;
import app.ui.util.DeviceUtils;
import com.zallavia.app.util.PhotoPagerAdapter;
import com.zallavia.app.widgets.NicerProgressDialog;

import android.view.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;

public class FancyBoxDetailActivity extends FancyActivity {
	private float density;
	private LayoutInflater inflater;
	private boolean isTablet;
	
	/**
	 * Null until onCreate decodes the extras; the activity finishes before any UI work when it
	 * stays null or empty.
	 */
	ResultList fancyBoxes = null;
	ResponseMap selectedFancyBox = null;
	ResultList categories = null;
	/**
	 * Parallel to categories by index: categoryChecked[i] is true when categories.get(i) is
	 * chosen. Left null when there are no categories, and that null is what hides the category
	 * link and makes subscribe send "0".
	 */
	boolean categoryChecked[] = null;
	
	/**
	 * Builds the text for a price option, e.g. price "25" and label "Monthly" give "$25 -
	 * Monthly"; without a label only "$25" is shown. Used both for the current price and for each
	 * entry of the price picker.
	 */
	static String buildPriceLabel(ResponseMap fancyBox) {
		StringBuilder sb = new StringBuilder();
		sb.append('$').append(fancyBox.getString("price"));
		if (fancyBox.getString("label") != null) {
			sb.append(" - ").append(fancyBox.getString("label"));
		}
		return sb.toString();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTablet = DeviceUtils.isTablet();
		density = getResources().getDisplayMetrics().density;
		inflater = LayoutInflater.from(this);
		
		Intent i = getIntent();
		// A failure while decoding either extra is only logged; the fancyboxes check below then
		// decides whether the screen can go on.
		try {
			byte[] boxdata = i.getByteArrayExtra("fancyboxes");
			if (boxdata != null) {
				fancyBoxes = ResultList.deserialize(boxdata);
			}
			byte[] categorydata = i.getByteArrayExtra("categories");
			if (categorydata != null) {
				categories = ResultList.deserialize(categorydata);
			}
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (fancyBoxes == null || fancyBoxes.size() == 0) {
			finish();
			return;
		}
		
		// An empty category list is treated like none, so the array is created only when there is
		// something to pick.
		if (categories != null && categories.size() > 0) {
			categoryChecked = new boolean[categories.size()];
		}
		
		
		// The first box flagged is_default wins; if none is flagged, the first box in the list is
		// used.
		for (ResponseMap fancyBox : fancyBoxes) {
			if (fancyBox.getBoolean("is_default")) {
				selectedFancyBox = fancyBox;
				break;
			}
		}
		if (selectedFancyBox == null) {
			selectedFancyBox = fancyBoxes.get(0);
		}
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		if (i.hasExtra("title")) {
			actionBar.setTitle(i.getStringExtra("title"));
		} else {
			actionBar.setTitle(R.string.fancybox_title);
		}
		// A spinner is shown while the sale item is fetched; the detail layout replaces it in
		// onResult.
		setContentView(R.layout.spinner_center);
		
		int fancyBoxSaleItem = selectedFancyBox.getInt("sale_item_id");
		// Only the initially selected box's sale item is fetched, so the images and description
		// stay the same when another price option is picked later.
		new SaleInfo(this, fancyBoxSaleItem).execute(new ApiListener() {

			@Override
			public void onError(String errormsg) {
				// A failed lookup leaves nothing to show, so the message is toasted and the screen
				// closes.
				Toast.makeText(FancyBoxDetailActivity.this, errormsg, Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onResult(final ResponseMap result) {
				// Every view below is looked up only after this call, since those views exist only
				// in the detail layouts.
				setContentView(isTablet ? R.layout.fancybox_detail : R.layout.fancybox_detail_mobile);
				ViewPager pager = (ViewPager) findViewById(R.id.sale_images_pager);
				LinearLayout dotparent = (LinearLayout) findViewById(R.id.sale_images_dots);
				
				ResultList images = result.getList("images");
				final String[] imageLinks = new String[images.size()];
				pager.setVisibility(View.VISIBLE);
				// Each image URL is queued for download right away, before the pager adapter is
				// created.
				for (int j = 0; j < imageLinks.length; j++) {
					imageLinks[j] = images.get(j).getString("image_url");
					ImageLoader.queueDownload(imageLinks[j]);
				}
				
				Display display = getWindowManager().getDefaultDisplay();
				// Uses the shorter screen side so the size fits either orientation. With a 720 px
				// short side and density 2, 16*2+0.5 truncates to 32 and doubles to 64, so
				// loadingWidth is 720-64-2 = 654; on a phone loadingHeight is 2*320+0.5 truncated
				// to 640.
				int dm = Math.min(display.getWidth(), display.getHeight());
				int loadingWidth =  dm - (int)(16*density + 0.5f)*2 - 2;
				int loadingHeight = (int)(density * (isTablet ? 360 : 320) + 0.5f);
				
				final PhotoPagerAdapter adapter = new PhotoPagerAdapter(FancyBoxDetailActivity.this, pager, result.getString("title"), imageLinks, dotparent, loadingWidth, loadingHeight);
				pager.setAdapter(adapter);
				pager.setOnPageChangeListener(adapter);
				
				TextView descText = (TextView) findViewById(R.id.sale_description);
				final CharSequence desc = SaleDialog.formatDescription(result.getString("description"));
				// Descriptions under 200 chars are shown whole and the more marker is hidden.
				// Longer ones show the text up to the first newline if it falls within 300 chars,
				// else the first 250 chars plus "..."; e.g. 400 chars with a newline at index 120
				// show 120 chars. Tapping opens the full text in a dialog.
				if (desc.length() < 200) {
					descText.setText(desc);
					findViewById(R.id.sale_desc_more).setVisibility(View.GONE);
				} else {
					int nlPos = desc.toString().indexOf('\n');
					if (nlPos >= 0 && nlPos <= 300) {
						descText.setText(desc.subSequence(0, nlPos));
					} else {
						descText.setText(desc.subSequence(0, Math.min(250, desc.length())) + "...");
					}
					
					findViewById(R.id.sale_description_click).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(FancyBoxDetailActivity.this)
							.setTitle(result.getString("title"))
							.setMessage(desc)
							.setPositiveButton(R.string.card_close_button, null)
							.show();
						}
					});
				}

				TextView priceText = (TextView) findViewById(R.id.fancybox_price);
				priceText.setText(buildPriceLabel(selectedFancyBox));	
				
				// The picker is wired only when there is more than one box; otherwise its more
				// marker is hidden and tapping the price does nothing.
				if (fancyBoxes.size() > 1) {
					findViewById(R.id.fancybox_price_click).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] options = new String[fancyBoxes.size()];
							for (int i=0; i<fancyBoxes.size(); i++) {
								ResponseMap option = fancyBoxes.get(i);
								options[i] = buildPriceLabel(option);
							}
							new AlertDialog.Builder(FancyBoxDetailActivity.this)
								.setTitle(result.getString("title"))
								.setItems(options, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Picking an option only updates selectedFancyBox and the
										// label; the subscribe button reads the field at tap time.
										selectedFancyBox = fancyBoxes.get(which);
										TextView priceText = (TextView) findViewById(R.id.fancybox_price);
										priceText.setText(buildPriceLabel(selectedFancyBox));									
									}
								})
							.show();
						}
					});
				} else {
					findViewById(R.id.fancybox_price_more).setVisibility(View.GONE);
				}
				
				View catLink = findViewById(R.id.fancybox_category_click);
				if (categoryChecked != null) {
					catLink.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder mcb = new AlertDialog.Builder(FancyBoxDetailActivity.this);
							mcb.setTitle(R.string.fancybox_select_categories);
							String[] catNames = new String[categories.size()];
							for (int i = 0; i < categories.size(); i++) {
								ResponseMap cate = categories.get(i);
								catNames[i] = cate.getString("name");
							}
							// The dialog gets the shared array and each toggle writes straight
							// into it, so choices persist across openings of the dialog, even when
							// it is cancelled.
							mcb.setMultiChoiceItems(catNames, categoryChecked, new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which, boolean isChecked) {
									categoryChecked[which] = isChecked;
								}
							});
							
							// Apply and cancel rebuild the same label: chosen names joined by ",
							// ", or the prompt string when nothing is chosen.
							mcb.setPositiveButton(R.string.button_apply, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									TextView catView = (TextView) findViewById(R.id.fancybox_category);
									StringBuilder sb = new StringBuilder();
									for (int i=0; i < categoryChecked.length; i++) {
										if (categoryChecked[i]) {
											if (sb.length() > 0) {
												sb.append(", ");
											}
											ResponseMap category = categories.get(i);
											sb.append(category.getString("name"));
										}
									}
									if (sb.length() == 0) {
										catView.setText(R.string.fancybox_select_categories);
									} else {
										catView.setText(sb.toString());
									}
								}
							});
							mcb.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									TextView catView = (TextView) findViewById(R.id.fancybox_category);
									StringBuilder sb = new StringBuilder();
									for (int i=0; i < categoryChecked.length; i++) {
										if (categoryChecked[i]) {
											if (sb.length() > 0) {
												sb.append(", ");
											}
											ResponseMap category = categories.get(i);
											sb.append(category.getString("name"));
										}
									}
									if (sb.length() == 0) {
										catView.setText(R.string.fancybox_select_categories);
									} else {
										catView.setText(sb.toString());
									}
								}
							});
							
							mcb.show();
						}
					});
				} else {
					// Without categories there is nothing to pick, so the link is hidden.
					catLink.setVisibility(View.GONE);
				}
				
				findViewById(R.id.fancybox_subscribe_button).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Checked category ids are joined with plain commas, e.g. ids 3 and 7 give
						// "3,7". When categories exist at least one must be chosen, otherwise a
						// toast is shown and nothing is sent; with no categories "0" is sent.
						final String catStr;
						if (categoryChecked != null) {
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < categories.size(); i++) {
								if (categoryChecked[i]) {
									if (sb.length() > 0) {
										sb.append(",");
									}
									ResponseMap cate = categories.get(i);
									sb.append(cate.getInt("id"));
								}
							}
							if (sb.length() == 0) {
								Toast.makeText(FancyBoxDetailActivity.this, R.string.fancybox_select_categories_message, Toast.LENGTH_SHORT).show();
								return;
							}
							catStr = sb.toString();
						} else {
							catStr = "0";
						}
						
						TextView noteBox = (TextView) findViewById(R.id.fancybox_note);
						int sellerId = selectedFancyBox.getInt("seller_id");
						int saleItem = selectedFancyBox.getInt("sale_item_id");
						CartItemRequest request = new CartItemRequest(FancyBoxDetailActivity.this);
						// The progress dialog is shown before the request runs and is dismissed in
						// onError and onResult.
						final NicerProgressDialog progress = NicerProgressDialog.show(FancyBoxDetailActivity.this);
						// Seller and sale item come from the box selected at tap time, together
						// with the current note text.
						request.send(sellerId, saleItem, noteBox.getText().toString(), catStr);
						request.execute(new ApiListener() {
							@Override
							public void onError(String errormsg) {
								progress.dismiss();
								Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_LONG).show();
							}
							
							@Override
							public void onCancel() {
							}
							
							@Override
							public void onResult(ResponseMap cart) {
								progress.dismiss();
								// The cart response is handed on as bytes, and this screen
								// finishes so that back does not return to it.
								Intent i = new Intent(FancyBoxDetailActivity.this, SaleCartActivity.class);
								i.putExtra("cart", cart.toBytes());
								startActivity(i);
								finish();
							}
						});
					}
				});
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled here, via navigateUp; any other item goes to the
		// superclass.
		boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                navigateUp();
                break;
        }
        if (!handled) {
			return super.onOptionsItemSelected(item);
		}
        return true;
	}
}
