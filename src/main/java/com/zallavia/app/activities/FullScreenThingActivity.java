/*
 * Displays one feed item full-screen: a zoomable image, an info layer with the title and user, and
 * buttons to fancy the item, add it to lists or open its menu. The item arrives serialized in the
 * intent, but the copy held by the shared FeedLoader (keyed by feed type, which and param) is
 * preferred. A store listener swaps in newer copies that have the same thing_id. updateViews
 * refreshes the image and text and ends in updateButtons, which re-reads the item from the store
 * before setting labels and counts. Zooming in or tapping fades the info layer out, and it fades
 * back in when zoom returns or on another tap.
 */
package com.zallavia.app.activities;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.zallavia.app.R;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.ImageLoader;
import app.data.UserParser;
import app.feed2.FeedLoader;
import app.feed2.PagedFeed;
import app.search.AddToListDialog;
import java.util.ArrayList;
import com.zallavia.app.common.FancyActivity;
import app.ui.util.DeviceUtils;
import com.zallavia.app.widgets.NicerProgressDialog;
import com.zallavia.app.widgets.ZoomableImageView;

public class FullScreenThingActivity extends FancyActivity {

	private boolean isTablet;
	/**
	 * Shared feed store; all fancy, list and item requests go through it, with thingIndex as the
	 * position hint.
	 */
	FeedLoader thingStore;
	/**
	 * Position of the item in the store, taken from the "index" extra; -1 when the extra is
	 * absent.
	 */
	int thingIndex = -1;
	/**
	 * The item shown; it stays null only when the intent had no extras, and updateViews then
	 * clears the views.
	 */
	ResponseMap thing = null;
	/**
	 * URL of the bitmap now shown; updateViews compares against it to skip decoding the same image
	 * again.
	 */
	private String currentImageUrl = null;
	
	private ImageLoader.ImageCallback imageListener = new ImageLoader.ImageCallback() {
		@Override
		public final boolean usesRgb565() {
			return false;
		}

		@Override
		public final Point getTargetSize(int width, int height) {
			return null;
		}
		
		public final boolean isAborted() {
			return false;
		}
		
		@Override
		public final void onImageError(String error, String url) {
			Toast.makeText(FullScreenThingActivity.this, error, Toast.LENGTH_LONG).show();
		}
		
		@Override
		public final void onImageLoaded(Bitmap imageBitmap, String imageUrl, int width, int height) {
			ZoomableImageView imageView = (ZoomableImageView) findViewById(R.id.thing_image);
			imageView.setImageBitmap(imageBitmap);
			// Recording the URL lets later updateViews calls skip re-queuing the same image.
			currentImageUrl = imageUrl;
		}
	};
	
	/**
	 * Whether the info layer should be shown; the zoom and tap handlers flip it, and
	 * onAnimationEnd reads it.
	 */
	boolean infoLayerVisible = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTablet = DeviceUtils.isTablet();
		
		// Maximize screen space
		androidx.appcompat.app.ActionBar bar = getSupportActionBar();
		bar.hide();
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Store selected by the feed type code, "which" and "feedparam" from the extras; the
			// param defaults to empty.
			thingStore = FeedLoader.getInstance(this, FeedLoader.FeedType.fromCode(bundle.getInt("feedtype")), bundle.getInt("which"), bundle.getString("feedparam", ""));
			
			// setup store listener
			thingStore.addListener(new PagedFeed.FeedListener() {
				@Override
				public final void onItemChanged(PagedFeed<?> self, int index) {
					ResponseMap thing = self.getItem(index);
					// Only a change to the item with the same thing_id is taken; changes to other
					// items in the store are ignored.
					if (FullScreenThingActivity.this.thing != null
							&& thing.getLong("thing_id") == FullScreenThingActivity.this.thing.getLong("thing_id")) {
						FullScreenThingActivity.this.thing = thing;
						updateViews();
					}
				}
				
				@Override
				public final void onReset(PagedFeed<?> self) {						
				}
				
				@Override
				public final void onLoaded(PagedFeed<?> self, int oldCount, int newCount, boolean refresh, Object extra) {						
				}
				
				@Override
				public final void onError(PagedFeed<?> self, String message) {					
				}				
				
				@Override
				public final void onItemAdded(PagedFeed<?> self, ResponseMap item, int index) {
				}				
			});
			
