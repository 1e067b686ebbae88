/*
 * Full-screen search dialog over a FancyActivity, with a header of input and buttons above a
 * MultiSearchListAdapter list. show() empties resultCache, requests search history and clears the
 * input. It then fades the header in while tinting the status bar, and slides the list up once the
 * keyboard is requested. cancel() plays the reverse before the dialog really closes. A
 * ThrottledDispatcher with a 300 ms delay feeds SearchResultCallback2, and submitSearch opens the
 * search screen and later posts a HistoryAddRunnable.
 */
package app.search;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.MultiSearchListAdapter;

import java.util.HashMap;

import app.api.request.FancyApi;
import app.data.UserParser;
import app.parser.ActivityParser;
import app.ui.util.AnimationCallbacks;
import app.ui.util.DeviceUtils;
import app.ui.util.ThrottledDispatcher;
import app.ui.util.ViewUtils;

public class SearchDialog2 extends Dialog {

	public static int REQUEST_CODE = 1323;
	public FancyActivity activity;
	public View contentView;
	public MultiSearchListAdapter adapter;
	public ThrottledDispatcher<String> debouncer;
	public EditText searchInput;
	public HashMap<String,FancyApi.ResponseMap> resultCache = new HashMap<>();

	public SearchDialog2(final FancyActivity myActivity) {
		super(myActivity, 2131820990);
		this.activity = myActivity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		Window w = getWindow();
		w.setWindowAnimations(2131820769);
		w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		contentView = getLayoutInflater().inflate(2131493122, null);
		setContentView(contentView);

		// Copies the current window attributes, then pins the dialog to the top-left corner at
		// full width and height.
		Window window = getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(window.getAttributes());
		params.gravity = Gravity.LEFT|Gravity.TOP;
		params.x = 0;
		params.y = 0;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);

		// set event handler
		this.adapter = new MultiSearchListAdapter(myActivity, getLayoutInflater());
		this.adapter.setOnSearchAdapterListener(new SearchAdapterListener2(this));

		// page header
		View headerRoot = contentView.findViewById(R.id.search_actionbar);
		ImageView backBtn = (ImageView) contentView.findViewById(com.zallavia.app.R.id.search_voice_btn);
		ImageView closeBtn = (ImageView) contentView.findViewById(com.zallavia.app.R.id.search_close_btn);

		// result list
		ListView resultListView = (ListView) contentView.findViewById(R.id.search_list);
		resultListView.setAdapter(this.adapter);

		// search form
		searchInput = (EditText) contentView.findViewById(R.id.search_edittext);
		ImageView clearBtn = (ImageView) contentView.findViewById(R.id.search_clear_btn);

		// The header row takes the device's toolbar height.
		int actionBarHeight = DeviceUtils.getToolbarHeight(getContext(), myActivity);
		((LinearLayout.LayoutParams)headerRoot.getLayoutParams()).height = actionBarHeight;

		searchInput.addTextChangedListener(new SearchQueryWatcher(this, clearBtn));
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
		backBtn.setOnClickListener(new VoiceClickListener(this));
		closeBtn.setOnClickListener(new CancelClickListener(this));
		clearBtn.setOnClickListener(new ConfirmClickListener(this));