			// load thing from intent
			thingIndex = bundle.getInt("index", -1);
			final ResponseMap t;
			try {
				t = ResponseMap.fromBytes(getIntent().getByteArrayExtra("thing"));
				// Reading thing_id here makes a malformed item fail now, inside the try, so the
				// activity finishes instead of failing later.
				t.getLong("thing_id");
			} catch (Throwable e) {
				// failed to parse thing
				finish();
				return;
			}
			
			// take the stored copy if there is one, else load it
			long id = t.getLong("thing_id");
			// Prefer the store's copy, which later requests update; otherwise show the intent copy
			// and ask the store to fetch the item.
			ResponseMap thing = thingStore.findItem(id, thingIndex);
			if (thing != null) {
				this.thing = thing;
			} else {
				this.thing = t;
				UserParser.createThingRequest(thingStore, thingIndex, id, false);
			}
		}
		
		// Layout chosen by device class; both layouts must define every id looked up below.
		setContentView(isTablet ? R.layout.fullscreen_thing_tablet : R.layout.fullscreen_thing_phone);
		
		View fancyButton = findViewById(R.id.thing_button_fancy);
		View listButton = findViewById(R.id.thing_button_addlist);
		View commentButton = findViewById(R.id.thing_button_comment);
		
		fancyButton.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Toggles against the current state, then updateButtons re-reads the item from the
				// store.
				boolean fancyd = thing.getBoolean("fancyd");
				long thingId = (Long) thing.get("thing_id");
				UserParser.createFancyToggleRequest(thingStore, thingIndex, thingId, !fancyd);
				updateButtons();
			}
		});
		
		listButton.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				final boolean fancyd = thing.getBoolean("fancyd");
				final long thingId = (Long) thing.get("thing_id");
				
				// the user's lists, to add the thing to
				AddToListDialog dialog = new AddToListDialog(FullScreenThingActivity.this);
				dialog.setTarget(thingId, fancyd, new AddToListDialog.OnListsSelectedListener() {
					@Override
					public void onListsSelected(ArrayList<String> lists) {
						UserParser.createUpdateListsRequest(thingStore, thingId, lists);
						updateButtons();
					}
				});
				dialog.show(getWindow());
				
				// This runs as soon as the dialog opens, before any list is chosen, so the
				// buttons show the state as it stands then.
				updateButtons();
			}
		});		
		
		commentButton.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ThingMenu menu = new ThingMenu(FullScreenThingActivity.this);
				menu.show(thing, thingIndex, thingStore);
			}
		});
		
		final ZoomableImageView imageView = (ZoomableImageView) findViewById(R.id.thing_image);
		imageView.setOnZoomChangedListener(new ZoomableImageView.OnZoomChangedListener() {		
			@Override
			public void onZoomChanged(float scale) {
				// The layer shows only at scale 1 or below, so any zoom-in hides it; scale 1.5
				// hides it, and a return to 1.0 shows it again.
				boolean visible = (scale <= 1);
                if (visible != infoLayerVisible) {
                	final View infoLayer = findViewById(R.id.thing_info_layer);
                	infoLayerVisible = visible;
                    // Cancels a running fade so the new one starts from a settled state.
                    infoLayer.clearAnimation();

                    Animation a1;
                    if (visible) {
                    	a1 = new AlphaAnimation(0.0f, 1.0f);
                    } else {
                    	a1 = new AlphaAnimation(1.0f, 0.0f);
                    }
                    
                    a1.setDuration(300);
                    a1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Made visible at the start so that a fade-in from GONE can be seen.
                            infoLayer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Checks the field rather than the captured value, so a fade-out whose
                            // state has since been flipped back leaves the layer visible.
                            if (!infoLayerVisible) {
                            	infoLayer.setVisibility(View.GONE);
                            }
                        }
                    });
                    
                    infoLayer.startAnimation(a1);
                    infoLayer.getAnimation();
                }
			}
		});
		
		imageView.setOnImageTouchedListener(new ZoomableImageView.OnImageTouchedListener() {			
			@Override
			public void onImageTouched() {
				// A tap always inverts the flag, so this check always passes and the fade always
				// runs.
				boolean visible = !infoLayerVisible;
                if (visible != infoLayerVisible) {
                	final View infoLayer = findViewById(R.id.thing_info_layer);
                	infoLayerVisible = visible;
                    infoLayer.clearAnimation();

                    Animation a1;
                    if (visible) {
                    	a1 = new AlphaAnimation(0.0f, 1.0f);
                    } else {
                    	a1 = new AlphaAnimation(1.0f, 0.0f);
                    }
                    
                    a1.setDuration(300);
                    a1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            infoLayer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (!infoLayerVisible) {
                            	infoLayer.setVisibility(View.GONE);
                            }
                        }
                    });
                    
                    infoLayer.startAnimation(a1);
                    infoLayer.getAnimation();
                }
			}
		});
		
		// update views
		updateViews();
		
		// hide navigation bar on KitKat
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View rootView = findViewById(R.id.root);
			// Immersive mode hides the navigation and status bars; the stable, full-screen layout
			// flags keep content from shifting when the bars reappear.
			rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}
		
	/**
	 * With no item, recycles and clears the image, forgets its URL and empties the texts;
	 * otherwise queues a decode only when the image URL has changed.
	 */
	private void updateViews() {
		ZoomableImageView imageView = (ZoomableImageView) findViewById(R.id.thing_image);
		if (thing == null) {
			if (imageView.getImageBitmap() != null) {
				// Recycling frees the bitmap's pixels before reset drops the image.
				imageView.getImageBitmap().recycle();
			}
			imageView.reset();
			currentImageUrl = null;
		} else {
			String imageUrl = (String)thing.get("image_url");
			if (currentImageUrl == null || !currentImageUrl.equals(imageUrl)) {
				ImageLoader.queueDecode(imageUrl, imageListener, 0);
			}
		}
		
		TextView titleText = (TextView) findViewById(R.id.thing_title);
		TextView priceText = (TextView) findViewById(R.id.thing_price);
		TextView usernameText = (TextView) findViewById(R.id.thing_username);
		TextView fancyCountText = (TextView) findViewById(R.id.thing_fancycount);
		
		if (thing == null) {
			titleText.setText("");
			priceText.setText("");
			usernameText.setText("");
			fancyCountText.setText("");
		} else {
			titleText.setText(thing.getString("name"));
			usernameText.setText(", " + thing.getString("username"));		
		}
		
		updateButtons();
	}	
	
	/**
	 * Returns early when there is no item. Otherwise it swaps in the store's copy whenever the
	 * store holds a different instance, so labels and counts reflect requests made since the item
	 * was set.
	 */
	final void updateButtons() {
		if (thing == null)
			return;
		
		ResponseMap newThing = thingStore.findItem(thing.getLong("thing_id"), thingIndex);
		if (newThing != thing && newThing != null) {
			thing = newThing;
		}
		
		TextView fancyText = (TextView) findViewById(R.id.thing_text_fancy);
		TextView listText = (TextView) findViewById(R.id.thing_text_addlist);
		TextView commentText = (TextView) findViewById(R.id.thing_text_comment);
		TextView fancyCountText = (TextView) findViewById(R.id.thing_fancycount);
		
		// titles
		boolean isFancyd = thing.getBoolean("fancyd");		
		// The fancyd flag picks the labels for both the fancy button and the list button.
		fancyText.setText(isFancyd ? R.string.feed_button_fancyd : R.string.feed_button_fancy);
		
		listText.setText(isFancyd ? R.string.feed_button_editlists : R.string.feed_button_add_to_list);
		
		// The count is shown only when above one, and is reduced by one: fancys 2 gives the
		// singular form with 1, fancys 5 gives the plural form with 4, and 0 or 1 clears the text.
		int fancyCount = (Integer)thing.get("fancys");	
		if (fancyCount > 1) {
			int countFormatId = (fancyCount == 2) ? R.string.thing_fancy_count_one : R.string.thing_fancy_count_plural;
			fancyCount--;
			fancyCountText.setText(this.getString(countFormatId, fancyCount));
		} else {
			fancyCountText.setText("");
		}		
		
		// comment count
		int commentCount = (Integer)thing.get("num_comments");
		String note = thing.getString("note");
		if (note != null && note.length() != 0) {
			commentCount++;
		}
		commentText.setText("" + commentCount);
	}
}