		// create a debouncer
		debouncer = new ThrottledDispatcher<>(300L, new SearchResultCallback2(this));
	}

	public static String getTrimmedSearchText(SearchDialog2 ref) {
		return ref.searchInput.getText().toString().trim();
	}

	/**
	 * Overrides Dialog.cancel so the list animates away and the header fades first. The real
	 * cancel runs only in the fade's onEnd, after the list is set to GONE.
	 */
	public void cancel() {
		final View headerRoot = contentView.findViewById(R.id.search_actionbar_content);
		final View listContent = contentView.findViewById(R.id.search_list_content);

		// The list is animated from its current margin value to its measured height.
		int listHeight = listContent.getMeasuredHeight();
		UserParser fancy = null;
		AccelerateDecelerateInterpolator interp = new AccelerateDecelerateInterpolator();
		fancy.animateViewTranslation(
			listContent,
			4,
			fancy.getMargin(listContent, 4),
			listHeight,
			interp,
			0L, 120L, null
		);

		Window window = this.getWindow();
		int color = getContext().getResources().getColor(2131099952);
		// Splits the theme color into its RGB part and its alpha byte. The mask after the shift is
		// needed because >> keeps the sign for colors with a high alpha.
		int clearColor = color & 0xffffff;
		int alphaMax = (color >> 24) & 0xff;
		fancy = null;
		fancy.fadeOut(headerRoot, 240L, new AnimationCallbacks() {
			public void onAlphaChanged(int alpha) {
				if (Build.VERSION.SDK_INT >= 21) {
					// Scales the bar's alpha with the header's: alpha 0 gives a clear bar and
					// alpha 255 gives alphaMax. With alphaMax 200 and alpha 128 the bar gets
					// 128*200/255 = 100.
					int coloredStatusBar = (clearColor | (((alpha * alphaMax) / 255) << 24));
					window.setStatusBarColor(coloredStatusBar);
				}
			}
			public void onEnd() {
				listContent.setVisibility(View.GONE);
				SearchDialog2.super.cancel();
			}
		});
	}

	public void show() {
		// An already visible dialog is left alone, so history is not requested again.
		if (this.isShowing()) return;

		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(getContext().getResources().getColor(2131099952));
		}

		// Clears cached results and shows the loading row before the SearchHistory request, whose
		// result goes to HistoryListener.
		resultCache.clear();
		adapter.showLoading();

		FancyApi.SearchHistory api = new FancyApi.SearchHistory(this.activity);
		api.start( new HistoryListener(this) );

		// Each opening starts with an empty text field.
		clearInput();

		// hide content and show it slowly
		View content = contentView.findViewById(R.id.search_list_content);
		// The list is hidden before super.show() so it appears only when its slide-in starts.
		content.setVisibility(View.GONE);
		super.show();

		// fade in interactions
		final View headerRoot = contentView.findViewById(R.id.search_actionbar_content);
		// The header starts hidden and fades in over 240 ms, tinting the status bar in step as in
		// cancel().
		headerRoot.setVisibility(View.GONE);
		final View listContent = content;
		Window window = this.getWindow();
		int color = getContext().getResources().getColor(2131099952);
		int clearColor = color & 0xffffff;
		int alphaMax = (color >> 24) & 0xff;
		final UserParser fancy = null;
		fancy.fadeIn(headerRoot, 240L, new AnimationCallbacks() {
			public void onAlphaChanged(int alpha) {
				if (Build.VERSION.SDK_INT >= 21) {
					int coloredStatusBar = (clearColor | (((alpha * alphaMax) / 255) << 24));
					window.setStatusBarColor(coloredStatusBar);
				}
			}
			// After the fade, this focuses the input and asks for the soft keyboard, then slides
			// the list from the root view's height to 0.
			public void onEnd() {
				EditText input = (EditText) contentView.findViewById(R.id.search_edittext);
				if (input == null) return;

				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				input.requestFocus();
				imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
				final View view = contentView.findViewById(R.id.search_list_root);
				final UserParser f = null;
				AccelerateDecelerateInterpolator interp = new AccelerateDecelerateInterpolator();
				f.animateViewTranslation(listContent, 4, view.getHeight(), 0, interp, 80L, 150L,
					new AnimationCallbacks() {
						@Override
						public void onStart() {
							// On start, the list's bottom margin is set to the root height,
							// keeping the other margins. Only then is the list made visible.
							int height = view.getHeight();
							if (listContent != null) {
								ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) listContent.getLayoutParams();
								ViewUtils vu = null;
								vu.setMargins(listContent, lp.leftMargin, lp.topMargin, lp.rightMargin, height);
							}
							listContent.setVisibility(View.VISIBLE);
						}
					}
				);
			}
		});

	}

	public final void clearInput() {
		searchInput.setText("");
	}

	/**
	 * Null or blank queries are ignored. Otherwise this clears the input, opens the search screen
	 * for the trimmed keyword and posts a HistoryAddRunnable 500 ms later on the content view.
	 */
	public static void submitSearch(SearchDialog2 ref, String query) {
		if (query == null || query.trim().length() == 0) return;
		final String keyword = query.trim();
		ref.clearInput();
		ref.activity.startActivity(ActivityParser.getSearchIntent(ref.activity, keyword));
		ref.contentView.postDelayed(new HistoryAddRunnable(ref, keyword), 500);
	}

	/**
	 * Sends a DeleteSearchHistory request whose listener ignores every outcome. It updates the
	 * adapter at once without waiting: a null query clears the history list, any other removes
	 * only that entry.
	 */
	public final void recordSearch(String query) {
		FancyApi.ApiListener l = new FancyApi.ApiListener() {
			public void onResult(FancyApi.ResponseMap response) {}
			public void onError(final String error) {}
			public void onCancel() {}
		};
		FancyApi.DeleteSearchHistory deleteHistoryApi = new FancyApi.DeleteSearchHistory(activity, query);
		deleteHistoryApi.start(l);

		if (query == null) {
			adapter.setHistory(null);
		} else {
			adapter.deleteHistory(query);
		}
	}

	/**
	 * Hands the keywords, users and sellers lists to the adapter. Null data passes three nulls.
	 */
	public final void showSuggestions(FancyApi.ResponseMap data) {
		if (data != null) {
			adapter.showSuggestion(
				/* keywords= */ data.getStringList("keywords"),
				/* persons = */ data.getList("users"),
				/* sellers = */ data.getList("sellers")
			);
		} else {
			adapter.showSuggestion(null, null, null);
		}
	}

}
